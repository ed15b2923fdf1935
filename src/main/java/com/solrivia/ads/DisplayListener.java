package com.solrivia.ads;

/**
 * Events of a shown ad; each names the network that shows it, onFailed gives the error.
 */
public interface DisplayListener {
    void onDisplayed(String network);

    void onFailed(String error);

    void onClicked(String network);

    void onClosed(String network);
}
