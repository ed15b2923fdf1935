// Stand-in for devtodev's log level (the devtodev service can't be had here).
package com.devtodev.analytics.external;

public enum DTDLogLevel { Error }
