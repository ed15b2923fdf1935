/*
 * Defines a storage building for one resource, mapping Wood, Gold or Ore storage to that resource
 * and to its capacity table in Const. The two overrides hand these to StorageObject. loadState
 * runs only after the switch because the base constructor gets null info, and the overrides return
 * nothing until these fields are set.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;

public class ResStorageObject extends StorageObject {
    private final Const.ObjType m_resType;
    private final int[] m_resCount;

    public ResStorageObject(int id, Const.ObjType objType, World world, Vector2 pos, Ground ground, String info, int level,
                            Const.StorageCallback callback, Map.GlobalSkill globalSkill) {
        super(id, objType, world, pos, ground, null, level, callback, globalSkill, true);

        switch (objType) {
            case WoodStorage:
                m_resType = Const.ObjType.Wood;
                // The Const array itself is kept, not a copy.
                m_resCount = Const.WoodStorageCapacity;
                break;
            case GoldStorage:
                m_resType = Const.ObjType.Gold;
                m_resCount = Const.GoldStorageCapacity;
                break;
            case OreStorage:
                m_resType = Const.ObjType.Ore;
                m_resCount = Const.OreStorageCapacity;
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + objType);
        }

        loadState(info);
    }

    @Override
    protected Const.ObjType getResourceType() {
        return m_resType;
    }

    @Override
    protected int[] getStorageCapacity() {
        return m_resCount;
    }
}
