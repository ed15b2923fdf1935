/*
 * Builds a scrollable upgrade window that lists five speed abilities, each as a card with a level,
 * title, description, icon and cost button. AbilityWindow layers a background, title, close button
 * and a UiScrollPanel. The panel keeps the cards in a list for row order and in a map for lookup
 * by type, and rebuilds its rows whenever its size changes. Callers push state in through setLevel
 * on each card and setFood on the window, and hear of clicks through the item callback and the
 * UiCallback. While a tutorial message is shown over one card, only that card's button responds
 * and the close button does nothing.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.valrevo.app.Customization;
import org.valrevo.app.Customization.IdElement;
import org.valrevo.app.Customization.TRKey;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.Element.EventType;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiLabel;

import static org.valrevo.app.idlesurvival.game.Const.AbilityFoodByLevel;
import static org.valrevo.app.idlesurvival.game.Const.AbilityMaxLevel;
import static org.valrevo.app.idlesurvival.game.Const.textColor;
import static org.valrevo.app.idlesurvival.game.Const.textTitleColor;

public class AbilityWindow extends Table implements org.valrevo.utils.ui.Element.ActionSender {
    /**
     * Receives the card whose button was clicked; the click handler ignores the returned boolean.
     */
    public interface AbilityWindowCallback {
        boolean itemActivate(UiScrollPanel.ScrollItem item);
    }

    /**
     * Scroll area holding the ability cards, with a second table stacked above them for a tutorial
     * message.
     */
    public class UiScrollPanel extends ScrollPane {
        private AbilityWindowCallback m_itemCallback = null;
        /**
         * Ability whose card the tutorial message points at; read on clicks only while
         * m_tutorialMessage is non-null.
         */
        private Const.AbilityType m_tutorialItemType;
        private final Table m_mainTable = new Table();
        private final Table m_tutorialTable = new Table();
        /**
         * Non-null exactly while a tutorial message is on screen; clicks and the close button
         * check it for that reason.
         */
        private UiTutorialMessage m_tutorialMessage = null;

        /**
         * Maps an ability to its translated title; any type not listed here throws.
         */
        private String itemToStr(final Const.AbilityType item) {
            switch (item) {
                case MoveSpeed:
                    return TR.get(TRKey.StrMoveSpeed);
                case WoodMiningSpeed:
                    return TR.get(TRKey.StrWoodMiningSpeed);
                case GoldMiningSpeed:
                    return TR.get(TRKey.StrGoldMiningSpeed);
                case CraftingSpeed:
                    return TR.get(TRKey.StrCraftingSpeed);
                case FishingSpeed:
                    return TR.get(TRKey.StrFishingSpeed);
                default:
                    throw new IllegalStateException("Unexpected value: " + item);
            }
        }

        /**
         * The map and the list hold the same card instances; the list fixes display order and the
         * map serves lookups by type.
         */
        private final Map<Const.AbilityType, ScrollItem> m_mapItems;
        private final ArrayList<ScrollItem> m_items;

        /**
         * Java assigns fields only after the ScrollPane constructor returns, so a resize during
         * that call sees m_mainTable as null; the check skips layout then.
         */
        @Override
        protected void sizeChanged() {
            super.sizeChanged();
            if (m_mainTable != null) {
                // Worked example for a panel 400 wide: cards are 380 wide and 380 × 0.481 ≈ 182.8
                // high, with an 8-unit spacer after each.
                final float itemWidth = getWidth() * 0.95f;
                final float itemHeight = itemWidth * 0.481f;
                final float padWidth = getWidth() * 0.02f;
                // Rows are rebuilt from scratch because every card's size depends on the new
                // width.
                m_mainTable.clearChildren();
                for (ScrollItem item : m_items) {
                    m_mainTable.add(item).grow().height(itemHeight).width(itemWidth);
                    m_mainTable.row();
                    // An empty table as a row gives vertical spacing between cards.
                    m_mainTable.add(new Table()).height(padWidth);
                    m_mainTable.row();
                }
                // The message position depends on card positions, so it is recomputed after every
                // relayout.
                if (m_tutorialMessage != null) calcPosMessage();
            }
        }

        /**
         * Moves the message to the tutorial card's Y in the stack, using the outer window's panel
         * size for the message size.
         */
        private void calcPosMessage() {
            if (m_tutorialMessage != null) {
                ScrollItem item = m_mapItems.get(m_tutorialItemType);
                final float itemY = item.getY();
                // Example with a panel 500 × 800: height ≈ 800 × 0.137 × 1.6129 ≈ 176.8 and width
                // ≈ 500 × 0.376 × 1.0745 ≈ 202.0.
                final float messageHeight = m_panel.getHeight() * 0.137f * 1.6129f;

                final float messageWidth = m_panel.getWidth() * 0.376f * 1.0745f;
                m_tutorialMessage.setSize(messageWidth, messageHeight);
                // The tutorial table covers the same area as the card table, so the card's Y
                // applies directly; the bottom padding sets the message's bottom edge one message
                // height below that Y, raised by 2% of the card height.
                m_tutorialTable.getCell(m_tutorialMessage).width(messageWidth).height(messageHeight).padBottom(itemY - messageHeight + item.getHeight() * 0.02f);
            }
        }

        /**
         * Shows a tutorial message next to one card and scrolls that card into view.
         */
        public void showMessage(int id, String message, Const.AbilityType itemType) {
            m_tutorialItemType = itemType;
            // The message is created once and reused for later calls until a click on the target
            // card removes it.
            if (m_tutorialMessage == null) {
                m_tutorialMessage = new UiTutorialMessage();
                m_tutorialTable.add(m_tutorialMessage).grow().bottom();
            }
            // Lays out first so card positions are current before the scroll amount and message
            // position are computed.
            layout();
            float percentY = 0.0f;
            // The scroll fraction is index over count: with five cards, CraftingSpeed at index 3
            // gives 0.6; an ability not found leaves 0, the top.
            for (int i = m_items.size() - 1; i >= 0; i--) {
                if (m_items.get(i).getType() == m_tutorialItemType) {
                    percentY = (float) i / m_items.size();
                    break;
                }
            }
            setScrollPercentY(percentY);
            // Applies the new scroll position at once instead of animating toward it.
            updateVisualScroll();
            calcPosMessage();
            m_tutorialMessage.setMessage(id, message, true);
        }

        /**
         * Builds the card stack and fills both the map and the list, in display order, with one
         * card per ability.
         */
        public UiScrollPanel() {
            // Starts with no content and no style; the stack set below becomes the content.
            super(null);
            Stack stack = new Stack();
            stack.add(m_mainTable);
            // Added second so the tutorial layer draws above the cards.
            stack.add(m_tutorialTable);
            m_tutorialMessage = null;
            setActor(stack);

            setFlickScroll(true);
            // A touch that moves less than 15 pixels still counts as a tap, so button clicks
            // survive small finger movement.
            setFlickScrollTapSquareSize(15f);

            final ScrollItem[] items = new ScrollItem[]{
                    new ScrollItem(Const.AbilityType.MoveSpeed),
                    new ScrollItem(Const.AbilityType.WoodMiningSpeed),
                    new ScrollItem(Const.AbilityType.GoldMiningSpeed),
                    new ScrollItem(Const.AbilityType.CraftingSpeed),
                    new ScrollItem(Const.AbilityType.FishingSpeed),
            };

            m_mapItems = new HashMap<Const.AbilityType, ScrollItem>();
            m_items = new ArrayList<ScrollItem>();

            for (ScrollItem item : items) {
                m_mapItems.put(item.getType(), item);
                m_items.add(item);
            }
        }

        /**
         * One ability card: a background image with labels, an icon and an action button stacked
         * over it.
         */
        public class ScrollItem extends Stack {
            private int m_level = 0;
            private int m_food;
            /**
             * The click listener below is an inner object, so this reference lets it pass the card
             * itself to the callback.
             */
            private ScrollItem m_this = this;

            private Const.AbilityType m_itemType;

            public int getLevel() {
                return m_level;
            }

            public Const.AbilityType getType() {
                return m_itemType;
            }

            public int getFood() {
                return m_food;
            }

            /**
             * Clamps the level to the range -1 to AbilityMaxLevel and updates the label and
             * button. 0 shows "Lvl -" with an Update button, and -1 shows a Locked button with
             * cost 0.
             */
            public void setLevel(final int level) {
                m_level = Math.max(-1, Math.min(AbilityMaxLevel, level));
                if (m_level > 0) {
                    m_labelLevel.setText("Lvl " + m_level);
                } else {
                    m_labelLevel.setText("Lvl -");
                }
                if (m_level >= 0) {
                    // Levels past the end of the food table reuse its last entry, so
                    // AbilityFoodByLevel needs at least one element.
                    int levelIdx = Math.min(m_level, AbilityFoodByLevel.length - 1);
                    m_food = AbilityFoodByLevel[levelIdx];
                    m_butAction.setContent(UiAbilityButton.Type.Update, m_food);
                } else {
                    m_butAction.setContent(UiAbilityButton.Type.Locked, 0);
                }
            }

            private final UiLabel m_labelLevel;
            private final UiLabel m_labelDescrTitle;
            private final UiLabel m_labelDescr;
            private final UiAbilityButton m_butAction;

            public ScrollItem(Const.AbilityType itemType) {
                m_itemType = itemType;
                final String strTitle = itemToStr(itemType);
                String strDescr;
                // MoveSpeed and CraftingSpeed keep this default icon; the other abilities replace
                // it below.
                String iconName = "ui_upgrade_speed";
                switch (m_itemType) {
                    case MoveSpeed:
                        strDescr = TR.get(TRKey.StrMoveSpeedDescr);
                        break;
                    case WoodMiningSpeed:
                        strDescr = TR.get(TRKey.StrWoodMiningSpeedDescr); iconName = "ui_upgrade_axe_speed";
                        break;
                    case GoldMiningSpeed:
                        strDescr = TR.get(TRKey.StrGoldMiningSpeedDescr); iconName = "ui_upgrade_pickaxe_speed";
                        break;
                    case CraftingSpeed:
                        strDescr = TR.get(TRKey.StrCraftingSpeedDescr);
                        break;
                    case FishingSpeed:
                        strDescr = TR.get(TRKey.StrFishingSpeedDescr); iconName = "ui_upgrade_fishing_speed";
                        break;
                    default:
                        throw new IllegalStateException("Unexpected value: " + m_itemType);
                }

                Image imageBg = new Image(Customization.getAtlas("static_ui").findRegion("ui_upgrade_bg2"));
                imageBg.setScaling(Scaling.fit);

                m_labelLevel = new UiLabel("Lvl -", textColor);
                m_labelLevel.setWrap(false, 0.5f);
                Table tableLevel = new Table();
                // Each layer is placed by padding given as fractions of the background image's
                // size.
                tableLevel.add(m_labelLevel).grow().padLeft(Utils.CVal.percentWidth(0.68f, imageBg)).padBottom(Utils.CVal.percentHeight(0.86f, imageBg));

                m_labelDescrTitle = new UiLabel(strTitle, textColor);
                m_labelDescrTitle.setWrap(true, 0.4f);
                m_labelDescrTitle.setAlignment(Align.bottomLeft);
                Table tableDescrTitle = new Table();
                tableDescrTitle.add(m_labelDescrTitle).grow().padLeft(Utils.CVal.percentWidth(0.3f, imageBg)).padBottom(Utils.CVal.percentHeight(0.75f, imageBg)).padRight(Utils.CVal.percentWidth(0.03f, imageBg)).padTop(Utils.CVal.percentHeight(0.1f, imageBg));

                m_labelDescr = new UiLabel(strDescr, textColor);
                m_labelDescr.setWrap(true, 0.15f);
                // Descriptions longer than 71 characters get a smaller wrap factor on screens
                // under 1000 pixels tall.
                if (strDescr.length() > 71) {
                    if (Gdx.graphics.getHeight() < 1000.0f) m_labelDescr.setWrap(true, 0.12f);
                }
                m_labelDescr.setAlignment(Align.topLeft);
                Table tableDescr = new Table();
                tableDescr.add(m_labelDescr).grow().padLeft(Utils.CVal.percentWidth(0.3f, imageBg)).padBottom(Utils.CVal.percentHeight(0.36f, imageBg)).padRight(Utils.CVal.percentWidth(0.03f, imageBg)).padTop(Utils.CVal.percentHeight(0.26f, imageBg));

                Image imageIcon = new Image(Customization.getAtlas("static_ui").findRegion(iconName));
                imageIcon.setScaling(Scaling.fit);
                Table tableIcon = new Table();
                tableIcon.add(imageIcon).grow().padLeft(Utils.CVal.percentWidth(0.03f, imageBg)).padBottom(Utils.CVal.percentHeight(0.38f, imageBg)).padRight(Utils.CVal.percentWidth(0.73f, imageBg)).padTop(Utils.CVal.percentHeight(0.14f, imageBg));

                m_butAction = new UiAbilityButton(textTitleColor);
                m_butAction.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // While a tutorial is showing, clicks on other cards are dropped. A click
                        // on the target card clears the tutorial and sends a close-window action,
                        // which needs setUiCallback to have been called.
                        if (m_tutorialMessage != null) {
                            if (m_itemType != m_tutorialItemType) return;
                            m_tutorialTable.clearChildren();
                            m_tutorialMessage = null;
                            m_callback.action(IdElement.EButCloseWindow, EventType.Click, new Variant(), new Variant());
                        }
                        // Only Update buttons report activation; Locked ones do nothing.
                        if (m_itemCallback != null) {
                            if (m_butAction.getType() == UiAbilityButton.Type.Update) {
                                m_itemCallback.itemActivate(m_this);
                            }
                        }
                    }
                });
                Table tableButton = new Table();
                tableButton.add(m_butAction).grow()
                        .padTop(Utils.CVal.percentHeight(0.63f, imageBg))
                        .width(Utils.CVal.percentWidth(0.89f, imageBg)).height(Utils.CVal.percentHeight(0.308f, imageBg));

                // Stack children draw in add order, so the background goes first and the text and
                // icon draw over the button.
                add(imageBg);
                add(tableButton);
                add(tableLevel);
                add(tableDescrTitle);
                add(tableDescr);
                add(tableIcon);
            }
        }
    }

    /**
     * Set through setUiCallback; used by the close button and by the tutorial card click.
     */
    protected Element.UiCallback m_callback;
    private final UiScrollPanel m_panel;

    public UiScrollPanel.ScrollItem getItem(final Const.AbilityType type) {
        return m_panel.m_mapItems.get(type);
    }

    /**
     * Returns the panel's own list, so changes to it alter the rows built on the next resize.
     */
    public ArrayList<UiScrollPanel.ScrollItem> getItems() {
        return m_panel.m_items;
    }

    public void setItemCallback(final AbilityWindowCallback callback) {
        m_panel.m_itemCallback = callback;
    }

    public void showMessage(int id, String message, Const.AbilityType itemType) {
        m_panel.showMessage(id, message, itemType);
    }

    /**
     * Passes the given food count to every card's button.
     */
    public void setFood(final int food) {
        for (UiScrollPanel.ScrollItem item : m_panel.m_items) {
            item.m_butAction.setCurrentFood(food);
        }
    }

    /**
     * Stacks the background, title, close button and scroll panel, each placed by padding relative
     * to the background image.
     */
    public AbilityWindow() {
        Image imageBg = new Image(Customization.getAtlas("static_ui").findRegion("ui_upgrade_bg"));
        imageBg.setScaling(Scaling.fit);
        UiLabel labelTitle = new UiLabel(TR.get(TRKey.StrUpgradeAbility), textTitleColor);
        labelTitle.setWrap(false, 0.6f);
        labelTitle.setFontAutoSize(true);
        Table tableTitle = new Table();
        tableTitle.add(labelTitle).grow()
                .padBottom(Utils.CVal.percentHeight(0.925f, imageBg))
                .width(Utils.CVal.percentWidth(0.8f, imageBg)).height(Utils.CVal.percentHeight(0.06f, imageBg));
        UiButton butClose = new UiButton("ui_button_close", "ui_button_close_pressed", "static_ui");
        butClose.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                // The close button is inert while a tutorial message is showing, so only the
                // tutorial card's button can close the window then.
                if (m_panel.m_tutorialMessage != null) return;
                m_callback.action(IdElement.EButCloseWindow, EventType.Click, new Variant(), new Variant());
            }
        });
        Table tableClose = new Table();
        tableClose.add(butClose).grow()
                .padTop(Utils.CVal.percentHeight(0.910f, imageBg))
                .width(Utils.CVal.percentWidth(0.126f, imageBg)).height(Utils.CVal.percentHeight(0.073f, imageBg));
        m_panel = new UiScrollPanel();
        Table tableScroll = new Table();
        tableScroll.add(m_panel).grow()
                .padBottom(Utils.CVal.percentHeight(0.115f, imageBg))
                .padTop(Utils.CVal.percentHeight(0.105f, imageBg))
                .width(Utils.CVal.percentWidth(0.94f, imageBg)).height(Utils.CVal.percentHeight(0.775f, imageBg));
        Stack stack = new Stack();
        stack.add(imageBg);
        stack.add(tableTitle);
        stack.add(tableClose);
        stack.add(tableScroll);

        add(stack).grow();

        // Sizes the window to the preferred size of its stacked content.
        setSize(getPrefWidth(), getPrefHeight());
    }

    @Override
    public void setUiCallback(Element.UiCallback callback) {
        m_callback = callback;
    }
}
