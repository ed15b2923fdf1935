/*
 * Builds a button whose content is a single text label, on top of UiButton's images and
 * notification badge. The short constructors fill in defaults and all funnel into the full one,
 * which stores the text settings and calls initTextLabel; reinit repeats that placement.
 * initTextLabel chooses one of three layouts: padding on one side, an explicit text rectangle, or
 * a default box of 90% by 80%.
 */
package org.valrevo.utils.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;

import org.valrevo.utils.Utils;

public class UiTextButton extends UiButton {

    private final UiLabel m_label;
    /**
     * Holds the textScale argument; it goes to the label's setWrap together with the wrap flag.
     */
    private final float m_textSize;
    /**
     * Holds the textSize argument, used as a side-padding fraction; zero selects one of the other
     * two layouts.
     */
    private final float m_padText;
    /**
     * Align flags that pick which side gets the padding.
     */
    private final int m_padAlign;
    private final boolean m_textWrap;
    /**
     * Left and top offsets and the size of an explicit text rectangle, all fractions; the
     * rectangle is used only when both sizes are positive and the padding is zero.
     */
    private final float m_padLeft;
    private final float m_padTop;
    private final float m_textWidth;
    private final float m_textHeight;

    public UiTextButton(String text, String regionName, String atlasName) {
        this(text, regionName, null, atlasName, Color.BLACK, 0f, 0);
    }

    /**
     * The float given here becomes textScale, with no padding and the default layout.
     */
    public UiTextButton(String text, String regionName, float textSize) {
        this(text, regionName, null, "static_menu", Color.BLACK, 0f, 0, textSize);
    }

    public UiTextButton(String text, String regionName) {
        this(text, regionName, null, "static_menu", Color.BLACK, 0f, 0);
    }

    public UiTextButton(String text, String regionName, String pressRegionName, String atlasName, Color color) {
        this(text, regionName, pressRegionName, atlasName, color, 0f, 0);
    }

    public UiTextButton(String text, String regionName, String pressRegionName, String atlasName, Color color,
                        float textSize) {
        // The textSize parameter becomes textScale, while the padding is fixed at 0.18 on the
        // bottom side.
        this(text, regionName, pressRegionName, atlasName, color, 0.18f,
                Align.bottom, textSize);
    }

    public UiTextButton(String text, String regionName, String pressRegionName, String atlasName, Color color,
                        float textSize, int textAlign) {
        this(text, regionName, pressRegionName, atlasName, color, textSize, textAlign, 0.3f);
    }

    public UiTextButton(String text, String regionName, String pressRegionName, String atlasName, Color color,
                        float textSize, int textAlign, float textScale) {
        this(text, regionName, pressRegionName, atlasName, color, textSize, textAlign, textScale, false);
    }

    public UiTextButton(String text, String regionName, String pressRegionName, String atlasName, Color color,
                        float textSize, int textAlign, float textScale, boolean fontAutoSize) {
        this(text, regionName, pressRegionName, atlasName, color, textSize, textAlign, textScale, fontAutoSize,
                TypeNotify.None, null, 0);
    }

    public UiTextButton(String text, String regionName, String pressRegionName, String atlasName, Color color,
                        float textSize, int textAlign, float textScale, boolean fontAutoSize,
                        TypeNotify notifyType, Vector2 notifyOffset, int notifyCount) {
        // The label is centred and unwrapped, with no text rectangle.
        this(text, regionName, pressRegionName, atlasName, color, Align.center, textSize, textAlign, textScale,
                fontAutoSize, notifyType, notifyOffset, notifyCount, false, 0.0f, 0.0f, 0.0f, 0.0f);
    }

    public UiTextButton(String text, String regionName, String pressRegionName, String atlasName, Color color,
                        int labelAlign, float textSize, int textAlign, float textScale, boolean fontAutoSize,
                        TypeNotify notifyType, Vector2 notifyOffset, int notifyCount,
                        boolean textWrap, float textX, float textY, float textWidth, float textHeight) {
        super(regionName, pressRegionName, atlasName, false, notifyType, notifyOffset, notifyCount);

        m_label = new UiLabel(text, new Label.LabelStyle(null, color));
        // Auto-sizing is only ever switched on here, so a false value leaves the label's own
        // setting untouched.
        if (fontAutoSize) {
            m_label.setFontAutoSize(fontAutoSize);
        }

        m_label.setAlignment(labelAlign);
        m_textSize = textScale;
        m_padText = textSize;
        m_padAlign = textAlign;
        m_textWrap = textWrap;

        m_padLeft = textX;
        m_padTop = textY;
        m_textWidth = textWidth;
        m_textHeight = textHeight;

        initTextLabel(m_tableContent, m_label);
    }

    /**
     * Clears every child of m_tableContent, not only the label, before re-adding the label with
     * the stored settings.
     */
    protected void reinit() {
        m_tableContent.clearChildren();
        initTextLabel(m_tableContent, m_label);
    }

    protected void initTextLabel(Table table, UiLabel label) {
        label.setWrap(m_textWrap, m_textSize);

        // Only the first side found, in the order left, right, top, bottom, gets padding. For
        // padding 0.18 at the bottom the cell gets a bottom pad of 0.18, width 0.9 and height 0.9
        // − 0.18 × 1.04 = 0.7128. An align with no side flag adds no pad and leaves both sizes at
        // 0.9.
        if (m_padText != 0f) {
            Cell<Label> cell = table.<Label>add(label).grow();
            float padLeftScale = 0f;
            float padTopScale = 0f;
            if ((m_padAlign & Align.left) != 0) {
                cell.padLeft(Utils.CVal.percentWidth(m_padText, m_imageBg));
                padLeftScale = 1.14f;
            } else if ((m_padAlign & Align.right) != 0) {
                cell.padRight(Utils.CVal.percentWidth(m_padText, m_imageBg));
                padLeftScale = 1.14f;
            } else if ((m_padAlign & Align.top) != 0) {
                cell.padTop(Utils.CVal.percentHeight(m_padText, m_imageBg));
                padTopScale = 1.04f;
            } else if ((m_padAlign & Align.bottom) != 0) {
                cell.padBottom(Utils.CVal.percentHeight(m_padText, m_imageBg));
                padTopScale = 1.04f;
            }

            cell.width(Utils.CVal.percentWidth(0.9f - m_padText * padLeftScale, m_imageBg));
            cell.height(Utils.CVal.percentHeight(0.9f - m_padText * padTopScale, m_imageBg));
        } else if (m_textWidth > 0 && m_textHeight > 0) {
            // The label is anchored top-left, and its offsets and size all come from the stored
            // fractions measured against m_imageBg.
            table.add(label).grow()
                    .top().left()
                    .padLeft(Utils.CVal.percentWidth(m_padLeft, m_imageBg))
                    .padTop(Utils.CVal.percentHeight(m_padTop, m_imageBg))
                    .width(Utils.CVal.percentWidth(m_textWidth, m_imageBg))
                    .height(Utils.CVal.percentHeight(m_textHeight, m_imageBg));
        } else {
            // The fallback is sized against the content table itself rather than m_imageBg.
            table.add(label).grow()
                    .height(Value.percentHeight(0.8f, table))
                    .width(Value.percentWidth(0.9f, table));
        }
    }

    public Cell<Label> getLabelCell() {
        // Table.getCell returns null if the label is no longer in m_tableContent.
        return m_tableContent.getCell(m_label);
    }

    @Override
    protected void setPressedColor(Color c) {
        // Tints only the label; the button's images are not touched here.
        m_label.setColor(c);
    }

    public void setText(String text) {
        m_label.setText(text);
    }

    public CharSequence getText() {
        return m_label.getText();
    }
}
