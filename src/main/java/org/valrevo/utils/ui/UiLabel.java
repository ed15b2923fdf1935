/*
 * Label whose font is fetched and scaled from its own height or the screen height, and optionally
 * shrunk until the text fits. Setters and text changes only raise m_flagFixStyle. draw runs
 * fixStyle once for each raised flag, so several changes in one frame cost one font lookup.
 * sizeChanged refits at once. fixStyle gets a cached font for the wanted pixel size and sets the
 * label's font scale to that size divided by the height the cache reports.
 */
package org.valrevo.utils.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;

import org.valrevo.app.Customization;
import org.valrevo.utils.Utils;

public class UiLabel extends Label {

    /**
     * When set, the height of multi-line text is split evenly among its lines; it is only read
     * when wrap is off.
     */
    boolean m_decriseFontSize = false;
    /**
     * Fraction of the label (or screen) height used for the text. A value between 1 and 100 packs
     * a label-height percent cap into its integer part and a screen-height fraction into its
     * decimals; see fixStyle.
     */
    private float            m_textSize            = 0.7f;
    private boolean          m_fontAutoSize        = false;
    private boolean          m_fontSizeScreenHeight= false;

    private boolean          m_markupEnabled       = false;
    /**
     * Raised by anything that may change the needed font size; draw clears it and refits.
     */
    private boolean          m_flagFixStyle;
    private float            m_fontScale           = 1.0f;
    /**
     * Border colour handed to the font cache; null asks for a font without a border.
     */
    private Color            m_borderColor         = null;

    public UiLabel(CharSequence text, Color color, int align) {
        super(text, new LabelStyle(null, color));
        setAlignment(align);
    }

    public UiLabel(CharSequence text, LabelStyle style) {
        super(text, style);
    }

    public UiLabel(CharSequence text, Skin skin) {
        super(text, new LabelStyle(skin.get(LabelStyle.class)));
    }

    public UiLabel(CharSequence text, Skin skin, int align) {
        super(text, new LabelStyle(skin.get(LabelStyle.class)));
        setAlignment(align);
    }

    public UiLabel(CharSequence text) {
        this(text, Color.WHITE);
        m_markupEnabled = true;
    }

    public UiLabel(CharSequence text, Color color) {
        this(text, color, Align.center);
    }

    public void setMarkup(boolean enable) {
        m_markupEnabled = enable;
        // Turning markup on resets the style colour to white; turning it off leaves the colour as
        // it is.
        if(m_markupEnabled) {
            setColorStyle(Color.WHITE);
        }
    }

    public void setDecriseFontSize(boolean v) {
        if(m_decriseFontSize != v) {
            m_flagFixStyle = true;
            m_decriseFontSize = v;
        }
    }

    public void setFontAutoSize(boolean v) {
        if(m_fontAutoSize != v) {
            m_flagFixStyle = true;
            m_fontAutoSize = v;
        }
    }

    public void setEnableBorder(boolean enable) {
        m_borderColor = enable? Color.BLACK : null;
        m_flagFixStyle = true;
    }

    public void setFontSizeScreenHeight(boolean v) {
        if(m_fontSizeScreenHeight != v) {
            m_flagFixStyle = true;
            m_fontSizeScreenHeight = v;
        }
    }

    @Override
    public boolean setText(int intValue) {
        boolean changed = super.setText(intValue);
        // Only the shrink modes depend on the text, so other labels skip a refit when an int
        // changes the text.
        if((m_decriseFontSize || m_fontAutoSize) && changed) {
            m_flagFixStyle = true;
        }
        return changed;
    }

    @Override
    public void setText(CharSequence newText) {
        // The comparison runs before super.setText replaces the text. A null text always counts as
        // changed and raises the flag.
        boolean textEquals = newText != null? textEquals(newText) : false;
        super.setText(newText);
        if(!textEquals) {
            m_flagFixStyle = true;
        }
    }

    private LabelStyle fixStyle(LabelStyle style) {
        // Empty text keeps the current style and scale untouched.
        if(getText().isEmpty()) return style;

        float textSize = m_fontSizeScreenHeight ? Gdx.graphics.getHeight() * m_textSize : (getHeight() * m_textSize);
        // Packed form: for 50.3 the integer 50 caps the size at 50% of the label height, and the
        // decimals ask for 0.3 of the screen height. A 1000 px screen and an 80 px label give
        // min(300, 40) = 40.
        if(m_textSize > 1 && m_textSize < 100) {
            int v = (int)m_textSize;
            textSize = Gdx.graphics.getHeight() * (((m_textSize * 1000) - (v * 1000)) / 1000);
            textSize = Math.min(textSize, (getHeight() * (v / 100f)));
        }
        // The cache is asked for a white font; the style's fontColor tints it when drawn.
        Utils.Pair<BitmapFont, Integer> fontPair = Customization.res().getCachedFont(textSize, Color.WHITE, m_markupEnabled, m_borderColor);
        style.font = fontPair.fst;
        style.font.setUseIntegerPositions(false);

        // Height the cache reports for this font; textSize / fontHeight is the scale that makes
        // the text textSize pixels tall.
        int fontHeight = fontPair.snd;
        if(!this.getWrap()) {
            if(m_decriseFontSize) {
                String[] split = getText().toString().split("\n");
                if(split.length > 1) {
                    // all lines share the available height
                    textSize = textSize / split.length;
                }
            }else if(m_fontAutoSize) {
                // Shrinks textSize one pixel at a time until single-line text is narrower than 95%
                // of the label width, laying the text out again at each new scale.
                do{
                    style.font.getData().setScale(Math.max(0.01f, textSize / fontHeight));
                    GlyphLayout layout = new GlyphLayout(style.font, getText());
                    if(getWidth() * 0.95f > layout.width) break;

                    if(textSize > 0 && !Float.isNaN(textSize))
                        textSize--;
                    else {
                        // Nothing fit down to size 0, or the size was NaN, so the scale falls back
                        // to 1 / fontHeight.
                        m_fontScale = Math.max(0.01f, 1f / fontHeight);
                        setFontScale(m_fontScale);
                        return style;
                    }
                }while (true);
            }
        }else if(m_fontAutoSize) {
            // Same shrink loop for wrapped text, which is wrapped at 95% of the width and must
            // also stay under 95% of the height.
            do{
                style.font.getData().setScale(Math.max(0.01f, textSize / fontHeight));
                GlyphLayout layout = new GlyphLayout(style.font, getText(), style.font.getColor(), getWidth() * 0.95f, Align.left, true);
                if(getWidth() * 0.95f > layout.width && getHeight() * 0.95f > layout.height) break;

                if(textSize > 0 && !Float.isNaN(textSize))
                    textSize--;
                else {
                    m_fontScale = Math.max(0.01f, 1f / fontHeight);
                    setFontScale(m_fontScale);
                    return style;
                }
            }while (true);
        }

        // The 0.01 floor keeps the scale positive even for a zero size.
        m_fontScale = Math.max(0.01f, textSize / fontHeight);
        setFontScale(m_fontScale);
        return style;
    }

    public void setColorStyle(Color newColor) {
        LabelStyle style = getStyle();
        style.fontColor = newColor;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if(m_flagFixStyle) {
            m_flagFixStyle = false;
            // Calling super skips this class's setStyle, which would raise the flag again.
            super.setStyle(fixStyle(getStyle()));
        }
        super.draw(batch, parentAlpha);
    }

    @Override
    public void setStyle(LabelStyle style) {
        // A style with no font gets the cache's default font before the first refit.
        if(style.font == null) style.font = Customization.res().getCachedFont().fst;
        m_flagFixStyle = true;
        super.setStyle(style);
    }

    @Override
    protected void sizeChanged() {
        // Label height drives the text size, so the refit runs here at once instead of waiting for
        // draw.
        super.setStyle(fixStyle(getStyle()));
        super.sizeChanged();
    }

    public void setWrap(boolean wrap, float textSize) {
        //fix text size
        if(!(textSize > 1 && textSize < 100)) {
            textSize = Math.max(0.01f, Math.min(1, textSize));
        }
        if(m_textSize != textSize || wrap != getWrap()) {
            setWrap(wrap);
            m_textSize = textSize;
            m_flagFixStyle = true;
        }
    }

}
