// Stand-in for the ads SDK's bundled Prebid Mobile fork (com.solrivia.org.prebid.mobile): outcome of the set-up.
package com.solrivia.org.prebid.mobile.api.data;

public enum InitializationStatus {
    SUCCEEDED, FAILED
}
