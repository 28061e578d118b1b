/** Stand-in for the Places GeoDataClient (service, not served): autocomplete answers the known
 * places (KnownPlaces) whose name holds the typed text, ignoring case and accents. */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeoDataClient {
    GeoDataClient() {
    }

    public Task<List<AutocompletePrediction>> getAutocompletePredictions(String query, LatLngBounds bounds, AutocompleteFilter filter) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        String typed = plain(query == null ? "" : query.trim());
        if (!typed.isEmpty()) {
            for (String name : KnownPlaces.ALL.keySet()) {
                int at = plain(name).indexOf(typed);
                if (at >= 0) predictions.add(new AutocompletePrediction(name, at, typed.length()));
            }
        }
        return new Task<>(predictions, null);
    }

    private static String plain(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }
}
