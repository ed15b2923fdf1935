/*
 * Runs one game level: a Box2D world with its lights, the list of map objects and worker units,
 * and a GameState that holds resources and saved object state. start or load reads the geometry
 * and map files, builds objects through createBuildingObj or parks them in m_prepareObj until
 * createObj asks for them, then links storages into the workers and the game state. draw is the
 * per-frame driver: it steps physics on a fixed 1/60 clock, merges queued objects, sorts and
 * renders them, drops deleted ones, updates the rest, draws lights and runs a debounced save.
 * Physics contacts come back through the ContactListener methods, and objects given this map call
 * back through MapCallback. The merged GlobalSkill is one object shared by reference with workers
 * and buildings, so it is rebuilt in place.
 */
package org.valrevo.app.idlesurvival.game;

import box2dLight.PointLight;
import box2dLight.RayHandler;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.TimeUtils;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.valrevo.app.Camera;
import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.ui.WindowQuest;
import org.valrevo.utils.Logger;
import org.valrevo.utils.SoundHelper;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.Menu;

import shaders.LightShader;

/**
 * Registered as the world's contact listener in the constructor and handed as the MapCallback to
 * objects built with this, so the same instance both drives objects and answers their requests for
 * the camera, food, lights and new shots.
 */
public class Map implements ContactListener, BaseObject.MapCallback {

    private static final String TAG = "Map";

    /**
     * Set of multipliers for production, fishing, movement, taps and storage, plus a few flags.
     * Map keeps one instance per level slot in m_globalSkills and a merged instance,
     * m_globalSkill, that updateSkill rebuilds from them. Multipliers start at 1, so an untouched
     * instance leaves every value it is applied to unchanged.
     */
    public static class GlobalSkill {
        public float productionSpeed = 1;
        public float productionSpeedFish = 1;
        public float runSpeed = 1;
        public float tabSpeed = 1;
        public float storageCapacity = 1;
        public boolean unlimitedOfflineRevenue = false;
        public float freezeRadius = -1;
        public boolean blacksmithOffer = false;
        /**
         * Compared by reference in incProductionF and incProductionInt: when the work passed in is
         * this same value, productionSpeed is doubled for that call.
         */
        WorkerObject.Work leaderWork;
        DynamicObject.CurState leaderState;

        /**
         * Overwrites this instance with the other's five multipliers and its offline-revenue and
         * blacksmith flags; freezeRadius and the two leader fields keep whatever they held.
         * updateSkill calls this first so that add can then stack a level slot on top.
         */
        public void set(GlobalSkill skill) {
            productionSpeed = skill.productionSpeed;
            productionSpeedFish = skill.productionSpeedFish;
            runSpeed = skill.runSpeed;
            tabSpeed = skill.tabSpeed;
            storageCapacity = skill.storageCapacity;
            unlimitedOfflineRevenue = skill.unlimitedOfflineRevenue;
            blacksmithOffer = skill.blacksmithOffer;
        }

        /**
         * Stacks bonuses by multiplication rather than addition: productionSpeed 1.5 here and 2 in
         * the argument give 3. Only the five multipliers are combined; flags keep the values set
         * copied in.
         */
        public void add(GlobalSkill skill) {
            productionSpeed *= skill.productionSpeed;
            productionSpeedFish *= skill.productionSpeedFish;
            runSpeed *= skill.runSpeed;
            tabSpeed *= skill.tabSpeed;
            storageCapacity *= skill.storageCapacity;
        }

        /**
         * Float variant of the production bonus. Example: initial 10, productionSpeed 1.5, work
         * equal to leaderWork so p becomes 3, giving 30; if the state is MiningFish and
         * productionSpeedFish is 1.2, the result is 36. The fish factor is applied only when it is
         * above 1 and the state matches.
         */
        public float incProductionF(float initial, WorkerObject.Work work, DynamicObject.CurState state) {
            float p = productionSpeed;
            if (work == leaderWork) {
                p *= 2;
            }
            float init = initial * p;

            if (productionSpeedFish > 1 && state == DynamicObject.CurState.MiningFish) {
                init *= productionSpeedFish;
            }
            return init;
        }

        /**
         * Integer variant of incProductionF that never lets a bonus vanish to truncation. Returns
         * the new amount and whether the leader doubling applied, so the caller can tell the
         * leader bonus apart from the base skill.
         */
        public Utils.Pair<Integer, Boolean> incProductionInt(int prod, WorkerObject.Work work, DynamicObject.CurState state) {
            float p = productionSpeed;
            boolean leaderInc = false;
            if (work == leaderWork) {
                leaderInc = true;
                p *= 2;
            }
            int init = prod;
            // Only multipliers above 1 are applied; at 1 or below prod passes through unchanged,
            // so this method never lowers output.
            if (p > 1) {
                int nInit = (int) ((float) init * p);
                // Casting truncates, which can swallow a small bonus: 3 × 1.2 = 3.6 becomes 3.
                // Bumping equal results by one makes any bonus above 1 add at least one unit, so
                // the result here is 4.
                if (nInit == init) {
                    nInit += 1;
                }
                init = nInit;
            }

            // The fish factor works on the already raised amount and uses the same bump rule: 2 ×
            // 1.1 = 2.2 truncates to 2, which equals the input, so the result becomes 3.
            if (productionSpeedFish > 1 && state == DynamicObject.CurState.MiningFish) {
                int nInit = (int) ((float) init * productionSpeedFish);
                if (nInit == init) {
                    nInit += 1;
                }
                init = nInit;
            }

            return new Utils.Pair<>(init, leaderInc);
        }

        /**
         * Same rounding rule as incProductionInt but with only the fish multiplier: with
         * productionSpeedFish 1.5, prod 4 gives 6, prod 1 gives 1.5 → 1 → bumped to 2; at 1 or
         * below prod is returned as is.
         */
        public int incFishInt(int prod) {
            float p = productionSpeedFish;
            if (p <= 1) {
                return prod;
            }
            int init = prod;
            int nInit = (int) ((float) init * p);
            if (nInit == init) {
                nInit += 1;
            }

            return nInit;
        }
    }

    /**
     * Placement read from the map file for an object that is not visible yet. loadObjFromStr
     * stores it in m_prepareObj under its type, and createObj later builds the object from this
     * id, position and maxLevel. The record is not removed when used, so each createObj call for
     * that type builds from it again.
     */
    public class PrepareObj {
        public int id;
        public Const.ObjType objType;
        public Vector2 pos;
        public int variant;
        public int maxLevel;

        public PrepareObj(int id, Const.ObjType type, Vector2 pos, int variant, int maxLevel) {
            this.id = id;
            this.objType = type;
            this.pos = pos;
            this.variant = variant;
            this.maxLevel = maxLevel;
        }
    }

    private BaseObject m_target;
    /**
     * Set by findObj to the object nearest the tapped point, or null when nothing was hit; setPos
     * reads it right after findObj returns true.
     */
    private BaseObject m_overlapObject;
    /**
     * Collects every fixture in the queried box whose user data is a BaseObject.UserData naming an
     * object of a type other than None. m_overlapObject ends up as the last such object reported,
     * which findObj uses as its starting candidate before picking the nearest one from
     * m_findObjectHelper.
     */
    QueryCallback m_queryCallback = new QueryCallback() {
        @Override
        public boolean reportFixture(Fixture fixture) {
            Object userData = fixture.getUserData();
            if (userData instanceof BaseObject.UserData) {
                BaseObject obj = ((BaseObject.UserData)userData).obj;
                if (obj.m_objType != Const.ObjType.None) {
                    m_overlapObject = obj;
                    m_findObjectHelper.add(m_overlapObject);
                }
            }
            // Returning true keeps Box2D reporting further fixtures, so all overlapping objects in
            // the box are gathered, not just the first; an object with several fixtures can appear
            // more than once.
            return true;
        }
    };
    private final DebugMenu m_debugMenu = new DebugMenu();
    /**
     * Scratch list for findObj, cleared before each query and then filled by m_queryCallback.
     */
    private final ArrayList<BaseObject> m_findObjectHelper = new ArrayList<>();
    /**
     * Objects removed in draw's main pass; they are disposed only after batch.end, and the list is
     * cleared at the start of the next pass.
     */
    private final ArrayList<BaseObject> m_deleteObj = new ArrayList<>();

    /**
     * Current level, -1 until start runs. It picks the m_globalSkills slot in updateSkill, the map
     * and geometry file names, and the save and time keys; isValidLevel treats 0 to 4 as normal
     * levels.
     */
    private int m_levelIndex = -1;
    /**
     * Set by pause for normal levels only and consumed by resume, which then reloads with offline
     * revenue.
     */
    private boolean m_pause = false;
    /**
     * When set, the next resume keeps m_pause and skips the offline reload; resume clears it
     * either way, so it affects a single resume.
     */
    private boolean m_flagRewardShow = false;
    private boolean m_debug = false;
    private boolean m_speedUp = false;
    /**
     * Raised whenever createBuildingObj registers an object; draw passes it to the path finder
     * once and clears it, so the walk map is rebuilt on the next frame.
     */
    private boolean m_flagUpdateMap = false;
    private boolean m_flagShowHand = false;
    private boolean m_flagShowHandTower = false;
    /**
     * Debounced save: setSaveFlag raises this and sets m_timeSave to 5 seconds; draw counts the
     * timer down by dt and saves when it reaches 0. A second call at 3 seconds restarts the timer,
     * so the save then happens about 8 seconds after the first call.
     */
    private boolean m_flagSave = false;
    private float m_timeSave = 0;
    private final Camera m_camera;
    private final GlobalSkill m_globalSkill;
    /**
     * Five per-level skill slots; slot 0 applies on every level and updateSkill multiplies in the
     * slot of the current level when that index is above 0.
     */
    private final GlobalSkill[] m_globalSkills;
    /**
     * Set by getGlobalSkill, since the caller may change the returned slot; draw then calls
     * updateSkill once on a normal level to rebuild m_globalSkill.
     */
    private boolean m_flagUpdateSkill;
    private final Box2DDebugRenderer m_debugRenderer;
    private final Vector2 m_testPoint;
    /**
     * Time owed to physics. draw adds the frame's scaled time and subtracts 1/60 per world step,
     * carrying the remainder to the next frame.
     */
    private float m_updateCounter;
    /**
     * Gates object updates in draw and the game state update; set true once a map file has been
     * parsed.
     */
    private boolean m_flagGameProcess;
    private final World m_world;
    /**
     * Created lazily by getRay on the first light request and disposed and set to null on every
     * load, so the lights of a new map get a fresh handler.
     */
    private RayHandler m_rayHandler;
    /**
     * Deferred objects from the map file keyed by type, so only one record per type is kept and a
     * later line with the same type replaces the earlier one.
     */
    private final java.util.Map<Const.ObjType, PrepareObj> m_prepareObj;
    private final ArrayList<BaseObject> m_objects;
    /**
     * Objects created while m_objects may be under iteration, such as workers and shots; draw
     * appends them to m_objects before the main pass and clears the queue.
     */
    private final ArrayList<BaseObject> m_queueAdd;
    private final PathFinder m_pathFinder;
    private Ground m_ground;
    /**
     * Worker subset of the objects, used for storage links, character lists and hands; draw
     * removes deleted workers from it alongside m_objects.
     */
    private ArrayList<WorkerObject> m_units;
    private final GameState m_gameState;
    private final Comparator<BaseObject> m_objectsComparator;
    /**
     * The one stand-alone light read from the map file; butMenu edits its colour and radius.
     */
    PointLight m_light;

    /**
     * Builds the empty world and helpers, then copies tuning values from the remote configuration
     * into Const and seeds slot 0 of the skills. No level is loaded here; start must be called
     * before draw renders anything, since draw uses m_ground.
     */
    public Map(Camera camera) {
        m_camera = camera;
        m_globalSkill = new GlobalSkill();
        m_globalSkills = new GlobalSkill[5];
        for (int i = 0; i < m_globalSkills.length; ++i) {
            m_globalSkills[i] = new GlobalSkill();
        }
        m_flagUpdateSkill = false;
        m_debugRenderer = new Box2DDebugRenderer();
        m_debugRenderer.setDrawBodies(true);
        m_testPoint = new Vector2();
        m_updateCounter = 0;
        m_flagGameProcess = false;

        // Box2D world with zero gravity and sleeping allowed; contacts are reported to this map.
        m_world = new World(new Vector2(), true);
        m_world.setContactListener(this);
        m_rayHandler = null;
        m_prepareObj = new HashMap<>();
        m_objects = new ArrayList<>();
        m_queueAdd = new ArrayList<>();
        m_pathFinder = new PathFinder();
        m_ground = null;
        m_units = new ArrayList<>();
        // The game state gets this map so it can reach back into it; the same object is later
        // passed to buildings as their game-state callback.
        m_gameState = new GameState(m_camera, this);

        // Painter order: larger y first, so objects lower on screen are drawn over those above.
        // Background objects get +1000 and come first, foreground objects -1000 and come last.
        // Positions are compared exactly, so even very small gaps still order.
        m_objectsComparator = new Comparator<BaseObject>() {
            // Example: obj1 at y 2 marked Background becomes 1002, obj2 at y 5 with no marking
            // stays 5; Float.compare(5, 1002) is negative, so obj1 sorts first and is drawn
            // beneath obj2.
            @Override
            public int compare(BaseObject obj1, BaseObject obj2) {
                float f1 = obj1.m_body.getPosition().y;
                float f2 = obj2.m_body.getPosition().y;
                if (obj1.m_orderPosition == BaseObject.OrderPosition.Background) {
                    f1 += 1000;
                }
                if (obj1.m_orderPosition == BaseObject.OrderPosition.Foreground) {
                    f1 -= 1000;
                }
                if (obj2.m_orderPosition == BaseObject.OrderPosition.Background) {
                    f2 += 1000;
                }
                if (obj2.m_orderPosition == BaseObject.OrderPosition.Foreground) {
                    f2 -= 1000;
                }
                return Float.compare(f2, f1);
            }
        };

        Logger.log(TAG, "variant=" + Customization.getA().getVariant());
        // The configured factor multiplies slot 0's productionSpeed; getGlobalSkill also raises
        // m_flagUpdateSkill, and updateSkill below applies it straight away.
        float prodF = Customization.getConfig().getFloat("production_speed", 1, 10);
        getGlobalSkill().productionSpeed *= prodF;
        Const.RateUpgradeForGems = Customization.getConfig().getFloat("upg_for_gems_rate", 0, 10);
        Const.ConstUpgradeForGems = Customization.getConfig().getFloat("upg_for_gems_const", 0, 100);
        // Stored as a reciprocal, so a configured rate of 2 gives RateBonfireSpeed 0.5 and a rate
        // of 0.5 gives 2.
        Const.RateBonfireSpeed = 1 / Customization.getConfig().getFloat("campfire_speed_rate", 0.01f, 10);
        Const.RateFreezingValue = Customization.getConfig().getFloat("freezing_value_rate", 0, 1);
        Const.RateBonfireCap = Customization.getConfig().getFloat("campfire_cap_rate", 0.25f, 20);
        Const.RateBonfireAddCount = Customization.getConfig().getFloat("campfire_add_count_rate", 0.05f, 20);

        // mini game
        Const.MiniGameDungeonIntervalSec = (int) Customization.getConfig().getFloat("mg_dungeon_interval_sec", 60, 36000);
        // The float read is cast to int, which truncates: a configured 90.7 becomes 90.
        Const.MiniGameFishermanIntervalSec = (int) Customization.getConfig().getFloat("mg_fisherman_interval_sec", 60, 36000);
        Const.MiniGameWoodcutterIntervalSec = (int) Customization.getConfig().getFloat("mg_woodcutter_interval_sec", 60, 36000);
        Const.MiniGameWoodcutterBranchFill = Customization.getConfig().getFloat("mg_woodcutter_branch_fill", 0, 1);
        Const.MiniGameWoodcutterTimerInterval = Customization.getConfig().getFloat("mg_woodcutter_timer_interval", 10, 999);
        Const.MiniGameWoodcutterTimerIncrease = Customization.getConfig().getFloat("mg_woodcutter_timer_increase", 1, 30);
        Const.MiniGameWoodcutterTimerIncSpeed = Customization.getConfig().getFloat("mg_woodcutter_timer_inc_speed", 0, 1);
        Const.MiniGameWoodcutterTimerMaxSpeed = Customization.getConfig().getFloat("mg_woodcutter_timer_max_speed", 0, 1);
        Const.MiniGameWoodcutterRewardRate = Customization.getConfig().getFloat("mg_woodcutter_reward_rate", 0.05f, 10);
        Const.MiniGameFishermanRewardRate = Customization.getConfig().getFloat("mg_fisherman_reward_rate", 0.05f, 10);
        Const.MiniGameFishermanSliderSize = Customization.getConfig().getFloat("mg_fisherman_slider_rate", 0, 1);

        // Counts are read as floats and truncated to int like the intervals above.
        Const.ChestBigUpgradeCount = (int) Customization.getConfig().getFloat("chest_big_upg_count", 1, 999);
        Const.ChestPremiumUpgradeCount = (int) Customization.getConfig().getFloat("chest_premium_upg_count", 1, 999);
        Const.ChestClassUpgradeCount = (int) Customization.getConfig().getFloat("chest_class_upg_count", 1, 999);

        Const.TreeCooldown = Customization.getConfig().getFloat("tree_cooldown", 1, 9999);
        Const.BushCooldown = Customization.getConfig().getFloat("bush_cooldown", 1, 9999);
        Const.TreeCountWood = (int) Customization.getConfig().getFloat("tree_count_wood", 1, 9999);
        Const.BushCountFood = (int) Customization.getConfig().getFloat("bush_count_food", 1, 9999);
        Const.FarmCooldown = Customization.getConfig().getFloat("farm_cooldown", 1, 9999);
        Const.DeerCountFood = (int) Customization.getConfig().getFloat("deer_count_food", 1, 9999);

        int variant = Customization.getA().getVariant();
        if (variant != 99999) {
            Customization.getA().fbEventOneShot("ev_variant", variant);
        }

        // These two flags come from the persisted unit info rather than the remote configuration
        // and go into slot 0, so they reach the merged skill on every level.
        getGlobalSkill().unlimitedOfflineRevenue = Const.UnitInfo.getBoolean("KeyUnlimitedOfflineRevenue", false);
        getGlobalSkill().blacksmithOffer = Const.UnitInfo.getBoolean("KeyBlacksmithOffer", false);

        // m_levelIndex is still -1 here, so updateSkill only copies slot 0 into the merged skill.
        updateSkill();
        Const.units.refreshUnitInfo();
    }

    /**
     * Restarts the 5 second countdown on each call, so bursts of changes end in a single save.
     */
    public void setSaveFlag() {
        m_flagSave = true;
        m_timeSave = 5;
    }

    /**
     * Tries the default RayHandler constructor first and, if it throws, one with a buffer one
     * eighth of the screen size; both exceptions are swallowed and null comes back when both fail.
     */
    private RayHandler createRayHandler() {
        RayHandler rayHandler = null;
        try {
            rayHandler = new RayHandler(m_world);
        } catch (Exception e) {
        }
        try {
            // Integer division: a 1920 × 1080 screen gives a 240 × 135 light buffer.
            rayHandler = rayHandler != null ? rayHandler : new RayHandler(m_world, Gdx.graphics.getWidth() / 8, Gdx.graphics.getHeight() / 8);
        } catch (Exception e) {
        }
        return rayHandler;
    }

    /**
     * Lazily creates the ray handler with settings chosen by Customization.getDefaultRes(). The
     * static diffuse and gamma flags are set before construction in each branch; butMenu rebuilds
     * the light shader after changing gamma. On failure null is returned and m_rayHandler stays
     * null, so the next call tries again.
     */
    RayHandler getRay() {
        if (m_rayHandler == null) {
            switch (Customization.getDefaultRes()) {
                case 1:
                    RayHandler.useDiffuseLight(true);
                    RayHandler.setGammaCorrection(false);
                    m_rayHandler = createRayHandler();
                    if (m_rayHandler == null) {
                        return null;
                    }
                    m_rayHandler.setShadows(true);
                    m_rayHandler.setAmbientLight(0.715f, 0.8f, 0.9f, 1);
                    break;

                case 4:
                    RayHandler.useDiffuseLight(true);
                    RayHandler.setGammaCorrection(false);
                    m_rayHandler = createRayHandler();
                    if (m_rayHandler == null) {
                        return null;
                    }
                    m_rayHandler.setShadows(true);
                    m_rayHandler.setAmbientLight(0.85f, 0.85f, 0.9f, 1);
                    break;

                case 3:
                    RayHandler.useDiffuseLight(false);
                    RayHandler.setGammaCorrection(false);
                    m_rayHandler = createRayHandler();
                    if (m_rayHandler == null) {
                        return null;
                    }
                    m_rayHandler.setShadows(false);
                    m_rayHandler.setAmbientLight(0.85f, 0.85f, 0.85f, 0.5f);
                    break;

                // Only this default branch turns gamma correction on; every other branch turns it
                // off.
                default:
                    RayHandler.useDiffuseLight(true);
                    RayHandler.setGammaCorrection(true);
                    m_rayHandler = createRayHandler();
                    if (m_rayHandler == null) {
                        return null;
                    }
                    m_rayHandler.setShadows(true);
                    m_rayHandler.setAmbientLight(0.615f, 0.69f, 0.93f, 1);
                    break;
            }
            // Reached only after a successful creation in any branch; blur is switched off for all
            // resolutions.
            m_rayHandler.setBlur(false);
            m_rayHandler.setBlurNum(0);
        }
        return m_rayHandler;
    }

    /**
     * Rebuilds the shared merged skill in place so workers and buildings holding it see the
     * change. Example: slot 0 productionSpeed 1.5 and slot 2 productionSpeed 2 on level 2 give 3;
     * on level 0 only slot 0 applies.
     */
    private void updateSkill() {
        m_globalSkill.set(m_globalSkills[0]);
        if (m_levelIndex > 0) {
            m_globalSkill.add(m_globalSkills[m_levelIndex]);
        }
    }

    /**
     * Scales each element from startIndex on; the compound assignment truncates the float product
     * back to int, so 5 × 1.5 becomes 7.
     */
    private void increaceArray(int[] array, float rate, int startIndex) {
        for (int i = startIndex; i < array.length; ++i) {
            array[i] *= rate;
        }
    }

    /**
     * Releases the ground, then the ray handler with its lights, then the world the handler was
     * built on, then the debug renderer.
     */
    public void dispose() {
        removeGround();

        if (m_rayHandler != null) {
            m_rayHandler.dispose();
            m_rayHandler = null;
        }
        m_world.dispose();
        m_debugRenderer.dispose();
    }

    private void removeGround() {
        if (m_ground != null) {
            m_ground.dispose();
        }
    }

    public GameState getGameState() {
        return m_gameState;
    }

    public void setGameProcess(boolean gameProcess) {
        m_flagGameProcess = gameProcess;
    }

    /**
     * Null until a level has created the ground.
     */
    public Color getBgColor() {
        if (m_ground != null) {
            return m_ground.getColor();
        }
        return null;
    }

    public ArrayList<BaseObject> getObjects() {
        return m_objects;
    }

    /**
     * Linear search returning the first match in list order. draw re-sorts m_objects by depth
     * every frame, so when several objects share a type the one returned can change between
     * frames.
     */
    public BaseObject getObject(Const.ObjType type) {
        for (BaseObject obj : m_objects) {
            if (obj.getType() == type) {
                return obj;
            }
        }
        return null;
    }

    /**
     * Looks up by m_playerId, the id read from the map file; returns null when no object carries
     * it.
     */
    public BaseObject getObject(int id) {
        for (BaseObject obj : m_objects) {
            if (obj.m_playerId == id) {
                return obj;
            }
        }
        return null;
    }

    /**
     * Spawns a worker at a slightly jittered point in map-relative coordinates (x 0.2, y between
     * 1.11 and 1.12). Each of the three checks moves x left by 0.1 while the ground reports the
     * point as visible, so x ends between 0.2 and -0.1. Requires a loaded ground.
     */
    public BaseObject createObjWorkerRandPos(int variant) {
        Vector2 pos = new Vector2(0.2f, (float) (Math.random() * 0.01) + 1.11f);
        for (int i = 0; i < 3; ++i) {
            if (m_ground.checkVisible(pos)) {
                pos.x -= 0.1f;
            }
        }
        return createWorkerObj(pos, variant, false);
    }

    /**
     * Picks a spawn point in map-relative coordinates: a fixed finish point, a copy of
     * Const.WorkerFarPow, or, with nearBonfire, a point just past the bonfire's radius. Without a
     * bonfire the nearBonfire case falls back to a fixed point.
     */
    public WorkerObject createObjWorker(boolean finish, boolean nearBonfire, int variant, boolean emergence) {
        Vector2 pos;

        if (finish) {
            pos = new Vector2(0.76f, 1.2f);
        } else {
            pos = new Vector2(Const.WorkerFarPow);
        }
        if (nearBonfire) {
            BonfireObject bonfire = (BonfireObject) getObject(Const.ObjType.Bonfire);
            if (bonfire != null) {
                BaseObject.TargetInfo info = bonfire.getTargetInfo();
                pos = new Vector2(info.pos);
                // The bonfire info is in world units; the worker is placed 1.3 radii above its
                // centre, with up to 0.01 of random x jitter so workers do not stack exactly.
                pos.y += (info.radius * 1.3f);
                pos.x += (float) (Math.random() * 0.01);
                // Converts world units back to map-relative ones, the inverse of createLight: with
                // info.pos.x equal to 0.1 × WorldWidth, x becomes 0.1 + 0.5 = 0.6.
                pos.x = pos.x / Const.WorldWidth + 0.5f;
                pos.y = pos.y / Const.WorldHeight + 0.5f;
            } else {
                pos = new Vector2(0.5f, 1.05f);
            }
        }
        return createWorkerObj(pos, variant, emergence);
    }

    /**
     * Registers a new worker in the add queue, the unit list and the game state, then links
     * storages and applies any running speed-up or fast-production reward. The worker is added to
     * m_objects only in the next draw.
     */
    private WorkerObject createWorkerObj(Vector2 pos, int variant, boolean emergence) {
        WorkerObject work = new WorkerObject(new WorkerObject.State(pos, variant), m_objects, m_world, m_ground, m_pathFinder, m_globalSkill, emergence, this);
        m_queueAdd.add(work);
        m_units.add(work);
        m_gameState.addWorker(work);
        // Must follow m_units.add so the new worker also receives the current storage objects.
        updateStorageInWorker();
        // Reward timers with more than 5 seconds left are carried over to the new worker so it
        // matches the existing ones.
        if (m_gameState.getTimeRewardSpeedUp() > 5) {
            work.speedUp(m_gameState.getTimeRewardSpeedUp(), false);
        }
        if (m_gameState.getTimeRewardFastProduction() > 5) {
            work.setFastProduction(m_gameState.getTimeRewardFastProduction());
        }
        setSaveFlag();
        return work;
    }

    /**
     * Builds an object on demand. Types without a map position are created directly; other types
     * need a record left in m_prepareObj by the map loader, and null is returned without one.
     */
    public BaseObject createObj(Const.ObjType type, int prod) {
        switch (type) {

            // These types are built with id 0, no position and no level; their own factories place
            // them.
            case Plane:
            case Cow:
            case QuestObject:
            case Deer:
            case IntroDynamic:
                return createBuildingObj(0, type, null, null, 0, prod);

            case AirdropWood:
            case AirdropFood:
            case AirdropGold:
            case AirdropOre:
                // Every airdrop kind is placed at the single Airdrop point from the map, but the
                // requested kind and amount are passed on.
                if (m_prepareObj.containsKey(Const.ObjType.Airdrop)) {
                    PrepareObj object = m_prepareObj.get(Const.ObjType.Airdrop);
                    return createBuildingObj(object.id, type, object.pos, "", object.maxLevel, prod);
                }
                // without an airdrop point the type itself is looked up

            default:
                // The record's own type is used, so an airdrop kind that fell through finds no
                // record unless the map stored one under that exact type.
                if (m_prepareObj.containsKey(type)) {
                    PrepareObj object = m_prepareObj.get(type);
                    return createBuildingObj(object.id, object.objType, object.pos, "", object.maxLevel, prod);
                }
                return null;
        }
    }

    /**
     * Factory switch from object type to class. Each class receives the world, ground and saved
     * state string; buildings also get their maximum level and, where needed, the game state or
     * the shared merged skill. Types not listed return null and are not registered.
     */
    private BaseObject createBuildingObj(int id, Const.ObjType type, Vector2 pos, String state, int maxLevel, int prod) {
        BaseObject b = null;
        switch (type) {
            case Plane:
                b = PlaneObject.create(m_world, m_ground, m_gameState);
                break;

            case Cow:
                b = CowObject.create(m_world, m_ground, m_gameState, m_pathFinder, m_objects);
                break;

            case QuestObject:
                b = PassiveDynamicObject.create(m_world, m_ground, m_pathFinder, m_objects);
                break;

            case Deer:
                b = DeerObject.create(m_world, m_ground, m_pathFinder, m_objects, prod);
                break;

            case IntroDynamic:
                b = IntroDynamicObject.create(m_world, m_ground, m_pathFinder, m_objects, prod, this);
                break;

            case AirdropWood:
            case AirdropGold:
            case AirdropFood:
            case AirdropOre:
            case Airdrop:
                // An airdrop that already exists absorbs the new amount and kind, and b stays
                // null, so nothing new is registered and the method returns null.
                BaseObject obj = getObject(Const.ObjType.Airdrop);
                if (obj != null) {
                    ((AirdropObject) obj).add(prod, type);
                } else {
                    b = new AirdropObject(id, type, m_world, pos, m_ground, state, prod, m_gameState);
                }
                break;

            case WoodStorage:
            case GoldStorage:
            case OreStorage:
                b = new ResStorageObject(id, type, m_world, pos, m_ground, state, maxLevel, m_gameState, m_globalSkill);
                break;

            case House:
                b = new FoodStorageObject(id, m_world, pos, m_ground, state, maxLevel, m_gameState, m_globalSkill);
                break;

            case Tower:
                b = new TowerObject(id, type, m_world, pos, m_ground, state, maxLevel, m_gameState);
                break;

            case Smelter:
            case Forge:
                b = new ProduceBuildingObject(id, type, m_world, pos, m_ground, state, maxLevel, m_gameState, m_gameState, m_globalSkill);
                break;

            case Kitchen:
                b = new KitchenObject(id, type, m_world, pos, m_ground, state, maxLevel);
                break;

            case Sawmill:
                b = new SawmillObject(id, type, m_world, pos, m_ground, state, maxLevel);
                break;

            case Axe:
            case CartFinal:
                b = new CartFinalObject(id, type, m_world, pos, m_ground, state, maxLevel);
                break;

            case UniqueBuilding:
                b = new UniqueBuildingObject(id, type, m_world, pos, m_ground, state, maxLevel, m_gameState);
                break;

            case Market:
                b = new MarketObject(id, type, m_world, pos, m_ground, state, maxLevel);
                break;

            case Toilet:
                b = new ToiletObject(id, type, m_world, pos, m_ground, state, maxLevel, m_gameState);
                break;

            case Bonfire:
                b = new BonfireObject(id, m_world, pos, m_ground, state, maxLevel, m_globalSkill, m_gameState, m_gameState);
                break;

            case Farm:
                b = new FarmObject(id, type, m_world, pos, m_ground, state, maxLevel);
                break;

            case Workbench:
                b = new WorkbanchObject(id, type, m_world, pos, m_ground, state, maxLevel);
                break;

            case HuntingLodge:
                b = new BuildingObject(id, type, m_world, pos, m_ground, state, maxLevel);
                break;

            case BuildingOffer:
                b = new StaticObject(id, type, m_world, pos, m_ground);
                break;
        }
        // Each new object forces a path-map rebuild on the next draw.
        if (b != null) {
            m_objects.add(b);
            m_flagUpdateMap = true;
            // Only the four storage types change which storages workers deliver to, so only they
            // trigger the relink.
            if (type == Const.ObjType.WoodStorage || type == Const.ObjType.GoldStorage || type == Const.ObjType.House || type == Const.ObjType.OreStorage) {
                updateStorageInWorker();
            }
        }
        return b;
    }

    /**
     * Looks up the wood, gold, food (House) and ore storages and pushes them to every worker and
     * to the game state. A missing storage is passed as null, which replaces any link a worker
     * held before.
     */
    private void updateStorageInWorker() {
        BaseObject woodStorageObj = getObject(Const.ObjType.WoodStorage);
        StorageObject woodStorage = woodStorageObj != null ? (StorageObject) woodStorageObj : null;
        BaseObject goldStorageObj = getObject(Const.ObjType.GoldStorage);
        StorageObject goldStorage = goldStorageObj != null ? (StorageObject) goldStorageObj : null;
        BaseObject foodStorageObj = getObject(Const.ObjType.House);
        StorageObject foodStorage = foodStorageObj != null ? (StorageObject) foodStorageObj : null;
        BaseObject oreStorageObj = getObject(Const.ObjType.OreStorage);
        StorageObject oreStorage = oreStorageObj != null ? (StorageObject) oreStorageObj : null;
        for (WorkerObject unit : m_units) {
            unit.setWoodStorage(woodStorage);
            unit.setGoldStorage(goldStorage);
            unit.setFoodStorage(foodStorage);
            unit.setOreStorage(oreStorage);
        }
        m_gameState.setWoodStorage(woodStorage);
        m_gameState.setGoldStorage(goldStorage);
        m_gameState.setFoodStorage(foodStorage);
        m_gameState.setOreStorage(oreStorage);
    }

    /**
     * Parses one geometry file into the shared per-type geometry map, appending to what is already
     * there; start clears that map and then loads the common file followed by the level file. A
     * missing file is skipped silently, while a non-numeric type throws.
     */
    public void loadGeometries(String fileName) {
        String buffer;
        FileHandle fh = Gdx.files.internal(fileName);
        try {
            // Windows line endings are normalised so the split on "\n" leaves no stray "\r" at the
            // end of a line's last field.
            buffer = fh.readString().replace("\r\n", "\n");
        } catch (Exception e) {
            return;
        }

        java.util.Map<Const.ObjType, Const.Geometry> geometry = Customization.getGeometries();

        for (String line : buffer.split("\n")) {
            String[] data = line.split(";");
            Vector3 point = new Vector3();
            Vector2 pointDouble = new Vector2();
            int dim = 0;
            Const.ObjType objType = null;
            int id = 0;
            boolean common = false;
            String name = "";
            // Lines with fewer than two fields leave objType null and are ignored. The first field
            // is a type ordinal; ordinals outside the enum are skipped, but text that is not a
            // number aborts loading.
            if (data.length >= 2) {
                try {
                    int i = Integer.parseInt(data[0]);
                    if (i >= 0 && i < Const.ObjType.values().length) {
                        objType = Const.ObjType.values()[i];
                    }
                } catch (NumberFormatException e) {
                    throw new GdxRuntimeException("Exception type");
                }

                // Long form: field 1 is the dimension, 2 the id, 3 a nonzero-means-common flag, 4
                // an optional name and 5 the point. Dimensions other than 1 and 2 leave the point
                // at zero and are stored as dimension 0.
                if (data.length != 2) {
                    dim = Utils.parseInt(data[1]);
                    if (dim == 1) {
                        pointDouble.fromString(data[5]);
                    } else if (dim == 2) {
                        point.fromString(data[5]);
                        // Two-component points are stored as read, while three-component ones are
                        // recentred and flipped on y: y 0.2 becomes 1 - 0.7 = 0.3, and x 0.2
                        // becomes -0.3.
                        point.x -= 0.5f;
                        point.y = 1 - (point.y + 0.5f);
                    }
                    id = Utils.parseInt(data[2]);
                    common = Utils.parseInt(data[3]) != 0;
                    name = data[4];
                } else {
                    // Two-field lines carry only a three-component point, which goes into the
                    // common triple list unconverted.
                    point.fromString(data[1]);
                }
            }
            // Creates the type's geometry entry on first use, then files the point by dimension,
            // common flag, id and name.
            if (objType != null) {
                Const.Geometry objGeometry = geometry.get(objType);
                if (objGeometry == null) {
                    objGeometry = new Const.Geometry();
                    geometry.put(objType, objGeometry);
                }
                if (dim == 0) {
                    objGeometry.m_commonTriple.add(point);
                }
                if (dim == 1) {
                    // Routing: common and unnamed goes to one shared list; common and named to a
                    // list per name; per-object unnamed to a list per id; per-object named to a
                    // per-id map of name lists.
                    if (common) {
                        if (name.isEmpty()) {
                            objGeometry.m_commonDouble.add(pointDouble);
                        } else {
                            ArrayList<Vector2> geom = objGeometry.m_mapCommonDouble.get(name);
                            if (geom == null) {
                                geom = new ArrayList<>();
                                objGeometry.m_mapCommonDouble.put(name, geom);
                            }
                            geom.add(pointDouble);
                        }
                    } else if (name.isEmpty()) {
                        ArrayList<Vector2> geom = objGeometry.m_double.get(id);
                        if (geom == null) {
                            geom = new ArrayList<>();
                            objGeometry.m_double.put(id, geom);
                        }
                        geom.add(pointDouble);
                    } else {
                        // LinkedHashMap keeps names in file order, so readers iterating the map
                        // see them in the order the file lists them.
                        java.util.Map<String, ArrayList<Vector2>> map = objGeometry.m_mapDouble.get(id);
                        if (map == null) {
                            map = new LinkedHashMap<>();
                            objGeometry.m_mapDouble.put(id, map);
                        }
                        ArrayList<Vector2> geom = map.get(name);
                        if (geom == null) {
                            geom = new ArrayList<>();
                            map.put(name, geom);
                        }
                        geom.add(pointDouble);
                    }
                }
                if (dim == 2) {
                    if (common) {
                        if (name.isEmpty()) {
                            objGeometry.m_commonTriple.add(point);
                        } else {
                            ArrayList<Vector3> geom = objGeometry.m_mapCommonTriple.get(name);
                            if (geom == null) {
                                geom = new ArrayList<>();
                                objGeometry.m_mapCommonTriple.put(name, geom);
                            }
                            geom.add(point);
                        }
                    } else if (name.isEmpty()) {
                        ArrayList<Vector3> geom = objGeometry.m_triple.get(id);
                        if (geom == null) {
                            geom = new ArrayList<>();
                            objGeometry.m_triple.put(id, geom);
                        }
                        geom.add(point);
                    } else {
                        java.util.Map<String, ArrayList<Vector3>> map = objGeometry.m_mapTriple.get(id);
                        if (map == null) {
                            map = new LinkedHashMap<>();
                            objGeometry.m_mapTriple.put(id, map);
                        }
                        ArrayList<Vector3> geom = map.get(name);
                        if (geom == null) {
                            geom = new ArrayList<>();
                            map.put(name, geom);
                        }
                        geom.add(point);
                    }
                }
            }
        }
    }

    /**
     * Builds the level from the map text: first the workers restored by the game state, then one
     * object, light or deferred record per line. Each line is key=value pairs separated by ';';
     * unknown keys and pairs without exactly one '=' are ignored, and numbers that fail to parse
     * abort loading.
     */
    private void loadObjFromStr(String mapStr) {
        String[] map = mapStr.split("\n");
        boolean destroyCart = false;

        // Restored workers go straight into m_objects and m_units rather than the add queue.
        for (WorkerObject unit : m_gameState.createWorkers(m_objects, m_world, m_ground, m_pathFinder, m_globalSkill)) {
            m_units.add(unit);
            m_objects.add(unit);
        }

        for (String value : map) {
            String[] data = value.split(";");
            Const.ObjType objType = Const.ObjType.None;
            Vector2 pos = new Vector2();
            BaseObject obj = null;
            // Per-line defaults: 12 rays, radius 0, no colour, id, level and variant 0, type None,
            // so a line without a type falls to the default branch and creates nothing.
            PointLight light = null;
            float r = 0.0f;
            int rays = 12;
            Color color = null;
            int id = 0;
            int level = 0;
            int variant = 0;

            for (String objStr : data) {
                String[] objData = objStr.split("=");
                if (objData.length == 2) {
                    if (objData[0].equals("id")) {
                        try {
                            id = Integer.parseInt(objData[1]);
                        } catch (NumberFormatException e) {
                            throw new GdxRuntimeException("Exception id");
                        }
                    }
                    if (objData[0].equals("type")) {
                        try {
                            int i = Integer.parseInt(objData[1]);
                            if (i >= 0 && i < Const.ObjType.values().length) {
                                objType = Const.ObjType.values()[i];
                            }
                        } catch (NumberFormatException e) {
                            throw new GdxRuntimeException("Exception type");
                        }
                    }
                    if (objData[0].equals("variant")) {
                        try {
                            variant = Integer.parseInt(objData[1]);
                        } catch (NumberFormatException e) {
                            throw new GdxRuntimeException("Exception variant");
                        }
                    }
                    if (objData[0].equals("max_level")) {
                        try {
                            level = Integer.parseInt(objData[1]);
                        } catch (NumberFormatException e) {
                            throw new GdxRuntimeException("Exception variant");
                        }
                    }
                    if (objData[0].equals("pos")) {
                        pos.fromString(objData[1]);
                        // Map file positions are shifted up by 0.5 in y before use; the x value is
                        // kept as read.
                        pos.y += 0.5f;
                    }
                    if (objData[0].equals("color")) {
                        try {
                            // Parsed as a long first so eight-digit hex values above 0x7FFFFFFF
                            // still parse; the int cast keeps the bit pattern: "FF8000FF" is
                            // 4286578943, which becomes -8388353, then read by Color as RGBA8888.
                            color = new Color((int) Long.parseLong(objData[1], 16));
                        } catch (NumberFormatException e) {
                            throw new GdxRuntimeException("Exception color");
                        }
                    }
                    if (objData[0].equals("size")) {
                        try {
                            r = Float.parseFloat(objData[1]);
                        } catch (NumberFormatException e) {
                            throw new GdxRuntimeException("Exception size");
                        }
                    }
                    if (objData[0].equals("rays")) {
                        try {
                            rays = Integer.parseInt(objData[1]);
                        } catch (NumberFormatException e) {
                            throw new GdxRuntimeException("Exception rays");
                        }
                    }
                }
            }

            // cases are Const.ObjType ordinals
            switch (objType.ordinal()) {
                // Buildings whose presence is saved: created now with their saved state if the
                // game state marks the id visible, otherwise parked in m_prepareObj for createObj.
                case 22:
                case 16:
                case 27:
                case 20:
                case 18:
                case 17:
                case 28:
                case 63:
                case 29:
                case 30:
                case 49:
                case 52:
                case 32:
                case 15:
                case 48:
                case 58:
                case 59:
                case 11:
                    if (m_gameState.isVisible(id)) {
                        // Creating this type sets destroyCart, which marks the Cart for deletion
                        // once every line has been read.
                        if (objType == Const.ObjType.CartFinal) {
                            destroyCart = true;
                        }
                        obj = createBuildingObj(id, objType, pos, m_gameState.getState(id), level, 0);
                    } else {
                        m_prepareObj.put(objType, new PrepareObj(id, objType, pos, variant, level));
                    }
                    break;

                // Created only when visible, but the position is always recorded under the Airdrop
                // key so createObj can place later airdrops there.
                case 56:
                    if (m_gameState.isVisible(id)) {
                        createBuildingObj(id, objType, pos, m_gameState.getState(id), level, 0);
                    }
                    m_prepareObj.put(Const.ObjType.Airdrop, new PrepareObj(id, Const.ObjType.Airdrop, pos, variant, level));
                    break;

                // Created only when the game state marks the id visible; no deferred record is
                // kept, so hidden ones are not built later.
                case 12:
                case 13:
                    if (m_gameState.isVisible(id)) {
                        m_objects.add(new ResourceObject(id, objType, m_world, pos, m_ground, variant));
                    }
                    break;

                // Always created regardless of saved visibility.
                case 42:
                case 3:
                case 8:
                case 64:
                    m_objects.add(new StaticObject(id, objType, m_world, pos, m_ground, variant));
                    break;

                // These statics also get a blue light, but only when the default resolution
                // setting is 3.
                case 54:
                case 55:
                    if (Customization.getDefaultRes() == 3) {
                        createLight(pos, 17.0f, 15, Color.valueOf("#5F5FFF4F"));
                    }
                    m_objects.add(new StaticObject(id, objType, m_world, pos, m_ground, variant));
                    break;

                case 50:
                    m_objects.add(new AnimationObject(id, m_world, pos, m_ground, variant));
                    break;

                // Lights are added only for settings 3 and above; setting 4 creates a second, more
                // opaque light and the bush keeps only that one.
                case 35:
                    if (Customization.getDefaultRes() >= 3) {
                        color = Color.valueOf("#FFFF7F4F");
                        light = createLight(pos, 5.0f, 7, color);
                        if (Customization.getDefaultRes() == 4) {
                            color = Color.valueOf("#FFFF7F8F");
                            light = createLight(pos, 5.0f, 7, color);
                        }
                    }
                    m_objects.add(new BushObject(id, m_world, pos, m_ground, m_gameState.getState(id), variant, light));
                    break;

                // Recorded only, with no object; buildBuilding and setPos work with the object
                // createObj later builds from it.
                case 47:
                    m_prepareObj.put(objType, new PrepareObj(id, objType, pos, variant, level));
                    break;

                case 6:
                case 7:
                case 51:
                case 71:
                case 72:
                    m_objects.add(new StaticObject(id, objType, m_world, pos, m_ground, variant));
                    break;

                case 60:
                case 61:
                    m_objects.add(new MGElement(id, objType, m_world, pos, m_ground, variant, m_gameState.getState(id), this));
                    break;

                case 2:
                    m_objects.add(new TreeObject(id, m_world, pos, m_ground, m_gameState.getState(id), variant, this));
                    break;

                case 36:
                case 34:
                    m_objects.add(new ResPlaceObject(id, objType, m_world, pos, m_ground, variant));
                    break;

                case 45:
                    m_objects.add(new OrePlaceObject(id, m_world, pos, m_ground, variant));
                    break;

                case 9:
                    m_objects.add(new MineObject(id, m_world, pos, m_ground, this));
                    break;

                // A light with no object, using the radius, ray count and colour read from the
                // same line; with no colour key the colour is null.
                case 53:
                    m_light = createLight(pos, r, rays, color);
                    break;

                case 62:
                    m_objects.add(new WoolMammothObject(id, objType, m_world, pos, m_ground, variant));
                    break;

                default:
                    break;
            }

            // A bonfire created on this line and given a colour also gets its light and two
            // circles; the second circle is linked to the first and is the one the bonfire keeps.
            if (objType == Const.ObjType.Bonfire && obj != null && color != null) {
                light = createLight(pos, r, rays, color);
                BonfireCircle bc1 = new BonfireCircle(id, m_world, pos, m_ground, null);
                m_objects.add(bc1);
                BonfireCircle bc2 = new BonfireCircle(id, m_world, pos, m_ground, bc1);
                m_objects.add(bc2);

                ((BonfireObject)obj).setLight(light);
                ((BonfireObject)obj).setCircle(bc2);
            }
        }

        // Done after every line is read so the Cart exists regardless of file order; deletion
        // itself happens in the next draw.
        if (destroyCart) {
            BaseObject cart = getObject(Const.ObjType.Cart);
            if (cart != null) {
                cart.m_delete = true;
            }
        }

        // Links storages after all buildings exist, since workers were created before them at the
        // top of this method.
        updateStorageInWorker();
    }

    @Override
    public void cameraSnake(float duration, float intensity) {
        m_camera.snake(duration, intensity);
    }

    /**
     * Fills the caller's vector in place with the camera's x and y and returns the same vector, so
     * callers can reuse one instance.
     */
    @Override
    public Vector2 getCameraPos(Vector2 pos) {
        pos.x = m_camera.getCamera().position.x;
        pos.y = m_camera.getCamera().position.y;
        return pos;
    }

    @Override
    public BaseObject findObject(int id) {
        return getObject(id);
    }

    @Override
    public BaseObject findObject(Const.ObjType objType) {
        return getObject(objType);
    }

    /**
     * Spends food from the persisted food count. A count of zero or less succeeds without a
     * change; with 10 stored, asking for 3 leaves 7 and returns true, asking for 12 returns false
     * and leaves 10.
     */
    @Override
    public boolean getFood(int count) {
        if (count <= 0) {
            return true;
        }
        int dynCount = Const.UnitInfo.getFoodCount();
        if (count <= dynCount) {
            dynCount -= count;
            Const.UnitInfo.putFoodCount(dynCount);
            m_gameState.resourceCountChange(Const.ObjType.Food, dynCount, dynCount, false, true);
            return true;
        }
        return false;
    }

    /**
     * Queued rather than added at once, since shots are created during draw's iteration of
     * m_objects.
     */
    @Override
    public void addShot(ShotObject object) {
        m_queueAdd.add(object);
    }

    /**
     * Takes the position in world units as is, unlike createLight, which converts map-relative
     * positions. Returns null when no ray handler can be created, so callers must allow a missing
     * light.
     */
    @Override
    public PointLight addLight(Vector2 pos, float r, int rays, Color color) {
        RayHandler rayHandler = getRay();
        if (rayHandler == null) {
            return null;
        }
        PointLight light = new PointLight(rayHandler, rays, color, r, pos.x, pos.y);
        light.setContactFilter((short) 8, (short) 1, (short) 0);
        light.setSoft(false);
        light.setStaticLight(true);
        return light;
    }

    /**
     * Map-file variant of addLight: converts a map-relative position to world units centred on the
     * origin, so pos.x 0.75 becomes 0.25 × WorldWidth and pos.x 0.5 becomes 0.
     */
    private PointLight createLight(Vector2 pos, float r, int rays, Color color) {
        RayHandler rayHandler = getRay();
        if (rayHandler == null) {
            return null;
        }
        PointLight light = new PointLight(rayHandler, rays, color, r, Const.WorldWidth * (pos.x - 0.5f), Const.WorldHeight * (pos.y - 0.5f));
        light.setContactFilter((short) 8, (short) 1, (short) 0);
        light.setSoft(false);
        light.setStaticLight(true);
        return light;
    }

    public void load(int offlineSec, boolean offlineMax) {
        load(offlineSec, offlineMax, null);
    }

    public void load() {
        load(0, false, null);
    }

    /**
     * Full level (re)load: disposes the old objects, resets constants and skills, loads the saved
     * state (or mapData when given), parses the level's map file, then restores food, adds missing
     * characters and credits offline revenue. It does nothing on the mini-game level.
     */
    public void load(int offlineSec, boolean offlineMax, String mapData) {
        if (m_levelIndex == Const.LevelMiniGame) {
            return;
        }

        for (BaseObject obj : m_objects) {
            obj.dispose();
        }

        removeGround();
        m_flagShowHand = false;
        m_flagShowHandTower = false;
        m_units.clear();
        m_objects.clear();
        m_queueAdd.clear();
        // Camera and ground are reset before parsing because objects take the ground when
        // constructed.
        m_camera.setTransform(Const.CameraStates[1], true);
        m_ground = new Ground(m_world, m_camera, Const.WorldWidth, m_levelIndex);

        // The old handler disposes its lights; the first light of the new map creates a fresh
        // handler through getRay.
        if (m_rayHandler != null) {
            m_rayHandler.dispose();
            m_rayHandler = null;
        }

        // Const.reset comes before updateSkill and before the object properties are loaded again
        // below.
        Const.reset();
        updateSkill();

        String buffer = mapData != null ? mapData : Const.UnitInfo.getLocationData(m_levelIndex);
        // State must be loaded before the map is parsed, because loadObjFromStr asks the game
        // state for visibility and saved object states by id.
        m_gameState.loadState(buffer);
        Const.loadObjProp("map_obj_property");

        if (m_levelIndex > 0) {
            Customization.get().getGameMenu().getGameTutorial().setComplete();
        }
        FileHandle fh = Gdx.files.internal("map" + m_levelIndex + ".dat");
        try {
            buffer = fh.readString().replace("\r\n", "\n");
        } catch (Exception e) {
            // Without a map file the method ends here: no objects, and m_flagGameProcess is left
            // as it was.
            return;
        }
        loadObjFromStr(buffer);
        m_gameState.loadCraftState();
        m_flagGameProcess = true;
        // Path finding is sized after parsing so it knows the placed objects.
        m_pathFinder.setWorldSize(m_ground, m_objects);

        // After a finished mini-game, the toilet's timer restarts and the flag is cleared so this
        // happens once.
        if (Const.UnitInfo.getMiniGameComplete()) {
            ToiletObject toilet = (ToiletObject) getObject(Const.ObjType.Toilet);
            if (toilet != null) {
                toilet.resetTimer();
            }
            Const.UnitInfo.setMiniGameComplete(false);
        }

        // Food carried in the persisted count, such as the amount toiletClick moved out, goes back
        // into the house, and the count is zeroed so it is not added twice.
        BaseObject house = getObject(Const.ObjType.House);
        if (house != null) {
            StorageObject storage = (StorageObject) house;
            storage.putValue(Const.UnitInfo.getFoodCount(), Const.ObjType.Food, false, true);
            Const.UnitInfo.putFoodCount(0);
        }

        // Any owned character with no worker of that variant gets one at a random spawn point,
        // which also schedules a save.
        for (int variant : Const.UnitInfo.getCharacterList()) {
            boolean newCharacter = true;
            for (WorkerObject unit : m_units) {
                if (unit.m_variant == variant) {
                    newCharacter = false;
                }
            }
            if (newCharacter) {
                createObjWorkerRandPos(variant);
            }
        }

        // Offline revenue is credited last, once storages and workers are in place.
        m_gameState.offlineRevenue(offlineSec, offlineMax);
    }

    /**
     * Loads the mini-game map with its own camera, properties file and state. Unlike load it skips
     * constants, skills and offline revenue and clears the game state's characters.
     */
    private void loadMiniGame() {
        for (BaseObject obj : m_objects) {
            obj.dispose();
        }
        removeGround();
        m_flagShowHand = false;
        m_flagShowHandTower = false;
        m_units.clear();
        m_objects.clear();
        m_queueAdd.clear();
        m_camera.setTransform(new Camera.CameraState(new Vector2(162, 162), new Vector2(0.0f, 19.0f), true), true);
        m_ground = new Ground(m_world, m_camera, Const.WorldWidth, m_levelIndex);

        if (m_rayHandler != null) {
            m_rayHandler.dispose();
            m_rayHandler = null;
        }

        String buffer = Const.UnitInfo.getLocationData(m_levelIndex);
        // When the mini-game has no saved data of its own, the data stored under location 104 is
        // used instead.
        if (buffer.isEmpty()) {
            buffer = Const.UnitInfo.getLocationData(104);
        }
        m_gameState.loadState(buffer);
        m_gameState.clearCharacters();
        m_pathFinder.setWorldSize(m_ground, m_objects);
        Const.loadObjProp("map_shelter_prop");

        FileHandle fh = Gdx.files.internal("map_mini_game.dat");
        try {
            buffer = fh.readString().replace("\r\n", "\n");
        } catch (Exception e) {
            return;
        }
        loadObjFromStr(buffer);
        m_flagGameProcess = true;
        // Announces the carried food count to the game state; it is not put into a storage here.
        m_gameState.resourceCountChange(Const.ObjType.Food, Const.UnitInfo.getFoodCount(), Const.UnitInfo.getFoodCount(), false, true);
    }

    public String saveStr() {
        return m_gameState.saveState(m_objects);
    }

    /**
     * Stores the serialised state under the current level index; it does not record the time, so
     * offline revenue is unaffected.
     */
    public void save() {
        String buffer = m_gameState.saveState(m_objects);
        Const.UnitInfo.setLocationData(m_levelIndex, buffer);
    }

    /**
     * Also records the time in seconds, which calcOfflineRevenue compares with the clock on the
     * next start or resume.
     */
    public void saveState() {
        save();
        Const.UnitInfo.putLong("LastGameTime" + m_levelIndex, TimeUtils.millis() / 1000);
    }

    /**
     * Seconds away since the last saveState, capped, plus whether the cap was hit. No saved time,
     * or an absence no longer than OfflineRevenueMinTime, gives 0 and false. Example: 4000 seconds
     * away with a cap of 3600 gives 3600 and true. Unlimited offline revenue raises the cap to
     * 99999999.
     */
    private Utils.Pair<Integer, Boolean> calcOfflineRevenue() {
        Utils.Pair<Integer, Boolean> res = new Utils.Pair<>();
        res.fst = 0;
        long curTime = TimeUtils.millis() / 1000;
        long lastTime = Const.UnitInfo.getLong("LastGameTime" + m_levelIndex, 0);
        long minTime = Const.OfflineRevenueMinTime;
        res.snd = false;
        if (lastTime > 0 && lastTime + minTime < curTime) {
            int maxTime = m_globalSkill.unlimitedOfflineRevenue ? 99999999 : Const.OfflineRevenueMaxTime;
            res.fst = (int)(curTime - lastTime);
            res.snd = res.fst > maxTime;
            res.fst = Math.min(res.fst, maxTime);
        }
        return res;
    }

    /**
     * Saves the level, quests and meta. Only normal levels set m_pause, so only they get an
     * offline reload in resume; the mini-game saves without it.
     */
    public void pause() {
        if (isValidLevel()) {
            saveState();
            Customization.get().getGameMenu().saveQuests();
            Const.UnitInfo.saveMeta(true);
            m_pause = true;
        } else if (m_levelIndex == Const.LevelMiniGame) {
            saveState();
            Customization.get().getGameMenu().saveQuests();
            Const.UnitInfo.saveMeta(true);
        }
    }

    public void setFlagReward() {
        m_flagRewardShow = true;
    }

    private boolean isValidLevel() {
        return m_levelIndex >= 0 && m_levelIndex < 5;
    }

    /**
     * Reloads with offline revenue if this map was paused on a normal level and no reward display
     * was flagged. With the flag set, m_pause stays true so a later resume still reloads.
     */
    public void resume() {
        if (m_pause && isValidLevel()) {
            if (!m_flagRewardShow) {
                m_pause = false;
                Utils.Pair<Integer, Boolean> offline = calcOfflineRevenue();
                if (offline.fst > 0) {
                    load(offline.fst, offline.snd);
                }
            }
        }
        m_flagRewardShow = false;
    }

    /**
     * Sets the level and loads it. Offline time is measured before load, since load itself does
     * not update the saved time; the mini-game skips geometry and offline revenue.
     */
    public void start(int level) {
        m_levelIndex = level;
        if (m_levelIndex == Const.LevelMiniGame) {
            loadMiniGame();
            return;
        }
        Utils.Pair<Integer, Boolean> offline = calcOfflineRevenue();
        // Geometry is shared across levels, so it is cleared and then filled from the common file
        // followed by the level-specific one.
        Customization.getGeometries().clear();
        loadGeometries("geometry.dat");
        loadGeometries("geometry" + level + ".dat");
        load(offline.fst, offline.snd);
    }

    public void completeBuild() {
        if (m_levelIndex == Const.LevelMiniGame) {
            return;
        }
        m_gameState.completeBuild();
    }

    /**
     * Reloads the level from a bundled save file chosen by the resolution setting, with no offline
     * revenue; a missing file leaves the level as it is.
     */
    public void buildAll() {
        if (m_levelIndex == Const.LevelMiniGame) {
            return;
        }
        String buffer;
        FileHandle fh = Gdx.files.internal("final_game" + Customization.getDefaultRes() + ".sav");
        try {
            buffer = fh.readString();
        } catch (Exception e) {
            return;
        }
        load(0,false, buffer);
    }

    private void update(float dt) {
        // Instruct the world to perform a single step of simulation. It is
        // generally best to keep the time step and iterations fixed.
        m_world.step(dt, 1, 1);
    }

    /**
     * Hit test for a tap in world units: collects objects touching a 4 × 4 box centred on pos and
     * keeps the nearest by squared distance. Returns true when anything was hit and leaves the
     * choice in m_overlapObject.
     */
    public boolean findObj(Vector2 pos) {
        m_testPoint.set(pos);
        m_overlapObject = null;
        m_findObjectHelper.clear();
        m_world.QueryAABB(m_queryCallback, m_testPoint.x - 2, m_testPoint.y - 2, m_testPoint.x + 2, m_testPoint.y + 2);
        if (m_overlapObject != null) {
            // The last reported object is the starting candidate even if it is a tree; trees are
            // skipped in the loop, so a tree is kept only when no other object is nearer.
            float d = m_overlapObject.m_body.getPosition().sub(pos).len2();
            for (BaseObject obj : m_findObjectHelper) {
                if (obj.m_objType == Const.ObjType.Tree) {
                    continue;
                }
                float d1 = obj.m_body.getPosition().sub(pos).len2();
                if (d > d1) {
                    m_overlapObject = obj;
                    d = d1;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Debug helper: shifts every selected body by the delta keeping its angle, and shows the moved
     * objects' descriptions in the debug string. Returns whether any object moved.
     */
    public boolean moveObj(float deltaX, float deltaY) {
        boolean res = false;
        String print = "";
        for (BaseObject obj : m_objects) {
            if (obj.isSelect()) {
                Vector2 pos = obj.m_body.getPosition();
                float angle = obj.m_body.getAngle();
                pos.add(deltaX, deltaY);
                obj.m_body.setTransform(pos, angle);
                res = true;

                print += obj.toString() + "\n";
            }
        }
        Customization.get().getGameMenu().setDebugString(print);
        return res;
    }

    /**
     * Marks the offer object for deletion and, if no unique building exists yet, creates it from
     * its map record and builds it at once.
     */
    public void buildBuilding() {
        BaseObject offer = getObject(Const.ObjType.BuildingOffer);
        if (offer != null) {
            offer.m_delete = true;
        }
        BaseObject ub = getObject(Const.ObjType.UniqueBuilding);
        if (ub == null) {
            BuildingObject building = (BuildingObject) createObj(Const.ObjType.UniqueBuilding, -1);
            Customization.sound().playFx(SoundHelper.SoundId.SoundBuildingComplete);
            building.build();
        }
    }

    /**
     * Creates one airdrop per positive count in the order wood, gold, food, ore; counts of zero or
     * less are skipped.
     */
    public void addAirdrop(int c1, int c2, int c3, int c4) {
        if (c1 > 0) {
            createObj(Const.ObjType.AirdropWood, c1);
        }
        if (c2 > 0) {
            createObj(Const.ObjType.AirdropGold, c2);
        }
        if (c3 > 0) {
            createObj(Const.ObjType.AirdropFood, c3);
        }
        if (c4 > 0) {
            createObj(Const.ObjType.AirdropOre, c4);
        }
    }

    public void showHand(boolean flag) {
        m_flagShowHand = flag;
    }

    public void showHandTower(boolean flag) {
        m_flagShowHandTower = flag;
    }

    /**
     * Tap handler for a world-space point. In debug mode a hit toggles selection. Otherwise the
     * hit object's type decides the action; taps that hit nothing, or hit something with no
     * action, spawn a tap effect and speed up nearby workers. The tutorial's click event fires on
     * every tap.
     */
    public void setPos(Vector2 v) {
        // true when the tap was consumed by an object and must not spawn a tap effect
        boolean handled = false;
        if (findObj(v)) {
            handled = true;
            if (m_debug) {
                m_overlapObject.setSelect(!m_overlapObject.isSelect());
            } else {
                // cases are Const.ObjType ordinals
                switch (m_overlapObject.m_objType.ordinal()) {
                    // The reward is granted only when the object has one ready and the game state
                    // agrees to show it.
                    case 37:
                        if (((PlaneObject)m_overlapObject).getRewardReady()) {
                            if (m_gameState.showRewardPlaneCow(m_overlapObject.m_objType)) {
                                ((PlaneObject) m_overlapObject).getReward();
                            }
                        }
                        break;

                    // Once the reward is shown the object is flagged as being deleted, so later
                    // taps on it do nothing.
                    case 41:
                        if (!m_overlapObject.m_deleteProcess) {
                            if (m_gameState.showRewardPlaneCow(m_overlapObject.m_objType)) {
                                m_overlapObject.m_deleteProcess = true;
                            }
                        }
                        break;

                    // Catching counts toward the object quest and analytics; the deleteProcess
                    // check stops a second catch while it leaves.
                    case 57:
                        if (!m_overlapObject.m_deleteProcess) {
                            Customization.sound().playFx(SoundHelper.SoundId.SoundAbilityUpgrade);
                            Customization.get().getGameMenu().questAddPart(WindowQuest.Task.GetObjects, 1);
                            ((PassiveDynamicObject) m_overlapObject).setCatch();
                            Customization.getA().fbCounterEvent(Menu.AnalyticsCallback.CounterEvent.Animals);
                        }
                        break;

                    // Building branches act only from level 1 up; here the camera moves only when
                    // the menu opens, and the hint hand is hidden for any built bonfire, enabled
                    // or not.
                    case 11:
                        if (((BuildingObject)m_overlapObject).m_level > 0) {
                            if (((BonfireObject)m_overlapObject).isEnable()) {
                                if (Customization.get().getGameMenu().showBonfire()) {
                                    m_camera.setTransform(Const.CameraStates[14], false);
                                }
                            }
                            ((BuildingObject)m_overlapObject).hideHand();
                        }
                        break;

                    // The camera moves only if the menu reports it opened.
                    case 18:
                        if (((BuildingObject)m_overlapObject).m_level > 0) {
                            if (Customization.get().getGameMenu().showWorkerControl()) {
                                m_camera.setTransform(Const.CameraStates[12], false);
                            }
                        }
                        break;

                    case 29:
                        if (((BuildingObject)m_overlapObject).m_level > 0) {
                            smelterClick();
                        }
                        break;

                    case 30:
                        if (((BuildingObject)m_overlapObject).m_level > 0) {
                            forgeClick();
                        }
                        break;

                    // Acts on every tap, with no level check.
                    case 48:
                        ((UniqueBuildingObject)m_overlapObject).whipHit();
                        break;

                    // The offer shown depends on the resolution setting, with BuildOffer for
                    // settings other than 1 and 4.
                    case 47:
                        if (!m_overlapObject.m_deleteProcess) {
                            Const.OfferType offer;
                            switch (Customization.getDefaultRes()) {
                                case 1:
                                    offer = Const.OfferType.BuildOffer1;
                                    break;

                                case 4:
                                    offer = Const.OfferType.BuildOffer4;
                                    break;

                                default:
                                    offer = Const.OfferType.BuildOffer;
                                    break;
                            }

                            Customization.get().getGameMenu().showOfferImmediately(offer);
                        }
                        break;

                    case 58:
                        if (((BuildingObject)m_overlapObject).m_level > 0) {
                            if (Customization.get().getGameMenu().showMarket()) {
                                m_camera.setTransform(Const.CameraStates[13], false);
                            }
                        }
                        break;

                    case 59:
                        toiletClick();
                        break;

                    case 60:
                        ((MGElement)m_overlapObject).tap();
                        break;

                    case 61:
                        Customization.get().getGameMenu().startLevel(Const.UnitInfo.getLastLocation());
                        break;

                    // Only a sleeping worker opens its work's mini-game; tapping an awake worker
                    // counts as unhandled and produces a tap effect.
                    case 1:
                        if (((WorkerObject) m_overlapObject).isSleep()) {
                            WorkerObject.Work resource = ((WorkerObject) m_overlapObject).work();
                            Customization.get().getGameMenu().showMinigame(resource);
                        } else {
                            handled = false;
                        }
                        break;

                    default:
                        handled = false;
                        break;
                }
            }
        }
        // The tap effect and worker speed-up apply only below level index 5 and only once the
        // tutorial shows the craft button; the tap object is added to m_objects directly.
        if (!handled && m_levelIndex < 5) {
            if (Customization.get().getGameMenu().getGameTutorial().isCraftButVisible()) {
                if (m_flagShowHand) {
                    m_flagShowHand = false;
                }
                m_objects.add(new TapObject(v, m_world, m_ground));
                m_gameState.setSpeedUp(v, Const.SpeedUpWorkerTimePush, true);
                Customization.getA().fbCounterEvent(Menu.AnalyticsCallback.CounterEvent.Tap);
            }
        }
        Customization.get().getGameMenu().getGameTutorial().event(GameTutorial.Event.Click);
    }

    /**
     * Wakes every worker that accepts the parameters and resets the mini-game timer with the total
     * they bring: three workers, two of them waking with resCount 5, report 10.
     */
    public void wakeupWorkers(WorkerObject.WakeupParam param) {
        int count = 0;
        for (WorkerObject worker : m_units) {
            if (worker.wakeup(param)) {
                count += param.resCount;
            }
        }
        m_gameState.resetMGTimer(param.resourceType, count);
    }

    /**
     * Camera move and hand hiding happen only when the smelter menu actually opened.
     */
    public void smelterClick() {
        if (Customization.get().getGameMenu().showSmelter()) {
            m_camera.setTransform(Const.CameraStates[15], false);
            BuildingObject smelter = (BuildingObject)getObject(Const.ObjType.Smelter);
            if (smelter != null) {
                smelter.hideHand();
            }
        }
    }

    /**
     * Same pattern as smelterClick for the forge.
     */
    public void forgeClick() {
        if (Customization.get().getGameMenu().showForge()) {
            m_camera.setTransform(Const.CameraStates[16], false);
            BuildingObject forge = (BuildingObject)getObject(Const.ObjType.Forge);
            if (forge != null) {
                forge.hideHand();
            }
        }
    }

    /**
     * Starts the dungeon mini-game from a ready toilet: marks it not ready, moves all house food
     * into the persisted food count (0 without a house), then switches level. load later moves
     * that count back into the house.
     */
    public void toiletClick() {
        BaseObject toilet = getObject(Const.ObjType.Toilet);
        if (toilet != null && ((ToiletObject) toilet).isReady()) {
            ((ToiletObject)toilet).setReady(false);
            StorageObject house = (StorageObject) getObject(Const.ObjType.House);
            if (house != null) {
                int count = house.m_count;
                house.getValue(house.m_count, Const.ObjType.Food, null);
                Const.UnitInfo.putFoodCount(count);
            } else {
                Const.UnitInfo.putFoodCount(0);
            }
            Customization.get().getGameMenu().startLevel(Const.LevelMiniGame);
            Customization.getA().fbEvent("ev_mg_dungeon");
        }
    }

    public void restoreCamera() {
        m_camera.loadTransform();
    }

    /**
     * Per-frame driver. Order matters: skills refresh, physics catch-up, path map, queued objects,
     * then drawing and updating, lights, an unlit overlay pass, game state, and the save
     * countdown. With a null batch no object is rendered, updated or removed; only physics,
     * lights, game state and saving run.
     */
    public void draw(Batch batch, SkeletonRenderer skeletonRenderer, float dt) {
        if (m_flagUpdateSkill && m_levelIndex < 5) {
            m_flagUpdateSkill = false;
            updateSkill();
        }
        float timeStep = dt;
        float powerUp;
        // Debug speed-up runs ten times faster in both physics and updates; otherwise a speed-up
        // reward makes objects and physics run at 4× while timeStep stays at real dt.
        if (m_speedUp) {
            timeStep *= 10.0f;
            powerUp = timeStep;
        } else {
            powerUp = m_gameState.getTimeRewardSpeedUp5() > 0 ? 4.0f : 1.0f;
            powerUp *= dt;
        }
        // Limits the step given to object and game-state updates to 3 seconds, so a long stall
        // does not jump the simulation by its full length.
        if (timeStep > 3) {
            timeStep = 3;
        }
        // Physics catch-up at fixed 1/60 steps. Example: powerUp 0.04 gives two steps and carries
        // about 0.0067. When powerUp exceeds 3, only 1.2 seconds are credited.
        if (powerUp > 0) {
            if (powerUp > 3) {
                m_updateCounter += 1.2f;
            } else {
                m_updateCounter += powerUp;
            }
            // At most 30 steps per frame (half a second of physics); if the cap is hit, up to 200
            // more ticks are discarded without stepping, so excess time is dropped rather than
            // piling up.
            int maxTries = 30;
            while (m_updateCounter > 1.0f / 60 && maxTries-- > 0) {
                update(1.0f / 60);
                m_updateCounter -= (1.0f / 60);
            }
            if (maxTries <= 0) {
                maxTries = 200;
                while (m_updateCounter > 1.0f / 60 && maxTries-- > 0) {
                    m_updateCounter -= (1.0f / 60);
                }
            }
        }

        // The flag is consumed here so the path map rebuilds once per batch of new buildings.
        m_pathFinder.updateMap(dt, m_objects, m_flagUpdateMap);
        m_flagUpdateMap = false;

        // Queued objects join before sorting so they are drawn and updated this frame.
        m_objects.addAll(m_queueAdd);
        m_queueAdd.clear();

        if (batch != null) {
            // Sorted every frame because bodies move; the order also decides which object
            // getObject returns first.
            Collections.sort(m_objects, m_objectsComparator);

            batch.setProjectionMatrix(m_camera.getCamera().combined);
            batch.begin();
            m_ground.render(batch, dt);

            // All shadows are drawn before any object so no shadow covers a neighbouring object.
            for (BaseObject obj : m_objects) {
                if (!obj.isDelete()) {
                    obj.renderShadow(batch, skeletonRenderer);
                }
            }

            m_deleteObj.clear();
            Iterator<BaseObject> iterator = m_objects.iterator();
            while (iterator.hasNext()) {
                BaseObject obj = iterator.next();
                // Deleted objects are removed as they are met: every object drops them as a
                // target, workers leave the game state, and disposal waits until the batch has
                // ended.
                if (obj.isDelete()) {
                    for (BaseObject parent : m_objects) {
                        parent.removeTarget(obj);
                    }
                    if (obj.m_objType == Const.ObjType.Worker) {
                        m_gameState.removeWorker(obj);
                    }
                    m_deleteObj.add(obj);
                    iterator.remove();
                    m_units.remove(obj);
                } else {
                    obj.render(batch, skeletonRenderer, powerUp);
                    obj.renderTop(batch);
                    // Updates run inside the render loop, so objects update only when a batch is
                    // given and a map has been loaded.
                    if (m_flagGameProcess) {
                        obj.update(powerUp, timeStep);
                    }
                }
            }
            // The hint hand is drawn on the first worker in the unit list.
            if (m_flagShowHand) {
                if (!m_units.isEmpty()) {
                    m_units.get(0).drawHand(batch, dt);
                }
            }
            if (m_flagShowHandTower) {
                BaseObject building = getObject(Const.ObjType.Tower);
                if (building != null) {
                    ((TowerObject)building).drawHand(batch, dt);
                }
            }

            batch.end();
            // Deferred disposal of objects removed above, after the batch has ended.
            for (BaseObject obj : m_deleteObj) {
                obj.dispose();
            }
            if (m_debug) {
                m_pathFinder.render(m_camera.getCamera().combined);
            }
        }

        if (m_debug) {
            m_debugRenderer.render(m_world, m_camera.getCamera().combined);
        }

        // Lights render after the sprite batch, into the camera's viewport area with the camera's
        // matrix, so they tint what was just drawn.
        if (m_rayHandler != null) {
            m_rayHandler.useCustomViewport(m_camera.m_viewport.getScreenX(), m_camera.m_viewport.getScreenY(), m_camera.m_viewport.getScreenWidth(), m_camera.m_viewport.getScreenHeight());

            m_rayHandler.setCombinedMatrix(m_camera.getCamera());
            m_rayHandler.updateAndRender();
        }

        // Second pass after lighting so each object's unlit parts sit above the light layer.
        if (batch != null) {
            batch.begin();
            for (BaseObject obj : m_objects) {
                if (!obj.isDelete()) {
                    obj.renderNoLight(batch, skeletonRenderer);
                }
            }
            batch.end();
        }

        // The game state advances only after a map loaded and on normal level indices, using the
        // capped timeStep.
        if (m_flagGameProcess && m_levelIndex < 5) {
            m_gameState.update(timeStep);
        }

        // Counts the debounce down by real dt; on expiry it saves state, quests and meta once and
        // clears the flag.
        if (m_flagSave) {
            if (m_timeSave > 0) {
                m_timeSave -= dt;
            } else {
                m_flagSave = false;
                save();
                Customization.get().getGameMenu().saveQuests();
                Const.UnitInfo.saveMeta(false);
            }
        }
    }

    /**
     * A shot in the pair resolves its own hit against the other object unless that fixture is a
     * sensor, and such contacts never reach solveContact. Other pairs add one to the contact
     * counters.
     */
    @Override
    public void beginContact(Contact contact) {
        Fixture fixtureA = contact.getFixtureA();
        Fixture fixtureB = contact.getFixtureB();
        if (fixtureA == null || fixtureB == null){
            return;
        }
        Object data1 = fixtureA.getUserData();
        Object data2 = fixtureB.getUserData();
        if (data1 instanceof BaseObject.UserData && data2 instanceof BaseObject.UserData) {
            BaseObject obj1 = ((BaseObject.UserData)fixtureA.getUserData()).obj;
            BaseObject obj2 = ((BaseObject.UserData)fixtureB.getUserData()).obj;

            if (obj1 instanceof ShotObject) {
                if (!fixtureB.isSensor()) {
                    ((ShotObject) obj1).solveContact(obj2);
                }
                return;
            }
            if (obj2 instanceof ShotObject) {
                if (!fixtureA.isSensor()) {
                    ((ShotObject) obj2).solveContact(obj1);
                }
                return;
            }
        }
        solveContact(fixtureA, fixtureB, 1);
    }

    /**
     * Contacts involving a shot are ignored on end to match beginContact, so counters are
     * decremented only for pairs that were incremented.
     */
    @Override
    public void endContact(Contact contact) {
        Fixture fixtureA = contact.getFixtureA();
        Fixture fixtureB = contact.getFixtureB();
        if (fixtureA == null || fixtureB == null){
            return;
        }

        Object data1 = fixtureA.getUserData();
        Object data2 = fixtureB.getUserData();
        if (data1 instanceof BaseObject.UserData && data2 instanceof BaseObject.UserData) {
            BaseObject obj1 = ((BaseObject.UserData)fixtureA.getUserData()).obj;
            BaseObject obj2 = ((BaseObject.UserData)fixtureB.getUserData()).obj;
            if (obj1 instanceof ShotObject  || obj2 instanceof ShotObject) {
                return;
            }
        }
        solveContact(fixtureA, fixtureB, -1);
    }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {
    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {
    }

    /**
     * Applies count (+1 on begin, -1 on end) to both fixtures' owners. Dynamic objects count
     * touches with non-sensor fixtures; static objects count touches on their own sensor fixture,
     * so their sensor area tracks what is inside it.
     */
    private void solveContact(Fixture fixtureA, Fixture fixtureB, int count) {
        Object data1 = fixtureA.getUserData();
        Object data2 = fixtureB.getUserData();
        if (data1 instanceof BaseObject.UserData) {
            BaseObject obj = ((BaseObject.UserData)fixtureA.getUserData()).obj;
            if (obj instanceof DynamicObject) {
                if (!fixtureB.isSensor()) {
                    ((DynamicObject)obj).setContact(count);
                }
            }
            if (obj instanceof StaticObject) {
                if (fixtureA.isSensor()) {
                    ((StaticObject)obj).setIner(count);
                }
            }
        }
        if (data2 instanceof BaseObject.UserData) {
            BaseObject obj = ((BaseObject.UserData)fixtureB.getUserData()).obj;
            if (obj instanceof DynamicObject) {
                if (!fixtureA.isSensor()) {
                    ((DynamicObject)obj).setContact(count);
                }
            }
            if (obj instanceof StaticObject) {
                if (fixtureB.isSensor()) {
                    ((StaticObject)obj).setIner(count);
                }
            }
        }
    }

    public void resize(int width, int height) {
    }

    public void setDebug(boolean debug) {
        m_debug = debug;
    }

    public void setSpeedUp(boolean speedUp) {
        m_speedUp = speedUp;
    }

    /**
     * Slot 0, the skills that apply on every level; like the indexed form it schedules a rebuild
     * of the merged skill.
     */
    public GlobalSkill getGlobalSkill() {
        return getGlobalSkill(0);
    }

    /**
     * Assumes the caller may modify the returned slot, so it flags a rebuild for the next draw.
     * The level must be 0 to 4, the size of the array.
     */
    public GlobalSkill getGlobalSkill(int level) {
        m_flagUpdateSkill = true;
        return m_globalSkills[level];
    }

    /**
     * Variants in unit-list order, one entry per worker, duplicates included.
     */
    public LinkedList<Integer> getVariants() {
        LinkedList<Integer> variants = new LinkedList<>();
        for (WorkerObject worker : m_units) {
            variants.add(worker.m_variant);
        }
        return variants;
    }

    /**
     * True when any worker's variant maps to the given specialization in the unit info table.
     */
    public boolean findSpec(Const.Specialization spec) {
        for (WorkerObject worker : m_units) {
            if (Const.units.getInfo(worker.m_variant).specialization == spec) {
                return true;
            }
        }
        return false;
    }

    /**
     * Debug menu input: forwards the button, then applies the value group of the current mode to
     * the camera, the ambient light, the bonfire circle and lights, or a one-shot command, and
     * shows the menu message.
     */
    public void butMenu(int num) {
        m_debugMenu.butMenu(num);
        switch (m_debugMenu.getMode()) {
            case CameraZoom:
            case CameraPosX:
            case CameraPosY:
                m_camera.setState(new Camera.CameraState(
                        m_debugMenu.getValue(DebugMenu.Mode.CameraZoom).toFloat(),
                        new Vector2(m_debugMenu.getValue(DebugMenu.Mode.CameraPosX).toFloat(), m_debugMenu.getValue(DebugMenu.Mode.CameraPosY).toFloat())));
                break;

            case AmbientRed:
            case AmbientGreen:
            case AmbientBlue:
            case GammaCorr:
                if (m_rayHandler != null) {
                    m_rayHandler.setAmbientLight(
                            m_debugMenu.getValue(DebugMenu.Mode.AmbientRed).toFloat(),
                            m_debugMenu.getValue(DebugMenu.Mode.AmbientGreen).toFloat(),
                            m_debugMenu.getValue(DebugMenu.Mode.AmbientBlue).toFloat(), 1);
                    // Gamma correction is a static RayHandler setting, so after switching it the
                    // light shader is rebuilt for the change to show.
                    if (RayHandler.getGammaCorrection() != m_debugMenu.getValue(DebugMenu.Mode.GammaCorr).toBoolean()) {
                        RayHandler.setGammaCorrection(m_debugMenu.getValue(DebugMenu.Mode.GammaCorr).toBoolean());
                        m_rayHandler.setLightShader(LightShader.createLightShader());
                    }
                }
                break;

            case LightRed:
            case LightGreen:
            case LightBlue:
            case LightAlpha:
            case LightRadius:

            case BorderRed:
            case BorderGreen:
            case BorderBlue:
            case BorderAlpha:
            case FillRed:
            case FillGreen:
            case FillBlue:
            case FillAlpha:
            case FillRed2:
            case FillGreen2:
            case FillBlue2:
            case FillAlpha2:
            case BorderWidth:
            case FillBlendMode:
                // Any light or circle mode writes all those values at once, so each change
                // re-applies the whole set from the menu.
                BonfireObject bonfire = (BonfireObject) getObject(Const.ObjType.Bonfire);
                if (bonfire != null) {
                    BonfireCircle bc2 = bonfire.getCircle();
                    if (bc2 != null) {
                        bc2.setColorBorder(
                                m_debugMenu.getValue(DebugMenu.Mode.BorderRed).toFloat(),
                                m_debugMenu.getValue(DebugMenu.Mode.BorderGreen).toFloat(),
                                m_debugMenu.getValue(DebugMenu.Mode.BorderBlue).toFloat(),
                                m_debugMenu.getValue(DebugMenu.Mode.BorderAlpha).toFloat());
                        bc2.setColorFill(
                                m_debugMenu.getValue(DebugMenu.Mode.FillRed).toFloat(),
                                m_debugMenu.getValue(DebugMenu.Mode.FillGreen).toFloat(),
                                m_debugMenu.getValue(DebugMenu.Mode.FillBlue).toFloat(),
                                m_debugMenu.getValue(DebugMenu.Mode.FillAlpha).toFloat());
                        bc2.setColorFill2(
                                m_debugMenu.getValue(DebugMenu.Mode.FillRed2).toFloat(),
                                m_debugMenu.getValue(DebugMenu.Mode.FillGreen2).toFloat(),
                                m_debugMenu.getValue(DebugMenu.Mode.FillBlue2).toFloat(),
                                m_debugMenu.getValue(DebugMenu.Mode.FillAlpha2).toFloat());

                        bc2.setBorderWidth(m_debugMenu.getValue(DebugMenu.Mode.BorderWidth).toFloat());
                        bc2.setBlendMode(m_debugMenu.getValue(DebugMenu.Mode.FillBlendMode).toInt());
                    }

                    PointLight light = bonfire.getLight();
                    if (light != null) {
                        light.setColor(
                                m_debugMenu.getValue(DebugMenu.Mode.LightRed).toFloat(),
                                m_debugMenu.getValue(DebugMenu.Mode.LightGreen).toFloat(),
                                m_debugMenu.getValue(DebugMenu.Mode.LightBlue).toFloat(),
                                m_debugMenu.getValue(DebugMenu.Mode.LightAlpha).toFloat());
                    }
                }

                // The stand-alone map light also takes the radius; the bonfire light takes only
                // the colour.
                if (m_light != null) {
                    m_light.setColor(
                            m_debugMenu.getValue(DebugMenu.Mode.LightRed).toFloat(),
                            m_debugMenu.getValue(DebugMenu.Mode.LightGreen).toFloat(),
                            m_debugMenu.getValue(DebugMenu.Mode.LightBlue).toFloat(),
                            m_debugMenu.getValue(DebugMenu.Mode.LightAlpha).toFloat());
                    m_light.setDistance(m_debugMenu.getValue(DebugMenu.Mode.LightRadius).toFloat());
                }
                break;

            case Add12HourDailyReward:
                // Works as a button: the value is set back to false after running the debug
                // command once.
                if (m_debugMenu.getValue(DebugMenu.Mode.Add12HourDailyReward).toBoolean()) {
                    m_debugMenu.getValue(DebugMenu.Mode.Add12HourDailyReward).set(false);
                    Customization.get().getGameMenu().debugCommand(5);
                }
                break;
        }
        Customization.get().getGameMenu().setDebugString(m_debugMenu.getMessage());
    }
}
