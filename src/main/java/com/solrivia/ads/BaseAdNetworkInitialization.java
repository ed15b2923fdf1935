package com.solrivia.ads;

import android.content.Context;

import com.solrivia.ads.mediation.AdNetworkConfig;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base initialization that runs the network setup on the UI thread and reports a missing network SDK as an error.
 */
public abstract class BaseAdNetworkInitialization implements AdNetworkInitialization {

    /**
     * Set only by emitSuccess, so a failed or still-running setup leaves this false and the next
     * initialize call runs the network setup again.
     */
    private final AtomicBoolean isInitialized = new AtomicBoolean(false);
    private final AdsContext adsContext;

    /**
     * @param adsContext Container object with sdk key and initialization parameters.
     */
    public BaseAdNetworkInitialization(AdsContext adsContext) {
        this.adsContext = adsContext;
    }

    /**
     * Returns sdkKey and other initialization parameters.
     *
     * @return sdkKey and other initialization parameters.
     */
    public AdsContext getAdsContext() {
        return adsContext;
    }

    @Override
    public void initialize(
            Context context,
            AdNetworkConfig config,
            SuccessListener successListener,
            ErrorListener errorListener) throws NoClassDefFoundError, ClassNotFoundException {
        // Once initialized, success is reported straight away on the caller's thread, and the
        // network setup is not run again.
        if (isInitialized.get()) {
            emitSuccess(successListener);
            return;
        }
        // Setup runs as a UI-thread task. A missing network SDK surfaces as NoClassDefFoundError
        // or ClassNotFoundException inside that task, so it is caught there and reported through
        // errorListener.
        UIThread.runOnUiThread(() -> {
            try {
                initializeAdNetwork(
                        context,
                        config,
                        successListener,
                        errorListener
                );
            } catch (NoClassDefFoundError | ClassNotFoundException e) {
                emitError(errorListener, "network SDK is not installed");
            }
        });
    }

    /**
     * Marks the network as initialized and notifies the success listener.
     *
     * @param successListener successListener that was provided to initialize
     */
    protected void emitSuccess(SuccessListener successListener) {
        // The flag is set before the listener runs, so a listener that calls initialize again gets
        // success at once.
        isInitialized.set(true);

        if (successListener != null) {
            successListener.onInitializationSuccess();
        }
    }

    /**
     * Notifies the error listener with the given message.
     *
     * @param errorListener errorListener that was provided to initialize
     */
    protected void emitError(ErrorListener errorListener, String error) {
        if (errorListener != null) {
            errorListener.onInitializationError(error);
        }
    }

    /**
     * Implementations report their outcome through emitSuccess or emitError; only emitSuccess
     * marks the network initialized.
     */
    protected abstract void initializeAdNetwork(
            Context context,
            AdNetworkConfig config,
            SuccessListener successListener,
            ErrorListener errorListener) throws NoClassDefFoundError, ClassNotFoundException;

}
