// Stand-in of the host's geocoder place-name lookup, which Robolectric's Geocoder doesn't answer: a
// shadow registered for every run in src/test/resources/robolectric.properties. It answers from the
// places the Places autocomplete stand-in suggests (KnownPlaces), matched by their full name.
package standin.host

import android.location.Address
import android.location.Geocoder
import com.google.android.gms.location.places.KnownPlaces
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Locale

@Implements(Geocoder::class)
class KnownPlacesGeocoder {
    @Implementation
    fun getFromLocationName(name: String, max: Int): List<Address> = KnownPlaces.ALL.filterKeys { it == name }.values
        .map { Address(Locale.US).apply { latitude = it.latitude; longitude = it.longitude } }.take(max)
}
