/*
 * Retrofit interface for creating a tracking session. Both methods POST AuthTokenSendValues as the
 * body to the same endpoint and return an unexecuted Call of AuthTokenResponseFromServer.
 */
package com.rennero.locationtracker.viewModel.locationTrackingAuth

import com.rennero.locationtracker.viewModel.modelForLocationTracking.AuthTokenResponseFromServer
import com.rennero.locationtracker.viewModel.modelForLocationTracking.AuthTokenSendValues

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface APICAll {

    @POST("location-tracker/v1/create-session")
    fun getLoginInfo(
        @Header("X-Auth-Token") authToken: String,
        @Body authTokenSendValues: AuthTokenSendValues
    ): Call<AuthTokenResponseFromServer>

    /**
     * Same endpoint and body as getLoginInfo. Only the header name carrying the token differs.
     */
    @POST("location-tracker/v1/create-session")
    fun getLoginInfos(
        @Header("X-GODELIVER-Token") authToken: String,
        @Body authTokenSendValues: AuthTokenSendValues
    ): Call<AuthTokenResponseFromServer>


}
