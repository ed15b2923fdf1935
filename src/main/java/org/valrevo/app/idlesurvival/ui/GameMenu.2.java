package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.app.idlesurvival.game.GameTutorial;
import org.valrevo.utils.RemoteSettings;
import org.valrevo.utils.TR;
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
 * Menu for the main game screen. init fills m_uiElements with Elements keyed by
 * Customization.IdElement, and m_mapState with the elements each IdState lists. A state names
 * elements only by id, so each id it uses needs a matching Element added in init.
 */
public class GameMenu extends Menu {

    /**
     * Builds every widget, then its on-screen geometry, then the state table. Windows that take
     * other widgets or windows must come after those widgets or windows are assigned.
     */
    @Override
    public void init() {
        // The hamster button starts hidden. Its activation depends separately on the remote
        // setting read below.
        m_hamsterButtonVisible = false;
        // This is true only when the remote settings have no "KeyHamsterReward" entry. Once the
        // key exists, the flag is false whatever value the key holds.
        m_hamsterButtonActivate = !RemoteSettings.contains("KeyHamsterReward");

        // The default is -1 when UnitInfo has nothing stored under this key. The key is read
        // exactly as spelled, so renaming it here would lose stored values.
        m_firstLocationPurchase = Const.UnitInfo.getInteger("KeyPurchasersLocationt", -1);

        m_rewardAdAvailable = false;
        // A set, so a repeated id is stored only once.
        m_rewardNoAds = new HashSet<>();
        m_removeAllAds = false;

        // These counters and flags are reset here rather than at declaration, so each init call
        // starts them again from zero or false.
        m_showOfferCounter = 0;
        m_showNewCharacterCounter = 0;
        m_showChestBaseCounter = 0;
        m_showOfferExtraWorkerCounter = 0;
        m_flagShowNotifyLocationEnd = false;
        m_showWindowResetProgress = 0;
        m_showWindowReward = 0;
        m_showUpgradeAbility = 0;

        // The libGDX Skin is Disposable and holds the textures it loads from this internal file.
        m_skin = new Skin(Gdx.files.internal("skins/uiskin.json"));

        m_labelDebug = new UiLabel("", Color.WHITE);
        m_labelDebug.setWrap(true, 0.1f);
        // Touch is disabled so the wrapped debug text, which spans 0.9 × 0.2 of the screen, does
        // not take input from the buttons beneath it.
        m_labelDebug.setTouchable(Touchable.disabled);

        m_messageNotify = new UiMessage();
        // Touch is disabled so the notify message never catches touches meant for the buttons
        // under it.
        m_messageNotify.setTouchable(Touchable.disabled);
        m_notifyTime = 0;
        m_notifyList = new LinkedList<>();

        m_accrueRewardList = new LinkedList<>();

        m_resourceWood = new UiResourceView(UiResourceView.TypeRes.Wood);
        m_resourceGold = new UiResourceView(UiResourceView.TypeRes.Gold);
        m_resourceFood = new UiResourceView(UiResourceView.TypeRes.Food);
        m_resourceOre = new UiResourceView(UiResourceView.TypeRes.Ore);

        m_progressBuild = new UiProgressBuild();

        m_craftBuild = new WindowCraftBuild();
        m_windowCharacter = new WindowCharacter();
        // WindowAbility receives the same craft and character window instances that are later
        // added as ECraftBuild and EWindowCharacter. Both must exist before this call.
        m_windowAbility = new WindowAbility(m_craftBuild, m_windowCharacter);

        // The plane and cow panels are two instances of one class. They differ only in their id
        // and y position, 0.5 against 0.7.
        m_panelPlane = new UiPlaneCow();
        m_panelCow = new UiPlaneCow();

        m_windowOfflineRevenue = new WindowOfflineRevenue();

        m_hamsterButton = new UiButton("ui_button_hamster", null, "static_ui", false, UiButton.TypeNotify.Circle, new Vector2(0.043f, 0.03f), 12);
        m_shopButton = new UiButton("ui_button_shop", "ui_button_shop_pressed", "static_ui", false, UiButton.TypeNotify.Circle, new Vector2(0.043f, 0.13f), 20);
        // The shop window gets the same m_shopButton instance that is added as EButtonShop further
        // down. The window therefore acts on the button the player actually sees, so the button
        // must be built first.
        m_windowShop = new WindowShop(m_shopButton);

        m_windowUpgradeForGems = new WindowUpgradeForGems();

        m_airdropCallButton = RewardButton.create(RewardButton.Type.Call);
        m_chestButton = RewardButton.create(RewardButton.Type.Chest);

        // The airdrop call button must exist before this window is built. The same instance is
        // also placed on screen as EButtonCall.
        m_windowAirdropChoice = new WindowAirdropChoice(m_airdropCallButton);

        m_windowWorkerControl = new WindowWorkerControl();
        m_windowMarket = new WindowMarket();
        m_windowBonfire = new WindowBonfire();
        // One class serves both windows. This smelter instance passes false, and the forge
        // instance below passes true.
        m_windowSmelter = new WindowForgeSmelter(false);
        m_windowForge = new WindowForgeSmelter(true);

        m_questButton = new UiButton("ui_quest_button_quest", "ui_quest_button_quest_pressed", "static_ui", false, UiButton.TypeNotify.CircleFlash, new Vector2(0.043f, 0.13f), 20);
        m_dailyRewardButton = new UiButton("ui_button_daily_reward", "ui_button_daily_reward_pressed", "static_ui", false, UiButton.TypeNotify.Circle, new Vector2(0.043f, 0.13f), 20);

        // This takes the same daily-reward button instance that is later added as
        // EButtonDailyReward.
        m_windowDailyReward = new WindowDailyReward(m_dailyRewardButton);

        // The tutorial takes the craft, ability, shop, airdrop-choice and worker-control windows.
        // All five fields must be assigned before this line, because a field read earlier is still
        // null.
        m_gameTutorial = new GameTutorial(this, m_craftBuild, m_windowAbility, m_windowShop, m_windowAirdropChoice, m_windowWorkerControl);

        m_windowOffer = new UiOffer();
        m_windowsLastChance = new WindowsLastChance();
        m_windowsNewCharacter = new WindowsNewCharacter();
        m_windowsRate = new WindowRate();
        m_windowsPremDaily = new WindowPremDailyReward();

        // This takes the same quest button instance that is later added as EButtonQuest.
        m_windowQuest = new WindowQuest(m_questButton);
        // This must follow the creation of m_windowQuest. Before that, the field is null and the
        // craft window would receive a null callback.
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

        // Each timer's first argument is the id that the addListener calls below refer to. A timer
        // added here needs its own addListener line with the same id, or no window hears about it.
        m_rewardTimedHelper = new RewardTimedHelper(new RewardTimedHelper.Timer[]{
                new RewardTimedHelper.Timer(108, 1, Const.AirdropFreeReloading),
                new RewardTimedHelper.Timer(109, 1, Const.GemPackFreeReloading),
                new RewardTimedHelper.Timer(5, Const.AirdropRewardCount, Const.AirdropRewardReloading),
                new RewardTimedHelper.Timer(26, Const.GemPackRewardCountInDay, Const.GemPackRewardReloading),
                new RewardTimedHelper.Timer(4, Const.UpgradeForRewardCount, Const.UpgradeForRewardReloading)});
        // Ids 108, 109, 5 and 26 notify the shop window, and id 4 notifies the ability window.
        // Each id must be one of the first arguments in the timer array above.
        m_rewardTimedHelper.addListener(108, m_windowShop);
        m_rewardTimedHelper.addListener(109, m_windowShop);
        m_rewardTimedHelper.addListener(5, m_windowShop);
        m_rewardTimedHelper.addListener(26, m_windowShop);
        m_rewardTimedHelper.addListener(4, m_windowAbility);

        // The six stack slots form two columns, at x 0.0 and x 0.16313, with three rows each. The
        // rows step by 0.083475, so 0.250 + 0.083475 = 0.333475 and 0.250 + 2 × 0.083475 =
        // 0.41695. This one list object is passed to all eight reward buttons below, so editing it
        // moves every one of them.
        ArrayList<Element.UiElementGeometry> uiElementGeometryStack = new ArrayList<>(Arrays.asList(
                new Element.UiElementGeometry(new Vector2(0.0f, 0.250f), 1, null, 10, 8),
                new Element.UiElementGeometry(new Vector2(0.0f, 0.333475f), 1, null, 10, 8),
                new Element.UiElementGeometry(new Vector2(0.0f, 0.4169500f), 1, null, 10, 8),

                new Element.UiElementGeometry(new Vector2(0.16313f, 0.250f), 1, null, 10, 8),
                new Element.UiElementGeometry(new Vector2(0.16313f, 0.333475f), 1, null, 10, 8),
                new Element.UiElementGeometry(new Vector2(0.16313f, 0.4169500f), 1, null, 10, 8)
        ));

        // The right-edge slots alternate between a low row and a high row, each stepping 0.0618
        // toward the middle. The low rows are 0.1880, 0.2498 and 0.3116; the high rows are 0.7442,
        // 0.6824 and 0.6206. The seven offer buttons below all share this one list.
        ArrayList<Element.UiElementGeometry> uiElementGeometryRight = new ArrayList<>(Arrays.asList(
                new Element.UiElementGeometry(new Vector2(1.0f, 0.1880f), 2, null, 20, 16),
                new Element.UiElementGeometry(new Vector2(1.0f, 0.7442f), 2, null, 20, 16),
                new Element.UiElementGeometry(new Vector2(1.0f, 0.24980f), 2, null, 20, 16),
                new Element.UiElementGeometry(new Vector2(1.0f, 0.6824f), 2, null, 20, 16),
                new Element.UiElementGeometry(new Vector2(1.0f, 0.3116f), 2, null, 20, 16),
                new Element.UiElementGeometry(new Vector2(1.0f, 0.6206f), 2, null, 20, 16)
        ));

        // This full-screen particle layer uses size (1, 1) with IgnoreAspectRatio, so it stretches
        // to the whole screen on any aspect ratio.
        m_uiElements.add(new Element(new UiParticleEffectActor(), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(1.0f, 1.0f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EParticleForeground));

        // There are several full-screen plains that differ only in alpha and id. EBgTransparent is
        // 0.5, EBgBlack is 1.0, EBgWindow is 0.5, and EBgTine is 0.35. Each state picks one of
        // them by its id.
        m_uiElements.add(new Element(new UiPlain(new Color(0, 0, 0, 0.5f)), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(1.0f, 1.0f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EBgTransparent));
        m_uiElements.add(new Element(new UiPlain(new Color(0, 0, 0, 1.0f)), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(1.0f, 1.0f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EBgBlack));

        m_uiElements.add(new Element(new UiAirdrop(), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.480f, 0.45f), 8, new Vector2(0.14904f, 0.139536f), 1)
        )), Customization.IdElement.EAirdrop));
        // The journeys button and the three mini-game icons all share one geometry at (0.533,
        // 0.135). Moving one of them does not move the others.
        m_uiElements.add(new Element(new UiButton("ui_new_journeys", null, "static_ui"), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.533f, 0.135f), 8, null, 4)
        )), Customization.IdElement.EButtonLocations));

        m_uiElements.add(new Element(new UiButtonMiniGameToilet("bed"), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.533f, 0.135f), 8, null, 4)
        )), Customization.IdElement.EIconToilet));

        m_uiElements.add(new Element(new UiButtonMiniGameToilet("smelter"), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.533f, 0.135f), 8, null, 4)
        )), Customization.IdElement.EIconSmelter));

        m_uiElements.add(new Element(new UiButtonMiniGameToilet("forge"), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.533f, 0.135f), 8, null, 4)
        )), Customization.IdElement.EIconForge));

        m_uiElements.add(new Element(m_panelPlane, new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, null, 1)
        )), Customization.IdElement.EPanelPlane));
        m_uiElements.add(new Element(m_panelCow, new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.7f), 8, null, 1)
        )), Customization.IdElement.EPanelCow));

        m_uiElements.add(new Element(m_shopButton, new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.160f, 0.99f), 4, null, 4, 4)
        )), Customization.IdElement.EButtonShop));

        // The restore and debug buttons share one anchor and differ only in width, 0.180 against
        // 0.160.
        m_uiElements.add(new Element(new UiButton("empty", "static_ui"), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.365f, 0.94089997f), 4, new Vector2(0.180f, 0.0985f), 4)
        )), Customization.IdElement.EButRestoreUi));

        m_uiElements.add(new Element(new UiButton("ui_button_debug", "static_ui"), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.365f, 0.94089997f), 4, new Vector2(0.160f, 0.0985f), 4)
        )), Customization.IdElement.EButDebug));

        m_uiElements.add(new Element(new UiButton("ui_button_upgrade1", "ui_button_upgrade1_pressed", "static_ui"), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.570f, 0.99f), 4, null, 4, 4)
        )), Customization.IdElement.EButtonCraft));

        m_uiElements.add(new Element(new UiTextButton(TR.get(Customization.TRKey.StrTutorial_0_4), "ui_button_buy_wide", "ui_button_buy_wide_pressed", "static_ui", Const.textTitleColor, 0.18F, 4, 0.55f, true), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.63f), 8, null, 4, 4)
        )), Customization.IdElement.ButBuildCamp));

        // The circle is built as a local so it can be made non-touchable before it is added. In
        // scene2d a touch then passes through it to the actors beneath, such as the build-camp
        // button it overlaps.
        UiImageAnimation circle = new UiImageAnimation("circle", true,  true, null);
        circle.setTouchable(Touchable.disabled);

        // The first geometry matches ButBuildCamp's anchor at (0.5, 0.63), so the circle sits over
        // that button. The second geometry moves it up to y 0.80.
        m_uiElements.add(new Element(circle, new ArrayList<>(Arrays.asList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.63f), 8, null, 4, 4),
                new Element.UiElementGeometry(new Vector2(0.5f, 0.80f), 8, null, 4, 4)
        )), Customization.IdElement.CircleBuildCamp));
        m_uiElements.add(new Element(new UiButton("ui_button_upgrade2", "ui_button_upgrade2_pressed", "static_ui", false, UiButton.TypeNotify.Circle, new Vector2(0.043f, 0.13f), 20), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.840f, 0.99f), 4, null, 4, 4)
        )), Customization.IdElement.EButtonUpdate));

        // Eight buttons share the six-slot stack list built above. Adding a geometry there changes
        // the slots open to all eight, not only to one button.
        m_uiElements.add(new Element(RewardButton.create(RewardButton.Type.Invite_1), uiElementGeometryStack, Customization.IdElement.EButtonInvite));
        m_uiElements.add(new Element(RewardButton.create(RewardButton.Type.Speed), uiElementGeometryStack, Customization.IdElement.EButtonSpeed));
        m_uiElements.add(new Element(RewardButton.create(RewardButton.Type.Speed5), uiElementGeometryStack, Customization.IdElement.EButtonSpeed5));
        m_uiElements.add(new Element(RewardButton.create(RewardButton.Type.Invite_5), uiElementGeometryStack, Customization.IdElement.EButtonInvite5));
        m_uiElements.add(new Element(RewardButton.create(RewardButton.Type.Fast_production), uiElementGeometryStack, Customization.IdElement.EButtonFastProduction));
        m_uiElements.add(new Element(RewardButton.create(RewardButton.Type.Fast_craft), uiElementGeometryStack, Customization.IdElement.EButtonFastCraft));
        m_uiElements.add(new Element(RewardButton.create(RewardButton.Type.X3_storage_capacity), uiElementGeometryStack, Customization.IdElement.EButtonX3StorageCapacity));
        m_uiElements.add(new Element(RewardButton.create(RewardButton.Type.Fill_to_full_storage), uiElementGeometryStack, Customization.IdElement.EButtonFillToFullStorage));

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

        // Seven offer buttons share the six right-edge slots in uiElementGeometryRight. Any change
        // to that list affects all of them at once.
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

        m_uiElements.add(new Element(new UiButton("ui_button_ads", "ui_button_ads_pressed", "static_ui"), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(1.0f, 0.115f), 2, null, 18, 16)
        )), Customization.IdElement.EButtonNoAds));
        m_uiElements.add(new Element(new UiButton("ui_button_settings", "ui_button_settings_pressed", "static_ui"), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(1.0f, 0.057f), 2, null, 20, 16)
        )), Customization.IdElement.EButSettings));

        // Debug buttons stack in a column at x 0.940, each 0.040 high, with y stepping 0.048,
        // which leaves a 0.008 gap. The fifteenth button sits at 0.200 + 14 × 0.048 = 0.872.
        // Inserting a button means shifting the y of every button after it.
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
        m_uiElements.add(new Element(new UiTextButton("x10", "button_r", 0.7f), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.940f, 0.872f), 2, new Vector2(0.100f, 0.040f), 16)
        )), Customization.IdElement.EDbgSpeedUp));

        // These four arrow buttons form a cross around x 0.115, y 0.732. Left and right sit 0.055
        // to either side of x 0.115, at the same y. The "^" and "v" buttons sit 0.048 to either
        // side of y 0.732, with "^" at the smaller y.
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

        // EBgWindow is the dimming layer that most window states list first, ahead of their window
        // element.
        m_uiElements.add(new Element(new UiPlain(new Color(0,0,0,0.5f)), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(1.0f, 1.0f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EBgWindow));
        m_uiElements.add(new Element(m_progressBuild,  new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.4f), 8, null, 1, 4)
        )), Customization.IdElement.EProgressBuild));

        // Each resource view has two geometries. The first is a column at x 0.0, stepping 0.0439
        // down the list: gold 0.05195, food 0.09585, wood 0.13975, ore 0.18365. The second is a
        // single row at y 0.069639996, with x at 0.129, 0.375, 0.625 and 0.871. On screen the
        // order is gold, food, wood, ore, not the creation order wood, gold, food, ore.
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

        // The three more-game elements share one label and one geometry. They differ only by their
        // id.
        m_uiElements.add(new Element(new UiIconButton(TR.get(Customization.TRKey.StrMoreGame), Const.textTitleColor), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.964f), 4, new Vector2(0.7f, 0.06f), 4)
        )), Customization.IdElement.EButMoreGame));

        m_uiElements.add(new Element(new UiIconButton(TR.get(Customization.TRKey.StrMoreGame), Const.textTitleColor), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.964f), 4, new Vector2(0.7f, 0.06f), 4)
        )), Customization.IdElement.EButMoreGame2));

        m_uiElements.add(new Element(new UiIconButton(TR.get(Customization.TRKey.StrMoreGame), Const.textTitleColor), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.964f), 4, new Vector2(0.7f, 0.06f), 4)
        )), Customization.IdElement.EButMoreGame3));

        // The same m_craftBuild instance handed to WindowAbility and the tutorial is shown here as
        // ECraftBuild.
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
        // The new-character window uses its own size, 0.91136 × 0.782352, instead of the 0.99 ×
        // 0.8 used by most windows.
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
        // This window is given a null size, as is the daily-reward window, unlike the other
        // windows.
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
        // The worker-control, market, bonfire, smelter and forge windows are 0.95 high instead of
        // 0.8. Their states list only the window itself, with no EBgWindow dimming behind them.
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
        // EBgTine is the only plain built with the extra true argument, and its alpha of 0.35 is
        // lower than the others.
        m_uiElements.add(new Element(new UiPlain(new Color(0, 0, 0, 0.35f), true), new ArrayList<>(Collections.singletonList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(1.0f, 1.0f), Element.ScaleType.IgnoreAspectRatio)
        )), Customization.IdElement.EBgTine));
        // The notify message has two geometries: one at y 0.25 and one at the screen centre.
        m_uiElements.add(new Element(m_messageNotify, new ArrayList<>(Arrays.asList(
                new Element.UiElementGeometry(new Vector2(0.5f, 0.25f), 8, null, 1),
                new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, null, 1)
        )), Customization.IdElement.ELabelNotify));

        // The menu starts in this state (see m_newState at the end), which lists only the opaque
        // black plain.
        m_mapState.put(Customization.IdState.SInit, new MenuState(new ArrayList<>(
                Collections.singletonList(
                        new MenuState.State(Customization.IdElement.EBgBlack, 0))
        )));
        // SGame lists only the settings button.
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
        // This state's list is empty, so switching to it shows no element from this map.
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
        // SLoading is the only state here built with a third argument on a State. It passes false
        // for the black background.
        m_mapState.put(Customization.IdState.SLoading, new MenuState(new ArrayList<>(Arrays.asList(
                new MenuState.State(Customization.IdElement.EBgBlack, 0, false),
                new MenuState.State(Customization.IdElement.ELoading, 0)))));

        m_mapState.put(Customization.IdState.SWindowLocations, new MenuState(new ArrayList<>(Arrays.asList(
                new MenuState.State(Customization.IdElement.EBgWindow, 0),
                new MenuState.State(Customization.IdElement.EWindowLocations, 0)))));
        // Unlike most window states, this state and the four after it list no EBgWindow entry.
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

        // Set last so that the first state switch happens only after every element and state above
        // is registered.
        m_newState = Customization.IdState.SInit;
    }

    /**
     * Holds the five reward timers declared in init. Listeners are attached to them by timer id.
     */
    private RewardTimedHelper m_rewardTimedHelper;

    private UiButton m_hamsterButton;
    private UiButton m_shopButton;
    private UiButton m_questButton;
    private UiButton m_dailyRewardButton;

    private RewardButton m_chestButton;

    /**
     * Visibility and activation are kept as two separate flags. init sets visibility to false and
     * derives activation from the remote settings.
     */
    private boolean m_hamsterButtonVisible;
    private boolean m_hamsterButtonActivate;

    private LinkedList<Integer> m_accrueRewardList;

    private UiMessage m_messageNotify;
    private float m_notifyTime;
    private LinkedList<UiMessage.Notify> m_notifyList;

    private WindowCraftBuild m_craftBuild;
    private WindowCharacter m_windowCharacter;
    private WindowAbility m_windowAbility;
    private WindowShop m_windowShop;
    private WindowUpgradeForGems m_windowUpgradeForGems;
    private UiOffer m_windowOffer;
    private WindowDailyReward m_windowDailyReward;

    private boolean m_flagShowNotifyLocationEnd;

    private UiPlaneCow m_panelPlane;
    private UiPlaneCow m_panelCow;

    private boolean m_rewardAdAvailable;
    private Set<Integer> m_rewardNoAds;
    private boolean m_removeAllAds;

    private WindowAirdropChoice m_windowAirdropChoice;
    private RewardButton m_airdropCallButton;

    private WindowWorkerControl m_windowWorkerControl;
    private WindowMarket m_windowMarket;
    private WindowBonfire m_windowBonfire;
    private WindowForgeSmelter m_windowSmelter;
    private WindowForgeSmelter m_windowForge;

    private UiLabel m_labelDebug;
    private GameTutorial m_gameTutorial;
    private WindowOfflineRevenue m_windowOfflineRevenue;
    private WindowQuest m_windowQuest;
    private WindowLocations m_windowLocations;
    /**
     * Stays -1 when UnitInfo holds no stored value under its key.
     */
    private int m_firstLocationPurchase;

    private UiProgressBuild m_progressBuild;
    private UiResourceView m_resourceWood;
    private UiResourceView m_resourceGold;
    private UiResourceView m_resourceFood;
    private UiResourceView m_resourceOre;

    private WindowsChestBase m_windowsChestBase;
    private WindowResetProgress m_windowsResetProgress;
    private WindowsNewCharacter m_windowsNewCharacter;
    private WindowsLastChance m_windowsLastChance;
    private WindowPremDailyReward m_windowsPremDaily;
    private WindowRate m_windowsRate;
    private WindowsUpdate m_windowUpdate;
    private int m_showUpgradeAbility;
    private WindowMiniGame m_windowMiniGame;
    private WindowMiniGameEnd m_windowMiniGameEnd;
    private WindowExtraWorker m_windowExtraWorker;
    private WindowSocial m_windowSocial;
    private WindowReward m_windowReward;

    /**
     * Counters that init resets to zero on every call.
     */
    private int m_showOfferCounter;
    private int m_showNewCharacterCounter;
    private int m_showChestBaseCounter;
    private int m_showOfferExtraWorkerCounter;
    private int m_showWindowResetProgress;
    private int m_showWindowReward;
}
