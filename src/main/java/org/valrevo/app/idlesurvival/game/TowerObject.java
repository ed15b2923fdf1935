/*
 * Draws a tower building that reports its level to a camera callback and can draw a looping hand
 * animation over its body. The constructor calls setLevel again after the animation is loaded, so
 * the callback gets the init flag true on that call and false on later level changes. dispose
 * sends level -1. From level 6 the shadow uses a shared tower shadow region.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;

import org.valrevo.app.Customization;

public class TowerObject extends BuildingObject
{
    private float m_stateTime;
    private final Animation<TextureRegion> m_animHand;
    private final Vector2 m_sizeHand;
    private boolean m_flagInit;

    private TowerCallback m_towerCallback;

    public interface TowerCallback
    {
        void cameraChange(int a_level, boolean a_flagInitSnap);
    }

    public TowerObject(int a_id, Const.ObjType a_type, World a_world, Vector2 a_pos, Ground a_ground, String a_state
            , int a_nLevel, TowerCallback a_towerCallback)
    {
        super(a_id, a_type, a_world, a_pos, a_ground, a_state, a_nLevel);

        m_stateTime = 0.0f;
        m_flagInit = true;

        m_towerCallback = a_towerCallback;

        m_animHand = new Animation<>(0.1f, Customization.getAtlas("static_game").findRegions("hand"), Animation.PlayMode.LOOP);
        // The size of the first frame is used for every frame.
        m_sizeHand = m_ground.getScaledSize(m_animHand.getKeyFrame(0));

        setLevel(m_level);
    }

    public void drawHand(Batch a_spriteBatch, float a_stepTime)
    {
        m_stateTime += a_stepTime;
        // Wrapping keeps the float small; the animation loops, so this costs only a small jump in
        // phase.
        if (m_stateTime > 99999.0f) m_stateTime -= 99999.0f;

        Vector2 pos = m_body.getPosition();

        float sizeX = m_sizeHand.x;
        float sizeY = m_sizeHand.y;

        // Drawn centred on the body.
        a_spriteBatch.draw(m_animHand.getKeyFrame(m_stateTime, true), pos.x - sizeX * 0.5f, pos.y - sizeY * 0.5f, sizeX, sizeY);
    }

    @Override
    public void setLevel(int a_nLevel)
    {
        super.setLevel(a_nLevel);

        if(m_level > 0 && m_towerCallback != null)
            m_towerCallback.cameraChange(m_level, m_flagInit);

        // Cleared after the constructor's call, so later upgrades report false.
        m_flagInit = false;

        if(m_level >= 6)
            m_textureShadow = Customization.getAtlas().findRegion("tower_shadow_lv678910");
    }

    @Override
    public void dispose()
    {
        if(m_towerCallback != null)
            m_towerCallback.cameraChange(-1, false);

        super.dispose();
    }
}
