/*
 * Turns coordinates or a text query into a GeocodingResponse by calling the platform Geocoder and
 * filtering its raw addresses into Success.Address entries. GeocoderCache holds a map of
 * GeocoderImpl instances keyed by string. Each GeocoderImpl builds one Geocoder for its locale
 * when it is constructed. Both lookups first check Geocoder.isPresent, run the blocking call on
 * Dispatchers.Default, and return Failure("no results") when no address survives filtering.
 */
package unnamed

import android.location.Geocoder
import com.pschsch.geocoder.google.impl.GoogleGeocoderInitializer
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.invoke
import unnamed.GeocodingResponse.Failure
import unnamed.GeocodingResponse.Success

object GeocoderCache {
    val cache = HashMap<String, GeocoderImpl>()

    @Suppress("MissingPermission")
    class GeocoderImpl(language: String?) : ResponseSource2 {
        // A null language falls back to the device configuration locale; otherwise the string goes
        // to the Locale constructor, for example "de".
        private val geocoder = Geocoder(
            GoogleGeocoderInitializer.context,
            language?.let(::Locale) ?: GoogleGeocoderInitializer.context.resources.configuration.locale,
        )

        override suspend fun send(latLng: LatLng): GeocodingResponse {
            val geocoder = geocoder.takeIf { Geocoder.isPresent() }
                ?: return Failure("Geocoder does not exist on this device")
            val results = Dispatchers.Default {
                // At most 4 addresses are requested, and the index lets only the first one, at i
                // == 0, keep the exact queried latLng instead of its own geocoded point.
                geocoder.getFromLocation(latLng.latitude, latLng.longitude, 4)
                    ?.asSequence()
                    ?.mapIndexedNotNull() { i, it ->
                        val latitude = if (i == 0) latLng.latitude else null
                        val longitude = if (i == 0) latLng.longitude else null

                        // This also drops an address whose thoroughfare and featureName are both
                        // null.
                        if (it.thoroughfare == it.featureName) return@mapIndexedNotNull null

                        // Addresses without coordinates, or whose street is the literal "Unnamed
                        // Road", are skipped.
                        if (!it.hasLatitude() || it.thoroughfare == "Unnamed Road" || !it.hasLongitude()) {
                            return@mapIndexedNotNull null
                        }
                        var thoroughFare = it.thoroughfare
                        if (thoroughFare.isNullOrEmpty()) {
                            thoroughFare = ""
                        }
                        var locality = it.locality
                        if (locality.isNullOrEmpty()) {
                            locality = ""
                        }
                        // Without a street name the locality is shown instead
                        val emitThoroughFare = thoroughFare.isEmpty()

                        // With neither a street nor a locality there is nothing to display.
                        if (emitThoroughFare && locality.isEmpty()) {
                            return@mapIndexedNotNull null
                        }

                        // Together with the earlier equality check and the empty-locality check,
                        // every address with a null thoroughfare is gone by here, so the locality
                        // fallback is only taken for an empty street name.
                        if (it.thoroughfare == null && it.featureName != null && it.locality != null) {
                            return@mapIndexedNotNull null
                        }

                        // A coordinate of exactly 0.0 counts as missing.
                        if ((it.latitude == 0.0 || it.latitude == null) || (it.longitude == 0.0 || it.longitude == null)) {
                            return@mapIndexedNotNull null
                        }

                        var text2 = if (emitThoroughFare) {
                            it.locality
                        } else {
                            it.thoroughfare
                        }

                        val addressName = it.featureName ?: ""
                        // Removes every literal "null" substring, so "12null" becomes "12".
                        val text = addressName.replace("null", "")

                        // An address whose secondary text repeats its title is dropped.
                        if (text2 == text) {
                            return@mapIndexedNotNull null
                        }
                        return@mapIndexedNotNull  GeocodingResponse.Success.Address(
                            it.locality ?: "",
                            text2,
                            text,
                            LatLng(
                                latitude ?: it.latitude,
                                longitude ?: it.longitude,
                            ),
                        )
                    }?.toList()
                    .orEmpty()
            }
            // A null result list from the Geocoder becomes empty and therefore yields Failure.
            return if (results.isNotEmpty()) {
                Success(results)
            } else {
                Failure("no results")
            }
        }

        // Looks up the query text, with null treated as empty, asking for up to 20 matches inside
        // the rectangle given by the four coordinate arguments.
        override suspend fun sendWithCache(
            query: String?,
            responseSource: RequestOptions
        ): GeocodingResponse {
            val geocoder = geocoder.takeIf { Geocoder.isPresent() } ?: return Failure("Geocoder does not exist on this device")

            val result = Dispatchers.Default {
                geocoder.getFromLocationName(query.orEmpty(), 20, 1.412, 3.412, 1.412, 3.412)
                    ?.asSequence()
                    ?.mapNotNull {
                        // A missing street becomes the "No info" marker, which the check below
                        // relies on.
                        val thoroughFare = if (it.thoroughfare != null) {
                            it.thoroughfare
                        } else {
                            "No info"
                        }
                        val locality =  it.locality
                        // An address is kept only if it has a locality or a real street.
                        if (locality.isNullOrEmpty() && thoroughFare == "No info") {
                            return@mapNotNull null
                        }
                        // featureName is passed through unchanged and may be null here.
                        GeocodingResponse.Success.Address(
                            it.locality ?: "",
                            thoroughFare?:"",
                            it.featureName,
                            LatLng(
                                it.latitude ?: 0.0,
                                it.longitude ?: 0.0,
                            ),
                        )
                    }?.toList()
                    .orEmpty()
            }
            return if (result.isNotEmpty()) {
                Success(result)
            } else {
                Failure("no results")
            }
        }
    }
}
