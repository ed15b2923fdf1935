/*
 * Central store of the game's shared constants, tunable tables and character metadata, all held in
 * static fields. Const.create builds Units, and the first UnitInfo it constructs loads the
 * DataMeta record from RemoteSettings, or moves v4-named keys into it, as the static m_dataMeta.
 * Every UnitInfo static accessor then reads and writes that record in memory until saveMeta
 * serializes it back. reset rebuilds per-location storage and production tables from defaults plus
 * remote config, and initLock parses remote config strings into per-object upgrade dependencies
 * and hero descriptors; both read units or m_dataMeta, so create must run first. The remaining
 * helpers map enum values to text keys, icon names, ids and colors, read camera files and object
 * property strings, and format times.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

import org.valrevo.app.Camera;
import org.valrevo.app.Customization;
import org.valrevo.app.Customization.TRKey;
import org.valrevo.app.idlesurvival.ui.WindowCraftBuild;
import org.valrevo.utils.RemoteSettings;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.Menu;

/**
 * Every member is static or a nested type, so whatever create, reset, initLock or loadObjProp
 * assign is seen by all callers until the next call replaces it. The public non-final fields can
 * also be overwritten directly from any other class.
 */
public class Const {

    public static final String EXT = "";

    /**
     * Keys stored as text, either in RemoteSettings or in the DataMeta custom-data map through the
     * UnitInfo put helpers. Editing a string leaves the value saved under the old text
     * unreachable, while renaming the Java constant itself is harmless.
     */
    public static final String KEY_DR_WINDOW_LAST_TIME = "KeyDailyRewardWindowLastTime";
    public static final String KEY_DR_WINDOW_RW_DAY_COMPLETE = "KeyDailyRewardWindowComplete";
    public static final String KEY_DR_WINDOW_RW_DAY_READY = "KeyDailyRewardWindowReady";
    public static final String KEY_DR_WINDOW_RW_DAY7_TYPE = "KeyDailyRewardWindowDay7Type";

    /**
     * Keys named after tutorial steps; like the other KEY_ strings, their text is what identifies
     * a saved value, so two constants must never share the same text.
     */
    public static final String KEY_TUTOR_WINTER = "KeyTutorWinter";
    public static final String KEY_TUTOR_DUNGEON = "KeyTutorDungeon";
    public static final String KEY_TUTOR_WOODCUTTER = "KeyTutorWoodcutter";
    public static final String KEY_TUTOR_BONFIRE1 = "KeyTutorBonfire1";
    public static final String KEY_TUTOR_FORGE1 = "KeyTutorForge1";
    public static final String KEY_TUTOR_FORGE2 = "KeyTutorForge2";
    public static final String KEY_TUTOR_SMELTER1 = "KeyTutorSmelter1";
    public static final String KEY_TUTOR_SMELTER2 = "KeyTutorSmelter2";
    public static final String KEY_TUTOR_DUNGEON_ROOM2 = "KeyTutorDungeonRoom2";

    public static final String KEY_HAMSTER_REWARD = "KeyHamsterReward";
    public static final String KEY_SOCIAL_WINDOW_COMPLETE = "KeySocialWindow";
    public static final String KEY_PURCHASERS_LOCATION = "KeyPurchasersLocationt";

    public static final String KEY_BLACKSMITH_OFFER = "KeyBlacksmithOffer";

    /**
     * The text of KEY_TICKET_REWARD also appears as a literal in the v4 migration inside the
     * UnitInfo constructor, so the constant and that literal have to change together or migrated
     * data lands under a different key.
     */
    public static final String KEY_TICKET_REWARD = "KeyTicketReward";
    public static final String KEY_TICKET_COUNT = "KeyTicketCount";
    public static final String KEY_TICKET_LAST_DAY = "KeyTicketLastDay";

    /**
     * The v4 migration copies this key out of RemoteSettings into the DataMeta custom-data map and
     * removes the RemoteSettings entry afterwards.
     */
    public static final String KEY_UNLIM_OFF_REVENUE = "KeyUnlimitedOfflineRevenue";

    public static final String KEY_INTRO_COMPLETE = "KeyIntroComplete";

    /**
     * Two copies of the serialized DataMeta: saveMeta always writes the first and writes the _REC
     * copy only when asked, and the loader in the UnitInfo constructor reads the _REC copy only
     * when the first one fails to load.
     */
    public static final String KEY_SETTINGS_GAME_META = "GameStatesStorageMeta_v5";
    public static final String KEY_SETTINGS_GAME_META_REC = "GameStatesStorageMetaRec_v5";

    public static final int WindowTypePanel3 = 0x6c9;
    public static final int WindowTypePanel4 = 0x79f;
    public static final int WindowTypeRewardBg = 0x8ee;
    public static final int WindowTypeUpgradeBg = 0xb2b;
    public static final int WindowTypeRateBg = 0x429;
    public static final int WindowTypePanel5 = 0x9bf;
    public static final int WindowTypePanel6 = 0x846;

    /**
     * Variant ids. Each _START/_END pair is an inclusive range that the Units constructor walks
     * one id at a time, and the UnitInfo switch has a case for every id in those ranges; widening
     * a range without adding cases makes construction throw IllegalStateException. The _END values
     * are private because only that constructor reads them.
     */
    public static final int CHARACTER_COMMON_START = 101;
    private static final int CHARACTER_COMMON_END = 118;
    private static final int CHARACTER_RARE_START = 35;
    private static final int CHARACTER_RARE_END = 36;
    private static final int CHARACTER_EPIC_START = 15;
    private static final int CHARACTER_EPIC_END = 17;
    private static final int CHARACTER_LEG_START = 25;
    private static final int CHARACTER_LEG_END = 26;
    /**
     * The reward variant has no specialization: setLevel returns before storing its level,
     * getUpdateUnitPrivate skips workers of this variant, and initDropListUpgrade leaves it out of
     * the drop list.
     */
    public static final int CHARACTER_REWARD = 31;
    public static final int CHARACTER_SHOP_START = 50;
    private static final int CHARACTER_SHOP_END = 53;
    /**
     * Ids outside the ranges above; the Units constructor registers each one individually and
     * sorts it into the purchased, reward-stack or plain character lists.
     */
    public static final int CHARACTER_UNIQUE = 90;
    public static final int CHARACTER_UNIQUE_STARTER1 = 95;
    public static final int CHARACTER_UNIQUE_DETAILS = 93;
    public static final int CHARACTER_UNIQUE_PREMIUM = 92;
    public static final int CHARACTER_UNIQUE_RW_STACK = 91;
    public static final int CHARACTER_UNIQUE_RW_STACK1 = 96;
    public static final int CHARACTER_UNIQUE_RW_STACK2 = 70; // cook
    public static final int CHARACTER_UNIQUE_RW_STACK3 = 71; // vampire
    public static final int CHARACTER_UNIQUE_CATS1 = 37;
    public static final int CHARACTER_UNIQUE_CATS2 = 38;
    public static final int CHARACTER_UNIQUE_CATS3 = 39;
    public static final int CHARACTER_UNIQUE_CATS4 = 40;
    public static final int CHARACTER_UNIQUE_CATS5 = 41;
    public static final int CHARACTER_UNIQUE_CATS6 = 42;
    public static final int CHARACTER_UNIQUE_CHIEF = 43;
    public static final int CHARACTER_UNIQUE_HAMSTER = 44;

    public static final float But1NotifyPosX = 0.043f;
    public static final float But1NotifyPosY = 0.13f;
    public static final int But1NotifyAlign = 20;
    public static final float But2NotifyPosX = 0.021f;
    public static final float But2NotifyPosY = 0.055f;
    public static final int But2NotifyAlign = 18;

    /**
     * getLevelIndex and the v4 migration loop i from 0 through LevelCount inclusive, which touches
     * six location slots (0 to 5), while getLevelIndex caps the index it returns at LevelCount -
     * 1, which is 4.
     */
    public static final int LevelMiniGame = 100;
    public static final int LevelCount = 5;

    /**
     * Hex strings kept beside parsed Color objects. textColor and textTitleColor are built from
     * their string constants, so the two forms cannot drift, whereas textColorEpicStr and
     * textColorEpic repeat the same hex text separately and must be edited together.
     */
    public static final String textColorGreen = "#41f141";
    public static final String textColorBlue = "#4141f1";
    public static final String textColorEpicStr = "#9D5AC3";
    public static final String textColorStr = "#4C3F35";
    public static final String textTitleColorStr = "#F1E1BB";
    public static final Color textColor = Color.valueOf(textColorStr);
    public static final Color textTitleColor = Color.valueOf(textTitleColorStr);
    public static final Color textColorRed = Color.valueOf("#D24F49");
    public static final Color textColorRedLight = Color.valueOf("#BF3333");
    public static final Color textYellowColor = Color.valueOf("#F2E38B");
    public static final Color bgProgressColor1 = Color.valueOf("#6FD14A");
    public static final Color bgProgressColor2 = Color.valueOf("#D49F37");
    public static final Color textColorLegend = Color.valueOf("#F6DB56");
    public static final Color textColorEpic = Color.valueOf("#9D5AC3");
    public static final Color textColorRare = Color.valueOf("#5D5AC3");
    public static final Color textColorCommon = Color.valueOf("#DDDED9");

    /**
     * Cached level index, where -1 means not yet computed. getLevelIndex fills it lazily from
     * saved location data, levelComplete forces a recount and then increments it, and create and
     * dispose put it back to -1.
     */
    private static int m_levelIndex = -1;
    /**
     * Loaded lazily by the first UnitInfo constructor after create(). Every UnitInfo static
     * accessor except getChestQueue dereferences it without a null check, so calling them before
     * create() or after dispose() throws NullPointerException.
     */
    private static GameStateStorage.DataMeta m_dataMeta = null;

    /**
     * Set by create and cleared by dispose; getNeedFood, initDropListUpgrade and initLock all read
     * it, so they need create() to have run.
     */
    public static Units units = null;

    /**
     * Filled by reinitCameraStates and null until then; individual slots may also be null.
     */
    public static Camera.CameraState[] CameraStates;

    public interface UiWindowObjectAccess {
        BaseObject getObject(ObjType objType);
    }

    /**
     * Constant names double as text: initLock resolves the chest field with ShopType.valueOf, so
     * renaming a constant breaks any config string that spells the old name. Several helpers below
     * switch over the Chests subset only and throw for the other values.
     */
    public enum ShopType {
        AdsForced,
        AdsAll,
        StarterPack,
        StarterPack1,
        PremiumPackWeek,
        PremiumPackMonth,
        MetalOffer,
        BuildOffer,
        BuildOffer1,
        X2ProductionOffer,
        X2ProductionOffer1,
        PassiveIncomeOffer,
        HeroUpgradeOffer1,
        HeroUpgradeOffer2,
        HeroUpgradeOffer3,
        HeroUpgradeOffer4,
        HeroUpgradeOffer5,
        RvPlane,
        RvExtraWorker,
        RvCow,
        RvX2Speed,
        RvX5Speed,
        RvInvite,
        RvSkill,
        RvAirdrop,
        Rv5Invite,
        RvFastProduction,
        RvFastBuild,
        RvCapacityStorage,
        RvFullStorage,
        Character_1,
        Character_2,
        Character_3,
        Character_4,
        Airdrop_free,
        Airdrop_ad,
        Airdrop_1,
        Airdrop_5,
        Airdrop_12,
        Airdrop_30,
        Airdrop_75,
        Airdrop_200,
        ChestsBig,
        ChestsWoodcutter,
        ChestsMiner,
        ChestsDexterous,
        ChestsFisherman,
        ChestsBuilder,
        ChestsFoodpicker,
        ChestsPremium,
        ChestsNewbie,
        ChestsBase,
        GemPack_free,
        GemPack_ad,
        GemPack_1,
        GemPack_2,
        GemPack_3,
        GemPack_4,
        GemPack_5,
        GemPack_6,
        EventOffer,
        Character_5,
        Character_6,
        Character_7,
        Character_8,
        Character_9,
        Character_10,
        Offerwall,
        TicketPack_1,
        TicketPack_2,
        TicketPack_3,
        TitleCharacter,
        TitleChest,
        TitleAirdrop,
        TitleNoAds,
        TitleGem,
        TitleTicket,
        LineSpacer,
        EmptySpacer,
        BuildOffer4,
    }

    /**
     * The ordinal feeds QuestLocation keys (ordinal * 100), and the names are parsed with valueOf
     * from config text in initLock, in the hero drop list and in Resource(String). Inserting or
     * reordering constants therefore shifts quest keys, and renaming one breaks config strings
     * that use the old name.
     */
    public enum ObjType {
        None,
        Worker,
        Tree,
        Cart,
        Cart_part1,
        Cart_part2,
        Cactus,
        Stone,
        Bones,
        Mine,
        Target,
        Bonfire,
        Wood,
        Gold,
        Food,
        Axe,
        WoodStorage,
        Workbench,
        Tower,
        Pickaxe,
        House,
        Backpack,
        GoldStorage,
        FisingRod,
        Gun,
        SharpAxe,
        OrePickaxe,
        OreStorage,
        Farm,
        Smelter,
        Forge,
        RadioAnntena,
        CartFinal,
        Reserve,
        FishingPlace,
        Bush,
        GoldPlace,
        Plane,
        AirdropWood,
        AirdropGold,
        AirdropFood,
        Cow,
        TargetPlace,
        Ore,
        AirdropOre,
        OrePlace,
        Metal,
        BuildingOffer,
        UniqueBuilding,
        Kitchen,
        AnimationObject,
        Bridge,
        Sawmill,
        Light,
        FishingPlaceVisual1,
        FishingPlaceVisual2,
        Airdrop,
        QuestObject,
        Market,
        Toilet,
        MGActive,
        MGExit,
        Mammoth,
        HuntingLodge,
        Decor,
        Deer,
        Bow,
        FurCoat,
        Shot,
        Detail,
        Location,
        HouseTree1,
        HouseTree2,
        IntroDynamic,
    }

    public enum CharacterState {
        LockedRequired,
        Locked,
        Collect,
        Summon,
        Update,
        Full,
    }

    public enum TypeQuestLocation {
        Build,
        Spec,
        Tool
    }

    public enum TypeActivate {
        Free,
        Video,
        VideoLoading,
        Ticket
    }

    public enum ShowResult {
        NotShow,
        Show,
        Busy
    }

    /**
     * The v4 migration builds keys as prefix plus constant name, for example
     * OfferTime_v2StarterPack, so renaming or removing a constant changes which RemoteSettings
     * keys get moved.
     */
    public enum OfferType {
        StarterPack,
        StarterPack1,
        PremiumPack,
        MetalOffer,
        NoAdsForced,
        BuildOffer,
        BuildOffer1,
        X2ProductionOffer,
        X2ProductionOffer1,
        PassiveIncomeOffer,
        HeroUpgradeOffer,
        RvPlane,
        RvCow,
        RvX2Speed,
        RvX5Speed,
        RvExtraWorker,
        RvInvite,
        RvSkill,
        RvAirdrop,
        Rv5Invite,
        RvFastProduction,
        RvFastBuild,
        RvCapacityStorage,
        RvFullStorage,
        PopupBonfireTutor,
        EventOffer,
        PopupMGWoodcutterTutor,
        PopupMGDungeonTutor,
        PopupBeforeAttWindow,
        OfferwallTry,
        PopupMGDungeonTutorRoom2,
        PopupQuestTutorComplete,
        BuildOffer4
    }

    /**
     * A quest target identified either by object type and level (Build or Tool) or by
     * specialization and level (Spec); key packs that pair into one int so the two families can
     * share one lookup.
     */
    public static class QuestLocation {
        public ObjType objType;
        public Specialization specialization;
        public int level;
        public TypeQuestLocation type;
        public int key;
        public boolean ready;
        public boolean hidden;

        /**
         * Object keys are offset by 1000000. Example: ObjType.Axe has ordinal 15, so Axe at level
         * 2 gives 2 + 1000000 + 1500 = 1001502. Keys stay distinct only while level is below 100,
         * since level 100 of one type equals level 0 of the next. New entries start hidden and not
         * ready.
         */
        public QuestLocation(ObjType objType, int level, TypeQuestLocation type) {
            this.objType = objType;
            this.specialization = null;
            this.level = level;
            this.type = type;
            this.key = level + 1000000 + objType.ordinal() * 100;
            this.ready = false;
            this.hidden = true;
        }

        /**
         * Specialization keys carry no offset, so they stay far below the 1000000 range used by
         * object keys. Example: Miner has ordinal 2, so Miner at level 3 gives 3 + 200 = 203.
         */
        public QuestLocation(Specialization specialization, int level) {
            this.objType = null;
            this.specialization = specialization;
            this.level = level;
            this.type = TypeQuestLocation.Spec;
            this.key = level + specialization.ordinal() * 100;
            this.ready = false;
            this.hidden = true;
        }
    }

    /**
     * Per-variant character stats plus, as static members, the accessors for the shared DataMeta
     * record. The fields ending in Orig are base values fixed by the constructor switch; the
     * unsuffixed fields are the level-adjusted values that setLevel recomputes from them.
     */
    public static class UnitInfo {

        /**
         * Base stats: speeds are multipliers where 1.0 means no bonus, capacities are additive
         * where 0.0 means no bonus. setLevel uses exactly those thresholds (above 1.0, above 0.0)
         * to decide which stat a Lumberjack or Miner improves, so a base value left at its neutral
         * number is never scaled.
         */
        public float moveSpeedOrig;

        public float goldSpeedOrig;
        public float woodSpeedOrig;
        public float fishingSpeedOrig;
        public float oreSpeedOrig;
        public float craftSpeedOrig;
        public float detailSpeedOrig;
        public float goldCapacityOrig;
        public float woodCapacityOrig;
        public float foodCapacityOrig;
        public float oreCapacityOrig;

        /**
         * 1.0 for every variant except CHARACTER_UNIQUE_CHIEF, which sets 2.0.
         */
        public float tribalLeaderSkill;

        /**
         * Level-adjusted values written by setLevel. Only the field tied to the variant's
         * specialization changes; the others keep the 1.0 or 0.0 the constructor assigns them.
         */
        public float moveSpeed;

        public float goldSpeed;
        public float woodSpeed;
        public float fishingSpeed;
        public float oreSpeed;
        public float craftSpeed;
        public float detailSpeed;
        public float goldCapacity;
        public float woodCapacity;
        public float foodCapacity;
        public float oreCapacity;

        /**
         * StarterPackOfferTap for CHARACTER_UNIQUE, StarterPack1OfferTap for
         * CHARACTER_UNIQUE_STARTER1, otherwise 0. The value is copied at construction, so later
         * changes to those statics do not reach UnitInfo objects that already exist.
         */
        public int tapSkill;

        /**
         * skillValue is the integer that getSkillDescr formats into the skill text; skillStrIndex
         * chooses the numbered text key and stays at 1 until setLevel picks another.
         */
        private int skillValue;
        private int skillStrIndex;
        public String skillAnimation;

        /**
         * Java's definite-assignment rule means every switch branch in the constructor must set
         * specialization, type, iconSkill, dataName and internalName, which is why the reward case
         * assigns null to them explicitly.
         */
        public final int variant;
        public final Specialization specialization;
        public final Customization.TRKey strName;
        public final String dataName;
        public final String internalName;
        public final String icon;
        public final CharacterType type;
        private final String iconSkill;

        /**
         * Builds the stats for one variant and, on the first construction after create(), loads or
         * migrates the shared DataMeta. It ends by calling setLevel, which writes this variant's
         * level back into that record.
         */
        public UnitInfo(int variant) {

            // Only the first instance finds m_dataMeta null; the Units constructor therefore loads
            // the record once, and every later instance skips straight to its own fields.
            if (Const.m_dataMeta == null) {

                // The current format wins when its key exists or when no v4 meta exists at all;
                // the migration branch runs only when v4 meta is present and the current key is
                // absent.
                if (RemoteSettings.contains(KEY_SETTINGS_GAME_META) || !RemoteSettings.contains("GameStatesStorageMeta_v4")) {
                    // Fallback chain: primary copy, then the record copy, then an empty DataMeta,
                    // so m_dataMeta is non-null after this branch even on a first start or when
                    // both stored copies fail to load.
                    Const.m_dataMeta = GameStateStorage.loadMeta(RemoteSettings.getString(KEY_SETTINGS_GAME_META, ""));
                    if (Const.m_dataMeta == null) {
                        Const.m_dataMeta = GameStateStorage.loadMeta(RemoteSettings.getString(KEY_SETTINGS_GAME_META_REC, ""));
                    }
                    if (Const.m_dataMeta == null) {
                        Const.m_dataMeta = new GameStateStorage.DataMeta();
                    }
                } else {

                    // migrate data stored in the old format
                    String metaData = RemoteSettings.getString("GameStatesStorageMeta_v4", "");

                    // The v4 meta key is read but not removed here, so this branch runs again on
                    // each start until saveMeta has stored KEY_SETTINGS_GAME_META; the keys moved
                    // below are removed as they go, so a later run finds nothing left to move for
                    // them.
                    Const.m_dataMeta = GameStateStorage.loadMeta_oldFormat(metaData);

                    // Levels of 1 or less are dropped. An explicit Iterator is used because
                    // removing through the map while a for-each loop walks it would throw
                    // ConcurrentModificationException.
                    Iterator<Map.Entry<Integer, Integer>> it = Const.m_dataMeta.m_mapUnitLevels.entrySet().iterator();
                    while(it.hasNext()) {
                        Map.Entry<Integer, Integer> entry = it.next();

                        if (entry.getValue() <= 1) {
                            it.remove();
                        }
                    }

                    // Each replace pair shares one level: whichever side lacks an entry copies the
                    // other's. Example: levels {5=3} with replace pair {5=7} gain 7=3; when both
                    // sides or neither side have a level, nothing changes.
                    for(Map.Entry<Integer, Integer> entry: Const.m_dataMeta.m_mapUnitReplace.entrySet()) {
                        if (Const.m_dataMeta.m_mapUnitLevels.containsKey(entry.getKey()) && !Const.m_dataMeta.m_mapUnitLevels.containsKey(entry.getValue())) {
                            Const.m_dataMeta.m_mapUnitLevels.put(entry.getValue(), Const.m_dataMeta.m_mapUnitLevels.get(entry.getKey()));
                        } else if (Const.m_dataMeta.m_mapUnitLevels.containsKey(entry.getValue()) && !Const.m_dataMeta.m_mapUnitLevels.containsKey(entry.getKey())) {
                            Const.m_dataMeta.m_mapUnitLevels.put(entry.getKey(), Const.m_dataMeta.m_mapUnitLevels.get(entry.getValue()));
                        }
                    }

                    // Per-location save blobs for slots 0 through LevelCount move into
                    // m_mapLocationData. The old key is removed whether or not it held data, and
                    // blobs for which isEmpty is true are not copied, so getLocationData later
                    // reports those slots as missing.
                    for (int i = 0; i <= Const.LevelCount; i++) {
                        String dataLocation = RemoteSettings.getString("GameStatesStorage_v4_" + i, "");
                        RemoteSettings.remove("GameStatesStorage_v4_" + i);
                        if (!dataLocation.isEmpty()) {
                            Const.m_dataMeta.m_mapLocationData.put(i, dataLocation);
                        }
                    }

                    {
                        // Each block below follows the same pattern: read from RemoteSettings,
                        // write through a put helper, remove the old key. The put helpers write
                        // into Const.m_dataMeta, which is why these steps only run after it has
                        // been assigned above.
                        String key = KEY_UNLIM_OFF_REVENUE;
                        if (RemoteSettings.contains(key)) {
                            putBoolean(key, RemoteSettings.getBoolean(key, false));
                            RemoteSettings.remove(key);
                        }
                    }

                    // Reward-stack keys carry the slot number as a suffix, so with i = 0 the
                    // prefix RewardStack1CurDay_v2 becomes the key RewardStack1CurDay_v20. Slots 0
                    // to 4 are moved, each key only if it exists.
                    for (int i = 0; i < 5; i++) {

                        String prefix = "RewardStack1CurDay_v2";
                        String key = ""+prefix+""+i;
                        if (RemoteSettings.contains(key)) {
                            putInteger(key, RemoteSettings.getInteger(key, -1));
                            RemoteSettings.remove(key);
                        }

                        prefix = "RewardStack2CurDay_v2";
                        key = ""+prefix+""+i;
                        if (RemoteSettings.contains(key)) {
                            putInteger(key, RemoteSettings.getInteger(key, -1));
                            RemoteSettings.remove(key);
                        }

                        prefix = "RewardStack1Enable_v2";
                        key = ""+prefix+""+i;
                        if (RemoteSettings.contains(key)) {
                            putBoolean(key, RemoteSettings.getBoolean(key, true));
                            RemoteSettings.remove(key);
                        }

                        prefix = "RewardStack2Enable_v2";
                        key = ""+prefix+""+i;
                        if (RemoteSettings.contains(key)) {
                            putBoolean(key, RemoteSettings.getBoolean(key, true));
                            RemoteSettings.remove(key);
                        }

                        prefix = "RewardStack1Item_v2";
                        key = ""+prefix+""+i;
                        if (RemoteSettings.contains(key)) {
                            putInteger(key, RemoteSettings.getInteger(key, 0));
                            RemoteSettings.remove(key);
                        }

                        prefix = "RewardStack2Item_v2";
                        key = ""+prefix+""+i;
                        if (RemoteSettings.contains(key)) {
                            putInteger(key, RemoteSettings.getInteger(key, 0));
                            RemoteSettings.remove(key);
                        }

                        prefix = "RewardStack1Items_v2";
                        key = ""+prefix+""+i;
                        if (RemoteSettings.contains(key)) {
                            putInteger(key, RemoteSettings.getInteger(key, 0));
                            RemoteSettings.remove(key);
                        }
                    }

                    {
                        // Timestamps are moved with putLong, so their full long range survives in
                        // the string-valued custom-data map.
                        String key = "PremStartTime";
                        if (RemoteSettings.contains(key)) {
                            putLong(key, RemoteSettings.getLong(key, 0));
                            RemoteSettings.remove(key);
                        }
                    }

                    {
                        String key = "PremLastTime";
                        if (RemoteSettings.contains(key)) {
                            putLong(key, RemoteSettings.getLong(key, 0));
                            RemoteSettings.remove(key);
                        }
                    }

                    {
                        String key = "OfferPremPackTriggerTime_v2";
                        if (RemoteSettings.contains(key)) {
                            putLong(key, RemoteSettings.getLong(key, 0));
                            RemoteSettings.remove(key);
                        }
                    }

                    {
                        String key = "OfferMetalTrigger_v2";
                        if (RemoteSettings.contains(key)) {
                            putInteger(key, RemoteSettings.getInteger(key, 0));
                            RemoteSettings.remove(key);
                        }
                    }

                    {
                        String key = "TicketsCount";
                        if (RemoteSettings.contains(key)) {
                            putInteger(key, RemoteSettings.getInteger(key, 0));
                            RemoteSettings.remove(key);
                        }
                    }

                    {
                        String key = "GemsCount";
                        if (RemoteSettings.contains(key)) {
                            // Gem counts are scaled by 10 during the move: a stored 12 becomes
                            // 120. Because the key is removed right afterwards, the scaling
                            // happens once even though the migration branch may run again on a
                            // later start.
                            putInteger(key, RemoteSettings.getInteger(key, 0)*10);
                            RemoteSettings.remove(key);
                        }
                    }

                    // Keys are prefix plus constant name, for example OfferTime_v2RvPlane and
                    // OfferMode_v2RvPlane; only OfferType constants that exist in the enum get
                    // their keys moved.
                    for (OfferType offerType : OfferType.values()) {
                        String prefixTime = "OfferTime_v2";
                        String key = prefixTime + offerType;
                        if (RemoteSettings.contains(key)) {
                            putLong(key, RemoteSettings.getLong(key, 0));
                            RemoteSettings.remove(key);
                        }

                        String prefixMode = "OfferMode_v2";
                        key = prefixMode + offerType;
                        if (RemoteSettings.contains(key)) {
                            putInteger(key, RemoteSettings.getInteger(key, 0));
                            RemoteSettings.remove(key);
                        }
                    }

                    {
                        // Airdrop counters move as ints under their unchanged key names.
                        String key = "airdrop_count";
                        if (RemoteSettings.contains(key)) {
                            putInteger(key, RemoteSettings.getInteger(key, 0));
                            RemoteSettings.remove(key);
                        }
                    }

                    {
                        String key = "airdrop_reward_count";
                        if (RemoteSettings.contains(key)) {
                            putInteger(key, RemoteSettings.getInteger(key, 0));
                            RemoteSettings.remove(key);
                        }
                    }

                    {
                        String key = "airdrop_free_count";
                        if (RemoteSettings.contains(key)) {
                            putInteger(key, RemoteSettings.getInteger(key, 0));
                            RemoteSettings.remove(key);
                        }
                    }

                    {
                        // Quest slots 0 to 4. putString removes the key instead of storing when
                        // the value isEmpty, so an empty saved quest text ends up absent rather
                        // than copied.
                        String prefix = "Quest_v2_7_";
                        for (int i=0; i<5; ++i) {
                            String key = ""+prefix+""+i;
                            if (RemoteSettings.contains(key)) {
                                putString(key, RemoteSettings.getString(key, ""));
                                RemoteSettings.remove(key);
                            }
                        }
                    }

                    {
                        String key = "KeyTicketReward";
                        if (RemoteSettings.contains(key)) {
                            putBoolean(key, RemoteSettings.getBoolean(key, true));
                            RemoteSettings.remove(key);
                        }
                    }
                }
            }

            this.variant = variant;

            // Asset and text names derive from the variant id: 101 gives the icon ui_character101
            // and the text key StrCharacterName_101.
            icon = "ui_character"+variant;
            skillValue = 0;
            skillStrIndex = 1;
            // TRKey.valueOf throws IllegalArgumentException when no constant StrCharacterName_
            // followed by the variant exists, and it runs before the switch, so a new variant
            // needs that key before its switch case is ever reached.
            strName = TRKey.valueOf("StrCharacterName_"+variant);

            moveSpeedOrig = 1.0f;
            goldSpeedOrig = 1.0f;
            woodSpeedOrig = 1.0f;
            fishingSpeedOrig = 1.0f;
            oreSpeedOrig = 1.0f;
            craftSpeedOrig = 1.0f;
            detailSpeedOrig = 1.0f;
            goldCapacityOrig = 0.0f;
            woodCapacityOrig = 0.0f;
            foodCapacityOrig = 0.0f;
            oreCapacityOrig = 0.0f;

            tribalLeaderSkill = 1.0f;

            moveSpeed = 1.0f;

            goldSpeed = 1.0f;
            woodSpeed = 1.0f;
            fishingSpeed = 1.0f;
            oreSpeed = 1.0f;
            craftSpeed = 1.0f;
            detailSpeed = 1.0f;
            goldCapacity = 0.0f;
            woodCapacity = 0.0f;
            foodCapacity = 0.0f;
            oreCapacity = 0.0f;

            tapSkill = 0;

            // Each case sets at most one base stat plus rarity, specialization, skill icon and
            // data names; an id without a case throws IllegalStateException.
            switch (variant) {
                case CHARACTER_EPIC_START: {
                    fishingSpeedOrig = 1.75f;
                    specialization = Specialization.Fisher;
                    type = CharacterType.Epic;
                    iconSkill = "ui_icon_pickup_food";
                    dataName = "Worker";
                    internalName = "WorkerLady";
                    break;
                }
                case CHARACTER_EPIC_START + 1: {
                    goldCapacityOrig = 0.75f;
                    specialization = Specialization.Miner;
                    type = CharacterType.Epic;
                    iconSkill = "ui_icon_pickup_gold";
                    dataName = "Frog";
                    internalName = "CrazyFrog";
                    break;
                }
                case CHARACTER_EPIC_START + 2: {
                    foodCapacityOrig = 0.75f;
                    specialization = Specialization.Hunter;
                    type = CharacterType.Epic;
                    iconSkill = "ui_icon_pickup_food";
                    dataName = "Hunter2";
                    internalName = "Bjorn";
                    break;
                }
                case CHARACTER_LEG_START: {
                    woodCapacityOrig = 1.0f;
                    specialization = Specialization.Lumberjack;
                    type = CharacterType.Legends;
                    iconSkill = "ui_icon_pickup_wood";
                    dataName = "Warrior";
                    internalName = "WarriorKing";
                    break;
                }
                case CHARACTER_LEG_START + 1: {
                    goldCapacityOrig = 1.0f;
                    specialization = Specialization.WoolHarvester;
                    type = CharacterType.Legends;
                    iconSkill = "ui_icon_pickup_wool";
                    dataName = "Wool_Harvester2";
                    internalName = "Savage";
                    break;
                }
                case CHARACTER_REWARD: {
                    specialization = null;
                    type = CharacterType.Common;
                    iconSkill = null;
                    dataName = "CharacterADS";
                    internalName = "ads_char";
                    break;
                }
                case CHARACTER_RARE_START: {
                    fishingSpeedOrig = 2.0f;
                    specialization = Specialization.Fisher;
                    type = CharacterType.Legends;
                    iconSkill = "ui_icon_pickup_food";
                    dataName = "Cucumber";
                    internalName = "SirCucumber";
                    break;
                }
                case CHARACTER_RARE_START + 1: {
                    oreCapacityOrig = 0.6f;
                    specialization = Specialization.Miner;
                    type = CharacterType.Rare;
                    iconSkill = "ui_icon_pickup_ore";
                    dataName = "Soldier";
                    internalName = "Soldier";
                    break;
                }
                case CHARACTER_UNIQUE_CATS1: {
                    woodCapacityOrig = 0.6f;
                    specialization = Specialization.Lumberjack;
                    type = CharacterType.Rare;
                    iconSkill = "ui_icon_pickup_wood";
                    dataName = "Cat1";
                    internalName = "Tabby";
                    break;
                }
                case CHARACTER_UNIQUE_CATS2: {
                    oreCapacityOrig = 0.6f;
                    specialization = Specialization.Miner;
                    type = CharacterType.Rare;
                    iconSkill = "ui_icon_pickup_ore";
                    dataName = "Cat2";
                    internalName = "Kovu";
                    break;
                }
                case CHARACTER_UNIQUE_CATS3: {
                    moveSpeedOrig = 1.6f;
                    specialization = Specialization.Dexterous;
                    type = CharacterType.Rare;
                    iconSkill = "ui_icon_move_speed";
                    dataName = "Cat3";
                    internalName = "Mousse";
                    break;
                }
                case CHARACTER_UNIQUE_CATS4: {
                    fishingSpeedOrig = 1.6f;
                    specialization = Specialization.Fisher;
                    type = CharacterType.Rare;
                    iconSkill = "ui_icon_pickup_food";
                    dataName = "Cat4";
                    internalName = "Mourka";
                    break;
                }
                case CHARACTER_UNIQUE_CATS5: {
                    craftSpeedOrig = 1.6f;
                    specialization = Specialization.Builder;
                    type = CharacterType.Rare;
                    iconSkill = "ui_icon_speed_crafting";
                    dataName = "Cat5";
                    internalName = "Coffee";
                    break;
                }
                case CHARACTER_UNIQUE_CATS6: {
                    foodCapacityOrig = 0.6f;
                    specialization = Specialization.FoodPicker;
                    type = CharacterType.Rare;
                    iconSkill = "ui_icon_pickup_food";
                    dataName = "Cat6";
                    internalName = "Poe";
                    break;
                }
                case CHARACTER_UNIQUE_CHIEF: {
                    tribalLeaderSkill = 2.0f;
                    specialization = Specialization.TribalLeader;
                    type = CharacterType.Legends;
                    iconSkill = "ui_icon_tribal_leader";
                    dataName = "Chief";
                    internalName = "Chief";
                    break;
                }
                case CHARACTER_UNIQUE_HAMSTER: {
                    foodCapacityOrig = 0.75f;
                    specialization = Specialization.FoodPicker;
                    type = CharacterType.Epic;
                    iconSkill = "ui_icon_pickup_food";
                    dataName = "Hamster";
                    internalName = "Hamster";
                    break;
                }
                case CHARACTER_SHOP_START: {
                    foodCapacityOrig = 0.75f;
                    specialization = Specialization.FoodPicker;
                    type = CharacterType.Epic;
                    iconSkill = "ui_icon_pickup_food";
                    dataName = "Wonderer";
                    internalName = "Adventuress";
                    break;
                }
                case CHARACTER_SHOP_START + 1: {
                    craftSpeedOrig = 2.0f;
                    specialization = Specialization.Builder;
                    type = CharacterType.Legends;
                    iconSkill = "ui_icon_speed_crafting";
                    dataName = "Wizard";
                    internalName = "OldSorcerer";
                    break;
                }
                case CHARACTER_SHOP_START + 2: {
                    craftSpeedOrig = 1.75f;
                    specialization = Specialization.Builder;
                    type = CharacterType.Epic;
                    iconSkill = "ui_icon_speed_crafting";
                    dataName = "Alchemist";
                    internalName = "Alchemist";
                    break;
                }
                case CHARACTER_SHOP_START + 3: {
                    goldCapacityOrig = 1.0f;
                    specialization = Specialization.Miner;
                    type = CharacterType.Legends;
                    iconSkill = "ui_icon_pickup_gold";
                    dataName = "Forester";
                    internalName = "Woodlander";
                    break;
                }
                case CHARACTER_UNIQUE_RW_STACK2: {
                    foodCapacityOrig = 0.6f;
                    specialization = Specialization.FoodPicker;
                    type = CharacterType.Rare;
                    iconSkill = "ui_icon_pickup_food";
                    dataName = "Cook";
                    internalName = "Cook";
                    break;
                }
                case CHARACTER_UNIQUE_RW_STACK3: {
                    moveSpeedOrig = 1.6f;
                    specialization = Specialization.Dexterous;
                    type = CharacterType.Rare;
                    iconSkill = "ui_icon_move_speed";
                    dataName = "Dracula";
                    internalName = "Dracula";
                    break;
                }
                // Besides its move speed, this variant carries a tap skill taken from
                // StarterPackOfferTap, 10 by default.
                case CHARACTER_UNIQUE: {
                    moveSpeedOrig = 2.0f;
                    tapSkill = StarterPackOfferTap;
                    specialization = Specialization.Dexterous;
                    type = CharacterType.Legends;
                    iconSkill = "ui_icon_move_speed";
                    dataName = "Archer";
                    internalName = "DrowPathfinder";
                    break;
                }
                case CHARACTER_UNIQUE_RW_STACK: {
                    goldCapacityOrig = 0.6f;
                    specialization = Specialization.Miner;
                    type = CharacterType.Rare;
                    iconSkill = "ui_icon_pickup_gold";
                    dataName = "Gloomy_Girl";
                    internalName = "GloomyGirl";
                    break;
                }
                case CHARACTER_UNIQUE_PREMIUM: {
                    woodCapacityOrig = 0.75f;
                    specialization = Specialization.Lumberjack;
                    type = CharacterType.Epic;
                    iconSkill = "ui_icon_pickup_wood";
                    dataName = "Ava";
                    internalName = "Ava";
                    break;
                }
                case CHARACTER_UNIQUE_DETAILS: {
                    oreCapacityOrig = 1.0f;
                    specialization = Specialization.Miner;
                    type = CharacterType.Legends;
                    iconSkill = "ui_icon_pickup_ore";
                    dataName = "MetalRat";
                    internalName = "MetalRat";
                    break;
                }
                // Same move speed as CHARACTER_UNIQUE but the tap skill comes from
                // StarterPack1OfferTap, 20 by default.
                case CHARACTER_UNIQUE_STARTER1: {
                    moveSpeedOrig = 2.0f;
                    tapSkill = StarterPack1OfferTap;
                    specialization = Specialization.Dexterous;
                    type = CharacterType.Legends;
                    iconSkill = "ui_icon_move_speed";
                    dataName = "Princess";
                    internalName = "Princess";
                    break;
                }
                case CHARACTER_UNIQUE_RW_STACK1: {
                    woodCapacityOrig = 0.6f;
                    specialization = Specialization.Lumberjack;
                    type = CharacterType.Rare;
                    iconSkill = "ui_icon_pickup_wood";
                    dataName = "Dmitry";
                    internalName = "Dmitry";
                    break;
                }
                case CHARACTER_COMMON_START + 0: {
                    woodCapacityOrig = 0.5f;
                    specialization = Specialization.Lumberjack;
                    type = CharacterType.Common;
                    iconSkill = "ui_icon_pickup_wood";
                    dataName = "Character1";
                    internalName = "Johnny";
                    break;
                }
                case CHARACTER_COMMON_START + 1: {
                    goldCapacityOrig = 0.5f;
                    specialization = Specialization.Miner;
                    type = CharacterType.Common;
                    iconSkill = "ui_icon_pickup_gold";
                    dataName = "Character2";
                    internalName = "Kevin";
                    break;
                }
                case CHARACTER_COMMON_START + 2: {
                    foodCapacityOrig = 0.5f;
                    specialization = Specialization.FoodPicker;
                    type = CharacterType.Common;
                    iconSkill = "ui_icon_pickup_food";
                    dataName = "Character3";
                    internalName = "Sara";
                    break;
                }
                case CHARACTER_COMMON_START + 3: {
                    fishingSpeedOrig = 1.5f;
                    specialization = Specialization.Fisher;
                    type = CharacterType.Common;
                    iconSkill = "ui_icon_pickup_food";
                    dataName = "Character4";
                    internalName = "Otto";
                    break;
                }
                case CHARACTER_COMMON_START + 4: {
                    goldCapacityOrig = 0.5f;
                    specialization = Specialization.Miner;
                    type = CharacterType.Common;
                    iconSkill = "ui_icon_pickup_gold";
                    dataName = "Character5";
                    internalName = "Geralt";
                    break;
                }
                case CHARACTER_COMMON_START + 5: {
                    foodCapacityOrig = 0.5f;
                    specialization = Specialization.FoodPicker;
                    type = CharacterType.Common;
                    iconSkill = "ui_icon_pickup_food";
                    dataName = "Character6";
                    internalName = "Robert";
                    break;
                }
                case CHARACTER_COMMON_START + 6: {
                    moveSpeedOrig = 1.5f;
                    specialization = Specialization.Dexterous;
                    type = CharacterType.Common;
                    iconSkill = "ui_icon_move_speed";
                    dataName = "Character7";
                    internalName = "Darcy";
                    break;
                }
                case CHARACTER_COMMON_START + 7: {
                    woodCapacityOrig = 0.5f;
                    specialization = Specialization.Lumberjack;
                    type = CharacterType.Common;
                    iconSkill = "ui_icon_pickup_wood";
                    dataName = "Character8";
                    internalName = "Barbara";
                    break;
                }
                case CHARACTER_COMMON_START + 8: {
                    oreCapacityOrig = 0.5f;
                    specialization = Specialization.Miner;
                    type = CharacterType.Common;
                    iconSkill = "ui_icon_pickup_ore";
                    dataName = "Character9";
                    internalName = "Jessie";
                    break;
                }
                case CHARACTER_COMMON_START + 9: {
                    craftSpeedOrig = 1.5f;
                    specialization = Specialization.Builder;
                    type = CharacterType.Common;
                    iconSkill = "ui_icon_speed_crafting";
                    dataName = "Character10";
                    internalName = "Peter";
                    break;
                }
                case CHARACTER_COMMON_START + 10: {
                    oreCapacityOrig = 0.5f;
                    specialization = Specialization.Miner;
                    type = CharacterType.Common;
                    iconSkill = "ui_icon_pickup_ore";
                    dataName = "Character11";
                    internalName = "Batty";
                    break;
                }
                case CHARACTER_COMMON_START + 11: {
                    oreCapacityOrig = 0.5f;
                    specialization = Specialization.Miner;
                    type = CharacterType.Common;
                    iconSkill = "ui_icon_pickup_ore";
                    dataName = "Character12";
                    internalName = "Justin";
                    break;
                }
                case CHARACTER_COMMON_START + 12: {
                    fishingSpeedOrig = 1.5f;
                    specialization = Specialization.Fisher;
                    type = CharacterType.Common;
                    iconSkill = "ui_icon_pickup_food";
                    dataName = "Character13";
                    internalName = "Ralph";
                    break;
                }
                case CHARACTER_COMMON_START + 13: {
                    woodCapacityOrig = 0.5f;
                    specialization = Specialization.Lumberjack;
                    type = CharacterType.Common;
                    iconSkill = "ui_icon_pickup_wood";
                    dataName = "Character14";
                    internalName = "Karl";
                    break;
                }
                case CHARACTER_COMMON_START + 14: {
                    moveSpeedOrig = 1.5f;
                    specialization = Specialization.Dexterous;
                    type = CharacterType.Common;
                    iconSkill = "ui_icon_move_speed";
                    dataName = "Character15";
                    internalName = "Bob";
                    break;
                }
                case CHARACTER_COMMON_START + 15: {
                    craftSpeedOrig = 1.5f;
                    specialization = Specialization.Builder;
                    type = CharacterType.Common;
                    iconSkill = "ui_icon_speed_crafting";
                    dataName = "Character16";
                    internalName = "Barry";
                    break;
                }
                case CHARACTER_COMMON_START + 16: {
                    goldCapacityOrig = 0.5f;
                    specialization = Specialization.WoolHarvester;
                    type = CharacterType.Common;
                    iconSkill = "ui_icon_pickup_wool";
                    dataName = "Wool_Harvester1";
                    internalName = "Charlie";
                    break;
                }
                case CHARACTER_COMMON_START + 17: {
                    foodCapacityOrig = 0.5f;
                    specialization = Specialization.Hunter;
                    type = CharacterType.Common;
                    iconSkill = "ui_icon_pickup_food";
                    dataName = "Hunter1";
                    internalName = "Emily";
                    break;
                }
                default:
                    throw new IllegalStateException("Unexpected value: " + variant);
            }

            // Writes the stored level, or 0 when none exists, back into m_mapUnitLevels and
            // computes the adjusted stats. Afterwards every variant with a specialization has a
            // level entry, which is why getCharacterList filters on level above 0.
            setLevel(getLevel());
        }

        /**
         * With isLocation, difficulty grows with the location index and the tower level:
         * levelIndex 2 and a tower at level 3 give 2*2 + 1 + 3*1.2 = 8.6, and without a tower the
         * tower term is 1.2. Otherwise it is 1 plus a tenth of all stored character levels, so
         * levels 3 and 2 give 1.5.
         */
        public static float getDifficulty(boolean isLocation) {
            if (isLocation) {
                int levelIndex = Customization.get().getGame().getLevelIndex();
                // Needs the game and its map to exist; a Tower object must be a BuildingObject or
                // the cast throws ClassCastException, and tower levels below 1 count as 1.
                BaseObject tower = Customization.get().getGame().getMap().getObject(ObjType.Tower);
                return levelIndex * 2.0f + 1.0f
                    + (tower != null ? Math.max(1, ((BuildingObject) tower).m_level) : 1.0f) * 1.2f;
            }

            // Entries with level 0 add nothing, so the zeros written by setLevel for unowned
            // variants do not change the result.
            int levelSum = 0;
            for (Integer level : m_dataMeta.m_mapUnitLevels.values()) {
                levelSum += level;
            }
            return levelSum * 0.1f + 1.0f;
        }

        public int getSkillValue() {
            return skillValue;
        }

        /**
         * Stores the level, then recomputes the stat of the specialization as base + (level - 1) *
         * u * levelMult. skillValue uses the same growth without levelMult and, for speed stats,
         * subtracts the neutral 1.0, giving a bonus percentage. Level 1 therefore reproduces the
         * base stat and level 0 drops below it.
         */
        public void setLevel(int level) {

            // Variants without specialization, the reward variant, keep no level in the map and no
            // adjusted stats.
            if (specialization == null) return;

            m_dataMeta.m_mapUnitLevels.put(variant, level);

            // Both factors come from remote config; the two numbers in each call are passed
            // straight to getFloat. The per-rarity key falls back to the common one for
            // CharacterType.Opened.
            float levelMult = Customization.getConfig().getFloat("skill_level_rate", 0.01f, 1.5f);
            String key;
            switch (type) {
                case Common: key = "skill_level_rate_common"; break;
                case Rare: key = "skill_level_rate_rare"; break;
                case Epic: key = "skill_level_rate_epic"; break;
                case Legends: key = "skill_level_rate_leg"; break;
                default:
                    key = "skill_level_rate_common"; break;
            }
            float u = Customization.getConfig().getFloat(key, 0.01f, 10.0f);

            // For Lumberjack and Miner several stats can qualify; each qualifying block overwrites
            // skillValue and skillStrIndex, so the last one in source order decides the shown
            // text. Dexterous example with base 1.5, level 3, u = 0.1 and levelMult = 1.5:
            // moveSpeed = 1.5 + 2*0.1*1.5 = 1.8 and skillValue = round((1.5 + 0.2 - 1) * 100) =
            // 70.
            switch (specialization) {
                case Dexterous: {
                    moveSpeed = moveSpeedOrig + (level - 1) * u* levelMult;
                    skillValue = Math.round((moveSpeedOrig + (level - 1) * u - 1.0f)*100);
                    skillStrIndex = 7;
                    skillAnimation = "run_down";
                    break;
                }
                case Lumberjack: {
                    if (woodSpeedOrig > 1.0f) {
                        woodSpeed = woodSpeedOrig + (level - 1) * u* levelMult;
                        skillValue = Math.round((woodSpeedOrig + (level - 1) * u - 1.0f)*100);
                        skillStrIndex = 4;
                    }
                    if (woodCapacityOrig > 0.0f) {
                        woodCapacity = woodCapacityOrig + (level - 1) * u* levelMult;
                        // Capacity bonuses are already additive, so no 1.0 is subtracted: a base
                        // of 0.5 at level 1 shows 50.
                        skillValue = Math.round((woodCapacityOrig + (level - 1) * u)*100);
                        skillStrIndex = 1;
                    }
                    skillAnimation = "axe_down";
                    break;
                }
                case WoolHarvester: {
                    goldCapacity = goldCapacityOrig + (level - 1) * u* levelMult;
                    skillValue = Math.round((goldCapacityOrig + (level - 1) * u)*100);
                    skillStrIndex = 13;
                    skillAnimation = "cut_down";
                    break;
                }
                case Miner: {
                    if (goldSpeedOrig > 1.0f) {
                        goldSpeed = goldSpeedOrig + (level - 1) * u* levelMult;
                        skillValue = Math.round((goldSpeedOrig + (level - 1) * u - 1.0f)*100);
                        skillStrIndex = 5;
                    }
                    if (goldCapacityOrig > 0.0f) {
                        goldCapacity = goldCapacityOrig + (level - 1) * u* levelMult;
                        skillValue = Math.round((goldCapacityOrig + (level - 1) * u)*100);
                        skillStrIndex = 2;
                    }
                    if (oreSpeedOrig > 1.0f) {
                        oreSpeed = oreSpeedOrig + (level - 1) * u* levelMult;
                        skillValue = Math.round((oreSpeedOrig + (level - 1) * u - 1.0f)*100);
                        skillStrIndex = 8;
                    }
                    if (oreCapacityOrig > 0.0f) {
                        oreCapacity = oreCapacityOrig + (level - 1) * u* levelMult;
                        skillValue = Math.round((oreCapacityOrig + (level - 1) * u)*100);
                        skillStrIndex = 9;
                    }
                    skillAnimation = "pickaxe_down";
                    break;
                }
                case TribalLeader: {
                    // A fixed offset of 90: level 1 shows 90, and level 3 with u = 0.1 shows
                    // round(20) + 90 = 110.
                    skillValue = Math.round((level - 1) * u * 100)+90;
                    skillStrIndex = 12;
                    skillAnimation = "run_down";
                    break;
                }
                case FoodPicker: {
                    foodCapacity = foodCapacityOrig + (level - 1) * u* levelMult;
                    skillValue = Math.round(100*(foodCapacityOrig + (level - 1) * u));
                    skillStrIndex = 3;
                    skillAnimation = "pickup_down";
                    break;
                }
                case Smith: {
                    // detailSpeedOrig stays at the constructor's 1.0 and no 1.0 is subtracted
                    // here, so level 1 shows 100.
                    detailSpeed = detailSpeedOrig + (level - 1) * u* levelMult;
                    skillValue = Math.round(100*(detailSpeedOrig + (level - 1) * u));
                    skillStrIndex = 11;
                    skillAnimation = "pickaxe_down";
                    break;
                }
                case Builder: {
                    craftSpeed = craftSpeedOrig + (level - 1) * u* levelMult;
                    skillValue = Math.round((craftSpeedOrig + (level - 1) * u - 1.0f)*100);
                    skillStrIndex = 10;
                    skillAnimation = "building_down";
                    break;
                }
                case Fisher: {
                    fishingSpeed = fishingSpeedOrig + (level - 1) * u* levelMult;
                    skillValue = Math.round((fishingSpeedOrig + (level - 1) * u - 1.0f)*100);
                    skillStrIndex = 6;
                    skillAnimation = "mini_game_fisherman";
                    break;
                }
                case Hunter: {
                    foodCapacity = foodCapacityOrig + (level - 1) * u* levelMult;
                    skillValue = Math.round(100*(foodCapacityOrig + (level - 1) * u));
                    skillStrIndex = 3;
                    skillAnimation = "bow_down";
                    break;
                }
            }
        }

        /**
         * Missing entries read as 0 and stored values are clamped to 0..999, so a stored 1200
         * reads as 999 and a negative value as 0.
         */
        public int getLevel() {
            Integer level = m_dataMeta.m_mapUnitLevels.get(variant);
            if (level == null) level = 0;
            return Math.max(0, Math.min(999, level));
        }

        /**
         * Returns the text in fst and the icon name in snd. Miners get the current location
         * appended to both the icon and the text key, the two starter-pack unique variants use a
         * variant-keyed text, and every other variant uses the key numbered by skillStrIndex. A
         * missing TRKey constant makes valueOf throw IllegalArgumentException.
         */
        public Utils.Pair<String, String> getSkillDescr() {
            Utils.Pair<String, String> result = new Utils.Pair<>();
            if (specialization == Specialization.Miner) {
                result.snd = iconSkill + Customization.getCurLocation();
                result.fst = TR.get(TRKey.valueOf("StrCharacterSkill_" + skillStrIndex + "_" + Customization.getCurLocation()));
            } else {
                result.snd = iconSkill;
                if (variant == CHARACTER_UNIQUE || variant == CHARACTER_UNIQUE_STARTER1) {
                    result.fst = TR.get(TRKey.valueOf("StrCharacterSkill_" + variant));
                } else {
                    result.fst = TR.get(TRKey.valueOf("StrCharacterSkill_" + skillStrIndex));
                }
            }

            if (result.fst != null) {
                // The text is used as a format string receiving skillValue; Locale.ENGLISH fixes
                // digit formatting, and a text without a format specifier comes back unchanged
                // because String.format ignores extra arguments.
                result.fst = String.format(Locale.ENGLISH,
                    result.fst, skillValue);
            }

            return result;
        }

        /**
         * The accessors from here on change the in-memory DataMeta only; nothing is persisted
         * until saveMeta runs.
         */
        public static int getLastLocation() {
            return m_dataMeta.m_location;
        }

        public static void setLastLocation(int location) {
            m_dataMeta.m_location = location;
        }

        public static void setMiniGameComplete(boolean complete) {
            // Stored as an int flag; getMiniGameComplete treats any non-zero value as true.
            m_dataMeta.m_miniGameComplete = complete ? 1 : 0;
        }

        public static boolean getMiniGameComplete() {
            return m_dataMeta.m_miniGameComplete != 0;
        }

        public static int getFoodCount() {
            return m_dataMeta.m_foodCount;
        }

        public static void putFoodCount(int foodCount) {
            m_dataMeta.m_foodCount = foodCount;
        }

        /**
         * Per-level food parts; a level that was never stored reads as 0.
         */
        public static int getFoodPart(int level) {
            Integer result = m_dataMeta.m_foodPart.get(level);
            if (result == null) {
                return 0;
            }
            return result;
        }

        public static void putFoodPart(int level, int count) {
            m_dataMeta.m_foodPart.put(level, count);
        }

        /**
         * Returns -1 when level is past the end of DropListCostMin. Otherwise the price is
         * DropListCostMin[level] + unitLevel * DropListCost[level], truncated to int: with the
         * defaults, level 1 and a unit at level 3 cost 10 + 3*7 = 31. Variants not registered in
         * units count as level 0.
         */
        public static int getNeedFood(int level, int variant) {

            if (level >= Const.DropListCostMin.length) {
                return -1;
            }

            int upgradeLocationDrop = 0;
            UnitInfo unitInfo = units.getInfo(variant);
            if (unitInfo != null) {
                upgradeLocationDrop = unitInfo.getLevel();
            }
            // The first two common variants cost a flat 2 at level 0 while their own level is at
            // most 1, overriding the formula, which with defaults would give 2 + 0*6 = 2 at unit
            // level 0 but 2 + 1*6 = 8 at unit level 1.
            if (level == 0 && upgradeLocationDrop <= 1 && variant == CHARACTER_COMMON_START) {
                return 2;
            }

            if (level == 0 && upgradeLocationDrop <= 1 && variant == CHARACTER_COMMON_START + 1) {
                return 2;
            }

            return (int) (Const.DropListCostMin[level] + (upgradeLocationDrop) * Const.DropListCost[level]);
        }

        /**
         * Walks the drop list in order and returns the first worker whose variant matches a
         * still-available entry and passes the filters, where a null specialization or type
         * matches anything. The reward variant is never picked. The chosen entry is marked used,
         * so successive calls cycle through the list.
         */
        public static WorkerObject getUpdateUnitPrivate(ArrayList<WorkerObject> units, Specialization specialization, CharacterType type) {
            for(Utils.Pair<Integer, Boolean> item: m_dataMeta.m_dropListUpgrade) {
                if (item.snd) {
                    for (WorkerObject worker : units) {
                        if (worker.m_unitInfo.variant == CHARACTER_REWARD) {
                            continue;
                        }
                        if (item.fst == worker.m_unitInfo.variant) {
                            if ((worker.m_unitInfo.specialization == specialization || specialization == null)
                                && (worker.m_unitInfo.type == type || type == null)) {
                                item.snd = false;
                                return worker;
                            }
                        }
                    }
                }
            }

            return null;
        }

        /**
         * When nothing matches, the drop list is rebuilt with every entry available and searched
         * once more. If that also fails and no filter was given, the first worker is returned,
         * which throws IndexOutOfBoundsException on an empty list; with any filter the result is
         * null.
         */
        public static WorkerObject getUpdateUnit(ArrayList<WorkerObject> units, Specialization specialization, CharacterType type) {

            WorkerObject worker = getUpdateUnitPrivate(units, specialization, type);

            if (worker == null) {

                initDropListUpgrade();

                worker = getUpdateUnitPrivate(units, specialization, type);

                if (worker == null) {
                    if (specialization == null && type == null) {
                        return units.get(0);
                    }
                }
            }

            return worker;
        }

        /**
         * Requests form a FIFO in the DataMeta: addRequest appends, getRequest peeks at the oldest
         * without removing it, and remRequest drops it, doing nothing when the list is empty.
         */
        public static void addRequest(CharacterType type, Specialization specialization, boolean isNew) {
            m_dataMeta.m_diffRequests.add(new GameStateStorage.DiffRequest(type, specialization, isNew));
        }

        public static GameStateStorage.DiffRequest getRequest() {
            if (m_dataMeta.m_diffRequests.isEmpty()) return null;
            return m_dataMeta.m_diffRequests.get(0);
        }

        public static void remRequest() {
            if (!m_dataMeta.m_diffRequests.isEmpty()) {
                m_dataMeta.m_diffRequests.remove(0);
            }
        }

        /**
         * Rebuilds the drop list from every registered variant except the reward one, in the order
         * of Units.m_arrAll, all marked available; the used flags from before are discarded.
         */
        private static void initDropListUpgrade() {

            m_dataMeta.m_dropListUpgrade.clear();

            for (Integer variant : units.getVariantList(CharacterPlace.All)) {
                if (variant == CHARACTER_REWARD) continue;
                m_dataMeta.m_dropListUpgrade.add(new Utils.Pair<>(variant, true));
            }
        }

        /**
         * Clears the in-memory record to empty collections and zero counters; m_offerHeroUpgrade
         * is left as is, and stored data keeps its old content until saveMeta writes the cleared
         * state.
         */
        public static void resetMeta() {

            Arrays.fill(m_dataMeta.m_currentUpdateIndex, 0);
            m_dataMeta.m_mapLocationData.clear();
            m_dataMeta.m_mapUnitLevels.clear();
            m_dataMeta.m_dropListUpgrade.clear();
            m_dataMeta.m_mapUnitReplace.clear();
            m_dataMeta.m_diffRequests.clear();
            m_dataMeta.m_foodPart.clear();
            m_dataMeta.m_chestQueue.clear();
            m_dataMeta.m_rewardQueue.clear();

            m_dataMeta.m_foodCount = 0;
            m_dataMeta.m_miniGameComplete = 0;

            m_dataMeta.m_dungeonTimer = 0L;
            m_dataMeta.m_location = 0;
            m_dataMeta.m_mapRewardTimer.clear();
            m_dataMeta.m_mapCustomData.clear();
        }

        /**
         * Indices past the end are clamped to the last slot, so an oversized index overwrites that
         * slot; a negative index throws ArrayIndexOutOfBoundsException.
         */
        public static void setOfferHeroUpgrade(WindowCraftBuild.HeroUpgradeOffer ofr, int indexOf) {
            if (indexOf >= m_dataMeta.m_offerHeroUpgrade.length) indexOf = m_dataMeta.m_offerHeroUpgrade.length-1;
            m_dataMeta.m_offerHeroUpgrade[indexOf] = ofr;
        }

        /**
         * Oversized indices return null instead of throwing, while a negative index still throws.
         */
        public static WindowCraftBuild.HeroUpgradeOffer getOfferHeroUpgrade(int indexOf) {
            if (indexOf >= m_dataMeta.m_offerHeroUpgrade.length) return null;
            return m_dataMeta.m_offerHeroUpgrade[indexOf];
        }

        /**
         * The dungeon start time is kept as a raw long; resetMeta sets it back to 0.
         */
        public static long getDungeonTimer() {
            return m_dataMeta.m_dungeonTimer;
        }

        public static void setDungeonTimer(long timeStartDungeon) {
            m_dataMeta.m_dungeonTimer = timeStartDungeon;
        }

        /**
         * The only accessor that tolerates a missing DataMeta: it then returns a new empty list,
         * and anything added to that list is not kept.
         */
        public static LinkedList<ShopType> getChestQueue() {
            if (m_dataMeta == null) return new LinkedList<>();
            return m_dataMeta.m_chestQueue;
        }

        /**
         * Typed getters over the string map: the default comes back both for a missing key and for
         * text that fails to parse, such as abc read as an int.
         */
        public static int getInteger(String key, int defaultValue) {
            String str = m_dataMeta.m_mapCustomData.get(key);
            if (str == null) return defaultValue;
            try {
                return Integer.parseInt(str);
            } catch (Exception e) {
                return defaultValue;
            }
        }

        public static long getLong(String key, long defaultValue) {
            String str = m_dataMeta.m_mapCustomData.get(key);
            if (str == null) return defaultValue;
            try {
                return Long.parseLong(str);
            } catch (Exception e) {
                return defaultValue;
            }
        }

        public static float getFloat(String key, float defaultValue) {
            String str = m_dataMeta.m_mapCustomData.get(key);
            if (str == null) return defaultValue;
            try {
                return Float.parseFloat(str);
            } catch (Exception e) {
                return defaultValue;
            }
        }

        public static String getString(String key, String defaultValue) {
            String str = m_dataMeta.m_mapCustomData.get(key);
            if (str == null) return defaultValue;
            return str;
        }

        /**
         * Only the exact text 1 counts as true; any other stored text, including 0, reads as
         * false.
         */
        public static boolean getBoolean(String key, boolean defaultValue) {
            String str = m_dataMeta.m_mapCustomData.get(key);
            if (str == null) return defaultValue;
            return str.equals("1");
        }

        public static void putBoolean(String key, boolean value) {
            m_dataMeta.m_mapCustomData.put(key, value ? "1" : "0");
        }

        /**
         * Storing an empty value deletes the key, so a later getString returns the caller's
         * default; a null value throws NullPointerException at isEmpty.
         */
        public static void putString(String key, String value) {
            if (value.isEmpty()) {
                m_dataMeta.m_mapCustomData.remove(key);
                return;
            }
            m_dataMeta.m_mapCustomData.put(key, value);
        }

        /**
         * Numbers are stored with String.valueOf, the form that the matching parse methods in the
         * getters read back.
         */
        public static void putFloat(String key, float value) {
            m_dataMeta.m_mapCustomData.put(key, String.valueOf(value));
        }

        public static void putLong(String key, long value) {
            m_dataMeta.m_mapCustomData.put(key, String.valueOf(value));
        }

        public static void putInteger(String key, int value) {
            m_dataMeta.m_mapCustomData.put(key, String.valueOf(value));
        }

        /**
         * Missing locations read as an empty string; getLevelIndex passes the result to
         * GameStateStorage.load.
         */
        public static String getLocationData(int location) {
            String res = m_dataMeta.m_mapLocationData.get(location);
            if (res == null) return "";
            return res;
        }

        public static void setLocationData(int location, String data) {
            m_dataMeta.m_mapLocationData.put(location, data);
        }

        /**
         * Lists variants with a stored level above 0, leaving out the zero entries that setLevel
         * writes for every constructed variant.
         */
        public static ArrayList<Integer> getCharacterList() {
            ArrayList<Integer> result = new ArrayList<>();

            for(Map.Entry<Integer, Integer> entry: m_dataMeta.m_mapUnitLevels.entrySet()) {
                if (entry.getValue() > 0) {
                    result.add(entry.getKey());
                }
            }

            return result;
        }

        /**
         * These return the live collections inside the DataMeta, so changes made by callers go
         * straight into the record that saveMeta serializes.
         */
        public static Map<Integer, Utils.Pair<Integer, Long>> getRewardTimers() {
            return m_dataMeta.m_mapRewardTimer;
        }

        public static LinkedList<Utils.Pair<Integer, Integer>> getRewardQueue() {
            return m_dataMeta.m_rewardQueue;
        }

        public static void addReward(int idReward, int count) {
            m_dataMeta.m_rewardQueue.add(new Utils.Pair<>(idReward, count));
        }

        /**
         * Serializes the record once and writes it under the primary key, and also under the _REC
         * key when isRecordData is true, giving the loader a second copy to fall back to.
         */
        public static void saveMeta(boolean isRecordData) {
            String metaData = GameStateStorage.saveMeta(m_dataMeta);
            RemoteSettings.putString(KEY_SETTINGS_GAME_META, metaData);
            if (isRecordData) {
                RemoteSettings.putString(KEY_SETTINGS_GAME_META_REC, metaData);
            }
        }
    }

    /**
     * Axe counts as a tool only above level 1; the other listed types count at any level, and
     * every unlisted type never counts.
     */
    public static boolean isTool(ObjType type, int level) {
        switch (type) {
            case Axe: return level > 1;
            case Pickaxe:
            case Backpack:
            case FisingRod:
            case FurCoat:
            case Bow:
            case Gun:
            case SharpAxe:
            case OrePickaxe:
                return true;
        }
        return false;
    }

    public interface StorageCallback {
        int getResource(ObjType type);
        int getResource(ObjType type, int state);
        void resourceCountChange(ObjType type, int from, int to, boolean isFromStorage, boolean saveStorage);
    }

    /**
     * Registry of every character variant with its UnitInfo, plus pre-sorted id lists for
     * roulette, shop, purchase and reward-stack groupings, and hero descriptors keyed by variant
     * that initLock fills.
     */
    public static class Units {
        /**
         * LinkedHashMap keeps the order of the drop_list config; initLock clears and refills it.
         */
        private final Map<Integer, HeroDescr> m_mapHeroDescr = new LinkedHashMap<>();

        /**
         * m_mapAll holds the UnitInfo for each registered id and m_arrAll the ids in registration
         * order; the lists below hold subsets that only the constructor adds to.
         */
        private final ArrayList<Integer> m_arrAll = new ArrayList<>();
        private final Map<Integer, UnitInfo> m_mapAll = new HashMap<>();

        private final ArrayList<Integer> m_mapRouletteCommon = new ArrayList<>();
        private final ArrayList<Integer> m_mapRouletteRare = new ArrayList<>();
        private final ArrayList<Integer> m_mapRouletteEpic = new ArrayList<>();
        private final ArrayList<Integer> m_mapRouletteLegen = new ArrayList<>();
        private final ArrayList<Integer> m_mapRouletteAll = new ArrayList<>();

        private final ArrayList<Integer> m_mapShop = new ArrayList<>();
        private final ArrayList<Integer> m_mapCharacters = new ArrayList<>();
        private final ArrayList<Integer> m_mapPurchasedCharacters = new ArrayList<>();
        private final ArrayList<Integer> m_mapWithoutDropList = new ArrayList<>();
        private final ArrayList<Integer> m_mapRewardStackList = new ArrayList<>();

        /**
         * Returns variants whose descriptor location is at most the given one, in drop_list order;
         * variants without a descriptor are never included.
         */
        public LinkedList<Integer> getUnitsForLocation(int location) {
            LinkedList<Integer> result = new LinkedList<>();

            for(Map.Entry<Integer, HeroDescr> entry: m_mapHeroDescr.entrySet()) {
                if (entry.getValue().location <= location) {
                    result.add(entry.getKey());
                }
            }

            return result;
        }

        public HeroDescr getUnitDep(int variant) {
            return m_mapHeroDescr.get(variant);
        }

        /**
         * Returns null for ids that were never registered; getNeedFood relies on that to treat
         * them as level 0.
         */
        public UnitInfo getInfo(int variant) {
            return m_mapAll.get(variant);
        }

        /**
         * Recomputes every registered unit's adjusted stats from its stored level, picking up
         * changed remote config rates; it also rewrites those levels into the map.
         */
        public void refreshUnitInfo() {
            for(UnitInfo info: m_mapAll.values()) {
                info.setLevel(info.getLevel());
            }
        }

        /**
         * Every branch returns a copy, so callers may modify the result freely; CharacterPlace.All
         * and any value without a case fall through to the full list.
         */
        public ArrayList<Integer> getVariantList(CharacterPlace place) {
            switch (place) {
                case PurchasedCharacters: return new ArrayList<>(m_mapPurchasedCharacters);
                case Characters: return new ArrayList<>(m_mapCharacters);
                case Shop: return new ArrayList<>(m_mapShop);
                case RouletteLegen: return new ArrayList<>(m_mapRouletteLegen);
                case RouletteEpic: return new ArrayList<>(m_mapRouletteEpic);
                case RouletteRare: return new ArrayList<>(m_mapRouletteRare);
                case RouletteCommon: return new ArrayList<>(m_mapRouletteCommon);
                case RouletteAll: return new ArrayList<>(m_mapRouletteAll);
                case CharactersWithoutDropList: return new ArrayList<>(m_mapWithoutDropList);
                case RewardStack: return new ArrayList<>(m_mapRewardStackList);
            }
            return new ArrayList<>(m_arrAll);
        }

        /**
         * Constructing the first UnitInfo here loads the shared DataMeta, so creating Units is
         * what makes the UnitInfo static accessors usable. m_arrAll order is common, rare, epic,
         * legendary, shop, then the individually added ids, and initDropListUpgrade follows that
         * order.
         */
        public Units() {

            for(int i=CHARACTER_COMMON_START; i<=CHARACTER_COMMON_END; ++i) {
                m_mapAll.put(i, new UnitInfo(i));
                m_arrAll.add(i);
                m_mapRouletteCommon.add(i);
            }

            for(int i=CHARACTER_RARE_START; i<=CHARACTER_RARE_END; ++i) {
                m_mapAll.put(i, new UnitInfo(i));
                m_arrAll.add(i);
                m_mapRouletteRare.add(i);
            }

            for(int i=CHARACTER_EPIC_START; i<=CHARACTER_EPIC_END; ++i) {
                m_mapAll.put(i, new UnitInfo(i));
                m_arrAll.add(i);
                m_mapRouletteEpic.add(i);
            }

            for(int i=CHARACTER_LEG_START; i<=CHARACTER_LEG_END; ++i) {
                m_mapAll.put(i, new UnitInfo(i));
                m_arrAll.add(i);
                m_mapRouletteLegen.add(i);
            }

            for(int i=CHARACTER_SHOP_START; i<=CHARACTER_SHOP_END; ++i) {
                m_mapAll.put(i, new UnitInfo(i));
                m_arrAll.add(i);
                m_mapShop.add(i);
            }

            // The reward variant goes only into m_arrAll and m_mapAll here, not into any roulette,
            // shop or purchased list.
            m_mapAll.put(CHARACTER_REWARD, new UnitInfo(CHARACTER_REWARD));
            m_arrAll.add(CHARACTER_REWARD);
            m_mapAll.put(CHARACTER_UNIQUE, new UnitInfo(CHARACTER_UNIQUE));
            m_arrAll.add(CHARACTER_UNIQUE);
            m_mapAll.put(CHARACTER_UNIQUE_RW_STACK, new UnitInfo(CHARACTER_UNIQUE_RW_STACK));
            m_arrAll.add(CHARACTER_UNIQUE_RW_STACK);
            m_mapAll.put(CHARACTER_UNIQUE_RW_STACK1, new UnitInfo(CHARACTER_UNIQUE_RW_STACK1));
            m_arrAll.add(CHARACTER_UNIQUE_RW_STACK1);
            m_mapAll.put(CHARACTER_UNIQUE_RW_STACK2, new UnitInfo(CHARACTER_UNIQUE_RW_STACK2));
            m_arrAll.add(CHARACTER_UNIQUE_RW_STACK2);
            m_mapAll.put(CHARACTER_UNIQUE_RW_STACK3, new UnitInfo(CHARACTER_UNIQUE_RW_STACK3));
            m_arrAll.add(CHARACTER_UNIQUE_RW_STACK3);
            m_mapAll.put(CHARACTER_UNIQUE_PREMIUM, new UnitInfo(CHARACTER_UNIQUE_PREMIUM));
            m_arrAll.add(CHARACTER_UNIQUE_PREMIUM);
            m_mapAll.put(CHARACTER_UNIQUE_DETAILS, new UnitInfo(CHARACTER_UNIQUE_DETAILS));
            m_arrAll.add(CHARACTER_UNIQUE_DETAILS);
            m_mapAll.put(CHARACTER_UNIQUE_STARTER1, new UnitInfo(CHARACTER_UNIQUE_STARTER1));
            m_arrAll.add(CHARACTER_UNIQUE_STARTER1);

            m_mapAll.put(CHARACTER_UNIQUE_CATS1, new UnitInfo(CHARACTER_UNIQUE_CATS1));
            m_arrAll.add(CHARACTER_UNIQUE_CATS1);
            m_mapAll.put(CHARACTER_UNIQUE_CATS2, new UnitInfo(CHARACTER_UNIQUE_CATS2));
            m_arrAll.add(CHARACTER_UNIQUE_CATS2);
            m_mapAll.put(CHARACTER_UNIQUE_CATS3, new UnitInfo(CHARACTER_UNIQUE_CATS3));
            m_arrAll.add(CHARACTER_UNIQUE_CATS3);
            m_mapAll.put(CHARACTER_UNIQUE_CATS4, new UnitInfo(CHARACTER_UNIQUE_CATS4));
            m_arrAll.add(CHARACTER_UNIQUE_CATS4);
            m_mapAll.put(CHARACTER_UNIQUE_CATS5, new UnitInfo(CHARACTER_UNIQUE_CATS5));
            m_arrAll.add(CHARACTER_UNIQUE_CATS5);
            m_mapAll.put(CHARACTER_UNIQUE_CATS6, new UnitInfo(CHARACTER_UNIQUE_CATS6));
            m_arrAll.add(CHARACTER_UNIQUE_CATS6);
            m_mapAll.put(CHARACTER_UNIQUE_CHIEF, new UnitInfo(CHARACTER_UNIQUE_CHIEF));
            m_arrAll.add(CHARACTER_UNIQUE_CHIEF);
            m_mapAll.put(CHARACTER_UNIQUE_HAMSTER, new UnitInfo(CHARACTER_UNIQUE_HAMSTER));
            m_arrAll.add(CHARACTER_UNIQUE_HAMSTER);

            // RouletteAll is the four roulette lists joined in rarity order common, rare, epic,
            // legendary.
            m_mapRouletteAll.addAll(m_mapRouletteCommon);
            m_mapRouletteAll.addAll(m_mapRouletteRare);
            m_mapRouletteAll.addAll(m_mapRouletteEpic);
            m_mapRouletteAll.addAll(m_mapRouletteLegen);

            m_mapPurchasedCharacters.add(CHARACTER_UNIQUE_CATS1);
            m_mapPurchasedCharacters.add(CHARACTER_UNIQUE_CATS2);
            m_mapPurchasedCharacters.add(CHARACTER_UNIQUE_CATS3);
            m_mapPurchasedCharacters.add(CHARACTER_UNIQUE_CATS4);
            m_mapPurchasedCharacters.add(CHARACTER_UNIQUE_CATS5);
            m_mapPurchasedCharacters.add(CHARACTER_UNIQUE_CATS6);
            m_mapPurchasedCharacters.add(CHARACTER_UNIQUE);
            m_mapPurchasedCharacters.add(CHARACTER_UNIQUE_PREMIUM);
            m_mapPurchasedCharacters.add(CHARACTER_UNIQUE_DETAILS);
            m_mapPurchasedCharacters.add(CHARACTER_UNIQUE_STARTER1);
            m_mapPurchasedCharacters.add(CHARACTER_UNIQUE_HAMSTER);
            m_mapPurchasedCharacters.addAll(m_mapShop);

            // Characters is assembled from the purchased list, the reward-stack list, the four
            // roulette lists, then the reward, chief and hamster ids.
            m_mapCharacters.addAll(m_mapPurchasedCharacters);
            m_mapRewardStackList.add(CHARACTER_UNIQUE_RW_STACK);
            m_mapRewardStackList.add(CHARACTER_UNIQUE_RW_STACK1);
            m_mapRewardStackList.add(CHARACTER_UNIQUE_RW_STACK2);
            m_mapRewardStackList.add(CHARACTER_UNIQUE_RW_STACK3);
            m_mapCharacters.addAll(m_mapRewardStackList);
            m_mapCharacters.addAll(m_mapRouletteLegen);
            m_mapCharacters.addAll(m_mapRouletteRare);
            m_mapCharacters.addAll(m_mapRouletteEpic);
            m_mapCharacters.addAll(m_mapRouletteCommon);
            m_mapCharacters.add(CHARACTER_REWARD);
            m_mapCharacters.add(CHARACTER_UNIQUE_CHIEF);
            m_mapCharacters.add(CHARACTER_UNIQUE_HAMSTER);

            // Purchased and reward-stack variants together.
            m_mapWithoutDropList.addAll(m_mapPurchasedCharacters);
            m_mapWithoutDropList.addAll(m_mapRewardStackList);
        }
    }

    /**
     * Indexed by level in getNeedFood; reset replaces each only with a config array of exactly the
     * same length (5), so config can change prices but cannot add levels.
     */
    public static float[] DropListCost = {6, 7, 7, 9, 12};
    public static int[] DropListCostMin = {2, 10, 13, 20, 40};

    /**
     * Indexed by location 0 to 4 in reset and initLock; reset may replace it from config and then
     * scale later locations for purchasers.
     */
    public static float[] LocationMultiplier = {1.4f, 1.0f, 1.2f, 1.4f, 3.0f};

    /**
     * Rebuilt as fresh arrays on each reset, so the in-place multiplication at the end of reset
     * never compounds across calls.
     */
    public static int[] WoodStorageCapacity;
    public static int[] GoldStorageCapacity;
    public static int[] FoodStorageCapacity;
    public static int[] OreStorageCapacity;

    /**
     * No initializer: reset assigns these only when config supplies a non-empty valid list, and
     * otherwise they keep whatever they held before.
     */
    public static int[] BackpackWoodCount;
    public static int[] BackpackGoldCount;
    public static int[] BackpackFoodCount;
    public static int[] BackpackOreCount;

    public static float[] PickaxeBlowForGold;
    public static float[] AxeBlowForWood;
    public static float[] PickaxeBlowForOre;
    public static float[] FishingRodForFood;
    public static float[] BowForFood;
    public static float[] GetWoodForTree;
    public static float[] SmelterSpeedProduct;
    public static float[] ForgeSpeedProduct;
    public static float[] KitchenSpeedProduct;
    public static float[] SawmillSpeedProduct;

    /**
     * Plain defaults; nothing in this class changes them, but they are public and non-final.
     */
    public static float TreeCooldown = 45;
    public static float BushCooldown = 15;
    public static int TreeCountWood = 5;
    public static int BushCountFood = 5;
    public static float FarmCooldown = 60;
    public static int[] FarmCountFood;
    public static float FullCapacityRate = 0.5f;
    public static float AbilityAddSpeedMax = 0.8f;
    public static int DeerCountFood = 10;
    public static int ChestBigUpgradeCount = 4;
    public static int ChestPremiumUpgradeCount = 4;
    public static int ChestClassUpgradeCount = 5;
    public static float MiniGameEndTimerIntervalIntervalSec = 3;
    /**
     * Products such as 3*60 are folded at compile time: this one is 180 and
     * MiniGameDungeonIntervalSec is 900.
     */
    public static int MiniGameFishermanIntervalSec = 3*60;
    public static float MiniGameFishermanRewardRate = 10.0f;
    public static float MiniGameFishermanSliderSize = 0.1f;
    public static float MiniGameWoodcutterRewardRate = 0.5f;
    public static int MiniGameWoodcutterIntervalSec = 3*60;
    public static float MiniGameWoodcutterBranchFill = 0.2f;
    public static float MiniGameWoodcutterTimerInterval = 30;
    public static float MiniGameWoodcutterTimerIncrease = 3;
    public static float MiniGameWoodcutterTimerIncSpeed = 0.001f;
    public static float MiniGameWoodcutterTimerMaxSpeed = 0.165f;
    public static int MiniGameDungeonIntervalSec = 15*60;
    public static int MiniGameDungeonPriceRoom2 = 4;

    public static float RateUpgradeForGems = 0.5f;
    public static float ConstUpgradeForGems = 5.0f;
    public static float RateBonfireSpeed = 1.0f;
    public static float RateBonfireCap = 1.0f;
    public static float RateBonfireAddCount = 1.0f;
    public static float RateFreezingValue = 1.0f;

    public static float SpeedBuild = 5.0f;
    public static float SpeedBuildResourceRate = 2.0f;
    public static float SpeedUpWorkerSpeed = 1.85f;
    public static float SpeedUpWorkerTimePush = 2.5f;

    /**
     * SpeedUpWorkerTimeReward and FastProductionTimeReward are 300, while SpeedUp5TimeReward and
     * Invite5WorkerTimeReward are 1.5f*60 = 90.0f.
     */
    public static float SpeedUpWorkerTimeReward = 5*60;
    public static float SpeedUp5TimeReward = 1.5f*60;
    public static float SpeedUpWorkerTimeFree = 30;
    public static float InviteWorkerTimeReward = 4*60;
    public static float Invite5WorkerTimeReward = 1.5f*60;
    public static float FastProductionTimeReward = 5*60;
    public static float X3CapacityTimeReward = 4*60;

    public static float RateExtendStorageCapacity = 3;
    public static float PlaneCooldown = 3*60;
    public static float CowCooldown = 2*60;

    /**
     * OfflineRevenueMinTime is 60 and OfflineRevenueMaxTime 3600.
     */
    public static int OfflineRevenueMinTime = 1*60;
    public static int OfflineRevenueMaxTime = 60*60;

    public static float SpeedUpDistance = 7;

    public static boolean BuildProgressLock = true;

    public static int NoAdsOfferTimeInterval = 60*60; // in sec

    public static int AirdropPaidResCount = 200;
    public static int AirdropPlaneMax = 100;
    public static int AirdropPlaneMin = 30;
    public static int AirdropCowMax = 100;
    public static int AirdropCowMin = 30;

    public static int AirdropRewardResCount = 25;
    public static int AirdropFreeResCount = 10;
    public static int AirdropFreeReloading = 4*60;
    public static int AirdropRewardReloading = 12*60;
    public static int AirdropRewardCount = 3;
    public static int UpgradeForRewardReloading = 12*60;
    public static int UpgradeForRewardCount = 3;

    public static int GemPackFreeCount = 10;
    public static int GemPackFreeReloading = 4*60;
    public static int GemPackRewardCount = 30;
    public static int GemPackRewardReloading = 12*60;
    public static int GemPackRewardCountInDay = 3;

    public static int StarterPackOfferTime = 48;
    public static int StarterPackOfferTap = 10;
    public static int StarterPack1OfferTap = 20;
    /**
     * 1*60*60 is 3600, the same value as BuildOfferTimeInterval and X2ProductionOfferTimeInterval.
     */
    public static int StarterPackOfferTimeInterval = 1*60*60;
    public static int PremiumPackOfferTime = 48;

    public static int PremiumPackOfferResourceNow = 700;
    public static int PremiumPackOfferResourceFoodNow = 600;
    public static int PremiumPackOfferResourceEveryDay = 400;
    public static int PremiumPackOfferResourceFoodEveryDay = 300;
    public static int PremiumPackOfferChestEveryDay = 3;
    public static int PremiumPackOfferChestNow = 5;
    public static int PremiumPackOfferTimeInterval = 45*60;

    public static int BlacksmithOfferGems = 300;
    public static int BuildOfferTimeInterval = 1*60*60;
    public static int BuildOfferTime = 24;

    public static int X2ProductionOfferTime = 24;
    public static int HeroUpgradeOfferTimeInterval = 40*60;
    public static int HeroUpgradeOfferTime = 3;

    public static int HeroUpgradeOfferResourceNow = 50;
    public static int HeroUpgradeOfferResourceFoodNow = 50;

    public static int X2ProductionOfferTimeInterval = 1*60*60;
    public static int X2ProductionOfferResourceNow = 200;
    public static int X2ProductionOfferResourceFoodNow = 150;

    public static int PassiveIncomeOfferResourceNow = 200;
    public static int PassiveIncomeOfferResourceFoodNow = 200;

    public static int RvNoAdsOfferTimeInterval = 15*60;
    public static int StarterPackOfferAirdrop = 10;
    public static int StarterPackOfferGems = 500;
    public static int StarterPackOfferTickets = 5;
    public static int EventOfferTime = 168;
    public static int EventOfferTimeInterval = 3*60*60;
    public static int EventOfferAirdrop = 10;
    public static int EventOfferGems = 300;

    public static int StarterPack1OfferAirdrop = 50;

    public static float RewardButtonVisibleTime = 23;
    public static float RewardButtonShowTimeMin = 13;
    public static float RewardButtonShowTimeMax = 20;

    public static int StackFoodSmallCount = 30;
    public static int StackWoodResCount = 50;
    public static int StackFoodResCount = 100;

    /**
     * 1*60*60*24 is 86400, well inside int range.
     */
    public static int OfferwallTryTimeInterval = 1*60*60*24;

    public static float WorldWidth = 100.0f;
    public static float WorldHeight = 100.0f;

    /**
     * The reference is final but Vector2's x and y stay writable, so code that modifies this
     * vector changes it for every user.
     */
    public static final Vector2 WorkerFarPow = new Vector2(1.1f, 1.51f);

    /**
     * Rebuilds per-location tables: built-in defaults first, then remote-config overrides that
     * pass validation, then storage capacities scaled by the location multiplier. It reads
     * UnitInfo.getInteger and units, so create must have run, and location must be 0 to 4 for the
     * LocationMultiplier index.
     */
    public static void reset() {

        int location = Customization.getCurLocation();

        // Config keys are one-based: location 0 reads stor_cap_wood_loc_1 and so on.
        int id = location + 1;

        // Locations 1 to 4 share one capacity table; location 0 and any other value use the second
        // one.
        if (location == 1 || location == 2 || location == 3 || location == 4) {
            WoodStorageCapacity = new int[] { 85, 136, 217, 346, 3855, 3855, 3855, 3855, 3855, 3855 };
            GoldStorageCapacity = new int[] { 51, 81, 129, 205, 2971, 2971, 2971, 2971, 2971, 2971 };
            FoodStorageCapacity = new int[] { 35, 70, 105, 140, 350, 350, 350, 350, 350, 350 };
            OreStorageCapacity = new int[] {42, 68, 108, 173, 2274, 2274, 2274, 2274, 2274, 2274};
        } else {
            WoodStorageCapacity = new int[] { 50, 80, 128, 326, 2200, 2200, 2200, 2200, 2200, 2200 };
            GoldStorageCapacity = new int[] { 30, 48, 76, 193, 1700, 1700, 1700, 1700, 1700, 1700 };
            FoodStorageCapacity = new int[] { 15, 30, 45, 60, 400, 400, 400, 400, 400, 400 };
            OreStorageCapacity = new int[] {25, 40, 64, 163, 1300, 1300, 1300, 1300, 1300, 1300};
        }

        // The branches give arrays of different lengths (10 or 6 for smelter and forge), so
        // callers indexing by building level must respect the length of the current table.
        if (location == 1 || location == 2 || location == 3 || location == 4) {
            SmelterSpeedProduct = new float[] { 0.5f, 0.75f, 1.0f, 1.1f, 1.2f, 1.25f, 1.3f, 1.4f, 1.5f, 1.6f };
            ForgeSpeedProduct = new float[] { 0.5f, 0.75f, 1.0f, 1.1f, 1.2f, 1.25f, 1.3f, 1.4f, 1.5f, 1.6f };
            KitchenSpeedProduct = new float[] { 0.3f, 0.65f, 0.85f, 1.0f, 1.35f };
            SawmillSpeedProduct = new float[] { 0.4f, 0.85f, 1.2f, 1.4f, 1.5f };
        } else {
            // Outside locations 1 to 4 kitchen and sawmill speeds are 1.0 at every level.
            SmelterSpeedProduct = new float[] { 0.5f, 0.75f, 1.0f, 1.1f, 1.2f, 1.3f };
            ForgeSpeedProduct = new float[] { 0.5f, 0.75f, 1.0f, 1.1f, 1.2f, 1.3f };
            KitchenSpeedProduct = new float[] { 1.0f, 1.0f, 1.0f, 1.0f, 1.0f };
            SawmillSpeedProduct = new float[] { 1.0f, 1.0f, 1.0f, 1.0f, 1.0f };
        }

        Menu.RemoteConfigCallback onClose = Customization.getConfig();

        loadDropList(onClose.getString("drop_list"));

        int[] arr = getIntArray(onClose.getString("stor_cap_food_loc_" + id));
        if (arr != null && arr.length == FoodStorageCapacity.length) {
            FoodStorageCapacity = arr;
        }

        // Only a config array of the same length is accepted. When it is, locations after the
        // stored purchasers location are scaled if the factor exceeds 1: purchasers location 1,
        // factor 1.5 and a config of {1.4, 1.0, 1.2, 1.4, 3.0} give {1.4, 1.0, 1.8, 2.1, 4.5}.
        // getFloatArray returns a fresh array on each call, so the scaling does not compound over
        // repeated resets.
        float[] arrF = getFloatArray(onClose.getString("multiplier_location"));
        if (arrF != null && arrF.length == LocationMultiplier.length) {
            LocationMultiplier = arrF;

            int purchasersLocation = UnitInfo.getInteger(Const.KEY_PURCHASERS_LOCATION, -1);
            float pramater = onClose.getFloat("multiplier_purchasers", 1.0f);

            if (purchasersLocation >= 0 && pramater > 1) {
                for(int i = purchasersLocation+1; i< LocationMultiplier.length; ++i) {
                    LocationMultiplier[i] *= pramater;
                }
            }
        }

        // Capacity overrides must match the built-in length of 10, so config can change values but
        // not the number of storage levels.
        arr = getIntArray(onClose.getString("stor_cap_wood_loc_" + id));
        if (arr != null && arr.length == WoodStorageCapacity.length) {
            WoodStorageCapacity = arr;
        }

        arr = getIntArray(onClose.getString("stor_cap_gold_loc_" + id));
        if (arr != null && arr.length == GoldStorageCapacity.length) {
            GoldStorageCapacity = arr;
        }

        arr = getIntArray(onClose.getString("stor_cap_ore_loc_" + id));
        if (arr != null && arr.length == OreStorageCapacity.length) {
            OreStorageCapacity = arr;
        }

        arr = getIntArray(onClose.getString("drop_list_cost_min"));
        if (arr != null && arr.length == DropListCostMin.length) {
            DropListCostMin = arr;
        }

        arrF = getFloatArray(onClose.getString("drop_list_cost"));
        if (arrF != null && arrF.length == DropListCost.length) {
            DropListCost = arrF;
        }

        // Tool and backpack tables only need to be non-empty, since there is no default array
        // whose length could be compared.
        arrF = getFloatArray(onClose.getString("axe_res_count"));
        if (arrF != null && arrF.length > 0) {
            AxeBlowForWood = arrF;
        }

        arrF = getFloatArray(onClose.getString("pickaxe_res_count"));
        if (arrF != null && arrF.length > 0) {
            PickaxeBlowForGold = arrF;
        }

        arrF = getFloatArray(onClose.getString("orepickaxe_res_count"));
        if (arrF != null && arrF.length > 0) {
            PickaxeBlowForOre = arrF;
        }

        arrF = getFloatArray(onClose.getString("fishingrod_res_count"));
        if (arrF != null && arrF.length > 0) {
            FishingRodForFood = arrF;
        }

        arrF = getFloatArray(onClose.getString("bow_res_count"));
        if (arrF != null && arrF.length > 0) {
            BowForFood = arrF;
        }

        arrF = getFloatArray(onClose.getString("sharpaxe_cap_tree_rate"));
        if (arrF != null && arrF.length > 0) {
            GetWoodForTree = arrF;
        }

        arr = getIntArray(onClose.getString("farm_food_count"));
        if (arr != null && arr.length > 0) {
            FarmCountFood = arr;
        }

        arr = getIntArray(onClose.getString("backpack_wood_count"));
        if (arr != null && arr.length > 0) {
            BackpackWoodCount = arr;
        }

        arr = getIntArray(onClose.getString("backpack_gold_count"));
        if (arr != null && arr.length > 0) {
            BackpackGoldCount = arr;
        }

        arr = getIntArray(onClose.getString("backpack_food_count"));
        if (arr != null && arr.length > 0) {
            BackpackFoodCount = arr;
        }

        arr = getIntArray(onClose.getString("backpack_ore_count"));
        if (arr != null && arr.length > 0) {
            BackpackOreCount = arr;
        }

        // Scales wood, gold and ore capacities in place with truncation: 51 * 1.4 = 71.4 becomes
        // 71. Food capacity is not scaled.
        arrMult(WoodStorageCapacity, LocationMultiplier[location]);
        arrMult(GoldStorageCapacity, LocationMultiplier[location]);
        arrMult(OreStorageCapacity, LocationMultiplier[location]);
    }

    /**
     * Drops the cached meta and level index before building Units, so the first UnitInfo reloads
     * the DataMeta from storage and unsaved in-memory changes are discarded.
     */
    public static void create() {
        m_levelIndex = -1;
        m_dataMeta = null;
        units = new Units();
    }

    /**
     * Afterwards units and m_dataMeta are null, so accessors that use them throw
     * NullPointerException until create runs again.
     */
    public static void dispose() {
        m_levelIndex = -1;
        m_dataMeta = null;
        units = null;
    }

    /**
     * Loads camera0.dat as the base, then overlays, by index, the non-null slots of the file for
     * Customization.getDefaultRes(). It expects the base file to load and to have at least as many
     * lines as the overlay; a missing overlay file leaves the base unchanged.
     */
    public static void reinitCameraStates() {
        CameraStates = readCameraFromFile(0);
        Camera.CameraState[] states = readCameraFromFile(Customization.getDefaultRes());
        if (states != null) {
            for (int i = 0; i < states.length; ++i) {
                Camera.CameraState state = states[i];
                if (state != null) {
                    CameraStates[i] = state;
                }
            }
        }
    }

    /**
     * Returns null when the file cannot be read; otherwise the result has one slot per line of
     * text.
     */
    private static Camera.CameraState[] readCameraFromFile(int id) {
        FileHandle file = Gdx.files.internal("camera" + id + ".dat");
        String text;
        try {
            text = file.readString().replace("\r\n", "\n");
        } catch (Exception e) {
            return null;
        }

        // one camera state per line, lines starting with ';' are empty slots
        LinkedList<Vector3> arr = new LinkedList<>();
        for (String line : text.split("\n")) {
            String[] arrStr = line.split(";");
            if (arrStr.length != 0 && !line.startsWith(";")) {
                // Only the text before the first ';' is parsed, using libGDX Vector3.fromString,
                // which throws IllegalArgumentException on text it cannot read.
                arr.add(new Vector3().fromString(arrStr[0]));
            } else {
                arr.add(null);
            }
        }

        Camera.CameraState[] states = new Camera.CameraState[arr.size()];
        int index = 0;
        for (Vector3 v : arr) {
            // The vector's z becomes the first CameraState argument and x, y its position, so a
            // line read as x=1, y=2, z=3 gives CameraState(3, (1, 2)).
            states[index++] = v == null ? null : new Camera.CameraState(v.z, new Vector2(v.x, v.y));
        }
        return states;
    }

    /**
     * Looks up a property loaded by loadObjProp; the default comes back when the id is unknown,
     * the name is missing, or the name was stored with another type suffix, so an _i value is
     * never returned as a float.
     */
    public static float getObjPropF(int id, String name, float def) {
        ObjProperty prop = m_mapObjProp.get(id);

        if (prop != null) {
            Float r = prop.getF(name);
            if (r != null) {
                return r;
            }
        }

        return def;
    }

    public static int getObjPropI(int id, String name, int def) {
        ObjProperty prop = m_mapObjProp.get(id);

        if (prop != null) {
            Integer r = prop.getI(name);
            if (r != null) {
                return r;
            }
        }

        return def;
    }

    /**
     * String overload of getObjPropI, selected by the type of def; it returns only values stored
     * with the _s suffix.
     */
    public static String getObjPropI(int id, String name, String def) {
        ObjProperty prop = m_mapObjProp.get(id);

        if (prop != null) {
            String r = prop.getS(name);
            if (r != null) {
                return r;
            }
        }

        return def;
    }

    /**
     * Returns the stored Resource object itself, so a caller that changes it changes the stored
     * property too.
     */
    public static Resource getObjPropR(int id, String name, Resource def) {
        ObjProperty prop = m_mapObjProp.get(id);

        if (prop != null) {
            Resource r = prop.getR(name);
            if (r != null) {
                return r;
            }
        }

        return def;
    }

    /**
     * Created on first use; initLock clears and refills it with, per object type, the highest
     * level flagged cmd:exist.
     */
    private static Map<ObjType, Integer> m_mapObjExist;
    public static Map<ObjType, Integer> getObjExist() {
        if (m_mapObjExist == null) {
            m_mapObjExist = new HashMap<>();
        }

        return m_mapObjExist;
    }

    /**
     * Only the listed object types have ids; any other type throws IllegalStateException.
     */
    public static int objToMapId(ObjType type) {
        switch (type) {
            case Mine: return 1;
            case Bonfire: return 2;
            case GoldStorage: return 3;
            case WoodStorage: return 4;
            case Axe: return 5;
            case House: return 6;
            case Tower: return 7;
            case Workbench: return 8;
            case OreStorage: return 9;
            case Farm: return 10;
            case Smelter: return 11;
            case Forge: return 12;
            case RadioAnntena: return 13;
            case CartFinal: return 14;
            case Cart: return 15;
            case BuildingOffer: return 16;
            case UniqueBuilding: return 17;
            case Kitchen: return 18;
            case Sawmill: return 19;
            case Market: return 20;
            case Toilet: return 21;
            case HuntingLodge: return 23;
        }

        throw new IllegalStateException("Unexpected value: " + type);
    }

    /**
     * Text comes from TR.get with a fixed key or with a key suffixed by the current location, such
     * as StrGoldStorage_2 at location 2; a missing suffixed TRKey makes valueOf throw
     * IllegalArgumentException, and unlisted types throw IllegalStateException.
     */
    public static String objToStr(ObjType type_) {
        switch (type_) {
            case Workbench: return TR.get(TRKey.StrWorkbench);
            case Axe: return TR.get(TRKey.StrAxe);
            case Bow: return TR.get(TRKey.StrBow);
            case SharpAxe: return TR.get(TRKey.StrSharpAxe);
            case Pickaxe: {
                // Location 1 uses a different text key for the Pickaxe type; objToIcon makes the
                // same switch for its icon.
                if (Customization.getCurLocation() == 1) return TR.get(TRKey.StrShears);
                return TR.get(TRKey.StrPickaxe);
            }
            case FisingRod: return TR.get(TRKey.StrFishingRod);
            case WoodStorage: return TR.get(TRKey.StrWoodStorage);
            case GoldStorage: return TR.get(TRKey.valueOf("StrGoldStorage_"+Customization.getCurLocation()));
            case Bonfire: return TR.get(TRKey.StrBonfire);
            case Tower: return TR.get(TRKey.StrTower);
            case House: return TR.get(TRKey.StrHouse);
            case Backpack: return TR.get(TRKey.StrBackpack);
            case FurCoat: return TR.get(TRKey.StrFurCoat);
            case OrePickaxe: return TR.get(TRKey.valueOf("StrOrePickaxe_"+Customization.getCurLocation()));
            case OreStorage: return TR.get(TRKey.valueOf("StrOreStorage_"+Customization.getCurLocation()));
            case CartFinal: return TR.get(TRKey.valueOf("StrShipyard_"+Customization.getCurLocation()));
            case Farm: return TR.get(TRKey.StrFarm);
            case Gun: return TR.get(TRKey.StrGun);
            case Smelter: return TR.get(TRKey.StrSmelter);
            case Forge: return TR.get(TRKey.StrForge);
            case Kitchen: return TR.get(TRKey.StrKitchen);
            case Sawmill: return TR.get(TRKey.StrSawmill);
            case Market: return TR.get(TRKey.StrMarket);
            case Toilet: return TR.get(TRKey.StrToilet);
            case HuntingLodge: return TR.get(TRKey.StrHuntingLodge);
            case Location: return TR.get(TRKey.StrLocationLock);
        }
        throw new IllegalStateException("Unexpected value: " + type_);
    }

    /**
     * Same scheme as objToStr for descriptions, but here Pickaxe and Smelter also use
     * location-suffixed keys, and Location has no case and throws.
     */
    public static String objToDescr(ObjType type_) {
        switch (type_) {
            case Workbench: return TR.get(TRKey.StrWorkbenchDescr);
            case Axe: return TR.get(TRKey.StrAxeDescr);
            case Bow: return TR.get(TRKey.StrBowDescr);
            case SharpAxe: return TR.get(TRKey.StrSharpAxeDescr);
            case Pickaxe: return TR.get(TRKey.valueOf("StrPickaxeDescr_"+Customization.getCurLocation()));
            case FisingRod: return TR.get(TRKey.StrFishingRodDescr);
            case WoodStorage: return TR.get(TRKey.StrWoodStorageDescr);
            case GoldStorage: return TR.get(TRKey.valueOf("StrGoldStorageDescr_"+Customization.getCurLocation()));
            case Bonfire: return TR.get(TRKey.StrBonfireDescr);
            case Tower: return TR.get(TRKey.StrTowerDescr);
            case House: return TR.get(TRKey.StrHouseDescr);
            case Backpack: return TR.get(TRKey.StrBackpackDescr);
            case FurCoat: return TR.get(TRKey.StrFurCoatDescr);
            case OrePickaxe: return TR.get(TRKey.valueOf("StrOrePickaxeDescr_"+Customization.getCurLocation()));
            case OreStorage: return TR.get(TRKey.valueOf("StrOreStorageDescr_"+Customization.getCurLocation()));
            case CartFinal: return TR.get(TRKey.valueOf("StrShipyardDescr_"+Customization.getCurLocation()));
            case Farm: return TR.get(TRKey.StrFarmDescr);
            case Gun: return TR.get(TRKey.StrGunDescr);
            case Smelter: return TR.get(TRKey.valueOf("StrSmelterDescr_"+Customization.getCurLocation()));
            case Forge: return TR.get(TRKey.StrForgeDescr);
            case Kitchen: return TR.get(TRKey.StrKitchenDescr);
            case Sawmill: return TR.get(TRKey.StrSawmillDescr);
            case Market: return TR.get(TRKey.StrMarketDescr);
            case Toilet: return TR.get(TRKey.StrToiletDescr);
            case HuntingLodge: return TR.get(TRKey.StrHuntingLodgeDescr);
        }
        throw new IllegalStateException("Unexpected value: " + type_);
    }

    /**
     * Builds ui_ plus resource, icon_ and size, with the location number appended for
     * location-specific resources: Gold, small, at location 2 gives ui_gold_icon_small2. None maps
     * to the timer icon, and other types return null.
     */
    public static String resToIcon(ObjType type, boolean isSmall) {

        String prefix = "ui_";
        String postfixLocation = "";
        String postfixSize = isSmall ? "small" : "medium";

        switch (type) {
            case Wood: return prefix+"wood_icon_"+postfixSize;
            case Gold:
                postfixLocation = "" + Customization.getCurLocation();
                return prefix+"gold_icon_"+postfixSize+postfixLocation;
            case Ore:
                postfixLocation = "" + Customization.getCurLocation();
                return prefix+"ore_icon_"+postfixSize+postfixLocation;
            case Food: return prefix+"food_icon_"+postfixSize;
            case Metal:
                postfixLocation = "" + Customization.getCurLocation();
                return prefix+"metal_icon_"+postfixSize+postfixLocation;
            case Detail:
                postfixLocation = "" + Customization.getCurLocation();
                return prefix+"detail_icon_"+postfixSize+postfixLocation;
            case None: return prefix+"icon_timer";
        }

        return null;
    }

    /**
     * Icon names start with ui_upgrade_ and many append the current location. For Workbench,
     * location 1 uses suffix 0 and yields ui_upgrade_workbench0; location 4 and the default branch
     * both produce the plain location number.
     */
    public static String objToIcon(ObjType type) {

        String prefix = "ui_upgrade_";
        String postfixLocation = "";
        switch (type) {
            case Workbench:
                switch (Customization.getCurLocation()) {
                    case 1:
                        postfixLocation = "0";
                        break;
                    case 4:
                        postfixLocation = "4";
                        break;
                    default:
                        postfixLocation = ""+Customization.getCurLocation();
                        break;
                }

                return prefix + "workbench" + postfixLocation;
            case Axe: return prefix+"axe";
            case Bow: return prefix+"bow";
            case FurCoat: return prefix+"fur_coat";
            case SharpAxe: return prefix+"improved_axe";
            case Pickaxe:
                if (Customization.getCurLocation() == 1) return prefix+"shears";
                return prefix+"pickaxe";
            case FisingRod: return prefix+"fishing_rod";
            case WoodStorage:
                postfixLocation = ""+Customization.getCurLocation();
                return prefix + "wood_storage" + postfixLocation;
            case GoldStorage:
                postfixLocation = ""+Customization.getCurLocation();
                return prefix + "gold_storage" + postfixLocation;
            case Bonfire:
                return prefix + "bonfire";
            case House:
                postfixLocation = ""+Customization.getCurLocation();
                return prefix + "house" + postfixLocation;
            case Tower:
                postfixLocation = ""+Customization.getCurLocation();
                return prefix + "tower" + postfixLocation;
            case Backpack:
                return prefix+"backpack";
            case OrePickaxe:
                return prefix+"improved_pickaxe";
            case OreStorage:
                return prefix+"ore_storage" + Customization.getCurLocation();
            // Farm has separate icons for locations 2 and 3; every other location uses the plain
            // farm icon.
            case Farm:
                switch (Customization.getCurLocation()) {
                    case 0:
                    case 1:
                        return prefix + "farm";
                    case 2:
                        return prefix + "farm2";
                    case 3:
                        return prefix + "farm3";
                }
                return prefix + "farm";
            case CartFinal:
                return prefix + "repaired_cart" + Customization.getCurLocation();
            case Gun:
                return prefix+"gun";
            // Locations 1 and 4 have their own chief_house icons; every other location uses
            // chief_house0.
            case Toilet: {
                if (Customization.getCurLocation() == 1) {
                    return prefix + "chief_house1";
                } else if (Customization.getCurLocation() == 4) {
                    return prefix + "chief_house4";
                }
                return prefix + "chief_house0";
            }
            case Smelter: return prefix+"smelter"+Customization.getCurLocation();
            case Forge: return prefix+"forge"+Customization.getCurLocation();
            case Sawmill: {
                return prefix+"sawmill2";
            }
            // default sits with cases 0 and 1, so locations without a case get the plain kitchen
            // icon.
            case Kitchen: {
                switch (Customization.getCurLocation()) {
                    default:
                    case 0:
                    case 1: return prefix+"kitchen";
                    case 2: return prefix+"kitchen2";
                    case 3: return prefix+"kitchen3";
                    case 4: return prefix+"kitchen4";
                }
            }
            case Market: {
                return prefix+"market"+Customization.getCurLocation();
            }
            // Only location 4 gets a suffixed hunting lodge icon.
            case HuntingLodge: return prefix+"hunting_lodge"+(Customization.getCurLocation() == 4 ? "4" : "");
        }
        throw new IllegalStateException("Unexpected value: " + type);
    }

    /**
     * One fixed icon name per chest type; non-chest ShopType values throw IllegalStateException,
     * as they do in chestToAnimIcon.
     */
    public static String chestToIcon(ShopType type) {
        switch (type) {
            case ChestsBase: return "ui_chest_base";
            case ChestsWoodcutter: return "ui_shop_chest_class_woodcutter";
            case ChestsDexterous: return "ui_shop_chest_class_dexterous";
            case ChestsBuilder: return "ui_shop_chest_class_builder";
            case ChestsFisherman: return "ui_shop_chest_class_fisherman";
            case ChestsFoodpicker: return "ui_shop_chest_class_food";
            case ChestsMiner: return "ui_shop_chest_class_miner";
            case ChestsBig: return "ui_shop_chest_big";
            case ChestsPremium: return "ui_shop_chest_premium";
            case ChestsNewbie: return "ui_shop_chest_new";
        }
        throw new IllegalStateException("Unexpected value: " + type);
    }

    public static String chestToAnimIcon(ShopType type) {
        switch (type) {
            case ChestsBase: return "chest_base";
            case ChestsWoodcutter: return "chest_woodcutter";
            case ChestsDexterous: return "chest_dexterous";
            case ChestsBuilder: return "chest_builder";
            case ChestsFisherman: return "chest_fisherman";
            case ChestsFoodpicker: return "chest_farmer";
            case ChestsMiner: return "chest_miner";
            case ChestsBig: return "chest_big";
            case ChestsPremium: return "chest_premium";
            case ChestsNewbie: return "chest_new";
        }
        throw new IllegalStateException("Unexpected value: " + type);
    }

    /**
     * Unlike the other chest helpers, non-chest types do not throw here but get the same id as
     * ChestsBase.
     */
    public static int chestToId(ShopType type) {
        switch (type) {
            case ChestsBase: return 42;
            case ChestsBig: return 45;
            case ChestsWoodcutter: return 51;
            case ChestsMiner: return 50;
            case ChestsDexterous: return 47;
            case ChestsFisherman: return 48;
            case ChestsBuilder: return 46;
            case ChestsFoodpicker: return 49;
            case ChestsPremium: return 44;
            case ChestsNewbie: return 43;
        }

        return 42;
    }

    /**
     * ChestsBase has no case here, so it throws just like a non-chest type.
     */
    public static String chestToStr(ShopType type) {
        switch (type) {
            case ChestsWoodcutter: return TR.get(TRKey.StrChestsWoodcutter);
            case ChestsDexterous: return TR.get(TRKey.StrChestsDexterous);
            case ChestsBuilder: return TR.get(TRKey.StrChestsBuilder);
            case ChestsFisherman: return TR.get(TRKey.StrChestsFisherman);
            case ChestsFoodpicker: return TR.get(TRKey.StrChestsFoodpicker);
            case ChestsMiner: return TR.get(TRKey.StrChestsMiner);
            case ChestsBig: return TR.get(TRKey.StrChestsBig);
            case ChestsPremium: return TR.get(TRKey.StrChestsPremium);
            case ChestsNewbie: return TR.get(TRKey.StrChestsNewbie);
        }
        throw new IllegalStateException("Unexpected value: " + type);
    }

    /**
     * Maps reward ids to short tags; ids without a case, including the gaps in the numbering, give
     * an empty string.
     */
    public static String rwIdToStr(int id) {
        switch (id) {
            case 0: return "speedup_x2";
            case 1: return "invite_x1";
            case 2: return "plane_res";
            case 3: return "cow_res";
            case 4: return "upg_hero";
            case 5: return "airdrop_ad";
            case 6: return "speedup_x2_tutor";
            case 7: return "invite_x1_extend";
            case 8: return "invite_x5";
            case 9: return "fast_production";
            case 10: return "fast_craft";
            case 11: return "storage_cap_x3";
            case 12: return "storage_full_fill";

            case 13: return "stack_airdrop_small";
            case 14: return "stack_food_small";

            case 15: return "stack_airdrop_big";
            case 16: return "stack_wood";
            case 17: return "stack_food";

            case 18: return "stack_summon_hero_1";
            case 35: return "stack_summon_hero_4";
            case 19: return "stack_speedup_x2";
            case 20: return "stack_invite_x5";
            case 21: return "stack_storage_cap_x3";
            case 22: return "stack_storage_full_fill";
            case 23: return "stack_invite_x1";
            case 24: return "stack_summon_hero_2";
            case 25: return "stack_summon_hero_3";
            case 26: return "gems_ad";
            case 27: return "speedup_x5";
            case 28: return "stack_chest_big";

            case 36: return "mg_woodcutter";
            case 37: return "mg_fisherman";

            case 108: return "airdrop_free";
            case 109: return "gems_free";

            case 110: return "daily_reward";
        }

        return "";
    }

    /**
     * Hours appear only from 3600 seconds on: 3725 gives 1:02:05, while 125 gives 02:05 and 3599
     * gives 59:59.
     */
    public static String secToTime(int time) {

        if (time >= 60*60) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d",
                (time/60)/60, (time/60)%60,  time%60 );
        } else {
            return String.format(Locale.ENGLISH, "%02d:%02d",
                     time/60,  time%60 );

        }
    }

    /**
     * Hero entry parsed from the drop_list config: variant, the location from which
     * getUnitsForLocation includes it, and a single lock pair.
     */
    public static class HeroDescr {
        public int variant;
        public int location;
        public Utils.Pair<ObjType, Integer> lock;

        public HeroDescr(int variant, int location, ArrayList<Utils.Pair<ObjType, Integer>> lock) {
            this.variant = variant;
            this.location = location;
            // Only the first lock pair is kept; a null or empty list means no lock.
            if (lock == null) {
                this.lock = null;
            } else if (lock.isEmpty()) {
                this.lock = null;
            } else {
                this.lock = lock.get(0);
            }
        }
    }

    /**
     * Appends red for id 1 and blue for id 2; any other id returns the name unchanged.
     */
    public static String getRegionName(String name, int plId) {

        switch (plId) {
            case 1: name += "red"; break;
            case 2: name += "blue"; break;
        }

        return name;
    }

    /**
     * getUnitColor returns a new Color on each call, so the in-place mul halves red, green and
     * blue of that copy only: id 1 gives (0.05, 0.05, 0.35, 1).
     */
    public static Color getPlanetColor(int id) {

        Color unitColor = getUnitColor(id);

        return unitColor.mul(0.5f, 0.5f, 0.5f, 1.0f);
    }

    public static Color getUnitColor(int id) {
        switch (id) {
            case 1: return new Color(0.1f, 0.1f, 0.7f, 1.0f);
            case 2: return new Color(0.1f, 0.7f, 0.1f, 1.0f);
            case 3: return new Color(0.7f, 0.1f, 0.1f, 1.0f);
            case 4: return new Color(0.7f, 0.1f, 0.7f, 1.0f);
            case 5: return new Color(0.7f, 0.7f, 0.1f, 1.0f);
            case 6: return new Color(0.1f, 0.7f, 0.7f, 1.0f);
            case 7: return new Color(0.7f, 0.4f, 0.2f, 1.0f);
            case 8: return new Color(0.5f, 0.9f, 0.4f, 1.0f);
            case 9: return new Color(0.3f, 0.4f, 0.9f, 1.0f);
            default: return new Color(0.7f, 0.7f, 0.7f, 1.0f);
        }
    }

    /**
     * Strips whitespace and line breaks, splits on commas, and returns null if any value is at or
     * below 0 or at or above 99999, so one bad entry rejects the whole list; a string of only
     * commas splits to nothing and also gives null.
     */
    private static int[] getIntArray(String str) {
        String[] arrStr = str.replace(" ", "").replace("\t", "").replace("\r\n", "").replace("\n", "").split(",");
        if (arrStr.length <= 0) {
            return null;
        }

        int[] result = new int[arrStr.length];
        for (int i = 0; i < arrStr.length; ++i) {
            int value = Utils.parseInt(arrStr[i]);
            result[i] = value;
            if (value <= 0 || value >= 99999) {
                return null;
            }
        }
        return result;
    }

    /**
     * Multiplies in place and truncates toward zero, so repeated calls on the same array compound.
     */
    private static void arrMult(int[] arr, float mult) {
        for (int i = 0; i < arr.length; ++i) {
            arr[i] = (int) (arr[i] * mult);
        }
    }

    /**
     * Float counterpart of getIntArray with the same rule: any value at or below 0 or at or above
     * 99999 rejects the list.
     */
    private static float[] getFloatArray(String str) {
        String[] arrStr = str.replace(" ", "").replace("\t", "").replace("\r\n", "").replace("\n", "").split(",");
        if (arrStr.length <= 0) {
            return null;
        }

        float[] result = new float[arrStr.length];
        for (int i = 0; i < arrStr.length; ++i) {
            float value = Utils.parseFloat(arrStr[i]);
            result[i] = value;
            if (value <= 0.0f || value >= 99999.0f) {
                return null;
            }
        }
        return result;
    }

    private static void loadDropList(String str) {
        String[] arrStr = str.replace(" ", "").replace("\t", "").replace("\r\n", "").replace("\n", "").split(",");
        if (arrStr.length > 0) {
            int[] variants = new int[arrStr.length];
            for (int i = 0; i < arrStr.length; ++i) {
                variants[i] = Utils.parseInt(arrStr[i]);
                if (!units.m_mapAll.containsKey(variants[i])) {
                    return;
                }
            }
        }
    }

    /**
     * Object type plus count; the no-argument form means no resource, None with 0.
     */
    public static class Resource {
        public ObjType type;
        public int count;

        public Resource() {
            type = ObjType.None;
            count = 0;
        }

        public Resource(ObjType t, int c) {
            type = t;
            count = c;
        }

        /**
         * Parses type,count such as Wood,5. Text that does not split into exactly two parts
         * becomes None with 0, and an unknown type name becomes None but keeps the parsed count.
         */
        public Resource(String str) {
            String[] arr = str.split(",");

            if (arr.length != 2) {
                type = ObjType.None;
                count = 0;
            } else {
                try {
                    type = ObjType.valueOf(arr[0]);
                } catch (Exception e) {
                    type = ObjType.None;
                }
                count = Utils.parseInt(arr[1]);
            }
        }

        /**
         * Copies both fields, after which the two objects stay independent.
         */
        public void set(Resource res) {
            type = res.type;
            count = res.count;
        }

        /**
         * An overload taking Resource rather than an override of Object.equals, so hash-based
         * collections and calls through an Object reference still compare identity.
         */
        public boolean equals(Resource other) {
            if (this == other) return true;
            if (other == null) return false;
            return type == other.type && count == other.count;
        }
    }

    /**
     * Holder for named point lists: per-id and common lists of 3D and 2D points, and name-keyed
     * maps of those lists, with the per-id maps keyed by object id.
     */
    public static class Geometry {

        public final Map<Integer, ArrayList<Vector3>> m_triple = new LinkedHashMap<>();
        public final Map<Integer, ArrayList<Vector2>> m_double = new LinkedHashMap<>();

        public final ArrayList<Vector3> m_commonTriple = new ArrayList<>();
        public final ArrayList<Vector2> m_commonDouble = new ArrayList<>();

        public final Map<String, ArrayList<Vector3>> m_mapCommonTriple = new LinkedHashMap<>();
        public final Map<String, ArrayList<Vector2>> m_mapCommonDouble = new LinkedHashMap<>();

        public final Map<Integer, Map<String, ArrayList<Vector3>>> m_mapTriple = new LinkedHashMap<>();
        public final Map<Integer, Map<String, ArrayList<Vector2>>> m_mapDouble = new LinkedHashMap<>();

        /**
         * Looks only at the 3D collections, so a geometry holding only 2D data counts as empty.
         */
        public boolean isEmpty() {
            return m_triple.isEmpty() && m_mapTriple.isEmpty();
        }

        public Vector3 getCommonType3(String name) {
            return getCommonType3(name, 0);
        }
        /**
         * Returns null for an unknown name but throws IndexOutOfBoundsException when index is
         * outside the list.
         */
        public Vector3 getCommonType3(String name, int index) {
            ArrayList<Vector3> arr = m_mapCommonTriple.get(name);
            if (arr == null) return null;
            return arr.get(index);
        }

        /**
         * Negative ids are folded into id 0 by Math.max; unknown ids or names and empty lists all
         * give null.
         */
        public Vector2 getType2(int id, String name) {
            Map<String, ArrayList<Vector2>> map = m_mapDouble.get(Math.max(0, id));
            if (map == null) return null;
            ArrayList<Vector2> arr = map.get(name);
            if (arr == null) return null;
            if (arr.isEmpty()) return null;
            return arr.get(0);
        }

        /**
         * Returns the live name map for the id, so changes by the caller alter the geometry.
         */
        public Map<String, ArrayList<Vector2>> getMapArr2(int id) {
            Map<String, ArrayList<Vector2>> map = m_mapDouble.get(Math.max(0, id));
            if (map == null) return null;
            return map;
        }

        public ArrayList<Vector2> getTypeArr2(int id, String name) {
            Map<String, ArrayList<Vector2>> map = m_mapDouble.get(Math.max(0, id));
            if (map == null) return null;
            return map.get(name);
        }

        /**
         * Unlike getType2 there is no empty check, so an empty list stored under the name throws
         * IndexOutOfBoundsException.
         */
        public Vector3 getType3(int id, String name) {
            Map<String, ArrayList<Vector3>> map = m_mapTriple.get(Math.max(0, id));
            if (map == null) return null;
            ArrayList<Vector3> arr = map.get(name);

            if (arr == null) return null;

            return arr.get(0);
        }

        public ArrayList<Vector3> getCommon3() {
            return m_commonTriple;
        }

        /**
         * Unknown ids get a new empty list that is not stored, so adding to it has no lasting
         * effect; getCommonTypeArr2 behaves the same for names.
         */
        public ArrayList<Vector3> getDefaultArr3(int id) {
            ArrayList<Vector3> arr;

            arr = m_triple.get(id);
            if (arr == null) {
                return new ArrayList<>();
            }

            return arr;
        }

        public ArrayList<Vector2> getCommonTypeArr2(String name) {
            ArrayList<Vector2> arr;

            arr = m_mapCommonDouble.get(name);
            if (arr == null) {
                return new ArrayList<>();
            }

            return arr;
        }

        public Map<String, ArrayList<Vector2>> getMapCommonArr2() {
            return m_mapCommonDouble;
        }
    }

    /**
     * Parses the map_lock_loc config into per-type upgrade dependencies, one Dependence per level,
     * then fills missing costs from rates, adds a GoldStorage lock to the first level that costs
     * gold, scales costs by the location multiplier, records cmd:exist levels, and finally parses
     * drop_list into hero descriptors. Problems that the parser checks set ErrorLockDetected with
     * a coded message instead of throwing.
     */
    public static void initLock(Map<ObjType, ArrayList<WindowCraftBuild.Dependence>> m_mapObjLock) {

        // type;l:1;lock:SharpAxe,1;wood:1000;gold:500;spec:Dexterous,2;lock:Axe,1:Backpack,2;
        m_mapObjLock.clear();

        // The location comes from getDefaultRes and is one-based in the key, so location 0 reads
        // map_lock_loc_1; the same value indexes LocationMultiplier further down.
        int location = Customization.getDefaultRes();
        Menu.RemoteConfigCallback onClose = Customization.getConfig();
        String str = onClose.getString("map_lock_loc_" + (location + 1));

        // All whitespace is stripped before splitting, so no value can contain spaces; '|'
        // separates entries, ';' fields, and ':' a key from its value.
        str = str.replace(" ", "").replace("\t", "").replace("\r\n", "").replace("\n", "");
        String[] arrObjStr = str.split("\\|");
        for(String objStr: arrObjStr) {
            // Entries shorter than five characters are skipped without setting the error flag.
            if (objStr.length() < 5) continue;
            String[] arrStr = objStr.split(";");

            ObjType type = null;
            ArrayList<WindowCraftBuild.Dependence> arr = null;
            int levelIndex = -1;
            int woodCount = -1;
            float woodRate = -1;
            int goldCount = -1;
            float goldRate = -1;
            int metalCount = -1;
            float metalRate = -1;
            int detailCount = -1;
            float detailRate = -1;
            Specialization spec = null;
            int specLevel = 0;
            boolean isError = false;
            ArrayList<Utils.Pair<ObjType, Integer>> arrLock = null;
            ShopType chest = null;
            Specialization o_spec = null;
            int o_resWood = 0;
            int o_resGold = 0;
            int o_resFood = 0;
            int o_count = 0;

            boolean isExist = false;

            for(String s: arrStr) {

                String[] arrStr2 = s.split(":");

                // A field without ':' names the object type; only the first one counts, and an
                // unknown name sets the error flag with code 1.
                if (arrStr2.length == 1) {
                    if (type != null) continue;
                    try {
                        type = ObjType.valueOf(arrStr2[0]);
                    } catch (IllegalArgumentException e) {
                        isError = true;
                        ErrorLockDetectedStr = "1 " + objStr;
                    }
                } else if (arrStr2.length == 2) {

                    // Levels are one-based in the config: l:1 fills index 0, and an entry without
                    // l keeps -1 and is ignored below.
                    if (arrStr2[0].equals("l")) {
                        levelIndex = Utils.parseInt(arrStr2[1]) - 1;
                    }

                    // wood:N sets a count and wood:N,R also a rate used below to derive later
                    // levels' costs; gold, detail and metal follow the same pattern.
                    if (arrStr2[0].equals("wood")) {
                        String[] arrStrRes = arrStr2[1].split(",");
                        if (arrStrRes.length == 2) {
                            woodCount = Utils.parseInt(arrStrRes[0]);
                            woodRate = Utils.parseFloat(arrStrRes[1]);
                        } else {
                            woodCount = Utils.parseInt(arrStr2[1]);
                        }
                    }

                    if (arrStr2[0].equals("gold")) {
                        String[] arrStrRes = arrStr2[1].split(",");
                        if (arrStrRes.length == 2) {
                            goldCount = Utils.parseInt(arrStrRes[0]);
                            goldRate = Utils.parseFloat(arrStrRes[1]);
                        } else {
                            goldCount = Utils.parseInt(arrStr2[1]);
                        }
                    }

                    // detail and metal share the single customRes slot; when an entry gives both,
                    // metal is applied after detail and wins.
                    if (arrStr2[0].equals("detail")) {
                        String[] arrStrRes = arrStr2[1].split(",");
                        if (arrStrRes.length == 2) {
                            detailCount = Utils.parseInt(arrStrRes[0]);
                            detailRate = Utils.parseFloat(arrStrRes[1]);
                        } else {
                            detailCount = Utils.parseInt(arrStr2[1]);
                        }
                    }

                    if (arrStr2[0].equals("metal")) {
                        String[] arrStrRes = arrStr2[1].split(",");
                        if (arrStrRes.length == 2) {
                            metalCount = Utils.parseInt(arrStrRes[0]);
                            metalRate = Utils.parseFloat(arrStrRes[1]);
                        } else {
                            metalCount = Utils.parseInt(arrStr2[1]);
                        }
                    }

                    // Marks this level for getObjExist.
                    if (arrStr2[0].equals("cmd") && arrStr2[1].equals("exist")) {
                        isExist = true;
                    }

                    // Needs Name,level; a value without exactly two parts is error 3 and an
                    // unknown name error 2. A level of 0 or less is accepted here but not applied
                    // below.
                    if (arrStr2[0].equals("spec")) {
                        String[] arrStrRes = arrStr2[1].split(",");
                        if (arrStrRes.length == 2) {
                            specLevel = Utils.parseInt(arrStrRes[1]);
                            try {
                                spec = Specialization.valueOf(arrStrRes[0]);
                            } catch (IllegalArgumentException e) {
                                isError = true;
                                ErrorLockDetectedStr = "2 " + arrStr2[1];
                            }
                        } else {
                            isError = true;
                            ErrorLockDetectedStr = "3 " + objStr;
                        }
                    }

                    if (arrStr2[0].equals("chest")) {
                        try {
                            chest = ShopType.valueOf(arrStr2[1]);
                        } catch (IllegalArgumentException e) {
                            isError = true;
                            ErrorLockDetectedStr = "4 " + arrStr2[1];
                        }
                    }

                    // Needs exactly five values in the order spec, wood, gold, food, count; the
                    // constructor call further down passes them as spec, wood, food, gold, count.
                    if (arrStr2[0].equals("offer")) {
                        String[] arrStrRes = arrStr2[1].split(",");
                        if (arrStrRes.length == 5) {
                            try {
                                o_spec = Specialization.valueOf(arrStrRes[0]);
                            } catch (IllegalArgumentException e) {
                                isError = true;
                                ErrorLockDetectedStr = "5 " + arrStr2[1];
                            }

                            o_resWood = Utils.parseInt(arrStrRes[1]);
                            o_resGold = Utils.parseInt(arrStrRes[2]);
                            o_resFood = Utils.parseInt(arrStrRes[3]);
                            o_count = Utils.parseInt(arrStrRes[4]);
                        } else {
                            isError = true;
                            ErrorLockDetectedStr = "6 " + objStr;
                        }
                    }

                    // Pairs of type,level. Zero or one value gives an empty lock list, an even
                    // count builds the pairs, and any other odd count is error 8; an unknown type
                    // stops the loop with error 7.
                    if (arrStr2[0].equals("lock")) {
                        String[] arrLockStr = arrStr2[1].split(",");
                        if (arrLockStr.length <= 1) {
                            arrLock = new ArrayList<>();
                        } else if (arrLockStr.length % 2 == 0) {
                            arrLock = new ArrayList<>();
                            for(int i=0; i<arrLockStr.length; i+=2) {
                                ObjType t = null;
                                try {
                                    t = ObjType.valueOf(arrLockStr[i]);
                                } catch (IllegalArgumentException e) {
                                    isError = true;
                                    ErrorLockDetectedStr = "7 " + objStr;
                                    break;
                                }
                                int l = Utils.parseInt(arrLockStr[i + 1]);

                                arrLock.add(new Utils.Pair<>(t, l));
                            }
                        } else {
                            isError = true;
                            ErrorLockDetectedStr = "8 " + objStr;
                        }
                    }
                }
            }

            // Valid entries only: the type's list is created on demand and padded with
            // Dependence(0, 0) up to levelIndex, so levels may arrive in any order and gaps get
            // filled.
            if (!isError && type != null && levelIndex >= 0) {
                arr = m_mapObjLock.get(type);
                if (arr == null) {
                    arr = new ArrayList<>();
                    m_mapObjLock.put(type, arr);
                }

                if (levelIndex >= arr.size()) {
                    int count = levelIndex - arr.size() + 1;

                    for(int i=0; i<count; ++i) {
                        arr.add(new WindowCraftBuild.Dependence(0, 0));
                    }
                }

                // Only non-negative counts overwrite the level, and the rate is written together
                // with its count.
                if (woodCount >= 0) {
                    arr.get(levelIndex).wood = woodCount;
                    arr.get(levelIndex).woodRate = woodRate;
                }

                if (goldCount >= 0) {
                    arr.get(levelIndex).gold = goldCount;
                    arr.get(levelIndex).goldRate = goldRate;
                }

                if (detailCount >= 0) {
                    arr.get(levelIndex).customRes.count = detailCount;
                    arr.get(levelIndex).customRes.type = ObjType.Detail;
                    arr.get(levelIndex).customResRate = detailRate;
                }

                if (metalCount >= 0) {
                    arr.get(levelIndex).customRes.count = metalCount;
                    arr.get(levelIndex).customRes.type = ObjType.Metal;
                    arr.get(levelIndex).customResRate = metalRate;
                }

                if (spec != null && specLevel > 0) {
                    arr.get(levelIndex).spec = spec;
                    arr.get(levelIndex).specLevel = specLevel;
                }

                if (chest != null) {
                    arr.get(levelIndex).chest = chest;
                }

                // All four numbers must be positive for the offer to be created.
                if (o_spec != null && o_resWood > 0 && o_resGold > 0 && o_resFood > 0 && o_count > 0) {
                    arr.get(levelIndex).offer = new WindowCraftBuild.HeroUpgradeOffer(o_spec, o_resWood, o_resFood, o_resGold, o_count);
                }

                // A lock field replaces the whole lock array of that level, even with an empty
                // one.
                if (arrLock != null) {
                    arr.get(levelIndex).lock = new Utils.Pair[arrLock.size()];
                    arrLock.toArray(arr.get(levelIndex).lock);
                }
                arr.get(levelIndex).flagExist = isExist;
            }
            
            // Flags the problem globally; type == null also covers entries without a bare type
            // field, and its message replaces the coded one.
            if (isError || type == null) {
                ErrorLockDetected = true;
                if (type == null) {
                    ErrorLockDetectedStr = "type null "+objStr;
                }
            }
        }

        // Post-processing per object type: derive missing costs, clamp negatives, add the
        // gold-storage lock, then scale.
        float Multiplier = LocationMultiplier[location];
        for (Map.Entry<ObjType, ArrayList<WindowCraftBuild.Dependence>> entry : m_mapObjLock.entrySet()) {
            // number of first levels that are not scaled by the location multiplier
            int count = 0;
            // At location 0 the first level of the listed starter types, and the first two Tower
            // levels, stay unscaled.
            if (location == 0) {
                if (entry.getKey() == ObjType.Axe || entry.getKey() == ObjType.WoodStorage || entry.getKey() == ObjType.Workbench
                  || entry.getKey() == ObjType.Pickaxe || entry.getKey() == ObjType.GoldStorage || entry.getKey() == ObjType.House
                  || entry.getKey() == ObjType.Backpack)
                    count = 1;
                if(entry.getKey() == ObjType.Tower)
                    count = 2;
            }

            ArrayList<WindowCraftBuild.Dependence> arr = entry.getValue();

            // Only trims spare capacity; the contents are unchanged.
            arr.trimToSize();

            // Walking levels from last to first, any level with a positive rate fills each later
            // level whose cost is -1 or less from the level before it; the fill goes forward, so
            // it chains: wood 100 at rate 1.5 followed by two unset levels gives 150 and then 225,
            // truncated to int.
            for(int i=arr.size()-1; i >=0; --i) {

                WindowCraftBuild.Dependence d = arr.get(i);

                float rate = d.woodRate;

                if (rate > 0) {
                    final float coef = rate;
                    for(int j=i+1; j < arr.size(); ++j) {

                        final float coef1 = coef;
                        WindowCraftBuild.Dependence d_j = arr.get(j);

                        if (d_j.wood <= -1) {

                            WindowCraftBuild.Dependence d_j_1 = arr.get(j - 1);
                            d_j.wood = (int)(d_j_1.wood * coef1);
                        }
                    }
                }

                rate = d.goldRate;

                if (rate > 0) {
                    final float coef = rate;
                    for(int j=i+1; j < arr.size(); ++j) {

                        final float coef1 = coef;
                        WindowCraftBuild.Dependence d_j = arr.get(j);

                        if (d_j.gold <= -1) {

                            WindowCraftBuild.Dependence d_j_1 = arr.get(j - 1);
                            d_j.gold = (int)(d_j_1.gold * coef1);
                        }
                    }
                }

                rate = d.customResRate;

                if (rate > 0) {
                    final float coef = rate;
                    for(int j=i+1; j < arr.size(); ++j) {

                        final float coef1 = coef;
                        WindowCraftBuild.Dependence d_j = arr.get(j);

                        if (d_j.customRes.count <= -1) {

                            WindowCraftBuild.Dependence d_j_1 = arr.get(j - 1);
                            // A derived custom resource also copies its type from the previous
                            // level.
                            d_j.customRes.type = d_j_1.customRes.type;
                            d_j.customRes.count = (int)(d_j_1.customRes.count * coef1);
                        }
                    }
                }
            }

            // Negative costs left after derivation become 0. The first level whose gold cost is
            // positive gets GoldStorage level 1 added to its locks, once per object type.
            boolean isGoldLockAdd = true;
            for(int i=0; i < arr.size(); ++i) {
                WindowCraftBuild.Dependence d = arr.get(i);

                if (d.wood < 0) d.wood = 0;
                if (d.gold < 0) d.gold = 0;
                if (d.customRes.count < 0) d.customRes.count = 0;

                if (d.gold > 0 && isGoldLockAdd) {

                    isGoldLockAdd = false;

                    // Arrays.asList wraps the current lock array, so that array must be non-null
                    // at this point.
                    ArrayList<Utils.Pair> arrLock = new ArrayList<>(Arrays.asList(d.lock));

                    arrLock.add(new Utils.Pair<>(ObjType.GoldStorage, 1));

                    d.lock = new Utils.Pair[arrLock.size()];

                    arrLock.toArray(d.lock);
                }
            }

            {
                // Compound assignment on int fields truncates: wood 150 at multiplier 1.4 becomes
                // 210, and gold 7 becomes 9.
                for (int i_res = count; i_res < arr.size(); ++i_res) {
                    WindowCraftBuild.Dependence d = arr.get(i_res);
                    d.wood *= Multiplier;
                    d.gold *= Multiplier;
                    d.customRes.count *= Multiplier;
                }
            }
        }

        // Records per type the one-based level of the last Dependence flagged cmd:exist; types
        // without any flag get no entry.
        getObjExist().clear();

        for (Map.Entry<ObjType, ArrayList<WindowCraftBuild.Dependence>> entry : m_mapObjLock.entrySet()) {
            ArrayList<WindowCraftBuild.Dependence> arr = entry.getValue();
            if (arr == null) continue;
            int level = 1;
            for(WindowCraftBuild.Dependence d: arr) {
                if (d.flagExist) {
                    getObjExist().put(entry.getKey(), level);
                }
                level++;
            }
        }

        // Hero descriptors are rebuilt from drop_list with the fields char_variant, location and
        // lock; fields that do not split into exactly two parts are skipped.
        units.m_mapHeroDescr.clear();

        str = onClose.getString("drop_list");
        str = str.replace(" ", "").replace("\t", "").replace("\r\n", "").replace("\n", "");
        String[] arrHeroStr = str.split("\\|");
        for (String heroStr : arrHeroStr) {
            if (heroStr.length() < 5) continue;
            String[] arrStr = heroStr.split(";");

            ArrayList<Utils.Pair<ObjType, Integer>> arrLock = null;
            boolean isError = false;
            int variant = 0;
            int heroLocation = 0;

            for (String s : arrStr) {
                String[] arrStr2 = s.split(":");
                if (arrStr2.length != 2) continue;

                if (arrStr2[0].equals("char_variant")) {
                    variant = Utils.parseInt(arrStr2[1]);
                } else if (arrStr2[0].equals("location")) {
                    heroLocation = Utils.parseInt(arrStr2[1]);
                } else if (arrStr2[0].equals("lock")) {
                    String[] arrLockStr = arrStr2[1].split(",");
                    // An even count is required, which zero pairs satisfy; an odd count sets error
                    // 18.
                    if (arrLockStr.length % 2 == 0) {
                        arrLock = new ArrayList<>();
                        for (int i = 0; i < arrLockStr.length; i += 2) {
                            ObjType t;
                            try {
                                t = ObjType.valueOf(arrLockStr[i]);
                            } catch (IllegalArgumentException e) {
                                isError = true;
                                ErrorLockDetectedStr = "17 (lock) " + heroStr;
                                break;
                            }
                            int l = Utils.parseInt(arrLockStr[i + 1]);

                            arrLock.add(new Utils.Pair<>(t, l));
                        }
                    } else {
                        isError = true;
                        ErrorLockDetectedStr = "18 (lock) " + heroStr;
                    }
                }
            }

            // A descriptor needs a variant above 0 and no lock error; otherwise the error flag is
            // set and message 19 replaces any earlier message. A later entry for the same variant
            // replaces the earlier one but keeps its position in the LinkedHashMap.
            if (!isError && variant > 0) {
                units.m_mapHeroDescr.put(variant, new HeroDescr(variant, heroLocation, arrLock));
            } else {
                ErrorLockDetected = true;
                ErrorLockDetectedStr = "19 (variant)";
            }
        }
    }

    /**
     * Set by initLock on parse problems; the string holds the most recent coded message.
     */
    public static boolean ErrorLockDetected = false;
    public static String ErrorLockDetectedStr = "";

    /**
     * Typed key-value properties of one object, filled by loadObjProp.
     */
    public static class ObjProperty {
        private enum Type {
            Int,
            Float,
            Str,
            Res
        }

        private static class Property {
            Type type;
            Object value;

            /**
             * The key suffix chooses the type and is stripped: speed_f with 1.5 is stored under
             * speed as Float 1.5. Keys without an _i, _f, _s or _r suffix return null and are
             * dropped by addProperty.
             */
            String fromString(String key, String value) {
                if (key.endsWith("_i")) {
                    type = Type.Int;
                    this.value = Utils.parseInt(value);
                    return key.substring(0, key.length() - 2);
                } else if (key.endsWith("_f")) {
                    type = Type.Float;
                    this.value = Utils.parseFloat(value);
                    return key.substring(0, key.length() - 2);
                } else if (key.endsWith("_s")) {
                    type = Type.Str;
                    this.value = value;
                    return key.substring(0, key.length() - 2);
                } else if (key.endsWith("_r")) {
                    type = Type.Res;
                    this.value = new Resource(value);
                    return key.substring(0, key.length() - 2);
                }
                return null;
            }
        }

        private int m_objId;
        private Map<String, Property> m_mapProp = new HashMap<>();

        /**
         * A later property with the same stripped name replaces the earlier one, even when its
         * type differs.
         */
        public void addProperty(String key, String value) {
            Property prop = new Property();
            key = prop.fromString(key, value);
            if (key != null) {
                m_mapProp.put(key, prop);
            }
        }

        public void setId(int id) {
            m_objId = id;
        }

        /**
         * Each getter returns null when the name is missing or was stored with a different type.
         */
        public Float getF(String key) {
            Property prop = m_mapProp.get(key);
            if (prop != null && prop.type == Type.Float) {
                return (Float) prop.value;
            }
            return null;
        }

        public Integer getI(String key) {
            Property prop = m_mapProp.get(key);
            if (prop != null && prop.type == Type.Int) {
                return (Integer) prop.value;
            }
            return null;
        }

        public String getS(String key) {
            Property prop = m_mapProp.get(key);
            if (prop != null && prop.type == Type.Str) {
                return (String) prop.value;
            }
            return null;
        }

        public Resource getR(String key) {
            Property prop = m_mapProp.get(key);
            if (prop != null && prop.type == Type.Res) {
                return (Resource) prop.value;
            }
            return null;
        }
    }

    /**
     * Keyed by object id; loadObjProp clears and refills it, and the getObjProp helpers read it.
     */
    private static final Map<Integer, ObjProperty> m_mapObjProp = new HashMap<>();

    /**
     * Parses a config string of '|'-separated entries whose ';'-separated key:value fields include
     * id; entries without an id above 0 are dropped, and a later entry with the same id replaces
     * the earlier one. The map is cleared before parsing, so properties from earlier loads do not
     * survive.
     */
    public static void loadObjProp(String name) {
        Menu.RemoteConfigCallback onClose = Customization.getConfig();
        String str = onClose.getString(name);

        str = str.replace(" ", "").replace("\t", "").replace("\r\n", "").replace("\n", "");
        String[] arrObjStr = str.split("\\|");

        m_mapObjProp.clear();

        for(String objStr: arrObjStr) {
            if (objStr.length() < 5) continue;
            String[] arrStr = objStr.split(";");

            ObjProperty prop = new ObjProperty();

            int id = -1;

            for(String s: arrStr) {
                String[] arrStr2 = s.split(":");

                if (arrStr2.length == 2) {
                    String str1 = arrStr2[0];
                    String str2 = arrStr2[1];

                    if (str1.equals("id")) {
                        id = Utils.parseInt(str2);
                    } else {
                        prop.addProperty(str1, str2);
                    }
                }
            }

            if (id > 0) {
                prop.setId(id);
                m_mapObjProp.put(id, prop);
            }
        }
    }

    /**
     * Forces a recount, then advances and returns the cached index: if locations 0 and 1 are
     * complete and 2 has no data, the recount gives 2 and the method returns 3, which stays cached
     * until the cache is reset.
     */
    public static int levelComplete() {
        getLevelIndex(true);

        return ++m_levelIndex;
    }

    public static int getLevelIndex() {
        return getLevelIndex(false);
    }

    /**
     * The first slot from 0 through LevelCount that has no data or is not complete gives the
     * index, capped at LevelCount - 1, so slot 5 maps to 4. The result stays cached until
     * resetCache is true or create or dispose runs.
     */
    public static int getLevelIndex(boolean resetCache) {

        if (resetCache) {
            m_levelIndex = -1;
        }

        if (m_levelIndex == -1) {
            m_levelIndex = 0;

            for(int i = 0; i <= Const.LevelCount; ++i) {

                GameStateStorage.Data data = GameStateStorage.load(UnitInfo.getLocationData(i));

                if (data != null && !data.m_levelIsComplete) {
                    m_levelIndex = i;
                    break;
                } else if (data == null) {
                    m_levelIndex = i;
                    break;
                }
            }

            if (m_levelIndex >= Const.LevelCount) {
                m_levelIndex = Const.LevelCount-1;
            }
        }

        return m_levelIndex;
    }

    /**
     * Passing null throws NullPointerException from the switch; a value without a case gets the
     * fallback colour.
     */
    public static Color specToColor(Specialization type) {
        switch (type) {
            case Dexterous: return Color.valueOf("#DDD073");
            case Lumberjack: return Color.valueOf("#B28272");
            case Miner: return Color.valueOf("#9397B1");
            case Builder: return Color.valueOf("#A589C9");
            case Fisher: return Color.valueOf("#74AFC8");
            case Smith: return Color.valueOf("#A3896C");
            case FoodPicker: return Color.valueOf("#78CC8E");
            case TribalLeader: return Color.valueOf("#CE6969");
            case WoolHarvester: return Color.valueOf("#A38C6C");
            case Hunter: return Color.valueOf("#C1DE66");
        }

        return Color.valueOf("#6063d9");
    }

    /**
     * Unlike specToColor, null is handled here and gives an empty string.
     */
    public static String specToStr(Specialization type) {
        if (type == null) return "";
        switch (type) {
            case Dexterous: return TR.get(TRKey.StrSpecMoveSpeed);
            case Lumberjack: return TR.get(TRKey.StrSpecWoodMiningSpeed);
            case Miner: return TR.get(TRKey.StrSpecGoldMiningSpeed);
            case Builder: return TR.get(TRKey.StrSpecCraftingSpeed);
            case Fisher: return TR.get(TRKey.StrSpecFishingSpeed);
            case Smith: return TR.get(TRKey.StrSpecDetailsSpeed);
            case FoodPicker: return TR.get(TRKey.StrSpecGatheringSpeed);
            case TribalLeader: return TR.get(TRKey.StrSpecTribalLeader);
            case WoolHarvester: return TR.get(TRKey.StrSpecWoolHarvester);
            case Hunter: return TR.get(TRKey.StrSpecHunter);
        }
        throw new IllegalStateException("Unexpected value: " + type);
    }

    /**
     * setLevel maps Common, Rare, Epic and Legends to separate config keys; Opened falls back to
     * the common key.
     */
    public enum CharacterType {
        Opened,
        Common,
        Rare,
        Epic,
        Legends
    }

    /**
     * Selects the list returned by Units.getVariantList; All has no case there and gets the full
     * list.
     */
    public enum CharacterPlace {
        All,
        RouletteAll,
        RouletteCommon,
        RouletteRare,
        RouletteEpic,
        RouletteLegen,
        Shop,
        Characters,
        PurchasedCharacters,
        CharactersWithoutDropList,
        RewardStack,
    }

    /**
     * Ordinals feed QuestLocation spec keys and names are parsed by valueOf in initLock, so both
     * order and names are part of stored and configured data.
     */
    public enum Specialization {
        Dexterous,
        Lumberjack,
        Miner,
        Builder,
        Fisher,
        Smith,
        FoodPicker,
        TribalLeader,
        WoolHarvester,
        Hunter,
    }
}
