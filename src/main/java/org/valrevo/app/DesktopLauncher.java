package org.valrevo.app;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import org.valrevo.utils.FbRemoteConfig;
import org.valrevo.utils.Logger;

/**
 * Desktop start in a portrait window. No ad SDK runs here, so the SDK counts as ready at once;
 * the remote config answers from its bundled defaults, with no fetch. The first argument, if
 * any, is the debug logger's address; the system property remotesettings.url replaces the first
 * remote settings URL.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        // Built before the logger, so its tag filter (for Main and tmp lines only) is not applied.
        Customization.get().setSdkReady(true);
        if (args.length > 0) {
            Customization.DbgIp = args[0];
            Logger.create(Customization.DbgIp, String.join(" ", args));
        }
        Customization.RemoteSettingsUrl[0] = System.getProperty("remotesettings.url", Customization.RemoteSettingsUrl[0]);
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
        if (Logger.get() != null) {
            Logger.get().dispose();
        }
    }
}
