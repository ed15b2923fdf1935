// Stand-in for the Mintegral ads SDK (com.mbridge.msdk): bid outcome.
package com.mbridge.msdk.mbbid.out;

public interface BidListennning {
    void onFailed(String errorMsg);

    void onSuccessed(BidResponsed bidResponsed);
}
