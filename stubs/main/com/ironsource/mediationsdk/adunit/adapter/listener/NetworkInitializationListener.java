// Stand-in for the IronSource mediation SDK's adapter API, which loads this custom adapter: init outcome.
package com.ironsource.mediationsdk.adunit.adapter.listener;

public interface NetworkInitializationListener {
    void onInitSuccess();

    void onInitFailed(int errorCode, String errorMessage);
}
