/*
 * Runs the live game for one level. It keeps references to the four resource storages, the list of
 * workers, the current build or craft job (m_craftObject) and the persisted GameStateStorage. It
 * also serves as the callback target for the build, ability, worker-count, bonfire and
 * forge/smelter windows and for several map objects. The call order matters: loadState must run
 * before anything reads m_state, then the storages are registered, then createWorkers and
 * loadCraftState run. After that, update(step) runs every frame. Every 0.25 s it reassigns worker
 * jobs through calcWork and marks the progress bar and airdrop panel for fading. Every second it
 * drives button visibility, spawn timers and reward bookkeeping. saveState turns the live objects
 * back into a string.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;

import org.valrevo.app.Camera;
import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.ui.GameMenu;
import org.valrevo.app.idlesurvival.ui.RewardButton;
import org.valrevo.app.idlesurvival.ui.UiAirdrop;
import org.valrevo.app.idlesurvival.ui.UiButtonMiniGameToilet;
import org.valrevo.app.idlesurvival.ui.UiPlaneCow;
import org.valrevo.app.idlesurvival.ui.UiProgressBuild;
import org.valrevo.app.idlesurvival.ui.UiResourceView;
import org.valrevo.app.idlesurvival.ui.UiShopButton;
import org.valrevo.app.idlesurvival.ui.WindowAbility;
import org.valrevo.app.idlesurvival.ui.WindowBonfire;
import org.valrevo.app.idlesurvival.ui.WindowCraftBuild;
import org.valrevo.app.idlesurvival.ui.WindowForgeSmelter;
import org.valrevo.app.idlesurvival.ui.WindowQuest;
import org.valrevo.app.idlesurvival.ui.WindowReward;
import org.valrevo.app.idlesurvival.ui.WindowStack;
import org.valrevo.app.idlesurvival.ui.WindowWorkerControl;
import org.valrevo.utils.HamsterKombat;
import org.valrevo.utils.RemoteSettings;
import org.valrevo.utils.SoundHelper;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiButton;

/**
 * The class implements many window and object callback interfaces, so windows and map objects
 * report back to this one instance. The constructor registers it with each window through
 * setItemCallback.
 */
public class GameState implements WindowCraftBuild.CraftBuildCallback, Const.StorageCallback,
        TowerObject.TowerCallback, WindowAbility.AbilityWindowCallback, AirdropObject.AirdropCallback,
        PlaneObject.PlaneCallback, CowObject.CowCallback, AntennaObject.AntennaCallback,
        UniqueBuildingObject.UniqueBuildingCallback, WindowWorkerControl.UiWorkerCountCallback,
        Const.UiWindowObjectAccess, BonfireObject.BonfireCallback,
        ToiletObject.IconToiletCallback,
        ProduceBuildingObject.ProduceBuildingCallback
{
    private final GameMenu m_gameMenu;
    private final RewardEngine m_rewardEngine;
    private CraftObject m_craftObject;
    /**
     * Accumulates frame time for the once-per-second block in update(); 1 is subtracted rather
     * than the value being zeroed, so leftover time carries over.
     */
    private float m_timeOneSec = 0.0f;
    /**
     * Countdown in seconds until the next plane attempt. Starting at 30, the first attempt comes
     * after about 30 one-second ticks, provided the other conditions hold by then.
     */
    private float m_timePlaneFly = 30.0f;
    /**
     * Counts upward once per second. Quest objects spawn when it passes 40, and it is then reset
     * to 4 or to a value between 0 and -30.
     */
    private float m_timeQuestObject = 0.0f;
    /**
     * Countdown for deer spawning. It is only decremented while a hunting lodge exists and the
     * current location is 1 or 4.
     */
    private float m_timeDeerObject = 10.0f;
    /**
     * Countdown until the next cow attempt. It is reset to Const.CowCooldown after each attempt
     * that met the conditions.
     */
    private float m_timeCow = 10.0f;
    /**
     * Countdown for feeding the bonfire automatically from the wood storage. It is re-armed to 10
     * seconds every time it expires.
     */
    private float m_timeBonfireAuto = 10.0f;
    private final Camera m_camera;
    private final Map m_map;
    /**
     * Workers this controller assigns jobs to. createWorkers and addWorker fill it and
     * removeWorker trims it. Every count in calcWork, every speed-up and every tool-level change
     * iterates this list.
     */
    private final ArrayList<WorkerObject> m_workers;
    /**
     * Accumulates frame time for the quarter-second job-assignment tick in update().
     */
    private float m_time;
    /**
     * Recomputed every quarter tick. It stays true only when compareSkill(WCraft) returns true for
     * every worker, or when there are no workers. While it is true, idle workers sent to craft
     * start with the skill check turned off.
     */
    private boolean m_flagNoBuildSkill;
    /**
     * A deliberately empty implementation of the callback interface; new characters come from
     * createNewCharacter instead.
     */
    @Override public void addNewCharacter(int v) {}
    /**
     * Each storage reference stays null until the storage object registers itself through the
     * matching setter. Every code path that uses a storage checks for null, and a missing storage
     * is treated as full when deciding whether workers may wait.
     */
    private StorageObject m_woodStorageObject;
    private StorageObject m_goldStorageObject;
    private StorageObject m_foodStorageObject;
    private StorageObject m_oreStorageObject;
    private final UiResourceView m_resourceWood;
    private final UiResourceView m_resourceGold;
    private final UiResourceView m_resourceFood;
    private final UiResourceView m_resourceOre;
    private final UiProgressBuild m_progressBuild;
    private final Element m_eProgressBuild;
    private final Element m_eAirdrop;
    private final Element m_eIconToilet;
    private final Element m_eIconSmelter;
    private final Element m_eIconForge;
    private final UiAirdrop m_airdrop;
    private final UiButtonMiniGameToilet m_iconToilet;
    private RewardButton m_chestButton;
    /**
     * Starts at -1, so the first positive chest-queue size always differs from it and sets the
     * button text.
     */
    private int m_chestCount = -1;
    private UiButton m_characterUpdate;
    private WindowWorkerControl m_windowWorkerControl;
    private WindowBonfire m_windowBonfire;
    private WindowForgeSmelter m_windowSmelter;
    private WindowForgeSmelter m_windowForge;
    private final WindowCraftBuild m_craftBuild;
    private final WindowAbility m_windowAbility;
    private final Rectangle m_prBarRectangle;
    private final Rectangle m_airdropRectangle;
    /**
     * Null until loadState parses a saved string. saveState returns an empty string, and
     * setModeAuto and countChange do nothing, while it is null.
     */
    private GameStateStorage m_state;
    /**
     * Variant remembered by itemActivate(int, Type) when an ability upgrade goes through a reward.
     * rewardFinish case 4 uses it once the reward completes.
     */
    private int m_variantAbilityUpgradeForReward;

    /**
     * These flags mirror which HUD buttons are currently shown, so update() calls showElement or
     * hideElement only when a state actually changes. loadState resets them all to false after
     * hiding the buttons.
     */
    private boolean m_butQuestVisible = false;
    private boolean m_butOtherVisible = false;
    private boolean m_butChestVisible = false;
    private boolean m_butStack1Visible = false;
    private boolean m_butStack2Visible = false;
    private boolean m_butNoAdsVisible = false;
    private boolean m_butLocationsVisible = false;
    private boolean m_butBuildVisible = false;
    /**
     * Set when the locations button first appears, so its position is computed on the next frame
     * even if the camera has not moved.
     */
    private boolean m_flagUpdatePosButLocation = false;

    private final WindowStack m_windowStack1;
    private final WindowStack m_windowStack2;
    private final Element m_panelPlane;
    private final Element m_panelCow;
    private final Element m_butLocation;
    /**
     * After a reward click is accepted this is set to 0.5. The quarter tick lowers it by 0.25, so
     * further clicks are ignored for two ticks.
     */
    private float m_timeBlockRewardButton = 0.0f;
    /**
     * Starts true when the remote settings already contain the reward key. The one-time reward
     * window in setCraftObject is therefore shown at most once per session, and not at all when
     * the key exists.
     */
    private boolean m_hamsterRewardComplete;
    /**
     * One-shot flag. update() clears it the first time it creates character variant 44 for default
     * resource sets 1 to 4.
     */
    private boolean m_hamsterHotFix;

    /**
     * Collects every HUD element and window from the game menu and casts their actors to the
     * concrete UI types. It also registers this object as callback on each window. m_state is left
     * null on purpose; loadState supplies it.
     */
    public GameState(Camera c, Map map)
    {
        // The menu is fetched once here; every other field in this constructor is derived from it.
        m_gameMenu = Customization.get().getGameMenu();
        m_rewardEngine = new RewardEngine(m_gameMenu);
        m_camera = c;
        m_map = map;
        m_workers = new ArrayList<>();
        m_time = 0.0f;
        m_flagNoBuildSkill = true;
        m_woodStorageObject = null;
        m_goldStorageObject = null;
        m_foodStorageObject = null;
        m_oreStorageObject = null;
        m_resourceWood = m_gameMenu.getResourceWood();
        m_resourceGold = m_gameMenu.getResourceGold();
        m_resourceFood = m_gameMenu.getResourceFood();
        m_resourceOre = m_gameMenu.getResourceOre();
        m_progressBuild = m_gameMenu.getProgressBuild();
        m_eProgressBuild = m_gameMenu.getElement(Customization.IdElement.EProgressBuild);
        m_eAirdrop = m_gameMenu.getElement(Customization.IdElement.EAirdrop);
        m_eIconToilet = m_gameMenu.getElement(Customization.IdElement.EIconToilet);
        m_eIconSmelter = m_gameMenu.getElement(Customization.IdElement.EIconSmelter);
        m_eIconForge = m_gameMenu.getElement(Customization.IdElement.EIconForge);
        m_airdrop = (UiAirdrop) m_eAirdrop.m_actor;
        m_iconToilet = (UiButtonMiniGameToilet) m_eIconToilet.m_actor;
        m_chestButton = (RewardButton) m_gameMenu.getElement(Customization.IdElement.EButtonChest).m_actor;
        m_characterUpdate = (UiButton) m_gameMenu.getElement(Customization.IdElement.EButtonUpdate).m_actor;
        m_windowWorkerControl = (WindowWorkerControl) m_gameMenu.getElement(Customization.IdElement.EWindowWorkerControl).m_actor;
        // Worker-count changes from this window arrive back through countChange and setModeAuto.
        m_windowWorkerControl.setItemCallback(this);
        m_windowBonfire = (WindowBonfire) m_gameMenu.getElement(Customization.IdElement.EWindowBonfire).m_actor;
        m_windowBonfire.setItemCallback(this);
        m_windowSmelter = (WindowForgeSmelter) m_gameMenu.getElement(Customization.IdElement.EWindowSmelter).m_actor;
        m_windowSmelter.setItemCallback(this);
        m_windowForge = (WindowForgeSmelter) m_gameMenu.getElement(Customization.IdElement.EWindowForge).m_actor;
        m_windowForge.setItemCallback(this);
        m_craftBuild = m_gameMenu.getCraftBuildWindow();
        m_craftBuild.setItemCallback(this);
        m_windowAbility = m_gameMenu.getAbilityWindow();
        m_windowAbility.setItemCallback(this);
        // These rectangles are filled by showProgress and elementCalcPos in world units, and the
        // quarter tick tests them against worker bounds.
        m_prBarRectangle = new Rectangle();
        m_airdropRectangle = new Rectangle();
        m_state = null;
        m_windowStack1 = (WindowStack) m_gameMenu.getElement(Customization.IdElement.EWindowStack1).m_actor;
        m_windowStack2 = (WindowStack) m_gameMenu.getElement(Customization.IdElement.EWindowStack2).m_actor;
        m_panelPlane = m_gameMenu.getElement(Customization.IdElement.EPanelPlane);
        m_panelCow = m_gameMenu.getElement(Customization.IdElement.EPanelCow);
        m_butLocation = m_gameMenu.getElement(Customization.IdElement.EButtonLocations);
        m_hamsterRewardComplete = RemoteSettings.contains("KeyHamsterReward");
        m_hamsterHotFix = true;
    }

    /**
     * Propagates a change in ticket count. It refreshes the reward engine, both stack windows, and
     * the plane and cow panels, whose activation type is looked up by reward id.
     */
    public void changeTicketsCount()
    {
        m_rewardEngine.changeTicketsCount();
        m_windowStack1.changeRewardAvailable();
        m_windowStack2.changeRewardAvailable();
        // The ids paired here, 2 for the plane and 3 for the cow, are the same reward ids used by
        // calcPlaneCowResource and showRewardPlaneCow.
        for (Utils.Pair<Element, Integer> it : new Utils.Pair[]{
                new Utils.Pair<>(m_panelPlane, 2),
                new Utils.Pair<>(m_panelCow, 3)
        })
        {
            Element e = it.fst;
            Const.TypeActivate activate = m_gameMenu.rewardAvailable(it.snd);
            ((UiPlaneCow)e.m_actor).setTypeActivate(activate);
        }
    }

    /**
     * The storage setters only store the reference. Until a storage is registered, its resource is
     * reported as -1 by getResource and is skipped by calcWork.
     */
    public void setWoodStorage(StorageObject obj)
    {
        m_woodStorageObject = obj;
    }

    public void setGoldStorage(StorageObject obj)
    {
        m_goldStorageObject = obj;
    }

    public void setFoodStorage(StorageObject obj)
    {
        m_foodStorageObject = obj;
    }

    public void setOreStorage(StorageObject obj)
    {
        m_oreStorageObject = obj;
    }

    @Override
    public void rollBack()
    {
        m_gameMenu.getGameTutorial().rollBack();
    }

    /**
     * Rebuilds the persisted snapshot from the given objects and returns it serialized. The
     * snapshot covers per-object visibility and state, worker states, craft levels, tutorial state
     * and any unfinished craft job. It returns an empty string before loadState has run.
     */
    public String saveState(ArrayList<BaseObject> objs)
    {
        if (m_state == null)
            return "";
        // Clearing first means any object missing from objs, or being deleted, ends up with no
        // visibility flag and no saved state.
        m_state.clearVisible();
        m_state.clearState();
        m_state.m_data.m_workerStates.clear();
        for (BaseObject it : objs)
        {
            // Only objects with ids below 1000 get visibility and state entries. Workers are
            // handled below regardless of their id.
            if (it.m_playerId < 1000)
            {
                if (!it.isDeleteProcess())
                {
                    m_state.setVisible(it.m_playerId, true);
                    // Only buildings, mini-game elements, airdrops, trees and bushes carry
                    // per-object state; other surviving objects are only marked visible.
                    if (it instanceof BuildingObject
                            || it instanceof MGElement
                            || it instanceof AirdropObject
                            || it.m_objType == Const.ObjType.Tree
                            || it.m_objType == Const.ObjType.Bush)
                        m_state.setState(it.m_playerId, it.saveState());
                }
            }
            // Every WorkerObject in objs is recorded, so createWorkers can rebuild the same
            // workers after a load.
            if (it instanceof WorkerObject)
                m_state.m_data.m_workerStates.add(((WorkerObject)it).getState());
        }
        // Saves the level of every item in the craft window, so loadState can restore them by
        // type.
        for (WindowCraftBuild.UiScrollPanel.ScrollItem it : m_craftBuild.getItems())
            m_state.setLevel(it.getType(), it.getLevel());
        m_state.setTutorialState(m_gameMenu.getGameTutorial().getState());
        // A job that is absent or already complete is saved as null. This keeps loadCraftState
        // from resuming a build that has already finished.
        if (m_craftObject == null)
            m_state.setCraftObjectState(null);
        else
        {
            if (m_craftObject.isBuildComplete())
                m_state.setCraftObjectState(null);
            else
                m_state.setCraftObjectState(m_craftObject.saveState());
        }
        return m_state.save();
    }

    /**
     * Resets the HUD and parses a saved state string. All tracked buttons are hidden and their
     * flags cleared, so update() shows them again according to the restored progress. On the
     * mini-game level it stops after parsing; otherwise it restores craft levels and tutorial
     * state.
     */
    public void loadState(String state)
    {
        m_butQuestVisible = false;
        m_butOtherVisible = false;
        m_butChestVisible = false;
        m_butStack1Visible = false;
        m_butStack2Visible = false;
        m_butNoAdsVisible = false;
        m_butLocationsVisible = false;
        m_butBuildVisible = false;

        // Hiding everything up front prevents buttons from a previous level from staying on
        // screen.
        m_rewardEngine.hideAll();
        m_gameMenu.hideElement(Customization.IdElement.EButtonStack1, Customization.IdState.SGame);
        m_gameMenu.hideElement(Customization.IdElement.EButtonStack2, Customization.IdState.SGame);
        m_gameMenu.hideElement(Customization.IdElement.EButtonCall, Customization.IdState.SGame);
        m_gameMenu.hideElement(Customization.IdElement.EButtonChest, Customization.IdState.SGame);
        m_gameMenu.hideElement(Customization.IdElement.EButtonQuest, Customization.IdState.SGame);
        m_gameMenu.hideElement(Customization.IdElement.EButtonDailyReward, Customization.IdState.SGame);
        m_gameMenu.hideElement(Customization.IdElement.EButtonShop, Customization.IdState.SGame);
        m_gameMenu.hideElement(Customization.IdElement.EButtonNoAds, Customization.IdState.SGame);
        m_gameMenu.hideElement(Customization.IdElement.EButtonLocations, Customization.IdState.SGame);

        m_gameMenu.hideElement(Customization.IdElement.EButtonCraft, Customization.IdState.SGame);
        m_gameMenu.hideElement(Customization.IdElement.ButBuildCamp, Customization.IdState.SGame);
        m_gameMenu.hideElement(Customization.IdElement.CircleBuildCamp, Customization.IdState.SGame);
        m_gameMenu.hideElement(Customization.IdElement.EIconToilet, Customization.IdState.SGame);
        m_gameMenu.hideElement(Customization.IdElement.EIconSmelter, Customization.IdState.SGame);
        m_gameMenu.hideElement(Customization.IdElement.EIconForge, Customization.IdState.SGame);
        m_gameMenu.hideElement(Customization.IdElement.EProgressBuild, Customization.IdState.SGame);
        m_gameMenu.hideElement(Customization.IdElement.EButtonUpdate, Customization.IdState.SGame);
        // Walks the enum by ordinal from EViewWood to EViewOre, so it relies on the resource views
        // being declared next to each other in that order. Each view is hidden in every menu state
        // where showResourceView later shows it.
        for (int i=Customization.IdElement.EViewWood.ordinal();i<=Customization.IdElement.EViewOre.ordinal();i++)
        {
            Customization.IdElement e = Customization.IdElement.values()[i];
            m_gameMenu.hideElement(e, Customization.IdState.SGame);
            m_gameMenu.hideElement(e, Customization.IdState.SBuildMenu);
            m_gameMenu.hideElement(e, Customization.IdState.SUpgradeAbility);
            m_gameMenu.hideElement(e, Customization.IdState.SShopWindow);
            m_gameMenu.hideElement(e, Customization.IdState.SAirdropChoice);
            m_gameMenu.hideElement(e, Customization.IdState.SWindowWorkerControl);
            m_gameMenu.hideElement(e, Customization.IdState.SWindowMarket);
            m_gameMenu.hideElement(e, Customization.IdState.SWindowSmelter);
            m_gameMenu.hideElement(e, Customization.IdState.SWindowForge);
            m_gameMenu.hideElement(e, Customization.IdState.SWindowCharacter);
        }
        // m_state must be replaced before the early return, so even the mini-game level has a
        // state for the getters and for saveState.
        m_state = new GameStateStorage(state);
        // On the mini-game level, craft levels and tutorial state are not restored.
        if (Customization.getDefaultRes() == Const.LevelMiniGame)
        {
            m_gameMenu.hideElement(Customization.IdElement.EButtonCraft, Customization.IdState.SGame);
            return;
        }
        // Levels are applied to every scroll item before update(), so the window refreshes with
        // the restored values.
        m_craftBuild.loadComplete();
        for (WindowCraftBuild.UiScrollPanel.ScrollItem it : m_craftBuild.getItems())
            it.setLevel(m_state.getLevel(it.getType()));
        m_craftBuild.update();
        m_gameMenu.getGameTutorial().setState(m_state.getTutorialState());
    }

    /**
     * Restores the saved craft job and re-applies reward timers that still had time left. It must
     * run after loadState and after the workers and storages exist, because setSpeedUp,
     * setExtendCapacity and setFastProduction act on them.
     */
    public void loadCraftState()
    {
        setCraftObject(CraftObject.fromString(m_state.getCraftObjectState(), m_craftBuild, m_map,
                m_progressBuild));
        // When no unfinished job is restored, every building still at level 0 gets toggleLevel.
        if (m_craftObject == null)
        {
            for (BaseObject it : m_map.getObjects())
                if (it instanceof BuildingObject)
                {
                    BuildingObject b = (BuildingObject) it;
                    if (b.m_level == 0)
                        b.toggleLevel();
                }
        }
        // A timer above zero means the reward was still active at save time, so its remaining
        // duration is applied again.
        if (m_state.m_data.m_timeRewardSpeedUp > 0)
            setSpeedUp(null, m_state.m_data.m_timeRewardSpeedUp, false);
        if (m_state.m_data.m_timeRewardX3Capacity > 0)
            setExtendCapacity(m_state.m_data.m_timeRewardX3Capacity, Const.RateExtendStorageCapacity);
        if (m_state.m_data.m_timeRewardFastProduction > 0)
            setFastProduction(m_state.m_data.m_timeRewardFastProduction);
        // Passes the saved per-resource worker quotas and the auto flag to the worker-control
        // window.
        m_windowWorkerControl.setCount(m_state.m_data.m_woodWorkerCount, m_state.m_data.m_goldWorkerCount,
                m_state.m_data.m_foodWorkerCount,
                m_state.m_data.m_oreWorkerCount,
                m_state.m_data.m_autoWorkerCount);
    }

    /**
     * Both lookups delegate to m_state, so they must not be called before loadState.
     */
    public boolean isVisible(int playerId)
    {
        return m_state.isVisible(playerId);
    }

    public String getState(int playerId)
    {
        return m_state.getState(playerId);
    }

    /**
     * Recreates one worker per saved state, in saved order. Each goes through addWorker, so it
     * picks up the current tool and building levels. The same list instance is returned.
     */
    public ArrayList<WorkerObject> createWorkers(ArrayList<BaseObject> objs, World world, Ground ground,
                                                 PathFinder finder, Map.GlobalSkill globalSkill)
    {
        m_workers.clear();
        for (WorkerObject.State state : m_state.m_data.m_workerStates)
        {
            WorkerObject wo = new WorkerObject(state, objs, world, ground, finder, globalSkill,
                    false, m_map);
            addWorker(wo);
        }
        return m_workers;
    }

    /**
     * Registers a worker and copies the current craft-window levels onto it. These are the tool
     * levels plus the smelter, forge, sawmill and kitchen levels, so a worker added late works
     * with the same equipment as the others.
     */
    public void addWorker(WorkerObject wo)
    {
        m_workers.add(wo);

        wo.setAxeLevel(m_craftBuild.getItem(Const.ObjType.Axe).getLevel());
        wo.setPickaxeLevel(m_craftBuild.getItem(Const.ObjType.Pickaxe).getLevel());
        wo.setOrePickaxeLevel(m_craftBuild.getItem(Const.ObjType.OrePickaxe).getLevel());
        wo.setFishingRodLevel(m_craftBuild.getItem(Const.ObjType.FisingRod).getLevel());
        wo.setBowLevel(m_craftBuild.getItem(Const.ObjType.Bow).getLevel());
        wo.setFurCoatLevel(m_craftBuild.getItem(Const.ObjType.FurCoat).getLevel());
        wo.setBackpackLevel(m_craftBuild.getItem(Const.ObjType.Backpack).getLevel());
        wo.setSharpAxeLevel(m_craftBuild.getItem(Const.ObjType.SharpAxe).getLevel());

        wo.setSmelterProduct(m_craftBuild.getItem(Const.ObjType.Smelter).getLevel());
        wo.setForgeProduct(m_craftBuild.getItem(Const.ObjType.Forge).getLevel());
        wo.setSawmillProduct(m_craftBuild.getItem(Const.ObjType.Sawmill).getLevel());
        wo.setKitchenProduct(m_craftBuild.getItem(Const.ObjType.Kitchen).getLevel());
    }

    /**
     * Assigns jobs to every worker for one quarter tick; update() calls it once with skill checks
     * and once without. The order of steps sets the priority for each worker. First comes forced
     * food mining for big crews, then scripted tutorial jobs, then staffing the current build and
     * turning miners into deliverers. Idle workers then deliver, craft or wait. Failing that, they
     * mine food, ore, gold and wood in that order, each behind its own quota test. A worker who
     * gets nothing is set to WIdle.
     */
    private void calcWork(boolean checkSkill)
    {
        for (WorkerObject w : m_workers)
        {
            if (m_foodStorageObject != null)
            {
                // v is the total crew size; several rules below depend on it.
                int v = m_workers.size();
                // Forced food mining applies only to crews of more than 6 workers.
                if (w.isIdle() && !m_foodStorageObject.isFull() && v>6)
                {
                    int fWorking = calcWorker(WorkerObject.Work.WMiningFood, checkSkill);
                    // With 10 workers this keeps sending idle workers to food while fewer than 3
                    // (10 * 0.3) are on it. That holds only while the count is below the manual
                    // food quota, or auto mode is on.
                    if (v * 0.3f > fWorking &&
                            (fWorking < m_state.m_data.m_foodWorkerCount || m_state.m_data.m_autoWorkerCount))
                    {
                        // fFind is the storage's free room minus what other workers already carry
                        // for this job. With 20 free and 12 in flight, fFind is 8, and the worker
                        // then takes at most min(its carry limit, 8).
                        int fFind = m_foodStorageObject.getNeedRes() - calcWorkerRes(w, WorkerObject.Work.WMiningFood);
                        int maxWood = Math.min(w.getMaxFood(), fFind);
                        if (maxWood > 0)
                            w.startWork(WorkerObject.Work.WMiningFood, null, maxWood, checkSkill);
                    }
                }
                // Tutorial script: with exactly one worker, food is brought while the storage
                // holds fewer than 2 units. With exactly two workers, gold is brought once the
                // gold storage is built and holds fewer than 2. The scripted job runs only if
                // nobody is on it yet and the worker is not crafting; the worker is reset first.
                if (!m_gameMenu.getGameTutorial().isComplete())
                {
                    if (v == 1 && m_foodStorageObject.m_count < 2)
                    {
                        boolean startWork = false;
                        if (!w.isWork(WorkerObject.Work.WCraft))
                        {
                            if (calcWorker(WorkerObject.Work.WMiningFood, false) < 1)
                                startWork = true;
                        }
                        if (startWork)
                        {
                            w.reset();
                            w.startWork(WorkerObject.Work.WMiningFood, null, 2, checkSkill);
                        }
                    }
                    if (v == 2 && m_goldStorageObject != null && m_goldStorageObject.m_level > 0 && m_goldStorageObject.m_count < 2)
                    {
                        boolean startWork = false;
                        if (!w.isWork(WorkerObject.Work.WCraft))
                        {
                            if (calcWorker(WorkerObject.Work.WMiningGold, false) < 1)
                                startWork = true;
                        }
                        if (startWork)
                        {
                            w.reset();
                            w.startWork(WorkerObject.Work.WMiningGold, null, 2, checkSkill);
                        }
                    }
                }
            }
            // Build staffing runs only while a job exists and is not finished.
            if (m_craftObject != null && !m_craftObject.isBuildComplete())
            {
                // When the job is ready but no crafter is counted, the first non-sleeping worker
                // with compareSkill(WCraft) false is taken. Otherwise the nearest non-sleeping
                // worker to the target is taken, compared by squared distance.
                if (m_craftObject.isReadyToBuild() && calcWorkerCraft(checkSkill) <= 0)
                {
                    BaseObject.TargetInfo ti = m_craftObject.target.getTargetInfo();

                    WorkerObject find = null;
                    // -1 marks that no distance has been recorded yet, so the first awake worker
                    // always becomes the candidate.
                    float minDist = -1.0f;
                    for (WorkerObject it : m_workers)
                    {
                        if (!it.compareSkill(WorkerObject.Work.WCraft) && !it.isSleep())
                        {
                            find = it;
                            break;
                        }
                        float dist = it.m_body.getPosition().sub(ti.pos).len2();
                        if (!it.isSleep() && (minDist == -1.0f || dist < minDist))
                        {
                            minDist = dist;
                            find = it;
                        }
                    }
                    if (find != null)
                        find.startWork(WorkerObject.Work.WCraft, m_craftObject.target, 0, false);
                }

                // A worker already mining wood is switched to delivering wood to the build. The
                // amount is the wood still needed minus other workers' deliveries, capped by carry
                // limit. For example, a need of 30 with 25 already in transit sends 5.
                if (w.isWork(WorkerObject.Work.WMiningWood))
                {
                    int wood = m_craftObject.getNeedWood() - calcWorkerRes(w,
                            WorkerObject.Work.WDeliveryWood);
                    int maxWood = Math.min(w.getMaxWood(), wood);
                    if (maxWood > 0)
                        w.startWork(WorkerObject.Work.WDeliveryWood, m_craftObject.target, maxWood, checkSkill);
                }
                // The same redirection for gold miners, using the gold still needed.
                if (w.isWork(WorkerObject.Work.WMiningGold))
                {
                    int gold = m_craftObject.getNeedGold() - calcWorkerRes(w,
                            WorkerObject.Work.WDeliveryGold);
                    int maxGold = Math.min(w.getMaxGold(), gold);
                    if (maxGold > 0)
                        w.startWork(WorkerObject.Work.WDeliveryGold, m_craftObject.target, maxGold, checkSkill);
                }
            }
            // Idle workers first try to serve the current build, then fall through to mining.
            if (w.isIdle())
            {
                if (m_craftObject != null && !m_craftObject.isBuildComplete())
                {
                    int wood = m_craftObject.getNeedWood() - calcWorkerRes(w,
                            WorkerObject.Work.WDeliveryWood);
                    int gold = m_craftObject.getNeedGold() - calcWorkerRes(w,
                            WorkerObject.Work.WDeliveryGold);

                    int maxWood = Math.min(w.getMaxWood(), wood);
                    int maxGold = Math.min(w.getMaxGold(), gold);
                    boolean noWork = true;

                    // Wood delivery is skipped for this worker when the crew is larger than 5,
                    // more than a third already deliver wood, and gold is also needed. For
                    // example, with 9 workers and 4 delivering wood (4 > 3), the worker is left
                    // for gold.
                    if (maxWood > 0)
                    {
                        int count = calcWorker(WorkerObject.Work.WDeliveryWood, false);
                        if (m_workers.size() > 5 && count > m_workers.size() / 3 && maxGold > 0)
                        {

                        }
                        else
                            noWork = !w.startWork(WorkerObject.Work.WDeliveryWood, m_craftObject.target, maxWood, checkSkill);
                    }
                    if (noWork && maxGold > 0)
                    {
                        int count = calcWorker(WorkerObject.Work.WDeliveryGold, false);
                        if (m_workers.size() > 5 && count > m_workers.size() / 3)
                        {

                        }
                        noWork = !w.startWork(WorkerObject.Work.WDeliveryGold, m_craftObject.target, maxGold, checkSkill);
                    }
                    // No delivery was possible. The worker crafts if the job is ready and fewer
                    // than 2 crafters exist. If no crafter exists at all, it waits at the build
                    // only when every registered storage is full; missing storages count as full.
                    // Otherwise it is set idle.
                    if (noWork)
                    {
                        int fWorking = calcWorkerCraft(checkSkill);
                        if (m_craftObject.isReadyToBuild() && fWorking < 2)
                            w.startWork(WorkerObject.Work.WCraft, m_craftObject.target, 0, checkSkill && !m_flagNoBuildSkill);
                        else if (fWorking < 1)
                        {
                            boolean ok = true;
                            if (m_oreStorageObject == null || m_oreStorageObject.isFull())
                            {}
                            else
                                ok = false;
                            if (m_goldStorageObject == null || m_goldStorageObject.isFull())
                                {}
                            else
                                ok = false;
                            if (m_woodStorageObject == null || m_woodStorageObject.isFull())
                                {}
                            else
                                ok = false;
                            if (m_foodStorageObject == null || m_foodStorageObject.isFull())
                                {}
                            else
                                ok = false;
                            if (ok)
                                w.startWork(WorkerObject.Work.WWaitCraft, m_craftObject.target, 0, checkSkill);
                            else
                                w.startWork(WorkerObject.Work.WIdle);
                        }
                        else
                            w.startWork(WorkerObject.Work.WIdle);
                    }
                }
                // The check is repeated so that a worker who got no delivery or craft job above
                // can still be sent mining in the same pass.
                if (w.isIdle())
                {
                    boolean noWork = true;
                    // Food mining permission. The empty branches mean "allowed": the count is
                    // within the manual quota with auto mode off, fewer than half the crew mine
                    // food, or the worker is alone. Otherwise food is allowed only when ore, gold
                    // and wood storages are all full or absent.
                    if (m_foodStorageObject != null && !m_foodStorageObject.isFull())
                    {
                        boolean work = true;
                        int fWorking = calcWorker(WorkerObject.Work.WMiningFood, checkSkill);
                        if (fWorking <= m_state.m_data.m_foodWorkerCount && !m_state.m_data.m_autoWorkerCount)
                            {}
                        else if (fWorking < m_workers.size() / 2)
                            {}
                        else if (m_workers.size() == 1)
                            {}
                        else
                        {
                            if (m_oreStorageObject == null || m_oreStorageObject.isFull())
                                {}
                            else
                                work = false;
                            if (m_goldStorageObject == null || m_goldStorageObject.isFull())
                                {}
                            else
                                work = false;
                            if (m_woodStorageObject == null || m_woodStorageObject.isFull())
                                {}
                            else
                                work = false;
                        }
                        // In manual mode the quota is a hard cap. With a food quota of 2 and 2
                        // food miners, the first branch above allows the job but this line
                        // withdraws it.
                        if (work && fWorking >= m_state.m_data.m_foodWorkerCount && !m_state.m_data.m_autoWorkerCount)
                            work = false;

                        int fFind = m_foodStorageObject.getNeedRes() - calcWorkerRes(w, WorkerObject.Work.WMiningFood);
                        int maxWood = Math.min(w.getMaxFood(), fFind);
                        if (maxWood > 0 && work)
                        {
                            boolean skill = checkSkill;
                            // While food is nearly empty (under 2) and the crew has at most 2
                            // workers, the skill check is dropped so the job can start.
                            if (m_foodStorageObject.m_count < 2 && m_workers.size() <= 2)
                                skill = false;
                            noWork = !w.startWork(WorkerObject.Work.WMiningFood, null, maxWood, skill);
                        }
                    }
                    if (noWork)
                    {
                        boolean work = true;
                        // Ore uses the same scheme with a third of the crew as the soft limit.
                        // Beyond that limit, ore is allowed only when gold and wood storages are
                        // full or absent.
                        if (m_oreStorageObject != null && !m_oreStorageObject.isFull())
                        {
                            int oWorking = calcWorker(WorkerObject.Work.WMiningOre, checkSkill);
                            if (oWorking <= m_state.m_data.m_oreWorkerCount && !m_state.m_data.m_autoWorkerCount)
                                {}
                            else if (oWorking < m_workers.size() / 3)
                                {}
                            else
                            {
                                if (m_goldStorageObject == null || m_goldStorageObject.isFull())
                                    {}
                                else
                                    work = false;
                                if (m_woodStorageObject == null || m_woodStorageObject.isFull())
                                    {}
                                else
                                    work = false;
                            }
                            if (work && oWorking >= m_state.m_data.m_oreWorkerCount && !m_state.m_data.m_autoWorkerCount)
                                work = false;

                            int fFind = m_oreStorageObject.getNeedRes() - calcWorkerRes(w, WorkerObject.Work.WMiningOre);
                            int maxOre = Math.min(w.getMaxOre(), fFind);
                            if (maxOre > 0 && work)
                                noWork = !w.startWork(WorkerObject.Work.WMiningOre, null, maxOre, checkSkill);
                        }
                    }
                    if (noWork)
                    {
                        boolean work = true;
                        // Gold is allowed within the manual quota (auto off), or when at most 4
                        // miners and fewer than half the crew work it. It is also allowed when the
                        // crew is exactly 3 with one gold miner, or when wood is full or absent.
                        // The manual cap below still applies.
                        if (m_goldStorageObject != null && !m_goldStorageObject.isFull())
                        {
                            int gWorking = calcWorker(WorkerObject.Work.WMiningGold, checkSkill);
                            if (gWorking <= m_state.m_data.m_goldWorkerCount && !m_state.m_data.m_autoWorkerCount)
                                {}
                            else if (gWorking <= 4 && gWorking < m_workers.size() / 2)
                                {}
                            else if (m_workers.size() == 3 && gWorking == 1)
                                {}
                            else if (m_woodStorageObject == null || m_woodStorageObject.isFull())
                                {}
                            else
                                work = false;
                            if (work && gWorking >= m_state.m_data.m_goldWorkerCount && !m_state.m_data.m_autoWorkerCount)
                                work = false;

                            int fFind = m_goldStorageObject.getNeedRes() - calcWorkerRes(w, WorkerObject.Work.WMiningGold);
                            int maxGold = Math.min(w.getMaxGold(), fFind);
                            if (maxGold > 0 && work)
                                noWork = !w.startWork(WorkerObject.Work.WMiningGold, null, maxGold, checkSkill);
                        }
                    }
                    if (noWork)
                    {

                        // Wood is the last choice and is limited only by the manual wood quota.
                        if (m_woodStorageObject != null && !m_woodStorageObject.isFull())
                        {
                            boolean work = true;
                            int wWorking = calcWorker(WorkerObject.Work.WMiningWood, checkSkill);
                            if (wWorking >= m_state.m_data.m_woodWorkerCount && !m_state.m_data.m_autoWorkerCount)
                                work = false;

                            int wFind = m_woodStorageObject.getNeedRes() - calcWorkerRes(w, WorkerObject.Work.WMiningWood);
                            int maxWood = Math.min(w.getMaxWood(), wFind);
                            if (maxWood > 0 && work)
                                noWork = !w.startWork(WorkerObject.Work.WMiningWood, null, maxWood, checkSkill);
                        }
                    }
                    if (noWork)
                        w.startWork(WorkerObject.Work.WIdle);
                }
            }
        }
    }

    /**
     * Per-frame driver. Quarter-second ticks reassign jobs, finish completed builds and set panel
     * transparency. Camera movement repositions the screen-anchored icons. The reward engine runs
     * every frame, and a one-second block handles timers, spawns and HUD buttons.
     */
    public void update(float step)
    {
        m_time += step;
        // Subtracting 0.25 rather than zeroing keeps the remainder. A 0.6 s frame runs one tick
        // now and leaves 0.35, which triggers another tick on the next frame.
        if (m_time >= 0.25f)
        {
            m_time -= 0.25f;
            m_timeBlockRewardButton = Math.max(0, m_timeBlockRewardButton - 0.25f);
            // A finished job is cleared here. setCraftObject(null) is where completion effects
            // such as worker tool levels, tutorial events and offers are applied.
            if (m_craftObject != null && m_craftObject.isBuildComplete())
            {
                setCraftObject(null);
                m_craftBuild.update();
            }

            // true when at least one of two or more workers has no wood bonus
            boolean s = false;
            if (m_workers.size() >= 2)
            {
                for (WorkerObject w : m_workers)
                {
                    if (!(w.m_unitInfo.woodCapacity > 0 || w.m_unitInfo.woodSpeed > 1))
                    {
                        s = true;
                        break;
                    }
                }
            }
            // The skill-checked pass runs first, then an unchecked pass gives any still-idle
            // worker a job regardless of skill.
            if (s || m_gameMenu.getGameTutorial().isComplete())
                calcWork(true);
            calcWork(false);

            // Reset to true and cleared below if any worker's compareSkill(WCraft) is false.
            m_flagNoBuildSkill = true;
            boolean prFind = false;
            boolean aFind = false;
            for (WorkerObject w : m_workers)
            {
                // An approximate screen-facing box for the worker: 2r wide, centred on the body,
                // and 4.5r tall from the body position. For r = 0.5 that is 1 by 2.25 world units.
                Rectangle r = new Rectangle();
                r.setPosition(w.m_body.getPosition());
                float rad = w.m_body.getFixtureList().get(0).getShape().getRadius();
                r.setSize(2f * rad, 4.5f * rad);
                r.setX(r.x - rad);

                if (m_prBarRectangle.overlaps(r))
                    prFind = true;
                if (m_airdropRectangle.overlaps(r))
                    aFind = true;
                if (!w.compareSkill(WorkerObject.Work.WCraft))
                    m_flagNoBuildSkill = false;
            }
            // The progress bar and airdrop panel drop to 0.6 opacity while any worker overlaps
            // their world rectangle, so the worker stays visible behind them.
            if (prFind)
                m_progressBuild.setTransparent(0.6f);
            else
                m_progressBuild.setTransparent(1f);
            if (aFind)
                m_airdrop.setTransparent(0.6f);
            else
                m_airdrop.setTransparent(1f);
        }

        // Screen-anchored elements are projected from world positions, so they only need
        // recomputing when the camera has changed.
        boolean change = m_camera.isChange();
        if (change)
        {
            if (m_craftObject != null)
                showProgress(m_craftObject.target);
        }

        if (change)
        {
            airdropCalcPos();
            toiletIconCalcPos();
            produceBuildingIconCalcPos(Const.ObjType.Smelter);
            produceBuildingIconCalcPos(Const.ObjType.Forge);
        }
        // The locations button is also placed once after it first appears, through
        // m_flagUpdatePosButLocation, even without camera movement.
        if (change || m_flagUpdatePosButLocation)
        {
            m_flagUpdatePosButLocation = false;
            // The button follows the Cart object, or the CartFinal object when no Cart exists.
            if (!elementCalcPos(m_butLocation, Const.ObjType.Cart, 0.07f))
                elementCalcPos(m_butLocation, Const.ObjType.CartFinal, 0.07f);
        }

        m_rewardEngine.update(step);

        // Everything below runs once per accumulated second.
        m_timeOneSec += step;
        if (m_timeOneSec >= 1)
        {
            m_timeOneSec -= 1;
            boolean tutorialComplete = m_gameMenu.getGameTutorial().isComplete();
            boolean tower = m_craftBuild.getItem(Const.ObjType.Tower).getLevel() > 0;
            // One-shot. Once the menu's getHamsterKombat() result is non-null and the default
            // resource set is 1 to 4, variant 44 is created without a window. The flag is cleared
            // only when that creation happens.
            if (m_hamsterHotFix && m_gameMenu.getHamsterKombat() != null)
            {
                int r = Customization.getDefaultRes();
                if (r > 0 && r < 5)
                {
                    m_hamsterHotFix = false;
                    createNewCharacter(44, false);
                }
            }
            // Mini-game timers advance only after the tutorial is done and a tower is built. When
            // a timer passes its interval, the first worker that accepts startSleep is used and
            // the timer resets. If nobody accepts, the timer stays over the limit and the attempt
            // repeats every second.
            if (tutorialComplete && tower)
            {
                if (m_woodStorageObject != null)
                {
                    m_state.m_data.m_timeMGWoodcutter += 1.0f;
                    if (m_state.m_data.m_timeMGWoodcutter > Const.MiniGameWoodcutterIntervalSec)
                    {
                        boolean ok = false;
                        for (WorkerObject w : m_workers)
                        {
                            if (w.startSleep(WorkerObject.Work.WSleepWood))
                            {
                                ok = true;
                                break;
                            }
                        }
                        if (ok)
                        {
                            m_state.m_data.m_timeMGWoodcutter = 0f;
                            showMiniTutorWoodcutter();
                        }
                    }
                }
                if (m_foodStorageObject != null)
                {
                    m_state.m_data.m_timeMGFisherman += 1.0f;
                    if (m_state.m_data.m_timeMGFisherman > Const.MiniGameFishermanIntervalSec)
                    {
                        boolean ok = false;
                        for (WorkerObject w : m_workers)
                        {
                            if (w.startSleep(WorkerObject.Work.WSleepFishing))
                            {
                                ok = true;
                                break;
                            }
                        }
                        if (ok)
                        {
                            m_state.m_data.m_timeMGFisherman = 0f;
                            showMiniTutorWoodcutter();
                        }
                    }
                }
            }
            if (!m_butOtherVisible && (tower || tutorialComplete))
            {
                m_butOtherVisible = true;
                m_gameMenu.showElement(Customization.IdElement.EButtonShop, Customization.IdState.SGame, 0, true);
                m_gameMenu.showElement(Customization.IdElement.EButtonCall, Customization.IdState.SGame, 0, true);
            }

            if (!m_butBuildVisible && m_gameMenu.getGameTutorial().isCraftButVisible())
            {
                m_butBuildVisible = true;
                m_gameMenu.showElement(Customization.IdElement.EButtonCraft, Customization.IdState.SGame, 0, true);
            }

            // The chest button label is rewritten only when the queue size changes to a new
            // positive value.
            int chestCount = Const.UnitInfo.getChestQueue().size();
            if (chestCount > 0 && m_chestCount != chestCount)
            {
                m_chestCount = chestCount;
                m_chestButton.setText("x" + chestCount);
            }
            // The chest button is shown while the queue is non-empty and hidden again when it
            // empties.
            if (!m_butChestVisible && chestCount > 0)
            {
                m_butChestVisible = true;
                m_gameMenu.showElement(Customization.IdElement.EButtonChest, Customization.IdState.SGame, 0, true);
            }
            if (m_butChestVisible && chestCount <= 0)
            {
                m_butChestVisible = false;
                m_gameMenu.hideElement(Customization.IdElement.EButtonChest, Customization.IdState.SGame);
            }

            if (!m_butQuestVisible && tutorialComplete)
            {
                m_butQuestVisible = true;
                m_gameMenu.showElement(Customization.IdElement.EButtonQuest, Customization.IdState.SGame, 0, true);
                m_gameMenu.showElement(Customization.IdElement.EButtonDailyReward, Customization.IdState.SGame, 0, true);
            }
            if (!m_butLocationsVisible && tutorialComplete)
            {
                m_butLocationsVisible = true;
                m_flagUpdatePosButLocation = true;
                m_gameMenu.showElement(Customization.IdElement.EButtonLocations, Customization.IdState.SGame, 0, true);
            }

            // Once forced ads are removed the no-ads button is hidden. Otherwise it appears after
            // the tutorial or the tower.
            if (m_gameMenu.forcedAdsIsRemoved())
            {
                if (m_butNoAdsVisible)
                {
                    m_butNoAdsVisible = false;
                    m_gameMenu.hideElement(Customization.IdElement.EButtonNoAds, Customization.IdState.SGame);
                }
            }
            else if (!m_butNoAdsVisible && (tutorialComplete || tower))
            {
                m_butNoAdsVisible = true;
                m_gameMenu.showElement(Customization.IdElement.EButtonNoAds, Customization.IdState.SGame, 0, true);
            }
            // Stack buttons are shown only while a rewarded ad is ready. They are hidden as soon
            // as their window reports it is disabled, whether or not an ad is ready.
            if (m_gameMenu.rewardAdReady())
            {
                if (!m_butStack1Visible && tower && tutorialComplete && m_windowStack1.get().isEnable())
                {
                    m_butStack1Visible = true;
                    m_gameMenu.showElement(Customization.IdElement.EButtonStack1, Customization.IdState.SGame, 0, true);
                }
                if (!m_butStack2Visible && tower && tutorialComplete && m_windowStack2.get().isEnable())
                {
                    m_butStack2Visible = true;
                    m_gameMenu.showElement(Customization.IdElement.EButtonStack2, Customization.IdState.SGame, 0, true);
                }
            }
            if (m_butStack1Visible && !m_windowStack1.get().isEnable())
            {
                m_butStack1Visible = false;
                m_gameMenu.hideElement(Customization.IdElement.EButtonStack1, Customization.IdState.SGame);
            }
            if (m_butStack2Visible && !m_windowStack2.get().isEnable())
            {
                m_butStack2Visible = false;
                m_gameMenu.hideElement(Customization.IdElement.EButtonStack2, Customization.IdState.SGame);
            }

            // Until levelComplete() sets the flag, the end-of-level notification is requested
            // every second once CartFinal has a level above 0.
            if (!m_state.m_data.m_levelIsComplete)
            {
                BaseObject levelComplete = m_map.getObject(Const.ObjType.CartFinal);
                if (levelComplete != null)
                {
                    if (((BuildingObject)levelComplete).m_level > 0)
                        m_gameMenu.showWindowGameEndNotify();
                }
            }
            // True when any built storage fails checkFill(0.5f); the reward engine uses it for its
            // offers.
            boolean resourceLow = checkStorage();
            boolean buildInProcess = false;
            boolean buildSoonCompleted = false;
            if (m_craftObject != null)
            {
                buildInProcess = true;
                buildSoonCompleted = m_craftObject.getSoonComplete();
            }

            m_rewardEngine.updateSecond(tower, resourceLow,
                    buildInProcess, buildSoonCompleted, m_craftBuild, m_state);

            // MathUtils.random(10) returns 0 to 10 inclusive. For 8 to 10 the timer resets to 4,
            // so the next spawn comes about 37 s later. Otherwise it resets to -random(30). For
            // example, -12 means 53 more seconds before it passes 40. For 9 or 10, two quest
            // objects spawn instead of one.
            m_timeQuestObject += 1f;
            if (m_timeQuestObject > 40f)
            {
                int r = MathUtils.random(10);
                if (r >= 8)
                    m_timeQuestObject = 4f;
                else
                    m_timeQuestObject = -MathUtils.random(30);
                if (r >= 9)
                    m_map.createObj(Const.ObjType.QuestObject, 0);
                m_map.createObj(Const.ObjType.QuestObject, 0);
            }

            int hunting = m_craftBuild.getItem(Const.ObjType.HuntingLodge).getLevel();
            int location = Customization.getCurLocation();
            // Deer spawn only with a hunting lodge and at locations 1 or 4. At 5 or more deer the
            // spawn is skipped and retried in 10 s; otherwise the next one waits 40 to 55 s. The
            // food per deer scales with the lodge level.
            if (hunting > 0 && (location == 1 || location == 4))
            {
                m_timeDeerObject -= 1f;
                if (m_timeDeerObject < 0)
                {
                    int count = 0;
                    for (BaseObject it : m_map.getObjects())
                    {
                        if (it.m_objType == Const.ObjType.Deer)
                            count += 1;

                    }
                    if (count >= 5)
                        m_timeDeerObject = 10f;
                    else
                    {
                        m_timeDeerObject = MathUtils.random(40f, 55f);
                        m_map.createObj(Const.ObjType.Deer, Const.DeerCountFood * hunting);
                    }
                }
            }

            // The countdown keeps going below zero while conditions fail, so the plane comes as
            // soon as they hold. If no storage needs anything, the plane is skipped and retried
            // after 10 s rather than a full cooldown.
            m_timePlaneFly -= 1f;
            if (m_timePlaneFly <= 0 && tower && m_gameMenu.rewardAdReady() && tutorialComplete)
            {
                m_timePlaneFly = Const.PlaneCooldown;
                if (calcPlaneCowResource(Const.ObjType.Plane))
                    m_map.createObj(Const.ObjType.Plane, 0);
                else
                    m_timePlaneFly = 10f;
            }
            // The cow needs a built food storage that is not half full (checkFill(0.5f) false).
            // The cooldown restarts even when calcPlaneCowResource finds nothing to offer.
            m_timeCow -= 1f;
            if (m_timeCow <= 0 && m_foodStorageObject != null && m_gameMenu.rewardAdReady()
                    && tutorialComplete && m_foodStorageObject.m_level > 0 && !m_foodStorageObject.checkFill(0.5f))
            {
                m_timeCow = Const.CowCooldown;
                if (calcPlaneCowResource(Const.ObjType.Cow))
                    m_map.createObj(Const.ObjType.Cow, 0);
            }

            // Only on default resource set 1: if the bonfire is in auto mode, up to 10 wood is
            // offered to it. Only the amount it accepts is removed from the wood storage.
            m_timeBonfireAuto -= 1f;
            if (m_timeBonfireAuto <= 0f)
            {
                m_timeBonfireAuto = 10f;
                if (Customization.getDefaultRes() == 1)
                {
                    BaseObject objBonfire = m_map.getObject(Const.ObjType.Bonfire);
                    if (objBonfire != null && m_woodStorageObject != null)
                    {
                        BonfireObject bf = (BonfireObject) objBonfire;
                        if (bf.getAuto())
                        {
                            int v = Math.min(10, m_woodStorageObject.m_count);
                            if (v > 0)
                            {
                                int _v = bf.addWood(v, true);
                                if (_v > 0)
                                    m_woodStorageObject.getValue(_v, Const.ObjType.Wood, null);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Market exchange at a fixed 2 to 1 rate, giving at most count units of the target resource.
     * For count 5, with 7 source units and 10 free target slots: v = 10, then min(floor(min(7, 10)
     * * 0.5) = 3, 10) = 3. So 6 units are taken and 3 given. Nothing happens if either storage is
     * missing or the result is zero.
     */
    public void exchangeRes(Const.ObjType res, Const.ObjType to, int count)
    {
        StorageObject res0Storage = getStorage(res);
        StorageObject res1Storage = getStorage(to);
        if (res0Storage == null || res1Storage == null)
            return;
        int v = Math.max(count, (int) Math.ceil(count * 2.0f));

        v = Math.min((int)(Math.min(res0Storage.m_count, v) * 0.5f),
                res1Storage.m_capacity - res1Storage.m_count);
        int r0 = (int)(v * 2.0f);
        if (r0 > 0 && v > 0)
        {
            m_gameMenu.questAddPart(WindowQuest.Task.GetMarketExchange, v);
            res0Storage.getValue(r0, res, null);
            res1Storage.putValue(v, to, false, true);
            Customization.sound().playFx(SoundHelper.SoundId.SoundCoin);
        }
    }

    /**
     * Shows the woodcutter tutorial offer unless the tutor key is already stored as true.
     */
    private void showMiniTutorWoodcutter()
    {
        if (Const.UnitInfo.getBoolean("KeyTutorWoodcutter", false))
            return;
        Customization.get().getGameMenu().showWindowOffer(Const.OfferType.PopupMGWoodcutterTutor, 3);
    }

    /**
     * Returns true when at least one built storage (level above 0) fails checkFill(0.5f). Storages
     * that are absent or at level 0 are ignored.
     */
    private boolean checkStorage()
    {
        boolean result = false;
        if (m_oreStorageObject != null && !m_oreStorageObject.checkFill(0.5f) &&
                m_oreStorageObject.m_level > 0)
            result = true;
        if (m_goldStorageObject != null && !m_goldStorageObject.checkFill(0.5f) &&
                m_goldStorageObject.m_level > 0)
            result = true;
        if (m_woodStorageObject != null && !m_woodStorageObject.checkFill(0.5f) &&
                m_woodStorageObject.m_level > 0)
            result = true;
        if (m_foodStorageObject != null && !m_foodStorageObject.checkFill(0.5f) &&
                m_foodStorageObject.m_level > 0)
            result = true;
        return result;
    }

    /**
     * Tries to grant the reward with the button's activation type. On success, further reward
     * clicks are blocked for 0.5 s.
     */
    private void processRewardButtonClick(int rewardId, Customization.IdElement element)
    {
        RewardButton b = (RewardButton) m_gameMenu.getElement(element).m_actor;
        if (m_gameMenu.tryAccrueReward(rewardId, b.getTypeActivate()))
            m_timeBlockRewardButton = 0.5f;
    }

    /**
     * Entry for reward buttons, ignored during the short block after a successful click. Timed
     * rewards (ids 0/6, 1, 27, 8, 9, 11) are accepted only when their timer has run out. Ids 10
     * and 12 have no timer and can always be requested; unknown ids are ignored.
     */
    public void rewardButtonClick(int id)
    {
        if (m_timeBlockRewardButton > 0)
            return;
        switch (id)
        {
            default:
                break;

            case 0: case 6:
                if (m_state.m_data.m_timeRewardSpeedUp <= 0f)
                    processRewardButtonClick(id, Customization.IdElement.EButtonSpeed);
                break;
            case 1:
                if (m_state.m_data.m_timeRewardInvite <= 0f)
                    processRewardButtonClick(id, Customization.IdElement.EButtonInvite);
                break;
            case 27:
                if (m_state.m_data.m_timeRewardSpeedUp5 <= 0f)
                    processRewardButtonClick(id, Customization.IdElement.EButtonSpeed5);
                break;
            case 8:
                if (m_state.m_data.m_timeRewardInvite5 <= 0f)
                    processRewardButtonClick(id, Customization.IdElement.EButtonInvite5);
                break;
            case 9:
                if (m_state.m_data.m_timeRewardFastProduction <= 0f)
                    processRewardButtonClick(id, Customization.IdElement.EButtonFastProduction);
                break;
            case 11:
                if (m_state.m_data.m_timeRewardX3Capacity <= 0f)
                    processRewardButtonClick(id, Customization.IdElement.EButtonX3StorageCapacity);
                break;
            case 10:
                processRewardButtonClick(id, Customization.IdElement.EButtonFastCraft);
                break;
            case 12:
                processRewardButtonClick(id, Customization.IdElement.EButtonFillToFullStorage);
                break;
        }
    }

    /**
     * Applies a granted reward by id, then reports the activation to the reward engine and both
     * stack windows. Timed rewards add their duration onto any time still left. For example, 20 s
     * remaining plus a reward duration D gives 20 + D. Expired negative timers count as 0.
     */
    public void rewardFinish(int id)
    {
        switch (id)
        {
            default:
                break;

            // These ids each grant one fixed character variant; createNewCharacter does nothing if
            // that variant is already in the crew.
            case 18:
                createNewCharacter(91, true);
                break;
            case 24:
                createNewCharacter(96, true);
                break;
            case 25:
                createNewCharacter(70, true);
                break;
            case 35:
                createNewCharacter(71, true);
                break;
            case 38:
                createNewCharacter(43, true);
                break;

            case 19: case 0:
                m_state.m_data.m_timeRewardSpeedUp = Const.SpeedUpWorkerTimeReward +
                        Math.max(0, m_state.m_data.m_timeRewardSpeedUp);
                setSpeedUp(null, m_state.m_data.m_timeRewardSpeedUp, false);
                break;
            case 6:
                // Id 6 does not stack: the timer becomes the larger of the free duration and the
                // time left.
                m_state.m_data.m_timeRewardSpeedUp = Math.max(Const.SpeedUpWorkerTimeFree,
                        m_state.m_data.m_timeRewardSpeedUp);
                setSpeedUp(null, m_state.m_data.m_timeRewardSpeedUp, false);
                break;
            case 27:
                m_state.m_data.m_timeRewardSpeedUp5 = Const.SpeedUp5TimeReward +
                        Math.max(0, m_state.m_data.m_timeRewardSpeedUp5);
                break;
            case 8: case 20:
                m_state.m_data.m_timeRewardInvite5 = Const.Invite5WorkerTimeReward +
                        Math.max(0, m_state.m_data.m_timeRewardInvite5);
                // Five temporary workers of variant 31 are spawned, each tied to the invite-5
                // timer with group 2.
                for (int i=0;i<5;i++)
                {
                    WorkerObject w = m_map.createObjWorker(false, true, 31, true);
                    w.setTemporary(m_state.m_data.m_timeRewardInvite5, 2);
                }
                break;
            case 9:
                // Fast production replaces the timer instead of adding to it.
                m_state.m_data.m_timeRewardFastProduction = Const.FastProductionTimeReward;
                setFastProduction(m_state.m_data.m_timeRewardFastProduction);
                break;
            case 10: // BuildComplete
                completeBuild();
                break;
            case 12: case 22: // FillStorages
                // Ore, gold and wood fill to Const.FullCapacityRate; food always fills to 1.
                if (m_oreStorageObject != null)
                    m_oreStorageObject.setFull(Const.FullCapacityRate);
                if (m_goldStorageObject != null)
                    m_goldStorageObject.setFull(Const.FullCapacityRate);
                if (m_woodStorageObject != null)
                    m_woodStorageObject.setFull(Const.FullCapacityRate);
                if (m_foodStorageObject != null)
                    m_foodStorageObject.setFull(1f);
                break;
            case 11: case 21:
                m_state.m_data.m_timeRewardX3Capacity = Const.X3CapacityTimeReward +
                        Math.max(0, m_state.m_data.m_timeRewardX3Capacity);
                setExtendCapacity(m_state.m_data.m_timeRewardX3Capacity, Const.RateExtendStorageCapacity);
                break;
            // A single temporary invite worker (group 1) is reused if one exists and is not being
            // deleted; otherwise a new one is spawned. Id 7 grants 1.5 times the normal invite
            // duration.
            case 1:
            case 7:
            case 23:
                WorkerObject invite = null;
                if (id == 7)
                    m_state.m_data.m_timeRewardInvite = Const.InviteWorkerTimeReward * 1.5f +
                            Math.max(0f, m_state.m_data.m_timeRewardInvite);
                else
                    m_state.m_data.m_timeRewardInvite = Const.InviteWorkerTimeReward +
                            Math.max(0f, m_state.m_data.m_timeRewardInvite);
                for (WorkerObject it : m_workers)
                {
                    if (it.getGroup() != 1)
                        continue;
                    if (it.isDeleteProcess())
                        continue;
                    invite = it;
                    break;
                }
                if (invite == null)
                    invite = m_map.createObjWorker(false, true, 31, true);
                invite.setTemporary(m_state.m_data.m_timeRewardInvite, 1);
                break;
            // Completes the ability upgrade that itemActivate(int, Type) stored before sending the
            // player to the reward.
            case 4:
                upgradeAbility(m_variantAbilityUpgradeForReward, null, true);
                break;
        }
        m_rewardEngine.rewardActivate(id);
        m_windowStack1.get().rewardActivate(id);
        m_windowStack2.get().rewardActivate(id);
    }

    /**
     * The fast-production and extended-capacity setters forward the duration to every worker or
     * every registered storage.
     */
    private void setFastProduction(float time)
    {
        for (WorkerObject it : m_workers)
            it.setFastProduction(time);
    }

    private void setExtendCapacity(float time, float rate)
    {
        if (m_oreStorageObject != null)
            m_oreStorageObject.setExtendCapacity(time, rate);
        if (m_goldStorageObject != null)
            m_goldStorageObject.setExtendCapacity(time, rate);
        if (m_woodStorageObject != null)
            m_woodStorageObject.setExtendCapacity(time, rate);
        if (m_foodStorageObject != null)
            m_foodStorageObject.setExtendCapacity(time, rate);
    }

    /**
     * Uses the default speed-up radius; with v null every worker is affected.
     */
    public void setSpeedUp(Vector2 v, float time, boolean bCheckOffer)
    {
        setSpeedUp(v, time, bCheckOffer, Const.SpeedUpDistance);
    }

    /**
     * Speeds up workers within distance of v, or all workers when v is null. When bCheckOffer is
     * set and at least 4 of 4 or more workers are mining, a production offer is shown, with a
     * separate variant for default resource set 1.
     */
    public void setSpeedUp(Vector2 v, float time, boolean bCheckOffer, float distance)
    {
        if (m_workers.isEmpty())
            return;
        if (bCheckOffer && m_workers.size() >= 4)
        {
            int count = 0;
            for (WorkerObject it : m_workers)
            {
                if (it.isWork(WorkerObject.Work.WMiningWood) ||
                        it.isWork(WorkerObject.Work.WMiningGold) ||
                        it.isWork(WorkerObject.Work.WMiningFood) ||
                        it.isWork(WorkerObject.Work.WMiningOre))
                    count++;
            }
            if (count >= 4)
            {
                int res = Customization.getDefaultRes();
                if (res != 1)
                    m_gameMenu.showOfferWithCheckTrigger(Const.OfferType.X2ProductionOffer);
                else
                    m_gameMenu.showOfferWithCheckTrigger(Const.OfferType.X2ProductionOffer1);
            }
        }
        // Squaring the radius lets the loop compare against len2 without a square root. A radius
        // of 3 gives 9, so a worker 2.5 away (6.25) is included.
        distance *= distance;
        for (WorkerObject it : m_workers)
        {
            if (v != null)
            {
                Vector2 vv = it.m_body.getPosition().sub(v);
                if (vv.len2() > distance)
                    continue;
            }
            it.speedUp(time, bCheckOffer);
        }
    }

    /**
     * Counts workers that are crafting or waiting to craft. With checkSkill, only those whose
     * compareSkill(WCraft) is true are counted.
     */
    private int calcWorkerCraft(boolean checkSkill)
    {
        int count = 0;
        for (WorkerObject it : m_workers)
        {
            if (!it.isWork(WorkerObject.Work.WCraft) && !it.isWork(WorkerObject.Work.WWaitCraft))
                continue;
            if (checkSkill && !it.compareSkill(WorkerObject.Work.WCraft))
                continue;
            count += 1;
        }
        return count;
    }

    /**
     * Counts workers on the given job. With checkSkill, only those whose checkSkill(work) passes
     * are counted, which is how the skill-checked pass of calcWork sees its own quotas.
     */
    private int calcWorker(WorkerObject.Work work, boolean checkSkill)
    {
        int count = 0;
        for (WorkerObject it : m_workers)
        {
            if (!it.isWork(work))
                continue;
            if (checkSkill && !it.checkSkill(work))
                continue;
            count += 1;
        }
        return count;
    }

    /**
     * Sums checkResource(workType) over every worker except obj, giving the amount already claimed
     * by others. Passing null counts every worker.
     */
    private int calcWorkerRes(WorkerObject obj, WorkerObject.Work workType)
    {
        int count = 0;
        for (WorkerObject it : m_workers)
        {
            if (it == obj)
                continue;
            count += it.checkResource(workType);
        }
        return count;
    }

    /**
     * True when any worker has the given specialization at or above the given level.
     */
    @Override
    public boolean checkSpec(Const.Specialization spec, int level)
    {
        for (WorkerObject it : m_workers)
        {
            if (it.m_unitInfo.specialization == spec && it.m_unitInfo.getLevel() >= level)
                return true;
        }
        return false;
    }

    /**
     * Starts a build from the craft window. The tutorial may take over the click, and only one job
     * runs at a time. Tools are built at the workbench; a level-0 building is created on the map,
     * and otherwise the existing object is upgraded. When Const.BuildProgressLock is on, available
     * resources are drawn into the job immediately.
     */
    @Override
    public void itemActivate(WindowCraftBuild.UiScrollPanel.ScrollItem item)
    {
        if (m_gameMenu.getGameTutorial().startBuilding(item.getType()))
            return;
        if (m_craftObject != null)
            return;

        BuildingObject target = null;
        Const.ObjType tool = toTool(item);
        // A tool build needs the workbench on the map; without it the click is ignored.
        if (tool != null)
        {
            BaseObject bench = m_map.getObject(Const.ObjType.Workbench);
            if (bench == null)
                return;
            target = (BuildingObject) bench;
        }
        else
        {
            if (item.getLevel() == 0)
            {
                // Building CartFinal marks the existing Cart for deletion, so the two never stand
                // together.
                if (item.getType() == Const.ObjType.CartFinal)
                {
                    BaseObject cart = m_map.getObject(Const.ObjType.Cart);
                    if (cart != null)
                        cart.m_delete = true;
                }
                // The -1 argument is passed to createObj for a fresh building. If that returns
                // null, the existing object of the same type is used instead.
                target = (BuildingObject) m_map.createObj(item.getType(), -1);
            }
            if (target == null)
            {
                BaseObject targetB = m_map.getObject(item.getType());
                if (targetB == null)
                    return;
                target = (BuildingObject) targetB;
            }
        }

        Customization.sound().playFx(SoundHelper.SoundId.SoundStartBuilding);
        setCraftObject(new CraftObject(m_progressBuild, item, target, tool));
        Customization.getA().fbProgress(item.getType().name(),
                String.valueOf(item.getLevel() + 1),
                String.valueOf(Customization.getCurLocation()), "started");
        // For each of the six resource types, the job takes min(need, available). getResource
        // returns -1 when the source is missing, which makes the minimum non-positive, so that
        // type is skipped.
        if (Const.BuildProgressLock)
        {
            for (Const.ObjType it : new Const.ObjType[]{
                    Const.ObjType.Wood,
                    Const.ObjType.Gold,
                    Const.ObjType.Ore,
                    Const.ObjType.Metal,
                    Const.ObjType.Detail,
                    Const.ObjType.Food
            })
            {
                Const.ObjType resType = it;
                int need = m_craftObject.getNeedRes(resType);
                if (need > 0)
                {
                    int total = getResource(resType);
                    need = Math.min(need, total);
                    if (need > 0)
                    {
                        getResource(resType, need);
                        m_craftObject.addRes(need, resType);
                    }
                }
            }
        }
        // Gold and wood are taken straight from their storages for whatever is still needed.
        // getValue returns the type and the amount actually removed, or null, and a successful
        // take also clears the target's transparency.
        if (Const.BuildProgressLock)
        {
            int need = m_craftObject.getNeedGold();
            if (need > 0 && m_goldStorageObject != null)
            {
                Utils.Pair<Const.ObjType, Integer> goldPair = m_goldStorageObject.getValue(
                        need, Const.ObjType.Gold, null);
                if (goldPair != null)
                {
                    m_craftObject.addRes(goldPair.snd, goldPair.fst);
                    m_craftObject.target.removeTransparent();
                }
            }
            need = m_craftObject.getNeedWood();
            if (need > 0 && m_woodStorageObject != null)
            {
                Utils.Pair<Const.ObjType, Integer> woodPair = m_woodStorageObject.getValue(
                        need, Const.ObjType.Wood, null);
                if (woodPair != null)
                {
                    m_craftObject.addRes(woodPair.snd, woodPair.fst);
                    m_craftObject.target.removeTransparent();
                }
            }
        }
    }

    /**
     * Replaces the current build job. Clearing a job that exists is the completion path. It pushes
     * the new level to every worker, fires tutorial, quest and offer events, grants any chest or
     * hero-upgrade offer, and flags a save. The old job is then disposed of, the new one
     * installed, the progress bar and whip hits toggled, and the craft window locked or unlocked.
     */
    private void setCraftObject(CraftObject objNew)
    {
        if (objNew == null && m_craftObject != null)
        {
            Const.ObjType tool = m_craftObject.getTool();
            int newLevel = m_craftObject.getNewLevel();
            // Tool levels are applied to all current workers here; workers added later get them
            // through addWorker.
            if (tool != null)
            {
                switch (tool)
                {
                    default:
                        break;

                    case Axe:
                        for (WorkerObject w : m_workers)
                            w.setAxeLevel(newLevel);
                        break;
                    case Pickaxe:
                        for (WorkerObject w : m_workers)
                            w.setPickaxeLevel(newLevel);
                        break;
                    case OrePickaxe:
                        for (WorkerObject w : m_workers)
                            w.setOrePickaxeLevel(newLevel);
                        break;
                    case FisingRod:
                        for (WorkerObject w : m_workers)
                            w.setFishingRodLevel(newLevel);
                        break;
                    case Bow:
                        for (WorkerObject w : m_workers)
                            w.setBowLevel(newLevel);
                        break;
                    case FurCoat:
                        for (WorkerObject w : m_workers)
                            w.setFurCoatLevel(newLevel);
                        break;
                    case Backpack:
                        for (WorkerObject w : m_workers)
                            w.setBackpackLevel(newLevel);
                        break;
                    case SharpAxe:
                        for (WorkerObject w : m_workers)
                            w.setSharpAxeLevel(newLevel);
                        break;
                }
                if (m_craftObject.target.m_objType == Const.ObjType.Workbench)
                    m_craftObject.target.startAnimUpgrade();
            }
            else
            {
                // For building upgrades, the production level of smelter, forge, sawmill or
                // kitchen is copied to every worker.
                switch (m_craftObject.target.m_objType)
                {
                    default:
                        break;

                    case Axe:
                        for (WorkerObject w : m_workers)
                            w.setAxeLevel(newLevel);
                        break;
                    case Smelter:
                        for (WorkerObject w : m_workers)
                            w.setSmelterProduct(newLevel);
                        break;
                    case Forge:
                        for (WorkerObject w : m_workers)
                            w.setForgeProduct(newLevel);
                        break;
                    case Sawmill:
                        for (WorkerObject w : m_workers)
                            w.setSawmillProduct(newLevel);
                        break;
                    case Kitchen:
                        for (WorkerObject w : m_workers)
                            w.setKitchenProduct(newLevel);
                        break;
                }
            }

            switch (m_craftObject.target.m_objType)
            {
                default:
                    break;

                // A bare workbench build and a pickaxe or backpack built there each raise their
                // own tutorial event.
                case Workbench:
                    if (tool == null)
                        m_gameMenu.getGameTutorial().event(GameTutorial.Event.WorkbenchBuildComplete);
                    else if (tool == Const.ObjType.Pickaxe)
                        m_gameMenu.getGameTutorial().event(GameTutorial.Event.PickaxeBuildComplete);
                    if (tool == Const.ObjType.Backpack)
                        m_gameMenu.getGameTutorial().event(GameTutorial.Event.BackpackBuildComplete);
                    break;
                case Tower:
                    m_gameMenu.getGameTutorial().event(GameTutorial.Event.TowerBuildComplete);
                    m_gameMenu.getGameTutorial().event(GameTutorial.Event.TowerUpdateBuildComplete);
                    break;
                case Axe:
                    m_gameMenu.getGameTutorial().event(GameTutorial.Event.AxeBuildComplete);
                    break;
                case House:
                    m_gameMenu.getGameTutorial().event(GameTutorial.Event.HouseBuildComplete);
                    break;
                case WoodStorage:
                    m_gameMenu.getGameTutorial().event(GameTutorial.Event.WoodStorageBuildComplete);
                    break;
                case GoldStorage:
                    m_gameMenu.getGameTutorial().event(GameTutorial.Event.GoldStorageBuildComplete);
                    break;
                case Bonfire:
                    m_gameMenu.getGameTutorial().event(GameTutorial.Event.BonfireBuildComplete);
                    break;
            }
            // Every completion counts one quest step, as a building upgrade or a tool upgrade
            // depending on whether a tool was built.
            m_gameMenu.questAddPart(
                    tool == null ? WindowQuest.Task.GetUpgradeBuilding : WindowQuest.Task.GetUpgradeTool, 1);
            m_gameMenu.showOfferWithCheckTrigger(Const.OfferType.PremiumPack);
            if (Customization.getDefaultRes() == 1)
                if (m_craftObject.target.m_objType == Const.ObjType.House)
                    {}
            // Offers are tied to the default resource set and the tower or wood-storage level
            // reached. For example, on set 0 reaching tower level 4 triggers the build offer and
            // the starter-pack check together.
            if (Customization.getDefaultRes() == 0 && m_craftObject.target.m_objType == Const.ObjType.Tower && newLevel == 4)
                m_gameMenu.showOfferWithCheckTrigger(Const.OfferType.BuildOffer);
            if (Customization.getDefaultRes() == 0 && m_craftObject.target.m_objType == Const.ObjType.Tower && newLevel >= 3)
                m_gameMenu.showOfferWithCheckTrigger(Const.OfferType.StarterPack);
            if (Customization.getDefaultRes() == 1 && m_craftObject.target.m_objType == Const.ObjType.Tower && newLevel >= 2)
                m_gameMenu.showOfferWithCheckTrigger(Const.OfferType.BuildOffer1);
            if (Customization.getDefaultRes() == 4 && m_craftObject.target.m_objType == Const.ObjType.Tower && newLevel >= 2)
                m_gameMenu.showOfferWithCheckTrigger(Const.OfferType.BuildOffer4);

            if (Customization.getDefaultRes() == 1 && m_craftObject.target.m_objType == Const.ObjType.WoodStorage && newLevel >= 1)
                m_gameMenu.showOfferWithCheckTrigger(Const.OfferType.StarterPack1);
            // The reward window is shown at most once, on the first completion after the menu's
            // getHamsterKombat() returns a non-null object.
            if (!m_hamsterRewardComplete && m_gameMenu.getHamsterKombat() != null)
            {
                m_hamsterRewardComplete = true;
                m_gameMenu.showWindowReward(WindowReward.RewardType.Type3, 3);
            }
            // One-shot analytics events for the first wood storage and the first tower level on
            // default resource set 0.
            if (Customization.getDefaultRes() == 0)
            {
                if (m_craftObject.target.m_objType == Const.ObjType.WoodStorage && newLevel == 1)
                    Customization.getA().fbAdjustEventOneShot("2u5n9r");
                if (m_craftObject.target.m_objType == Const.ObjType.Tower && newLevel == 1)
                    Customization.getA().fbAdjustEventOneShot("u53ilx");
            }

            // A chest attached to the item is bought and announced as soon as the build completes.
            if (m_craftObject.getChest() != null)
            {
                Const.ShopType chest = m_craftObject.getChest();
                Customization.get().getGameMenu().buyChest(chest);
                m_gameMenu.showNotifyReward(1, Const.chestToId(chest), false);
            }
            // The hero-upgrade offer first calls upgradeCharacter with checkOnly true to find the
            // matching variant. It is stored and offered only when a variant exists (snd > 0).
            WindowCraftBuild.HeroUpgradeOffer offer = m_craftObject.getOffer();
            if (offer != null)
            {
                Utils.Pair<Integer, Integer> updateResult = upgradeCharacter(offer.spec.ordinal(), offer.level, true);
                if (updateResult.snd > 0)
                {
                    offer.variant = updateResult.snd;
                    Const.UnitInfo.setOfferHeroUpgrade(offer, Customization.get().getGame().getLevelIndex());
                    m_gameMenu.showOfferWithCheckTrigger(Const.OfferType.HeroUpgradeOffer);
                }
            }
            m_map.setSaveFlag();
            checkSummonCharacters();
        }
        // The old job is disposed of before the reference is replaced, whether the new value is a
        // job or null.
        if (m_craftObject != null)
            m_craftObject.dispose();
        m_craftObject = objNew;
        if (m_craftObject == null)
        {
            hideProgress();
            UniqueBuildingObject unique = (UniqueBuildingObject) (m_map.getObject(Const.ObjType.UniqueBuilding));
            if (unique != null)
                unique.setWhipHitEnable(false);
        }
        else
        {
            showProgress(m_craftObject.target);
            UniqueBuildingObject unique = (UniqueBuildingObject) (m_map.getObject(Const.ObjType.UniqueBuilding));
            if (unique != null)
                unique.setWhipHitEnable(true);
        }
        UiButton craftButton = (UiButton)
                m_gameMenu.getElement(Customization.IdElement.EButtonCraft).m_actor;
        // The craft window stays locked to the running item while a job exists and unlocks when it
        // is cleared.
        if (m_craftObject != null)
            m_craftBuild.lock(true, m_craftObject.m_itemBuildMenu);
        else
            m_craftBuild.lock(false, null);
    }

    private void airdropCalcPos()
    {
        elementCalcPos(m_eAirdrop, Const.ObjType.Airdrop, 0.08f);
    }

    private void toiletIconCalcPos()
    {
        elementCalcPos(m_eIconToilet, Const.ObjType.Toilet, 0.06f);
    }

    private void produceBuildingIconCalcPos(Const.ObjType o)
    {
        elementCalcPos((o == Const.ObjType.Forge) ? m_eIconForge : m_eIconSmelter, o, 0.05f);
    }

    /**
     * Places an element above a map object and returns false when the object is absent. The
     * projected screen position is divided by the screen size, y is flipped and lowered by
     * offsetRY. On a 1000 by 2000 screen, a projection of (250, 1500) with offset 0.07 gives
     * (0.25, 1 - 0.75 - 0.07 = 0.18).
     */
    private boolean elementCalcPos(Element element, Const.ObjType o, float offsetRY)
    {
        BaseObject target = m_map.getObject(o);
        if (target == null)
            return false;
        Vector2 pos = target.m_body.getPosition();
        Vector2 pr = m_camera.project(pos.x, pos.y);

        // For the airdrop, a screen box about 7.5% of the width by 2.3% of the height is also
        // converted to world units. It is nudged by a quarter of its height and stored for the
        // overlap test in update().
        if (element == m_eAirdrop)
        {
            float sx = Gdx.graphics.getWidth() * 0.207f * 0.72f;
            float sy = Gdx.graphics.getHeight() * 0.051f * 0.72f * 2.5f;
            sx *= 0.5f;
            sy *= 0.5f;
            Vector2 rw = m_camera.unproject(pr.x - sx,
                    Gdx.graphics.getHeight() - pr.y - sy +  sy * 0.5f);
            Vector2 rw1 = m_camera.unproject(pr.x + sx,
                    Gdx.graphics.getHeight() - pr.y + sy + sy * 0.5f);
            m_airdropRectangle.setPosition(rw);
            m_airdropRectangle.setSize(rw1.x - rw.x, rw.y - rw1.y);
        }

        pr.x /= Gdx.graphics.getWidth();
        pr.y = 1f - (pr.y / Gdx.graphics.getHeight()) - offsetRY;
        element.setUserPos(0, pr);
        return true;
    }

    /**
     * Positions the build progress bar 0.1 below the target in normalized screen units. It also
     * stores the bar's world rectangle, 25% of screen width by 8% of height centred on the target,
     * for the fade test, and shows the bar if hidden.
     */
    private void showProgress(BaseObject target)
    {
        Vector2 pos = target.m_body.getPosition();
        Vector2 pr = m_camera.project(pos.x, pos.y);

        float sx = Gdx.graphics.getWidth() * 0.25f;
        float sy = Gdx.graphics.getHeight() * 0.08f;
        sx *= 0.5f;
        sy *= 0.5f;
        Vector2 rw = m_camera.unproject(pr.x - sx, Gdx.graphics.getHeight() - pr.y - sy);
        Vector2 rw1 = m_camera.unproject(pr.x + sx, Gdx.graphics.getHeight() - pr.y + sy);
        pr.x /= Gdx.graphics.getWidth();
        pr.y = 1f - (pr.y / Gdx.graphics.getHeight()) - 0.1f;
        m_prBarRectangle.setPosition(rw);
        m_prBarRectangle.setSize(rw1.x - rw.x, rw.y - rw1.y);

        m_eProgressBuild.setUserPos(0, pr);
        if (!m_eProgressBuild.isVisible())
            m_gameMenu.showElement(Customization.IdElement.EProgressBuild, Customization.IdState.SGame, 0, true);
    }

    private void hideProgress()
    {
        m_gameMenu.hideElement(Customization.IdElement.EProgressBuild, Customization.IdState.SGame);
    }

    /**
     * Counts common characters that can still be summoned: level 0 or below, with no unmet craft
     * dependency. Variant 31 and unknown variants are skipped. The update button's badge shows the
     * count, or -1 when the count is zero or the tutorial is unfinished.
     */
    public void checkSummonCharacters()
    {
        int count = 0;
        for (Integer it : getCharacterList())
        {
            if (it == 31)
                continue;
            Utils.Pair<Const.ObjType, Integer> depend = m_craftBuild.checkUnitDependence(it);
            Const.UnitInfo info = Const.units.getInfo(it);
            if (info == null)
                continue;
            if (info.getLevel() <= 0 && depend == null && info.type == Const.CharacterType.Common)
                count += 1;
        }
        if (m_gameMenu.getGameTutorial().isComplete())
            m_characterUpdate.setNotify((count == 0) ? -1 : count);
        else
            m_characterUpdate.setNotify(-1);
    }

    /**
     * Only removes the worker from the job list; the map object itself is not touched here.
     */
    public void removeWorker(BaseObject obj)
    {
        m_workers.remove(obj);
    }

    /**
     * Reveals a resource's HUD view the first time a count is reported for it, in the game state
     * and every window state that hides it in loadState. The first food report also reveals the
     * character update button, except on the mini-game level. If the view is already visible,
     * nothing happens.
     */
    private void showResourceView(Const.ObjType type)
    {
        Customization.IdElement result = null;
        switch (type)
        {
            default:
                return;

            case Wood:
                result = Customization.IdElement.EViewWood; break;
            case Food:
                result = Customization.IdElement.EViewFood; break;
            case Gold:
                result = Customization.IdElement.EViewGold; break;
            case Ore:
                result = Customization.IdElement.EViewOre; break;
        }
        if (m_gameMenu.getElement(result).isVisible())
            return;
        if (result == Customization.IdElement.EViewFood)
        {
            if (Customization.getDefaultRes() != Const.LevelMiniGame)
            {
                m_gameMenu.showElement(Customization.IdElement.EButtonUpdate, Customization.IdState.SGame, 0, true);
                checkSummonCharacters();
            }
        }
        m_gameMenu.showElement(result, Customization.IdState.SGame, 0, true);
        m_gameMenu.showElement(result, Customization.IdState.SBuildMenu, 1, true);
        m_gameMenu.showElement(result, Customization.IdState.SUpgradeAbility, 1, true);
        m_gameMenu.showElement(result, Customization.IdState.SShopWindow, 1, true);
        m_gameMenu.showElement(result, Customization.IdState.SAirdropChoice, 1, true);
        m_gameMenu.showElement(result, Customization.IdState.SWindowWorkerControl, 1, true);
        m_gameMenu.showElement(result, Customization.IdState.SWindowMarket, 1, true);
        m_gameMenu.showElement(result, Customization.IdState.SWindowSmelter, 1, true);
        m_gameMenu.showElement(result, Customization.IdState.SWindowForge, 1, true);
        m_gameMenu.showElement(result, Customization.IdState.SWindowCharacter, 1, true);
    }

    /**
     * Returns the item's type when its next level counts as a tool (built at the workbench),
     * otherwise null.
     */
    private Const.ObjType toTool(WindowCraftBuild.UiScrollPanel.ScrollItem item)
    {
        Const.ObjType type = item.getType();
        int nextLevel = item.getLevel() + 1;
        if (Const.isTool(type, nextLevel))
            return type;
        return null;
    }

    /**
     * Finds the worker of specialization spec closest below level upTo and raises it to upTo. It
     * returns (levels gained, variant). Ties keep the first worker: with upTo 5 and levels 2 and
     * 4, the gaps are 3 and 1, so the second is chosen with diff 1. With no such worker, the first
     * unowned, dependency-free variant of that specialization is created at upTo. An out-of-range
     * spec returns (0, 0).
     */
    public Utils.Pair<Integer, Integer> upgradeCharacter(int spec, int upTo, boolean checkOnly)
    {
        Utils.Pair<Integer, Integer> result = new Utils.Pair<>(0, 0);
        if (spec < 0 || spec >= Const.Specialization.values().length)
            return result;
        Const.Specialization specI = Const.Specialization.values()[spec];
        ArrayList<WorkerObject> list = new ArrayList<>();
        for (WorkerObject w : m_workers)
        {
            int d = upTo - w.m_unitInfo.getLevel();
            if (w.m_unitInfo.specialization == specI && d > 0)
                list.add(w);
        }
        WorkerObject chosen = null;
        int diff = 0;
        if (!list.isEmpty())
        {
            chosen = list.get(0);
            diff = upTo - chosen.m_unitInfo.getLevel();
        }
        for (WorkerObject w : list)
        {
            int diff1 = upTo - w.m_unitInfo.getLevel();
            if (diff1 < diff)
            {
                chosen = w;
                diff = diff1;
            }
        }
        if (chosen == null)
        {
            for (Integer it : getCharacterList())
            {
                if (it == 31)
                    continue;
                Utils.Pair<Const.ObjType, Integer> depend = m_craftBuild.checkUnitDependence(it);
                Const.UnitInfo info = Const.units.getInfo(it);
                if (info == null)
                    continue;
                if (info.getLevel() <= 0 && depend == null && info.specialization == specI)
                {
                    result.snd = it;
                    diff = upTo;
                    break;
                }
            }
        }
        else
            result.snd = chosen.m_variant;
        // With checkOnly, only the planned result is returned and nothing changes.
        if (checkOnly)
        {
            result.fst = diff;
            return result;
        }
        if (chosen != null)
        {
            if (diff == 1)
                chosen.upLevel();
            else
            {
                // A multi-level jump sets the level directly up to one below the target and lets
                // upLevel perform the last step.
                chosen.m_unitInfo.setLevel(chosen.m_unitInfo.getLevel() + (diff-1));
                chosen.upLevel();
            }
            m_gameMenu.showNewCharacterWindow(chosen.m_variant, false, diff);
            m_craftBuild.update();
            result.fst = diff;
            return result;
        }
        else if (result.snd > 0 && upTo > 0)
        {
            createNewCharacter(result.snd, upTo, true);
            m_craftBuild.update();
        }
        return result;
    }

    /**
     * Raises the worker with this variant to upTo, or creates it at that level when absent. A
     * worker already at or above upTo is left unchanged.
     */
    public void upgradeCharacter(int variant, int upTo)
    {
        WorkerObject founded = null;
        for (WorkerObject it : m_workers)
        {
            if (it.m_variant == variant)
            {
                founded = it;
                break;
            }
        }
        if (founded != null)
        {
            int diff = upTo - founded.m_unitInfo.getLevel();
            if (diff <= 0)
                return;
            if (diff == 1)
                founded.upLevel();
            else
            {
                founded.m_unitInfo.setLevel(founded.m_unitInfo.getLevel() + (diff-1));
                founded.upLevel();
            }
            m_gameMenu.showNewCharacterWindow(founded.m_variant, false, diff);
            m_craftBuild.update();
            return;
        }
        createNewCharacter(variant, upTo, true);
        m_craftBuild.update();
    }

    /**
     * Upgrades one character by one level. With a helper variant, that worker is upgraded, or
     * created if absent, in which case upgradeV is 0. A specific request picks an owned unit
     * matching specialization and type, or else creates the first unowned roulette variant that
     * matches. With neither, Const.UnitInfo.getUpdateUnit chooses. Analytics, the new-character
     * window and the ability window then follow.
     */
    public void upgradeAbility(int variantHelper, GameStateStorage.DiffRequest specificRequest, boolean removeRes)
    {
        int level = Customization.get().getGame().getLevelIndex();
        WorkerObject upgradeW = null;
        int upgradeV = -1;

        if (variantHelper > 0)
        {
            boolean find = false;
            for (WorkerObject w : m_workers)
            {
                if (w.m_variant == variantHelper)
                {
                    upgradeW = w;
                    find = true;
                    break;
                }
            }
            if (!find)
            {
                createNewCharacter(variantHelper, true);
                m_craftBuild.update();
                upgradeV = 0;
            }
        }
        else
        {
            if (specificRequest != null)
            {
                // A request with no specialization and no type that asks for an owned unit falls
                // back to the generic choice.
                if (specificRequest.specialization == null && specificRequest.type == null
                        && specificRequest.owned)
                    upgradeW = Const.UnitInfo.getUpdateUnit(m_workers, null, null);
                else
                {
                    if (specificRequest.owned)
                        upgradeW = Const.UnitInfo.getUpdateUnit(m_workers,
                                specificRequest.specialization, specificRequest.type);
                    if (!specificRequest.owned || upgradeW == null)
                    {
                        ArrayList<Integer> list = Const.units.getVariantList(Const.CharacterPlace.RouletteRare);
                        list.addAll(Const.units.getVariantList(Const.CharacterPlace.RouletteEpic));
                        list.addAll(Const.units.getVariantList(Const.CharacterPlace.RouletteLegen));
                        for (Integer it : list)
                        {
                            Const.UnitInfo info = Const.units.getInfo(it);
                            // A null specialization or type in the request acts as a wildcard.
                            if (info.specialization != specificRequest.specialization &&
                                    specificRequest.specialization != null)
                                continue;
                            if (info.type != specificRequest.type &&
                                    specificRequest.type != null)
                                continue;
                            boolean find = false;
                            for (WorkerObject dup : m_workers)
                            {
                                if (dup.m_variant == it)
                                {
                                    find = true;
                                    break;
                                }
                            }
                            if (!find)
                            {
                                upgradeV = it;
                                createNewCharacter(it, true);
                                break;
                            }
                        }
                    }
                }
            }
            else
                upgradeW = Const.UnitInfo.getUpdateUnit(m_workers, null, null);
        }

        // Each successful upgrade also counts a quest step and sends an event through the menu's
        // getHamsterKombat() object when one exists.
        if (upgradeW != null)
        {
            upgradeV = upgradeW.m_variant;
            upgradeW.upLevel();
            m_gameMenu.questAddPart(WindowQuest.Task.GetUpgradeCharacter, 1);
            HamsterKombat hamster = m_gameMenu.getHamsterKombat();
            if (hamster != null)
                hamster.sendEvent();
        }

        if (upgradeV > 0 || variantHelper > 0)
        {
            Const.UnitInfo info;
            if (upgradeV > 0)
                info = Const.units.getInfo(upgradeV);
            else
                info = Const.units.getInfo(variantHelper);
            if (info != null)
            {
                int l = info.getLevel();
                // Upgrades are logged for levels 1 to 5 and then every tenth level, so level 20 is
                // logged and level 12 is not.
                if (l <= 5 || l % 10 == 0)
                    Customization.getA().fbCharacterUpgrade(String.valueOf(info.variant),
                            info.internalName, String.valueOf(l), String.valueOf(Customization.getCurLocation()));
            }
        }
        // The window is skipped for specific requests unless removeRes is set.
        if ((specificRequest == null || removeRes) && upgradeV > 0)
        {
            m_gameMenu.showNewCharacterWindow(upgradeV, false);
            m_craftBuild.update();
        }
        m_map.setSaveFlag();

        m_windowAbility.upgradeCharacter(upgradeV);

    }

    /**
     * Handles an ability upgrade click. Reward, ticket, loading and text buttons go through timed
     * reward 4. Other buttons pay in food, with partial payments kept per variant. For example,
     * cost 100, part paid 30 and 50 on hand gives need 70 > 50, so 50 is taken and the part
     * becomes 80. Next time only 20 is needed. Returns true only when the upgrade or reward went
     * through.
     */
    @Override
    public boolean itemActivate(int variant, UiShopButton.Type type)
    {
        boolean bExit;
        if (m_gameMenu.getGameTutorial().startUpgrade(variant))
            return false;
        m_variantAbilityUpgradeForReward = variant;
        bExit = ((type == UiShopButton.Type.Reward || type == UiShopButton.Type.Ticket) ||
                type == UiShopButton.Type.RewardLoading || type == UiShopButton.Type.Text);
        // Without a food storage or a valid food cost, the click does nothing.
        if (m_foodStorageObject == null)
            return false;
        int food = getNeedFood(variant);
        if (food < 0)
            return false;
        if (bExit)
        {
            if (m_gameMenu.getRewardTimedHelper().checkReward(4))
            {
                if (m_gameMenu.tryAccrueReward(4, null))
                {
                    m_gameMenu.getRewardTimedHelper().getReward(4);
                    return true;
                }
            }
        }
        else
        {
            int have = m_resourceFood.getRes();
            int partFood = Const.UnitInfo.getFoodPart(variant);
            // The clamp keeps need between 0 and the full cost, even when the stored part exceeds
            // the cost.
            int need = MathUtils.clamp(food - partFood, 0, food);
            if (need <= have)
            {
                Const.UnitInfo.putFoodPart(variant, 0);
                m_foodStorageObject.getValue(need, null, null);
                upgradeAbility(variant, null, true);
                return true;
            }
            else
            {
                Const.UnitInfo.putFoodPart(variant, partFood + have);
                m_foodStorageObject.getValue(have, null, null);
                Customization.sound().playFx(SoundHelper.SoundId.SoundAbilityUpgrade);
            }
        }
        return false;
    }

    /**
     * The food cost depends on both the current level index and the variant.
     */
    @Override
    public int getNeedFood(int variant)
    {
        int level = Customization.get().getGame().getLevelIndex();
        return Const.UnitInfo.getNeedFood(level, variant);
    }

    /**
     * Builds the character roster. It starts from the location-4 unit list, then prepends map
     * variants and all roulette variants not already present, so entries added later appear first
     * and none repeat.
     */
    @Override
    public LinkedList<Integer> getCharacterList()
    {
        LinkedList<Integer> result = Const.units.getUnitsForLocation(4);
        for (Integer it : m_map.getVariants())
        {
            if (!result.contains(it))
                result.addFirst(it);
        }

        ArrayList<Integer> listR = Const.units.getVariantList(Const.CharacterPlace.RouletteRare);
        listR.addAll(Const.units.getVariantList(Const.CharacterPlace.RouletteEpic));
        listR.addAll(Const.units.getVariantList(Const.CharacterPlace.RouletteLegen));
        for (Integer it : listR)
        {
            if (!result.contains(it))
                result.addFirst(it);
        }

        return result;
    }

    @Override
    public Utils.Pair<Const.ObjType, Integer> checkUnitDependence(int variant)
    {
        return m_craftBuild.checkUnitDependence(variant);
    }

    /**
     * Storage count callback. It updates the matching HUD view, raises tutorial events at 3 wood
     * and 2 food, and passes the count to the craft, forge and smelter windows. It also reveals
     * the resource view on first use.
     */
    @Override
    public void resourceCountChange(Const.ObjType o, int v, int capacity, boolean delay, boolean useEffect)
    {
        switch (o)
        {
            default:
                break;

            case Wood:
                if (v >= 3)
                    m_gameMenu.getGameTutorial().event(GameTutorial.Event.Bring3Woods);
                m_resourceWood.setRes(v, capacity, delay, useEffect);
                break;
            case Gold:
                m_resourceGold.setRes(v, capacity, delay, useEffect);
                break;
            case Food:
                if (v >= 2)
                    m_gameMenu.getGameTutorial().event(GameTutorial.Event.Bring4Foods);
                m_resourceFood.setRes(v, capacity, delay, useEffect);
                m_windowAbility.setFood(v, capacity);
                break;
            case Ore:
                m_resourceOre.setRes(v, capacity, delay, useEffect);
                break;
        }
        m_craftBuild.setResource(v, capacity, o);
        m_windowForge.setResource(v, capacity, o);
        m_windowSmelter.setResource(v, capacity, o);
        showResourceView(o);
    }

    /**
     * Returns the current amount of a resource. Metal is read from the smelter and Detail from the
     * forge. The four raw resources come from their storages. Unknown types or a missing source
     * give -1.
     */
    @Override
    public int getResource(Const.ObjType o)
    {
        int result = -1;
        switch (o)
        {
            default:
                break;

            case Metal:
            {
                BaseObject resObj = m_map.getObject(Const.ObjType.Smelter);
                if (resObj != null)
                    result = ((ProduceBuildingObject)resObj).getCountRes();
                break;
            }
            case Detail:
            {
                BaseObject resObj = m_map.getObject(Const.ObjType.Forge);
                if (resObj != null)
                    result = ((ProduceBuildingObject)resObj).getCountRes();
                break;
            }
            case Gold:
            case Food:
            case Ore:
            case Wood:
            {
                StorageObject storage = getStorage(o);
                if (storage != null)
                    result = storage.m_count;
                break;
            }
        }
        return result;
    }

    /**
     * Removes up to v units and returns the amount actually removed. The result is 0 when nothing
     * was available or taken. The initial read guarantees the source exists before getValue is
     * called on it.
     */
    @Override
    public int getResource(Const.ObjType o, int v)
    {
        int result = getResource(o);
        if (result > 0)
        {
            result = 0;
            switch (o)
            {
                default:
                    break;

                case Metal:
                {
                    BaseObject resObj = m_map.getObject(Const.ObjType.Smelter);
                    if (resObj != null)
                    {
                        Utils.Pair<Const.ObjType, Integer> r = resObj.getValue(v, o, null);
                        if (r == null)
                            break;
                        result = r.snd;
                    }
                    break;
                }
                case Detail:
                {
                    BaseObject resObj = m_map.getObject(Const.ObjType.Forge);
                    if (resObj != null)
                    {
                        Utils.Pair<Const.ObjType, Integer> r = resObj.getValue(v, o, null);
                        if (r == null)
                            break;
                        result = r.snd;
                    }
                    break;
                }
                case Gold:
                case Food:
                case Ore:
                case Wood:
                {
                    StorageObject storage = getStorage(o);
                    // No null check is needed here: a positive result from getResource(o) means
                    // the storage was present.
                    Utils.Pair<Const.ObjType, Integer> r = storage.getValue(v, o, null);
                    if (r == null)
                        break;
                    result = r.snd;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Creates a character at its base level.
     */
    public void createNewCharacter(int v, boolean showWindow)
    {
        createNewCharacter(v, 0, showWindow);
    }

    /**
     * Adds a character of variant v unless it is already in the crew or unknown to the variant
     * list. With upToLevel 4, diff is 3, so the level is raised by 2 and upLevel does the final
     * step. The window then shows the target level.
     */
    public void createNewCharacter(int v, int upToLevel, boolean showWindow)
    {
        for (WorkerObject w : m_workers)
        {
            if (w.m_variant == v)
                return;
        }
        if (Const.units.getVariantList(Const.CharacterPlace.All).contains(v))
        {
            WorkerObject w = m_map.createObjWorker(false, true, v, true);
            if (upToLevel > 1)
            {
                int diff = upToLevel - 1;
                w.m_unitInfo.setLevel(w.m_unitInfo.getLevel() + (diff-1));
                w.upLevel();
                if (showWindow)
                    m_gameMenu.showNewCharacterWindow(w.m_variant, false, upToLevel);
            }
            else if (showWindow)
                m_gameMenu.showNewCharacterWindow(w.m_variant, true);
            checkSummonCharacters();
            return;
        }
    }

    /**
     * Menu camera modes are shifted by one into Const.CameraStates: mode m from 1 to length-2 uses
     * index m+1, and -1 uses index 1. For 5 states, modes 1 to 3 map to indices 2 to 4; anything
     * else is ignored.
     */
    @Override
    public void cameraChange(int mode, boolean instant)
    {
        if (mode >= 1 && mode < Const.CameraStates.length - 1)
            m_camera.setTransform(Const.CameraStates[mode+1], true);
        else if (mode == -1)
            m_camera.setTransform(Const.CameraStates[1], true);
    }

    /**
     * Direct index into the camera states, ignored when out of range.
     */
    public void cameraSet(int mode)
    {
        if (mode >= 0 && mode < Const.CameraStates.length)
            m_camera.setTransform(Const.CameraStates[mode], true);
    }

    /**
     * Plays the animation on the first worker of variant 101 only.
     */
    public void cutSceneStartAnim(int anim)
    {
        for (WorkerObject it : m_workers)
        {
            if (it.m_variant == 101)
            {
                it.setAnimation(anim);
                break;
            }
        }
    }

    /**
     * A whip hit speeds up workers within 5.2 times the normal radius of the hit point, for 0.7
     * times the push duration.
     */
    @Override
    public void onWhip(Vector2 posCenterPush)
    {
        setSpeedUp(posCenterPush, Const.SpeedUpWorkerTimePush * 0.7f, false,
                Const.SpeedUpDistance * 5.2f);
    }

    /**
     * A null map hides the airdrop panel. Otherwise the panel is shown if needed, filled and
     * repositioned.
     */
    @Override
    public void airdropCountChange(java.util.Map<Const.ObjType, Integer> res)
    {
        if (res == null)
        {
            m_gameMenu.hideElement(Customization.IdElement.EAirdrop, Customization.IdState.SGame);
            return;
        }
        if (!m_gameMenu.getElement(Customization.IdElement.EAirdrop).isVisible())
            m_gameMenu.showElement(Customization.IdElement.EAirdrop, Customization.IdState.SGame, 0, true);
        m_airdrop.setRes(res);
        airdropCalcPos();
    }

    /**
     * A negative time hides the icon, 0 plays its ready animation, and positive seconds show as
     * m:ss. For example, 125 becomes 2:05.
     */
    @Override
    public void toiletIconChange(int remainingTime)
    {
        if (remainingTime < 0)
            m_gameMenu.hideElement(Customization.IdElement.EIconToilet, Customization.IdState.SGame);
        else
        {
            if (remainingTime == 0)
                m_iconToilet.showAnimation();
            else
            {
                int mins = (remainingTime / 60);
                int secs = (remainingTime % 60);
                m_iconToilet.setText(String.format(Locale.ENGLISH, "%d:%02d", mins, secs));
            }
            if (!m_gameMenu.getElement(Customization.IdElement.EIconToilet).isVisible())
                m_gameMenu.showElement(Customization.IdElement.EIconToilet, Customization.IdState.SGame, 0, true);
            toiletIconCalcPos();
        }
    }

    @Override
    public void completePlane()
    {
        m_gameMenu.hideElement(Customization.IdElement.EPanelPlane, Customization.IdState.SGame);
    }

    /**
     * The plane panel follows the plane using the same normalized projection as elementCalcPos,
     * 0.07 below it; the cow panel uses 0.05.
     */
    @Override
    public void movePlane(Vector2 wPos)
    {
        Vector2 pos = m_camera.project(wPos.x, wPos.y);
        pos.x /= Gdx.graphics.getWidth();
        pos.y = 1f - (pos.y / Gdx.graphics.getHeight()) - 0.07f;
        m_panelPlane.setUserPos(pos);
        if (!m_panelPlane.isVisible())
            m_gameMenu.showElement(Customization.IdElement.EPanelPlane, Customization.IdState.SGame, 0, true);
    }

    @Override
    public void completeCow()
    {
        m_gameMenu.hideElement(Customization.IdElement.EPanelCow, Customization.IdState.SGame);
    }

    @Override
    public void moveCow(Vector2 wPos)
    {
        Vector2 pos = m_camera.project(wPos.x, wPos.y);
        pos.x /= Gdx.graphics.getWidth();
        pos.y = 1f - (pos.y / Gdx.graphics.getHeight()) - 0.05f;
        m_panelCow.setUserPos(pos);
        if (!m_panelCow.isVisible())
            m_gameMenu.showElement(Customization.IdElement.EPanelCow, Customization.IdState.SGame, 0, true);
    }

    /**
     * Maps a raw resource type to its registered storage, or null for other types or unregistered
     * storages.
     */
    public StorageObject getStorage(Const.ObjType type)
    {
        switch (type)
        {
            default:
                return null;

            case Wood:
                return m_woodStorageObject;
            case Gold:
                return m_goldStorageObject;
            case Food:
                return m_foodStorageObject;
            case Ore:
                return m_oreStorageObject;
        }
    }

    @Override
    public boolean checkStorageAvailable(Const.ObjType o)
    {
        return (getStorage(o) != null);
    }

    @Override
    public int getWorkerCount()
    {
        return m_workers.size();
    }

    /**
     * The auto flag and the per-resource quotas below are stored in m_state and read by calcWork
     * and calcOfflineRes.
     */
    @Override
    public void setModeAuto(boolean bAuto)
    {
        if (m_state == null)
            return;
        m_state.m_data.m_autoWorkerCount = bAuto;
    }

    @Override
    public void countChange(Const.ObjType type, int count)
    {
        if (m_state == null)
            return;
        switch (type)
        {
            default:
                break;

            case Wood:
                m_state.m_data.m_woodWorkerCount = count;
                break;
            case Gold:
                m_state.m_data.m_goldWorkerCount = count;
                break;
            case Food:
                m_state.m_data.m_foodWorkerCount = count;
                break;
            case Ore:
                m_state.m_data.m_oreWorkerCount = count;
                break;
        }
    }

    /**
     * Fills the plane or cow panel with the resources it offers and returns false when there is
     * nothing to give. A plane offers each non-full storage 70% of its free room, clamped to the
     * plane min/max. A cow offers food: the free room minus food already carried, rounded down to
     * tens and clamped. For example, 57 - 12 = 45 becomes 40 when within the bounds.
     */
    private boolean calcPlaneCowResource(Const.ObjType type)
    {
        int reward = 0;
        Customization.IdElement el = Customization.IdElement.EPanelPlane;
        int countFood = 0;
        int countGold = 0;
        int countOre = 0;
        int countWood = 0;
        if (type == Const.ObjType.Plane)
        {
            reward = 2;
            if (m_woodStorageObject == null || m_woodStorageObject.isFull())
            {}
            else
            {
                countWood = (int) (m_woodStorageObject.getNeedRes() * 0.7f);
                countWood = Math.max(Const.AirdropPlaneMin, countWood);
                countWood = Math.min(Const.AirdropPlaneMax, countWood);
            }
            if (m_goldStorageObject == null || m_goldStorageObject.isFull())
            {}
            else
            {
                countGold = (int) (m_goldStorageObject.getNeedRes() * 0.7f);
                countGold = Math.max(Const.AirdropPlaneMin, countGold);
                countGold = Math.min(Const.AirdropPlaneMax, countGold);
            }
            if (m_oreStorageObject == null || m_oreStorageObject.isFull())
            {}
            else
            {
                countOre = (int) (m_oreStorageObject.getNeedRes() * 0.7f);
                countOre = Math.max(Const.AirdropPlaneMin, countOre);
                countOre = Math.min(Const.AirdropPlaneMax, countOre);
            }
        }
        if (type == Const.ObjType.Cow)
        {
            el = Customization.IdElement.EPanelCow;
            reward = 3;
            countFood = Const.AirdropCowMin;
            if (m_foodStorageObject == null)
            {}
            else
            {
                int need = m_foodStorageObject.getNeedRes();
                int findW = calcWorkerRes(null, WorkerObject.Work.WMiningFood);
                int count = need - findW;
                count = Math.max(Const.AirdropCowMin, count);
                count = Math.max(Const.AirdropCowMin, (count/10) * 10);
                count = Math.min(Const.AirdropCowMax, count);
                countFood = count;

            }
        }

        if (countFood <= 0 && countWood <= 0 && countGold <= 0
                && countOre <= 0)
            return false;
        UiPlaneCow p = ((UiPlaneCow) m_gameMenu.getElement(el).m_actor);
        p.createContent(countFood, countWood, countGold, countOre,
                m_gameMenu.rewardAvailable(reward));
        return true;
    }

    @Override
    public BaseObject getObject(Const.ObjType objType)
    {
        return m_map.getObject(objType);
    }

    @Override
    public void produceBuildingChange(Const.ObjType type)
    {
        switch (type)
        {
            default:
                break;

            case Metal:
                m_windowSmelter.updateView();
                break;
            case Detail:
                m_windowForge.updateView();
                break;
        }
    }

    @Override
    public void produceBuildingIconChange(Const.ObjType type, boolean value)
    {
        Customization.IdElement el = (type == Const.ObjType.Forge) ?
                Customization.IdElement.EIconForge : Customization.IdElement.EIconSmelter;
        if (value)
        {
            if (!m_gameMenu.getElement(el).isVisible())
            {
                m_gameMenu.showElement(el, Customization.IdState.SGame, 0, true);
                produceBuildingIconCalcPos(type);
            }
        }
        else
            m_gameMenu.hideElement(el, Customization.IdState.SGame);
    }

    @Override
    public void bonfireChange()
    {
        m_windowBonfire.updateCount();
    }

    /** @return true - reward */
    public boolean showRewardPlaneCow(Const.ObjType type)
    {
        Customization.IdElement el = null;
        int reward = 0;
        switch (type)
        {
            default:
                throw new IllegalStateException("Unexpected value: " + type);

            case Plane:
                el = Customization.IdElement.EPanelPlane;
                reward = 2;
                break;
            case Cow:
                el = Customization.IdElement.EPanelCow;
                reward = 3;
                break;
        }
        UiPlaneCow p = ((UiPlaneCow) m_gameMenu.getElement(el).m_actor);
        return m_gameMenu.tryAccrueReward(reward, p.getTypeActivate());
    }

    /**
     * Simulates offline mining for one resource and returns (seconds used, units produced).
     * Seconds per unit are the base speed divided by the workers, capped at maxUnits and never
     * below 1. For gold with 2 workers and 100 s, 8 / 2 = 4 s per unit gives 25 units, capped by
     * free room, using 100 s. In auto mode every worker counts.
     */
    private Utils.Pair<Integer, Integer> calcOfflineRes(int dtFull, Const.ObjType type,
                                                        int countWorkers, int maxWorkers)
    {
        Utils.Pair<Integer, Integer> result;
        StorageObject storage = getStorage(type);
        int maxUnits;
        float speed;
        switch (type)
        {
            default:
                maxUnits = 12;
                speed = 7f;
                break;

            case Ore:
                maxUnits = 12;
                speed = 10f;
                break;

            case Gold:
                maxUnits = 4;
                speed = 8f;
                break;
        }
        result = new Utils.Pair<>(0,0);
        if (m_state.m_data.m_autoWorkerCount)
            countWorkers = maxWorkers;
        if (storage != null)
        {
            if (countWorkers > 0)
            {
                int countU = Math.min(maxUnits, countWorkers);
                int cD = getStorage(type).getNeedRes();
                speed = Math.max(1f, speed/countU);

                countU = (int) (dtFull / speed);
                countU = Math.min(cD, countU);
                getStorage(type).putValue(countU, type, false, false);
                result.fst = (int) (countU * speed);
                result.snd = countU;
            }
        }
        return result;
    }

    /**
     * Grants resources for dt seconds away, only after the tutorial. Smelter and forge produce
     * independently; then one time budget is spent in order. Wood and gold are first delivered to
     * a pending build, then the build itself uses time. After that, wood gets a third and gold a
     * half of what is left, food and ore follow, and leftover time goes to wood and gold again. A
     * summary window lists the results.
     */
    public void offlineRevenue(int dt, boolean offlineMax)
    {
        if (dt <= 0)
            return;
        if (!m_gameMenu.getGameTutorial().isComplete())
            return;
        int countSmelter = 0;
        int countForge = 0;
        {
            BaseObject obj = getObject(Const.ObjType.Smelter);
            if (obj != null)
                countSmelter = ((ProduceBuildingObject)obj).offlineRevenue(dt);
        }
        {
            BaseObject obj = getObject(Const.ObjType.Forge);
            if (obj != null)
                countForge = ((ProduceBuildingObject)obj).offlineRevenue(dt);
        }
        boolean buildComplete = false;
        Const.ObjType buildType = null;
        int level = 0;
        int countWood = 0;
        int countGold = 0;
        int countFood = 0;
        int countOre = 0;
        for (WorkerObject w : m_workers)
            w.reset();
        // Offline speed assumes between 1 and 12 workers, whatever the real crew size.
        int maxWorkers = Math.max(1, Math.min(12, m_workers.size()));
        if (m_craftObject != null)
        {
            if (m_woodStorageObject != null)
            {
                int cb = m_craftObject.getNeedWood();
                int csWood = m_woodStorageObject.m_count;
                if (cb > 0 && csWood > 0)
                {
                    csWood = Math.min(cb, csWood);
                    // Delivering wood costs 3 s per unit divided among workers, never under 1 s.
                    // With 2 workers, 30 s moves 20 units, capped by both the need and the stock.
                    float speed = 3f;
                    speed = Math.max(1f, speed / maxWorkers);
                    cb = (int) Math.min(csWood, dt / speed);
                    dt -= (cb * speed);
                    m_craftObject.target.putValue(cb, Const.ObjType.Wood, false, false);
                    m_woodStorageObject.getValue(cb, null, null);
                }
            }
            if (m_goldStorageObject != null)
            {
                int cb = m_craftObject.getNeedGold();
                int csGold = m_goldStorageObject.m_count;
                if (cb > 0 && csGold > 0)
                {
                    csGold = Math.min(cb, csGold);
                    float speed = 4f;
                    speed = Math.max(1f, speed / maxWorkers);
                    cb = Math.min(csGold, (int) (dt / speed));
                    dt -= (cb * speed);
                    m_craftObject.target.putValue(cb, Const.ObjType.Gold, false, false);
                    m_goldStorageObject.getValue(cb, null, null);
                }
            }
            dt = m_craftObject.offlineRevenue(dt, maxWorkers);
            buildComplete = m_craftObject.isBuildComplete();
            buildType = m_craftObject.getTool();
            if (buildType == null)
                buildType = m_craftObject.target.m_objType;
            level = m_craftObject.getNewLevel();
            // For an unfinished build, the window reports the level still being built.
            if (!buildComplete)
                level += 1;
        }
        if (dt > 0)
        {
            Utils.Pair<Integer, Integer> r =
                    calcOfflineRes(dt / 3, Const.ObjType.Wood, m_state.m_data.m_woodWorkerCount, maxWorkers);
            dt -= r.fst;
            countWood = r.snd;
        }
        if (dt > 0)
        {
            Utils.Pair<Integer, Integer> r = calcOfflineRes(dt / 2, Const.ObjType.Gold,
                    m_state.m_data.m_goldWorkerCount, maxWorkers);
            dt -= r.fst;
            countGold = r.snd;
        }
        if (dt > 0)
        {
            Utils.Pair<Integer, Integer> r = calcOfflineRes(dt, Const.ObjType.Food, m_state.m_data.m_foodWorkerCount, maxWorkers);
            dt -= r.fst;
            countFood = r.snd;
        }
        if (dt > 0)
        {
            Utils.Pair<Integer, Integer> r = calcOfflineRes(dt, Const.ObjType.Ore, m_state.m_data.m_oreWorkerCount, maxWorkers);
            dt -= r.fst;
            countOre = r.snd;
        }

        if (dt > 0)
        {
            Utils.Pair<Integer, Integer> r = calcOfflineRes(dt, Const.ObjType.Wood, m_state.m_data.m_woodWorkerCount, maxWorkers);
            dt -= r.fst;
            countWood += r.snd;
        }
        if (dt > 0)
        {
            Utils.Pair<Integer, Integer> r = calcOfflineRes(dt, Const.ObjType.Gold, m_state.m_data.m_goldWorkerCount, maxWorkers);
            dt -= r.fst;
            countGold += r.snd;
        }

        // The summary appears only when a build was pending or some resource was produced.
        if (buildType != null || countWood > 0 || countGold > 0 || countFood > 0 || countOre > 0 ||
            countSmelter > 0 || countForge > 0)
        {
            ArrayList<Const.Resource> res = new ArrayList<>();
            if (countWood > 0)
            {
                m_gameMenu.questAddPart(WindowQuest.Task.GetWood, countWood);
                res.add(new Const.Resource(Const.ObjType.Wood, countWood));
            }
            if (countFood > 0)
            {
                m_gameMenu.questAddPart(WindowQuest.Task.GetFood, countFood);
                res.add(new Const.Resource(Const.ObjType.Food, countFood));
            }
            if (countGold > 0)
            {
                m_gameMenu.questAddPart(WindowQuest.Task.GetGold, countGold);
                res.add(new Const.Resource(Const.ObjType.Gold, countGold));
            }
            if (countOre > 0)
            {
                m_gameMenu.questAddPart(WindowQuest.Task.GetOre, countOre);
                res.add(new Const.Resource(Const.ObjType.Ore, countOre));
            }
            if (countSmelter > 0)
            {
                res.add(new Const.Resource(Const.ObjType.Metal, countSmelter));
            }
            if (countForge > 0)
            {
                res.add(new Const.Resource(Const.ObjType.Detail, countForge));
            }

            m_gameMenu.showOfflineRevenueWindow(buildType, buildComplete, level, res, offlineMax);
        }
    }

    /**
     * Fills the gold and wood storages completely, when registered.
     */
    public void fillStorageAfterTutor()
    {
        if (m_goldStorageObject != null)
           m_goldStorageObject.setFull(1f);
        if (m_woodStorageObject != null)
           m_woodStorageObject.setFull(1f);
    }

    /**
     * Finishes the current job by feeding it a very large offline time. Without a job, it fills
     * every storage and production building. If all of them were already full, a free ability
     * upgrade is given instead.
     */
    public void completeBuild()
    {
        if (m_craftObject != null)
            m_craftObject.offlineRevenue(9999999, 3f);
        else
        {
            boolean find = false;
            if (m_oreStorageObject != null)
            {
                if (!m_oreStorageObject.isFull())
                    find = true;
                m_oreStorageObject.setFull(1f);
            }
            if (m_goldStorageObject != null)
            {
                if (!m_goldStorageObject.isFull())
                    find = true;
                m_goldStorageObject.setFull(1f);
            }
            if (m_woodStorageObject != null)
            {
                if (!m_woodStorageObject.isFull())
                    find = true;
                m_woodStorageObject.setFull(1f);
            }
            if (m_foodStorageObject != null)
            {
                if (!m_foodStorageObject.isFull())
                    find = true;
                m_foodStorageObject.setFull(1f);
            }
            {
                BaseObject obj = getObject(Const.ObjType.Smelter);
                if (obj != null)
                {
                    ProduceBuildingObject p = (ProduceBuildingObject) obj;
                    if (!p.isFull())
                        find = true;
                    p.setFull(1f);
                }
            }
            {
                BaseObject obj = getObject(Const.ObjType.Forge);
                if (obj != null)
                {
                    ProduceBuildingObject p = (ProduceBuildingObject) obj;
                    if (!p.isFull())
                        find = true;
                    p.setFull(1f);
                }
            }

            if (!find)
                upgradeAbility(0, null, true);
        }
    }

    public int towerLevel()
    {
        return m_craftBuild.getItem(Const.ObjType.Tower).getLevel();
    }

    /**
     * These timer getters read m_state directly and need loadState to have run.
     */
    public float getTimeRewardSpeedUp()
    {
        return m_state.m_data.m_timeRewardSpeedUp;
    }

    public float getTimeRewardSpeedUp5()
    {
        return m_state.m_data.m_timeRewardSpeedUp5;
    }

    public float getTimeRewardFastProduction()
    {
        return m_state.m_data.m_timeRewardFastProduction;
    }

    /**
     * Marks the level complete, which stops the per-second end-of-level notification, and saves
     * immediately.
     */
    public void levelComplete()
    {
        m_state.m_data.m_levelIsComplete = true;
        m_map.save();
    }

    public void clearCharacters()
    {
        m_state.m_data.m_workerStates.clear();
    }

    /**
     * Restarts the woodcutter or fisherman mini-game timer and adds the earned count to the
     * matching storage, if one exists. Other types are ignored.
     */
    public void resetMGTimer(Const.ObjType type, int count)
    {
        StorageObject sm = null;
        switch (type)
        {
            default:
                return;

            case Wood:
                m_state.m_data.m_timeMGWoodcutter = 0f;
                sm = m_woodStorageObject;
                break;
            case Food:
                m_state.m_data.m_timeMGFisherman = 0f;
                sm = m_foodStorageObject;
                break;
        }
        if (sm != null && count > 0)
        {
            sm.putValue(count, type, false, true);
            Customization.sound().playFx(SoundHelper.SoundId.SoundCoin);
        }
    }

    /**
     * Returns the craft-window level for the type, or 0 when the window has no such item.
     */
    public int getObjectLevel(Const.ObjType type)
    {
        WindowCraftBuild.UiScrollPanel.ScrollItem item = m_craftBuild.getItem(type);
        if (item == null)
            return 0;
        return item.getLevel();
    }
}
