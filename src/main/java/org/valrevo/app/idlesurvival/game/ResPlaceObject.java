/*
 * Marks a static spot that yields Gold for a GoldPlace or Food for a FishingPlace; any other type
 * is rejected. A single busy flag is set by addBusy and cleared by remBusy. isBusy ignores its
 * argument. getValue returns the requested count of the spot's resource without any stock check.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;

import org.valrevo.utils.Utils;

public class ResPlaceObject extends StaticObject {
    private final Const.ObjType m_resType;
    private boolean m_busy;

    public ResPlaceObject(int id, Const.ObjType objType, World world, Vector2 pos, Ground ground, int variant) {
        super(id, objType, world, pos, ground, variant);
        m_busy = false;

        switch (objType) {
            case GoldPlace:
                m_resType = Const.ObjType.Gold;
                break;
            case FishingPlace:
                m_resType = Const.ObjType.Food;
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + objType);
        }
    }

    public boolean isBusy(boolean temp) {
        return m_busy;
    }

    public void addBusy() {
        m_busy = true;
    }

    public void remBusy() {
        m_busy = false;
    }

    public Utils.Pair<Const.ObjType, Integer> getValue(int count, Const.ObjType objType, BaseObject object) {
        return new Utils.Pair<>(m_resType, count);
    }
}
