/*
 * Loops a cart animation for this building when the shared atlas supports it. From level 1 upward,
 * each render swaps the current animation frame into the inherited texture region before the base
 * class draws it. Below level 1, or without the atlas region, drawing is left entirely to the base
 * class.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.esotericsoftware.spine.SkeletonRenderer;

import org.valrevo.app.Customization;

public class CartFinalObject extends BuildingObject {
    private final Animation<TextureRegion> m_anim;
    private float m_stateTime = 0;

    public CartFinalObject(int playerId, Const.ObjType objType, World world, Vector2 start, Ground ground, String name, int level) {
        super(playerId, objType, world, start, ground, name, level);

        // The animation exists only if the atlas has a region named cart_floor. Otherwise m_anim
        // stays null and render never touches m_textureRegion.
        if (Customization.getAtlas().findRegion("cart_floor") != null)
            m_anim = new Animation<>(0.1f, Customization.getAtlas().findRegions("cart_anim"), Animation.PlayMode.LOOP);
        else
            m_anim = null;
    }

    public void render(Batch batch, SkeletonRenderer renderer, float dt) {
        if (m_delete)
            return;

        //animation
        if ((m_level>=1) && (m_anim != null)) {
            m_stateTime += dt;
            // Wraps the accumulated time so the float stays bounded instead of growing for the
            // whole session.
            if (m_stateTime > 99999.0f)
                m_stateTime -= 99999.0f;

            m_textureRegion = m_anim.getKeyFrame(m_stateTime, true);
        }
        super.render(batch, renderer, dt);
    }
}
