/*
 * Draws a mine as a fixed texture and turns it see-through while anything overlaps it. The
 * constructor adds an extra sensor fixture from the geometry's "inner" entry. setIner counts
 * contacts entering and leaving, and starts a fade whenever that count moves above zero or back to
 * zero. render reads the animated value and applies it as the batch alpha. getValue converts any
 * request into gold.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.World;
import com.esotericsoftware.spine.SkeletonRenderer;

import org.valrevo.app.Customization;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.UiAnimation;
import org.valrevo.utils.ui.UiAnimationType;

public class MineObject extends StaticObject {

    /**
     * Eases opacity between fully opaque and fully transparent; started only from setIner and
     * stepped once per render.
     */
    private final UiAnimation m_animation = new UiAnimation(0.05f, UiAnimationType.Type.InOutQuad);
    /**
     * Net contact count: callers add positive values on enter and negative values on leave.
     */
    protected int m_contactActive = 0;

    private float m_transp = 1.0f;
    /**
     * Remembers which fade was last started, so repeated contacts do not restart the same
     * animation.
     */
    private boolean m_flagTransparent = false;

    //TEXTURES
    protected TextureRegion m_textureTr = Customization.getAtlas().findRegion("mine1");

    public MineObject(final int m_id, final World world, final Vector2 pos, final Ground ground, MapCallback mapCallback)
    {
        super(m_id, Const.ObjType.Mine, null, world, pos, ground, mapCallback);

        // Only geometry that defines "inner" gets the extra fixture; otherwise the mine keeps just
        // the base body's fixtures.
        Vector3 inner = m_geom.getType3(0, "inner");
        if(inner != null) {
            createFixtureDef(inner, true, true);
        }
    }

    @Override
    public void render(Batch batch, SkeletonRenderer skeletonRenderer, float delta) {
        super.render(batch, skeletonRenderer, delta);

        if(m_animation.update()) {
            m_transp = m_animation.getValue();
        }

        // The texture is centred on the body and shifted by how far m_offsetPos is from 0.5. For
        // example, offset x 0.7 with width 2 moves it 0.4 to the left.
        Vector2 pos = m_body.getPosition();
        float w = m_size.x*m_sizeRate.x;
        float h = m_size.y*m_sizeRate.y;

        Color clr= null;
        // The tint is swapped only while faded and restored after drawing, so later draws in the
        // batch keep their colour.
        if(m_transp < 1.0f) {
            clr =   new Color(batch.getColor());
            batch.setColor(clr.r, clr.g, clr.b, m_transp);
        }
        batch.draw(m_textureTr,
                pos.x-w*0.5f-(m_offsetPos.x-0.5f)*m_size.x,
                pos.y-h*0.5f-(m_offsetPos.y-0.5f)*m_size.y,
                w, h);
        if(m_transp < 1.0f) {
            batch.setColor(clr);
        }
    }

    @Override
    public Utils.Pair<Const.ObjType, Integer> getValue(int count, final Const.ObjType type, BaseObject objDst) {
        // Always yields Gold equal to the count passed in, whatever the type or destination.
        return new Utils.Pair<>(Const.ObjType.Gold, count);
    }

    @Override
    public void setIner(int addIner) {
        m_contactActive+=addIner;

        // With two overlapping objects, the count goes 1 then 2 and only the first step starts the
        // fade. The mine turns opaque again only when both have left.
        if(m_contactActive > 0) {
            if(!m_flagTransparent) {
                m_flagTransparent = true;
                m_animation.startAnimation(1.0f,0.0f);
            }
        } else {
            if(m_flagTransparent) {
                m_flagTransparent = false;
                m_animation.startAnimation(0.0f,1.0f);
            }
        }
    }
}
