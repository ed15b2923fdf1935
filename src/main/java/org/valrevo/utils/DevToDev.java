/*
 * Wraps the devtodev analytics SDK and uses its anti-cheat service to check Google Play purchases
 * for BillingEngine. init starts the SDK once per instance and tags the user card with the build
 * variant. checkPayment calls init itself, so a purchase can be verified without a prior init
 * call, and then reports the verdict through the listener.
 */
package org.valrevo.utils;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.devtodev.analytics.external.DTDLogLevel;
import com.devtodev.analytics.external.analytics.DTDAnalytics;
import com.devtodev.analytics.external.analytics.DTDAnalyticsConfiguration;
import com.devtodev.analytics.external.anticheat.DTDAntiCheat;
import com.devtodev.analytics.external.people.DTDUserCard;

public class DevToDev implements BillingEngine.VerifyPayment
{
    private static final String TAG = "DevToDev";

    private final Activity m_activity;
    private final String m_variant;
    /**
     * Set on the first init, so later calls return at once.
     */
    private boolean m_flagInit;

    private static final String PublickKey = "YOUR_LICENSE_PUBLIC_KEY";

    public DevToDev(Activity activity, String variant)
    {
        m_activity = activity;
        m_variant = variant;
        m_flagInit = false;
    }

    @Override
    public void init()
    {
        if (m_flagInit)
            return;

        m_flagInit = true;

        DTDAnalyticsConfiguration config = new DTDAnalyticsConfiguration();
        config.setLogLevel(DTDLogLevel.Error);
        DTDAnalytics.INSTANCE.initialize("YOUR_DEVTODEV_APP_ID", config, m_activity);

        // An empty or "unknown" variant is not written to the user card.
        if (!m_variant.isEmpty() && !m_variant.equals("unknown")) {
            DTDUserCard.INSTANCE.set("version", m_variant);
        }
    }

    @Override
    public void checkPayment(final Purchase purchase, final VerifyPaymentListener listener)
    {
        DevToDev.this.init();

        // Sends the purchase's original JSON and signature with the licence key; the verdict
        // arrives in the callback.
        DTDAntiCheat.INSTANCE.verifyPayment(purchase.getOriginalJson(), purchase.getSignature(), PublickKey, response ->
        {
            // Only a valid receipt is delivered through runOnUiThread; each of the three failure
            // statuses calls the listener with false directly on the thread the callback runs on.
            switch (response.getReceiptStatus()) {
                case ReceiptValid:
                    // valid receipt
                    m_activity.runOnUiThread(() -> listener.onVerifyResult(true, purchase));
                    break;
                case ReceiptNotValid:
                    Logger.log(TAG, "ReceiptNotValid");
                    listener.onVerifyResult(false, purchase);
                    break;
                case ReceiptInternalError:
                    Logger.log(TAG, "ReceiptInternalError");
                    listener.onVerifyResult(false, purchase);
                    break;
                case ReceiptServerError:
                    Logger.log(TAG, "ReceiptServerError");
                    listener.onVerifyResult(false, purchase);
                    break;
            }
            return null;
        });
    }
}
