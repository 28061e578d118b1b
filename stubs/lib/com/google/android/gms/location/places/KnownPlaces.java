/** Stand-in data, not part of the Places API: the places the autocomplete stand-in knows (surf
 * towns, name -> position). A host or test can feed them to the Geocoder as well. */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class KnownPlaces {
    public static final Map<String, LatLng> ALL;

    static {
        Map<String, LatLng> places = new LinkedHashMap<>();
        places.put("Biarritz, France", new LatLng(43.4832, -1.5586));
        places.put("Hossegor, France", new LatLng(43.6647, -1.3976));
        places.put("Lacanau, France", new LatLng(45.0013, -1.1966));
        places.put("Mundaka, Spain", new LatLng(43.4073, -2.6986));
        places.put("San Sebastián, Spain", new LatLng(43.3183, -1.9812));
        places.put("Ericeira, Portugal", new LatLng(38.9631, -9.4154));
        places.put("Peniche, Portugal", new LatLng(39.3558, -9.3811));
        places.put("Nazaré, Portugal", new LatLng(39.6021, -9.0710));
        places.put("Newquay, United Kingdom", new LatLng(50.4155, -5.0737));
        places.put("Taghazout, Morocco", new LatLng(30.5425, -9.7089));
        places.put("Jeffreys Bay, South Africa", new LatLng(-34.0506, 24.9222));
        places.put("Byron Bay, Australia", new LatLng(-28.6474, 153.6020));
        places.put("Huntington Beach, United States", new LatLng(33.6595, -117.9988));
        ALL = Collections.unmodifiableMap(places);
    }

    private KnownPlaces() {
    }
}
