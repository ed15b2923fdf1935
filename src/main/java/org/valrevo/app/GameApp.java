package org.valrevo.app;

import com.badlogic.gdx.Game;

import org.valrevo.utils.RemoteSettings;

/**
 * The game's libGDX application: settings first, then the customization, then the loading screen
 * ScreenGame. Pause and resume reach the screen; dispose also releases the customization.
 */
public class GameApp extends Game {
    @Override
    public void create() {
        RemoteSettings.getInstance();
        Customization.get().create();
        setScreen(new ScreenGame());
    }

    @Override
    public void dispose() {
        super.dispose();
        Customization.get().dispose();
    }
}
