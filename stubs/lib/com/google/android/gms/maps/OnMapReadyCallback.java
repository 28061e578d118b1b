/** Stand-in for Google Maps' ready callback (map renderer, not served). */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
