// Stand-in for the IronSource mediation SDK's adapter API, which loads this custom adapter: the network's settings.
package com.ironsource.mediationsdk.model;

public class NetworkSettings {
}
