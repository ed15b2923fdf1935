/*
 * Decorations drawn on top of a game object: either a static atlas region or an animated skeleton,
 * placed relative to the owner's physics body. An owner calls update each frame to advance the
 * animation and any timed fade-out, then render with the owner object. Once a fade-out ends,
 * m_delete is set and the owner removes the instance instead of drawing it.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;

import org.valrevo.app.Customization;

public class ExtDraw {
    /**
     * Chooses how a parent-relative offset is turned into m_offsetPos when the owner builds a
     * decoration.
     */
    public enum Anchor
    {
        BodyCenter,ObjectCenter
    }

    public TextureRegion m_textureRegion;
    protected boolean m_delete = false;
    protected boolean m_deleteProcess = false;
    protected float m_transparency = 1;
    protected float m_deleteProcessValue = 0;
    protected float m_deleteProcessDelay = 0;
    protected float m_deleteProcessValueMax = 0;
    /**
     * Horizontal fraction of m_size drawn for texture decorations; a value of zero or less hides
     * them.
     */
    public float m_texWidth = 1;
    public Skeleton m_skeleton;
    /**
     * Skeleton-space origin, already scaled, that is subtracted when positioning the skeleton.
     */
    public Vector2 m_offset;
    public Vector2 m_size;
    /**
     * Extra upward shift that grows as a fade-out runs, so the decoration floats up while it
     * fades.
     */
    public float m_offsetDeleteProcess = 0;
    public boolean m_flagOffsetDeleteProcess = false;
    public AnimationState m_animationState;
    public Vector2 m_offsetPos;

    public ExtDraw(){}

    public ExtDraw(TextureRegion textureRegion, Vector2 offset)
    {
        this();
        m_offsetPos = offset;
        m_textureRegion = textureRegion;
        m_skeleton = null;
    }

    public ExtDraw(Vector2 offset){
        this();
        m_offsetPos = offset;
        m_textureRegion = null;
    }

    public ExtDraw(Vector2 offset, String atlasName, String resId)
    {
        this();
        m_offsetPos = offset;
        m_textureRegion = Customization.getAtlas(atlasName).findRegion(resId);
        m_skeleton = null;
    }

    /**
     * Starts a fade-out that first waits delay seconds and then counts value seconds down to zero.
     */
    public void setDeleteProcess(float value, float delay)
    {
        m_deleteProcessValue = value;
        m_deleteProcessValueMax = value;
        m_deleteProcess = true;
        m_deleteProcessDelay = delay;
    }

    protected void update(float delta)
    {
        if(m_skeleton != null){
            m_animationState.update(delta);
        }
        if (m_deleteProcess)
        {
            // The delay keeps counting down each frame, so the value only drops once it has
            // reached zero or less.
            m_deleteProcessDelay -= delta;
            if (m_deleteProcessDelay <= 0)
            {
                m_deleteProcessValue -= delta;
                if (m_deleteProcessValue <= 0)
                {
                    m_deleteProcessValue = 0;
                    m_delete = true;
                }
                // The alpha stays at 1 until fewer than one second remains, then falls linearly;
                // with value 3, it is 1.0 until 2 s have passed and 0.5 after 2.5 s.
                m_transparency = Math.min(1.0f, m_deleteProcessValue);
            }
            if (m_flagOffsetDeleteProcess)
            {
                // Progress runs from 0 to 1 as the value drops from its maximum, so the float
                // reaches twice the height; during the delay it stays 0.
                float posY = 1 - m_deleteProcessValue / m_deleteProcessValueMax;
                m_offsetDeleteProcess = m_size.y * posY * 2;
            }
        }
    }

    public void render(Batch batch,SkeletonRenderer skeletonRenderer, BaseObject obj){
        Vector2 pos = obj.m_body.getPosition();
        if(m_skeleton != null){
            Color color = m_skeleton.getColor();
            // Selection darkens red and green to 0.7, and the alpha is the owner's and this
            // decoration's transparency multiplied; otherwise the tint resets to opaque white.
            if(obj.m_transparency < 1 || obj.m_select || m_transparency < 1){
                color.set(obj.m_select ? 0.7f : 1f, obj.m_select ? 0.7f : 1f, color.b, obj.m_transparency * m_transparency);
            }else{
                color.set(1,1,1,1);
            }
            m_skeleton.setPosition(pos.x - m_offset.x - m_size.x * obj.m_sizeRate.x * 0.5f - (m_offsetPos.x - 0.5f) * m_size.x, pos.y - m_offset.y - m_size.y * obj.m_sizeRate.y * 0.5f - (m_offsetPos.y - 0.5f) * m_size.y +m_offsetDeleteProcess);
            // The animation pose must be applied before updateWorldTransform, or the bones would
            // draw the previous pose.
            m_animationState.apply(m_skeleton);
            m_skeleton.updateWorldTransform();
            skeletonRenderer.draw(batch,m_skeleton);
        }else{
            if(m_size.y* m_texWidth <= 0){
                return;
            }
            // A copy of the batch colour is kept and restored after drawing, so the alpha change
            // does not leak into later draws.
            Color bc = batch.getColor().cpy();
            batch.setColor(new Color(bc.r,bc.g,bc.b,bc.a * m_transparency));
            batch.draw(m_textureRegion,pos.x + m_offsetPos.x,pos.y + m_offsetPos.y +m_offsetDeleteProcess,m_size.x * m_texWidth,m_size.y);
            batch.setColor(bc);
        }
    }
}
