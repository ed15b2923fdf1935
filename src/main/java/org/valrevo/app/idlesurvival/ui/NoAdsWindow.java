/*
 * Builds a fixed-layout popup offering two ad-removal purchases on top of a background image. Most
 * sizes and paddings are fractions of that image, passed through Utils.CVal. The close button
 * forwards EButCloseWindow to whatever callback was given through setUiCallback, so that callback
 * must be set before the window can be clicked. Each offer starts with "---" on its buy button and
 * no item name, so buying does nothing until setItemPrice fills both from the store prices. From
 * then on, a buy click passes the stored item name to the game menu's buyItem.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;

import java.util.Map;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiLabel;

public class NoAdsWindow extends Table implements Element.ActionSender
{
    /**
     * One purchase card: a settings-style background image, with the title, the description and a
     * buy button layered over it. Its layout values are fractions of that image's size.
     */
    private static class Offer extends Stack
    {
        private final UiShopButton m_butBuy;
        /**
         * Stays null until setPrice runs. While it is null the buy listener ignores clicks, so a
         * card that never got a price cannot start a purchase.
         */
        private String             m_itemName= null;

        public Offer(String title, String descr, String buy_text)
        {
            TextureAtlas.AtlasRegion ui_settings_bg = Customization.getAtlas("static_ui").findRegion("ui_settings_bg");
            Image back= new Image(ui_settings_bg);
            back.setScaling(Scaling.fit);

            m_butBuy= new UiShopButton(buy_text, Const.textTitleColor);
            m_butBuy.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // This guard is what makes the "---" placeholder button harmless before prices
                    // arrive.
                    if (m_itemName != null) {
                        Customization.get().getGameMenu().buyItem(m_itemName);
                    }
                }
            });

            Table tbl_buy= new Table();
            // The top pad of 0.8 of the background height pushes the button into the bottom strip
            // of the card, below the text block added in tbl_main.
            tbl_buy.add(m_butBuy).grow().padTop(Utils.CVal.percentHeight(0.8f, back)).width(Utils.CVal.percentWidth(0.403f, back)).height(Utils.CVal.percentHeight(0.317f, back));

            UiLabel lbl_title= new UiLabel(title, Const.textColor);
            // The title does not wrap, while the description below wraps inside its cell. The
            // second argument is passed straight to UiLabel, and its meaning is defined there.
            lbl_title.setWrap(false, 0.4f);

            UiLabel lbl_descr= new UiLabel(descr, Const.textColor);
            lbl_descr.setWrap(true, 0.18f);

            Table tbl_main= new Table();
            tbl_main.add(lbl_title).grow().width(Utils.CVal.percentWidth(0.9f, back)).height(Utils.CVal.percentHeight(0.2f, back));
            tbl_main.row();
            tbl_main.add(lbl_descr).grow().top().width(Utils.CVal.percentWidth(0.9f, back)).height(Utils.CVal.percentHeight(0.4f, back));
            tbl_main.row();
            // The empty last row takes 0.1 of the height at the bottom, so the text rows do not
            // run into the buy button area.
            tbl_main.add().grow().height(Utils.CVal.percentHeight(0.1f, back));

            // A Stack draws its children in the order they were added. The background goes first
            // so it sits under the button table and the text table.
            add(back);

            add(tbl_buy);
            add(tbl_main);
        }

        /**
         * Replaces the placeholder button text with the store's price string and records which
         * billing item a click should buy.
         */
        public void setPrice(String text, String itemName)
        {
            m_butBuy.setText(text);
            m_itemName= itemName;
        }
    }

    private final Offer m_offerNoAdsForced;
    private final Offer m_offerNoAdsAll;
    protected Element.UiCallback m_callback= null;

    public NoAdsWindow()
    {
        TextureAtlas atlCmn= Customization.getAtlas("static_ui");
        Image back= new Image(atlCmn.findRegion("ui_reward_bg"));
        back.setScaling(Scaling.fit);


        UiLabel lbl_title= new UiLabel(TR.get(Customization.TRKey.StrNoAdsTitle), Const.textTitleColor);
        lbl_title.setWrap(false, 0.6f);
        lbl_title.setFontAutoSize(true);
        Table tbl_title= new Table();
        tbl_title.add(lbl_title).grow().padBottom(Utils.CVal.percentHeight(0.915f, back)).width(Utils.CVal.percentWidth(0.8f, back)).height(Utils.CVal.percentHeight(0.073f, back));

        UiButton but_close= new UiButton("ui_button_close", "ui_button_close_pressed", "static_ui");
        but_close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
            }
        });
        Table tbl_but_close= new Table();
        tbl_but_close.add(but_close).grow().padTop(Utils.CVal.percentHeight(0.9f, back)).width(Utils.CVal.percentWidth(0.126f, back)).height(Utils.CVal.percentHeight(0.089f, back));

        Table tbl_content= new Table();

        Table tbl_content2= new Table();
        // The top and bottom pads keep the offer column clear of the title band and the
        // close-button band, which are drawn in the same stack.
        tbl_content.add(tbl_content2).grow().padBottom(Utils.CVal.percentHeight(0.14f, back)).padTop(Utils.CVal.percentHeight(0.128f, back)).width(Utils.CVal.percentWidth(0.94f, back)).height(Utils.CVal.percentHeight(0.72932f, back));

        m_offerNoAdsForced= new Offer(TR.get(Customization.TRKey.StrNoAdsForced), TR.get(Customization.TRKey.StrNoAdsForcedDescr), "---");
        tbl_content2.add(m_offerNoAdsForced).grow().width(Utils.CVal.percentWidth(0.829f, back)).height(Utils.CVal.percentHeight(0.297f, back));
        tbl_content2.row();

        m_offerNoAdsAll= new Offer(TR.get(Customization.TRKey.StrNoAdsAll), TR.get(Customization.TRKey.StrNoAdsAllDescr), "---");
        tbl_content2.add(m_offerNoAdsAll).grow().width(Utils.CVal.percentWidth(0.829f, back)).height(Utils.CVal.percentHeight(0.297f, back));

        // All four layers share one Stack cell and overlap. Each layer's own pads decide where its
        // content appears on the background.
        Stack stack= new Stack();
        stack.add(back);
        stack.add(tbl_title);
        stack.add(tbl_but_close);
        stack.add(tbl_content);

        add(stack).grow();

        // Sizes the window to its preferred size at once, so callers can position it before any
        // layout pass has run.
        setSize(getPrefWidth(), getPrefHeight());
    }

    /**
     * The position of an entry in Customization.BillingItems decides which card it updates: index
     * 0 is the forced-ads offer and index 1 is the all-ads offer. Any later indices are matched
     * but never shown. An item missing from the map is skipped and keeps its earlier text. For
     * example, a map holding only the first item's id updates the forced-ads card and leaves the
     * other card's button at "---".
     */
    public void setItemPrice(Map<String, String> prices)
    {
        for (int ii= 0; ii < Customization.BillingItems.length; ii++) {
            Utils.Pair pair= Customization.BillingItems[ii];
            // Looks the price up by pair.fst, and that same value is stored as the item name for
            // buyItem.
            String price= prices.get(pair.fst);
            if (price == null) {
                continue;
            }

            switch (ii) {
                case 0:
                    m_offerNoAdsForced.setPrice(price, (String) pair.fst);
                    break;
                case 1:
                    m_offerNoAdsAll.setPrice(price, (String) pair.fst);
                    break;
            }
        }
    }

    @Override
    public void setUiCallback(Element.UiCallback callback)
    {
        m_callback = callback;
    }
}
