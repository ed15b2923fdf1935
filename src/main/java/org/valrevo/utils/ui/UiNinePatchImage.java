/*
 * Nine-patch image whose borders scale with the actor. It keeps the untouched patch and the size
 * that patch was made for, and each resize draws a copy scaled by the current size divided by that
 * design size.
 */
package org.valrevo.utils.ui;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

public class UiNinePatchImage extends Image implements Element.SizeInfo {

    private final Vector2    m_imgSize;
    private NinePatch        m_patchOrig;

    public UiNinePatchImage(float imgWidth, float imgHeight, TextureRegion drawable, int left, int right, int top, int bottom) {
        this(new Vector2(imgWidth, imgHeight), new NinePatch(drawable, left, right, top, bottom));
    }

    /**
     * The vector is stored as given, and getGeometrySize hands back that same object.
     */
    public UiNinePatchImage(Vector2 imgSize, NinePatch patch) {
        m_imgSize = imgSize;
        m_patchOrig = patch;
        setDrawable(new NinePatchDrawable(m_patchOrig));
    }

    /**
     * Copies size into the stored vector. The new patch is drawn unscaled until the next size
     * change.
     */
    public void setDrawable(Vector2 size, NinePatch patch) {
        m_imgSize.set(size);
        m_patchOrig = patch;
        super.setDrawable(new NinePatchDrawable(m_patchOrig));
    }

    public NinePatch getPatch() {
        return m_patchOrig;
    }

    @Override
    public Vector2 getGeometrySize() {
        return m_imgSize;
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // A fresh copy of the original is scaled each time, so ratios do not compound. A 100x40
        // design shown at 200x40 scales by 2 and 1.
        NinePatch patch = new NinePatch(m_patchOrig);
        float ratio_x = getWidth() / m_imgSize.x;
        float ratio_y = getHeight() / m_imgSize.y;
        patch.scale(ratio_x, ratio_y);
        super.setDrawable(new NinePatchDrawable(patch));
    }

    @Override
    public boolean getChangeStatus() {
        return false;
    }
}
