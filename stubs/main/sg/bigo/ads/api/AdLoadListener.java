// Stand-in for the Bigo ads SDK (sg.bigo.ads.api): load outcome.
package sg.bigo.ads.api;

public interface AdLoadListener<T> {
    void onError(AdError adError);

    void onAdLoaded(T ad);
}
