/*
 * Owns the camera, map, sprite batch and skeleton renderer, and draws the map each frame according
 * to a status value. Callers first store a level with prepareStart, then call start to hand it to
 * the map and begin processing; startLoading, pause and stop only switch the status. draw clears
 * the screen with the map's background colour, skips the camera and map while loading or stopped,
 * and passes a zero time step while paused. Two input processors added to the shared multiplexer
 * turn scrolling, taps, long presses, pans and pinches into camera, map and UI calls, and
 * changeView steps through Const.CameraStates.
 */
package org.valrevo.app.idlesurvival;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.SkeletonRenderer;

import org.valrevo.app.Camera;
import org.valrevo.app.Customization;
import org.valrevo.app.GameAbstract;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.app.idlesurvival.game.Map;
import org.valrevo.utils.Logger;

public class Game extends GameAbstract {
    private static final String TAG = "Game";

    /**
     * None and Loading draw only the cleared background, Pause draws the map with a zero time
     * step, and Process advances the map and enables tap, long-press, touch-up and map-drag
     * handling.
     */
    private enum GameStatus {
        None,
        Pause,
        Process,
        Loading,
    }

    private final Camera m_camera;
    private final Map m_map;
    private final Batch m_spriteBatch;
    private final SkeletonRenderer m_skeletonRenderer;

    private GameStatus gameStatus;
    private int m_levelIndex;

    /**
     * Index into Const.CameraStates, kept between 0 and its length minus one by changeView.
     */
    private int m_currentView;

    public Game(InputMultiplexer inputMultiplexer) {
        Logger.log(TAG, "Create");

        // The camera states are re-initialised before CameraStates[0] is read for the initial
        // camera transform.
        Const.reinitCameraStates();
        m_camera = new Camera(Const.WorldWidth, Const.WorldHeight, Const.CameraStates[0]);
        m_map = new Map(m_camera);
        m_spriteBatch = new PolygonSpriteBatch();
        m_skeletonRenderer = new SkeletonRenderer();

        gameStatus = GameStatus.None;
        // -1 marks that no level has been prepared, so the first prepareStart with any other index
        // reports a change.
        m_levelIndex = -1;

        inputMultiplexer.addProcessor(new InputDesktop());
        inputMultiplexer.addProcessor(new GestureDetector(new GestureListener()));

        m_currentView = 0;
        // Starting from view 0, this moves the camera to view 1 when more than one camera state
        // exists; with a single state the camera keeps CameraStates[0].
        changeView(true);
    }

    @Override
    public void dispose() {
        Logger.log(TAG, "dispose");

        m_spriteBatch.dispose();
        if (m_map != null) {
            m_map.dispose();
        }
    }

    @Override
    public void resize(int width, int height) {
        m_camera.resize(width, height);
    }

    public Map getMap() {
        return m_map;
    }

    @Override
    public void draw(float deltaTime) {
        Color bgColor = m_map.getBgColor();
        // The map may supply no background colour, in which case the screen is cleared to black.
        if (bgColor == null) {
            bgColor = Color.BLACK;
        }
        Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        Gdx.gl.glClearColor(bgColor.r, bgColor.g, bgColor.b, bgColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        // After clearing, Loading and None return before the camera and map are rendered.
        if (gameStatus == Game.GameStatus.Loading) {
            return;
        }

        if (gameStatus == Game.GameStatus.None) {
            return;
        }

        m_camera.render();

        // While paused the map is still drawn, but with a zero delta so nothing advances.
        float delta = 0;
        if (gameStatus == GameStatus.Process) {
            delta = deltaTime;
        }

        m_map.draw(m_spriteBatch, m_skeletonRenderer, delta);
    }

    public void start() {
        // Camera states are re-initialised on every start, before the map starts with the index
        // stored by prepareStart.
        Const.reinitCameraStates();
        m_map.start(m_levelIndex);
        gameStatus = GameStatus.Process;
    }

    public void startLoading() {
        gameStatus = GameStatus.Loading;
    }

    public int getLevelIndex() {
        // Level 100 is reported as level 0
        if (m_levelIndex == Const.LevelMiniGame) {
            return 0;
        }

        // Other indices are capped at 4, so 7 reports 4 and 2 reports 2; the unset value -1 is
        // returned as -1.
        return Math.min(4, m_levelIndex);
    }

    /**
     * Returns whether the level index changed
     */
    public boolean prepareStart(int levelIndex) {
        // Only stores the index; nothing starts until start() is called. Preparing 3 twice returns
        // true, then false.
        boolean isChanged = m_levelIndex != levelIndex;
        m_levelIndex = levelIndex;
        return isChanged;
    }

    public void stop() {
        gameStatus = GameStatus.None;
    }

    public void pause(boolean pause) {
        if (pause) {
            gameStatus = Game.GameStatus.Pause;
        } else {
            gameStatus = Game.GameStatus.Process;
        }
    }

    /**
     * Turns screen coordinates into world coordinates through the camera and hands the map a new
     * vector holding them.
     */
    private void calcPoint(float x, float y) {
        if (m_map != null) {
            Vector2 vec = m_camera.unproject(x, y);
            m_map.setPos(new Vector2(vec.x, vec.y));
        }
    }

    /**
     * Each handler returns false, so every event continues to the later processors in the
     * multiplexer, including the gesture detector.
     */
    private class InputDesktop implements InputProcessor {
        @Override
        public boolean keyDown(int keycode) {
            return false;
        }

        @Override
        public boolean keyUp(int keycode) {
            return false;
        }

        @Override
        public boolean keyTyped(char character) {
            return false;
        }

        @Override
        public boolean touchDown(int screenX, int screenY, int pointer, int button) {
            return false;
        }

        @Override
        public boolean touchUp(int screenX, int screenY, int pointer, int button) {
            // Releasing a touch while running shows the UI again, undoing the hide done by a long
            // press.
            if (gameStatus == GameStatus.Process) {
                Customization.get().getGameMenu().hideUi(false);
            }
            return false;
        }

        @Override
        public boolean touchDragged(int screenX, int screenY, int pointer) {
            return false;
        }

        @Override
        public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
            return false;
        }

        @Override
        public boolean mouseMoved(int screenX, int screenY) {
            return false;
        }

        @Override
        public boolean scrolled(float amountX, float amountY) {
            // One scroll notch with amountY 1 passes a zoom change of 0.1.
            m_camera.setZoom(amountY * 0.1f);
            return false;
        }
    }

    private class GestureListener implements GestureDetector.GestureListener {
        /**
         * Last value of initialDistance minus distance within the current pinch, so zoom() can
         * pass only the change since its previous call.
         */
        private float m_zoom = 0;

        @Override
        public boolean touchDown(float x, float y, int pointer, int button) {
            return false;
        }

        @Override
        public boolean tap(float x, float y, int count, int button) {
            if (gameStatus == GameStatus.Process) {
                calcPoint(x, y);
            }
            return false;
        }

        @Override
        public boolean longPress(float x, float y) {
            if (gameStatus == GameStatus.Process) {
                Customization.get().getGameMenu().hideUi(true);
                // Returning true consumes the long press once the UI has been hidden.
                return true;
            }

            return false;
        }

        @Override
        public boolean fling(float velX, float velY, int button) {
            return false;
        }

        @Override
        public boolean pan(float x, float y, float deltaX, float deltaY) {
            // The camera moves unless an object on the map was moved
            if (gameStatus != GameStatus.Process || m_map == null
                    || !m_map.moveObj(deltaX * 0.1f, -deltaY * 0.1f)) {
                m_camera.setPosition(deltaX * 0.05f, -deltaY * 0.05f);
            }
            return false;
        }

        @Override
        public boolean panStop(float x, float y, int pointer, int button) {
            return false;
        }

        @Override
        public boolean zoom(float initialDistance, float distance) {
            // The value grows as the fingers close. With initial 400, current 300 and a previous
            // value of 60, newZoom is 100, delta 40, and the camera gets 0.04.
            float newZoom = initialDistance - distance;
            float delta = newZoom - m_zoom;
            m_zoom = newZoom;
            m_camera.setZoom(delta * 0.001f);
            return false;
        }

        @Override
        public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
            return false;
        }

        @Override
        public void pinchStop() {
            // Resetting lets the next pinch start its increments from zero.
            m_zoom = 0;
        }
    }

    public void changeView(boolean isDown) {
        int inc = isDown ? 1 : -1;
        // isDown steps forward and otherwise back, clamped to the array; with three states,
        // stepping forward from 2 leaves the view at 2 and the camera untouched.
        int newView = Math.min(Const.CameraStates.length - 1, Math.max(0, m_currentView + inc));
        if (newView != m_currentView) {
            m_currentView = newView;
            m_camera.setTransform(Const.CameraStates[newView], true);
        }
    }
}
