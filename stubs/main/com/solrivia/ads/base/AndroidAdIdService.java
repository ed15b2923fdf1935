// Stand-in for the ads SDK's base module (com.solrivia.ads.base), which reads the device's
// advertising id from Google Play services: one random id per process.
package com.solrivia.ads.base;

import android.content.Context;

import java.util.UUID;

public class AndroidAdIdService {
    private static final String AD_ID = UUID.randomUUID().toString();

    public AndroidAdIdService(Context context) {
    }

    public String getAdId() {
        return AD_ID;
    }
}
