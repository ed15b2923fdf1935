/*
 * Represents a harvestable resource on the ground, either wood or gold, that fades out after a
 * single take. The constructor picks how it is drawn: a skeleton animation for gold when the
 * default resource setting is 0, and otherwise a frame animation from a texture atlas that also
 * sizes the physics body. getValue starts the removal process. From then on render fades the
 * object, advances its frames and, five seconds later, marks it deleted. The busy flag is a plain
 * on/off marker that other objects set and clear through addBusy and remBusy.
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
import org.valrevo.utils.Utils;

public class ResourceObject extends StaticObject {
    public Animation<TextureRegion> m_anim;

    private float m_stateTime;
    private final int m_variant;
    private boolean m_busy;
    /**
     * Seconds left before the object is marked deleted once removal has started; it starts at 5
     * and counts down only in render.
     */
    private float m_timeDeleteProcess;

    public ResourceObject(int id, Const.ObjType objType, World world, Vector2 pos, Ground ground, int variant) {
        super(id, objType, world, pos, ground, variant);
        m_variant = variant;

        m_busy = false;
        m_timeDeleteProcess = 5.0f;
        m_orderPosition = OrderPosition.Background;

        // In the skeleton case m_anim stays null, so render and getValue must use m_animationState
        // instead of the frame animation whenever m_skeleton is set.
        if (objType == Const.ObjType.Gold && Customization.getDefaultRes() == 0) {
            createBody("res_gold", pos, new Vector2(0.5f, 0.5f),0.2f , BodyDef.BodyType.StaticBody, true);
            m_animationState.setAnimation(0, "res_idle_" + variant, false);
        }
        else {
            String atlasName = null;
            String textureName = null;
            float size = 0;

            switch (objType) {
                case Wood: {
                    size = 0.15f;
                    textureName = "stick";
                    if (Customization.getDefaultRes() == 3) {
                        atlasName = "static_game_lv3";
                    }
                    else {
                        atlasName = "static_game";
                    }
                }
                break;

                case Gold: {
                    textureName = "gold";
                    size = 0.2f;
                }
                break;

                default:
                    throw new IllegalStateException("Unexpected value: " + objType);
            }

            TextureAtlas atlas = Customization.getAtlas(atlasName);
            // Frames are looked up by the texture name with the variant appended, so variant 2 of
            // wood uses the "stick2" regions, each shown for 0.05 s.
            m_anim = new Animation<>(0.05f, atlas.findRegions(textureName + variant),
                    Animation.PlayMode.NORMAL);

            createBody(pos, new Vector2(0.5f, 0.5f), size, BodyDef.BodyType.StaticBody, m_anim.getKeyFrame(0), true);
        }
    }

    @Override
    public void render(Batch batch, SkeletonRenderer skeletonRenderer, float dt) {
        if (m_delete) {
            return;
        }

        if (m_deleteProcess) {
            // Clamped at 0 so repeated frames after the timer expires cannot drive it negative.
            m_timeDeleteProcess = Math.max(0, m_timeDeleteProcess - dt);

            if (m_transparency > 0) {
                // Fades at 2 units per second; if the transparency starts at 1 it reaches 0 after
                // 0.5 s, well before the 5 s delete timer runs out.
                m_transparency = Math.max(0, m_transparency - 2.0f * dt);

                if (m_skeleton == null) {
                    // Frames advance only while the object is still fading, so the frame animation
                    // stops on whatever frame it reached when the transparency hit 0.
                    m_textureRegion = new TextureRegion(m_anim.getKeyFrame(m_stateTime, false));
                }

                m_stateTime += dt;
            }

            if (m_timeDeleteProcess <= 0) {
                // Once set, the early return at the top of render skips all later drawing for this
                // object.
                m_delete = true;
            }
        }

        super.render(batch, skeletonRenderer, dt);
    }

    @Override
    public void update(float dt, float time) {
        if (m_skeleton != null) {
            m_animationState.update(dt);
        }

        super.update(dt, time);
    }

    @Override
    public boolean isBusy(boolean full) {
        // The full argument is ignored; the result is just the flag set by addBusy and cleared by
        // remBusy.
        return m_busy;
    }

    @Override
    public void addBusy() {
        m_busy = true;
    }

    @Override
    public void remBusy() {
        m_busy = false;
    }

    @Override
    public Utils.Pair<Const.ObjType, Integer> getValue(int count, Const.ObjType objType, BaseObject destination) {
        // Only the first call starts the removal and resets the frame clock; later calls skip this
        // block.
        if (!m_deleteProcess) {
            m_stateTime = 0;
            m_deleteProcess = true;

            if (m_skeleton != null) {
                m_animationState.setAnimation(0, "res_" + m_variant, false);
            }
        }

        // Every call yields exactly one unit of this object's own type, whatever count or type was
        // requested.
        return new Utils.Pair<>(m_objType, 1);
    }
}
