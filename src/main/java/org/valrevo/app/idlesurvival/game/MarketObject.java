/*
 * Market building type that adds no fields or methods, inheriting all behavior from
 * BuildingObject.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;

public class MarketObject extends BuildingObject {
    /**
     * Forwards every argument unchanged to the BuildingObject constructor.
     */
    public MarketObject(int playerId, Const.ObjType objType, World world, Vector2 pos, Ground ground, String data, int level) {
        super(playerId, objType, world, pos, ground, data, level);
    }
}
