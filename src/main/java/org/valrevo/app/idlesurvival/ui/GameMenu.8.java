package org.valrevo.app.idlesurvival.ui;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.app.idlesurvival.game.GameTutorial;
import org.valrevo.utils.BillingEmulator;
import org.valrevo.utils.RemoteSettings;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.Menu;
import org.valrevo.utils.ui.UiLabel;
import org.valrevo.utils.ui.UiTextButton;

public class GameMenu extends Menu {
    private LinkedList<UiMessage.Notify> m_notifyList;

    private UiResourceView m_resourceWood, m_resourceGold, m_resourceFood, m_resourceOre;
    private UiProgressBuild m_progressBuild;
    private WindowCraftBuild m_craftBuild;

    private UiLabel m_labelDebug;
    private WindowAbility m_windowAbility;
    private WindowAirdropChoice m_windowAirdropChoice;
    private WindowDailyReward m_windowDailyReward;

    private WindowQuest m_windowQuest;
    private GameTutorial m_gameTutorial;
    private RewardTimedHelper m_rewardTimedHelper;
    private boolean m_flagPresentNewCharacter = false;
    private BillingEmulator m_billingEmulator = new BillingEmulator();

    public void buyItem(String billingID, Const.ShopType type) {
        // A billing ID, or a missing type, hands the purchase to the billing callback and sets the
        // new-character flag; only a null ID with a type grants goods here.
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
                // Each class chest queues ChestClassUpgradeCount requests for that specialization,
                // all with the flag set to true.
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
                // The newbie chest queues a single request with the flag false, unlike every other
                // chest.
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
                // The premium chest queues one extra Rare request after its
                // ChestPremiumUpgradeCount plain requests.
                Const.UnitInfo.addRequest(Const.CharacterType.Rare, null, true);
                break;
            case GemPack_ad:
                // Checks the timed reward before trying to accrue it, and consumes it with
                // getReward only once accrual succeeds, so a failed accrual leaves it available.
                if (!m_rewardTimedHelper.checkReward(26) || !tryAccrueReward(26, null)) {
                    return;
                }
                m_rewardTimedHelper.getReward(26);
                questAddPart(WindowQuest.Task.GetShopBuy, 1);
                return;
            case GemPack_free:
                // Here getReward both checks and consumes, so the notice and quest progress follow
                // only a granted reward.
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
        // Only the chest cases reach this line; every other case has already returned.
        showChestBaseWindow(type);
    }

    public void questAddPart(WindowQuest.Task task, int count) {
        m_windowQuest.addPart(task, count);
    }

    public void debugCommand(int command) {
        if (command != 5) {
            return;
        }
        // 43200000 = 12 * 60 * 60 * 1000.
        m_windowDailyReward.addDebugTime(43200000L);
    }

    /**
     * Counts rare, epic and legendary roulette variants the map does not yet hold, less one per
     * queued newbie chest. The result can go below zero when more newbie chests are queued than
     * variants remain.
     */
    public int checkNewbie() {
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
        Customization.get().getGame().getMap().getGameState().fillStorageAfterTutor();
        Customization.get().getGame().getMap().getGameState().checkSummonCharacters();
    }

    public int enterPromoCode(String code) {
        int result = 0;
        // Entries have the form "code:dd.MM.yyyy:value" and are separated by '|'. The remote list
        // comes before the config list, so a remote entry wins when both hold the same code.
        String allPromo = RemoteSettings.getStringRemote("Codes", "") + "|" + Customization.getConfig().getString("promo_codes", "");
        int success = -1;
        for (String s : allPromo.split("\\|")) {
            String[] sp = s.split(":");
            // An entry that matches but whose date is not after now is skipped, and the search
            // goes on to later entries.
            if (sp.length == 3 && code.equals(sp[0])) {
                DateFormat format = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
                Date dc;
                try {
                    dc = format.parse(sp[1]);
                } catch (ParseException e) {
                    // a matching code with an unreadable date ends the search
                    break;
                }
                // The date parses to the start of that day, so a code stops working once that day
                // begins.
                if (dc.after(new Date())) {
                    success = Utils.parseInt(sp[2]);
                    break;
                }
            }
        }

        if (success != -1) {
            // A code already stored as redeemed returns 2 before any reward is given.
            if (RemoteSettings.contains("pr_code_" + code)) {
                return 2;
            }
            // codes 3000 and 3001 are accepted without a reward
            if (success != 3000 && success != 3001) {
                switch (success) {
                    case 2100:
                        if (m_adsCallback != null) {
                            // 24 * 60 = 1440. The later cases pass two, three and seven times that
                            // amount.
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
                        // Any value outside the handled ranges ends with result 1. This branch
                        // sets 1 for everything above 200, and each later matching range sets it
                        // back to 0.
                        if (success >= 1 && success <= 200) {
                            showNotifyReward(success, 107, true);
                            result = 0;
                        } else {
                            result = 1;
                        }
                        if (success >= 201 && success <= 250) {
                            // For example, 205 gives (205 - 200) * 5 = 25 of reward 40.
                            showNotifyReward((success - 200) * 5, 40, true);
                            result = 0;
                        }
                        if (success >= 251 && success <= 300) {
                            showNotifyReward(success - 250, 41, true);
                            result = 0;
                        }
                        if (success >= 500 && success <= 549) {
                            // For example, 503 gives (503 - 499) * 500 = 2000 of reward 39.
                            showNotifyReward((success - 499) * 500, 39, true);
                            result = 0;
                        }
                        if (success >= 550 && success <= 600) {
                            showNotifyReward((success - 549) * 50, 39, true);
                            result = 0;
                        }
                        if (success >= 700 && success < 750) {
                            // For example, 712 gives v = 1300 for each of the four airdrop
                            // amounts.
                            int v = (success - 699) * 100;
                            Customization.get().getGame().getMap().addAirdrop(v, v, v, v);
                            result = 0;
                        }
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
                        if (success >= 1000 && success <= 1200) {
                            Customization.get().getGame().getMap().getGameState().createNewCharacter(success - 1000, true);
                            result = 0;
                        }
                        if (success >= 10000 && success <= 10999) {
                            // The tens and hundreds digits select the shop type, and only the
                            // units digit gives the duration. For example, 10034 gives idx 3 and 4
                            // * 24 * 60 = 5760.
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
                        if (success >= 20000 && success <= 29999) {
                            int idx = (success - 20000) / 100;
                            int count = success % 100;
                            // For example, 20305 gives idx 3 and count 5. It is accepted only when
                            // count is positive and idx lies between the ChestsBig and ChestsBase
                            // ordinals.
                            if (count > 0 && idx >= Const.ShopType.ChestsBig.ordinal() && idx <= Const.ShopType.ChestsBase.ordinal()) {
                                buyChest(Const.ShopType.values()[idx], count);
                                result = 0;
                                break;
                            }
                        }
                        break;
                }
            }
            // Codes 2100 to 2103, 3000 and 3001 keep result 0 even when no ads callback is set, so
            // they are still logged and stored as redeemed.
            if (result == 0) {
                Customization.getA().fbEvent("ev_promo_code", "code", code);
                RemoteSettings.putBoolean("pr_code_" + code, true);
            }
        } else {
            result = 1;
        }
        return result;
    }

    /**
     * Only a repeat of the last queued text is dropped; a text that appeared earlier is queued
     * again.
     */
    public void showNotifyMessage(String str) {
        if (m_notifyList.isEmpty() || !str.equals(m_notifyList.getLast().text)) {
            m_notifyList.addLast(new UiMessage.Notify(str));
        }
    }

    public void showNotifyReward(int count, int id, boolean addJar) {
        // Reward notices are always queued, with no duplicate check.
        m_notifyList.addLast(new UiMessage.Notify(count, id, addJar));
    }

    public void setDebugString(String text) {
        m_labelDebug.setText(text);
        // While the debug-mode button is checked, the label's visibility and alignment are left
        // alone.
        if (!((UiTextButton) getElement(Customization.IdElement.EDbgDebugMode).m_actor).isChecked()) {
            // Visibility is changed only on a switch between empty and non-empty text, which is
            // why the current visible state is checked first.
            if (text.isEmpty() && getElement(Customization.IdElement.ELabelDebug).isVisible()) {
                hideElement(Customization.IdElement.ELabelDebug);
                m_labelDebug.setAlignment(1);
            }
            if (!text.isEmpty() && !getElement(Customization.IdElement.ELabelDebug).isVisible()) {
                showElement(Customization.IdElement.ELabelDebug);
                m_labelDebug.setAlignment(4);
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
        if (m_adsCallback != null) {
            // A getSlowDevice value of 1 passes 25; a value of 0 passes 5.
            m_adsCallback.initEngine((Customization.get().getSlowDevice() * 20) + 5);
        }
        return true;
    }
}
