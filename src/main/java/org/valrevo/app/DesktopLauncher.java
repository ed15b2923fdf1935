package org.valrevo.app;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import org.valrevo.utils.FbRemoteConfig;
import org.valrevo.utils.Logger;

/**
 * Desktop start in a portrait window. No ad SDK runs here, so the SDK counts as ready at once;
 * the remote config answers from its bundled defaults, with no fetch.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        Logger.create(Customization.DbgIp, String.join(" ", args));
        Customization.get().setSdkReady(true);
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Idle survival");
        config.setWindowedMode(540, 960);
        new Lwjgl3Application(new GameApp() {
            @Override
            public void create() {
                Customization.get().setRemoteConfigCallback(new FbRemoteConfig(null, null));
                super.create();
            }
        }, config);
    }
}
