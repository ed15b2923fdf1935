/*
 * Runs the airdrop plane: it flies diagonally across the world with a looping engine sound and
 * reports its position to a callback. Collecting the reward swaps in the empty animation, speeds
 * the plane up and stops the position reports. It starts fading once it passes the point mirrored
 * from its start, and deletion follows when the fade ends. Disposal stops the sound and signals
 * completion.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.World;
import com.esotericsoftware.spine.SkeletonRenderer;

import org.valrevo.app.Customization;
import org.valrevo.utils.SoundHelper;

public class PlaneObject extends BaseObject {

    /**
     * movePlane receives the body position on each rendered frame until the reward is taken.
     * completePlane fires from getReward and again from dispose.
     */
    public interface PlaneCallback {
        void movePlane(Vector2 vector2);
        void completePlane();
    }

    private PlaneCallback m_planeCallback;
    private boolean m_empty;
    /**
     * The exit point is the start position mirrored through the origin; crossing either coordinate
     * starts the fade.
     */
    private Vector2 posTarget;
    private float m_timeSetVol;

    public PlaneObject(Vector2 pos, final World m_world, final Ground m_ground, PlaneCallback planeCallback)
    {
        super(1500, Const.ObjType.Plane, m_world, m_ground);

        m_planeCallback = planeCallback;
        m_empty = false;

        m_textureShadow =  Customization.getAtlas("static_game").findRegion("plane_shadow");

        float sizeObj = 0.6f;
        this.createBody("plane", pos, new Vector2(0.5f, 0.3f), sizeObj, BodyDef.BodyType.DynamicBody, true);
        m_orderPosition = BaseObject.OrderPosition.Foreground;

        Vector2 vel = new Vector2(4.0f, 0.0f);
        // Rotating (4, 0) by -145 degrees gives about (-3.28, -2.29), so the plane heads down and
        // to the left toward the mirrored point.
        vel.rotateDeg(-145.0f);
        m_body.setLinearVelocity(vel);

        posTarget = new Vector2(m_body.getPosition());
        posTarget.x = -posTarget.x;
        posTarget.y = -posTarget.y ;
        m_timeSetVol = 0.0f;

        //Start sound fly
        Customization.sound().playFx(SoundHelper.SoundId.SoundPlane, 0.3f, true, true);

        // A one-second default mix blends the airdrop animation into the empty one when the reward
        // is taken.
        m_animationState.getData().setDefaultMix(1.0f);
        m_animationState.setAnimation(0, m_skeleton.getData().findAnimation("airdrop"), true);
    }

    private void setEmpty() {
        m_animationState.setAnimation(0, m_skeleton.getData().findAnimation("empty"), true);
    }

    public static BaseObject create(final World m_world, final Ground m_ground, PlaneCallback planeCallback)
    {
        Vector2 pos = new Vector2(1.3f, 1.6f);
        return new PlaneObject(pos, m_world, m_ground, planeCallback);
    }

    @Override
    public void update(float delta, float maxHeight) {
        // The skeleton is advanced here before the base update; render does not advance it.
        if(m_skeleton != null)
            m_animationState.update(delta);

        super.update(delta, maxHeight);
    }

    @Override
    public void render(Batch batch, SkeletonRenderer skeletonRenderer, float delta) {
        if(m_delete)
            return;

        if(m_deleteProcess) {
            // Fades out in about 1.1 s at 0.9 per second, then sets the final delete flag.
            m_transparency = Math.max(0.0f, m_transparency - 0.9f*delta);
            if(m_transparency <= 0.0f) {
                m_delete = true;
            }
        }

        Vector2 pos = m_body.getPosition();

        //Shadow
        float w = m_size.x*m_sizeRate.x;
        float h = m_size.y*m_sizeRate.y;
        // The shadow is drawn offset half a width to the right and 0.7 of a height down, before
        // the plane itself so the plane appears on top.
        float offsX= m_size.x*0.5f;
        float offsY  = m_size.y*0.7f;
        batch.draw(m_textureShadow,
                pos.x-w*0.5f-(m_offsetPos.x-0.5f)*m_size.x+offsX,
                pos.y-h*0.5f-(m_offsetPos.y-0.5f)*m_size.y-offsY,
                w, h);

        super.render(batch, skeletonRenderer, delta);

        //Fly noise
        m_timeSetVol +=delta;
        if(m_timeSetVol > 0.5f) {
            m_timeSetVol -= 0.5f;

            float len = pos.len2();
            // Volume falls with the squared distance from the origin and is clamped to 0.3–1. At
            // the origin it is 1; at len² = 0.35·W² it is 0.5. It is refreshed every 0.5 s.
            float vol = Math.max(0.3f, Math.min(1.0f, 1.0f-len/(Const.WorldWidth*Const.WorldWidth*0.7f)));
            Customization.sound().setVolFx(SoundHelper.SoundId.SoundPlane, vol);
        }

        if(pos.x < posTarget.x || pos.y < posTarget.y) {
            m_deleteProcess = true;
        }

        if(!m_empty) {
            m_planeCallback.movePlane(pos);
        }
    }

    public boolean getRewardReady() {
        return !m_empty;
    }

    /**
     * Taking the reward multiplies the current velocity by 2.5, so the plane leaves faster.
     * m_empty is set last and stops further movePlane calls.
     */
    public void getReward() {
        setEmpty();
        m_planeCallback.completePlane();
        Vector2 vel = m_body.getLinearVelocity();
        m_body.setLinearVelocity(vel.scl(2.5f));
        m_empty = true;
    }

    @Override
    public void renderShadow(Batch batch, SkeletonRenderer skeletonRenderer) {
    }

    @Override
    public void dispose() {
        // Stops the looping engine sound started in the constructor and signals completion on
        // disposal as well.
        Customization.sound().stopFx(SoundHelper.SoundId.SoundPlane);
        m_planeCallback.completePlane();

        super.dispose();
    }
}
