/*
 * Runs one worker unit on the survival map. Each update counts down an optional temporary
 * lifetime, recomputes cold exposure against the bonfire, and every quarter second dispatches on
 * the current Work to choose targets and action states. Gathering work goes through mining(), a
 * step machine held in m_workComplete. It fills the bag to a target count, may pass the load
 * through a smelter and forge, a kitchen or a sawmill, and then delivers it. Hits reported back
 * through activeAimComplete and activateComplete change the carried load through setResCount,
 * which also keeps the bag icon fields in step. Tool and building levels set through the setters
 * scale per-hit yield and carrying capacity, and State turns position, load and work into a
 * semicolon string and back.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.valrevo.app.Customization;
import org.valrevo.utils.SoundHelper;
import org.valrevo.utils.Utils;

/**
 * Worker driven by a Work value. It steers the inherited movement and activation through
 * setTarget, activeState and the hooks it overrides.
 */
public class WorkerObject extends DynamicObject {
    /**
     * Job assigned to the worker. State.toString stores its ordinal, so reordering these constants
     * changes how saved strings are read back.
     */
    public enum Work {
        WNone,
        WIdle,
        WMiningWood,
        WMiningGold,
        WMiningOre,
        WDeliveryWood,
        WDeliveryGold,
        WDeliveryOre,
        WMiningFood,
        WCraft,
        WWaitCraft,
        WMoveToBonfire,
        WMoveToBonfireAndWait,
        WWait,
        WSleepWood,
        WSleepFishing,
        WCustom
    }

    enum SubWork {
        SWMoveTo,
        SWWood
    }

    /**
     * Tool flags. m_fishingRod and m_bow turn on once a valid level is set and are not cleared by
     * these setters; m_Axe follows the last setAxeLevel call.
     */
    private boolean m_fishingRod;
    private boolean m_Axe;
    private boolean m_bow;

    /**
     * Overlay effect for spawning or levelling up. While m_animationEffect is true, render() draws
     * m_animEffect at m_posEffect, an offset from the body position, and grows m_sizeEffect each
     * frame.
     */
    private boolean m_animationEffect;
    private Vector2 m_posEffect;
    private Vector2 m_sizeEffect;
    private Animation<TextureRegion> m_animEffect;
    /**
     * Looping hand animation drawn by drawHand, centred on the body.
     */
    private Animation<TextureRegion> m_animHand;
    private Vector2 m_sizeHand;

    /**
     * Zero-based index into the Const.Backpack*Count tables used by getMaxResourceCount.
     * setBackpackLevel checks it against the length of the wood table.
     */
    private int m_backpackLevel;
    /**
     * Per-hit yield bases taken from the tool tables, starting at index 0. m_getWoodFromTree
     * divides the amount asked of a tree and multiplies back what is received.
     */
    private float m_maxWoodAxeCount;
    private float m_maxGoldPickaxeCount;
    private float m_maxFoodFishingCount;
    private float m_maxFoodHuntingCount;
    private float m_maxOrePickaxeCount;
    private float m_getWoodFromTree;

    /**
     * Divisors applied to a finished load when it is routed through a smelter, forge, kitchen or
     * sawmill; the divided count is what gets handed to that building.
     */
    private float m_smelterProduct;
    private float m_forgeProduct;
    private float m_kitchenProduct;
    private float m_sawmillProduct;


    /**
     * m_foodHuntingCount counts deer hits. activeAimComplete grants food only when it reaches
     * m_maxFoodHuntingCount, and soundActivateStart uses it to lower arrow power.
     */
    private int m_woodAxeCount;
    private int m_goldPickaxeCount;
    private int m_foodFishingCount;
    private int m_foodHuntingCount;
    private int m_orePickaxeCount;

    /**
     * Animation clock shared by drawHand and the effect drawing in render. createAnimEffect resets
     * it to zero.
     */
    private float m_stateTime;
    /**
     * Fractional yield accumulator. activeAimComplete moves whole units into the bag and keeps the
     * remainder for the next hit.
     */
    private float m_resourceCountFloat;
    /**
     * Decision throttle. update adds delta until the value reaches 0.25, then runs one decision
     * step and subtracts 0.25. startWork sets it to 0.5, so the next two updates each run a step
     * at once.
     */
    private float mFindCounter;
    /**
     * Accumulates delta; once it passes one second the freezing speed is recomputed and the timer
     * restarts from zero.
     */
    private float m_timeCheckFreeze;
    /**
     * Amount subtracted from m_notFreezingValue on each decision step. Negative values warm the
     * worker near the bonfire, and zero leaves it unchanged.
     */
    private float m_freezingSpeed;
    /**
     * Countdown in game time. While it is positive, hits and farm or bush pickups fill the bag
     * straight to the target count.
     */
    private float m_fastProductionTime;
    /**
     * Remaining boost time set by speedUp. After it runs out, update lets m_speedUp decay back to
     * 1.
     */
    private float m_speedUpTime;

    /**
     * Capacity queries for each resource. They delegate to getMaxResourceCount(ObjType), so their
     * results depend on backpack level and unit skills.
     */
    public int getMaxWood() {
        return getMaxResourceCount(Const.ObjType.Wood);
    }

    public int getMaxGold() {
        return getMaxResourceCount(Const.ObjType.Gold);
    }

    public int getMaxFood() {
        return getMaxResourceCount(Const.ObjType.Food);
    }

    public int getMaxOre() {
        return getMaxResourceCount(Const.ObjType.Ore);
    }

    /**
     * m_resourceType and m_resourceCount are the carried load, changed through setResCount.
     * m_extendResCount holds the full load while a reduced count is handed to a processing
     * building. m_resourceCountTarget is the load size at which gathering stops.
     */
    private Const.ObjType m_resourceType;
    private int m_resourceCount;
    private int m_extendResCount;
    private int m_resourceCountTarget;
    /**
     * Stage of mining(): 0 gathers, 2 smelter, 3 forge, 4 kitchen, 5 sawmill, 1 final delivery,
     * and 10 marks the job as finished.
     */
    private int m_workComplete;
    /**
     * m_airdropResType is the resource type asked of an airdrop. m_targetObj is the object passed
     * to startWork, used as delivery destination, craft site or waiting spot.
     */
    private Const.ObjType m_airdropResType;
    private BaseObject m_targetObj;

    /**
     * Storage buildings set from outside. Delivery work (bBig in mining) draws from them while
     * they are not empty, and startWork consults their emptiness before accepting delivery.
     */
    private StorageObject m_woodStorageObject;
    private StorageObject m_goldStorageObject;
    private StorageObject m_foodStorageObject;
    private StorageObject m_oreStorageObject;

    /**
     * Temporary lifetime. Negative means permanent (the State default is -100). A non-negative
     * value counts down in update and clamps at zero; the worker is flagged for deletion once it
     * reaches zero while idle.
     */
    private float m_timeInvite;
    private int m_group;
    private Work m_curWork;
    private SubWork m_curSubWork;

    /**
     * Shared list of all map objects, held by reference and scanned by findObject and
     * checkWorkerCount.
     */
    final private ArrayList<BaseObject> m_unit;

    /**
     * Bonfire cached by the first freeze check in update.
     */
    private BaseObject m_bonfire;

    /**
     * state.pos is normalised to 0..1 and is mapped to world coordinates centred on the origin;
     * for example, pos.x 0.75 becomes WorldWidth * 0.25. getState applies the inverse.
     */
    public WorkerObject(State state, ArrayList<BaseObject> unit, World world, Ground ground, PathFinder pathFinder, Map.GlobalSkill globalSkill, boolean emergence, MapCallback mapCallback) {
        super(new Vector2(Const.WorldWidth * (state.pos.x - 0.5f), Const.WorldHeight * (state.pos.y - 0.5f)), Const.ObjType.Worker, world, ground, pathFinder, globalSkill, 1, state.variant);

        m_mapCallback = mapCallback;
        m_unit = unit;
        setAng(state.ang);
        mFindCounter = 0;
        m_speedUpTime = 0;
        m_timeCheckFreeze = 0;
        m_freezingSpeed = 0;
        m_fastProductionTime = 0;
        m_resourceCountFloat = 0;
        m_fishingRod = false;
        m_Axe = false;
        m_bow = false;

        m_animHand = new Animation<>(0.1f, Customization.getAtlas("static_game").findRegions("hand"), Animation.PlayMode.LOOP);
        m_sizeHand = m_ground.getScaledSize(m_animHand.getKeyFrame(0.0f));


        m_maxWoodAxeCount = Const.AxeBlowForWood[0];
        m_maxGoldPickaxeCount = Const.PickaxeBlowForGold[0];
        m_maxFoodFishingCount = Const.FishingRodForFood[0];
        m_maxFoodHuntingCount = Const.BowForFood[0];
        m_getWoodFromTree = 1;
        m_maxOrePickaxeCount = Const.PickaxeBlowForOre[0];
        m_backpackLevel = 0;
        m_smelterProduct = Const.SmelterSpeedProduct[0];
        m_forgeProduct = Const.ForgeSpeedProduct[0];
        m_kitchenProduct = Const.KitchenSpeedProduct[0];
        m_sawmillProduct = Const.SawmillSpeedProduct[0];

        m_stateTime = 0;
        m_woodAxeCount = 0;
        m_goldPickaxeCount = 0;
        m_foodFishingCount = 0;
        m_foodHuntingCount = 0;
        m_orePickaxeCount = 0;

        // A saved Metal load is not restored: the type becomes None and the count is zeroed.
        setResCount(state.resourceCount);
        m_resourceType = state.resourceType;
        m_airdropResType = null;
        if (m_resourceType == Const.ObjType.Metal) {
            m_resourceType = Const.ObjType.None;
            setResCount(0);
        }
        m_timeInvite = state.timeInvite;
        m_group = state.group;
        setWork(state.work);
        m_curSubWork = SubWork.SWMoveTo;
        m_workComplete = 0;
        m_targetObj = null;
        m_woodStorageObject = null;
        m_goldStorageObject = null;
        m_foodStorageObject = null;
        m_oreStorageObject = null;

        // Set only by State(pos, variant), which is used for fresh workers; it sends them to the
        // bonfire.
        if (state.flagMoveBonfire) {
            startWork(Work.WMoveToBonfire);
        }

        // The spawn effect switches work to WWait. render() then starts WMoveToBonfire once the
        // animation ends, so this replaces the bonfire order above.
        if (emergence) {
            createAnimEffect("emergence", true);
        }

        // A negative freeze radius disables cold. The freezing speed stays 0, so update never
        // changes m_notFreezingValue, and both cold factors stay at 1.
        if (m_globalSkill.freezeRadius < 0.0f) {
            m_freezingSpeed = 0.0f;
            m_notFreezingValue = m_speedUpFreezingValue = 1.0f;
        }
    }

    /**
     * Starts an overlay animation: it resets the clock, builds a non-looping animation at 0.05 s
     * per frame and centres it on the body. A spawn effect starts nearly transparent, holds the
     * worker in WWait and sits 20% of its height higher; a level-up plays the upgrade sound and
     * sits 33% higher.
     */
    private void createAnimEffect(String animName, boolean emergence) {
        m_animationEffect = true;
        m_stateTime = 0.0f;
        m_animEffect = new Animation<>(0.05f, Customization.getAtlas("static_game").findRegions(animName), Animation.PlayMode.NORMAL);
        m_sizeEffect = m_ground.getScaledSize(m_animEffect.getKeyFrame(0.0f));
        m_posEffect = new Vector2(-m_sizeEffect.x * 0.5f, -m_sizeEffect.y * 0.5f);
        if (emergence) {
            m_transparency = 0.01f;
            startWork(Work.WWait);
            Customization.sound().playFx(SoundHelper.SoundId.SoundEmergence);
            m_posEffect.y += m_sizeEffect.y * 0.2f;
        }
        else {
            Customization.sound().playFx(SoundHelper.SoundId.SoundUpgrade);
            m_posEffect.y += m_sizeEffect.y * 0.33f;
        }
    }

    public void setWoodStorage(StorageObject store) {
        m_woodStorageObject = store;
    }

    public void setGoldStorage(StorageObject store) {
        m_goldStorageObject = store;
    }

    public void setFoodStorage(StorageObject store) {
        m_foodStorageObject = store;
    }

    public void setOreStorage(StorageObject store) {
        m_oreStorageObject = store;
    }

    /**
     * Levels are 1-based, so level 1 reads index 0. An out-of-range level keeps the previous blow
     * count, but m_Axe still follows whether level is at least 1; level 0 becomes -1 and removes
     * the axe.
     */
    public void setAxeLevel(int level) {
        level -= 1;
        if (0 <= level && level < Const.AxeBlowForWood.length) {
            m_maxWoodAxeCount = Const.AxeBlowForWood[level];
        }
        m_Axe = level >= 0;
    }

    /**
     * Unlike the other tool setters, an out-of-range level resets the multiplier to 1 instead of
     * keeping the previous value.
     */
    public void setSharpAxeLevel(int level) {
        level -= 1;
        if (0 <= level && level < Const.GetWoodForTree.length) {
            m_getWoodFromTree = Const.GetWoodForTree[level];
        } else {
            m_getWoodFromTree = 1;
        }
    }

    /**
     * Out-of-range levels leave the current gold yield unchanged.
     */
    public void setPickaxeLevel(int level) {
        level -= 1;
        if (0 <= level && level < Const.PickaxeBlowForGold.length) {
            m_maxGoldPickaxeCount = Const.PickaxeBlowForGold[level];
        }
    }

    public void setOrePickaxeLevel(int level) {
        level -= 1;
        if (0 <= level && level < Const.PickaxeBlowForOre.length) {
            m_maxOrePickaxeCount = Const.PickaxeBlowForOre[level];
        }
    }

    /**
     * The rod flag is set only for a valid level, so calling with 0 does not take the rod away.
     * setBowLevel below behaves the same way.
     */
    public void setFishingRodLevel(int level) {
        level -= 1;
        if (0 <= level && level < Const.FishingRodForFood.length) {
            m_maxFoodFishingCount = Const.FishingRodForFood[level];
            m_fishingRod = true;
        }
    }

    public void setBowLevel(int level) {
        level -= 1;
        if (0 <= level && level < Const.BowForFood.length) {
            m_maxFoodHuntingCount = Const.BowForFood[level];
            m_bow = true;
        }
    }

    /**
     * Clamped to 0..10. update divides the cold rate by level + 1, so level 3 cuts it to a
     * quarter.
     */
    public void setFurCoatLevel(int level) {
        m_furCoatLevel = MathUtils.clamp(level, 0, 10);
        checkFurCoat();
    }

    /**
     * Zero-based, unlike the tool setters; an invalid level leaves the backpack unchanged.
     */
    public void setBackpackLevel(int level) {
        if (0 <= level && level < Const.BackpackWoodCount.length)
            m_backpackLevel = level;
    }

    /**
     * Same 1-based mapping as the tools. The smelter divisor is combined with detailSpeed when an
     * ore load is handed to the smelter.
     */
    public void setSmelterProduct(int level) {
        level -= 1;
        if (0 <= level && level < Const.SmelterSpeedProduct.length) {
            m_smelterProduct = Const.SmelterSpeedProduct[level];
        }
    }

    /**
     * In mining() the forge divisor is applied to the original ore count m_extendResCount, not to
     * what the smelter received.
     */
    public void setForgeProduct(int level) {
        level -= 1;
        if (0 <= level && level < Const.ForgeSpeedProduct.length) {
            m_forgeProduct = Const.ForgeSpeedProduct[level];
        }
    }

    /**
     * Applies only when a Kitchen exists on the map at the moment food gathering reaches its
     * target.
     */
    public void setKitchenProduct(int level) {
        level -= 1;
        if (0 <= level && level < Const.KitchenSpeedProduct.length) {
            m_kitchenProduct = Const.KitchenSpeedProduct[level];
        }
    }

    /**
     * Applies only to WMiningWood loads, and only when a Sawmill exists when the target is
     * reached.
     */
    public void setSawmillProduct(int level) {
        level -= 1;
        if (0 <= level && level < Const.SawmillSpeedProduct.length) {
            m_sawmillProduct = Const.SawmillSpeedProduct[level];
        }
    }

    /**
     * Snapshot used for saving and restoring a worker; pos is in normalised map coordinates.
     */
    public static class State {
        public Vector2 pos;
        public float ang;
        public int variant;
        public Const.ObjType resourceType;
        public int resourceCount;
        public float timeInvite;
        public int group;
        public Work work;
        public boolean flagMoveBonfire;

        /**
         * Fresh worker: permanent (timeInvite -100), group 0, idle, with flagMoveBonfire set so
         * the worker constructor sends it to the bonfire.
         */
        public State(Vector2 pos, int variant) {
            this(pos, 0, null, 0, variant, -100.0f, 0, Work.WIdle);
            flagMoveBonfire = true;
        }

        /**
         * Used by fromString. pos is a new vector so that its fromString can fill it in place.
         */
        public State() {
            this(new Vector2(), 0, null, 0);
        }

        public State(Vector2 pos, float ang, Const.ObjType resourceType, int resourceCount) {
            this(pos, ang, resourceType, resourceCount, 1, -100.0f, 0, Work.WIdle);
        }

        public State(Vector2 pos, float ang, Const.ObjType resourceType, int resourceCount, int variant, float timeInvite, int group) {
            this(pos, ang, resourceType, resourceCount, variant, timeInvite, group, Work.WIdle);
        }

        /**
         * flagMoveBonfire is false here and is not part of the string form, so a restored worker
         * never gets it.
         */
        public State(Vector2 _pos, float _ang, Const.ObjType _resourceType, int _resourceCount, int _variant, float _timeInvite, int _group, Work _work) {
            pos = _pos;
            ang = _ang;
            variant = _variant;
            resourceType = _resourceType;
            resourceCount = _resourceCount;
            timeInvite = _timeInvite;
            group = _group;
            work = _work;
            flagMoveBonfire = false;
        }

        /**
         * Writes eight fields, each ending in ';'. A null resource type is written as "0", and
         * enums are written as ordinals. For example, a default idle worker gives
         * "(0.0,0.0);0.0;0;0;1;-100.0;0;1;".
         */
        @Override
        public String toString() {
            String ret = "";
            ret += pos + ";";
            ret += ang + ";";
            ret += (resourceType == null ? "0" : resourceType.ordinal()) + ";";
            ret += resourceCount + ";";
            ret += variant + ";";
            ret += timeInvite + ";";
            ret += group + ";";
            ret += work.ordinal() + ";";
            return ret;
        }

        /**
         * Reads toString output. Strings with fewer fields are padded: five fields gain timeInvite
         * -100, six gain group 0, and seven gain work ordinal 0. The first two pads append to str,
         * so a five-field string cascades through to eight fields. String.split drops the trailing
         * empty piece after the last ';'. Any other shape or a parse failure yields null.
         */
        public static State fromString(String str) {
            State state = new State();
            String[] split = str.split(";");
            if (split.length == 5) {
                split = (str += "-100;").split(";");
            }
            if (split.length == 6) {
                split = (str += "0;").split(";");
            }
            if (split.length == 7) {
                split = (str + "0;").split(";");
            }
            if (split.length >= 8) {
                try {
                    // Any exception from parsing the position rejects the whole string.
                    state.pos.fromString(split[0]);
                }
                catch (Exception ignore) {
                    return null;
                }
                try {
                    state.ang = Float.parseFloat(split[1]);
                    int orderIdx = Integer.parseInt(split[2]);
                    // Out-of-range ordinals reject the string instead of throwing from
                    // values()[idx].
                    if (orderIdx < 0 || orderIdx >= Const.ObjType.values().length) return null;
                    state.resourceType = Const.ObjType.values()[orderIdx];
                    state.resourceCount = Integer.parseInt(split[3]);
                    state.variant = Integer.parseInt(split[4]);
                    state.timeInvite = Float.parseFloat(split[5]);
                    state.group = Integer.parseInt(split[6]);
                    orderIdx = Integer.parseInt(split[7]);
                    if (orderIdx < 0 || orderIdx >= Work.values().length) return null;
                    state.work = Work.values()[orderIdx];
                    // A positive count with a type that cannot be carried is reset to an empty
                    // None load; both branches return the state.
                    if (state.resourceCount > 0 && !isValid(state.resourceType)) {
                        state.resourceCount = 0;
                        state.resourceType = Const.ObjType.None;
                        return state;
                    }
                    return state;
                }
                catch (NumberFormatException ignore) { }
            }
            return null;
        }

        /**
         * Only these four types can sit in the bag with a count.
         */
        private static boolean isValid(Const.ObjType type) {
            return type == Const.ObjType.Wood || type == Const.ObjType.Gold || type == Const.ObjType.Food || type == Const.ObjType.Ore;
        }
    }

    /**
     * Maps the body position back to 0..1 (world x 0 becomes 0.5) and the angle from radians to
     * degrees. Only sleep work is saved; every other job is stored as WIdle.
     */
    public State getState() {
        return new State(m_body.getPosition().scl(1.0f/ Const.WorldWidth, 1.0f/ Const.WorldHeight).add(0.5f, 0.5f), (float) (m_body.getAngle() / Math.PI * 180), m_resourceType, m_resourceCount, m_variant, m_timeInvite, m_group, isSleep(m_curWork) ? m_curWork : Work.WIdle);
    }

    /**
     * Returns the first object of the type in list order, ignoring activity, busyness and
     * distance. It serves as an existence test for Kitchen and Sawmill and to locate the
     * processing buildings.
     */
    private BaseObject findObject(Const.ObjType type) {
        for (BaseObject obj : m_unit) {
            if (obj.m_objType == type) {
                return obj;
            }
        }
        return null;
    }

    // With bSort, picks randomly among the nearest candidates, dropping those after a large distance gap
    private BaseObject findObject(Const.ObjType type, boolean bSort) {
        ArrayList<Utils.Pair<Float, BaseObject>> selectedUnit = new ArrayList<>();
        BaseObject ret = null;
        float minDist = 9999999.0f;
        for (BaseObject obj : m_unit) {
            // Candidates must be active, not this worker, not being deleted, of the requested type
            // and not busy.
            if (obj.m_type == Type.Active && obj != this && !obj.isDeleteProcess() && type == obj.m_objType && !obj.isBusy(false)) {
                // Types other than Wood, Gold, Bonfire, GoldPlace and OrePlace must also lie in a
                // visible ground area.
                if (type != Const.ObjType.Wood && type != Const.ObjType.Gold && type != Const.ObjType.Bonfire && type != Const.ObjType.GoldPlace && type != Const.ObjType.OrePlace) {
                    if (!m_ground.checkVisible(obj.m_body.getPosition())) {
                        continue;
                    }
                }
                // Distances are squared, so the thresholds below are squared too: 7*7 for 7 units
                // and 30*30 for a gap of 900.
                float dist = new Vector2(m_body.getPosition()).sub(obj.m_body.getPosition()).len2();
                selectedUnit.add(new Utils.Pair<>(dist, obj));
                if (dist < minDist) {
                    minDist = dist;
                    ret = obj;
                }
            }
        }
        // Without bSort, or with at most one candidate, the nearest candidate found in the loop is
        // returned.
        if (bSort && selectedUnit.size() > 1) {
            Collections.sort(selectedUnit, new Comparator<Utils.Pair<Float, BaseObject>>() {
                @Override
                public int compare(Utils.Pair<Float, BaseObject> o1, Utils.Pair<Float, BaseObject> o2) {
                    return (int) ((o1.fst - o2.fst) * 1000);
                }
            });
            // A candidate within 7 units is taken outright, without any random choice.
            if (selectedUnit.get(0).fst < 7.0f * 7.0f) {
                ret = selectedUnit.get(0).snd;
            }
            else {
                boolean far = false;
                // After the first gap above 900 between neighbouring squared distances, that entry
                // and all later ones are removed. For example, 60, 100, 1100, 1200 leaves 60 and
                // 100.
                for (int i = 1; i < selectedUnit.size(); ++i) {
                    if (!far && selectedUnit.get(i).fst - selectedUnit.get(i-1).fst > 30.0f * 30) {
                        far = true;
                    }
                    if (far) {
                        selectedUnit.remove(i);
                        --i;
                    }
                }
                // With two candidates left, the nearest is chosen 80% of the time. With three or
                // more, the draws are independent, giving 70% for the first, 0.3*0.9 = 27% for the
                // second and 3% for the third.
                if (selectedUnit.size() == 2) {
                    if (Math.random() < 0.8) ret = selectedUnit.get(0).snd;
                    else ret = selectedUnit.get(1).snd;
                }
                else if (selectedUnit.size() >= 3) {
                    if (Math.random() < 0.7) ret = selectedUnit.get(0).snd;
                    else if (Math.random() < 0.9) ret = selectedUnit.get(1).snd;
                    else ret = selectedUnit.get(2).snd;
                }
            }
        }
        return ret;
    }

    /**
     * Keeps the longer of the remaining and the new time, lets a tap extend it to tapSkill, then
     * scales it by tabSpeed. The scaling is applied on every call, including to time already
     * granted.
     */
    public void speedUp(float time, boolean bTap) {
        m_speedUpTime = Math.max(time, m_speedUpTime);
        if (bTap && m_unitInfo.tapSkill > 0) {
            m_speedUpTime = Math.max(m_unitInfo.tapSkill, m_speedUpTime);
        }
        m_speedUpTime *= m_globalSkill.tabSpeed;
        m_speedUp = Const.SpeedUpWorkerSpeed;
    }

    /**
     * Keeps the longer of the remaining and the new duration.
     */
    public void setFastProduction(float time) {
        m_fastProductionTime = Math.max(time, m_fastProductionTime);
    }

    /**
     * True when the worker has no boost for this work. startWork with bCheck refuses work in that
     * case, so checked orders go only to skilled workers; non-skill works return false and pass
     * the check.
     */
    public boolean compareSkill(Work curWork) {
        switch (curWork) {
            case WMiningWood:
            case WDeliveryWood:
                if (m_unitInfo.woodSpeed > 1 || m_unitInfo.woodCapacity > 0) {
                    return false;
                }
                break;
            case WMiningGold:
            case WDeliveryGold:
                if (m_unitInfo.goldSpeed > 1 || m_unitInfo.goldCapacity > 0) {
                    return false;
                }
                break;
            case WMiningOre:
            case WDeliveryOre:
                if (m_unitInfo.oreSpeed > 1 || m_unitInfo.oreCapacity > 0 || m_unitInfo.detailSpeed > 1) {
                    return false;
                }
                break;
            case WMiningFood:
                if (m_unitInfo.fishingSpeed > 1 || m_unitInfo.foodCapacity > 0) {
                    return false;
                }
                break;
            case WCraft:
            case WWaitCraft:
                if (m_unitInfo.craftSpeed > 1) {
                    return false;
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * True only for the four mining works when the worker has the matching boost. Delivery and
     * craft give false here, unlike in compareSkill.
     */
    public boolean checkSkill(Work curWork) {
        switch (curWork) {
            case WMiningWood:
                if (m_unitInfo.woodSpeed > 1 || m_unitInfo.woodCapacity > 0) {
                    return true;
                }
                break;
            case WMiningGold:
                if (m_unitInfo.goldSpeed > 1 || m_unitInfo.goldCapacity > 0) {
                    return true;
                }
                break;
            case WMiningOre:
                if (m_unitInfo.oreSpeed > 1 || m_unitInfo.oreCapacity > 0 || m_unitInfo.detailSpeed > 1) {
                    return true;
                }
                break;
            case WMiningFood:
                if (m_unitInfo.fishingSpeed > 1 || m_unitInfo.foodCapacity > 0) {
                    return true;
                }
                break;
        }
        return false;
    }

    public boolean isIdle() {
        return m_curWork == Work.WIdle || m_curWork == Work.WNone;
    }

    /**
     * No explicit target, full capacity and no skill check.
     */
    public void startWork(Work work) {
        startWork(work, null, -1, false);
    }

    /**
     * Returns false when the order is refused. The checks run in order: skill filter, an early
     * true when the same work and target are already set (nothing is reset), carried-load guards,
     * source availability, and then the commit.
     */
    public boolean startWork(Work work, BaseObject target, int resCount, boolean bCheck) {
        if (bCheck && compareSkill(work)) {
            return false;
        }
        if (m_curWork == work && m_targetObj == target) {
            return true;
        }
        // While carrying wood, gold or ore, unrelated work is refused unless the worker is
        // currently WIdle. For gold or ore with no storage, the type is cleared, so any later
        // setResCount call zeroes the count.
        if (m_resourceCount > 0) {
            if (m_resourceType == Const.ObjType.Wood && work != Work.WDeliveryWood && work != Work.WMiningWood && work != Work.WCraft && work != Work.WWaitCraft && m_curWork != Work.WIdle) {
                return false;
            }
            if (m_resourceType == Const.ObjType.Gold && work != Work.WDeliveryGold && work != Work.WMiningGold && work != Work.WCraft && work != Work.WWaitCraft && m_curWork != Work.WIdle) {
                if (m_goldStorageObject == null) {
                    m_resourceType = null;
                }
                return false;
            }
            if (m_resourceType == Const.ObjType.Ore && work != Work.WDeliveryOre && work != Work.WMiningOre && work != Work.WCraft && work != Work.WWaitCraft && m_curWork != Work.WIdle) {
                if (m_oreStorageObject == null) {
                    m_resourceType = null;
                }
                return false;
            }
        }
        // Wood work needs a tree or an airdrop holding wood; WDeliveryWood needs one only when its
        // storage is empty. If neither exists, the worker falls back to WIdle, which passes these
        // checks, and the call returns false.
        boolean woodStorageEmpty = work == Work.WDeliveryWood && m_woodStorageObject != null && m_woodStorageObject.isEmpty();
        if ((work == Work.WMiningWood || woodStorageEmpty) && findObject(Const.ObjType.Tree, false) == null) {
            BaseObject airdrop = findObject(Const.ObjType.Airdrop, false);
            if (airdrop == null || !((AirdropObject)airdrop).checkRes(Const.ObjType.Wood)) {
                if (m_curWork != Work.WIdle) {
                    startWork(Work.WIdle);
                }
                return false;
            }
        }
        boolean goldStorageEmpty = work == Work.WDeliveryGold && m_goldStorageObject != null && m_goldStorageObject.isEmpty();
        if ((work == Work.WMiningGold || goldStorageEmpty) && findObject(Const.ObjType.GoldPlace, false) == null) {
            BaseObject airdrop = findObject(Const.ObjType.Airdrop, false);
            if (airdrop == null || !((AirdropObject)airdrop).checkRes(Const.ObjType.Gold)) {
                if (m_curWork != Work.WIdle) {
                    startWork(Work.WIdle);
                }
                return false;
            }
        }
        // A worker with a rod can always start food work; without one it needs a bush or an
        // airdrop with food.
        if (work == Work.WMiningFood && !m_fishingRod && findObject(Const.ObjType.Bush, false) == null) {
            BaseObject airdrop = findObject(Const.ObjType.Airdrop, false);
            if (airdrop == null || !((AirdropObject)airdrop).checkRes(Const.ObjType.Food)) {
                if (m_curWork != Work.WIdle) {
                    startWork(Work.WIdle);
                }
                return false;
            }
        }
        // Commit step. It clears the movement target and the mining stage, and forces the next
        // decision steps to run at once.
        mFindCounter = 0.5f;
        setTarget(null);
        m_workComplete = 0;
        setWork(work);
        m_targetObj = target;
        // Non-gathering works get a target of 0. A negative resCount means full capacity;
        // otherwise the request is capped, so capacity 10 with resCount 4 gives 4.
        int resMax = getMaxResourceCount(work);
        if (resCount < 0) {
            m_resourceCountTarget = resMax;
        }
        else {
            m_resourceCountTarget = Math.min(resMax, resCount);
        }
        return true;
    }

    /**
     * Retargets only when the worker is not already putting or has lost its target. An explicit
     * obj wins; otherwise the nearest destination is chosen by type: WoodStorage, GoldStorage,
     * House for food, OreStorage, or the Bonfire for anything else such as Metal. With nothing
     * found, activeState is unchanged and the next step tries again.
     */
    private void deliveryResource(BaseObject obj, Const.ObjType type) {
        if (activeState != CurState.PutResource || m_target == null) {
            setTarget(obj);
            if (m_target == null) {
                setTarget(findObject(type == Const.ObjType.Wood ? Const.ObjType.WoodStorage : type == Const.ObjType.Gold ? Const.ObjType.GoldStorage : type == Const.ObjType.Food ? Const.ObjType.House : type == Const.ObjType.Ore ? Const.ObjType.OreStorage : Const.ObjType.Bonfire , false));
            }
            if (m_target != null) {
                activeState = CurState.PutResource;
            }
        }
    }

    /**
     * Called on every decision step of a gathering work; bBig marks the delivery variant, which
     * may draw from the storages. A bag holding another type is delivered first.
     */
    private void mining(Const.ObjType type, boolean bBig) {
        if (m_resourceCount > 0 && m_resourceType != type) {
            deliveryResource(null, m_resourceType);
            return;
        }
        switch (m_workComplete) {
        case 0:
            // Target reached. Ore delivery goes to the smelter stage; for example, 20 ore with
            // smelter 2 and detailSpeed 1 hands over 10 and remembers 20. The Math.max keeps at
            // least 1 unit.
            if (m_resourceCount >= m_resourceCountTarget) {
                if (m_curWork == Work.WDeliveryOre) {
                    m_workComplete = 2;
                    m_extendResCount = m_resourceCount;
                    setResCount(Math.max(1, (int)(m_resourceCount / (m_smelterProduct * m_unitInfo.detailSpeed))));
                }
                else if (m_curWork == Work.WMiningFood && findObject(Const.ObjType.Kitchen) != null) {
                    m_workComplete = 4;
                    m_extendResCount = m_resourceCount;
                    setResCount(Math.max(1, (int)(m_resourceCount / m_kitchenProduct)));
                }
                else if (m_curWork == Work.WMiningWood && findObject(Const.ObjType.Sawmill) != null) {
                    m_workComplete = 5;
                    m_extendResCount = m_resourceCount;
                    setResCount(Math.max(1, (int)(m_resourceCount / m_sawmillProduct)));
                }
                else {
                    m_workComplete = 1;
                }
            }
            else if (m_target == null) {
                if (type == Const.ObjType.Wood || type == Const.ObjType.Gold || type == Const.ObjType.Ore) {
                    BaseObject airdrop = findObject(Const.ObjType.Airdrop, false);
                    if (airdrop != null && ((AirdropObject)airdrop).checkRes(type)) {
                        m_airdropResType = type;
                        setTarget(airdrop);
                    }
                }
                if (m_target == null) {
                    setTarget(findObject(type, false));
                }
                // Default state for a found pickup; the branches below override it for mining
                // sources.
                activeState = CurState.GetResource;
                if (m_target == null) {
                    // Delivery prefers its own non-empty storage, and break leaves the switch with
                    // that target set. Otherwise a tree is sought only with an axe. With no tree,
                    // the target count drops to the current load so the next step treats the load
                    // as complete.
                    if (type == Const.ObjType.Wood) {
                        if (bBig && m_woodStorageObject != null && !m_woodStorageObject.isEmpty()) {
                            setTarget(m_woodStorageObject);
                            activeState = CurState.GetResource;
                            break;
                        }
                        if (m_Axe) {
                            setTarget(findObject(Const.ObjType.Tree, true));
                        }
                        if (m_target == null) {
                            m_resourceCountTarget = m_resourceCount;
                        } else {
                            activeState = CurState.MiningWood;
                        }
                    }
                    else if (type == Const.ObjType.Gold) {
                        if (bBig && m_goldStorageObject != null && !m_goldStorageObject.isEmpty()) {
                            setTarget(m_goldStorageObject);
                            activeState = CurState.GetResource;
                            break;
                        }
                        // MiningGold is set even when no GoldPlace is found; the target stays null
                        // and the next step searches again.
                        setTarget(findObject(Const.ObjType.GoldPlace, true));
                        activeState = CurState.MiningGold;
                        if (Customization.getDefaultRes() == 1) { // wool
                            activeState = CurState.MiningWool;
                        }
                    }
                    else if (type == Const.ObjType.Ore) {
                        if (bBig && m_oreStorageObject != null && !m_oreStorageObject.isEmpty()) {
                            setTarget(m_oreStorageObject);
                            activeState = CurState.GetResource;
                            break;
                        }
                        setTarget(findObject(Const.ObjType.OrePlace, true));
                        activeState = CurState.MiningOre;
                    }
                    else if (m_foodStorageObject != null && !m_foodStorageObject.isFull()) {
                        BaseObject airdrop = findObject(Const.ObjType.Airdrop, false);
                        if (airdrop != null && ((AirdropObject)airdrop).checkRes(Const.ObjType.Food)) {
                            m_airdropResType = type;
                            setTarget(airdrop);
                            activeState = CurState.GetResource;
                        }
                        if (m_target == null && m_bow && m_unitInfo.specialization == Const.Specialization.Hunter) {
                            setTarget(findObject(Const.ObjType.Deer, true));
                            if (m_target != null) {
                                activeState = CurState.MiningDeer;
                            }
                        }
                        if (m_target == null && m_fishingRod && (checkWorkerCount(Const.ObjType.FishingPlace, 0.34f) || m_unitInfo.specialization == Const.Specialization.Fisher)) {
                            setTarget(findObject(Const.ObjType.FishingPlace, true));
                            if (m_target != null) {
                                activeState = CurState.MiningFish;
                            }
                        }
                        if (m_target == null && checkWorkerCount(Const.ObjType.Farm, 0.4f)) {
                            setTarget(findObject(Const.ObjType.Farm, false));
                            if (m_target != null) {
                                activeState = CurState.GetResource;
                            }
                        }
                        if (m_target == null && checkWorkerCount(Const.ObjType.Bush, 0.3f)) {
                            setTarget(findObject(Const.ObjType.Bush, true));
                            if (m_target != null) {
                                activeState = CurState.GetResource;
                            }
                        }
                        // No food source was found, so the current load is treated as complete.
                        if (m_target == null) {
                            m_resourceCountTarget = m_resourceCount;
                        }
                    }
                }
            }
            else {
                // An existing target is dropped when its storage has emptied, or when a tree being
                // chopped or a bush is busy, so the next step picks a new one.
                if (bBig && m_woodStorageObject == m_target && m_woodStorageObject != null && m_woodStorageObject.isEmpty()) {
                    setTarget(null);
                }
                if (bBig && m_goldStorageObject == m_target && m_goldStorageObject != null && m_goldStorageObject.isEmpty()) {
                    setTarget(null);
                }
                if (bBig && m_oreStorageObject == m_target && m_oreStorageObject != null && m_oreStorageObject.isEmpty()) {
                    setTarget(null);
                }
                if (m_target != null && activeState == CurState.MiningWood && m_target.isBusy(true)) {
                    setTarget(null);
                }
                if (m_target != null && m_target.getType() == Const.ObjType.Bush && m_target.isBusy(true)) {
                    setTarget(null);
                }
            }
            break;
        // Smelter stage. When the body is idle and the smelter has taken everything, the forge
        // count is computed from the original ore; for example, 20 ore with forge 4 and
        // detailSpeed 1 gives 5. Otherwise the load keeps going to the nearest Smelter.
        case 2:
            if (curState == CurState.Idle) {
                if (m_resourceCount == 0) {
                    m_workComplete = 3;
                    setResCount(Math.max(1, (int)(m_extendResCount / (m_forgeProduct * m_unitInfo.detailSpeed))));
                }
                else {
                    deliveryResource(findObject(Const.ObjType.Smelter, false), type);
                }
            }
            break;
        // After the forge, the full original count comes back as Metal. update then calls mining
        // with Metal in stage 1, so the type check at the top does not send it back for delivery
        // as ore.
        case 3:
            if (curState == CurState.Idle) {
                if (m_resourceCount == 0) {
                    m_workComplete = 1;
                    setResCount(m_extendResCount);
                    m_resourceType = Const.ObjType.Metal;
                }
                else {
                    deliveryResource(findObject(Const.ObjType.Forge, false), type);
                }
            }
            break;
        // Kitchen and sawmill stages restore the full original load of the same type for final
        // delivery.
        case 4:
            if (curState == CurState.Idle) {
                if (m_resourceCount == 0) {
                    m_workComplete = 1;
                    setResCount(m_extendResCount);
                }
                else {
                    deliveryResource(findObject(Const.ObjType.Kitchen, false), type);
                }
            }
            break;
        case 5:
            if (curState == CurState.Idle) {
                if (m_resourceCount == 0) {
                    m_workComplete = 1;
                    setResCount(m_extendResCount);
                }
                else {
                    deliveryResource(findObject(Const.ObjType.Sawmill, false), type);
                }
            }
            break;
        // Final delivery to m_targetObj or the nearest destination. An empty bag ends the job with
        // WNone; stage 10 has no case, so mining does nothing further.
        case 1:
            if (curState == CurState.Idle) {
                if (m_resourceCount == 0) {
                    m_workComplete = 10;
                    activeState = CurState.Idle;
                    setWork(Work.WNone);
                }
                else {
                    deliveryResource(m_targetObj, type);
                }
            }
            break;
        }
    }

    /**
     * Quota on a placeType. Among all workers in m_unit, those doing WMiningFood whose target is
     * of that type must stay below workerCount * maxRate. It returns true whenever this worker has
     * no rod.
     */
    private boolean checkWorkerCount(Const.ObjType placeType, float maxRate) {
        if (!m_fishingRod) return true;
        int workerFishingCount = 0;
        int workerCount = 0;
        for (BaseObject obj : m_unit) {
            if (obj.getType() == Const.ObjType.Worker) {
                ++workerCount;
                WorkerObject worker = (WorkerObject) obj;
                if (worker.isWork(Work.WMiningFood) && worker.m_target != null && worker.m_target.m_objType == placeType) {
                    ++workerFishingCount;
                }
            }
        }
        return workerFishingCount < workerCount * maxRate;
    }

    /**
     * The base update runs first. Lifetime and boost counters use timeStep, while the freeze check
     * and the decision throttle use delta.
     */
    @Override
    public void update(float delta, float timeStep) {
        super.update(delta, timeStep);
        if (m_deleteProcess) return;

        // Permanent workers (negative lifetime) skip the countdown. A temporary worker that is
        // still busy at zero stays until it becomes idle.
        if (m_timeInvite >= 0) {
            m_timeInvite -= timeStep;
            if (m_timeInvite < 0) {
                m_timeInvite = 0;
            }
        }
        if (m_timeInvite == 0 && isIdle()) {
            m_deleteProcess = true;
        }

        if (m_fastProductionTime > 0) {
            m_fastProductionTime -= timeStep;
        }
        // After the boost time ends, m_speedUp decays by 0.5 per second; from 2 it takes two
        // seconds to return to 1.
        if (m_speedUpTime > 0) {
            m_speedUpTime -= timeStep;
        } else if (m_speedUp > 1) {
            m_speedUp -= timeStep * 0.5f;
            if (m_speedUp < 1) {
                m_speedUp = 1;
            }
        }

        m_timeCheckFreeze += delta;
        if (m_timeCheckFreeze > 1.0f) {
            m_timeCheckFreeze = 0;
            if (m_globalSkill.freezeRadius >= 0) {
                // Outside the radius, cold grows with the distance beyond it. For example, radius
                // 10 and distance 20 give sqrt(400 - 100) ≈ 17.32, times 0.0005, plus 0.005 ≈
                // 0.0137, halved by fur coat level 1. Inside the radius, the worker warms at 0.02
                // per step.
                float freezeRadius2 = m_globalSkill.freezeRadius * m_globalSkill.freezeRadius;
                if (m_bonfire == null) {
                    m_bonfire = findObject(Const.ObjType.Bonfire, false);
                }
                Vector2 dist = m_bonfire.m_body.getPosition();
                dist.sub(m_body.getPosition());
                float dLen2 = dist.len2();
                if (dLen2 > freezeRadius2) {
                    m_freezingSpeed = (float) Math.sqrt(dLen2 - freezeRadius2) * 0.0005f + 0.005f;
                    m_freezingSpeed /= m_furCoatLevel + 1;
                }
                else {
                    m_freezingSpeed = -0.02f;
                }
            }
        }

        if (mFindCounter >= 0.25f) {
            mFindCounter -= 0.25f;
            if (m_freezingSpeed != 0) {
                // The warmth value is clamped to 0.7..1 and mapped to a factor of 1 at 0.7 and
                // about 1 + RateFreezingValue at 1; at 0.85 it gives about 1 + 0.5 *
                // RateFreezingValue.
                m_notFreezingValue = MathUtils.clamp(m_notFreezingValue - m_freezingSpeed, 0.7f, 1.0f);
                m_speedUpFreezingValue = 1.0f + (m_notFreezingValue - 0.7f) * 3.33f * Const.RateFreezingValue;
            }

            switch (m_curWork) {
            case WMiningWood:
                mining(Const.ObjType.Wood, false);
                break;
            case WDeliveryWood:
                mining(Const.ObjType.Wood, true);
                break;
            case WMiningGold:
                mining(Const.ObjType.Gold, false);
                break;
            case WDeliveryGold:
                mining(Const.ObjType.Gold, true);
                break;
            case WMiningOre:
                mining(Const.ObjType.Ore, false);
                break;
            // Once the forge stage has turned the load into Metal (stage 1), the Metal type is
            // passed so delivery proceeds with the Metal load.
            case WDeliveryOre:
                if (m_workComplete == 1) {
                    mining(Const.ObjType.Metal, true);
                }
                else {
                    mining(Const.ObjType.Ore, true);
                }
                break;
            case WMiningFood:
                mining(Const.ObjType.Food, false);
                break;
            // Sleep works only hold the Sleep state; wakeup() returns the worker to WIdle.
            case WSleepWood:
            case WSleepFishing:
                activeState = CurState.Sleep;
                break;
            case WWait:
                activeState = CurState.Idle;
                break;
            // Heads to m_targetObj in Building state; the job ends once movement is complete and
            // the state has returned to Idle.
            case WCraft:
                if (m_target == null) {
                    setTarget(m_targetObj);
                    activeState = CurState.Building;
                } else if (isRunningComplete && activeState == CurState.Idle) {
                    setWork(Work.WNone);
                }
                break;
            // With m_targetObj the worker stands there; otherwise it warms up at the bonfire.
            // WWaitCraft ends on arrival, while WIdle keeps going.
            case WIdle:
            case WWaitCraft:
                if (m_target == null) {
                    if (m_targetObj != null) {
                        setTarget(m_targetObj);
                        activeState = CurState.Idle;
                    } else {
                        setTarget(findObject(Const.ObjType.Bonfire, false));
                        activeState = CurState.WarmUpByFire;
                    }
                } else if (isRunningComplete && m_curWork != Work.WIdle && (activeState == CurState.Idle || activeState == CurState.WarmUpByFire)) {
                    setWork(Work.WNone);
                }
                break;
            // WMoveToBonfire ends on arrival; WMoveToBonfireAndWait keeps the worker there.
            case WMoveToBonfire:
            case WMoveToBonfireAndWait:
                if (m_target == null) {
                    setTarget(findObject(Const.ObjType.Bonfire, false));
                    activeState = CurState.Idle;
                } else if (isRunningComplete && m_curWork != Work.WMoveToBonfireAndWait) {
                    setWork(Work.WNone);
                }
                break;
            case WCustom:
                activeState = CurState.CustomAnim;
                break;
            case WNone:
                break;
            }
        }
        else {
            mFindCounter += delta;
        }
    }

    /**
     * The clock wraps at 99999 so the float keeps enough precision for frame lookup.
     */
    public void drawHand(Batch batch, float delta) {
        m_stateTime += delta;
        if (m_stateTime >= 99999) {
            m_stateTime -= 99999;
        }
        Vector2 spos = m_body.getPosition();
        float sizeX = m_sizeHand.x;
        float sizeY = m_sizeHand.y;
        batch.draw(m_animHand.getKeyFrame(m_stateTime, true), spos.x - sizeX * 0.5f, spos.y - sizeY * 0.5f, sizeX, sizeY);
    }

    @Override
    public void render(Batch batch, SkeletonRenderer renderer, float delta) {
        if (m_delete) return;
        super.render(batch, renderer, delta);
        if (m_animationEffect) {
            m_stateTime += delta;
            if (m_stateTime >= 99999) {
                m_stateTime -= 99999;
            }
            Vector2 spos = m_body.getPosition();
            batch.draw(m_animEffect.getKeyFrame(m_stateTime, false), spos.x + m_posEffect.x, spos.y + m_posEffect.y, m_sizeEffect.x, m_sizeEffect.y);
            // The effect grows by 7.1 units per second on both axes. Only x is re-centred, so the
            // growth extends upward from the fixed y offset.
            m_sizeEffect.add(delta * 7.1f, delta * 7.1f);
            m_posEffect.x = -m_sizeEffect.x * 0.5f;
            // Past 70% of the frames, transparency closes 10% of its gap to 1 on each frame: 0.01,
            // then 0.109, then 0.198.
            if (m_transparency < 1 && m_animEffect.getKeyFrameIndex(m_stateTime) > m_animEffect.getKeyFrames().length * 0.7f) {
                m_transparency += (1 - m_transparency) * 0.1f;
            }
            // When the effect ends, the worker becomes fully opaque and goes to the bonfire; this
            // happens after level-up effects as well.
            if (m_animEffect.isAnimationFinished(m_stateTime)) {
                m_animationEffect = false;
                m_transparency = 1;
                startWork(Work.WMoveToBonfire);
            }
        }
    }

    /**
     * Called for each completed activation on obj. Wood and Gold objects are asked for one unit,
     * and the result is discarded.
     */
    @Override
    protected void activateComplete(BaseObject obj) {
        Const.ObjType targetType = obj.m_objType;
        if (targetType == Const.ObjType.Wood || targetType == Const.ObjType.Gold) {
            obj.getValue(1, null, this);
        }
        if (targetType == Const.ObjType.Tree || targetType == Const.ObjType.OrePlace) {
            obj.activateEffect(this);
        }
        if (activeState == CurState.PutResource) {
            if (m_resourceCount > 0) {
                // putValue reports how many units were accepted, capped here to the load, plus a
                // flag that suppresses the deposit icon. A null result still removes one unit per
                // activation.
                Utils.Pair<Integer, Boolean> resInfo = obj.putValue(m_resourceCount, m_resourceType, true, false);
                if (resInfo != null) {
                    int countPut = Math.min(resInfo.fst, m_resourceCount);
                    setResCount(m_resourceCount - countPut);
                    if (obj instanceof StorageObject && countPut > 0 && !resInfo.snd) {
                        m_extendDrawObject.addShowResIcon(m_resourceType, countPut, 1.2f, 0);
                    }
                }
                else {
                    setResCount(m_resourceCount - 1);
                }
            }
        }
        if (activeState == CurState.Building) {
            // Each activation adds one unit of progress to the structure being built.
            obj.putValue(1, null, true, false);
        }
        if (activeState == CurState.GetResource) {
            Const.ObjType requestedType = null;
            int cnt = 1;
            // An airdrop gives the whole remaining room in one pickup; for example, target 10
            // while carrying 4 asks for 6. Farms and bushes give 1, or the remaining room during
            // fast production, adjusted by the global production skill and capped at the room
            // left.
            if (targetType == Const.ObjType.Airdrop) {
                requestedType = m_airdropResType;
                cnt = Math.max(0, m_resourceCountTarget - m_resourceCount);
            }
            else {
                if (m_fastProductionTime > 0.0f && (targetType == Const.ObjType.Farm || targetType == Const.ObjType.Bush)) {
                    cnt = Math.max(0, m_resourceCountTarget - m_resourceCount);
                }
                if (targetType == Const.ObjType.Farm || targetType == Const.ObjType.Bush) {
                    Utils.Pair<Integer, Boolean> product = m_globalSkill.incProductionInt(cnt, m_curWork, curState);
                    cnt = Math.min(m_resourceCountTarget - m_resourceCount, product.fst);
                }
            }

            Utils.Pair<Const.ObjType, Integer> resInfo = obj.getValue(cnt, requestedType, this);
            if (resInfo != null) {
                // The bag takes the type returned by the object, and the count is capped at that
                // type's capacity.
                m_resourceType = resInfo.fst;
                setResCount(Math.min(getMaxResourceCount(m_resourceType), m_resourceCount + resInfo.snd));
            }
        }
    }

    /**
     * Handles a completed hit on a source. It maps Tree, GoldPlace, OrePlace, FishingPlace, Deer
     * and Bush to the resource they yield, and maps Farm to Food only when the worker is not
     * crafting.
     */
    @Override
    protected void activeAimComplete(BaseObject obj) {
        super.activeAimComplete(obj);
        Const.ObjType targetType = obj.m_objType;

        boolean bWood = false;
        if (targetType == Const.ObjType.Tree) {
            bWood = true;
            targetType = Const.ObjType.Wood;
        }
        boolean bGold = false;
        if (targetType == Const.ObjType.GoldPlace) {
            bGold = true;
            targetType = Const.ObjType.Gold;
        }
        boolean bOre = false;
        if (targetType == Const.ObjType.OrePlace) {
            bOre = true;
            targetType = Const.ObjType.Ore;
        }
        boolean bFood = false;
        boolean bDeer = false;
        boolean bFishing = false;
        if (targetType == Const.ObjType.FishingPlace || targetType == Const.ObjType.Deer) {
            bFood = true;
            bDeer = targetType == Const.ObjType.Deer;
            bFishing = !bDeer;
            targetType = Const.ObjType.Food;
        }
        Const.ObjType targetType2 = null;
        if (targetType == Const.ObjType.Airdrop) {
            targetType2 = m_airdropResType;
        }
        if (targetType == Const.ObjType.Bush) {
            targetType = Const.ObjType.Food;
        }
        if (targetType == Const.ObjType.Farm && m_curWork != Work.WCraft) {
            targetType = Const.ObjType.Food;
        }
        if (targetType == Const.ObjType.Gold || targetType == Const.ObjType.Wood || targetType == Const.ObjType.Food || targetType == Const.ObjType.Ore) {
            // Yield is added only while the bag is empty or already holds the same type.
            if (m_resourceType == targetType || m_resourceCount == 0) {
                // Only every m_maxFoodHuntingCount-th deer hit yields food. With a maximum of 4,
                // hits 1 to 3 return early and hit 4 resets and yields. During fast production
                // each hit adds another 2, so every second hit yields.
                if (bFood && targetType == Const.ObjType.Food && bDeer) {
                    ++m_foodHuntingCount;
                    if (m_fastProductionTime > 0) {
                        m_foodHuntingCount += m_maxFoodHuntingCount * 0.5f;
                    }
                    if (m_foodHuntingCount >= m_maxFoodHuntingCount) {
                        m_foodHuntingCount = 0;
                    }
                    else {
                        return;
                    }
                }
                if (bWood || bGold || bFood || bOre) {
                    // The per-hit amount is computed from the type already carried; with no type
                    // it is 1.
                    m_resourceCountFloat += getResourcePerHit(m_resourceType, bFishing, bDeer);
                    if (m_fastProductionTime > 0) {
                        m_resourceCountFloat = m_resourceCountTarget - m_resourceCount;
                    }
                    m_resourceCountFloat = m_globalSkill.incProductionF(m_resourceCountFloat, m_curWork, curState);
                    m_resourceCountFloat = Math.min(m_resourceCountTarget - m_resourceCount, m_resourceCountFloat);
                    if (m_resourceCountFloat >= 1.0f) {
                        float resTail = (int)m_resourceCountFloat;
                        m_resourceCountFloat -= resTail;
                        // Wood asks the tree for resTail / m_getWoodFromTree, at least 1, and
                        // multiplies the received amount back. For example, 6 with factor 2 asks
                        // for 3 and adds 6, then the total is capped at the target.
                        Utils.Pair<Const.ObjType, Integer> resInfo = obj.getValue(bWood ? Math.max(1, (int)(resTail / m_getWoodFromTree)) : (int)resTail, targetType2, this);
                        if (resInfo != null) {
                            m_resourceType = targetType;
                            int resAdd = resInfo.snd;
                            if (bWood) {
                                resAdd *= m_getWoodFromTree;
                            }
                            setResCount(Math.min(getMaxResourceCount(m_resourceType), m_resourceCount + resAdd));
                            if (bWood && m_resourceCount > m_resourceCountTarget) {
                                setResCount(m_resourceCountTarget);
                            }

                        }
                    }
                }
                // Target reached: the worker goes idle and the fraction is cleared, which lets
                // mining() advance to the next stage.
                if (m_resourceCount >= m_resourceCountTarget) {
                    activeState = CurState.Idle;
                    m_resourceCountFloat = 0.0f;
                }
            }
        }
    }

    /**
     * With no type, or a type without a bag texture, the count is forced to 0. The bag icon shows
     * counts 0 to 9 as they are, 10 above 9 while below capacity, and 11 at capacity. With
     * capacity 15, for example, 12 shows 10 and 15 shows 11.
     */
    private void setResCount(int resCount) {
        if (m_resourceType == null) {
            m_resourceCount = 0;
            return;
        }
        if(!m_bagResTex.containsKey(m_resourceType)) {
            m_resourceCount = 0;
            return;
        }
        m_resourceCount = resCount;
        m_bagResCount = resCount;
        if (m_bagResCount > 9) {
            int resMax = getMaxResourceCount(m_resourceType);
            if (m_resourceCount >= resMax) {
                m_bagResCount = 11;
            }
            else {
                m_bagResCount = 10;
            }
        }
        m_bagResType = m_resourceType;
    }

    @Override
    protected void soundActivateStart(BaseObject obj) {
        super.soundActivateStart(obj);
        if (activeState == CurState.MiningDeer) {
            Customization.sound().playFx(SoundHelper.SoundId.SoundArrow2);
            // The arrow starts at the "npc3_arrow" bone when the skeleton has one, otherwise at an
            // offset from the body. Power falls as the hunt progresses: with a maximum of 4,
            // counter 1 gives 1 - 2/4 = 0.5, and counter 3 gives 0.
            Vector2 startShot = m_body.getPosition().add(new Vector2(-m_size.x * 0.01f, m_size.y * 0.5f));
            Bone arrow = m_skeleton.findBone("npc3_arrow");
            if (arrow != null) {
                startShot = new Vector2(arrow.getWorldX(), arrow.getWorldY());
            }
            float power = 1;
            if (m_maxFoodHuntingCount > 0) {
                power -= (m_foodHuntingCount + 1) / m_maxFoodHuntingCount;
            }
            ShotArrow shotArrow = new ShotArrow(m_world, m_ground, startShot, obj, power, 20);
            m_mapCallback.addShot(shotArrow);
        }
    }

    @Override
    public void removeTarget(BaseObject target) {
        // If the assigned object disappears, the job is dropped to WNone before the base class
        // clears its own reference.
        if (target == m_targetObj) {
            m_targetObj = null;
            activeState = CurState.Idle;
            setWork(Work.WNone);
        }
        super.removeTarget(target);
    }

    /**
     * Yield per hit, by resource. Wood, gold and ore use the tool value times 1 + capacity when a
     * capacity skill exists; for example, 2 × 1.5 = 3. Fishing uses the rod value times
     * fishingSpeed when it is above 1. Deer give 5 and bushes or farms give 1, each times 1 +
     * foodCapacity when present.
     */
    private float getResourcePerHit(Const.ObjType resType, boolean bFishing, boolean bDeer) {
        if (resType == null) {
            return 1;
        }
        switch (resType) {
        case Wood:
            {
                float weakSkill = 1;
                if (m_unitInfo.woodCapacity > 0) {
                    weakSkill = 1 + m_unitInfo.woodCapacity;
                }
                return m_maxWoodAxeCount * weakSkill;
            }
        case Gold:
            {
                float weakSkill = 1;
                if (m_unitInfo.goldCapacity > 0) {
                    weakSkill = 1 + m_unitInfo.goldCapacity;
                }
                return m_maxGoldPickaxeCount * weakSkill;
            }
        case Ore:
            {
                float weakSkill = 1;
                if (m_unitInfo.oreCapacity > 0) {
                    weakSkill = 1 + m_unitInfo.oreCapacity;
                }
                return m_maxOrePickaxeCount * weakSkill;
            }
        case Food:
            {
                if (bFishing) {
                    float weakSkill = 1;
                    if (m_unitInfo.fishingSpeed > 1) {
                        weakSkill = m_unitInfo.fishingSpeed;
                    }
                    return m_maxFoodFishingCount * weakSkill;
                } else if (bDeer) {
                    float weakSkill = 1;
                    if (m_unitInfo.foodCapacity > 0) {
                        weakSkill = 1 + m_unitInfo.foodCapacity;
                    }
                    return 1 * 5 * weakSkill;
                }
                else {
                    float weakSkill = 1;
                    if (m_unitInfo.foodCapacity > 0) {
                        weakSkill = 1 + m_unitInfo.foodCapacity;
                    }
                    return 1 * weakSkill;
                }
            }
        }
        return 1;
    }

    /**
     * Capacity is the backpack table value plus a skill bonus of at least 1 when a capacity skill
     * exists. For example, base 10 with woodCapacity 0.25 adds 2, giving 12. Ore's base is
     * multiplied by detailSpeed capped at 2, so base 10 with detailSpeed 3 gives 20. Other types
     * give 0.
     */
    private int getMaxResourceCount(Const.ObjType type) {
        switch (type) {
        case Wood:
            {
                int addCount = 0;
                if (m_unitInfo.woodCapacity > 0) {
                    addCount = Math.max(1, (int) (m_unitInfo.woodCapacity * Const.BackpackWoodCount[m_backpackLevel]));
                }
                return Const.BackpackWoodCount[m_backpackLevel] + addCount;
            }
        case Gold:
            {
                int addCount = 0;
                if (m_unitInfo.goldCapacity > 0) {
                    addCount = Math.max(1, (int) (m_unitInfo.goldCapacity * Const.BackpackGoldCount[m_backpackLevel]));
                }
                return Const.BackpackGoldCount[m_backpackLevel] + addCount;
            }
        case Ore:
            {
                int addCount = 0;
                if (m_unitInfo.oreCapacity > 0) {
                    addCount = Math.max(1, (int) (m_unitInfo.oreCapacity * Const.BackpackOreCount[m_backpackLevel]));
                }
                return (int)(Const.BackpackOreCount[m_backpackLevel] * Math.min(2, m_unitInfo.detailSpeed) + addCount);
            }
        case Food:
            {
                int addCount = 0;
                if (m_unitInfo.foodCapacity > 0) {
                    addCount = Math.max(1, (int) (m_unitInfo.foodCapacity * Const.BackpackFoodCount[m_backpackLevel]));
                }
                return Const.BackpackFoodCount[m_backpackLevel] + addCount;
            }
        }
        return 0;
    }

    /**
     * Gathering works map to their resource's capacity; all other works give 0.
     */
    private int getMaxResourceCount(Work work) {
        switch (work) {
        case WMiningWood:
        case WDeliveryWood:
            return getMaxResourceCount(Const.ObjType.Wood);
        case WMiningGold:
        case WDeliveryGold:
            return getMaxResourceCount(Const.ObjType.Gold);
        case WMiningOre:
        case WDeliveryOre:
            return getMaxResourceCount(Const.ObjType.Ore);
        case WMiningFood:
            return getMaxResourceCount(Const.ObjType.Food);
        }
        return 0;
    }

    /**
     * Reports the target load only while the worker is on the given work.
     */
    public int checkResource(Work reason) {
        if (m_curWork == reason) {
            return m_resourceCountTarget;
        }
        return 0;
    }

    /**
     * Refreshes the bag fields while the type is still set, then clears the type so the following
     * startWork is not blocked by the carried-load guards.
     */
    public void reset() {
        setResCount(m_resourceCount);
        m_resourceType = null;
        if (!isSleep()) {
            startWork(Work.WIdle);
        }
    }

    /**
     * Reloads the skin, re-applies the current level and resets the job. A worker with a positive
     * lifetime has it cut to zero, so after reset leaves it in WIdle, the next update flags it for
     * deletion.
     */
    public void setSkin(int skin) {
        loadSkin(skin);
        m_unitInfo.setLevel(m_unitInfo.getLevel());
        reset();
        if (m_timeInvite > 0) {
            m_timeInvite = 0;
        }
        createAnimEffect("level_up", false);
    }

    public boolean isWork(Work work) {
        return m_curWork == work;
    }

    /**
     * A non-negative time makes the worker temporary; update counts it down.
     */
    public void setTemporary(float time, int group) {
        m_timeInvite = time;
        m_group = group;
    }

    public int getGroup() {
        return m_group;
    }

    public void upLevel() {
        m_unitInfo.setLevel(m_unitInfo.getLevel() + 1);
        createAnimEffect("level_up", false);
    }

    /**
     * Only permanent workers (negative lifetime) can sleep. Wood sleep needs the worker visible
     * (checked with 0.8) and actively chopping; fishing sleep needs it actively fishing. Both go
     * through startWork without the skill check.
     */
    public boolean startSleep(Work type) {
        if (m_timeInvite >= 0) {
            return false;
        }
        switch (type) {
        case WSleepWood:
            if (!m_ground.checkVisible(m_body.getPosition(), 0.8f)) {
                return false;
            }
            if (m_curWork == Work.WMiningWood && curState == CurState.MiningWood) {
                return startWork(type, null, -1, false);
            }
            break;
        case WSleepFishing:
            if (m_curWork == Work.WMiningFood && curState == CurState.MiningFish) {
                return startWork(type, null, -1, false);
            }
            break;
        }
        return false;
    }

    public Work work() {
        return m_curWork;
    }

    public boolean isSleep() {
        return isSleep(m_curWork);
    }
    
    /**
     * Static form so that getState can test the current work.
     */
    public static boolean isSleep(Work work) {
        return work == Work.WSleepWood || work == Work.WSleepFishing;
    }

    /**
     * Wakes the worker only if it is sleeping in the requested way; it returns to WIdle and shows
     * any reward icon.
     */
    public boolean wakeup(WakeupParam param) {
        if (m_curWork == param.sleepType) {
            startWork(Work.WIdle);
            if (param.resCount > 0) {
                m_extendDrawObject.addShowResIcon(param.resourceType, param.resCount, 1.2f, 1.4f);
            }
            return true;
        }
        return false;
    }

    /**
     * A worker with tribalLeaderSkill above 1 publishes each change of work to the shared global
     * skill.
     */
    private void setWork(Work work) {
        if (m_curWork != work) {
            m_curWork = work;
            if (m_unitInfo != null && m_unitInfo.tribalLeaderSkill > 1) {
                m_globalSkill.leaderWork = m_curWork;
            }
        }
    }

    public static class WakeupParam {
        public Work sleepType;
        public Const.ObjType resourceType;
        public int resCount;
        public int score;

        public WakeupParam(Work _sleepType, Const.ObjType _resourceType, int _resCount, int _score) {
            sleepType = _sleepType;
            resourceType = _resourceType;
            resCount = _resCount;
            score = _score;
        }
    }

    /**
     * Index 100 ends the custom animation by going idle, and indices 0 to 3 pick named skeleton
     * animations. Any other index keeps the previous m_animCustom.
     */
    public void setAnimation(int index) {
        switch (index) {
        case 100:
            startWork(Work.WIdle);
            return;
        case 0:
            m_animCustom = new com.esotericsoftware.spine.Animation[]{m_skeleton.getData().findAnimation("look")};
            break;
        case 1:
            m_animCustom = new com.esotericsoftware.spine.Animation[]{m_skeleton.getData().findAnimation("blink")};
            break;
        case 2:
            m_animCustom = new com.esotericsoftware.spine.Animation[]{m_skeleton.getData().findAnimation("joy")};
            break;
        case 3:
            m_animCustom = new com.esotericsoftware.spine.Animation[]{m_skeleton.getData().findAnimation("idle_down")};
            break;
        }
        if (m_animCustom != null) {
            startWork(Work.WCustom);
            // States are set directly so the custom animation starts without waiting for a
            // decision step.
            curState = CurState.Idle;
            activeState = CurState.CustomAnim;
        }
    }
}
