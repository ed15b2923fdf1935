/*
 * Shows one tap: it places a static body at the tapped point, starts a scaled particle effect and
 * plays the tap sound once. render moves the effect to the body and flags the object for deletion
 * when the effect completes. Ids come from a shared counter that starts at 3000.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.World;
import com.esotericsoftware.spine.SkeletonRenderer;

import org.valrevo.app.Customization;
import org.valrevo.utils.SoundHelper;

public class TapObject extends BaseObject
{
    /**
     * Shared by all instances and incremented once per constructor call.
     */
    public static int idGlobal = 3000;

    private final ParticleEffect m_particle;

    public TapObject(Vector2 a_pos, World a_world, Ground a_ground)
    {
        super(idGlobal++, Const.ObjType.Target, a_world, a_ground);

        m_orderPosition = OrderPosition.Background;
        createBody(new Vector2(0.5f, 0.5f), 0.19f, BodyDef.BodyType.StaticBody, Customization.getAtlas("static_game").findRegion("fishing_place"), a_pos, true);

        m_particle = new ParticleEffect(Customization.getParticleDefault("particle_tap"));
        m_particle.scaleEffect(0.15f);
        m_particle.start();

        Customization.sound().playFx(SoundHelper.SoundId.SoundTap);
    }

    @Override
    public void render(Batch a_spriteBatch, SkeletonRenderer a_skeletonRenderer, float a_timeDelta)
    {
        // After deletion is flagged, nothing more is drawn.
        if (m_delete)
            return;

        Vector2 vPos = m_body.getPosition();
        m_particle.setPosition(vPos.x, vPos.y);
        m_particle.draw(a_spriteBatch, a_timeDelta);

        // The particle itself is released in dispose, not here.
        if (m_particle.isComplete())
            m_delete = true;
    }

    @Override
    public void dispose()
    {
        super.dispose();

        m_particle.dispose();
    }
}
