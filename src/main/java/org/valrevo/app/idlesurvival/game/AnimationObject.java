/*
 * Draws a static map object whose texture steps through the atlas frames "animation" plus the
 * variant number, at 0.05 seconds per frame. Variant 1 plays only now and then: a timer starts
 * playback once it passes 20 seconds and restarts at a random 0 to 14, so the next play follows 6
 * to 20 seconds later. Other variants restart from the first frame each time the animation
 * finishes.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.World;
import com.esotericsoftware.spine.SkeletonRenderer;

import org.valrevo.app.Customization;

public class AnimationObject extends StaticObject {
    private float m_stateTime = 0;
    private float m_timerAnim = 0;

    private final Animation<TextureRegion> m_anim;
    private boolean m_flagAnim;
    private int m_variant;

    public AnimationObject(int id, World world, Vector2 pos, Ground ground, int variant) {
        super(id, Const.ObjType.AnimationObject, null, world, pos, ground, -1, variant);

        m_variant = variant;

        TextureAtlas atlas = Customization.getAtlas();

        // NORMAL play mode stops on the last frame, so render restarts the animation itself when
        // it finishes.
        m_anim = new Animation<>(0.05f, atlas.findRegions("animation" + variant), Animation.PlayMode.NORMAL);

        m_textureRegion = m_anim.getKeyFrame(0, false);

        Vector2 bodyOffs = new Vector2(0.5f, 0.2f);

        createBody(pos, bodyOffs, 0.6f, BodyDef.BodyType.StaticBody, m_anim.getKeyFrame(0));
        m_flagAnim = false;
    }

    @Override
    public void render(Batch batch, SkeletonRenderer skeletonRenderer, float delta) {
        if ((m_timerAnim += delta) >= 20) {
            m_timerAnim = (float) Math.random() * 14f;
            m_flagAnim = true;
        }

        // Variant 1 advances only while a triggered playback runs; the first frame is shown
        // between playbacks.
        if (m_flagAnim || m_variant != 1) {
            if (m_anim.isAnimationFinished(m_stateTime)) {
                m_stateTime = 0;
                m_flagAnim = false;
            }

            m_stateTime += delta;

            m_textureRegion = m_anim.getKeyFrame(m_stateTime, false);
        }

        super.render(batch, skeletonRenderer, delta);
    }
}
