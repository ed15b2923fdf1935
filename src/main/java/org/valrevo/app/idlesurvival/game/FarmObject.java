/*
 * A building that stores food, hands it out in portions through getValue, and refills to full once
 * a cooldown set on emptying runs out. Stock and cooldown are saved as fractions of capacity and
 * of the full cooldown, so they survive a change of capacity. render both counts the cooldown down
 * and draws one item sprite per filled share of the positions that setLevel computes. The busy
 * flag is raised when the store is empty or when two or more users have registered.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.ArrayList;

import org.valrevo.app.Customization;
import org.valrevo.utils.Utils;

public class FarmObject extends BuildingObject {
	
	// координаты (xy) предметов еды на складе (ферме)
	private Vector2[] m_items;
	private TextureRegion m_tex;
	private Vector2 m_sizeItem;
	// количество еды которое можно разместить на складе
	private int m_maxCount;
	// флаг разрешения выработки еды (при полном или пустом складе)
	private boolean m_busy;
	// время на ожидание накопления еды
	private float m_cooldown;
	// текущее количество еды на складе
	private int m_count;
	/**
	 * Running count of addBusy minus remBusy calls; two or more makes the farm report busy.
	 */
	private int m_busyCount;

	public FarmObject(int uid, Const.ObjType type, World world, Vector2 offset, Ground ground, String params, int level) {
		super(uid, type, world, offset, ground, params, level);
		// Capacity must be set before loadState, because parameter 3 is scaled by it.
		m_maxCount = Const.FarmCountFood[0];
		m_busy = false;
		m_cooldown = 0;
		m_count = m_maxCount;
		m_busyCount = 0;
		loadState(params);
	}

	@Override
	protected boolean loadParam(int idx, String str) {
		switch (idx) {
		case 3:
			try {
				float f = Float.parseFloat(str);
				// The stored fraction becomes an item count, truncated: "0.5" with capacity 10
				// gives 5.
				m_count = (int) (f * m_maxCount);
				m_busy = m_count <= 0;
			} catch (NumberFormatException e) {
				return false;
			}
			break;
		case 4:
			try {
				m_cooldown = Float.parseFloat(str) * Const.FarmCooldown;
			} catch (NumberFormatException e) {
				return false;
			}
			break;
		}
		// Recognised keys still fall through to the superclass so it can read its own parameters;
		// a parse failure returns false at once.
		return super.loadParam(idx, str);
	}

	@Override
	public String saveState() {
		// Produces "3=<fill>#4=<cooldown share>#" followed by the base state, e.g. 4 of 8 items
		// gives "3=0.5".
		return "3=" + (((float) m_count) / ((float) m_maxCount)) +
			"#4=" + (m_cooldown / Const.FarmCooldown) + "#" +
			super.saveState();
	}
	
	@Override
	public void render(Batch b, SkeletonRenderer r, float deltaTime) {
		
		super.render(b, r, deltaTime);
		
		// The cooldown advances only through render; when it crosses zero the store refills
		// completely and stops being busy.
		if (m_cooldown > 0) {
			m_cooldown -= deltaTime;
			if (m_cooldown <= 0) {
				m_busy = false;
				m_count = m_maxCount;
			}
		}
		
		if (m_items == null)
			return;
		
		Vector2 v2 = m_body.getPosition();
		int plNum = 0;
				// Visible sprites are proportional to fill: 6 positions and 3 of 12 food gives
				// (int)(6*0.25)=1 sprite.
				int maxNum = (int)(m_items.length * ((float) m_count / (float) m_maxCount));
		for (Vector2 uv : m_items) {
			if (plNum >= m_items.length)
				break;
			if (plNum++ < maxNum)
				b.draw(m_tex, v2.x + uv.x, v2.y + uv.y, m_sizeItem.x, m_sizeItem.y);
		}
		
	}
	
	@Override
	public Utils.Pair<Const.ObjType, Integer> getValue(final int reqCount, final Const.ObjType resType, final BaseObject user) {
		// An empty store yields null rather than a zero amount.
		if (m_count <= 0)
			return null;
		// Never hands out more than is stored: a request of 5 with 3 left gives 3, empties the
		// store and starts the full cooldown.
		int c = reqCount <= m_count ? reqCount : m_count;
		m_count = Math.max(0, m_count - c);
		if (m_count <= 0) {
			m_cooldown = Const.FarmCooldown;
			m_busy = true;
		}
		return new Utils.Pair<Const.ObjType, Integer>(Const.ObjType.Food, c);
	}

	@Override
	public void addBusy() {
		if (++m_busyCount >= 2 && !m_busy)
			m_busy = true;
	}

	@Override
	public void remBusy() {
		// Stays busy while empty, so only the cooldown in render can free an emptied farm.
		if (--m_busyCount < 2 && m_busy && m_count > 0)
			m_busy = false;
	}

	@Override
	public boolean isBusy(boolean ignoreBusy) {
		// Levels at or below zero are always busy; with ignoreBusy only emptiness counts.
		if (m_level <= 0) return true;
		return ignoreBusy ? (m_count > 0 ? false : true) : m_busy;
	}
	
	@Override
	public void setLevel(final int level) {
		
		super.setLevel(level);
		
		// A level beyond the capacity table keeps the old capacity; a valid level refills and
		// cancels any cooldown.
		if (level > 0 && level <= Const.FarmCountFood.length) {
			m_maxCount = Const.FarmCountFood[level - 1];
			m_cooldown = 0.0f;
			m_count = m_maxCount;
			m_busy = m_count <= 0;
		}
		
		if (level > 0) {
			ArrayList<Vector2> a_uv = m_geom.getTypeArr2(level, "item");
			if (a_uv == null) {
				m_items = null;
			} else {
				
				// The item texture and its scaled size are loaded once and reused at every level.
				if (m_tex == null) {
					m_tex = Customization.getAtlas().findRegion("farm_item");
					m_sizeItem = m_ground.getScaledSize(m_tex);
				}
				
				m_items = new Vector2[a_uv.size()];
				int idx = 0;
				for (Vector2 uv : a_uv) {
					// Turns a normalised position (y pointing down) into an offset from the body
					// position that centres the sprite there; uv (0.5,0.5) with offsetPos
					// (0.5,0.5) gives (-itemWidth/2, -itemHeight/2).
					Vector2 v2 = new Vector2(
						m_size.x * (uv.x - 0.5f) - m_sizeItem.x * 0.5f - (m_offsetPos.x - 0.5f) * m_size.x,
						-(m_size.y * (uv.y - 0.5f) + m_sizeItem.y * 0.5f + (m_offsetPos.y - 0.5f) * m_size.y)
					);
					m_items[idx++] = v2;
				}
				
			}
		}
		
	}

}
