/*
 * Icon-plus-label decoration: draws its atlas region like the base class, then a text string to
 * the right of it in the same faded colour. The text is laid out in a scaled local space by
 * changing the batch's transform matrix and restoring it afterwards. It floats upward by default
 * while fading out.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.SkeletonRenderer;

public class ExtDrawIconText extends ExtDraw{
    public String m_text;
    public float m_fontScale;
    public Color m_textColor;
    public BitmapFont m_font;
    public Vector2 m_textOffsetPos;
    public float m_textScale;

    public ExtDrawIconText()
    {
        super();
        // Popups rise as they fade unless the creator turns this off.
        m_flagOffsetDeleteProcess = true;
    }

    @Override
    public void render(Batch batch, SkeletonRenderer skeletonRenderer, BaseObject obj)
    {
        Vector2 pos = obj.m_body.getPosition();
        Color bc = batch.getColor().cpy();
        batch.setColor(new Color(bc.r, bc.g, bc.b, bc.a * m_transparency));
        batch.draw(m_textureRegion, pos.x + m_offsetPos.x, pos.y + m_offsetPos.y + m_offsetDeleteProcess, m_size.x, m_size.y);
        batch.setColor(bc);

        // The batch's own matrix is modified in place, so a copy is taken first and restored at
        // the end; otherwise every later draw would keep the translation and scale.
        Matrix4 curTransform = batch.getTransformMatrix();
        Matrix4 prevTransform = new Matrix4(curTransform);
        curTransform.translate(pos.x + m_textOffsetPos.x, pos.y + m_textOffsetPos.y + m_offsetDeleteProcess, 0);
        curTransform.scale(m_textScale, m_textScale, m_textScale);
        batch.setTransformMatrix(curTransform);

        Color color = m_textColor.cpy();
        color.a *= m_transparency;

        // The font's cache is reused for every label drawn with this font, so it is cleared before
        // the new text is added.
        m_font.getCache().clear();
        // Another label set up through the same font may have changed its scale, so this label's
        // scale is set again when it differs.
        if (m_font.getScaleX() != m_fontScale)
        {
            m_font.getData().setScale(m_fontScale);
        }
        // Drawing at y = capHeight - ascent puts the top of the capitals at the local origin.
        m_font.getCache().addText(m_text, 0, m_font.getData().capHeight - m_font.getData().ascent);
        m_font.getCache().tint(color);
        m_font.getCache().draw(batch, 1);
        batch.setTransformMatrix(prevTransform);
    }
}
