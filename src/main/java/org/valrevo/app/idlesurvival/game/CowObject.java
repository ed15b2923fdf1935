/*
 * Drives a cow creature on the Box2D world. update turns the body's velocity into idle or run
 * Spine animations, steers toward a target taken from the shared unit list, and starts a fade-out
 * once the cow reaches it. Targets are picked on a timer from units whose player id is 152 and are
 * held until the next timer tick, and steering follows PathFinder waypoints refreshed at most
 * every 0.21 seconds. render applies the animation, mirrors the skeleton by heading and reports
 * the position to the CowCallback each frame, and dispose reports completion through the same
 * callback.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.ArrayList;

import org.valrevo.app.Customization;
import org.valrevo.utils.SoundHelper;
import org.valrevo.utils.Utils;

public class CowObject extends BaseObject {

    private final PathFinder m_pathFinder;
    /**
     * Only read here: update scans it for a unit with player id 152.
     */
    private final ArrayList<BaseObject> m_unit;
    private CowCallback m_cowCallback;
    private float m_timeFindTarget;

    /**
     * Heading in whole degrees as last stored by setAng; render and choiceAnim use it to choose
     * mirroring.
     */
    private int m_angleVirtual;
    private float m_timeSetAngle;
    /**
     * Countdown to the next path query; while it is positive, the cached waypoint m_pathFinderPos
     * is reused.
     */
    private float m_pathFinderTime;
    private Vector2 m_pathFinderPos;
    private boolean m_soundEnable = true;
    /**
     * Set on every frame that has a target; true once the cow is within attack range plus the
     * target's radius.
     */
    protected boolean isRunningComplete;
    protected BaseObject m_target;

    enum CurState {
        Idle, Run
    }
    private com.esotericsoftware.spine.Animation m_currentAnimation;
    /**
     * Reverses the horizontal mirroring in render; only choiceAnim sets it true, and only when an
     * animation array has a second entry.
     */
    private boolean m_flipInverse;

    protected Skeleton m_skeleton;
    private CurState curState;
    private AnimationState m_animationState;
    protected com.esotericsoftware.spine.Animation[] m_animIdles;
    protected com.esotericsoftware.spine.Animation[] m_animRuns;

    /**
     * Wraps a single named event at time pos into the list form that Utils.addEvent takes for the
     * given animation.
     */
    protected void addEvent(String name, float pos, SkeletonData skData, Animation anim) {
        ArrayList<Utils.Pair<String, Float>> m_dataEvents = new ArrayList<>();
        m_dataEvents.add(new Utils.Pair<>(name, pos));
        Utils.addEvent(m_dataEvents, skData, anim);
    }

    /**
     * Does nothing when either named animation is missing from the skeleton data, so a mix can be
     * declared for animations a skeleton may lack.
     */
    void setMix(AnimationStateData data, String from, String to, float timeTransition) {
        com.esotericsoftware.spine.Animation f1 = data.getSkeletonData().findAnimation(from);
        com.esotericsoftware.spine.Animation f2 = data.getSkeletonData().findAnimation(to);
        if (f1 == null || f2 == null)
            return;

        data.setMix(f1, f2, timeTransition);
    }

    public interface CowCallback {
        void moveCow(Vector2 angle);
        void completeCow();
    }

    public CowObject(Vector2 start, World world, Ground ground, CowCallback callback, PathFinder pathFinder, ArrayList<BaseObject> unit) {
        // Uses the fixed player id 1501, the Cow object type and level -1.
        super(1501, Const.ObjType.Cow, world, ground, -1);
        m_cowCallback = callback;
        m_unit = unit;
        m_pathFinder = pathFinder;

        m_pathFinderTime = 0;
        m_timeSetAngle = 0;
        m_angleVirtual = 0;
        m_target = null;
        m_flipInverse = false;

        //spine data
        SkeletonData skData = Customization.res().getSkeleton("cow");
        m_textureRegion = null;
        m_skeleton = new Skeleton(skData);

        //resize
        float scaleRes = m_ground.getScaledSize()*0.35f;
        m_size = new Vector2( skData.getWidth()*scaleRes, skData.getHeight()*scaleRes );
        m_skeleton.setScale(scaleRes, scaleRes);

        //create state data
        AnimationStateData animStateData = new AnimationStateData(skData);

        m_animationState = new AnimationState(animStateData);
        {
            // Each array holds one animation, so choiceAnim always picks index 0 and leaves
            // m_flipInverse false.
            m_animIdles = new com.esotericsoftware.spine.Animation[] {
                    skData.findAnimation("idle"),
            };
            m_animRuns = new com.esotericsoftware.spine.Animation[] {
                    skData.findAnimation("run"),
            };
        }

        m_animationState.setAnimation(0, m_animIdles[0], true);
        createBody(start, new Vector2(0.5f, 0.5f), 0.12f, BodyDef.BodyType.DynamicBody, null);
        setAng(0);

        // Switches between idle and run blend over 0.3 seconds unless a specific mix is set.
        m_animationState.getData().setDefaultMix(0.3f);
        createFixtureDef(0, 0f, 0.9f, true, false);
        // Density is raised after the fixture exists, so resetMassData must follow for the body's
        // mass to reflect it.
        m_body.getFixtureList().get(0).setDensity(250f);
        m_body.resetMassData();
    }

    public static BaseObject create(World world, Ground ground, CowCallback callback, PathFinder pathFinder, ArrayList<BaseObject> unit) {

        // Every cow spawns at the same fixed world position.
        Vector2 pos = new Vector2(-0.11f, 1.1f);

        return new CowObject(pos, world, ground, callback, pathFinder, unit);
    }

    /**
     * Picks the second animation for headings strictly between 5 and 175 degrees and marks the
     * flip as inverted. With a single entry it falls back to index 0 and no inversion.
     */
    private com.esotericsoftware.spine.Animation choiceAnim(com.esotericsoftware.spine.Animation[] anims) {
        com.esotericsoftware.spine.Animation res = anims[0];
        if (anims.length>=2) {
            if ((m_angleVirtual > 5) && (m_angleVirtual < 175)) {
                res = anims[1];
                m_flipInverse = true;
            } else
                m_flipInverse = false;
        } else
            m_flipInverse = false;
        return res;
    }

    public void update(float deltaTime, float timeCamZoom) {
        if (m_delete)
            return;

        //refresh animation
        if (m_deleteProcess) {
            // Fades at 0.9 alpha per second, so a fully opaque cow vanishes after about 1.1
            // seconds and is then marked deleted.
            m_transparency = Math.max(0, m_transparency - (deltaTime * 0.9f));
            if (m_transparency <= 0)
                m_delete = true;
        }
        else {
            float radius = m_body.getFixtureList().get(0).getShape().getRadius();
            Vector2 vel = m_body.getLinearVelocity();
            float lenVel2 = vel.len2();
            // Counts as idle when the body is static or its speed is below about 0.32 of its
            // radius, because squared speed is compared with 0.1 times the squared radius.
            if ((m_body.getType() == BodyDef.BodyType.StaticBody) || (lenVel2 <= (radius * radius * 0.1f))) {
                if (curState != CurState.Idle) {
                    curState = CurState.Idle;
                    m_animationState.setAnimation(0, choiceAnim(m_animIdles), true);
                }
            } else {

                //apply animation
                com.esotericsoftware.spine.Animation anim;
                m_timeSetAngle += deltaTime;
                // Heading and run variant are refreshed at most about three times a second, driven
                // by the 0.3 second timer.
                if (m_timeSetAngle > 0.3f) {
                    m_timeSetAngle = 0;
                    setAng(vel.angleDeg());
                    anim = choiceAnim(m_animRuns);
                    if (m_currentAnimation != anim) {
                        m_currentAnimation = anim;
                        m_animationState.setAnimation(0, anim, true);
                    }
                }

                // Entering Run from Idle sets the run animation at once rather than waiting for
                // the timer.
                if (curState != CurState.Run) {
                    curState = CurState.Run;
                    anim = choiceAnim(m_animRuns);
                    m_currentAnimation = anim;
                    m_animationState.setAnimation(0, anim, true);
                }
            }
            // Run playback follows body speed: speed divided by 3.2, clamped to 0.7..1.6. A speed
            // of 3.2 plays at the normal rate, and 2.0 is raised to 0.7.
            m_animationState.update(curState==CurState.Run ? Math.min(1.6f, Math.max(0.7f, vel.len()/3.2f))*deltaTime : deltaTime);
        }

        //MOVE
        if (m_deleteProcess)
            return;

        // Starts from the current velocity, so the steering below blends toward the desired
        // velocity instead of replacing it.
        Vector2 steeringV = new Vector2(m_body.getLinearVelocity());
        if (m_target != null) {

            Vector2 position_cur = m_body.getPosition();

            Vector2 position_target = new Vector2(m_target.m_body.getPosition());
            Vector2 pos_target_virt = new Vector2(position_target);

            float distance = position_target.sub(position_cur).len();
            float radius_shape = m_body.getFixtureList().get(0).getShape().getRadius();
            float r_target = m_target.m_body.getFixtureList().get(0).getShape().getRadius();

            //remove target
            isRunningComplete = (distance <= getAttackRange(radius_shape)+r_target);
            if (!isRunningComplete) {
                if (m_pathFinder != null) {
                    // A path query runs at most every 0.21 seconds. Between queries, the vector
                    // saved from the last query replaces the raw target position.
                    if (m_pathFinderTime <= 0) {
                        m_pathFinderTime = 0.21f;
                        m_pathFinder.findPath(position_cur, pos_target_virt, m_playerId, m_target.m_playerId);
                        m_pathFinderPos = new Vector2(pos_target_virt);
                    } else
                        pos_target_virt.set(m_pathFinderPos);
                }

                if (m_pathFinderTime > 0)
                    m_pathFinderTime -= deltaTime;

                pos_target_virt.sub(position_cur);

                //go to enemy
                float val = pos_target_virt.len()*2;
                pos_target_virt.nor().scl(Math.min(val, getUnitMaxSpped()));
                pos_target_virt.sub(steeringV);
                // Each frame moves the velocity 10% of the way toward the desired velocity, giving
                // gradual acceleration and turning.
                steeringV.add(pos_target_virt.scl(0.1f));
            }
            else {
                // Reaching the target slows the cow sharply and starts the fade-out, after which
                // update skips movement entirely.
                steeringV.scl(0.1f);
                m_deleteProcess = true;
            }
        }
        else
            steeringV.scl(0.3f);

        m_body.setLinearVelocity(steeringV);

        //find enemy
        m_timeFindTarget += deltaTime;
        // Each tick either takes the first unit with player id 152 or drops the current target.
        // After a take attempt, found or not, the timer is pushed back a further 5 to 11 seconds,
        // so the next tick comes 7 to 13 seconds later.
        if (m_timeFindTarget >= 2) {
            m_timeFindTarget -= 2;
            if (m_target == null) {
                for (BaseObject targ: m_unit)
                    if (targ.m_playerId == 152) {
                        m_target = targ;
                        break;
                    }

                m_timeFindTarget -= (5 + Math.random() * 6);
            }
            else {

                m_target = null;

                // The cow sound plays at most once per cow, and only if the cow is visible when it
                // drops its target.
                if (m_soundEnable) {
                    if (m_ground.checkVisible(m_body.getPosition())) {
                        Customization.sound().playFx(SoundHelper.SoundId.SoundCow);
                        m_soundEnable = false;
                    }
                }
            }
        }
    }

    protected void setAng(float degress) {
        // Heading is kept as whole degrees modulo 360. The body is rotated only when that integer
        // changes and the radian angle differs from the body's by more than 0.01.
        int angle = ((int) degress) % 360;
        if (m_angleVirtual != angle) {
            m_angleVirtual = angle;
            //update
            float radAngle = (float) ((degress / 180.0f) * Math.PI);
            if (Math.abs(radAngle-m_body.getAngle()) > 0.01f)
                m_body.setTransform(m_body.getPosition(), radAngle);
        }
    }

    public void render(Batch spriteBatch, SkeletonRenderer skeletonRenderer, float deltaTime) {
        if (m_delete)
            return;

        //get variables
        Vector2 pos = m_body.getPosition();
        Color col = m_skeleton.getColor();
        // Selection lowers red and green to 0.7 while keeping blue, and transparency sets alpha.
        // Otherwise the color is reset to opaque white.
        if ((m_transparency < 1) || m_select)
            col.set(m_select?0.7f:1f, m_select?0.7f:1f, col.b, m_transparency);
        else
            col.set(1, 1, 1, 1);
        m_skeleton.setPosition(pos.x, pos.y);

        //set effect
        m_animationState.apply(m_skeleton);
        {
            Bone bone = m_skeleton.getRootBone();
            // Headings between 92 and 268 degrees mirror the skeleton through the root bone's X
            // scale, and m_flipInverse reverses that choice.
            bone.setScaleX( ((m_angleVirtual > 92) && (m_angleVirtual < 268)) ? ((m_flipInverse) ? 1 : -1) : ((m_flipInverse) ? -1 : 1));
        }

        //RENDER
        m_skeleton.updateWorldTransform();
        skeletonRenderer.draw(spriteBatch, m_skeleton);

        // Reports the body position to the callback on every rendered frame.
        m_cowCallback.moveCow(pos);
    }

    public void dispose() {
        // Notifies the callback before the base class releases the object.
        m_cowCallback.completeCow();
        super.dispose();
    }

    /**
     * Reach used by update: 1.2 times the given radius. Subclasses can override it together with
     * the maximum speed.
     */
    protected float getAttackRange(float sizeWorker) {
        return sizeWorker * 1.2f;
    }

    protected float getUnitMaxSpped() {
        return 2.0f;
    }
}
