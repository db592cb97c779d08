/*
 * Holds one optional listener for location data: callBackLocationFromSdk sets or replaces it, and
 * postDataValue forwards each LocationModelDataFromBroadCost to it, doing nothing while none is
 * set.
 */
package com.rennero.locationtracker

import android.content.Context

import com.rennero.locationtracker.model.LocationModelDataFromBroadCost

class LocationTrackingCallBackClass (context: Context){

    var callBackGettingLocationData:((LocationModelDataFromBroadCost)->Unit)? =  null

    fun postDataValue(locationTrackingModelDataFromBroadCost: LocationModelDataFromBroadCost){
        this.callBackGettingLocationData?.invoke(locationTrackingModelDataFromBroadCost)
    }

    /**
     * Calling this with no argument clears the listener.
     */
    fun callBackLocationFromSdk(callBackGettingLocationData:((LocationModelDataFromBroadCost)->Unit)? = null){
        this.callBackGettingLocationData = callBackGettingLocationData
    }




}
