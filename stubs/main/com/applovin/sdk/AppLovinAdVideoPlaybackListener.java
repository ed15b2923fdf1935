// Stand-in for the AppLovin SDK (classic ad API): video playback events (none are reported).
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {
}
