// Stand-in for the Mintegral ads SDK (com.mbridge.msdk): the ids of an ad unit.
package com.mbridge.msdk.out;

public class MBridgeIds {
    public MBridgeIds(String placementId, String unitId) {
    }
}
