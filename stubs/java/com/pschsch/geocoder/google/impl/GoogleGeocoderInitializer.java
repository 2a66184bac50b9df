// Stand-in for the pschsch geocoder library (com.pschsch.geocoder), which no registry serves:
// only the application context that GeocoderCache reads.
package com.pschsch.geocoder.google.impl;

import android.content.Context;

/** Holds the application context the geocoder works with. */
public final class GoogleGeocoderInitializer {
    /** Read by GeocoderCache, which no job reaches; nothing sets it. */
    public static Context context;
}
