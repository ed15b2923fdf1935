// Stand-in for the ads SDK's bundled Prebid Mobile fork (com.solrivia.org.prebid.mobile): called when the set-up completes.
package com.solrivia.org.prebid.mobile.rendering.listeners;

import com.solrivia.org.prebid.mobile.api.data.InitializationStatus;

public interface SdkInitializationListener {
    void onInitializationComplete(InitializationStatus status);
}
