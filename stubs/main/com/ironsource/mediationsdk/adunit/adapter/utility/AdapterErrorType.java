// Stand-in for the IronSource mediation SDK's adapter API, which loads this custom adapter: load error kinds.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public enum AdapterErrorType {
    ADAPTER_ERROR_TYPE_NO_FILL
}
