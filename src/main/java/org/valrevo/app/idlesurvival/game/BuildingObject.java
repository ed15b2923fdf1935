/*
 * Models a placeable building that goes from a translucent placeholder (level -1) through
 * construction (level 0) to upgrade levels capped at a maximum, drawn either from atlas regions or
 * from a Spine skeleton. The constructor picks a texture name from the object type and resource
 * set, builds the physics body and the frame build animation, then calls setLevel(-1) before
 * loadState, so the image maps exist before the saved level and build flags are applied. Resources
 * and build steps arrive through putValue into an attached CraftObject; setCraft with null, or a
 * finished build transition seen in render, leads to toggleLevel, which raises the level and
 * rebuilds fixtures and extra images. ExtImage instances are decorations placed from per-level
 * geometry keys, with optional fade, stop-at-cycle-end and callbacks.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.valrevo.app.Customization;
import org.valrevo.app.Resources;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.UiAnimation;
import org.valrevo.utils.ui.UiAnimationType;

/**
 * Объект здания: постройка и улучшение по уровням
 */
public class BuildingObject extends StaticObject
{
	/**
	 * Внешние прорисовки для объекта
	 */
	protected Map<String, ExtImage> m_extImage, m_extImageManual;
	/**
	 * Bound to this building at construction; update and renderNoLight delegate to its
	 * updateExtAll and renderExtAll every frame.
	 */
	protected ExtendDrawObject m_extendDrawObject = new ExtendDrawObject(this);
	
	/** Текущий уровень здания */
	protected int m_level;
	/** Максимальный уровень здания */
	protected final int m_maxLevel;
	
	/**
	 * m_atlasName is set only by the Axe branch of the constructor; m_texName is the base of every
	 * region lookup ("build_" + name for build frames, name + "_lvN" for level images) and stays
	 * null for Bonfire and unlisted types, which skips texture and build animation setup.
	 */
	protected String m_atlasName, m_texName;
	
	/** Дополнительная текстура для здания (подложка например) */
	private TextureRegion m_shadow;
	
	/**
	 * Attached by setCraft; while non-null it receives resources and build steps in putValue and
	 * decides isBuildComplete, and null means no job is pending.
	 */
	protected CraftObject m_craftObject;
	
	/**
	 * Pointer-hand skeleton created lazily by showHand and dropped by hideHand;
	 * m_animationStateHand is set and cleared together with it.
	 */
	protected Skeleton m_skeletonHand;
	protected AnimationState m_animationStateHand;
	
	/**
	 * True while the one-shot build transition (frame animation or Spine "build_N") is playing;
	 * render clears it when the animation ends and raises the level, except for Axe, which fades
	 * out instead.
	 */
	private boolean m_animationShow;
	/** Счетчики анимаций */
	private float m_stateTime;
	
	/**
	 * m_flagBuild: waiting for the craft to finish before starting the build transition.
	 * m_flagBuildCompleteProcess: the persisted copy saved as key 10 and restored into both.
	 * m_flagBuildProcess: a build step is underway, so setAnimation shows staged "level_N_i"
	 * animations; saved as key 11.
	 */
	private boolean m_flagBuild, m_flagBuildCompleteProcess, m_flagBuildProcess;
	
	/**
	 * Name of the Spine animation last requested in setAnimation, so repeated calls with the same
	 * name do not restart the looping track.
	 */
	protected String m_animLastName;
	/**
	 * Cached number of staged build animations for the current level; -1 means not yet searched,
	 * and setLevel resets it so each new level is searched again.
	 */
	private int m_animBuildMaxCount;
	
	/**
	 * Builds without a map callback by delegating with null.
	 */
	public BuildingObject(
		int id, Const.ObjType objType, World world, Vector2 pos, Ground ground, String data, int maxLevel)
	{
		this(id, objType, world, pos, ground, data, maxLevel, null);
	}
	
	/**
	 * The texture region is not known yet; it is chosen below and assigned through setLevel.
	 */
	public BuildingObject(
		int id, Const.ObjType objType, World world, Vector2 pos, Ground ground, String data, int maxLevel, MapCallback mapCallback)
	{
		super(id, objType, null, world, pos, ground, mapCallback);
		m_maxLevel = maxLevel;
		// тело по регионам "build_" + m_texName создается после выбора текстуры
		boolean flagCusBuild = true;
		// анимация постройки
		boolean flagAnimBuild = true;
		// The switch sets m_texName and, for a few types, creates the body itself and clears
		// flagCusBuild so the generic body creation below is skipped. Types with several art sets
		// use "build_<kind>_<res>" for resource sets 0, 1 and 4 and a plain name otherwise; e.g.
		// Kitchen with res 4 gives "build_kitchen_4", while res 2 gives "kitchen".
		m_atlasName = null;
		switch (objType)
		{
			case UniqueBuilding:
				// With resource set 4 it breaks early, keeping flagCusBuild true so the generic
				// path builds the body from the "build_build_drum" regions.
				if(Customization.getDefaultRes() == 4)
				{
					m_texName = "build_drum";
					break;
				}
				
				m_texName = "building";
				
				// The first m_gDepr entry shapes the body from the first build frame, and each
				// remaining entry adds a fixture with the same flags setLevel uses for level
				// default shapes.
				createBody(pos, m_gDepr.get(0), BodyDef.BodyType.StaticBody, 
					Customization.getAtlas(m_atlasName).findRegions("build_" + m_texName).get(0));
				for (int i = 1; i < m_gDepr.size(); ++i)
					createFixtureDef(m_gDepr.get(i), false, true);
				
				flagCusBuild = false;
				break;
			case CartFinal:
				if(Customization.getDefaultRes() <= 1 || Customization.getDefaultRes() == 4)
				{
					m_texName = "build_cart_" + Customization.getDefaultRes();
					break;
				}
				
				m_texName = "cart";
				// The floor region becomes the shadow, which setLevel shows only from level 1 on.
				m_shadow = Customization.getAtlas().findRegion("cart_floor");
				break;
			case Forge:
				m_texName = "build_forge_" + Customization.getDefaultRes();
				break;
			case Smelter:
				m_texName = "build_smelter_" + Customization.getDefaultRes();
				break;
			case Farm:
				m_texName = "farm";
				break;
			case HuntingLodge:
				m_texName = "build_farm_" + Customization.getDefaultRes();
				break;
			case Kitchen:
				if(Customization.getDefaultRes() <= 1 || Customization.getDefaultRes() == 4)
				{
					m_texName = "build_kitchen_" + Customization.getDefaultRes();
					break;
				}
				
				m_texName = "kitchen";
				break;
			case Sawmill:
				m_texName = "sawmill";
				break;
			case OreStorage:
				if(Customization.getDefaultRes() <= 1 || Customization.getDefaultRes() == 4)
				{
					m_texName = "build_ore_storage_" + Customization.getDefaultRes();
					break;
				}
				
				m_texName = "ore_storage";
				break;
			case GoldStorage:
				if(Customization.getDefaultRes() <= 1 || Customization.getDefaultRes() == 4)
				{
					m_texName = "build_gold_storage_" + Customization.getDefaultRes();
					break;
				}
				
				m_texName = "gold_storage";
				
				break;
			case WoodStorage:
				m_texName = "build_wood_storage_" + Customization.getDefaultRes();
				break;
			case Tower:
				if(Customization.getDefaultRes() <= 1 || Customization.getDefaultRes() == 4)
				{
					m_texName = "build_tower_" + Customization.getDefaultRes();
				}else
					m_texName = "tower";
				
				// Tower gets its shadow for every resource set, unlike CartFinal.
				m_shadow = Customization.getAtlas(m_atlasName).findRegion("tower_shadow");
				break;
			case Axe:
				m_texName = "axe";
				
				flagCusBuild = false;
				
				// Axe is the only type that names its atlas, chosen by resource set 3; its body
				// uses fixed arguments rather than geometry entries.
				if(Customization.getDefaultRes() == 3)
					m_atlasName = "static_game_lv3";
				else
					m_atlasName = "static_game";
				
				createBody(pos, new Vector2(0.5f, 0.5f), 0.9f, BodyDef.BodyType.StaticBody, 
					Customization.getAtlas(m_atlasName).findRegions("build_" + m_texName).get(0));
				break;
			case Market:
				m_texName = "build_market_" + Customization.getDefaultRes();
				break;
			case Toilet:
				m_texName = "build_chief_house_" + Customization.getDefaultRes();
				break;
			case House:
				if(Customization.getDefaultRes() <= 1 || Customization.getDefaultRes() == 4)
				{
					m_texName = "build_house_" + Customization.getDefaultRes();
					break;
				}
				m_texName = "house";
				
				break;
			case Workbench:
				if(Customization.getDefaultRes() <= 1 || Customization.getDefaultRes() == 4)
				{
					m_texName = "build_workbench_" + Customization.getDefaultRes();
					break;
				}
				
				m_texName = "workbench";
				
				break;
			case Bonfire:
				// Bonfire leaves m_texName null, so no body is created here and setLevel skips
				// texture assignment.
				flagCusBuild = false;
				break;
			default:
				break;
			}
		
		if(flagCusBuild)
		{
			// When the atlas holds no "build_" frames, the body is made from the plain texture
			// name and the frame build animation is disabled; otherwise the first build frame is
			// used. The geometry vector comes from the common entry "c".
			Array<TextureAtlas.AtlasRegion> listReg = Customization.getAtlas(m_atlasName).findRegions("build_" + m_texName);
			Vector3 gDepr = m_geom.getCommonType3("c");
			if(listReg.isEmpty())
			{
				createBody(m_texName, pos, gDepr, BodyDef.BodyType.StaticBody);
				flagAnimBuild = false;
			}else{
				createBody(pos, gDepr, BodyDef.BodyType.StaticBody, listReg.get(0));
			}
		}		
		
		if(m_texName != null && flagAnimBuild)
		{
			TextureAtlas atlas = Customization.getAtlas(m_atlasName);	
			// Build frames play once at 0.05 s each, so 20 frames last one unit of state time.
			m_animBuild = new Animation<TextureRegion>(0.05f, 
				atlas.findRegions("build_" + m_texName), 
				Animation.PlayMode.NORMAL);	
		}
		
		m_animToggleLevel = null;
		m_craftObject = null;
		
		m_animationShow = false;
		m_stateTime = 0.f;
		m_stateTimeToggleLevel = 0.f;
		
		m_flagBuild = false;
		m_flagBuildCompleteProcess = false;
		m_flagBuildProcess = false;
		m_animBuildMaxCount = -1;
		
		// Level -1 marks a placed but unbuilt object; this call also creates the image maps that
		// update and render iterate, and it must precede loadState so saved values override it.
		setLevel(-1);
		
		loadState(data);
		}
	
	@Override
	protected boolean loadParam(int nameInt, String value)
	{
		// Key 1 holds the level; it is stored and then passed through setLevel, which caps it at
		// m_maxLevel and rebuilds fixtures and images. A value that does not parse rejects the
		// parameter.
		if(nameInt == 1)
		{
			final int lvl;
			try
			{
				lvl = m_level = Integer.parseInt(value);
			}catch(NumberFormatException e)
			{
				return false;
			}
			setLevel(lvl);
		}
		
		// Key 10 restores both the pending-build flag and its saved copy, so a save taken
		// mid-construction resumes waiting for completion.
		if(nameInt == 10)
		{
			try
			{
				m_flagBuild = m_flagBuildCompleteProcess = Integer.parseInt(value) != 0;
			}catch(NumberFormatException e)
			{
				return false;
			}
		}
		
		if(nameInt == 11)
		{
			try
			{
				m_flagBuildProcess = Integer.parseInt(value) != 0;
			}catch(NumberFormatException e)
			{
				return false;
			}
		}
		
		// Handled keys still fall through to the superclass, whose result becomes the return
		// value.
		return super.loadParam(nameInt, value);
	}
	
	@Override
	public String saveState()
	{
		// Writes keys 1, 10 and 11 in the '#'-separated form loadParam reads, then the superclass
		// fields; a level-2 building with nothing pending gives "1=2#10=0#11=0#" followed by the
		// superclass text.
		return "1=" + m_level + "#" + "10=" + ((m_flagBuildCompleteProcess) ? 1 : 0) + "#" +  "11=" + ((m_flagBuildProcess) ? 1 : 0) + "#" + super.saveState();
	}
	
	protected void setAnimation() 
	{
		// Negative levels use the level-0 animations.
		int level = Math.max(0, m_level);
		String find;
		// Staged animations apply only while a build step is underway and the craft reports ready;
		// otherwise the plain looping "level_N" is chosen and the build-step flag is cleared.
		if(m_flagBuildProcess && m_craftObject != null && m_craftObject.isReadyToBuild())
		{
			int cnt = m_animBuildMaxCount;
			// Searches indices 3 down to 0 and keeps the highest that exists, so at most four
			// stages are used; e.g. with level_2_0 to level_2_2 present, cnt becomes 3.
			if(cnt < 0)// поиск максимального кол-ва анимаций строительства
			{
				cnt = 0;
				for(int index = 3;index >= 0;--index)
				{
					find = "level_" + level + "_" + index;
					if(m_skeleton.getData().findAnimation(find) != null)
					{
						cnt = index + 1;
						break;
					}
				}
				
				m_animBuildMaxCount = cnt;
				if(cnt <= 0)
					m_animBuildMaxCount = cnt = 0;
			}
			
			if(cnt > 0)
			{
				// The stage is progress times count, capped at the last stage: with cnt 3,
				// progress 0.5 gives (int)1.5 = 1, "level_N_1"; progress 1.0 gives 3, capped to 2.
				find = "level_" + level + "_" + Math.min((int) (cnt * m_craftObject.getBuildProgress()), m_animBuildMaxCount - 1);
			}else
				find = "level_" + level;
		}else
		{
			find = "level_" + level;
			m_flagBuildProcess = false;
		}
		
		// Only a changed name resets track 0, so the loop is not restarted on every call; a
		// missing animation is still remembered but leaves the current one playing.
		if(!find.equals(m_animLastName))
		{
			m_animLastName = find;
			com.esotericsoftware.spine.Animation a = m_skeleton.getData().findAnimation(find);
			if(a != null)
				m_animationState.setAnimation(0, a, true);
		}
	}
	
	/** Установить уровень здания */
	public void setLevel(int value)
	{
		// Only the upper bound is enforced; -1 passes through and marks the translucent
		// placeholder.
		m_level = Math.min(m_maxLevel, value);
		
		if(m_texName != null)
		{
			// Without a skeleton, levels 0 and below show the first build frame and higher levels
			// the region "<texName>_lv<N>"; with one, the Spine animation is reselected after
			// clearing the cached stage count.
			if(m_skeleton == null)
			{
				if(m_level <= 0)
					m_textureRegion = Customization.getAtlas(m_atlasName).findRegions("build_" + m_texName).get(0);
				else
					m_textureRegion = Customization.getAtlas(m_atlasName).findRegion(m_texName + "_lv" + m_level);
			}else
			{
				m_animBuildMaxCount = -1;
				setAnimation();
			}
		}
		
		// The placeholder draws at 40% opacity; the shadow appears only from level 1.
		m_transparency = (m_level < 0) ? 0.4f : 1.f;
		m_textureShadow = (m_level < 1) ? null : m_shadow;
		
		// Fixtures are rebuilt from scratch for each level: a solid "base" or else a sensor
		// "base_sensor", then sensor0, sensor1 and so on up to the first missing one (at most
		// ten), then the level default shapes.
		if(m_geom != null && !m_geom.isEmpty())
		{
			// Исходя из уровня добавляем сенсоры или дополнительную форму
			removeAllFixtures();
			final int level = Math.max(0, m_level);
			Vector3 v = m_geom.getType3(level, "base");
			if(v != null)
			{
				createFixtureDef(v, false, false);
				setFixtureIndex(1);
			}else
			{
				v = m_geom.getType3(level, "base_sensor");
				if(v != null)
				{
					createFixtureDef(v, true, false);
					setFixtureIndex(1);
				}
			}
			
			for(int sensor = 0;sensor < 10;++sensor) // ограничимся разумным числом сенсоров
			{
				v = m_geom.getType3(level, "sensor" + sensor);
				if(v == null)
					break;
				
				createFixtureDef(v, true, false);
			}
			
			for(Vector3 gDepr : m_geom.getDefaultArr3(level))
				createFixtureDef(gDepr, false, true);
		} // if
		
		// внешние прорисовки
		if(m_extImage == null)
		{
			// Both maps are created once and kept across levels, so an ExtImage whose key remains
			// keeps its timers and flags through a level change.
			m_extImage = new LinkedHashMap<String, ExtImage>();
			m_extImageManual = new LinkedHashMap<String, ExtImage>();
		}
		if(m_geom == null)
			return;
		
		// Decorations come from the raw level (including -1) plus the common set; common entries
		// are copied last and replace level entries of the same name.
		Map<String, ArrayList<Vector2> > map = m_geom.getMapArr2(m_level);
		Map<String, ArrayList<Vector2> > mapCommon = m_geom.getMapCommonArr2();
		if(map == null && mapCommon == null)
			return;
		
		Map<String, ArrayList<Vector2> > full = new LinkedHashMap<String, ArrayList<Vector2> >();
		if(map != null)
			full.putAll(map);
		if(mapCommon != null)
			full.putAll(mapCommon);
		Set<String> keyInLevel = new HashSet<String>();
		for(Map.Entry<String, ArrayList<Vector2> > entry : full.entrySet())
		{
			// если нет такого изображения еще создадим с точкой в центре для отрисовки
			
			String name = entry.getKey();
			// The prefix selects the target: a/ and s/ go to the automatic map, am/ and sm/ to the
			// manual one, sk/ and skm/ create Spine images. Names with no known prefix are
			// skipped.
			String[] param = name.split("/");
			Map<String, ExtImage> update = null;
			boolean isAnim = false, isManual = false;
			if(name.startsWith("a/"))
			{
				update = m_extImage;
				isAnim = true;
			}
			if(name.startsWith("am/"))
			{
				update = m_extImageManual;
				isAnim = true;
				isManual = true;
			}
			if(name.startsWith("s/"))
				update = m_extImage;
			if(name.startsWith("sm/"))
				update = m_extImageManual;
			if(name.startsWith("sm/"))
				update = m_extImageManual;
			boolean spine = false;
			if(name.startsWith("sk/"))
			{
				update = m_extImage;
				spine = true;
			}
			if(name.startsWith("skm/"))
			{
				update = m_extImageManual;
				spine = true;
			}
			
			if(spine && update != null)
			{
				// Spine entries use the second path segment as both the map key and the animation
				// description key.
				final String key = param[1];
				ExtImage extImage = update.get(key);
				if(extImage == null)
				{
					extImage = new ExtImage(key);
					update.put(key, extImage);
				}
				
				keyInLevel.add(key);
				extImage.calcPos(entry.getValue().get(0));
			}
			if(!spine && update != null)
			{
				String key;
				ExtImage extImage;
				if(isAnim)
				{
					// Animated entries read "a/<fps>/<atlas>/<region>[/<key>]"; without the fifth
					// segment the region name is the key. Manual ones (am/) start disabled until
					// start is called.
					final int fps = Utils.parseInt(param[1]);
					key = (param.length <= 4) ? param[3] : param[4];
					extImage = update.get(key);
					if(extImage == null)
					{
						extImage = new ExtImage(param[2], param[3], fps);
						update.put(key, extImage);
						extImage.setDisable(isManual);
					}
					
					keyInLevel.add(key);
				}else
				{
					// Static entries read "s/<atlas>/<region>[/<key>]"; an existing image with an
					// explicit key gets its region replaced, so a level can swap the picture under
					// the same key.
					key = (param.length <= 3) ? param[2] : param[3];
					extImage = update.get(key);
					if(extImage == null)
					{
						extImage = new ExtImage(param[1], param[2]);
						update.put(key, extImage);
					}
					
					// обновленный атлас
					if(param.length > 3)
						extImage.setImage(param[1], param[2]);
					
					keyInLevel.add(key);
				}
				
				// Position is recomputed from the entry's first point on every level change.
				extImage.calcPos(entry.getValue().get(0));
			}
		} // for
		
		// чистим от лишних внешних прорисовок
		final Iterator<Map.Entry<String, ExtImage> > it = m_extImage.entrySet().iterator();
		while(it.hasNext())
		{
			final Map.Entry<String, ExtImage> e = it.next();
			if(!keyInLevel.contains(e.getKey()))
				it.remove();
		}
		
		final Iterator<Map.Entry<String, ExtImage> > itM = m_extImageManual.entrySet().iterator();
		while(itM.hasNext())
		{
			final Map.Entry<String, ExtImage> e = itM.next();
			if(!keyInLevel.contains(e.getKey()))
				itM.remove();
		}
	} // setLevel
	
	@Override
	public void update(float deltaTime, float controlTime)
	{		
		// Spine tracks advance by deltaTime here; frame timers of the building and its images
		// advance in render by controlTime.
		if(m_skeleton != null)
			m_animationState.update(deltaTime);
		
		m_extendDrawObject.updateExtAll(deltaTime);
		if(m_animationStateHand != null)
			m_animationStateHand.update(deltaTime);
		
		// Only the automatic image map is updated here, and render draws the same map.
		for(ExtImage a : m_extImage.values())
			a.update(deltaTime, controlTime);
		
		super.update(deltaTime, controlTime);
	}
	
	@Override
	public void render(Batch batch, SkeletonRenderer skeletonRenderer, float controlTime)
	{
		// Deleted objects draw nothing.
		if(m_delete)
			return;
		
		boolean flagToggle = false;
		if(!m_deleteProcess)
		{
			// A pending build starts its transition once the craft is complete: Spine plays
			// "build_<level>" once; without a skeleton the frame animation is stepped below.
			if(!m_animationShow)
			{
				if(m_flagBuild)
				{
					if(isBuildComplete())
					{
						m_flagBuild = false;
						m_animationShow = true;
						
						if(m_skeleton != null)
						{
							final String find = "build_" + m_level;
							final com.esotericsoftware.spine.Animation a = m_skeleton.getData().findAnimation(find);
							if(a != null)
								m_animationState.setAnimation(0, a, false);
						}
					}
				}
			}else
			{
				// анимация перехода на новый уровень (постройка)
				final boolean end = (m_skeleton == null) ? m_animBuild.isAnimationFinished(m_stateTime) : m_animationState.getCurrent(0).isComplete();
				// The transition ends when the frame animation is finished at m_stateTime or the
				// Spine track reports completion.
				if(end)
				{
					flagToggle = true;
					
					// An Axe is removed after its animation instead of levelling up, entering the
					// fade-out branch on the next frame.
					if(m_objType == Const.ObjType.Axe)
					{
						m_deleteProcess = true;
						flagToggle = false;
					}else
						m_animationShow = false;
				}else
				{
					if(m_skeleton == null)
					{
						// A copy of the current build frame becomes the main texture.
						final TextureRegion t = m_animBuild.getKeyFrame(m_stateTime, false);
						m_textureRegion = new TextureRegion(t);	
					}
				}
				
				m_stateTime += controlTime;
			}
		}else
		{
			if(m_transparency > 0.f)
			{
				// Fades by 0.3 per unit of controlTime, so from full opacity it takes about 3.3
				// units before m_delete is set.
				m_transparency = Math.max(0.f, m_transparency - 0.3f * controlTime);
			}else
				m_delete = true;
		}
		
		// The building is drawn first, so decorations appear on top of it.
		super.render(batch, skeletonRenderer, controlTime);
		
		for(ExtImage a : m_extImage.values())
		{
			a.render(batch, skeletonRenderer, controlTime);
		}
		
		if(m_animToggleLevel != null)
		{
			// The upgrade effect is cleared once finished; its timer advances here and is read by
			// renderTop.
			final boolean a = m_animToggleLevel.isAnimationFinished(m_stateTimeToggleLevel);
			if(a)
			{
				m_animToggleLevel = null;
				m_stateTimeToggleLevel = 0.f;
			}
			
			m_stateTimeToggleLevel += controlTime;
		}
		
		// The level is raised after drawing, so this frame still shows the old level.
		if(flagToggle)
			toggleLevel();
	}
	
	@Override
	public void renderTop(Batch batch)
	{
		// прорисовка anim поверх всего
		if(m_animToggleLevel != null)
		{
			// The effect is fitted to the larger scaled side and keeps its aspect: for m_size
			// (2,1) with rates 1, a 64x32 region is drawn 2 wide and 1 high, centred on the body
			// and shifted by (offset - 0.5) times the size.
			final Vector2 pos = m_body.getPosition();
			
			final TextureRegion t = m_animToggleLevel.getKeyFrame(m_stateTimeToggleLevel, false);
			final float a = (float)t.getRegionHeight() / t.getRegionWidth();
			float width = Math.max(m_size.x * m_sizeRate.x, m_size.y * m_sizeRate.y);
			float height = width * a;
			
			batch.draw(t, 
				pos.x - width * 0.5f - (m_offsetPos.x - 0.5f) * m_size.x, 
				pos.y - height * 0.5f - (m_offsetPos.y - 0.5f) * m_size.y, 
				width, height);
		}
	}
	
	@Override
	public void renderNoLight(Batch batch, SkeletonRenderer skeletonRenderer)
	{
		// Unlit pass: extension drawings first, then the hand placed at the body position each
		// frame.
		m_extendDrawObject.renderExtAll(batch, skeletonRenderer);
	
		if(m_skeletonHand != null)
		{
			final Vector2 pos = m_body.getPosition();
			m_skeletonHand.setPosition(pos.x, pos.y);
			m_animationStateHand.apply(m_skeletonHand);
			m_skeletonHand.updateWorldTransform();
			skeletonRenderer.draw(batch, m_skeletonHand);
		}
	}
	
	/** основная анимация для улучшения здания */
	public Animation<TextureRegion> m_animToggleLevel;
	private float m_stateTimeToggleLevel;
	public Animation<TextureRegion> m_animBuild;
	
	public void startAnimUpgrade()
	{
		// Each call replaces the effect with a fresh one from the "build_effect" regions at 0.05 s
		// per frame; render advances and clears it.
		m_animToggleLevel = new Animation<TextureRegion>(0.05f, 
			Customization.getAtlas("static_game").findRegions("build_effect"), Animation.PlayMode.NORMAL);
	}
	
	/** будет апгрейд */
	public void toggleLevel()
	{
		// Clears the saved pending flag and raises the level by one up to the maximum; the upgrade
		// effect is shown only when the new level is above 1.
		m_flagBuildCompleteProcess = false;
		setLevel(Math.min(m_maxLevel, m_level + 1));
		
		if(m_level > 1)
			startAnimUpgrade();
	}
	
	/** убираем прозрачность у объекта */
	public void removeTransparent()
	{
		// Raises a placeholder to level 0, which gives full opacity; built levels are untouched.
		if(m_level < 0)
			setLevel(0);
	}
	
	/**
	 * Decoration drawn relative to the body position: a frame animation, a static region or a
	 * Spine skeleton, chosen by constructor. Frame animations can be started, stopped at the end
	 * of a cycle, faded in and out, and report cycle start and a chosen frame through a callback.
	 */
	protected class ExtImage
	{
		public final Animation<TextureRegion> m_anim;
		public TextureRegion m_tex;
		
		private Skeleton m_skeletonEx;
		private AnimationState m_animationStateEx;
		private Vector2 m_size, m_offset;
		private float m_stateTime;
		private Vector2 m_pos;
		private boolean m_flagDisable, m_flagDisableAtEnd, m_flagOutFade;
		private UiAnimation m_animation;
		
		private float m_transparent;
		
		/**
		 * Frame index at which animationFrame fires once per cycle; m_animFrameFlag re-arms at
		 * each cycle end.
		 */
		private int m_animFrameIndex;
		private boolean m_animFrameFlag;
		private ExtImageCallback m_callback;
		
		/**
		 * @param atlasName атлас
		 * @param regionName имя изображения анимации или постоянного фона
		 * @param fps скорость анимации потактовая
		 */
		public ExtImage(String atlasName, String regionName, int fps)
		{
			m_tex = null;
			
			// Frame duration is 1/fps, e.g. fps 10 gives 0.1 s per frame; the size comes from the
			// first frame scaled by the ground.
			m_anim = new Animation<TextureRegion>((1.0f / fps), 
				/*"a/3/atr1/name" или "a/3/atr1/name/name", "a/atr1/Name" */
				Customization.getAtlas(atlasName).findRegions(regionName), Animation.PlayMode.NORMAL);
			m_size = m_ground.getScaledSize(m_anim.getKeyFrame(0.f));
			
			init();
		}
		
		/**
		 * @param atlasName атлас
		 * @param regionName имя изображения
		 */
		public ExtImage(String atlasName, String regionName)
		{
			m_anim = null;
			m_tex = Customization.getAtlas(atlasName).findRegion(regionName);
			m_size = m_ground.getScaledSize(m_tex);
			
			init();
		}
		
		public ExtImage(String key)
		{
			m_anim = null;
			m_tex = null;
			
			// Looks up the animation description by key and loops its first animation; scale is
			// the ground scale times 0.35, and the skeleton bounds give the size and the offset
			// subtracted when positioning.
			Resources.AnimDescr ad = Customization.getAnimDescr().get(key);
			SkeletonData skeletonData = Customization.res().getSkeleton(ad.name);
			m_skeletonEx = new Skeleton(skeletonData);
			
			final float scale = m_ground.getScaledSize() * 0.35f;
			m_skeletonEx.setScale(scale, scale);
			AnimationStateData animationStateData = new AnimationStateData(skeletonData);
			m_animationStateEx = new AnimationState(animationStateData);
			m_animationStateEx.setAnimation(0, skeletonData.getAnimations().get(0), true);
			m_size = new Vector2(skeletonData.getWidth() * scale, skeletonData.getHeight() * scale);
			m_offset = new Vector2(skeletonData.getX() * scale, skeletonData.getY() * scale);
			
			init();
		}

		
		/**
		 * Every new image starts enabled at full opacity, with no fade, no callback and the frame
		 * trigger at index 0.
		 */
		private void init()
		{
			m_stateTime = 0.f;
			m_flagDisableAtEnd = false;
			m_flagOutFade = false;
			m_pos = new Vector2();
			m_animation = null;
			setDisable(false);
			m_callback = null;
			m_animFrameFlag = true;
			m_animFrameIndex = 0;
		}
		
		public void setFrameIndex(int index)
		{
			m_animFrameIndex = index;
		}
		
		public void setCallback(ExtImageCallback callback)
		{
			m_callback = callback;
		}
		
		public void calcPos(Vector2 genPos)
		{
			// Stores into m_pos an offset from the body, computed by the building from the
			// geometry point and this image's size.
			BuildingObject.this.calcTexPos(m_pos, genPos, m_size);
		}
		
		public boolean isDisable()
		{
			return m_flagDisable;
		}
		
		public boolean isVisible()
		{
			// Visible only when enabled and at least 90% opaque, so an image partway through a
			// fade counts as hidden.
			return !(m_transparent < 0.9f || m_flagDisable);
		}
		
		public void setDisable(boolean disable)
		{
			// Also resets opacity to full, ending any partial fade.
			m_flagDisable = disable;
			m_transparent = 1f;
		}
		
		/** чтобы отключить в конце анимации, не сразу */
		public void disableAtEnd()
		{
			// Already disabled images have nothing to stop.
			if(m_flagDisable)
				return;
			
			m_flagDisableAtEnd = true;
		}
		
		/**
		 * @param outFade если true, то обрабатывать проявление изображение взависимости от стадии анимации
		 */
		public void start(boolean outFade)
		{
			// Calling start on an image that is running, with no stop pending, does nothing.
			// A pending stop is cancelled, so the restarted image keeps running after the cycle.
			if(!m_flagDisable && !m_flagDisableAtEnd)
				return;
			
			m_flagDisable = false;
			m_flagDisableAtEnd = false;
			m_stateTime = 0.f;
			m_flagOutFade = outFade;
			
			// Fade-in reuses one UiAnimation per image, running its value from 0 to 1; without
			// fade the image shows at once at full opacity.
			if(outFade)
			{
				if(m_animation == null)
					m_animation = new UiAnimation(0.05f, UiAnimationType.Type.InOutQuad);
				m_animation.startAnimation(0.f, 1.f);
			}else
			{
				m_animation = null;
				m_transparent = 1f;
			}
		}
		
		public void update(float deltaTime, float controlTime)
		{
			// Only Spine images advance here; frame images advance in render.
			if(m_skeletonEx != null)
				m_animationStateEx.update(deltaTime);
		}
		
		public void render(Batch batch, SkeletonRenderer skeletonRenderer, float controlTime)
		{
			// Disabled images are neither drawn nor advanced, so their frame timer pauses.
			if(m_flagDisable)
				return;
			
			if(m_skeletonEx != null)
			{
				// Spine images skip the fade and stop logic below, apart from applying
				// m_transparent as the skeleton colour's alpha.
				final Vector2 pos = m_body.getPosition();
				m_skeletonEx.setPosition(pos.x + m_pos.x - m_offset.x, pos.y + m_pos.y - m_offset.y);

				m_animationStateEx.apply(m_skeletonEx);
				m_skeletonEx.updateWorldTransform();
				final Color c = m_skeletonEx.getColor();
				c.set(c.r, c.g, c.b, m_transparent);
				skeletonRenderer.draw(batch, m_skeletonEx);
				return;
			}
			
			boolean finish = false;
			
			if(m_animation != null)
			{
				// The fade value becomes the opacity; once it falls under 0.1 while update still
				// reports false, the image is marked disabled, which is how a fade-out started at
				// cycle end finishes.
				finish = m_animation.update();
				m_transparent = m_animation.getValue();
				
				if(!finish && m_transparent < 0.1f) // переход что анимация "отключена" для обработки вес-ти
				{
					// такую анимацию можно включить повторно, если в конце было m_flagOutFade проставлено
					m_flagDisable = true;
					m_flagDisableAtEnd = false;
				}
			}
			
			final Vector2 pos = m_body.getPosition();
			
			TextureRegion t;
			
			if(m_anim != null)
			{
				// Frames and callbacks advance only while the fade update reports false;
				// animationStart fires when a cycle begins at time 0 and animationFrame once when
				// the shown frame reaches m_animFrameIndex, both suppressed while a stop is
				// pending.
				if(!finish) // то есть если в fadeIn анимации то ждем
				{
					// старт нового цикла анимации
					if(m_callback != null && m_stateTime == 0.f && !m_flagDisableAtEnd && !m_flagDisable)
					{
						m_callback.animationStart();
					}
					// кадр анимации
					if(m_callback != null && m_animFrameFlag && !m_flagDisableAtEnd && !m_flagDisable)
					{
						// E.g. with index 3, it fires on the first render whose key frame index is
						// 3 or more, then waits for the next cycle.
						if(m_animFrameIndex <= m_anim.getKeyFrameIndex(m_stateTime))
						{
							m_animFrameFlag = false;
							m_callback.animationFrame();
						}
					}
					
					m_stateTime += controlTime;
				}
				
				// защита от переполнения
				if(m_stateTime > 99999)
				{
					m_stateTime -= 99999;
				}
				
				t = m_anim.getKeyFrame(m_stateTime, false);
			
				// At cycle end a pending stop either starts a fade from 1 to 0 or disables at
				// once; either way the timer and the frame trigger reset, so the animation loops.
				if(m_anim.isAnimationFinished(m_stateTime))
				{
					if(m_flagDisableAtEnd)
					{
						if(m_flagOutFade)
							m_animation.startAnimation(1.f, 0.f);
						else
						{
							m_flagDisableAtEnd = false;
							m_flagDisable = true;
						}
					}
					
					m_stateTime = 0.f;
					m_animFrameFlag = true;
				}
			}else
			{
				t = m_tex;
			}
			
			// The batch colour is copied before its alpha is scaled and restored after drawing, so
			// later draws keep the original tint.
			Color color = null;
			if(m_transparent < 1.f)
			{
				color = new Color(batch.getColor());
				batch.setColor(color.r, color.g, color.b, color.a * m_transparent);
			}
				
			batch.draw(t, 
				pos.x + m_pos.x, pos.y + m_pos.y, 
				m_size.x, m_size.y);
			
			if(m_transparent < 1.f)
				batch.setColor(color);
		}
		
		public void setImage(String atlasName, String regionName)
		{
			// Replaces the static region and re-derives the size; the position must be recomputed
			// afterwards, as setLevel does with calcPos.
			m_tex = Customization.getAtlas(atlasName).findRegion(regionName);
			m_size = m_ground.getScaledSize(m_tex);
		}
		
		/**
		 * Null for frame and static images.
		 */
		public AnimationState getAnimationState()
		{
			return m_animationStateEx;
		}
		
		public boolean startAnimation(String name, boolean loop)
		{
			// For Spine images; returns false when the skeleton has no animation of that name,
			// leaving the current track playing.
			final com.esotericsoftware.spine.Animation a = m_skeletonEx.getData().findAnimation(name);
			if(a != null)
			{
				m_animationStateEx.setAnimation(0, a, loop);
				return true;
			}
			
			return false;
		}
	}
	
	/**
	 * Both methods default to no-ops, so implementers override only what they need.
	 */
	protected interface ExtImageCallback
	{
		/** старт нового цикла анимации */
		default void animationStart() {}
		/** с определенного кадра анимации */ 
		default void animationFrame() {}
	}
	
	/** Функционал для крафта */
	
	/**
	 * Добавляет ресурс для крафта/постройки, без типа ресурса - шаг строительства
	 * @param cost кол-во ресурсов
	 * @param objTypeDis тип ресурса
	 * @param ignore не используется
	 * @param apply при true ничего не делает
	 */
	@Override
	public Utils.Pair<Integer, Boolean> putValue(int cost, Const.ObjType objTypeDis, boolean ignore, boolean apply)
	{
		// With apply set or no craft attached nothing is consumed and null is returned.
		if(m_craftObject == null || apply)
			return null;
		
		// A null type is a build step: the staged animation is chosen from the progress before
		// this step, then the craft advances by cost, and the result always reports 1.
		if(objTypeDis == null)
		{
			m_flagBuildProcess = true;
			if(m_skeleton != null)
				setAnimation();
			
			m_craftObject.building(cost);
			return new Utils.Pair<Integer, Boolean>(1, true);
		}
		
		// A resource delivery turns a placeholder into level 0 even if addRes then rejects it;
		// accepted deliveries report the full cost.
		removeTransparent();
		
		if(m_craftObject.addRes(cost, objTypeDis))
			return new Utils.Pair<Integer, Boolean>(cost, true);
		
		return null;
	}
	
	public void build()
	{
		// Only unbuilt objects with no build pending start one; level 0 removes the placeholder
		// transparency, and render begins the transition once isBuildComplete holds.
		if(m_level <= 0 && !m_flagBuild)
		{
			m_flagBuild = true;
			setLevel(0);
		}
	}
	
	/** Был добавлен тип крафта, или убыт */
	public void setCraft(CraftObject craftObject, Const.ObjType craftObjType)
	{
		m_craftObject = craftObject;
		// Removing the craft finishes the current job: an unbuilt object queues the build
		// transition, which render starts because isBuildComplete is true with no craft, while a
		// built one upgrades at once. Attaching a craft only stores it.
		if(m_craftObject == null)
		{
			if(m_level <= 0)
			{
				m_flagBuild = true;
				m_flagBuildCompleteProcess = true;
			}else
				toggleLevel();
		}
	}
	
	@Override
	public boolean isBuildComplete()
	{
		// True with no craft attached, so an object without a job counts as complete.
		return m_craftObject == null || m_craftObject.isBuildComplete() ? true : false;
	}
	
	public void showHand()
	{
		// Created once and reused; its looping "animation" track is drawn in renderNoLight, scaled
		// like the Spine decorations.
		if(m_skeletonHand == null)
		{
			Resources.AnimDescr ad = Customization.getAnimDescr().get("finger");
			SkeletonData skeletonData = Customization.res().getSkeleton(ad.name);
			m_skeletonHand = new Skeleton(skeletonData);
			
			final float scale = m_ground.getScaledSize() * 0.35f;
			m_skeletonHand.setScale(scale, scale);
			AnimationStateData animationStateData = new AnimationStateData(skeletonData);
			m_animationStateHand = new AnimationState(animationStateData);
			m_animationStateHand.setAnimation(0, skeletonData.findAnimation("animation"), true);
		}
	}
	
	public void hideHand()
	{
		// Dropping both references stops updating and drawing the hand.
		m_skeletonHand = null;
		m_animationStateHand = null;
	}
}
