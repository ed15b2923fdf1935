/*
 * Text field drawn with the static_menu atlas, whose font size follows either the field's height
 * or the screen height. Every style change, every size change and, with auto size on, every text
 * change passes through setStyle. That rebuilds the font in fixStyle, which fetches a cached font
 * for the target pixel size and scales it, shrinking the size until the text fits.
 */
package org.valrevo.utils.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import org.valrevo.app.Customization;
import org.valrevo.utils.Utils;

public class UiTextField extends TextField {

    /**
     * Font size as a fraction of the reference height; setTexSize clamps it to 0.01..1.
     */
    private float m_textSize = 0.45f;
    private boolean m_fontAutoSize = false;
    private boolean m_fontSizeScreenHeight = false;

    public UiTextField(String text, Color textColor) {
        super(text, new TextField.TextFieldStyle(null, textColor,
                new TextureRegionDrawable(Customization.getAtlasRegion("static_menu", "black")),
                new TextureRegionDrawable(Customization.getAtlasRegion("static_menu", "select")),
                new NinePatchDrawable(Customization.getAtlas("static_menu").createPatch("text-field"))));
    }

    public void setTexSize(float textSize) {
        m_textSize = Math.max(0.01f, Math.min(1.0f, textSize));
        setStyle(getStyle());
    }

    public void setFontAutoSize(boolean fontAutoSize) {
        m_fontAutoSize = fontAutoSize;
        setStyle(getStyle());
    }

    public void setFontSizeScreenHeight(boolean fontSizeScreenHeight) {
        m_fontSizeScreenHeight = fontSizeScreenHeight;
        setStyle(getStyle());
    }

    @Override
    public void setText(String text) {
        super.setText(text);

        if (m_fontAutoSize) {
            setStyle(getStyle());
        }
    }

    private TextFieldStyle fixStyle(TextFieldStyle style) {
        // For example, a 60-pixel field at 0.45 gives 27; if the cached font's size (snd) is 32,
        // the scale becomes 0.84375.
        float baseSize = m_fontSizeScreenHeight ? Gdx.graphics.getHeight() * m_textSize :
                getHeight() * m_textSize;
        Utils.Pair<BitmapFont, Integer> font = Customization.res().getCachedFont(baseSize, Color.WHITE);

        style.font = font.fst;
        style.font.setUseIntegerPositions(true);

        if (m_fontAutoSize) {
            // Shrinks by 2 pixels per pass until the text is narrower than 95% of the field. Only
            // the scale changes, since the cached font is fetched once. A size that reaches zero
            // or NaN ends at 0, which the 0.01 minimum scale then floors.
            for (;;) {
                style.font.getData().setScale(Math.max(0.01f, baseSize / font.snd));

                GlyphLayout layout = new GlyphLayout(style.font, getText());
                if (getWidth() * 0.95f > layout.width) {
                    break;
                }

                if (baseSize <= 0 || Float.isNaN(baseSize)) {
                    baseSize = 0;
                    break;
                }

                baseSize -= 2;
            }
        }

        // Applies the final size; without auto size this is the only scaling.
        style.font.getData().setScale(Math.max(0.01f, baseSize / font.snd));

        return style;
    }

    public void setColorStyle(Color textColor) {
        TextFieldStyle style = getStyle();
        // Changes the current style object in place and reapplies it, so the font is fitted again
        // too.
        style.fontColor = textColor;
        setStyle(style);
    }

    @Override
    public void setStyle(TextFieldStyle style) {
        super.setStyle(fixStyle(style));
    }

    @Override
    protected void sizeChanged() {
        // Restyles first, because the font size depends on the new height.
        setStyle(getStyle());
        super.sizeChanged();
    }
}
