package org.valrevo.app.idlesurvival.ui;
import java.util.LinkedList;
import java.util.Set;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.app.idlesurvival.game.GameStateStorage;
import org.valrevo.app.idlesurvival.game.GameTutorial;
import org.valrevo.utils.BillingEmulator;
import org.valrevo.utils.HamsterKombat;
import org.valrevo.utils.Logger;
import org.valrevo.utils.SoundHelper;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.Menu;
import org.valrevo.utils.ui.UiButton;

public class GameMenu extends Menu {

    private LinkedList<UiMessage.Notify> m_notifyList;
    private float m_notifyTime = 0;
    private LinkedList<Integer> m_accrueRewardList;
    private UiMessage m_messageNotify;

    private GameTutorial m_gameTutorial;
    private AirdropHelper m_airdropHelper;
    private RewardTimedHelper m_rewardTimedHelper;

    private WindowCraftBuild m_craftBuild;
    private WindowShop m_windowShop;
    private WindowAirdropChoice m_windowAirdropChoice;
    private boolean m_rewardAdAvailable;
    private boolean m_removeAllAds;
    private int m_firstLocationPurchase;

    private UiOffer m_windowOffer;
    private WindowDailyReward m_windowDailyReward;

    private boolean m_flagInitComplete = false;
    private boolean m_flagLoadingComplete = true;

    private Set<Integer> m_rewardNoAds;
    private WindowPremDailyReward m_windowsPremDaily;

    private boolean m_hamsterButtonVisible;
    private boolean m_hamsterButtonActivate;
    private UiButton m_hamsterButton;
    private HamsterKombat m_hamsterKombat;

    private boolean m_flagPresentNewCharacter = false;

    private int m_showChestBaseCounter;
    private int m_showNewCharacterCounter;
    private int m_showOfferExtraWorkerCounter;
    private int m_showUpgradeAbility;
    private int m_showWindowResetProgress;
    private int m_showWindowReward;

    private BillingEmulator m_billingEmulator = new BillingEmulator();

    // Per-frame update: notifications, queued rewards, billing and ad results, delayed windows.
    @Override
    protected void process() {
        if (m_flagInitComplete && m_flagLoadingComplete) {
            if (m_hamsterKombat != null) {
                if (!m_hamsterButtonActivate) m_hamsterButtonActivate = true;
                if (Customization.getDefaultRes() == 100) {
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
                        m_notifyTime = notify.text.length() > 40 ? 4.5f : 2;
                        anim = 0;
                    } else {
                        m_notifyTime = 2.5f;
                        anim = 1;
                    }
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
            if (!m_accrueRewardList.isEmpty()) {
                Integer reward = m_accrueRewardList.getFirst();
                m_accrueRewardList.removeFirst();
                accrueReward(reward);
            }
            if (Customization.getDefaultRes() <= 5 && Customization.getDefaultRes() != 100) {
                m_rewardTimedHelper.process();
                m_airdropHelper.process();
                m_gameTutorial.update(0.5f);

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
                                    if (!Const.UnitInfo.getBoolean("v2" + billing.item, false)) {
                                        int hero = Customization.ShopTypeToVariant.get(elem.type);
                                        if (m_flagPresentNewCharacter)
                                            Customization.sound().playFx(SoundHelper.SoundId.SoundCharactersBuy);
                                        buyCharacter(hero, "v2" + billing.item);
                                    }
                                    break;
                                case AdsAll:
                                    m_removeAllAds = true;
                                    if (m_adsCallback != null) m_adsCallback.removeAd();
                                    break;
                                case AdsForced:
                                    if (m_adsCallback != null) m_adsCallback.removeAd();
                                    break;
                                case RvX2Speed:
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
                            if (!Const.UnitInfo.getBoolean("once_v2" + billing.item, false)) {
                                accrueOnceOfferReward(elem.type);
                                Const.UnitInfo.putBoolean("once_v2" + billing.item, true);
                                flagAds = true;
                            }
                            accrueOfferReward(elem.type);
                            if (flagAds && m_adsCallback != null) {
                                int removed = getRemoveAdsPurchase();
                                if (removed < 0) m_adsCallback.removeAd();
                                if (removed > 0) m_adsCallback.removeAd(removed);
                            }
                            break;
                        case ItemsAvailable:
                            if (m_billingCallback != null) {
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
                                if (result.param >= 56 && result.param <= 106) {
                                    Customization.getA().fbEvent("ad_reward_quest_chest", result.revenue);
                                    Customization.getA().fbRewardFinish("quest_chest", false, result.revenue);
                                }
                                accrueReward(result.param);
                                break;
                            case AdIntrFinish:
                                showWindowOffer(Const.OfferType.NoAdsForced, 2);
                                break;
                            case AdOfferwallFinish:
                                m_airdropHelper.addGems(result.param);
                                break;
                        }
                    }
                    boolean rewardAd = m_adsCallback.rewardAdReady();
                    if (m_rewardAdAvailable != rewardAd) {
                        m_rewardAdAvailable = rewardAd;
                        changeRewardAvailable();
                    }
                    if (rewardAd && m_gameTutorial.isComplete()) m_windowDailyReward.login();
                }

                if (m_windowDailyReward.checkShow() && (Customization.getCurLocation() != 0 || m_craftBuild.getItem(Const.ObjType.Workbench).getLevel() >= 2)
                        && m_currentState == Customization.IdState.SGame && m_newState == Customization.IdState.SGame) {
                    setState(Customization.IdState.SWindowDailyReward);
                }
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

                if (m_windowsPremDaily.checkShow() && m_currentState == Customization.IdState.SGame) {
                    setState(Customization.IdState.SWindowPremDailyReward);
                }

                if (m_currentState == Customization.IdState.SGame && m_showChestBaseCounter <= 0 && Customization.getDefaultRes() < 5) {
                    GameStateStorage.DiffRequest reqUpgrade = Const.UnitInfo.getRequest();
                    if (reqUpgrade != null && m_showUpgradeAbility++ >= 1) {
                        m_showUpgradeAbility = 0;
                        Const.UnitInfo.remRequest();
                        Customization.get().getGame().getMap().getGameState().upgradeAbility(0, reqUpgrade, Const.UnitInfo.getRequest() == null);
                    }
                }

                if (m_currentState == Customization.IdState.SGame && Customization.getDefaultRes() < 5 && !Const.UnitInfo.getRewardQueue().isEmpty()) {
                    Utils.Pair pair = (Utils.Pair) Const.UnitInfo.getRewardQueue().pollFirst();
                    accrueReward((Integer) pair.fst, (Integer) pair.snd);
                }
            } else {
                processShowOffer();
            }
        }
    }

}
