/*
 * Keeps the app-wide game setup behind one lazily created instance: platform callbacks, the
 * Resources catalog, the SoundHelper, and static tables for billing products and animations.
 * Callbacks must be set before create() and init() to take effect there, because both read
 * m_appCallback at call time. init() then describes every resource collection, and loadRes() and
 * releaseRes() switch levels. Static helpers such as getTexture forward to Resources, so they need
 * init() first. The billing table is built during class initialization and the animation table on
 * first use. createMenu hands the menu the callbacks that are present when it runs.
 */
package org.valrevo.app;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.MathUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.valrevo.app.Resources.AnimDescr;
import org.valrevo.app.Resources.ResDescr;
import org.valrevo.app.idlesurvival.Game;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.app.idlesurvival.game.Const.CharacterPlace;
import org.valrevo.app.idlesurvival.game.Const.Geometry;
import org.valrevo.app.idlesurvival.game.Const.ObjType;
import org.valrevo.app.idlesurvival.game.Const.ShopType;
import org.valrevo.app.idlesurvival.ui.GameMenu;
import org.valrevo.utils.Logger;
import org.valrevo.utils.SoundHelper;
import org.valrevo.utils.SoundHelper.MusicId;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils.Pair;
import org.valrevo.utils.Utils.PayItem;
import org.valrevo.utils.ui.Menu;
import org.valrevo.utils.ui.Menu.AdsCallback;
import org.valrevo.utils.ui.Menu.AnalyticsCallback;
import org.valrevo.utils.ui.Menu.AppCallback;
import org.valrevo.utils.ui.Menu.BillingCallback;
import org.valrevo.utils.ui.Menu.RemoteConfigCallback;

public class Customization {
	public static boolean IsTesting = false;
	public static final float TexUiSizeRate = 0.35f;
	/**
	 * getAnimDescr uses its own literal 0.35 rather than TexAnimSizeRate, so changing this
	 * constant does not change the rate stored in the animation table.
	 */
	public static final float TexAnimSizeRate = 0.35f;
	public static final float TexGameSizeRate = 0.35f;
	public static final float TexGroundSizeRate = 2.25f;
	/**
	 * Unlike the rate constants, these are plain mutable statics, so any code can reassign them at
	 * runtime, and later readers see the new values.
	 */
	public static int UiSizeX = 1900;
	public static int UiSizeY = 4116;

	/**
	 * Set by get() on first use and cleared by dispose(), so the next get() after a dispose builds
	 * a fresh instance with no resources and default callbacks.
	 */
	protected static Customization instance;

	/**
	 * Plain int ids rather than an enum; callers compare against these exact values.
	 */
	public static final int DialogIdNone = 0;
	public static final int DialogIdReward = 1;

	/**
	 * External page addresses held as constants; this class only stores them, and nothing here
	 * opens or checks them.
	 */
	public static final String InstUrl = "https://www.instagram.com/example_game/";
	public static final String YoutubeUrl = "https://www.youtube.com/@ExampleGame";
	public static final String TgUrl = "https://t.me/example_game";
	public static final String TgUrlIos = "https://t.me/+EXAMPLE_INVITE";
	public static final String FacebookUrl = "https://";
	public static final String StoreUrlGoogle = "";
	public static final String StoreUrlApple = "https://itunes.apple.com/app/idYOUR_APP_ID?action=write-review";
	public static final String PrivacyPolicyUrl = "https://studio.example/privacy.html";
	public static final String TermsOfServiceUrl = "https://studio.example/tos.html";
	public static final String SubscriptionTermsUrl = "https://studio.example/subscription-terms.html";
	/**
	 * String identifiers, not display text; code that looks values up by these names depends on
	 * the exact spelling.
	 */
	public static final String SettingsName = "game_settings";
	public static final String LIMIT_FPS = "KeyLimitFps";

	/**
	 * Two config sources in a fixed array order, so index 0 is the first entry and index 1 the
	 * second.
	 */
	public static final String[] RemoteSettingsUrl = {
			"http://config.example:11381/config/idle_survival_config.txt",
			"https://mirror.example/config/idle_survival_config.txt"
	};

	public static String DbgIp = "192.168.0.50";

	/**
	 * Defaults to Google until setOsType replaces it; the value is only stored and returned here.
	 */
	private OSType m_osType = OSType.Google;
	/**
	 * Stored and returned as given, with 0 before any setSlowDevice call; this class does not
	 * interpret the value.
	 */
	private int m_slowDevice = 0;
	private boolean m_limitFps = false;

	/**
	 * AtomicBoolean makes a set on one thread visible to a get on another without extra locking,
	 * which matters if platform code reports readiness from a background thread.
	 */
	private final AtomicBoolean m_sdkReady = new AtomicBoolean(false);
	private final AtomicBoolean m_firstInitReady = new AtomicBoolean(false);
	/**
	 * Zero and the empty string until the platform calls the setters, so readers must accept these
	 * defaults before that happens.
	 */
	private int m_versionCode = 0;
	private String m_versionName = "";

	/**
	 * Ads, billing and app callbacks stay null until their setters run. Analytics and remote
	 * config get stub objects in the constructor, so they are null only if a setter passes null.
	 */
	private AppCallback m_appCallback;
	protected AnalyticsCallback m_analyticsCallback;
	private AdsCallback m_adsCallback;
	private BillingCallback m_billingCallback;
	private RemoteConfigCallback m_remoteConfigCallback;

	/**
	 * Created empty and returned live by getGeometries, so whatever callers put in it is shared by
	 * everyone who reads it.
	 */
	private final Map<ObjType, Geometry> m_mapGeometries;
	/**
	 * Null from construction until init() runs; most forwarding helpers dereference it without a
	 * check.
	 */
	private Resources m_resources;
	private Game m_game;
	private GameMenu m_gameMenu;
	/**
	 * Returned directly by getChangeLevelCallback, so callers add and remove listeners on this
	 * same list.
	 */
	private final ArrayList<ChangeLevelCallback> m_arrChangeLevelCallback;
	private final SoundHelper m_soundHelper;

	/**
	 * Lazy singleton: the first call constructs the instance and later calls return it, so the
	 * result is never null.
	 */
	public static Customization get() {
		if (instance == null) {
			instance = new Customization();
		}
		return instance;
	}
	/**
	 * Returns null before init(), because m_resources is only assigned there.
	 */
	public static Resources res() { return get().m_resources; }
	public static SoundHelper sound() { return get().m_soundHelper; }
	/**
	 * These forwarders dereference m_resources with no guard, so calling them before init() throws
	 * NullPointerException.
	 */
	public static Texture getTexture(String path) { return get().m_resources.getTexture(path); }
	/**
	 * Passes null as the atlas name, which is the same call getAtlasRegion(String) makes before it
	 * reports a missing default atlas.
	 */
	public static TextureAtlas getAtlas() { return get().m_resources.getAtlas(null); }
	public static TextureAtlas getAtlasUi() { return get().m_resources.getAtlasUi(); }
	public static TextureAtlas getAtlas(String name) { return get().m_resources.getAtlas(name); }
	/**
	 * Fails fast: a missing default atlas or a missing region throws IllegalArgumentException
	 * instead of returning null, and the message names the region.
	 */
	public static AtlasRegion getAtlasRegion(String name) {
		TextureAtlas atlas = get().m_resources.getAtlas(null);
		if (atlas == null) {
			throw new IllegalArgumentException("atlas not found default");
		}
		AtlasRegion region = atlas.findRegion(name);
		if (region == null) {
			throw new IllegalArgumentException("region not found " + name);
		}
		return region;
	}
	/**
	 * Same checks as the one-argument form, but against a named atlas; the message carries both
	 * names so a missing pair can be traced.
	 */
	public static AtlasRegion getAtlasRegion(String atlasName, String name) {
		TextureAtlas atlas = get().m_resources.getAtlas(atlasName);
		if (atlas == null) {
			throw new IllegalArgumentException("atlas not found " + atlasName);
		}
		AtlasRegion region = atlas.findRegion(name);
		if (region == null) {
			throw new IllegalArgumentException("region not found a=" + atlasName + " t=" + name);
		}
		return region;
	}
	public static ModelInstance getModelInstance(String name) { return get().m_resources.getModelInstance(name); }
	public static ParticleEffect getParticle(String name) { return get().m_resources.getParticle(name); }
	public static ParticleEffect getParticleDefault(String name) { return get().m_resources.getParticleDefault(name); }
	/**
	 * Returns the live map from the constructor, not a copy; the map is empty until callers fill
	 * it.
	 */
	public static Map<ObjType, Geometry> getGeometries() { return get().m_mapGeometries; }
	public static MusicId[] getDefaultMusic() { return get().m_resources.getDefaultMusic(); }
	public static MusicId getDefaultMusicAmbient() { return get().m_resources.getDefaultMusicAmbient(); }
	/**
	 * Checks the static field directly rather than calling get(), so asking before anything exists
	 * returns 0 without creating the instance; it also returns 0 before init().
	 */
	public static int getDefaultRes() {
		if ((instance == null)||(get().m_resources == null)) {
			return 0;
		}
		return get().m_resources.getDefaultRes();
	}
	/**
	 * Caps the default resource value at 4 and inherits the null guard. Before init() this gives
	 * min(0, 4) = 0, a value of 2 gives 2, and a value of 100 gives 4.
	 */
	public static int getCurLocation() { return Math.min(Customization.getDefaultRes(), 4); }
	/**
	 * Returns whichever analytics object is current: the constructor's stub until
	 * setAnalyticsCallback replaces it.
	 */
	public static Menu.AnalyticsCallback getA() { return get().m_analyticsCallback; }
	/**
	 * Returns the stub from the constructor until setRemoteConfigCallback supplies a real one.
	 * Callers therefore get defaults, not null, before that.
	 */
	public static Menu.RemoteConfigCallback getConfig() { return get().m_remoteConfigCallback; }
	/**
	 * Exposes the mutable list itself; listeners added here are held by the singleton until
	 * dispose drops the instance.
	 */
	public static ArrayList<ChangeLevelCallback> getChangeLevelCallback() { return get().m_arrChangeLevelCallback; }

	/**
	 * Private so that get() is the only way to build the instance. It only wires defaults and does
	 * no resource loading.
	 */
	private Customization() {
		// Logger.get() may return null here, so tag setup is skipped in that case rather than
		// failing construction.
		if (Logger.get() != null) {
			Logger.get().addIncludeTag("Main");
			Logger.get().addExcludeTag("Menu");
			Logger.get().addExcludeTag("GameMenu");
			Logger.get().addExcludeTag("Game");
			Logger.get().addExcludeTag("ScreenGame");
			Logger.get().addIncludeTag("tmp");
		}

		// default no-op analytics until the platform sets its own
		m_analyticsCallback = new AnalyticsCallback() {
			// Stub identity values are fixed constants, so until the platform installs its own
			// callback, every caller sees the same id and time of 0.
			@Override public long getUserId() { return 0; }

			@Override public String getUserIdStr() { return "1234"; }

			@Override
			public int getTime() { return 0; }

			// Fixed variant number and variant text; code that branches on the variant takes the
			// same path on every run while the stub is active.
			@Override public int getVariant() { return 3; }

			public String getVariantStr() { return "s10r1p30"; }

			// Every event, purchase and tracking method in the stub has an empty body, so
			// analytics calls made before the platform callback is set do nothing and raise no
			// error.
			public void fbWriteLog(final String str) {}

			@Override
			public void fbEvent(String name) {}

			@Override
			public void fbEvent(String name, String param, String param2) {}

			@Override public void fbEvent(String name, double val) {}

			public void fbContent(String str) {}

			public void fbCounterEvent(CounterEvent event) {}

			public void fbSpendVC(String name, int val) {}
			public void fbEarnVC(int val) {}

			@Override public void fbAirdropNew(int val, String param) {}
			@Override public void fbAirdropUsed(String name, String param) {}
			public void fbCharacterUpgrade(String name, String param, String raceType, String val) {}

			public void fbTutorial(int val, String param) {}

			public void fbOffer(String name, OfferStatus param, OfferType offerType, String extra) {}
			public void fbProgress(String name, String param, String param2, String param3) {}
			public void fbQuest(String questType, String questSource, String start, String end, String questName) {}
			public void fbBoosterUsed(String str, String param) {}
			public void fbQuestChest(final String name, String param, String param2) {}
			public void fbQuestLocation(String name, String param, String param2, String param3) {}
			public void fbUniquePurchase() {}

			public void fbPurchase(double val, String currency, String product, String country, String val6, String val7) {}

			public void fbPurchaseFailed() {}

			public void fbSub(double val, String currency, String product) {}

			public void fbAdRevenue(double revenue, String currency, String adFormat, String country, String val) {}
			public void fbInterstitialError(final String str, final String val) {}
			public void fbInterstitialFinish(double rate) {}
			public void fbRewardError(final String str, final String val) {}
			public void fbRewardFinish(final String str, boolean flagFinished, double rate) {}

			public void startTracking() {}

			public void yaEvent(String name) {}

			public void yaEvent(String name, String key, String value) {}

			public void yaEvent(String name, Map<String, Object> map) {}

			public void yaEventOneShot(String name) {}

			public void yaEventOneShot(String name, String key, String value) {}

			public void fbEventOneShot(String name) {}

			public void fbEventOneShot(String name, String key, String value) {}

			public void fbEventOneShot(String name, long val) {}

			public void fbAdjustEventOneShot(String name) {}

			public void fbLevelStart(long name) {}
			public void fbLevelScore(long name, long val) {}
			public void fbLoading(String st) {}


		};
		// Default remote config answers without a network: no-default getters return false, 0 or
		// an empty string, and the overloads with a default return that default unchanged.
		m_remoteConfigCallback = new RemoteConfigCallback() {
			@Override public boolean getBoolean(String s) { return false; }
			@Override public boolean getBoolean(String s, boolean d) { return d; }
			@Override public long getLong(String s) { return 0; }
			@Override public long getLong(String s, long d) { return d; }
			// Clamps 0 into [min, max], ignoring the key. With min 0.2 and max 1.5 it returns 0.2;
			// with min -1 and max 1 it returns 0.
			@Override public float getFloat(String s, float min, float max) { return MathUtils.clamp(0.0f, min, max); }
			@Override public float getFloat(String s, float d){return d;}
			@Override public String getString(String s) { return ""; }
			@Override public String getString(String s, String d) { return d; }

		};
		// These are built here, after the stubs, and are final, so they exist for the instance's
		// whole life and are never reassigned.
		m_arrChangeLevelCallback = new ArrayList<>();
		m_soundHelper = new SoundHelper();
		m_mapGeometries = new HashMap<>();
		// Stated explicitly so that every null check on m_resources holds until init() assigns it.
		m_resources = null;
	}

	/**
	 * First setup step after construction. It must follow setAppCallback if the platform's
	 * initFirst is meant to run.
	 */
	public void create() {
		// Without an app callback, nothing else would report the first init as done, so the flag
		// is raised here. With a callback, the flag is left for the platform side to set.
		if (m_appCallback == null) {
			setFirstInitReady(true);
		} else {
			m_appCallback.initFirst();
		}

		// Sound is prepared before Const.create(). Both happen after the callback branch, so they
		// run whether or not an app callback exists.
		m_soundHelper.create();
		Const.create();
	}

	/**
	 * Immutable description of one store product: the variant number, the ShopType it unlocks, its
	 * price, and whether it is consumable and an in-app item.
	 */
	public static class BillingElement {
		public final int variant;
		public final ShopType type;
		public final boolean flagConsume;
		public final boolean flagInapp;
		public final double price;

		/**
		 * The argument order differs from the field order (price comes before the flags), so
		 * positional calls must follow this signature.
		 */
		public BillingElement(int variant, ShopType type, double price, boolean flagConsume, boolean flagInapp) {
			this.variant = variant;
			this.type = type;
			this.flagConsume = flagConsume;
			this.flagInapp = flagInapp;
			this.price = price;
		}

		/**
		 * Short form for products with no variant: variant becomes -1 and flagInapp becomes true.
		 */
		public BillingElement(ShopType type, double price, boolean flagConsume) {
			this(-1, type, price, flagConsume, true);
		}
	}

	/**
	 * Static initializers run in text order. This call fills ShopTypeToBilling, ShopTypeToVariant
	 * and BillingItems before their own declarations are reached, and because those declarations
	 * have no initializer, the filled values survive. Adding "= null" to them would wipe the data.
	 */
	public static Map<String, BillingElement> BillingItemsMap = createCharacterMap();
	/**
	 * Both maps are keyed by ShopType and derived from BillingItemsMap. Each type appears once in
	 * the table, so each maps to exactly one product id and variant.
	 */
	public static Map<ShopType, String> ShopTypeToBilling;
	public static Map<ShopType, Integer> ShopTypeToVariant;
	public static PayItem[] BillingItems;
	// also fills ShopTypeToBilling, ShopTypeToVariant and BillingItems
	private static Map<String, BillingElement> createCharacterMap() {
		Map<String, BillingElement> map = new HashMap<>();

		// Five-argument entries carry an explicit variant. These first groups are consumable
		// (flagConsume true), so they can be bought repeatedly.
		map.put("ticket_pack_1",	new BillingElement(20, ShopType.TicketPack_1,  0.99, true, true));
		map.put("ticket_pack_2",	new BillingElement(100, ShopType.TicketPack_2, 2.99, true, true));
		map.put("ticket_pack_3",	new BillingElement(300, ShopType.TicketPack_3, 6.99, true, true));

		map.put("gem_pack_1",		new BillingElement(200, ShopType.GemPack_1,  0.99, true, true));
		map.put("gem_pack_2",		new BillingElement(300, ShopType.GemPack_2,  2.99, true, true));
		map.put("gem_pack_3",		new BillingElement(700, ShopType.GemPack_3,  5.99, true, true));
		map.put("gem_pack_4",		new BillingElement(1200, ShopType.GemPack_4, 8.99, true, true));
		map.put("gem_pack_5",		new BillingElement(2000, ShopType.GemPack_5, 12.99, true, true));
		map.put("gem_pack_6",		new BillingElement(3000,ShopType.GemPack_6, 19.99, true, true));

		// Two-argument entries get variant -1 and flagInapp true. ShopTypeToVariant will therefore
		// hold -1 for these types.
		map.put("item_airdrop_1",	new BillingElement(ShopType.Airdrop_1,  0.99, true));
		map.put("item_airdrop_5",	new BillingElement(ShopType.Airdrop_5,  2.99, true));
		map.put("item_airdrop_12",	new BillingElement(ShopType.Airdrop_12, 5.49, true));
		map.put("item_airdrop_30",	new BillingElement(ShopType.Airdrop_30, 8.49, true));
		map.put("item_airdrop_75",	new BillingElement(ShopType.Airdrop_75, 14.99, true));
		map.put("item_airdrop_200",	new BillingElement(ShopType.Airdrop_200, 25.99, true));

		// flagConsume false marks a one-time purchase; the price is passed through to PayItem
		// unchanged.
		map.put("item_noads_forced",new BillingElement(ShopType.AdsForced, 3.99, false));
		map.put("item_noads_all",	new BillingElement(ShopType.AdsAll, 14.99, false));

		map.put("hero_upgrade_1",	new BillingElement(ShopType.HeroUpgradeOffer1, 1.99, true));
		map.put("hero_upgrade_2",	new BillingElement(ShopType.HeroUpgradeOffer2, 4.99, true));
		map.put("hero_upgrade_3",	new BillingElement(ShopType.HeroUpgradeOffer3, 9.99, true));
		map.put("hero_upgrade_4",	new BillingElement(ShopType.HeroUpgradeOffer4, 14.99, true));
		map.put("hero_upgrade_5",	new BillingElement(ShopType.HeroUpgradeOffer5, 19.99, true));

		map.put("event_pack",		new BillingElement(ShopType.EventOffer, 7.99, true));

		map.put("starter_pack",		new BillingElement(90, ShopType.StarterPack, 5.49, false, true));
		map.put("starter_pack2",	new BillingElement(95, ShopType.StarterPack1, 5.49, false, true));
		// These two entries are the only ones with flagInapp false. PayItem receives that flag, so
		// they are reported differently from every other product. They also share variant 92.
		map.put("prem_sub_30",		new BillingElement(92, ShopType.PremiumPackMonth, 19.99, false, false));
		map.put("prem_sub_7",		new BillingElement(92, ShopType.PremiumPackWeek, 4.99, false, false));

		map.put("metal_offer",	new BillingElement(93, ShopType.MetalOffer, 9.49, false, true));
		map.put("x2_production_offer",		new BillingElement(ShopType.X2ProductionOffer, 6.49, false));
		map.put("x2_production_offer2",		new BillingElement(ShopType.X2ProductionOffer1, 5.49, false));
		map.put("offline_income_offer",		new BillingElement(ShopType.PassiveIncomeOffer, 2.99, false));
		map.put("build_offer",	new BillingElement(ShopType.BuildOffer, 0.99, false));
		map.put("build_offer2",	new BillingElement(ShopType.BuildOffer1, 0.99, false));
		map.put("build_offer5",	new BillingElement(ShopType.BuildOffer4, 1.99, false));

		map.put("rv_plane",		new BillingElement(ShopType.RvPlane, 3.99, false));
		map.put("rv_extraworker",new BillingElement(ShopType.RvExtraWorker, 3.99, false));
		map.put("rv_cow",		new BillingElement(ShopType.RvCow, 3.99, false));
		map.put("rv_x2speed",	new BillingElement(ShopType.RvX2Speed, 3.99, false));
		map.put("rv_x5speed",	new BillingElement(ShopType.RvX5Speed, 3.99, false));
		map.put("invite",		new BillingElement(ShopType.RvInvite, 3.99, false));
		map.put("skill",		new BillingElement(ShopType.RvSkill, 3.99, false));
		map.put("airdrop",		new BillingElement(ShopType.RvAirdrop, 3.99, false));
		map.put("5_invite",		new BillingElement(ShopType.Rv5Invite, 3.99, false));
		map.put("fast_production",new BillingElement(ShopType.RvFastProduction, 3.99, false));
		map.put("fast_build",	new BillingElement(ShopType.RvFastBuild, 3.99, false));
		map.put("capacity_storage",new BillingElement(ShopType.RvCapacityStorage, 3.99, false));
		map.put("full_storage",	new BillingElement(ShopType.RvFullStorage, 3.99, false));

		// Character products use explicit variants that do not run in order of the product id;
		// item_character_2 has variant 50 while item_character_1 has 51.
		map.put("item_character_1",	new BillingElement(51, ShopType.Character_1, 9.49, false, true));
		map.put("item_character_2",	new BillingElement(50, ShopType.Character_2, 5.49, false, true));
		map.put("item_character_3",	new BillingElement(52, ShopType.Character_3, 5.49, false, true));
		map.put("item_character_4",	new BillingElement(53, ShopType.Character_4, 9.49, false, true));

		map.put("item_character_5",	new BillingElement(37, ShopType.Character_5, 4.99, false, true));
		map.put("item_character_6",	new BillingElement(38, ShopType.Character_6, 4.99, false, true));
		map.put("item_character_7",	new BillingElement(39, ShopType.Character_7, 4.99, false, true));
		map.put("item_character_8",	new BillingElement(40, ShopType.Character_8, 4.99, false, true));
		map.put("item_character_9",	new BillingElement(41, ShopType.Character_9, 4.99, false, true));
		map.put("item_character_10",new BillingElement(42, ShopType.Character_10, 4.99, false, true));

		// Derived tables are rebuilt from the finished map, so an entry added above appears in all
		// three without further edits.
		ShopTypeToBilling = new HashMap<>();
		ShopTypeToVariant = new HashMap<>();
		// Sized to the map, so each product id gets exactly one PayItem slot and the index i never
		// runs past the end.
		BillingItems = new PayItem[map.size()];
		int i = 0;
		// HashMap iteration order is unspecified, so the order of BillingItems does not follow the
		// order of the put calls above. Code must find items by id, not by position.
		for(Map.Entry<String, BillingElement> entry: map.entrySet()) {
			BillingItems[i] = new PayItem(entry.getKey(), entry.getValue().flagConsume, entry.getValue().flagInapp, entry.getValue().price);
			// If two product ids ever shared a ShopType, the one visited later would overwrite the
			// earlier one in both reverse maps, and which one wins would depend on hash order.
			ShopTypeToBilling.put(entry.getValue().type, entry.getKey());
			ShopTypeToVariant.put(entry.getValue().type, entry.getValue().variant);
			i++;
		}
		return map;
	}

	/**
	 * Built once and cached in the static m_mapAnim; later calls return the same map. It reads
	 * Const.units, so whatever Const.units needs must be ready before the first call, including
	 * the one made indirectly by init().
	 */
	public static Map<String, AnimDescr> getAnimDescr() {
		if (m_mapAnim == null) {
			m_mapAnim = new HashMap<>();
			// The same rate goes to every entry, so all animations share one scale.
			float rate = 0.35f;
			// Unit entries go in first, keyed by each unit's dataName. A fixed entry below with
			// the same key would replace a unit entry, because put overwrites.
			List<Integer> listVar = new ArrayList<>(Const.units.getVariantList(CharacterPlace.All));
			for(int value: listVar) {
				// The variant number, turned into a string, is passed as the third constructor
				// argument, so each unit entry is tied to its own variant.
				String name = Const.units.getInfo(value).dataName;
				m_mapAnim.put(name, new AnimDescr(IdRes.RGame.toString(), null, value+"", name, rate));
			}
			// Nine intro entries, comics_1 through comics_9, all in the RIntro collection; the
			// text loop below adds four more.
			for (int i = 1; i <= 9; i++) {
				String name = "comics_"+i;
				m_mapAnim.put(name, new AnimDescr(IdRes.RIntro.toString(), null, "", name, rate));
			}
			for (int i = 1; i <= 4; i++) {
				String name = "comics_text_"+i;
				m_mapAnim.put(name, new AnimDescr(IdRes.RIntro.toString(), null, "", name, rate));
			}
			// Shared UI animations go in RGame, so they are listed when RGame resources are
			// described rather than with a level.
			m_mapAnim.put("ui_banner_newbie_pack", new AnimDescr(IdRes.RGame.toString(), null, "", "ui_banner_newbie_pack", rate));
			m_mapAnim.put("ui_character_upgrade_icon_arrow", new AnimDescr(IdRes.RGame.toString(), null, "", "ui_character_upgrade_icon_arrow", rate));
			m_mapAnim.put("ui_banner_moon_call", new AnimDescr(IdRes.RGame.toString(), null, "", "ui_banner_moon_call", rate));
			m_mapAnim.put("ui_forge_anvil", new AnimDescr(IdRes.RGame.toString(), null, "", "ui_forge_anvil", rate));
			m_mapAnim.put("ui_smelter_furnace", new AnimDescr(IdRes.RGame.toString(), null, "", "ui_smelter_furnace", rate));
			m_mapAnim.put("sleep", new AnimDescr(IdRes.RGame.toString(), null, "", "sleep", rate));
			m_mapAnim.put("ui_bubble", new AnimDescr(IdRes.RGame.toString(), null, "", "ui_bubble", rate));

			// Mini-game scene entries belong to RMiniGame and are only picked up when that
			// collection's skeleton list is built.
			m_mapAnim.put("mg_room2_torch", new AnimDescr(IdRes.RMiniGame.toString(), null, "", "mg_room2_torch", rate));
			m_mapAnim.put("mg_room2_objects", new AnimDescr(IdRes.RMiniGame.toString(), null, "", "mg_room2_objects", rate));
			m_mapAnim.put("ava", new AnimDescr(IdRes.RMiniGame.toString(), null, "", "ava", rate));
			m_mapAnim.put("bed", new AnimDescr(IdRes.RMiniGame.toString(), null, "", "bed", rate));
			m_mapAnim.put("carpet", new AnimDescr(IdRes.RMiniGame.toString(), null, "", "carpet", rate));
			m_mapAnim.put("fireplace", new AnimDescr(IdRes.RMiniGame.toString(), null, "", "fireplace", rate));
			m_mapAnim.put("table", new AnimDescr(IdRes.RMiniGame.toString(), null, "", "table", rate));

			// The collection decides which resource set loads each animation; deer and monster are
			// tied to specific levels while the rest here stay in RGame.
			m_mapAnim.put("campfire", new AnimDescr(IdRes.RGame.toString(), null, "", "campfire", rate));
			m_mapAnim.put("cow", new AnimDescr(IdRes.RGame.toString(), null, "", "cow", rate));
			m_mapAnim.put("deer", new AnimDescr(IdRes.RLevel_1.toString(), null, "", "deer", rate));
			m_mapAnim.put("monster", new AnimDescr(IdRes.RLevel_4.toString(), null, "", "monster", rate));
			m_mapAnim.put("plane", new AnimDescr(IdRes.RGame.toString(), null, "", "plane", rate));

			// In build_* entries a trailing digit n matches the collection RLevel_n, so a building
			// animation loads only with its level. build_forge_character and build_tower_door stay
			// in RGame.
			m_mapAnim.put("build_cart_0", new AnimDescr(IdRes.RLevel_0.toString(), null, "", "build_cart_0", rate));
			m_mapAnim.put("build_cart_1", new AnimDescr(IdRes.RLevel_1.toString(), null, "", "build_cart_1", rate));
			m_mapAnim.put("build_cart_4", new AnimDescr(IdRes.RLevel_4.toString(), null, "", "build_cart_4", rate));
			m_mapAnim.put("build_smelter_0", new AnimDescr(IdRes.RLevel_0.toString(), null, "", "build_smelter_0", rate));
			m_mapAnim.put("build_smelter_1", new AnimDescr(IdRes.RLevel_1.toString(), null, "", "build_smelter_1", rate));
			m_mapAnim.put("build_smelter_2", new AnimDescr(IdRes.RLevel_2.toString(), null, "", "build_smelter_2", rate));
			m_mapAnim.put("build_smelter_3", new AnimDescr(IdRes.RLevel_3.toString(), null, "", "build_smelter_3", rate));
			m_mapAnim.put("build_smelter_4", new AnimDescr(IdRes.RLevel_4.toString(), null, "", "build_smelter_4", rate));
			m_mapAnim.put("build_forge_1", new AnimDescr(IdRes.RLevel_1.toString(), null, "", "build_forge_1", rate));
			m_mapAnim.put("build_forge_character", new AnimDescr(IdRes.RGame.toString(), null, "", "build_forge_character", rate));
			m_mapAnim.put("build_forge_2", new AnimDescr(IdRes.RLevel_2.toString(), null, "", "build_forge_2", rate));
			m_mapAnim.put("build_forge_3", new AnimDescr(IdRes.RLevel_3.toString(), null, "", "build_forge_3", rate));
			m_mapAnim.put("build_forge_4", new AnimDescr(IdRes.RLevel_4.toString(), null, "", "build_forge_4", rate));
			m_mapAnim.put("build_house_0", new AnimDescr(IdRes.RLevel_0.toString(), null, "", "build_house_0", rate));
			m_mapAnim.put("build_house_1", new AnimDescr(IdRes.RLevel_1.toString(), null, "", "build_house_1", rate));
			m_mapAnim.put("build_house_4", new AnimDescr(IdRes.RLevel_4.toString(), null, "", "build_house_4", rate));
			m_mapAnim.put("build_farm_1", new AnimDescr(IdRes.RLevel_1.toString(), null, "", "build_farm_1", rate));
			m_mapAnim.put("build_farm_4", new AnimDescr(IdRes.RLevel_4.toString(), null, "", "build_farm_4", rate));
			m_mapAnim.put("build_wood_storage_0", new AnimDescr(IdRes.RLevel_0.toString(), null, "", "build_wood_storage_0", rate));
			m_mapAnim.put("build_wood_storage_1", new AnimDescr(IdRes.RLevel_1.toString(), null, "", "build_wood_storage_1", rate));
			m_mapAnim.put("build_wood_storage_2", new AnimDescr(IdRes.RLevel_2.toString(), null, "", "build_wood_storage_2", rate));
			m_mapAnim.put("build_wood_storage_3", new AnimDescr(IdRes.RLevel_3.toString(), null, "", "build_wood_storage_3", rate));
			m_mapAnim.put("build_wood_storage_4", new AnimDescr(IdRes.RLevel_4.toString(), null, "", "build_wood_storage_4", rate));
			m_mapAnim.put("build_tower_0", new AnimDescr(IdRes.RLevel_0.toString(), null, "", "build_tower_0", rate));
			m_mapAnim.put("build_tower_1", new AnimDescr(IdRes.RLevel_1.toString(), null, "", "build_tower_1", rate));
			m_mapAnim.put("build_tower_4", new AnimDescr(IdRes.RLevel_4.toString(), null, "", "build_tower_4", rate));
			m_mapAnim.put("build_tower_door", new AnimDescr(IdRes.RGame.toString(), null, "", "build_tower_door", rate));
			m_mapAnim.put("build_workbench_0", new AnimDescr(IdRes.RLevel_0.toString(), null, "", "build_workbench_0", rate));
			m_mapAnim.put("build_workbench_1", new AnimDescr(IdRes.RLevel_1.toString(), null, "", "build_workbench_1", rate));
			m_mapAnim.put("build_workbench_4", new AnimDescr(IdRes.RLevel_4.toString(), null, "", "build_workbench_4", rate));
			m_mapAnim.put("build_chief_house_0", new AnimDescr(IdRes.RLevel_0.toString(), null, "", "build_chief_house_0", rate));
			m_mapAnim.put("build_chief_house_1", new AnimDescr(IdRes.RLevel_1.toString(), null, "", "build_chief_house_1", rate));
			m_mapAnim.put("build_chief_house_2", new AnimDescr(IdRes.RLevel_2.toString(), null, "", "build_chief_house_2", rate));
			m_mapAnim.put("build_chief_house_3", new AnimDescr(IdRes.RLevel_3.toString(), null, "", "build_chief_house_3", rate));
			m_mapAnim.put("build_chief_house_4", new AnimDescr(IdRes.RLevel_4.toString(), null, "", "build_chief_house_4", rate));
			m_mapAnim.put("build_gold_storage_0", new AnimDescr(IdRes.RLevel_0.toString(), null, "", "build_gold_storage_0", rate));
			m_mapAnim.put("build_gold_storage_1", new AnimDescr(IdRes.RLevel_1.toString(), null, "", "build_gold_storage_1", rate));
			m_mapAnim.put("build_gold_storage_4", new AnimDescr(IdRes.RLevel_4.toString(), null, "", "build_gold_storage_4", rate));
			m_mapAnim.put("build_ore_storage_0", new AnimDescr(IdRes.RLevel_0.toString(), null, "", "build_ore_storage_0", rate));
			m_mapAnim.put("build_ore_storage_1", new AnimDescr(IdRes.RLevel_1.toString(), null, "", "build_ore_storage_1", rate));
			m_mapAnim.put("build_ore_storage_4", new AnimDescr(IdRes.RLevel_4.toString(), null, "", "build_ore_storage_4", rate));
			m_mapAnim.put("build_market_0", new AnimDescr(IdRes.RLevel_0.toString(), null, "", "build_market_0", rate));
			m_mapAnim.put("build_market_1", new AnimDescr(IdRes.RLevel_1.toString(), null, "", "build_market_1", rate));
			m_mapAnim.put("build_market_2", new AnimDescr(IdRes.RLevel_2.toString(), null, "", "build_market_2", rate));
			m_mapAnim.put("build_market_3", new AnimDescr(IdRes.RLevel_3.toString(), null, "", "build_market_3", rate));
			m_mapAnim.put("build_market_4", new AnimDescr(IdRes.RLevel_4.toString(), null, "", "build_market_4", rate));
			m_mapAnim.put("build_drum", new AnimDescr(IdRes.RLevel_4.toString(), null, "", "build_drum", rate));
			// Creature and resource entries are spread across the levels. Moving one means
			// changing its IdRes so it loads with the right level.
			m_mapAnim.put("wool_mammoth", new AnimDescr(IdRes.RLevel_1.toString(), null, "", "wool_mammoth", rate));
			m_mapAnim.put("tirex", new AnimDescr(IdRes.RLevel_0.toString(), null, "", "tirex", rate));
			m_mapAnim.put("lizard1", new AnimDescr(IdRes.RLevel_0.toString(), null, "", "lizard1", rate));
			m_mapAnim.put("lizard2", new AnimDescr(IdRes.RLevel_1.toString(), null, "", "lizard2", rate));
			m_mapAnim.put("lizard3", new AnimDescr(IdRes.RLevel_2.toString(), null, "", "lizard3", rate));
			m_mapAnim.put("lizard4", new AnimDescr(IdRes.RLevel_3.toString(), null, "", "lizard4", rate));
			m_mapAnim.put("lizard5", new AnimDescr(IdRes.RLevel_4.toString(), null, "", "lizard5", rate));
			m_mapAnim.put("build_kitchen_1", new AnimDescr(IdRes.RLevel_1.toString(), null, "", "build_kitchen_1", rate));
			m_mapAnim.put("build_kitchen_4", new AnimDescr(IdRes.RLevel_4.toString(), null, "", "build_kitchen_4", rate));
			m_mapAnim.put("res_gold", new AnimDescr(IdRes.RLevel_0.toString(), null, "", "res_gold", rate));
			// Tree entries pass a directory and a non-empty third argument, unlike most entries.
			// The map key (tree01) differs from the fourth argument (tree1), and only the values
			// are read when paths are built.
			m_mapAnim.put("tree01", new AnimDescr(IdRes.RLevel_0.toString(), "tree0", "trees0", "tree1", rate));
			m_mapAnim.put("tree02", new AnimDescr(IdRes.RLevel_0.toString(), "tree0", "trees0", "tree2", rate));
			m_mapAnim.put("tree11", new AnimDescr(IdRes.RLevel_1.toString(), "tree1", "trees1", "tree1", rate));
			m_mapAnim.put("tree12", new AnimDescr(IdRes.RLevel_1.toString(), "tree1", "trees1", "tree2", rate));
			m_mapAnim.put("tree21", new AnimDescr(IdRes.RLevel_2.toString(), "tree2", "trees2", "tree1", rate));
			m_mapAnim.put("tree22", new AnimDescr(IdRes.RLevel_2.toString(), "tree2", "trees2", "tree2", rate));
			// Adds keys tree31 to tree37 in RLevel_3. They share one directory and differ only in
			// the last argument, tree1 to tree7.
			for (int i = 1; i <= 7; i++) {
				m_mapAnim.put("tree3" + i, new AnimDescr(IdRes.RLevel_3.toString(), "tree3", "trees3", "tree" + i, rate));
			}
			m_mapAnim.put("tree41", new AnimDescr(IdRes.RLevel_4.toString(), "tree4", "trees4", "tree1", rate));
			m_mapAnim.put("tree42", new AnimDescr(IdRes.RLevel_4.toString(), "tree4", "trees4", "tree2", rate));
			m_mapAnim.put("finger", new AnimDescr(IdRes.RGame.toString(), null, "", "finger", rate));
			m_mapAnim.put("level_up", new AnimDescr(IdRes.RGame.toString(), null, "", "level_up", rate));
			m_mapAnim.put("circle", new AnimDescr(IdRes.RGame.toString(), null, "", "circle", rate));
			m_mapAnim.put("mini_game_fisherman_indicator_tap", new AnimDescr(IdRes.RGame.toString(), null, "", "mini_game_fisherman_indicator_tap", rate));
			m_mapAnim.put("mini_game_woodcutter", new AnimDescr(IdRes.RGame.toString(), null, "", "mini_game_woodcutter", rate));
			m_mapAnim.put("mini_game_woodcutter_part", new AnimDescr(IdRes.RGame.toString(), null, "", "mini_game_woodcutter_part", rate));
			m_mapAnim.put("mini_game_fisherman_1", new AnimDescr(IdRes.RLevel_0.toString(), null, "", "mini_game_fisherman_1", rate));
			m_mapAnim.put("mini_game_fisherman_water_1", new AnimDescr(IdRes.RLevel_0.toString(), null, "", "mini_game_fisherman_water_1", rate));
			m_mapAnim.put("mini_game_fisherman_2", new AnimDescr(IdRes.RLevel_1.toString(), null, "", "mini_game_fisherman_2", rate));
			m_mapAnim.put("mini_game_fisherman_water_2", new AnimDescr(IdRes.RLevel_1.toString(), null, "", "mini_game_fisherman_water_2", rate));
			m_mapAnim.put("mini_game_fisherman_3", new AnimDescr(IdRes.RLevel_2.toString(), null, "", "mini_game_fisherman_3", rate));
			m_mapAnim.put("mini_game_fisherman_water_3", new AnimDescr(IdRes.RLevel_2.toString(), null, "", "mini_game_fisherman_water_3", rate));
			m_mapAnim.put("mini_game_fisherman_4", new AnimDescr(IdRes.RLevel_3.toString(), null, "", "mini_game_fisherman_4", rate));
			m_mapAnim.put("mini_game_fisherman_water_4", new AnimDescr(IdRes.RLevel_3.toString(), null, "", "mini_game_fisherman_water_4", rate));
			m_mapAnim.put("mini_game_fisherman_5", new AnimDescr(IdRes.RLevel_4.toString(), null, "", "mini_game_fisherman_5", rate));
			m_mapAnim.put("mini_game_fisherman_water_5", new AnimDescr(IdRes.RLevel_4.toString(), null, "", "mini_game_fisherman_water_5", rate));
			m_mapAnim.put("ui_building_icon", new AnimDescr(IdRes.RGame.toString(), null, "", "ui_building_icon", rate));
			m_mapAnim.put("loading", new AnimDescr(IdRes.RGame.toString(), null, "", "loading", rate));
			m_mapAnim.put("waiting", new AnimDescr(IdRes.RGame.toString(), null, "", "waiting", rate));
			m_mapAnim.put("ui_banner_earn_more_gems", new AnimDescr(IdRes.RGame.toString(), null, "", "ui_banner_earn_more_gems", rate));
			m_mapAnim.put("ui_banner_starter_pack", new AnimDescr(IdRes.RGame.toString(), null, "", "ui_banner_starter_pack", rate));
			m_mapAnim.put("ui_offer_resource_processing_small", new AnimDescr(IdRes.RGame.toString(), null, "", "ui_offer_resource_processing_small", rate));
			m_mapAnim.put("button_effect", new AnimDescr(IdRes.RGame.toString(), null, "", "button_effect", rate));
			m_mapAnim.put("button_dot", new AnimDescr(IdRes.RGame.toString(), null, "", "button_dot", rate));
			m_mapAnim.put("ui_icon_timer", new AnimDescr(IdRes.RGame.toString(), null, "", "ui_icon_timer", rate));
			m_mapAnim.put("stone_tablet", new AnimDescr(IdRes.RGame.toString(), null, "", "stone_tablet", rate));
			m_mapAnim.put("quest_check", new AnimDescr(IdRes.RGame.toString(), null, "", "quest_check", rate));
			m_mapAnim.put("ui_quest_chest", new AnimDescr(IdRes.RGame.toString(), null, "", "ui_quest_chest", rate));
			m_mapAnim.put("ui_icon_rewards", new AnimDescr(IdRes.RGame.toString(), null, "", "ui_icon_rewards", rate));
			m_mapAnim.put("quest_rewards", new AnimDescr(IdRes.RGame.toString(), null, "", "quest_rewards", rate));
			// Chest entries all pass the directory "Chest", so their files come from one folder
			// instead of a folder named after each entry.
			m_mapAnim.put("chest_base", new AnimDescr(IdRes.RGame.toString(), "Chest", "chest", "chest_base", rate));
			m_mapAnim.put("chest_big", new AnimDescr(IdRes.RGame.toString(), "Chest", "chest", "chest_big", rate));
			m_mapAnim.put("chest_new", new AnimDescr(IdRes.RGame.toString(), "Chest", "chest", "chest_new", rate));
			m_mapAnim.put("chest_premium", new AnimDescr(IdRes.RGame.toString(), "Chest", "chest", "chest_premium", rate));
			m_mapAnim.put("chest_builder", new AnimDescr(IdRes.RGame.toString(), "Chest", "chest", "chest_builder", rate));
			m_mapAnim.put("chest_dexterous", new AnimDescr(IdRes.RGame.toString(), "Chest", "chest", "chest_dexterous", rate));
			m_mapAnim.put("chest_farmer", new AnimDescr(IdRes.RGame.toString(), "Chest", "chest", "chest_farmer", rate));
			m_mapAnim.put("chest_fisherman", new AnimDescr(IdRes.RGame.toString(), "Chest", "chest", "chest_fisherman", rate));
			m_mapAnim.put("chest_miner", new AnimDescr(IdRes.RGame.toString(), "Chest", "chest", "chest_miner", rate));
			m_mapAnim.put("chest_woodcutter", new AnimDescr(IdRes.RGame.toString(), "Chest", "chest", "chest_woodcutter", rate));

		}
		// Returns the cached map object itself, so a change made by any caller is seen by all
		// later callers and by getSkeletonList.
		return m_mapAnim;
	}

	/**
	 * Collects the (skeleton json, atlas) path pairs for every animation whose collectionName
	 * equals the enum's name. Entries are visited in HashMap order, so the pair order is
	 * unspecified.
	 */
	private Pair<String, String>[] getSkeletonList(IdRes idRes) {
		LinkedList<Pair<String, String>> arr = new LinkedList<>();

		for(AnimDescr descr : getAnimDescr().values()) {
			// Matching uses IdRes.toString(), which for an enum is the constant name such as
			// "RLevel_2". Renaming a constant changes which entries match.
			if (!idRes.toString().equals(descr.collectionName)) {
				continue;
			}
			String _d = null;
			// An empty or null directory falls back to the entry's name. For example, directory
			// null and name "cow" gives the folder "animation/cow/".
			if (descr.directory != null && !descr.directory.isEmpty()) {
				_d = descr.directory;
			} else {
				_d = descr.name;
			}
			// Entries are not de-duplicated here, so two entries with the same directory, name and
			// atlas yield two identical pairs.
			arr.add(new Pair("animation/" + _d + "/" + descr.name + ".json", "animation/" + _d + "/" + descr.atlas + ".atlas"));
		}

		// Pair is used raw, so the element types are not checked at compile time.
		return arr.toArray(new Pair[0]);
	}

	/**
	 * Returns the global atlases first, then one path per distinct atlas among this collection's
	 * animations, in the order the animation map is visited.
	 */
	private String[] getAtlasList(IdRes idRes, String[] globalAtlas) {
		// The incoming array is copied into the list, so the caller's array is left unchanged.
		LinkedList<String> arr = new LinkedList<>(Arrays.asList(globalAtlas));

		Set<String> atlasSet = new HashSet<>();
		for(AnimDescr descr : getAnimDescr().values()) {
			if (!idRes.toString().equals(descr.collectionName)) {
				continue;
			}
			String _d = null;
			if (descr.directory != null && !descr.directory.isEmpty()) {
				_d = descr.directory;
			} else {
				_d = descr.name;
			}
			// De-duplication is by atlas name only. When two entries share an atlas name but
			// differ in directory, only the first one visited contributes a path, and HashMap
			// order decides which.
			if (!atlasSet.contains(descr.atlas)) {
				atlasSet.add(descr.atlas);
				arr.add("animation/" + _d + "/" +  descr.atlas +".atlas");
			}
		}

		return arr.toArray(new String[0]);
	}

	/**
	 * Builds the catalog of every resource collection and creates Resources. It must run before
	 * loadRes, the forwarding helpers, or anything else that dereferences m_resources.
	 */
	public void init() {
		// One ResDescr per IdRes. Each gets its static atlases, optional textures and its skeleton
		// list from the animation map; RIntro has no atlases and only carries skeletons.
		ResDescr[] list = {
				new ResDescr(IdRes.RGame, new String[]{"atlas/static_menu.atlas", "atlas/static_game.atlas", "atlas/static_ui.atlas"}, null, null, getSkeletonList(IdRes.RGame)),
				new ResDescr(IdRes.RLevel_0, new String[]{"atlas/static_game_lv0.atlas", "atlas/static_bg_lv0.atlas", "atlas/static_ui_lv0.atlas"}, new String[]{"textures/water_lv0.png", "textures/water_bg_lv0.png"}, null, getSkeletonList(IdRes.RLevel_0)),
				new ResDescr(IdRes.RLevel_1, new String[]{"atlas/static_game_lv1.atlas", "atlas/static_bg_lv1.atlas", "atlas/static_ui_lv1.atlas"}, new String[]{"textures/water_lv1.png"}, null, getSkeletonList(IdRes.RLevel_1)),
				new ResDescr(IdRes.RLevel_2, new String[]{"atlas/static_game_lv2.atlas", "atlas/static_bg_lv2.atlas", "atlas/static_ui_lv2.atlas"}, new String[]{"textures/water_lv2.png", "textures/water_part2_lv2.png"}, null, getSkeletonList(IdRes.RLevel_2)),
				new ResDescr(IdRes.RLevel_3, new String[]{"atlas/static_game_lv3.atlas", "atlas/static_bg_lv3.atlas", "atlas/static_ui_lv3.atlas"}, new String[]{"textures/water_lv3.png"}, null, getSkeletonList(IdRes.RLevel_3)),
				new ResDescr(IdRes.RLevel_4, new String[]{"atlas/static_game_lv4.atlas", "atlas/static_bg_lv4.atlas", "atlas/static_ui_lv4.atlas"}, new String[]{"textures/water_lv4.png"}, null, getSkeletonList(IdRes.RLevel_4)),
				new ResDescr(IdRes.RMiniGame, new String[]{"atlas/static_mini_game.atlas", "atlas/static_bg_mini_game.atlas"}, null, null, getSkeletonList(IdRes.RMiniGame)),
				new ResDescr(IdRes.RIntro, null, null, null, getSkeletonList(IdRes.RIntro)),

		};

		// Particle effect files handed to Resources as one flat list; no level owns them.
		String[] fxList = {
				"particles/bonfire.pfx",
				"particles/particle_wood.pfx",
				"particles/particle_tap0.pfx",
				"particles/dust0.pfx",
				"particles/color_flash.pfx",
				"particles/particle_ore.pfx",
				"particles/particle_smoke.pfx",
				"particles/particle_tap1.pfx",
				"particles/dust1.pfx",
				"particles/particle_tap2.pfx",
				"particles/dust2.pfx",
				"particles/particle_tap3.pfx",
				"particles/dust3.pfx",
				"particles/particle_tap4.pfx",
				"particles/dust4.pfx",
				"particles/particle_sparks.pfx",
				"particles/particle_glow.pfx",
				"particles/particle_wool.pfx",
				"particles/particle_snow.pfx",
		};

		// Replaces any earlier Resources without disposing it, so init() is meant to run once per
		// instance.
		m_resources = new Resources(null, list, fxList);
		// Notification text is only sent when an app callback exists at this point. The array
		// starts with a fixed id string, followed by translated channel name and title/text pairs,
		// so TR must be ready before init().
		if (m_appCallback != null) {
			m_appCallback.setNotificationParam(new String[] {"sas_notify",
					TR.get(TRKey.StrNotifyChannelName),
					TR.get(TRKey.StrNotifyTitle),
					TR.get(TRKey.StrNotifyText),
					TR.get(TRKey.StrNotifyTitle1),
					TR.get(TRKey.StrNotifyText1),
					TR.get(TRKey.StrNotifyTitle2),
					TR.get(TRKey.StrNotifyText2)
			});
		}
	}

	/**
	 * Selects the default atlases, music and location value for a collection, then starts loading
	 * it. It needs init() first, because m_resources is dereferenced without a check.
	 */
	public void loadRes(IdRes idRes) {
		switch (idRes) {
			// Each level case passes the matching lv atlases and its own value 0 to 4. Only the
			// RLevel_0 case and the default branch supply an ambient track; the other cases pass
			// null.
			case RLevel_0:	m_resources.setDefaultAtlas("static_game_lv0", "static_ui_lv0", 0, new MusicId[]{MusicId.BgMusic_0_0, MusicId.BgMusic_0_1, MusicId.BgMusic_0_2}, MusicId.BgMusicAmbient_0); break;
			case RLevel_1:	m_resources.setDefaultAtlas("static_game_lv1", "static_ui_lv1", 1, new MusicId[]{MusicId.BgMusic_1_0, MusicId.BgMusic_1_1, MusicId.BgMusic_1_2}, null); break;
			case RLevel_2:	m_resources.setDefaultAtlas("static_game_lv2", "static_ui_lv2", 2, new MusicId[]{MusicId.BgMusic_2}, null); break;
			case RLevel_3:	m_resources.setDefaultAtlas("static_game_lv3", "static_ui_lv3", 3, new MusicId[]{MusicId.BgMusic_3}, null); break;
			case RLevel_4:	m_resources.setDefaultAtlas("static_game_lv4", "static_ui_lv4", 4, new MusicId[]{MusicId.BgMusic_4_0, MusicId.BgMusic_4_1}, null); break;
			// The mini-game uses its own game atlas but borrows the level-3 UI atlas and level-3
			// music, and passes 100 rather than a level number.
			case RMiniGame:	m_resources.setDefaultAtlas("static_mini_game", "static_ui_lv3", 100, new MusicId[]{MusicId.BgMusic_3}, null); break;
			// RGame and RIntro reach this branch and get the level-0 settings.
			default: m_resources.setDefaultAtlas("static_game_lv0", "static_ui_lv0", 0, new MusicId[]{MusicId.BgMusic_0_0, MusicId.BgMusic_0_1, MusicId.BgMusic_0_2}, MusicId.BgMusicAmbient_0); break;
		}
		// Defaults are set before loading starts, so lookups through getAtlas(null) resolve
		// against the chosen collection.
		m_resources.loadRes(idRes);
	}

	/**
	 * Reads through get(), so asking for the OS type also creates the singleton if needed.
	 */
	public static OSType getOsType() { return get().m_osType; }

	public static void setOsType(OSType osType) { get().m_osType = osType; }

	/**
	 * No null guard, unlike waitForLoading, so it fails before init().
	 */
	public void releaseRes(IdRes idRes) {
		m_resources.releaseRes(idRes);
	}

	/**
	 * Returns false while m_resources is null, so a loading loop that polls this before init()
	 * keeps polling instead of crashing.
	 */
	public boolean waitForLoading() {
		if (m_resources == null) {
			return false;
		}
		return m_resources.waitForLoading();
	}

	/**
	 * Reports 0 before init(), which a progress bar shows as empty.
	 */
	public float getLoadingProgress() {
		if (m_resources == null) {
			return 0;
		}
		return m_resources.getLoadingProgress();
	}

	/**
	 * No null guard; it needs init() to have run.
	 */
	public void finishLoading() {
		m_resources.finishLoading();
	}

	public GameMenu getGameMenu() { return m_gameMenu; }
	public void setGameMenu(GameMenu menu) { m_gameMenu = menu; }
	public Game getGame() { return m_game; }
	public void setGame(Game game) { m_game = game; }
	/**
	 * Builds the game on the given input multiplexer and records it on the singleton, so getGame()
	 * returns it afterwards.
	 */
	public static GameAbstract createGame(InputMultiplexer multiplexer) {
		Game game = new Game(multiplexer);
		get().setGame(game);
		return game;
	}
	/**
	 * The menu receives the callbacks current at this moment. A setter called later replaces only
	 * the field here, not the menu's copy, so callbacks must be set before the menu is created.
	 * Remote config is not passed to the menu; it is reached through getConfig().
	 */
	public static Menu createMenu(InputMultiplexer multiplexer) {
		GameMenu menu = new GameMenu(multiplexer);
		menu.setAppCallback(get().m_appCallback);
		menu.setAnalyticsCallback(get().m_analyticsCallback);
		menu.setAdsCallback(get().m_adsCallback);
		menu.setBillingCallback(get().m_billingCallback);
		get().setGameMenu(menu);
		return menu;
	}
	/**
	 * Plain setters that only store the reference; create(), init() and createMenu read these
	 * fields when they run, not when the setter is called.
	 */
	public void setAppCallback(AppCallback callback) { m_appCallback = callback; }
	public void setAnalyticsCallback(AnalyticsCallback callback) { m_analyticsCallback = callback; }
	public void setAdsCallback(AdsCallback callback) { m_adsCallback = callback; }
	public void setBillingCallback(BillingCallback callback) { m_billingCallback = callback; }
	public void setRemoteConfigCallback(RemoteConfigCallback callback) { m_remoteConfigCallback = callback; }
	public void setVersionCode(int ver) { m_versionCode = ver; }
	public int getVersionCode() { return m_versionCode; }
	public void setVersionName(String str) { m_versionName = str; }
	public String getVersionName() { return m_versionName; }
	/**
	 * Stored verbatim and returned unchanged; this class attaches no meaning to the values.
	 */
	public void setSlowDevice(int type) { m_slowDevice = type; }
	public int getSlowDevice() { return m_slowDevice; }
	public void setLimitFps(boolean flag) { m_limitFps = flag; }
	public boolean getLimitFps() { return m_limitFps; }
	/**
	 * These go through the AtomicBoolean fields, so they can be called from platform threads while
	 * the game thread reads them.
	 */
	public void setSdkReady(boolean flag) { m_sdkReady.set(flag); }
	public boolean getSdkReady() { return m_sdkReady.get(); }
	public void setFirstInitReady(boolean flag) { m_firstInitReady.set(flag); }
	public boolean getFirstInitReady() { return m_firstInitReady.get(); }

	/**
	 * Releases resources only if init() created them, then sound, then drops the instance.
	 */
	public void dispose() {

		if (m_resources != null) {
			m_resources.dispose();
		}
		m_soundHelper.dispose();
		// Only the instance is dropped. The static billing tables and the cached animation map
		// stay alive, so a new instance reuses them.
		instance = null;
		// Called after the instance is cleared; anything that needs Const during teardown must run
		// before this line.
		Const.dispose();
	}

	/**
	 * Target store platform; the default comes from m_osType.
	 */
	public enum OSType { Google, Amazon, Apple }

	/**
	 * Screen and window states identified by constant, including the hidden, loading and
	 * black-screen states.
	 */
	public enum IdState {
		SInit,
		SGame,
		SBuildMenu,
		SUpgradeAbility,
		SShopWindow,
		SHideState,
		SOfflineRevenue,
		SSettings,
		SAirdropChoice,
		SWindowsLastChance,
		SWindowExtraWorker,
		SWindowGDPR,
		SWindowsNewCharacter,
		SWindowsRate,
		SWindowStack1,
		SWindowStack2,
		SWindowOffer,
		SWindowPremDailyReward,
		SBlackScreen,
		SLoading,
		SWindowLocations,
		SWindowRedirect,
		SWindowUpdate,
		SWindowWorkerControl,
		SWindowQuest,
		SWindowChestBase,
		SWindowUpgradeForGems,
		SWindowResetProgress,
		SWindowMarket,
		SWindowBonfire,
		SWindowMiniGame,
		SWindowMiniGameEnd,
		SWindowSaveLoad,
		SWindowReward,
		SIntro, SWindowHamster, SWindowSmelter, SWindowForge, SWindowDailyReward,
		SWindowSocial, SWindowCharacter
	}

	/**
	 * Resource collections. toString() of each constant is the text matched against
	 * AnimDescr.collectionName, so the names here and in getAnimDescr must agree.
	 */
	public enum IdRes {
		RGame,
		RLevel_0,
		RLevel_1,
		RLevel_2,
		RLevel_3,
		RLevel_4,
		RMiniGame,
		RIntro
	}

	/**
	 * Ids for UI elements and debug controls, grouped loosely by screen.
	 */
	public enum IdElement {
		EDialog,
		EBgDialog,
		EButtonDialogOk,
		EButtonDialogYes,
		EButtonDialogNo,
		EButtonDialogCancel,
		EBgBlack,
		EBgTransparent,
		EBackground, EButtonShop, EButtonCraft, EButtonUpdate, EButtonInvite, EButtonSpeed, EButtonSpeed5, EButtonCall, EButtonChest, EButtonNoAds, TMP_EButtonZoomPlus, TMP_EButtonZoomMinus,
		EDbgMenuTop, EDbgMenuLeft, EDbgMenuRight, EDbgMenuBottom,
		EDbgSpeedUp,
		EDbgReset, EDbgSave, EDbgLoad, EDbgBuild, EDbgHideUi, EDbgBuildAll, EDbgNoAds, EDbgDebugMode,
		EViewWood, EViewGold , EViewFood , EViewOre, ELabelDebug, EBgWindow, ECraftBuild, EButCloseWindow, EProgressBuild,
		EAbilityWindow, EShopWindow, EPanelPlane, EPanelCow, EAirdrop, ETutorialMessage, EButDebug,
		EButRestoreUi, EOfflineRevenueWindow, EButSettings, ESettingsWindow, EAirdropChoice,
		EButMoreGame, EButMoreGame2, EButMoreGame3, EButtonStarterPack, EButtonStarterPack1, EButtonPremiumPack, EButtonX2ProductionOffer, EButtonHeroUpgradeOffer,
		EButtonX2ProductionOffer1, EWindowsLastChance, EWindowExtraWorker, EWindowGDPR,
		EWindowsNewCharacter, EWindowsRate, EButtonInvite5, EButtonFastProduction, EButtonFastCraft,
		EButtonX3StorageCapacity, EButtonFillToFullStorage, EWindowStack1, EWindowStack2, EButtonStack1, EButtonStack2, EWindowOffer, EWindowPremDailyReward,
		ELoading, EButtonLocations, EWindowLocations, EWindowRedirect, EWindowUpdate, EWindowWorkerControl, EButtonQuest, EWindowQuest, EWindowChestBase, EWindowUpgradeForGems,
		EWindowResetProgress, EWindowMarket, EWindowBonfire, EButtonEventOffer, EIconToilet, EIconSmelter, EIconForge, EWindowMiniGame, EWindowMiniGameEnd, EWindowSaveLoad, EDbgAddHard,
		EWindowReward, EDbgAddTickets, ELabelNotify, EBgTine,
		EDbgDbgAds,
		EButHamster, EWindowHamster, EIntro, EDbgResetFill, EWindowSmelter, EWindowForge, EWindowDailyReward,
		EButtonDailyReward, EWindowCharacter, EParticleForeground, ButBuildCamp, EWindowSocial, CircleBuildCamp
	}

	/**
	 * Keys passed to TR.get for translated text; init() reads the notification keys from this set.
	 */
	public enum TRKey {
		StrCharacterName_101,
		StrCharacterName_102,
		StrCharacterName_103,
		StrCharacterName_104,
		StrCharacterName_105,
		StrCharacterName_106,
		StrCharacterName_107,
		StrCharacterName_108,
		StrCharacterName_109,
		StrCharacterName_110,
		StrCharacterName_111,
		StrCharacterName_112,
		StrCharacterName_113,
		StrCharacterName_114,
		StrCharacterName_115,
		StrCharacterName_116,
		StrCharacterName_15,
		StrCharacterName_16,
		StrCharacterName_25,
		StrCharacterName_30,
		StrCharacterName_31,
		StrCharacterName_35,
		StrCharacterName_36,
		StrCharacterName_37,
		StrCharacterName_38,
		StrCharacterName_39,
		StrCharacterName_40,
		StrCharacterName_41,
		StrCharacterName_42,
		StrCharacterName_50,
		StrCharacterName_51,
		StrCharacterName_52,
		StrCharacterName_53,
		StrCharacterName_70,
		StrCharacterName_71,
		StrCharacterName_90,
		StrCharacterName_91,
		StrCharacterName_92,
		StrCharacterName_93,
		StrCharacterName_94,
		StrCharacterName_95,
		StrCharacterName_96,
		StrCharacterSkill_1,
		StrCharacterSkill_2_0,
		StrCharacterSkill_2_1,
		StrCharacterSkill_2_2,
		StrCharacterSkill_2_3,
		StrCharacterSkill_3,
		StrCharacterSkill_4,
		StrCharacterSkill_5_0,
		StrCharacterSkill_5_1,
		StrCharacterSkill_5_2,
		StrCharacterSkill_5_3,
		StrCharacterSkill_6,
		StrCharacterSkill_7,
		StrCharacterSkill_8_0,
		StrCharacterSkill_8_1,
		StrCharacterSkill_8_2,
		StrCharacterSkill_8_3,
		StrCharacterSkill_9_0,
		StrCharacterSkill_9_1,
		StrCharacterSkill_9_2,
		StrCharacterSkill_9_3,
		StrCharacterSkill_10,
		StrCharacterSkill_11,
		StrCharacterSkill_90,
		StrCharacterSkill_95,
		StrSpecMoveSpeed,
		StrSpecWoodMiningSpeed,
		StrSpecGoldMiningSpeed,
		StrSpecCraftingSpeed,
		StrSpecFishingSpeed,
		StrSpecDetailsSpeed,
		StrSpecGatheringSpeed,
		StrPremiumStarterPack,
		StrStarterPack,
		StrStarterPackTimer,
		StrStarterPackSkill,
		StrStarterPackHours,
		StrStarterPackNoForcedAds,
		StrCharacterSkill2,
		StrLastChanceTitle,
		StrLastChanceDescr,
		StrRecallingWorkerTitle,
		StrRecallingWorker,
		StrWindowNewCharacterTitle,
		StrPremiumPack,
		StrPremiumPackCollect,
		StrPremiumPackRightNow,
		StrPremiumPackEveryDay,
		StrPremiumPackAllProduction,
		StrPremiumPackFishProduction,
		StrPremiumPackRewardNoAds,
		StrDetailCharacter,
		StrDetailCharacterFaster,
		StrBuildOffer,
		StrBuildOfferDescr1,
		StrBuildOfferDescr2,
		StrBuildOfferDescr3,
		StrBuildOfferReward1,
		StrBuildOfferReward2,
		StrBuildOfferReward3,
		StrBuildOfferReward4,
		StrBuildOfferReward11,
		StrBuildOfferReward12,
		StrBuildOfferReward13,
		StrBuildOfferReward14,
		StrX2ProductionOffer,
		StrX2ProductionOfferDescr1,
		StrX2ProductionOfferDescr2,
		StrHeroUpgradeOffer,
		StrHeroUpgradeOfferDescr1,
		StrHeroUpgradeOfferDescr2,
		StrExtraRewards,
		StrPassiveIncomeOffer,
		StrPassiveIncomeOfferDescr1,
		StrPassiveIncomeOfferDescr2,
		StrRvOfferDescr,
		StrNewRewardsIn,
		StrMonth,
		StrMonthShort,
		StrWeek,
		StrWeekShort,
		StrBack,
		StrRemove,
		StrGDPRTitle,
		StrUpdateAppTitle,
		StrUpdate,
		StrUpgradeHeroes,
		StrWindowUpdateDescr,
		StrIAgree,
		StrGDPRDescr1,
		StrGDPRDescr2,
		StrSpinAgain,
		StrProfit,
		StrMoreGame,
		StrAirdropChoiceTitle,
		StrAirdropChoiceAvailable,
		StrAirdropChoiceResLeft,
		StrAirdropChoiceBuyMore,
		StrNoAdsTitle,
		StrNoAdsForced,
		StrNoAdsAll,
		StrNoAdsForcedDescr,
		StrNoAdsForcedDescr2,
		StrNoAdsAllDescr,
		StrTurnOffAllAds,
		StrSettings,
		StrSoundFx,
		StrMusic,
		StrOn,
		StrOff,
		PrivacyPolicy,
		StrTermsOfService,
		StrSubscriptionTerms,
		Ok,
		StrYes,
		StrNo,
		StrCancel,
		StrLoading,
		StrError,
		StrFailedShowAd,
		StrRateEngineRate,
		StrRateEngineThanks,
		StrRateEngineLater,
		StrRateEngineNoThanks,
		StrButtonRate,
		StrButtonEnter,
		StrInvalidCode,
		StrEnterCode,
		StrDailyReward,
		StrDailyRewardDay,
		StrWindowGameEnd,
		StrWindowGameEndDescr,
		StrWindowLocations,
		StrAxe,
		StrWoodStorage,
		StrWorkbench,
		StrTower,
		StrMarket,
		StrBonfire,
		StrPickaxe,
		StrHouse,
		StrBackpack,
		StrGoldStorage_0,
		StrGoldStorage_1,
		StrGoldStorage_2,
		StrGoldStorage_3,
		StrFishingRod,
		StrGun,
		StrSharpAxe,
		StrOrePickaxe_0,
		StrOrePickaxe_1,
		StrOrePickaxe_2,
		StrOrePickaxe_3,
		StrOreStorage_0,
		StrOreStorage_1,
		StrOreStorage_2,
		StrOreStorage_3,
		StrFarm,
		StrSmelter,
		StrForge,
		StrKitchen,
		StrSawmill,
		StrRadioAntenna,
		StrShipyard_0,
		StrShipyard_1,
		StrShipyard_2,
		StrShipyard_3,
		StrAxeDescr,
		StrWoodStorageDescr,
		StrWorkbenchDescr,
		StrTowerDescr,
		StrMarketDescr,
		StrBonfireDescr,
		StrPickaxeDescr_0,
		StrPickaxeDescr_1,
		StrPickaxeDescr_2,
		StrPickaxeDescr_3,
		StrHouseDescr,
		StrBackpackDescr,
		StrGoldStorageDescr_0,
		StrGoldStorageDescr_1,
		StrGoldStorageDescr_2,
		StrGoldStorageDescr_3,
		StrFishingRodDescr,
		StrGunDescr,
		StrSharpAxeDescr,
		StrOrePickaxeDescr_0,
		StrOrePickaxeDescr_1,
		StrOrePickaxeDescr_2,
		StrOrePickaxeDescr_3,
		StrOreStorageDescr_0,
		StrOreStorageDescr_1,
		StrOreStorageDescr_2,
		StrOreStorageDescr_3,
		StrFarmDescr,
		StrSmelterDescr_0,
		StrSmelterDescr_1,
		StrSmelterDescr_2,
		StrSmelterDescr_3,
		StrForgeDescr,
		StrKitchenDescr,
		StrSawmillDescr,
		StrRadioAntennaDescr,
		StrShipyardDescr_0,
		StrShipyardDescr_1,
		StrShipyardDescr_2,
		StrShipyardDescr_3,
		StrCraft,
		StrSpec,
		StrLvl,
		StrMaxLevel,
		StrUpgrade,
		StrNew,
		StrUpgrade2,
		StrRequired,
		StrLevel,
		StrLevel2,
		StrUpgrading,
		StrCrafting,
		StrCraftAndBuild,
		StrUpgradeAbility,
		StrCharacters,
		StrMoveSpeed,
		StrWoodMiningSpeed,
		StrGoldMiningSpeed_0,
		StrGoldMiningSpeed_1,
		StrGoldMiningSpeed_2,
		StrGoldMiningSpeed_3,
		StrCraftingSpeed,
		StrFishingSpeed,
		StrMoveSpeedDescr,
		StrWoodMiningSpeedDescr,
		StrGoldMiningSpeedDescr_0,
		StrGoldMiningSpeedDescr_1,
		StrGoldMiningSpeedDescr_2,
		StrGoldMiningSpeedDescr_3,
		StrCraftingSpeedDescr,
		StrFishingSpeedDescr,
		StrShop,
		StrAirdropsShop,
		StrShopHeader,
		StrShopAirdropsHeader,
		StrShopNoAdsHeader,
		StrShopChestsHeader,
		StrShopGemHeader,
		StrLegendary,
		StrEpic,
		StrRare,
		StrCommon,
		StrFree,
		StrGet,
		StrTake,
		StrWindowStack,
		StrWindowStackDescr,
		StrCharacter1,
		StrCharacter2,
		StrAirdrops1,
		StrAirdrops5,
		StrAirdrops12,
		StrAirdrops30,
		StrAirdrops75,
		StrAirdrops200,
		StrChestsBig,
		StrChestsWoodcutter,
		StrChestsMiner,
		StrChestsDexterous,
		StrChestsFisherman,
		StrChestsBuilder,
		StrChestsFoodpicker,
		StrChestsPremium,
		StrChestsNewbie,
		StrGemPackFree,
		StrGemPackAd,
		StrGemPack1,
		StrGemPack2,
		StrGemPack3,
		StrGemPack4,
		StrGemPack5,
		StrGemPack6,
		StrNoAdsPlane,
		StrNoAdsCow,
		StrNoAdsExtraWorker,
		StrNoAdsX2Speed,
		StrNoAdsX5Speed,
		StrNoAdsInvite,
		StrNoAdsSkill,
		StrNoAdsAirdrop,
		StrNoAds5Invite,
		StrNoAdsFastProduction,
		StrStarterPackFastProduction,
		StrNoAdsFastBuild,
		StrNoAdsCapacityStorage,
		StrNoAdsFullStorage,
		StrAirdropRewardWindow,
		StrAirdropRewardWindowTop,
		StrAirdropRewardWindowBottom,
		StrAirdropRewardWindowButton,
		StrWindowRouletteTitle,
		StrRateUsTitle,
		StrRateUsMessage,
		StrRateUsButton,
		StrButLocation,
		StrLocationTitle_0,
		StrLocationTitle_1,
		StrLocationTitle_2,
		StrLocationTitle_3,
		StrLocationDescr_0,
		StrLocationDescr_1,
		StrLocationDescr_2,
		StrLocationDescr_3,
		StrLocationResources,
		StrLocationNewResources,
		StrLocationBuildings,
		StrLocationBut,
		StrTutorial_0_1,
		StrTutorial_0_2,
		StrTutorial_0_3,
		StrTutorial_0_4,
		StrTutorial_0_5,
		StrTutorial_1,
		StrTutorial_2,
		StrTutorial_3,
		StrTutorial_4,
		StrTutorial_5,
		StrTutorial_6,
		StrTutorial_7,
		StrTutorial_8,
		StrTutorial_9,
		StrTutorial_10,
		StrTutorial_11,
		StrTutorial_12,
		StrTutorial_13,
		StrTutorial_14,
		StrTutorial_15,
		StrTutorial_16,
		StrTutorial_17,
		StrTutorial_18,
		StrTutorial_19,
		StrTutorial_20,
		StrTutorial_21,
		StrTutorial_22,
		StrTutorial_23,
		StrTutorial_24,
		StrTutorial_25,
		StrTutorial_26,
		StrTutorial_27,
		StrTutorial_28,
		StrTutorial_29,
		StrTutorial_30,
		StrTutorial_8_5,
		StrTutorial_26_5,
		StrTutorial_26_6,
		StrOfflineRevenueTitle,
		StrOfflineRevenue1,
		StrOfflineRevenue2,
		StrOfflineRevenue3,
		StrOfflineRevenue4,
		StrWorkerControlDescr,
		StrFreeVillagers,
		StrQuests,
		StrQuestsDaily,
		StrQuestsWeekly,
		StrAuto,
		StrWood,
		StrGold0,
		StrGold1,
		StrGold2,
		StrGold3,
		StrOre0,
		StrOre1,
		StrOre2,
		StrOre3,
		StrFood,
		StrBought,
		StrRestorePurch,
		StrWindowsChestBase,
		StrWindowsChestBaseDescr,
		StrWindowsChestDescr,
		StrOpen,
		StrWindowUpgradeForGemsDscr,
		StrChestBigDescr,
		StrChestPremiumDescr,
		StrChestNewbieDescr,
		StrChestBase,
		StrChestClassDescr,
		StrInfo,
		StrWindowResetProgressDescr,
		StrQuestsGetAds,
		StrQuestsGetGold0,
		StrQuestsGetGold1,
		StrQuestsGetGold2,
		StrQuestsGetGold3,
		StrQuestsGetOre0,
		StrQuestsGetOre1,
		StrQuestsGetOre2,
		StrQuestsGetOre3,
		StrQuestsGetWood,
		StrQuestsGetUpgradeCharacter,
		StrQuestsGetUpgradeBuilding,
		StrQuestsGetFood,
		StrQuestsGetObjects,
		StrWindowMarketDescr,
		StrWindowMarketDescr1,
		StrWindowMarketDescr2,
		StrExchange,
		StrAdd,
		StrWindowBonfireDescr,
		StrNewYearOfferDescr1,
		StrNewYearOfferDescr2,
		StrNewYearOfferDescr3,
		StrMiniTutorLoc1,
		StrWindowCatsOffer,
		StrWindowCatsOfferDescr1,
		StrWindowCatsOfferDescr2,
		StrToilet,
		StrToiletDescr,
		StrMiniGameWoodcutter,
		StrMiniTutorMGWoodcutter,
		StrMiniTutorMGDungeon,
		StrContinue,
		StrBeforeAttWindow,
		StrSignIn,
		StrLogOut,
		StrSaveLoad,
		StrGameOver,
		StrScore,
		StrResources,
		StrTips,
		StrUserId,
		StrTextCopy,
		StrMiniGameFisherman,
		StrSpin,
		StrSave,
		StrSaveDescr,
		StrSaveDescr2,
		StrLoad,
		StrLoadDescr,
		StrLoadDescr2,
		StrNoProgressSaved,
		StrStoredData,
		StrSuccess,
		StrQuestsGetPlayMG,
		StrQuestsGetScoreMG,
		StrQuestsGetFishMG,
		StrOfferwallEarnGems,
		StrSale,
		StrPromotional,
		StrPromotionalDescr,
		StrNotifyTitle,		StrNotifyText,		StrNotifyChannelName,
		StrNotifyTitle1,	StrNotifyText1,
		StrNotifyTitle2,	StrNotifyText2,
		StrOfferwallTry,
		StrTry,
		StrTicketPack1, StrTicketPack2, StrTicketPack3, StrShopTicketHeader,
		StrChests, StrGems, StrTickets, StrTicketOffer,
		StrCharacterName_43, StrSpecTribalLeader, StrCharacterSkill_12,
		StrMiniTutorMGDungeonRoom2Open, StrMiniTutorMGDungeonRoom2,
		StrMGDungeonNeedRes,
		StrLocation,
		StrQuestsGetUpgradeTool,
		StrQuestsGetMGWoodcutter,
		StrQuestsGetMarketExchange,
		StrQuestsGetShopBuy,
		StrClaim,
		StrJump,
		StrNextLocation,
		StrYourProgress,
		StrNewLocation, StrQuestMain, StrQuestSide,
		StrTutorCompleteTitle, StrTutorCompleteMes, StrNoAdsAvailableAds,
		StrIntroFrame1, StrIntroFrame2, StrIntroFrame8, StrIntroFrame9,
		StrNoAdsPurchase1,
		StrCharacterName_44, StrWindowHamster, StrCopy, StrWindowHamsterDescr1, StrWindowHamsterDescr2, StrWindowHamsterDescr3, StrWindowHamsterDescr4,
		StrNoAdsPurchase2, StrCharacterName_17,
		StrCharacterName_26,
		StrCharacterName_117,
		StrCharacterName_118,
		StrSpecWoolHarvester, StrCharacterSkill_13,
		StrHuntingLodgeDescr, StrHuntingLodge, StrShears, StrSpecHunter, StrBow, StrFurCoat, StrBowDescr, StrFurCoatDescr, StrSummon, StrRecommended, StrGetMore,
		StrInProgress, StrForgeSmelterOfferText, StrSmelterTap, StrForgeTap,
		StrLocationTitle_4,
		StrLocationDescr_4,
		StrStorageIsFull, StrQueueIsFull,
		StrOfferBlacksmith1, StrOfferBlacksmith2, StrOfferBlacksmith3,
		StrForgeSmelterAuto, StrCollected, StrToBeCollected, StrLocked,
		StrCharacterDescr1,
		StrBannerMoonCallDescr,
		StrWindowAbilityEmpty1, StrWindowAbilityEmpty2,
		StrLocationLock,
		StrCollect,
		StrGoldStorage_4,
		StrOrePickaxe_4,
		StrOreStorage_4,
		StrShipyard_4,
		StrPickaxeDescr_4,
		StrGoldStorageDescr_4,
		StrOrePickaxeDescr_4,
		StrOreStorageDescr_4,
		StrSmelterDescr_4,
		StrShipyardDescr_4,
		StrCharacterSkill_2_4,
		StrCharacterSkill_5_4,
		StrCharacterSkill_8_4,
		StrCharacterSkill_9_4,
		StrGold4,
		StrOre4,
		StrGoldMiningSpeed_4,
		StrGoldMiningSpeedDescr_4,
		StrQuestsGetGold4,
		StrQuestsGetOre4,
		StrFrameLimit,
		StrLanguage,
		StrSocialNetworks,
		StrVersion,
		StrVer,
		StrLangChange,
		StrSpecialOffer,
		StrCodeUsed,
		StrSocialWindowTitle, StrSocialWindowDescr,
		StrNewCharacter,
		StrDailyRewardDescr1, StrDailyRewardDescr2, StrDailyRewardDescr3,
		StrDailyRewardDescr4, StrDailyRewardDescr5
	}

	/**
	 * Static cache behind getAnimDescr. It has no initializer, so it stays null until the first
	 * call and survives dispose().
	 */
	private static Map<String, AnimDescr> m_mapAnim;



	/**
	 * Single-method listener held in m_arrChangeLevelCallback; it takes no arguments.
	 */
	public interface ChangeLevelCallback {
		void changeLevel();
	}
}
