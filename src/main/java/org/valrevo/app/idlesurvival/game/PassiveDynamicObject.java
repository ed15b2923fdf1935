/*
 * Runs a small wandering creature that is worth food when caught. create places it at one random
 * marker unit and gives it another marker as its goal. Each update picks a Spine animation from
 * its speed and its requested state, steers toward the goal through the path finder, and switches
 * the goal on and off on a timer. Reaching the goal starts a dig and a fade-out. setCatch starts a
 * catch instead and credits food to the house. Deletion is two-step: m_deleteProcess fades the
 * creature, then m_delete stops all updating and drawing.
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
import com.esotericsoftware.spine.AnimationState.TrackEntry;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.ArrayList;

import org.valrevo.app.Customization;

public class PassiveDynamicObject extends BaseObject {

    /**
     * curState is the animation now playing; activeState is the one requested. Spawn, Dig and
     * Catch play once, and Idle and Run loop.
     */
    enum CurState {
        Idle,
        Run,
        Dig,
        Spawn,
        Catch
    }

    /**
     * Shared id counter; each new instance takes the next value, so ids cycle through 1600 to
     * 1699.
     */
    private static int m_id = 1600;
    private final PathFinder m_pathFinder;
    private final ArrayList<BaseObject> m_unit;
    protected boolean isRunningComplete;
    protected final Animation[] m_animRuns;
    protected final Animation[] m_animIdles;
    protected final Animation[] m_animSpawn;
    protected final Animation[] m_animCatch;
    protected final Animation[] m_animDig;

    protected ExtendDrawObject m_extendDrawObject;
    /**
     * Goal position, kept in world coordinates and never converted; update compares it directly
     * with the body position.
     */
    private final Vector2 m_posTargetOrig;
    private Vector2 m_pathFinderPos;
    private float m_pathFinderTime;
    private float m_timeSetAngle;

    /**
     * Heading in whole degrees from 0 to 359, taken from the velocity and used for flipping and
     * animation choice.
     */
    private int m_angleVirtual;
    private Vector2 m_posTarget;
    private Animation m_currentAnimation;
    private boolean m_flipEnable;
    private boolean m_flipForce;
    private boolean m_flipInverse;
    private CurState curState;
    protected CurState activeState;
    /**
     * Drives the wander cycle: the goal is on for 4 to 10 seconds, then off for about 1 second.
     */
    private float m_timeFindTarget;

    public PassiveDynamicObject(Vector2 bodyPos, Vector2 posTargetOrig, final World m_world, final Ground m_ground, final PathFinder pathFinder, final ArrayList<BaseObject> unit)
    {
        super(m_id++, Const.ObjType.QuestObject, m_world, m_ground, -1);
        if(m_id >= 1700)
            m_id = 1600;

        m_extendDrawObject = new ExtendDrawObject(this);
        m_posTargetOrig = posTargetOrig;
        m_unit = unit;
        m_pathFinder = pathFinder;
        m_pathFinderTime = 0;
        m_timeSetAngle = 0;
        m_angleVirtual = 0;
        m_posTarget = null;
        m_flipEnable = true;
        m_flipForce = false;
        m_flipInverse = false;
        curState = CurState.Idle;
        activeState = CurState.Spawn;
        m_timeFindTarget = 0.0f;

        float sizeUnit = 0.22f;
        String id = "lizard"+(Customization.getDefaultRes()+1);
        createBody(id, bodyPos, new Vector2(0.5f, 0.2f), sizeUnit, BodyDef.BodyType.DynamicBody, false);

        SkeletonData skeletonDataHero = m_skeleton.getData();
        m_animCatch = new Animation[] {skeletonDataHero.findAnimation("catch")};
        m_animSpawn = new Animation[] {skeletonDataHero.findAnimation("spawn")};
        m_animDig   = new Animation[] {skeletonDataHero.findAnimation("dig")};

        m_animIdles = new Animation[] {skeletonDataHero.findAnimation("idle")};
        m_animRuns = new Animation[] {skeletonDataHero.findAnimation("run")};

        m_animationState.setAnimation(0, m_animIdles[0], true);
    }

    /**
     * Collects the positions of units whose player id is 160 to 169. Both picks come from that
     * list, and the start is removed before the goal is drawn, so there must be at least two such
     * units and the two picks differ.
     */
    public static BaseObject create(final World m_world, final Ground m_ground, final PathFinder pathFinder, final ArrayList<BaseObject> unit)
    {
        Vector2 bodyPos = null, posTargetOrig = null;
        ArrayList<Vector2> arrPos = new ArrayList<>();
        for(BaseObject u : unit)
            if(u.m_playerId >= 160 && u.m_playerId <= 169 )
                arrPos.add(new Vector2(u.m_body.getPosition()));

        int rnd = MathUtils.random(arrPos.size()-1);
        bodyPos = arrPos.get(rnd);
        arrPos.remove(rnd);
        rnd = MathUtils.random(arrPos.size()-1);
        posTargetOrig = arrPos.get(rnd);

        // Only the start is rescaled from world units to a fraction of the world size, with the
        // origin at 0.5. For example, x = 0 becomes 0.5 and x = WorldWidth/2 becomes 1.0.
        bodyPos.x = (bodyPos.x / Const.WorldWidth + 0.5f);
        bodyPos.y = (bodyPos.y / Const.WorldHeight + 0.5f);

        return new PassiveDynamicObject(bodyPos, posTargetOrig, m_world, m_ground, pathFinder, unit);
    }

    protected void flipTexture() {
        // Mirrors the texture region when the heading points left (91 to 268 degrees) and flipping
        // is enabled, or whenever flipping is forced.
        if((m_angleVirtual >=91 && m_angleVirtual < 269 && m_flipEnable) || m_flipForce) {
            m_textureRegion.flip(true, false);
        }
    }

    /**
     * Uses a second animation only for upward headings (6 to 174 degrees) and then sets
     * m_flipInverse. Every array built in this class holds a single entry, so here it returns the
     * first one and clears the flag.
     */
    private Animation choiceAnim(Animation[] anims) {
        Animation a = anims[0];
        if(anims.length >= 2) {
            if ((m_angleVirtual > 5 && m_angleVirtual < 175)) {
                a = anims[1];
                m_flipInverse = true;
            } else
                m_flipInverse = false;
        } else
            m_flipInverse = false;

        return a;
    }


    @Override
    public void render(Batch batch, SkeletonRenderer skeletonRenderer, float delta) {
        if (m_delete)
            return;

        Vector2 pos = m_body.getPosition();

        Color color = m_skeleton.getColor();
        if (m_transparency < 1.0f || m_select) {
            // A selected creature is tinted with red and green at 0.7; otherwise they stay at 1.
            // Blue is kept and alpha follows the fade.
            color.set(m_select ? 0.7f : 1.0f, !m_select ? 1.0f : 0.7f, color.b, m_transparency);
        } else
            color.set(1, 1, 1, 1);

        m_skeleton.setPosition(pos.x, pos.y);
        m_animationState.apply(m_skeleton);
        Bone rootBone = m_skeleton.getRootBone();

        // A negative root scale mirrors the skeleton to face left; m_flipInverse reverses that
        // choice.
        if((m_angleVirtual >92 && m_angleVirtual < 268)) {
            rootBone.setScaleX(!m_flipInverse ? -1.0f : 1.0f);
        } else {
            rootBone.setScaleX(m_flipInverse ? -1.0f : 1.0f);
        }

        m_skeleton.updateWorldTransform();
        skeletonRenderer.draw(batch, m_skeleton);
    }

    @Override
    public void renderNoLight(Batch batch, SkeletonRenderer skeletonRenderer) {
        m_extendDrawObject.renderExtAll(batch, skeletonRenderer);
    }

    /**
     * The integer heading is refreshed only when it changes. The body rotation uses the unrounded
     * angle and is skipped for differences under 0.01 rad.
     */
    protected void setAng(float ang) {
        int intAng = (int)ang;
        intAng = intAng % 360;
        if(m_angleVirtual != intAng) {
            m_angleVirtual = intAng;

            float radian = (float) (ang / 180 * Math.PI);
            if (Math.abs(radian - m_body.getAngle()) > 0.01f)
                m_body.setTransform(m_body.getPosition(), radian);
        }
    }

    @Override
    public void update(float delta, float maxHeight) {
        if(m_delete)
            return;

        m_extendDrawObject.updateExtAll(delta);

        m_timeSetAngle += delta;

        if(m_deleteProcess) {
            // The fade speeds up as it goes. At delta 0.1, transparency 1 drops to 0.98, and 0.5
            // drops by 0.045.
            m_transparency = Math.max(0.0f, (m_transparency - (1.0f-m_transparency)*delta*0.5f-0.2f*delta));
            if(m_transparency <= 0.0f) {
                m_delete = true;
            }
        }

        Array<Fixture> fix = m_body.getFixtureList();
        float bodyRadius = fix.get(0).getShape().getRadius();

        //Анимация
        Vector2 vel = m_body.getLinearVelocity();
        float len2 = vel.len2();
        // Counts as stopped when the speed is below about 0.32 of the body radius, since the
        // squared speed is compared with 0.1·r². Stopped or fading creatures play the requested
        // state; others play the run animation.
        if(m_deleteProcess || len2 <= bodyRadius*bodyRadius*0.1f) {
            switch (activeState) {
                case Spawn:
                    // The one-shot animation is set only when the state changes, so it is not
                    // restarted every frame.
                    if (curState != activeState) {
                        curState = activeState;
                        Animation anim[] = m_animSpawn;
                        m_animationState.setAnimation(0, choiceAnim(anim), false);
                    }
                    break;

                case Dig:
                    if (curState != activeState) {
                        curState = activeState;
                        Animation anim[] = m_animDig;
                        m_animationState.setAnimation(0, choiceAnim(anim), false);
                    }
                    break;

                case Catch:
                    if (curState != activeState) {
                        curState = activeState;
                        Animation anim[] = m_animCatch;
                        m_animationState.setAnimation(0, choiceAnim(anim), false);
                    }
                    break;

                default:
                    if(curState != CurState.Idle) {
                        curState = CurState.Idle;
                        Animation anim[] = m_animIdles;
                        m_animationState.setAnimation(0, choiceAnim(anim), true);
                    }
            }
        } else {
            if (len2 > bodyRadius*bodyRadius*0.1f) {
                // While moving, the heading and the run variant are re-checked at most every 0.3
                // s, which stops flicker from small velocity changes.
                if (m_timeSetAngle > 0.3f) {
                    m_timeSetAngle = 0.0f;

                    setAng(vel.angleDeg());

                    Animation anim = choiceAnim(m_animRuns);
                    if (m_currentAnimation != anim) {
                        m_currentAnimation = anim;
                        m_animationState.setAnimation(0, anim, true);
                    }
                }

                if(curState != CurState.Run) {
                    curState = CurState.Run;
                    m_currentAnimation = choiceAnim(m_animRuns);
                    m_animationState.setAnimation(0, m_currentAnimation, true);
                }
            }
        }

        float timestep;
        switch (curState)
        {
            case Run:
                // The run animation speed follows the movement speed, clamped to between 0.7× and
                // 1.6×. For example, speed 3.8 gives 1.1875×.
                timestep = Math.min(1.6f, Math.max(0.7f, vel.len()/3.2f));
                break;

            default:
                timestep = 1.0f;
        }

        //apply new state data
        timestep *= delta;
        m_animationState.update(timestep);

        //Проверить активное состояние выолнено или нет
        TrackEntry tr = m_animationState.getCurrent(0);
        // When a one-shot ends, the request falls back to Idle. This is skipped while fading, so a
        // dig or catch holds its last pose.
        if(tr.isComplete() && !m_deleteProcess && activeState != CurState.Idle)
            activeState = CurState.Idle;

        //Скорость жвижения
        Vector2 velocity = new Vector2(m_body.getLinearVelocity());
        if(m_posTarget != null) {
            Vector2 pos = m_body.getPosition();
            Vector2 posTarget = new Vector2(m_posTarget);
            Vector2 posPathFinder = new Vector2(posTarget);
            Vector2 dist = posTarget.sub(pos);
            float len = dist.len();
            // Arrives within 2.2 body radii by default: the radius plus getAttackRange, which is
            // 1.2 radii.
            isRunningComplete =  len <= bodyRadius + getAttackRange(bodyRadius);
            if (!isRunningComplete) {
                //Pathfinder
                if(m_pathFinder != null) {
                    // The path is searched at most every 0.21 s. In between, the waypoint cached
                    // from the last search replaces the goal.
                    if (m_pathFinderTime <= (float) 0) {
                        m_pathFinderTime = 0.21f;

                        m_pathFinder.findPath(pos, posPathFinder, m_playerId, m_playerId);
                        m_pathFinderPos = new Vector2(posPathFinder);
                    } else {
                        posPathFinder.set(m_pathFinderPos);
                    }
                }

                if(m_pathFinderTime > 0)
                    m_pathFinderTime -= delta;

                //Force
                Vector2 force = posPathFinder.sub(pos);
                // The wanted speed toward the waypoint is twice the distance, capped at the
                // maximum speed. Each update closes 10% of the gap to it. For example, at distance
                // 1 from rest the velocity gains 0.2.
                len = force.len() * 2.0f;
                force.nor();
                float maxSpeed = getUnitMaxSpped();
                force.scl(Math.min(len, maxSpeed));
                force.sub(velocity);
                force.scl(0.1f);
                velocity.add(force);

            } else {
                //Enter homeObject
                velocity.scl(0.1f);
                // Arriving starts the dig animation and the fade, and clears the goal so steering
                // stops.
                this.activeState = CurState.Dig;
                m_deleteProcess = true;
                m_posTarget = null;

            }
        } else
            velocity.scl(0.3f);

        //Final Velocity
        m_body.setLinearVelocity(velocity);

        // While fading, the wander timer stops, so the goal can no longer be set again.
        if(m_deleteProcess)
            return;

        m_timeFindTarget += delta;
        if(m_timeFindTarget >= 1.0f) {
            m_timeFindTarget -= 1.0f;
            if(m_posTarget == null ) {
                m_posTarget = m_posTargetOrig;
                // The extra 3 to 9 seconds pushes back the next toggle, so the goal stays active
                // for 4 to 10 seconds.
                m_timeFindTarget -= (float) (3 + Math.random() * 6);
            }
            else
                m_posTarget = null;
        }
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * Starts the catch animation and the fade. It then gives 3 food to the first House unit in the
     * list, which is cast to StorageObject, and shows the matching icon. If there is no house, no
     * food is given.
     */
    public void setCatch() {
        this.activeState = CurState.Catch;
        m_deleteProcess = true;
        StorageObject storageObject = null;
        m_posTarget = null;
        for(BaseObject u : this.m_unit)
            if(u.m_objType == Const.ObjType.House) {
                storageObject= (StorageObject)u;
                break;
            }

        if(storageObject != null) {
            storageObject.putValue(3, Const.ObjType.Food, false, true);
            m_extendDrawObject.addShowResIcon(Const.ObjType.Food, 3, 1.2f, 0.5f);
        }
    }

    /**
     * Hooks for subclasses: the arrival margin and the top steering speed.
     */
    protected float getAttackRange(float objRadius) {
        return objRadius*1.2f;
    }
    protected float getUnitMaxSpped() {
        return 3.8f;
    }
}
