package org.valrevo.utils;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;

import org.junit.Test;

/**
 * The settings window's music and sound switches (SoundHelper volumes 0 or 1): a switch turned off
 * stays off in the next start, and on again after it is turned on.
 */
public class SoundSettingsTest {
    @Test
    public void switchesPersistAcrossRestart() {
        HeadlessApplication app = new HeadlessApplication(new ApplicationAdapter() {});
        try {
            Gdx.app.getPreferences("game_settings").clear();
            Gdx.app.getPreferences("game_settings").flush();
            RemoteSettings.getInstance();

            SoundHelper sound = new SoundHelper();
            sound.create();
            sound.setSoundMusicVolume(0.0f);
            sound.setSoundFxVolume(0.0f);
            sound.dispose();

            SoundHelper restarted = new SoundHelper();
            restarted.create();
            assertEquals(0.0f, restarted.getSoundMusicVolume(), 0f);
            assertEquals(0.0f, restarted.getSoundFxVolume(), 0f);
            restarted.setSoundMusicVolume(1.0f);
            restarted.dispose();

            SoundHelper again = new SoundHelper();
            again.create();
            assertEquals(1.0f, again.getSoundMusicVolume(), 0f);
            again.dispose();
        } finally {
            app.exit();
        }
    }
}
