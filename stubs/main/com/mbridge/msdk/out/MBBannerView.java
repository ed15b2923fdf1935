// Stand-in for the Mintegral ads SDK (com.mbridge.msdk): a plain banner view that loads from a bid token and reports its impression when put on
// screen; a missing unit id or token fails the load.
package com.mbridge.msdk.out;

import android.content.Context;
import android.widget.FrameLayout;

public class MBBannerView extends FrameLayout {
    private String unitId;
    private MBridgeIds ids;
    private BannerAdListener listener;

    public MBBannerView(Context context) {
        super(context);
    }

    public void init(String placementId, String unitId) {
        this.unitId = unitId;
        this.ids = new MBridgeIds(placementId, unitId);
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadFromBid(String bidToken) {
        if (unitId == null || bidToken == null) {
            listener.onLoadFailed(ids, "unit id or bid token is missing");
        } else {
            listener.onLoadSuccessed(ids);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) {
            listener.onLogImpression(ids);
        }
    }

    public void release() {
        listener = null;
    }
}
