/*
 * Starts the desktop game once for the whole class on its own thread, waits until the game menu
 * exists and the first start is done, and then drives reward features through the menu, its
 * windows and their private fields. Game objects are read and changed inside gl, which posts a
 * task to the game's thread and blocks for its result, so the JUnit thread does not step on a
 * frame in progress. waitFor polls a condition the same way until it holds or a minute passes. All
 * tests share one running game, so gems, tickets and airdrops carry over between them, and many
 * checks compare with a count read just before.
 */
package org.valrevo.app.idlesurvival.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.valrevo.app.Customization;
import org.valrevo.app.DesktopLauncher;
import org.valrevo.app.idlesurvival.game.AirdropObject;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.app.idlesurvival.game.DynamicObject;
import org.valrevo.app.idlesurvival.game.GameState;
import org.valrevo.app.idlesurvival.game.GameTutorial;
import org.valrevo.utils.RemoteSettings;
import org.valrevo.utils.TR;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiTextButton;

/**
 * Quests, daily reward, airdrops, boosters, promo codes and offers in the running desktop game (a
 * real window; the test command runs under Xvfb), driven on the game's thread through GameMenu as
 * the windows do.
 */
public class RewardsPlayTest {
    /**
     * Runs DesktopLauncher.main for the whole class; stop asks the game to exit and joins this
     * thread for at most 20 seconds.
     */
    private static Thread s_thread;
    /**
     * Set once in start and used by every test to reach windows through getElement and to send
     * them events.
     */
    private static GameMenu s_menu;

    @BeforeClass
    public static void start() throws Exception {
        // Pointing user.home at a new temporary folder before the launcher starts means anything
        // the game stores under the home folder starts empty, so the game opens as a new game with
        // the intro.
        System.setProperty("user.home", Files.createTempDirectory("rewards").toString());
        s_thread = new Thread(() -> DesktopLauncher.main(new String[0]));
        s_thread.start();
        // One 300-second budget covers the wait for Gdx.app, the menu wait and the intro loop;
        // when it runs out each loop stops and the assertion below fails instead of hanging.
        long end = System.currentTimeMillis() + 300000;
        while (System.currentTimeMillis() < end && Gdx.app == null) Thread.sleep(200);
        // Customization is first touched on the game's thread, after the start has set it up.
        while (System.currentTimeMillis() < end && (s_menu = gl(() -> Customization.get().getGameMenu())) == null) Thread.sleep(500);
        // A new game starts with the intro; leaving it starts level 0.
        Field init = GameMenu.class.getDeclaredField("m_flagInitComplete");
        // The flag is private, so it is read by reflection, from the JUnit thread, on every pass
        // of the loop below.
        init.setAccessible(true);
        while (System.currentTimeMillis() < end && !init.getBoolean(s_menu)) {
            // The click is sent only while the intro element is visible, and the loop sleeps two
            // seconds between tries to give the game time to react.
            gl(() -> { if (s_menu.getElement(Customization.IdElement.EIntro).isVisible())
                s_menu.event(Customization.IdElement.EIntro, Element.EventType.Click, new Variant(), new Variant()); return null; });
            Thread.sleep(2000);
        }
        // If init never completes within the budget, setup fails here and no test in the class
        // runs.
        assertTrue(init.getBoolean(s_menu));
    }

    @AfterClass
    public static void stop() throws Exception {
        Gdx.app.exit();
        s_thread.join(20000);
    }

    @Test
    public void questCompletesAndItsRewardFillsTheChests() throws Exception {
        // The window is the actor of its menu element; every test takes its window this way.
        WindowQuest quest = (WindowQuest) s_menu.getElement(Customization.IdElement.EWindowQuest).m_actor;
        // Each batch holds one quest of every task group, so these tasks finish all six daily ones.
        gl(() -> { for (WindowQuest.Task t : WindowQuest.Task.values()) s_menu.questAddPart(t, 100000); return null; });
        // Each enabled claim button has its last added listener called directly with a null event;
        // saveQuests then writes the quest state that is read below from Const.UnitInfo.
        int claimed = gl(() -> {
            int n = 0;
            for (UiTextButton b : claimButtons(quest))
                if (!b.isDisabled()) { ((ClickListener) b.getListeners().get(b.getListeners().size - 1)).clicked(null, 0, 0); n++; }
            s_menu.saveQuests();
            return n;
        });
        // Twelve enabled buttons across the daily and weekly panels means all of them were
        // claimable after the quest parts were added.
        assertEquals(12, claimed);
        // The saved daily entry is split on ">" and its second part is checked; a part such as
        // 100|2<3<3<2<2< would match the pattern.
        String daily = Const.UnitInfo.getString("Quest_v2_5_0", "").split(">")[1];
        // 10 + 25 + 15 + 15 + 25 + 10 stone tablets fill the daily bar: every chest gets ready.
        assertTrue(daily, daily.matches("100\\|([23]<){5}"));
        // The player opens the quests, the daily tab and its first chest; it pays 5 gems.
        UiButton tab = (UiButton) field(quest, "m_tabBut1");
        // Opening the quest window and then clicking the tab's top listener shows the daily panel
        // with its chests, as the player's taps would.
        gl(() -> { s_menu.event(Customization.IdElement.EButtonQuest, Element.EventType.Click, new Variant(), new Variant());
            ((ClickListener) tab.getListeners().peek()).clicked(null, 0, 0); return null; });
        UiButton chest = (UiButton) ((Map<?, ?>) field(quest, "m_mapChestView")).get(56);
        // The click is sent only once the chest's animation field reads 3.
        waitFor(() -> (int) field(chest, "m_currentAnimation") == 3);
        // Gems are read just before the click, so the wait checks a rise of exactly 5 whatever
        // earlier tests left.
        int gems = gl(() -> airdropHelper().getGemssCount());
        gl(() -> { ((ClickListener) chest.getListeners().peek()).clicked(null, 0, 0); return null; });
        waitFor(() -> airdropHelper().getGemssCount() == gems + 5);
    }

    @Test
    public void dailyRewardIsTakenOnceADay() throws Exception {
        WindowDailyReward window = (WindowDailyReward) s_menu.getElement(Customization.IdElement.EWindowDailyReward).m_actor;
        // Both claims and both logins run in one task; the count is read right after them, so the
        // 30 gems awaited below arrive later, from the game.
        int gems = gl(() -> { window.login(); window.accrueReward(false); window.accrueReward(false); window.login(); return airdropHelper().getGemssCount(); });
        assertEquals(1, Const.UnitInfo.getInteger("KeyDailyRewardWindowComplete", 0));
        assertEquals(1, Const.UnitInfo.getInteger("KeyDailyRewardWindowReady", 0));
        waitFor(() -> airdropHelper().getGemssCount() == gems + 30);
        // The debug menu's clock steps 12 hours a time: the next day unlocks day 2.
        gl(() -> { s_menu.debugCommand(5); s_menu.debugCommand(5); window.login(); return null; });
        // Two debug steps of 12 hours each move the clock a full day, so the next login makes day
        // 2 ready.
        assertEquals(2, Const.UnitInfo.getInteger("KeyDailyRewardWindowReady", 0));
    }

    @Test
    public void firstDailyLoginStoresGemsForDaySevenWhenCharacter44IsThere() throws Exception {
        WindowDailyReward window = (WindowDailyReward) s_menu.getElement(Customization.IdElement.EWindowDailyReward).m_actor;
        // The map's first unit stands in as character 44 only inside one game-thread task: its
        // variant is set, the login runs, and the old value is restored before any frame sees it.
        Object worker = ((List<?>) field(Customization.get().getGame().getMap(), "m_units")).get(0);
        // m_variant is looked up on DynamicObject itself because field() only finds fields
        // declared on the object's own class.
        Field variant = DynamicObject.class.getDeclaredField("m_variant");
        variant.setAccessible(true);
        // The unit's own variant is kept to restore it inside the task.
        int own = variant.getInt(worker);
        // A first login with character 44 on the map: a restart reads day seven as gems.
        gl(() -> { variant.setInt(worker, 44); setField(window, "m_lastLoginTime", 0L); window.login(); variant.setInt(worker, own); return null; });
        // The default is true, so this fails if login never wrote the key.
        assertFalse(Const.UnitInfo.getBoolean("KeyDailyRewardWindowDay7Type", true));
    }

    @Test
    public void moreGameIconReleasesTheIconItReplaces() throws Exception {
        UiIconButton button = (UiIconButton) s_menu.getElement(Customization.IdElement.EButMoreGame).m_actor;
        Image icon = (Image) field(button, "m_icon");
        // The remote icon name changes: the picture shown before goes back to the GPU.
        assertEquals(0, (int) gl(() -> { button.setIconFromFile("src/main/assets/textures/logo.png");
            // The texture shown for the file is taken before the icon is cleared; once the empty
            // name releases it, libGDX reports a handle of 0.
            Texture shown = ((TextureRegionDrawable) icon.getDrawable()).getRegion().getTexture();
            button.setIconFromFile(""); return shown.getTextureObjectHandle(); }));
    }

    @Test
    public void airdropChoiceCreditsTheChosenResource() throws Exception {
        WindowAirdropChoice choice = (WindowAirdropChoice) s_menu.getElement(Customization.IdElement.EAirdropChoice).m_actor;
        // One reward airdrop is added to the choice window before the choice is made.
        gl(() -> { choice.addCount(1, WindowAirdropChoice.AirdropType.Reward); return null; });
        int tickets = gl(() -> { s_menu.event(Customization.IdElement.EDbgAddTickets, Element.EventType.Click, new Variant(), new Variant());
            // The debug button adds tickets, then the click with Variant(4) picks the choice that,
            // as the checks below show, drops ore and not gold.
            s_menu.event(Customization.IdElement.EAirdropChoice, Element.EventType.Click, new Variant(4), new Variant()); return airdropHelper().getTicketsCount(); });
        // At least 10 tickets remain after the debug add and the choice.
        assertTrue(tickets >= 10);
        // The one airdrop added above has been used by the choice.
        assertEquals(0, choice.getAirdropsCount());
        // The airdrop object is read on the game's thread, then checked from this one.
        AirdropObject drop = gl(() -> (AirdropObject) Customization.get().getGame().getMap().getObject(Const.ObjType.Airdrop));
        assertTrue(drop.checkRes(Const.ObjType.Ore));
        assertFalse(drop.checkRes(Const.ObjType.Gold));
    }

    @Test
    public void boosterTakesATicketAndVideoHasNoAds() throws Exception {
        int tickets = gl(() -> { s_menu.event(Customization.IdElement.EDbgAddTickets, Element.EventType.Click, new Variant(), new Variant());
            return airdropHelper().getTicketsCount(); });
        // Reward 19 with no activation type takes exactly one ticket, checked against the count
        // read right after the debug add.
        assertTrue(gl(() -> s_menu.tryAccrueReward(19, null)));
        assertEquals(tickets - 1, (int) gl(() -> airdropHelper().getTicketsCount()));
        // The speed-up timer is set by the game after the reward call, so it is polled.
        waitFor(() -> state().getTimeRewardSpeedUp() > 0);
        // No ad SDK on desktop: the video way grants nothing and says so.
        assertEquals(TR.get(Customization.TRKey.StrNoAdsAvailableAds), gl(() -> s_menu.tryAccrueReward(9, Const.TypeActivate.Video)
                ? "" : ((LinkedList<UiMessage.Notify>) field(s_menu, "m_notifyList")).getLast().text));
        // Zero fast-production time shows the refused video granted nothing.
        assertEquals(0f, state().getTimeRewardFastProduction(), 0f);
    }

    @Test
    public void ticketBoostersInviteFiveWorkersAndSpeedUpFiveTimes() throws Exception {
        int workers = gl(() -> { s_menu.event(Customization.IdElement.EDbgAddTickets, Element.EventType.Click, new Variant(), new Variant());
            return workers(); });
        // Both ticket rewards run in one task, and the condition fails unless both return true.
        assertTrue(gl(() -> s_menu.tryAccrueReward(8, Const.TypeActivate.Ticket) && s_menu.tryAccrueReward(27, Const.TypeActivate.Ticket)));
        // One wait covers both effects: five more workers than before and a running 5x speed-up
        // timer.
        waitFor(() -> workers() == workers + 5 && state().getTimeRewardSpeedUp5() > 0);
    }

    @Test
    public void promoCodeIsTakenOnceAndUnknownOrPastCodesAreRefused() throws Exception {
        // As the remote settings store a fetched "Codes" line: code, last day, value (801: 200 wood by airdrop).
        gl(() -> { RemoteSettings.putString("Remote_Codes", "WOODS:01.01.2099:801|OLD:01.01.2000:801"); return null; });
        // 0 is taken as accepted; the airdrop awaited below must then carry wood.
        assertEquals(0, (int) gl(() -> s_menu.enterPromoCode("WOODS")));
        waitFor(() -> ((AirdropObject) Customization.get().getGame().getMap().getObject(Const.ObjType.Airdrop)).checkRes(Const.ObjType.Wood));
        // The same code a second time returns 2.
        assertEquals(2, (int) gl(() -> s_menu.enterPromoCode("WOODS")));
        // A code past its last day and a code not in the list both return 1.
        assertEquals(1, (int) gl(() -> s_menu.enterPromoCode("OLD")));
        assertEquals(1, (int) gl(() -> s_menu.enterPromoCode("NOPE")));
    }

    @Test
    public void offerRunsOutIntoItsLastChanceAndThenEnds() throws Exception {
        // The starter pack's trigger (the tower's third level) starts it.
        gl(() -> { s_menu.showOfferWithCheckTrigger(Const.OfferType.StarterPack); return null; });
        // The saved mode is polled because it is written after the trigger is handled.
        waitFor(() -> Const.UnitInfo.getInteger("OfferMode_v2StarterPack", 0) == 1);
        // Its 48 hours are over when the offers are read again: the last chance is shown.
        gl(() -> { Const.UnitInfo.putLong("OfferTime_v2StarterPack", 1); airdropHelper().update(); return null; });
        // The in-memory mode of the helper's StarterPack offer is checked here, while the saved
        // mode is checked at the start and end.
        waitFor(() -> (int) field(((Map<?, ?>) field(airdropHelper(), "m_mapOffer")).get(Const.OfferType.StarterPack), "m_offerMode") == 3);
        // The player closes the last-chance window: the offer ends for good.
        gl(() -> { s_menu.event(Customization.IdElement.EWindowsLastChance, Element.EventType.Click,
                new Variant(Boolean.FALSE), new Variant(Const.OfferType.StarterPack.ordinal())); return null; });
        // Closing with FALSE and the offer's ordinal writes 5 as the saved mode.
        waitFor(() -> Const.UnitInfo.getInteger("OfferMode_v2StarterPack", 0) == 5);
    }

    @Test
    public void specLockedCraftOpensUpgradeForGemsWhichRefusesTooFewGemsThenPays() throws Exception {
        // Level 0's lock table has the axe's second level wait on a level-3 lumberjack (character 101).
        Map<?, ?> lock = (Map<?, ?>) field(field(field(s_menu, "m_craftBuild"), "m_panel"), "m_mapLock");
        // The second entry of the axe's lock list is the dependence used by this test.
        WindowCraftBuild.Dependence dep = (WindowCraftBuild.Dependence) ((List<?>) lock.get(Const.ObjType.Axe)).get(1);
        assertEquals(Const.Specialization.Lumberjack, dep.spec);
        int level = gl(() -> Const.units.getInfo(101).getLevel());
        // The test needs the lumberjack below the level the lock waits on, or the upgrade below
        // would change nothing.
        assertTrue(level < dep.specLevel);
        WindowUpgradeForGems window = (WindowUpgradeForGems) s_menu.getElement(Customization.IdElement.EWindowUpgradeForGems).m_actor;
        Field tutorial = GameTutorial.class.getDeclaredField("currentState");
        tutorial.setAccessible(true);
        // The tutorial state is saved as a string and restored at the end, so later tests see the
        // tutorial as it was.
        String before = gl(() -> s_menu.getGameTutorial().getState());
        // NoneState's ordinal is taken from the private enum's type by reflection, since that enum
        // is not reachable by name here.
        int over = Enum.valueOf(tutorial.getType().asSubclass(Enum.class), "NoneState").ordinal();
        // After the tutorial, the spec-locked craft button sends the spec and level it waits on.
        gl(() -> { s_menu.getGameTutorial().setState(over + "#"); airdropHelper().remGems(airdropHelper().getGemssCount());
            // All gems are removed first so that the first payment below fails; the event carries
            // the spec's ordinal and the level from the lock.
            s_menu.event(Customization.IdElement.EButtonUpdate, Element.EventType.Click, new Variant(dep.spec.ordinal()), new Variant(dep.specLevel));
            return null; });
        waitFor(window::isVisible);
        // The window's own price is read so that exactly that many gems can be added later.
        int price = (int) field(window, "m_needGemsCount");
        ClickListener pay = (ClickListener) ((UiShopButton) field(window, "m_butUpgrade")).getListeners().peek();
        // With no gems the shop opens on its gems and nothing is upgraded.
        gl(() -> { pay.clicked(null, 0, 0); return null; });
        waitFor(() -> s_menu.getElement(Customization.IdElement.EShopWindow).isVisible());
        // The failed payment left the lumberjack's level unchanged.
        assertEquals(level, (int) gl(() -> Const.units.getInfo(101).getLevel()));
        gl(() -> { airdropHelper().addGems(price); pay.clicked(null, 0, 0); return null; });
        // Adding exactly the price and paying leaves 0 gems with the spec at the needed level.
        waitFor(() -> Const.units.getInfo(101).getLevel() == dep.specLevel && airdropHelper().getGemssCount() == 0);
        // Restores the state saved before the test.
        gl(() -> { s_menu.getGameTutorial().setState(before); return null; });
    }

    @Test
    public void chestInfoWindowClosesOnOpen() throws Exception {
        WindowsChestBase window = (WindowsChestBase) s_menu.getElement(Customization.IdElement.EWindowChestBase).m_actor;
        ClickListener open = (ClickListener) ((UiShopButton) field(window, "m_butOpen")).getListeners().peek();
        // The shop's Info button shows the base chest as a still picture; Open closes the window.
        gl(() -> { s_menu.event(Customization.IdElement.EShopWindow, Element.EventType.Click, new Variant(2), new Variant(Const.ShopType.ChestsBase.ordinal()));
            return null; });
        // The window is filled once its icon image field is set; Open is clicked only then.
        waitFor(() -> field(window, "m_imageIcon") != null);
        gl(() -> { open.clicked(null, 0, 0); return null; });
        // Open closes the window.
        waitFor(() -> !window.isVisible());
    }

    @Test
    public void workerRowGoesNoLowerThanZero() throws Exception {
        WindowWorkerControl window = (WindowWorkerControl) s_menu.getElement(Customization.IdElement.EWindowWorkerControl).m_actor;
        // The ore row's controller is taken from the window's map of controllers.
        Object ore = ((Map<?, ?>) field(window, "m_controllers")).get(Const.ObjType.Ore);
        ClickListener minus = (ClickListener) ((UiButton) field(ore, "m_butMinus")).getListeners().peek();
        // One minus more than the row holds leaves the level state at 0 ore workers.
        assertEquals(0, (int) gl(() -> { for (int i = (int) field(ore, "m_count"); i >= 0; i--) minus.clicked(null, 0, 0);
            // The loop runs from m_count down to 0 inclusive, so it clicks m_count plus one times:
            // with 3 ore workers it clicks 4 times, and the count stored in the level state must
            // still read 0.
            return (int) field(field(field(state(), "m_state"), "m_data"), "m_oreWorkerCount"); }));
    }

    /** The claim buttons of the daily and weekly quests. */
    private static LinkedList<UiTextButton> claimButtons(WindowQuest quest) throws Exception {
        // Daily buttons come first, then weekly, in each panel's item order.
        LinkedList<UiTextButton> out = new LinkedList<>();
        for (String panel : new String[]{"m_panelDaily", "m_panelWeekly"})
            for (Object item : (List<?>) field(field(quest, panel), "m_items")) out.add((UiTextButton) field(item, "m_butAction"));
        return out;
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, so a field inherited from a superclass
        // is not found and throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void setField(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    private static AirdropHelper airdropHelper() throws Exception {
        // The helper is read from the menu each time, not cached.
        return (AirdropHelper) field(s_menu, "m_airdropHelper");
    }

    private static GameState state() {
        // Looks the state up through Customization on every call, on whatever thread calls it.
        return Customization.get().getGame().getMap().getGameState();
    }

    private static int workers() throws Exception {
        // The worker count is the size of the state's private m_workers list.
        return ((List<?>) field(state(), "m_workers")).size();
    }

    private static void waitFor(Callable<Boolean> cond) throws Exception {
        // Each wait has its own minute, independent of the setup budget.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end && !gl(cond)) Thread.sleep(200);
        // The final check runs the condition once more, so a timeout ends in a failed assertion.
        assertTrue(gl(cond));
    }

    /** Runs on the game's thread and returns its result. */
    private static <T> T gl(Callable<T> c) throws Exception {
        // The task is posted to the game's next frame; get waits at most 60 seconds and rethrows
        // any exception from the callable wrapped in an ExecutionException.
        FutureTask<T> task = new FutureTask<>(c);
        Gdx.app.postRunnable(task);
        return task.get(60, TimeUnit.SECONDS);
    }
}
