/*
 * Shows what was earned while the player was away, using a building card, a resource card, or
 * both. setContent builds the needed cards and calls init, which clears the table and rebuilds the
 * whole stack. The background texture and the title and close-button proportions depend on whether
 * both cards are shown. The close button sends EButCloseWindow to the callback stored by
 * setUiCallback. The content can be replaced by calling setContent again, because init drops all
 * old children first.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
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

public class OfflineRevenueWindow extends Table implements Element.ActionSender
{
    /**
     * Card showing a building icon on the left and a column of text on the right. The upper text
     * is one of two revenue messages, chosen by the improved flag. The lower text is the building
     * name followed by its level.
     */
    private static class BuildingWidget extends Stack
    {
        public BuildingWidget(Const.ObjType id, boolean improved, int level)
        {
            TextureAtlas atlCmn= Customization.getAtlas("static_ui");
            Image imageBack= new Image(atlCmn.findRegion("ui_build_bg"));
            imageBack.setScaling(Scaling.fit);

            Image imageMain= new Image(atlCmn.findRegion(Const.objToIcon(id)));
            imageMain.setScaling(Scaling.fit);

            String text= improved ? TR.get(Customization.TRKey.StrOfflineRevenue2) : TR.get(Customization.TRKey.StrOfflineRevenue1);
            UiLabel labelMain= new UiLabel(text, Const.textColor);
            labelMain.setWrap(true, 0.16f);
            labelMain.setFontAutoSize(true);
            labelMain.setAlignment(Align.left);

            // The level number is appended after the localized word from StrLevel, with a run of
            // spaces separating it from the building name.
            UiLabel lbl_title= new UiLabel(Const.objToStr(id) + "     " + TR.get(Customization.TRKey.StrLevel) + " " + level, Const.textColor);
            lbl_title.setWrap(false, 0.216f);
            lbl_title.setFontAutoSize(true);
            lbl_title.setAlignment(Align.topLeft);

            Table content= new Table();

            // The empty tables act as narrow spacers, 0.03 of the card width on each side of the
            // icon.
            content.add(new Table()).grow().width(Utils.CVal.percentWidth(0.03f, imageBack));
            content.add(imageMain).grow().width(Utils.CVal.percentWidth(0.3f, imageBack)).height(Utils.CVal.percentHeight(0.75f, imageBack));
            content.add(new Table()).grow().width(Utils.CVal.percentWidth(0.03f, imageBack));

            Table tblRight= new Table();
            content.add(tblRight).grow().width(Utils.CVal.percentWidth(0.6f, imageBack));

            tblRight.add(labelMain).grow().height(Utils.CVal.percentHeight(0.54f, imageBack));
            tblRight.row();
            tblRight.add(lbl_title).grow().height(Utils.CVal.percentHeight(0.4f, imageBack));

            add(imageBack);
            add(content);
        }
    }

    /**
     * Card listing the resource airdrops gathered offline. An amount of zero or less gets no
     * airdrop cell at all.
     */
    private static class ResourceWidget extends Stack
    {
        public ResourceWidget(int wood, int gold, int food)
        {
            TextureAtlas atlCmn= Customization.getAtlas("static_ui");
            Image imageBack= new Image(atlCmn.findRegion("ui_build_bg"));
            imageBack.setScaling(Scaling.fit);

            Image imageMain= new Image(atlCmn.findRegion("ui_upgrade_improved_axe"));
            imageMain.setScaling(Scaling.fit);

            String text= TR.get(Customization.TRKey.StrOfflineRevenue3);
            UiLabel labelMain= new UiLabel(text, Const.textColor);
            labelMain.setWrap(true, 0.18f);
            labelMain.setFontAutoSize(true);
            labelMain.setAlignment(Align.left);

            Table content= new Table();

            Table tblResources= new Table();

            content.add(new Table()).grow().width(Utils.CVal.percentWidth(0.06f, imageBack));
            content.add(tblResources).grow().width(Utils.CVal.percentWidth(0.93f, imageBack)).height(Utils.CVal.percentHeight(0.99f, imageBack));

            tblResources.add(labelMain).grow().width(Utils.CVal.percentWidth(0.92f, imageBack)).height(Utils.CVal.percentHeight(0.48f, imageBack));
            tblResources.row();

            Table tbl= new Table();
            // Left-top alignment keeps a short row of one or two airdrops against the card's left
            // edge instead of centering it.
            tbl.left().top();
            tblResources.add(tbl).grow().width(Utils.CVal.percentWidth(0.92f, imageBack)).height(Utils.CVal.percentHeight(0.48f, imageBack));

            // Spacers go only between airdrops that are actually shown. For wood 0, gold 5 and
            // food 3, the row is gold, spacer, food. For wood 4, gold 0 and food 2, the check at
            // the food step still adds a spacer because wood is positive, giving wood, spacer,
            // food.
            if (wood > 0) {
                UiAirdrop airdrop= new UiAirdrop(Const.ObjType.Wood);
                airdrop.setRes(wood);
                tbl.add(airdrop).width(Utils.CVal.percentWidth(0.172f, imageBack)).height(Utils.CVal.percentHeight(0.224f, imageBack));
            }
            if (wood > 0 && gold > 0) {
                tbl.add(new Table()).width(Utils.CVal.percentWidth(0.05f, imageBack));
            }
            if (gold > 0) {
                UiAirdrop airdrop= new UiAirdrop(Const.ObjType.Gold);
                airdrop.setRes(gold);
                tbl.add(airdrop).width(Utils.CVal.percentWidth(0.172f, imageBack)).height(Utils.CVal.percentHeight(0.224f, imageBack));
            }
            if ((wood > 0 || gold > 0) && food > 0) {
                tbl.add(new Table()).width(Utils.CVal.percentWidth(0.05f, imageBack));
            }
            if (food > 0) {
                UiAirdrop airdrop= new UiAirdrop(Const.ObjType.Food);
                airdrop.setRes(food);
                tbl.add(airdrop).width(Utils.CVal.percentWidth(0.172f, imageBack)).height(Utils.CVal.percentHeight(0.224f, imageBack));
            }

            add(imageBack);
            add(content);
        }
    }

    protected Element.UiCallback m_callback= null;

    /**
     * Rebuilds the window from scratch. The values declared first suit a single card on
     * "ui_rate_bg". When both cards are shown they are swapped for "ui_panel3" proportions, with a
     * smaller title and close button placed nearer the top and bottom edges.
     */
    void init(boolean buildingWidgetVisible, Stack buildingWidget, Stack resourceWidget)
    {
        // Without clearing, a second call would add a new stack next to the one built earlier.
        clearChildren();

        float titleHeight= 0.168f;
        float titlePadBot= 0.815f;
        float closeButHeight= 0.171f;
        float closeButTop= 0.82f;

        String textureName= "ui_rate_bg";
        if (buildingWidgetVisible) {
            textureName= "ui_panel3";
            titlePadBot= 0.88f;
            titleHeight= 0.107f;
            closeButHeight= 0.114f;
            closeButTop= 0.885f;
        }

        TextureAtlas atlCmn= Customization.getAtlas("static_ui");
        Image back= new Image(atlCmn.findRegion(textureName));
        back.setScaling(Scaling.fit);

        UiLabel lbl_title= new UiLabel(TR.get(Customization.TRKey.StrOfflineRevenueTitle), Const.textTitleColor);
        lbl_title.setWrap(true, 0.28f);
        Table tbl_title= new Table();
        tbl_title.add(lbl_title).grow().padBottom(Utils.CVal.percentHeight(titlePadBot, back)).width(Utils.CVal.percentWidth(0.8f, back)).height(Utils.CVal.percentHeight(titleHeight, back));

        UiButton but_close= new UiButton("ui_button_close", "ui_button_close_pressed", "static_ui");
        but_close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
            }
        });
        Table tbl_but_close= new Table();
        tbl_but_close.add(but_close).grow().padTop(Utils.CVal.percentHeight(closeButTop, back)).width(Utils.CVal.percentWidth(0.126f, back)).height(Utils.CVal.percentHeight(closeButHeight, back));

        Stack stack= new Stack();
        stack.add(back);
        stack.add(tbl_title);
        stack.add(tbl_but_close);

        // Both cards sit in the same stack cell. The building card is pushed up by its bottom pad,
        // and the resource card is pushed down by its top pad, so they appear one above the other.
        if (buildingWidgetVisible) {
            Table tbl= new Table();
            tbl.add(buildingWidget).grow().padBottom(Utils.CVal.percentWidth(0.37f, back)).width(Utils.CVal.percentWidth(0.897f, back)).height(Utils.CVal.percentHeight(0.265f, back));
            stack.add(tbl);

            tbl= new Table();
            tbl.add(resourceWidget).grow().padTop(Utils.CVal.percentWidth(0.35f, back)).width(Utils.CVal.percentWidth(0.897f, back)).height(Utils.CVal.percentHeight(0.265f, back));
            stack.add(tbl);
        } else {
            Table tbl= new Table();
            // In the single-card layout the building card wins when it exists. Otherwise the
            // resource card is shown.
            tbl.add(buildingWidget != null ? buildingWidget : resourceWidget).grow().width(Utils.CVal.percentWidth(0.897f, back)).height(Utils.CVal.percentHeight(0.396f, back));
            stack.add(tbl);
        }

        add(stack).grow();
        // Resizes to the new preferred size, because switching between the two backgrounds changes
        // the window's proportions.
        setSize(getPrefWidth(), getPrefHeight());
    }

    @Override
    public void setUiCallback(Element.UiCallback callback)
    {
        m_callback = callback;
    }

    /**
     * Returns true only when the two-card layout was chosen. A building card is built whenever
     * buildingId is non-null. A resource card is built whenever any amount is positive. For
     * example, a building with all amounts zero gives false and shows the building alone. No
     * building with wood 10 gives false and shows the resource card alone. A building with food 1
     * gives true.
     */
    public boolean setContent(Const.ObjType buildingId, boolean isImproved, int buildingLevel, int woodAirdrop, int goldAirdrop, int foodAirdrop)
    {
        boolean buildingWidgetVisible= buildingId != null && (woodAirdrop > 0 || goldAirdrop > 0 || foodAirdrop > 0);
        init(buildingWidgetVisible, buildingId != null ? new BuildingWidget(buildingId, isImproved, buildingLevel) : null, woodAirdrop > 0 || goldAirdrop > 0 || foodAirdrop > 0?new ResourceWidget(woodAirdrop, goldAirdrop, foodAirdrop) : null);

        return buildingWidgetVisible;
    }
}
