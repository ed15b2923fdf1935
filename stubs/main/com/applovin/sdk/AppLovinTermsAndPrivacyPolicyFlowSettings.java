// Stand-in for the AppLovin SDK's consent flow settings: kept; the stand-in shows no consent flow.
package com.applovin.sdk;

import android.net.Uri;

public class AppLovinTermsAndPrivacyPolicyFlowSettings {
    boolean enabled;
    Uri privacyPolicyUri, termsOfServiceUri;
    AppLovinSdkConfiguration.ConsentFlowUserGeography debugUserGeography;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setPrivacyPolicyUri(Uri uri) { privacyPolicyUri = uri; }
    public void setTermsOfServiceUri(Uri uri) { termsOfServiceUri = uri; }
    public void setDebugUserGeography(AppLovinSdkConfiguration.ConsentFlowUserGeography geography) { debugUserGeography = geography; }
}
