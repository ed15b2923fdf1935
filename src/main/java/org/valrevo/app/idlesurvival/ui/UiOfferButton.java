/*
 * Builds an image button whose caption sits in the lower part of the button, starting about 30% in
 * from the left edge and taking about 64% of the width. When text is set while the button is
 * pressed, it is kept in m_text and shown only after the base class reports that the press
 * animation is complete and the button has been released. This means a new caption never replaces
 * the old one in the middle of a press.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiLabel;

public class UiOfferButton extends UiButton {

    private String m_text;
    private final UiLabel m_label;

    public UiOfferButton(String text, String str1, String str2, String atlas) {
        super(str1, str2, atlas);

        m_label = new UiLabel(text, new Label.LabelStyle(null, Const.textTitleColor));
        m_label.setWrap(false, 0.65f);
        m_label.setFontAutoSize(true);

        m_text = null;

        final Table tableText = new Table();

        tableText.add(m_label).grow().
                bottom().left().
                padLeft(Utils.CVal.percentWidth(0.297619f, m_tableContent)).
                width(Utils.CVal.percentWidth(0.638889f, m_tableContent)).
                padBottom(Utils.CVal.percentHeight(0.0154118f, m_tableContent)).
                height(Utils.CVal.percentHeight(0.204f, m_tableContent));

        Stack s = new Stack();
        s.add(tableText);
        m_tableContent.add(s).grow();
    }

    @Override
    protected void setPressedColor(Color c) {
        m_label.setColor(c);
    }

    @Override
    protected void animationIsComplete() {
        if (m_text != null && !isPressed()) {
            m_label.setText(m_text);
            m_text = null;
        }
    }

    public void setText(String text) {
        // While the button is pressed, the new text waits in m_text and replaces any text that was
        // already waiting.
        if (isPressed()) {
            m_text = text;
        } else {
            // Clears any waiting text so that animationIsComplete cannot later bring back an older
            // caption.
            m_text = null;
            m_label.setText(text);
        }
    }
}
