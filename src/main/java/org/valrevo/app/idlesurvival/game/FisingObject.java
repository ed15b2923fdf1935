/*
 * A fishing spot that stands in the world as a static object. One busy flag, set by addBusy and
 * cleared by remBusy, marks it occupied, and the spot yields food equal to the requested count.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;

import org.valrevo.utils.Utils;

public class FisingObject extends StaticObject {
    private boolean m_busy;

    public FisingObject(int id, World world, Vector2 pos, Ground ground, int variant) {
        super(id, Const.ObjType.FishingPlace, world, pos, ground, variant);
        m_busy = false;
    }

    @Override
    public boolean isBusy(boolean reserve) {
        // The reserve argument is ignored; the result is just the current flag.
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
    public Utils.Pair<Const.ObjType, Integer> getValue(int count, Const.ObjType objType, BaseObject obj) {
        // The result is always Food with exactly count. The objType and obj arguments play no
        // part.
        return new Utils.Pair<Const.ObjType, Integer>(Const.ObjType.Food, count);
    }
}
