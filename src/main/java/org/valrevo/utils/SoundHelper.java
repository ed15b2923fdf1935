/*
 * Plays sound effects and background music through miniaudio, with decoding done off the game
 * thread. Public calls only queue Work commands (addWork); update(), called from the game loop,
 * applies finished loads and then process() runs the queued commands on that one thread.
 * requestLoadSound and requestLoadMusic set per-id in-progress flags and push LoadWork onto a
 * deque. BackgroundLoadThread takes those jobs, decodes under m_audioLock and posts LoadResult
 * objects that applyLoadedWork installs into SPool or m_musicLoaded. create() must run before
 * anything else, and dispose() stops the loader before freeing the engine.
 */
package org.valrevo.utils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.TimeUtils;

import games.rednblack.miniaudio.MAAudioBuffer;
import games.rednblack.miniaudio.MASound;
import games.rednblack.miniaudio.MiniAudio;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class SoundHelper {
	private static final String TAG = "SoundHelper";
	public  static final String SOUND_FX    = "SoundFx_v2";
	public  static final String SOUND_MUSIC = "SoundMusic_v2";
	/**
	 * Flag bits passed unchanged to every createSound call made by the loader thread.
	 */
	private static final short SOUND_FLAGS = 24576;

	/**
	 * Serialises engine use: decoding on the loader thread and stop, start and dispose on the
	 * caller's thread, so the engine is never torn down mid-decode.
	 */
	private final Object m_audioLock = new Object();
	/**
	 * Set once by dispose; the loader, pause and resume check it before touching the engine.
	 */
	private final AtomicBoolean m_disposed = new AtomicBoolean(false);

	private MiniAudio m_miniAudio;
	private BackgroundLoadThread m_backgroundLoadThread;

	/**
	 * Time of the last update pass that ran, used to limit passes to one every 30 ms.
	 */
	private long m_timeUpdate;

	/**
	 * Volumes are whole percentages, the 0..1 setter values times 100; a value of 0 or less makes
	 * the play methods return without queuing anything.
	 */
	private final AtomicInteger m_soundMusicVolume = new AtomicInteger();
	private final AtomicInteger m_soundFxVolume = new AtomicInteger();

	/**
	 * Separate clocks for the 100 ms music fade pass and the 1 s pool-expiry pass in process.
	 */
	private long m_timeVolumeControl;
	private long m_timeProcess;

	/**
	 * Commands from the public methods, drained completely on each process pass; addWork caps it
	 * softly at 30 entries.
	 */
	private final BlockingQueue<Work> m_workList = new LinkedBlockingDeque<Work>();

	/**
	 * Total from the previous expiry pass, so the count is logged only when it changes.
	 */
	private int m_soundCount;

	private final Map<MusicId, MusicDescr> m_musicArr = new HashMap<MusicId, MusicDescr>();
	private final Map<MusicId, MASound> m_musicLoaded = new HashMap<MusicId, MASound>();
	/**
	 * Load flags per id, guarded by synchronizing on the map itself because the loader thread also
	 * writes them.
	 */
	private final Map<MusicId, Boolean> m_musicLoadInProgress = new HashMap<MusicId, Boolean>();

	private final Map<SoundId, SPool> m_fxArr = new HashMap<SoundId, SPool>();
	/**
	 * Asset path per effect, filled in create before the matching SPool is built, since the SPool
	 * constructor reads it.
	 */
	private final Map<SoundId, String> m_fxFileHandle = new HashMap<SoundId, String>();
	private final Map<SoundId, Boolean> m_soundLoadInProgress = new HashMap<SoundId, Boolean>();

	/**
	 * Channels are created on demand, keyed by the channel number of the first MusicPlay or
	 * MusicStop that names them.
	 */
	private final Map<Integer, MusicChannel> m_musicChannel = new HashMap<Integer, MusicChannel>();

	/**
	 * The plain fields are read during process and volume maths; the Helper copies are written by
	 * setCameraParam under a lock on m_camPosHelper and copied over at the start of each pass. The
	 * starting rectangle spans -9999 to +9999, so before any camera is set every position counts
	 * as on screen.
	 */
	private final Vector3 m_camPos = new Vector3(0.f, 0.f, 0.5f);
	private final Vector3 m_camPosHelper = new Vector3(m_camPos);
	private final Rectangle m_camRect = new Rectangle(-9999.f, -9999.f, 9999f * 2f, 9999f * 2f);
	private final Rectangle m_camRectHelper = new Rectangle(m_camRect);
	/**
	 * Forces a volume recompute on the next pass; set on camera moves and on volume changes.
	 */
	private boolean m_camPosChange = false;

	/**
	 * Each constant gets a pool only if create registers it; commands for an id with no pool are
	 * skipped in process.
	 */
	public enum SoundId {
		SoundPlane,
		SoundWood1,
		SoundWood2,
		SoundWood3,
		SoundGold1,
		SoundGold2,
		SoundGold3,
		SoundFishing,
		SoundCow,
		SoundCraftingTool,
		SoundResource,

		SoundResourceWood,

		SoundBushGet,

		SoundTap,

		SoundBuildingComplete,
		SoundAbilityUpgrade,
		SoundStartBuilding,

		SoundGetPaidAirdrop,
		SoundGetAirdrop,
		SoundAirdropDown,
		SoundRouletteProcess,

		SoundCharactersBuy,
		SoundCharactersBuy2,
		SoundWhipHit,
		SoundOfferDrums,

		SoundMagic,
		SoundSawmill,

		SoundEmergence,
		SoundUpgrade,
		SoundShowEffect,

		SoundSmelter,
		SoundForge,
		SoundKitchen,

		SoundCoin,
		SoundChestOpen,
		SoundBonfireSparks,
		SoundReward,

		SoundFire,

		SoundClick,

		SoundError,

		SoundRepair,

		SoundUhuu,

		SoundMGWoodcutter,

		SoundClickMG,

		SoundFalls,
		SoundJump,
		SoundWaves,
		SoundFalls2,

		SoundMGFishSpin1,
		SoundMGFishSpin2,
		SoundMGFishSpin3,
		SoundMGFishCatch,
		SoundMGFishFloat,
		SoundMGFishBites,
		SoundMGFishThrow,

		SoundArrow1,
		SoundDieHard,
		SoundShears,
		SoundArrow2,

		SoundCutScene,
		SoundCutSceneJoy,
	}

	public enum MusicId {
		BgMusicAmbient_0,
		BgMusic_0_0,
		BgMusic_0_1,
		BgMusic_0_2,
		BgMusicIntro_0,
		BgMusicIntro_1,
		BgMusic_1_0,
		BgMusic_1_1,
		BgMusic_1_2,
		BgMusic_2,
		BgMusic_3,
		BgMusic_4_0,
		BgMusic_4_1
	}

	/**
	 * maxThread is how many decoded copies the pool keeps, which is how many one-shots of this
	 * effect can sound at once; 0 or less becomes 1 in SPool and the two-argument constructor uses
	 * 2.
	 */
	public static class SoundDescr {
		String path;
		SoundId id;
		int maxThread;

		public SoundDescr(String path, SoundId id) {
			this(path, id, 2);
		}

		public SoundDescr(String path, SoundId id, int maxThread) {
			this.path = path;
			this.id = id;
			this.maxThread = maxThread;
		}
	}

	public static class MusicDescr {
		public MusicDescr(String path, MusicId id) {
			this.path = path;
			this.id = id;
		}

		String path;
		MusicId id;
	}

	/**
	 * Builds the pool and music tables, reads the saved volumes, queues a few preloads and only
	 * then starts the loader thread, so those preloads are the first jobs it takes.
	 */
	public void create() {
		m_miniAudio = new MiniAudio();

		// The woodcutter id reuses the wood_2 file but gets its own pool and its own decoded
		// copies.
		SoundDescr[] soundArr = {
				new SoundDescr("s_plane.ogg", SoundId.SoundPlane, 0),

				new SoundDescr("s_wood_1.ogg", SoundId.SoundWood1),
				new SoundDescr("s_wood_2.ogg", SoundId.SoundWood2),
				new SoundDescr("s_wood_3.ogg", SoundId.SoundWood3),

				new SoundDescr("s_gold_1.ogg", SoundId.SoundGold1),
				new SoundDescr("s_gold_2.ogg", SoundId.SoundGold2),
				new SoundDescr("s_gold_3.ogg", SoundId.SoundGold3),

				new SoundDescr("s_fishing.ogg", SoundId.SoundFishing),
				new SoundDescr("s_cow.ogg", SoundId.SoundCow),

				new SoundDescr("s_crafting_tool.ogg", SoundId.SoundCraftingTool),
				new SoundDescr("s_resource.ogg", SoundId.SoundResource),

				new SoundDescr("s_resource_wood.ogg", SoundId.SoundResourceWood),
				new SoundDescr("s_bush_get.ogg", SoundId.SoundBushGet),

				new SoundDescr("s_tap.ogg", SoundId.SoundTap, 3),

				new SoundDescr("s_building_complete.ogg", SoundId.SoundBuildingComplete, 0),
				new SoundDescr("s_ability_upgrade.ogg", SoundId.SoundAbilityUpgrade),
				new SoundDescr("s_start_building.ogg", SoundId.SoundStartBuilding, 0),

				new SoundDescr("s_get_paid_airdrop.ogg", SoundId.SoundGetPaidAirdrop, 0),
				new SoundDescr("s_get_airdrop.ogg", SoundId.SoundGetAirdrop, 0),
				new SoundDescr("s_airdrop_down.ogg", SoundId.SoundAirdropDown, 0),
				new SoundDescr("s_roulette_process.ogg", SoundId.SoundRouletteProcess),

				new SoundDescr("s_characters_buy.ogg", SoundId.SoundCharactersBuy, 1),
				new SoundDescr("s_characters_buy2.ogg", SoundId.SoundCharactersBuy2, 1),
				new SoundDescr("s_whip_hit.ogg", SoundId.SoundWhipHit),

				new SoundDescr("s_offer_drums.ogg", SoundId.SoundOfferDrums),

				new SoundDescr("s_magic.ogg", SoundId.SoundMagic),

				new SoundDescr("s_sawmill.ogg", SoundId.SoundSawmill, 1),

				new SoundDescr("s_emergence.ogg", SoundId.SoundEmergence, 0),
				new SoundDescr("s_upgrade.ogg", SoundId.SoundUpgrade, 0),
				new SoundDescr("s_show_effect.ogg", SoundId.SoundShowEffect, 0),

				new SoundDescr("s_smelter.ogg", SoundId.SoundSmelter, 1),
				new SoundDescr("s_forge.ogg", SoundId.SoundForge, 1),
				new SoundDescr("s_kitchen.ogg", SoundId.SoundKitchen, 1),

				new SoundDescr("s_coin.ogg", SoundId.SoundCoin, 1),
				new SoundDescr("s_chest_open.ogg", SoundId.SoundChestOpen, 1),
				new SoundDescr("s_sparks.ogg", SoundId.SoundBonfireSparks),
				new SoundDescr("s_reward.ogg", SoundId.SoundReward, 0),

				new SoundDescr("s_fire.ogg", SoundId.SoundFire, 1),

				new SoundDescr("s_click.ogg", SoundId.SoundClick),

				new SoundDescr("s_error.ogg", SoundId.SoundError),

				new SoundDescr("s_repair.ogg", SoundId.SoundRepair),

				new SoundDescr("s_uhuu.ogg", SoundId.SoundUhuu),

				new SoundDescr("s_wood_2.ogg", SoundId.SoundMGWoodcutter),

				new SoundDescr("s_click_mg.ogg", SoundId.SoundClickMG),

				new SoundDescr("s_falls.ogg", SoundId.SoundFalls, 0),
				new SoundDescr("s_jump.ogg", SoundId.SoundJump, 0),
				new SoundDescr("s_waves.ogg", SoundId.SoundWaves, 0),
				new SoundDescr("s_falls_2.ogg", SoundId.SoundFalls2, 0),

				new SoundDescr("s_mg_fish_spin1.ogg", SoundId.SoundMGFishSpin1, 0),
				new SoundDescr("s_mg_fish_spin2.ogg", SoundId.SoundMGFishSpin2, 0),
				new SoundDescr("s_mg_fish_spin3.ogg", SoundId.SoundMGFishSpin3, 0),
				new SoundDescr("s_mg_fish_catch.ogg", SoundId.SoundMGFishCatch, 0),
				new SoundDescr("s_mg_fish_float.ogg", SoundId.SoundMGFishFloat, 0),
				new SoundDescr("s_mg_fish_bites.ogg", SoundId.SoundMGFishBites, 0),
				new SoundDescr("s_mg_fish_throw.ogg", SoundId.SoundMGFishThrow, 0),

				new SoundDescr("s_arrow_impact_flesh_5.ogg", SoundId.SoundArrow1, 2),
				new SoundDescr("s_unit_hard_die.ogg", SoundId.SoundDieHard, 2),
				new SoundDescr("s_shears.ogg", SoundId.SoundShears, 2),
				new SoundDescr("s_arrow_flying_past_8.ogg", SoundId.SoundArrow2, 2),

				new SoundDescr("s_cut_scene.ogg", SoundId.SoundCutScene, 0),
				new SoundDescr("s_stepan_joy.ogg", SoundId.SoundCutSceneJoy, 0),
		};

		// Paths are stored bare here; the loader adds the sounds/ prefix when reading.
		MusicDescr[] musicArr = {
				new MusicDescr("bg_music_sand_ambient.ogg", MusicId.BgMusicAmbient_0),
				new MusicDescr("bg_music_0_0_village_of_the_sand.ogg", MusicId.BgMusic_0_0),
				new MusicDescr("bg_music_0_echoes_of_time.ogg", MusicId.BgMusic_0_1),
				new MusicDescr("bg_music_0_sand_village.ogg", MusicId.BgMusic_0_2),
				new MusicDescr("bg_music_intro_1_dark_enchantment.ogg", MusicId.BgMusicIntro_0),
				new MusicDescr("bg_music_intro_2_warriors_chant.ogg", MusicId.BgMusicIntro_1),
				new MusicDescr("bg_music_1_0.ogg", MusicId.BgMusic_1_0),
				new MusicDescr("bg_music_1_1.ogg", MusicId.BgMusic_1_1),
				new MusicDescr("bg_music_1_2.ogg", MusicId.BgMusic_1_2),
				new MusicDescr("bg_music_2.ogg", MusicId.BgMusic_2),
				new MusicDescr("bg_music_3.ogg", MusicId.BgMusic_3),
				new MusicDescr("bg_music_4_0.ogg", MusicId.BgMusic_4_0),
				new MusicDescr("bg_music_4_1.ogg", MusicId.BgMusic_4_1),
		};

		for (SoundDescr descr : soundArr) {
			m_fxFileHandle.put(descr.id, "sounds/" + descr.path);
			// The path must be in m_fxFileHandle before this SPool is constructed, because its
			// constructor copies the path from that map.
			m_fxArr.put(descr.id, new SPool(descr.id, descr.maxThread));
		}

		for (MusicDescr descr : musicArr) {
			m_musicArr.put(descr.id, descr);
		}

		// 70 is passed as the fallback argument for each stored percentage.
		m_soundMusicVolume.set(RemoteSettings.getInteger(SOUND_MUSIC, 70));
		m_soundFxVolume.set(RemoteSettings.getInteger(SOUND_FX, 70));

		// All three clocks start now, so the first expiry pass comes a full second after create.
		long time = TimeUtils.millis();
		m_timeVolumeControl = time;
		m_timeProcess = time;
		m_timeUpdate = time;

		// Queued at the tail in this order as one-shot loads.
		final SoundId p[] = {
				SoundId.SoundTap,
				SoundId.SoundClick,

				SoundId.SoundWood1,
				SoundId.SoundWood2,
				SoundId.SoundWood3,
				SoundId.SoundFire,
		};

		for (SoundId v : p) preloadFx(v);

		m_backgroundLoadThread = new BackgroundLoadThread();
	}

	/**
	 * Turns the stored percentage into a 0..1 value, for example 70 becomes 0.7.
	 */
	public float getSoundMusicVolume() {
		return m_soundMusicVolume.get() / 100.f;
	}

	public float getSoundFxVolume() {
		return m_soundFxVolume.get() / 100.f;
	}

	public void playMusic(MusicId musicId) {
		playMusic(musicId, 0);
	}

	public void playMusic(MusicId musicId, int channel) {
		playMusic(new MusicId[]{musicId}, channel);
	}

	/**
	 * Requests are dropped while music is muted; the actual play happens later in process on the
	 * update thread.
	 */
	public void playMusic(MusicId[] musicId, int channel) {
		if (m_soundMusicVolume.get() <= 0) return;

		addWork(new Work(WorkType.MusicPlay, musicId, channel));
	}

	public void stopMusic() {
		stopMusic(0);
	}

	public void stopMusic(int channel) {
		// MusicStop never reads the track list, so null is passed.
		addWork(new Work(WorkType.MusicStop, (MusicId[])null, channel));
	}

	public void stopAllMusic() {
		addWork(new Work(WorkType.MusicStopAll));
	}

	/**
	 * The float is truncated, so 0.555 is stored as 55; an unchanged value returns before anything
	 * is saved. Muting stops all channels, while any other value raises the camera flag so the
	 * next pass recomputes each channel's default volume from the new percentage.
	 */
	public void setSoundMusicVolume(float volume) {
		int soundMusicVolume = (int)(volume * 100);
		if (m_soundMusicVolume.get() == soundMusicVolume) return;

		m_soundMusicVolume.set(soundMusicVolume);

		if (m_soundMusicVolume.get() <= 0) {
			stopAllMusic();
		} else {
			synchronized (m_camPosHelper) {
				m_camPosChange = true;
			}
		}

		RemoteSettings.putInteger(SOUND_MUSIC, m_soundMusicVolume.get());
	}

	/**
	 * Muting queues a stop of every pool; any other value raises the camera flag, which makes the
	 * next pass call calcVolume on every pool with the new percentage.
	 */
	public void setSoundFxVolume(float volume) {
		int soundVolume = (int)(volume * 100);
		if (m_soundFxVolume.get() == soundVolume) return;

		m_soundFxVolume.set(soundVolume);

		RemoteSettings.putInteger(SOUND_FX, m_soundFxVolume.get());

		if (m_soundFxVolume.get() <= 0) {
			addWork(new Work(WorkType.SoundStopAll));
		} else {
			synchronized (m_camPosHelper) {
				m_camPosChange = true;
			}
		}
	}

	/**
	 * Handled by SPool.setVol, which stores it as the base volume of the looping instance only.
	 */
	public void setVolFx(SoundId id, float volume) {
		addWork(new Work(WorkType.SoundSetVolume, id, volume));
	}

	/**
	 * Work copies the vector, so the caller may keep changing its own instance; the new position
	 * applies to the looping instance.
	 */
	public void setPosFx(SoundId id, Vector2 pos) {
		addWork(new Work(WorkType.SoundSetPos, id, 0.f, false, false, pos));
	}

	public enum SoundGroupId
	{
		SWood,
		SGold,
	}

	/**
	 * r lies in [0,1): above 0.65 picks the first file, above 0.33 the second and the rest the
	 * third, roughly 35, 32 and 33 percent. Each is played at a random volume scaled by 0.99.
	 */
	public void playFxRandom(SoundGroupId groupId, Vector2 pos) {
		final float r = (float)java.lang.Math.random();

		switch(groupId)
		{
			case SWood:
				if (r > 0.65f) {
					playFxRandVol(SoundId.SoundWood1, 0.99f, pos);
				} else if (r > 0.33f) {
					playFxRandVol(SoundId.SoundWood2, 0.99f, pos);
				} else {
					playFxRandVol(SoundId.SoundWood3, 0.99f, pos);
				}
				break;
			case SGold:
				if (r > 0.65f) {
					playFxRandVol(SoundId.SoundGold1, 0.99f, pos);
				} else if (r > 0.33f) {
					playFxRandVol(SoundId.SoundGold2, 0.99f, pos);
				} else {
					playFxRandVol(SoundId.SoundGold3, 0.99f, pos);
				}
				break;
		}
	}

	public void stopFx(SoundId id) {
		addWork(new Work(id));
	}

	public void stopAllFx() {
		addWork(new Work(WorkType.SoundStopAll));
	}

	/**
	 * checkTime lets the pool drop the play if it started one under 70 ms ago; a null pos skips
	 * distance attenuation.
	 */
	public void playFx(SoundId id, float volume, boolean loop, boolean checkTime) {
		playFx(id, volume, loop, checkTime, null);
	}

	public void playFx(SoundId id, float volume, boolean loop, boolean checkTime, Vector2 pos) {
		if (m_soundFxVolume.get() <= 0) return;

		addWork(new Work(id, volume, loop, checkTime, pos));
	}

	public void playFx(SoundId id, float volume) {
		playFx(id, volume, false, true);
	}

	public void playFx(SoundId id, boolean loop, Vector2 pos) {
		playFx(id, 1.0f, loop, false, pos);
	}

	public void playFx(SoundId id, boolean loop) {
		playFx(id, 1.0f, loop, false);
	}

	public void playFx(SoundId id) {
		playFx(id, 1.0f, false, false);
	}

	public void playFx(SoundId id, Vector2 pos) {
		playFx(id, 1.0f, false, false, pos);
	}

	public void playFxRandVol(SoundId id) {
		playFxRandVol(id, 1.0f, null);
	}

	public void playFxRandVol(SoundId id, float volume, Vector2 pos) {
		playFxRandVol(id, 0.65f, volume, pos);
	}

	/**
	 * Volume is (volMin + random * 0.35) * volVel; with volMin 0.65, a random 0.5 and volVel 0.99
	 * that is 0.825 * 0.99, about 0.817, and with checkTime set rapid repeats are thinned.
	 */
	public void playFxRandVol(SoundId id, float volMin, float volVel, Vector2 pos) {
		playFx(id, (float)(volMin + java.lang.Math.random() * 0.35f) * volVel, false, true, pos);
	}

	/**
	 * Once 30 commands are waiting, only stop commands are still queued; plays and volume changes
	 * are dropped so a stalled update pass cannot let the queue keep growing.
	 */
	private void addWork(Work work) {
		if (m_workList.size() >= 30) {
			switch(work.workType) {
				case SoundStop:
				case SoundStopAll:
				case MusicStop:
				case MusicStopAll:
					break;

				default:
					return;
			}
		}

		try {
			m_workList.put(work);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Both values are copied under the lock and take effect on the next process pass.
	 */
	public void setCameraParam(Vector3 camPos, Rectangle camRect) {
		synchronized (m_camPosHelper) {
			m_camPosHelper.set(camPos);
			m_camRectHelper.set(camRect);
			m_camPosChange = true;
		}
	}

	/**
	 * Low-priority one-shot load placed at the tail of the queue; ids already loaded or in flight
	 * are skipped inside requestLoadSound.
	 */
	public void preloadFx(SoundId id) {
		requestLoadSound(id, false, false);
	}

	public void preloadMusic(MusicId id) {
		requestLoadMusic(id, false);
	}

	public void preloadAllFx() {
		for (SoundId id : m_fxArr.keySet())
			requestLoadSound(id, false, false);
	}

	public void preloadAllMusic() {
		for (MusicId id : m_musicArr.keySet())
			requestLoadMusic(id, false);
	}

	private enum LoadType {
		Sound,
		Music,
	}

	/**
	 * loadLoop selects decoding the single looping instance instead of the pool's one-shot copies.
	 */
	private static class LoadWork {
		LoadType loadType;
		SoundId soundId;
		MusicId musicId;

		boolean loadLoop;

		public LoadWork(SoundId soundId, boolean loadLoop) {
			this.loadType = LoadType.Sound;
			this.soundId = soundId;
			this.loadLoop = loadLoop;
		}

		public LoadWork(MusicId musicId) {
			this.loadType = LoadType.Music;
			this.musicId = musicId;
		}
	}

	/**
	 * A deque so priority requests can be put in front of queued preloads; taken from by the
	 * loader thread.
	 */
	private final LinkedBlockingDeque<LoadWork> m_loadWorkList = new LinkedBlockingDeque<LoadWork>();

	/**
	 * Carries decoded sounds from the loader thread to the update thread; either the sound fields
	 * or the music field is set, according to loadType.
	 */
	private static class LoadResult {
		LoadType loadType;
		SoundId soundId;
		MusicId musicId;

		MASound[] sounds;
		MASound loopSound;
		MASound music;

		public LoadResult(SoundId soundId, MASound[] sounds, MASound loopSound) {
			this.loadType = LoadType.Sound;
			this.soundId = soundId;
			this.sounds = sounds;
			this.loopSound = loopSound;
		}

		public LoadResult(MusicId musicId, MASound music) {
			this.loadType = LoadType.Music;
			this.musicId = musicId;
			this.music = music;
		}
	}

	private final BlockingQueue<LoadResult> m_loadedWorkList = new LinkedBlockingDeque<LoadResult>();

	/**
	 * Removes the first queued job of the given kind and id; false means the loader has already
	 * taken it or it was never queued. Callers use it to move a waiting job to the front.
	 */
	private boolean removePendingLoad(LoadType loadType, SoundId soundId, MusicId musicId) {
		for (LoadWork work : m_loadWorkList) {
			if(work.loadType != loadType) continue;

			if(loadType == LoadType.Sound) {
				if(work.soundId == soundId)
					return m_loadWorkList.remove(work);
			}

			if(loadType == LoadType.Music) {
				if(work.musicId == musicId)
					return m_loadWorkList.remove(work);
			}
		}

		return false;
	}

	/**
	 * Priority jobs go to the head and are taken next, others to the tail.
	 */
	private void addLoadWork(LoadWork loadWork, boolean isPriority) {
		LinkedBlockingDeque<LoadWork> queue = m_loadWorkList;

		try {
			if(isPriority)
				queue.putFirst(loadWork);
			else
				queue.putLast(loadWork);
		} catch (InterruptedException ignored) {
		}
	}

	private void requestLoadSound(SoundId soundId) {
		requestLoadSound(soundId, true, false);
	}

	/**
	 * Returns when the id has no pool or the requested variant is already decoded. Setting
	 * m_lastTime to one second ago restarts the idle clock so a fresh pool is not expired right
	 * after loading, while staying past the 70 ms repeat window. The in-progress flag is per id,
	 * so a second request queues nothing; a priority request only moves a still-waiting job to the
	 * front.
	 */
	private void requestLoadSound(SoundId soundId, boolean isPriority, boolean loadLoop) {
		SPool pool = m_fxArr.get(soundId);

		if(pool == null || pool.isLoaded(loadLoop)) return;

		pool.m_lastTime = TimeUtils.millis() - 1000L;

		synchronized (m_soundLoadInProgress) {
			if(Boolean.TRUE.equals(m_soundLoadInProgress.get(soundId))) {
				if(isPriority && removePendingLoad(LoadType.Sound, soundId, null)) {
					addLoadWork(new LoadWork(soundId, loadLoop), true);
				}
				return;
			}
			m_soundLoadInProgress.put(soundId, true);
		}

		addLoadWork(new LoadWork(soundId, loadLoop), isPriority);
	}

	private void requestLoadMusic(MusicId musicId) {
		requestLoadMusic(musicId, true);
	}

	/**
	 * Same flow as requestLoadSound for music, except nothing is checked against a pool and loaded
	 * music is never expired.
	 */
	private void requestLoadMusic(MusicId musicId, boolean isPriority) {
		if(m_musicLoaded.get(musicId) != null) return;

		synchronized (m_musicLoadInProgress) {
			if(Boolean.TRUE.equals(m_musicLoadInProgress.get(musicId))) {
				if(isPriority && removePendingLoad(LoadType.Music, null, musicId)) {
					addLoadWork(new LoadWork(musicId), true);
				}
				return;
			}
			m_musicLoadInProgress.put(musicId, true);
		}

		addLoadWork(new LoadWork(musicId), isPriority);
	}

	/**
	 * Drains every posted result on each update pass. The in-progress flag is cleared first so a
	 * later request may load the id again. A sound result goes to its pool, which may start a
	 * deferred play; without a pool it is disposed. A music result replaces the map entry and a
	 * different previous instance is disposed.
	 */
	private void applyLoadedWork() {
		while(true) {
			LoadResult loaded = m_loadedWorkList.poll();
			if(loaded == null) return;

			switch(loaded.loadType) {
				case Sound:
					synchronized (m_soundLoadInProgress) {
						m_soundLoadInProgress.put(loaded.soundId, false);
					}

					SPool pool = m_fxArr.get(loaded.soundId);
					if(pool != null)
						pool.setSounds(loaded.sounds, loaded.loopSound);
					else
						disposeSounds(loaded.sounds, loaded.loopSound);
					break;

				case Music:
					synchronized (m_musicLoadInProgress) {
						m_musicLoadInProgress.put(loaded.musicId, false);
					}

					MASound old = m_musicLoaded.put(loaded.musicId, loaded.music);
					if(old != null && old != loaded.music)
						old.dispose();
					break;
			}
		}
	}

	private void disposeSounds(MASound[] sounds, MASound loopSound) {
		if(loopSound != null)
			loopSound.dispose();

		if(sounds != null) {
			for(MASound sound : sounds)
				if(sound != null) sound.dispose();
		}
	}

	/**
	 * Runs at most once per 30 ms; at 60 frames per second that is about every second frame. Loads
	 * are applied before commands so a play queued in the same pass can use them.
	 */
	public void update() {
		long now = TimeUtils.millis();
		if (now - m_timeUpdate < 30L) return;

		m_timeUpdate = now;
		applyLoadedWork();
		process(now);
	}

	/**
	 * Once a second every pool checks whether it has been idle too long, and the number of pools
	 * holding decoded sounds is logged when it changes.
	 */
	private void process(long time) {
		if (time - m_timeProcess >= 1000L) {
			m_timeProcess = time;

			int soundCount = 0;

			for (SPool soundPool : m_fxArr.values()) {
				soundPool.process(time);
				soundCount += soundPool.getSoundCount();
			}

			if(m_soundCount != soundCount) {
				m_soundCount = soundCount;
				Logger.log(TAG, "sound count=" + m_soundCount);
			}
		}

		// The camera snapshot is taken under the lock once per pass, so later volume maths reads
		// stable values without locking.
		boolean cameraChange = false;
		synchronized (m_camPosHelper) {
			m_camPos.set(m_camPosHelper);
			m_camRect.set(m_camRectHelper);
			if (m_camPosChange) {
				cameraChange = true;
				m_camPosChange = false;
			}
		}

		// A step runs every 100 ms and also on each camera change; at 0.05 per step a cross-fade
		// needs about 20 steps, about 2 s when only the timer drives it.
		if (time - m_timeVolumeControl >= 100L || cameraChange) {
			m_timeVolumeControl = time;

			for (MusicChannel channel : m_musicChannel.values())
				channel.process(time, cameraChange);
		}

		while (true)
		{
			Work work = m_workList.poll();
			if (work == null) break;

			switch (work.workType)
			{
				case SoundPlay:
				case SoundStop:
				case SoundSetVolume:
				case SoundSetPos:
					// Commands for an id without a pool are skipped.
					SPool soundPool = m_fxArr.get(work.soundId);
					if (soundPool == null) continue;

					switch (work.workType)
					{
						case SoundPlay:
							soundPool.play(work.volume, work.loop, work.checkTime, work.pos);
							break;
						case SoundStop:
							soundPool.stopFx();
							break;
						case SoundSetVolume:
							soundPool.setVol(work.volume);
							break;
						case SoundSetPos:
							soundPool.setPos(work.pos);
							break;
					}
					break;
				case SoundStopAll:
					for (SPool pool : m_fxArr.values())
						pool.stopFx();
					break;
				case MusicPlay:
				case MusicStop:
					// Even a stop creates the channel if it does not exist yet.
					MusicChannel channel = m_musicChannel.get(work.idChannel);
					if (channel == null) {
						channel = new MusicChannel();
						m_musicChannel.put(work.idChannel, channel);
					}
					if (work.workType == WorkType.MusicStop)
						channel.stop();
					else
						channel.play(work.musicId);
					break;
				// Channels stay in the map and decoded music stays in m_musicLoaded, so a later
				// play on the same channel works without reloading.
				case MusicStopAll:
					for (MusicChannel musicChannel : m_musicChannel.values())
						musicChannel.dispose();
					break;
			}
		}

		// Runs after the commands so sounds started in this same pass also get the new camera
		// volume.
		if (cameraChange)
			for (SPool pool : m_fxArr.values())
				pool.calcVolume();
	}

	public enum WorkType {
		SoundStopAll,
		SoundStop,
		SoundPlay,
		SoundSetVolume,
		SoundSetPos,

		MusicStopAll,
		MusicStop,
		MusicPlay,
	}

	/**
	 * One queued command; only the fields its workType uses are set.
	 */
	private static class Work {
		WorkType workType;
		SoundId soundId;
		MusicId[] musicId;
		float volume;
		boolean loop;
		boolean checkTime;
		Vector2 pos;
		int idChannel;

		public Work(WorkType workType) {
			this.workType = workType;
		}

		public Work(SoundId soundId, float volume, boolean loop, boolean checkTime, Vector2 pos) {
			this(WorkType.SoundPlay, soundId, volume, loop, checkTime, pos);
		}

		public Work(WorkType workType, SoundId soundId, float volume, boolean loop, boolean checkTime, Vector2 pos) {
			this.soundId = soundId;
			this.volume = volume;
			this.loop = loop;
			this.checkTime = checkTime;
			// Copied so later changes to the caller's vector do not move a queued sound.
			if (pos != null)
				this.pos = new Vector2(pos);

			this.workType = workType;
		}

		public Work(WorkType workType, MusicId[] musicId, int channel) {
			this.workType = workType;
			this.musicId = musicId;
			this.idChannel = channel;
		}

		public Work(SoundId soundId) {
			this.soundId = soundId;
			this.workType = WorkType.SoundStop;
		}

		public Work(WorkType workType, SoundId soundId, float volume) {
			this.workType = workType;
			this.soundId = soundId;
			this.volume = volume;
		}
	}

	/**
	 * One music slot: a current track, an optional playlist with an index, and a cross-fade where
	 * m_musicUp rises and m_musicDown falls while m_valueVolumeControl steps from 0 to 1.
	 */
	private class MusicChannel {
		private MASound m_music = null;

		private boolean m_flagVolumeControl = false;
		private float m_valueVolumeControl;
		private MASound m_musicUp = null;
		private MASound m_musicDown = null;

		private long m_trackTime;
		/**
		 * A negative value forces the default volume to be computed on the first process call.
		 */
		private float m_defaultVolume = -1.f;

		private int m_trackIndex;
		private MusicId[] m_musicIdList = new MusicId[0];
		/**
		 * True while the current playlist entry is still being decoded; process starts it once it
		 * appears in m_musicLoaded.
		 */
		private boolean m_waitLoading = false;

		public MusicChannel() {
		}

		/**
		 * Stops and rewinds; a failed seek is ignored so the stop still counts.
		 */
		private void resetMusic(MASound sound) {
			if(sound == null) return;
			sound.stop();
			try {
				sound.seekTo(0f);
			} catch (Exception ignored) {
			}
		}

		/**
		 * While waiting for a load it only checks for the decoded track and returns, so no fade
		 * step runs in that pass. With a playlist of two or more, a finished track arms a 30 s gap
		 * and then the next index plays, wrapping so index 2 of 3 goes to 0. Playlist tracks do
		 * not loop; a single track does.
		 */
		public void process(long time, boolean cameraChange) {
			if (m_waitLoading && m_musicIdList.length > 0) {
				MASound musicLoaded = m_musicLoaded.get(m_musicIdList[m_trackIndex]);
				if (musicLoaded != null) {
					startMusic(musicLoaded, m_musicIdList.length > 1 ? false : true);
					m_waitLoading = false;
				}
				return;
			}
			else if (m_musicIdList.length > 1) {
				if (m_music != null && !m_music.isPlaying()) {
					if (m_trackTime == 0) {
						m_trackTime = time + 30000L;
					}
					if (m_trackTime != 0 && time > m_trackTime) {
						m_trackIndex = (m_trackIndex + 1) % m_musicIdList.length;
						play(m_musicIdList[m_trackIndex], false);
					}
				}
			}

			if (cameraChange || m_defaultVolume < 0) {
				// The base drops by up to 0.45 as the camera z rises above 0.3: z 0.3 gives 0.65,
				// z 1.0 gives 0.65 - 0.98 * 0.45, about 0.209, then the music percentage scales
				// it, for example 0.65 * 0.7 = 0.455.
				m_defaultVolume = 0.65f - MathUtils.clamp((m_camPos.z - 0.3f) * 1.4f, 0f, 1f) * 0.45f;
				m_defaultVolume *= m_soundMusicVolume.get() / 100f;
			}

			// With no fade running, only a camera change reapplies the volume of the current
			// track.
			if (!m_flagVolumeControl) {
				if (m_musicUp != null && cameraChange) m_musicUp.setVolume(m_defaultVolume);
				return;
			}

			// cross-fade: the new track fades in while the previous one fades out
			float t = (m_valueVolumeControl += 0.05f);
			// The fade ends once the value reaches 1, after about 20 steps of 0.05.
			if (t >= 1f) {
				m_valueVolumeControl = 1f;
				m_flagVolumeControl = false;
				t = 1f;
			}

			if (m_musicUp != null) m_musicUp.setVolume(m_defaultVolume * t);

			if (m_musicDown != null) {
				t = 1f - m_valueVolumeControl;

				// When the outgoing track reaches zero it is stopped and rewound, and dropped from
				// m_music too if it was still the current one.
				if (t <= 0f) {
					resetMusic(m_musicDown);
					if(m_music == m_musicDown)
						m_music = null;
					m_musicDown = null;
					return;
				}

				m_musicDown.setVolume(m_defaultVolume * t);
			}
		}

		/**
		 * Stops and rewinds both tracks at once with no fade and clears the playlist; the MASound
		 * objects are not freed and stay in m_musicLoaded.
		 */
		public void dispose() {
			m_waitLoading = false;
			m_musicIdList = new MusicId[0];

			if (m_musicDown != null && m_musicDown != m_music) {
				resetMusic(m_musicDown);
				m_musicDown = null;
			}

			if (m_music != null) {
				resetMusic(m_music);
				m_music = null;
			}

			m_musicUp = null;

			Logger.log(TAG, "channel remove");
		}

		/**
		 * Fades the current track out instead of cutting it; a track that was already fading out
		 * is stopped at once. m_music stays set until the fade-out finishes in process.
		 */
		public void stop() {
			m_waitLoading = false;
			m_musicIdList = new MusicId[0];

			if (m_music != null) {
				m_flagVolumeControl = true;
				m_valueVolumeControl = 0f;

				if (m_musicDown != null && m_musicDown != m_music)
					resetMusic(m_musicDown);

				m_musicDown = m_music;
				m_musicUp = null;
			}
		}

		/**
		 * The list must hold at least one id; a single track loops and longer lists advance in
		 * process.
		 */
		public void play(MusicId[] musicId) {
			m_musicIdList = musicId;
			m_trackIndex = 0;
			play(musicId[0], musicId.length > 1 ? false : true);
		}

		/**
		 * A track that was fading out is taken back as the new one. The old current track fades
		 * out if still playing, otherwise it is stopped at once. The new one always starts from
		 * zero at volume 0 and fades in, so playing the current track again restarts it.
		 */
		private void startMusic(MASound sound, boolean looping) {
			if (m_musicDown == sound)
				m_musicDown = null;

			if (m_music != null && m_music != sound) {
				if(m_music.isPlaying()) {
					if (m_musicDown != null && m_musicDown != m_music)
						resetMusic(m_musicDown);
					m_musicDown = m_music;
				} else {
					resetMusic(m_music);
					m_music = null;
				}
			}

			m_music = sound;
			m_flagVolumeControl = true;
			m_valueVolumeControl = 0f;
			m_musicUp = m_music;
			m_trackTime = 0L;

			m_musicUp.setLooping(looping);
			try {
				m_musicUp.seekTo(0f);
			} catch (Exception e) {
			}
			m_musicUp.setVolume(0f);
			m_musicUp.play();
		}

		/**
		 * If the track is not decoded yet, a priority load is requested and process starts it when
		 * it arrives.
		 */
		private void play(MusicId musicId, boolean looping) {
			MASound musicLoaded = m_musicLoaded.get(musicId);

			if(musicLoaded == null) {
				requestLoadMusic(musicId);
				m_waitLoading = true;
				return;
			}

			m_waitLoading = false;
			startMusic(musicLoaded, looping);
		}
	}

	/**
	 * Keeps one effect's decoded instances: m_maxSounds one-shot copies used as a ring, with
	 * m_head the next slot and m_count the slots used so far, plus one separate looping instance.
	 * A play arriving before decoding is kept as one pending play, and each slot remembers its
	 * base volume and position for recompute on camera moves.
	 */
	private class SPool {
		private static final int DEFAULT_MAX_SOUNDS = 1;

		private final SoundId m_id;
		private final String m_path;
		private final int m_maxSounds;
		/**
		 * Time of the last play or load request; drives the 70 ms repeat check and idle expiry.
		 */
		private long m_lastTime;

		private MASound[] m_sounds;
		private MASound m_loopSound;

		private float m_pendingVolume;
		private boolean m_pendingLoop;
		private boolean m_pendingCheckTime;
		private Vector2 m_pendingPos;
		private boolean m_pendingPlay;

		private boolean m_loop;
		private Vector2 m_loopPos;
		private float m_volumeOriginal = 1f;

		/**
		 * Per-slot state; -1 marks a free slot, NaN positions mark a sound without a position.
		 */
		private final long[] m_activeIds;
		private final float[] m_activeBaseVol;
		private final float[] m_activePosX;
		private final float[] m_activePosY;
		private int m_head;
		private int m_count;

		public SPool(SoundId id, int maxSounds) {
			this.m_id = id;
			if(maxSounds <= 0) maxSounds = DEFAULT_MAX_SOUNDS;

			this.m_maxSounds = maxSounds;
			this.m_path = m_fxFileHandle.get(id);
			this.m_lastTime = 0L;

			this.m_activeIds = new long[maxSounds];
			this.m_activeBaseVol = new float[maxSounds];
			this.m_activePosX = new float[maxSounds];
			this.m_activePosY = new float[maxSounds];

			for(int i = 0; i < m_maxSounds; i++) {
				this.m_activeIds[i] = -1L;
			}

			this.m_head = 0;
			this.m_count = 0;
		}

		public int getMaxSounds() {
			return m_maxSounds;
		}

		public String getPath() {
			return m_path;
		}

		public boolean isLoaded(boolean loopSound) {
			if(loopSound)
				return m_loopSound != null;
			return m_sounds != null;
		}

		/**
		 * A null argument keeps the current instances of that variant; a non-null one disposes the
		 * instances it replaces. A pending play is then replayed with the stored values.
		 */
		public void setSounds(MASound[] sounds, MASound loopSound) {
			if(sounds != null) {
				if(m_sounds != null) {
					for(MASound sound : m_sounds)
						if(sound != null) sound.dispose();
				}
				m_sounds = sounds;
			}

			if(loopSound != null) {
				if(m_loopSound != null)
					m_loopSound.dispose();
				m_loopSound = loopSound;
			}

			if (m_pendingPlay) {
				float vol = m_pendingVolume;
				boolean loop = m_pendingLoop;
				boolean checkTime = m_pendingCheckTime;
				Vector2 pos = m_pendingPos;

				m_pendingPlay = false;
				m_pendingPos = null;

				play(vol, loop, checkTime, pos);
			}
		}

		/**
		 * Only one play can wait; a newer one overwrites the older one.
		 */
		private void savePendingPlay(float volume, boolean loop, boolean checkTime, Vector2 pos) {
			m_pendingPlay = true;
			m_pendingVolume = volume;
			m_pendingLoop = loop;
			m_pendingCheckTime = checkTime;
			if(pos != null) {
				m_pendingPos = new Vector2(pos);
			} else {
				m_pendingPos = null;
			}
		}

		private void resetSound(MASound sound) {
			if(sound == null) return;
			sound.stop();
			try {
				sound.seekTo(0f);
			} catch (Exception ignored) {
			}
		}

		/**
		 * If the needed variant is not decoded, the play is stored and a low-priority load
		 * requested; setSounds replays it later. With checkTime, a play at 1050 ms after one at
		 * 1000 ms is dropped because 50 is under 70. Loop state is kept so setPos, setVol and
		 * camera changes can recompute the loop volume.
		 */
		public void play(float volume, boolean loop, boolean checkTime, Vector2 pos) {
			if((loop && m_loopSound == null) || (!loop && m_sounds == null)) {
				savePendingPlay(volume, loop, checkTime, pos);
				requestLoadSound(m_id, false, loop);
				return;
			}

			long time = TimeUtils.millis();
			if (checkTime && time - m_lastTime < 70L) return;

			float vol = calcVolume(pos, volume);
			if(loop) {
				m_loopPos = pos;
				m_volumeOriginal = volume;
				m_loop = true;
			}
			m_lastTime = time;

			if(loop) {
				resetSound(m_loopSound);
				m_loopSound.setLooping(true);
				m_loopSound.setVolume(vol);
				m_loopSound.play();
				m_loop = true;
			} else {
				playOneShot(vol, volume, pos);
			}
		}

		/**
		 * Slots are used in order and wrap around; once all are in use the slot's earlier sound is
		 * stopped before reuse. With two copies, plays go to slots 0, 1, then 0 again, cutting off
		 * the first one. The stored handle is the slot index.
		 */
		private void playOneShot(float resultVol, float baseVol, Vector2 pos) {
			if(m_sounds == null || m_sounds.length == 0) return;

			int slot = m_head;
			MASound sound = m_sounds[slot];
			if(sound == null) return;

			if(m_count < m_activeIds.length) {
				m_count++;
			} else {
				long oldId = m_activeIds[slot];
				if(oldId != -1L) stopOneShot(oldId);
			}

			resetSound(sound);
			sound.setVolume(resultVol);
			sound.play();

			m_activeIds[slot] = slot;
			m_activeBaseVol[slot] = MathUtils.clamp(baseVol, 0f, 1f);
			if(pos != null) {
				m_activePosX[slot] = pos.x;
				m_activePosY[slot] = pos.y;
			} else {
				m_activePosX[slot] = Float.NaN;
				m_activePosY[slot] = Float.NaN;
			}

			m_head = (m_head + 1) % m_activeIds.length;
		}

		/**
		 * The handle is the slot index that playOneShot stored.
		 */
		private void stopOneShot(long handle) {
			int slot = (int)handle;
			if(m_sounds != null && slot >= 0 && slot < m_sounds.length)
				resetSound(m_sounds[slot]);
		}

		/**
		 * Only the looping instance uses m_loopPos, so one-shots keep the positions they started
		 * with.
		 */
		public void setPos(Vector2 pos) {
			m_loopPos = pos;
			calcVolume();
		}

		public void setVol(float volume) {
			m_volumeOriginal = volume;
			calcVolume();
		}

		/**
		 * Cancels any pending play, stops and rewinds every instance, frees all slots and restarts
		 * the ring at 0; the decoded sounds are kept.
		 */
		public void stopFx() {
			m_pendingPlay = false;
			m_pendingPos = null;

			if(m_loopSound != null)
				resetSound(m_loopSound);

			if(m_sounds != null) {
				for(MASound sound : m_sounds)
					resetSound(sound);
			}

			m_loop = false;
			m_loopPos = null;

			Arrays.fill(m_activeIds, -1L);
			m_head = 0;
			m_count = 0;
		}

		/**
		 * Pools with more than one copy are freed after 600 s idle, single-copy pools after 150 s,
		 * and never while a loop is active. For example a pool last used at 1,000,000 ms is freed
		 * at 1,150,000 ms, and the next play reloads it.
		 */
		public void process(long time) {
			int delta = m_maxSounds > 1 ? 600 * 1000 : 150 * 1000;
			if (time - m_lastTime < delta || m_loop) return;

			dispose();
		}

		private void disposeSoundsOnly() {
			if(m_loopSound != null) {
				m_loopSound.dispose();
				m_loopSound = null;
			}

			if(m_sounds != null) {
				for(MASound sound : m_sounds)
					if(sound != null) sound.dispose();
				m_sounds = null;
			}
		}

		public void dispose() {
			m_pendingPlay = false;
			m_pendingPos = null;

			// Nothing decoded means nothing to stop or log.
			if (m_sounds == null && m_loopSound == null) return;

			stopFx();
			disposeSoundsOnly();

			Logger.log(TAG, m_path + " remove");
		}

		/**
		 * Counts the pool, not its instances: 1 if anything is decoded.
		 */
		public int getSoundCount() {
			return (m_sounds != null || m_loopSound != null) ? 1 : 0;
		}

		/**
		 * Reapplies camera-dependent volume to the loop and every occupied one-shot slot; called
		 * after camera or volume changes.
		 */
		public void calcVolume() {
			if (m_sounds == null && m_loopSound == null) return;

			if(m_loopSound != null && m_loop) {
				float resultVol = calcVolume(m_loopPos, m_volumeOriginal);
				m_loopSound.setVolume(resultVol);
			}

			if(m_sounds != null) {
				for(int i = 0; i < m_activeIds.length; i++) {
					if(m_activeIds[i] == -1L) continue;
					if(i >= m_sounds.length || m_sounds[i] == null) continue;

					float resultVol = calcVolume(
						m_activePosX[i],
						m_activePosY[i],
						m_activeBaseVol[i]
					);
					m_sounds[i].setVolume(resultVol);
				}
			}
		}

		public float calcVolume(Vector2 pos, float volume) {
			if(pos != null) {
				return calcVolume(pos.x, pos.y, volume);
			}
			return calcVolume(Float.NaN, 0f, volume);
		}

		/**
		 * The camera height adds to the distance as max(0, z - 0.3) * 30. At distSq 900 or more
		 * the sound is silent, or a quarter volume if inside the camera rectangle. Nearer, gain
		 * falls 6 dB per doubling over 35, capped at 1: distSq 70 gives about 0.50, 140 about
		 * 0.25, with a 0.25 floor on screen. The result is then scaled by the effects percentage.
		 */
		public float calcVolume(float posX, float posY, float volume) {
			// distance attenuation relative to the camera; positionless sounds skip it
			if(!Float.isNaN(posX) && !Float.isNaN(posY)) {
				float x = posX - m_camPos.x;
				float y = posY - m_camPos.y;
				float z = (java.lang.Math.max(0, m_camPos.z - 0.3f)) * 30f;
				float distSq = x * x + y * y + z * z;

				if(distSq >= 30 * 30) {
					if(m_camRect.contains(posX, posY)) {
						volume *= 0.25f;
					} else {
						volume = 0f;
					}
				} else {
					float result = java.lang.Math.min(1f, (float)java.lang.Math.pow(10.f, (float)(java.lang.Math.log(distSq / 35) / java.lang.Math.log(2)) * -6 / 20));
					if(m_camRect.contains(posX, posY)) {
						result = java.lang.Math.max(result, 0.25f);
					}
					volume *= result;
				}

				volume = MathUtils.clamp(volume, 0f, 1f);
			}

			volume = MathUtils.clamp(volume * m_soundFxVolume.get() / 100.f, 0f, 1f);
			return volume;
		}
	}

	/**
	 * Starts itself in the constructor. While paused it sleeps in 5 ms steps without taking jobs;
	 * otherwise it polls with a 100 ms timeout so it notices a cleared m_running.
	 */
	private class BackgroundLoadThread extends Thread {
		private final AtomicBoolean m_running = new AtomicBoolean(true);
		private final AtomicBoolean m_pause = new AtomicBoolean(false);

		BackgroundLoadThread() {
			start();
		}

		public void setPause(boolean b) {
			m_pause.set(b);
		}

		/**
		 * Blocks the caller: the interrupt breaks any wait, and joining in 300 ms steps repeats
		 * until the thread has ended.
		 */
		public void release() {
			long time = TimeUtils.millis();
			m_running.set(false);
			interrupt();
			while(isAlive()) {
				try {
					join(300L);
				} catch (InterruptedException ignored) {
				}
			}
			Logger.log(TAG, "release time=" + (TimeUtils.millis() - time));
		}

		/**
		 * Reads the whole file from the internal assets into memory.
		 */
		private byte[] readSoundBytes(String path) {
			return Gdx.files.internal(path).readBytes();
		}

		/**
		 * Decoding runs under the engine lock, so dispose or pause cannot stop the engine
		 * mid-call; after dispose it returns null. The decoded buffer is linked to the sound it
		 * feeds.
		 */
		private MASound createSoundFromMemory(String path, byte[] byteData) {
			synchronized (m_audioLock) {
				if(m_disposed.get() || m_miniAudio == null) return null;

				MAAudioBuffer buffer = m_miniAudio.decodeBytes(byteData, 2);
				MASound sound = m_miniAudio.createSound(buffer, SOUND_FLAGS, null);
				sound.setLinkedAudioBuffer(buffer);
				return sound;
			}
		}

		@Override
		public void run() {
			while (m_running.get()) {
				if(m_pause.get()) {
					try {
						sleep(5L);
					} catch (InterruptedException ignored) {
					}
					continue;
				}

				LoadWork work = null;
				try {
					work = m_loadWorkList.poll(100L, TimeUnit.MILLISECONDS);
				} catch (InterruptedException ignored) {
				}

				if(work == null) continue;
				// Jobs taken after dispose are dropped.
				if(m_disposed.get() || m_miniAudio == null) continue;

				try {
					switch (work.loadType) {
						case Sound:
							SPool sPool = m_fxArr.get(work.soundId);
							final String path = sPool == null ? null : sPool.getPath();
							if(path == null) {
								synchronized (m_soundLoadInProgress) {
									m_soundLoadInProgress.put(work.soundId, false);
								}
								continue;
							}

							Logger.log(TAG, path + " start loading loop=" + work.loadLoop);
							long t = TimeUtils.millis();

							final byte[] byteData = readSoundBytes(path);
							MASound[] sounds = null;
							MASound loopSound = null;

							if(work.loadLoop) {
								loopSound = createSoundFromMemory(path, byteData);
								if(loopSound == null) continue;
							} else {
								// The file is read once and decoded once per copy; if any copy
								// fails, the copies already made are disposed and no result is
								// posted.
								int maxSounds = sPool.getMaxSounds();
								sounds = new MASound[maxSounds];
								boolean failed = false;
								for(int i = 0; i < maxSounds; i++) {
									sounds[i] = createSoundFromMemory(path, byteData);
									if(sounds[i] == null) {
										failed = true;
										break;
									}
								}
								if(failed) {
									disposeSounds(sounds, null);
									sounds = null;
									continue;
								}
							}

							Logger.log(TAG, path + " load complete t=" + (TimeUtils.millis() - t));

							// Results wait in m_loadedWorkList until the next update pass applies
							// them.
							try {
								m_loadedWorkList.put(new LoadResult(work.soundId, sounds, loopSound));
							} catch (InterruptedException e) {
								break;
							}
							break;

						case Music:
							MusicDescr mDescr = m_musicArr.get(work.musicId);
							if(mDescr == null) {
								synchronized (m_musicLoadInProgress) {
									m_musicLoadInProgress.put(work.musicId, false);
								}
								continue;
							}

							final String mPath = "sounds/" + mDescr.path;
							Logger.log(TAG, mPath + " music start loading");
							long mt = TimeUtils.millis();

							final byte[] mByteData = readSoundBytes(mPath);
							MASound music = createSoundFromMemory(mPath, mByteData);
							if(music == null) continue;

							Logger.log(TAG, mPath + " music load complete t=" + (TimeUtils.millis() - mt));

							try {
								m_loadedWorkList.put(new LoadResult(work.musicId, music));
							} catch (InterruptedException e) {
								break;
							}
							break;
					}
				} catch (Exception e) {
					Logger.log(TAG, "load error " + e.toString());
					if(work.loadType == LoadType.Sound) {
						synchronized (m_soundLoadInProgress) {
							m_soundLoadInProgress.put(work.soundId, false);
						}
					} else {
						synchronized (m_musicLoadInProgress) {
							m_musicLoadInProgress.put(work.musicId, false);
						}
					}
				}
			}
		}
	}

	/**
	 * Frees pools, channel playback, decoded music and any results posted but never applied;
	 * dispose calls it under the engine lock after the loader has stopped.
	 */
	private void finish() {
		for (SPool pool : m_fxArr.values())
			pool.dispose();

		for (MusicChannel channel : m_musicChannel.values())
			channel.dispose();

		for (MASound music : m_musicLoaded.values())
			if(music != null) music.dispose();

		m_musicLoaded.clear();

		while (true) {
			LoadResult loaded = m_loadedWorkList.poll();
			if(loaded == null) break;
			disposeSounds(loaded.sounds, loaded.loopSound);
			if(loaded.music != null) loaded.music.dispose();
		}
	}

	/**
	 * The loader stops taking new jobs (a decode already running still finishes), then the engine
	 * is stopped under the lock.
	 */
	public void pause() {
		if(m_backgroundLoadThread != null)
			m_backgroundLoadThread.setPause(true);

		synchronized (m_audioLock) {
			if (!m_disposed.get() && m_miniAudio != null) {
				m_miniAudio.stopEngine();
			}
		}
	}

	/**
	 * On Android the audio device is reset before the engine restarts; the loader is then
	 * unpaused, or created if there is none.
	 */
	public void resume() {
		synchronized (m_audioLock) {
			if (!m_disposed.get() && m_miniAudio != null) {
				if(Gdx.app.getType() == Application.ApplicationType.Android) {
					m_miniAudio.resetAudioDevice();
				}
				m_miniAudio.startEngine();
			}
		}

		if (!m_disposed.get()) {
			if(m_backgroundLoadThread == null) {
				m_backgroundLoadThread = new BackgroundLoadThread();
			} else {
				m_backgroundLoadThread.setPause(false);
			}
		}
	}

	/**
	 * compareAndSet lets only the first call proceed. The loader is stopped first so no decode
	 * overlaps teardown, queued commands and loads are dropped, and then the engine is stopped,
	 * everything freed and the engine disposed under the lock.
	 */
	public void dispose() {
		if (!m_disposed.compareAndSet(false, true)) return;

		if(m_backgroundLoadThread != null) {
			m_backgroundLoadThread.release();
			m_backgroundLoadThread = null;
		}

		m_workList.clear();
		m_loadWorkList.clear();

		synchronized (m_audioLock) {
			try {
				if (m_miniAudio != null) {
					m_miniAudio.stopEngine();
				}
			} catch (Throwable ignored) {
			}

			finish();

			if(m_miniAudio != null) {
				m_miniAudio.dispose();
				m_miniAudio = null;
			}
		}
	}
}
