package org.valrevo.app.idlesurvival.ui;
import java.util.LinkedList;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.app.idlesurvival.game.GameTutorial;
import org.valrevo.app.idlesurvival.game.WorkerObject;
import org.valrevo.utils.Logger;
import org.valrevo.utils.RemoteSettings;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.Menu;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiTextButton;

/**
 * Routes UI events to windows, the game map, ads, billing and analytics. Window swaps go through
 * setState.
 */
public class GameMenu extends Menu {
    private AirdropHelper m_airdropHelper;
    private GameTutorial m_gameTutorial;

    private WindowShop m_windowShop;
    private WindowsChestBase m_windowsChestBase;

    private WindowCraftBuild m_craftBuild;
    private WindowAbility m_windowAbility;
    private WindowSocial m_windowSocial;
    private UiOffer m_windowOffer;
    private WindowLocations m_windowLocations;
    private WindowQuest m_windowQuest;
    private WindowsNewCharacter m_windowsNewCharacter;
    private WindowRate m_windowsRate;
    private WindowMiniGame m_windowMiniGame;
    private WindowMiniGameEnd m_windowMiniGameEnd;
    private WindowsLastChance m_windowsLastChance;
    private WindowReward m_windowReward;
    private WindowPremDailyReward m_windowsPremDaily;
    private WindowUpgradeForGems m_windowUpgradeForGems;
    private WindowAirdropChoice m_windowAirdropChoice;

    private UiButton m_shopButton;
    private UiButton m_questButton;

    private boolean m_hamsterButtonActivate = false;
    private int m_showChestBaseCounter;
    private int m_showOfferCounter;
    private boolean m_flagShowNotifyLocationEnd = false;

    private float m_notifyTime;

    @Override
    public void event(Customization.IdElement id, Element.EventType t, Variant v, Variant v1) {
        Logger.log("GameMenu", "event id=" + id + " t=" + t + " v=" + v);
        m_gameTutorial.event(id, t, v, v1);

        if (t == Element.EventType.Click) {
            switch (id) {
                case EDbgBuildAll:
                    Customization.get().getGame().getMap().buildAll();
                    m_windowQuest.setLocationComplete();
                    break;

                case TMP_EButtonZoomMinus:
                    Customization.get().getGame().changeView(true);
                    break;

                case TMP_EButtonZoomPlus:
                    Customization.get().getGame().changeView(false);
                    break;

                case EIntro: {
                    Const.UnitInfo.putBoolean("KeyIntroComplete", true);
                    // The intro is marked complete before the level starts, so it is not shown
                    // again.
                    Customization.getA().fbLevelStart(Const.getLevelIndex());
                    startLevel(Const.UnitInfo.getLastLocation());
                }
                break;

                case EShopWindow: {
                    // v picks the target: 1 is the starter pack, 2 is a chest window, 3 is the
                    // offerwall. Other values do nothing.
                    if (v.toInt() == 1) {
                        m_windowOffer.create(Const.OfferType.StarterPack, false);
                        setState(Customization.IdState.SWindowOffer);
                    } else if (v.toInt() == 2) {
                        // v1 must be a valid ordinal of Const.ShopType, or the array index throws.
                        m_windowsChestBase.create(Const.ShopType.values()[v1.toInt()], true);
                        setState(Customization.IdState.SWindowChestBase);
                    } else if (v.toInt() == 3) {
                        if (m_adsCallback != null)
                            m_adsCallback.showOfferwall();
                    }
                }
                break;

                case EButtonStarterPack: {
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

                case EOfflineRevenueWindow:
                    showOfferImmediately(Const.OfferType.PassiveIncomeOffer);
                    break;

                case EWindowSaveLoad: {
                    setState(Customization.IdState.SWindowSaveLoad);
                }
                break;

                case EButtonCraft:
                        // Opens the build menu only when the tutorial accepts this press.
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

                case EButCloseWindow:
                    // SGame is set first so that a rate or social window chosen below replaces it.
                    setState(Customization.IdState.SGame);
                    boolean showAds = true;
                    // A null tag skips the whole ad and prompt decision; the camera restore and
                    // offer counter below still run.
                    if (v.toString() != null) {
                        boolean adShown = false;
                        if (m_adsCallback != null && m_gameTutorial.isComplete()) {
                            boolean intr_craft_v3 = Customization.getConfig().getBoolean("intr_craft_v3", true);
                            boolean intr_craft_exit_v3 = Customization.getConfig().getBoolean("intr_craft_exit_v3", true);
                            boolean intr_shop_exit_v3 = Customization.getConfig().getBoolean("intr_shop_exit_v3", false);
                            boolean intr_upgrade_exit_v3 = Customization.getConfig().getBoolean("intr_upgrade_exit_v3", true);

                            // Whether closing a window shows an interstitial depends on the tag in
                            // v and on remote config flags. With default config, "ability",
                            // "close" and "craft" qualify and "shop" does not, so closing the shop
                            // goes straight to the rate or social check.
                            showAds = v.toString().equals("ability") && intr_upgrade_exit_v3;
                            showAds = showAds || (v.toString().equals("close") && intr_craft_exit_v3) || (v.toString().equals("craft") && intr_craft_v3);
                            showAds = showAds || (v.toString().equals("shop") && intr_shop_exit_v3);

                            // Short-circuit keeps showInterstitialAd from being called unless the
                            // tag qualified; adShown is true only when the callback reports that
                            // an ad was shown.
                            adShown = showAds && m_adsCallback.showInterstitialAd(false);
                        }
                        // rate and social prompts are skipped when an interstitial was shown
                        if (!adShown) {
                            // The rate prompt wins over the social prompt, so at most one of them
                            // opens per close.
                            if(m_windowsRate.checkShow()) {
                                setState(Customization.IdState.SWindowsRate);
                            } else if (m_windowSocial.checkShow()) {
                                setState(Customization.IdState.SWindowSocial);
                            }
                        }
                    }
                    // The camera is restored on every close, whether or not an ad or prompt was
                    // shown.
                    Customization.get().getGame().getMap().restoreCamera();
                    // Any offer countdown above 1 is pushed back up to 15 on every window close,
                    // for example 3 becomes 15; values of 0 or 1 are left as they are so an offer
                    // that is already due is not delayed.
                    if(m_showOfferCounter > 1)  m_showOfferCounter = 15;
                    break;

                case EWindowCharacter:
                    if(v.toInt() == 0) setState(Customization.IdState.SWindowCharacter);
                    else if(v.toInt() == 1) setState(Customization.IdState.SUpgradeAbility);
                    break;
                case EButtonQuest:
                    m_windowQuest.checkNotify();
                    setState(Customization.IdState.SWindowQuest);
                    break;

                case EButtonDailyReward:
                    setState(Customization.IdState.SWindowDailyReward);
                    break;

                case EWindowUpgradeForGems:
                    // v is the gem amount to remove.
                    m_airdropHelper.remGems(v.toInt());
                    break;

                case EButtonUpdate:
                    boolean tutor = true;
                    if(m_gameTutorial.isComplete() && v.toString() != null) {
                        Utils.Pair<Integer, Integer> res = Customization.get().getGame().getMap().getGameState().upgradeCharacter(v.toInt(), v1.toInt(), true);
                        // A positive first value sends the player to the pay-with-gems window with
                        // both values of the pair. In that case the tutorial-gated ability window
                        // below is skipped.
                        if(res.fst > 0) {
                            m_windowUpgradeForGems.setSpec(v.toInt(), v1.toInt(), res.fst, res.snd);
                            setState(Customization.IdState.SWindowUpgradeForGems);
                            tutor = false;
                        }
                    }
                    // This branch is reached while the tutorial is incomplete, when v carries no
                    // tag, or when the upgrade needs no gems. The ability window still opens only
                    // if the tutorial accepts the press.
                    if(tutor) {
                        if (m_gameTutorial.butPress(Customization.IdElement.EButtonUpdate)) {
                            setState(Customization.IdState.SUpgradeAbility);
                            // Scrolls only when a spec index was supplied; the tutorial must also
                            // be complete.
                            if (m_gameTutorial.isComplete() && v.toString() != null)
                                m_windowAbility.scrollToSpec(v.toInt());
                        }
                    }
                    break;

                case EButtonInvite:
                    Customization.get().getGame().getMap().getGameState().rewardButtonClick(1);
                    break;

                case EButtonInvite5:
                    Customization.get().getGame().getMap().getGameState().rewardButtonClick(8);
                    break;

                // While the tutorial says speed-up is free, reward id 6 is used instead of 0.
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
                    // The notify badge picks the default page: null when set, Character otherwise.
                    // A known tag in v then replaces it, and an unknown tag keeps the default.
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
                    LinkedList<Const.ShopType> queue =  Const.UnitInfo.getChestQueue();
                    // The chest window opens only when nothing is pending in
                    // m_showChestBaseCounter. The head is bought before it is removed, so an
                    // exception in buyItem leaves it at the front of the list.
                    if(!queue.isEmpty()&& m_showChestBaseCounter <= 0) {
                        buyItem(null, queue.getFirst());
                        queue.removeFirst();
                    }
                }
                break;

                case EButtonNoAds: {
                    m_windowOffer.create(Const.OfferType.NoAdsForced, false);
                    setState(Customization.IdState.SWindowOffer);
                }
                break;

                case EButtonCall: {
                    // Resource visibility is passed as wood, gold, food, ore, the same order
                    // addAirdrop takes its amounts. With no airdrops left, the shop opens on the
                    // airdrop page instead.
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
                    // Wood, gold and ore get getResCount and food gets getResFoodCount; the
                    // argument order is wood, gold, food, ore.
                    Customization.get().getGame().getMap().addAirdrop(m_windowsPremDaily.getResCount(), m_windowsPremDaily.getResCount(), m_windowsPremDaily.getResFoodCount(), m_windowsPremDaily.getResCount());
                    buyChest(Const.ShopType.ChestsBig, Const.PremiumPackOfferChestEveryDay);
                }
                break;

                case EAirdropChoice: {
                    // 0 opens the airdrop shop; 1 to 4 drop a single resource in addAirdrop order.
                    // Any other value is ignored.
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
                    if(v.toInt() ==0) setState(Customization.IdState.SShopWindow);
                }
                break;

                case EButSettings: {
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

                // v is the number of paid airdrops to add and v1 the gems to add.
                case EWindowResetProgress:
                    m_windowAirdropChoice.addCount(v.toInt(), WindowAirdropChoice.AirdropType.Paid);
                    m_airdropHelper.addGems(v1.toInt());
                    break;

                case EWindowQuest:
                    // v selects the target window and v1 the item to scroll to. For 3, v1 must be
                    // a valid Const.ObjType ordinal. The state is set before scrolling in each
                    // case.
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
                    switch (m_windowReward.getType()) {
                        case Type1: {
                            m_airdropHelper.addGems(50);
                            buyChest(Const.ShopType.ChestsWoodcutter, 1);
                            buyChest(Const.ShopType.ChestsMiner, 1);
                        }
                        break;

                        case Type2: {
                            Const.UnitInfo.putBoolean("KeyTicketReward", true);
                            // The ticket count comes from remote config, defaulting to 5, and is
                            // cast from long to int.
                            m_airdropHelper.addTickets((int)Customization.getConfig().getLong("ticket_reward_tutorial", 5));
                        }
                        break;

                        case Type3: {
                            RemoteSettings.putBoolean("KeyHamsterReward", true);
                            // Clearing the flag together with the stored reward key makes this
                            // reward a one-time grant.
                            m_hamsterButtonActivate = false;
                            Customization.get().getGame().getMap().getGameState().createNewCharacter(44, true);
                        }
                        break;
                    }
                }
                break;

                case EWindowsLastChance: {
                    // True reopens the offer window, and the break leaves the case so the offer is
                    // not disabled. False disables the offer whose index is in v1.
                    if(v.toBoolean()) {
                        setState(Customization.IdState.SWindowOffer);
                        break;
                    }

                    m_airdropHelper.disableOffer(v1.toInt());
                }
                break;

                case EWindowOffer:
                    // The last-chance window is re-armed with the offer index in v before it is
                    // shown.
                    m_windowsLastChance.resetButton(v.toInt());
                    setState(Customization.IdState.SWindowsLastChance);
                    break;

                case EWindowGDPR: {
                    // Stores the current build's version code as the accepted consent version.
                    RemoteSettings.putInteger("gdpr_version", Customization.get().getVersionCode());
                    Customization.getA().fbLoading("9_GDPR");
                }
                break;

                case EWindowMiniGame: {
                    // A negative v applies the mini-game result at once. Otherwise the end window
                    // is shown and the same wakeup and quest handling runs when that window hides
                    // (ordinal 97 below).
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
                    // EButDebug is shown again for the SGame state before switching to it; the
                    // debug toggle below hides EButDebug itself.
                    showElement(Customization.IdElement.EButDebug, Customization.IdState.SGame, 0, true);
                    setState(Customization.IdState.SGame);
                    break;
                }

                case EButDebug: {
                    // Visibility of the zoom-minus button stands for the whole debug panel. The
                    // hide branch also hides EButDebug, while the show branch leaves it as it is.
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
                    // Debug menu indices: top 0, bottom 1, left 2, right 3.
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
                    // The slot key includes the default resource index, so each one has its own
                    // debug save. An empty string is loaded when nothing was saved.
                    Customization.get().getGame().getMap().load(0, false, RemoteSettings.getString("GameState_slot_1_" + Customization.getDefaultRes(), ""));
                }
                break;
                case EDbgSave: {
                    RemoteSettings.putString("GameState_slot_1_" + Customization.getDefaultRes(), Customization.get().getGame().getMap().saveStr());
                }
                break;
                case EDbgReset:
                    // With default resource 0, metadata and quests are reset and the map reloads.
                    // Otherwise an empty state string is loaded.
                    if (Customization.getDefaultRes() == 0) {
                        Const.UnitInfo.resetMeta();
                        Customization.get().getGame().getMap().load();
                        m_windowQuest.reset();
                    } else {
                        Customization.get().getGame().getMap().load(0, false, "");
                    }
                    break;
                case EDbgResetFill:
                    // The filled state is loaded first. Metadata and quests are reset and saved
                    // for resource 0, and pending builds are completed last.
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
                    // The button's checked state, read at click time, sets the map speed-up flag.
                    if (((UiTextButton) getElement(Customization.IdElement.EDbgSpeedUp).m_actor).isChecked()) {
                        Customization.get().getGame().getMap().setSpeedUp(true);
                    } else {
                        Customization.get().getGame().getMap().setSpeedUp(false);
                    }
                break;
                case EDbgDebugMode:
                    // The menu flag, the debug label and the map flag all follow the same checked
                    // state.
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
                    // v equal to 1 restores purchases, but only when a billing callback exists.
                    if(v.toInt() == 1 && m_billingCallback != null) m_billingCallback.restorePurchases();
                    break;

                case EBgTine:
                    // Tapping the background resets the notification timer.
                    m_notifyTime = 0;
                    break;
                case EWindowLocations:
                    // Completing the current location happens only when the end notice is pending
                    // and v1 is 1. These calls read Const.getLevelIndex() before startLevel(v)
                    // runs. startLevel(v) is reached on every click, with or without the notice.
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
            // Inserting or reordering constants in Customization.IdElement shifts these numbers.
            // This switch runs for every event type, including clicks already handled above, so
            // each case checks t itself.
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

            // On hide, a pending quest badge is recomputed.
            case 86:
                if (t == Element.EventType.VisibleChange) {
                    if (!v.toBoolean() && m_questButton.isNotify())
                        m_questButton.updateNotify();
                }
                break;

            // The shop contents are refreshed every time it becomes visible.
            case 43:
                if (t == Element.EventType.VisibleChange && v.toBoolean()) {
                    m_windowShop.refresh();
                }
                break;

            case 66:
                if (t == Element.EventType.VisibleChange && v.toBoolean()) {
                    m_windowsNewCharacter.showEffect();
                }
                break;

            // takeParam is read only after rewardReady() is true, so the wakeup and quest progress
            // run once per finished mini-game. Fishing logs its own end event; every other sleep
            // type is logged as woodcutter.
            case 97:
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

            // Either element drives the banner: shown when it appears and hidden when it hides.
            // This happens only after the tutorial and only with an ads callback.
            case 42:
            case 39:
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

}
