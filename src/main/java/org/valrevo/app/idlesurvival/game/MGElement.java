/*
 * Models one tappable piece of a dungeon mini-game, where tapping spends food to repair or animate
 * a piece, and finishing every piece of a room moves the game on. Progress lives in m_complete,
 * which is saved under key 7 and restored by loadParam. Its codes are: 0 unpaid; 1 repair
 * animation playing; 2 done; 3 and 4 an end scene; 20 a reaction of the piece with id 102; 21 and
 * 22 a second-room object animating and then done; 23 the whole second room finished. tap starts a
 * step, update advances it when the Spine track ends, and the check methods look up sibling pieces
 * by id through the map callback.
 */
package org.valrevo.app.idlesurvival.game;

import box2dLight.PointLight;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.World;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.Locale;

import org.valrevo.app.Customization;
import org.valrevo.utils.SoundHelper;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;

public class MGElement extends StaticObject {
	public MGElement(int id, Const.ObjType objType, World world, Vector2 pos, Ground gr, int subType, String animStage, BaseObject.MapCallback mapCallback) {
		super(id, objType, null, world, pos, gr, mapCallback);
		// Exit pieces only get a sprite body and skip all of the price, state and icon setup
		// below.
		if(objType==Const.ObjType.MGExit) {
			createBody(pos, new Vector2(0.5f, 0.5f), 25f, BodyDef.BodyType.StaticBody,
					Customization.getAtlas("static_game").findRegion("fishing_place"));
			return;
		}
		// Food cost is read per id and defaults to 20.
		m_price = Const.getObjPropI(id, "price_food", 20);
		String tex = null;
		String animNameIdle = null;
		if (subType == 1) {
			tex = "ava";
		} else if (subType == 2) {
			tex = "bed";
		} else if (subType == 3) {
			tex = "carpet";
		} else if (subType == 4) {
			// The light position converts the normalised pos to world units; for example, a pos.x
			// of 0.5 gives WorldWidth times 0.01. The fireplace light starts off and is lit by
			// fireActivate.
			m_light = mapCallback.addLight(new Vector2(Const.WorldWidth * (pos.x + 0.01f - 0.5f), Const.WorldHeight * (pos.y + 0.04f - 0.5f))
					, 45.0f, 9, new Color(1.0f, 0.5f, 0.0f, 0.53f));
			if(m_light!=null) m_light.setActive(false);
			tex = "fireplace";
		} else if (subType == 5) {
			tex = "table";
		} else if (subType == 6) {
			m_light = mapCallback.addLight(new Vector2(Const.WorldWidth * (pos.x + 0.01f - 0.5f), Const.WorldHeight * (pos.y + 0.04f - 0.5f))
					, 45.0f, 9, new Color(1.0f, 0.5f, 0.0f, 0.53f));
			tex = "mg_room2_torch";
		} else if (subType == 7) {
			tex = "Chief";
		} else if (subType >= 100 && subType <= 100+43) {
			tex = "mg_room2_objects";
			animNameIdle = "object_idle_" + (subType - 100 + 1);
			m_animName = "object_animation_" + (subType - 100 + 1);
		} else if (subType < 8 || subType > 14) {
			throw new IllegalStateException("Unexpected value: " + subType);
		}
		if (subType == 8) {
			String fileName = "mg_lock";
			createBody(pos, new Vector2(0.5f, 0.0f), 0.1f, BodyDef.BodyType.StaticBody,
					Customization.getAtlas().findRegion(fileName));
		} else if (subType == 9) {
			String fileName = "mg_room2_chair1";
			createBody(pos, new Vector2(0.5f, 0.5f), 0.5f, BodyDef.BodyType.StaticBody,
					Customization.getAtlas().findRegion(fileName));
		} else if (subType == 10) {
			String fileName = "mg_room2_chair2";
			createBody(pos, new Vector2(0.5f, 0.5f), 0.5f, BodyDef.BodyType.StaticBody,
					Customization.getAtlas().findRegion(fileName));
		} else if (subType == 11) {
			String fileName = "mg_room2_couch";
			createBody(pos, new Vector2(0.5f, 0.5f), 0.5f, BodyDef.BodyType.StaticBody,
					Customization.getAtlas().findRegion(fileName));
		} else if (subType == 12) {
			String fileName = "mg_room2_table";
			createBody(pos, new Vector2(0.5f, 0.99f), 0.5f, BodyDef.BodyType.StaticBody,
					Customization.getAtlas().findRegion(fileName));
		} else if (subType == 13) {
			String fileName = "mg_room2_table2";
			createBody(pos, new Vector2(0.5f, 0.99f), 0.5f, BodyDef.BodyType.StaticBody,
					Customization.getAtlas().findRegion(fileName));
		} else if (subType == 14) {
			String fileName = "mg_room2_totem";
			createBody(pos, new Vector2(0.5f, 0.5f), 0.5f, BodyDef.BodyType.StaticBody,
					Customization.getAtlas().findRegion(fileName));
		} else {
			// Idle fallbacks are tried in order. idle plays once, while animation, idle_down or
			// the numbered idle loop. When none of them exists, the piece starts in idle_cold with
			// its reaction counters reset.
			createBody(tex, pos, new Vector2(0.5f, 0.25f), 0.8f, BodyDef.BodyType.StaticBody);
			boolean loop = false;
			Animation anim = m_skeleton.getData().findAnimation("idle");
			if (anim == null) {
				loop = true;
				anim = m_skeleton.getData().findAnimation("animation");
			}
			if (anim == null) {
				anim = m_skeleton.getData().findAnimation("idle_down");
			}
			if (anim == null && animNameIdle != null) {
				anim = m_skeleton.getData().findAnimation(animNameIdle);
			}
			if (anim != null) {
				m_animationState.setAnimation(0, anim, loop);
			} else {
				anim = m_skeleton.getData().findAnimation("idle_cold");
				// The 0.3 s default mix blends the reactions and idles that avaAnimation and
				// setState switch between later.
				m_animationState.getData().setDefaultMix(0.3f);
				m_avaActiveAnimIndex = 0;
				m_avaClickCount = 0;
				m_animationState.setAnimation(0, anim, true);
				m_avaState = false;
			}
		}
		// Sprite-based lock gets an extra sensor fixture
		if (id == 250 && subType >= 8 && subType <= 14) {
			createFixtureDef(0.0f, 0.0f, 0.35f, true, false);
		}
		m_complete = 0;
		loadState(animStage);
		// A saved 23 loads as 0, so after a reload the second-room objects are back at the unpaid
		// state and can be paid for again.
		if(m_complete==23) m_complete = 0;
		if (m_complete == 0) {
			m_extendDrawObject = new ExtendDrawObject(this);
			Vector2 iconOffset=null;
			// Only ids 103 to 106 show a price icon, each at its own offset from the object centre
			// and labelled with m_price, for example 20.
			if(id == 103) {
				iconOffset = new Vector2(0.0f, -0.21f);
			} else if(id == 104) {
				iconOffset = new Vector2(0.20f, 0.57f);
			} else if(id == 105) {
				iconOffset = new Vector2(0.09f, -0.54f);
			} else if(id == 106) {
				iconOffset = new Vector2(0.00f, 0.72f);
			}
			if(iconOffset!=null) {
				m_extendDrawObject.addExtDraw(0, "static_ui", "ui_food_icon_small",
						String.format(Locale.ENGLISH, "%d", m_price), iconOffset, ExtDraw.Anchor.ObjectCenter);
			}
		}
		// The lock with id 250 is deleted once ids 103 to 106 are all done. Otherwise it shows its
		// hint text and deletes ids 120, 121 and 127 and the 44 second-room ids 140 to 183.
		if(id == 250) {
			if(checkCompleteFirstRoom()) {
				m_delete = true;
				//Complete room1
				if(!Const.UnitInfo.getBoolean("KeyTutorDungeonRoom2",false)) {
					Customization.get().getGameMenu().showWindowOffer(Const.OfferType.PopupMGDungeonTutorRoom2, 3);
				}
			} else {
				m_extendDrawObject.addExtDraw(0, "static_mini_game",
						"mg_lock_text", TR.get(Customization.TRKey.StrMiniTutorMGDungeonRoom2Open), new Vector2(0.0f, -0.27f), ExtDraw.Anchor.ObjectCenter);
				MGElement e = (MGElement) m_mapCallback.findObject(120);
				if(e!=null) e.m_delete = true;
				e = (MGElement) m_mapCallback.findObject(121);
				if(e!=null) e.m_delete = true;
				e = (MGElement) m_mapCallback.findObject(127);
				if(e!=null) e.m_delete = true;
				for(int i=0;i<44;i++) {
					e = (MGElement) m_mapCallback.findObject(140 + i);
					if(e!=null) e.m_delete = true;
				}
			}
		}
	}
	@Override
	protected boolean loadParam(int key, String value) {
		// Key 7 carries m_complete. A restored non-zero value shows the finished look at once: lit
		// pieces start their fire, and the others jump 2 seconds into animation.
		if(key==7) {
			m_complete = Utils.parseInt(value);
			if(m_skeleton!=null && m_complete!=0) {
				if(m_light!=null) {
					fireActivate();
				} else {
					Animation a = m_skeleton.getData().findAnimation("animation");
					if(a!=null)	{
						m_animationState.setAnimation(0, a, false);
						m_animationState.update(2.0f);
					}
				}
			}
		}
		return super.loadParam(key, value);
	}
	@Override
	public String saveState() {
		// For example, an m_complete of 2 saves as 7=2# followed by the parent's state.
		return "7=" + m_complete + "#" + super.saveState();
	}
	@Override
	public void update(float deltaTime, float totalTime) {
		// Once deletion starts, m_transparency counts down by frame time, and the piece is flagged
		// for removal when it reaches zero.
		if(m_deleteProcess) {
			if(m_transparency>0) m_transparency -= deltaTime;
			if(m_transparency<=0.0f) m_delete = true;
		}
		if(m_skeleton!=null) {
			m_animationState.update(deltaTime);
			// Each check below reacts to the finished track. State 3 is tested before state 1, so
			// a scene that checkComplete queues in this frame, setting state 3, is only tested in
			// a later frame.
			boolean end = m_animationState.getCurrent(0).isComplete();
			if(m_complete==21 && end) {
				m_complete = 22;
				checkComplete2();
			}
			if(m_complete==3 && end) {
				m_complete = 4;
				// Ending the first room queues a reward and restarts the current level.
				Const.UnitInfo.getRewardQueue().add(new Utils.Pair<>(38, 0));
				Customization.get().getGameMenu().startLevel(Const.getLevelIndex());
				Customization.getA().fbEvent("ev_mg_dungeon_end");
			}
			if(m_complete==1 && end) {
				m_complete = 2;
				if(m_light!=null && !m_light.isActive()) fireActivate();
				checkComplete();
			}
			if(m_complete==20 && end) {
				m_complete = 0;
				// After a reaction, the next one is waves or jump at random. If the piece was
				// tapped more than twice during the reaction, for example 3 times, falls plays
				// straight away.
				m_avaActiveAnimIndex = MathUtils.random(0,1);
				if(m_avaClickCount>2) {
					m_avaActiveAnimIndex = 2;
					avaAnimation();
				}
			}
		}
		super.update(deltaTime, totalTime);
		if(m_extendDrawObject!=null) m_extendDrawObject.updateExtAll(deltaTime);
	}
	@Override
	public void renderNoLight(Batch batch, SkeletonRenderer spineRender) {
		// Draws only the extra items of m_extendDrawObject, such as price icons and hint text.
		if(m_extendDrawObject!=null) m_extendDrawObject.renderExtAll(batch, spineRender);
	}
	@Override
	public void render(Batch batch, SkeletonRenderer spineRender, float delta) {
		// Finished second-room objects, at 22 and above, are no longer drawn.
		if(m_complete>=22) return;
		super.render(batch, spineRender, delta);
	}
	/**
	 * Picks a reaction from m_avaActiveAnimIndex, using the _cold variants while m_avaState is
	 * false, then queues the matching idle to loop after it. Setting state 20 makes update
	 * schedule the next choice when the track ends.
	 */
	private void avaAnimation() {
		String suffix = "";
		Animation idle;
		m_avaClickCount = 0;
		if(m_avaState) {
			idle = m_skeleton.getData().findAnimation("idle_down");
		} else {
			suffix = "_cold";
			idle = m_skeleton.getData().findAnimation("idle_cold");
		}
		switch (m_avaActiveAnimIndex) {
			default:
			case 0:
				m_animationState.setAnimation(0, "waves" + suffix, false);
				Customization.sound().playFx(SoundHelper.SoundId.SoundWaves);
				break;
			case 1:
				m_animationState.setAnimation(0, "jump" + suffix, false);
				Customization.sound().playFx(SoundHelper.SoundId.SoundJump);
				break;
			case 2:
				m_animationState.setAnimation(0, "falls" + suffix, false);
				Customization.sound().playFx(SoundHelper.SoundId.SoundFalls);
				break;
		}
		m_animationState.addAnimation(0, idle, true, 0.0f);
		m_complete = 20;
	}
	public void tap(){
		if(m_playerId==102) {
			Customization.sound().playFx(SoundHelper.SoundId.SoundClickMG);
			// Taps during a reaction are only counted; update plays falls once the count passes 2.
			if(m_complete!=0) {
				m_avaClickCount++;
				return;
			}
			avaAnimation();
			return;
		} else if(m_playerId == 250) {
			Customization.sound().playFx(SoundHelper.SoundId.SoundClickMG);
			Customization.get().getGameMenu().showNotifyMessage(TR.get(Customization.TRKey.StrMiniTutorMGDungeonRoom2Open));
		}
		// Each second-room object costs Const.MiniGameDungeonPriceRoom2 food once; after that,
		// taps only give the error sound.
		if (m_skeleton != null && m_playerId >= 140 && m_playerId <= 140 + 43) {
			if (m_complete == 0) {
				if (m_mapCallback.getFood(Const.MiniGameDungeonPriceRoom2)) {
					m_complete = 21;
					Customization.sound().playFx(SoundHelper.SoundId.SoundClickMG);
					Animation a = m_skeleton.getData().findAnimation(m_animName);
					if (a != null) m_animationState.setAnimation(0, a, false);
					m_extendDrawObject.addShowResIcon(Const.ObjType.Food, false, -Const.MiniGameDungeonPriceRoom2, 1.2f, 0.0f);
				} else {
					Customization.get().getGameMenu().showNotifyMessage(TR.get(Customization.TRKey.StrMGDungeonNeedRes));
				}
			} else {
				Customization.sound().playFx(SoundHelper.SoundId.SoundError);
			}
		}
		// First-room pieces are repaired one at a time: while another of ids 103 to 106 is in
		// state 1, a tap only clicks.
		if(m_playerId>=103 && m_playerId<=106) {
			if(m_skeleton != null && m_complete == 0) {
				if(checkAnimationProcess()) {
					//Another object is still animating
					Customization.sound().playFx(SoundHelper.SoundId.SoundClickMG);
					return;
				}
				if(m_mapCallback.getFood(m_price)) {
					Customization.sound().playFx(SoundHelper.SoundId.SoundRepair);
					m_complete = 1;
					if(m_extendDrawObject!=null) {
						// Index 0 is the price icon added by the constructor.
						ExtDraw t = m_extendDrawObject.m_extDraw.get(0);
						if(t!=null) t.m_delete = true;
					}
					Animation a = m_skeleton.getData().findAnimation("animation");
					if(a!=null) m_animationState.setAnimation(0, a, false);
				} else {
					Customization.sound().playFx(SoundHelper.SoundId.SoundError);
					Customization.get().getGameMenu().showNotifyMessage(TR.get(Customization.TRKey.StrMGDungeonNeedRes));
				}
			} else {
				Customization.sound().playFx(SoundHelper.SoundId.SoundClickMG);
			}
		}
	}
	private boolean checkAnimationProcess() {
		// Looks for a repair in progress among ids 103 to 106.
		for(int i=0;i<4;i++) {
			MGElement e = (MGElement) m_mapCallback.findObject(103+i);
			if(e!=null && e.m_complete == 1) {
				return true;
			}
		}
		return false;
	}
	private boolean checkCompleteFirstRoom() {
		for(int i=0;i<4;i++) {
			MGElement e = (MGElement) m_mapCallback.findObject(103+i);
			// All four of ids 103 to 106 must be done; the first unfinished piece ends the scan
			// with false.
			if(!e.isComplete()) return false;
		}
		return true;
	}
	private void checkComplete() {
		if(checkCompleteFirstRoom()) {
			// With the room done, id 103 either switches to its warm idle or queues its end scene
			// as state 3, and id 102 starts fading out.
			MGElement e = (MGElement) m_mapCallback.findObject(103);
			e.setState(true);
			e = (MGElement) m_mapCallback.findObject(102);
			if(e!=null) e.m_deleteProcess = true;
			Customization.sound().playFx(SoundHelper.SoundId.SoundUhuu);
		}
	}
	private void checkComplete2() {
		// Runs after each second-room object finishes. Only when all 44 ids, 140 to 183, are done
		// does it mark them 23, queue the reward, flag the mini-game as complete and return to the
		// last location.
		for(int i=0;i<44;i++) {
			MGElement e = (MGElement) m_mapCallback.findObject(140+i);
			if(!e.isComplete()) return;
		}
		//Complete room 2
		for(int i=0;i<44;i++) {
			MGElement e = (MGElement) m_mapCallback.findObject(140+i);
			if(e!=null) e.m_complete = 23;
		}
		Const.UnitInfo.getRewardQueue().add(new Utils.Pair<>(39, 100));
		Const.UnitInfo.setMiniGameComplete(true);
		Customization.get().getGameMenu().startLevel(Const.UnitInfo.getLastLocation());
		Customization.getA().fbEvent("ev_mg_dungeon_end");
	}
	private boolean isComplete() {
		return m_complete>=2;
	}
	private void resetComplete() {
		m_complete = 0;
	}
	private void fireActivate() {
		// Loops fire, plays the fire sound, turns the light on and warms id 102 through setState.
		Animation a = m_skeleton.getData().findAnimation("fire");
		m_animationState.setAnimation(0, a, true);
		Customization.sound().playFx(SoundHelper.SoundId.SoundFire);
		m_light.setActive(true);
		MGElement m = (MGElement) m_mapCallback.findObject(102);
		if(m!=null) m.setState(true);
	}
	private void setState(boolean state) {
		// If idle_down exists, the piece loops it and its reactions switch to the warm variants.
		// Otherwise it queues scene after the current track and enters state 3, which update ends
		// with the level restart.
		if(state) {
			Animation a = m_skeleton.getData().findAnimation("idle_down");
			if(a!=null) {
				m_animationState.setAnimation(0, a, true);
				m_avaState = true;
			} else {
				a = m_skeleton.getData().findAnimation("scene");
				if(a!=null) {
					m_animationState.addAnimation(0, a, false, 0.0f);
					m_complete = 3;
				}
			}
		} else {
			// Returns to the cold idle, so later reactions use the _cold variants.
			Animation a = m_skeleton.getData().findAnimation("idle_cold");
			if(a!=null) {
				m_animationState.setAnimation(0, a, true);
				m_avaState = false;
			}
		}
	}
	@Override
	public void dispose() {
		super.dispose();
		// Turns the light off when the piece is disposed.
		if(m_light!=null) m_light.setActive(false);
	}

	protected int m_price;
	/**
	 * Holds the progress code listed above; isComplete counts 2 and up as done.
	 */
	private int m_complete;
	private boolean m_avaState;
	private int m_avaActiveAnimIndex;
	/**
	 * Counts taps made during a reaction and is reset each time a reaction starts.
	 */
	private int m_avaClickCount;
	private PointLight m_light;
	protected String m_animName;

	protected ExtendDrawObject m_extendDrawObject;
}
