package org.valrevo.app.idlesurvival.ui;

import java.util.LinkedList;
import java.util.Set;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.app.idlesurvival.game.Map;
import org.valrevo.utils.SoundHelper;
import org.valrevo.utils.ui.Menu;

public class GameMenu extends Menu {
    private AirdropHelper m_airdropHelper;
    private UiPlaneCow m_panelCow;
    private UiPlaneCow m_panelPlane;
    private boolean m_removeAllAds = false;
    private Set<Integer> m_rewardNoAds;
    private int m_showChestBaseCounter = 0;
    private int m_showOfferCounter = 0;
    private Const.OfferType m_showOfferType;
    private WindowAirdropChoice m_windowAirdropChoice;
    private WindowDailyReward m_windowDailyReward;
    private WindowMiniGame m_windowMiniGame;
    private WindowMiniGameEnd m_windowMiniGameEnd;
    private UiOffer m_windowOffer;
    private WindowOfflineRevenue m_windowOfflineRevenue;
    private WindowQuest m_windowQuest;
    private WindowPremDailyReward m_windowsPremDaily;

    /**
     * Delays an offer by a countdown. Each call made while both the current and the next state are
     * SGame lowers the counter by one, and the offer opens when it reaches 1 in game. A counter of
     * 3 opens on the second such call. 0 means nothing is pending. Reaching 1 outside the game
     * resets it to 2, so the next in-game call fires it.
     */
    private void processShowOffer() {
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
        // Remote config value with a default of 30. The long is cast to int.
        return (int) Customization.getConfig().getLong("rem_ads_purchase_minutes", 30L);
    }


    public void accrueReward(int idReward) {
        accrueReward(idReward, 0);
    }

    /**
     * For ids 39 to 55, x is the amount shown in the notice, and for 39 it is also the number of
     * gems added. The sound and rewardFinish run for every id, including ids the switch does not
     * handle.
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
                // Both ids restore the parameters taken from the end window and re-enter the mini
                // game.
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
        // Runs after the switch, so the reward is granted before it is reported as finished.
        Customization.get().getGame().getMap().getGameState().rewardFinish(idReward);
        // Quest chest rewards use ids 56 to 106.
        if (idReward >= 56 && idReward <= 106) {
            m_windowQuest.reopenChest(idReward);
        }
    }

    private void accrueOnceOfferReward(Const.ShopType id) {
        // все покупки которые можно сделать только 1 раз
        m_airdropHelper.disableOffer(id);
        // This switches on the enum ordinal, so it depends on the declaration order of ShopType.
        // Reordering the enum changes which reward each offer grants.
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
            // Grants exactly twice the amounts of ordinal 9.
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
                // Grants six characters, ids 37 to 42. Each call writes the same "v2" key built
                // from the enum's string form.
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

    private void accrueOfferReward(Const.ShopType id) {
        // Also ordinal-based. The multipliers compound, so a second call gives runSpeed 1.1 × 1.1
        // = 1.21 times the original value.
        switch (id.ordinal()) {
            case 7 -> {
                Map.GlobalSkill gs_w = Customization.get().getGame().getMap().getGlobalSkill(0);
                gs_w.runSpeed *= 1.1f;
                gs_w.productionSpeed *= 1.1f;
                gs_w.tabSpeed *= 1.3f;
                gs_w.storageCapacity *= 1.2f;
                // A building is built only when the default resource matches this skill slot: slot
                // 0 for res 0, and slot 1 for res 1 or 4.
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
                // The ads callback may be null, so the ad is removed only when one is set.
                if (m_adsCallback != null) {
                    m_adsCallback.removeAd();
                }
            }
            // Ordinals 4 and 5 are handled the same way here and in accrueOnceOfferReward.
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
                // Being a set, a repeated grant adds nothing new.
                m_rewardNoAds.add(9);
            }
            default -> {
            }
        }
    }

    private void accrueHeroUpgradeOffer() {
        WindowCraftBuild.HeroUpgradeOffer ho = Const.UnitInfo.getOfferHeroUpgrade(Customization.get().getGame().getLevelIndex());
        // If no offer is stored for the current level, a default-constructed offer is used.
        if (ho == null) {
            ho = new WindowCraftBuild.HeroUpgradeOffer();
        }
        // HeroUpgradeOffer1 is disabled whichever level's offer was granted.
        m_airdropHelper.disableOffer(Const.ShopType.HeroUpgradeOffer1);
        Customization.get().getGame().getMap().getGameState().upgradeCharacter(ho.variant, ho.level);
        // Resource amounts scale with resCount. A resCount of 2 grants twice the base amounts.
        Customization.get().getGame().getMap().addAirdrop(
                ho.resCount * Const.HeroUpgradeOfferResourceNow,
                ho.resCount * Const.HeroUpgradeOfferResourceNow,
                ho.resCount * Const.HeroUpgradeOfferResourceFoodNow,
                ho.resCount * Const.HeroUpgradeOfferResourceNow);
        buyChest(Const.ShopType.ChestsBig, ho.chest);
    }

    private boolean m_flagPresentNewCharacter = false;

    private void buyCharacter(int id_unit, String offerId) {
        // With a null key nothing is created and nothing is recorded.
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
        // A chest opens at once only when the queue is empty, no base chest is pending, a single
        // chest is bought, and the game screen is active. Otherwise z copies are added to the
        // queue. A z of 0 or less queues nothing, though the sound still plays.
        if (q.isEmpty() && m_showChestBaseCounter <= 0 && z <= 1 && m_currentState == Customization.IdState.SGame) {
            buyItem(null, id);
        } else {
            for (int i = 0; i < z; i++) {
                q.add(id);
            }
            // This sound plays only on the queued path.
            Customization.sound().playFx(SoundHelper.SoundId.SoundGetPaidAirdrop);
        }
    }
}
