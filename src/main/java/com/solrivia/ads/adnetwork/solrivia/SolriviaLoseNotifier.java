package com.solrivia.ads.adnetwork.solrivia;

import com.solrivia.org.prebid.mobile.rendering.bidding.data.bid.Bid;
import com.solrivia.org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tells the exchange that its bid lost the auction by calling the bid's loss URL.
 */
public final class SolriviaLoseNotifier {
    /**
     * OpenRTB loss reason "lost to higher bid".
     */
    private static final String LOST_TO_HIGHER_BID = "102";

    private SolriviaLoseNotifier() {
    }

    /**
     * Does nothing when there is no winning bid or it has no loss URL. The call runs on its own
     * thread and its outcome is not reported.
     */
    public static void notifyLose(BidResponse bidResponse) {
        Bid bid = bidResponse != null ? bidResponse.getWinningBid() : null;
        if (bid == null || bid.getLurl() == null) {
            return;
        }
        String url = bid.getLurl().replace("${AUCTION_LOSS}", LOST_TO_HIGHER_BID);
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.getResponseCode();
                connection.disconnect();
            } catch (IOException ignored) {
                // a lost notice is not retried
            }
        }).start();
    }
}
