/** Stand-in for Android Maps Extensions' SupportMapFragment (map renderer, not served): the Google
 * Maps stand-in fragment, answering with the gms GoogleMap as AddSpotActivity expects; the options
 * (lite mode) change nothing on a map that draws nothing. */
package com.androidmapsextensions;

import com.google.android.gms.maps.GoogleMapOptions;

public class SupportMapFragment extends com.google.android.gms.maps.SupportMapFragment {
    public static SupportMapFragment newInstance(GoogleMapOptions options) {
        return new SupportMapFragment();
    }
}
