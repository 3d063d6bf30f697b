/*
 * Declares Retrofit GET endpoints for geocoding, directions, reverse address lookup, distance
 * matrix and place search. Each takes its query parameters as a map and returns the raw Response
 * synchronously, so a call blocks the thread that makes it.
 */
package product.clicklabs.jugnoo.driver.retrofit

import retrofit.client.Response
import retrofit.http.GET
import retrofit.http.QueryMap

/**
 * synchronous api for physical location address and direction
 */
interface JungleMapsApi {


    @GET("/geocode")
    fun geocodePlaceById(@QueryMap params: Map<String, String>): Response

    /**
     * driving_mode=car and traffic=1 are always sent, together with the map entries.
     */
    @GET("/directions?driving_mode=car&traffic=1")
    fun directions(@QueryMap params: Map<String, String>): Response

    /**
     * zoom=18 is fixed for every reverse lookup.
     */
    @GET("/search_reverse?zoom=18")
    fun searchReverse(@QueryMap params: Map<String, String>): Response

    @GET("/distancematrix")
    fun distancematrix(@QueryMap params: Map<String, String>): Response

    @GET("/search")
    fun search(@QueryMap params: Map<String, String>): Response

}
