/*
 * Shared base for minigames, holding the callback, score, step counter, content stack, main
 * animation and an optional resume parameter; subclasses build the UI in init, reset in refresh,
 * advance in update and report through getParam.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

import org.valrevo.app.idlesurvival.game.WorkerObject;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiImageAnimation;

public abstract class MiniGame {
    protected float m_timerCheckInterval;
    protected Element.UiCallback m_callback;
    protected int m_score;
    protected Stack m_stackContent;
    protected UiImageAnimation m_imageAnimation;
    protected int m_step;
    protected WorkerObject.WakeupParam m_paramRollback;

    public MiniGame(Element.UiCallback callback) {
        m_callback = callback;
        m_paramRollback = null;
    }

    /**
     * Stored for refresh to consume; MGWoodcutter's refresh takes its score and then clears it.
     */
    public void setStartParam(WorkerObject.WakeupParam paramRollback) {
        m_paramRollback = paramRollback;
    }

    public abstract WorkerObject.WakeupParam getParam();

    public abstract void init(Table table, Widget imageBg);

    public void stopAllSound() {

    }

    public abstract void refresh();

    public abstract void update(float dt);
}
