// Stand-in for devtodev's user card (the service can't be had here): properties go to the log
// (tag "DevToDev").
package com.devtodev.analytics.external.people;

import android.util.Log;

public class DTDUserCard {
    public static final DTDUserCard INSTANCE = new DTDUserCard();

    public void set(String key, Object value) {
        Log.i("DevToDev", "user card " + key + "=" + value);
    }
}
