// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the set-up's outcome (no adapters here).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
