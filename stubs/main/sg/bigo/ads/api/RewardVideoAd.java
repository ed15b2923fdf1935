// Stand-in for the Bigo ads SDK (sg.bigo.ads.api): a loaded rewarded video.
package sg.bigo.ads.api;

public class RewardVideoAd extends InterstitialAd {
}
