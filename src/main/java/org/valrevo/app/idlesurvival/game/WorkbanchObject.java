/*
 * A workbench building that plays an extra sequence while a tool upgrade is being crafted.
 * setCraft records the upgrade and, when the craft is cleared, starts the fade-out. render starts
 * the "workbench_anim" image once the craft is ready. For skeletons, render steps a state machine:
 * 0 fade-in, 1 repeated action, 2 fade-out, 3 normal animation, then -1 idle. The setAnimation
 * override keeps the base class from replacing the sequence during states 0 to 2, and setLevel
 * caches each level's animations.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.SkeletonRenderer;

public class WorkbanchObject extends BuildingObject {

    private Animation m_actionAnim, m_actionFadeInAnim, m_actionFadeOutAnim;
    private Const.ObjType m_toolUpgrade = null;
    private ExtImage m_extImage;
    /**
     * m_currentState is -1 when no sequence runs. m_levelLast stops the same level's animations
     * from being looked up again.
     */
    private int m_currentState = -1, m_levelLast = -1;

    public WorkbanchObject(int poolIndex, Const.ObjType objType, World world, Vector2 coord,
                              Ground ground, String state, int index) {
        super(poolIndex, objType, world, coord, ground, state, index);
    }

    @Override
    public void setCraft(CraftObject craftObject, Const.ObjType upgrade) {
        // Clearing the craft during an upgrade tells the image to stop when its run ends and, for
        // skeletons, moves on to the fade-out.
        if (craftObject == null && m_toolUpgrade != null) {
            if (m_extImage != null)
                m_extImage.disableAtEnd();
            if (m_skeleton != null)
                m_currentState = 2;
        }
        // The base setCraft runs only for plain crafting with no upgrade in progress. An upgrade,
        // or the clearing of one, only stores the craft object. For example, setCraft(null, null)
        // after an upgrade takes the else branch.
        if (upgrade == null && (craftObject != null || m_toolUpgrade == null))
            super.setCraft(craftObject, upgrade);
        else
            m_craftObject = craftObject;
        m_toolUpgrade = upgrade;
    }

    @Override
    public void render(Batch batch, SkeletonRenderer renderer, float delta) {
        super.render(batch, renderer, delta);

        // This check runs every frame, so start(true) is called again on each frame while the
        // craft is ready.
        if (m_toolUpgrade != null && m_craftObject != null && m_craftObject.isReadyToBuild()) {
            if (m_extImage != null)
                m_extImage.start(true);

            // The sequence starts only from idle, so a running sequence is not restarted.
            if (m_currentState < 0)
                m_currentState = 0;
        }

        // for skeleton extra anim
        if (m_skeleton != null && m_level > 0 && m_currentState >= 0) {
            // The state moves on only when the current track has finished.
            if (m_animationState.getCurrent(0).isComplete()) {
                switch (m_currentState) {
                    case 0: {
                        m_animLastName = null;
                        m_animationState.setAnimation(0, m_actionFadeInAnim, false);
                        m_currentState = 1;
                    } break;
                    case 1: {
                        m_animLastName = null;
                        // State 1 replays the action each time it finishes and stays there until
                        // setCraft moves it to 2.
                        m_animationState.setAnimation(0, m_actionAnim, false);
                    } break;
                    case 2: {
                        m_animLastName = null;
                        m_animationState.setAnimation(0, m_actionFadeOutAnim, false);
                        m_currentState = 3;
                    } break;
                    case 3: {
                        // With the state still 3, the override passes this call to the base class,
                        // which restores the normal animation.
                        setAnimation();
                        m_currentState = -1;
                    } break;
                }
            }
        }

        for (ExtImage imageObject : m_extImageManual.values())
            imageObject.render(batch, renderer, delta);
    }

    @Override
    protected void setAnimation() {
        // During an upgrade in states 0 to 2 this does nothing, so the base class cannot replace
        // the sequence.
        if (m_skeleton != null && m_toolUpgrade != null && m_craftObject != null &&
            m_craftObject.isReadyToBuild() && (m_currentState >= 0 && m_currentState <= 2)) {
        } else {
            super.setAnimation();
        }
    }

    @Override
    public void setLevel(int level) {
        super.setLevel(level);

        // This may be null if the building has no "workbench_anim" image; render and setCraft
        // check for that.
        m_extImage = m_extImageManual.get("workbench_anim");

        // Animation. Caching animations
        if (m_skeleton != null && m_level > 0 && m_level != m_levelLast) {
            m_levelLast = m_level;
            m_actionAnim = m_skeleton.getData().findAnimation("level_" + m_level + "_animation");
            m_actionFadeInAnim = m_skeleton.getData().findAnimation("level_" + m_level + "_fade_in");
            m_actionFadeOutAnim = m_skeleton.getData().findAnimation("level_" + m_level + "_fade_out");
        }
    }

}
