// Stand-in for the Start.io (StartApp) ads SDK (com.startapp.sdk): an ad and its last error.
package com.startapp.sdk.adsbase;

public class Ad {
    String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }
}
