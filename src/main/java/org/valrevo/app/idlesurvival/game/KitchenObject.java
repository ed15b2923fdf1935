/*
 * Runs a kitchen building's working effect in one of two render modes: a Spine skeleton, or sprite
 * ExtImages when m_skeleton is null. At level 1 or more, each putValue call that the parent
 * answers with null starts or extends a five-second working period through setTransparent(true).
 * render counts that period down and, when it runs out, calls setTransparent(false) and restores
 * full volume. setLevel fetches the per-level animations or images that render and setTransparent
 * then use.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.SkeletonRenderer;

import org.valrevo.app.Customization;
import org.valrevo.utils.SoundHelper;
import org.valrevo.utils.Utils;

public class KitchenObject extends BuildingObject implements BuildingObject.ExtImageCallback {
	protected TextureRegion m_texBroadside;
	private Animation m_actionAnim;
	private Animation m_actionFadeInAnim;
	private Animation m_actionFadeOutAnim;
	/**
	 * Seconds of work left. Each setTransparent(true) sets it to 5, and render lowers it by the
	 * frame delta.
	 */
	private float m_fireTime = 0.0f;
	private ExtImage m_extImageFire;
	private ExtImage m_extImage;
	private ExtImage m_extImageIdle;
	/**
	 * True while the work effect is off. setTransparent flips it, so starting and stopping each
	 * run once per transition rather than on every call.
	 */
	private boolean m_flagTransparent = true;
	public KitchenObject(int id, Const.ObjType type, World world, Vector2 pos, Ground gr, String tex, int level) {
		super(id, type, world, pos, gr, tex, level);
		// Lets m_adapter play the kitchen sound whenever an animation reaches its activate_sound
		// event.
		if(m_skeleton!=null) m_animationState.addListener(m_adapter);
	}
	@Override
	public void render(Batch batch, SkeletonRenderer spineRender, float delta) {
		super.render(batch, spineRender, delta);
		// This branch runs on every frame after the countdown ends, but setTransparent(false) only
		// acts on the first such call after work was on.
		if(m_fireTime<=0) {
			setTransparent(false);
			m_volume = 1.0f;
		} else {
			m_fireTime -= delta;
		}
		if(m_skeleton!=null) {
			//<editor-fold desc="SpineCall">
			if ((m_craftObject == null || !m_craftObject.isReadyToBuild())
					&& m_animationState.getCurrent(0).isComplete()) {
				// When the current track finishes and no craft object is ready to build, this
				// advances a small state machine. State 0 plays the fade-in and moves to 1. State
				// 1 replays the work animation for as long as work goes on. State 2, set when work
				// stops, plays the fade-out and moves to 3. State 3 restores the default animation
				// and parks at 4. The states -1 and 4 do nothing.
				if (m_currentState == 0) {
					m_animationState.setAnimation(0, m_actionFadeInAnim, false);
					m_currentState = 1;
				} else if (m_currentState == 1) {
					m_animationState.setAnimation(0, m_actionAnim, false);
				} else if (m_currentState == 2) {
					m_animationState.setAnimation(0, m_actionFadeOutAnim, false);
					m_currentState = 3;
				} else if (m_currentState == 3) {
					setAnimation();
					m_currentState = 4;
				}
			}
			//</editor-fold>
		} else {
			Vector2 pos = m_body.getPosition();
			//<editor-fold desc="SpriteCall">
			//Fire FX
			if(m_level>0) m_extImageFire.render(batch, spineRender, delta);
			//Broadside
			if(m_texBroadside!=null) {
				float width = m_size.x * m_sizeRate.x;
				float height = m_size.y * m_sizeRate.y;
				// The body position is the anchor. An m_offsetPos of 0.5 centres the image on it;
				// 0.25 with an m_size.x of 2 shifts it 0.5 to the right.
				batch.draw(m_texBroadside, pos.x - width * 0.5f - (m_offsetPos.x - 0.5f) * m_size.x
						, pos.y - height * 0.5f - (m_offsetPos.y - 0.5f) * m_size.y, width, height);
			}
			//Idle
			if(m_level>0) {
				// Hides the idle image while the work image is visible, so only one of them shows.
				m_extImageIdle.setDisable(m_extImage.isVisible());
				m_extImageIdle.render(batch, spineRender, delta);
			}
			//Work
			if(m_level>0) m_extImage.render(batch, spineRender, delta);
			//</editor-fold>
		}
	}

	@Override
	public void animationFrame() {
		// The volume is scaled by m_volume, so at full volume the effect plays at 0.25.
		Customization.sound().playFx(SoundHelper.SoundId.SoundKitchen, 0.25f*m_volume);
	}

	@Override
	public void setLevel(int lev) {
		super.setLevel(lev);
		if(m_skeleton!=null) {
			//<editor-fold desc="SpineCall">
			if(m_level > 0 && m_level!=m_levelLast) {
				m_levelLast = m_level;
				m_actionAnim = m_skeleton.getData().findAnimation("level_" + m_level + "_animation");
				m_actionFadeInAnim = m_skeleton.getData().findAnimation("level_" + m_level + "_fade_in");
				m_actionFadeOutAnim = m_skeleton.getData().findAnimation("level_" + m_level + "_fade_out");
				//Fx chop
				addEvent("activate_sound", 0.01f, m_actionFadeInAnim);
				addEvent("activate_sound", 0.01f, m_actionAnim);
			}
			//</editor-fold>
		} else {
			//<editor-fold desc="SpriteCall">
			if(m_level<=0) {
				// Without a level the ExtImages are not fetched; render and setTransparent both
				// check the level before touching them.
				m_texBroadside = null;
				return;
			}
			m_texBroadside = Customization.getAtlas(m_atlasName).findRegion(m_texName + "_1" + "_lv" + m_level);
			m_extImageFire = m_extImageManual.get("fire");
			m_extImage = m_extImageManual.get("kitchen_anim");
			m_extImage.setCallback(this);
			m_extImageIdle = m_extImageManual.get("kitchen_anim_idle");
			//</editor-fold>
		}
	}
	@Override
	public Utils.Pair<Integer, Boolean> putValue(int count, Const.ObjType objType, boolean onlySimulate, boolean inBuffer) {
		Utils.Pair<Integer, Boolean> tt= super.putValue(count, objType, onlySimulate, inBuffer);
		// A null result from the parent counts as work done. The effect keeps running, and the
		// volume drops by 0.025 per call while it is above 0.1. From 1.0 it reaches about 0.1
		// after roughly 36 calls and stays there until the work period ends.
		if(m_level>=1 && tt==null) {
			setTransparent(true);
			if(m_volume>0.1f) m_volume -= 0.025f;
		}
		if(tt==null) {
			// Callers get a pair of 1 and false instead of null.
			tt = new Utils.Pair<Integer, Boolean>(1, false);
		}
		return tt;
	}
	private void setTransparent(boolean val) {
		if(m_level<=0) return;
		if(val) {
			m_fireTime = 5.0f;
			if(m_flagTransparent) {
				m_flagTransparent = false;
				if(m_skeleton==null) {
					//<editor-fold desc="SpriteCall">
					m_extImageFire.start(true);
					m_extImage.start(true);
					//</editor-fold>
				} else {
					//<editor-fold desc="SpineCall">
					if(m_actionAnim!=null
							&& (m_craftObject==null || !m_craftObject.isReadyToBuild())) {
						// Clearing the last animation name and resetting the state to 0 makes
						// render start the fade-in on the next finished track.
						m_animLastName = null;
						m_currentState = 0;
					}
					//</editor-fold>
				}
			}
		} else if(!m_flagTransparent) {
			// Stopping goes through fade-outs: the sprite effects get disableAtEnd, and the Spine
			// path moves to state 2.
			m_flagTransparent = true;
			if (m_skeleton == null) {
				//<editor-fold desc="SpriteCall">
				m_extImageFire.disableAtEnd();
				m_extImage.disableAtEnd();
				//</editor-fold>
			} else {
				//<editor-fold desc="SpineCall">
				m_currentState = 2;
				//</editor-fold>
			}
		}
	}

	private float m_volume=1.0f;
	AnimationState.AnimationStateAdapter m_adapter = new AnimationState.AnimationStateAdapter() {
		@Override
		public void event(AnimationState.TrackEntry trackEntry, Event event) {
			super.event(trackEntry, event);
			if(event.getData().getName().equals("activate_sound")){
				Customization.sound().playFx(SoundHelper.SoundId.SoundKitchen, 0.25f*m_volume);
			}
		}
	};

	/**
	 * Stays at -1 until work first starts; the sequence itself is in render.
	 */
	private int m_currentState = -1;
	private int m_levelLast=-1;
}
