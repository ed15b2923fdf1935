/*
 * Shows the contents of a received airdrop as up to three amounts, for wood, gold and food, with a
 * button to claim them. The constructor builds a fixed frame around an empty content stack.
 * setContent stores the amounts and rebuilds that stack so that only positive amounts appear. The
 * claim button sends a close action, then a reward action with no data, so the handler reads the
 * amounts back through the getters. setUiCallback must be called before any click, since the
 * listeners call m_callback without a check.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiLabel;

public class AirdropRewardWindow extends Table implements Element.ActionSender {
    protected Element.UiCallback m_callback;

    /**
     * Amounts from the last setContent call; they stay 0 until it is called.
     */
    private int m_food, m_gold, m_wood;
    private final Image m_imageContent;
    /**
     * Created once and reused: setContent clears this stack and adds the image back on each call.
     */
    private final Stack m_stackContent;

    /**
     * One widget per resource, reused across setContent calls and added only when its amount is
     * positive.
     */
    private final UiAirdrop m_uiAirdropWood, m_uiAirdropGold, m_uiAirdropFood;

    public AirdropRewardWindow() {
        Table tableContainer;
        Image imageBg = new Image(Customization.getAtlas("static_ui").findRegion("ui_reward_bg"));
        imageBg.setScaling(Scaling.fit);

        UiLabel labelTitle = new UiLabel(TR.get(Customization.TRKey.StrAirdropRewardWindow), Const.textTitleColor);
        labelTitle.setWrap(false, 0.6f);
        labelTitle.setFontAutoSize(true);

        Table tableTitle = new Table();
        tableTitle.add(labelTitle).grow().padBottom(Utils.CVal.percentHeight(0.915f, imageBg)).width(Utils.CVal.percentWidth(0.8f, imageBg)).height(Utils.CVal.percentHeight(0.07338f, imageBg));

        UiButton buttonClose = new UiButton("ui_button_close", "ui_button_close_pressed", "static_ui");
        buttonClose.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
            }
        });
        Table tableButtonClose = new Table();
        tableButtonClose.add(buttonClose).grow().padTop(Utils.CVal.percentHeight(0.9f, imageBg)).width(Utils.CVal.percentWidth(0.126f, imageBg)).height(Utils.CVal.percentHeight(0.089279f, imageBg));

        m_imageContent = new Image(Customization.getAtlas("static_ui").findRegion("airdrop_bg"));
        m_imageContent.setScaling(Scaling.fit);

        m_stackContent = new Stack();

        m_uiAirdropWood = new UiAirdrop(Const.ObjType.Wood);
        m_uiAirdropGold = new UiAirdrop(Const.ObjType.Gold);
        m_uiAirdropFood = new UiAirdrop(Const.ObjType.Food);

        UiLabel labelTop = new UiLabel(TR.get(Customization.TRKey.StrAirdropRewardWindowTop), Const.textColor);
        labelTop.setWrap(true, 0.18f);
        labelTop.setAlignment(Align.center);
        UiLabel labelBottom = new UiLabel(TR.get(Customization.TRKey.StrAirdropRewardWindowBottom), Const.textColor);
        labelBottom.setWrap(true, 0.18f);
        labelBottom.setAlignment(Align.center);

        // Close is sent before the reward action, and neither carries the amounts; they come from
        // getWood, getGold and getFood.
        UiButton buttonGet = new UiAirdropRewardButton(TR.get(Customization.TRKey.StrAirdropRewardWindowButton), Const.textTitleColor);
        buttonGet.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
                m_callback.action(Customization.IdElement.EAirdropRewardWindow, Element.EventType.Click, new Variant(), new Variant());
            }
        });

        Table tableContents = new Table();
        // Unlike the frame, the content rows are sized as percentages of tableContents itself.
        tableContents.add(labelTop).grow().width(Utils.CVal.percentWidth(0.82f, tableContents)).height(Utils.CVal.percentHeight(0.18f, tableContents));
        tableContents.row();
        tableContents.add(m_stackContent).grow().width(Utils.CVal.percentWidth(0.7f, tableContents)).height(Utils.CVal.percentHeight(0.45f, tableContents));
        tableContents.row();
        tableContents.add(labelBottom).grow().width(Utils.CVal.percentWidth(0.82f, tableContents)).height(Utils.CVal.percentHeight(0.11f, tableContents));
        tableContents.row();
        tableContents.add(buttonGet).grow().width(Utils.CVal.percentWidth(0.84f, tableContents)).height(Utils.CVal.percentHeight(0.18f, tableContents));

        tableContainer = new Table();
        tableContainer.add(tableContents).grow().padBottom(Utils.CVal.percentHeight(0.14064501f, imageBg)).padTop(Utils.CVal.percentHeight(0.128415f, imageBg)).width(Utils.CVal.percentWidth(0.94f, imageBg)).height(Utils.CVal.percentHeight(0.72824943f, imageBg));

        Stack stackWindow = new Stack();
        stackWindow.add(imageBg);
        stackWindow.add(tableTitle);
        stackWindow.add(tableButtonClose);
        stackWindow.add(tableContainer);

        add(stackWindow).grow();
        setSize(getPrefWidth(), getPrefHeight());
    }

    @Override
    public void setUiCallback(Element.UiCallback valCallback) {
        m_callback = valCallback;
    }

    /**
     * Call this before showing the window, or the content area stays empty. A zero or negative
     * amount hides that resource but is still stored; for example, (5, 0, 3) shows wood and food,
     * adds no spacer, and getGold returns 0.
     */
    public void setContent(int wood, int gold, int food) {
        m_wood = wood;
        m_gold = gold;
        m_food = food;

        // Clearing first keeps repeated calls from piling up layers; the image goes back in first,
        // so it draws under the amounts.
        m_stackContent.clearChildren();
        m_stackContent.add(m_imageContent);

        Table tableContainer = new Table();
        m_stackContent.add(tableContainer);

        if (wood > 0) {
            tableContainer.add(m_uiAirdropWood).padTop(Utils.CVal.percentHeight(0.654f, m_imageContent)).width(Utils.CVal.percentWidth(0.248f, m_imageContent)).height(Utils.CVal.percentHeight(0.146f, m_imageContent));
            m_uiAirdropWood.setRes(wood);
        }

        // A spacer is added only between wood and gold; nothing separates gold or wood from food.
        if (wood > 0 && gold > 0)
            tableContainer.add(new Table()).width(Utils.CVal.percentWidth(0.05f, m_imageContent));

        if (gold > 0) {
            tableContainer.add(m_uiAirdropGold).padTop(Utils.CVal.percentHeight(0.654f, m_imageContent)).width(Utils.CVal.percentWidth(0.248f, m_imageContent)).height(Utils.CVal.percentHeight(0.146f, m_imageContent));
            m_uiAirdropGold.setRes(gold);
        }

        if (food > 0) {
            // Food uses a 75.4% top padding against 65.4% for the others, so it sits lower in the
            // image.
            tableContainer.add(m_uiAirdropFood).padTop(Utils.CVal.percentHeight(0.754f, m_imageContent)).width(Utils.CVal.percentWidth(0.248f, m_imageContent)).height(Utils.CVal.percentHeight(0.146f, m_imageContent));
            m_uiAirdropFood.setRes(food);
        }
    }

    /**
     * These return the stored amounts, including non-positive ones that were not displayed.
     */
    public int getWood() { return m_wood; }
    public int getGold() { return m_gold; }
    public int getFood() { return m_food; }
}
