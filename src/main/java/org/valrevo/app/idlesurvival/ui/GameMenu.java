package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.InputMultiplexer;
import java.util.LinkedList;
import java.util.Set;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.app.idlesurvival.game.GameTutorial;
import org.valrevo.utils.BillingEmulator;
import org.valrevo.utils.HamsterKombat;
import org.valrevo.utils.ui.Menu;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiLabel;

/**
 * Main in-game menu. It forwards pause and resume to the game map and, when present, to
 * m_hamsterKombat.
 */
public class GameMenu extends Menu {
    /**
     * Reward and action ids. Each value must stay unique, since one number stands for one action.
     * The list runs from 0 to 110 without gaps except for the quest chest block below.
     */
    public static final int ID_SPEED_UP_FOR_VIDEO_AD = 0;
    public static final int ID_INVITE_FOR_VIDEO_AD = 1;
    public static final int ID_WOOD_GOLD_FOR_VIDEO_AD = 2;
    public static final int ID_FOOD_FOR_VIDEO_AD = 3;
    public static final int ID_ABILITY_UPG_FOR_VIDEO_AD = 4;
    public static final int ID_AIRDROP_FOR_VIDEO_AD = 5;
    public static final int ID_SPEED_UP_FOR_FREE = 6;
    public static final int ID_EXTRA_WORKER_FOR_VIDEO_AD = 7;
    public static final int ID_INVITE_5_FOR_VIDEO_AD = 8;
    public static final int ID_FAST_PRODUCTION_FOR_VIDEO_AD = 9;
    public static final int ID_FAST_CRAFT_FOR_VIDEO_AD = 10;
    public static final int ID_X3_CAPACITY_FOR_VIDEO_AD = 11;
    public static final int ID_FULL_STORAGE_FOR_VIDEO_AD = 12;
    public static final int ID_STACK_AIRDROP_SMALL_FOR_VIDEO_AD = 13;
    public static final int ID_STACK_FOOD_SMALL_FOR_VIDEO_AD = 14;
    public static final int ID_STACK_AIRDROP_BIG_FOR_VIDEO_AD = 15;
    public static final int ID_STACK_WOOD_FOR_VIDEO_AD = 16;
    public static final int ID_STACK_FOOD_FOR_VIDEO_AD = 17;
    public static final int ID_STACK_CHARACTER_FOR_VIDEO_AD = 18;
    public static final int ID_STACK_SPEED_UP_FOR_VIDEO_AD = 19;
    public static final int ID_STACK_INVITE_5_FOR_VIDEO_AD = 20;
    public static final int ID_STACK_X3_CAPACITY_FOR_VIDEO_AD = 21;
    public static final int ID_STACK_FULL_STORAGE_FOR_VIDEO_AD = 22;
    public static final int ID_STACK_INVITE_FOR_VIDEO_AD = 23;
    public static final int ID_STACK_2_CHARACTER_FOR_VIDEO_AD = 24;
    public static final int ID_STACK_3_CHARACTER_FOR_VIDEO_AD = 25;
    public static final int ID_GEM_FOR_VIDEO_AD = 26;
    public static final int ID_SPEED_UP5_FOR_VIDEO_AD = 27;
    public static final int ID_STACK_CHEST_BIG_FOR_VIDEO_AD = 28;
    public static final int ID_STACK_CHEST_WOOD_FOR_VIDEO_AD = 29;
    public static final int ID_STACK_CHEST_FOOD_FOR_VIDEO_AD = 30;
    public static final int ID_STACK_CHEST_MINER_FOR_VIDEO_AD = 31;
    public static final int ID_STACK_CHEST_FISH_FOR_VIDEO_AD = 32;
    public static final int ID_STACK_CHEST_DEXTEROUS_FOR_VIDEO_AD = 33;
    public static final int ID_STACK_CHEST_BUILDER_FOR_VIDEO_AD = 34;
    public static final int ID_STACK_4_CHARACTER_FOR_VIDEO_AD = 35;
    public static final int ID_MG_WOODCUTTER_VIDEO_AD = 36;
    public static final int ID_MG_FISHERMAN_VIDEO_AD = 37;
    public static final int ID_CHIEF_CHARACTER = 38;
    public static final int ID_REWARD_GEMS = 39;
    public static final int ID_REWARD_TICKETS = 40;
    public static final int ID_REWARD_AIRDROPS = 41;
    public static final int ID_REWARD_CHEST_BASE = 42;
    public static final int ID_REWARD_CHEST_NEW = 43;
    public static final int ID_REWARD_CHEST_PREMIUM = 44;
    public static final int ID_REWARD_CHEST_BIG = 45;
    public static final int ID_REWARD_CHEST_BUILDER = 46;
    public static final int ID_REWARD_CHEST_DEXTEROUS = 47;
    public static final int ID_REWARD_CHEST_FISHERMAN = 48;
    public static final int ID_REWARD_CHEST_FOOD = 49;
    public static final int ID_REWARD_CHEST_MINER = 50;
    public static final int ID_REWARD_CHEST_WOODCUTTER = 51;
    public static final int ID_REWARD_RES_WOOD = 52;
    public static final int ID_REWARD_RES_FOOD = 53;
    public static final int ID_REWARD_RES_GOLD = 54;
    public static final int ID_REWARD_RES_ORE = 55;
    /**
     * Start of a block of quest chest ids that runs up to ID_REWARD_QUEST_CHEST_END. Both ends are
     * included, so 56 through 106 gives 51 ids. A new constant must not take a value inside this
     * block.
     */
    public static final int ID_REWARD_QUEST_CHEST = 56;
    /**
     * Last id of the quest chest block. Moving this bound changes which values count as quest
     * chests, and it must stay below ID_REWARD_AIRDROPS_PAID.
     */
    public static final int ID_REWARD_QUEST_CHEST_END = 106;
    /**
     * Numbering continues just after the quest chest block ends.
     */
    public static final int ID_REWARD_AIRDROPS_PAID = 107;
    public static final int ID_AIRDROP_FREE = 108;
    public static final int ID_GEM_FREE = 109;
    public static final int ID_DAILY_REWARD_FOR_VIDEO_AD = 110;

    private static final String TAG = "GameMenu";
    private static final String SETTINGS_GDPR = "gdpr_version";
    private static final String SETTINGS_NO_ADS_ALL = "no_ads_all";
    private static final float topLinePosY = 0.08f;

    private static final float buttonW = 0.21f;
    private static final float buttonH = 0.0985f;

    private static final float resViewW = 0.2127f;
    private static final float resViewH = 0.0439f;
    private static final float resViewYOffset = 0.03f;

    private static final float buttonOfferW = 0.1206f;
    private static final float buttonOfferH = 0.0618f;

    private static final float buttonRwW = 0.1483f;
    private static final float buttonRwH = 0.0795f;
    private static final float buttonRwYOffset = 0.25f;

    private static final float butBottomW = 0.2f;
    private static final float viewLevelAndOther = 0.12f;

    private static final float butDbgH = 0.04f;
    private static final float butDbgHDelta = 0.048f;
    /**
     * Starts false and true respectively, so loading counts as complete before init has run.
     */
    private boolean m_flagInitComplete = false;
    private boolean m_flagLoadingComplete = true;
    private boolean m_flagShowNotifyLocationEnd;
    private boolean m_flagPresentNewCharacter = false;

    private boolean m_removeAllAds;
    private int m_firstLocationPurchase;
    private Set<Integer> m_rewardNoAds;

    private UiProgressBuild m_progressBuild;
    private UiResourceView m_resourceFood, m_resourceWood, m_resourceOre, m_resourceGold;
    private WindowReward m_windowReward;
    private UiOffer m_windowOffer;

    private boolean m_rewardAdAvailable;

    private int m_showWindowReward;
    private int m_showWindowResetProgress;
    private int m_showOfferCounter;
    private int m_showOfferExtraWorkerCounter;
    private int m_showUpgradeAbility;
    private int m_showChestBaseCounter;
    private int m_showNewCharacterCounter;
    private Const.OfferType m_showOfferType;

    /**
     * Created when the field is set up, unlike the windows and helpers below, which stay null
     * until they are assigned.
     */
    private BillingEmulator m_billingEmulator = new BillingEmulator();
    private UiButton m_shopButton;
    private UiButton m_questButton;
    private UiMessage m_messageNotify;
    private LinkedList<UiMessage.Notify> m_notifyList;
    private float m_notifyTime;
    private UiButton m_hamsterButton;
    private boolean m_hamsterButtonVisible;
    private boolean m_hamsterButtonActivate;

    private RewardButton m_chestButton;
    private RewardButton m_airdropCallButton;
    private UiButton m_dailyRewardButton;
    private WindowAbility m_windowAbility;
    private WindowAirdropChoice m_windowAirdropChoice;
    private WindowCharacter m_windowCharacter;
    private WindowDailyReward m_windowDailyReward;
    private WindowExtraWorker m_windowExtraWorker;
    private WindowForgeSmelter m_windowForge;
    private WindowForgeSmelter m_windowSmelter;
    private WindowLocations m_windowLocations;
    private WindowMiniGame m_windowMiniGame;
    private WindowMiniGameEnd m_windowMiniGameEnd;
    private WindowShop m_windowShop;
    private WindowSocial m_windowSocial;
    private WindowUpgradeForGems m_windowUpgradeForGems;
    private WindowBonfire m_windowBonfire;
    private WindowWorkerControl m_windowWorkerControl;
    private WindowsNewCharacter m_windowsNewCharacter;
    private WindowsLastChance m_windowsLastChance;
    private WindowsChestBase m_windowsChestBase;
    private WindowPremDailyReward m_windowsPremDaily;
    private WindowRate m_windowsRate;
    private WindowQuest m_windowQuest;
    private UiLabel m_labelDebug;
    private WindowMarket m_windowMarket;
    private WindowsUpdate m_windowUpdate;
    private WindowOfflineRevenue m_windowOfflineRevenue;
    private WindowResetProgress m_windowsResetProgress;
    private int m_initUiCounter = 0;
    private UiPlaneCow m_panelPlane;
    private UiPlaneCow m_panelCow;
    private RewardTimedHelper m_rewardTimedHelper;
    private HamsterKombat m_hamsterKombat;
    private AirdropHelper m_airdropHelper;
    private LinkedList<Integer> m_accrueRewardList;
    private GameTutorial m_gameTutorial;

    public GameMenu(InputMultiplexer inputMul) {
        super(inputMul);
    }

    /**
     * Called when the application pauses. The game map is reached through Customization here
     * without a null check.
     */
    @Override
    public void pause() {
        Customization.get().getGame().getMap().pause();
        // m_hamsterKombat is only assigned elsewhere and can still be null here, so it is checked
        // first.
        if (m_hamsterKombat != null) {
            m_hamsterKombat.pause();
        }
    }

    /**
     * Called when the application resumes. It may run before a game or map exists, so both are
     * checked before use.
     */
    @Override
    public void resume() {
        // The getters are called again for each check instead of being stored, so both must return
        // non-null for the map to resume.
        if (Customization.get().getGame() !=null && Customization.get().getGame().getMap()!=null) {
            Customization.get().getGame().getMap().resume();
        }
        // Same null check as in pause, so resume works before m_hamsterKombat is assigned.
        if (m_hamsterKombat != null) {
            m_hamsterKombat.resume();
        }
    }
}
