// Stand-in for the Mintegral ads SDK (com.mbridge.msdk): reward state of a closed ad.
package com.mbridge.msdk.out;

public class RewardInfo {
}
