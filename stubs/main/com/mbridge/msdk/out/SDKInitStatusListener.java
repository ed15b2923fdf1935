// Stand-in for the Mintegral ads SDK (com.mbridge.msdk): outcome of the set-up.
package com.mbridge.msdk.out;

public interface SDKInitStatusListener {
    void onInitSuccess();

    void onInitFail(String errorMessage);
}
