/*
 * Fires an arrow-textured projectile through ShotObject. On a hit it plays an arrow sound effect.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;

import org.valrevo.app.Customization;
import org.valrevo.utils.SoundHelper;

public class ShotArrow extends ShotObject {
    public ShotArrow(World world, Ground ground, Vector2 worker, BaseObject target, float power, float vel) {
        // The power argument becomes the value the shot later passes to its target's setLife on a
        // hit.
        super(world, ground, target, power);

        TextureRegion texture = Customization.getAtlas("static_game").findRegion("bow_arrow");
        init(texture, worker, vel);
    }

    @Override
    protected void playImpact() {
        Customization.sound().playFx(SoundHelper.SoundId.SoundArrow1);
    }
}
