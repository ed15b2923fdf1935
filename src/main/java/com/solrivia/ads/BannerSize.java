/*
 * Two fixed sizes. Their width and height also form the credential key suffix, for example
 * "_320x50".
 */
package com.solrivia.ads;

/**
 * Banner sizes in dp.
 */
public enum BannerSize {
    BANNER_320x50(320, 50),
    BANNER_300x250(300, 250);

    public final int width;
    public final int height;

    BannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
