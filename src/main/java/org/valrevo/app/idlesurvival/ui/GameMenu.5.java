package org.valrevo.app.idlesurvival.ui;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Set;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.app.idlesurvival.game.GameTutorial;
import org.valrevo.app.idlesurvival.game.WorkerObject;
import org.valrevo.utils.RemoteSettings;
import org.valrevo.utils.SoundHelper;
import org.valrevo.utils.TR;
import org.valrevo.utils.ui.Menu;

public class GameMenu extends Menu {

    /**
     * Finishes loading and enters the game. The airdrop helper is updated before the state switch,
     * and the game starts before the change-level callbacks and the music run. Everything after
     * the music depends on whether getDefaultRes() is 100.
     */
    public void gameLoadingStatusFinal() {
        m_flagLoadingComplete = true;
        m_airdropHelper.update();
        setState(Customization.IdState.SGame);

        // The foreground particles are shown only at location 1 and are hidden explicitly
        // everywhere else, so the element does not stay visible after the location changes.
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

        // The change-level callbacks are skipped when getDefaultRes() is 100. That case also skips
        // the one-time init, the quests and the promo codes below.
        if (Customization.getDefaultRes() != 100) {
            for(Customization.ChangeLevelCallback callback : Customization.getChangeLevelCallback()) {
                callback.changeLevel();
            }
        }

        playMusic();

        if (Customization.getDefaultRes() == 100 ) {
            if (!Const.UnitInfo.getBoolean("KeyTutorDungeon", false)) {
                showWindowOffer(Const.OfferType.PopupMGDungeonTutor, 3);
            }
        } else {
            boolean init = false;
            // Runs once per menu instance. The local `init` remembers that this call did the
            // first-time work, so the codes are parsed only after the quests have loaded.
            if (!m_flagInitComplete) {
                m_flagInitComplete = true;
                init = true;

                // Apple and Amazon read their own key, e.g. "CurrentVersionApple". Every other OS
                // reads the bare key. A missing remote value gives 0, which no positive version
                // code is below.
                String currentAppVersionKey = "CurrentVersion";
                switch (Customization.getOsType()) {
                    case Apple:
                    case Amazon:
                        currentAppVersionKey += Customization.getOsType().name();
                        break;
                }
                int newAppVersion = RemoteSettings.getIntegerRemote(currentAppVersionKey, 0);
                if (Customization.get().getVersionCode() < newAppVersion) {
                    // The update window can still refuse to show; in that case the state is left
                    // unchanged.
                    if (m_windowUpdate.checkShow()) {
                        setState(Customization.IdState.SWindowUpdate);
                    }
                }

                if (Customization.getOsType() == Customization.OSType.Apple) {
                    if (Customization.get().getGameMenu().getAppCallback().attShowIsNeed()) {
                        Customization.get().getGameMenu().showWindowOffer(Const.OfferType.PopupBeforeAttWindow, 3);
                    }
                }

                if (m_windowsResetProgress.isShow()) {
                    // Only a counter is set here; the window is not opened from this method.
                    m_showWindowResetProgress = 4;
                }
            }

            if (Customization.getDefaultRes() == 1 &&
                !Const.UnitInfo.getBoolean("KeyTutorWinter", false)) {
                showWindowOffer(Const.OfferType.PopupBonfireTutor, 4);
            }

            m_windowQuest.load();
            m_craftBuild.update();

            if (init) {
                // Codes come from two sources: a remote setting keyed by the user id, and a local
                // config entry keyed by "u" plus the user id.
                parseCodes(RemoteSettings.getStringRemote(Customization.getA().getUserIdStr(), ""));
                parseCodes(Customization.getConfig().getString("u"+Customization.getA().getUserIdStr(), ""));
            }
        }
    }

    /**
     * Takes space-separated codes. "A  B" splits into "A", "", "B", and only A and B are entered.
     * A null argument is not handled.
     */
    private void parseCodes(String codes) {
        if (codes.isEmpty()) {
            return;
        }
        String[] splito = codes.split(" ");
        for(String code : splito) {
            if (code.isEmpty()) {
                continue;
            }
            enterPromoCode(code);
        }
    }

    public void playMusic() {
        // Main music plays on channel 0 unless the location is 0 and the tutorial is not playing
        // music. Ambient music, if any, plays on channel 1.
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
        if (hide) {
            if (m_currentState == Customization.IdState.SGame) {
                setState(Customization.IdState.SHideState);
            }
        } else {
            // Unhiding also applies when a hide was requested but not yet applied (current SGame,
            // pending SHideState). Without this, the pending hide would still take effect.
            if (m_currentState == Customization.IdState.SHideState ||
                (m_currentState ==  Customization.IdState.SGame && m_newState == Customization.IdState.SHideState)) {
                setState(Customization.IdState.SGame);
            }
        }
    }

    private void processQuestMiniGame(WorkerObject.WakeupParam param) {
        // Only positive scores count toward quests, and only for the wood and fishing sleep types.
        if (param.score > 0 && param.sleepType == WorkerObject.Work.WSleepWood) {
            questAddPart(WindowQuest.Task.GetMGWoodcutter, param.score);
        }
        if (param.score > 0 && param.sleepType == WorkerObject.Work.WSleepFishing) {
            questAddPart(WindowQuest.Task.GetMGFisherman, param.score);
        }
    }

    //AIRDROP
    public void changeRewardAvailable() {
        m_windowQuest.changeRewardAvailable();
        m_windowDailyReward.changeRewardAvailable();
        Customization.get().getGame().getMap().getGameState().changeTicketsCount();
        // Of the members used here, only the airdrop helper is null-checked.
        if (m_airdropHelper != null) {
            m_airdropHelper.process();
        }
        m_windowShop.changeRewardAvailable();
        m_windowAbility.refresh();
        m_windowMiniGameEnd.changeRewardAvailable();
        m_windowExtraWorker.changeRewardAvailable();
    }

    /**
     * Priority is free, then a ticket, then a ready ad, otherwise still loading.
     */
    public Const.TypeActivate rewardAvailable(int id) {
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
        switch (rewardAvailable(id)) {
            case Video: return UiShopButton.Type.Reward;
            case Ticket: return UiShopButton.Type.Ticket;
            case VideoLoading: return UiShopButton.Type.RewardLoading;
            case Free: return UiShopButton.Type.Text;
            default:
                return UiShopButton.Type.Reward;
        }
    }

    public boolean tryAccrueReward(int id, Const.TypeActivate type) {
        // A null type means the cheapest available way is chosen via rewardAvailable.
        if (type == null) {
            type = rewardAvailable(id);
        }

        switch (type) {
            case Free:
                // Free and ticket rewards are queued in m_accrueRewardList. Video rewards are not
                // queued; they set the map's reward flag instead.
                m_accrueRewardList.add(id);
                if (m_adsCallback != null) {
                    m_adsCallback.resetInterstitialTimer();
                }
                Customization.getA().fbBoosterUsed(Const.rwIdToStr(id), "free");
                return true;
            case Ticket:
                // Succeeds only if a ticket was actually removed; otherwise false is returned and
                // nothing is queued.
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
                // rewardAdReady() is false when m_adsCallback is null, so showRewardAd below is
                // only reached with a callback present.
                if (!rewardAdReady()) {
                    showNotifyMessage(TR.get(Customization.TRKey.StrNoAdsAvailableAds));
                    break;
                }
                // Until "KeyTicketReward" is set, and while "ticket_reward_tutorial" (default 5)
                // is positive, the reward window is shown instead of the ad and false is returned.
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
        // With all ads removed, every reward is free.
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

    /**
     * With no ads callback, ads count as removed. The readiness checks above instead return false.
     */
    public boolean forcedAdsIsRemoved() {
        if (m_adsCallback != null) {
            return m_adsCallback.isRemovedAds();
        } else {
            return true;
        }
    }

    public Const.ShowResult showWindowOffer(Const.OfferType type, int counter) {
        // Only one offer can be pending. A non-zero counter means another offer is waiting, so
        // Busy is returned without touching it.
        if (m_showOfferCounter != 0) {
            return Const.ShowResult.Busy;
        }
        if (!m_windowOffer.checkInterval(type)) {
            return Const.ShowResult.NotShow;
        }
        // Only the type and counter are stored here; the offer window is not created in this
        // method.
        m_showOfferType = type;
        m_showOfferCounter = counter;
        return Const.ShowResult.Show;
    }

    public void showOfferWithCheckTrigger(Const.OfferType type) {
        // Offer triggers are ignored until the first-time init in gameLoadingStatusFinal has run.
        if (!m_flagInitComplete) {
            return;
        }
        if (type == Const.OfferType.HeroUpgradeOffer) {
            m_windowOffer.setFlagChangeOffer();
        }
        m_airdropHelper.showOffer(type);
    }

    public void showOfferImmediately(Const.OfferType type) {
        m_windowOffer.create(type, false);
        setState(Customization.IdState.SWindowOffer);
    }

    private int m_showOfferExtraWorkerCounter;
    public void showWindowExtraWorker(int counter) {
        m_showOfferExtraWorkerCounter = counter;
    }

    private boolean m_flagShowNotifyLocationEnd;
    public void showWindowGameEndNotify() {
        // Notifies at most once per menu instance, and only after loading is complete and the
        // location's quests are done.
        if (!m_flagShowNotifyLocationEnd && m_windowQuest.isLocationComplete() && m_flagLoadingComplete) {
            m_flagShowNotifyLocationEnd = true;
            m_windowLocations.levelComplete();
            m_windowLocations.setLocationNotify(true, Const.getLevelIndex());
            m_windowQuest.setNextLocationNotify(true);
        }
    }

    private int          m_showWindowReward;
    public void showWindowReward(WindowReward.RewardType type, int counter) {
        m_windowReward.create(type);
        m_showWindowReward = counter;
    }

    private int          m_showChestBaseCounter;
    public void showChestBaseWindow(Const.ShopType chestType) {
        m_windowsChestBase.create(chestType, false);
        m_showChestBaseCounter = 4;
    }

    private int          m_showNewCharacterCounter;
    public void showNewCharacterWindow(int statueId, boolean newCharacter) {
        showNewCharacterWindow(statueId, newCharacter, 1);
    }

    public void showNewCharacterWindow(int statueId, boolean newCharacter, int level) {
        m_windowsNewCharacter.setCharacter(statueId, newCharacter, null, level);
        m_showNewCharacterCounter = 3;
    }

    private WindowWorkerControl          m_windowWorkerControl;
    public boolean showWorkerControl() {
        // Returns false if this window is already current or pending, so the state is not set
        // twice.
        if (m_currentState != Customization.IdState.SWindowWorkerControl && m_newState != Customization.IdState.SWindowWorkerControl) {
            m_windowWorkerControl.update();
            setState(Customization.IdState.SWindowWorkerControl);
            return true;
        } else {
            return false;
        }
    }

    private WindowMarket m_windowMarket;
    public boolean showMarket() {
        if (m_currentState != Customization.IdState.SWindowMarket && m_newState != Customization.IdState.SWindowMarket) {
            // The resource views' visibility is passed in the order wood, gold, food, ore.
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

    private WindowMiniGame           m_windowMiniGame;
    public boolean showMinigame(WorkerObject.Work type) {
        // Starts only when no transition is pending, i.e. both the current and the new state are
        // SGame.
        if (m_currentState != Customization.IdState.SGame || m_newState != Customization.IdState.SGame) {
            return false;
        }
        switch (type) {
            case WSleepFishing:
                Customization.getA().fbEvent("ev_mg_fisherman");
                break;
            // Every type other than fishing is logged as the woodcutter event.
            default:
                Customization.getA().fbEvent("ev_mg_woodcutter");
                break;
        }
        m_windowMiniGame.setType(type);
        setState(Customization.IdState.SWindowMiniGame);
        return true;
    }

    public void showOfflineRevenueWindow(Const.ObjType type, boolean resource, int population, ArrayList<Const.Resource> item, boolean sleep) {
        m_windowOfflineRevenue.setContent(type, resource, population, item, sleep);
        setState(Customization.IdState.SOfflineRevenue);
    }

    public void saveQuests() {
        if (m_windowQuest != null) {
            m_windowQuest.saveQuests();
        }
    }

    /**
     * Starts true, so the end-of-location notify is not blocked before a load begins.
     */
    private boolean      m_flagLoadingComplete = true;
    private boolean      m_flagInitComplete = false;
    private boolean      m_removeAllAds;

    private AirdropHelper m_airdropHelper;
    private WindowMiniGameEnd m_windowMiniGameEnd;
    private WindowOfflineRevenue m_windowOfflineRevenue;
    private WindowQuest m_windowQuest;
    private WindowsUpdate m_windowUpdate;
    private WindowDailyReward m_windowDailyReward;
    private WindowShop m_windowShop;
    private WindowReward m_windowReward;
    private WindowsChestBase m_windowsChestBase;
    private WindowsNewCharacter m_windowsNewCharacter;
    private WindowLocations m_windowLocations;
    private WindowAbility m_windowAbility;
    private GameTutorial m_gameTutorial;
    private WindowExtraWorker m_windowExtraWorker;
    private WindowResetProgress m_windowsResetProgress;

    private WindowCraftBuild m_craftBuild;

    private UiOffer m_windowOffer;
    private Const.OfferType m_showOfferType;
    private int m_showOfferCounter;

    private Set<Integer> m_rewardNoAds;
    private LinkedList<Integer> m_accrueRewardList;

    private int m_showWindowResetProgress;
}
