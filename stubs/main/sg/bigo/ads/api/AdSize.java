// Stand-in for the Bigo ads SDK (sg.bigo.ads.api): banner sizes.
package sg.bigo.ads.api;

public enum AdSize {
    BANNER, MEDIUM_RECTANGLE
}
