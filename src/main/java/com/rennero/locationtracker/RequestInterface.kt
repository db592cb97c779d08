/*
 * Declares the Retrofit call that posts a LocationDataRequest as the body, with the auth token in
 * the X-Mobile-Token header, and returns a TrackingResponse.
 */
package com.rennero.locationtracker

import com.rennero.locationtracker.entity.LocationDataRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface RequestInterface {
    @POST("location-tracker/v1/post-location")
    fun postLocationData(
        @Header("X-Mobile-Token") authToken: String,
        @Body locationDataRequest: LocationDataRequest
    ): Call<TrackingResponse>
}
