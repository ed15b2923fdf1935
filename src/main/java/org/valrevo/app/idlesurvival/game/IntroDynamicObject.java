/*
 * Drives a scripted intro unit. create finds a start marker and a target marker among the given
 * units, and the object then steers its dynamic Box2D body toward the target through the path
 * finder. update turns the body's velocity into a facing angle, a choice of Spine idle or run
 * animation, and a distance-weighted camera shake. Once within reach, it stops steering and fades
 * out until m_delete is set. render tints, mirrors and draws the skeleton from the body position
 * and the last facing angle.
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

public class IntroDynamicObject extends BaseObject {
    /**
     * Ids cycle through 1700–1799: the post-increment hands out the current value, and reaching
     * 1800 wraps the counter back. Example: an object gets 1799, the counter becomes 1800, and it
     * is reset to 1700.
     */
    private static int m_id = 1700;

	protected boolean isRunningComplete;

	// ani
	private Animation m_currentAnimation;

	private Vector2 m_pathFinderPos;
	/**
	 * The target is in world coordinates. m_posTarget stays null until the end of the first update
	 * copies it in, and becomes null again on arrival, so steering runs from the second update
	 * until the target is reached.
	 */
	private final Vector2 m_posTargetOrig;
	private final ArrayList<BaseObject> m_unit;
	private final PathFinder m_pathFinder;
	private float m_pathFinderTime, m_timeSetAngle;
	private int m_angleVirtual;
	private Vector2 m_posTarget;
	private boolean m_flipInverse;
	/**
	 * curState follows the body's speed and picks run or idle animations; activeState is only ever
	 * set to Idle here.
	 */
	private CurState curState;
    enum CurState {
        Idle,
        Run
    }

	protected CurState activeState;
	protected Animation[] m_animIdles, m_animRuns;

	public IntroDynamicObject(Vector2 pos, Vector2 posTarget, World World, Ground ground, PathFinder pathFinder,
                              ArrayList<BaseObject> alUnit, String unitDataName, MapCallback callback) {
		super(m_id++, Const.ObjType.IntroDynamic, World, ground, -1);
		m_mapCallback = callback;
        if (m_id >= 1800)
            m_id = 1700;
		m_posTargetOrig = posTarget;
		m_unit = alUnit;
		m_pathFinder = pathFinder;
		m_pathFinderTime = 0;
		m_timeSetAngle = 0;
		m_angleVirtual = 0;
		m_posTarget = null;
		m_flipInverse = false;
		curState = CurState.Idle;
		activeState = CurState.Idle;
		createBody(unitDataName, pos, new Vector2(0.5f, 0.2f), 0.22f, BodyDef.BodyType.DynamicBody, false);

		final SkeletonData data = m_skeleton.getData();
		m_animIdles = new Animation[]{
				data.findAnimation("idle"),
		};
		m_animRuns = new Animation[]{
				data.findAnimation("run"),
		};
		// findAnimation returns null for a missing name. Skeletons without plain "idle" use a
		// down/up idle pair, and those without plain "run" use a single run animation.
		if(m_animIdles[0] == null) {
			m_animIdles = new Animation[]{
					data.findAnimation("idle_down"),
					data.findAnimation("idle_up"),
			};
		}
		if(m_animRuns[0] == null) {
			m_animRuns = new Animation[]{
					data.findAnimation("run_down_tear"),
			};
		}
		m_animationState.setAnimation(0, m_animIdles[0], true);
	}

	public static BaseObject create(World world, Ground ground, PathFinder pathFinder,
                                    ArrayList<BaseObject> alUnit, int oppSide, MapCallback callback) {
		Vector2 pos = new Vector2();
		Vector2 posTarget = new Vector2();

		String unitDataName = null;
		for(BaseObject fr : alUnit) {
			// oppSide 0 uses markers 153/154, any other side uses 155/156. The last matching unit
			// wins, and with no match a position stays at (0, 0).
			if(fr.m_playerId == (oppSide == 0 ? 153 : 155))
				pos.set(fr.m_body.getPosition());
			if(fr.m_playerId == (oppSide == 0 ? 154 : 156))
				posTarget.set(fr.m_body.getPosition());
		}
		// Only the start position becomes a fraction of the world size offset by 0.5 (x = 0
		// becomes 0.5) for createBody; posTarget stays in world coordinates.
		pos.x = pos.x/Const.WorldWidth + 0.5f;
		pos.y = pos.y/Const.WorldHeight + 0.5f;
		if(oppSide == 0) {
			Customization.sound().playFx(SoundHelper.SoundId.SoundCutScene);
			unitDataName = "tirex";
		}else{
			unitDataName = Const.units.getInfo(43).dataName;
		}

		return new IntroDynamicObject(pos, posTarget, world, ground, pathFinder, alUnit, unitDataName, callback);
	}

	private Animation choiceAnim(Animation[] animations) {
		Animation animation = animations[0];
		// Two-entry sets are a down/up pair. A heading strictly between 5 and 175 degrees, meaning
		// upward, picks the second entry and sets the flip flag; otherwise the first entry plays
		// unflipped.
		if(animations.length >= 2) {
			final int ang = m_angleVirtual;
			if(ang > 5 && ang < 175) {
				animation = animations[1];
				m_flipInverse = true;
			} else {
				m_flipInverse = false;
			}
		}else{
			m_flipInverse = false;
		}
		return animation;
	}

	@Override
	public void render(Batch batch, SkeletonRenderer renderer, float timeDt) {
		if(m_delete)
			return;
		final Vector2 pos = m_body.getPosition();
		final Color color = m_skeleton.getColor();

		// Selection darkens red and green to 0.7 and keeps blue; in this branch alpha follows
		// m_transparency.
		if(m_transparency<1.0f || m_select) {
			color.set(m_select ? 0.7f : 1.0f, m_select ? 0.7f : 1.0f, color.b, m_transparency);
		} else {
			color.set(1.0f, 1.0f, 1.0f, 1);
		}

		// render
		m_skeleton.setPosition(pos.x, pos.y);
		m_animationState.apply(m_skeleton);
		final Bone rootBone = m_skeleton.getRootBone();
		// Headings between 92 and 268 degrees mirror the root bone, and m_flipInverse inverts that
		// choice. The world transform is updated after the scale change so the draw uses the new
		// scale.
		final int ang = m_angleVirtual;
		if(ang > 92 && ang < 268)
			rootBone.setScaleX(m_flipInverse ? 1.0f : -1.0f);
		else
			rootBone.setScaleX(m_flipInverse ? -1.0f : 1.0f);
		m_skeleton.updateWorldTransform();
		renderer.draw(batch, m_skeleton);
	}

	protected void setAng(final float angleDeg) {
		// The cast binds before %, so the angle is truncated to whole degrees. The body is rotated
		// only when the integer heading changes and the radians differ by more than 0.01.
		final int intAngle = (int) angleDeg % 360;
		if(m_angleVirtual != intAngle) {
			m_angleVirtual = intAngle;
			final float rad = (float) ((angleDeg/180.0f) * Math.PI);
			if(Math.abs(rad-m_body.getAngle())>0.01f)
				m_body.setTransform(m_body.getPosition(), rad);
		}
	}

	@Override
	public void update(float dt, float attackSpeed) {
		if(m_delete)
			return;
		m_timeSetAngle += dt;
		if (m_deleteProcess) {
			// The fade speeds up as transparency drops. From 1.0 with dt 0.1 it loses 0.02, and at
			// 0.5 it loses 0.045.
			m_transparency = Math.max(0, m_transparency - (1.0f - m_transparency) * dt * 0.5f - dt * 0.2f);
			if (m_transparency <= 0)
				m_delete = true;
		}

		Array<Fixture> fixture = m_body.getFixtureList();
		final float rad = fixture.get(0).getShape().getRadius();
		final Vector2 linearVelocity = m_body.getLinearVelocity();
		final float len2 = linearVelocity.len2();

		// The body counts as moving when its speed exceeds about 0.32 of the fixture radius
		// (compared squared). Facing, run animation and shake refresh at most every 0.3 s.
		if (!m_deleteProcess && len2 > rad*rad*0.1f) {
			if (m_timeSetAngle > 0.3f) {
				m_timeSetAngle = 0;
				setAng(linearVelocity.angleDeg());
				final Animation anim = choiceAnim(m_animRuns);
				if(m_currentAnimation!=anim) {
					m_currentAnimation = anim;
					m_animationState.setAnimation(0, anim, true);
				}
				// Shake strength is len2*0.004, scaled by closeness to the camera: full at the
				// camera and zero at half the world width. Example: speed 5 at the camera gives
				// 0.1.
				final float factorDist = 1.0f - m_mapCallback.getCameraPos(new Vector2()).sub(m_body.getPosition()).len()/(Const.WorldWidth*0.5f);
				m_mapCallback.cameraSnake(0.3f, MathUtils.clamp(factorDist, 0.0f, 1.0f)*len2*0.004f);
			}
			if (curState != CurState.Run) {
                curState = CurState.Run;
				m_currentAnimation = choiceAnim(m_animRuns);
                m_animationState.setAnimation(0, m_currentAnimation, true);
			}
		} else {
			if (curState != CurState.Idle) {
                curState = CurState.Idle;
				final Animation anim = choiceAnim(m_animIdles);
				m_animationState.setAnimation(0, anim, true);
			}
		}

        // Run animations play at speed/3.2, clamped to 0.7–1.6x; for example, 3.2 units/s plays at
        // the normal rate.
        float speed = curState==CurState.Run ? Math.min(1.6f, Math.max(0.7f, linearVelocity.len()/3.2f)) * dt : dt;
		m_animationState.update(speed);

		if(m_animationState.getCurrent(0).isComplete() && !m_deleteProcess && activeState!=CurState.Idle){
			activeState = CurState.Idle;
		}

		// transfer movement to physics
		final Vector2 vel = new Vector2(m_body.getLinearVelocity());
		if(m_posTarget != null) {
			final Vector2 pos = m_body.getPosition();
			final Vector2 target = new Vector2(m_posTarget);
			final Vector2 pf = new Vector2(target);
			final float rMin = target.sub(pos).len();
			Array<Fixture> fixtures = m_body.getFixtureList();
			final float radTarget = fixtures.get(0).getShape().getRadius();
			// Arrival happens when the distance to the final target is at most 2.2 fixture radii:
			// the radius plus getAttackRange.
			isRunningComplete = rMin <= radTarget + getAttackRange(radTarget);

			// check distance
			if(!isRunningComplete) {
				if (m_pathFinder != null) {
					// A new path query runs every 0.21 s; between queries, the waypoint that
					// findPath left in pf is reused.
					if (m_pathFinderTime <= 0) {
						m_pathFinderTime = 0.21f;
						m_pathFinder.findPath(pos, pf, m_playerId, m_playerId);
						m_pathFinderPos = new Vector2(pf);
					} else {
						pf.set(m_pathFinderPos);
					}
				}
				if (m_pathFinderTime > 0)
					m_pathFinderTime -= dt;
				pf.sub(pos);
				// Desired speed is twice the distance to the waypoint, capped by getUnitMaxSpeed,
				// and 10% of the gap to the current velocity is added each update. Example: a
				// waypoint 2 away with the body at rest gives a desired speed of 4, so velocity
				// gains 0.4.
				float dist = pf.len() * 2;
				pf.nor();
				pf.scl(Math.min(dist, getUnitMaxSpeed()));
				pf.sub(vel).scl(0.1f); // dif
				vel.add(pf);
			} else {
				// Arrival damps velocity, starts the fade and clears the target. The early return
				// below keeps the target cleared, so later updates only damp velocity by 0.3.
				vel.scl(0.1f);
				activeState = CurState.Idle;
				m_deleteProcess = true;
				m_posTarget = null;
			}

		} else {
			vel.scl(0.3f);
		}
		m_body.setLinearVelocity(vel);

		if (m_deleteProcess) {
			return;
		}
		if(m_posTarget == null) {
			m_posTarget = m_posTargetOrig;
		}
	}

	@Override
	public void dispose() {
		super.dispose();
	}

    /**
     * Subclasses can override reach and top speed; the defaults give arrival at 2.2 radii and a
     * speed cap of 8.3 units/s.
     */
    protected float getAttackRange(final float rad) {
		return rad*1.2f;
	}

    protected float getUnitMaxSpeed() {
		return 8.3f;
	}
}
