/*
 * Shows a popup where the player spends one stored airdrop on one of four resource crates, and
 * keeps the number of airdrops left. The constructor builds layered tables over a background image
 * and restores the count from RemoteSettings. Each enabled crate click sends a close action, then
 * a choice action carrying an index from 1 to 4, and finally removes one airdrop. The buy button
 * sends the same choice action with index 0 and leaves the count unchanged. The count is shown
 * both in the window's label and on the external RewardButton, and setUiCallback must be called
 * before any click arrives because every listener calls m_callback without a check.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.RemoteSettings;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiLabel;
import org.valrevo.utils.ui.UiTextButton;

public class AirdropChoiceWindow extends Table implements Element.ActionSender {
    /**
     * Key under which the airdrop count is read once at construction and written back after every
     * addCount or remCount.
     */
    private static final String SETTINGS_AIRDROP = "airdrop_count";
    /**
     * Receives every click action from this window; it stays null until setUiCallback is called.
     */
    protected Element.UiCallback m_callback;

    /**
     * Airdrops left; setCount clamps it, so it never goes below zero, and remCount(1) at 0 leaves
     * it at 0.
     */
    private int m_airdropCount;

    /**
     * External button whose text mirrors the count as "x" plus the number; the constructor's
     * setCount call already uses it, so it must not be null.
     */
    private RewardButton m_airdropCallButton;

    private UiLabel m_labelResLeft;
    private Resource m_resWood, m_resGold, m_resFood, m_resOre;

    /**
     * Sizes and paddings throughout come from Utils.CVal percentages of the background image, so
     * every layer scales with that image.
     */
    public AirdropChoiceWindow(RewardButton button) {
        m_airdropCallButton = button;

        Table tableContainer, tableButton;
        Image imageBg = new Image(Customization.getAtlas("static_ui").findRegion("ui_reward_bg"));
        imageBg.setScaling(Scaling.fit);

        UiLabel labelTitle = new UiLabel(TR.get(Customization.TRKey.StrAirdropChoiceTitle), Const.textTitleColor);
        labelTitle.setWrap(false, 0.6f);
        labelTitle.setFontAutoSize(true);

        Table tableTitle = new Table();
        tableTitle.add(labelTitle).grow().padBottom(Utils.CVal.percentHeight(0.915f, imageBg)).width(Utils.CVal.percentWidth(0.8f, imageBg)).height(Utils.CVal.percentHeight(0.073f, imageBg));

        UiButton buttonClose = new UiButton("ui_button_close", "ui_button_close_pressed", "static_ui");
        buttonClose.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
            }
        });
        Table tableButtonClose = new Table();
        tableButtonClose.add(buttonClose).grow().padTop(Utils.CVal.percentHeight(0.9f, imageBg)).width(Utils.CVal.percentWidth(0.126f, imageBg)).height(Utils.CVal.percentHeight(0.089f, imageBg));

        Table tableContent = new Table();
        tableButton = new Table();

        // The buy button reports index 0, which keeps it apart from the crate indices 1 to 4; it
        // does not change the count itself.
        UiTextButton buttonBuy = new UiTextButton(TR.get(Customization.TRKey.StrAirdropChoiceBuyMore), "ui_button_buy", "ui_button_buy_pressed", "static_ui", Const.textTitleColor, 0.4f);

        buttonBuy.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                m_callback.action(Customization.IdElement.EAirdropChoice, Element.EventType.Click, new Variant(0), new Variant());
            }
        });

        m_labelResLeft = new UiLabel("", Const.textColor);
        m_labelResLeft.setWrap(false, 0.4f);

        m_resWood = new Resource(Const.ObjType.Wood);
        m_resWood.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A disabled crate swallows the click, so no actions are sent and the count is
                // kept.
                if (m_resWood.isDisable()) return;

                // Close is sent before the choice, and remCount runs after both callbacks; for
                // example, a count of 3 becomes 2, is stored, and both texts show 2.
                m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
                m_callback.action(Customization.IdElement.EAirdropChoice, Element.EventType.Click, new Variant(1), new Variant());
                remCount(1);
            }
        });
        tableButton.add(m_resWood).grow().width(Utils.CVal.percentWidth(0.338f, imageBg)).height(Utils.CVal.percentHeight(0.238f, imageBg));

        m_resGold = new Resource(Const.ObjType.Gold);
        m_resGold.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (m_resGold.isDisable()) return;

                m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
                m_callback.action(Customization.IdElement.EAirdropChoice, Element.EventType.Click, new Variant(2), new Variant());
                remCount(1);
            }
        });
        tableButton.add(m_resGold).grow().width(Utils.CVal.percentWidth(0.338f, imageBg)).height(Utils.CVal.percentHeight(0.238f, imageBg));

        tableButton.row();
        // The empty 3%-high cell between the two rows turns the four crates into a 2x2 grid.
        tableButton.add().grow().height(Utils.CVal.percentHeight(0.03f, imageBg));
        tableButton.row();

        m_resFood = new Resource(Const.ObjType.Food);
        m_resFood.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (m_resFood.isDisable()) return;

                m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
                m_callback.action(Customization.IdElement.EAirdropChoice, Element.EventType.Click, new Variant(3), new Variant());
                remCount(1);
            }
        });
        tableButton.add(m_resFood).grow().width(Utils.CVal.percentWidth(0.338f, imageBg)).height(Utils.CVal.percentHeight(0.238f, imageBg));

        m_resOre = new Resource(Const.ObjType.Ore);
        m_resOre.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (m_resOre.isDisable()) return;

                m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
                m_callback.action(Customization.IdElement.EAirdropChoice, Element.EventType.Click, new Variant(4), new Variant());
                remCount(1);
            }
        });
        tableButton.add(m_resOre).grow().width(Utils.CVal.percentWidth(0.338f, imageBg)).height(Utils.CVal.percentHeight(0.238f, imageBg));

        tableContent.add(tableButton).grow().width(Utils.CVal.percentWidth(0.8f, imageBg));
        tableContent.row();
        tableContent.add(m_labelResLeft).grow().width(Utils.CVal.percentWidth(0.9f, imageBg)).height(Utils.CVal.percentHeight(0.05f, imageBg));
        tableContent.row();
        tableContent.add(buttonBuy).grow().width(Utils.CVal.percentWidth(0.423f, imageBg)).height(Utils.CVal.percentHeight(0.0945f, imageBg));

        tableContainer = new Table();
        tableContainer.add(tableContent).grow().padBottom(Utils.CVal.percentHeight(0.14f, imageBg)).padTop(Utils.CVal.percentHeight(0.128f, imageBg)).width(Utils.CVal.percentWidth(0.94f, imageBg)).height(Utils.CVal.percentHeight(0.72932f, imageBg));

        Stack stackWindow = new Stack();
        stackWindow.add(imageBg);
        stackWindow.add(tableTitle);
        stackWindow.add(tableButtonClose);
        stackWindow.add(tableContainer);

        add(stackWindow).grow();
        // Sizing to the preferred size of the stacked layout gives the window a fixed size that
        // callers can position.
        setSize(getPrefWidth(), getPrefHeight());

        // Restores the persisted count, defaulting to 0 when nothing is stored, and fills the
        // label and the button text.
        setCount(RemoteSettings.getInteger(SETTINGS_AIRDROP, 0));
    }

    /**
     * The stored value is the clamped one; for example, addCount(-5) with a count of 2 stores 0,
     * not -3.
     */
    public void addCount(int val) {
        setCount(m_airdropCount + val);
        RemoteSettings.putInteger(SETTINGS_AIRDROP, m_airdropCount);
    }
    public void remCount(int val) {
        setCount(m_airdropCount - val);
        RemoteSettings.putInteger(SETTINGS_AIRDROP, m_airdropCount);
    }

    public int getCount() { return m_airdropCount; }
    /**
     * Only updates the display and the field; the value reaches RemoteSettings only through
     * addCount or remCount.
     */
    public void setCount(int val) {
        m_airdropCount = Math.max(0, val);
        m_labelResLeft.setText(TR.get(Customization.TRKey.StrAirdropChoiceResLeft) + ": " + m_airdropCount);
        m_airdropCallButton.setText("x" + m_airdropCount);
    }

    /**
     * A true flag hides that crate's fade overlay and so makes it clickable; false shows the
     * overlay and blocks clicks.
     */
    public void setAvailableResource(boolean wood, boolean gold, boolean food, boolean ore) {
        m_resWood.setDisable(!wood);
        m_resGold.setDisable(!gold);
        m_resFood.setDisable(!food);
        m_resOre.setDisable(!ore);
    }

    /**
     * These getters return the same constant whichever crate is chosen and whatever the count;
     * there is no getter for ore.
     */
    public int getWood() { return Const.AirdropResCount; }
    public int getGold() { return Const.AirdropResCount; }
    public int getFood() { return Const.AirdropResCount; }

    public void setUiCallback(Element.UiCallback valCallback) {
        m_callback = valCallback;
    }

    /**
     * A crate made of four stacked layers: the background, the cargo image, the amount widget, and
     * finally the fade overlay.
     */
    private static class Resource extends Stack {
        private Image m_imageBgFade;
        public Resource(Const.ObjType objType) {
            m_imageBgFade = new Image(Customization.getAtlas("static_ui").findRegion("ui_fade_bg"));
            m_imageBgFade.setScaling(Scaling.stretch);

            Image imageCargoBg = new Image(Customization.getAtlas("static_ui").findRegion("ui_cargo_bg"));
            imageCargoBg.setScaling(Scaling.fit);

            Image imageCargo = new Image(Customization.getAtlas("static_ui").findRegion("ui_cargo1"));
            imageCargo.setScaling(Scaling.fit);
            Table tableCargo = new Table();
            tableCargo.add(imageCargo).grow().width(Utils.CVal.percentWidth(0.985f, imageCargoBg)).height(Utils.CVal.percentHeight(0.821f, imageCargoBg));
            
            UiAirdrop uiAirdrop = new UiAirdrop(objType);
            // Every crate shows the same Const.AirdropResCount amount, whatever its resource type.
            uiAirdrop.setRes(Const.AirdropResCount);
            Table tableRes = new Table();
            tableRes.add(uiAirdrop).grow().padTop(Utils.CVal.percentHeight(0.6f, imageCargoBg)).padLeft(Utils.CVal.percentWidth(0.3f, imageCargoBg)).width(Utils.CVal.percentWidth(0.457f, imageCargoBg)).height(Utils.CVal.percentHeight(0.196f, imageCargoBg));

            add(imageCargoBg);
            add(tableCargo);
            add(tableRes);
            // The fade overlay is added last so it draws over the crate. Actors start visible, so
            // every crate starts disabled until setAvailableResource enables it.
            add(m_imageBgFade);
        }

        // A visible fade overlay marks the resource as unavailable
        public void setDisable(boolean val) {
            m_imageBgFade.setVisible(val);
        }
        public boolean isDisable() { return m_imageBgFade.isVisible(); }
    }
}
