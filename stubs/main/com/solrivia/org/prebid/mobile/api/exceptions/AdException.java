// Stand-in for the ads SDK's bundled Prebid Mobile fork (com.solrivia.org.prebid.mobile), which bids on the
// exchange's server: a load error.
package com.solrivia.org.prebid.mobile.api.exceptions;

public class AdException extends Exception {
    public AdException(String message) {
        super(message);
    }
}
