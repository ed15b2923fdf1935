/*
 * A storage building for wood. It passes the WoodStorage type and a true final flag to
 * StorageObject, and supplies Wood as its resource and the wood capacity table.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;

public  class WoodStorageObject extends StorageObject {

    // constructors
    public WoodStorageObject(int id, World world, Vector2 position, Ground ground, String name, int level, Const.StorageCallback callback, Map.GlobalSkill skill) {
        super(id, Const.ObjType.WoodStorage, world, position, ground, name, level, callback, skill, true);
    }
    @Override
    protected Const.ObjType getResourceType() {
        return Const.ObjType.Wood;
    }

    @Override
    protected int[] getStorageCapacity() {
        // Returns the shared constant array itself, so every wood storage sees the same table.
        return Const.WoodStorageCapacity;
    }
}
