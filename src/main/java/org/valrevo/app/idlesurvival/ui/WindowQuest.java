/*
 * Builds a quest window with daily, weekly and location tabs, each a HeaderPanel above a
 * UiScrollPanel of rows. Daily and weekly quests are drawn at random from grouped tasks, with
 * targets read from remote config. Those rows and each header's progress are stored as delimited
 * strings in Const.UnitInfo under keys that end in the current level, and load() decides for each
 * period whether to draw new quests or restore the stored ones. Game code reports progress through
 * addPart(), and claiming a finished quest adds points to its header, which unlock chest buttons
 * at even steps. Location quests are rebuilt from the map passed to updateList(), and claimed
 * location rows fade and collapse through a removal sequence run from the panel's draw().
 * checkReady() turns claimable rows into tab badges and the outer quest button's notify count.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.SoundHelper;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiAnimation;
import org.valrevo.utils.ui.UiAnimationType;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiEmptyImage;
import org.valrevo.utils.ui.UiImageAnimation;
import org.valrevo.utils.ui.UiLabel;
import org.valrevo.utils.ui.UiTextButton;
import org.valrevo.utils.ui.UiTextImage;

@SuppressWarnings("SpellCheckingInspection")
public class WindowQuest extends UiWindows2 implements Customization.ChangeLevelCallback, WindowCraftBuild.QuestCallback {

    /**
     * Keys in the Const.UnitInfo store. Every use appends "_" and the value of
     * Customization.getDefaultRes(), so each level keeps its own time stamps, day or week stamps
     * and quest strings for the daily, weekly and location lists.
     */
    private final static String QUEST_DAILY_LAST_TIME = "Quest_v2_1";
    private final static String QUEST_DAILY_LAST_DAY = "Quest_v2_2";
    private final static String QUEST_WEEKLY_LAST_TIME = "Quest_v2_3";
    private final static String QUEST_WEEKLY_LAST_WEEK = "Quest_v2_4";
    private final static String QUEST_DAILY = "Quest_v2_5";
    private final static String QUEST_WEEKLY = "Quest_v2_6";
    private final static String QUEST_LOCATION = "Quest_v2_7";

    /**
     * Number of quests drawn per daily or weekly batch. Each pick removes its whole task group
     * from the pool, and m_taskGroup defines six groups (0 to 5), so six picks use up the pool
     * exactly. A larger value would call generateQuest() with an empty pool.
     */
    private final static int QUEST_PRELOAD_COUNT = 6;
    /**
     * Running counter shared by all three HeaderPanels; each chest id is the counter plus 56.
     * Panels are built daily, weekly, location, with five, five and six chests, so the ids come
     * out 56–60, 61–65 and 66–71. These ids key m_mapChestView and are passed to the game menu's
     * reward calls.
     */
    private int m_chestGlobalId = 0;

    /**
     * Atlas region of one quest row background. Its size sets each Quest's aspect ratio, the
     * panels' getImageBg() used for window layout, and getWidthRate().
     */
    private final static String itemBgName = "ui_quest_unit_bg";

    /**
     * Set at the end of load(); until then saveQuests() returns without writing, so the stored
     * lists are not replaced by the empty panels that exist right after construction.
     */
    private boolean m_flagValid = false;
    /**
     * Outer quest button passed in by the caller. checkReady() sets its notify count and
     * checkNotify() reads it to choose a tab.
     */
    private final UiButton m_questButton;

    /**
     * Chest id to view, filled by each HeaderPanel constructor; reopenChest() and
     * changeRewardAvailable() look chests up here.
     */
    private final Map<Integer, ChestView> m_mapChestView;

    private final HeaderPanel m_headerPanelDaily;
    private final HeaderPanel m_headerPanelWeekly;
    private final HeaderPanel m_headerPanelLocation;
    private final UiScrollPanel m_panelDaily;
    private final UiScrollPanel m_panelWeekly;
    private final UiScrollPanel m_panelLocation;

    private final UiButton m_tabBut1;
    private final UiButton m_tabBut2;
    private final UiButton m_tabBut3;

    /**
     * Group number for each daily or weekly task. generateQuest() removes every task in the picked
     * task's group, so one list never holds two tasks of the same group. Tasks missing here (the
     * three Location ones) are dropped from the pool by validateTask(). Example: picking GetOre
     * removes GetFood, GetWood, GetGold and GetOre.
     */
    private final Map<Task, Integer> m_taskGroup = new HashMap<Task, Integer>() {{
        put(Task.GetFood, 0);
        put(Task.GetWood, 0);
        put(Task.GetGold, 0);
        put(Task.GetOre, 0);
        put(Task.GetUpgradeBuilding, 1);
        put(Task.GetMGWoodcutter, 2);
        put(Task.GetMGFisherman, 2);
        put(Task.GetMarketExchange, 3);
        put(Task.GetShopBuy, 3);
        put(Task.GetUpgradeCharacter, 4);
        put(Task.GetUpgradeTool, 4);
        put(Task.GetAds, 5);
        put(Task.GetObjects, 5);
    }};

    /**
     * Selects which header layout, chest rewards and tab a panel or quest belongs to; the name is
     * also sent with quest events.
     */
    public enum HeaderType {
        Daily,
        Weekly,
        Location
    }

    /**
     * Ordinals are written by Quest.save() and read back by index in load(), so reordering or
     * inserting constants changes what stored quests decode to. The first thirteen constants are
     * drawn for daily and weekly lists; LocationBuild, LocationSpec and LocationTool only come
     * from updateList().
     */
    public enum Task {
        GetFood,
        GetWood,
        GetGold,
        GetOre,
        GetUpgradeBuilding,
        GetMGWoodcutter,
        GetMGFisherman,
        GetMarketExchange,
        GetShopBuy,
        GetUpgradeCharacter,
        GetUpgradeTool,
        GetAds,
        GetObjects,

        LocationBuild,
        LocationSpec,
        LocationTool
    }

    /**
     * Ordinals are stored by Quest.save() and restored by index in load(), so the order must stay
     * fixed. Daily and weekly quests always give StoneTablet; location quests give Gem or Airdrop.
     */
    public enum TypeReward {
        Airdrop,
        Gem,
        ChestsBig,
        ChestsPremium,
        ChestsNewbie,
        ChestsBuilder,
        ChestsDexterous,
        ChestsFisherman,
        ChestsFoodpicker,
        ChestsMiner,
        ChestsWoodcutter,
        Ticket,

        StoneTablet
    }

    /**
     * One quest row: a stack of a sizing image, the row background and a content table with icon,
     * text, progress bar and a reward cell. Progress is m_taskCountCurrent against m_taskCount,
     * and readiness is held inverted in m_disableButton. Location quests (m_flagLocQuest) have no
     * progress bar; updateList() sets their readiness through setReady(), and their claim button
     * is checkable and shows StrJump text while unfinished.
     */
    private class Quest extends ItemAbstract {
        private final Task m_task;
        private final int m_taskCount;

        private final TypeReward m_reward;
        private final int m_rewardCount;

        private final UiTextButton m_butAction;
        private final UiRewardView m_rewardView;

        private final Image m_imageBg;
        private final Image m_imageIcon;

        private final UiLabel m_label;
        private final org.valrevo.utils.ui.UiProgressBar m_progressBar;
        private final Table m_tableReward;

        private final UiImageAnimation m_imageComplete;

        private final UiEmptyImage m_imageBgEmpty;

        private final String m_taskText;

        private final HeaderType m_type;

        /**
         * Current progress, clamped to m_taskCount by setCount().
         */
        private int m_taskCountCurrent;

        /**
         * True while the quest is unfinished; isReady() and isNotReady() combine it with m_used.
         */
        private boolean m_disableButton;
        private final Const.ObjType m_objType;
        private final Const.Specialization m_specialization;
        private final int m_level;
        /**
         * Identifier of a location quest, saved as the seventh field and used by
         * loadQuestsLocation() to restore claimed flags; 0 for daily and weekly quests.
         */
        private final int m_key;

        /**
         * Set by the constructor for the three Location tasks; it switches layout, button style,
         * click handling and the events sent.
         */
        private boolean m_flagLocQuest;
        /**
         * Whether the reward has been claimed. A claimed quest is never ready again and shows the
         * check animation in place of the reward and button.
         */
        private boolean m_used;

        /**
         * Builds a fresh daily or weekly quest with no progress, no location object or
         * specialization, and key 0.
         */
        public Quest(Task type, int taskCount, TypeReward rewardType, int rewardCount, HeaderPanel headerPanel, HeaderType headerType) {
            this(type, taskCount, rewardType, rewardCount, false, 0, headerPanel, headerType);
        }

        public Quest(Task type, int taskCount, TypeReward rewardType, int rewardCount, boolean used, int taskCountCurrent, HeaderPanel headerPanel, HeaderType headerType) {
            this(type, taskCount, rewardType, rewardCount, false, 0, null, null, 0, 0, headerPanel, headerType);
        }

        /**
         * Full constructor. objType, specialization and level are read only for Location tasks, to
         * choose the icon and text.
         */
        public Quest(Task type, int taskCount, TypeReward rewardType, int rewardCount, boolean used, int taskCountCurrent, Const.ObjType objType, Const.Specialization specialization, int level, int key, HeaderPanel headerPanel, HeaderType headerType) {
            super(headerPanel);

            m_type = headerType;
            m_disableButton = false;
            m_objType = objType;
            m_specialization = specialization;
            m_level = level;
            m_key = key;

            m_task = type;
            m_taskCount = taskCount;
            m_reward = rewardType;
            m_rewardCount = rewardCount;
            m_flagLocQuest = false;
            String iconName;
            // Level index used to choose gold and ore variants. With index 2, GetGold loads the
            // icon "ui_gold_icon_medium2" and the key StrQuestsGetGold2; Enum.valueOf throws
            // IllegalArgumentException if that TRKey constant does not exist.
            int i = Customization.getDefaultRes();

            switch (type) {
                case GetWood:
                    iconName = "ui_wood_icon_medium";
                    m_taskText = TR.get(Customization.TRKey.StrQuestsGetWood);
                    break;
                case GetFood:
                    iconName = "ui_food_icon_medium";
                    m_taskText = TR.get(Customization.TRKey.StrQuestsGetFood);
                    break;
                case GetGold:
                    iconName = "ui_gold_icon_medium" + i;
                    m_taskText = TR.get(Customization.TRKey.valueOf("StrQuestsGetGold" + i));
                    break;
                case GetOre:
                    iconName = "ui_ore_icon_medium" + i;
                    m_taskText = TR.get(Customization.TRKey.valueOf("StrQuestsGetOre" + i));
                    break;
                case GetUpgradeBuilding:
                    iconName = "ui_quest_icon_upgrade_build";
                    m_taskText = TR.get(Customization.TRKey.StrQuestsGetUpgradeBuilding);
                    break;
                case GetUpgradeCharacter:
                    iconName = "ui_quest_icon_upgrade_character";
                    m_taskText = TR.get(Customization.TRKey.StrQuestsGetUpgradeCharacter);
                    break;
                case GetUpgradeTool:
                    iconName = "ui_quest_icon_upgrade_tool";
                    m_taskText = TR.get(Customization.TRKey.StrQuestsGetUpgradeTool);
                    break;
                case GetMGFisherman:
                    iconName = "ui_quest_icon_quest_mg_fish";
                    m_taskText = TR.get(Customization.TRKey.StrQuestsGetFishMG);
                    break;
                case GetMGWoodcutter:
                    iconName = "ui_quest_icon_quest_mg_score";
                    m_taskText = TR.get(Customization.TRKey.StrQuestsGetMGWoodcutter);
                    break;
                case GetAds:
                    iconName = "ui_quest_icon_quest_ads";
                    m_taskText = TR.get(Customization.TRKey.StrQuestsGetAds);
                    break;
                case GetMarketExchange:
                    iconName = "ui_quest_icon_market_exchange";
                    m_taskText = TR.get(Customization.TRKey.StrQuestsGetMarketExchange);
                    break;
                case GetShopBuy:
                    iconName = "ui_quest_icon_shop_buy";
                    m_taskText = TR.get(Customization.TRKey.StrQuestsGetShopBuy);
                    break;
                case GetObjects:
                    iconName = "ui_quest_icon_quest_find";
                    m_taskText = TR.get(Customization.TRKey.StrQuestsGetObjects);
                    break;
                // Build and tool quests use the object's own icon. Level 2 or above shows the
                // upgrade text with the object name and level; a lower level shows the craft text
                // with the object name.
                case LocationBuild:
                case LocationTool:
                    m_flagLocQuest = true;
                    iconName = Const.objToIcon(m_objType);
                    if (m_level >= 2) {
                        m_taskText = TR.get(Customization.TRKey.StrUpgrade) + ":\n" + Const.objToStr(m_objType) + " " + m_level + " " + TR.get(Customization.TRKey.StrLevel);
                    } else {
                        m_taskText = TR.get(Customization.TRKey.StrCraft) + ":\n" + Const.objToStr(m_objType);
                    }
                    break;
                case LocationSpec:
                    m_flagLocQuest = true;
                    iconName = "ui_character36";
                    m_taskText = TR.get(Customization.TRKey.StrUpgrade) + ":\n" + Const.specToStr(m_specialization) + " " + TR.get(Customization.TRKey.StrLvl) + " " + m_level;
                    break;
                // A Task constant added without a case here makes quest construction throw.
                default:
                    throw new IllegalStateException("Unexpected value: " + type);
            }

            // Location quests get a checkable style, which setReady() keeps checked while
            // unfinished; other quests get a disabled style that setReady() lifts once the target
            // is met.
            m_butAction = new UiTextButton(TR.get(Customization.TRKey.StrClaim), "ui_button_upgrade_small", "ui_button_upgrade_small_pressed", "static_ui", Const.textTitleColor, 0.6f);
            if (m_flagLocQuest) {
                m_butAction.setCheckable("ui_button_blue_small", "ui_button_blue_small_pressed");
            } else {
                m_butAction.setDisable("ui_button_upgrade_lock_small", "ui_button_upgrade_lock_small_pressed");
            }

            m_rewardView = new UiRewardView(m_reward, String.valueOf(rewardCount));

            TextureRegion region = Customization.getAtlas("static_ui").findRegion(itemBgName);
            // Invisible sizing image: the background height plus a quarter of the claim button
            // height plus 15% of the reward badge height, so both fit below the background. Its
            // height-to-width ratio becomes m_rate, which UiScrollPanel multiplies by its width
            // for the row height; a ratio of 0.3 in a 600-wide panel gives a row 180 high.
            m_imageBgEmpty = new UiEmptyImage(region.getRegionWidth(), (region.getRegionHeight() + m_butAction.getImageBg().getPrefHeight() * 0.25f + m_rewardView.getImageBg().getPrefHeight() * 0.15f), Scaling.fit);
            m_rate = m_imageBgEmpty.getPrefHeight() / m_imageBgEmpty.getPrefWidth();

            m_imageBg = new Image(region);
            m_imageBg.setScaling(Scaling.fit);

            // Stack children are layered in add order: sizing image, then background, then the
            // content table on top.
            add(m_imageBgEmpty);
            add(m_imageBg);

            Table table = new Table();

            add(table);

            m_imageIcon = new Image(Customization.getAtlas("static_ui").findRegion(iconName));
            m_imageIcon.setScaling(Scaling.fit);

            Vector2 iconSize = Utils.sizeRate(m_imageIcon, m_imageBgEmpty);

            // Location quest icons get a fixed height share of 0.5 instead of the icon's own
            // ratio.
            if (m_flagLocQuest) {
                iconSize.y = 0.5f;
            }

            // Empty first cell acts as a left margin before the icon.
            table.add().left().width(Utils.CVal.percentWidth(0.0403121f, m_imageBgEmpty));
            table.add(m_imageIcon).grow().left().width(Utils.CVal.percentWidth(0.124187f, m_imageBgEmpty)).height(Utils.CVal.percentHeight(iconSize.y, m_imageBgEmpty));

            Table tableProgressBack = new Table();
            String labelText = m_taskText;
            // A positive target is inserted into the translated text, which is used as a
            // String.format pattern. Location quests have target -1 and keep their text
            // unformatted. Locale.ENGLISH keeps the digits the same in every locale.
            if (m_taskCount > 0) {
                labelText = String.format(Locale.ENGLISH, m_taskText, m_taskCount);
            }
            m_label = new UiLabel(labelText, Const.textColor);
            // Texts longer than 24 characters and all location texts wrap, which also makes the
            // label and content cells below taller.
            boolean wrap = labelText.length() > 24 || m_flagLocQuest;

            m_label.setWrap(wrap, wrap ? 0.35f : 0.6f);
            m_label.setFontAutoSize(true);

            m_progressBar = new org.valrevo.utils.ui.UiProgressBar("ui_quest_bar_bg", "ui_quest_bar_fill_bg", "ui_quest_bar_border", "static_ui", false, false, Const.textColor, 0);

            Vector2 barSize = new Vector2(Utils.sizeRate(m_progressBar.getImageBg(), m_imageBgEmpty));
            Vector2 labelSize = Utils.sizeRate(m_imageBg, m_imageBgEmpty);

            // Location rows show only the label, at twice the bar height; other rows stack the
            // label above the progress bar.
            if (m_flagLocQuest) {
                tableProgressBack.add(m_label).grow().width(Utils.CVal.percentWidth(barSize.x, m_imageBgEmpty)).height(Utils.CVal.percentHeight(barSize.y * 2, m_imageBgEmpty));
            } else {
                tableProgressBack.add(m_label).grow().width(Utils.CVal.percentWidth(barSize.x, m_imageBgEmpty)).height(Utils.CVal.percentHeight(wrap ? barSize.y * 1.5f : barSize.y, m_imageBgEmpty));
                tableProgressBack.row();
                tableProgressBack.add(m_progressBar).grow().width(Utils.CVal.percentWidth(barSize.x, m_imageBgEmpty)).height(Utils.CVal.percentHeight(barSize.y, m_imageBgEmpty));
            }

            // The content block height is a share of the background height: 0.85 when the text
            // wraps, 0.65 when it does not.
            table.add(tableProgressBack).grow().left().width(Utils.CVal.percentWidth(barSize.x, m_imageBgEmpty)).height(Utils.CVal.percentHeight(labelSize.y * (wrap ? 0.85f : 0.65f), m_imageBgEmpty));
            m_tableReward = new Table();
            Vector2 butSize = Utils.sizeRate(m_butAction.getImageBg(), m_imageBgEmpty);
            // The reward cell spans the full row height; setUsed() fills it with either the reward
            // badge and button or the check animation.
            table.add(m_tableReward).grow().left().width(Utils.CVal.percentWidth(butSize.x, m_imageBgEmpty)).height(Utils.CVal.percentHeight(1, m_imageBgEmpty));

            // Check mark animation, idle until a claim plays "animation".
            m_imageComplete = new UiImageAnimation("quest_check", false, false, null);
            m_imageComplete.setScaling(Scaling.fit);
            m_imageComplete.start("idle", false);

            // When unfinished, only Gem or Airdrop quests with an object or specialization act:
            // they send a click action to m_callback with 3 and the object ordinal, or 5 and the
            // specialization ordinal. When finished, the reward is granted according to its type,
            // the quest is marked claimed and the badges are recomputed.
            m_butAction.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (m_flagLocQuest) {
                        // Sets checked back to "not finished" after the click, so a location
                        // button's checked state keeps matching its readiness.
                        m_butAction.setChecked(m_disableButton);
                    }

                    if (m_disableButton) {
                        if (m_reward == TypeReward.Gem || m_reward == TypeReward.Airdrop) {
                            if (m_objType != null) {
                                m_callback.action(Customization.IdElement.EWindowQuest, Element.EventType.Click, new Variant(3), new Variant(m_objType.ordinal()));
                            } else if (m_specialization != null) {
                                m_callback.action(Customization.IdElement.EWindowQuest, Element.EventType.Click, new Variant(5), new Variant(m_specialization.ordinal()));
                            }
                        }
                    } else {
                        switch (m_reward) {
                            case StoneTablet:
                                Customization.sound().playFx(SoundHelper.SoundId.SoundAbilityUpgrade);
                                // Adds the reward count to the header's points with the icon
                                // animation; those points unlock the header's chests.
                                m_headerPanel.addCurrency(rewardCount, true);
                                Customization.getA().fbQuest("", m_task.name(), m_type.name(), String.valueOf(Customization.getCurLocation()), "claimed");
                                break;
                            case Gem:
                            case Airdrop:
                                // Location claims add one point to the location header, except
                                // LocationTool quests, which add none.
                                if (m_task != Task.LocationTool)
                                    m_headerPanel.addCurrency(1);
                                // A claimed location row starts fading after a 2-second delay; the
                                // panel's draw() carries out the removal.
                                setDeleteDelay(2f);
                                Customization.get().getGameMenu().showNotifyReward(rewardCount, m_reward == TypeReward.Gem ? 39 : 41, true);

                                // Event label: the specialization name plus level if there is one,
                                // else the object name plus level, else empty.
                                String objStr = m_objType != null ? m_objType.name() + m_level : "";
                                String specStr = m_specialization != null ? m_specialization.name() + m_level : objStr;
                                Customization.getA().fbQuestLocation(specStr, m_task.name(), String.valueOf(Customization.getCurLocation()), "claimed");
                                break;
                        }

                        // setUsed() runs before checkReady() recounts. Because isReady() is false
                        // once m_used is set, the claimed row no longer counts toward the badges.
                        setUsed(true);
                        m_imageComplete.start("animation", false);

                        checkReady();

                        // A location claim may leave the main section with no unclaimed quest, so
                        // the heading and divider are checked for removal.
                        if (m_reward == TypeReward.Gem || m_reward == TypeReward.Airdrop) {
                            checkVisibleTitle();
                        }
                    }
                }
            });

            // Applies the restored progress and claimed flag. A new quest with progress 0 starts
            // with its button disabled unless its target is 0; location quests (target -1,
            // progress -2) get ready = (-1 <= -2), which is false.
            setCount(taskCountCurrent);
            setUsed(used);
        }

        /**
         * Rebuilds the reward cell: a claimed quest shows the check animation, an unclaimed one
         * shows the reward badge above the claim button.
         */
        @SuppressWarnings("SameParameterValue")
        public void setUsed(boolean e) {
            m_used = e;

            m_tableReward.clearChildren();

            if (m_used) {
                Vector2 completeSize = Utils.sizeRate(m_imageComplete, m_imageBgEmpty);
                m_tableReward.add(m_imageComplete).grow().width(Utils.CVal.percentWidth(completeSize.x, m_imageBgEmpty)).height(Utils.CVal.percentHeight(completeSize.y, m_imageBgEmpty));
            } else {
                Vector2 size = Utils.sizeRate(m_rewardView.getImageBg(), m_imageBgEmpty);
                m_tableReward.add(m_rewardView).grow().top().width(Utils.CVal.percentWidth(size.x, m_imageBgEmpty)).height(Utils.CVal.percentHeight(size.y, m_imageBgEmpty));
                m_tableReward.row();
                Vector2 butSize = Utils.sizeRate(m_butAction.getImageBg(), m_imageBgEmpty);
                m_tableReward.add(m_butAction).grow().bottom().width(Utils.CVal.percentWidth(butSize.x, m_imageBgEmpty)).height(Utils.CVal.percentHeight(butSize.y, m_imageBgEmpty));
            }
        }

        /**
         * Adds progress, and for a non-location quest sends a "completed" event only when it turns
         * from not ready to ready. Example: target 50, progress 45, addCount(10) clamps to 50 and
         * sends the event once; later calls find it already ready.
         */
        @Override
        public void addCount(int value) {
            boolean oldReady = isReady();
            setCount(m_taskCountCurrent + value);
            boolean newReady = isReady();

            if (!m_flagLocQuest && newReady != oldReady && newReady) {
                Customization.getA().fbQuest("", m_task.name(), m_type.name(), String.valueOf(Customization.getCurLocation()), "completed");
            }
        }

        @Override
        public Task getTask() {
            return m_task;
        }

        /**
         * Finished but not yet claimed; counted by readyCount() and checkReady().
         */
        public boolean isReady() {
            return !m_disableButton && !m_used;
        }

        /**
         * Unfinished and unclaimed; true for location quests until updateList() reports their
         * condition as met.
         */
        @Override
        public boolean isNotReady() {
            return m_disableButton && !m_used;
        }

        /**
         * Clamps progress at the target and updates the bar only for positive targets. Ready means
         * target <= progress, so a target of 0 is ready at once. Target 80 with progress 95 stores
         * 80 and fills the bar.
         */
        private void setCount(int value) {
            m_taskCountCurrent = value;

            if (m_taskCountCurrent >= m_taskCount) {
                m_taskCountCurrent = m_taskCount;
            }
            if (m_taskCount > 0) {
                m_progressBar.setProgress(m_taskCountCurrent, m_taskCount);
            }

            boolean ready = m_taskCount <= m_taskCountCurrent;
            setReady(ready);
        }

        /**
         * Seven ';'-terminated fields: task ordinal, target, reward ordinal, reward count, claimed
         * flag, current progress and key. A daily GetFood quest with 35 of 80 done and a reward of
         * 10 StoneTablet saves "0;80;12;10;0;35;0;". load() reads all seven fields;
         * loadQuestsLocation() reads only the claimed flag and the key.
         */
        @Override
        public String save() {
            String val = "";
            val += m_task.ordinal() + ";";
            val += m_taskCount + ";";
            val += m_reward.ordinal() + ";";
            val += m_rewardCount + ";";
            val += (m_used ? "1" : "0") + ";";
            val += m_taskCountCurrent + ";";
            val += m_key + ";";
            return val;
        }

        /**
         * A location button is checked and shows StrJump while unfinished, then is unchecked and
         * shows StrClaim. Other buttons are disabled while unfinished.
         */
        public void setReady(boolean e) {
            m_disableButton = !e;

            if (m_flagLocQuest) {
                m_butAction.setChecked(m_disableButton);
                m_butAction.setText(TR.get(m_disableButton ? Customization.TRKey.StrJump : Customization.TRKey.StrClaim));
            } else {
                m_butAction.setDisabled(m_disableButton);
            }
        }
    }

    /**
     * Base row for the panels. It holds the fade-and-collapse removal sequence in m_delete: 0
     * none, 1 fading, 2 faded (the panel swaps the row for its helper), 3 collapsing the helper.
     * Its default methods make spacer rows never ready and untouched by tasks.
     */
    private class ItemAbstract extends Stack {
        /**
         * Row height divided by width, set by subclasses; the panel multiplies it by its own
         * width.
         */
        protected float m_rate;

        protected final HeaderPanel m_headerPanel;

        protected ItemAbstract m_this;

        protected int m_delete;
        /**
         * Set once a removed row has fully collapsed; hidden rows are skipped by draw(),
         * sizeChanged() and the title check.
         */
        protected boolean m_hidden;

        private final UiAnimation m_animDelete;
        private final UiAnimation m_animDeleteProcess;

        /**
         * Spacer row the panel adds below this item. During removal it takes over the item's size
         * and then shrinks to zero, so the rows below slide up instead of jumping.
         */
        protected Table m_tableDeleteHelper;

        public ItemAbstract(HeaderPanel headerPanel) {
            m_headerPanel = headerPanel;
            m_this = this;

            m_delete = 0;
            m_hidden = false;
            // m_animDelete counts the removal delay down to 0; m_animDeleteProcess runs from 0 to
            // 1 for the fade, then again for the collapse.
            m_animDelete = new UiAnimation(0.007f, UiAnimationType.Type.Linear);
            m_animDeleteProcess = new UiAnimation(0.1f, UiAnimationType.Type.OutQuad);
            m_tableDeleteHelper = new Table();
        }

        public Task getTask() {
            return null;
        }

        public boolean isNotReady() {
            return false;
        }

        public boolean isReady() {
            return false;
        }

        public void addCount(int count) {

        }

        public float getRate() {
            return m_rate;
        }

        public String save() {
            return "";
        }

        /**
         * Called every frame by draw() and returns the state as it was before this call's changes.
         * When the delay reaches 0 the state becomes 1 and stays there while the fade runs. The
         * first call after the fade ends moves to 2 but returns 1; the next returns 2, moves to 3
         * and restarts the process animation; later calls return 3. So draw() sees 2 exactly once.
         */
        public int isDelete() {
            if (m_animDelete.update()) {
                if (m_animDelete.getValue() <= 0) {
                    m_delete = 1;
                    m_animDeleteProcess.startAnimation(0, 1);
                }
            }

            int ret = m_delete;

            if (m_delete == 2) {
                m_delete = 3;
                m_animDeleteProcess.startAnimation(0, 1);
            }

            if (m_delete == 1) {
                if (!m_animDeleteProcess.isActive()) {
                    m_delete = 2;
                }
            }

            return ret;
        }

        /**
         * A delay of 0 or less starts the fade at once; otherwise the delay counts down from the
         * given value, such as 2f.
         */
        public void setDeleteDelay(float delay) {
            if (delay <= 0) {
                m_delete = 1;
                m_animDeleteProcess.startAnimation(0, 1);
            } else {
                m_animDelete.startAnimation(delay, 0);
            }
        }

        /**
         * Advances the process animation and returns it inverted, so it falls from 1 to 0. It
         * serves as alpha while fading and as the size factor while collapsing.
         */
        public float getProcessDelete() {
            m_animDeleteProcess.update();
            return 1 - m_animDeleteProcess.getValue();
        }

        public boolean isHidden() {
            return m_hidden;
        }

        public void setHidden(boolean e) {
            m_hidden = e;
        }
    }

    /**
     * Non-quest row in the location list: either a section heading with icon and label (Main or
     * Side) or a Line divider image. It has no header panel and no task.
     */
    public class Spacer extends ItemAbstract {
        protected SpacerType m_itemType;

        public Spacer(SpacerType itemType) {
            super(null);

            m_itemType = itemType;
            String iconName = null;
            String labelString = "";

            Image itemImage;
            Vector2 iconSize;
            Table itemInside;
            UiLabel label;

            TextureRegion region = Customization.getAtlas("static_ui").findRegion("ui_shop_line");

            switch (itemType) {
                case Main:
                    iconName = "ui_quest_icon_main";
                    labelString = TR.get(Customization.TRKey.StrQuestMain);
                    break;
                case Side:
                    iconName = "ui_quest_icon_side";
                    labelString = TR.get(Customization.TRKey.StrQuestSide);
                    break;
                // A divider is just the image, and its own aspect ratio is the row rate, so
                // construction ends here.
                case Line:
                    itemImage = new Image(region);
                    itemImage.setScaling(Scaling.fit);
                    m_rate = itemImage.getPrefHeight() / itemImage.getPrefWidth();
                    add(itemImage);
                    return;
                default:
                    throw new IllegalStateException("Unexpected value: " + itemType);
            }

            itemImage = new Image(Customization.getAtlas("static_ui").findRegion(iconName));
            // The sizing image is as wide as the divider and 0.825 of the icon height (1.1 ×
            // 0.75). Its ratio is the row rate, and the icon is then drawn at 75% of its share.
            UiEmptyImage itemEmpty = new UiEmptyImage(region.getRegionWidth(), (itemImage.getPrefHeight() * 1.1f) * 0.75f, Scaling.fit);

            m_rate = itemEmpty.getPrefHeight() / itemEmpty.getPrefWidth();
            iconSize = Utils.sizeRate(itemImage, itemEmpty);
            iconSize.scl(0.75f);

            itemInside = new Table();
            itemInside.add(itemImage).grow().width(Utils.CVal.percentWidth(iconSize.x, itemEmpty)).height(Utils.CVal.percentHeight(iconSize.y, itemEmpty));
            label = new UiLabel(labelString, Const.textColor);
            label.setWrap(false, 0.48f);
            label.setAlignment(Align.left);
            label.setFontAutoSize(true);
            // The label takes whatever is left of 90% of the width after the icon.
            itemInside.add(label).grow().width(Utils.CVal.percentWidth(0.9f - iconSize.x, itemEmpty)).height(Utils.CVal.percentHeight(iconSize.y, itemEmpty));

            add(itemEmpty);
            add(itemInside);
        }
    }

    /**
     * Kinds of Spacer row; among spacers, only Line rows get a helper row below them in the panel
     * layout.
     */
    public enum SpacerType {
        Line,
        Main,
        Side
    }

    /**
     * Header above a panel: a progress bar of collected points out of m_progressValueMax, number
     * badges, and chest buttons unlocked at even steps. The location header adds a title, progress
     * text and a next-location button; daily and weekly headers show an animated icon instead.
     * Positions are given as fractions of the background image.
     */
    private class HeaderPanel extends Stack {
        private final Image m_imageBg;
        private final org.valrevo.utils.ui.UiProgressBar m_progressBar;
        private final ChestView[] m_chestView;
        private final UiTextImage[] m_textImage;
        private UiLabel m_labelTitle;
        private UiLabel m_labelProgress;
        private final UiButton m_butNextLocation;

        /**
         * Collected points. Daily and weekly headers get them from StoneTablet claims; the
         * location header gets them from location claims or setComplete().
         */
        private int m_progressValue = 0;
        /**
         * Points needed to fill the bar: 100 daily, 200 weekly, and for the location header the
         * value updateList() passes to setMax().
         */
        private int m_progressValueMax;

        private UiImageAnimation m_imageIcon;

        private final HeaderType m_type;

        public UiButton getButNextLocaton() {
            return m_butNextLocation;
        }

        /**
         * Only the location header has this label; 3 points of 7 show the StrYourProgress text
         * followed by "3/7".
         */
        private void updateTextProgress() {
            if (m_labelProgress != null) {
                m_labelProgress.setText(TR.get(Customization.TRKey.StrYourProgress) + " " + m_progressValue + "/" + m_progressValueMax);
            }
        }

        /**
         * Chooses the title for levels 0 to 3 and leaves it unchanged on any other level. For the
         * location header it also swaps in the current level's background, since the constructor
         * loaded the one for the level at that time.
         */
        private void updateTextTitle() {
            Customization.TRKey titleKey = null;
            Customization.TRKey descrKey = null;

            switch (Customization.getDefaultRes()) {
                case 0:
                    titleKey = Customization.TRKey.StrLocationTitle_0;
                    descrKey = Customization.TRKey.StrLocationDescr_0;
                    break;
                case 1:
                    titleKey = Customization.TRKey.StrLocationTitle_1;
                    descrKey = Customization.TRKey.StrLocationDescr_1;
                    break;
                case 2:
                    titleKey = Customization.TRKey.StrLocationTitle_2;
                    descrKey = Customization.TRKey.StrLocationDescr_2;
                    break;
                case 3:
                    titleKey = Customization.TRKey.StrLocationTitle_3;
                    descrKey = Customization.TRKey.StrLocationDescr_3;
                    break;
            }

            if (titleKey != null && m_labelTitle != null) {
                m_labelTitle.setText(TR.get(titleKey));

                if (m_type == HeaderType.Location) {
                    String bgName = "ui_quest_location" + Customization.getDefaultRes();
                    m_imageBg.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion(bgName)));
                }
            }
        }

        /**
         * Badges show even steps of the maximum, with the last one forced to the maximum. Daily:
         * 100/5 gives 20, 40, 60, 80, 100. Location with maximum 7 and six badges: step
         * round(1.17) = 1 gives 1 to 5, then 7.
         */
        private void updateText() {
            int step = Math.round(m_progressValueMax / (float) m_textImage.length);

            for (int i = 0; i < m_textImage.length; i++) {
                m_textImage[i].setText((i + 1) * step);
            }

            m_textImage[m_textImage.length - 1].setText(m_progressValueMax);
        }

        /**
         * addCurrency(0) runs before the chests are reset, so any chest it marks as ready is set
         * back to state 1.
         */
        public void reset() {
            m_progressValue = 0;

            addCurrency(0);

            for (ChestView chestView : m_chestView) {
                chestView.reset();
            }

            updateTextTitle();
        }

        /**
         * Never below 1, so the bar fraction in addCurrency() never divides by zero.
         */
        public void setMax(int val) {
            m_progressValueMax = Math.max(1, val);
            updateText();
            updateTextProgress();
        }

        public void addCurrency(int value) {
            addCurrency(value, false);
        }

        /**
         * Uses the same step as the badges: every chest except the last is ready once points reach
         * (index + 1) × step, and the last only at the full maximum. Daily at 45 points: chests 0
         * and 1 (20 and 40) unlock, chest 2 waits for 60 and the last for 100.
         * ChestView.setReady() acts only in state 1, so repeat calls leave opened chests alone.
         */
        public void addCurrency(int value, boolean animation) {
            m_progressValue += value;
            m_progressBar.setProgress(m_progressValue / (float) m_progressValueMax);

            int step = Math.round(m_progressValueMax / (float) m_textImage.length);
            for (int i = 0; i < m_chestView.length; i++) {
                if (i == m_chestView.length - 1) {
                    if (m_progressValue >= m_progressValueMax) {
                        m_chestView[i].setReady();
                    }
                } else if ((i + 1) * step <= m_progressValue) {
                    m_chestView[i].setReady();
                }
            }

            if (animation && m_imageIcon != null) {
                m_imageIcon.start("animation", false);
            }

            updateTextProgress();
        }

        /**
         * Format "points|state<state<...<", for example "45|7<3<1<1<1<". UiScrollPanel appends it
         * after ">".
         */
        public String save() {
            StringBuilder builder = new StringBuilder();
            builder.append(m_progressValue);
            builder.append("|");
            for (ChestView chestView : m_chestView) {
                builder.append(chestView.save());
                builder.append("<");
            }
            return builder.toString();
        }

        /**
         * Without both parts the points stay as they were; states beyond the chest count are
         * ignored. addCurrency(0) then redraws the bar and unlocks chests whose threshold the
         * loaded points already meet.
         */
        public void load(String data) {
            String[] mainArr = data.split("\\|");

            if (mainArr.length >= 2) {
                m_progressValue = Utils.parseInt(mainArr[0]);

                String[] arr = mainArr[1].split("<");
                for (int i = 0; i < arr.length; i++) {
                    if (i >= m_chestView.length) break;
                    m_chestView[i].load(arr[i]);
                }
            }
            addCurrency(0);
        }

        public Image getImageBg() {
            return m_imageBg;
        }

        /**
         * The Vector2 tables are centres given as fractions of background width and height.
         * textPos, chestPos and chestRewards hold one entry per chest, and the arrays below are
         * sized from textPos. Each reward is a (type, amount) pair handed to ChestView.
         */
        @SuppressWarnings("SameParameterValue")
        public HeaderPanel(HeaderType type) {
            m_type = type;

            String bgName;
            String borderProgress;
            Vector2[] chestPos;
            Vector2[] textPos;
            Vector2 titlePos;
            Utils.Pair<Integer, Integer>[][] chestRewards;

            if (type == HeaderType.Location) {
                // Starts at 1; updateList() sets the maximum through setMax().
                m_progressValueMax = 1;
                bgName = "ui_quest_location" + Customization.getDefaultRes();
                borderProgress = "ui_quest_bar_location_border";
                titlePos = new Vector2(0.37917f, 0.811427f);
                textPos = new Vector2[]{
                        new Vector2(0.154491f, 0.885204f),
                        new Vector2(0.266467f, 0.885204f),
                        new Vector2(0.380240f, 0.885204f),
                        new Vector2(0.490419f, 0.888039f),
                        new Vector2(0.601796f, 0.885204f),
                        new Vector2(0.712874f, 0.885204f)
                };

                chestPos = new Vector2[]{
                        new Vector2(0.155988f, 0.549320f),
                        new Vector2(0.268563f, 0.549320f),
                        new Vector2(0.380838f, 0.549320f),
                        new Vector2(0.491916f, 0.549320f),
                        new Vector2(0.603293f, 0.549320f),
                        new Vector2(0.711677f, 0.549320f),
                };

                chestRewards = new Utils.Pair[][]{
                        {new Utils.Pair<>(39, 40)},
                        {new Utils.Pair<>(39, 40)},
                        {new Utils.Pair<>(39, 40)},
                        {new Utils.Pair<>(39, 40)},
                        {new Utils.Pair<>(39, 40)},
                        {new Utils.Pair<>(45, 1)},
                };
            } else {
                m_progressValueMax = m_type == HeaderType.Daily ? 100 : 200;
                bgName = m_type == HeaderType.Daily ? "ui_quest_daily" : "ui_quest_daily";
                borderProgress = m_type == HeaderType.Daily ? "ui_quest_bar_daily_border" : "ui_quest_bar_daily_border";
                titlePos = new Vector2(0.555988f, 0.736585f);
                textPos = new Vector2[]{
                        new Vector2(0.353892f, 0.842683f),
                        new Vector2(0.488024f, 0.842683f),
                        new Vector2(0.622754f, 0.842683f),
                        new Vector2(0.756886f, 0.842683f),
                        new Vector2(0.891018f, 0.842683f)
                };

                chestPos = new Vector2[]{
                        new Vector2(0.354790f, 0.360976f),
                        new Vector2(0.488024f, 0.360976f),
                        new Vector2(0.622455f, 0.360976f),
                        new Vector2(0.754790f, 0.360976f),
                        new Vector2(0.885329f, 0.360976f),
                };

                if (m_type == HeaderType.Daily) {
                    chestRewards = new Utils.Pair[][]{
                            {new Utils.Pair<>(39, 5)},
                            {new Utils.Pair<>(39, 5)},
                            {new Utils.Pair<>(39, 10)},
                            {new Utils.Pair<>(39, 15)},
                            {new Utils.Pair<>(39, 15)},
                    };
                } else {
                    chestRewards = new Utils.Pair[][]{
                            {new Utils.Pair<>(39, 30)},
                            {new Utils.Pair<>(39, 30)},
                            {new Utils.Pair<>(39, 30)},
                            {new Utils.Pair<>(39, 30)},
                            {new Utils.Pair<>(39, 30)},
                    };
                }
            }

            m_imageBg = new Image(Customization.getAtlas("static_ui").findRegion(bgName));
            m_imageBg.setScaling(Scaling.fit);
            m_progressBar = new org.valrevo.utils.ui.UiProgressBar("ui_quest_bar_header_bg", "ui_quest_bar_header_fill", borderProgress, "static_ui", false, true);
            Vector2 barImgSize = Utils.sizeRate(m_progressBar.getImageBg(), m_imageBg);

            Table tablePosBar = new Table();
            // The padding puts the bar's centre at titlePos: left pad = x − half the bar width,
            // top pad = y − half the bar height.
            tablePosBar.add(m_progressBar).grow().top().left().
                    padLeft(Utils.CVal.percentWidth(titlePos.x - (barImgSize.x * 0.5f), m_imageBg)).
                    padTop(Utils.CVal.percentHeight(titlePos.y - (barImgSize.y * 0.5f), m_imageBg)).
                    width(Utils.CVal.percentWidth(barImgSize.x, m_imageBg)).
                    height(Utils.CVal.percentHeight(barImgSize.y, m_imageBg));

            add(m_imageBg);
            add(tablePosBar);

            // Chest and badge arrays share the length of textPos: six for the location header and
            // five for the others.
            m_chestView = new ChestView[textPos.length];
            m_textImage = new UiTextImage[textPos.length];

            for (int i = 0; i < m_textImage.length; i++) {
                m_textImage[i] = new UiTextImage("ui_quest_bar_number", true);

                Vector2 shildImgSize = Utils.sizeRate(m_textImage[i].getImageBg(), m_imageBg);
                Table tablePosShild = new Table();
                tablePosShild.add(m_textImage[i]).grow().top().left().
                        padLeft(Utils.CVal.percentWidth(textPos[i].x - (shildImgSize.x * 0.5f), m_imageBg)).
                        padTop(Utils.CVal.percentHeight(textPos[i].y - (shildImgSize.y * 0.5f), m_imageBg)).
                        width(Utils.CVal.percentWidth(shildImgSize.x, m_imageBg)).
                        height(Utils.CVal.percentHeight(shildImgSize.y, m_imageBg));

                add(tablePosShild);

                // Ids are unique across all headers because the counter belongs to the window;
                // m_mapChestView must already exist when this runs.
                int chestId = m_chestGlobalId++ + 56;
                m_chestView[i] = new ChestView(chestRewards[i], chestId, i, m_type);
                m_mapChestView.put(chestId, m_chestView[i]);

                Vector2 chestImgSize = Utils.sizeRate(m_chestView[i].getImageBg(), m_imageBg);
                Table tablePosChest = new Table();
                tablePosChest.add(m_chestView[i]).grow().top().left().
                        padLeft(Utils.CVal.percentWidth(chestPos[i].x - (chestImgSize.x * 0.5f), m_imageBg)).
                        padTop(Utils.CVal.percentHeight(chestPos[i].y - (chestImgSize.y * 0.5f), m_imageBg)).
                        width(Utils.CVal.percentWidth(chestImgSize.x, m_imageBg)).
                        height(Utils.CVal.percentHeight(chestImgSize.y, m_imageBg));
                add(tablePosChest);
            }

            // Title, progress text, next-location label and button exist only in the location
            // header. m_labelTitle and m_labelProgress stay null in the others, which is why the
            // text updaters check them.
            if (m_type == HeaderType.Location) {
                m_labelTitle = new UiLabel("", Const.textTitleColor);
                m_labelTitle.setFontAutoSize(true);

                Table tableFieldTitle = new Table();
                tableFieldTitle.add(m_labelTitle).grow().top().left().padLeft(Utils.CVal.percentWidth(0.057485f, m_imageBg)).padTop(Utils.CVal.percentHeight(0.0153061f, m_imageBg)).width(Utils.CVal.percentWidth(0.461677f, m_imageBg)).height(Utils.CVal.percentHeight(0.171769f, m_imageBg));
                add(tableFieldTitle);

                m_labelProgress = new UiLabel(TR.get(Customization.TRKey.StrYourProgress), Const.textColor);
                m_labelProgress.setAlignment(Align.left);
                m_labelProgress.setFontAutoSize(true);

                Table tableFieldProgress = new Table();
                tableFieldProgress.add(m_labelProgress).grow().top().left().padLeft(Utils.CVal.percentWidth(0.0419162f, m_imageBg)).padTop(Utils.CVal.percentHeight(0.256803f, m_imageBg)).width(Utils.CVal.percentWidth(0.629341f, m_imageBg)).height(Utils.CVal.percentHeight(0.137755f, m_imageBg));
                add(tableFieldProgress);

                UiLabel labelNext = new UiLabel(TR.get(Customization.TRKey.StrNewLocation), Const.textColor);
                labelNext.setFontAutoSize(true);

                Table tableFieldNextLocation = new Table();
                tableFieldNextLocation.add(labelNext).grow().top().left().padLeft(Utils.CVal.percentWidth(0.759880f, m_imageBg)).padTop(Utils.CVal.percentHeight(0.758503f, m_imageBg)).width(Utils.CVal.percentWidth(0.216168f, m_imageBg)).height(Utils.CVal.percentHeight(0.103741f, m_imageBg));
                add(tableFieldNextLocation);

                UiButton butNextLocation = new UiTextButton(TR.get(Customization.TRKey.StrNextLocation), "ui_button_next_locaton", "ui_button_next_locaton_pressed", "static_ui", Const.textColor, 0.18f, Align.bottom, 0.4f, true, UiButton.TypeNotify.FlashOnly, new Vector2(0.043f, 0.13f), 20);
                m_butNextLocation = butNextLocation;
                butNextLocation.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Passes the click on as an EButtonLocations action with empty variants.
                        m_callback.action(Customization.IdElement.EButtonLocations, Element.EventType.Click, new Variant(), new Variant());
                    }
                });

                Vector2 butImgSize = Utils.sizeRate(butNextLocation.getImageBg(), m_imageBg);
                Table tableFieldNextLocationBut = new Table();
                tableFieldNextLocationBut.add(butNextLocation).grow().top().right().padRight(Utils.CVal.percentWidth(0.05f, m_imageBg)).width(Utils.CVal.percentWidth(butImgSize.x, m_imageBg)).height(Utils.CVal.percentHeight(butImgSize.y, m_imageBg));
                add(tableFieldNextLocationBut);

                // Runs after m_labelTitle is created, since updateTextTitle() does nothing while
                // it is null.
                updateTextTitle();
            } else {
                // Daily and weekly headers have no next-location button, so getButNextLocaton()
                // returns null for them.
                m_butNextLocation = null;
                // Animated icon that addCurrency() plays when points arrive with animation.
                m_imageIcon = new UiImageAnimation("stone_tablet", false, false, null);
                m_imageIcon.start("idle", false);
                m_imageIcon.setScaling(Scaling.fit);

                Vector2 iconSize = Utils.sizeRate(m_imageIcon, m_imageBg);

                Table tableIcon = new Table();
                tableIcon.add(m_imageIcon).grow().top().left().padLeft(Utils.CVal.percentWidth(0.0598802f, m_imageBg)).padTop(Utils.CVal.percentHeight(0.234146f, m_imageBg)).width(Utils.CVal.percentWidth(iconSize.x, m_imageBg)).height(Utils.CVal.percentHeight(iconSize.y, m_imageBg));
                add(tableIcon);
            }

            // Refreshes the badges and progress text for the starting maximum.
            setMax(m_progressValueMax);
        }

        /**
         * Fills the bar and unlocks every chest, including the last.
         */
        public void setComplete() {
            m_progressValue = m_progressValueMax;
            addCurrency(0, false);
        }

        public boolean isComplete() {
            return m_progressValue >= m_progressValueMax;
        }
    }

    /**
     * Chest button driven by the state number in m_currentAnimation. State 1 is locked; setReady()
     * moves it to 2, and the end of that animation gives 3. A click in 3 plays 4, whose end grants
     * the rewards and gives 5. A click in 5 asks the game menu to accrue the reward and, if that
     * is accepted, gives 6; reopen() in 6 grants the rewards again and gives 7. save() stores this
     * number.
     */
    private static class ChestView extends UiButton implements UiImageAnimation.AnimationCallback {
        private int m_currentAnimation;
        private final UiImageAnimation m_imageIcon;
        private final Image m_imageIconReopen;
        private final Table m_tableWait;

        private final Utils.Pair<Integer, Integer>[] m_rewards;
        private final int m_id;
        private final int m_index;
        private final HeaderType m_type;

        public ChestView(Utils.Pair<Integer, Integer>[] rewards, int chestId, int index, HeaderType type) {
            super("ui_quest_chest_button_empty", "static_ui");

            m_rewards = rewards;
            m_id = chestId;
            m_index = index;
            m_type = type;

            m_imageIcon = new UiImageAnimation("ui_quest_chest", false, false, this);
            m_imageIconReopen = new Image(Customization.getAtlas("static_ui").findRegion("ui_quest_reopen"));

            m_imageIconReopen.setScaling(Scaling.fit);
            m_imageIcon.setScaling(Scaling.fit);

            // The chest animation, reopen icon and waiting spinner are layered in one stack cell;
            // setState() shows or hides the last two.
            Stack stack = new Stack();
            m_tableContent.add(stack).grow();
            stack.add(m_imageIcon);
            stack.add(m_imageIconReopen);

            m_tableWait = new Table();
            stack.add(m_tableWait);

            setState(1);

            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Clicks in any other state do nothing.
                    if (m_currentAnimation == 3) {
                        Customization.sound().playFx(SoundHelper.SoundId.SoundChestOpen);
                        Customization.getA().fbQuestChest(String.valueOf(m_index), m_type.name(), String.valueOf(Customization.getCurLocation()));
                        setState(4);
                    }

                    if(m_currentAnimation == 5) {
                        // tryAccrueReward decides whether the reopen can start. The rewards are
                        // granted again only when reopenChest() with this id reaches reopen() in
                        // state 6.
                        if(Customization.get().getGameMenu().tryAccrueReward(m_id, null)) {
                            setState(6);
                        }
                    }
                }
            });
        }

        /**
         * Called by the chest animation when it ends; only the ends of states 2 and 4 advance the
         * state.
         */
        @Override
        public void finish(String name) {
            switch (m_currentAnimation) {
                case 2:
                    setState(3);
                    break;
                case 4:
                    addReward();
                    setState(5);
                    break;
            }
        }

        /**
         * Shows a reward notice for each (type, amount) pair. Type 43 becomes 45 on every level
         * other than 0, and on level 0 when checkNewbie() is below 1.
         */
        private void addReward() {
            for (Utils.Pair<Integer, Integer> pair : m_rewards) {
                int type = pair.fst;
                if (Customization.getDefaultRes() != 0 && type == 43) {
                    type = 45;
                }
                if(Customization.getDefaultRes() == 0 && type == 43 && Customization.get().getGameMenu().checkNewbie() < 1) {
                    type = 45;
                }
                Customization.get().getGameMenu().showNotifyReward(pair.snd, type, true);
            }
        }

        /**
         * The animation index is clamped to 1..5. State 5 replays animation 3, and states 6 and 7
         * show animation 5. The reopen icon and its waiting spinner are shown only in state 5, with
         * its availability refreshed.
         */
        private void setState(int state) {
            m_currentAnimation = state;
            int id = MathUtils.clamp(m_currentAnimation, 1, 5);

            m_imageIconReopen.setVisible(m_currentAnimation == 5);
            m_tableWait.setVisible(m_currentAnimation == 5);
            if (m_currentAnimation == 5) {
                id = 3;
            }
            m_imageIcon.start("animation" + id, id == 3);
            if (m_imageIconReopen.isVisible()) {
                changeRewardAvailable(Customization.get().getGameMenu().rewardAvailable(m_id));
            }
        }

        /**
         * Only a locked chest starts unlocking; later threshold checks leave opened chests alone.
         */
        public void setReady() {
            if (m_currentAnimation == 1) {
                setState(2);
            }
        }

        /**
         * Restores the saved state number. setState() clamps only the animation index, so states 6
         * and 7 are kept as stored.
         */
        public void load(String val) {
            setState(Utils.parseInt(val));
        }

        public String save() {
            return "" + m_currentAnimation;
        }

        public void reset() {
            setState(1);
        }

        /**
         * Reached through WindowQuest.reopenChest() after an accepted reopen. It acts only in
         * state 6, so a second call cannot grant the rewards twice.
         */
        public void reopen() {
            if(m_currentAnimation == 6) {
                addReward();
                setState(7);
            }
        }

        /**
         * Free shows the plain reopen icon, Video the ads icon and Ticket the ticket icon.
         * VideoLoading falls through to the ads icon and also adds a waiting spinner; any other
         * value throws.
         */
        public void changeRewardAvailable(Const.TypeActivate result) {
            String name;
            boolean waiting = false;

            switch (result) {
                case Free:
                    name = "ui_quest_reopen";
                    break;
                case VideoLoading:
                    waiting = true;
                case Video:
                    name = "ui_quest_reopen_ads";
                    break;
                case Ticket:
                    name = "ui_quest_reopen_ticket";
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + result);
            }

            m_imageIconReopen.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion(name)));
            // The spinner cell is cleared every time, so a later Video result removes a spinner
            // left over from VideoLoading.
            m_tableWait.clearChildren();
            if (waiting) {
                UiImageAnimation waitingAnimation = new UiImageAnimation("waiting");
                waitingAnimation.setScaling(Scaling.fit);
                m_tableWait.add(waitingAnimation).grow().width(Utils.CVal.percentWidth(0.9f, m_imageIconReopen));
            }
        }
    }

    /**
     * Reward badge: the reward icon on a background, with a count label only for Airdrop, Gem,
     * Ticket and StoneTablet. Chest rewards show the icon alone.
     */
    private static class UiRewardView extends Stack {

        private final Image m_imageBg;

        public UiRewardView(TypeReward rewardType, String text) {
            String iconName;

            switch (rewardType) {
                case ChestsNewbie:
                    iconName = "ui_quest_icon_chest_newbie";
                    break;
                case ChestsBuilder:
                    iconName = "ui_quest_icon_chest_builder";
                    break;
                case ChestsFisherman:
                    iconName = "ui_quest_icon_chest_fisherman";
                    break;
                case ChestsWoodcutter:
                    iconName = "ui_quest_icon_chest_woodcutter";
                    break;
                case ChestsFoodpicker:
                    iconName = "ui_quest_icon_chest_food";
                    break;
                case ChestsDexterous:
                    iconName = "ui_quest_icon_chest_dexterous";
                    break;
                case ChestsMiner:
                    iconName = "ui_quest_icon_chest_miner";
                    break;
                case ChestsBig:
                    iconName = "ui_quest_icon_chest_big";
                    break;
                case ChestsPremium:
                    iconName = "ui_quest_icon_chest_premium";
                    break;
                case Gem:
                    iconName = "icon_gem";
                    break;
                case Airdrop:
                    iconName = "icon_airdrop";
                    break;
                case Ticket:
                    iconName = "icon_ticket";
                    break;
                case StoneTablet:
                    iconName = "icon_quest_currency";
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + rewardType);
            }

            m_imageBg = new Image(Customization.getAtlas("static_ui").findRegion("ui_quest_unit_reward_bg"));
            m_imageBg.setScaling(Scaling.fit);

            add(m_imageBg);

            Table table = new Table();

            Image imageIcon = new Image(Customization.getAtlas("static_ui").findRegion(iconName));
            imageIcon.setScaling(Scaling.fit);

            Vector2 iconSize = Utils.sizeRate(imageIcon, m_imageBg);

            table.add(imageIcon).grow().width(Utils.CVal.percentWidth(iconSize.x, m_imageBg)).height(Utils.CVal.percentHeight(iconSize.y, m_imageBg));

            if (rewardType == TypeReward.Airdrop || rewardType == TypeReward.Gem || rewardType == TypeReward.Ticket || rewardType == TypeReward.StoneTablet) {
                UiLabel label = new UiLabel(text, Const.textColor);
                label.setWrap(false, 0.6f);
                label.setFontAutoSize(true);

                // The label takes whatever is left of 83% of the badge width after the icon.
                table.add(label).fill().width(Utils.CVal.percentWidth(0.83f - iconSize.x, m_imageBg)).height(Utils.CVal.percentHeight(iconSize.y, m_imageBg));
            }

            add(table);
        }

        public Image getImageBg() {
            return m_imageBg;
        }
    }

    /**
     * Scrolling list of rows. m_items holds rows in display order, spacers included; m_mapItems
     * indexes location quests by key. m_mapPreloadQuest holds claimed flags read from storage,
     * which fromQuestLocation() applies.
     */
    private class UiScrollPanel extends ScrollPane {
        private final ArrayList<ItemAbstract> m_items;
        private final Table m_mainTable;
        private final Map<Integer, Quest> m_mapItems;
        private final Map<Integer, Boolean> m_mapPreloadQuest = new HashMap<>();

        private final HeaderPanel m_headerPanel;

        private final HeaderType m_type;

        /**
         * Advances the removal of each visible row before drawing.
         */
        @Override
        public void draw(Batch batch, float parentAlpha) {
            if (m_mainTable != null) {
                Gdx.graphics.getDeltaTime();

                for (ItemAbstract item : m_items) {
                    if (item.isHidden()) continue;

                    int isDel = item.isDelete();

                    // Fading: alpha follows getProcessDelete() from 1 down to 0.
                    if (isDel == 1) {
                        item.setColor(1, 1, 1, item.getProcessDelete());
                    }

                    // Faded: the row's cell is zeroed and the row removed, and its helper row gets
                    // the row's full size, so the space stays until the collapse.
                    if (isDel == 2) {
                        m_mainTable.getCell(item).size(0f, 0f);
                        m_mainTable.removeActor(item);

                        float width = getWidth();
                        float height = item.getRate() * width;

                        item.m_tableDeleteHelper.setWidth(width);
                        item.m_tableDeleteHelper.setHeight(height);

                        Cell helperCell = m_mainTable.getCell(item.m_tableDeleteHelper);
                        if (helperCell != null) {
                            helperCell.size(width, height);
                        }
                    }

                    // Collapsing: the helper's width and height scale by the remaining factor; a
                    // 600×180 row at 0.5 gives a 300×90 helper.
                    if (isDel == 3) {
                        float delta = item.getProcessDelete();

                        if (delta > 0) {
                            float width = getWidth();
                            float height = item.getRate() * width;

                            item.m_tableDeleteHelper.setWidth(width * delta);
                            item.m_tableDeleteHelper.setHeight(height * delta);

                            Cell helperCell = m_mainTable.getCell(item.m_tableDeleteHelper);
                            if (helperCell != null) {
                                helperCell.size(item.m_tableDeleteHelper.getWidth(), item.m_tableDeleteHelper.getHeight());
                            }
                            m_mainTable.invalidate();
                        } else {
                            // Done: the helper is removed and the row hidden, so later layouts
                            // skip it. The loop stops for this frame, and other rows continue on
                            // the next draw.
                            Cell helperCell = m_mainTable.getCell(item.m_tableDeleteHelper);
                            if (helperCell != null) {
                                helperCell.size(0, 0);
                            }
                            m_mainTable.removeActor(item.m_tableDeleteHelper);
                            item.setHidden(true);
                            break;
                        }
                    }
                }
            }

            super.draw(batch, parentAlpha);
        }

        /**
         * Rebuilds the whole table at the new width: a top pad of 2.5% of the width, each visible
         * row at rate × width, a helper row after each quest and Line divider, and a bottom pad.
         * Width 400 gives pads of 10 and a row of rate 0.3 that is 120 high.
         */
        @Override
        protected void sizeChanged() {
            super.sizeChanged();

            if (m_mainTable != null) {
                float width = getWidth();
                float padding = width * 0.025f;
                m_mainTable.clearChildren();
                m_mainTable.top();
                m_mainTable.add().height(padding);
                m_mainTable.row();

                for (ItemAbstract item : m_items) {
                    if (item.isHidden()) continue;

                    m_mainTable.add(item).height(item.getRate() * width).width(width);
                    m_mainTable.row();

                    // Main and Side headings get no helper row below them.
                    if (!(item instanceof Spacer) || ((Spacer) item).m_itemType == SpacerType.Line) {
                        m_mainTable.add(item.m_tableDeleteHelper).height(padding);
                        m_mainTable.row();
                    }
                }

                m_mainTable.add().height(padding);
            }
        }

        /**
         * m_mainTable is still null while the ScrollPane constructor runs, which is why draw() and
         * sizeChanged() check it before use.
         */
        public UiScrollPanel(HeaderPanel headerPanel, HeaderType type) {
            super(null);

            m_headerPanel = headerPanel;
            m_type = type;
            m_mainTable = new Table();

            setActor(m_mainTable);

            setFlickScroll(true);
            setFlickScrollTapSquareSize(15);

            m_items = new ArrayList<ItemAbstract>();
            m_mapItems = new HashMap<>();
        }

        /**
         * Row background width divided by the reference's preferred width.
         */
        public float getWidthRate(Widget reference) {
            return Customization.getAtlas("static_ui").findRegion(itemBgName).getRegionWidth() / reference.getPrefWidth();
        }

        /**
         * Build quests give Gem with count 5 at level 1 or below and count 1 above it; tool and
         * specialization quests give one Airdrop. Target -1 and progress -2 make setCount() leave
         * the quest unfinished until updateList() calls setReady(). The claimed flag comes from
         * the stored data by key and defaults to false.
         */
        private Quest fromQuestLocation(Const.QuestLocation quest) {
            TypeReward typeRew = TypeReward.Airdrop;
            Task typeTask;
            int count = 1;

            switch (quest.type) {
                case Build:
                    count = 5;
                    typeTask = Task.LocationBuild;
                    typeRew = TypeReward.Gem;
                    if (quest.level > 1) {
                        count = 1;
                    }
                    break;
                case Tool:
                    typeTask = Task.LocationTool;
                    break;
                case Spec:
                    typeTask = Task.LocationSpec;
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + quest.type);
            }

            Boolean isComplete = m_mapPreloadQuest.get(quest.key);
            if (isComplete == null) {
                isComplete = false;
            }

            return new Quest(typeTask, -1, typeRew, count, isComplete, -2, quest.objType, quest.specialization, quest.level, quest.key, m_headerPanel, HeaderType.Location);
        }

        public void add(ItemAbstract item) {
            m_items.add(item);
        }

        /**
         * Keyed add for location quests, so updateList() can find them by key.
         */
        public void add(Quest item, int key) {
            m_items.add(item);
            m_mapItems.put(key, item);
        }

        /**
         * Also resets the header's points and chests, as well as emptying the list.
         */
        @Override
        public void clear() {
            m_headerPanel.reset();

            m_items.clear();
            m_mapItems.clear();
            if (m_mainTable != null) {
                m_mainTable.clearChildren();
            }
        }

        /**
         * Adds the value to every row whose task matches; spacers return a null task, so they
         * never match a real one.
         */
        public void addPart(Task type, int value) {
            for (ItemAbstract item : m_items) {
                if (item.getTask() == type) {
                    item.addCount(value);
                }
            }
        }

        /**
         * Number of finished, unclaimed rows; this feeds the tab badges.
         */
        public int readyCount() {
            int res = 0;

            for (ItemAbstract item : m_items) {
                if (item.isReady()) {
                    res++;
                }
            }

            return res;
        }

        /**
         * Stops at the first finished, unclaimed row.
         */
        public boolean checkReady() {
            for (ItemAbstract item : m_items) {
                if (item.isReady()) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Only quests before the first Line divider, the main section, decide allComplete: any
         * visible unclaimed quest there clears it. If a Main heading and a Line divider exist and
         * that section is done, both fade out after 2 seconds.
         */
        public void checkVisibleTitle() {
            ItemAbstract lineItem = null;
            boolean allComplete = true;
            ItemAbstract mainTitle = null;

            for (ItemAbstract item : m_items) {
                if (item instanceof Spacer) {
                    Spacer spacer = (Spacer) item;
                    if (spacer.m_itemType == SpacerType.Line) {
                        lineItem = item;
                    }
                    if (spacer.m_itemType == SpacerType.Main) {
                        mainTitle = item;
                    }
                } else if (item instanceof Quest) {
                    Quest quest = (Quest) item;
                    if (!quest.isHidden() && !quest.m_used && lineItem == null) allComplete = false;
                    if (!quest.isHidden() && quest.m_used) {

                    }
                }
            }

            if (mainTitle != null && lineItem != null && allComplete) {
                mainTitle.setDeleteDelay(2f);
                lineItem.setDeleteDelay(2f);
            }
        }

        /**
         * Returns the live list, not a copy.
         */
        public ArrayList<ItemAbstract> getItem() {
            return m_items;
        }

        /**
         * Runs the layout again without a size change, for example after rows were added or shown.
         */
        public void refresh() {
            sizeChanged();
        }

        /**
         * Reads only the stored claimed flag (field 4) and key (field 6) of each row; heading rows
         * were saved empty and are skipped. The header's points and chest states come from the
         * part after ">", and without that part the header stays reset.
         */
        public void loadQuestsLocation(String key) {
            String val = Const.UnitInfo.getString(key, "");
            String[] mainArr = val.split(">");

            m_mapPreloadQuest.clear();
            m_headerPanel.reset();

            if (mainArr.length >= 2) {
                String[] arr = mainArr[0].split("\\|");
                int length = arr.length;

                for (int i = 0; i < length; i++) {
                    String a = arr[i];

                    String[] questDatas = a.split(";");

                    if (questDatas.length >= 7) {
                        boolean isComplete = Utils.parseInt(questDatas[4]) != 0;
                        m_mapPreloadQuest.put(Utils.parseInt(questDatas[6]), isComplete);
                    }
                }

                m_headerPanel.load(mainArr[1]);
            }
        }

        /**
         * Format "row|row|...|>header"; spacer rows save "" and leave empty segments. Two daily
         * quests might save "0;80;12;10;0;35;0;|4;1;12;25;1;1;0;|>25|3<1<1<1<1<".
         */
        public void saveQuests(String key) {
            StringBuilder data = new StringBuilder();
            for (ItemAbstract item : m_items) {
                data.append(item.save());
                data.append("|");
            }

            data.append(">");
            data.append(m_headerPanel.save());

            Const.UnitInfo.putString(key, data.toString());
        }

        /**
         * Rebuilds quests through WindowQuest.load() and skips rows that fail to parse, empty ones
         * included. It returns false when no quest was loaded, and load() then draws new quests.
         * An empty stored string splits into a single part, so the header is reset.
         */
        public boolean loadQuests(String key) {
            String val = Const.UnitInfo.getString(key, "");
            String[] mainArr = val.split(">");

            if (mainArr.length >= 2) {
                String[] arr = mainArr[0].split("\\|");

                for (String a : arr) {
                    Quest quest = load(a, m_headerPanel, m_type);
                    if (quest != null) {
                        m_items.add(quest);
                    }
                }

                m_headerPanel.load(mainArr[1]);
            } else {
                m_headerPanel.reset();
            }

            return !m_items.isEmpty();
        }

        /**
         * A new image of the row background, used by initContent() only to size the panel.
         */
        public Widget getImageBg() {
            Image imageUnit = new Image(Customization.getAtlas("static_ui").findRegion(itemBgName));
            return imageUnit;
        }
    }

    /**
     * Parses one saved row. It returns null for fewer than seven fields or any parse failure, such
     * as an ordinal outside its enum. No location object or specialization is restored.
     */
    public Quest load(String val, HeaderPanel headerPanel, HeaderType headerType) {
        String[] data = val.split(";");

        if (data.length >= 7) {
            Task type;
            TypeReward rewardType;

            int taskCount;
            int rewardCount;

            boolean used;

            int currentTaskCount;

            int hash;

            try {
                type = Task.values()[Utils.parseInt(data[0])];
                taskCount = Utils.parseInt(data[1]);

                rewardType = TypeReward.values()[Utils.parseInt(data[2])];
                rewardCount = Utils.parseInt(data[3]);

                used = Utils.parseInt(data[4]) != 0;

                currentTaskCount = Utils.parseInt(data[5]);

                hash = Utils.parseInt(data[6]);
            } catch (Exception e) {
                return null;
            }

            // The full constructor is used so the saved claimed flag and progress are applied.
            Quest quest = new Quest(type, taskCount, rewardType, rewardCount, used, currentTaskCount, null, null, 0, hash, headerPanel, headerType);

            return quest;
        }

        return null;
    }

    /**
     * The three header-and-panel tables are layered in one Stack, so they share one area and
     * setView() decides which is shown. Below it sits a row of three tab buttons, with 1% spacers
     * above and below.
     */
    @Override
    protected void initContent(Table table, Widget background) {
        Stack stack = new Stack();

        Vector2 headerDailySize = Utils.sizeRate(m_headerPanelDaily.getImageBg(), background);

        Table tableHeaderDaily = new Table();
        tableHeaderDaily.add(m_headerPanelDaily).height(Utils.CVal.percentHeight(headerDailySize.y, background)).width(Utils.CVal.percentWidth(headerDailySize.x, background));
        tableHeaderDaily.row();

        Vector2 dailySize = Utils.sizeRate(m_panelDaily.getImageBg(), background);
        tableHeaderDaily.add(m_panelDaily).grow().width(Utils.CVal.percentWidth(dailySize.x, background));
        stack.add(tableHeaderDaily);

        Vector2 headerWeeklySize = Utils.sizeRate(m_headerPanelWeekly.getImageBg(), background);
        Table tableHeaderWeekly = new Table();
        tableHeaderWeekly.add(m_headerPanelWeekly).height(Utils.CVal.percentHeight(headerWeeklySize.y, background)).width(Utils.CVal.percentWidth(headerWeeklySize.x, background));
        tableHeaderWeekly.row();
        Vector2 weeklySize = Utils.sizeRate(m_panelWeekly.getImageBg(), background);
        tableHeaderWeekly.add(m_panelWeekly).grow().width(Utils.CVal.percentWidth(weeklySize.x, background));
        stack.add(tableHeaderWeekly);

        Vector2 headerLocationSize = Utils.sizeRate(m_headerPanelLocation.getImageBg(), background);
        Table tableHeaderLocation = new Table();
        tableHeaderLocation.add(m_headerPanelLocation).height(Utils.CVal.percentHeight(headerLocationSize.y, background)).width(Utils.CVal.percentWidth(headerLocationSize.x, background));
        tableHeaderLocation.row();
        Vector2 locationSize = Utils.sizeRate(m_panelLocation.getImageBg(), background);
        tableHeaderLocation.add(m_panelLocation).grow().width(Utils.CVal.percentWidth(locationSize.x, background));

        stack.add(tableHeaderLocation);

        table.add().height(Utils.CVal.percentHeight(0.01f, background));
        table.row();
        table.add(stack).grow();
        table.row();

        Vector2 butSize = Utils.sizeRate(m_tabBut1.getImageBg(), background);
        Table tabTable = new Table();
        tabTable.add(m_tabBut1).width(Utils.CVal.percentWidth(butSize.x, background)).height(Utils.CVal.percentHeight(butSize.y, background));
        tabTable.add(m_tabBut2).width(Utils.CVal.percentWidth(butSize.x, background)).height(Utils.CVal.percentHeight(butSize.y, background));
        tabTable.add(m_tabBut3).width(Utils.CVal.percentWidth(butSize.x, background)).height(Utils.CVal.percentHeight(butSize.y, background));

        table.add(tabTable).width(Utils.CVal.percentWidth(butSize.x * 3, background)).height(Utils.CVal.percentHeight(butSize.y, background));
        table.row();
        table.add().height(Utils.CVal.percentHeight(0.01f, background));
    }

    /**
     * m_mapChestView is created first because each HeaderPanel constructor registers its chests in
     * it. The location tab starts selected, and the window registers itself for level changes.
     */
    public WindowQuest(UiButton questButton) {
        m_questButton = questButton;
        m_mapChestView = new HashMap<>();

        m_headerPanelDaily = new HeaderPanel(HeaderType.Daily);
        m_headerPanelWeekly = new HeaderPanel(HeaderType.Weekly);
        m_headerPanelLocation = new HeaderPanel(HeaderType.Location);

        m_panelDaily = new UiScrollPanel(m_headerPanelDaily, HeaderType.Daily);
        m_panelWeekly = new UiScrollPanel(m_headerPanelWeekly, HeaderType.Weekly);
        m_panelLocation = new UiScrollPanel(m_headerPanelLocation, HeaderType.Location);

        m_tabBut1 = new UiTextButton(TR.get(Customization.TRKey.StrQuestsDaily), "ui_quest_title", null, "static_ui", Const.textColor, 0, 0, 0.5f, true, UiButton.TypeNotify.Circle, new Vector2(0.021f, 0.055f), 18);
        m_tabBut1.setCheckable("ui_quest_title_select", null);
        m_tabBut2 = new UiTextButton(TR.get(Customization.TRKey.StrQuestsWeekly), "ui_quest_title", null, "static_ui", Const.textColor, 0, 0, 0.5f, true, UiButton.TypeNotify.Circle, new Vector2(0.021f, 0.055f), 18);
        m_tabBut2.setCheckable("ui_quest_title_select", null);
        m_tabBut3 = new UiTextButton(TR.get(Customization.TRKey.StrLocation), "ui_quest_title", null, "static_ui", Const.textColor, 0, 0, 0.5f, true, UiButton.TypeNotify.Circle, new Vector2(0.021f, 0.055f), 18);
        m_tabBut3.setCheckable("ui_quest_title_select", null);

        // Each tab listener checks its own button, unchecks the other two and updates visibility.
        m_tabBut1.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                m_tabBut1.setChecked(true);
                m_tabBut2.setChecked(false);
                m_tabBut3.setChecked(false);
                setView();
            }
        });

        m_tabBut2.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                m_tabBut1.setChecked(false);
                m_tabBut2.setChecked(true);
                m_tabBut3.setChecked(false);
                setView();
            }
        });

        m_tabBut3.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                m_tabBut1.setChecked(false);
                m_tabBut2.setChecked(false);
                m_tabBut3.setChecked(true);
                setView();
            }
        });

        m_tabBut3.setChecked(true);

        setView();
        Customization.getChangeLevelCallback().add(this);
    }

    /**
     * Shows the header and panel of whichever tab is checked; each pair shows or hides together.
     */
    private void setView() {
        m_headerPanelDaily.setVisible(m_tabBut1.isChecked());
        m_panelDaily.setVisible(m_tabBut1.isChecked());

        m_headerPanelWeekly.setVisible(m_tabBut2.isChecked());
        m_panelWeekly.setVisible(m_tabBut2.isChecked());

        m_headerPanelLocation.setVisible(m_tabBut3.isChecked());
        m_panelLocation.setVisible(m_tabBut3.isChecked());
    }

    /**
     * Stamps the time and day first, then draws six quests from the grouped pool and saves them at
     * once, so a restart on the same day loads them instead of drawing new ones.
     */
    private void generateDailyQuest(int level, long curTime, int day) {
        Const.UnitInfo.putLong(QUEST_DAILY_LAST_TIME + "_" + level, curTime);
        Const.UnitInfo.putInteger(QUEST_DAILY_LAST_DAY + "_" + level, day);

        ArrayList<Task> pickTasks = new ArrayList<>(Arrays.asList(Task.values()));
        validateTask(pickTasks);

        for (int i = 0; i < QUEST_PRELOAD_COUNT; i++) {
            m_panelDaily.add(generateQuest(pickTasks, true, m_headerPanelDaily, HeaderType.Daily));
        }

        m_panelDaily.saveQuests(QUEST_DAILY + "_" + level);
    }

    /**
     * Works like the daily draw, but keyed on the week number and using weekly targets and
     * rewards.
     */
    private void generateWeeklyQuest(int level, long curTime, int week) {
        Const.UnitInfo.putLong(QUEST_WEEKLY_LAST_TIME + "_" + level, curTime);
        Const.UnitInfo.putInteger(QUEST_WEEKLY_LAST_WEEK + "_" + level, week);

        ArrayList<Task> pickTasks = new ArrayList<>(Arrays.asList(Task.values()));
        validateTask(pickTasks);

        for (int i = 0; i < QUEST_PRELOAD_COUNT; i++) {
            m_panelWeekly.add(generateQuest(pickTasks, false, m_headerPanelWeekly, HeaderType.Weekly));
        }

        m_panelWeekly.saveQuests(QUEST_WEEKLY + "_" + level);
    }

    /**
     * Daily quests are drawn again when 24 hours (86,400,000 ms) have passed since the last draw
     * or the day of the month differs; otherwise the stored list is loaded, and drawn again only
     * if nothing loads. Drawn at 23:00 on day 5 and opened at 01:00 on day 6, the day differs, so
     * new quests appear. A first run reads stored time 0 and always draws. The location panel is
     * not loaded here; updateList() builds it.
     */
    public void load() {
        int level = Customization.getDefaultRes();
        long curTime = TimeUtils.millis();
        // Calendar.getInstance() uses the default time zone and locale, which also set how
        // WEEK_OF_YEAR is counted.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int week = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);

        long curTimeDaily = Const.UnitInfo.getLong(QUEST_DAILY_LAST_TIME + "_" + level, 0);
        int curDayDaily = Const.UnitInfo.getInteger(QUEST_DAILY_LAST_DAY + "_" + level, 0);

        long curTimeWeekly = Const.UnitInfo.getLong(QUEST_WEEKLY_LAST_TIME + "_" + level, 0);
        int curDayWeekly = Const.UnitInfo.getInteger(QUEST_WEEKLY_LAST_WEEK + "_" + level, 0);

        // Clearing resets both headers; loadQuests() then restores their saved points.
        m_panelDaily.clear();
        m_panelWeekly.clear();

        if (curTimeDaily + 1000 * 60 * 60 * 24 <= curTime || curDayDaily != day) {
            generateDailyQuest(level, curTime, day);
        } else if (!m_panelDaily.loadQuests(QUEST_DAILY + "_" + level)) {
            generateDailyQuest(level, curTime, day);
        }

        // Same rule for weekly quests, keyed on WEEK_OF_YEAR. The span 1000 * 60 * 60 * 24 * 7 =
        // 604,800,000 still fits in an int before it is added to the long timestamp.
        if (curTimeWeekly + 1000 * 60 * 60 * 24 * 7 <= curTime || curDayWeekly != week) {
            generateWeeklyQuest(level, curTime, week);
        } else if (!m_panelWeekly.loadQuests(QUEST_WEEKLY + "_" + level)) {
            generateWeeklyQuest(level, curTime, week);
        }

        m_panelWeekly.refresh();
        m_panelDaily.refresh();
        createContent(2859, TR.get(Customization.TRKey.StrQuests));

        // Badge counts are recomputed before saving is enabled.
        checkReady();
        m_flagValid = true;
    }

    /**
     * Drops every task that has no group, leaving the thirteen daily and weekly tasks.
     */
    private void validateTask(ArrayList<Task> pickTasks) {
        for (Iterator<Task> iterator = pickTasks.iterator(); iterator.hasNext(); ) {
            Task el = iterator.next();
            if (!m_taskGroup.containsKey(el)) {
                iterator.remove();
            }
        }
    }

    /**
     * Removes every task in the removed task's group, including the task itself.
     */
    private void remGroupTask(Task removedTask, ArrayList<Task> pickTasks) {
        int group = m_taskGroup.get(removedTask);
        for (Map.Entry<Task, Integer> entry : m_taskGroup.entrySet()) {
            if (group == entry.getValue()) {
                pickTasks.remove(entry.getKey());
            }
        }
    }

    /**
     * Empties all three panels and resets their headers; the stored strings are kept.
     */
    @Override
    public void changeLevel() {
        m_panelDaily.clear();
        m_panelWeekly.clear();
        m_panelLocation.clear();
    }

    /**
     * Once the stored lists are emptied, load() finds no stored quests and draws new ones even
     * when the time stamps are recent. The location list is cleared and filled again by the next
     * updateList().
     */
    public void reset() {
        changeLevel();

        int level = Customization.getDefaultRes();
        Const.UnitInfo.putString(QUEST_DAILY + "_" + level, "");
        Const.UnitInfo.putString(QUEST_WEEKLY + "_" + level, "");
        Const.UnitInfo.putString(QUEST_LOCATION + "_" + level, "");

        load();
    }

    /**
     * Does nothing before load() has run.
     */
    public void saveQuests() {
        if (!m_flagValid) {
            return;
        }

        int level = Customization.getDefaultRes();
        m_panelWeekly.saveQuests(QUEST_WEEKLY + "_" + level);
        m_panelDaily.saveQuests(QUEST_DAILY + "_" + level);
        m_panelLocation.saveQuests(QUEST_LOCATION + "_" + level);
    }

    /**
     * Location quests are not advanced here; their state arrives through updateList().
     */
    public void addPart(Task type, int value) {
        m_panelWeekly.addPart(type, value);
        m_panelDaily.addPart(type, value);
        checkReady();
    }

    /**
     * Unknown ids are ignored.
     */
    public void reopenChest(int id) {
        ChestView view = m_mapChestView.get(id);
        if (view != null) {
            view.reopen();
        }
    }

    /**
     * Refreshes the reopen icon of every chest, including chests that are not showing it at the
     * moment.
     */
    public void changeRewardAvailable() {
        for (ChestView chestView : m_mapChestView.values()) {
            // Each chest gets the availability for its own id.
            chestView.changeRewardAvailable(Customization.get().getGameMenu().rewardAvailable(chestView.m_id));
        }
    }

    /**
     * MathUtils.random(int) is inclusive, so size − 1 can pick any index of the pool. The reward
     * is always StoneTablet. Targets come from remote config with the defaults shown, cast to int,
     * and weekly quests pay twice the daily amount. Example: daily GetFood needs 80 by default and
     * pays 10 points.
     */
    private Quest generateQuest(ArrayList<Task> pickTasks, boolean daily, HeaderPanel headerPanel, HeaderType headerType) {
        Task type = pickTasks.get(MathUtils.random(pickTasks.size() - 1));
        remGroupTask(type, pickTasks);

        TypeReward rewardType = TypeReward.StoneTablet;
        int taskCount;
        int rewardCount;

        switch (type) {
            case GetGold:
                if (daily) {
                    taskCount = (int) Customization.getConfig().getLong("quest_task_get_gold_d", 50);
                    rewardCount = 10;
                } else {
                    taskCount = (int) Customization.getConfig().getLong("quest_task_get_gold_w", 1000);
                    rewardCount = 20;
                }
                break;
            case GetOre:
                if (daily) {
                    taskCount = (int) Customization.getConfig().getLong("quest_task_get_ore_d", 30);
                    rewardCount = 10;
                } else {
                    taskCount = (int) Customization.getConfig().getLong("quest_task_get_ore_w", 750);
                    rewardCount = 20;
                }
                break;
            case GetWood:
                if (daily) {
                    taskCount = (int) Customization.getConfig().getLong("quest_task_get_wood_d", 50);
                    rewardCount = 10;
                } else {
                    taskCount = (int) Customization.getConfig().getLong("quest_task_get_wood_w", 1250);
                    rewardCount = 20;
                }
                break;
            case GetFood:
                if (daily) {
                    taskCount = (int) Customization.getConfig().getLong("quest_task_get_food_d", 80);
                    rewardCount = 10;
                } else {
                    taskCount = (int) Customization.getConfig().getLong("quest_task_get_food_w", 1500);
                    rewardCount = 20;
                }
                break;
            case GetAds:
                if (daily) {
                    taskCount = (int) Customization.getConfig().getLong("quest_task_get_ads_d", 1);
                    rewardCount = 10;
                } else {
                    taskCount = (int) Customization.getConfig().getLong("quest_task_get_ads_w", 10);
                    rewardCount = 20;
                }
                break;
            case GetObjects:
                if (daily) {
                    taskCount = (int) Customization.getConfig().getLong("quest_task_get_animals_d", 5);
                    rewardCount = 10;
                } else {
                    taskCount = (int) Customization.getConfig().getLong("quest_task_get_animals_w", 20);
                    rewardCount = 20;
                }
                break;
            case GetUpgradeBuilding:
                if (daily) {
                    taskCount = (int) Customization.getConfig().getLong("quest_task_upg_building_d", 1);
                    rewardCount = 25;
                } else {
                    taskCount = (int) Customization.getConfig().getLong("quest_task_upg_building_w", 5);
                    rewardCount = 50;
                }
                break;
            case GetUpgradeCharacter:
                if (daily) {
                    taskCount = (int) Customization.getConfig().getLong("quest_task_upg_character_d", 1);
                    rewardCount = 25;
                } else {
                    taskCount = (int) Customization.getConfig().getLong("quest_task_upg_character_w", 3);
                    rewardCount = 50;
                }
                break;
            case GetUpgradeTool:
                if (daily) {
                    taskCount = (int) Customization.getConfig().getLong("quest_task_upg_tool_d", 1);
                    rewardCount = 25;
                } else {
                    taskCount = (int) Customization.getConfig().getLong("quest_task_upg_tool_w", 5);
                    rewardCount = 50;
                }
                break;
            case GetMGFisherman:
                if (daily) {
                    taskCount = (int) Customization.getConfig().getLong("quest_task_mg_fisherman_d", 10);
                    rewardCount = 15;
                } else {
                    taskCount = (int) Customization.getConfig().getLong("quest_task_mg_fisherman_w", 50);
                    rewardCount = 30;
                }
                break;
            case GetMGWoodcutter:
                if (daily) {
                    taskCount = (int) Customization.getConfig().getLong("quest_task_mg_woodcutter_d", 500);
                    rewardCount = 15;
                } else {
                    taskCount = (int) Customization.getConfig().getLong("quest_task_mg_woodcutter_w", 4000);
                    rewardCount = 30;
                }
                break;
            case GetMarketExchange:
                if (daily) {
                    taskCount = (int) Customization.getConfig().getLong("quest_task_market_exchange_d", 100);
                    rewardCount = 15;
                } else {
                    taskCount = (int) Customization.getConfig().getLong("quest_task_market_exchange_w", 500);
                    rewardCount = 30;
                }
                break;
            case GetShopBuy:
                if (daily) {
                    taskCount = (int) Customization.getConfig().getLong("quest_task_shop_buy_d", 1);
                    rewardCount = 15;
                } else {
                    taskCount = (int) Customization.getConfig().getLong("quest_task_shop_buy_w", 5);
                    rewardCount = 30;
                }
                break;
            // Reached only for a task without its own case, giving target 1 and 10 points.
            default:
                taskCount = 1;
                rewardCount = 10;
                break;
        }

        return new Quest(type, taskCount, rewardType, rewardCount, headerPanel, headerType);
    }

    /**
     * Called with the current location quests and the number of points the location header needs.
     * setMax() runs first so the reset inside clear() uses the new maximum.
     */
    @Override
    public void updateList(Map<Integer, Const.QuestLocation> val, int locationReadyToComplete) {
        boolean change = false;

        m_headerPanelLocation.setMax(locationReadyToComplete);

        // The list is rebuilt only when the number of quests differs from the number of keyed
        // rows; otherwise the existing rows are updated in place.
        if (m_panelLocation.m_mapItems.size() != val.size()) {
            m_panelLocation.clear();
            m_panelLocation.loadQuestsLocation(QUEST_LOCATION + "_" + Customization.getDefaultRes());

            change = true;
            // The Main heading leads the list. A Line divider and a Side heading go in once,
            // before the first visible tool quest, so later tool quests fall in that section.
            m_panelLocation.add(new Spacer(SpacerType.Main));

            boolean flag = true;

            for (Const.QuestLocation quest : val.values()) {
                if (quest.type == Const.TypeQuestLocation.Tool && !quest.hidden) {
                    if (flag) {
                        m_panelLocation.add(new Spacer(SpacerType.Line));
                        m_panelLocation.add(new Spacer(SpacerType.Side));
                        flag = false;
                    }
                }

                Quest unitQuest = m_panelLocation.fromQuestLocation(quest);
                m_panelLocation.add(unitQuest, quest.key);
            }
        }

        // Becomes false if any quest that has a row is unfinished or unclaimed.
        boolean allComplete = true;

        for (Const.QuestLocation quest : val.values()) {
            Quest unitQuest = m_panelLocation.m_mapItems.get(quest.key);

            if (unitQuest != null) {
                if (!quest.ready || !unitQuest.m_used) {
                    allComplete = false;
                }

                boolean wasReady = unitQuest.isReady();
                // Readiness is taken from the quest data on every call; for location quests this
                // also sets the checked state and button text.
                unitQuest.setReady(quest.ready);

                // Claimed rows stay hidden whatever quest.hidden says.
                if (unitQuest.m_used) {
                    unitQuest.setHidden(true);
                } else {
                    // Only a row turning visible needs a new layout; rows that turn hidden are
                    // skipped at the next layout.
                    if (unitQuest.isHidden() != quest.hidden && !quest.hidden) {
                        change = true;
                    }
                    unitQuest.setHidden(quest.hidden);
                }

                // Sends a "completed" event once, when the quest first becomes finished while
                // still unclaimed.
                if (quest.ready && !unitQuest.m_used && !wasReady) {
                    String objStr = unitQuest.m_objType != null ? unitQuest.m_objType.name() + unitQuest.m_level : "";
                    String specStr = unitQuest.m_specialization != null ? unitQuest.m_specialization.name() + unitQuest.m_level : objStr;
                    Customization.getA().fbQuestLocation(specStr, unitQuest.m_task.name(), String.valueOf(Customization.getCurLocation()), "completed");
                }
            }
        }

        // With a positive requirement and every quest finished and claimed, the header is filled
        // once, which unlocks all its chests.
        if (locationReadyToComplete > 0 && allComplete) {
            if (!val.isEmpty() && !m_headerPanelLocation.isComplete()) {
                m_headerPanelLocation.setComplete();
            }
        }

        // A new layout and title check run only after rows were added or revealed.
        if (change) {
            m_panelLocation.refresh();
            checkVisibleTitle();
        }

        checkReady();
    }

    /**
     * Acts only while the quest button shows a notice. It switches to the first tab with something
     * to claim, checking location first (including the next-location notice), then weekly, then
     * daily; if none has anything, the tabs stay as they are.
     */
    public void checkNotify() {
        if (m_questButton.isNotify()) {
            if (m_panelLocation.checkReady() || m_headerPanelLocation.getButNextLocaton().isNotify()) {
                m_tabBut1.setChecked(false);
                m_tabBut2.setChecked(false);
                m_tabBut3.setChecked(true);
            } else if (m_panelWeekly.checkReady()) {
                m_tabBut1.setChecked(false);
                m_tabBut2.setChecked(true);
                m_tabBut3.setChecked(false);
            } else if (m_panelDaily.checkReady()) {
                m_tabBut1.setChecked(true);
                m_tabBut2.setChecked(false);
                m_tabBut3.setChecked(false);
            }
            setView();
        }
    }

    /**
     * Badge counts per tab, where a next-location notice counts as one location item. Daily 2,
     * weekly 0 and location 1 light tabs 1 and 3 and pass 3 to the quest button; a total of 0 is
     * passed as -1.
     */
    private void checkReady() {
        int daily = m_panelDaily.readyCount();
        int weekly = m_panelWeekly.readyCount();
        int location = m_panelLocation.readyCount();

        if(m_headerPanelLocation.getButNextLocaton().isNotify()) {
            location++;
        }

        int total = daily + weekly + location;

        if (total <= 0) {
            total = -1;
        }

        m_tabBut1.setNotify(daily > 0);
        m_tabBut2.setNotify(weekly > 0);
        m_tabBut3.setNotify(location > 0);

        m_questButton.setNotify(total);
    }

    /**
     * True once the location header's points reach its maximum.
     */
    public boolean isLocationComplete() {
        return m_headerPanelLocation.isComplete();
    }


    public void setLocationComplete() {
        m_headerPanelLocation.setComplete();
    }

    /**
     * Recomputes the badges, because the notice counts toward the location total.
     */
    public void setNextLocationNotify(boolean notifyVisible) {
        m_headerPanelLocation.getButNextLocaton().setNotify(notifyVisible);
        checkReady();
    }

    /**
     * Delegates to the location panel, the only one with headings.
     */
    public void checkVisibleTitle() {
        m_panelLocation.checkVisibleTitle();
    }
}
