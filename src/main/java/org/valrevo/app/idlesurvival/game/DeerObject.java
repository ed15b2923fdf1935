/*
 * Models a wandering, harvestable animal built on a Spine skeleton and a dynamic Box2D body.
 * create takes the spawn point and a list of destinations from units with particular player ids.
 * update then alternates between steering toward one of those destinations, with throttled
 * path-finding requests, and damping the body to a stop. It also picks run, idle or die animations
 * from the body's velocity. render tints the skeleton for hit flashes, selection and fading, and
 * mirrors it by heading. Harvesting through getValue or setDie starts a fade-out that ends with
 * m_delete set, after which update and render return immediately.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.ArrayList;

import org.valrevo.app.Customization;
import org.valrevo.utils.SoundHelper;
import org.valrevo.utils.Utils;

public class DeerObject extends BaseObject {
    protected final Animation[] m_animDie;
    protected final Animation[] m_animIdles;
    protected final Animation[] m_animRuns;
    protected ExtendDrawObject m_extendDrawObject;
    /**
     * Shared id counter. Each new deer takes the current value and the constructor wraps it back,
     * so ids cycle through 1700 to 1799.
     */
    private static int m_id = 1700;

    /**
     * State whose animation is currently playing. activeState is the requested state, which only
     * setDie raises to Die. update applies it once the body is no longer moving.
     */
    private CurState curState;
    protected CurState activeState;
    protected boolean isRunningComplete;

    private float m_timeFindTarget;
    private Vector2 m_posTarget;

    /**
     * Reference count kept by addBusy and remBusy. m_busy is true while the count is 1 or more.
     */
    private boolean m_busy;
    private int m_busyCount;

    private final ArrayList<BaseObject> m_unit;
    private final PathFinder m_pathFinder;
    /**
     * Countdown until the next findPath request, and the target that request was made for. Between
     * requests, steering aims at the stored copy.
     */
    private float m_pathFinderTime;
    private Vector2 m_pathFinderPos;

    /**
     * Seconds of hit flash remaining. render lowers green and blue by this amount, so the deer is
     * tinted red while it is above zero.
     */
    private float m_flashEffectCounter;

    private float m_timeSetAngle;
    private int m_angleVirtual;

    private Animation m_currentAnimation;
    private boolean m_flipInverse;
    private boolean m_flipEnable;
    private boolean m_flipForce;

    private int m_posTargetIndex;
    /**
     * Candidate destinations. m_posTargetIndex picks the next one, chosen at random from 0 to
     * length - 1 inclusive, so the array must not be empty.
     */
    private final Vector2[] m_posTargetOrig;

    private int m_foodCount;

    public DeerObject(Vector2 pos, Vector2[] posTargetOrig, World world, Ground ground, PathFinder pathFinder, ArrayList<BaseObject> unit, int foodCount) {
        super(m_id++, Const.ObjType.Deer, world, ground, -1);
        // Runs after the super call has already consumed the id, so after id 1799 the counter
        // resets to 1700.
        if (m_id >= 1800)
        {
            m_id = 1700;
        }

        m_flashEffectCounter = 0.0f;
        m_foodCount = foodCount;
        m_posTargetOrig = posTargetOrig;
        m_posTargetIndex = MathUtils.random(m_posTargetOrig.length - 1);

        m_unit = unit;
        m_pathFinder = pathFinder;
        m_pathFinderTime = 0;
        m_timeSetAngle = 0;
        m_angleVirtual = 0;
        m_posTarget = null;
        m_flipEnable = true;
        m_flipForce = false;
        m_flipInverse = false;

        String skeletonName = Customization.getCurLocation() == 4 ? "monster" : "deer";
        createBody(skeletonName, pos, new Vector2(0.5f, 0.2f), 0.22f, BodyDef.BodyType.DynamicBody, false);

        SkeletonData skeletonData = m_skeleton.getData();

        m_animDie = new Animation[1];
        m_animDie[0] = skeletonData.findAnimation("die");
        m_animIdles = new Animation[1];
        m_animIdles[0] = skeletonData.findAnimation("idle");
        m_animRuns = new Animation[1];
        m_animRuns[0] = skeletonData.findAnimation("run");

        m_animationState.getData().setDefaultMix(0.3f);
        m_animationState.setAnimation(0, m_animIdles[0], true);

        curState = CurState.Idle;
        activeState = CurState.Idle;

        m_extendDrawObject = new ExtendDrawObject(this);
    }

    public static BaseObject create(World world, Ground ground, PathFinder pathFinder, ArrayList<BaseObject> unit, int foodCount) {
        ArrayList<Vector2> posTargetOrig = new ArrayList<>();
        Vector2 posTargetMain = new Vector2();

        // If several units have id 153, the last one wins. With none, posTargetMain stays at (0,
        // 0) and becomes (0.5, 0.5) after the scaling below. Units 154 to 159 each add a copy of
        // their body position as a destination.
        for(BaseObject obj : unit)
        {
            if (obj.m_playerId == 153)
            {
                posTargetMain.set(obj.m_body.getPosition());
            }
            if (obj.m_playerId >= 154 && obj.m_playerId <= 159)
            {
                posTargetOrig.add(new Vector2(obj.m_body.getPosition()));
            }
        }

        // Maps the world position into 0 to 1 fractions of the world size before it is passed as
        // the spawn position. For example, x = 0 becomes 0.5.
        posTargetMain.x = posTargetMain.x / Const.WorldWidth + 0.5f;
        posTargetMain.y = posTargetMain.y / Const.WorldHeight + 0.5f;

        return new DeerObject(posTargetMain, posTargetOrig.toArray(new Vector2[0]), world, ground, pathFinder, unit, foodCount);
    }

    protected void flipTexture()
    {
        // Flips the region horizontally when the heading points roughly left (91 to 268 degrees)
        // and flipping is enabled, or whenever it is forced.
        if ((m_angleVirtual >= 91 && m_angleVirtual < 269 && m_flipEnable) || m_flipForce)
        {
            m_textureRegion.flip(true, false);
        }
    }

    private Animation choiceAnim(Animation[] anims)
    {
        // Takes a second, alternative animation for headings of 6 to 174 degrees and marks it as
        // pre-mirrored. Every array in this class holds one animation, so here it always returns
        // anims[0] and clears m_flipInverse.
        Animation anim = anims[0];
        if (anims.length >= 2)
        {
            if (m_angleVirtual > 5 && m_angleVirtual < 175)
            {
                anim = anims[1];
                m_flipInverse = true;
            }
            else
            {
                m_flipInverse = false;
            }
        }
        else
        {
            m_flipInverse = false;
        }
        return anim;
    }

    @Override
    public void render(Batch batch, SkeletonRenderer skeletonRenderer, float delta) {
        if (m_delete)
        {
            return;
        }

        m_flashEffectCounter = Math.max(0, m_flashEffectCounter - delta);

        Vector2 pos = m_body.getPosition();

        Color skelColor = m_skeleton.getColor();

        // The flash amount drives green and blue down. With m_flashEffectCounter at 0.6 the colour
        // is (1, 0.4, 0.4). Selection overrides red and green to 0.7, and transparency goes into
        // alpha.
        float rgt = 1.0f - m_flashEffectCounter;
        if (m_transparency < 1.0f || m_select)
        {
            float r = 1.0f;
            if (m_select)
            {
                r = 0.7f;
            }
            float g = skelColor.g;
            if (!m_select)
            {
                g = rgt;
            }
            else
            {
                g = 0.7f;
            }

            skelColor.set(r, g, rgt, m_transparency);
        }
        else
        {
            {
                skelColor.set(1.0f, rgt, rgt, 1.0f);
            }
        }

        m_skeleton.setPosition(pos.x, pos.y);
        m_animationState.apply(m_skeleton);

        Bone root = m_skeleton.getRootBone();
        // Mirrors the skeleton by setting root scale X to -1 for headings of 93 to 267 degrees.
        // m_flipInverse reverses this for a pre-mirrored animation.
        if (m_angleVirtual > 92 && m_angleVirtual < 268)
        {
            root.setScaleX(m_flipInverse ? 1 : -1);
        }
        else
        {
            root.setScaleX(m_flipInverse ? -1 : 1);
        }
        m_skeleton.updateWorldTransform();

        skeletonRenderer.draw(batch, m_skeleton);
    }


    @Override
    public void renderNoLight(Batch batch, SkeletonRenderer skeletonRenderer) {
        m_extendDrawObject.renderExtAll(batch, skeletonRenderer);
    }

    protected void setAng(float ang)
    {
        // Truncates to a whole degree before taking the remainder, so 359.7 becomes 359. The body
        // is rotated only when that whole-degree heading changes and the radian angle differs by
        // more than 0.01.
        int angletVirtual = (int)ang % 360;
        if (m_angleVirtual != angletVirtual)
        {
            m_angleVirtual = angletVirtual;

            float radian = (float)(ang / 180.0f * Math.PI);
            if (Math.abs(radian - m_body.getAngle()) > 0.01f)
            {
                m_body.setTransform(m_body.getPosition(), radian);
            }
        }
    }

    @Override
    public void update(float delta, float turnTime) {
        if (m_delete)
        {
            return;
        }

        m_extendDrawObject.updateExtAll(delta);
        m_timeSetAngle += delta;

        if (m_deleteProcess)
        {
            // The fade speeds up as the deer grows more transparent. At full opacity with delta
            // 0.016 it loses 0.0032. Reaching 0 sets m_delete, which stops all later updates and
            // drawing.
            m_transparency = Math.max(0, m_transparency - (1.0f - m_transparency) * delta * 0.5f - 0.2f * delta);
            if (m_transparency <= 0.0f)
            {
                m_delete = true;
            }
        }

        Array<Fixture> fixtures = m_body.getFixtureList();

        float radius = fixtures.get(0).getShape().getRadius();

        boolean isIdle = true;

        Vector2 vel = m_body.getLinearVelocity();
        float len = vel.len2();
        // Counts as moving when speed exceeds about 0.316 times the fixture radius, because
        // squared speed is compared with 0.1 times the squared radius. A dying deer is always
        // treated as idle, so it can fall through to the die animation.
        if (!m_deleteProcess && len > radius * radius * 0.1f)
        {
            // Heading and the chosen run animation are refreshed at most every 0.3 seconds, which
            // keeps them from jittering with small velocity changes.
            if (m_timeSetAngle > 0.3f)
            {
                m_timeSetAngle = 0;
                setAng(vel.angleDeg());

                Animation anim = choiceAnim(m_animRuns);
                if (m_currentAnimation != anim)
                {
                    m_currentAnimation = anim;
                    m_animationState.setAnimation(0, anim, true);
                }
            }


            isIdle = false;
            if (curState != CurState.Run)
            {
                curState = CurState.Run;
                m_currentAnimation = choiceAnim(m_animRuns);
                m_animationState.setAnimation(0, m_currentAnimation, true);
            }
        }

        if (isIdle)
        {
            if (activeState == CurState.Die)
            {
                // The die animation is set once and does not loop. The curState check prevents it
                // from restarting every frame.
                if (curState != activeState)
                {
                    curState = activeState;
                    m_animationState.setAnimation(0, choiceAnim(m_animDie), false);
                }
            }
            else
            {
                if (curState != CurState.Idle)
                {
                    curState = CurState.Idle;
                    m_animationState.setAnimation(0, choiceAnim(m_animIdles), true);
                }
            }
        }

        float dtm = delta;
        if (curState == CurState.Run)
        {
            // Running animation speed follows body speed divided by 3.2, clamped to 0.7 to 1.6. A
            // speed of 3.2 plays at normal rate, 1 plays at 0.7, and 6 plays at 1.6.
            dtm = Math.min(1.6f, Math.max(0.7f, vel.len() / 3.2f)) * delta;
        }
        m_animationState.update(dtm);
        // Once the current track completes, the requested state falls back to Idle unless the deer
        // is dying, so Die is never reset.
        if (m_animationState.getCurrent(0).isComplete() && !m_deleteProcess && activeState != CurState.Idle)
        {
            activeState = CurState.Idle;
        }

        Vector2 move = new Vector2(m_body.getLinearVelocity());
        if (m_posTarget != null)
        {
            Vector2 curPos = m_body.getPosition();
            Vector2 target = new Vector2(m_posTarget);

            Vector2 path = new Vector2(target).sub(curPos);
            float len1 = path.len();

            float radius1 = m_body.getFixtureList().get(0).getShape().getRadius();
            // Arrival radius is the fixture radius plus getAttackRange, which totals 2.2 times the
            // radius.
            isRunningComplete = len1 <= radius1 + getAttackRange(radius1);

            if (!isRunningComplete)
            {
                if (m_pathFinder != null)
                {
                    // Requests a path at most once every 0.21 seconds and records the target that
                    // request was made for.
                    if (m_pathFinderTime <= 0)
                    {
                        m_pathFinderTime = 0.210f;
                        m_pathFinder.findPath(curPos, target, m_playerId, m_playerId);
                        m_pathFinderPos = new Vector2(target);
                    }
                    else
                    {
                        target = new Vector2(m_pathFinderPos);
                    }
                }

                if (m_pathFinderTime > 0)
                {
                    m_pathFinderTime -= delta;
                }

                target.sub(curPos);

                // Desired speed is twice the remaining distance, capped at getUnitMaxSpeed. A
                // distance of 1 gives 2, and a distance of 5 gives 3. The velocity then moves 10
                // percent of the way toward that desired velocity each frame.
                float speedScl = target.len() * 2.0f;

                target.nor();

                target.scl(Math.min(speedScl, getUnitMaxSpeed()));
                target.sub(move).scl(0.1f);
                move.add(target);
            }
            else
            {
                // On arrival the velocity drops to 10 percent and a new destination index is
                // drawn. m_posTarget is cleared, so the wander timer below sets the next target.
                move.scl(0.1f);

                m_posTargetIndex = MathUtils.random(m_posTargetOrig.length - 1);
                m_posTarget = null;
            }
        }
        else
        {
            // With no target, 70 percent of the velocity is removed each frame, so the deer slows
            // to a stop.
            move.scl(0.3f);
        }
        m_body.setLinearVelocity(move);

        if (m_deleteProcess)
        {
            return;
        }

        m_timeFindTarget += delta;

        // alternate between walking to a target and resting for a random pause
        if (m_timeFindTarget >= 1.0f)
        {
            m_timeFindTarget -= 1.0f;
            if (m_posTarget == null)
            {
                m_posTarget = m_posTargetOrig[m_posTargetIndex];
                // After a target is set, the timer sits 5 to 11 below zero, so the target is held
                // for 6 to 12 seconds unless reached sooner. The next tick then clears it, and one
                // second later a new target is taken.
                m_timeFindTarget -= 5.0 + Math.random() * 6.0;
            }
            else
            {
                m_posTarget = null;
            }
        }
    }

    @Override
    public Utils.Pair<Const.ObjType, Integer> getValue(int selType, Const.ObjType workerType, BaseObject worker)
    {
        // Harvesting kills the deer and frees the worker, which must be a WorkerObject. The reward
        // is m_foodCount units of Food.
        setDie();

        if (worker != null)
        {
            ((WorkerObject) worker).setTarget(null);
        }

        return new Utils.Pair<>(Const.ObjType.Food, m_foodCount);
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    public void setDie()
    {
        Customization.sound().playFx(SoundHelper.SoundId.SoundDieHard);

        // Setting m_deleteProcess starts the fade in update and stops wandering. Passing 0 to
        // checkBarAndSet fades out the health bar if one is shown.
        activeState = CurState.Die;
        m_deleteProcess = true;
        m_posTarget = null;
        checkBarAndSet(0);
    }

    private void checkBarAndSet(float value)
    {
        // The three bar sprites (keys 0 to 2) are created only for a positive value, 0.7 units
        // above the body centre. Key 0 is what marks the bar as present.
        if (!m_extendDrawObject.m_extDraw.containsKey(0) && value > 0)
        {
            m_extendDrawObject.addExtDraw(0, "static_game", "hp_bar_bg", new Vector2(0, 0.7f), ExtDraw.Anchor.BodyCenter, false);
            m_extendDrawObject.addExtDraw(1, "static_game", "hp_bar_bg_fill", new Vector2(0, 0.7f), ExtDraw.Anchor.BodyCenter, false);
            m_extendDrawObject.addExtDraw(2, "static_game", "hp_bar_border", new Vector2(0, 0.7f), ExtDraw.Anchor.BodyCenter, false);
        }

        if (m_extendDrawObject.m_extDraw.containsKey(0))
        {
            // The fill sprite's width is the value clamped to 0 to 1, so a life of 0.5 draws a
            // half bar.
            m_extendDrawObject.m_extDraw.get(1).m_texWidth = MathUtils.clamp(value, 0, 1);
            // At 0 or below, all three sprites start a 0.4 second fade. Checking key 0's
            // m_deleteProcess keeps this from starting twice.
            if (value <= 0 && !m_extendDrawObject.m_extDraw.get(0).m_deleteProcess)
            {
                m_extendDrawObject.m_extDraw.get(0).setDeleteProcess(0.4f, 0);
                m_extendDrawObject.m_extDraw.get(1).setDeleteProcess(0.4f, 0);
                m_extendDrawObject.m_extDraw.get(2).setDeleteProcess(0.4f, 0);
            }
        }
    }

    public void setLife(float life)
    {
        // The bar is left alone while dying, but every hit restarts the 0.6 second red flash drawn
        // in render.
        if (!m_deleteProcess)
        {
            checkBarAndSet(life);
        }

        m_flashEffectCounter = 0.6f;
    }

    @Override
    public void addBusy()
    {
        m_busyCount++;

        if (!m_busy && (m_busyCount >= 1))
        {
            m_busy = true;
        }
    }

    @Override
    public void remBusy()
    {
        m_busyCount--;

        if (m_busy && (m_busyCount < 1)) {
            m_busy = false;
        }
    }

    @Override
    public boolean isBusy(boolean isWorker)
    {
        return m_busy;
    }

    /**
     * Extra reach beyond the fixture radius that still counts as arrival at a destination.
     */
    protected float getAttackRange(float radius)
    {
        return radius * 1.2f;
    }

    /**
     * Upper bound on the desired steering speed used in update.
     */
    protected float getUnitMaxSpeed()
    {
        return 3.0f;
    }

    enum CurState
    {
        Idle,
        Run,
        Die
    }
}
