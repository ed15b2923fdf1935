/*
 * Tracks the player's tickets and gems and runs a set of timed shop offers, one OfferItem per
 * offer type, keeping counters and offer state in Const.UnitInfo. update() rebuilds the offer map
 * from Customization.getDefaultRes(), and process() is then called repeatedly to advance each item
 * through its mode machine. showOffer() and disableOffer() act on the same map. Trigger flags, the
 * six shared button slots and the starter-pack show time live on the outer class, so every inner
 * OfferItem reads and writes them directly. An offer only starts once its trigger holds and the
 * menu reports that its window was shown.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.utils.TimeUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.BaseObject;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.app.idlesurvival.game.GameTutorial;
import org.valrevo.utils.SoundHelper;
import org.valrevo.utils.TR;

public class AirdropHelper {
    private final WindowShop m_windowShop;
    private final GameTutorial m_gameTutorial;
    private final UiOffer m_windowsOffer;
    private final WindowUpgradeForGems m_windowUpgradeForGems;
    /**
     * The trigger flags below start false and are set only by showOffer().
     * OfferItem.checkTrigger() reads them, so one showOffer() call lets that offer start on a
     * later process() tick.
     */
    private boolean m_x2ProductionOfferTrigger;
    private boolean m_heroUpgradeOfferTrigger;
    private boolean m_x2ProductionOfferTrigger1;
    private boolean m_buildOffer0Trigger;
    private boolean m_buildOffer1Trigger;
    private boolean m_buildOffer4Trigger;
    private boolean m_starterPack0Trigger;
    private boolean m_starterPack1Trigger;
    private boolean m_eventOfferTrigger;
    /**
     * Six on-screen slots for offer buttons, shared by all items. showButton() claims the lowest
     * free slot and hideButton() frees it.
     */
    private final boolean[] m_buttonPlace;
    private boolean m_starterPackBought;
    /**
     * Time in ms when the starter pack first started running, persisted under
     * OFFER_PREM_PACK_TRIGGER_TIME. It is 0 until then, and the PremiumPack trigger uses it.
     */
    private long m_starterPackShowTime;
    private final static String OFFER_PREM_PACK_TRIGGER_TIME = "OfferPremPackTriggerTime_v2";
    private final static String OFFER_VISIBLE = "OfferMode_v2";
    private final static String OFFER_TIME = "OfferTime_v2";
    private final static String TICKETS_COUNT = "TicketsCount";
    private final static String GEMS_COUNT = "GemsCount";
    private int m_ticketsCount;
    private int m_GemsCount;
    /**
     * Starts empty and is only filled by update(), so process(), showOffer() and disableOffer() do
     * nothing until update() has run.
     */
    private final Map<Const.OfferType, OfferItem> m_mapOffer;

    public AirdropHelper(WindowShop windowShop, GameTutorial gameTutorial, UiOffer windowsOffer, WindowUpgradeForGems windowUpgradeForGems) {
        m_windowShop = windowShop;
        m_gameTutorial = gameTutorial;
        m_windowsOffer = windowsOffer;
        m_windowUpgradeForGems = windowUpgradeForGems;
        m_x2ProductionOfferTrigger = false;
        m_heroUpgradeOfferTrigger = false;
        m_x2ProductionOfferTrigger1 = false;
        m_buildOffer0Trigger = false;
        m_buildOffer1Trigger = false;
        m_buildOffer4Trigger = false;
        m_starterPack0Trigger = false;
        m_starterPack1Trigger = false;
        m_eventOfferTrigger = false;
        m_buttonPlace = new boolean[6];
        Arrays.fill(m_buttonPlace,false);
        m_starterPackBought = false;
        // Counters and the starter-pack time are restored from storage and pushed to the views at
        // once, so the shop shows saved values before any offer exists.
        m_starterPackShowTime = Const.UnitInfo.getLong(OFFER_PREM_PACK_TRIGGER_TIME, 0);
        m_ticketsCount = Const.UnitInfo.getInteger(TICKETS_COUNT, 0);
        m_GemsCount = Const.UnitInfo.getInteger(GEMS_COUNT, 0);

        viewGemsCount();
        viewTicketsCount();

        m_mapOffer = new HashMap<>();
    }

    private void viewTicketsCount() {
        m_windowShop.setTicketsCount(m_ticketsCount);
    }

    public int getTicketsCount(){
        return m_ticketsCount;
    }

    /**
     * Adds to the stored ticket count, saves it, refreshes the shop label and tells the menu to
     * re-check reward availability. No bounds check is made on add.
     */
    public void addTickets(int add){
        m_ticketsCount += add;

        Const.UnitInfo.putInteger(TICKETS_COUNT, m_ticketsCount);
        viewTicketsCount();

        Customization.sound().playFx(SoundHelper.SoundId.SoundGetPaidAirdrop);

        Customization.get().getGameMenu().changeRewardAvailable();
    }

    /**
     * Refuses and returns false, with no saving, sound or event, when fewer than rem tickets are
     * held. For example, with 3 tickets remTickets(5) returns false and the count stays 3.
     */
    public boolean remTickets(int rem){
        if(m_ticketsCount < rem) return false;

        m_ticketsCount -= rem;
        if(m_ticketsCount < 0) m_ticketsCount = 0;

        Const.UnitInfo.putInteger(TICKETS_COUNT, m_ticketsCount);
        viewTicketsCount();

        Customization.sound().playFx(SoundHelper.SoundId.SoundAbilityUpgrade);

        Customization.get().getGameMenu().changeRewardAvailable();

        Customization.getA().fbEvent("ev_ticket_spend");

        return true;
    }

    /**
     * Gem counts are shown in two places, the shop and the upgrade-for-gems window, so both are
     * refreshed together.
     */
    private void viewGemsCount() {
        m_windowShop.setGemsCount(m_GemsCount);
        m_windowUpgradeForGems.setGemsCount(m_GemsCount);
    }

    public int getGemssCount(){
        return m_GemsCount;
    }

    public void addGems(int add){
        m_GemsCount += add;

        Const.UnitInfo.putInteger(GEMS_COUNT, m_GemsCount);
        viewGemsCount();

        Customization.sound().playFx(SoundHelper.SoundId.SoundGetPaidAirdrop);
    }

    /**
     * No balance check is made here; the result is clamped at zero before saving. For example, 5
     * gems minus 8 gives 0.
     */
    public void remGems(int rem){
        m_GemsCount -= rem;

        if(m_GemsCount < 0) m_GemsCount = 0;

        Const.UnitInfo.putInteger(GEMS_COUNT, m_GemsCount);
        viewGemsCount();

        Customization.sound().playFx(SoundHelper.SoundId.SoundAbilityUpgrade);
    }

    /**
     * Each call disposes every current item, hiding its button and clearing the starter-pack shop
     * entry, then builds new items. The new items reload their mode and start time from storage,
     * so offer progress carries over.
     */
    public void update() {
        for(OfferItem item: m_mapOffer.values()) item.dispose();
        m_mapOffer.clear();

        Const.OfferType[] list;

        // The resource variant picks which offer types exist. Variant 100 gets an empty list, so
        // no offers are processed.
        switch (Customization.getDefaultRes()) {
            case 1:
                list = new Const.OfferType[]{
                        Const.OfferType.StarterPack1,
                        Const.OfferType.PremiumPack,
                        Const.OfferType.X2ProductionOffer1,
                        Const.OfferType.BuildOffer1,
                        Const.OfferType.EventOffer,
                        Const.OfferType.HeroUpgradeOffer
                };
                break;
            case 2:
            case 3:
                list = new Const.OfferType[]{
                        Const.OfferType.StarterPack1,
                        Const.OfferType.PremiumPack,
                        Const.OfferType.X2ProductionOffer1,
                        Const.OfferType.HeroUpgradeOffer
                };
                break;
            case 4:
                list = new Const.OfferType[]{
                        Const.OfferType.BuildOffer4,
                        Const.OfferType.HeroUpgradeOffer
                };
                break;
            case 100:
                list = new Const.OfferType[]{};
                break;
            default:
                list = new Const.OfferType[]{
                        Const.OfferType.StarterPack,
                        Const.OfferType.PremiumPack,
                        Const.OfferType.X2ProductionOffer,
                        Const.OfferType.BuildOffer,
                        Const.OfferType.HeroUpgradeOffer
                };
                break;
        }

        for(Const.OfferType type: list) m_mapOffer.put(type, new OfferItem(type));
    }

    /**
     * All items share one timestamp per tick, so timers compare against the same now.
     */
    public void process() {
        long now = TimeUtils.millis();

        for(OfferItem item: m_mapOffer.values()) item.process(now);
    }

    /**
     * Maps a purchased shop product to its offer type. Several products can share one offer; for
     * example, the week and month premium packs both close PremiumPack. Any other product value
     * leaves offerType null.
     */
    public void disableOffer(Const.ShopType type){
        Const.OfferType offerType = null;

        switch(type) {
            case StarterPack:
                offerType = Const.OfferType.StarterPack;
                break;
            case StarterPack1:
                offerType = Const.OfferType.StarterPack1;
                break;
            case PremiumPackWeek:
            case PremiumPackMonth:
                offerType = Const.OfferType.PremiumPack;
                break;
            case X2ProductionOffer:
                offerType = Const.OfferType.X2ProductionOffer;
                break;
            case X2ProductionOffer1:
                offerType = Const.OfferType.X2ProductionOffer1;
                break;
            case HeroUpgradeOffer1:
            case HeroUpgradeOffer2:
            case HeroUpgradeOffer3:
            case HeroUpgradeOffer4:
            case HeroUpgradeOffer5:
                offerType = Const.OfferType.HeroUpgradeOffer;
                break;
            case BuildOffer:
                offerType = Const.OfferType.BuildOffer;
                break;
            case BuildOffer1:
                offerType = Const.OfferType.BuildOffer1;
                break;
            case BuildOffer4:
                offerType = Const.OfferType.BuildOffer4;
                break;
            case EventOffer:
                offerType = Const.OfferType.EventOffer;
                break;
        }

        disableOffer(offerType);
    }

    /**
     * Ids at or past the enum size are ignored. Otherwise the id is taken as the OfferType
     * ordinal.
     */
    public void disableOffer(int offerId){
        if(offerId >= Const.OfferType.values().length) return;
        disableOffer(Const.OfferType.values()[offerId]);
    }

    /**
     * Only marks the item as disabling (mode 4); the button and map object are removed on the next
     * process() tick. Buying the starter pack also sets m_starterPackBought, which makes the
     * PremiumPack trigger true.
     */
    public void disableOffer(Const.OfferType type){
        OfferItem item = m_mapOffer.get(type);
        if(item != null) item.disable();

        if(type == Const.OfferType.StarterPack) m_starterPackBought = true;
    }

    /**
     * Sets the offer's trigger flag even when its window is not opened now, so a mode-0 item
     * starts on the next tick. A HeroUpgradeOffer outside mode 0 is reset to 0 and its interval
     * restarted. Returns NotShow when the type has no item.
     */
    public Const.ShowResult showOffer(Const.OfferType type){
        OfferItem item = m_mapOffer.get(type);
        if(item != null) {
            if(type == Const.OfferType.X2ProductionOffer) m_x2ProductionOfferTrigger = true;

            if(type == Const.OfferType.HeroUpgradeOffer) {
                if (item.m_offerMode != 0) {
                    item.m_offerMode = 0;
                    m_windowsOffer.resetInterval(type);
                }

                m_heroUpgradeOfferTrigger = true;
            }
            if(type == Const.OfferType.X2ProductionOffer1) m_x2ProductionOfferTrigger1 = true;
            if(type == Const.OfferType.BuildOffer) m_buildOffer0Trigger = true;
            if(type == Const.OfferType.BuildOffer1) m_buildOffer1Trigger = true;
            if(type == Const.OfferType.BuildOffer4) m_buildOffer4Trigger = true;
            if(type == Const.OfferType.StarterPack) m_starterPack0Trigger = true;
            if(type == Const.OfferType.StarterPack1) m_starterPack1Trigger = true;
            if(type == Const.OfferType.EventOffer) m_eventOfferTrigger = true;

            // The window opens here only if the item is already running (mode 1).
            return item.show();
        }

        return Const.ShowResult.NotShow;
    }

    /**
     * Inner class, so every item shares the outer trigger flags, button slots and starter-pack
     * state. Mode moves 0 to 1 when triggered, 1 to 2 when time runs out, then 2 to 3, with
     * disable() forcing 4 and process() taking 4 to 5.
     */
    public class OfferItem {
        private final Const.OfferType m_offerType;
        /**
         * Duration of a run in ms, counted from m_offerLastTime.
         */
        private final long m_offerTime;
        // 0 - waiting for trigger, 1 - running, 2 - expired, 3 - last chance shown, 4 - disabling, 5 - disabled
        private int m_offerMode;
        private long m_offerLastTime;
        private boolean m_buttonIsVisible;
        private boolean m_shopIsVisible;
        /**
         * Slot this item holds in m_buttonPlace, or -1 when it never got one.
         */
        private int m_placeButtonIndex = -1;
        private final Customization.IdElement m_butId;
        private final UiOfferButton m_offerButton;

        public OfferItem(Const.OfferType type){
            m_offerType = type;

            // Durations are in hours in Const and converted to ms. For example, a value of 2 gives
            // 2 × 3,600,000 = 7,200,000 ms. Build offers have no menu button (m_butId null) and
            // use a map object instead.
            switch (type) {
                case StarterPack:
                    m_offerTime = 3600*1000L*Const.StarterPackOfferTime;
                    m_butId = Customization.IdElement.EButtonStarterPack;
                    break;
                case StarterPack1:
                    m_offerTime = 3600*1000L*Const.StarterPackOfferTime;
                    m_butId = Customization.IdElement.EButtonStarterPack1;
                    break;
                case PremiumPack:
                    m_offerTime = 3600*1000L*Const.PremiumPackOfferTime;
                    m_butId = Customization.IdElement.EButtonPremiumPack;
                    break;
                case X2ProductionOffer:
                    m_offerTime = 3600*1000L*Const.X2ProductionOfferTime;
                    m_butId = Customization.IdElement.EButtonX2ProductionOffer;
                    break;
                case HeroUpgradeOffer:
                    m_offerTime = 3600*1000L*Const.HeroUpgradeOfferTime;
                    m_butId = Customization.IdElement.EButtonHeroUpgradeOffer;
                    break;
                case X2ProductionOffer1:
                    m_offerTime = 3600*1000L*Const.X2ProductionOfferTime;
                    m_butId = Customization.IdElement.EButtonX2ProductionOffer1;
                    break;
                case BuildOffer:
                case BuildOffer1:
                case BuildOffer4:
                    m_offerTime = 3600*1000L*Const.BuildOfferTime;
                    m_butId = null;
                    break;
                case EventOffer:
                    m_offerTime = 3600*1000L*Const.EventOfferTime;
                    m_butId = Customization.IdElement.EButtonEventOffer;
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + type);
            }

            // The button actor is looked up once and cast to UiOfferButton, so the menu element
            // for m_butId must hold one.
            if(m_butId != null) {
                m_offerButton = (UiOfferButton) Customization.get().getGameMenu().getElement(m_butId).m_actor;
            } else m_offerButton = null;

            // Mode and start time are stored per offer, using the prefix plus the type's string
            // form as the key.
            m_offerMode = Const.UnitInfo.getInteger(OFFER_VISIBLE+m_offerType, 0);
            m_offerLastTime = Const.UnitInfo.getLong(OFFER_TIME+m_offerType, 0);
            
            // A saved starter pack with a non-zero mode but no saved show time counts as bought,
            // so PremiumPack can still trigger.
            if (m_offerType == Const.OfferType.StarterPack && m_starterPackShowTime <= 0 && m_offerMode > 0) m_starterPackBought = true;

            m_buttonIsVisible = false;
            m_shopIsVisible = false;

            // A HeroUpgradeOffer with no upgrade data for the current level falls back to waiting.
            // This is not saved here.
            if (m_offerType == Const.OfferType.HeroUpgradeOffer){
                if (Const.UnitInfo.getOfferHeroUpgrade(Customization.get().getGame().getLevelIndex()) == null){
                    m_offerMode = 0;
                }
            }
        }

        private boolean checkTrigger(long now){
            boolean res = false;

            switch (m_offerType) {
                case StarterPack:
                    res = m_starterPack0Trigger;
                    break;
                case StarterPack1:
                    res = m_starterPack1Trigger;
                    break;
                case PremiumPack:
                    // Premium pack opens once the starter pack is bought, or more than 15 minutes
                    // (900,000 ms) after the starter pack first ran. For example, a show time of
                    // 1,000,000 qualifies only when now exceeds 1,900,000.
                    res = (m_starterPackBought || (m_starterPackShowTime > 0 && m_starterPackShowTime + 15 * 60 * 1000 < now));
                    break;
                case EventOffer:
                    res = m_eventOfferTrigger;
                    break;
                case HeroUpgradeOffer:
                    res = m_heroUpgradeOfferTrigger;
                    break;
                case BuildOffer:
                    // BuildOffer also triggers on its own once the value from getA().getTime()
                    // reaches 30.
                    res = Customization.getA().getTime() >= 30 || m_buildOffer0Trigger;
                    break;
                case BuildOffer1:
                    res = m_buildOffer1Trigger;
                    break;
                case BuildOffer4:
                    res = m_buildOffer4Trigger;
                    break;
                case X2ProductionOffer:
                    res = m_x2ProductionOfferTrigger;
                    break;
                case X2ProductionOffer1:
                    res = m_x2ProductionOfferTrigger1;
                    break;
            }

            return res;
        }

        public void process(long now){
            // Registers the offer with the shop views once while it is running or expired;
            // m_shopIsVisible stops repeat calls every tick.
            if (!m_shopIsVisible && (m_offerMode == 1 || m_offerMode == 2)) {
                m_shopIsVisible = true;

                if (m_offerType == Const.OfferType.StarterPack) m_windowShop.setOffer(true, null);

                m_windowsOffer.setOffer(m_offerType, null);
            }

            switch (m_offerMode){
                case 0:
                    // The mode advances only when the menu confirms the window was shown.
                    // Otherwise the item stays in mode 0 and retries on the next tick while the
                    // trigger holds.
                    if(checkTrigger(now)){
                        if(Customization.get().getGameMenu().showWindowOffer(m_offerType, 5) == Const.ShowResult.Show) {
                            m_offerMode = 1;
                            m_offerLastTime = now;
                            save();
                            // The first starter-pack start time is saved separately so the
                            // premium-pack 15-minute rule survives restarts.
                            if (m_offerType == Const.OfferType.StarterPack) {
                                m_starterPackShowTime = now;
                                Const.UnitInfo.putLong(OFFER_PREM_PACK_TRIGGER_TIME, m_starterPackShowTime);
                            }
                        }
                    }
                    break;
                case 1:
                    // On expiry the start time is cleared and mode 2 saved. Mode 2 then shows the
                    // last-chance window once on the next tick.
                    if(now-m_offerLastTime >= m_offerTime){
                        m_offerMode = 2;
                        m_offerLastTime = 0;
                        save();
                    } else {
                        // Remaining whole minutes. For example, with 7,200,000 ms duration and
                        // 1,000,000 ms elapsed, the remaining 6,200,000 ms gives t = 103, shown as
                        // "01h 43m".
                        long t = (m_offerTime - (now - m_offerLastTime))/1000/60;
                        String str = TR.get(Customization.TRKey.StrStarterPackTimer)+": "+String.format(Locale.ENGLISH,"%02dh %02dm", t/60, t % 60);

                        if (m_offerType == Const.OfferType.StarterPack) m_windowShop.setOffer(true, str);
                        m_windowsOffer.setOffer(m_offerType, str);

                        // Same remaining time with seconds, from the remainder in seconds mod 60.
                        // For the example above, 6200 % 60 = 20 gives "01:43:20".
                        str = String.format(Locale.ENGLISH,"%02d:%02d:%02d", t/60, t % 60, (m_offerTime -(now-m_offerLastTime))/1000%60);
                        if(m_offerButton != null) m_offerButton.setText(str);

                        // Tried each tick until it succeeds, so a button waits for a free slot;
                        // build offers place a map object instead.
                        if(!m_buttonIsVisible) {
                            if (m_offerType == Const.OfferType.BuildOffer || m_offerType == Const.OfferType.BuildOffer1 || m_offerType == Const.OfferType.BuildOffer4) {
                                Customization.get().getGame().getMap().createObj(Const.ObjType.BuildingOffer, -1);
                                m_buttonIsVisible = true;
                            } else if(m_butId != null){
                                m_buttonIsVisible = showButton(m_butId);
                            }
                        }
                    }
                    break;
                case 2:
                    // Mode 2 runs once: it marks the last-chance state, asks the menu to show the
                    // window, and moves to mode 3. The switch has no case for modes 3 and 5, so
                    // the item then stays idle.
                    m_windowsOffer.setLastChance(m_offerType);

                    Customization.get().getGameMenu().showWindowOffer(m_offerType, 10);
                    m_offerMode = 3;
                    break;
                // Mode 4 finishes disabling and saves. HeroUpgradeOffer instead returns to mode 0
                // with its trigger and visibility flags cleared, so a later showOffer() can start
                // it again.
                case 4:
                    m_offerMode = 5;

                    if(m_offerType == Const.OfferType.HeroUpgradeOffer) {
                        m_windowsOffer.resetInterval(m_offerType);
                        m_offerMode = 0;
                        m_heroUpgradeOfferTrigger = false;
                        m_buttonIsVisible = false;
                        m_shopIsVisible = false;
                    }

                    save();

                    if (m_offerType == Const.OfferType.StarterPack) m_windowShop.setOffer(false, null);
                    if(m_butId != null) hideButton(m_butId);

                    // Build offers remove the map object created while they ran, if it still
                    // exists.
                    if(m_offerType == Const.OfferType.BuildOffer || m_offerType == Const.OfferType.BuildOffer1 || m_offerType == Const.OfferType.BuildOffer4) {
                        BaseObject map = Customization.get().getGame().getMap().getObject(Const.ObjType.BuildingOffer);
                        if (map != null) map.destroy();
                    }
                    break;
            }
        }

        /**
         * Called from update() before the item is dropped. The button is hidden only if this item
         * showed it, which frees its slot.
         */
        private void dispose() {
            if(m_butId != null) {
                if (m_buttonIsVisible) hideButton(m_butId);
            }

            if (m_offerType == Const.OfferType.StarterPack) m_windowShop.setOffer(false, null);
        }

        /**
         * Finds the lowest free slot. For example, with slots 0 and 1 taken it uses slot 2; with
         * all six taken it returns false and the caller retries on later ticks.
         */
        private boolean showButton(Customization.IdElement idButton){
            int i = 0;
            while (i < m_buttonPlace.length && m_buttonPlace[i]) i++;
            if(i >= m_buttonPlace.length) return false;

            m_buttonPlace[i] = true;
            m_placeButtonIndex = i;

            Customization.get().getGameMenu().showElement(idButton, Customization.IdState.SGame, i, true);

            return true;
        }

        /**
         * The slot is freed only when one was claimed; m_placeButtonIndex is not reset here.
         */
        private void hideButton(Customization.IdElement idButton){
            Customization.get().getGameMenu().hideElement(idButton, Customization.IdState.SGame);
            if(m_placeButtonIndex >= 0) m_buttonPlace[m_placeButtonIndex] = false;
        }

        private void save(){
            Const.UnitInfo.putInteger(OFFER_VISIBLE+m_offerType, m_offerMode);
            Const.UnitInfo.putLong(OFFER_TIME+m_offerType, m_offerLastTime);
        }

        /**
         * The real teardown happens in process() mode 4; this only records the request and
         * persists it.
         */
        public void disable(){
            m_offerMode = 4;
            save();
        }

        /**
         * Opens the offer window only while the offer is running (mode 1); every other mode
         * returns NotShow without calling the menu.
         */
        public Const.ShowResult show(){
            return (m_offerMode == 1) ? Customization.get().getGameMenu().showWindowOffer(m_offerType, 3) : Const.ShowResult.NotShow;
        }
    }
}
