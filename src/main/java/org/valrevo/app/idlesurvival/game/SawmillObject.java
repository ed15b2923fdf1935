/*
 * Adds a working animation, a sound and an overlay texture to a sawmill building. Each successful
 * putValue at level 1 or higher keeps the sawmill active for another 3 seconds and slightly lowers
 * the sound volume. render counts that time down, and when it runs out it stops the animation and
 * restores full volume. setLevel loads the overlay texture and the animated images that render
 * needs for levels above 0, so it must run before a leveled sawmill is drawn.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.esotericsoftware.spine.SkeletonRenderer;

import org.valrevo.app.Customization;
import org.valrevo.utils.SoundHelper;
import org.valrevo.utils.Utils;

public class SawmillObject extends BuildingObject implements BuildingObject.ExtImageCallback {
    private ExtImage m_extImage;
    private ExtImage m_extImageIdle;
    protected TextureRegion m_texBroadside;
    /**
     * Volume factor for the saw sound; it drops by 0.025 per accepted input while above 0.1 and
     * goes back to 1 when the sawmill goes idle.
     */
    private float m_volume = 1.0f;
    /**
     * Seconds of work left; each accepted input sets it back to 3.
     */
    private float m_fireTime = 0;
    /**
     * True while the working animation is not running; setActive flips it so that starting and
     * stopping each happen only once per cycle.
     */
    private boolean m_flagActive = true;

    public SawmillObject(int id, Const.ObjType objType, World world, Vector2 pos, Ground ground, String objectIdName, int level) {
        super(id, objType, world, pos, ground, objectIdName, level);
    }

    @Override
    public void render(Batch batch, SkeletonRenderer skeletonRenderer, float dt) {
        super.render(batch, skeletonRenderer, dt);

        // setActive(false) runs on every idle frame, but the flag inside it sends the stop request
        // only once.
        if (m_fireTime <= 0) {
            m_fireTime = 0;
            setActive(false);
            m_volume = 1.0f;
        }
        else {
            m_fireTime -= dt;
        }

        Vector2 pos = m_body.getPosition();

        if (m_level > 0) {
            // The idle image is disabled while the working image is visible, so the two are never
            // drawn together.
            m_extImageIdle.setDisable(m_extImage.isVisible());
            m_extImageIdle.render(batch, skeletonRenderer, dt);
            m_extImage.render(batch, skeletonRenderer, dt);
        }

        if (m_texBroadside != null) {
            float wid = m_size.x * m_sizeRate.x;
            float hei = m_size.y * m_sizeRate.y;
            // The overlay is drawn after both animations so it covers them; it is centred on the
            // body position and shifted by how far the offset point lies from the centre (0.5),
            // scaled by the size.
            batch.draw(m_texBroadside, pos.x - wid * 0.5f - (m_offsetPos.x - 0.5f) * m_size.x, pos.y - hei * 0.5f - (m_offsetPos.y - 0.5f) * m_size.y, wid, hei);
        }
    }

    @Override
    public void animationFrame() {
        // Called by the working image on each animation frame, at a quarter of the current volume
        // factor, which gives 0.25 at full volume.
        Customization.sound().playFx(SoundHelper.SoundId.SoundSawmill, m_volume * 0.25f);
    }

    private void setActive(boolean flagActive) {
        if (m_level > 0) {
            if (flagActive) {
                m_fireTime = 3.0f;

                if (m_flagActive) {
                    m_flagActive = false;
                    // Starts the working image only on the idle-to-active change; further inputs
                    // while active only extend m_fireTime.
                    m_extImage.start(true);
                }
            } else {
                if (!m_flagActive) {
                    m_flagActive = true;
                    // Lets the current loop finish instead of cutting the animation off.
                    m_extImage.disableAtEnd();
                }
            }
        }
    }

    @Override
    public void setLevel(int level) {
        super.setLevel(level);
        
        if (m_level <= 0) {
            m_texBroadside = null;
        }
        else {
            // The overlay region name combines the texture name with the level, so at level 2 it
            // looks up the texture name followed by "_1_lv2".
            m_texBroadside = Customization.getAtlas(m_atlasName).findRegion(m_texName + "_1_lv" + m_level);

            // The animated images are fetched only for levels above 0; render uses them under the
            // same level check.
            m_extImage = m_extImageManual.get("sawmill_anim");
            m_extImage.setCallback(this);

            m_extImageIdle = m_extImageManual.get("sawmill_anim_idle");
        }
    }

    @Override
    public Utils.Pair<Integer, Boolean> putValue(int count, Const.ObjType objType, boolean logBusy, boolean logHearts) {
        Utils.Pair<Integer, Boolean> ret = super.putValue(count, objType, logBusy, logHearts);

        // A null result from the base class is treated as an accepted input, so only that case
        // restarts the work timer and lowers the volume.
        if (m_level >= 1 && ret == null) {
            setActive(true);

            if (m_volume > 0.1f) {
                // Starting from 1, about 36 accepted inputs bring the factor down to the 0.1
                // floor.
                m_volume -= 0.025f;
            }
        }

        // When the base class returns null, the caller receives the pair (1, false) in its place.
        return ret == null ? new Utils.Pair<>(1, false) : ret;
    }
}
