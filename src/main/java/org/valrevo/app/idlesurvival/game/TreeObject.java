/*
 * A harvestable tree holds a wood count, hands wood out through getValue and grows back after a
 * cooldown. A harvest calls activateEffect, which adds a wood particle burst and plays the action
 * animation, and getValue, which takes wood from m_count. When the count reaches zero the tree
 * starts its cooldown, is marked busy, plays the destroy animation and switches its lights off.
 * render counts the cooldown down and, when it runs out, refills the count and plays the create
 * animation. saveState writes the count and cooldown as fractions under keys 3 and 4, and
 * loadParam reads them back.
 */
package org.valrevo.app.idlesurvival.game;

import box2dLight.PointLight;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.World;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.ArrayList;
import java.util.Iterator;

import org.valrevo.app.Customization;
import org.valrevo.utils.Utils;

public class TreeObject extends StaticObject {

    private final float m_scale;
    /**
     * Bursts from a target above the tree go in the up list, which is drawn before the skeleton;
     * the others go in the down list, drawn after it. renderParticle drops finished effects.
     */
    private ArrayList<ParticleEffect> m_effectsUp, m_effectsDown;
    /**
     * Time left before the action animation may restart. It is set to 0.2 and counted down in
     * render, so hits closer together than 0.2 s do not restart the animation.
     */
    private float m_stateTime;
    /**
     * Starts at -1, is 1 once the destroy animation has begun so later calls don't restart it, and
     * is 0 after the create animation.
     */
    private int m_flagDestroy;
    private boolean m_busy;
    private final int m_maxCount;
    private float m_cooldown;
    /**
     * m_busyCount is the number of addBusy calls minus the number of remBusy calls.
     */
    private int m_count, m_busyCount;
    /**
     * Vertical particle offsets, in units of half the first fixture's radius (see renderParticle).
     */
    private float m_offesetHUp, m_offesetHDown;
    private TextureRegion m_texShadow;

    protected Animation m_animAction, m_animCreate, m_animDestroy, m_animIdle;

    public TreeObject(int poolIndex, World world, Vector2 coord, Ground ground, String state, int index, MapCallback callback) {
        super(poolIndex, Const.ObjType.Tree, null, world, coord, ground, -1, index, callback);

        m_scale = 0.5f;
        m_effectsUp = new ArrayList<>();
        m_effectsDown = new ArrayList<>();
        m_stateTime = 0;
        m_busy = false;
        m_maxCount = Const.TreeCountWood;
        m_cooldown = 0;
        m_count = m_maxCount;
        m_busyCount = 0;
        m_flagDestroy = -1;

        // The body name joins res and index, so res 2 with index 1 gives "tree21". With res 3 no
        // shadow region or lights are set up, so m_texShadow stays null.
        int res = Customization.getDefaultRes();
        String name = "tree" + res + index;
        if (res == 3) {
            m_offesetHUp = 2.8f;
            m_offesetHDown = 0.8f;

            createBody(name, coord, new Vector2(0.5f, 0.42f), 0.55f, BodyDef.BodyType.StaticBody);
        } else {
            m_offesetHUp = 4.8f;
            m_offesetHDown = 1.0f;

            // The table is indexed by res and then index - 1, so in this branch index must be 1 or
            // 2 and res between 0 and 4. Row 3 holds zero vectors because res 3 takes the branch
            // above.
            Vector2[][] bodySize = new Vector2[][] {
                    { new Vector2(0.37f, 0.155f), new Vector2(0.39f, 0.155f) },
                    { new Vector2(0.43f, 0.165f), new Vector2(0.43f, 0.165f) },
                    { new Vector2(0.46f, 0.14f), new Vector2(0.41f, 0.165f) },
                    { new Vector2(), new Vector2() },
                    { new Vector2(0.5f, 0.155f), new Vector2(0.5f, 0.155f) },
            };
            createBody(name, coord, bodySize[res][index - 1], 0.34f, BodyDef.BodyType.StaticBody);

            m_texShadow = Customization.getAtlas().findRegion("tree_" + index + "_shadow");
            initLight(index);
        }
        // With res 3 this is null, so no shadow is drawn.
        m_textureShadow = m_texShadow;

        m_animAction = m_skeleton.getData().findAnimation("animation");
        m_animCreate = m_skeleton.getData().findAnimation("create");
        m_animDestroy = m_skeleton.getData().findAnimation("destroy");
        m_animIdle = null;

        loadState(state);
        // Without saved state the tree starts full and plays the create animation. A saved key 3
        // sets the animation in loadParam.
        if (state == null)
            updateAnimation(false);
    }

    /**
     * An empty tree hides its shadow, switches off its lights and starts the destroy animation
     * only once. A non-empty tree shows its shadow. Then, for a hit, it plays the action
     * animation, limited by m_stateTime; otherwise it plays the create animation, resets
     * m_flagDestroy and switches its lights back on.
     */
    private void updateAnimation(boolean isAction) {
        if (m_count <= 0) {
            m_textureShadow = null;
            if (m_flagDestroy != 1) {
                m_flagDestroy = 1;
                m_animationState.setAnimation(0, m_animDestroy, false);
            }
            if (!m_light.isEmpty()) {
                for (PointLight light : m_light)
                    light.setActive(false);
            }
        } else {
            m_textureShadow = m_texShadow;
            if (isAction) {
                if (m_stateTime <= 0) {
                    m_stateTime = 0.2f;
                    m_animationState.setAnimation(0, m_animAction, false);
                    if (m_animIdle != null)
                        m_animationState.addAnimation(0, m_animIdle, true, 0.2f);
                }
            } else {
                m_animationState.setAnimation(0, m_animCreate, false);
                if (m_animIdle != null)
                    m_animationState.addAnimation(0, m_animIdle, true, 0.2f);
                m_flagDestroy = 0;
                if (!m_light.isEmpty()) {
                    for (PointLight light : m_light)
                        light.setActive(true);
                }
            }
        }
    }

    @Override
    protected boolean loadParam(int key, String value) {
        try {
            switch (key) {
                case 3: {
                    float p = Float.parseFloat(value);
                    // The saved fraction is scaled back and truncated: with a maximum of 10, a
                    // saved 0.5 gives 5 and 0.55 gives 5. A count of zero or less marks the tree
                    // busy.
                    m_count = (int)(m_maxCount * p);
                    m_busy = (m_count <= 0);
                    updateAnimation(false);
                } break;
                case 4: {
                    float c = Float.parseFloat(value);
                    m_cooldown = c * Const.TreeCooldown;
                } break;
                default:
                    break;
            }
        } catch (NumberFormatException e) {
            // A value that won't parse stops here, so super.loadParam is not called for it.
            return false;
        }
        return super.loadParam(key, value);
    }

    @Override
    public String saveState() {
        // The float cast avoids integer division. For example, 3 of 10 saves as 0.3, not 0.
        float p = m_count / (float)m_maxCount;
        float c = m_cooldown / Const.TreeCooldown;
        String info = super.saveState();
        // Key-value pairs separated by '#' are appended after the base class's fields.
        info += "3=" + p + "#4=" + c + "#";
        return info;
    }

    @Override
    public void update(float walkTime, float dt) {
        m_animationState.update(walkTime);
    }

    private void renderParticle(Batch batch, float delta, ArrayList<ParticleEffect> effectList, float height) {
        Iterator<ParticleEffect> iterEffect = effectList.iterator();
        while (iterEffect.hasNext()) {
            ParticleEffect pe = iterEffect.next();
            if (pe.isComplete()) {
                iterEffect.remove();
                continue;
            }
            Vector2 coord = m_body.getPosition();
            float r = m_body.getFixtureList().get(0).getShape().getRadius();
            // The effect sits above the body centre by radius × offset × 0.5. With a radius of 0.5
            // and an up offset of 4.8, that is 1.2.
            pe.setPosition(coord.x, coord.y + r * height * 0.5f);
            pe.draw(batch, delta);
        }
    }

    @Override
    public void render(Batch batch, SkeletonRenderer renderer, float delta) {
        renderParticle(batch, delta, m_effectsUp, m_offesetHUp);

        // The action timer and the regrowth cooldown below are both counted down here, so they
        // advance only while the tree is being rendered.
        if (m_stateTime > 0)
            m_stateTime -= delta;
        super.render(batch, renderer, delta);

        renderParticle(batch, delta, m_effectsDown, m_offesetHDown);

        if (m_cooldown > 0) {
            m_cooldown -= delta;
            // When the cooldown ends the tree refills to its maximum, is no longer busy, and plays
            // the create animation with its lights back on.
            if (m_cooldown <= 0) {
                m_busy = false;
                m_count = m_maxCount;
                updateAnimation(false);
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        for (ParticleEffect pe : m_effectsUp)
            pe.dispose();
        for (ParticleEffect pe : m_effectsDown)
            pe.dispose();
    }

    @Override
    public void activateEffect(BaseObject target) {
        ParticleEffect pe = new ParticleEffect(Customization.getParticle("particle_wood"));
        pe.scaleEffect(0.11f);
        pe.start();
        // The target's height relative to the tree decides whether the burst is drawn before or
        // after the skeleton.
        if (target.m_body.getPosition().y > m_body.getPosition().y)
            m_effectsUp.add(pe);
        else
            m_effectsDown.add(pe);
        updateAnimation(true);
    }

    @Override
    public Utils.Pair<Const.ObjType, Integer> getValue(int count, Const.ObjType objType, BaseObject target) {
        // A depleted tree returns null, so callers must handle getting no wood.
        if (m_count <= 0)
            return null;
        // The request is clamped to what remains. With 3 left and 5 asked, 3 are given and the
        // tree empties, which starts the cooldown. A negative count leaves m_count as it was.
        if (count > m_count)
            count = m_count;
        m_count -= Math.max(0, count);
        if (m_count <= 0) {
            m_cooldown = Const.TreeCooldown;
            m_busy = true;
            updateAnimation(false);
        }
        return new Utils.Pair<>(Const.ObjType.Wood, count);
    }

    @Override
    public void addBusy() {
        m_busyCount++;
        // Four or more registered users mark the tree busy.
        if (!m_busy && m_busyCount >= 4)
            m_busy = true;
    }

    @Override
    public void remBusy() {
        m_busyCount--;
        // While the tree is empty it stays busy even after users leave, until the cooldown refills
        // it.
        if (m_busy && m_busyCount < 4 && m_count > 0)
            m_busy = false;
    }

    @Override
    public boolean isBusy(boolean empty) {
        // When empty is true the caller asks only whether the tree is depleted, ignoring how many
        // users it has.
        if (empty)
            return (m_count <= 0);
        return m_busy;
    }

}
