/*
 * Hosts one mini-game inside a window, picking a fisherman game for WSleepFishing and a woodcutter
 * game for any other work type. The constructor builds the default woodcutter game, then registers
 * for level-change callbacks; later level changes, or a call to setType with a new type, rebuild
 * the game and the window content. Once built, the game is advanced from draw each frame and
 * refreshed on show. Closing stops its sounds and reports the close to the callback.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.WorkerObject;
import org.valrevo.utils.TR;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;

public class WindowMiniGame extends UiWindows2 implements Customization.ChangeLevelCallback{
    public WindowMiniGame() {
        // Runs before registering, so the window already has a game and content before any
        // level-change callback can reach it; m_gameType is already WSleepWood here because field
        // initializers run before the constructor body.
        changeLevel();
        Customization.getChangeLevelCallback().add(this);
    }

    public void setType(WorkerObject.Work type){
        // Rebuilding only on a real change keeps the current game and any start parameters it
        // holds when the same type is set again.
        if(m_gameType != type){
            m_gameType = type;
            changeLevel();
        }
    }

    @Override
    public void changeLevel() {
        // m_miniGame is assigned before createContent in both branches, so it exists whenever
        // initContent dereferences it; a new game object replaces the old one on every call.
        switch (m_gameType) {
            case WSleepFishing:
                m_miniGame = new MGFisherman(m_callback);
                createContent(2495, TR.get(Customization.TRKey.StrMiniGameFisherman));
                break;

            case WSleepWood:
            default:
                m_miniGame = new MGWoodcutter(m_callback);
                createContent(2495, TR.get(Customization.TRKey.StrMiniGameWoodcutter));
                break;
        }
    }

    @Override
    protected void initContent(Table table, Widget parentWidget) {
        m_miniGame.init(table, parentWidget);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // The game only advances while the window is being drawn, using the frame's delta time, so
        // a hidden window pauses it.
        m_miniGame.update(Gdx.graphics.getDeltaTime());
    }

    @Override
    protected void butCloseClick() {
        super.butCloseClick();
        m_miniGame.stopAllSound();
        // The -1 in the first Variant is the value this window sends when the player closes it.
        m_callback.action(Customization.IdElement.EWindowMiniGame, Element.EventType.Click, new Variant(-1), new Variant());
    }

    @Override
    public void show() {
        super.show();
        m_miniGame.refresh();
    }

    public WorkerObject.WakeupParam getParam(){
        return m_miniGame.getParam();
    }

    public void setStartParam(WorkerObject.WakeupParam startParam){
        m_miniGame.setStartParam(startParam);
    }

    private WorkerObject.Work m_gameType = WorkerObject.Work.WSleepWood;

    private MiniGame m_miniGame;
}
