/*
 * Shows a loading screen that steps through a staged start-up, one stage per rendered frame, and
 * then hands each frame to the game and the menu. m_flagInit holds the current stage: 0 to 9 draw
 * a logo and a "loading" number while resources, fonts and the UI are prepared, and 10 is normal
 * play. Input is queued by InputProcessorHelper under a lock and replayed at the start of each
 * play frame. An optional frame-rate cap sleeps out the rest of each play frame. Hiding the screen
 * disposes everything and resets the stage to 0, so showing it again reruns the whole sequence.
 */
package org.valrevo.app;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.LinkedList;

import org.valrevo.utils.Logger;
import org.valrevo.utils.RemoteSettings;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.Menu;

public class ScreenGame implements Screen {
    @SuppressWarnings("unused")
    private static final String TAG = "ScreenGame";

    /**
     * Target frame time in milliseconds used when the fps limit is on; 33 ms is roughly 30 frames
     * per second.
     */
    private static final int FRAME_DURATION = 33;

    /**
     * Records input callbacks as Event objects instead of handling them at once, so they reach the
     * wrapped processor only when processEvents is called from render.
     */
    public class InputProcessorHelper implements InputProcessor {
        /**
         * type selects the callback: 1 keyDown, 2 keyUp, 3 keyTyped, 4 touchDown, 5 touchUp, 6
         * touchCancelled, 7 touchDragged, 8 mouseMoved, 9 scrolled; the meaning of param1..param4
         * depends on the type.
         */
        private class Event {
            int type;
            int param1, param2, param3, param4;
            float amountX, amountY;
            char character;

            public Event(int type) {
                this.type = type;
            }
        }

        private final InputProcessor m_processor;
        /**
         * FIFO queue shared between the input callbacks and processEvents; every access is
         * synchronized on the list itself.
         */
        private final LinkedList<Event> m_events;

        /**
         * Queue cap: once 50 events are pending, further events are dropped until processEvents
         * drains the queue.
         */
        private final int MaxCountEvent = 50;

        public InputProcessorHelper(InputProcessor processor) {
            m_processor = processor;
            m_events = new LinkedList<ScreenGame.InputProcessorHelper.Event>();
        }

        /**
         * Removes one event at a time and holds the lock only while removing, so the wrapped
         * processor runs unlocked and events queued meanwhile are still handled in this same call;
         * the loop ends only when the queue is empty, and an unknown type code is skipped.
         */
        public void processEvents() {
            for(;;) {
                Event event = null;
                synchronized (m_events) {
                    if ( m_events.isEmpty() == false ) {
                        event = m_events.removeFirst();
                    }
                }// sync
                if ( event == null ) break;

                switch (event.type) {
                case 1:
                    m_processor.keyDown( event.param1 );
                    break;
                case 2:
                    m_processor.keyUp( event.param1 );
                    break;
                case 3:
                    m_processor.keyTyped( event.character );
                    break;
                case 4:
                    m_processor.touchDown( event.param1, event.param2, event.param3, event.param4 );
                    break;
                case 5:
                    m_processor.touchUp( event.param1, event.param2, event.param3, event.param4 );
                    break;
                case 6:
                    m_processor.touchCancelled( event.param1, event.param2, event.param3, event.param4 );
                    break;
                case 7:
                    m_processor.touchDragged( event.param1, event.param2, event.param3 );
                    break;
                case 8:
                    m_processor.mouseMoved( event.param1, event.param2 );
                    break;
                case 9:
                    m_processor.scrolled( event.amountX, event.amountY );
                    break;
                }
            }
        }

        /**
         * Every handler below follows this pattern and returns true even when the event is dropped
         * because the queue is full, so a dropped event is still reported as handled.
         */
        @Override
        public boolean keyDown(int keycode) {
            Event event = new Event(1);
            event.param1 = keycode;
            synchronized ( m_events ) {
                if ( m_events.size() < MaxCountEvent )
                    m_events.add( event );
            }
            return true;
        }

        @Override
        public boolean keyUp(int keycode) {
            Event event = new Event(2);
            event.param1 = keycode;
            synchronized ( m_events ) {
                if ( m_events.size() < MaxCountEvent )
                    m_events.add(event);
            }
            return true;
        }

        @Override
        public boolean keyTyped(char character) {
            Event event = new Event(3);
            event.character = character;
            synchronized ( m_events ) {
                if ( m_events.size() < MaxCountEvent )
                    m_events.add(event);
            }
            return true;
        }

        @Override
        public boolean touchDown(int screenX, int screenY, int pointer, int button) {
            Event event = new Event(4);
            event.param1 = screenX;
            event.param2 = screenY;
            event.param3 = pointer;
            event.param4 = button;
            synchronized ( m_events ) {
                if ( m_events.size() < MaxCountEvent )
                    m_events.add(event);
            }
            return true;
        }

        @Override
        public boolean touchUp(int screenX, int screenY, int pointer, int button) {
            Event event = new Event(5);
            event.param1 = screenX;
            event.param2 = screenY;
            event.param3 = pointer;
            event.param4 = button;
            synchronized ( m_events ) {
                if ( m_events.size() < MaxCountEvent )
                    m_events.add(event);
            }
            return true;
        }

        @Override
        public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
            Event event = new Event(6);
            event.param1 = screenX;
            event.param2 = screenY;
            event.param3 = pointer;
            event.param4 = button;
            synchronized ( m_events ) {
                if ( m_events.size() < MaxCountEvent )
                    m_events.add(event);
            }
            return true;
        }

        @Override
        public boolean touchDragged(int screenX, int screenY, int pointer) {
            Event event = new Event(7);
            event.param1 = screenX;
            event.param2 = screenY;
            event.param3 = pointer;
            synchronized ( m_events ) {
                if ( m_events.size() < MaxCountEvent )
                    m_events.add(event);
            }
            return true;
        }

        @Override
        public boolean mouseMoved(int screenX, int screenY) {
            Event event = new Event(8);
            event.param1 = screenX;
            event.param2 = screenY;
            synchronized ( m_events ) {
                if ( m_events.size() < MaxCountEvent )
                    m_events.add(event);
            }
            return true;
        }

        @Override
        public boolean scrolled(float amountX, float amountY) {
            Event event = new Event(9);
            event.amountX = amountX;
            event.amountY = amountY;
            synchronized ( m_events ) {
                if ( m_events.size() < MaxCountEvent )
                    m_events.add(event);
            }
            return true;
        }
    }

    /**
     * Wraps the InputMultiplexer built in init; it is null until stage 8 runs.
     */
    private InputProcessorHelper m_inputProcessorHelper;

    private GameAbstract m_game = null;
    private Menu m_menu = null;

    /**
     * Loading stage, 0 to 10; render draws the current stage and then advances it, and 10 means
     * game and menu are running.
     */
    private int m_flagInit = 0;
    /**
     * Next index passed to getCachedFont by loadFont; it grows by 2 and caching is done once it
     * passes 96.
     */
    private int m_fontCounterInit = 0;
    BitmapFont m_font = null;
    float m_textWidth, m_textHeight;
    private Texture m_texLogo = null;
    /**
     * Logo height divided by width, e.g. 256 / 512 = 0.5.
     */
    private float m_logoRate;
    private SpriteBatch m_spriteBatch = null;

    private boolean m_screenOrientHor = false;

    /**
     * 0 means no extra logo delay, 1 holds stage 3 for 2000 ms, and more than 1 holds it for 4500
     * ms.
     */
    private int m_slowDevice = 0;
    /**
     * In stage 3 it is the time the delay started; from stage 5 it is the 15 s deadline for
     * resource loading; 0 means unset or already reported.
     */
    private long m_delayTime = 0;

    /**
     * Game and menu share one multiplexer, and the helper feeding it becomes the global input
     * processor; the initial resize is needed because resize() forwards sizes only once the stage
     * reaches 10.
     */
    private void init() {
        InputMultiplexer inputMultiplexer = new InputMultiplexer();
        m_inputProcessorHelper = new InputProcessorHelper (inputMultiplexer);

        m_menu = Customization.createMenu( inputMultiplexer );
        m_game = Customization.createGame( inputMultiplexer );
        Gdx.input.setInputProcessor(m_inputProcessorHelper);

        // Initial resize
        m_game.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        m_menu.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    /**
     * Resets the stage counters so render restarts loading; for a slow device, fps limiting is
     * switched on only when no KeyLimitFps value is stored yet, so a stored choice is kept.
     */
    @Override
    public void show() {
        Logger.log("ScreenGame", "show");

        m_flagInit = 0;
        m_fontCounterInit = 0;

        m_slowDevice = Customization.get().getSlowDevice();
        m_delayTime = 0;
        if ( m_slowDevice > 0 && RemoteSettings.contains("KeyLimitFps") == false ) {
            RemoteSettings.putBoolean("KeyLimitFps", true);
        }
        Customization.get().setLimitFps( RemoteSettings.getBoolean("KeyLimitFps", false) );
    }

    /**
     * Sound is updated every frame, loading or not; stage 10 takes the early-return play path,
     * while other stages clear the screen, draw the loading view and advance the stage.
     */
    @Override
    public void render(float delta) {
        if ( Customization.sound() != null )
            Customization.sound().update();

        if ( m_flagInit == 10 )
        {
            if( m_game != null ) {
                // A timer exists only when fps limiting is on; a null timer later skips the sleep.
                Utils.TimeElapsed timerFrame = ( Customization.get().getLimitFps() ? new Utils.TimeElapsed() : null);

                // Queued input is applied before the game draws, so this frame reflects it.
                m_inputProcessorHelper.processEvents();
                m_game.draw(delta);

                // Resets the full-window viewport before the menu draws, whatever viewport the
                // game draw left set.
                Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
                m_menu.render(delta);

                if ( timerFrame != null ) {
                    int elapsed = timerFrame.elapsed();
                    if ( elapsed < FRAME_DURATION ) {
                        // Sleeps the rest of the frame minus 1 ms: elapsed 10 gives 33 - 1 - 10 =
                        // 22 ms; elapsed 32 gives 0 and no sleep. An interrupt only ends the sleep
                        // early.
                        elapsed = FRAME_DURATION-1-elapsed;
                        if ( elapsed > 0 ) {
                            try {
                                Thread.sleep( elapsed );
                            }
                            catch (InterruptedException e) {
                            }
                        }
                    }
                }
            }
            return;
        }

        // Built once from stage 4 on, at 5% of the larger screen side with a floor of 10, e.g.
        // 1920 x 1080 gives 96; the text is measured here once so it can be centred each frame.
        if ( m_flagInit >= 4 && m_font == null ) {
            int size = (int) ( 0.05f * Math.max(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()) );
            if ( size < 10 ) size = 10;
            m_font = Utils.getFront (size, Color.WHITE, false).fst;
            m_font.setColor( 1,1,1,1 );
            GlyphLayout tmp = new GlyphLayout();
            tmp.setText(m_font, TR.get( Customization.TRKey.StrLoading ) );
            m_textWidth = tmp.width;
            m_textHeight = tmp.height;
        }

        // clear screen
        Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear( GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        // The logo exists only from stage 3, since stage 2 loads it and the stage advances after
        // drawing.
        if ( m_flagInit >= 3 ) {
            // draw logo
            m_spriteBatch.begin();
            float w, h;
            // Landscape sizes the logo by height, portrait by width, keeping its aspect; e.g.
            // portrait width 1080 with rate 0.5 gives w = 756 and h = 378, then centred.
            if ( m_screenOrientHor ) {
                h = 0.4f * Gdx.graphics.getHeight();
                w = h / m_logoRate;
            }
            else {
                w = 0.7f * Gdx.graphics.getWidth();
                h = w * m_logoRate;
            }
            m_spriteBatch.draw( m_texLogo, (Gdx.graphics.getWidth()-w)*0.5f,  (Gdx.graphics.getHeight()+(-h))*0.5f, w, h );

            if ( m_font != null )
            {
                // The shown number is the stage, except stage 6 maps progress onto 6..96 (progress
                // 0.5 shows 51) and stages 7 to 9 show 97 to 99.
                int num = m_flagInit ;
                if ( num == 6 ) {
                    num = (int) (6 + Customization.get().getLoadingProgress() * 90);
                }
                else if ( num >= 7 ) {
                    num = 90 + num;
                }
                m_font.draw( m_spriteBatch,
                        TR.get( Customization.TRKey.StrLoading ) + " " + num,
                        (Gdx.graphics.getWidth()-m_textWidth)*0.5f, m_textHeight*2 );
            }
            m_spriteBatch.end();
        }

        switch ( m_flagInit ) {
        case 0:
            ++ m_flagInit;
            break;

        case 1:
            if( m_spriteBatch == null )
                m_spriteBatch = new SpriteBatch();
            ++ m_flagInit;
            break;

        case 2:
            if ( m_texLogo == null ) {
                m_texLogo = new Texture("textures/logo.png");
                m_logoRate = (float) m_texLogo.getHeight() / m_texLogo.getWidth();
            }
            ++ m_flagInit;
            break;

        // On a slow device the start time is recorded on the first pass and the stage advances
        // only after 2000 or 4500 ms have passed.
        case 3:
            if ( m_slowDevice > 0 ) {
                if ( m_delayTime == 0 ) {
                    m_delayTime = TimeUtils.millis();
                }
                long timeout = 2000;
                if ( m_slowDevice > 1 ) {
                    timeout = 4500;
                }
                if ( m_delayTime + timeout < TimeUtils.millis() ) {
                    ++ m_flagInit;
                }
            }
            else {
                ++ m_flagInit;
            }
            break;

        case 4:
            if ( Customization.get().getFirstInitReady() ) {
                ++ m_flagInit;
            }
            break;

        case 5:
            // Reports a stage label, then starts resource loading and sets a deadline 15 s ahead
            // for stage 6.
            Customization.getA().fbLoading( "2_load_resources" );

            Customization.get().init();
            Customization.get().loadRes( Customization.IdRes.RGame );
            m_flagInit = 6;

            m_delayTime = TimeUtils.millis() + 15000;
            break;

        case 6:
            if ( Customization.get().waitForLoading() ) {
                m_flagInit = 7;
                Customization.getA().fbLoading("3_load_res_complete");
            }
            else {
                // Once the deadline passes without loading finishing, the deadlock label is
                // reported once and m_delayTime is cleared so it is not repeated; waiting
                // continues.
                if ( m_delayTime != 0 && m_delayTime < TimeUtils.millis() ) {
                    m_delayTime = 0;
                    Customization.getA().fbLoading("3_load_res_deadlock");
                }
            }
            break;

        case 7:
            // Font caching may take several frames; the stage also waits until getSdkReady is
            // true.
            if ( loadFont() == true ) {
                if ( Customization.get().getSdkReady() ) {
                    m_flagInit = 8;
                }
            }
            break;

        case 8:
            Customization.getA().fbLoading("4_init_ui");
            init();
            m_flagInit = 9;
            break;

        case 9:
            // initUi is retried each frame until it returns true; then the loading-only batch,
            // logo and font are disposed because play mode never draws them.
            if ( m_menu.initUi() ) {
                m_menu.startMenu();

                m_flagInit = 10;
                m_texLogo.dispose();
                m_texLogo = null;
                m_font.dispose();
                m_font = null;
                m_spriteBatch.dispose();
                m_spriteBatch = null;
            }
            break;
        }
    }

    /**
     * Caches three variants per index in steps of 2 from the saved counter, spending up to about
     * 100 ms per call so loading frames keep drawing; it returns true once index 96 has been
     * cached, which from 0 takes 49 iterations.
     */
    private boolean loadFont() {
        if ( m_fontCounterInit > 96 )
            return true;

        boolean fk;
        do {
            Utils.TimeElapsed timer = new Utils.TimeElapsed();

            Customization.res().getCachedFont( m_fontCounterInit, Color.WHITE );
            Customization.res().getCachedFont( m_fontCounterInit, Color.WHITE, false, Color.BLACK );
            Customization.res().getCachedFont( m_fontCounterInit, Color.WHITE, true );
            m_fontCounterInit += 2;
            fk = m_fontCounterInit > 96;
            // The time check comes after the counter update, so at least one index is cached per
            // call and a break returns false unless the last step finished.
            if ( timer.elapsed() > 100 )
                break;
        }
        while ( fk == false );

        return fk;
    }

    @Override
    public void resize(int width, int height) {
        Logger.log("ScreenGame", "resize width=" + width + " height=" + height + " f=" + m_flagInit);

        // Stored on every resize, including during loading, because the logo layout depends on it.
        m_screenOrientHor = width > height;

        // Before stage 10 the game and menu are skipped; init passes them the current size when it
        // creates them.
        if ( m_flagInit == 10 ) {
            m_game.resize(width, height);
            m_menu.resize(width, height);
        }
    }

    @Override
    public void pause() {
        Logger.log("ScreenGame", "pause");

        if( m_menu != null )
            m_menu.pause();
        Customization.sound().pause();
    }

    @Override
    public void resume() {
        Logger.log("ScreenGame", "resume");

        if( m_menu != null )
            m_menu.resume();
        Customization.sound().resume();
    }

    /**
     * Hiding frees everything; show then restarts loading from stage 0.
     */
    @Override
    public void hide() {
        Logger.log("ScreenGame", "hide");
        dispose();
    }

    /**
     * Releases menu and game first, then the loading-screen resources; each is null-checked and
     * cleared, so a second call does nothing more.
     */
    @Override
    public void dispose() {
        if( m_menu != null ) {
            m_menu.dispose();
            m_menu = null;
        }
        if( m_game != null ) {
            m_game.dispose();
            m_game = null;
        }
        m_flagInit = 0;
        m_fontCounterInit = 0;
        if ( m_spriteBatch != null ) {
            m_spriteBatch.dispose();
            m_spriteBatch = null;
        }
        if ( m_texLogo != null ) {
            m_texLogo.dispose();
            m_texLogo = null;
        }
        if ( m_font != null ) {
            m_font.dispose();
            m_font = null;
        }
    }
}
