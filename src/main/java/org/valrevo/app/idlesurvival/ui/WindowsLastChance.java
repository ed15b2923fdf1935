/*
 * Builds a last-chance offer dialog: a background picture layered in a Stack with an animated
 * timer icon and wrapped description, and a text button below it. Both the text button and the
 * timed close button report to the shared m_callback under the same element id. They pass true for
 * the text button and false for close, plus the offer type stored by resetButton, which also
 * resets the close button.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiImageAnimation;
import org.valrevo.utils.ui.UiLabel;

public class WindowsLastChance extends UiWindows2 {
    private final UiTimerButton m_buttonClose;
    /**
     * Sent as the second Variant in every callback; only resetButton sets it, so it is 0 until
     * that is called.
     */
    private int m_offerType;

    public WindowsLastChance() {
        super();
        m_buttonClose = new UiTimerButton(
                "ui_button_close",
                "ui_button_close_pressed",
                "static_ui",
                Const.textColor);
        // The close button is built first because it is handed to createContent here.
        createContent(1737, TR.get(Customization.TRKey.StrLastChanceTitle), 1, false, m_buttonClose);
    }

    @Override
    protected void initContent(Table layout, Widget padding) {
        Stack icon = new Stack();
        TextureAtlas atlas = Customization.getAtlas("static_ui");

        Image bg = new Image(atlas.findRegion("ui_roulette_character_bg"));
        bg.setScaling(Scaling.fit);
        icon.add(bg);


        Image img = new UiImageAnimation("ui_icon_timer");
        img.setScaling(Scaling.fit);
        img.setAlign(Align.top);

        // The result of sizeRate(img, bg) is used as width and height fractions of bg, so the icon
        // cell scales with the background.
        Vector2 szImg = Utils.sizeRate(img, bg);
        Table layoutTable = new Table();
        layoutTable.add(img).grow().top().padTop(Utils.CVal.percentHeight(0.02f, padding))
                .width(Utils.CVal.percentWidth(szImg.x, bg))
                .height(Utils.CVal.percentHeight(szImg.y, bg));
        icon.add(layoutTable);

        String labelStr = TR.get(Customization.TRKey.StrLastChanceDescr);

        UiLabel descr = new UiLabel(labelStr, Const.textColor);
        descr.setWrap(true, 0.13f);
        layoutTable = new Table();
        // This second table is layered on the same Stack and pushed down by 49% of bg's height,
        // then held to 43% of the height; the text thus ends at 92% of the background, below the
        // icon.
        layoutTable.add(descr).grow().padTop(Utils.CVal.percentHeight(0.49f, bg))
                .width(Utils.CVal.percentWidth(0.8f, bg))
                .height(Utils.CVal.percentHeight(0.43f, bg));
        icon.add(layoutTable);

        Vector2 sz = Utils.sizeRate(bg, padding);
        layout.add(icon).grow().width(Utils.CVal.percentWidth(sz.x, padding)).height(Utils.CVal.percentHeight(sz.y, padding));

        UiShopButton butNext = new UiShopButton(TR.get(Customization.TRKey.StrBack), Const.textTitleColor);
        butNext.setType(UiShopButton.Type.Text);
        butNext.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The value true marks the text button, so the receiver can tell it from the close
                // path, which sends false.
                m_callback.action(Customization.IdElement.EWindowsLastChance, Element.EventType.Click, new Variant(Boolean.valueOf(true)), new Variant(m_offerType));
            }
        });

        Vector2 szBut = Utils.sizeRate(butNext.getImageBg(), padding);
        layout.row();
        layout.add(butNext)
                .grow()
                .width(Utils.CVal.percentWidth(szBut.x, padding))
                .height(Utils.CVal.percentHeight(szBut.y, padding));
    }

    @Override
    protected void butCloseClick() {
        // While the timer button is disabled, clicks are dropped and no callback is sent.
        if(m_buttonClose.isDisabled()) {
            return;
        }
        super.butCloseClick();
        m_callback.action(Customization.IdElement.EWindowsLastChance, Element.EventType.Click, new Variant(Boolean.valueOf(false)), new Variant(m_offerType));
    }

    public void resetButton(int type) {
        m_offerType = type;
        m_buttonClose.resetButton();
    }
}
