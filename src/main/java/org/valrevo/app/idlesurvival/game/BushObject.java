/*
 * Models a food bush that holds up to Const.BushCountFood units. Harvesting through getValue
 * lowers the count, and once the bush is empty a cooldown starts; render counts it down and then
 * refills the bush. The displayed frame is chosen from the "bush_" key frames by fill ratio, and
 * an optional light's reach follows that frame. State is saved as fractions: key 3 is the fill
 * ratio and key 4 is the cooldown ratio. The busy flag is raised when the bush is empty or has two
 * or more claimants.
 */
package org.valrevo.app.idlesurvival.game;

import box2dLight.PointLight;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.World;
import com.esotericsoftware.spine.SkeletonRenderer;

import org.valrevo.app.Customization;
import org.valrevo.utils.Utils;

public class BushObject extends StaticObject {
    private float m_cooldown = 0.0f;
	private PointLight m_light;

	public Animation<TextureRegion> m_anim;

	private final int m_maxCount;
	/**
	 * True when the bush is empty or claimed by at least two users; see addBusy and remBusy.
	 */
	private boolean m_busy;
	private int m_count;
	private int m_busyCount;

	public BushObject(int id, World world, Vector2 pos, Ground ground, String state, int type, PointLight light) {
		super(id, Const.ObjType.Bush, null, world, pos, ground, -1, type);
		m_light = light;

		TextureAtlas atlas = Customization.getAtlas();
		m_anim = new Animation<>(0.05f, atlas.findRegions("bush_" + type), Animation.PlayMode.NORMAL);

		Vector2 size = new Vector2(0.5f, 0.5f);
		createBody(pos, size, 0.65f, BodyDef.BodyType.StaticBody, m_anim.getKeyFrame(1.0f));

		m_maxCount = Const.BushCountFood;
		m_busy = false;
		m_cooldown = 0.0f;
		m_count = m_maxCount;
		m_busyCount = 0;

		// Defaults are set before loading so saved keys override them. setVisual runs after
		// loading so the first frame matches the loaded count.
		loadState(state);
		setVisual();
	}

	@Override
	protected boolean loadParam(int key, String val) {
		if (key == 3) {
			try {
				float capacity = Float.parseFloat(val);
				// The saved fraction is turned back into a whole count, so a loaded bush can hold
				// fewer units than it had when saved; an empty result marks it busy.
				m_count = (int)(m_maxCount * capacity);
				m_busy = m_count <= 0;
			} catch (NumberFormatException e) { return false; }
		} else if (key == 4) {
			try {
				float capacity = Float.parseFloat(val);
				m_cooldown = Const.BushCooldown * capacity;
			} catch (NumberFormatException e) { return false; }
		}
		return super.loadParam(key, val);
	}

	@Override
	public String saveState() { return "3=" + ((float)m_count / m_maxCount) + "#4=" + (m_cooldown / Const.BushCooldown) + "#" +  super.saveState(); }

	private void setVisual() {
		int animationLimit = m_anim.getKeyFrames().length;
		// The frame index is the fill ratio times the frame count, clamped to a valid index. With
		// 5 frames and 3 of 10 units: (int)1.5 = 1. A single remaining unit always shows frame 1,
		// even when the ratio would give 0.
		int visualIndex = Math.max(0, Math.min(animationLimit - 1, (int)(((float)m_count/(float)m_maxCount) * animationLimit)));
		if (m_count == 1) visualIndex = 1;
		m_textureRegion = m_anim.getKeyFrames()[visualIndex];
		if (m_light != null)
			m_light.setDistance(visualIndex * 1.4f);
	}

	public void render(Batch batch, SkeletonRenderer skeletonRenderer, float timeStep) {
		// The cooldown advances only while the bush is rendered. When it runs out, the bush is
		// refilled to full and freed.
		if (m_cooldown > 0.0f) {
			m_cooldown -= timeStep;
			if (m_cooldown <= 0) {
				m_busy = false;
				m_count = m_maxCount;
				setVisual();
			}
		}
		super.render(batch, skeletonRenderer, timeStep);
	}

	@Override
	public Utils.Pair<Const.ObjType, Integer> getValue(int count, Const.ObjType objectType, BaseObject owner) {
		if (m_count <= 0)
			return null;
		if (count > m_count)
			count = m_count;
		m_count = Math.max(0, m_count - count);
		if (m_count <= 0) {
			m_cooldown = Const.BushCooldown;
		    m_busy = true;
		}
		setVisual();
		return new Utils.Pair<>(Const.ObjType.Food, count);
	}

	@Override
	public void addBusy() {
	    // A second claimant marks the bush busy, so at most two users share it.
	    int countBusy = ++m_busyCount;
	    if (!m_busy && countBusy >= 2)
	        m_busy = true;
    }

	@Override
	public void remBusy() {
	    int countBusy = --m_busyCount;
	    // The busy flag is cleared only when claimants drop below two and food remains; an empty
	    // bush stays busy until its cooldown refills it.
	    if (m_busy && countBusy < 2 && m_count > 0)
	        m_busy = false;
    }

	@Override
	public boolean isBusy(boolean countCheck) {
		// With countCheck the caller gets only emptiness, ignoring claimants.
		if (countCheck) return m_count <= 0;
		return m_busy;
	}
}
