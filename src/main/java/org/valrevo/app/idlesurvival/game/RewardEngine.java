/*
 * Drives the rewarded-ad buttons of the game menu: eight buttons are wrapped as Reward records in
 * a list, indexed by element id in a map, and placed into six screen slots tracked by
 * m_rewardPlace. A button is either an offer, which closes itself after a visible time and counts
 * down in update(dt), or an active reward, whose remaining time comes from GameStateStorage and is
 * counted down one unit per updateSecond call. rewardActivate moves a button from offer to active
 * by stopping its auto-close timer. updateSecond also waits a random delay and then picks a new
 * offer at random among the eligible buttons. hideAll clears every button and slot.
 */
package org.valrevo.app.idlesurvival.game;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.ui.GameMenu;
import org.valrevo.app.idlesurvival.ui.RewardButton;
import org.valrevo.app.idlesurvival.ui.WindowCraftBuild;
import org.valrevo.utils.ui.Element;

public class RewardEngine {
    /**
     * Lookup from element id to its Reward; filled from m_listButton in the constructor, so both
     * hold the same eight objects.
     */
    private final GameMenu m_gameMenu;
    private final Map<Customization.IdElement, Reward> m_mapButton;
    private final ArrayList<Reward> m_listButton;
    /**
     * Seconds left before the next random offer; it decreases by one on each updateSecond call
     * that passes its conditions.
     */
    private float m_timeShowRewardButton;
    /**
     * Lets the extra worker window open once per countdown of the invite reward; it is re-armed
     * when the invite button is hidden or hideAll runs.
     */
    private boolean m_flagShowExtraWorkerOffer;
    /**
     * One flag per screen slot, true while a button occupies it; there are six slots.
     */
    private final boolean[] m_rewardPlace;

    private static class Reward {
        public final RewardButton button;
        public Customization.IdElement idElement;
        public boolean flagVisible;
        /**
         * Cleared when an offer expires unused, which keeps that button out of random picks until
         * every candidate has been used up and the flags are reset.
         */
        public boolean flagInList;
        public float hideTime;
        public boolean flagTimerHideActive;
        public int placeIndex;
        /**
         * Reward type code passed to the menu's availability check; it uses the same code values
         * that rewardActivate receives.
         */
        public int typeRewardInt;

        public Reward(RewardButton button, Customization.IdElement idElement) {
            this.button = button;
            this.idElement = idElement;
            flagVisible = false;
            flagInList = true;
            hideTime = 0;
            flagTimerHideActive = false;
            placeIndex = 0;

            switch (idElement) {
                case EButtonSpeed:
                    typeRewardInt = 0;
                    break;

                case EButtonInvite:
                    typeRewardInt = 1;
                    break;

                case EButtonSpeed5:
                    typeRewardInt = 27;
                    break;

                case EButtonInvite5:
                    typeRewardInt = 8;
                    break;

                case EButtonFastProduction:
                    typeRewardInt = 9;
                    break;

                case EButtonFastCraft:
                    typeRewardInt = 10;
                    break;

                case EButtonX3StorageCapacity:
                    typeRewardInt = 11;
                    break;

                case EButtonFillToFullStorage:
                    typeRewardInt = 12;
                    break;

                default:
                    typeRewardInt = 0;
                    break;
            }
        }
    }

    public RewardEngine(GameMenu gameMenu) {
        m_gameMenu = gameMenu;
        m_mapButton = new HashMap<>();
        m_listButton = new ArrayList<>();
        m_flagShowExtraWorkerOffer = true;
        m_rewardPlace = new boolean[6];

        Arrays.fill(m_rewardPlace, false);

        m_listButton.add(new Reward((RewardButton) gameMenu.getElement(Customization.IdElement.EButtonSpeed).m_actor, Customization.IdElement.EButtonSpeed));
        m_listButton.add(new Reward((RewardButton) gameMenu.getElement(Customization.IdElement.EButtonSpeed5).m_actor, Customization.IdElement.EButtonSpeed5));
        m_listButton.add(new Reward((RewardButton) gameMenu.getElement(Customization.IdElement.EButtonInvite).m_actor, Customization.IdElement.EButtonInvite));
        m_listButton.add(new Reward((RewardButton) gameMenu.getElement(Customization.IdElement.EButtonInvite5).m_actor, Customization.IdElement.EButtonInvite5));
        m_listButton.add(new Reward((RewardButton) gameMenu.getElement(Customization.IdElement.EButtonFastProduction).m_actor, Customization.IdElement.EButtonFastProduction));
        m_listButton.add(new Reward((RewardButton) gameMenu.getElement(Customization.IdElement.EButtonFastCraft).m_actor, Customization.IdElement.EButtonFastCraft));
        m_listButton.add(new Reward((RewardButton) gameMenu.getElement(Customization.IdElement.EButtonX3StorageCapacity).m_actor, Customization.IdElement.EButtonX3StorageCapacity));
        m_listButton.add(new Reward((RewardButton) gameMenu.getElement(Customization.IdElement.EButtonFillToFullStorage).m_actor, Customization.IdElement.EButtonFillToFullStorage));

        for (Reward reward : m_listButton) {
            m_mapButton.put(reward.idElement, reward);
        }

        generateNewTime();
    }

    private void generateNewTime() {
        // Draws a uniform random delay between the configured minimum and maximum show times.
        m_timeShowRewardButton = (float) (Const.RewardButtonShowTimeMin + Math.random() * (Const.RewardButtonShowTimeMax - Const.RewardButtonShowTimeMin));
    }

    private int checkBusyPlaceCount() {
        int count = 0;

        for (int a = 0; a < m_rewardPlace.length; a++) {
            if (m_rewardPlace[a]) {
                count ++;
            }
        }

        return count;
    }

    public void hideAll() {
        // Re-arms the extra worker offer, as hideButton does for the invite button.
        m_flagShowExtraWorkerOffer = true;

        for (Reward reward : m_listButton) {
            m_gameMenu.hideElement(reward.idElement, Customization.IdState.SGame);
            reward.flagVisible = false;
        }

        Arrays.fill(m_rewardPlace, false);
    }

    private void showButton(Reward reward, boolean flagAutoClose, int placeIndex) {
        reward.flagVisible = true;

        if (placeIndex == -1) {
            // With -1 the first free slot is taken; if all six are busy the loop ends at 6, and
            // the clamp below puts the button into slot 5 alongside the button already there.
            for (placeIndex = 0; placeIndex < m_rewardPlace.length; placeIndex++) {
                if (!m_rewardPlace[placeIndex]) {
                    break;
                }
            }
        }

        if (placeIndex >= m_rewardPlace.length) {
            placeIndex = m_rewardPlace.length - 1;
        }

        m_rewardPlace[placeIndex] = true;
        reward.placeIndex = placeIndex;

        m_gameMenu.showElement(reward.idElement, Customization.IdState.SGame, placeIndex, true);

        Const.TypeActivate typeActivate;

        // While the tutorial is unfinished every button is offered free; afterwards the menu
        // decides from the reward type.
        if (!m_gameMenu.getGameTutorial().isComplete()) {
            typeActivate = Const.TypeActivate.Free;
        }
        else {
            typeActivate = m_gameMenu.rewardAvailable(reward.typeRewardInt);
        }

        reward.button.setTypeActivate(typeActivate);
        reward.flagTimerHideActive = flagAutoClose;

        // Offers get a full timer bar (1) and a notice marker; active rewards show neither, since
        // their label is replaced by the remaining time.
        if (flagAutoClose) {
            reward.hideTime = Const.RewardButtonVisibleTime;
            reward.button.setTimer(1);
            m_gameMenu.getElement(reward.idElement).setNotice(Element.NoticeType.Type1, 9);
        }
        else {
            m_gameMenu.getElement(reward.idElement).setNotice(Element.NoticeType.None);
        }

        if (reward.idElement == Customization.IdElement.EButtonSpeed) {
            m_gameMenu.getGameTutorial().setButtonSpeedVisible(true);
        }

        // Only offers get a label here; for active rewards updateSecond writes the countdown text,
        // and FastCraft and FillToFullStorage get no label at all.
        if (!flagAutoClose) {
            return;
        }

        switch (reward.idElement) {
            case EButtonSpeed:
                reward.button.setText("x2");
                break;

            case EButtonSpeed5:
                reward.button.setText("x5");
                break;

            case EButtonInvite:
                reward.button.setText("+1");
                break;

            case EButtonInvite5:
                reward.button.setText("+5");
                break;

            case EButtonFastProduction:
                reward.button.setText("5m");
                break;

            case EButtonX3StorageCapacity:
                reward.button.setText("x3");
                break;
        }
    }

    private void hideButton(Reward reward) {
        reward.flagVisible = false;

        m_gameMenu.hideElement(reward.idElement, Customization.IdState.SGame);
        // Frees the slot recorded in showButton, so a button must have been shown before it is
        // hidden.
        m_rewardPlace[reward.placeIndex] = false;

        if (reward.idElement == Customization.IdElement.EButtonInvite) {
            m_flagShowExtraWorkerOffer = true;
        }
    }

    /**
     * Maps a reward type code to its button. Codes 6 and 7 act like 0 and 1, and unknown codes do
     * nothing. FastCraft (10) and FillToFullStorage (12) have no stored timer in updateSecond, so
     * they are hidden at once. Every other button stays visible with its auto-close timer stopped
     * until updateSecond starts showing its remaining time.
     */
    public void rewardActivate(int typeReward) {
        Reward reward = null;

        switch (typeReward) {
            case 0: {
                reward = m_mapButton.get(Customization.IdElement.EButtonSpeed);
            }
            break;

            case 1: {
                reward = m_mapButton.get(Customization.IdElement.EButtonInvite);
            }
            break;

            case 6: {
                reward = m_mapButton.get(Customization.IdElement.EButtonSpeed);
            }
            break;

            case 27: {
                reward = m_mapButton.get(Customization.IdElement.EButtonSpeed5);
            }
            break;

            case 7: {
                reward = m_mapButton.get(Customization.IdElement.EButtonInvite);
            }
            break;

            case 8: {
                reward = m_mapButton.get(Customization.IdElement.EButtonInvite5);
            }
            break;

            case 9: {
                reward = m_mapButton.get(Customization.IdElement.EButtonFastProduction);
            }
            break;

            case 10: {
                Reward b = m_mapButton.get(Customization.IdElement.EButtonFastCraft);
                hideButton(b);
            }
            break;

            case 11: {
                reward = m_mapButton.get(Customization.IdElement.EButtonX3StorageCapacity);
            }
            break;

            case 12: {
                Reward b = m_mapButton.get(Customization.IdElement.EButtonFillToFullStorage);
                hideButton(b);
            }
            break;
        }

        if (reward != null) {
            reward.flagTimerHideActive = false;
            // A negative timer value is used here and in updateSecond to hide the timer bar while
            // the button shows a countdown instead.
            reward.button.setTimer(-1);
        }
    }

    public void update(float dt) {
        for (Reward reward : m_listButton) {
            // Only visible offers count down; active rewards are handled once per second in
            // updateSecond.
            if (reward.flagTimerHideActive && reward.flagVisible) {
                reward.hideTime -= dt;
                // The bar shows the fraction of visible time left; with a visible time of 10 s,
                // after 4 s it shows 0.6.
                reward.button.setTimer(reward.hideTime / Const.RewardButtonVisibleTime);

                if (reward.hideTime <= 0) {
                    hideButton(reward);
                    // An expired offer drops out of the random pool, so a different button is
                    // chosen next time.
                    reward.flagInList = false;
                }
            }
        }
    }

    public void changeTicketsCount() {
        for (Reward reward : m_listButton) {
            // Refreshes the activation type only for buttons that are currently offered, because
            // active rewards keep their countdown state.
            if (reward.flagTimerHideActive && reward.flagVisible) {
                if (!m_gameMenu.getGameTutorial().isComplete()) {
                    reward.button.setTypeActivate(Const.TypeActivate.Free);
                }
                else {
                    reward.button.setTypeActivate(m_gameMenu.rewardAvailable(reward.typeRewardInt));
                }
            }
        }
    }

    public void updateSecond(boolean flagHearts, boolean flagSpeed, boolean flagSleep, boolean flagCraftTrade, WindowCraftBuild windowCraftBuild, GameStateStorage storage) {
        // Each call consumes one unit of every stored reward timer, so the stored values are read
        // as seconds when formatted below.
        for (Reward reward : m_listButton) {
            Float time = null;

            // FastCraft and FillToFullStorage have no stored timer, so time stays null and this
            // whole step is skipped for them.
            switch (reward.idElement) {
                case EButtonSpeed: {
                    time = storage.m_data.m_timeRewardSpeedUp;
                }
                break;

                case EButtonSpeed5: {
                    time = storage.m_data.m_timeRewardSpeedUp5;
                }
                break;

                case EButtonInvite: {
                    time = storage.m_data.m_timeRewardInvite;
                }
                break;

                case EButtonInvite5: {
                    time = storage.m_data.m_timeRewardInvite5;
                }
                break;

                case EButtonFastProduction: {
                    time = storage.m_data.m_timeRewardFastProduction;
                }
                break;

                case EButtonX3StorageCapacity: {
                    time = storage.m_data.m_timeRewardX3Capacity;
                }
                break;
            }

            if (time != null && time > 0) {
                time --;

                // The decremented value is written back to the same storage field it was read
                // from.
                switch (reward.idElement) {
                    case EButtonSpeed: {
                        storage.m_data.m_timeRewardSpeedUp = time;
                    }
                    break;

                    case EButtonSpeed5: {
                        storage.m_data.m_timeRewardSpeedUp5 = time;
                    }
                    break;

                    case EButtonInvite: {
                        storage.m_data.m_timeRewardInvite = time;
                    }
                    break;

                    case EButtonInvite5: {
                        storage.m_data.m_timeRewardInvite5 = time;
                    }
                    break;

                    case EButtonFastProduction: {
                        storage.m_data.m_timeRewardFastProduction = time;
                    }
                    break;

                    case EButtonX3StorageCapacity: {
                        storage.m_data.m_timeRewardX3Capacity = time;
                    }
                    break;
                }

                // A timer that reaches 0 on this call hides its button straight away.
                if (time <= 0) {
                    hideButton(reward);
                }
                else {
                    // A running timer shows its button without auto-close, for example after a
                    // reload, when the storage already holds remaining time.
                    if (!reward.flagVisible) {
                        showButton(reward, false, -1);
                    }

                    int val = (int) (float)time;
                    // Formats whole seconds as minutes and seconds, so 125 becomes "2:05".
                    String text = String.format(Locale.ENGLISH, "%d:%02d", val / 60, val % 60);
                    reward.button.setTimer(-1);
                    reward.button.setText(text);
                    m_gameMenu.getElement(reward.idElement).setNotice(Element.NoticeType.None);

                    // When under 2 seconds of the invite reward remain, the extra worker window
                    // opens once; the flag blocks it until the invite button is hidden again.
                    if (reward.idElement == Customization.IdElement.EButtonInvite && val < 2 && m_flagShowExtraWorkerOffer) {
                        m_flagShowExtraWorkerOffer = false;
                        m_gameMenu.showWindowExtraWorker(2);
                    }
                }
            }
        }

        // проверить кнопку ускорения игры
        if (!m_gameMenu.getGameTutorial().isComplete() && windowCraftBuild.getItem(Const.ObjType.Axe).getLevel() > 0 && windowCraftBuild.getItem(Const.ObjType.Tower).getLevel() < 1) {
            // This branch covers only the tutorial stretch after the axe is crafted and before the
            // tower is built: the speed button is forced into slot 1 whenever an ad is ready, and
            // its hide time becomes 60 instead of the configured visible time.
            if (m_gameMenu.rewardAdReady()) {
                Reward reward = m_mapButton.get(Customization.IdElement.EButtonSpeed);

                if (!reward.flagVisible) {
                    showButton(reward, true, 1);
                    reward.hideTime = 60;
                }
            }
        }
        else {
            // Outside that tutorial stretch, the random offer delay only runs while an ad is ready
            // and flagHearts is set.
            if (m_gameMenu.rewardAdReady() && flagHearts) {
                m_timeShowRewardButton -= 1;

                if (m_timeShowRewardButton <= 0) {
                    // A new delay is drawn each time this timer expires, even when no button ends
                    // up being shown.
                    generateNewTime();

                    // New offers are made only while fewer than three of the six slots are in use.
                    if (checkBusyPlaceCount() < 3) {
                        // At most ten attempts are made. An attempt that finds no candidate resets
                        // the pool and tries again, so if the reset still leaves no candidate, for
                        // example because every eligible button is visible, nothing is shown this
                        // time.
                        int trySelect = 10;

                        for (; ; ) {
                            if (trySelect <= 0) {
                                break;
                            }

                            trySelect--;

                            ArrayList<Customization.IdElement> list = new ArrayList<>();

                            for (Reward reward : m_listButton) {
                                if (!reward.flagVisible && reward.flagInList) {
                                    boolean add = true;

                                    // ordinals of Customization.IdElement
                                    switch (reward.idElement.ordinal()) {
                                        // A case only lowers add to false, and ids matching no
                                        // case stay eligible. The gates use the tutorial state,
                                        // flagSpeed, flagCraftTrade and flagSleep, with flagSleep
                                        // blocking its case when it is set.
                                        case 14:
                                        case 68: {
                                            if (!m_gameMenu.getGameTutorial().isComplete()) {
                                                add = false;
                                            }
                                        }
                                        break;

                                        case 69:
                                        case 72: {
                                            if (!flagSpeed || !m_gameMenu.getGameTutorial().isComplete()) {
                                                add = false;
                                            }
                                        }
                                        break;

                                        case 70: {
                                            if (!flagCraftTrade || !m_gameMenu.getGameTutorial().isComplete()) {
                                                add = false;
                                            }
                                        }
                                        break;

                                        case 71: {
                                            if (flagSleep || !m_gameMenu.getGameTutorial().isComplete()) {
                                                add = false;
                                            }
                                        }
                                        break;
                                    }

                                    if (add) {
                                        list.add(reward.idElement);
                                    }
                                }
                            }

                            if (list.isEmpty()) {
                                // Once every eligible button has been used up, all of them return
                                // to the pool for the next attempt.
                                for (Reward reward : m_listButton) {
                                    reward.flagInList = true;
                                }
                            } else {
                                // The index runs 0..size-1, so every entry is picked with equal
                                // odds. With 3 entries the odds are 1/3 each.
                                Customization.IdElement elementId = list.get(Math.min((int) (Math.random() * list.size()), list.size() - 1));
                                // The chosen button is shown as an auto-closing offer in the first
                                // free slot, which ends the attempts.
                                showButton(m_mapButton.get(elementId), true, -1);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
}
