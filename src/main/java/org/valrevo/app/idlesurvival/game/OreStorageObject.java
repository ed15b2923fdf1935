/*
 * A storage building for ore. It passes the OreStorage type and a true final flag to
 * StorageObject, and supplies Ore as its resource and the ore capacity table.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;

public  class OreStorageObject extends StorageObject {

    // constructors
    public OreStorageObject(int id, World world, Vector2 position, Ground ground, String name, int level, Const.StorageCallback callback, Map.GlobalSkill skill) {
        super(id, Const.ObjType.OreStorage, world, position, ground, name, level, callback, skill, true);
    }
    @Override
    protected Const.ObjType getResourceType() {
        return Const.ObjType.Ore;
    }

    @Override
    protected int[] getStorageCapacity() {
        // Returns the shared constant array itself, so every ore storage sees the same table.
        return Const.OreStorageCapacity;
    }
}
