// Stand-in for the ads SDK's base module (com.solrivia.ads.base): config retrieval callback.
package com.solrivia.ads.base;

public interface SdkConfigProvider {
    interface Listener<T> {
        void onSdkConfigRetrieved(T config);
    }
}
