package org.valrevo.utils.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.utils.Scaling;

/**
 * Invisible stand-in for an image of the given size: it lays out like an Image of that size with
 * the given scaling and draws nothing.
 */
public class UiEmptyImage extends Widget {
    private final float m_width;
    private final float m_height;
    private Scaling m_scaling;
    private float m_imageWidth;
    private float m_imageHeight;

    public UiEmptyImage(float width, float height, Scaling scaling) {
        m_width = width;
        m_height = height;
        m_scaling = scaling;
        setSize(width, height);
    }

    public void setScaling(Scaling scaling) {
        m_scaling = scaling;
        invalidate();
    }

    @Override
    public void layout() {
        Vector2 size = m_scaling.apply(m_width, m_height, getWidth(), getHeight());
        m_imageWidth = size.x;
        m_imageHeight = size.y;
    }

    public float getImageWidth() {
        validate();
        return m_imageWidth;
    }

    public float getImageHeight() {
        validate();
        return m_imageHeight;
    }

    @Override
    public float getPrefWidth() {
        return m_width;
    }

    @Override
    public float getPrefHeight() {
        return m_height;
    }
}
