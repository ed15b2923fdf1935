/*
 * Shows one character's card: rarity art, an animated portrait, a level badge, the skill, a food
 * progress bar and an action button whose state (summon, upgrade, locked, max level or a payment
 * overlay) follows the unit's level, food and dependencies. setVariant loads the unit info and
 * rebuilds the content, and initContent places the actors into the "ui_character_window" layout.
 * updateStatus recomputes the level views and the button state from m_unitInfo, the item callback
 * and the stored food count. Button clicks go to the item callback, and window-level actions go to
 * m_callback. A tutorial message can sit in a layer above the layout until a successful action
 * removes it.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.spine.Skin;

import java.util.HashMap;
import java.util.Map;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiImageAnimation;
import org.valrevo.utils.ui.UiLabel;
import org.valrevo.utils.ui.UiLayout;
import org.valrevo.utils.ui.UiProgressBar;
import org.valrevo.utils.ui.UiScaleContainer;
import org.valrevo.utils.ui.UiTextImage;

public class WindowCharacter extends UiWindows2
{
    /**
     * Action button whose look comes from two inputs: a character state with optional text, and an
     * optional payment overlay type. Any change to either rebuilds the content table in
     * updateView.
     */
    public static class ButtonAbility extends UiButton
    {
        private final UiLabel m_label;
        private Const.CharacterState m_type;
        private String m_text;
        /**
         * Payment overlay for the Summon and Update states. Null means the normal food cost, which
         * is shown with the food icon and reported as Paid by getType.
         */
        private UiShopButton.Type m_rewardAvailableButton;

        public ButtonAbility()
        {
            super("ui_button_lock", "ui_button_lock_pressed", "static_ui");
            m_label = new UiLabel("", Const.textTitleColor);
            m_label.setAlignment(Align.center);
            m_label.setWrap(false, 0.4f);
            // This runs while m_type is still null, so the first condition is true and the
            // m_text.equals call on the still-null m_text is short-circuited. Afterwards m_text is
            // the empty string.
            setType(Const.CharacterState.Locked, "");
        }

        public void setType(Const.CharacterState state, String text)
        {
            // Redraws when the state or text changes, or when an overlay is set, because this
            // setter clears the overlay. A null text keeps the old m_text but still counts as a
            // change, since equals(null) is false, so such calls always rebuild the view.
            if (m_type != state || !m_text.equals(text) || m_rewardAvailableButton != null)
            {
                m_rewardAvailableButton = null;
                m_type = state;
                if (text != null)
                    m_text = text;
                updateView();
            }
        }

        /**
         * Sets only the overlay and keeps the state and text. updateStatus calls this after
         * setType(state, null) has cleared the overlay.
         */
        public void setType(UiShopButton.Type type)
        {
            if (m_rewardAvailableButton != type)
            {
                m_rewardAvailableButton = type;
                updateView();
            }
        }

        public UiShopButton.Type getType()
        {
            return m_rewardAvailableButton == null ? UiShopButton.Type.Paid : m_rewardAvailableButton;
        }

        /**
         * Only Summon and Update can be activated, and not while a reward is loading. Locked,
         * LockedRequired and Full let clicks fall through to the other branches of the window's
         * listener.
         */
        public boolean isReady()
        {
            return (m_type == Const.CharacterState.Summon || m_type == Const.CharacterState.Update) &&
                    m_rewardAvailableButton != UiShopButton.Type.RewardLoading;
        }

        public boolean isLockedRequired()
        {
            return m_type == Const.CharacterState.LockedRequired;
        }

        /**
         * Rebuilds everything from scratch: the inherited content table is emptied, a fresh inner
         * table gets the label and possibly an icon stack, and both background drawables are
         * swapped to match the state.
         */
        private void updateView()
        {
            m_tableContent.clearChildren();

            final Table tableContent = new Table();
            // The lock textures are the default; only Summon and Update switch to their own
            // backgrounds.
            String bgUp = "ui_button_lock";
            String bgDown = "ui_button_lock_pressed";
            boolean isIcon;

            switch (m_type)
            {
                case LockedRequired:
                    // m_text here is the requirement suffix built by updateStatus, for example ":
                    // <object> Lvl 5".
                    m_label.setText(TR.get(Customization.TRKey.StrRequired) + m_text);
                    isIcon = false;
                    break;

                case Locked:
                    m_label.setText(m_text);
                    isIcon = false;
                    break;

                case Summon:
                    m_label.setText(TR.get(Customization.TRKey.StrSummon));
                    bgUp = "ui_button_craft";
                    bgDown = "ui_button_craft_pressed";
                    isIcon = true;
                    break;

                case Update:
                    m_label.setText(TR.get(Customization.TRKey.StrUpgrade));
                    bgUp = "ui_button_upgrade";
                    bgDown = "ui_button_upgrade_pressed";
                    isIcon = true;
                    break;

                case Full:
                    m_label.setText(TR.get(Customization.TRKey.StrMaxLevel));
                    isIcon = false;
                    break;

                default:
                    throw new IllegalStateException("Unexpected value: " + m_type);
            }

            // In icon mode (Summon and Update) a cost icon stands to the left of the label.
            if (isIcon)
            {
                Stack stack = new Stack();
                String name;
                // Ticket shows a ticket icon, Reward and RewardLoading show a video icon, and any
                // other overlay type shows no icon. Without an overlay the food icon is used.
                if (m_rewardAvailableButton != null)
                {
                    switch (m_rewardAvailableButton)
                    {
                        case Ticket:
                            name = "icon_ticket";
                            break;

                        case  Reward:
                        case RewardLoading:
                            name = "icon_video";
                            break;

                        default:
                            name = null;
                            break;
                    }
                }
                else name = "ui_food_icon_small";

                if (name != null)
                {
                    final Image image = new Image(Customization.getAtlas("static_ui").findRegion(name));
                    image.setScaling(Scaling.fit);
                    // Ratio of the icon's size to the button background. It is used below as
                    // percentages of m_tableContent so the icon keeps its proportion to the
                    // button.
                    final Vector2 v1 = Utils.sizeRate(image, getImageBg());
                    stack.add(image);
                    // While a reward loads, a waiting animation 90% as wide as the icon is stacked
                    // over it.
                    if (m_rewardAvailableButton != null && m_rewardAvailableButton == UiShopButton.Type.RewardLoading)
                    {
                        final UiImageAnimation waiting = new UiImageAnimation( "waiting");
                        waiting.setScaling(Scaling.fit);
                        final Table tempTable = new Table();
                        tempTable.add(waiting).grow().width(Utils.CVal.percentWidth(0.9f, image));
                        stack.add(tempTable);
                    }
                    tableContent.add(stack).height(Value.percentHeight(v1.y, m_tableContent)).width(
                            Value.percentWidth(v1.x, m_tableContent));
                    // Empty cell that leaves a gap of 4% of the width between the icon and the
                    // label.
                    tableContent.add().width(Value.percentWidth(0.04f, m_tableContent));
                }
                // Font auto-size is off in icon mode, where the label gets no fixed width.
                // Text-only mode fixes the width at 90% and lets the font shrink to fit.
                m_label.setFontAutoSize(false);
                tableContent.add(m_label).height(Value.percentHeight(0.82f, m_tableContent));
            }
            else
            {
                m_label.setFontAutoSize(true);
                tableContent.add(m_label).height(Value.percentHeight(0.82f, m_tableContent))
                        .width(Value.percentWidth(0.9f, m_tableContent));
            }

            // The 17% bottom padding together with the label's 82% height keeps the content in the
            // upper part of the button.
            m_tableContent.add(tableContent).grow().padBottom(Value.percentHeight(0.17f, m_tableContent));

            // Both the up and the pressed textures change with the state.
            m_imageBg.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion(bgUp)));
            m_imageBgDown.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion(bgDown)));
        }
    }

    private UiLabel m_labelDescr;
    private UiLabel m_labelSkill;
    private UiTextImage m_labelLevel;
    private ButtonAbility m_butAction;
    private UiImageAnimation m_imageIconAnim;
    private Image m_iconSkill;
    private UiProgressBar m_progressBar;
    private UiImageAnimation m_levelUp;
    /**
     * Wraps the level badge so upgradeCharacter can play a scale effect on it.
     */
    private UiScaleContainer<UiTextImage> m_containerLevel;
    /**
     * Window background passed to initContent. addMessage sizes the tutorial message relative to
     * it and does nothing while it is null.
     */
    private Widget m_imageBg;

    /**
     * Non-null while a tutorial message is set. It is cleared after a successful action click.
     */
    private UiTutorialMessage m_tutorialMessage;
    private WindowAbility.AbilityWindowCallback m_itemCallback;
    /**
     * Layer above the layout in the content stack; it holds only the tutorial message.
     */
    private final Table m_tutorialTable;

    /**
     * Last food count from setFood. A value below 2 switches the action button to the locked text
     * or to a payment overlay.
     */
    private int m_foodCount;
    private Const.UnitInfo m_unitInfo;
    /**
     * Level last shown. The value -1 forces updateStatus to refresh the level views on its next
     * run.
     */
    private int m_level;
    private int m_variant;
    /**
     * Optional text shown on a Locked button when food is short. When it is null, a reward overlay
     * is used instead.
     */
    private String m_updateButText;

    public WindowCharacter()
    {
        m_tutorialMessage = null;
        m_itemCallback = null;
        m_foodCount = 0;
        m_unitInfo = null;
        m_level = -1;
        m_variant = -1;
        m_tutorialTable = new Table();
    }

    public void setItemCallback(WindowAbility.AbilityWindowCallback callback)
    {
        m_itemCallback = callback;
    }

    /**
     * Loads a different unit: it resets m_level so the next updateStatus redraws the level views,
     * reads the unit info from Const.units, and rebuilds the content with the upgrade title.
     * Passing the same variant again does nothing.
     */
    public void setVariant(int variant)
    {
        if (m_variant != variant)
        {
            m_variant = variant;
            m_level = -1;
            m_unitInfo = Const.units.getInfo(m_variant);
            final String str = TR.get(Customization.TRKey.StrUpgradeAbility);
            createContent(2859, str);
        }
    }
    /**
     * Refreshes immediately only while the window is visible; otherwise show calls updateStatus
     * later.
     */
    public void setUpdateButText(String text)
    {
        m_updateButText = text;
        if (isVisible())
            updateStatus();
    }
    /**
     * Refreshes after super.show, so changes made while the window was hidden (food, button text)
     * become visible.
     */
    @Override
    public void show()
    {
        super.show();
        updateStatus();
    }

    /**
     * If no tutorial message is set, this reports a click on EWindowCharacter with Variant(1) to
     * m_callback.
     */
    @Override
    protected void butCloseClick()
    {
        // closing is blocked while a tutorial message is shown
        if (m_tutorialMessage != null)
            return;

        m_callback.action(Customization.IdElement.EWindowCharacter, Element.EventType.Click,
                new Variant(1), new Variant());
    }

    /**
     * Builds the card from m_unitInfo, which must already be set because its type, data name and
     * specialization are read here without null checks. Actors are collected in updateActors under
     * their layout slot names and handed to the template. The tutorial table is added after the
     * template, so the stack draws it on top.
     */
    @Override
    protected void initContent(Stack content, Widget bg)
    {
        m_imageBg = bg;
        final Map<String, Actor> updateActors = new HashMap<>();
        final UiLayout template = new UiLayout(bg);
        template.setLayoutName("ui_character_window");
        content.add(template);
        content.add(m_tutorialTable);

        m_butAction = new ButtonAbility();
        // A ready button activates through the item callback, and a LockedRequired button opens
        // the quest window for the missing dependency. Any other state does nothing.
        m_butAction.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                if (m_unitInfo != null && m_itemCallback!= null && m_butAction.isReady())
                {
                    // Captured before activation: a successful summon (level 0 or less) closes the
                    // window, while an upgrade keeps it open.
                    boolean isClose = m_unitInfo.getLevel() <= 0;
                    // itemActivate receives the overlay type from getType (Paid when there is
                    // none). Only a true result clears the tutorial or closes the window.
                    if (m_itemCallback.itemActivate(m_unitInfo.variant, m_butAction.getType()))
                    {
                        // A successful action also ends the tutorial step: the message is removed
                        // and the window closes, even after an upgrade.
                        if (m_tutorialMessage != null)
                        {
                            isClose = true;
                            m_tutorialTable.clearChildren();
                            m_tutorialMessage = null;
                        }

                        if (isClose)
                        {
                            m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click,
                                    new Variant(), new Variant());
                        }
                    }
                }
                else if (m_butAction.isLockedRequired())
                {
                    // Looks up what this unit depends on. When a lock exists, the quest window is
                    // opened with Variant(3) and the ordinal of the lock's first element.
                    final Const.HeroDescr hero = Const.units.getUnitDep(m_unitInfo.variant);
                    if (hero != null && hero.lock != null)
                    {
                        m_callback.action(Customization.IdElement.EWindowQuest, Element.EventType.Click,
                                new Variant(3), new Variant(hero.lock.fst.ordinal()));
                    }
                }
            }
        });
        updateActors.put("ui_button_action", m_butAction);

        final Customization.TRKey strName;
        final String bgName;
        final String levelName;
        // The rarity selects the label key, the card background and the rarity badge. An unknown
        // rarity throws instead of leaving the final locals unset.
        switch (m_unitInfo.type)
        {
            case Legends:
                strName = Customization.TRKey.StrLegendary;
                bgName = "ui_character_legendary_bg";
                levelName = "ui_character_upgrade_rarity_legendary_bg";
                break;

            case Epic:
                strName = Customization.TRKey.StrEpic;
                bgName = "ui_character_epic_bg";
                levelName = "ui_character_upgrade_rarity_epic_bg";
                break;

            case Rare:
                strName = Customization.TRKey.StrRare;
                bgName = "ui_character_rare_bg";
                levelName = "ui_character_upgrade_rarity_rare_bg";
                break;

            case Common:
                strName = Customization.TRKey.StrCommon;
                bgName = "ui_character_common_bg";
                levelName = "ui_character_upgrade_rarity_common_bg";
                break;

            default:
                throw new IllegalStateException("Unexpected value: " + m_unitInfo.type);
        }
        final Image background = new Image(Customization.getAtlas("static_ui").findRegion(bgName));
        background.setScaling(Scaling.fit);
        updateActors.put("ui_bg", background);

        final UiTextImage rarity = new UiTextImage(levelName, "static_ui", 0, 0, false,
                0.55f, false, Const.textColor);
        rarity.setText(TR.get(strName));
        updateActors.put("ui_rarity", rarity);

        m_labelLevel = new UiTextImage("ui_character_upgrade_level_bg", "static_ui", 0f, Align.center, true,
                0.45f, false, Const.textColor);
        m_containerLevel = new UiScaleContainer<>(m_labelLevel);
        updateActors.put("ui_text_level", m_containerLevel);

        m_imageIconAnim = new UiImageAnimation(m_unitInfo.dataName, false,
                false, null);
        // Uses the skeleton's "regular" skin when its data has one; otherwise the default skin
        // stays.
        final Skin charSkin = m_imageIconAnim.getSkeleton().getData().findSkin("regular");
        if (charSkin != null)
            m_imageIconAnim.getSkeleton().setSkin(charSkin);
        // Sets a 0.3 second default crossfade between the portrait's animations.
        m_imageIconAnim.getAnimationStateData().setDefaultMix(0.3f);
        m_imageIconAnim.setScaling(Scaling.fit);
        template.setActorScale("ui_character_icon", 2.1f);
        updateActors.put("ui_character_icon", m_imageIconAnim);

        // The level-up effect stays hidden until upgradeCharacter shows and plays it.
        m_levelUp = new UiImageAnimation("level_up", false, false, null);
        m_levelUp.setScaling(Scaling.fit);
        m_levelUp.setVisible(false);
        template.setActorScale("ui_level_up", 1.6f);
        updateActors.put("ui_level_up", m_levelUp);

        // The specialization badge appears only for units that have one, tinted by
        // Const.specToColor.
        if (m_unitInfo.specialization != null)
        {
            final UiTextImage spec = new UiTextImage("ui_ability_upgrade_specialization_bg", "static_ui", 0f, 0,
                    true, 0.55f, false, Const.textColor);
            spec.setText(Const.specToStr(m_unitInfo.specialization));
            spec.getImageBg().setColor(Const.specToColor(m_unitInfo.specialization));
            updateActors.put("ui_spec", spec);
        }

        // The drawable is assigned later by updateSkill.
        m_iconSkill = new Image();
        m_iconSkill.setScaling(Scaling.fit);
        updateActors.put("ui_icon_skill", m_iconSkill);
        m_progressBar = new UiProgressBar("ui_ability_upgrade_character_bar_bg",
                "ui_ability_upgrade_character_bar_fill", "ui_ability_upgrade_character_bar_border",
                "static_ui", false, true, Const.textColor, 0.0f, UiProgressBar.TextFormat.Cap,
                "ui_food_icon_small", "static_ui");
        updateActors.put("ui_progress", m_progressBar);

        template.setLayoutActors(updateActors);

        m_labelDescr = template.getLabel("descr1");
        m_labelSkill = template.getLabel("ui_skill_text");
        String str = TR.get(m_unitInfo.strName);
        // Newlines in the translated name become spaces, so the name shows on one line.
        str = str.replace('\n', ' ');

        template.getLabel("ui_name_text").setText(str);

        // addMessage attaches a message that showMessage created before this content existed.
        // updateSkill and updateStatus then fill in the skill, level and button state.
        addMessage();
        updateSkill();
        updateStatus();
    }

    @Override
    protected void initContent(Table content, Widget bg)
    {
    }

    /**
     * Creates the message once and reuses it afterwards. addMessage places it only after
     * initContent has stored the background.
     */
    public void showMessage(int style, String message, int hideAction)
    {
        if (m_tutorialMessage == null)
            m_tutorialMessage = new UiTutorialMessage();

        m_tutorialMessage.setMessage(style, message, false);
        addMessage();
    }

    /**
     * Replaces the tutorial layer's content with the message. The message is sized by its
     * background's ratio to the window background and anchored at the bottom with 13% bottom
     * padding.
     */
    private void addMessage()
    {
        if (m_tutorialMessage != null && m_imageBg != null)
        {
            m_tutorialTable.clearChildren();

            // добавляем сообщение
            final Vector2 v = Utils.sizeRate(m_tutorialMessage.getImageBg(), m_imageBg);
            m_tutorialTable.add(m_tutorialMessage).grow().bottom().
                    width(Utils.CVal.percentWidth(v.x, m_imageBg)).
                    height(Utils.CVal.percentHeight(v.y, m_imageBg)).
                    padBottom(Utils.CVal.percentHeight(0.13f, m_imageBg));
        }
    }

    /**
     * Stores the food count used by updateStatus and refreshes only while the window is visible.
     */
    public void setFood(int count, int curGatheringCount)
    {
        m_foodCount = count;
        if (isVisible())
            updateStatus();
    }

    /**
     * getSkillDescr returns the text in fst and an icon region name in snd. Nothing changes when
     * snd is null, and the icon is skipped if it has not been created yet.
     */
    public void updateSkill()
    {
        final Utils.Pair<String, String> skillInfo = m_unitInfo.getSkillDescr();
        if (skillInfo.snd != null)
        {
            m_labelSkill.setText(skillInfo.fst);
            if (m_iconSkill != null)
                m_iconSkill.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion(skillInfo.snd)));
        }
    }

    /**
     * Does nothing until initContent has created the button and setVariant has loaded the unit.
     * The level views change only when the level differs from m_level, while the button state is
     * recomputed on every call that has an item callback.
     */
    public void updateStatus()
    {
        if (m_butAction != null && m_unitInfo != null)
        {
            final int level = m_unitInfo.getLevel();
            if (m_level != level)
            {
                m_level = level;
                if (level > 0)
                {
                    m_labelLevel.setText(TR.get(Customization.TRKey.StrLvl) + " " + level);
                    m_labelLevel.setVisible(true);

                    final Utils.Pair<String, String> skillInfo = m_unitInfo.getSkillDescr();
                    if (skillInfo.snd != null)
                    {
                        m_labelSkill.setText(skillInfo.fst);
                    }
                    // Starts the looping idle animation once the unit has a level.
                    m_imageIconAnim.start("idle_down", true);
                }
                else
                    m_labelLevel.setVisible(false);
                // The description shows only while the level badge is hidden, that is, for units
                // with no level yet.
                m_labelDescr.setVisible(!m_labelLevel.isVisible());
            }

            if (m_itemCallback != null)
            {
                // A negative food requirement marks the unit as not upgradable any further, which
                // is shown as Full.
                final int upgradeFoodConst = m_itemCallback.getNeedFood(m_unitInfo.variant);
                m_progressBar.setProgress(Const.UnitInfo.getFoodPart(m_unitInfo.variant), upgradeFoodConst);
                if (upgradeFoodConst < 0)
                    m_butAction.setType(Const.CharacterState.Full, null);
                else {
                    // checkUnitDependence returns the blocking object type and level, or null. It
                    // only matters before the first summon.
                    final Utils.Pair<Const.ObjType, Integer> requiredLvl = m_itemCallback.checkUnitDependence(m_unitInfo.variant);
                    if (level <= 0 && requiredLvl != null)
                    {
                        // Location values are shown one higher and without the level word. For
                        // example, (Location, 2) gives ": <location> 3", while another type with 5
                        // gives ": <type> Lvl 5".
                        final int val = requiredLvl.fst == Const.ObjType.Location ? requiredLvl.snd + 1 : requiredLvl.snd;
                        m_butAction.setType(Const.CharacterState.LockedRequired, ": " + Const.objToStr(requiredLvl.fst) + " " +
                                (requiredLvl.fst == Const.ObjType.Location ? "" : TR.get(Customization.TRKey.StrLvl) + " ") + val);
                    }
                    else
                    {
                        // A level above 0 means upgrade, otherwise summon. The null text also
                        // clears any earlier overlay before the food check below.
                        m_butAction.setType(level > 0 ? Const.CharacterState.Update :
                                Const.CharacterState.Summon, null);
                        // With fewer than 2 food the button either becomes Locked with
                        // m_updateButText, which makes it not ready, or keeps its state and gets
                        // the overlay from rewardAvailableButton(4), which itemActivate then
                        // receives on click.
                        if (m_foodCount < 2)
                        {
                            if (m_updateButText != null)
                                m_butAction.setType(Const.CharacterState.Locked, m_updateButText);
                            else
                                m_butAction.setType(Customization.get().getGameMenu().rewardAvailableButton(4));
                        }
                    }
                }
            }
        }
    }

    /**
     * Reacts only to the variant shown here: it refreshes the state, plays the level-up animation
     * once and runs the scale effect on the level badge.
     */
    public void upgradeCharacter(int variant)
    {
        if (m_unitInfo != null && m_unitInfo.variant == variant)
        {
            updateStatus();
            m_levelUp.setVisible(true);
            m_levelUp.start(false);
            if (m_containerLevel != null)
                m_containerLevel.startEffect(UiScaleContainer.EffectType.Both, 0.0f);
        }
    }
}
