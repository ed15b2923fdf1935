// Stand-in for the Pangle ads SDK (com.bytedance.sdk.openadsdk.api): a banner request.
package com.bytedance.sdk.openadsdk.api.banner;

public class PAGBannerRequest {
    public PAGBannerRequest(PAGBannerSize size) {
    }
}
