// Stand-in for the Pangle ads SDK (com.bytedance.sdk.openadsdk.api): banner sizes.
package com.bytedance.sdk.openadsdk.api.banner;

public enum PAGBannerSize {
    BANNER_W_320_H_50, BANNER_W_300_H_250
}
