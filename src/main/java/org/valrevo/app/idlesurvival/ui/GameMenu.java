/*
 * Runs the overlay menu of the main game screen and everything a tap there can start. init builds
 * the widgets and windows and the state table; startMenu then places optional icons and debug
 * controls, creates m_airdropHelper and opens a redirect, the intro or the last location. Loading
 * runs startLevel, loadResources, resLoadingComplete and then gameLoadingStatusFinal, which marks
 * the game ready. event turns clicks and visibility changes into state switches and game calls.
 * process, called repeatedly, drains the notification and reward queues, applies store and ad
 * results and counts down delayed windows. Rewards pass through rewardAvailable, tryAccrueReward
 * and accrueReward.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Set;

import org.valrevo.app.Customization.IdElement;
import org.valrevo.app.Customization.IdRes;
import org.valrevo.app.Customization.IdState;
import org.valrevo.app.Customization.OSType;
import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.app.idlesurvival.game.GameStateStorage;
import org.valrevo.app.idlesurvival.game.GameTutorial;
import org.valrevo.app.idlesurvival.game.Map;
import org.valrevo.app.idlesurvival.game.WorkerObject;
import org.valrevo.utils.BillingEmulator;
import org.valrevo.utils.HamsterKombat;
import org.valrevo.utils.Logger;
import org.valrevo.utils.RemoteSettings;
import org.valrevo.utils.SoundHelper;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.Menu;
import org.valrevo.utils.ui.MenuState;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiImageAnimation;
import org.valrevo.utils.ui.UiLabel;
import org.valrevo.utils.ui.UiParticleEffectActor;
import org.valrevo.utils.ui.UiPlain;
import org.valrevo.utils.ui.UiTextButton;

/**
 * Main in-game menu. It forwards pause and resume to the game map and, when present, to
 * m_hamsterKombat.
 *
 * Menu for the main game screen. init fills m_uiElements with Elements keyed by
 * Customization.IdElement, and m_mapState with the elements each IdState lists. A state names
 * elements only by id, so each id it uses needs a matching Element added in init.
 *
 * Routes UI events to windows, the game map, ads, billing and analytics. Window swaps go through
 * setState.
 */
public class GameMenu extends Menu {
    /**
     * Reward ids from 0 to 110 are used elsewhere in this class as bare numbers rather than
     * through these names: rewardButtonClick, the RewardTimedHelper timers, the ad result switch,
     * the notification credit switch and accrueReward all compare against the literal values. A
     * change here therefore has to be made in those literals too. For example
     * ID_AIRDROP_FOR_VIDEO_AD is 5, which is both a timer id in init and a case in accrueReward
     * that adds one reward airdrop.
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
    /**
     * Ids 39 to 55 are the reward kinds that accrueReward announces with a notification of the
     * amount before its own switch runs, so a grant in this range always shows a notice even when
     * the switch has no case for it.
     */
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
     * ID_REWARD_QUEST_CHEST to ID_REWARD_QUEST_CHEST_END cover 51 ids, 56 to 106 inclusive.
     * accrueReward reopens the quest chest with the same id for any value in this range, and the
     * ad result handler logs every one of them under a single quest_chest name.
     */
    public static final int ID_REWARD_QUEST_CHEST = 56;
    public static final int ID_REWARD_QUEST_CHEST_END = 106;
    /**
     * Paid airdrops (107) are what promo code values 1 to 200 grant; when such a notification is
     * displayed, process adds the count to the airdrop choice window as the Paid type.
     */
    public static final int ID_REWARD_AIRDROPS_PAID = 107;
    /**
     * 108 and 109 are the free timed rewards; init gives each a RewardTimedHelper timer with a
     * count of 1, and buyItem claims them with getReward without any ad or ticket.
     */
    public static final int ID_AIRDROP_FREE = 108;
    public static final int ID_GEM_FREE = 109;
    /**
     * Daily reward video id; when granted, accrueReward calls the daily reward window's
     * accrueReward with true and the ad handler logs it as daily_reward.
     */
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
     * Set once per GameMenu, on the first completed level load in gameLoadingStatusFinal. Until
     * then process does nothing and showOfferWithCheckTrigger returns early; the update check, the
     * attention popup, the reset-progress schedule and user promo code parsing run only on that
     * first load.
     */
    private boolean m_flagInitComplete = false;
    /**
     * True while no level is loading. startLevel clears it only when prepareStart accepts the
     * level, and gameLoadingStatusFinal sets it again; process and showWindowGameEndNotify both
     * wait for it, so nothing is shown or granted mid-load.
     */
    private boolean m_flagLoadingComplete = true;
    /**
     * Marks that the current location's quests are complete and the locations and quest windows
     * carry a next-location notice. It is consumed either by a locations click with v1 equal to 1
     * or by the next startLevel.
     */
    private boolean m_flagShowNotifyLocationEnd;
    /**
     * Set by buyItem when a store purchase is started. buyCharacter passes it to
     * createNewCharacter, and a purchased character plays its buy sound only when it is set, so
     * characters granted before any purchase was started arrive without that sound.
     */
    private boolean m_flagPresentNewCharacter = false;

    /**
     * When true every reward id counts as free in checkRewardFree, so rewardAvailable returns Free
     * and no ad or ticket is used. init clears it; an AdsAll purchase and accrueOfferReward for
     * ordinals 4 and 5 set it.
     */
    private boolean m_removeAllAds;
    /**
     * Location index at the first store purchase, loaded from and stored in UnitInfo under
     * KeyPurchasersLocationt. -1 means no purchase is known yet, and process writes it only while
     * it is still negative, so later purchases leave it unchanged.
     */
    private int m_firstLocationPurchase;
    /**
     * Reward ids made free by single no-ads purchases. checkRewardFree looks ids up here, and one
     * purchase can add a button id together with its stack twin, such as 0 and 19 for double
     * speed.
     */
    private Set<Integer> m_rewardNoAds;

    private UiProgressBuild m_progressBuild;
    private UiResourceView m_resourceFood, m_resourceWood, m_resourceOre, m_resourceGold;
    private WindowReward m_windowReward;
    private UiOffer m_windowOffer;

    /**
     * Last seen reward-ad readiness. process compares it with the ads callback on each pass and
     * calls changeRewardAvailable only when the value flips, so windows are not refreshed every
     * pass.
     */
    private boolean m_rewardAdAvailable;

    /**
     * The delayed-window counters below are decremented once per process pass while positive. A
     * window opens when its counter reaches 1 with SGame current; if another window is open the
     * counter is raised again so the show is retried a pass or two later instead of being lost.
     */
    private int m_showWindowReward;
    private int m_showWindowResetProgress;
    private int m_showOfferCounter;
    private int m_showOfferExtraWorkerCounter;
    private int m_showUpgradeAbility;
    /**
     * Also blocks chest handling while above zero: buyChest queues instead of opening,
     * EButtonChest leaves the queue alone and process holds back queued ability upgrades.
     */
    private int m_showChestBaseCounter;
    private int m_showNewCharacterCounter;
    /**
     * Offer type waiting behind m_showOfferCounter; showWindowOffer stores it and processShowOffer
     * passes it to m_windowOffer.create once the counter reaches 1.
     */
    private Const.OfferType m_showOfferType;

    /**
     * Holds purchase results created by promo codes. process reads it before the store callback,
     * so an emulated purchase flows through the same PurchaseItem handling as a real one, and the
     * store is only polled on passes where the emulator had nothing.
     */
    private BillingEmulator m_billingEmulator = new BillingEmulator();
    private UiButton m_shopButton;
    private UiButton m_questButton;
    private UiMessage m_messageNotify;
    /**
     * Pending notifications, text or reward, shown one at a time by process. m_notifyTime is the
     * remaining display time of the current one, in the 0.5 steps process subtracts per pass.
     */
    private LinkedList<UiMessage.Notify> m_notifyList;
    private float m_notifyTime;
    private UiButton m_hamsterButton;
    /**
     * Whether the hamster button should be on the game screen; process compares it with the
     * element's actual visibility and calls show or hide only when the two differ.
     */
    private boolean m_hamsterButtonVisible;
    /**
     * Cleared at init when RemoteSettings already holds KeyHamsterReward and by the Type3 reward
     * window, but process sets it back to true on every pass where m_hamsterKombat exists.
     */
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
    /**
     * Reward ids granted for free or by ticket in tryAccrueReward. process pops one id per pass
     * and calls accrueReward, so several quick grants are paid out on consecutive passes rather
     * than all at once.
     */
    private LinkedList<Integer> m_accrueRewardList;
    private GameTutorial m_gameTutorial;

    public GameMenu(InputMultiplexer inputMul) {
        super(inputMul);
    }

    /**
     * Called when the application pauses. It may run before a game or map exists, so both are
     * checked before use.
     */
    @Override
    public void pause() {
        if (Customization.get().getGame() !=null && Customization.get().getGame().getMap()!=null) {
            Customization.get().getGame().getMap().pause();
        }
        if (m_hamsterKombat != null) {
            m_hamsterKombat.pause();
        }
    }

    @Override
    public void resume() {
        if (Customization.get().getGame() !=null && Customization.get().getGame().getMap()!=null) {
            Customization.get().getGame().getMap().resume();
        }
        if (m_hamsterKombat != null) {
            m_hamsterKombat.resume();
        }
    }

    /**
     * The more-games icons are textures of their own, released with the menu. Before the widgets
     * are built there are none.
     */
    @Override
    public void dispose() {
        // The three more-games buttons load icon files of their own; passing an empty file name
        // clears each icon. super.dispose runs after the loop so the elements still exist while
        // their icons are cleared.
        for (IdElement id : new IdElement[]{IdElement.EButMoreGame, IdElement.EButMoreGame2, IdElement.EButMoreGame3})
            if (getElement(id) != null) ((UiIconButton) getElement(id).m_actor).setIconFromFile("");
        super.dispose();
    }

    @Override
    public void init() {
        // Per-menu flags and counters are reset first, then widgets are built, then they are
        // registered in m_uiElements and finally m_mapState is filled; states refer to elements
        // only by id, so each id a state uses must be registered in this method.
        m_hamsterButtonVisible = false;
        // The hamster button can become active only if the hamster reward flag was never stored in
        // remote settings.
        m_hamsterButtonActivate = !RemoteSettings.contains("KeyHamsterReward");

        // -1 is the default that marks no known purchase location; process relies on the negative
        // value to record the first purchase.
        m_firstLocationPurchase = Const.UnitInfo.getInteger("KeyPurchasersLocationt", -1);

        m_rewardAdAvailable = false;
        m_rewardNoAds = new HashSet<>();
        m_removeAllAds = false;

        m_showOfferCounter = 0;
        m_showNewCharacterCounter = 0;
        m_showChestBaseCounter = 0;
        m_showOfferExtraWorkerCounter = 0;
        m_flagShowNotifyLocationEnd = false;
        m_showWindowResetProgress = 0;
        m_showWindowReward = 0;
        m_showUpgradeAbility = 0;

        m_skin = new Skin(Gdx.files.internal("skins/uiskin.json"));

        // The debug label wraps text and does not take touches, so it never blocks taps on the
        // game underneath; setDebugString later shows, hides and aligns it.
        m_labelDebug = new UiLabel("", Color.WHITE);
        m_labelDebug.setWrap(true, 0.1f);
        m_labelDebug.setTouchable(Touchable.disabled);

        // The notification actor takes no touches; taps on the dim backdrop behind reward notices
        // arrive as EBgTine events instead, which end the current notice early.
        m_messageNotify = new UiMessage();
        m_messageNotify.setTouchable(Touchable.disabled);
        m_notifyTime = 0;
        m_notifyList = new LinkedList<>();

        // Queue of reward ids granted without an ad; see tryAccrueReward and process.
        m_accrueRewardList = new LinkedList<>();

        // The four resource views are kept as fields so getters can hand them to the game and so
        // their elements' visibility can be read when deciding which resources are available.
        m_resourceWood = new UiResourceView(UiResourceView.TypeRes.Wood);
        m_resourceGold = new UiResourceView(UiResourceView.TypeRes.Gold);
        m_resourceFood = new UiResourceView(UiResourceView.TypeRes.Food);
        m_resourceOre = new UiResourceView(UiResourceView.TypeRes.Ore);

        m_progressBuild = new UiProgressBuild();

        // Order matters: the craft window and the character window must exist before
        // WindowAbility, which takes both, and before GameTutorial, which takes the craft,
        // ability, shop, airdrop choice and worker control windows.
        m_craftBuild = new WindowCraftBuild();
        m_windowCharacter = new WindowCharacter();
        m_windowAbility = new WindowAbility(m_craftBuild, m_windowCharacter);

        m_panelPlane = new UiPlaneCow();
        m_panelCow = new UiPlaneCow();

        m_windowOfflineRevenue = new WindowOfflineRevenue();

        m_hamsterButton = new UiButton("ui_button_hamster", null, "static_ui", false, UiButton.TypeNotify.Circle, new Vector2(0.043f, 0.03f), 12);
        m_shopButton = new UiButton("ui_button_shop", "ui_button_shop_pressed", "static_ui", false, UiButton.TypeNotify.Circle, new Vector2(0.043f, 0.13f), 20);
        // The shop window receives its button; EButtonShop later reads that button's isNotify to
        // choose which tab opens.
        m_windowShop = new WindowShop(m_shopButton);

        m_windowUpgradeForGems = new WindowUpgradeForGems();

        // The call and chest buttons are kept as fields because the airdrop choice window takes
        // the call button and both are registered as elements further down.
        m_airdropCallButton = RewardButton.create(RewardButton.Type.Call);
        m_chestButton = RewardButton.create(RewardButton.Type.Chest);

        m_windowAirdropChoice = new WindowAirdropChoice(m_airdropCallButton);

        m_windowWorkerControl = new WindowWorkerControl();
        m_windowMarket = new WindowMarket();
        m_windowBonfire = new WindowBonfire();
        m_windowSmelter = new WindowForgeSmelter(false);
        m_windowForge = new WindowForgeSmelter(true);

        m_questButton = new UiButton("ui_quest_button_quest", "ui_quest_button_quest_pressed", "static_ui", false, UiButton.TypeNotify.CircleFlash, new Vector2(0.043f, 0.13f), 20);
        m_dailyRewardButton = new UiButton("ui_button_daily_reward", "ui_button_daily_reward_pressed", "static_ui", false, UiButton.TypeNotify.Circle, new Vector2(0.043f, 0.13f), 20);

        // The daily reward window takes its button, as the shop and quest windows do.
        m_windowDailyReward = new WindowDailyReward(m_dailyRewardButton);

        m_gameTutorial = new GameTutorial(this, m_craftBuild, m_windowAbility, m_windowShop, m_windowAirdropChoice, m_windowWorkerControl);

        m_windowOffer = new UiOffer();
        m_windowsLastChance = new WindowsLastChance();
        m_windowsNewCharacter = new WindowsNewCharacter();
        m_windowsRate = new WindowRate();
        m_windowsPremDaily = new WindowPremDailyReward();

        m_windowQuest = new WindowQuest(m_questButton);
        // Craft progress reports to the quest window through this callback, so the quest window
        // must be created before it is set.
        m_craftBuild.setQuestCallback(m_windowQuest);

        m_windowLocations = new WindowLocations();

        m_windowUpdate = new WindowsUpdate();
        m_windowsChestBase = new WindowsChestBase();
        m_windowsResetProgress = new WindowResetProgress();
        m_windowMiniGame = new WindowMiniGame();
        m_windowMiniGameEnd = new WindowMiniGameEnd();
        m_windowExtraWorker = new WindowExtraWorker();
        m_windowSocial = new WindowSocial();

        m_windowReward = new WindowReward();

        // Each timer is (reward id, count, reload value from Const): 108 free airdrop, 109 free
        // gems, 5 airdrop for video, 26 gems for video and 4 ability upgrade for video. buyItem
        // checks and consumes slots with checkReward and getReward.
        m_rewardTimedHelper = new RewardTimedHelper(new RewardTimedHelper.Timer[]{
                new RewardTimedHelper.Timer(108, 1, Const.AirdropFreeReloading),
                new RewardTimedHelper.Timer(109, 1, Const.GemPackFreeReloading),
                new RewardTimedHelper.Timer(5, Const.AirdropRewardCount, Const.AirdropRewardReloading),
                new RewardTimedHelper.Timer(26, Const.GemPackRewardCountInDay, Const.GemPackRewardReloading),
                new RewardTimedHelper.Timer(4, Const.UpgradeForRewardCount, Const.UpgradeForRewardReloading)});
        // Listeners are registered per timer id: the shop for the four shop rewards and the
        // ability window for the upgrade reward.
        m_rewardTimedHelper.addListener(108, m_windowShop);
        m_rewardTimedHelper.addListener(109, m_windowShop);
        m_rewardTimedHelper.addListener(5, m_windowShop);
        m_rewardTimedHelper.addListener(26, m_windowShop);
        m_rewardTimedHelper.addListener(4, m_windowAbility);

        // Six slots in two columns of three, at x 0.0 and 0.16313 and y from 0.25 in steps of
        // about 0.0835. The same list object is passed to all eight reward buttons added below.
        ArrayList<Element.UiElementGeometry> uiElementGeometryStack = new ArrayList<>(Arrays.asList(
                new Element.UiElementGeometry(new Vector2(0.0f, 0.250f), 1, null, 10, 8),
                new Element.UiElementGeometry(new Vector2(0.0f, 0.333475f), 1, null, 10, 8),
                new Element.UiElementGeometry(new Vector2(0.0f, 0.4169500f), 1, null, 10, 8),

                new Element.UiElementGeometry(new Vector2(0.16313f, 0.250f), 1, null, 10, 8),
                new Element.UiElementGeometry(new Vector2(0.16313f, 0.333475f), 1, null, 10, 8),
                new Element.UiElementGeometry(new Vector2(0.16313f, 0.4169500f), 1, null, 10, 8)
        ));

        // Six slots on the right edge, x 1.0, alternating low and high y values; the same list
        // object is passed to all seven offer buttons.
        ArrayList<Element.UiElementGeometry> uiElementGeometryRight = new ArrayList<>(Arrays.asList(
                new Element.UiElementGeometry(new Vector2(1.0f, 0.1880f), 2, null, 20, 16),
                new Element.UiElementGeometry(new Vector2(1.0f, 0.7442f), 2, null, 20, 16),
                new Element.UiElementGeometry(new Vector2(1.0f, 0.24980f), 2, null, 20, 16),
                new Element.UiElementGeometry(new Vector2(1.0f, 0.6824f), 2, null, 20, 16),
                new Element.UiElementGeometry(new Vector2(1.0f, 0.3116f), 2, null, 20, 16),
                new Element.UiElementGeometry(new Vector2(1.0f, 0.6206f), 2, null, 20, 16)
        ));

        // Coordinates in these geometries lie between 0 and 1. The full-screen layers use centre
        // (0.5, 0.5) with size (1, 1) and IgnoreAspectRatio, so they stretch to the screen rather
        // than keep proportions.
        m_uiElements.add(new Element(new UiParticleEffectActor(), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(1.0f, 1.0f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EParticleForeground));

        // EBgTransparent and EBgBlack differ only in alpha, 0.5 against 1.0; SInit, SBlackScreen
        // and SLoading use the black one.
        m_uiElements.add(new Element(new UiPlain(new Color(0, 0, 0, 0.5f)), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(1.0f, 1.0f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EBgTransparent));
        m_uiElements.add(new Element(new UiPlain(new Color(0, 0, 0, 1.0f)), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(1.0f, 1.0f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EBgBlack));

        m_uiElements.add(new Element(new UiAirdrop(), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.480f, 0.45f), 8, new Vector2(0.14904f, 0.139536f), 1)
        )), Customization.IdElement.EAirdrop));
        // Clicking the locations button opens SWindowLocations.
        m_uiElements.add(new Element(new UiButton("ui_new_journeys", null, "static_ui"), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.533f, 0.135f), 8, null, 4)
        )), Customization.IdElement.EButtonLocations));

        // Bed, smelter and forge icons share one class and one position and differ only by the
        // string passed in; their clicks go to the map's toiletClick, smelterClick and forgeClick.
        m_uiElements.add(new Element(new UiButtonMiniGameToilet("bed"), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.533f, 0.135f), 8, null, 4)
        )), Customization.IdElement.EIconToilet));

        m_uiElements.add(new Element(new UiButtonMiniGameToilet("smelter"), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.533f, 0.135f), 8, null, 4)
        )), Customization.IdElement.EIconSmelter));

        m_uiElements.add(new Element(new UiButtonMiniGameToilet("forge"), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.533f, 0.135f), 8, null, 4)
        )), Customization.IdElement.EIconForge));

        // Plane and cow panels are fields because accrueReward reads their wood, gold, food and
        // ore amounts for rewards 2 and 3.
        m_uiElements.add(new Element(m_panelPlane, new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, null, 1)
        )), Customization.IdElement.EPanelPlane));
        m_uiElements.add(new Element(m_panelCow, new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.7f), 8, null, 1)
        )), Customization.IdElement.EPanelCow));

        m_uiElements.add(new Element(m_shopButton, new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.160f, 0.99f), 4, null, 4, 4)
        )), Customization.IdElement.EButtonShop));

        // EButRestoreUi and EButDebug sit at the same spot; startMenu adds them to SGame only for
        // listed debug users or test builds, and EButRestoreUi also to SHideState so the interface
        // can be brought back.
        m_uiElements.add(new Element(new UiButton("empty", "static_ui"), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.365f, 0.94089997f), 4, new Vector2(0.180f, 0.0985f), 4)
        )), Customization.IdElement.EButRestoreUi));

        m_uiElements.add(new Element(new UiButton("ui_button_debug", "static_ui"), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.365f, 0.94089997f), 4, new Vector2(0.160f, 0.0985f), 4)
        )), Customization.IdElement.EButDebug));

        m_uiElements.add(new Element(new UiButton("ui_button_upgrade1", "ui_button_upgrade1_pressed", "static_ui"), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.570f, 0.99f), 4, null, 4, 4)
        )), Customization.IdElement.EButtonCraft));

        // Clicking this button activates the Bonfire item taken from the craft window in the map's
        // game state.
        m_uiElements.add(new Element(new UiTextButton(TR.get(Customization.TRKey.StrTutorial_0_4), "ui_button_buy_wide", "ui_button_buy_wide_pressed", "static_ui", Const.textTitleColor, 0.18F, 4, 0.55f, true), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.63f), 8, null, 4, 4)
        )), Customization.IdElement.ButBuildCamp));

        // A looping circle animation with two placements; it takes no touches so taps reach the
        // camp button it is drawn over.
        UiImageAnimation circle = new UiImageAnimation("circle", true,  true, null);
        circle.setTouchable(Touchable.disabled);

        m_uiElements.add(new Element(circle, new ArrayList<>(Arrays.asList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.63f), 8, null, 4, 4),
                new Element.UiElementGeometry(new Vector2(0.5f, 0.80f), 8, null, 4, 4)
        )), Customization.IdElement.CircleBuildCamp));
        m_uiElements.add(new Element(new UiButton("ui_button_upgrade2", "ui_button_upgrade2_pressed", "static_ui", false, UiButton.TypeNotify.Circle, new Vector2(0.043f, 0.13f), 20), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.840f, 0.99f), 4, null, 4, 4)
        )), Customization.IdElement.EButtonUpdate));

        // Eight reward buttons share uiElementGeometryStack. event turns their clicks into reward
        // ids for rewardButtonClick, for example EButtonSpeed into 0, or into 6 while the tutorial
        // makes speed-up free.
        m_uiElements.add(new Element(RewardButton.create(RewardButton.Type.Invite_1), uiElementGeometryStack, Customization.IdElement.EButtonInvite));
        m_uiElements.add(new Element(RewardButton.create(RewardButton.Type.Speed), uiElementGeometryStack, Customization.IdElement.EButtonSpeed));
        m_uiElements.add(new Element(RewardButton.create(RewardButton.Type.Speed5), uiElementGeometryStack, Customization.IdElement.EButtonSpeed5));
        m_uiElements.add(new Element(RewardButton.create(RewardButton.Type.Invite_5), uiElementGeometryStack, Customization.IdElement.EButtonInvite5));
        m_uiElements.add(new Element(RewardButton.create(RewardButton.Type.Fast_production), uiElementGeometryStack, Customization.IdElement.EButtonFastProduction));
        m_uiElements.add(new Element(RewardButton.create(RewardButton.Type.Fast_craft), uiElementGeometryStack, Customization.IdElement.EButtonFastCraft));
        m_uiElements.add(new Element(RewardButton.create(RewardButton.Type.X3_storage_capacity), uiElementGeometryStack, Customization.IdElement.EButtonX3StorageCapacity));
        m_uiElements.add(new Element(RewardButton.create(RewardButton.Type.Fill_to_full_storage), uiElementGeometryStack, Customization.IdElement.EButtonFillToFullStorage));

        // Left-edge column: daily reward at y 0.495, quest 0.57, call 0.65, chest 0.73, Stack2
        // 0.80 and Stack1 0.87; the hamster button sits on the right edge at 0.53.
        m_uiElements.add(new Element(m_dailyRewardButton, new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.0f, 0.495f), 1, null, 12, 8)
        )), Customization.IdElement.EButtonDailyReward));
        m_uiElements.add(new Element(m_questButton, new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.0f, 0.57f), 1, null, 12, 8)
        )), Customization.IdElement.EButtonQuest));
        m_uiElements.add(new Element(m_hamsterButton, new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(1.0f, 0.53f), 2, null, 20, 16)
        )), Customization.IdElement.EButHamster));
        m_uiElements.add(new Element(new UiButtonVariable(), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.0f, 0.800f), 1, null, 12, 8)
        )), Customization.IdElement.EButtonStack2));
        m_uiElements.add(new Element(new UiButton("ui_button_rewards", "ui_button_rewards_pressed", "static_ui"), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.0f, 0.870f), 1, null, 10, 8)
        )), Customization.IdElement.EButtonStack1));

        m_uiElements.add(new Element(m_airdropCallButton, new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.0f, 0.650f), 1, null, 8, 8)
        )), Customization.IdElement.EButtonCall));
        m_uiElements.add(new Element(m_chestButton, new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.0f, 0.730f), 1, null, 10, 8)
        )), Customization.IdElement.EButtonChest));

        // Clicks on each offer button build m_windowOffer for the matching OfferType in event and
        // switch to SWindowOffer.
        m_uiElements.add(new Element(new UiOfferButton("", "ui_offer_starter_pack_button", null, "static_ui"),
                uiElementGeometryRight, Customization.IdElement.EButtonStarterPack));
        m_uiElements.add(new Element(new UiOfferButton("", "ui_offer_starter_pack_button1", null, "static_ui"),
                uiElementGeometryRight, Customization.IdElement.EButtonStarterPack1));
        m_uiElements.add(new Element(new UiOfferButton("", "ui_offer_premium_pack_button", null, "static_ui"),
                uiElementGeometryRight, Customization.IdElement.EButtonPremiumPack));
        m_uiElements.add(new Element(new UiOfferButton("", "ui_offer_x2_speed_production_button", null, "static_ui"),
                uiElementGeometryRight, Customization.IdElement.EButtonX2ProductionOffer));
        m_uiElements.add(new Element(new UiOfferButton("", "ui_offer_hero_button", null, "static_ui"),
                uiElementGeometryRight, Customization.IdElement.EButtonHeroUpgradeOffer));
        m_uiElements.add(new Element(new UiOfferButton("", "ui_offer_x2_speed_production_button1", null, "static_ui"),
                uiElementGeometryRight, Customization.IdElement.EButtonX2ProductionOffer1));
        m_uiElements.add(new Element(new UiOfferButton("", "ui_offer_cats_button", null, "static_ui"),
                uiElementGeometryRight, Customization.IdElement.EButtonEventOffer));

        // The no-ads button opens the NoAdsForced offer; the settings button refreshes remote
        // settings before opening its window.
        m_uiElements.add(new Element(new UiButton("ui_button_ads", "ui_button_ads_pressed", "static_ui"), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(1.0f, 0.115f), 2, null, 18, 16)
        )), Customization.IdElement.EButtonNoAds));
        m_uiElements.add(new Element(new UiButton("ui_button_settings", "ui_button_settings_pressed", "static_ui"), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(1.0f, 0.057f), 2, null, 20, 16)
        )), Customization.IdElement.EButSettings));

        // Fifteen debug buttons stand in a column at x 0.94, 0.048 apart from y 0.200 to 0.872.
        // EButDebug shows or hides them together, using the visibility of TMP_EButtonZoomMinus to
        // decide which.
        m_uiElements.add(new Element(new UiTextButton("Add\ntickets", "button_r", 0.35f), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.940f, 0.200f), 2, new Vector2(0.100f, 0.040f), 16)
        )), Customization.IdElement.EDbgAddTickets));
        m_uiElements.add(new Element(new UiTextButton("Add\ncrystals", "button_r", 0.35f), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.940f, 0.248f), 2, new Vector2(0.100f, 0.040f), 16)
        )), Customization.IdElement.EDbgAddHard));
        m_uiElements.add(new Element(new UiTextButton("reset\nfill", "button_r", 0.500f), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.940f, 0.296f), 2, new Vector2(0.100f, 0.040f), 16)
        )), Customization.IdElement.EDbgResetFill));
        m_uiElements.add(new Element(new UiTextButton("Dbg\nAds", "button_r", 0.35f), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.940f, 0.344f), 2, new Vector2(0.100f, 0.040f), 16)
        )), Customization.IdElement.EDbgDbgAds));
        m_uiElements.add(new Element(new UiTextButton("UI", "button_r", 0.7f), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.940f, 0.392f), 2, new Vector2(0.100f, 0.040f), 16)
        )), Customization.IdElement.EDbgHideUi));
        m_uiElements.add(new Element(new UiTextButton("Build\nAll", "button_r", 0.4f), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.940f, 0.440f), 2, new Vector2(0.100f, 0.040f), 16)
        )), Customization.IdElement.EDbgBuildAll));
        m_uiElements.add(new Element(new UiTextButton("Dbg", "button_r", 0.7f), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.940f, 0.488f), 2, new Vector2(0.100f, 0.040f), 16)
        )), Customization.IdElement.EDbgDebugMode));
        m_uiElements.add(new Element(new UiTextButton("reset", "button_r", 0.5f), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.940f, 0.536f), 2, new Vector2(0.100f, 0.040f), 16)
        )), Customization.IdElement.EDbgReset));
        m_uiElements.add(new Element(new UiTextButton("save", "button_r", 0.5f), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.940f, 0.584f), 2, new Vector2(0.100f, 0.040f), 16)
        )), Customization.IdElement.EDbgSave));
        m_uiElements.add(new Element(new UiTextButton("load", "button_r", 0.5f), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.940f, 0.632f), 2, new Vector2(0.100f, 0.040f), 16)
        )), Customization.IdElement.EDbgLoad));

        m_uiElements.add(new Element(new UiTextButton("+", "button_r", 0.7f), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.940f, 0.680f), 2, new Vector2(0.100f, 0.040f), 16)
        )), Customization.IdElement.TMP_EButtonZoomPlus));
        m_uiElements.add(new Element(new UiTextButton("-", "button_r", 0.7f), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.940f, 0.728f), 2, new Vector2(0.100f, 0.040f), 16)
        )), Customization.IdElement.TMP_EButtonZoomMinus));
        m_uiElements.add(new Element(new UiTextButton("no\nads", "button_r", 0.5f), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.940f, 0.776f), 2, new Vector2(0.100f, 0.040f), 16)
        )), Customization.IdElement.EDbgNoAds));
        m_uiElements.add(new Element(new UiTextButton("build/\nfill/upg", "button_r", 0.4f), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.940f, 0.824f), 2, new Vector2(0.100f, 0.040f), 16)
        )), Customization.IdElement.EDbgBuild));
        // EDbgSpeedUp and EDbgDebugMode act as toggles; event reads their checked state after the
        // click to turn map speed-up and debug mode on or off.
        m_uiElements.add(new Element(new UiTextButton("x10", "button_r", 0.7f), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.940f, 0.872f), 2, new Vector2(0.100f, 0.040f), 16)
        )), Customization.IdElement.EDbgSpeedUp));

        // The four arrow buttons call the map's butMenu with 0 for up, 2 for left, 3 for right and
        // 1 for down.
        m_uiElements.add(new Element(new UiTextButton("^", "button_r", 0.7f), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.115f, 0.684f), 1, new Vector2(0.100f, 0.040f), 1)
        )), Customization.IdElement.EDbgMenuTop));
        m_uiElements.add(new Element(new UiTextButton("<", "button_r", 0.7f), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.060f, 0.732f), 1, new Vector2(0.100f, 0.040f), 1)
        )), Customization.IdElement.EDbgMenuLeft));
        m_uiElements.add(new Element(new UiTextButton(">", "button_r", 0.7f), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.170f, 0.732f), 1, new Vector2(0.100f, 0.040f), 1)
        )), Customization.IdElement.EDbgMenuRight));
        m_uiElements.add(new Element(new UiTextButton("v", "button_r", 0.7f), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.115f, 0.780f), 1, new Vector2(0.100f, 0.040f), 1)
        )), Customization.IdElement.EDbgMenuBottom));

        // EBgWindow is the dim backdrop that most window states list before their window.
        m_uiElements.add(new Element(new UiPlain(new Color(0,0,0,0.5f)), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(1.0f, 1.0f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EBgWindow));
        m_uiElements.add(new Element(m_progressBuild,  new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.4f), 8, null, 1, 4)
        )), Customization.IdElement.EProgressBuild));

        // Each resource view has two placements, a left column and a top row. The airdrop choice
        // window and the market read the views' visibility to learn which resources are available
        // in the current level.
        m_uiElements.add(new Element(m_resourceGold, new ArrayList<>(Arrays.asList(
                new Element.UiElementGeometry(new Vector2(0.0f, 0.05195f), 1, null, 8, 8),
                new Element.UiElementGeometry(new Vector2(0.129f, 0.069639996f), 3, null, 10)

        )), Customization.IdElement.EViewGold));
        m_uiElements.add(new Element(m_resourceWood, new ArrayList<>(Arrays.asList(
                new Element.UiElementGeometry(new Vector2(0.0f, 0.13975f), 1, null, 8, 8),
                new Element.UiElementGeometry(new Vector2(0.625f, 0.069639996f), 3, null, 18)

        )), Customization.IdElement.EViewWood));
        m_uiElements.add(new Element(m_resourceFood, new ArrayList<>(Arrays.asList(
                new Element.UiElementGeometry(new Vector2(0.0f, 0.09585f), 1, null, 8, 8),
                new Element.UiElementGeometry(new Vector2(0.375f, 0.069639996f), 3, null, 10)

        )), Customization.IdElement.EViewFood));
        m_uiElements.add(new Element(m_resourceOre, new ArrayList<>(Arrays.asList(
                new Element.UiElementGeometry(new Vector2(0.0f, 0.18365f), 1, null, 8, 8),
                new Element.UiElementGeometry(new Vector2(0.871f, 0.069639996f), 3, null, 18)

        )), Customization.IdElement.EViewOre));

        m_uiElements.add(new Element(m_labelDebug, new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.2f), 3, new Vector2(0.9f, 0.2f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.ELabelDebug));

        // Three more-games buttons share one position. startMenu decides in which states each
        // appears and which icon file it loads, and clicks go to moreGameProcess with that
        // button's own key names.
        m_uiElements.add(new Element(new UiIconButton(TR.get(Customization.TRKey.StrMoreGame), Const.textTitleColor), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.964f), 4, new Vector2(0.7f, 0.06f), 4)
        )), Customization.IdElement.EButMoreGame));

        m_uiElements.add(new Element(new UiIconButton(TR.get(Customization.TRKey.StrMoreGame), Const.textTitleColor), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.964f), 4, new Vector2(0.7f, 0.06f), 4)
        )), Customization.IdElement.EButMoreGame2));

        m_uiElements.add(new Element(new UiIconButton(TR.get(Customization.TRKey.StrMoreGame), Const.textTitleColor), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.964f), 4, new Vector2(0.7f, 0.06f), 4)
        )), Customization.IdElement.EButMoreGame3));

        // Most windows share the centre anchor with size 0.99 by 0.8; worker control, market,
        // bonfire, smelter and forge use 0.95 height, and the social and daily reward windows pass
        // no size.
        m_uiElements.add(new Element(m_craftBuild, new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(0.99f, 0.8f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.ECraftBuild));

        m_uiElements.add(new Element(m_windowAbility, new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(0.99f, 0.8f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EAbilityWindow));
        m_uiElements.add(new Element(m_windowCharacter, new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(0.99f, 0.8f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EWindowCharacter));
        m_uiElements.add(new Element(m_windowShop, new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(0.99f, 0.8f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EShopWindow));
        m_uiElements.add(new Element(new WindowSettings(), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(0.99f, 0.8f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.ESettingsWindow));
        m_uiElements.add(new Element(new WindowSaveLoad(), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(0.99f, 0.8f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EWindowSaveLoad));
        m_uiElements.add(new Element(new WindowHamster(), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(0.99f, 0.8f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EWindowHamster));

        m_uiElements.add(new Element(m_windowsLastChance, new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(0.99f, 0.8f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EWindowsLastChance));

        m_uiElements.add(new Element(m_windowExtraWorker, new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(0.99f, 0.8f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EWindowExtraWorker));
        // The new character window has a size of its own, 0.91136 by 0.782352.
        m_uiElements.add(new Element(m_windowsNewCharacter, new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(0.91136f, 0.782352f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EWindowsNewCharacter));

        m_uiElements.add(new Element(new WindowGDPR(), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(0.99f, 0.8f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EWindowGDPR));

        m_uiElements.add(new Element(m_windowReward, new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(0.99f, 0.8f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EWindowReward));
        m_uiElements.add(new Element(new WindowRedirect(), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(0.99f, 0.8f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EWindowRedirect));
        m_uiElements.add(new Element(m_windowUpdate, new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(0.99f, 0.8f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EWindowUpdate));
        m_uiElements.add(new Element(m_windowAirdropChoice, new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(0.99f, 0.8f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EAirdropChoice));
        m_uiElements.add(new Element(new WindowStack(WindowStack.Type.Stack1), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(0.99f, 0.8f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EWindowStack1));
        m_uiElements.add(new Element(new WindowStack(WindowStack.Type.Stack2), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(0.99f, 0.8f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EWindowStack2));
        m_uiElements.add(new Element(m_windowsRate, new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(0.99f, 0.8f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EWindowsRate));
        m_uiElements.add(new Element(m_windowsPremDaily, new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(0.99f, 0.8f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EWindowPremDailyReward));
        m_uiElements.add(new Element(m_windowSocial, new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, null, Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EWindowSocial));
        m_uiElements.add(new Element(m_windowMiniGame, new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(0.99f, 0.8f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EWindowMiniGame));
        m_uiElements.add(new Element(m_windowMiniGameEnd, new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(0.99f, 0.8f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EWindowMiniGameEnd));

        m_uiElements.add(new Element(m_windowOffer, new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(0.99f, 0.8f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EWindowOffer));

        m_uiElements.add(new Element(m_windowOfflineRevenue, new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(0.99f, 0.8f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EOfflineRevenueWindow));
        m_uiElements.add(new Element(m_windowsChestBase, new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(0.99f, 0.8f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EWindowChestBase));
        m_uiElements.add(new Element(m_windowsResetProgress, new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(0.99f, 0.8f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EWindowResetProgress));
        m_uiElements.add(new Element(m_windowUpgradeForGems, new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(0.99f, 0.8f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EWindowUpgradeForGems));
        m_uiElements.add(new Element(m_windowQuest, new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(0.99f, 0.8f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EWindowQuest));
        m_uiElements.add(new Element(m_windowLocations, new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(0.99f, 0.8f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EWindowLocations));
        m_uiElements.add(new Element(m_windowWorkerControl, new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(0.99f, 0.95f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EWindowWorkerControl));
        m_uiElements.add(new Element(m_windowMarket, new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(0.99f, 0.95f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EWindowMarket));
        m_uiElements.add(new Element(m_windowBonfire, new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(0.99f, 0.95f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EWindowBonfire));
        m_uiElements.add(new Element(m_windowSmelter, new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(0.99f, 0.95f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EWindowSmelter));
        m_uiElements.add(new Element(m_windowForge, new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(0.99f, 0.95f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EWindowForge));
        m_uiElements.add(new Element(m_windowDailyReward, new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, null, Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EWindowDailyReward));
        m_uiElements.add(new Element(new WindowIntro(), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(1.0f, 1.0f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EIntro));
        m_uiElements.add(new Element(new UiTutorialMessage(), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, null, Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.ETutorialMessage));
        m_uiElements.add(new Element(new UiLabel(TR.get(Customization.TRKey.StrLoading), Color.WHITE), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(0.0f, 0.071f))
        )), Customization.IdElement.ELoading));
        // EBgTine is the backdrop process adds behind reward notices; a tap on it sets the
        // remaining notice time to zero.
        m_uiElements.add(new Element(new UiPlain(new Color(0, 0, 0, 0.35f), true), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(1.0f, 1.0f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EBgTine));
        // Two placements at y 0.25 and y 0.5; process passes 0 as the third showElement argument
        // for text notices and 1 for reward notices.
        m_uiElements.add(new Element(m_messageNotify, new ArrayList<>(Arrays.asList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.25f), 8, null, 1),
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, null, 1)
        )), Customization.IdElement.ELabelNotify));

        // Each MenuState lists (element, 0) pairs for its state; startMenu and process later add
        // further elements to chosen states through showElement.
        m_mapState.put(Customization.IdState.SInit, new MenuState(new ArrayList<>(
                Collections.singletonList(
                        new MenuState.State(Customization.IdElement.EBgBlack, 0))
        )));
        // SGame lists only the settings button here; other game-screen elements reach SGame
        // through showElement calls, as with the debug buttons and the hamster button.
        m_mapState.put(Customization.IdState.SGame, new MenuState(new ArrayList<>(Arrays.asList(
                new MenuState.State(Customization.IdElement.EButSettings, 0)))));
        m_mapState.put(Customization.IdState.SBuildMenu, new MenuState(new ArrayList<>(Arrays.asList(
                new MenuState.State(Customization.IdElement.EBgWindow, 0),
                new MenuState.State(Customization.IdElement.ECraftBuild, 0)))));
        m_mapState.put(Customization.IdState.SUpgradeAbility, new MenuState(new ArrayList<>(Arrays.asList(
                new MenuState.State(Customization.IdElement.EBgWindow, 0),
                new MenuState.State(Customization.IdElement.EAbilityWindow, 0)))));
        m_mapState.put(Customization.IdState.SShopWindow, new MenuState(new ArrayList<>(Arrays.asList(
                new MenuState.State(Customization.IdElement.EBgWindow, 0),
                new MenuState.State(Customization.IdElement.EShopWindow, 0)))));
        // SHideState lists no elements; startMenu adds EButRestoreUi to it for debug users so the
        // interface can be restored.
        m_mapState.put(Customization.IdState.SHideState, new MenuState(new ArrayList<>()));
        m_mapState.put(Customization.IdState.SOfflineRevenue, new MenuState(new ArrayList<>(Arrays.asList(
                new MenuState.State(Customization.IdElement.EBgWindow, 0),
                new MenuState.State(Customization.IdElement.EOfflineRevenueWindow, 0)))));
        m_mapState.put(Customization.IdState.SSettings, new MenuState(new ArrayList<>(Arrays.asList(
                new MenuState.State(Customization.IdElement.EBgWindow, 0),
                new MenuState.State(Customization.IdElement.ESettingsWindow, 0)))));
        m_mapState.put(Customization.IdState.SWindowSaveLoad, new MenuState(new ArrayList<>(Arrays.asList(
                new MenuState.State(Customization.IdElement.EBgWindow, 0),
                new MenuState.State(Customization.IdElement.EWindowSaveLoad, 0)))));
        m_mapState.put(Customization.IdState.SAirdropChoice, new MenuState(new ArrayList<>(Arrays.asList(
                new MenuState.State(Customization.IdElement.EBgWindow, 0),
                new MenuState.State(Customization.IdElement.EAirdropChoice, 0)))));
        m_mapState.put(Customization.IdState.SWindowsLastChance, new MenuState(new ArrayList<>(Arrays.asList(
                new MenuState.State(Customization.IdElement.EBgWindow, 0),
                new MenuState.State(Customization.IdElement.EWindowsLastChance, 0)))));
        m_mapState.put(Customization.IdState.SWindowExtraWorker, new MenuState(new ArrayList<>(Arrays.asList(
                new MenuState.State(Customization.IdElement.EBgWindow, 0),
                new MenuState.State(Customization.IdElement.EWindowExtraWorker, 0)))));
        m_mapState.put(Customization.IdState.SWindowGDPR, new MenuState(new ArrayList<>(Arrays.asList(
                new MenuState.State(Customization.IdElement.EBgWindow, 0),
                new MenuState.State(Customization.IdElement.EWindowGDPR, 0)))));

        m_mapState.put(Customization.IdState.SWindowReward, new MenuState(new ArrayList<>(Arrays.asList(
                new MenuState.State(Customization.IdElement.EBgWindow, 0),
                new MenuState.State(Customization.IdElement.EWindowReward, 0)))));

        m_mapState.put(Customization.IdState.SWindowRedirect, new MenuState(new ArrayList<>(Arrays.asList(
                new MenuState.State(Customization.IdElement.EBgWindow, 0),
                new MenuState.State(Customization.IdElement.EWindowRedirect, 0)))));

        m_mapState.put(Customization.IdState.SWindowUpdate, new MenuState(new ArrayList<>(Arrays.asList(
                new MenuState.State(Customization.IdElement.EBgWindow, 0),
                new MenuState.State(Customization.IdElement.EWindowUpdate, 0)))));
        m_mapState.put(Customization.IdState.SWindowsNewCharacter, new MenuState(new ArrayList<>(Arrays.asList(
                new MenuState.State(Customization.IdElement.EBgWindow, 0),
                new MenuState.State(Customization.IdElement.EWindowsNewCharacter, 0)))));
        m_mapState.put(Customization.IdState.SWindowsRate, new MenuState(new ArrayList<>(Arrays.asList(
                new MenuState.State(Customization.IdElement.EBgWindow, 0),
                new MenuState.State(Customization.IdElement.EWindowsRate, 0)))));

        m_mapState.put(Customization.IdState.SWindowStack1, new MenuState(new ArrayList<>(Arrays.asList(
                new MenuState.State(Customization.IdElement.EBgWindow, 0),
                new MenuState.State(Customization.IdElement.EWindowStack1, 0)))));
        m_mapState.put(Customization.IdState.SWindowStack2, new MenuState(new ArrayList<>(Arrays.asList(
                new MenuState.State(Customization.IdElement.EBgWindow, 0),
                new MenuState.State(Customization.IdElement.EWindowStack2, 0)))));

        m_mapState.put(Customization.IdState.SWindowMiniGame, new MenuState(new ArrayList<>(Arrays.asList(
                new MenuState.State(Customization.IdElement.EBgWindow, 0),
                new MenuState.State(Customization.IdElement.EWindowMiniGame, 0)))));

        m_mapState.put(Customization.IdState.SWindowMiniGameEnd, new MenuState(new ArrayList<>(Arrays.asList(
                new MenuState.State(Customization.IdElement.EBgWindow, 0),
                new MenuState.State(Customization.IdElement.EWindowMiniGameEnd, 0)))));

        m_mapState.put(Customization.IdState.SWindowOffer, new MenuState(new ArrayList<>(Arrays.asList(
                new MenuState.State(Customization.IdElement.EBgWindow, 0),
                new MenuState.State(Customization.IdElement.EWindowOffer, 0)))));

        m_mapState.put(Customization.IdState.SWindowPremDailyReward, new MenuState(new ArrayList<>(Arrays.asList(
                new MenuState.State(Customization.IdElement.EBgWindow, 0),
                new MenuState.State(Customization.IdElement.EWindowPremDailyReward, 0)))));

        m_mapState.put(Customization.IdState.SWindowSocial, new MenuState(new ArrayList<>(Arrays.asList(
                new MenuState.State(Customization.IdElement.EBgWindow, 0),
                new MenuState.State(Customization.IdElement.EWindowSocial, 0)))));

        m_mapState.put(Customization.IdState.SBlackScreen, new MenuState(new ArrayList<>(Arrays.asList(
                new MenuState.State(Customization.IdElement.EBgBlack, 0)))));
        // SLoading passes an extra false for the black background, which no other state does, and
        // adds the loading label.
        m_mapState.put(Customization.IdState.SLoading, new MenuState(new ArrayList<>(Arrays.asList(
                new MenuState.State(Customization.IdElement.EBgBlack, 0, false),
                new MenuState.State(Customization.IdElement.ELoading, 0)))));

        m_mapState.put(Customization.IdState.SWindowLocations, new MenuState(new ArrayList<>(Arrays.asList(
                new MenuState.State(Customization.IdElement.EBgWindow, 0),
                new MenuState.State(Customization.IdElement.EWindowLocations, 0)))));
        // These five building windows have no EBgWindow backdrop; showWorkerControl, showMarket,
        // showBonfire, showSmelter and showForge switch to them.
        m_mapState.put(Customization.IdState.SWindowWorkerControl, new MenuState(new ArrayList<>(Arrays.asList(
                new MenuState.State(Customization.IdElement.EWindowWorkerControl, 0)))));
        m_mapState.put(Customization.IdState.SWindowMarket, new MenuState(new ArrayList<>(Arrays.asList(
                new MenuState.State(Customization.IdElement.EWindowMarket, 0)))));
        m_mapState.put(Customization.IdState.SWindowBonfire, new MenuState(new ArrayList<>(Arrays.asList(
                new MenuState.State(Customization.IdElement.EWindowBonfire, 0)))));
        m_mapState.put(Customization.IdState.SWindowSmelter, new MenuState(new ArrayList<>(Arrays.asList(
                new MenuState.State(Customization.IdElement.EWindowSmelter, 0)))));
        m_mapState.put(Customization.IdState.SWindowForge, new MenuState(new ArrayList<>(Arrays.asList(
                new MenuState.State(Customization.IdElement.EWindowForge, 0)))));
        m_mapState.put(Customization.IdState.SWindowDailyReward, new MenuState(new ArrayList<>(Arrays.asList(
                new MenuState.State(Customization.IdElement.EBgWindow, 0),
                new MenuState.State(Customization.IdElement.EWindowDailyReward, 0)))));
        m_mapState.put(Customization.IdState.SWindowQuest, new MenuState(new ArrayList<>(Arrays.asList(
                new MenuState.State(Customization.IdElement.EBgWindow, 0),
                new MenuState.State(Customization.IdElement.EWindowQuest, 0)))));
        m_mapState.put(Customization.IdState.SWindowChestBase, new MenuState(new ArrayList<>(Arrays.asList(
                new MenuState.State(Customization.IdElement.EBgWindow, 0),
                new MenuState.State(Customization.IdElement.EWindowChestBase, 0)))));
        m_mapState.put(Customization.IdState.SWindowResetProgress, new MenuState(new ArrayList<>(Arrays.asList(
                new MenuState.State(Customization.IdElement.EBgWindow, 0),
                new MenuState.State(Customization.IdElement.EWindowResetProgress, 0)))));
        m_mapState.put(Customization.IdState.SWindowUpgradeForGems, new MenuState(new ArrayList<>(Arrays.asList(
                new MenuState.State(Customization.IdElement.EBgWindow, 0),
                new MenuState.State(Customization.IdElement.EWindowUpgradeForGems, 0)))));
        m_mapState.put(Customization.IdState.SIntro, new MenuState(new ArrayList<>(Arrays.asList(
                new MenuState.State(Customization.IdElement.EBgWindow, 0),
                new MenuState.State(Customization.IdElement.EIntro, 0)))));
        m_mapState.put(Customization.IdState.SWindowHamster, new MenuState(new ArrayList<>(Arrays.asList(
                new MenuState.State(Customization.IdElement.EBgWindow, 0),
                new MenuState.State(Customization.IdElement.EWindowHamster, 0)))));
        m_mapState.put(Customization.IdState.SWindowCharacter, new MenuState(new ArrayList<>(Arrays.asList(
                new MenuState.State(Customization.IdElement.EBgWindow, 0),
                new MenuState.State(Customization.IdElement.EWindowCharacter, 0)))));

        // The menu starts on SInit, whose only element is EBgBlack, until startMenu picks the next
        // state.
        m_newState = Customization.IdState.SInit;
    }

    /**
     * Declared after init but created inside it; GameTutorial and WindowAbility receive this
     * instance, so it is created before both.
     */
    private WindowCraftBuild m_craftBuild;

    @Override
    public void event(Customization.IdElement id, Element.EventType t, Variant v, Variant v1) {
        // Every event is logged and handed to the tutorial before this menu acts, so the tutorial
        // sees events even when neither switch below handles them.
        Logger.log("GameMenu", "event id=" + id + " t=" + t + " v=" + v);
        m_gameTutorial.event(id, t, v, v1);

        // Clicks are handled first; the ordinal switch at the end then handles visibility changes,
        // so one call can pass through both switches.
        if (t == Element.EventType.Click) {
            switch (id) {
                // Debug: builds everything on the map and marks the location's quests complete.
                case EDbgBuildAll:
                    Customization.get().getGame().getMap().buildAll();
                    m_windowQuest.setLocationComplete();
                    break;

                // Zoom minus passes true and zoom plus false to changeView.
                case TMP_EButtonZoomMinus:
                    Customization.get().getGame().changeView(true);
                    break;

                case TMP_EButtonZoomPlus:
                    Customization.get().getGame().changeView(false);
                    break;

                // The intro ends by storing KeyIntroComplete, so startMenu goes straight to the
                // last location next time, and then starts that location.
                case EIntro: {
                    Const.UnitInfo.putBoolean("KeyIntroComplete", true);
                    Customization.getA().fbLevelStart(Const.getLevelIndex());
                    startLevel(Const.UnitInfo.getLastLocation());
                }
                break;

                case EShopWindow: {
                    // v selects the shop's request: 1 opens the starter pack offer, 2 opens the
                    // chest window for the ShopType whose ordinal is v1, and 3 opens the offerwall
                    // when an ads callback exists; other values do nothing.
                    if (v.toInt() == 1) {
                        m_windowOffer.create(Const.OfferType.StarterPack, false);
                        setState(Customization.IdState.SWindowOffer);
                    } else if (v.toInt() == 2) {
                        m_windowsChestBase.create(Const.ShopType.values()[v1.toInt()], true);
                        setState(Customization.IdState.SWindowChestBase);
                    } else if (v.toInt() == 3) {
                        if (m_adsCallback != null)
                            m_adsCallback.showOfferwall();
                    }
                }
                break;

                case EButtonStarterPack: {
                    // Offer buttons build the window with false as the second argument;
                    // processShowOffer passes true for offers it schedules.
                    m_windowOffer.create(Const.OfferType.StarterPack, false);
                    setState(Customization.IdState.SWindowOffer);
                }
                break;

                case EButtonStarterPack1: {
                    m_windowOffer.create(Const.OfferType.StarterPack1, false);
                    setState(Customization.IdState.SWindowOffer);
                }
                break;

                case EButtonEventOffer: {
                    m_windowOffer.create(Const.OfferType.EventOffer, false);
                    setState(Customization.IdState.SWindowOffer);
                }
                break;

                case EButtonPremiumPack: {
                    m_windowOffer.create(Const.OfferType.PremiumPack, false);
                    setState(Customization.IdState.SWindowOffer);
                }
                break;

                case EButtonX2ProductionOffer: {
                    m_windowOffer.create(Const.OfferType.X2ProductionOffer, false);
                    setState(Customization.IdState.SWindowOffer);
                }
                break;

                case EButtonHeroUpgradeOffer: {
                    m_windowOffer.create(Const.OfferType.HeroUpgradeOffer, false);
                    setState(Customization.IdState.SWindowOffer);
                }
                break;

                case EButtonX2ProductionOffer1: {
                    m_windowOffer.create(Const.OfferType.X2ProductionOffer1, false);
                    setState(Customization.IdState.SWindowOffer);
                }
                break;

                // A click in the offline revenue window opens the passive income offer at once,
                // bypassing the delayed counter and its Busy check.
                case EOfflineRevenueWindow:
                    showOfferImmediately(Const.OfferType.PassiveIncomeOffer);
                    break;

                case EWindowSaveLoad: {
                    setState(Customization.IdState.SWindowSaveLoad);
                }
                break;

                case EButtonCraft:
                        // The build menu opens only when the tutorial's butPress accepts this
                        // button.
                        if(m_gameTutorial.butPress(id)) {
                            setState(Customization.IdState.SBuildMenu);
                        }
                    break;

                case ButBuildCamp: {
                    Customization.get().getGame().getMap().getGameState().itemActivate(m_craftBuild.getItem(Const.ObjType.Bonfire));
                }
                break;

                case EIconSmelter: {
                    Customization.get().getGame().getMap().smelterClick();
                }
                break;

                case EIconForge: {
                    Customization.get().getGame().getMap().forgeClick();
                }
                break;

                case EIconToilet: {
                    Customization.get().getGame().getMap().toiletClick();
                }
                break;

                // Closing any window returns to SGame first. v names the window that closed; an
                // interstitial is considered only with an ads callback and a finished tutorial.
                // Config flags pick which closes may show one: ability, close and craft by
                // default, shop only when enabled.
                case EButCloseWindow:
                    setState(Customization.IdState.SGame);
                    boolean showAds = true;
                    if (v.toString() != null) {
                        boolean adShown = false;
                        if (m_adsCallback != null && m_gameTutorial.isComplete()) {
                            boolean intr_craft_v3 = Customization.getConfig().getBoolean("intr_craft_v3", true);
                            boolean intr_craft_exit_v3 = Customization.getConfig().getBoolean("intr_craft_exit_v3", true);
                            boolean intr_shop_exit_v3 = Customization.getConfig().getBoolean("intr_shop_exit_v3", false);
                            boolean intr_upgrade_exit_v3 = Customization.getConfig().getBoolean("intr_upgrade_exit_v3", true);

                            showAds = v.toString().equals("ability") && intr_upgrade_exit_v3;
                            showAds = showAds || (v.toString().equals("close") && intr_craft_exit_v3) || (v.toString().equals("craft") && intr_craft_v3);
                            showAds = showAds || (v.toString().equals("shop") && intr_shop_exit_v3);

                            // showInterstitialAd(false) is called only when showAds is true, and
                            // whether it reports an ad decides if the rate and social windows get
                            // their turn; the rate window is checked first.
                            adShown = showAds && m_adsCallback.showInterstitialAd(false);
                        }
                        // rate and social prompts are skipped when an interstitial was shown
                        if (!adShown) {
                            if(m_windowsRate.checkShow()) {
                                setState(Customization.IdState.SWindowsRate);
                            } else if (m_windowSocial.checkShow()) {
                                setState(Customization.IdState.SWindowSocial);
                            }
                        }
                    }
                    // The camera is restored on every close, even when a rate or social window was
                    // just opened.
                    Customization.get().getGame().getMap().restoreCamera();
                    // A pending offer more than one pass away is pushed back to 15, so a scheduled
                    // offer does not appear right after a window closes; counters of 0 or 1 are
                    // untouched. For example a counter of 3 becomes 15 and then needs 14 more game
                    // passes.
                    if(m_showOfferCounter > 1)  m_showOfferCounter = 15;
                    break;

                case EWindowCharacter:
                    // v 0 opens the character window, v 1 the ability upgrade window; other values
                    // do nothing.
                    if(v.toInt() == 0) setState(Customization.IdState.SWindowCharacter);
                    else if(v.toInt() == 1) setState(Customization.IdState.SUpgradeAbility);
                    break;
                case EButtonQuest:
                    m_windowQuest.checkNotify();
                    // checkNotify on the quest window runs before the state switch.
                    setState(Customization.IdState.SWindowQuest);
                    break;

                case EButtonDailyReward:
                    setState(Customization.IdState.SWindowDailyReward);
                    break;

                case EWindowUpgradeForGems:
                    // The gem window reports the gems spent in v; m_airdropHelper comes from
                    // startMenu, so this needs startMenu to have run.
                    m_airdropHelper.remGems(v.toInt());
                    break;

                case EButtonUpdate:
                    // With the tutorial done and v carrying a value, upgradeCharacter is asked
                    // first with v, v1 and true; a positive first result opens the gem window with
                    // both results. Otherwise the tutorial's butPress decides whether the ability
                    // window opens, scrolled to spec v when there is one.
                    boolean tutor = true;
                    if(m_gameTutorial.isComplete() && v.toString() != null) {
                        Utils.Pair<Integer, Integer> res = Customization.get().getGame().getMap().getGameState().upgradeCharacter(v.toInt(), v1.toInt(), true);
                        if(res.fst > 0) {
                            m_windowUpgradeForGems.setSpec(v.toInt(), v1.toInt(), res.fst, res.snd);
                            setState(Customization.IdState.SWindowUpgradeForGems);
                            tutor = false;
                        }
                    }
                    if(tutor) {
                        if (m_gameTutorial.butPress(Customization.IdElement.EButtonUpdate)) {
                            setState(Customization.IdState.SUpgradeAbility);
                            if (m_gameTutorial.isComplete() && v.toString() != null)
                                m_windowAbility.scrollToSpec(v.toInt());
                        }
                    }
                    break;

                case EButtonInvite:
                    // Reward buttons pass fixed ids to rewardButtonClick: invite 1, five invites
                    // 8, speed 0 or free speed 6, five-times speed 27, fast production 9, fast
                    // craft 10, triple storage 11 and fill storage 12.
                    Customization.get().getGame().getMap().getGameState().rewardButtonClick(1);
                    break;

                case EButtonInvite5:
                    Customization.get().getGame().getMap().getGameState().rewardButtonClick(8);
                    break;

                case EButtonSpeed:
                    if(m_gameTutorial.speedUpIsFree()) Customization.get().getGame().getMap().getGameState().rewardButtonClick(6);
                    else Customization.get().getGame().getMap().getGameState().rewardButtonClick(0);
                    break;

                case EButtonSpeed5:
                    Customization.get().getGame().getMap().getGameState().rewardButtonClick(27);
                    break;

                case EButtonFastProduction:
                    Customization.get().getGame().getMap().getGameState().rewardButtonClick(9);
                    break;

                case EButtonFastCraft:
                    Customization.get().getGame().getMap().getGameState().rewardButtonClick(10);
                    break;

                case EButtonX3StorageCapacity:
                    Customization.get().getGame().getMap().getGameState().rewardButtonClick(11);
                    break;

                case EButtonFillToFullStorage:
                    Customization.get().getGame().getMap().getGameState().rewardButtonClick(12);
                    break;

                case EButtonLocations:
                    setState(Customization.IdState.SWindowLocations);
                    break;

                case EButtonShop: {
                    // The default tab opens when the shop button shows a notification, the
                    // character tab otherwise; a v of Gems, Airdrop or Chest then overrides it, so
                    // showContent runs twice in that case.
                    boolean ready = m_shopButton.isNotify();
                    if(ready) m_windowShop.showContent(null);
                    else m_windowShop.showContent(WindowShop.ShopType.Character);
                    if (v.toString() != null) {
                        if(v.toString().equals("Gems")) m_windowShop.showContent(WindowShop.ShopType.Gems);
                        else if(v.toString().equals("Airdrop")) m_windowShop.showContent(WindowShop.ShopType.Airdrop);
                        else if(v.toString().equals("Chest")) m_windowShop.showContent(WindowShop.ShopType.Chests);
                    }
                    setState(Customization.IdState.SShopWindow);
                }
                break;

                case EButtonChest: {
                    // Takes the oldest queued chest and removes it from the list UnitInfo returns,
                    // but only when no chest window is pending; buyItem then adds that chest's
                    // upgrade requests and schedules the chest window.
                    LinkedList<Const.ShopType> queue =  Const.UnitInfo.getChestQueue();
                    if(!queue.isEmpty()&& m_showChestBaseCounter <= 0) {
                        buyItem(null, queue.getFirst());
                        queue.removeFirst();
                    }
                }
                break;

                case EButtonNoAds: {
                    // The no-ads button opens the forced no-ads offer at once.
                    m_windowOffer.create(Const.OfferType.NoAdsForced, false);
                    setState(Customization.IdState.SWindowOffer);
                }
                break;

                case EButtonCall: {
                    // With airdrops in stock the choice window is told which of the four resource
                    // views are visible and opens; with none the shop opens on its airdrop tab
                    // instead.
                    if(m_windowAirdropChoice.getAirdropsCount() > 0) {
                        m_windowAirdropChoice.setAvailableResource(
                                getElement(Customization.IdElement.EViewWood).isVisible(),
                                getElement(Customization.IdElement.EViewGold).isVisible(),
                                getElement(Customization.IdElement.EViewFood).isVisible(),
                                getElement(Customization.IdElement.EViewOre).isVisible()
                        );
                        setState(Customization.IdState.SAirdropChoice);
                    } else {
                        m_windowShop.showContent(WindowShop.ShopType.Airdrop);
                        setState(Customization.IdState.SShopWindow);
                    }
                }
                break;

                case EWindowPremDailyReward: {
                    // addAirdrop takes wood, gold, food and ore in that order, so the premium
                    // daily reward gives getResCount of wood, gold and ore and getResFoodCount of
                    // food, plus PremiumPackOfferChestEveryDay big chests through buyChest.
                    Customization.get().getGame().getMap().addAirdrop(m_windowsPremDaily.getResCount(), m_windowsPremDaily.getResCount(), m_windowsPremDaily.getResFoodCount(), m_windowsPremDaily.getResCount());
                    buyChest(Const.ShopType.ChestsBig, Const.PremiumPackOfferChestEveryDay);
                }
                break;

                case EAirdropChoice: {
                    // v is the choice: 0 goes to the shop's airdrop tab, 1 to 4 drop wood, gold,
                    // food or ore in the amount the choice window holds for that resource; other
                    // values do nothing.
                    switch (v.toInt()) {
                        case 0:
                            m_windowShop.showContent(WindowShop.ShopType.Airdrop);
                            setState(Customization.IdState.SShopWindow);
                            break;
                        case 1:
                            Customization.get().getGame().getMap().addAirdrop(m_windowAirdropChoice.getWood(), 0, 0, 0);
                            break;
                        case 2:
                            Customization.get().getGame().getMap().addAirdrop(0, m_windowAirdropChoice.getGold(), 0, 0);
                            break;
                        case 3:
                            Customization.get().getGame().getMap().addAirdrop(0, 0, m_windowAirdropChoice.getFood(), 0);
                            break;
                        case 4:
                            Customization.get().getGame().getMap().addAirdrop(0, 0, 0, m_windowAirdropChoice.getOre());
                            break;
                    }
                }
                break;

                case EWindowChestBase: {
                    // In the chest window v 0 returns to the shop; other values need nothing here.
                    if(v.toInt() ==0) setState(Customization.IdState.SShopWindow);
                }
                break;

                case EButSettings: {
                    // Remote settings are refreshed before the settings window opens.
                    RemoteSettings.updateRemoteSettings();
                    setState(Customization.IdState.SSettings);
                }
                break;

                case EButHamster: {
                    setState(Customization.IdState.SWindowHamster);
                }
                break;

                case EButtonStack1: {
                    setState(Customization.IdState.SWindowStack1);
                }
                break;
                case EButtonStack2: {
                    setState(Customization.IdState.SWindowStack2);
                }
                break;

                case EWindowResetProgress:
                    // The reset progress window grants v paid airdrops and v1 gems.
                    m_windowAirdropChoice.addCount(v.toInt(), WindowAirdropChoice.AirdropType.Paid);
                    m_airdropHelper.addGems(v1.toInt());
                    break;

                case EWindowQuest:
                    // Quest jumps: v 3 opens the build menu at the object type whose ordinal is
                    // v1, v 4 the ability window at object v1 and v 5 the ability window at spec
                    // v1; the checks are separate ifs, yet only one can match a given v.
                    if(v.toInt() == 3) {
                        setState(Customization.IdState.SBuildMenu);
                        m_craftBuild.scrollToObject(Const.ObjType.values()[v1.toInt()]);
                    }
                    if(v.toInt() == 4) {
                        setState(Customization.IdState.SUpgradeAbility);
                        m_windowAbility.scrollToObject(v1.toInt());
                    }
                    if(v.toInt() == 5) {
                        setState(Customization.IdState.SUpgradeAbility);
                        m_windowAbility.scrollToSpec(v1.toInt());
                    }
                    break;

                case EWindowReward: {
                    // Payouts by reward window type. Type1 gives 50 gems and one woodcutter and
                    // one miner chest; if called in SGame with nothing queued the first chest
                    // opens at once and sets the chest counter to 4, so the second is queued.
                    // Type2 marks the ticket tutorial done and grants ticket_reward_tutorial
                    // tickets, 5 by default. Type3 stores the hamster reward flag, clears
                    // activation and creates character 44.
                    switch (m_windowReward.getType()) {
                        case Type1: {
                            m_airdropHelper.addGems(50);
                            buyChest(Const.ShopType.ChestsWoodcutter, 1);
                            buyChest(Const.ShopType.ChestsMiner, 1);
                        }
                        break;

                        case Type2: {
                            Const.UnitInfo.putBoolean("KeyTicketReward", true);
                            m_airdropHelper.addTickets((int)Customization.getConfig().getLong("ticket_reward_tutorial", 5));
                        }
                        break;

                        case Type3: {
                            RemoteSettings.putBoolean("KeyHamsterReward", true);
                            m_hamsterButtonActivate = false;
                            Customization.get().getGame().getMap().getGameState().createNewCharacter(44, true);
                        }
                        break;
                    }
                }
                break;

                case EWindowsLastChance: {
                    // A true v switches back to the offer; the break ends the outer switch, so the
                    // offer is not disabled. Otherwise the offer named by v1 is disabled through
                    // the airdrop helper.
                    if(v.toBoolean()) {
                        setState(Customization.IdState.SWindowOffer);
                        break;
                    }

                    m_airdropHelper.disableOffer(v1.toInt());
                }
                break;

                case EWindowOffer:
                    // Offer window events reset the last chance window for the offer type in v and
                    // switch to it.
                    m_windowsLastChance.resetButton(v.toInt());
                    setState(Customization.IdState.SWindowsLastChance);
                    break;

                case EWindowGDPR: {
                    // Stores the current version code under gdpr_version and reports the GDPR
                    // loading step.
                    RemoteSettings.putInteger("gdpr_version", Customization.get().getVersionCode());
                    Customization.getA().fbLoading("9_GDPR");
                }
                break;

                case EWindowMiniGame: {
                    // A negative v ends the mini game without the result screen: workers wake with
                    // the window's parameters and quest parts are counted. Otherwise the end
                    // window receives the same parameters and opens.
                    if(v.toInt() < 0) {
                        WorkerObject.WakeupParam param = m_windowMiniGame.getParam();
                        Customization.get().getGame().getMap().wakeupWorkers(param);
                        processQuestMiniGame(param);
                    } else {
                        m_windowMiniGameEnd.setContent(m_windowMiniGame.getParam());
                        setState(Customization.IdState.SWindowMiniGameEnd);
                    }
                }
                break;

                case EButRestoreUi: {
                    // The debug button is added back to SGame before switching there, since
                    // EButDebug hides itself along with the panel.
                    showElement(Customization.IdElement.EButDebug, Customization.IdState.SGame, 0, true);
                    setState(Customization.IdState.SGame);
                    break;
                }

                case EButDebug: {
                    // The visibility of TMP_EButtonZoomMinus stands for the whole debug panel:
                    // when it is shown every debug button is hidden, EButDebug included; otherwise
                    // all are shown except EButDebug, which is already visible because it was just
                    // clicked.
                    if(getElement(Customization.IdElement.TMP_EButtonZoomMinus).isVisible()) {
                        hideElement(Customization.IdElement.EDbgAddTickets);
                        hideElement(Customization.IdElement.EDbgAddHard);
                        hideElement(Customization.IdElement.EDbgDbgAds);
                        hideElement(Customization.IdElement.EDbgHideUi);
                        hideElement(Customization.IdElement.EDbgBuildAll);
                        hideElement(Customization.IdElement.EDbgDebugMode);
                        hideElement(Customization.IdElement.TMP_EButtonZoomMinus);
                        hideElement(Customization.IdElement.TMP_EButtonZoomPlus);
                        hideElement(Customization.IdElement.EDbgNoAds);
                        hideElement(Customization.IdElement.EDbgReset);
                        hideElement(Customization.IdElement.EDbgResetFill);
                        hideElement(Customization.IdElement.EDbgSave);
                        hideElement(Customization.IdElement.EDbgLoad);
                        hideElement(Customization.IdElement.EDbgBuild);
                        hideElement(Customization.IdElement.EDbgSpeedUp);
                        hideElement(Customization.IdElement.EButDebug);
                        hideElement(Customization.IdElement.EDbgMenuTop);
                        hideElement(Customization.IdElement.EDbgMenuLeft);
                        hideElement(Customization.IdElement.EDbgMenuRight);
                        hideElement(Customization.IdElement.EDbgMenuBottom);
                    } else {
                        showElement(Customization.IdElement.EDbgAddTickets);
                        showElement(Customization.IdElement.EDbgAddHard);
                        showElement(Customization.IdElement.EDbgDbgAds);
                        showElement(Customization.IdElement.EDbgHideUi);
                        showElement(Customization.IdElement.EDbgBuildAll);
                        showElement(Customization.IdElement.EDbgDebugMode);
                        showElement(Customization.IdElement.TMP_EButtonZoomMinus);
                        showElement(Customization.IdElement.TMP_EButtonZoomPlus);
                        showElement(Customization.IdElement.EDbgNoAds);
                        showElement(Customization.IdElement.EDbgReset);
                        showElement(Customization.IdElement.EDbgResetFill);
                        showElement(Customization.IdElement.EDbgSave);
                        showElement(Customization.IdElement.EDbgLoad);
                        showElement(Customization.IdElement.EDbgBuild);
                        showElement(Customization.IdElement.EDbgSpeedUp);
                        showElement(Customization.IdElement.EDbgMenuTop);
                        showElement(Customization.IdElement.EDbgMenuLeft);
                        showElement(Customization.IdElement.EDbgMenuRight);
                        showElement(Customization.IdElement.EDbgMenuBottom);
                    }
                }
                break;

                case EDbgMenuBottom: {
                    Customization.get().getGame().getMap().butMenu(1);
                }
                break;

                case EDbgMenuRight: {
                    Customization.get().getGame().getMap().butMenu(3);
                }
                break;

                case EDbgMenuLeft: {
                    Customization.get().getGame().getMap().butMenu(2);
                }
                break;

                case EDbgMenuTop: {
                    Customization.get().getGame().getMap().butMenu(0);
                }
                break;

                case EDbgBuild:
                    Customization.get().getGame().getMap().completeBuild();
                    break;
                case EDbgLoad: {
                    // Debug save and load use one slot per defaultRes, stored under
                    // GameState_slot_1_ followed by that value; loading an unsaved slot passes an
                    // empty string to the map.
                    Customization.get().getGame().getMap().load(0, false, RemoteSettings.getString("GameState_slot_1_" + Customization.getDefaultRes(), ""));
                }
                break;
                case EDbgSave: {
                    RemoteSettings.putString("GameState_slot_1_" + Customization.getDefaultRes(), Customization.get().getGame().getMap().saveStr());
                }
                break;
                case EDbgReset:
                    // With defaultRes 0 shared meta and quests are reset before the map reloads
                    // its own state; other values load from an empty string.
                    if (Customization.getDefaultRes() == 0) {
                        Const.UnitInfo.resetMeta();
                        Customization.get().getGame().getMap().load();
                        m_windowQuest.reset();
                    } else {
                        Customization.get().getGame().getMap().load(0, false, "");
                    }
                    break;
                case EDbgResetFill:
                    // Loads the bundled empty_fill.dat state; for defaultRes 0 it also resets and
                    // saves meta and quests before building completes.
                    Customization.get().getGame().getMap().load(0, false, Utils.readFile("empty_fill.dat"));
                    if (Customization.getDefaultRes() == 0) {
                        Const.UnitInfo.resetMeta();
                        m_windowQuest.reset();
                        m_windowQuest.saveQuests();
                        Const.UnitInfo.saveMeta(false);
                    }
                    Customization.get().getGame().getMap().completeBuild();
                    break;
                case EDbgHideUi:
                    setState(Customization.IdState.SHideState);
                    break;
                case EDbgDbgAds:
                    if (m_adsCallback != null)
                        m_adsCallback.debug();
                    break;
                case EDbgAddHard:
                    m_airdropHelper.addGems(1000);
                    break;
                case EDbgAddTickets:
                    m_airdropHelper.addTickets(10);
                    break;
                case EDbgSpeedUp:
                    // The toggle's checked state is read after the click, so the map speed follows
                    // the button.
                    if (((UiTextButton) getElement(Customization.IdElement.EDbgSpeedUp).m_actor).isChecked()) {
                        Customization.get().getGame().getMap().setSpeedUp(true);
                    } else {
                        Customization.get().getGame().getMap().setSpeedUp(false);
                    }
                break;
                case EDbgDebugMode:
                    if (((UiTextButton) getElement(Customization.IdElement.EDbgDebugMode).m_actor).isChecked()) {
                        setDebug(true);
                        showElement(Customization.IdElement.ELabelDebug);
                        Customization.get().getGame().getMap().setDebug(true);
                    } else {
                        setDebug(false);
                        hideElement(Customization.IdElement.ELabelDebug);
                        Customization.get().getGame().getMap().setDebug(false);
                    }
                    break;

                case EDbgNoAds:
                    if(m_adsCallback != null)
                        m_adsCallback.removeAd();
                    break;

                case EButMoreGame:
                    moreGameProcess("click_more_games", "MoreGameBundleId", "MoreGameUrl");
                    break;
                case EButMoreGame2:
                    moreGameProcess("click_more_games_2", "MoreGameBundleId2", "MoreGameUrl2");
                    break;
                case EButMoreGame3:
                    moreGameProcess("click_more_games_3", "MoreGameBundleId3", "MoreGameUrl3");
                    break;
                case ESettingsWindow:
                    // Settings v 1 asks billing to restore purchases when a billing callback
                    // exists.
                    if(v.toInt() == 1 && m_billingCallback != null) m_billingCallback.restorePurchases();
                    break;

                case EBgTine:
                    // Setting the time to zero makes the next process pass in a hosting state move
                    // to the next notice, or hide the display when the queue is empty, since 0
                    // minus 0.5 is not above zero.
                    m_notifyTime = 0;
                    break;
                case EWindowLocations:
                    // When the location-end notice is pending and v1 is 1, the level is completed
                    // and the notice cleared before startLevel(v). Clearing it here means
                    // startLevel's own clearing branch, which calls Const.getLevelIndex(true),
                    // does not run for this click.
                    if (m_flagShowNotifyLocationEnd && v1.toInt() == 1) {
                        m_flagShowNotifyLocationEnd = false;
                        m_windowQuest.setNextLocationNotify(false);
                        m_windowLocations.setLocationNotify(false, Const.getLevelIndex());
                        Customization.get().getGame().getMap().getGameState().levelComplete();
                        Const.UnitInfo.setLastLocation(Const.getLevelIndex());
                        Customization.getA().fbLevelStart(Const.getLevelIndex());
                    }
                    startLevel(v.toInt());
                    break;
            }
        }

        // cases are ordinals of Customization.IdElement
        switch (id.ordinal()) {
            // On show, if the offer window has a ShopType, an offer show is reported to analytics
            // with its billing id, as popup when the window reports isTrigger and as main
            // otherwise.
            case 77:
                if (t == Element.EventType.VisibleChange) {
                    if (v.toBoolean()) {
                        Const.ShopType chestType = m_windowOffer.getShopType();
                        if (chestType != null) {
                            Menu.AnalyticsCallback.OfferType offerType = AnalyticsCallback.OfferType.main;
                            if(m_windowOffer.isTrigger()) offerType = AnalyticsCallback.OfferType.popup;
                            Customization.getA().fbOffer(Customization.ShopTypeToBilling.get(chestType), AnalyticsCallback.OfferStatus.show, offerType, "");
                        }
                    }
                }
                break;

            case 86:
                // On hide, a quest button that still shows its notification updates it.
                if (t == Element.EventType.VisibleChange) {
                    if (!v.toBoolean() && m_questButton.isNotify())
                        m_questButton.updateNotify();
                }
                break;

            case 43:
                // On show, the shop refreshes its content.
                if (t == Element.EventType.VisibleChange && v.toBoolean()) {
                    m_windowShop.refresh();
                }
                break;

            case 66:
                // On show, the new character window plays its effect.
                if (t == Element.EventType.VisibleChange && v.toBoolean()) {
                    m_windowsNewCharacter.showEffect();
                }
                break;

            case 97:
                // On hide, a ready mini game result is taken once: workers wake, quest parts are
                // counted and an end event is logged, fishing separately and every other sleep
                // type as woodcutter.
                if (t == Element.EventType.VisibleChange && !v.toBoolean() && m_windowMiniGameEnd.rewardReady()) {
                    WorkerObject.WakeupParam param = m_windowMiniGameEnd.takeParam();
                    Customization.get().getGame().getMap().wakeupWorkers(param);
                    processQuestMiniGame(param);
                    switch (param.sleepType) {
                        case WSleepFishing:
                            Customization.getA().fbEvent("ev_mg_fisherman_end");
                            break;
                        default:
                            Customization.getA().fbEvent("ev_mg_woodcutter_end");
                            break;
                    }
                }
                break;

            case 42:
            case 39:
                // Two ordinals share the banner rule: shown turns the banner on and hidden turns
                // it off, but only after the tutorial and with an ads callback.
                if (t == Element.EventType.VisibleChange && m_adsCallback != null && m_gameTutorial.isComplete()) {
                    if (v.toBoolean()) {
                        m_adsCallback.showBannerAd();
                    } else {
                        m_adsCallback.hideBannerAd();
                    }
                }
                break;
        }
    }

	private void moreGameProcess(String fbName, String keyBundle, String keyUrl)
	{
		// Sources are tried in order: a remote URL opens in the browser, then a remote bundle id
		// opens the store, then the config default decides by its prefix. Keys take an Ios suffix
		// on Apple. With no app callback nothing happens, not even the analytics event.
		if (m_appCallback != null)
		{
			String n = "";
			if (Customization.getOsType() == OSType.Apple) n = "Ios";
			Customization.getA().fbEvent(fbName);

			String moreGameUrl = RemoteSettings.getStringRemote(keyUrl + n, "");
			if (!moreGameUrl.isEmpty())
			{
				m_appCallback.openUrl(moreGameUrl);
				return;
			}
			String moreGameBundle = RemoteSettings.getStringRemote(keyBundle + n, "");
			if (!moreGameBundle.isEmpty())
			{
				m_appCallback.openStore(moreGameBundle);
				return;
			}
			String link = Customization.getConfig().getString("more_game_url_default" + n, "");
			if (!link.isEmpty())
			{
				// A default link starting with https is opened as a URL; anything else is treated
				// as a store id.
				if (link.startsWith("https")) m_appCallback.openUrl(link);
				else m_appCallback.openStore(link);
			}
		}
	}

	@Override
	public void startMenu()
	{
		// The base startMenu runs first; the rest places more-games icons, sets debug controls,
		// creates m_airdropHelper and chooses redirect, intro or last level.
		super.startMenu();

		String n = "";
		if (Customization.getOsType() == OSType.Apple) n = "Ios";

		boolean disableMoreGame;
		// When MoreGameUserType is set to anything other than -1, it is compared with config
		// user_type; a match sets disableMoreGame, which also leads into the evaluation below even
		// when MoreGameMod_v10 is 0.
		if (!RemoteSettings.getStringRemote("MoreGameUserType" + n, "-1").equals("-1"))
			disableMoreGame = RemoteSettings.getStringRemote("MoreGameUserType" + n, "-1").
				equals(Customization.getConfig().getString("user_type", "-1"));
		else disableMoreGame = false;

		boolean hideMoreGame;
		if (!RemoteSettings.getStringRemote("MoreGameMod_v10" + n, "0").equals("0") || disableMoreGame)
		{
			// Each d flag is true when its remote value is 0, meaning that day window is switched
			// off.
			boolean d0 = RemoteSettings.getStringRemote("MoreGameD0" + n, "0").equals("0");
			boolean d05 = RemoteSettings.getStringRemote("MoreGameD05" + n, "0").equals("0");
			boolean d1 = RemoteSettings.getStringRemote("MoreGameD1" + n, "0").equals("0");
			boolean d2 = RemoteSettings.getStringRemote("MoreGameD2" + n, "0").equals("0");
			boolean d3 = RemoteSettings.getStringRemote("MoreGameD3" + n, "0").equals("0");
			boolean d5 = RemoteSettings.getStringRemote("MoreGameD5" + n, "0").equals("0");
			boolean d7 = RemoteSettings.getStringRemote("MoreGameD7" + n, "0").equals("0");
			boolean d9_11 = RemoteSettings.getStringRemote("MoreGameD9_11" + n, "0").equals("0");
			boolean d13_18 = RemoteSettings.getStringRemote("MoreGameD13_18" + n, "0").equals("0");

			boolean showMoreGame;
			// With every window switched off there is no day gating and the icons are allowed;
			// otherwise they show only inside a switched-on window of time since the first start.
			if (d0 && d05 && d1 && d2 && d3 && d5 && d7 && d9_11 && d13_18) showMoreGame = true;
			else
			{
				// seconds since the first start
				long t = (TimeUtils.millis() - RemoteSettings.getLong("time_first_start", 0)) / 1000;

				showMoreGame = false;
				// Windows are in seconds with exclusive ends: ten minutes to twelve hours, half a
				// day to one day, then days 1–2, 2–3, 3–4, 5–6, 7–8, 9–11 and 13–18. For example t
				// = 100000 falls in 86400 to 172800 and shows the icons only if MoreGameD1 is not
				// 0; t = 43200 exactly matches no window.
				if (!d0 && t > 600 && t < 43200) showMoreGame = true;
				if (!d05 && t > 43200 && t < 86400) showMoreGame = true;
				if (!d1 && t > 86400 && t < 172800) showMoreGame = true;
				if (!d2 && t > 172800 && t < 259200) showMoreGame = true;
				if (!d3 && t > 259200 && t < 345600) showMoreGame = true;
				if (!d5 && t > 432000 && t < 518400) showMoreGame = true;
				if (!d7 && t > 604800 && t < 691200) showMoreGame = true;
				if (!d9_11 && t > 777600 && t < 950400) showMoreGame = true;
				if (!d13_18 && t > 1123200 && t < 1555200) showMoreGame = true;
			}

			if (m_adsCallback != null)
			{
				// Country comes from the ads SDK, then the device locale, then the stored
				// CountryCode; the stored value is rewritten whenever it differs from the result.
				String countrySdk = m_adsCallback.getCountryCode();
				if (countrySdk.isEmpty()) countrySdk = Locale.getDefault().getCountry();
				String countryPref = RemoteSettings.getString("CountryCode", "");
				String country = "";
				if (!countrySdk.isEmpty()) country = countrySdk;
				else if (!countryPref.isEmpty()) country = countryPref;
				if (!countryPref.equals(country)) RemoteSettings.putString("CountryCode", country);

				String showCountry = RemoteSettings.getStringRemote("ShowCountry" + n, "");
				String hideCountry = RemoteSettings.getStringRemote("HideCountry" + n, "");
				if (!country.isEmpty())
				{
					// ShowCountry, when set, decides alone with a substring test, so country DE
					// passes a list such as US DE; HideCountry can then still veto. With no known
					// country, either list being set hides the icons.
					if (!showCountry.isEmpty()) showMoreGame = showCountry.contains(country);
					if (!hideCountry.isEmpty() && hideCountry.contains(country)) showMoreGame = false;
				}
				else if (!showCountry.isEmpty() || !hideCountry.isEmpty()) showMoreGame = false;
			}
			hideMoreGame = !showMoreGame;
		}
		else hideMoreGame = true;

		// Icons are placed only on Google and Apple builds and only for slots that have a bundle
		// id or a URL; each slot is added to its own set of states and loads its icon file from
		// remote settings.
		if (!hideMoreGame && (Customization.getOsType() == OSType.Google || Customization.getOsType() == OSType.Apple))
		{
			if (!RemoteSettings.getStringRemote("MoreGameBundleId" + n, "").isEmpty() ||
				!RemoteSettings.getStringRemote("MoreGameUrl" + n, "").isEmpty())
			{
				UiIconButton button = (UiIconButton) getElement(IdElement.EButMoreGame).m_actor;
				button.setIconFromFile(RemoteSettings.getStringRemote("MoreGameIconName", ""));
				showElement(IdElement.EButMoreGame, IdState.SShopWindow, 0, true);
				showElement(IdElement.EButMoreGame, IdState.SWindowStack2, 0, true);
				showElement(IdElement.EButMoreGame, IdState.SWindowOffer, 0, true);
				showElement(IdElement.EButMoreGame, IdState.SWindowDailyReward, 0, true);
			}
			if (!RemoteSettings.getStringRemote("MoreGameBundleId2" + n, "").isEmpty() ||
				!RemoteSettings.getStringRemote("MoreGameUrl2" + n, "").isEmpty())
			{
				UiIconButton button = (UiIconButton) getElement(IdElement.EButMoreGame2).m_actor;
				button.setIconFromFile(RemoteSettings.getStringRemote("MoreGameIconName2", ""));
				showElement(IdElement.EButMoreGame2, IdState.SWindowQuest, 0, true);
				showElement(IdElement.EButMoreGame2, IdState.SAirdropChoice, 0, true);
			}
			if (!RemoteSettings.getStringRemote("MoreGameBundleId3" + n, "").isEmpty() ||
				!RemoteSettings.getStringRemote("MoreGameUrl3" + n, "").isEmpty())
			{
				UiIconButton button = (UiIconButton) getElement(IdElement.EButMoreGame3).m_actor;
				button.setIconFromFile(RemoteSettings.getStringRemote("MoreGameIconName3", ""));
				showElement(IdElement.EButMoreGame3, IdState.SSettings, 0, true);
				showElement(IdElement.EButMoreGame3, IdState.SWindowStack1, 0, true);
				showElement(IdElement.EButMoreGame3, IdState.SWindowLocations, 0, true);
			}
		}

		if (hideMoreGame && (Customization.getOsType() == OSType.Google || Customization.getOsType() == OSType.Apple))
		{
			// When hidden, a positive config switch still shows the first button, with no icon
			// file, in the shop, stack 2 and offer states.
			if (Customization.getConfig().getLong("show_more_game_icon_default" + n, 0) > 0)
			{
				UiIconButton button = (UiIconButton) getElement(IdElement.EButMoreGame).m_actor;
				button.setIconFromFile("");
				showElement(IdElement.EButMoreGame, IdState.SShopWindow, 0, true);
				showElement(IdElement.EButMoreGame, IdState.SWindowStack2, 0, true);
				showElement(IdElement.EButMoreGame, IdState.SWindowOffer, 0, true);
			}
		}

		// DbgUserId is a space-separated list; a user id equal to any entry gets the restore and
		// debug buttons and the FPS display.
		String userId = Customization.getA().getUserIdStr();
		String dbgUserId = RemoteSettings.getStringRemote("DbgUserId", "");
		String[] dbgUserIds = dbgUserId.split(" ");
		boolean debug = false;
		for (String id : dbgUserIds)
		{
			if (userId.equals(id))
			{
				debug = true;
				break;
			}
		}
		if (debug)
		{
			showElement(IdElement.EButRestoreUi, IdState.SGame, 0, true);
			showElement(IdElement.EButRestoreUi, IdState.SHideState, 0, true);
			showElement(IdElement.EButDebug, IdState.SGame, 0, true);
			showFps();
		}

		// Test builds show a toast with the config version and the debug controls unless remote
		// DbgButton is 0.
		if (Customization.IsTesting)
		{
			if (!RemoteSettings.getStringRemote("DbgButton", "1").equals("0"))
			{
				if (m_appCallback != null) m_appCallback.showToast(
					"config version: " + Customization.getConfig().getString("config_version", "null"), true);
				showElement(IdElement.EButRestoreUi, IdState.SGame, 0, true);
				showElement(IdElement.EButRestoreUi, IdState.SHideState, 0, true);
				showElement(IdElement.EButDebug, IdState.SGame, 0, true);
				showFps();
			}

			if (!RemoteSettings.getStringRemote("DbgButton", "1").equals("0"))
			{
				if (m_appCallback != null) m_appCallback.showToast(
					"config version: " + Customization.getConfig().getString("config_version", "null"), true);
				showElement(IdElement.EButRestoreUi, IdState.SGame, 0, true);
				showElement(IdElement.EButDebug, IdState.SGame, 0, true);
				showFps();
			}
		}

		Customization.getA().fbEventOneShot("ev_main_menu");
		Customization.getA().fbLoading("5_init_ui_complete");

		// Created here, not in init, so anything using m_airdropHelper has to run after startMenu;
		// changeRewardAvailable is the only method here that checks it for null.
		m_airdropHelper = new AirdropHelper(m_windowShop, m_gameTutorial, m_windowOffer, m_windowUpgradeForGems);

		String permanentRedirectUrl = RemoteSettings.getStringRemote(Customization.
			getOsType() == OSType.Apple ? "PermanentRedirectUrlIos_v2" : "PermanentRedirectUrl_v2", "");
		// A permanent redirect URL replaces the game: the redirect window opens and no level or
		// intro loads. Otherwise the intro resources load until KeyIntroComplete is stored, and
		// after that the last location starts directly.
		if (permanentRedirectUrl.isEmpty())
		{
			Const.getLevelIndex();
			if (!Const.UnitInfo.getBoolean("KeyIntroComplete", false))
			{
				Customization.getA().fbLoading("6_loading_intro");
				loadResources(IdRes.RIntro);
			}
			else startLevel(Const.UnitInfo.getLastLocation());
		}
		else
		{
			WindowRedirect window = (WindowRedirect) getElement(IdElement.EWindowRedirect).m_actor;
			window.setUrl(permanentRedirectUrl);
			setState(IdState.SWindowRedirect);
		}
	}

	public HamsterKombat getHamsterKombat()
	{
		return m_hamsterKombat;
	}

	/**
	 * Saves map, quests and meta before switching, then normalises the level: negative values, or
	 * values at or above LevelCount other than the mini game, become the current level index, and
	 * regular levels are clamped to 0..4. If prepareStart refuses, nothing loads and the loading
	 * flag stays set.
	 */
	public void startLevel(int diff) //0-4, 100 mini game
	{
		Customization.getA().fbLoading("8_loading_location");

		// A pending location-end notice is withdrawn from the quest and locations windows before
		// the level index is read with true.
		if (m_flagShowNotifyLocationEnd)
		{
			m_flagShowNotifyLocationEnd = false;
			m_windowQuest.setNextLocationNotify(false);
			m_windowLocations.setLocationNotify(false, -1);
			Const.getLevelIndex(true);
		}

		Customization.get().getGame().getMap().saveState();
		m_windowQuest.saveQuests();
		Const.UnitInfo.saveMeta(false);

		if (diff < 0 || (diff >= Const.LevelCount && diff != Const.LevelMiniGame)) diff = Const.getLevelIndex();
		if (diff != Const.LevelMiniGame) diff = Math.max(0, Math.min(diff, 4));

		int location;
		// The mini game keeps the game's current level as its location, so the stored last
		// location stays the regular level it was started from.
		if (diff == Const.LevelMiniGame) location = Customization.get().getGame().getLevelIndex();
		else location = diff;

		// The last location is written only when it changes.
		if (location != Const.UnitInfo.getLastLocation()) Const.UnitInfo.setLastLocation(location);

		if (Customization.get().getGame().prepareStart(diff))
		{
			m_flagLoadingComplete = false;
			// Any diff other than 0 to 4 or 100 throws here, so the mini-game constant has to
			// equal 100 for a mini game to load.
			IdRes requestResources = switch (diff)
			{
				case 0 -> IdRes.RLevel_0;
				case 1 -> IdRes.RLevel_1;
				case 2 -> IdRes.RLevel_2;
				case 3 -> IdRes.RLevel_3;
				case 4 -> IdRes.RLevel_4;
				case 100 -> IdRes.RMiniGame;
				default -> throw new IllegalStateException("Unexpected value: " + diff);
			};
			loadResources(requestResources);
		}
	}

	@Override
	protected void resLoadingStart(IdRes idRes)
	{
		// Each resource load starts the game's loading phase.
		Customization.get().getGame().startLoading();
	}

	@Override
	protected void resLoadingComplete(IdRes idRes)
	{
		// Intro resources only switch to the intro window; any other set finishes the level and
		// sets the banner, shown for the mini game and hidden otherwise.
		if (idRes != IdRes.RIntro)
		{
			gameLoadingStatusFinal();

			if (m_adsCallback != null)
			{
				if (idRes == IdRes.RMiniGame) m_adsCallback.showBannerAd();
				else m_adsCallback.hideBannerAd();
			}
		}
		else setState(IdState.SIntro);
	}

    /**
     * Runs after each finished level load and needs m_airdropHelper from startMenu. It marks
     * loading done, returns to SGame, starts the game and then runs the first-load checks.
     */
    public void gameLoadingStatusFinal() {
        m_flagLoadingComplete = true;
        m_airdropHelper.update();
        setState(Customization.IdState.SGame);

        // Foreground particles are shown in SGame only for location 1 and hidden for all others.
        if (Customization.getCurLocation() == 1) {
            showElement(Customization.IdElement.EParticleForeground, Customization.IdState.SGame, 0, false);
        } else {
            hideElement(Customization.IdElement.EParticleForeground, Customization.IdState.SGame);
        }

        if (Const.ErrorLockDetected && getAppCallback() != null) {
            getAppCallback().showToast("Settings error " + Const.ErrorLockDetectedStr, true);
        }

        m_craftBuild.updateLock();

        Customization.get().getGame().start();

        // Level change callbacks run for every level except the mini game.
        if (Customization.getDefaultRes() != Const.LevelMiniGame) {
            for(Customization.ChangeLevelCallback callback : Customization.getChangeLevelCallback()) {
                callback.changeLevel();
            }
        }

        playMusic();

        // The mini game schedules its tutor offer with counter 3, two game passes ahead, until
        // KeyTutorDungeon is stored.
        if (Customization.getDefaultRes() == Const.LevelMiniGame ) {
            if (!Const.UnitInfo.getBoolean("KeyTutorDungeon", false)) {
                showWindowOffer(Const.OfferType.PopupMGDungeonTutor, 3);
            }
        } else {
            boolean init = false;
            if (!m_flagInitComplete) {
                m_flagInitComplete = true;
                init = true;

                // The version key gets the OS name for Apple and Amazon, for example
                // CurrentVersionApple; an app older than the remote value opens the update window
                // if its checkShow agrees.
                String currentAppVersionKey = "CurrentVersion";
                switch (Customization.getOsType()) {
                    case Apple:
                    case Amazon:
                        currentAppVersionKey += Customization.getOsType().name();
                        break;
                }
                int newAppVersion = RemoteSettings.getIntegerRemote(currentAppVersionKey, 0);
                if (Customization.get().getVersionCode() < newAppVersion) {
                    if (m_windowUpdate.checkShow()) {
                        setState(Customization.IdState.SWindowUpdate);
                    }
                }

                if (Customization.getOsType() == Customization.OSType.Apple) {
                    if (Customization.get().getGameMenu().getAppCallback().attShowIsNeed()) {
                        Customization.get().getGameMenu().showWindowOffer(Const.OfferType.PopupBeforeAttWindow, 3);
                    }
                }

                // The reset progress window is scheduled with counter 4, three game passes ahead.
                if (m_windowsResetProgress.isShow()) {
                    m_showWindowResetProgress = 4;
                }
            }

            // defaultRes 1 schedules the bonfire tutor offer with counter 4 until KeyTutorWinter
            // is stored.
            if (Customization.getDefaultRes() == 1 &&
                !Const.UnitInfo.getBoolean("KeyTutorWinter", false)) {
                showWindowOffer(Const.OfferType.PopupBonfireTutor, 4);
            }

            m_windowQuest.load();
            m_craftBuild.update();

            // Codes tied to this user are applied on the first load only: first from remote
            // settings keyed by the user id, then from config keyed by u plus the id.
            // enterPromoCode's used-code record stops a code being granted twice.
            if (init) {
                parseCodes(RemoteSettings.getStringRemote(Customization.getA().getUserIdStr(), ""));
                parseCodes(Customization.getConfig().getString("u"+Customization.getA().getUserIdStr(), ""));
            }
        }
    }

    private void parseCodes(String codes) {
        if (codes.isEmpty()) {
            return;
        }
        // Codes are separated by spaces; empty pieces from repeated spaces are skipped.
        String[] splito = codes.split(" ");
        for(String code : splito) {
            if (code.isEmpty()) {
                continue;
            }
            enterPromoCode(code);
        }
    }

    public void playMusic() {
        // Location 0 plays the main music only once the tutorial allows it; an ambient track, when
        // defined, plays on channel 1.
        if (Customization.getCurLocation() != 0 || m_gameTutorial.isMusicPlay()) {
            Customization.sound().playMusic(Customization.getDefaultMusic(), 0);
        }
        SoundHelper.MusicId musicAmbient = Customization.getDefaultMusicAmbient();
        if (musicAmbient != null) {
            Customization.sound().playMusic(musicAmbient, 1);
        }
    }

    public Customization.IdState getState() {
        return m_currentState;
    }

    public void hideUi(boolean hide) {
        // Hiding works only from SGame. Showing returns to SGame from SHideState, or when SGame is
        // current but a switch to SHideState is pending, which replaces that switch.
        if (hide) {
            if (m_currentState == Customization.IdState.SGame) {
                setState(Customization.IdState.SHideState);
            }
        } else {
            if (m_currentState == Customization.IdState.SHideState ||
                (m_currentState ==  Customization.IdState.SGame && m_newState == Customization.IdState.SHideState)) {
                setState(Customization.IdState.SGame);
            }
        }
    }

    private void processQuestMiniGame(WorkerObject.WakeupParam param) {
        // Only a positive score counts, and only for the wood and fishing sleep types.
        if (param.score > 0 && param.sleepType == WorkerObject.Work.WSleepWood) {
            questAddPart(WindowQuest.Task.GetMGWoodcutter, param.score);
        }
        if (param.score > 0 && param.sleepType == WorkerObject.Work.WSleepFishing) {
            questAddPart(WindowQuest.Task.GetMGFisherman, param.score);
        }
    }

    //AIRDROP
    public void changeRewardAvailable() {
        // Tells every window with reward buttons and the game state's ticket count that
        // availability changed; process calls it when reward-ad readiness flips.
        m_windowQuest.changeRewardAvailable();
        m_windowDailyReward.changeRewardAvailable();
        Customization.get().getGame().getMap().getGameState().changeTicketsCount();
        if (m_airdropHelper != null) {
            m_airdropHelper.process();
        }
        m_windowShop.changeRewardAvailable();
        m_windowAbility.refresh();
        m_windowMiniGameEnd.changeRewardAvailable();
        m_windowExtraWorker.changeRewardAvailable();
    }

    public Const.TypeActivate rewardAvailable(int id) {
        // Priority is free by purchase, then a held ticket, then a ready video, else VideoLoading;
        // a player with tickets therefore spends a ticket even when a video is ready.
        if (checkRewardFree(id)) {
            return Const.TypeActivate.Free;
        } else if (m_airdropHelper.getTicketsCount() > 0) {
            return Const.TypeActivate.Ticket;
        } else if (rewardAdReady()) {
            return Const.TypeActivate.Video;
        } else {
            return Const.TypeActivate.VideoLoading;
        }
    }

    public UiShopButton.Type rewardAvailableButton(int id) {
        // Free shows as a plain text button; any other type maps to its reward or ticket style.
        switch (rewardAvailable(id)) {
            case Video: return UiShopButton.Type.Reward;
            case Ticket: return UiShopButton.Type.Ticket;
            case VideoLoading: return UiShopButton.Type.RewardLoading;
            case Free: return UiShopButton.Type.Text;
            default:
                return UiShopButton.Type.Reward;
        }
    }

    /**
     * Returns true when the reward was granted or an ad started. Free and Ticket queue the id for
     * the next process pass and reset the interstitial timer; Video shows a rewarded ad and the
     * grant comes later from the ad result. A null type is resolved through rewardAvailable, and
     * VideoLoading returns false.
     */
    public boolean tryAccrueReward(int id, Const.TypeActivate type) {
        if (type == null) {
            type = rewardAvailable(id);
        }

        switch (type) {
            case Free:
                m_accrueRewardList.add(id);
                if (m_adsCallback != null) {
                    m_adsCallback.resetInterstitialTimer();
                }
                Customization.getA().fbBoosterUsed(Const.rwIdToStr(id), "free");
                return true;
            case Ticket:
                // remTickets(1) returning false means no ticket was spent and nothing is granted.
                if (m_airdropHelper.remTickets(1)) {
                    m_accrueRewardList.add(id);
                    if (m_adsCallback != null) {
                        m_adsCallback.resetInterstitialTimer();
                    }
                    Customization.getA().fbBoosterUsed(Const.rwIdToStr(id), "ticket");
                    return true;
                }
                break;
            case Video:
                // rewardAdReady is false with no ads callback, so the showRewardAd call below is
                // reached only when a callback exists.
                if (!rewardAdReady()) {
                    showNotifyMessage(TR.get(Customization.TRKey.StrNoAdsAvailableAds));
                    break;
                }
                // Until the ticket tutorial has been seen, the first video request opens the Type2
                // reward window, which hands out tickets, and reports no grant.
                if (!Const.UnitInfo.getBoolean("KeyTicketReward", false) &&
                    Customization.getConfig().getLong("ticket_reward_tutorial", 5L) > 0) {
                    m_windowReward.create(WindowReward.RewardType.Type2);
                    setState(Customization.IdState.SWindowReward);
                    return false;
                }
                if (m_adsCallback.showRewardAd(id, 100d, null)) {
                    Customization.get().getGame().getMap().setFlagReward();
                    Customization.getA().fbBoosterUsed(Const.rwIdToStr(id), "ad");
                    return true;
                } else {
                    showNotifyMessage(TR.get(Customization.TRKey.StrNoAdsAvailableAds));
                }
                break;
        }
        return false;
    }

    public boolean checkRewardFree(int rewardId) {
        // A reward is free when all ads were bought off or its own id was bought off.
        return m_removeAllAds || m_rewardNoAds.contains(rewardId);
    }
    //END

    public boolean offerwallReady() {
        if (m_adsCallback != null) {
            return m_adsCallback.offerwallReady();
        } else {
            return false;
        }
    }

    public boolean rewardAdReady() {
        if (m_adsCallback != null) {
            return m_adsCallback.rewardAdReady();
        } else {
            return false;
        }
    }

    public boolean forcedAdsIsRemoved() {
        // No ads callback counts as ads removed.
        if (m_adsCallback != null) {
            return m_adsCallback.isRemovedAds();
        } else {
            return true;
        }
    }

    public Const.ShowResult showWindowOffer(Const.OfferType type, int counter) {
        // Only one offer can wait: a nonzero counter returns Busy, an offer outside its interval
        // returns NotShow, otherwise type and counter are stored for processShowOffer. A counter
        // of 4 shows after three decrements.
        if (m_showOfferCounter != 0) {
            return Const.ShowResult.Busy;
        }
        if (!m_windowOffer.checkInterval(type)) {
            return Const.ShowResult.NotShow;
        }
        m_showOfferType = type;
        m_showOfferCounter = counter;
        return Const.ShowResult.Show;
    }

    public void showOfferWithCheckTrigger(Const.OfferType type) {
        // Ignored before the first level load; for the hero upgrade offer the offer window is
        // marked for a change before the airdrop helper decides.
        if (!m_flagInitComplete) {
            return;
        }
        if (type == Const.OfferType.HeroUpgradeOffer) {
            m_windowOffer.setFlagChangeOffer();
        }
        m_airdropHelper.showOffer(type);
    }

    public void showOfferImmediately(Const.OfferType type) {
        // Builds the offer and switches at once, bypassing the counter and its Busy check.
        m_windowOffer.create(type, false);
        setState(Customization.IdState.SWindowOffer);
    }
    public void showWindowExtraWorker(int counter) {
        // Counter for the extra worker window, retried at 2 when not in SGame.
        m_showOfferExtraWorkerCounter = counter;
    }
    public void showWindowGameEndNotify() {
        // Fires once per location: it needs no pending notice, all quests of the location done and
        // no level loading; it marks the location complete and flags both windows.
        if (!m_flagShowNotifyLocationEnd && m_windowQuest.isLocationComplete() && m_flagLoadingComplete) {
            m_flagShowNotifyLocationEnd = true;
            m_windowLocations.levelComplete();
            m_windowLocations.setLocationNotify(true, Const.getLevelIndex());
            m_windowQuest.setNextLocationNotify(true);
        }
    }
    public void showWindowReward(WindowReward.RewardType type, int counter) {
        // The reward window is built now and opened by process when the counter reaches 1 in
        // SGame.
        m_windowReward.create(type);
        m_showWindowReward = counter;
    }
    public void showChestBaseWindow(Const.ShopType chestType) {
        // Counter 4 opens the chest window three game passes later; until then buyChest queues and
        // queued ability upgrades wait.
        m_windowsChestBase.create(chestType, false);
        m_showChestBaseCounter = 4;
    }
    public void showNewCharacterWindow(int variant, boolean newCharacter) {
        // Defaults the character level to 1.
        showNewCharacterWindow(variant, newCharacter, 1);
    }

    public void showNewCharacterWindow(int variant, boolean newCharacter, int level) {
        // Counter 3 opens the window two game passes later.
        m_windowsNewCharacter.setCharacter(variant, newCharacter, null, level);
        m_showNewCharacterCounter = 3;
    }
    public boolean showWorkerControl() {
        // Each of these show methods refuses when its window is already current or pending and
        // returns false, so repeated taps do not reopen or rebuild it.
        if (m_currentState != Customization.IdState.SWindowWorkerControl && m_newState != Customization.IdState.SWindowWorkerControl) {
            m_windowWorkerControl.update();
            setState(Customization.IdState.SWindowWorkerControl);
            return true;
        } else {
            return false;
        }
    }
    public boolean showMarket() {
        if (m_currentState != Customization.IdState.SWindowMarket && m_newState != Customization.IdState.SWindowMarket) {
            // The market learns which resources are available from the visibility of the four
            // resource views.
            m_windowMarket.setAvailableResource(getElement(Customization.IdElement.EViewWood).isVisible(),
                    getElement(Customization.IdElement.EViewGold).isVisible(),
                    getElement(Customization.IdElement.EViewFood).isVisible(),
                    getElement(Customization.IdElement.EViewOre).isVisible()
            );
            setState(Customization.IdState.SWindowMarket);
            return true;
        } else {
            return false;
        }
    }

    public boolean showBonfire() {
        if (m_currentState != Customization.IdState.SWindowBonfire && m_newState != Customization.IdState.SWindowBonfire) {
            setState(Customization.IdState.SWindowBonfire);
            return true;
        } else {
            return false;
        }
    }

    public boolean showSmelter() {
        if (m_currentState != Customization.IdState.SWindowSmelter && m_newState != Customization.IdState.SWindowSmelter) {
            setState(Customization.IdState.SWindowSmelter);
            return true;
        } else {
            return false;
        }
    }

    public boolean showForge() {
        if (m_currentState != Customization.IdState.SWindowForge && m_newState != Customization.IdState.SWindowForge) {
            setState(Customization.IdState.SWindowForge);
            return true;
        } else {
            return false;
        }
    }

    public int getGemsCount() {
        return m_airdropHelper.getGemssCount();
    }
    public boolean showMinigame(WorkerObject.Work type) {
        // Refuses unless both the current and the pending state are SGame; fishing logs its own
        // event and every other type logs as woodcutter.
        if (m_currentState != Customization.IdState.SGame || m_newState != Customization.IdState.SGame) {
            return false;
        }
        switch (type) {
            case WSleepFishing:
                Customization.getA().fbEvent("ev_mg_fisherman");
                break;
            default:
                Customization.getA().fbEvent("ev_mg_woodcutter");
                break;
        }
        m_windowMiniGame.setType(type);
        setState(Customization.IdState.SWindowMiniGame);
        return true;
    }

    public void showOfflineRevenueWindow(Const.ObjType objType, boolean objLevelUp, int objLevel, ArrayList<Const.Resource> resArray, boolean flagOffer) {
        // Content is set before the state switch so the window opens filled.
        m_windowOfflineRevenue.setContent(objType, objLevelUp, objLevel, resArray, flagOffer);
        setState(Customization.IdState.SOfflineRevenue);
    }

    public void saveQuests() {
        // Does nothing before init has created the quest window.
        if (m_windowQuest != null) {
            m_windowQuest.saveQuests();
        }
    }

    // Per-frame update: notifications, queued rewards, billing and ad results, delayed windows.
    @Override
    protected void process() {
        // Nothing runs before the first level load or while a level is loading.
        if (m_flagInitComplete && m_flagLoadingComplete) {
            // Hamster button: hidden in the mini game, otherwise following the activation flag,
            // and it shows a notification when a code is available.
            if (m_hamsterKombat != null) {
                if (!m_hamsterButtonActivate) m_hamsterButtonActivate = true;
                if (Customization.getDefaultRes() == Const.LevelMiniGame) {
                    m_hamsterButtonVisible = false;
                } else {
                    m_hamsterButtonVisible = m_hamsterButtonActivate;
                }
                if (m_hamsterButtonVisible != getElement(Customization.IdElement.EButHamster).isVisible()) {
                    if (m_hamsterButtonVisible) {
                        showElement(Customization.IdElement.EButHamster, Customization.IdState.SGame, 0, true);
                    } else {
                        hideElement(Customization.IdElement.EButHamster, Customization.IdState.SGame);
                    }
                }
                m_hamsterButton.setNotify(m_hamsterKombat.getResult() == HamsterKombat.ResultState.CodeAvailable ? 1 : -1);
            }
            // Outside the ten states that host notices, the notice and its backdrop are removed
            // from all ten; the queue is kept and the timer does not count down.
            if (m_currentState != Customization.IdState.SGame
                    && m_currentState != Customization.IdState.SWindowQuest
                    && m_currentState != Customization.IdState.SShopWindow
                    && m_currentState != Customization.IdState.SWindowStack1
                    && m_currentState != Customization.IdState.SWindowStack2
                    && m_currentState != Customization.IdState.SUpgradeAbility
                    && m_currentState != Customization.IdState.SWindowExtraWorker
                    && m_currentState != Customization.IdState.SWindowForge
                    && m_currentState != Customization.IdState.SWindowSmelter
                    && m_currentState != Customization.IdState.SWindowDailyReward) {
                hideElement(Customization.IdElement.ELabelNotify, Customization.IdState.SGame);
                hideElement(Customization.IdElement.EBgTine, Customization.IdState.SGame);
                hideElement(Customization.IdElement.ELabelNotify, Customization.IdState.SWindowQuest);
                hideElement(Customization.IdElement.EBgTine, Customization.IdState.SWindowQuest);
                hideElement(Customization.IdElement.ELabelNotify, Customization.IdState.SShopWindow);
                hideElement(Customization.IdElement.EBgTine, Customization.IdState.SShopWindow);
                hideElement(Customization.IdElement.ELabelNotify, Customization.IdState.SWindowStack1);
                hideElement(Customization.IdElement.EBgTine, Customization.IdState.SWindowStack1);
                hideElement(Customization.IdElement.ELabelNotify, Customization.IdState.SWindowStack2);
                hideElement(Customization.IdElement.EBgTine, Customization.IdState.SWindowStack2);
                hideElement(Customization.IdElement.ELabelNotify, Customization.IdState.SUpgradeAbility);
                hideElement(Customization.IdElement.EBgTine, Customization.IdState.SUpgradeAbility);
                hideElement(Customization.IdElement.ELabelNotify, Customization.IdState.SWindowExtraWorker);
                hideElement(Customization.IdElement.EBgTine, Customization.IdState.SWindowExtraWorker);
                hideElement(Customization.IdElement.ELabelNotify, Customization.IdState.SWindowForge);
                hideElement(Customization.IdElement.EBgTine, Customization.IdState.SWindowForge);
                hideElement(Customization.IdElement.ELabelNotify, Customization.IdState.SWindowSmelter);
                hideElement(Customization.IdElement.EBgTine, Customization.IdState.SWindowSmelter);
                hideElement(Customization.IdElement.ELabelNotify, Customization.IdState.SWindowDailyReward);
                hideElement(Customization.IdElement.EBgTine, Customization.IdState.SWindowDailyReward);
            } else if ((m_notifyTime -= 0.5f) <= 0) {
                if (m_notifyList.isEmpty()) {
                    m_notifyTime = 0;
                    if (getElement(Customization.IdElement.ELabelNotify).isVisible()) {
                        hideElement(Customization.IdElement.ELabelNotify, Customization.IdState.SGame);
                        hideElement(Customization.IdElement.EBgTine, Customization.IdState.SGame);
                        hideElement(Customization.IdElement.ELabelNotify, Customization.IdState.SWindowQuest);
                        hideElement(Customization.IdElement.EBgTine, Customization.IdState.SWindowQuest);
                        hideElement(Customization.IdElement.ELabelNotify, Customization.IdState.SShopWindow);
                        hideElement(Customization.IdElement.EBgTine, Customization.IdState.SShopWindow);
                        hideElement(Customization.IdElement.ELabelNotify, Customization.IdState.SWindowStack1);
                        hideElement(Customization.IdElement.EBgTine, Customization.IdState.SWindowStack1);
                        hideElement(Customization.IdElement.ELabelNotify, Customization.IdState.SWindowStack2);
                        hideElement(Customization.IdElement.EBgTine, Customization.IdState.SWindowStack2);
                        hideElement(Customization.IdElement.ELabelNotify, Customization.IdState.SUpgradeAbility);
                        hideElement(Customization.IdElement.EBgTine, Customization.IdState.SUpgradeAbility);
                        hideElement(Customization.IdElement.ELabelNotify, Customization.IdState.SWindowExtraWorker);
                        hideElement(Customization.IdElement.EBgTine, Customization.IdState.SWindowExtraWorker);
                        hideElement(Customization.IdElement.ELabelNotify, Customization.IdState.SWindowForge);
                        hideElement(Customization.IdElement.EBgTine, Customization.IdState.SWindowForge);
                        hideElement(Customization.IdElement.ELabelNotify, Customization.IdState.SWindowSmelter);
                        hideElement(Customization.IdElement.EBgTine, Customization.IdState.SWindowSmelter);
                        hideElement(Customization.IdElement.ELabelNotify, Customization.IdState.SWindowDailyReward);
                        hideElement(Customization.IdElement.EBgTine, Customization.IdState.SWindowDailyReward);
                    }
                } else {
                    UiMessage.Notify notify = m_notifyList.getFirst();
                    m_notifyList.removeFirst();
                    int anim;
                    if (notify.text != null) {
                        // Text over 40 characters lasts 4.5, nine passes; shorter text 2, four
                        // passes; reward notices 2.5, five passes, and use placement 1 with the
                        // backdrop.
                        m_notifyTime = notify.text.length() > 40 ? 4.5f : 2;
                        anim = 0;
                    } else {
                        m_notifyTime = 2.5f;
                        anim = 1;
                    }
                    // Show calls happen only when the label is hidden; a running display just
                    // receives the new data.
                    if (!getElement(Customization.IdElement.ELabelNotify).isVisible()) {
                        showElement(Customization.IdElement.ELabelNotify, Customization.IdState.SGame, anim, anim != 0);
                        showElement(Customization.IdElement.ELabelNotify, Customization.IdState.SWindowQuest, anim, anim != 0);
                        showElement(Customization.IdElement.ELabelNotify, Customization.IdState.SShopWindow, anim, anim != 0);
                        showElement(Customization.IdElement.ELabelNotify, Customization.IdState.SWindowStack1, anim, anim != 0);
                        showElement(Customization.IdElement.ELabelNotify, Customization.IdState.SWindowStack2, anim, anim != 0);
                        showElement(Customization.IdElement.ELabelNotify, Customization.IdState.SUpgradeAbility, anim, anim != 0);
                        showElement(Customization.IdElement.ELabelNotify, Customization.IdState.SWindowExtraWorker, anim, anim != 0);
                        showElement(Customization.IdElement.ELabelNotify, Customization.IdState.SWindowForge, anim, anim != 0);
                        showElement(Customization.IdElement.ELabelNotify, Customization.IdState.SWindowSmelter, anim, anim != 0);
                        showElement(Customization.IdElement.ELabelNotify, Customization.IdState.SWindowDailyReward, anim, anim != 0);
                        if (notify.text == null) {
                            showElement(Customization.IdElement.EBgTine, Customization.IdState.SGame, 0, anim != 0);
                            showElement(Customization.IdElement.EBgTine, Customization.IdState.SWindowQuest, 0, anim != 0);
                            showElement(Customization.IdElement.EBgTine, Customization.IdState.SShopWindow, 0, anim != 0);
                            showElement(Customization.IdElement.EBgTine, Customization.IdState.SWindowStack1, 0, anim != 0);
                            showElement(Customization.IdElement.EBgTine, Customization.IdState.SWindowStack2, 0, anim != 0);
                            showElement(Customization.IdElement.EBgTine, Customization.IdState.SUpgradeAbility, 0, anim != 0);
                            showElement(Customization.IdElement.EBgTine, Customization.IdState.SWindowExtraWorker, 0, anim != 0);
                            showElement(Customization.IdElement.EBgTine, Customization.IdState.SWindowForge, 0, anim != 0);
                            showElement(Customization.IdElement.EBgTine, Customization.IdState.SWindowSmelter, 0, anim != 0);
                            showElement(Customization.IdElement.EBgTine, Customization.IdState.SWindowDailyReward, 0, anim != 0);
                        }
                    }
                    m_messageNotify.setData(notify);
                    // Reward notices flagged for accrual credit their count when displayed: gems,
                    // tickets, reward airdrops, base, newbie or big chests and paid airdrops;
                    // other ids only display.
                    if (notify.text == null && notify.flagAccrueReward) {
                        switch (notify.reward) {
                            case 39:
                                m_airdropHelper.addGems(notify.count);
                                break;
                            case 40:
                                m_airdropHelper.addTickets(notify.count);
                                break;
                            case 41:
                                m_windowAirdropChoice.addCount(notify.count, WindowAirdropChoice.AirdropType.Reward);
                                break;
                            case 42:
                                buyChest(Const.ShopType.ChestsBase, notify.count);
                                break;
                            case 43:
                                buyChest(Const.ShopType.ChestsNewbie, notify.count);
                                break;
                            case 45:
                                buyChest(Const.ShopType.ChestsBig, notify.count);
                                break;
                            case 107:
                                m_windowAirdropChoice.addCount(notify.count, WindowAirdropChoice.AirdropType.Paid);
                                break;
                        }
                    }
                }
            }
            // One queued grant per pass.
            if (!m_accrueRewardList.isEmpty()) {
                Integer reward = m_accrueRewardList.getFirst();
                m_accrueRewardList.removeFirst();
                accrueReward(reward);
            }
            // The economy, tutorial, billing and ads run only for regular levels, defaultRes at
            // most LevelCount and not the mini game; the mini game only processes offers.
            if (Customization.getDefaultRes() <= Const.LevelCount && Customization.getDefaultRes() != Const.LevelMiniGame) {
                m_rewardTimedHelper.process();
                m_airdropHelper.process();
                m_gameTutorial.update(0.5f);

                // Emulator results come first; the store result is read only when the emulator had
                // none, and the first real item purchase records its location once.
                BillingResult billing = m_billingEmulator.getResult();
                if (m_billingCallback != null && billing == null) {
                    billing = m_billingCallback.getResult();
                    if (m_firstLocationPurchase < 0 && billing != null && billing.type == BillingResult.Type.PurchaseItem) {
                        m_firstLocationPurchase = Customization.getCurLocation();
                        Const.UnitInfo.putInteger("KeyPurchasersLocationt", m_firstLocationPurchase);
                    }
                }
                if (billing != null) {
                    switch (billing.type) {
                        case PurchaseItem:
                            Logger.log("GameMenu", "PurchaseItem " + billing.item);
                            // Unknown items are ignored. Otherwise the shop marks the type bought
                            // and the type decides the grant; flagAds marks purchases that also
                            // switch ads off for a while.
                            Customization.BillingElement elem = Customization.BillingItemsMap.get(billing.item);
                            if (elem == null) break;
                            m_windowShop.setBought(elem.type);
                            boolean flagAds = false;
                            switch (elem.type) {
                                case Airdrop_1:
                                    flagAds = true;
                                    m_windowAirdropChoice.addCount(1, WindowAirdropChoice.AirdropType.Paid);
                                    break;
                                case Airdrop_5:
                                    flagAds = true;
                                    m_windowAirdropChoice.addCount(5, WindowAirdropChoice.AirdropType.Paid);
                                    break;
                                case Airdrop_12:
                                    flagAds = true;
                                    m_windowAirdropChoice.addCount(12, WindowAirdropChoice.AirdropType.Paid);
                                    break;
                                case Airdrop_30:
                                    flagAds = true;
                                    m_windowAirdropChoice.addCount(30, WindowAirdropChoice.AirdropType.Paid);
                                    break;
                                case Airdrop_75:
                                    flagAds = true;
                                    m_windowAirdropChoice.addCount(75, WindowAirdropChoice.AirdropType.Paid);
                                    break;
                                case Airdrop_200:
                                    flagAds = true;
                                    m_windowAirdropChoice.addCount(200, WindowAirdropChoice.AirdropType.Paid);
                                    break;
                                case GemPack_1:
                                case GemPack_2:
                                case GemPack_3:
                                case GemPack_4:
                                case GemPack_5:
                                case GemPack_6:
                                    m_airdropHelper.addGems(elem.variant);
                                    flagAds = true;
                                    break;
                                case TicketPack_1:
                                case TicketPack_2:
                                case TicketPack_3:
                                    m_airdropHelper.addTickets(elem.variant);
                                    flagAds = true;
                                    break;
                                case HeroUpgradeOffer1:
                                case HeroUpgradeOffer2:
                                case HeroUpgradeOffer3:
                                case HeroUpgradeOffer4:
                                case HeroUpgradeOffer5:
                                    accrueHeroUpgradeOffer();
                                    flagAds = true;
                                    break;
                                case Character_1:
                                case Character_2:
                                case Character_3:
                                case Character_4:
                                case Character_5:
                                case Character_6:
                                case Character_7:
                                case Character_8:
                                case Character_9:
                                case Character_10:
                                case PremiumPackMonth:
                                case PremiumPackWeek:
                                case StarterPack:
                                case StarterPack1:
                                    // Character and pack purchases grant their hero once, guarded
                                    // by a v2 key stored per billing item.
                                    if (!Const.UnitInfo.getBoolean("v2" + billing.item, false)) {
                                        int hero = Customization.ShopTypeToVariant.get(elem.type);
                                        if (m_flagPresentNewCharacter)
                                            Customization.sound().playFx(SoundHelper.SoundId.SoundCharactersBuy);
                                        buyCharacter(hero, "v2" + billing.item);
                                    }
                                    break;
                                case AdsAll:
                                    // AdsAll makes every reward free and removes ads; AdsForced
                                    // only removes forced ads.
                                    m_removeAllAds = true;
                                    if (m_adsCallback != null) m_adsCallback.removeAd();
                                    break;
                                case AdsForced:
                                    if (m_adsCallback != null) m_adsCallback.removeAd();
                                    break;
                                case RvX2Speed:
                                    // Rv purchases make the matching reward ids free, such as 0
                                    // and its stack twin 19 for double speed.
                                    m_rewardNoAds.add(0);
                                    m_rewardNoAds.add(19);
                                    break;
                                case RvInvite:
                                    m_rewardNoAds.add(1);
                                    m_rewardNoAds.add(23);
                                    break;
                                case RvPlane:
                                    m_rewardNoAds.add(2);
                                    break;
                                case RvCow:
                                    m_rewardNoAds.add(3);
                                    break;
                                case RvSkill:
                                    m_rewardNoAds.add(4);
                                    break;
                                case RvAirdrop:
                                    m_rewardNoAds.add(5);
                                    m_rewardNoAds.add(13);
                                    break;
                                case RvExtraWorker:
                                    m_rewardNoAds.add(7);
                                    break;
                                case Rv5Invite:
                                    m_rewardNoAds.add(8);
                                    m_rewardNoAds.add(20);
                                    break;
                                case RvFastProduction:
                                    m_rewardNoAds.add(9);
                                    break;
                                case RvFastBuild:
                                    m_rewardNoAds.add(10);
                                    break;
                                case RvCapacityStorage:
                                    m_rewardNoAds.add(11);
                                    m_rewardNoAds.add(21);
                                    break;
                                case RvFullStorage:
                                    m_rewardNoAds.add(12);
                                    m_rewardNoAds.add(22);
                                    break;
                                case RvX5Speed:
                                    m_rewardNoAds.add(27);
                                    break;
                            }
                            // One-time rewards are guarded by once_v2 plus the item;
                            // accrueOfferReward below runs on every purchase result.
                            if (!Const.UnitInfo.getBoolean("once_v2" + billing.item, false)) {
                                accrueOnceOfferReward(elem.type);
                                Const.UnitInfo.putBoolean("once_v2" + billing.item, true);
                                flagAds = true;
                            }
                            accrueOfferReward(elem.type);
                            if (flagAds && m_adsCallback != null) {
                                // A negative config value removes ads for good, a positive one for
                                // that many minutes, and zero leaves ads on.
                                int removed = getRemoveAdsPurchase();
                                if (removed < 0) m_adsCallback.removeAd();
                                if (removed > 0) m_adsCallback.removeAd(removed);
                            }
                            break;
                        case ItemsAvailable:
                            if (m_billingCallback != null) {
                                // Store prices are passed to the shop and the offer window.
                                m_windowShop.setItemPrice(m_billingCallback.getItems());
                                m_windowOffer.setItemPrice(m_billingCallback.getItems());
                            }
                            break;
                    }
                }
                if (m_adsCallback != null) {
                    AdsResult result = m_adsCallback.getResult();
                    if (result != null) {
                        switch (result.type) {
                            case AdFinish:
                                // A finished rewarded ad counts one GetAds quest part, logs by
                                // reward id, often schedules the matching no-ads offer with
                                // counter 4 and then grants the reward through accrueReward.
                                Logger.log("GameMenu", "Reward AdFinish a=" + result.amount);
                                questAddPart(WindowQuest.Task.GetAds, 1);
                                switch (result.param) {
                                    case 0:
                                        Customization.getA().fbEvent("ad_reward_speed_up", result.revenue);
                                        Customization.getA().fbRewardFinish("speedup", false, result.revenue);
                                        showWindowOffer(Const.OfferType.RvX2Speed, 4);
                                        break;
                                    case 1:
                                        Customization.getA().fbEvent("ad_reward_invite", result.revenue);
                                        Customization.getA().fbRewardFinish("invite", false, result.revenue);
                                        showWindowOffer(Const.OfferType.RvInvite, 4);
                                        break;
                                    case 2:
                                        Customization.getA().fbEvent("ad_reward_wood_gold", result.revenue);
                                        Customization.getA().fbRewardFinish("wood_gold_plane", false, result.revenue);
                                        showWindowOffer(Const.OfferType.RvPlane, 4);
                                        break;
                                    case 3:
                                        Customization.getA().fbEvent("ad_reward_food", result.revenue);
                                        Customization.getA().fbRewardFinish("food_cow", false, result.revenue);
                                        showWindowOffer(Const.OfferType.RvCow, 4);
                                        break;
                                    case 4:
                                        Customization.getA().fbEvent("ad_reward_skill", result.revenue);
                                        Customization.getA().fbRewardFinish("skill", false, result.revenue);
                                        showWindowOffer(Const.OfferType.RvSkill, 4);
                                        break;
                                    case 5:
                                        Customization.getA().fbEvent("ad_reward_airdrop", result.revenue);
                                        Customization.getA().fbRewardFinish("airdrop", false, result.revenue);
                                        showWindowOffer(Const.OfferType.RvAirdrop, 4);
                                        break;
                                    case 7:
                                        Customization.getA().fbEvent("ad_reward_extra_worker", result.revenue);
                                        Customization.getA().fbRewardFinish("extra_worker", false, result.revenue);
                                        showWindowOffer(Const.OfferType.RvExtraWorker, 4);
                                        break;
                                    case 8:
                                        Customization.getA().fbEvent("ad_reward_invite5", result.revenue);
                                        Customization.getA().fbRewardFinish("5_invite", false, result.revenue);
                                        showWindowOffer(Const.OfferType.Rv5Invite, 4);
                                        break;
                                    case 9:
                                        Customization.getA().fbEvent("ad_reward_fast_production", result.revenue);
                                        Customization.getA().fbRewardFinish("fast_production", false, result.revenue);
                                        showWindowOffer(Const.OfferType.RvFastProduction, 4);
                                        break;
                                    case 10:
                                        Customization.getA().fbEvent("ad_reward_fast_build", result.revenue);
                                        Customization.getA().fbRewardFinish("fast_build", false, result.revenue);
                                        showWindowOffer(Const.OfferType.RvFastBuild, 4);
                                        break;
                                    case 11:
                                        Customization.getA().fbEvent("ad_reward_x3_capacity", result.revenue);
                                        Customization.getA().fbRewardFinish("capacity_storage", false, result.revenue);
                                        showWindowOffer(Const.OfferType.RvCapacityStorage, 4);
                                        break;
                                    case 12:
                                        Customization.getA().fbEvent("ad_reward_full_storage", result.revenue);
                                        Customization.getA().fbRewardFinish("full_storage", false, result.revenue);
                                        showWindowOffer(Const.OfferType.RvFullStorage, 4);
                                        break;
                                    case 13:
                                        Customization.getA().fbEvent("ad_reward_airdrop_small", result.revenue);
                                        Customization.getA().fbRewardFinish("airdrop_small", true, result.revenue);
                                        showWindowOffer(Const.OfferType.RvAirdrop, 4);
                                        break;
                                    case 14:
                                        Customization.getA().fbEvent("ad_reward_food_small", result.revenue);
                                        Customization.getA().fbRewardFinish("food_small", true, result.revenue);
                                        break;
                                    case 15:
                                        Customization.getA().fbEvent("ad_reward_airdrop_big", result.revenue);
                                        Customization.getA().fbRewardFinish("airdrop_big", true, result.revenue);
                                        break;
                                    case 16:
                                        Customization.getA().fbEvent("ad_reward_stack_wood", result.revenue);
                                        Customization.getA().fbRewardFinish("stack_wood", true, result.revenue);
                                        break;
                                    case 17:
                                        Customization.getA().fbEvent("ad_reward_stack_food", result.revenue);
                                        Customization.getA().fbRewardFinish("stack_food", true, result.revenue);
                                        break;
                                    case 18:
                                        Customization.getA().fbEvent("ad_reward_stack_character", result.revenue);
                                        Customization.getA().fbRewardFinish("stack_character", true, result.revenue);
                                        break;
                                    case 19:
                                        Customization.getA().fbEvent("ad_reward_stack_speedup", result.revenue);
                                        Customization.getA().fbRewardFinish("speedup", true, result.revenue);
                                        showWindowOffer(Const.OfferType.RvX2Speed, 4);
                                        break;
                                    case 20:
                                        Customization.getA().fbEvent("ad_reward_stack_5_invite", result.revenue);
                                        Customization.getA().fbRewardFinish("5_invite", true, result.revenue);
                                        showWindowOffer(Const.OfferType.Rv5Invite, 4);
                                        break;
                                    case 21:
                                        Customization.getA().fbEvent("ad_reward_stack_x3_capacity", result.revenue);
                                        Customization.getA().fbRewardFinish("capacity_storage", true, result.revenue);
                                        showWindowOffer(Const.OfferType.RvCapacityStorage, 4);
                                        break;
                                    case 22:
                                        Customization.getA().fbEvent("ad_reward_stack_full_storage", result.revenue);
                                        Customization.getA().fbRewardFinish("full_storage", true, result.revenue);
                                        showWindowOffer(Const.OfferType.RvFullStorage, 4);
                                        break;
                                    case 23:
                                        Customization.getA().fbEvent("ad_reward_stack_invite", result.revenue);
                                        Customization.getA().fbRewardFinish("invite", true, result.revenue);
                                        showWindowOffer(Const.OfferType.RvInvite, 4);
                                        break;
                                    case 24:
                                        Customization.getA().fbEvent("ad_reward_stack_character", result.revenue);
                                        Customization.getA().fbRewardFinish("stack_character_2", true, result.revenue);
                                        break;
                                    case 25:
                                        Customization.getA().fbEvent("ad_reward_stack_character", result.revenue);
                                        Customization.getA().fbRewardFinish("stack_character_3", true, result.revenue);
                                        break;
                                    case 26:
                                        Customization.getA().fbRewardFinish("gem", true, result.revenue);
                                        break;
                                    case 27:
                                        Customization.getA().fbEvent("ad_reward_speed_up5", result.revenue);
                                        Customization.getA().fbRewardFinish("speedup5", false, result.revenue);
                                        showWindowOffer(Const.OfferType.RvX5Speed, 4);
                                        break;
                                    case 35:
                                        Customization.getA().fbEvent("ad_reward_stack_character", result.revenue);
                                        Customization.getA().fbRewardFinish("stack_character_4", true, result.revenue);
                                        break;
                                    case 36:
                                        Customization.getA().fbEvent("ad_reward_mg_woodcutter", result.revenue);
                                        Customization.getA().fbRewardFinish("mg_woodcutter", false, result.revenue);
                                        break;
                                    case 37:
                                        Customization.getA().fbEvent("ad_reward_mg_fisherman", result.revenue);
                                        Customization.getA().fbRewardFinish("mg_fisherman", false, result.revenue);
                                        break;
                                    case 110:
                                        Customization.getA().fbEvent("ad_reward_daily_reward", result.revenue);
                                        Customization.getA().fbRewardFinish("daily_reward", false, result.revenue);
                                        break;
                                }
                                // Quest chests 56 to 106 are all logged under one name.
                                if (result.param >= 56 && result.param <= 106) {
                                    Customization.getA().fbEvent("ad_reward_quest_chest", result.revenue);
                                    Customization.getA().fbRewardFinish("quest_chest", false, result.revenue);
                                }
                                accrueReward(result.param);
                                break;
                            case AdIntrFinish:
                                // A finished interstitial schedules the forced no-ads offer with
                                // counter 2; processShowOffer drops it to 1 and shows it on the
                                // next pass in SGame.
                                showWindowOffer(Const.OfferType.NoAdsForced, 2);
                                break;
                            case AdOfferwallFinish:
                                // The offerwall result's param is the gem amount.
                                m_airdropHelper.addGems(result.param);
                                break;
                        }
                    }
                    boolean rewardAd = m_adsCallback.rewardAdReady();
                    // A readiness change triggers the broadcast; while ready and after the
                    // tutorial, the daily reward login runs on each pass.
                    if (m_rewardAdAvailable != rewardAd) {
                        m_rewardAdAvailable = rewardAd;
                        changeRewardAvailable();
                    }
                    if (rewardAd && m_gameTutorial.isComplete()) m_windowDailyReward.login();
                }

                // The daily reward window opens by itself when due, in SGame with nothing pending,
                // at any location but 0, or at location 0 once the workbench reaches level 2.
                if (m_windowDailyReward.checkShow() && (Customization.getCurLocation() != 0 || m_craftBuild.getItem(Const.ObjType.Workbench).getLevel() >= 2)
                        && m_currentState == Customization.IdState.SGame && m_newState == Customization.IdState.SGame) {
                    setState(Customization.IdState.SWindowDailyReward);
                }
                // Trace: 3, then 2, then 1 opens in SGame; outside SGame it is set to 2 so the
                // next pass brings it back to 1.
                if (m_showNewCharacterCounter > 0) m_showNewCharacterCounter--;
                if (m_showNewCharacterCounter == 1) {
                    if (m_currentState != Customization.IdState.SGame) {
                        m_showNewCharacterCounter = 2;
                    } else setState(Customization.IdState.SWindowsNewCharacter);
                }

                if (m_showChestBaseCounter > 0) m_showChestBaseCounter--;
                if (m_showChestBaseCounter == 1) {
                    if (m_currentState != Customization.IdState.SGame) {
                        m_showChestBaseCounter = 2;
                    } else setState(Customization.IdState.SWindowChestBase);
                }

                processShowOffer();

                if (m_showOfferExtraWorkerCounter > 0) m_showOfferExtraWorkerCounter--;
                if (m_showOfferExtraWorkerCounter == 1) {
                    if (m_currentState != Customization.IdState.SGame) {
                        m_showOfferExtraWorkerCounter = 2;
                    } else setState(Customization.IdState.SWindowExtraWorker);
                }

                // Reset progress and reward windows retry at 3, so the next attempt comes two
                // passes later.
                if (m_showWindowResetProgress > 0) m_showWindowResetProgress--;
                if (m_showWindowResetProgress == 1) {
                    if (m_currentState != Customization.IdState.SGame) {
                        m_showWindowResetProgress = 3;
                    } else setState(Customization.IdState.SWindowResetProgress);
                }

                if (m_showWindowReward > 0) m_showWindowReward--;
                if (m_showWindowReward == 1) {
                    if (m_currentState != Customization.IdState.SGame) {
                        m_showWindowReward = 3;
                    } else setState(Customization.IdState.SWindowReward);
                }

                // The premium daily window opens whenever it is due in SGame, without a counter.
                if (m_windowsPremDaily.checkShow() && m_currentState == Customization.IdState.SGame) {
                    setState(Customization.IdState.SWindowPremDailyReward);
                }

                // Queued ability upgrades from chests are applied one at a time in SGame, when no
                // chest window is pending and defaultRes is below 5. m_showUpgradeAbility makes
                // each request wait one extra pass, and the last argument tells upgradeAbility
                // whether the queue is now empty.
                if (m_currentState == Customization.IdState.SGame && m_showChestBaseCounter <= 0 && Customization.getDefaultRes() < 5) {
                    GameStateStorage.DiffRequest reqUpgrade = Const.UnitInfo.getRequest();
                    if (reqUpgrade != null && m_showUpgradeAbility++ >= 1) {
                        m_showUpgradeAbility = 0;
                        Const.UnitInfo.remRequest();
                        Customization.get().getGame().getMap().getGameState().upgradeAbility(0, reqUpgrade, Const.UnitInfo.getRequest() == null);
                    }
                }

                // One queued (reward id, amount) pair is paid per pass in SGame.
                if (m_currentState == Customization.IdState.SGame && Customization.getDefaultRes() < 5 && !Const.UnitInfo.getRewardQueue().isEmpty()) {
                    Utils.Pair pair = (Utils.Pair) Const.UnitInfo.getRewardQueue().pollFirst();
                    accrueReward((Integer) pair.fst, (Integer) pair.snd);
                }
            } else {
                processShowOffer();
            }
        }
    }

    private void processShowOffer() {
        // Counts down only while SGame is both current and pending; at 1 the offer shows if SGame
        // is current, otherwise the counter is parked at 2.
        if (m_currentState == Customization.IdState.SGame && m_newState == Customization.IdState.SGame && m_showOfferCounter > 0) {
            m_showOfferCounter--;
        }
        if (m_showOfferCounter == 1 && m_currentState == Customization.IdState.SGame) {
            m_windowOffer.create(m_showOfferType, true);
            setState(Customization.IdState.SWindowOffer);
            m_showOfferCounter = 0;
        } else if (m_showOfferCounter == 1) {
            // not in the game screen yet: postpone the offer
            m_showOfferCounter = 2;
        }
    }

    public int getRemoveAdsPurchase() {
        // Minutes from config, 30 by default.
        return (int) Customization.getConfig().getLong("rem_ads_purchase_minutes", 30L);
    }


    public void accrueReward(int idReward) {
        accrueReward(idReward, 0);
    }

    /**
     * Plays the reward sound, and ids 39 to 55 queue a notice of x. Then: plane and cow give their
     * panel's resources, airdrop ids add to the choice window, stacks add fixed resources, chest
     * ids call buyChest, 36 and 37 restart the mini game with rolled-back parameters, 39 adds x
     * gems and 110 pays the daily reward. Every id is reported to the game state, and quest chests
     * are reopened.
     */
    public void accrueReward(int idReward, int x) {
        Customization.sound().playFx(SoundHelper.SoundId.SoundReward);
        if (idReward >= 39 && idReward <= 55) {
            showNotifyReward(x, idReward, false);
        }
        switch (idReward) {
            case 2:
                Customization.get().getGame().getMap().addAirdrop(m_panelPlane.getWood(), m_panelPlane.getGold(), m_panelPlane.getFood(), m_panelPlane.getOre());
                break;
            case 3:
                Customization.get().getGame().getMap().addAirdrop(m_panelCow.getWood(), m_panelCow.getGold(), m_panelCow.getFood(), m_panelCow.getOre());
                break;
            case 5:
                m_windowAirdropChoice.addCount(1, WindowAirdropChoice.AirdropType.Reward);
                showNotifyReward(1, 41, false);
                break;
            case 13:
                m_windowAirdropChoice.addCount(1, WindowAirdropChoice.AirdropType.Reward);
                showNotifyReward(1, 41, false);
                break;
            case 14:
                Customization.get().getGame().getMap().addAirdrop(0, 0, Const.StackFoodSmallCount, 0);
                showNotifyReward(Const.StackFoodSmallCount, 53, false);
                break;
            case 15:
                m_windowAirdropChoice.addCount(1, WindowAirdropChoice.AirdropType.Paid);
                showNotifyReward(1, 41, false);
                break;
            case 16:
                Customization.get().getGame().getMap().addAirdrop(Const.StackWoodResCount, 0, 0, 0);
                showNotifyReward(Const.StackWoodResCount, 52, false);
                break;
            case 17:
                Customization.get().getGame().getMap().addAirdrop(0, 0, Const.StackFoodResCount, 0);
                showNotifyReward(Const.StackFoodResCount, 53, false);
                break;
            case 26:
                showNotifyReward(Const.GemPackRewardCount, 39, true);
                break;
            case 28:
                buyChest(Const.ShopType.ChestsBig);
                showNotifyReward(1, 45, false);
                break;
            case 29:
                buyChest(Const.ShopType.ChestsWoodcutter);
                showNotifyReward(1, 51, false);
                break;
            case 30:
                buyChest(Const.ShopType.ChestsFoodpicker);
                break;
            case 31:
                buyChest(Const.ShopType.ChestsMiner);
                showNotifyReward(1, 50, false);
                break;
            case 32:
                buyChest(Const.ShopType.ChestsFisherman);
                break;
            case 33:
                buyChest(Const.ShopType.ChestsDexterous);
                break;
            case 34:
                buyChest(Const.ShopType.ChestsBuilder);
                break;
            case 36:
            case 37:
                m_windowMiniGame.setStartParam(m_windowMiniGameEnd.takeParamRollback());
                setState(Customization.IdState.SWindowMiniGame);
                break;
            case 39:
                m_airdropHelper.addGems(x);
                break;
            case 110:
                m_windowDailyReward.accrueReward(true);
                break;

        }
        Customization.get().getGame().getMap().getGameState().rewardFinish(idReward);
        if (idReward >= 56 && idReward <= 106) {
            m_windowQuest.reopenChest(idReward);
        }
    }

    private void accrueOnceOfferReward(Const.ShopType id) {
        // все покупки которые можно сделать только 1 раз
        m_airdropHelper.disableOffer(id);
        // Cases are ShopType ordinals. Each one-time purchase first disables its offer, then some
        // ordinals add resources, airdrops, gems, tickets or chests. Ordinal 60 creates six
        // characters, ids 37 through 42.
        switch (id.ordinal()) {
            case 6 -> m_airdropHelper.addGems(Const.BlacksmithOfferGems);
            case 11 -> Customization.get().getGame().getMap().addAirdrop(
                    Const.PassiveIncomeOfferResourceNow,
                    Const.PassiveIncomeOfferResourceNow,
                    Const.PassiveIncomeOfferResourceFoodNow,
                    Const.PassiveIncomeOfferResourceNow
            );
            case 9 -> Customization.get().getGame().getMap().addAirdrop(
                    Const.X2ProductionOfferResourceNow,
                    Const.X2ProductionOfferResourceNow,
                    Const.X2ProductionOfferResourceFoodNow,
                    Const.X2ProductionOfferResourceNow
            );
            // Ordinal 10 gives twice the amounts of ordinal 9.
            case 10 -> Customization.get().getGame().getMap().addAirdrop(
                    Const.X2ProductionOfferResourceNow * 2,
                    Const.X2ProductionOfferResourceNow * 2,
                    Const.X2ProductionOfferResourceFoodNow * 2,
                    Const.X2ProductionOfferResourceNow * 2
            );
            case 2 -> {
                m_windowAirdropChoice.addCount(Const.StarterPackOfferAirdrop, WindowAirdropChoice.AirdropType.Paid);
                m_airdropHelper.addGems(Const.StarterPackOfferGems);
                m_airdropHelper.addTickets(Const.StarterPackOfferTickets);
            }
            case 3 ->
                    m_windowAirdropChoice.addCount(Const.StarterPack1OfferAirdrop, WindowAirdropChoice.AirdropType.Paid);
            // Ordinals 4 and 5 also start the premium daily window and add
            // PremiumPackOfferChestNow big chests.
            case 4, 5 -> {
                Customization.get().getGame().getMap().addAirdrop(
                        Const.PremiumPackOfferResourceNow,
                        Const.PremiumPackOfferResourceNow,
                        Const.PremiumPackOfferResourceFoodNow,
                        Const.PremiumPackOfferResourceNow
                );
                m_windowsPremDaily.start();
                buyChest(Const.ShopType.ChestsBig, Const.PremiumPackOfferChestNow);
            }
            case 60 -> {
                m_windowAirdropChoice.addCount(Const.EventOfferAirdrop, WindowAirdropChoice.AirdropType.Paid);
                m_airdropHelper.addGems(Const.EventOfferGems);
                buyCharacter(41 - 4, "v2" + id);
                buyCharacter(41 - 3, "v2" + id);
                buyCharacter(41 - 2, "v2" + id);
                buyCharacter(41 - 1, "v2" + id);
                buyCharacter(41, "v2" + id);
                buyCharacter(41 + 1, "v2" + id);
            }
            default -> {
            }
        }
    }

    /**
     * Runs for every purchase result of the type, so multipliers compound: two purchases of
     * ordinal 7 give skill 0 a run speed of 1.1 × 1.1 = 1.21. Ordinals 4 and 5 make all rewards
     * free and enable the premium daily window; ordinal 3 makes reward 9 free.
     */
    private void accrueOfferReward(Const.ShopType id) {
        switch (id.ordinal()) {
            case 7 -> {
                Map.GlobalSkill gs_w = Customization.get().getGame().getMap().getGlobalSkill(0);
                gs_w.runSpeed *= 1.1f;
                gs_w.productionSpeed *= 1.1f;
                gs_w.tabSpeed *= 1.3f;
                gs_w.storageCapacity *= 1.2f;
                // Building happens only when defaultRes matches: 0 for ordinal 7, and 1 or 4 for
                // ordinals 8 and 79.
                if (Customization.getDefaultRes() == 0) {
                    Customization.get().getGame().getMap().buildBuilding();
                }
            }
            case 8, 79 -> {
                Map.GlobalSkill gs_w = Customization.get().getGame().getMap().getGlobalSkill(1);
                gs_w.runSpeed *= 1.2f;
                gs_w.productionSpeed *= 1.2f;
                gs_w.tabSpeed *= 1.4f;
                gs_w.storageCapacity *= 1.3f;
                if (Customization.getDefaultRes() == 1 || Customization.getDefaultRes() == 4) {
                    Customization.get().getGame().getMap().buildBuilding();
                }
            }
            case 11 -> {
                m_windowOfflineRevenue.unlimRevenue();
                Customization.get().getGame().getMap().getGlobalSkill().unlimitedOfflineRevenue = true;
            }
            case 9 -> {
                Map.GlobalSkill gs_w = Customization.get().getGame().getMap().getGlobalSkill(0);
                gs_w.productionSpeed *= 2.0f;
            }
            case 10 -> {
                Map.GlobalSkill gs_w = Customization.get().getGame().getMap().getGlobalSkill(1);
                gs_w.productionSpeed *= 5.0f;
            }
            case 6 -> {
                Const.UnitInfo.putBoolean("KeyBlacksmithOffer", true);
                Customization.get().getGame().getMap().getGlobalSkill().blacksmithOffer = true;
                if (m_adsCallback != null) {
                    m_adsCallback.removeAd();
                }
            }
            case 4, 5 -> {
                m_removeAllAds = true;
                m_windowsPremDaily.setEnable();
                if (m_adsCallback != null) {
                    m_adsCallback.removeAd();
                }
            }
            case 2 -> {
                if (m_adsCallback != null) {
                    m_adsCallback.removeAd();
                }
            }
            case 3 -> {
                m_rewardNoAds.add(9);
            }
            default -> {
            }
        }
    }

    private void accrueHeroUpgradeOffer() {
        // Uses the offer stored for the current level index, or a default one when none is stored.
        // It upgrades ho.variant to ho.level, gives resources scaled by ho.resCount and adds
        // ho.chest big chests; for example resCount 2 gives twice HeroUpgradeOfferResourceNow of
        // wood, gold and ore.
        WindowCraftBuild.HeroUpgradeOffer ho = Const.UnitInfo.getOfferHeroUpgrade(Customization.get().getGame().getLevelIndex());
        if (ho == null) {
            ho = new WindowCraftBuild.HeroUpgradeOffer();
        }
        m_airdropHelper.disableOffer(Const.ShopType.HeroUpgradeOffer1);
        Customization.get().getGame().getMap().getGameState().upgradeCharacter(ho.variant, ho.level);
        Customization.get().getGame().getMap().addAirdrop(
                ho.resCount * Const.HeroUpgradeOfferResourceNow,
                ho.resCount * Const.HeroUpgradeOfferResourceNow,
                ho.resCount * Const.HeroUpgradeOfferResourceFoodNow,
                ho.resCount * Const.HeroUpgradeOfferResourceNow);
        buyChest(Const.ShopType.ChestsBig, ho.chest);
    }

    private void buyCharacter(int id_unit, String offerId) {
        // A null offer id grants nothing; otherwise the character is created and the id stored as
        // true, which the v2 check in process reads.
        if (offerId == null) {
            return;
        }
        Customization.get().getGame().getMap().getGameState().createNewCharacter(id_unit, m_flagPresentNewCharacter);
        Const.UnitInfo.putBoolean(offerId, true);
    }

    public void buyChest(Const.ShopType id) {
        buyChest(id, 1);
    }

    // a single chest is opened at once when nothing is pending; otherwise chests are queued
    public void buyChest(Const.ShopType id, int z) {
        LinkedList<Const.ShopType> q = Const.UnitInfo.getChestQueue();
        // Example: one big chest in SGame with an empty queue opens at once; two chests, or any
        // chest while a chest window is pending, go to the queue, from which EButtonChest takes
        // them one at a time.
        if (q.isEmpty() && m_showChestBaseCounter <= 0 && z == 1 && m_currentState == Customization.IdState.SGame) {
            buyItem(null, id);
        } else {
            for (int i = 0; i < z; i++) {
                q.add(id);
            }
            Customization.sound().playFx(SoundHelper.SoundId.SoundGetPaidAirdrop);
        }
    }

    /**
     * A billing id starts a store purchase, whose result arrives later in process. A null id with
     * a ShopType grants chests or timed rewards at once.
     */
    public void buyItem(String billingID, Const.ShopType type) {
        // Also reached with both arguments null, which only sets the flag.
        if (billingID != null || type == null) {
            m_flagPresentNewCharacter = true;
            if (m_billingCallback != null && billingID != null) {
                m_billingCallback.buyItem(billingID);
            }
            return;
        }
        int count = 0;
        switch (type) {
            case ChestsBase:
                Const.UnitInfo.addRequest(null, null, true);
                break;
            case ChestsMiner:
                // Class chests add ChestClassUpgradeCount upgrade requests for one specialization;
                // base and newbie add one request each, newbie with false as last argument; big
                // adds ChestBigUpgradeCount; premium adds ChestPremiumUpgradeCount plus one Rare.
                while (count < Const.ChestClassUpgradeCount) {
                    Const.UnitInfo.addRequest(null, Const.Specialization.Miner, true);
                    count++;
                }
                break;
            case ChestsWoodcutter:
                while (count < Const.ChestClassUpgradeCount) {
                    Const.UnitInfo.addRequest(null, Const.Specialization.Lumberjack, true);
                    count++;
                }
                break;
            case ChestsFoodpicker:
                while (count < Const.ChestClassUpgradeCount) {
                    Const.UnitInfo.addRequest(null, Const.Specialization.FoodPicker, true);
                    count++;
                }
                break;
            case ChestsFisherman:
                while (count < Const.ChestClassUpgradeCount) {
                    Const.UnitInfo.addRequest(null, Const.Specialization.Fisher, true);
                    count++;
                }
                break;
            case ChestsBuilder:
                while (count < Const.ChestClassUpgradeCount) {
                    Const.UnitInfo.addRequest(null, Const.Specialization.Builder, true);
                    count++;
                }
                break;
            case ChestsDexterous:
                while (count < Const.ChestClassUpgradeCount) {
                    Const.UnitInfo.addRequest(null, Const.Specialization.Dexterous, true);
                    count++;
                }
                break;
            case ChestsNewbie:
                Const.UnitInfo.addRequest(null, null, false);
                break;
            case ChestsBig:
                while (count < Const.ChestBigUpgradeCount) {
                    Const.UnitInfo.addRequest(null, null, true);
                    count++;
                }
                break;
            case ChestsPremium:
                while (count < Const.ChestPremiumUpgradeCount) {
                    Const.UnitInfo.addRequest(null, null, true);
                    count++;
                }
                Const.UnitInfo.addRequest(Const.CharacterType.Rare, null, true);
                break;
            case GemPack_ad:
                // Video packs need a free timer slot and a successful tryAccrueReward before the
                // slot is taken; free packs only need getReward to succeed. Each counts a
                // GetShopBuy quest part and skips the chest window.
                if (!m_rewardTimedHelper.checkReward(26) || !tryAccrueReward(26, null)) {
                    return;
                }
                m_rewardTimedHelper.getReward(26);
                questAddPart(WindowQuest.Task.GetShopBuy, 1);
                return;
            case GemPack_free:
                if (!m_rewardTimedHelper.getReward(109)) {
                    return;
                }
                showNotifyReward(Const.GemPackFreeCount, 39, true);
                questAddPart(WindowQuest.Task.GetShopBuy, 1);
                return;
            case Airdrop_ad:
                if (!m_rewardTimedHelper.checkReward(5) || !tryAccrueReward(5, null)) {
                    return;
                }
                m_rewardTimedHelper.getReward(5);
                questAddPart(WindowQuest.Task.GetShopBuy, 1);
                return;
            case Airdrop_free:
                if (!m_rewardTimedHelper.getReward(108)) {
                    return;
                }
                m_windowAirdropChoice.addCount(1, WindowAirdropChoice.AirdropType.Free);
                showNotifyReward(1, 41, false);
                questAddPart(WindowQuest.Task.GetShopBuy, 1);
                return;
            default:
                return;
        }
        // Only chest types get here; the chest window then opens through its counter.
        showChestBaseWindow(type);
    }

    public void questAddPart(WindowQuest.Task task, int count) {
        m_windowQuest.addPart(task, count);
    }

    public void debugCommand(int command) {
        // Only command 5 does anything.
        if (command != 5) {
            return;
        }
        m_windowDailyReward.addDebugTime(43200000L);
    }

    public int checkNewbie() {
        // Counts rare, epic and legendary roulette variants the map does not have, minus newbie
        // chests already queued. For example 10 variants, 7 owned and 2 queued newbie chests give
        // 1.
        LinkedList<Integer> variants = Customization.get().getGame().getMap().getVariants();
        ArrayList<Integer> variantList = Const.units.getVariantList(Const.CharacterPlace.RouletteRare);
        variantList.addAll(Const.units.getVariantList(Const.CharacterPlace.RouletteEpic));
        variantList.addAll(Const.units.getVariantList(Const.CharacterPlace.RouletteLegen));
        int countFree = 0;
        for (Integer d : variantList) {
            d.intValue();
            if (!variants.contains(d)) {
                countFree++;
            }
        }
        for (Const.ShopType shopType : Const.UnitInfo.getChestQueue()) {
            if (shopType == Const.ShopType.ChestsNewbie)
                countFree--;
        }
        return countFree;
    }

    public void tutorialComplete() {
        // Called when the tutorial ends: fills storage and checks character summons.
        Customization.get().getGame().getMap().getGameState().fillStorageAfterTutor();
        Customization.get().getGame().getMap().getGameState().checkSummonCharacters();
    }

    public int enterPromoCode(String code) {
        // Returns 0 when granted, 1 when unknown, expired or an unhandled value, and 2 when
        // already redeemed. Remote Codes and config promo_codes are joined with |, each entry
        // being code:dd.MM.yyyy:value.
        int result = 0;
        String allPromo = RemoteSettings.getStringRemote("Codes", "") + "|" + Customization.getConfig().getString("promo_codes", "");
        int success = -1;
        for (String s : allPromo.split("\\|")) {
            String[] sp = s.split(":");
            if (sp.length == 3 && code.equals(sp[0])) {
                DateFormat format = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
                Date dc;
                try {
                    dc = format.parse(sp[1]);
                } catch (ParseException e) {
                    // a matching code with an unreadable date ends the search
                    break;
                }
                // The date is read as the start of that day, so a code stops at the start of its
                // listed day; an expired match lets the search continue to later entries.
                if (dc.after(new Date())) {
                    success = Utils.parseInt(sp[2]);
                    break;
                }
            }
        }

        if (success != -1) {
            // A stored pr_code_ flag makes each code single use.
            if (RemoteSettings.contains("pr_code_" + code)) {
                return 2;
            }
            // codes 3000 and 3001 are accepted without a reward
            if (success != 3000 && success != 3001) {
                // 2100 to 2103 remove ads for 1, 2, 3 or 7 days, given in minutes, and count as
                // granted.
                switch (success) {
                    case 2100:
                        if (m_adsCallback != null) {
                            m_adsCallback.removeAd(24 * 60);
                        }
                        break;
                    case 2101:
                        if (m_adsCallback != null) {
                            m_adsCallback.removeAd(48 * 60);
                        }
                        break;
                    case 2102:
                        if (m_adsCallback != null) {
                            m_adsCallback.removeAd(72 * 60);
                        }
                        break;
                    case 2103:
                        if (m_adsCallback != null) {
                            m_adsCallback.removeAd(7 * 24 * 60);
                        }
                        break;
                    default:
                        // Value bands are checked in turn: 1–200 paid airdrops; 201–250 tickets in
                        // fives, 203 gives 15; 251–300 reward airdrops, 253 gives 3; 500–549 gems
                        // in 500s, 501 gives 1000; 550–600 gems in 50s, 552 gives 150. Result
                        // starts at 1 above 200 and drops to 0 when a band matches.
                        if (success >= 1 && success <= 200) {
                            showNotifyReward(success, 107, true);
                            result = 0;
                        } else {
                            result = 1;
                        }
                        if (success >= 201 && success <= 250) {
                            showNotifyReward((success - 200) * 5, 40, true);
                            result = 0;
                        }
                        if (success >= 251 && success <= 300) {
                            showNotifyReward(success - 250, 41, true);
                            result = 0;
                        }
                        if (success >= 500 && success <= 549) {
                            showNotifyReward((success - 499) * 500, 39, true);
                            result = 0;
                        }
                        if (success >= 550 && success <= 600) {
                            showNotifyReward((success - 549) * 50, 39, true);
                            result = 0;
                        }
                        // 700–749 give all four resources in 100s, so 705 gives 600 of each.
                        if (success >= 700 && success < 750) {
                            int v = (success - 699) * 100;
                            Customization.get().getGame().getMap().addAirdrop(v, v, v, v);
                            result = 0;
                        }
                        // 800–849 give wood, 850–899 gold, 900–949 food and 950–999 ore, each as
                        // (value minus band start plus one) times 100; 812 gives 1300 wood.
                        if (success >= 800 && success < 850) {
                            Customization.get().getGame().getMap().addAirdrop((success - 799) * 100, 0, 0, 0);
                            result = 0;
                        }
                        if (success >= 850 && success < 900) {
                            Customization.get().getGame().getMap().addAirdrop(0, (success - 849) * 100, 0, 0);
                            result = 0;
                        }
                        if (success >= 900 && success < 950) {
                            Customization.get().getGame().getMap().addAirdrop(0, 0, (success - 899) * 100, 0);
                            result = 0;
                        }
                        if (success >= 950 && success < 1000) {
                            Customization.get().getGame().getMap().addAirdrop(0, 0, 0, (success - 949) * 100);
                            result = 0;
                        }
                        // 1000–1200 create the character whose id is the value minus 1000.
                        if (success >= 1000 && success <= 1200) {
                            Customization.get().getGame().getMap().getGameState().createNewCharacter(success - 1000, true);
                            result = 0;
                        }
                        // 10000–10999 emulate a timed purchase: the tens and hundreds give the
                        // ShopType ordinal and the last digit times 1440 the duration; 10123 gives
                        // ordinal 12 and 3 × 1440 = 4320. Types with no billing id grant nothing.
                        if (success >= 10000 && success <= 10999) {
                            int idx = (success - 10000) / 10;
                            int minute = success % 10;
                            String bil = null;
                            if (idx < Const.ShopType.values().length) {
                                bil = Customization.ShopTypeToBilling.get(Const.ShopType.values()[idx]);
                            }
                            if (bil != null) {
                                m_billingEmulator.addProduct(bil, minute * 24 * 60);
                                result = 0;
                            }
                        }
                        // 20000–29999 queue chests: ordinal from the hundreds, count from the last
                        // two digits, only for ordinals from ChestsBig to ChestsBase; 20305 gives
                        // ordinal 3 and 5 chests.
                        if (success >= 20000 && success <= 29999) {
                            int idx = (success - 20000) / 100;
                            int count = success % 100;
                            if (count > 0 && idx >= Const.ShopType.ChestsBig.ordinal() && idx <= Const.ShopType.ChestsBase.ordinal()) {
                                buyChest(Const.ShopType.values()[idx], count);
                                result = 0;
                                break;
                            }
                        }
                        break;
                }
            }
            // Granted codes are logged and marked used; 3000 and 3001 also end here with result 0.
            if (result == 0) {
                Customization.getA().fbEvent("ev_promo_code", "code", code);
                RemoteSettings.putBoolean("pr_code_" + code, true);
            }
        } else {
            result = 1;
        }
        return result;
    }

    public void showNotifyMessage(String str) {
        // A text equal to the last queued text is dropped, so a repeated warning queues once while
        // it waits.
        if (m_notifyList.isEmpty() || !str.equals(m_notifyList.getLast().text)) {
            m_notifyList.addLast(new UiMessage.Notify(str));
        }
    }

    public void showNotifyReward(int count, int id, boolean addJar) {
        // Reward notices are always appended, never merged.
        m_notifyList.addLast(new UiMessage.Notify(count, id, addJar));
    }

    public void setDebugString(String text) {
        m_labelDebug.setText(text);
        // While debug mode is off, the label shows and hides with its text, bottom aligned when it
        // appears and centred when it goes.
        if (!((UiTextButton) getElement(Customization.IdElement.EDbgDebugMode).m_actor).isChecked()) {
            if (text.isEmpty() && getElement(Customization.IdElement.ELabelDebug).isVisible()) {
                hideElement(Customization.IdElement.ELabelDebug);
                m_labelDebug.setAlignment(Align.center);
            }
            if (!text.isEmpty() && !getElement(Customization.IdElement.ELabelDebug).isVisible()) {
                showElement(Customization.IdElement.ELabelDebug);
                m_labelDebug.setAlignment(Align.bottom);
            }
        }
    }

    public UiResourceView getResourceWood() {
        return m_resourceWood;
    }

    public UiResourceView getResourceGold() {
        return m_resourceGold;
    }

    public UiResourceView getResourceFood() {
        return m_resourceFood;
    }

    public UiResourceView getResourceOre() {
        return m_resourceOre;
    }

    public UiProgressBuild getProgressBuild() {
        return m_progressBuild;
    }

    public WindowCraftBuild getCraftBuildWindow() {
        return m_craftBuild;
    }

    public WindowAbility getAbilityWindow() {
        return m_windowAbility;
    }

    public GameTutorial getGameTutorial() {
        return m_gameTutorial;
    }

    public RewardTimedHelper getRewardTimedHelper() {
        return m_rewardTimedHelper;
    }

    @Override // org.valrevo.utils.ui.Menu
    public boolean initUi() {
        // The ad engine gets 5 plus 20 times getSlowDevice, so 25 when it returns 1.
        if (m_adsCallback != null) {
            m_adsCallback.initEngine((Customization.get().getSlowDevice() * 20) + 5);
        }
        return true;
    }}
