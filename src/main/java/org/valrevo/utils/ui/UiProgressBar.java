/*
 * Progress bar built as a Stack of layers drawn in the order they are added: background, fill,
 * optional text (alone or beside an icon), and the border on top. The fill shows progress by
 * cropping its texture region to the progress fraction, along the width or, for vertical bars, the
 * height. setProgress clamps the value and either updates at once or, when animation is on and the
 * bar is visible, starts an eased animation that draw steps each frame between the old and new
 * values. The integer form also writes the value into the label in one of four formats.
 */
package org.valrevo.utils.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.Locale;

import org.valrevo.app.Customization;
import org.valrevo.utils.Utils;

public class UiProgressBar extends Stack implements Element.SizeInfo {
    /**
     * Label formats for setProgress(int, int): Simple shows the value, Cap shows value/max, TimeIn
     * shows the value as mm:ss, and TimeOut shows max minus value as mm:ss.
     */
    public enum TextFormat { Simple, Cap, TimeIn, TimeOut}

    private final Image m_imageProgressBg;
    private final Image m_imageProgressFg;
    private final TextureRegionDrawable m_region;
    private final UiAnimation m_animation;

    private final UiLabel m_label;
    private final TextFormat m_textFormat;

    private float m_value = 0;
    /**
     * Previous target; the animation starts from here.
     */
    private float m_valueLast;
    /**
     * Fraction of the bar that is always filled; progress is mapped into the rest.
     */
    private float m_offset = 0;
    /**
     * Full fill size in texture pixels along the bar, read before any cropping.
     */
    private int m_valueTex = 0;
    /**
     * Last crop applied. Starting at -1 makes the first update always apply.
     */
    private int m_valueTexLast = -1;
    private boolean m_vertical;

    public UiProgressBar(String nameRegion) {
        this(nameRegion, false);
    }

    public UiProgressBar(String nameRegion, String atlas) {
        this(nameRegion, atlas, false);
    }

    public UiProgressBar(String nameRegion, boolean isVertical) {
        this(nameRegion, "static_ui", isVertical);
    }

    public UiProgressBar(String nameRegion, String atlas, boolean isVertical) {
        // Region names are the base name with the suffixes _bg, _fill and _border.
        this(nameRegion + "_bg", nameRegion + "_fill", nameRegion + "_border", atlas, isVertical, false);
    }

    public UiProgressBar(String progressBg, String progressFill, String progressBorder) {
        this(progressBg, progressFill, progressBorder, "static_ui", false, false);
    }

    public UiProgressBar(String progressBg, String progressFill, String progressBorder, String atlas,
                         boolean isVertical, boolean enableAnimation) {
        this(progressBg, progressFill, progressBorder, atlas, isVertical, enableAnimation, null, 0);
    }

    public UiProgressBar(String progressBg, String progressFill, String progressBorder, String atlas,
                         boolean isVertical, boolean enableAnimation, Color fontColor, float fontHeight) {
        this(progressBg, progressFill, progressBorder, atlas, isVertical, enableAnimation, fontColor, fontHeight, TextFormat.Cap);
    }

    public UiProgressBar(String progressBg, String progressFill, String progressBorder, String atlas,
                         boolean isVertical, boolean enableAnimation, Color fontColor, float fontHeight,
                         TextFormat format) {
        this(progressBg, progressFill, progressBorder, atlas, isVertical, enableAnimation, fontColor, fontHeight, format, null, null);
    }

    public UiProgressBar(String progressBg, String progressFill, String progressBorder, String atlas,
                         boolean isVertical, boolean enableAnimation, Color fontColor, float fontHeight,
                         TextFormat format, String icon, String atlasIcon) {
        m_textFormat = format;

        m_vertical = isVertical;
        m_imageProgressBg = new Image(Customization.getAtlasRegion(atlas, progressBg));
        m_imageProgressBg.setScaling(Scaling.fit);
        m_imageProgressFg = new Image();
        m_imageProgressFg.setScaling(Scaling.fit);
        m_imageProgressFg.setAlign(isVertical ? Align.bottom : Align.left);
        Image progressDec = new Image(Customization.getAtlasRegion(atlas, progressBorder));
        progressDec.setScaling(Scaling.fit);
        TextureRegion region = new TextureRegion(Customization.getAtlasRegion(atlas, progressFill));
        // Vertical bars flip the fill vertically, and the fill image is aligned to the bottom.
        region.flip(false, isVertical);

        m_region = new TextureRegionDrawable(region);

        m_valueTex = isVertical ? region.getRegionHeight() : region.getRegionWidth();
        m_imageProgressFg.setDrawable(m_region);

        add(m_imageProgressBg);
        add(m_imageProgressFg);
        if(fontColor != null) {
            m_label = new UiLabel("", fontColor);
            // A zero or negative font height falls back to 0.55 of the label height.
            m_label.setWrap(false, fontHeight <= 0 ? 0.55f : fontHeight);
            if(icon != null) {
                Table outTab = new Table();
                Image image = new Image(Customization.getAtlasRegion(atlasIcon,icon));
                image.setScaling(Scaling.fit);
                // Icon size as fractions of the background; its x part sets the icon width and
                // adds 20% of itself to the padding.
                Vector2 iconSize = Utils.sizeRate(image, m_imageProgressBg);
                float sizePercent = iconSize.x * 0.2f;
                // The icon is padded from the right, and the label from the left, by half the
                // background plus the same extra, so they sit on either side of the centre. An
                // icon 0.1 wide gives 52% padding on each side.
                outTab.add(image).grow().right()
                        .padRight(Utils.CVal.percentWidth(0.5f + sizePercent, m_imageProgressBg))
                        .width(Utils.CVal.percentWidth(iconSize.x, m_imageProgressBg))
                        .height(Utils.CVal.percentHeight(iconSize.y, m_imageProgressBg));
                add(outTab);

                Table table = new Table();
                table.add(m_label).grow().left()
                        .padLeft(Utils.CVal.percentWidth(0.5f + sizePercent, m_imageProgressBg))
                        .width(Utils.CVal.percentWidth(0.48f - sizePercent, m_imageProgressBg))
                        .height(Utils.CVal.percentHeight(0.99f, m_imageProgressBg));
                m_label.setAlignment(Align.left);
                add(table);
            }else
                add(m_label);
        }else
            m_label = null;

        add(progressDec);

        if(enableAnimation) {
            m_animation = new UiAnimation(0.05f, UiAnimationType.Type.InOutQuad);
            // Hides the fill before any frame: the -1 start value makes a crop of 0 count as a
            // change.
            updateProgress(0);
        }else
            m_animation = null;

        setProgress(0);
    }

    public void setOffset(float offsetPercent) {
        m_offset = offsetPercent;
        // Reapplies the current value so the new offset shows at once.
        setProgress(m_value);
    }

    @Override
    public Vector2 getGeometrySize() {
        Widget imageBg = getImageBg();
        // A new vector from the background's preferred size on each call.
        return new Vector2(imageBg.getPrefWidth(), imageBg.getPrefHeight());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // While update() returns true, its value blends the fill from m_valueLast toward m_value.
        if(m_animation!=null && m_animation.update()) {
            float value = m_animation.getValue();
            updateProgress(m_valueLast * (1-value) + value * m_value);
        }

        super.draw(batch, parentAlpha);
    }

    private void updateProgress(float v) {
        if(m_offset != 0) {
            // With an offset of 0.1, a value of 0.5 maps to 0.5 * 0.9 + 0.1 = 0.55.
            v = v * (1f - m_offset) + m_offset;
        }

        // Truncates to whole texture pixels: a 200 px fill at 0.55 crops to 110.
        int tex = (int) (m_valueTex * v);
        if(m_valueTexLast != tex) {
            m_valueTexLast = tex;
            if(tex > 0) {
                if(m_vertical) m_region.getRegion().setRegionHeight(tex);
                else m_region.getRegion().setRegionWidth(tex);
                // Passing the region back lets the drawable take the new size; invalidateHierarchy
                // then lays the image out again.
                m_region.setRegion(m_region.getRegion());
                m_imageProgressFg.setVisible(true);
                m_imageProgressFg.invalidateHierarchy();
            }else {
                // A zero-pixel crop is hidden rather than applied, so the region keeps its last
                // size.
                m_imageProgressFg.setVisible(false);
            }
        }
    }

    public float getProgress() {
        return m_value;
    }

    public void setProgress(float v) {
        // The old target becomes the start point, even if an animation toward it had not finished.
        m_valueLast = m_value;
        m_value = Math.max(0, Math.min(1, v));
        if(isVisible() && m_animation != null) {
            m_animation.startAnimation(0, 1);
        }else {
            updateProgress(m_value);
        }
        // The label is cleared here; setProgress(int, int) refills it afterwards.
        if(m_label!=null)
            m_label.setText(null);
    }

    public void setProgress(int value, int maxValue) {
        // Float division. The label shows the raw integers, not the clamped fraction.
        setProgress((float) value / maxValue);
        if(m_label!=null) {
            String text;
            switch (m_textFormat) {
                case Simple:
                    text = String.valueOf(value);
                    break;
                case Cap:
                    text = value + ("/") + maxValue;
                    break;
                case TimeIn:
                    // 125 seconds shows as 02:05.
                    text = String.format(Locale.ENGLISH,"%02d:%02d", value / 60, value % 60);
                    break;
                case TimeOut:
                    // Remaining time: a max of 300 and a value of 125 show 02:55.
                    value = maxValue - value;
                    text = String.format(Locale.ENGLISH,"%02d:%02d", value / 60, value % 60);
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + m_textFormat);
            }
            m_label.setText(text);
        }
    }

    public Image getImageBg() {
        return m_imageProgressBg;
    }

    @Override
    public boolean getChangeStatus() {
        return false;
    }
}
