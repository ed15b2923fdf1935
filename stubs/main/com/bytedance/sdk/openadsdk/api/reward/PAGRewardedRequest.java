// Stand-in for the Pangle ads SDK (com.bytedance.sdk.openadsdk.api): a full-screen ad request.
package com.bytedance.sdk.openadsdk.api.reward;

public class PAGRewardedRequest {
}
