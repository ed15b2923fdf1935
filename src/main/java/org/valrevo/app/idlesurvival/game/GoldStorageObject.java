/*
 * A storage building for gold. It passes the GoldStorage type and a true final flag to
 * StorageObject, and supplies Gold as its resource and the gold capacity table.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;

public  class GoldStorageObject extends StorageObject {

    // constructors
    public GoldStorageObject(int id, World world, Vector2 position, Ground ground, String name, int level, Const.StorageCallback callback, Map.GlobalSkill skill) {
        super(id, Const.ObjType.GoldStorage, world, position, ground, name, level, callback, skill, true);
    }

    @Override
    protected Const.ObjType getResourceType() {
        return Const.ObjType.Gold;
    }

    @Override
    protected int[] getStorageCapacity() {
        // Returns the shared constant array itself, so every gold storage sees the same table.
        return Const.GoldStorageCapacity;
    }
}
