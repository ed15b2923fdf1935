/*
 * Runs a bonfire building whose stock of wood burns down over time and drives its visuals. The
 * count is turned into a capacity between 0 and 1 and a stepped capacity. The stepped capacity
 * scales the radius of an attached BonfireCircle, and the capacity picks one of four fire-level
 * animations per building level. While a circle is attached, update removes one unit of wood per
 * interval, and addWood or addWoodBonfire refill it. render animates the radius from its old to
 * its new value and pushes the result to the circle, the light and the global skill's freeze
 * radius. The count and the auto flag are saved as state keys 2 and 3.
 */
package org.valrevo.app.idlesurvival.game;

import box2dLight.PointLight;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.World;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.Iterator;
import java.util.LinkedList;

import org.valrevo.app.Customization;
import org.valrevo.utils.SoundHelper;
import org.valrevo.utils.ui.UiAnimation;
import org.valrevo.utils.ui.UiAnimationType;

public class BonfireObject extends BuildingObject {
	private Animation m_animCurrent;
	private UiAnimation m_animation;
	private boolean m_auto;
	private PointLight m_lightPriv;
    private int m_maxCount;
    /**
     * Number of fire-level animations per building level, fixed at 4; index 0 is used only when
     * the fire is empty.
     */
    private final int m_fireLevelCount;
	private final BonfireCallback m_bonfireCallback;
	private Const.StorageCallback m_storageCallback;
	private float m_timeFire;
	private int m_count;
	/**
	 * Exact fill ratio, m_count / m_maxCount, used to choose the animation.
	 */
	private float m_capacity;
	/**
	 * Fill ratio rounded up to thirds plus 0.2 and capped at 1, or 0 when empty. It scales the
	 * circle radius.
	 */
	private float m_capacitySteped;
	private float m_maxRadius;
	private float m_radius;
	/**
	 * Radius the circle animation starts from; m_radius is where it ends.
	 */
	private float m_oldRadius;
	private BonfireCircle m_bonfireCircle;
	protected Map.GlobalSkill m_globalSkill;

	/**
	 * Running glow and spark effects; render removes and disposes each one once it is complete.
	 */
	private final LinkedList<ParticleEffect> m_particle;

	// animations per building level and fire level
	private final Animation[] m_anim;

	public BonfireObject(int id, World world, Vector2 pos, Ground ground, String state, int level, Map.GlobalSkill globalSkill, BonfireCallback bonfireCallback, Const.StorageCallback storageCallback) {
		super(id, Const.ObjType.Bonfire, world, pos, ground, null, level);
		m_fireLevelCount = 4;

		m_bonfireCallback = bonfireCallback;
		m_storageCallback = storageCallback;

		m_timeFire = 0;
		if (state == null || state.isEmpty()) {
			m_count = m_maxCount;
			m_capacity = 1.0f;
			m_capacitySteped = 1.0f;
		}
		m_maxRadius = 15.0f;
		m_radius = 1.0f;
		m_oldRadius = 1.0f;
		m_bonfireCircle = null;

		m_globalSkill = globalSkill;
		m_particle = new LinkedList<>();

		Vector2 size = new Vector2(0.5f, 0.25f);

		// The anim table is filled only when the default resource mode is 1. Mode 0 keeps the
		// skeleton's default animation, and other modes use one looping "campfire_" animation
		// without fire levels.
		createBody("campfire", pos, size, 0.8f, BodyDef.BodyType.StaticBody);

		int defaultRes = Customization.getDefaultRes();
		if (defaultRes == 1) {
			m_anim = new Animation[m_maxLevel * m_fireLevelCount];
			for (int lvl = 0; lvl < m_maxLevel; ++lvl) {
				for (int fireLvl = 0; fireLvl < m_fireLevelCount; ++fireLvl) {
					String animName = "level_" + (lvl + 1) + "___" + fireLvl;
					// The table is laid out as level × 4 + fire level, matching the lookup in
					// updAnim.
					m_anim[lvl * m_fireLevelCount + fireLvl] = m_skeleton.getData().findAnimation(animName);
				}
			}
			updAnim();
			upgradeGeom();
		} else {
			m_anim = null;
			if (defaultRes != 0)
				m_animationState.setAnimation(0, m_skeleton.getData().findAnimation("campfire_" + (defaultRes + 1)), true);
		}
		// Loads the state last, so a saved count (key 2) overrides the full-capacity defaults set
		// above through setCount.
		loadState(state);
	}

	/**
	 * Picks the animation from the building level and capacity. The fire index is min(3,
	 * (int)(capacity × 3) + 1), so 0.5 gives 2 and 1.0 gives 3, and an empty fire forces 0. The
	 * animation is restarted only when it differs from the current track, which keeps a looping
	 * fire from resetting every time the count changes.
	 */
	private void updAnim() {
		if (m_anim == null) return;

		int forceAnim = Math.min(m_fireLevelCount - 1, (int)(m_capacity * (m_fireLevelCount - 1)) + 1);
		if (m_capacity <= 0) forceAnim = 0;

		int lvl = MathUtils.clamp(m_level, 1, m_maxLevel) - 1;

		m_animCurrent = m_anim[lvl * m_fireLevelCount + forceAnim];
		if (m_animationState.getCurrent(0) == null || m_animationState.getCurrent(0).getAnimation() != m_animCurrent)
			m_animationState.setAnimation(0, m_animCurrent, true);
	}

	/**
	 * Clamps the count to 0..m_maxCount and derives both ratios in one expression. With 40 of 80
	 * the capacity is 0.5, (int)(0.5 × 3 + 1) = 2, and 2 / 3 + 0.2 ≈ 0.867. With 10 of 80:
	 * (int)1.375 = 1, giving 0.533. With 80 of 80 the result is capped at 1.
	 */
	private void setCount(int count) {
		m_capacitySteped = Math.min(
				1.0f,
				(int)((m_capacity = (float)(m_count = MathUtils.clamp(count, 0, m_maxCount)) / m_maxCount) * (m_fireLevelCount - 1) + 1) / (float)(m_fireLevelCount - 1) + 0.2f);
		if (m_capacity <= 0.0f)
			m_capacitySteped = 0.0f;

		// Passes the stepped ratio; setRadius multiplies it by m_maxRadius.
		setRadius(m_capacitySteped);

		updAnim();

		if (m_anim != null)
			updAnim();

		// сообщим об изменения в количестве
		if (m_bonfireCallback != null)
			m_bonfireCallback.bonfireChange();
	}

	@Override
	protected boolean loadParam(int key, String val) {
		// Key 2 restores the wood count through setCount, so the radius and animation follow. Key
		// 3 restores the auto flag as any non-zero integer. A parse failure returns false.
		// Otherwise every key, including these two, is also passed to the base class.
		if (key == 2) {
			try { setCount(Integer.parseInt(val)); }
			catch (NumberFormatException e) { return false; }
		}
		if (key == 3) {
			try {
				int valInt = Integer.parseInt(val);
				m_auto = valInt != 0;
			} catch (NumberFormatException e) { return false; }
		}
		return super.loadParam(key, val);
	}

	@Override
	public String saveState() {
		return super.saveState() + "#2=" + m_count + "#3=" + (m_auto ? "1" : "0");
	}

	public void setLight(PointLight light) { m_lightPriv = light; }
	public PointLight getLight() { return m_lightPriv; }

	/**
	 * m_animation is created before setRadius, because setRadius uses it whenever a circle is
	 * attached. Detaching sets both to null, and isEnable then reports false.
	 */
	public void setCircle(BonfireCircle circle) {
		m_bonfireCircle = circle;
		if (m_bonfireCircle != null) {
			m_animation = new UiAnimation(0.025f, UiAnimationType.Type.InOutQuad);
			setRadius(m_capacitySteped);
			tutorial();
		} else
			m_animation = null;
		upgradeVis();
	}

	public int getCount() { return m_count; }
	public int getCountMax() { return m_maxCount; }

	/**
	 * Accepts at most the free space m_maxCount − m_count and returns the amount actually stored,
	 * so wood 50 into 70 of 80 stores 10. Nothing is stored without a circle. When first is true
	 * the glow, sparks and sound are skipped.
	 */
	public int addWood(int wood, boolean first) {
		int stored = 0;
		if (m_bonfireCircle != null) {
			stored = Math.min(wood, m_maxCount - m_count);

			if (stored > 0) {
				setCount(m_count + stored);
				if (!first) {
					ParticleEffect effect = new ParticleEffect(Customization.getParticle("particle_glow"));
					effect.scaleEffect(0.05f);
					effect.start();
					m_particle.add(effect);

					effect = new ParticleEffect(Customization.getParticle("particle_sparks"));
					effect.scaleEffect(0.05f);
					effect.start();
					m_particle.add(effect);
					if (m_bonfireCallback != null)
						m_bonfireCallback.bonfireChange();
					Customization.sound().playFx(SoundHelper.SoundId.SoundBonfireSparks);
				};
			}
		}
		return stored;
	}

	public boolean getAuto() { return m_auto; }
	public void setAuto(boolean auto) { m_auto = auto; }

	/**
	 * Re-applies the current stepped ratio so the target radius follows the new maximum.
	 */
	private void setMaxRadius(float radius) {
		m_maxRadius = radius;
		setRadius(m_capacitySteped);
	}

	/**
	 * Turns a ratio into a target radius and starts a new animation toward it. If an animation is
	 * still running, the start point is the radius currently shown, so the circle does not jump.
	 * The target is 1.05 × ratio × max, raised to at least 7 unless it is zero. For example, 0.533
	 * × 30 × 1.05 ≈ 16.8.
	 */
	private void setRadius(float radius) {
		radius *= m_maxRadius;
		if (m_bonfireCircle != null) {

			if (m_animation.isActive())
				m_oldRadius = m_animation.getValue() * m_radius + (1.0f - m_animation.getValue()) * m_oldRadius;
			else
				m_oldRadius = m_radius;

			m_radius = radius * 1.05f;
			if (m_radius != 0 && m_radius < 7.0f)
				m_radius = 7.0f;
			m_animation.startAnimation(0, 1);
		}
	}

	public BonfireCircle getCircle() { return m_bonfireCircle; }

	/**
	 * Burns one unit every (4.6 − level × 0.7) × RateBonfireSpeed seconds, with the level clamped
	 * to 1..5. With a rate of 1 that is 3.9 s at level 1 and 1.1 s at level 5. Nothing burns while
	 * no circle is attached.
	 */
	public void update(float timeStep, float time){
		if (m_bonfireCircle != null) {
			m_timeFire += timeStep;
			int level = MathUtils.clamp(m_level, 1, 5);
			if (m_timeFire > (4.6f - level * 0.7f) * Const.RateBonfireSpeed) {
				m_timeFire = 0.0f;
				setCount(m_count - 1);
			}
		}

		super.update(timeStep, time);
	}

    public void render(Batch batch, SkeletonRenderer skeletonRenderer, float timeStep) {
    	if (m_delete)
    		return;

    	// While the radius animation updates, the interpolated radius drives the circle size, a
    	// light reach of 1.2 times the radius, and a freeze radius of half of it.
    	if (m_bonfireCircle != null && m_animation.update()) {
			float radius = m_animation.getValue() * m_radius + (1.0f - m_animation.getValue()) * m_oldRadius;
			m_bonfireCircle.setRadius(radius);

			if (m_lightPriv != null)
				m_lightPriv.setDistance(radius * 1.2f);

			m_globalSkill.freezeRadius = radius * 0.5f;
		}

        super.render(batch, skeletonRenderer, timeStep);

		Vector2 pos = m_body.getPosition();
		// Effects follow the body position each frame. The explicit iterator lets finished effects
		// be disposed and removed during the loop.
		for (Iterator<ParticleEffect> it = m_particle.iterator(); it.hasNext(); ) {
			ParticleEffect effect = it.next();
			effect.setPosition(pos.x, pos.y);
			effect.draw(batch, timeStep);
			if (effect.isComplete()) {
				effect.dispose();
				it.remove();
			}
		}
    }

	/**
	 * The maximum radius grows by 13.5 per level from 30: level 1 gives 30 and level 3 gives 57.
	 */
	private void upgradeVis() {
		if (m_bonfireCircle != null)
			setMaxRadius(13.5f * (m_level - 1) + 30.0f);
	}

	/**
	 * The body scale grows by 0.14 per clamped level, from 0.84 at level 1.
	 */
	private void upgradeGeom() {
		if (m_anim != null)
			resizeBody(0.7f + MathUtils.clamp(m_level, 1, m_maxLevel) * 0.14f);
	}

	private void tutorial() {
		// The tutorial hand appears only for a built bonfire with a circle, while the
		// "KeyTutorBonfire1" flag is still true, which is its default.
		if (m_level > 0 && isEnable() && Const.UnitInfo.getBoolean("KeyTutorBonfire1", true)) {
			showHand();
		}
	}

	public void setLevel(int level) {
		super.setLevel(level);

		tutorial();

		// Capacity is (60 × clamped level + 20) × RateBonfireCap, so level 1 holds 80 with a rate
		// of 1. It is set before upgradeVis and updAnim, which depend on the level.
		m_maxCount = (int)((60 * MathUtils.clamp(level, 1, m_maxLevel) + 20) * Const.RateBonfireCap);

		if (Customization.getCurLocation() == 0)
			if (m_skeleton != null)
				setAnimation();

		upgradeVis();
		upgradeGeom();
		updAnim();
	}

	public void dispose() {
		// Resets the shared freeze radius so the global skill no longer uses this bonfire's size.
		m_globalSkill.freezeRadius = -1.0f;
		for (ParticleEffect effect : m_particle)
			effect.dispose();
		m_particle.clear();
		super.dispose();
	}

	public boolean isEnable() { return m_bonfireCircle != null; }

	/**
	 * Takes at most (int)(RateBonfireAddCount × 20) wood from the storage count. The storage
	 * callback's two-argument getResource is called only with the amount addWood actually stored.
	 */
	public void addWoodBonfire() {
		int woodCount = m_storageCallback.getResource(Const.ObjType.Wood);
		int maxRCount = 20;
		maxRCount = (int)(Const.RateBonfireAddCount * maxRCount);
		woodCount = Math.min(maxRCount, woodCount);
		if (woodCount > 0) {
			woodCount = addWood(woodCount, false);
			if (woodCount > 0)
				m_storageCallback.getResource(Const.ObjType.Wood, woodCount);
		}
	}

	/**
	 * The tutorial flag is cleared only when a circle is attached; the base class hides the hand
	 * in every case.
	 */
	public void hideHand() {
		if (isEnable())
			Const.UnitInfo.putBoolean("KeyTutorBonfire1", false);
		super.hideHand();
	}

	public interface BonfireCallback {
		public void bonfireChange();
	}
}
