/*
 * A building that asks its callback for a new character at the current level whenever its level is
 * set above 0 after construction, and uses the antenna shadow from level 1 up.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;

import org.valrevo.app.Customization;

public class AntennaObject extends BuildingObject {

    public interface AntennaCallback {
        void addNewCharacter(int resLevel);
    }

    /**
     * Stays false through the constructor's own setLevel call, so that call applies the level's
     * shadow but adds no character.
     */
    private boolean m_flagInit = false;
    private final AntennaCallback m_antennaCallback;

    public AntennaObject(int id, Const.ObjType type, World world, Vector2 pos, Ground ground, String strState, int level, AntennaCallback listener) {
        super(id, type, world, pos, ground, strState, level);

        m_antennaCallback = listener;
        setLevel(m_level);

        m_flagInit = true;
    }

    @Override
    public void setLevel(int level) {
        super.setLevel(level);

        // Only level changes made after construction reach the callback.
        if (m_level > 0 && m_antennaCallback != null && m_flagInit) {
            m_antennaCallback.addNewCharacter(m_level);
        }

        if (m_level >= 1) {
            m_textureShadow = Customization.getAtlas().findRegion("antenna_shadow");
        }
    }
}
