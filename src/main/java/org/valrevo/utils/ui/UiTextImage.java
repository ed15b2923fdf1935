/*
 * Builds a scene2d Stack that layers a background widget under a UiLabel, with an optional icon
 * added on top later. Every constructor funnels into the nineteen-argument one. That constructor
 * picks the background (an atlas Image, a fixed-size UiEmptyImage plus a UiNinePatchImage, or an
 * empty Image). It then places the label either directly or inside a Table whose padding and cell
 * size come from Utils.CVal fractions of that background. Children are added bottom-up, so the
 * stack draws background, nine-patch, label, then any icon table.
 */
package org.valrevo.utils.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.Utils;

public class UiTextImage extends Stack implements Element.SizeInfo {
    /**
     * Background layer, and the widget every fractional padding and cell size below is measured
     * against through Utils.CVal.
     */
    protected final Widget m_imageBg;
    protected Image m_iconImage;
    /**
     * Last offset passed to the three-argument setIcon, read as left and top padding fractions;
     * the caller's Vector2 object itself is kept, so later changes to it affect the next
     * two-argument setIcon.
     */
    protected Vector2 m_posIconImage;
    protected final UiLabel m_label;

    public UiTextImage(String m_imageRegionName) {
        this(m_imageRegionName, "static_ui", 0, Align.center, false);
    }

    public UiTextImage(String m_imageRegionName, String m_imageAtlasName) {
        this(m_imageRegionName, m_imageAtlasName, 0, Align.center, false);
    }

    public UiTextImage(String m_imageRegionName, boolean resizeFont) {
        this(m_imageRegionName, "static_ui", 0, Align.center, resizeFont);
    }

    public UiTextImage(String m_imageRegionName, String m_imageAtlasName, boolean resizeFont) {
        this(m_imageRegionName, m_imageAtlasName, 0, Align.center, resizeFont);
    }

    public UiTextImage(String m_imageRegionName, String m_imageAtlasName, float paddingRate, int border) {
        this(m_imageRegionName, m_imageAtlasName, paddingRate, border, false);
    }

    public UiTextImage(String m_imageRegionName, String m_imageAtlasName, float paddingRate, int border, boolean resizeFont) {
        this(m_imageRegionName, m_imageAtlasName, paddingRate, border, resizeFont, 0.5f, false, Const.textColor);
    }

    public UiTextImage(String m_imageRegionName, String m_imageAtlasName, float paddingRate, int border, boolean resizeFont, float wrapWidthK, boolean wrap, Color textColor) {
        this(m_imageRegionName, m_imageAtlasName, paddingRate, border, 0, 0, 0, 0, resizeFont, Align.center, wrapWidthK, wrap, textColor, 0, 0, 0, 0, 0, 0);
    }

    public UiTextImage(String m_imageRegionName, String m_imageAtlasName, float paddingX, float paddingY, float rateX, float rateY, boolean resizeFont, float wrapWidthK, boolean wrap, Color textColor) {
        // Passes a zero paddingRate, so the fixed-offset Table branch applies when rateX and rateY
        // are both positive; otherwise the label is added directly.
        this(m_imageRegionName, m_imageAtlasName, 0, 0, paddingX, paddingY, rateX, rateY, resizeFont, Align.center, wrapWidthK, wrap, textColor, 0, 0, 0, 0, 0, 0);
    }

    public UiTextImage(String m_imageRegionName, String m_imageAtlasName, float paddingRate, int border, float paddingX, float paddingY, float rateX, float rateY, boolean resizeFont, int align, float wrapWidthK, boolean wrap, Color textColor, int minWidth, int minHeight, int splitLeft, int splitTop, int splitRight, int splitBottom) {
        UiNinePatchImage ninePatch = null;
        if (m_imageRegionName != null) {
            // A nonzero minWidth switches to nine-patch drawing; minHeight is read only in this
            // branch, so minWidth 40 with minHeight 0 gives a height of 0.
            if (minWidth != 0) {
                // a negative size takes the nine-patch's own size
                float realWidth = minWidth < 0 ? (int) Customization.getAtlas(m_imageAtlasName).createPatch(m_imageRegionName).getTotalWidth() : minWidth;
                float realHeight = minHeight < 0 ? (int) Customization.getAtlas(m_imageAtlasName).createPatch(m_imageRegionName).getTotalHeight() : minHeight;
                // Sized to the resolved width and height so the percentage paddings below are
                // measured against it; the nine-patch added above it draws the region.
                m_imageBg = new UiEmptyImage(realWidth, realHeight, Scaling.fit);
                // With all four splits zero the atlas's own patch is used; any nonzero split
                // builds the patch from the plain region with the given split sizes.
                if (splitLeft == 0 && splitTop == 0 && splitRight == 0 && splitBottom == 0) {
                    ninePatch = new UiNinePatchImage(new Vector2(realWidth, realHeight), Customization.getAtlas(m_imageAtlasName).createPatch(m_imageRegionName));
                } else {
                    ninePatch = new UiNinePatchImage(realWidth, realHeight, Customization.getAtlasRegion(m_imageAtlasName, m_imageRegionName), splitLeft, splitTop, splitRight, splitBottom);
                }
            } else {
                m_imageBg = new Image(Customization.getAtlasRegion(m_imageAtlasName, m_imageRegionName));
                ((Image) m_imageBg).setScaling(Scaling.fit);
            }
        } else {
            // No region: an empty Image keeps m_imageBg non-null for the layout and sizing code
            // below.
            m_imageBg = new Image();
        }
        m_label = new UiLabel("", textColor);
        m_label.setWrap(wrap, wrapWidthK);
        if (resizeFont) {
            m_label.setFontAutoSize(true);
        }
        m_label.setAlignment(align);
        // Stack draws children in the order added, so the background goes first and the label,
        // added last by one of the branches below, sits on top.
        add(m_imageBg);
        if (ninePatch != null) {
            add(ninePatch);
        }
        // The paddingRate pads one side chosen by border, checked left, right, top, bottom, with
        // the first match winning; Align.center matches none, giving no pad and a full-size cell.
        // Example: paddingRate 0.1 with Align.left pads 0.1 of the width on the left and makes the
        // cell 1 - 0.114 = 0.886 wide and 1.0 high.
        if (paddingRate != 0.0f) {
            Table table = new Table();
            Cell<UiLabel> cell = table.add(m_label).grow();
            float stubX = 0;
            float stubY = 0;
            if ((Align.left & border) != 0) {
                cell.padLeft(Utils.CVal.percentWidth(paddingRate, m_imageBg));
                stubX = paddingRate * 1.14f;
            } else if ((Align.right & border) != 0) {
                cell.padRight(Utils.CVal.percentWidth(paddingRate, m_imageBg));
                stubX = paddingRate * 1.14f;
            } else if ((Align.top & border) != 0) {
                cell.padTop(Utils.CVal.percentHeight(paddingRate, m_imageBg));
                stubY = paddingRate * 1.04f;
            } else if ((Align.bottom & border) != 0) {
                cell.padBottom(Utils.CVal.percentHeight(paddingRate, m_imageBg));
                stubY = paddingRate * 1.04f;
            }
            cell.width(Utils.CVal.percentWidth(1.0f - stubX, m_imageBg));
            cell.height(Utils.CVal.percentHeight(1.0f - stubY, m_imageBg));
            add(table);
        } else if (rateX > 0.0f && rateY > 0.0f) {
            Table table2 = new Table();
            table2.add(m_label).grow().top().left().padLeft(Utils.CVal.percentWidth(paddingX, m_imageBg)).padTop(Utils.CVal.percentHeight(paddingY, m_imageBg)).width(Utils.CVal.percentWidth(rateX, m_imageBg)).height(Utils.CVal.percentHeight(rateY, m_imageBg));
            add(table2);
        } else {
            add(m_label);
        }
        // A Stack's preferred size is the largest of its children's, so this sizes the widget to
        // fit the background and label before any layout pass.
        setSize(getPrefWidth(), getPrefHeight());
    }

    /**
     * Swaps only the drawable of an existing icon, keeping its table, padding and cell size; does
     * nothing until an icon has been set.
     */
    public void changeIcon(String regionName, String atlasName) {
        if (m_iconImage != null) {
            m_iconImage.setDrawable(new TextureRegionDrawable(Customization.getAtlasRegion(atlasName, regionName)));
        }
    }

    /**
     * Rebuilds the icon at the last stored offset; before any three-argument call there is none,
     * and nothing happens.
     */
    public void setIcon(String regionName, String atlasName) {
        if (m_posIconImage != null) {
            Vector2 size = m_posIconImage;
            setIcon(regionName, atlasName, size);
        }
    }

    /**
     * Stores size first, so even a null or empty regionName, which only removes the current icon,
     * leaves the offset for later two-argument calls.
     */
    public void setIcon(String regionName, String atlasName, Vector2 size) {
        m_posIconImage = size;
        if (m_iconImage != null) {
            // Removes the wrapping Table rather than just the image, since each icon is added
            // inside its own Table.
            removeActor(m_iconImage.getParent());
            m_iconImage = null;
        }
        if (regionName != null && !regionName.isEmpty()) {
            m_iconImage = new Image(Customization.getAtlasRegion(atlasName, regionName));
            m_iconImage.setScaling(Scaling.fit);
            Table table = new Table();
            // Cell width and height fractions come from Utils.sizeRate of the icon against the
            // background, while size.x and size.y give the left and top padding.
            Vector2 rate = Utils.sizeRate(m_iconImage, m_imageBg);
            table.add(m_iconImage).grow().top().left().padLeft(Utils.CVal.percentWidth(size.x, m_imageBg)).padTop(Utils.CVal.percentHeight(size.y, m_imageBg)).width(Utils.CVal.percentWidth(rate.x, m_imageBg)).height(Utils.CVal.percentHeight(rate.y, m_imageBg));
            add(table);
        }
    }

    @Override
    public Vector2 getGeometrySize() {
        // Reports the background's preferred size, not the stack's, so label text or an icon never
        // changes it.
        return new Vector2(m_imageBg.getPrefWidth(), m_imageBg.getPrefHeight());
    }

    public void setMarkup(boolean enabled) {
        m_label.setMarkup(enabled);
    }

    public void setText(String text) {
        m_label.setText(text);
    }

    public void setText(int number) {
        m_label.setText(number);
    }

    public void setColorStyle(Color color) {
        m_label.setColorStyle(color);
    }

    @Override
    public boolean getChangeStatus() {
        return false;
    }

    /**
     * Replaces the drawable only when m_imageBg is an Image; any other Widget type is left
     * untouched.
     */
    protected void setImage(TextureAtlas.AtlasRegion image) {
        if (m_imageBg instanceof Image) {
            ((Image) m_imageBg).setDrawable(new TextureRegionDrawable(image));
        }
    }

    public Widget getImageBg() {
        return m_imageBg;
    }
}
