/*
 * Declares a Retrofit endpoint that looks up places near a coordinate, and returns the parsed list
 * as an RxJava Single.
 */
package app.geofence

import com.evrovia.allpointsrewards.model.database.Place
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

interface PlacesApi {

    /**
     * The absolute URL replaces any base URL set on the Retrofit instance; each argument is sent
     * as a query parameter of the same name.
     */
    @GET("https://api.geo-service.example/places/nearby")
    @Headers("Content-Type: application/json")
    fun fetchNearbyPlaces(@Query("limit") limit: Int,
                          @Query("radius") radius: Double,
                          @Query("retailerId") retailerId: String,
                          @Query("longitude") longitude: Double,
                          @Query("latitude") latitude: Double
    ): Single<List<Place>>
}
