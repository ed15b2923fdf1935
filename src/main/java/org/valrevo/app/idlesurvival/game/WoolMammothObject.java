/*
 * A static mammoth that switches between Spine idle and action animations and reacts to contacts
 * on an optional inner sensor fixture. setIner keeps a running contact count, and the first
 * contact starts the action animation at once. Each time a track ends, update picks the action
 * animation about half the time while contacts remain, and the idle animation otherwise.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.World;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;

public class WoolMammothObject extends StaticObject {

    private final Animation m_idleAnim, m_actionAnim;

    private boolean m_flagStartAnim = false;
    protected int m_contactActive = 0;

    public WoolMammothObject(int poolIndex, Const.ObjType objType, World world, Vector2 coord,
                             Ground ground, int index) {
        super(poolIndex, objType, world, coord, ground, index);

        Vector3 iner = m_geom.getCommonType3("inner");
        // The inner fixture is created only when the geometry defines an "inner" entry.
        if (iner != null)
            createFixtureDef(iner, true, true);

        // Every animation change crossfades over 0.3 s.
        m_animationState.getData().setDefaultMix(0.3f);

        // Animation. Caching animations
        m_idleAnim = m_skeleton.getData().findAnimation("idle");
        m_actionAnim = m_skeleton.getData().findAnimation("animation");

        m_animationState.setAnimation(0, m_idleAnim, false);
    }

    @Override
    public void update(float walkTime, float dt) {
        m_animationState.update(walkTime);
        AnimationState.TrackEntry trackState = m_animationState.getCurrent(0);
        if (trackState.isComplete()) {
            // Math.random() > 0.5 holds about half the time, so contact alternates at random
            // between action and idle.
            if (m_contactActive > 0 && Math.random() > 0.5) {
                m_animationState.setAnimation(0, m_actionAnim, false);
            } else {
                m_animationState.setAnimation(0, m_idleAnim, false);
            }
        }
        super.update(walkTime, dt);
    }

    @Override
    public void setIner(int contact) {
        // contact is a signed change, for example +1 or -1. The flag makes only the first of
        // overlapping contacts restart the action animation; it resets when the count drops to
        // zero or below.
        m_contactActive += contact;
        if (m_contactActive > 0) {
            if (!m_flagStartAnim) {
                m_flagStartAnim = true;
                m_animationState.setAnimation(0, m_actionAnim, false);
            }
        } else {
            if (m_flagStartAnim)
                m_flagStartAnim = false;
        }
    }

}
