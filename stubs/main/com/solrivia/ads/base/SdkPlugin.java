// Stand-in for the ads SDK's base module (com.solrivia.ads.base): the mediation SDK that hosts it.
package com.solrivia.ads.base;

public enum SdkPlugin {
    IRONSOURCE
}
