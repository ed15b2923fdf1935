// Stand-in for the Bigo ads SDK (sg.bigo.ads.api): an ad's bid.
package sg.bigo.ads.api;

public interface Bid {
    double getPrice();
}
