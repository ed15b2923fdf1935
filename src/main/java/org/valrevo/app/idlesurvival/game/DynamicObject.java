/*
 * Controls one Box2D-bodied, Spine-animated unit that walks to a target, plays a work animation
 * picked from its state and facing, and draws the resource bag it carries. Each frame, update()
 * first runs the animation side. When the body is stopped within reach of its target, the
 * requested activeState becomes curState and an animation set is chosen, and the animation clock
 * is scaled by speed factors. It then steers the velocity toward the target or a path-finder
 * point. Events injected into the animations reach m_adapter, which calls activateComplete,
 * startShearsEffect and soundActivateStart; the end of the animation then calls activeAimComplete.
 * loadSkin must have built the skeleton and animation state before update() or render() run.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.World;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.Skin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.valrevo.app.Customization;
import org.valrevo.utils.SoundHelper;
import org.valrevo.utils.Utils;

public class DynamicObject extends BaseObject {
    /**
     * Registered on the animation state in loadSkin. complete() fires when the track finishes a
     * loop or ends. It acts only if an "activate" event armed m_activeAimCompleteObject, and
     * clears it afterwards, so each activate gives at most one activeAimComplete call.
     */
    AnimationState.AnimationStateAdapter m_adapter = new AnimationState.AnimationStateAdapter() {
        @Override
        public void complete(AnimationState.TrackEntry entry) {
            if (m_activeAimCompleteObject != null) {
                activeAimComplete(m_activeAimCompleteObject);
                m_activeAimCompleteObject = null;
            }
        }

        @Override
        public void event(AnimationState.TrackEntry entry, Event event) {
            super.event(entry, event);
            // On "activate", a non-static unit re-aims at its target. If the whole-degree facing
            // changed, flagSetAnimation makes the next update re-pick the directional animation
            // from the same set. The target is then remembered for the coming complete() callback.
            if (event.getData().getName().equals("activate")) {
                if (m_target != null) {
                    if (m_body.getType() != BodyDef.BodyType.StaticBody) {
                        if (setAng(calcAngel()))
                            flagSetAnimation = true;
                    }
                    activateComplete(m_target);
                    m_activeAimCompleteObject = m_target;
                }
            }
            // "activate_particle" needs no target; it spawns wool particles at the shear1 bone if
            // that bone exists.
            if (event.getData().getName().equals("activate_particle")) {
                startShearsEffect();
            }
            if (event.getData().getName().equals("activate_sound")) {
                if (m_target != null)
                    soundActivateStart(m_target);
            }
        }
    };
    /**
     * m_bagResPos gates all bag drawing. m_bagInverse is set by setCurAnim, true only for the
     * fishing animation, and swaps which bag bone (up or down) render uses.
     */
    protected boolean m_bagResPos, m_bagInverse;
    protected Vector2 m_bagResSize;
    private final float m_scale = 0.5f;
    private static final String TAG = "DynamicObject";
    private final ParticleEffect m_particleEffect;
    /**
     * Net contact count: setContact adds signed deltas, and any nonzero value makes update switch
     * path finding on.
     */
    protected int m_contactActive;
    protected Skeleton m_skeleton;
    private AnimationState m_animationState;
    /**
     * Two-entry sets hold [0] facing down and [1] facing up. The bow set holds down, up, right,
     * down_right and up_left. The building_old, cut and bow sets are null when the skeleton lacks
     * their first animation. m_animCustom must be set before activeState becomes CustomAnim,
     * because choiceAnim reads its length.
     */
    protected Animation[] m_animRuns, m_animMiningWoods, m_animBuilding, m_animBuildingOld, m_animIdles,
                            m_animMiningGold, m_animMiningFish, m_animMiningBow, m_animSleeping,
                            m_animCollectResource, m_animMiningWool, m_animCustom;
    protected Const.UnitInfo m_unitInfo;
    protected Map.GlobalSkill m_globalSkill;
    /**
     * curState is what the unit is showing now. activeState is the work it was asked to do, and it
     * is copied into curState only once the unit stands in reach of its target.
     */
    enum CurState {Idle, Run, MiningWood, MiningGold, MiningOre, MiningFish, WarmUpByFire,
                             PutResource, Building, Sleep, GetResource, MiningWool, MiningDeer, CustomAnim}
    protected CurState curState;
    /**
     * m_variant falls back to 101 when the requested variant is unknown, while m_variantOrigin
     * keeps the request. m_bagResCount is a 1-based frame number into the bag texture list, and 0
     * draws no bag. m_furCoatLevel above 0 selects the fur_coat skin.
     */
    protected int m_variant, m_variantOrigin, m_bagResCount, m_furCoatLevel;
    protected boolean isRunningComplete;
    private float m_barValue;
    /**
     * For each resource type, holds the bag frames loaded from atlas regions named with suffixes
     * 1, 2, 3 and so on, stopping at the first missing one.
     */
    protected java.util.Map<Const.ObjType, ArrayList<TextureRegion> > m_bagResTex; //bag with resources
    protected Const.ObjType m_bagResType;
    protected Bone m_bagBoneResUp, m_bagBoneResDown;
    /**
     * Copy of the goal vector taken after a successful findPath call; it is steered to until the
     * path timer runs out.
     */
    private Vector2 m_pathFinderPos;
    /**
     * m_speedUp is a general boost and m_speedUpActive a per-work multiplier taken from unit info.
     * m_notFreezingValue below 1 turns on the freeze shader, and m_speedUpFreezingValue scales
     * both animation and movement speed.
     */
    protected float m_speedUp, m_speedUpActive, m_notFreezingValue, m_speedUpFreezingValue;
    /**
     * m_timeSetAngle limits facing updates while running to one every 0.3 s. m_loopProtect builds
     * up on each m_oldDistCondition trigger and decays each frame.
     */
    private float m_timeSetAngle, m_loopProtect;
    private float m_timeshader;
    /**
     * One-shot particle effects, each pinned to the world position where it started.
     * renderParticle disposes and drops them once they finish.
     */
    private ArrayList<Utils.Pair<ParticleEffect, Vector2> > m_effects = new ArrayList<>();

    /**
     * Facing in whole degrees, written only by setAng; choiceAnim and the flip rule in render read
     * it.
     */
    private int m_angleVirtual;

    protected CurState activeState;
    private boolean m_flipInverse, m_dontFlip, flagSetAnimation,
            m_currentAnimationLoop, m_calcPath, m_flagDust, m_oldDistCondition;
    protected BaseObject m_target;
    private final PathFinder m_pathFinder;
    private Animation m_currentAnimation;
    private Animation[] m_currentAnimationArr;
    /**
     * m_pathFinderTime is the wait before the next findPath query. m_calcPathTime times the on and
     * off phases of path mode. m_notMoveTime adds up slow time for the stuck teleport.
     */
    private float m_pathFinderTime, m_calcPathTime, m_notMoveTime;
    protected ExtendDrawObject m_extendDrawObject;

    /**
     * Target captured at the "activate" event, waiting for the animation's complete callback. It
     * is cleared when a new work state starts so that a stale completion does not fire.
     */
    private BaseObject m_activeAimCompleteObject;
    private ShaderProgram shaderProgram;

    public DynamicObject(Vector2 pos, Const.ObjType objType, World world, Ground ground, PathFinder pathFinder,
                         Map.GlobalSkill globalSkill, int teamId, int variant) {
        // playerIdGlobal++ gives every unit its own id, which is later passed to the path finder.
        super(playerIdGlobal++, objType, world, ground, teamId);
        m_globalSkill = globalSkill;
        m_pathFinder = pathFinder;
        m_target = null;
        m_furCoatLevel = 0;
        m_barValue = 1;
        m_speedUp = 1.0f;
        m_speedUpActive = 1.0f;
        m_timeSetAngle = 0.0f;
        m_notFreezingValue = 1.0f;
        m_speedUpFreezingValue = 1.0f;
        // m_unitInfo is still null here, so setState skips the leader-state update.
        setState(CurState.Idle);
        activeState = CurState.Idle;
        m_angleVirtual = 0;
        m_flipInverse = false;
        m_dontFlip = false;
        flagSetAnimation = false;
        m_pathFinderTime = 0.0f;
        m_calcPathTime = 0.0f;
        m_notMoveTime = 0.0f;
        m_calcPath = false;
        m_loopProtect = 0.0f;
        m_oldDistCondition = false;
        m_activeAimCompleteObject = null;
        m_contactActive = 0;
        m_variantOrigin = variant;
        m_bagResCount = 0;
        // loadSkin must come before createBody: it sets m_size and the skeleton, and later setup
        // relies on the animation state.
        loadSkin(variant);
        createBody(new Vector2(0.5f, 0.5f), 0.22f, BodyDef.BodyType.DynamicBody, null, pos, false);
        createFixtureDef(0.2f, -0.0f, 0.8f, true, false);
        // The body must exist first, because setAng reads and transforms m_body.
        setAng(0);

        m_particleEffect = new ParticleEffect(Customization.getParticleDefault("dust"));
        m_particleEffect.scaleEffect(0.45f);
        // The flag is set to true first so that the following startDustEffect(false) really calls
        // allowCompletion, which leaves the dust effect in a stopped state.
        m_flagDust = true;
        startDustEffect(false);
        shaderProgram = Customization.res().getCachedShader("freeze");
        m_extendDrawObject = new ExtendDrawObject(this);
    }

    /**
     * Sets a crossfade between two named animations. If either name is missing from the skeleton
     * data, nothing is set and no error is raised.
     */
    void setMix(AnimationStateData animationStateData, String currentAnimationName, String nextAnimationName, float duration) {
        Animation currentAnimation = animationStateData.getSkeletonData().findAnimation(currentAnimationName);
        Animation nextAnimation = animationStateData.getSkeletonData().findAnimation(nextAnimationName);
        if (currentAnimation != null && nextAnimation != null)
            animationStateData.setMix(currentAnimation, nextAnimation, duration);
    }

    /**
     * Releases every pending wool effect and the dust effect after the base class cleanup. The
     * m_effects list itself is not emptied.
     */
    @Override
    public void dispose()
    {
        super.dispose();
        for (Utils.Pair<ParticleEffect, Vector2> p: m_effects)
        {
            p.fst.dispose();
        }
        if (m_particleEffect != null)
            m_particleEffect.dispose();
    }

    /**
     * Rebuilds the skeleton, animation state, animation sets, events and bag textures for a
     * variant. An unknown variant id falls back to 101, and a unit level below 1 is raised to 1.
     */
    protected void loadSkin(int variant) {
        if (Const.units.getInfo(variant) == null)
            m_variant = 101;
        else
            m_variant = variant;

        m_unitInfo = Const.units.getInfo(m_variant);
        if (m_unitInfo.getLevel() < 1)
            m_unitInfo.setLevel(1);
        SkeletonData data = Customization.res().getSkeleton(m_unitInfo.dataName);
        m_textureRegion = null;
        m_skeleton = new Skeleton(data);

        // The skeleton's draw size is its data size times 0.35 times the ground scale, and m_size
        // follows the same factor.
        float scaleSkeleton = 0.35f * m_ground.getScaledSize();
        m_size = new Vector2(data.getWidth() * scaleSkeleton, data.getHeight() * scaleSkeleton);
        m_skeleton.setScale(scaleSkeleton, scaleSkeleton);
        AnimationStateData animationStateData = new AnimationStateData(data);
        m_animationState = new AnimationState(animationStateData);

        m_animMiningWoods = new Animation[2];
        m_animMiningWoods[0] = data.findAnimation("axe_down");
        m_animMiningWoods[1] = data.findAnimation("axe_up");

        m_animBuilding = new Animation[2];
        m_animBuilding[0] = data.findAnimation("building_down");
        m_animBuilding[1] = data.findAnimation("building_up");

        m_animBuildingOld = new Animation[2];
        m_animBuildingOld[0] = data.findAnimation("building_old_down");
        m_animBuildingOld[1] = data.findAnimation("building_old_up");

        // The optional sets are dropped when their down animation is missing, so later code tests
        // for null and falls back to other animations.
        if (m_animBuildingOld[0] == null)
            m_animBuildingOld = null;

        m_animMiningFish = new Animation[1];
        m_animMiningFish[0] = data.findAnimation("fishing");

        m_animSleeping = new Animation[1];
        m_animSleeping[0] = data.findAnimation("sleep");

        m_animIdles = new Animation[2];
        m_animIdles[0] = data.findAnimation("idle_down");
        m_animIdles[1] = data.findAnimation("idle_up");

        m_animMiningGold = new Animation[2];
        m_animMiningGold[0] = data.findAnimation("pickaxe_down");
        m_animMiningGold[1] = data.findAnimation("pickaxe_up");

        m_animMiningWool = new Animation[2];
        m_animMiningWool[0] = data.findAnimation("cut_down");
        m_animMiningWool[1] = data.findAnimation("cut_up");

        if (m_animMiningWool[0] == null)
            m_animMiningWool = null;

        m_animMiningBow = new Animation[5];
        m_animMiningBow[0] = data.findAnimation("bow_down");
        m_animMiningBow[1] = data.findAnimation("bow_up");
        m_animMiningBow[2] = data.findAnimation("bow_right");
        m_animMiningBow[3] = data.findAnimation("bow_down_right");
        m_animMiningBow[4] = data.findAnimation("bow_up_left");

        if (m_animMiningBow[0] == null)
            m_animMiningBow = null;

        m_animCollectResource = new Animation[2];
        m_animCollectResource[0] = data.findAnimation("pickup_down");
        m_animCollectResource[1] = data.findAnimation("pickup_up");

        m_animRuns = new Animation[2];
        m_animRuns[0] = data.findAnimation("run_down");
        m_animRuns[1] = data.findAnimation("run_up");

        // Starts the looping idle-down animation so that a current animation exists before any
        // update.
        setCurAnim(m_animIdles[0], true);

        // Injects named events at fixed times into each animation; these are the names m_adapter
        // reacts to. On a gathering loop, "activate" at 0.3 is followed by its sound at 0.31 or
        // 0.35.
        Utils.addEvent(new ArrayList<>(Arrays.asList(
                new Utils.Pair<>("activate", 0.3f), new Utils.Pair<>("activate_sound", 0.31f))), data, m_animCollectResource[0]);
        Utils.addEvent(new ArrayList<>(Arrays.asList(
                new Utils.Pair<>("activate", 0.3f), new Utils.Pair<>("activate_sound", 0.31f))), data, m_animCollectResource[1]);

        addEvent("activate", 0.3f, data, m_animMiningFish[0]);

        Utils.addEvent(new ArrayList<>(Arrays.asList(
                new Utils.Pair<>("activate", 0.3f), new Utils.Pair<>("activate_sound", 0.35f))), data, m_animMiningWoods[0]);
        Utils.addEvent(new ArrayList<>(Arrays.asList(
                new Utils.Pair<>("activate", 0.3f), new Utils.Pair<>("activate_sound", 0.35f))), data, m_animMiningWoods[1]);

        Utils.addEvent(new ArrayList<>(Arrays.asList(
                new Utils.Pair<>("activate", 0.3f), new Utils.Pair<>("activate_sound", 0.35f))), data, m_animMiningGold[0]);
        Utils.addEvent(new ArrayList<>(Arrays.asList(
                new Utils.Pair<>("activate", 0.3f), new Utils.Pair<>("activate_sound", 0.35f))), data, m_animMiningGold[1]);

        // In the wool cut animation, the work event comes at 0.8, after the first particles and
        // sound, and two more particle bursts follow it.
        if (m_animMiningWool != null) {
            Utils.addEvent(new ArrayList<>(Arrays.asList(
                    new Utils.Pair<>("activate_particle", 0.43f), new Utils.Pair<>("activate_sound", 0.45f),
                    new Utils.Pair<>("activate", 0.8f), new Utils.Pair<>("activate_particle", 0.93f),
                    new Utils.Pair<>("activate_particle", 1.36f))), data, m_animMiningWool[0]);
            Utils.addEvent(new ArrayList<>(Arrays.asList(
                    new Utils.Pair<>("activate_particle", 0.43f), new Utils.Pair<>("activate_sound", 0.45f),
                    new Utils.Pair<>("activate", 0.8f), new Utils.Pair<>("activate_particle", 0.93f),
                    new Utils.Pair<>("activate_particle", 1.36f))), data, m_animMiningWool[1]);
        }
        if (m_animMiningBow != null) {
            Utils.addEvent(new ArrayList<>(Arrays.asList(
                    new Utils.Pair<>("activate", 0.45f), new Utils.Pair<>("activate_sound", 0.8f))), data, m_animMiningBow[0]);
            Utils.addEvent(new ArrayList<>(Arrays.asList(
                    new Utils.Pair<>("activate", 0.45f), new Utils.Pair<>("activate_sound", 0.8f))), data, m_animMiningBow[1]);
            Utils.addEvent(new ArrayList<>(Arrays.asList(
                    new Utils.Pair<>("activate", 0.45f), new Utils.Pair<>("activate_sound", 0.8f))), data, m_animMiningBow[2]);
            Utils.addEvent(new ArrayList<>(Arrays.asList(
                    new Utils.Pair<>("activate", 0.45f), new Utils.Pair<>("activate_sound", 0.8f))), data, m_animMiningBow[3]);
            Utils.addEvent(new ArrayList<>(Arrays.asList(
                    new Utils.Pair<>("activate", 0.45f), new Utils.Pair<>("activate_sound", 0.8f))), data, m_animMiningBow[4]);
        }

        addEvent("activate", 0.3f, data, m_animBuilding[0]);
        addEvent("activate", 0.3f, data, m_animBuilding[1]);
        if (m_animBuildingOld != null) {
            addEvent("activate", 0.3f, data, m_animBuildingOld[0]);
            addEvent("activate", 0.3f, data, m_animBuildingOld[1]);
        }

        // Any animation pair without its own mix crossfades over 0.3 s.
        m_animationState.getData().setDefaultMix(0.3f);
        m_animationState.addListener(m_adapter);

        // Called from the constructor, where m_furCoatLevel is still 0, this applies the regular
        // skin.
        checkFurCoat();

        m_bagBoneResUp = m_skeleton.findBone("bag_res_up");
        m_bagBoneResDown = m_skeleton.findBone("bag_res_down");
        m_bagResTex = new HashMap<>();
        // Gold and ore frame names include Customization.getDefaultRes(). A type with no frames at
        // all gets no map entry, so m_bagResTex.get returns null for it.
        for (Const.ObjType bagResType: new Const.ObjType[] {Const.ObjType.Wood, Const.ObjType.Gold,
                Const.ObjType.Ore, Const.ObjType.Food}) {
            String txtName;
            switch (bagResType) {
                case Wood: txtName = "bag_wood"; break;
                case Gold: txtName = "bag_gold" + Customization.getDefaultRes() + "_n"; break;
                case Ore: txtName = "bag_ore" + Customization.getDefaultRes() + "_n"; break;
                case Food: txtName = "bag_food"; break;
                default: throw new IllegalStateException("Unexpected value: " + bagResType);
            }
            ArrayList<TextureRegion> list = new ArrayList<>();
            for (int i = 1; ; i++) {
                TextureAtlas.AtlasRegion atlas = Customization.getAtlas("static_game").findRegion(txtName + i);
                if (atlas == null) {
                    if (!list.isEmpty()) {
                        m_bagResTex.put(bagResType, list);
                    }
                    break;
                }
                list.add(atlas);
            }
        }
        // The bag size for every type comes from the first Wood frame, so the atlas must contain a
        // bag_wood1 region or loading fails here.
        m_bagResSize = m_ground.getScaledSize(m_bagResTex.get(Const.ObjType.Wood).get(0));
        m_bagResPos = true;
        m_bagInverse = false;
    }

    /**
     * Picks fur_coat when m_furCoatLevel is above 0, otherwise regular. A missing skin leaves the
     * current skin unchanged.
     */
    protected void checkFurCoat()
    {
        Skin listSkin = m_skeleton.getData().findSkin("regular");
        Skin listFurCoat = m_skeleton.getData().findSkin("fur_coat");
        if (m_furCoatLevel > 0) {
            if (listFurCoat != null)
                m_skeleton.setSkin(listFurCoat);
        } else {
            if (listSkin != null)
                m_skeleton.setSkin(listSkin);
        }
    }

    public void setContact(int val) { m_contactActive += val; }

    public boolean isContact() { return m_contactActive != 0; }

    /**
     * Restarts track 0 only when the animation actually changes. Calling it again with the running
     * animation keeps its playback time and ignores the loop argument.
     */
    private void setCurAnim(Animation animation, boolean loop) {
        if (m_currentAnimation != animation) {
            m_currentAnimation = animation;
            if (m_animMiningFish != null && animation == m_animMiningFish[0]) {
                m_bagInverse = true;
            } else {
                m_bagInverse = false;
            }
            m_animationState.setAnimation(0, animation, loop);
        }
    }

    /**
     * Picks the facing variant from m_angleVirtual and sets m_flipInverse. With five entries: 90
     * gives up [1], 270 gives down [0], 10, 180 or 350 give right [2], 130 gives up_left [4] with
     * inverse flip, and 220 gives down_right [3]. With two entries, angles 6 to 174 give [1] with
     * inverse flip. One entry always gives [0].
     */
    private Animation choiceAnim(Animation[] anims)
    {
        int len = anims.length;
        Animation animation = anims[0];
        if (len >= 5) {
            if (m_angleVirtual > 70 && m_angleVirtual < 110) {
                animation = anims[1];
                m_flipInverse = false;
            } else if (m_angleVirtual > 250 && m_angleVirtual < 290) {
                animation = anims[0];
                m_flipInverse = false;
            } else if (m_angleVirtual < 20 || (m_angleVirtual > 160 && m_angleVirtual < 200) || m_angleVirtual > 340) {
                animation = anims[2];
                m_flipInverse = false;
            } else if (m_angleVirtual < 175) {
                animation = anims[4];
                m_flipInverse = true;
            } else {
                animation = anims[3];
                m_flipInverse = false;
            }
        } else if (len >= 2) {
            if (m_angleVirtual > 5 && m_angleVirtual < 175) {
                animation = anims[1];
                m_flipInverse = true;
            } else {
                animation = anims[0];
                m_flipInverse = false;
            }
        } else {
            m_flipInverse = false;
        }
        return animation;
    }

    @Override
    public void update(float delta, float deltaFish) {
        // Stays true unless the target, Sleep or CustomAnim branch claims the frame; if it stays
        // true, the unit falls back to idle.
        boolean isAction = true;
        super.update(delta, deltaFish);
        if (m_delete) return;
        m_timeSetAngle += delta;

        // While being removed, the unit fades by delta per second, so from full opacity it is
        // marked for deletion after 1 s.
        if (m_deleteProcess) {
            if (m_transparency > 0.0f)
                m_transparency -= delta;
            if (m_transparency <= 0.0f)
                m_delete = true;
        } else {
            float radiusUnit = m_body.getFixtureList().get(0).getShape().getRadius();
            // Holds the linear velocity, not a position. The unit counts as stopped when speed² ≤
            // 0.1·r², for example 0.025 when r = 0.5.
            Vector2 curPos = m_body.getLinearVelocity();
            float vel2 = curPos.len2();
            if ((m_body.getType() == BodyDef.BodyType.StaticBody) || vel2 <= radiusUnit * radiusUnit * 0.1f) {
                startDustEffect(false);
                if (m_target != null) {
                    Vector2 pos = m_body.getPosition();
                    TargetInfo info = m_target.getTargetInfo();
                    // The reach test adds 0.1·r to the steering stop distance, so work starts even
                    // if steering stopped a little short. Example: r = 0.5, range 1.2·r = 0.6,
                    // target radius 1, giving 1.65.
                    if (pos.sub(info.pos).len() < getAttackRange(radiusUnit) + info.radius + radiusUnit * 0.1f) {
                        isAction = false;
                        // Entering the requested work: the unit faces the target, switches state
                        // and picks the animation set and speed multiplier for that work.
                        if (curState != activeState) {
                            m_speedUpActive = 1.0f;
                            setAng(calcAngel());
                            setState(activeState);
                            if (curState == CurState.MiningFish && m_target.m_objType == Const.ObjType.FishingPlace) {
                                Customization.sound().playFx(SoundHelper.SoundId.SoundFishing);
                            }

                            Animation[] anims;
                            boolean loop = true;
                            switch (curState) {
                                case MiningWood:
                                    anims = m_animMiningWoods;
                                    m_speedUpActive = m_unitInfo.woodSpeed;
                                    break;
                                case Building:
                                    anims = (m_target.m_objType == Const.ObjType.Workbench ||
                                            m_target.m_objType == Const.ObjType.Bonfire ||
                                            m_target.m_objType == Const.ObjType.Axe) && m_animBuildingOld != null ?
                                                m_animBuildingOld : m_animBuilding;
                                    m_speedUpActive = m_unitInfo.craftSpeed;
                                    break;
                                case MiningOre:
                                case MiningGold:
                                case MiningWool:
                                    // MiningWool shares goldSpeed, and it uses the pickaxe
                                    // animations when the skeleton has no cut animations.
                                    m_speedUpActive = curState == CurState.MiningOre ?
                                            m_unitInfo.oreSpeed : m_unitInfo.goldSpeed;
                                    anims = curState == CurState.MiningWool && m_animMiningWool != null ?
                                            m_animMiningWool : m_animMiningGold;
                                    break;
                                case MiningDeer:
                                    loop = true;
                                    m_speedUpActive = 1.0f;
                                    anims = m_animMiningBow != null ? m_animMiningBow : m_animMiningGold;
                                    break;
                                case MiningFish:
                                    anims = m_animMiningFish;
                                    m_speedUpActive = m_unitInfo.fishingSpeed;
                                    break;
                                case WarmUpByFire:
                                    loop = true;
                                    anims = m_animIdles;
                                    break;
                                case PutResource:
                                case GetResource:
                                    anims = m_animCollectResource;
                                    loop = false;
                                    break;
                                default:
                                    anims = m_animIdles;
                                    m_speedUpActive = 1.0f;
                            }
                            // Only the set is stored here; the next block chooses the directional
                            // entry, and it repeats that choice whenever an "activate" re-aim
                            // changes the facing.
                            m_currentAnimationLoop = loop;
                            m_currentAnimationArr = anims;
                            flagSetAnimation = true;
                            // Drops any completion armed under the previous state.
                            m_activeAimCompleteObject = null;
                        }

                        if (flagSetAnimation) {
                            if (m_currentAnimationArr != null) {
                                flagSetAnimation = false;
                                setCurAnim(choiceAnim(m_currentAnimationArr), m_currentAnimationLoop);
                            }
                        }
                    }
                }
                // Sleep and CustomAnim apply without a target and keep the unit from going idle.
                if (activeState == CurState.Sleep) {
                    isAction = false;
                    if (curState != activeState) {
                        setState(CurState.Sleep);
                        setCurAnim(choiceAnim(m_animSleeping), true);
                    }
                }

                if (activeState == CurState.CustomAnim) {
                    isAction = false;
                    if (curState != activeState) {
                        setState(CurState.CustomAnim);
                        setCurAnim(choiceAnim(m_animCustom), true);
                    }
                }

                if (isAction) {
                    if (curState != CurState.Idle) {
                        setState(CurState.Idle);
                        setCurAnim(choiceAnim(m_animIdles), true);
                    }
                }
            } else {
                // While moving, facing follows the velocity direction at most every 0.3 s, and the
                // run variant is re-chosen to match.
                if (m_timeSetAngle > 0.3f) {
                    m_timeSetAngle = 0.0f;
                    setAng(curPos.angleDeg());
                    setCurAnim(choiceAnim(m_animRuns), true);
                }
                if (curState != CurState.Run) {
                    setState(CurState.Run);
                    setCurAnim(choiceAnim(m_animRuns), true);
                }
                // Dust shows only when boosted above 1.2 and speed² > 0.3·r².
                if (m_speedUp > 1.2f && vel2 > radiusUnit * radiusUnit * 0.3f)
                    startDustEffect(true);
                else
                    startDustEffect(false);
            }
            // Cleared every frame; only fishing turns it on, which keeps render from mirroring the
            // fishing pose.
            m_dontFlip = false;
            float deltaAnim;
            // Animation time scales with work speed, capped. Example: m_speedUpActive 1.5 and
            // m_speedUp 2 give 3, capped to 2.4, and freezing 0.5 then gives delta·1.2. Building
            // ignores boost and freezing. Run uses speed/4 clamped to 0.7–1.4, so a speed of 2
            // plays at 0.7.
            switch (curState) {
                case MiningWood:
                case MiningGold:
                case MiningOre:
                case MiningWool:
                case MiningDeer:
                    deltaAnim = delta * Math.min(2.4f, m_speedUpActive * m_speedUp) * m_speedUpFreezingValue;
                    break;
                case MiningFish:
                    m_dontFlip = true;
                    deltaAnim = delta * Math.min(2.4f, m_speedUpActive * m_speedUp) * m_speedUpFreezingValue;
                    break;
                case PutResource:
                case GetResource:
                    deltaAnim = delta * Math.min(2.0f, m_speedUpActive * m_speedUp * 0.7f) * m_speedUpFreezingValue;
                    break;
                case Building:
                    deltaAnim = delta * Math.min(2.4f, m_speedUpActive);
                    break;
                case Run:
                    deltaAnim = delta * Math.min(1.4f, Math.max(0.7f, curPos.len() / 4.0f));
                    break;
                default:
                    deltaAnim = delta * m_speedUpFreezingValue;
            }
            m_animationState.update(deltaAnim);
        }

        // Extra drawings such as the sleep icon keep updating during the fade-out.
        m_extendDrawObject.updateExtAll(delta);

        if (m_deleteProcess || (m_body.getType() == BodyDef.BodyType.StaticBody) ) return;

        // A copy, because the code below changes it before writing it back as the new velocity.
        Vector2 curPos = new Vector2(m_body.getLinearVelocity());

        if (m_target != null) {
            Vector2 pos = m_body.getPosition();
            TargetInfo targetInfo = m_target.getTargetInfo();
            Vector2 targetPos = targetInfo.pos;
            // Steering goal, starting at the target position; a path-finder point may replace it.
            Vector2 targPos = new Vector2(targetPos);

            float radiusUnit = m_body.getFixtureList().get(0).getShape().getRadius();

            // Steering stops at attack range plus target radius, which is slightly inside the
            // reach distance used above.
            isRunningComplete = (targetInfo.pos.sub(pos).len() <= (getAttackRange(radiusUnit) + targetInfo.radius));
            if (!isRunningComplete) {
                // Slow means speed² below half of max speed², which is under about 71% of max
                // speed.
                boolean velSmall = (curPos.len2() < getUnitMaxSpped() * getUnitMaxSpped() * 0.5f);

                if (velSmall) {
                    m_notMoveTime += delta;
                    // After 40 s of unbroken slow movement toward the target, the body is moved to
                    // a fixed point set by Const.WorkerFarPow relative to the world centre.
                    if (m_notMoveTime > 40.0f) {
                        m_notMoveTime = 0.0f;
                        //not moving for too long, teleport
                        m_body.setTransform(new Vector2((Const.WorldWidth * (Const.WorkerFarPow.x - 0.5f) ),
                                (Const.WorldHeight * (Const.WorkerFarPow.y - 0.5f))),        //teleport pos
                                m_body.getAngle());
                    }
                } else
                    m_notMoveTime = 0.0f;

                // Path mode alternates. While on, it lasts for the time left (4 s, or 8 s after
                // loop protection) and then sets a 2 s off timer. While off, that timer runs down
                // only during slow frames, and then path mode turns on for 4 s.
                if (m_calcPath) {
                    m_calcPathTime -= delta;
                    if (m_calcPathTime <= 0.0f) {
                        m_calcPathTime = 2.0f;
                        m_calcPath = false;
                    }
                } else {
                    if (velSmall) {
                        m_calcPathTime -= delta;
                        if (m_calcPathTime <= 0.0f) {
                            m_calcPathTime = 4.0f;
                            m_calcPath = true;
                        }
                    }
                }
                // Any touching contact switches path mode on at once for 4 s.
                if (!m_calcPath)
                    if (isContact()) {
                        m_calcPath = true;
                        m_calcPathTime = 4.0f;
                    }

                // Each m_oldDistCondition trigger adds 1 and every frame removes 0.05. Reaching
                // 3.5 forces 8 s of path mode; for example, four triggers within about ten frames
                // do this.
                if (m_oldDistCondition) {
                    m_oldDistCondition = false;
                    m_loopProtect += 1.0f;
                }

                if (m_loopProtect > 0.0f) {
                    m_loopProtect -= 0.05f;
                }
                if (m_loopProtect >= 3.5f) {
                    m_loopProtect = 0.0f;
                    m_calcPathTime = 8.0f;
                    m_calcPath = true;
                }

                //timer
                if (m_pathFinder != null && m_calcPath) {
                    // A query runs only when the wait has expired. On success the next wait is
                    // max(0.49 − max(0, speed² − 20), 0.25): speed² 20 gives 0.49, and 25 gives
                    // 0.25. On failure the wait stays 0, so it retries next frame, and the stored
                    // point is dropped.
                    if (m_pathFinderTime <= 0.0f) {
                        if (m_pathFinder.findPath(pos, targPos, m_playerId, m_target.m_playerId)) {
                            m_pathFinderTime = Math.max(0.49f - Math.max(0.0f, curPos.len2() - 20.0f), 0.25f);
                            m_pathFinderPos = new Vector2(targPos);
                        } else {
                            m_pathFinderTime = 0.0f;
                            m_pathFinderPos = null;
                        }
                    } else if (m_pathFinderPos != null)
                        targPos.set(m_pathFinderPos);
                }
                if (m_pathFinderTime > 0.0f)
                    m_pathFinderTime -= delta;

                // The desired velocity points at the goal with speed min(2·distance, max speed),
                // so the unit eases in; for example, 0.5 away gives a speed of 1.
                targPos.sub(pos);
                float factor = targPos.len() * 2.0f;
                targPos.nor();
                float speed = Math.min(factor, getUnitMaxSpped());
                targPos.scl(speed);

                // Moves only 10% of the way toward the desired velocity each frame, which smooths
                // turns and acceleration.
                targPos.sub(curPos).scl(0.1f);
                curPos.add(targPos);
            } else {
                m_notMoveTime = 0.0f;
                // In range, or with no target below, velocity decays to 10% or 30% per frame so
                // that the body settles.
                curPos.scl(0.1f);
            }
        } else {    //no target
            m_notMoveTime = 0.0f;
            curPos.scl(0.3f);
        }
        m_body.setLinearVelocity(curPos);
    }
    /**
     * The particle position is taken once from the bone, so the effect stays where the shears were
     * when it started.
     */
    private void startShearsEffect()
    {
        Bone shear1 = m_skeleton.findBone("shear1");
        if (shear1 != null) {
            Utils.Pair<ParticleEffect, Vector2> pair = new Utils.Pair<>();
            pair.fst = new ParticleEffect(Customization.getParticle("particle_wool"));
            pair.fst.scaleEffect(0.11f);
            pair.fst.start();
            pair.snd = new Vector2(shear1.getWorldX(), shear1.getWorldY());
            m_effects.add(pair);
        }
    }
    /**
     * Acts only when the state changes: start() runs on a switch to on, and allowCompletion() on a
     * switch to off lets live particles finish.
     */
    private void startDustEffect(boolean valueTo) {
        if (valueTo) {
            if (!m_flagDust) {
                m_flagDust = true;
                m_particleEffect.start();
            }
        } else {
            if (m_flagDust) {
                m_flagDust = false;
                m_particleEffect.allowCompletion();
            }
        }
    }

    /**
     * A finished pickup or drop-off returns the unit to idle and releases its target. Building
     * returns to idle only once the target reports it is built. Other work keeps looping.
     */
    protected void activeAimComplete(BaseObject object) {
        switch (curState) {
            case GetResource:
            case PutResource:
                activeState = CurState.Idle;
                setTarget(null);
                break;
            case Building:
                if (m_target != null && m_target.isBuildComplete())
                    activeState = CurState.Idle;
                break;
        }
    }

    /**
     * Chooses sounds from the target type and activeState. The checks are independent, so more
     * than one can play for the same event.
     */
    protected void soundActivateStart(BaseObject object) {
        if (object.m_objType == Const.ObjType.Tree) {
            Customization.sound().playFxRandom(SoundHelper.SoundGroupId.SWood, null);
        }
        if (activeState == CurState.MiningDeer) {
            Customization.sound().playFx(SoundHelper.SoundId.SoundArrow2);
        }
        if (object.m_objType == Const.ObjType.GoldPlace || object.m_objType == Const.ObjType.OrePlace) {
            // On a gold or ore place, wool work plays the shears sound instead of the gold group.
            if (activeState == CurState.MiningWool)
                Customization.sound().playFx(SoundHelper.SoundId.SoundShears);
            else
                Customization.sound().playFxRandom(SoundHelper.SoundGroupId.SGold, null);
        }
        if (activeState == CurState.PutResource || activeState == CurState.GetResource) {
            if (object.m_objType == Const.ObjType.Bush || object.m_objType == Const.ObjType.Farm) {
                Customization.sound().playFx(SoundHelper.SoundId.SoundBushGet);
            } else if (object.m_objType == Const.ObjType.WoodStorage) {
                Customization.sound().playFx(SoundHelper.SoundId.SoundResourceWood);
            } else {
                Customization.sound().playFx(SoundHelper.SoundId.SoundResource);
            }
        }
    }

    protected float getAttackInterval() { return 0.5f; }

    /**
     * Range is measured in unit radii. When the requested work is MiningDeer, the approach stops
     * at 29·r but shooting goes on up to 40·r; for r = 0.2 that is 5.8 and 8.
     */
    protected float getAttackRange(float radiusUnit) {
        float range = 1.2f;
        if (activeState == CurState.MiningDeer)
            range = curState == CurState.MiningDeer ? 40.0f : 29.0f;
        return range * radiusUnit;
    }

    /**
     * Max speed is moveSpeed · max(0.9·m_speedUp, 1) · runSpeed · freezing, capped at 2.5 and then
     * ×4, so never above 10. Example: 1 · 1.8 · 1 · 1 gives 7.2.
     */
    protected float getUnitMaxSpped() {
        return Math.min(2.5f, m_unitInfo.moveSpeed * Math.max(m_speedUp * 0.9f, 1.0f) * m_globalSkill.runSpeed * m_speedUpFreezingValue) * 4.0f;
    }

    /**
     * Skips any object for which enemyTeamId(m_teamId) is false.
     */
    protected boolean skipTarget(BaseObject object) {
        return !object.enemyTeamId(m_teamId);
    }

    public boolean isFly() { return false; }

    @Override
    public void render(Batch batch, SkeletonRenderer renderer, float deltaTime) {
        if (m_delete)
            return;

        Vector2 pos = m_body.getPosition();

        Color color = m_skeleton.getColor();

        // Dust keeps drawing after it is switched off until its last particles are gone.
        if (m_flagDust || !m_particleEffect.isComplete()) {
            m_particleEffect.setPosition(pos.x, pos.y);
            m_particleEffect.draw(batch, deltaTime);
        }

        // Selection dims red and green to 0.7 and keeps blue, and alpha follows m_transparency
        // during the fade.
        if ((m_transparency < 1.0f) || m_select) {
            color.set(m_select ? 0.7f : 1.0f,
                    m_select ? 0.7f : 1.0f,
                    color.b,
                    m_transparency);
        }else {
            color.set(1.0f, 1.0f, 1.0f,1.0f);
        }

        m_skeleton.setPosition(pos.x, pos.y);

        // The animation is applied and the root flip set before updateWorldTransform, so the bone
        // positions used for the bags are current.
        m_animationState.apply(m_skeleton);
        Bone bone = m_skeleton.getRootBone();

        // Normally the unit faces right for angles ≤ 92 or ≥ 268 and is mirrored otherwise;
        // m_flipInverse reverses this. Example: 180 without inverse gives −1.
        if (m_dontFlip)
            bone.setScaleX(1.0f);
        else {
            bone.setScaleX(((!m_flipInverse && (m_angleVirtual <= 92 || m_angleVirtual >= 268)) ||
                            (m_flipInverse && m_angleVirtual > 92 && m_angleVirtual < 268)) ? 1.0f : -1.0f);
        }

        m_skeleton.updateWorldTransform();

        if (m_notFreezingValue < 1.0f) {
            batch.setShader(shaderProgram);
            // Freeze strength is (1 − m_notFreezingValue)·1.42, so 0.5 gives 0.71. It stays bound
            // until the matching reset after the particles.
            shaderProgram.setUniformf("u_freeze", (1.0f - m_notFreezingValue) * 1.42f);
        }

        // When false, the bag is drawn at the down bone beneath the skeleton; when true, at the up
        // bone above it. Fishing swaps the two.
        boolean flagInverse = m_bagInverse ? !m_flipInverse : m_flipInverse;
        if (m_bagResPos && m_bagResCount > 0 && !flagInverse && m_bagBoneResDown != null) {
            float hX = m_bagResSize.x * 0.5f;
            float hY = m_bagResSize.y * 0.5f;
            // m_bagResCount chooses frame count−1, so 3 draws the third frame. A count above the
            // list size, or a type with no frames, fails here. Rotation turns 180° when the root
            // is mirrored.
            batch.draw(m_bagResTex.get(m_bagResType).get(m_bagResCount - 1),
                    m_bagBoneResDown.getWorldX() - hX, m_bagBoneResDown.getWorldY() - hY,
                    hX, hY,
                    m_bagResSize.x, m_bagResSize.y,
                    m_bagBoneResDown.getScaleX(),
                    m_bagBoneResDown.getScaleY(),
                    m_bagBoneResDown.getWorldRotationX() - (bone.getScaleX() < 0.0f ? 180.0f : 0.0f));
        }
        renderer.draw(batch, m_skeleton);
        if (m_bagResPos && m_bagResCount > 0 && flagInverse && m_bagBoneResUp != null) {
            float hX = m_bagResSize.x * 0.5f;
            float hY = m_bagResSize.y * 0.5f;
            batch.draw(m_bagResTex.get(m_bagResType).get(m_bagResCount - 1),
                    m_bagBoneResUp.getWorldX() - hX, m_bagBoneResUp.getWorldY() - hY,
                    hX, hY,
                    m_bagResSize.x, m_bagResSize.y,
                    m_bagBoneResUp.getScaleX(),
                    m_bagBoneResUp.getScaleY(),
                    m_bagBoneResUp.getWorldRotationX() - (bone.getScaleX() < 0 ? 180.0f : 0.0f));
        }

        renderParticle(batch, deltaTime, m_effects);

        if (m_notFreezingValue < 1.0f) {
            batch.setShader(null);
        }

        // Adds the sleep icon under key 0 once, and marks it for deletion as soon as the unit
        // leaves Sleep.
        if (curState == CurState.Sleep) {
            if (!m_extendDrawObject.m_extDraw.containsKey(0)) {
                m_extendDrawObject.addExtDraw(0, "sleep", new Vector2(0.0f, -1.15f), null, true);
            }
        } else {
            if (m_extendDrawObject.m_extDraw.containsKey(0)) {
                m_extendDrawObject.m_extDraw.get(0).m_delete = true;
            }
        }
    }

    @Override
    public void renderNoLight(Batch batch, SkeletonRenderer renderer)
    {
        m_extendDrawObject.renderExtAll(batch, renderer);
     }

    /**
     * Uses the iterator so that finished effects can be removed during the loop.
     */
    private void renderParticle(Batch batch, float deltaTime, ArrayList<Utils.Pair<ParticleEffect, Vector2> > effects) {
        Iterator<Utils.Pair<ParticleEffect, Vector2> > it = effects.iterator();
        while (it.hasNext()) {
            Utils.Pair<ParticleEffect, Vector2> pair = it.next();
            if (pair.fst.isComplete()) {
                pair.fst.dispose();
                it.remove();
            } else {
                pair.fst.setPosition(pair.snd.x, pair.snd.y);
                pair.fst.draw(batch, deltaTime);
            }
        }
    }

    /**
     * When the unit has tribalLeaderSkill above 1, each real state change is also copied to the
     * global leaderState.
     */
    private void setState(CurState newState) {
        if (curState != newState) {
            curState = newState;
            if (m_unitInfo != null && m_unitInfo.tribalLeaderSkill > 1.0f) {
                m_globalSkill.leaderState = curState;
            }
        }
    }

    /**
     * Angle in degrees from this unit to its target. It needs a non-null m_target.
     */
    protected float calcAngel() {
        TargetInfo tgInfo = m_target.getTargetInfo();
        return (tgInfo.pos.sub(m_body.getPosition())).angleDeg();
    }
    protected void activateComplete(BaseObject object) {}
    protected void soundDieStart() {}
    protected void setAngle(int angle) {}

    /**
     * Keeps the whole-degree part modulo 360, so 359.7 gives 359 and 360 gives 0. The body turns
     * only if the radians differ by more than 0.01. It returns true only when the whole-degree
     * facing changed, but the setAngle hook runs every time.
     */
    protected boolean setAng(float angle) {
        boolean changeAngle = false;
        int angle2 = ((int)angle) % 360;
        if (m_angleVirtual != angle2) {
            m_angleVirtual = angle2;
            float angleR = (float)(angle / 180.0f * Math.PI);
            if (Math.abs(angleR - m_body.getAngle()) > 0.01f) {
                m_body.setTransform(m_body.getPosition(), angleR);
            }
            changeAngle = true;
        }
        setAngle(angle2);
        return changeAngle;
    }

    @Override
    public void removeTarget(BaseObject target) { if (m_target == target) setTarget(null); }

    /**
     * Keeps the targets' busy counts balanced by releasing the old target and claiming the new
     * one. It also zeroes the path timer, so the path query for a new target runs at once.
     */
    protected void setTarget(BaseObject object) {
        if (m_target != object) {
            if (m_target != null)
                m_target.remBusy();
            m_target = object;
            m_pathFinderTime = 0.0f;
            if (m_target != null)
                m_target.addBusy();
        }
    }
}
