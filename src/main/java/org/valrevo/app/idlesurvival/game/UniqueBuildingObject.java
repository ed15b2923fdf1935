/*
 * A building that does a periodic "whip hit" and reports its body position through
 * UniqueBuildingCallback.onWhip. Without a skeleton it plays atlas frame animations: a looping
 * idle and a one-shot whip, with a sound when the whip starts and onWhip when the whip frames
 * finish. With a skeleton it plays the Spine "animation" track, and a listener plays a drum sound
 * and calls onWhip when the track fires an event. The whip timer runs only after
 * setWhipHitEnable(true) and fires every 10 s; whipHit makes it fire on the next render.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.SkeletonRenderer;

import org.valrevo.app.Customization;
import org.valrevo.utils.SoundHelper;

public class UniqueBuildingObject extends BuildingObject {

    public interface UniqueBuildingCallback {
        void onWhip(Vector2 coord);
    }

    private UniqueBuildingCallback m_uniqueBuildingCallback;
    private final Animation<TextureRegion> m_anim;
    private final Animation<TextureRegion> m_animWhipHit;
    /**
     * m_stateTime is the frame time for the atlas animations. m_timerWhipHit counts up to the 10 s
     * whip trigger.
     */
    private float m_stateTime, m_timerWhipHit;
    private boolean m_flagWhipHit, m_flagEnable;

    public UniqueBuildingObject(int poolIndex, Const.ObjType objType, World world, Vector2 coord,
                                 Ground ground, String state, int index, UniqueBuildingCallback callback) {
        super(poolIndex, objType, world, coord, ground, state, index);
        m_uniqueBuildingCallback = callback;
        if (m_skeleton == null) {
            m_anim = new Animation<>(0.05f, Customization.getAtlas().findRegions("building_idle"), Animation.PlayMode.LOOP);
            m_animWhipHit = new Animation<>(0.05f, Customization.getAtlas().findRegions("building_whip_hit"), Animation.PlayMode.NORMAL);
        } else {
            m_anim = null;
            m_animWhipHit = null;

            addEvent("activate_sound", 0.8f, m_skeleton.getData().findAnimation("animation"));

            m_animationState.setAnimation(0, m_skeleton.getData().findAnimation("idle"), false);
            // m_adapter is a field initializer, which runs before this constructor body, so it is
            // already set here.
            m_animationState.addListener(m_adapter);
        }
        m_stateTime = 0;
        m_timerWhipHit = 0;
        m_flagWhipHit = false;
        m_flagEnable = false;
    }

    AnimationState.AnimationStateAdapter m_adapter = new AnimationState.AnimationStateAdapter() {
        @Override
        public void event(AnimationState.TrackEntry entry, Event event) {
            Customization.sound().playFx(SoundHelper.SoundId.SoundOfferDrums);
            if (m_uniqueBuildingCallback != null)
                m_uniqueBuildingCallback.onWhip(m_body.getPosition());
        }
    };

    @Override
    public void render(Batch batch, SkeletonRenderer renderer, float delta) {
        m_stateTime += delta;
        if (m_flagEnable)
            m_timerWhipHit += delta;
        // Wrapping keeps the frame time small so float precision holds; the idle loop continues
        // across the wrap.
        if (m_stateTime > 99999f)
            m_stateTime -= 99999f;

        // Reaching 10 s starts a whip and restarts the frame time, so the whip animation plays
        // from its first frame.
        if (m_timerWhipHit >= 10) {
            m_timerWhipHit = 0;
            m_flagWhipHit = true;
            m_stateTime = 0;
            if (m_skeleton != null) {
                m_animationState.setAnimation(0, m_skeleton.getData().findAnimation("animation"), false);
            } else {
                SoundHelper.SoundId soundId;
                if (Customization.getDefaultRes() != 1)
                    soundId = SoundHelper.SoundId.SoundWhipHit;
                else
                    soundId = SoundHelper.SoundId.SoundMagic;
                Customization.sound().playFxRandVol(soundId, 0.6f, null);
            }
        }

        if (m_skeleton == null) {
            if (m_flagWhipHit) {
                // The whip frames play once. When they finish the building returns to idle and
                // calls onWhip, so the callback comes at the end of the hit.
                m_textureRegion = new TextureRegion(m_animWhipHit.getKeyFrame(m_stateTime, false));
                if (m_animWhipHit.isAnimationFinished(m_stateTime)) {
                    m_flagWhipHit = false;
                    m_stateTime = 0;
                    if (m_uniqueBuildingCallback != null)
                        m_uniqueBuildingCallback.onWhip(m_body.getPosition());
                }
            } else {
                m_textureRegion = new TextureRegion(m_anim.getKeyFrame(m_stateTime, true));
            }
        } else {
            // In skeleton mode the flag clears once track 0 completes, which lets whipHit trigger
            // again.
            if (m_animationState.getCurrent(0).isComplete())
                m_flagWhipHit = false;
        }

        super.render(batch, renderer, delta);
    }

    /**
     * Enabling sets the timer to 7, so the first hit comes 3 s later. Disabling only stops the
     * timer from counting; it keeps its value.
     */
    public void setWhipHitEnable(boolean enable) {
        m_flagEnable = enable;
        if (m_flagEnable)
            m_timerWhipHit = 7;
    }

    /**
     * Ignored while a whip is in progress; otherwise the whip fires on the next render.
     */
    public void whipHit() {
        if (!m_flagWhipHit)
            m_timerWhipHit = 10;
    }

}
