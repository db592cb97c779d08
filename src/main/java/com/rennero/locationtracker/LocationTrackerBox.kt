/*
 * Stores tracking sessions (LocationMaster) and their pending points (LocationDetails) in an
 * ObjectBox store and uploads the points to a tracking server through Retrofit. init must run
 * before any other call, because every other method uses the lateinit boxes and preferenceService.
 * insertEvent saves an event as a new detail of the first open session and then calls read, which
 * uploads up to 30 of the first session's details. sendAllData uploads all of the first session's
 * details, in chunks of 30 when there are 30 or more. send posts one request and, only on success,
 * deletes exactly the detail records it carried and stores the session id the server returns.
 */
package com.rennero.locationtracker

import android.content.Context
import android.util.Log
import android.widget.Toast

import com.rennero.locationtracker.common.Common
import com.rennero.locationtracker.entity.Event
import com.rennero.locationtracker.entity.LocationDataRequest
import com.rennero.locationtracker.entity.LocationDetails
import com.rennero.locationtracker.entity.LocationDetails_
import com.rennero.locationtracker.entity.LocationMaster
import com.rennero.locationtracker.entity.MyObjectBox
import com.google.gson.Gson

import io.objectbox.Box
import io.objectbox.BoxStore

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object LocationTrackerBox {
    /**
     * Set only by init: 1 after the call that built the store, 0 after a later call found it
     * already built.
     */
    var initializeValue: Int = 0
    lateinit var boxStore: BoxStore
    lateinit var locationDetailsBox: Box<LocationDetails>
    lateinit var locationMasterBox: Box<LocationMaster>
    lateinit var preferenceService: PreferenceService
    var TAG = "LocationTrackerBox"


    fun init(context: Context) {
        // Replaced on every init, even when the store already exists, so send reads the URL and
        // sendAllData reads salesManId from the latest context's preferences.
        preferenceService = PreferenceService(context)
        // The isInitialized check builds the BoxStore only once; later init calls keep the
        // existing store and boxes.
        if (!LocationTrackerBox::boxStore.isInitialized) {
            boxStore = MyObjectBox.builder()
                .androidContext(context.applicationContext).build()
            locationDetailsBox = boxStore.boxFor(LocationDetails::class.java)
            locationMasterBox = boxStore.boxFor(LocationMaster::class.java)
            initializeValue = 1
        } else {
            initializeValue = 0
        }
    }

    /**
     * Becomes true after the first init and stays true, because nothing in this object clears
     * boxStore.
     */
    fun isLocationTrackingInitiliasedOrNot(context: Context): Boolean {
        if (LocationTrackerBox::boxStore.isInitialized) {
            return true
        } else {
            return false
        }
    }

    /**
     * A session counts as open only when endDateTime is the string "0". If no session is open, the
     * event is dropped silently. If several are open, the first one the box returns gets the
     * event.
     */
    fun insertEvent(event: Event, context: Context) {
        locationMasterBox = boxStore.boxFor(LocationMaster::class.java)
        var masterObject=ArrayList<LocationMaster>()
        locationMasterBox.all.forEach { if (it.endDateTime=="0"){masterObject.add(it)} }
        var eventList = event.salesOrderDetails?.deliveryBills?.itemsList
        // eventList is only logged and is not used after this.
        Log.e("TAG", "insertEvent: $eventList", )
        if (masterObject.isNotEmpty()) {
            val data = masterObject[0]
            val locationData = LocationDetails()
            // Each detail is stored as the JSON of a LocationDataRequest.LocationDetails. It holds
            // this one event plus the session's current latitude, longitude and distance at insert
            // time, so read and sendAllData can parse it straight back into request entries.
            val locationRequest = LocationDataRequest.LocationDetails()
            locationRequest.event.add(event)

            locationRequest.dateTime = Utils.currentDatetime()
            locationRequest.distance = data.distance
            locationRequest.latitude = data.currentLatitude
            locationRequest.longitude = data.currentLongitude
            val gson = Gson()
            val json: String = gson.toJson(locationRequest)
            locationData.locationData = json
            // The new detail has no id yet and is saved through the session's locationDetails
            // relation when the session is put.
            data.locationDetails.add(locationData)
            locationMasterBox.put(data)
            Common.billInserted=true
            // The upload is attempted at once after every stored event.
            read(context)
        }

    }

    /**
     * Sends at most the 30 oldest details, by id, of the first session in the box. Any remainder
     * waits for a later read or sendAllData.
     */
    private fun read(context: Context) {
        var locationData: MutableList<LocationDetails> = mutableListOf()

        // Nothing happens, and no cleanup runs, while the detail box is completely empty.
        if (!locationDetailsBox.all.isEmpty()) {
            // finished sessions without pending details are dropped
            var emptyLocation = ArrayList<LocationMaster>()
            for (it in locationMasterBox.getAll()) {
                // Finished sessions that have no details left are deleted, so the first session
                // below still has data or is open. Example: A is finished and empty, B is open
                // with 3 details; A is removed and B becomes first.
                if (!(it.endDateTime == "0")) {
                    if (it.locationDetails.isEmpty()) {
                        emptyLocation.add(it)
                    }
                }
            }
            for(it in emptyLocation){
                locationMasterBox.remove(it)
            }

            // Only the first session is checked. If it has no details, nothing is sent, even when
            // later sessions have some.
            if (locationMasterBox.all.first().locationDetails.isNotEmpty()) {
                val data: LocationMaster = locationMasterBox.all.first()
                Log.d(TAG, "locationData: $data")
                val locationRequest = LocationDataRequest(
                    customerId = data.customerId,
                    date = data.date,
                    distance = data.distance,
                    endDateTime = data.endDateTime,
                    endLatitude = data.endLatitude,
                    endLongitude = data.endLongitude,
                    outletId = data.outletId,
                    salesManId = data.salesManId,
                    sessionId = data.sessionId,
                    skewCode = data.skewCode,
                    startDateTime = data.startDateTime,
                    startLatitude = data.startLatitude,
                    startLongitude = data.startLongitude
                )
                Log.d(TAG, "locationRequest: $locationRequest")
                // Offset 0, limit 30, ascending id: the same records are passed on to send so that
                // exactly these are deleted after success.
                locationData =
                    locationDetailsBox.query().equal(LocationDetails_.locationMasterId, data.id)
                        .order(LocationDetails_.id).build().find(
                            0,
                            30
                        ).toMutableList()

                var list = ArrayList<LocationDataRequest.LocationDetails>()

                for (i in locationData) {
                    list.add(
                        Gson().fromJson(
                            i.locationData,
                            LocationDataRequest.LocationDetails::class.java
                        )
                    )
                }
                locationRequest.locationDetails = list

                Log.d(TAG, "locationRequest: $locationRequest")

                send(locationRequest, locationData, data.id, context)
            }
        }

    }

    /**
     * Does nothing unless isAvailable is true. Unlike read, it overwrites salesManId with the
     * value from preferences, or "0" when that value is null.
     */
    fun sendAllData(context: Context, isAvailable: Boolean) {
        if(isAvailable){
            var masterObject =  locationMasterBox.all
            if(masterObject.isNotEmpty()){
                // finished sessions without pending details are dropped
                var emptyLocation = ArrayList<LocationMaster>()
                for (it in masterObject) {
                    if (!(it.endDateTime == "0")) {
                        if (it.locationDetails.isEmpty()) {
                            emptyLocation.add(it)
                        }
                    }
                }
                for(it in emptyLocation){
                    locationMasterBox.remove(it)
                }

                // firstOrNull makes an empty box after cleanup a no-op.
                val data = locationMasterBox.all.firstOrNull()
                if (data != null && data.locationDetails.isNotEmpty()) {
                    Log.d(TAG, "locationData: $data")
                    val locationRequest = LocationDataRequest(
                            customerId = data.customerId,
                            date = data.date,
                            distance = data.distance,
                            endDateTime = data.endDateTime,
                            endLatitude = data.endLatitude,
                            endLongitude = data.endLongitude,
                            outletId = data.outletId,
                            salesManId = data.salesManId,
                            sessionId = data.sessionId,
                            skewCode = data.skewCode,
                            startDateTime = data.startDateTime,
                            startLatitude = data.startLatitude,
                            startLongitude = data.startLongitude
                    )
                    Log.d(TAG, "locationRequest: $locationRequest")

                    val query = locationDetailsBox.query().equal(LocationDetails_.locationMasterId, data.id)
                            .order(LocationDetails_.id).build()
                    Log.d(TAG, "queryCount: ${query.count()}")
                    val locationData =
                            query.find(
                                    0,
                                    query.count()
                            ).toMutableList()

                    val list = ArrayList<LocationDataRequest.LocationDetails>()
                    // Fewer than 30 details go out in a single request.
                    if(locationData.size < 30){
                        for (i in locationData) {
                            list.add(
                                    Gson().fromJson(
                                            i.locationData,
                                            LocationDataRequest.LocationDetails::class.java
                                    )
                            )
                        }

                        locationRequest.salesManId = ( preferenceService?.salesManId ?: "0" )
                        locationRequest.locationDetails = list

                        send(locationRequest, locationData, data.id, context)

                    } else {
                        // sent in chunks of 30 entries
                        var batchCount = 0

                        for((index,it) in locationData.withIndex()){
                            batchCount++
                            Log.e(TAG, "size of data: $index||$batchCount", )
                            if (batchCount<=30){
                                list.add(
                                        Gson().fromJson(
                                                it.locationData,
                                                LocationDataRequest.LocationDetails::class.java
                                        )
                                )
                            }
                            if (batchCount  == 30 || index + 1 == locationData.size) {
                                batchCount=0
                                locationRequest.salesManId = ( preferenceService?.salesManId ?: "0" )
                                locationRequest.locationDetails = list
                                Log.d(TAG, "sendAllData: ${locationRequest.locationDetails.size}")
                                // The subList picks the stored records that match this chunk. For
                                // example, at index 64 with 5 entries it takes 60 up to but not
                                // including 65, so send deletes only those records after success.
                                send(locationRequest, locationData.subList(index + 1 - list.size, index + 1).toMutableList(), data.id, context)
                                list.clear()
                            }

                        }


                    }

                }
            }
        }
    }

    private fun send(
        locationRequest: LocationDataRequest,
        locationData: MutableList<LocationDetails>,
        id: Long,
        context: Context
    ) {
        try {
            // An empty request returns before any client is built.
            if (locationRequest.locationDetails.isEmpty()) {
                return
            } else {

                val logging: HttpLoggingInterceptor = HttpLoggingInterceptor()
                logging.level = HttpLoggingInterceptor.Level.BODY
                val okHttpBuilder: OkHttpClient.Builder = OkHttpClient.Builder().addInterceptor(logging)
                // An empty stored URL falls back to the built-in default base address.
                val urlLink =  preferenceService.locationTrackerUrl
                val builder: Retrofit.Builder = Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(
                            if (urlLink.isEmpty()) "https://tracker-qa.example/"
                            else urlLink.toString()
                    )
                // BODY logging is attached only in debug builds; otherwise Retrofit uses its
                // default OkHttp client.
                if (Common.isDebug)
                    builder.client(okHttpBuilder.build())


                val requestInterface: RequestInterface = builder.build().create(
                    RequestInterface::class.java
                )

                Log.d(TAG, "locationRequest: $locationRequest")



                // enqueue is asynchronous, so send returns before the server answers. Deleting
                // records and showing toasts happen later in the callbacks, which Retrofit on
                // Android delivers on the main thread.
                requestInterface.postLocationData(Common.x_auth_token, locationRequest).enqueue(object :
                    Callback<TrackingResponse> {
                    override fun onResponse(
                        call: Call<TrackingResponse>,
                        response: Response<TrackingResponse>
                    ) {
                        if (response.isSuccessful) {
                            // Only the records sent in this request are removed, and unsent ones
                            // stay for later uploads. The session is then reloaded by id and given
                            // the server's sessionId, so later requests for it carry that id.
                            locationDetailsBox.remove(locationData)
                            val dataItem = locationMasterBox.all.filter { it.id == id }
                            if (dataItem.isNotEmpty()) {
                                dataItem[0].sessionId = response.body()!!.sessionId
                                locationMasterBox.put(dataItem)
                            }
                        } else {
                            // A 500 response shows a fixed message. Other errors read the error
                            // body as JSON: "message" and "sessionId" each fall back to a default
                            // when the field is missing or the body is not JSON. The marker text
                            // in message chooses between showing message itself, the no-salesman
                            // text from sessionId, or the generic message.
                            if (response.code() == 500) {
                                Toast.makeText(context, "Unable to Post Please Stop Service", Toast.LENGTH_SHORT).show()
                            } else {
                                val message = response.errorBody()!!.string()
                                val messageResponse: String = runCatching { JSONObject(message).getString("message") }.getOrDefault("Unable to Post Location")
                                val sessionId: String = runCatching { JSONObject(message).getString("sessionId") }.getOrDefault("")
                                if (!messageResponse.contains("SQL Statemant ")) {
                                    Toast.makeText(context, messageResponse, Toast.LENGTH_SHORT).show()
                                } else {
                                    if (sessionId.contains("No Sales Man Found to Track.!")) {
                                        Toast.makeText(context, sessionId, Toast.LENGTH_SHORT).show()
                                    } else {
                                        Toast.makeText(context, "Unable to Post Location", Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }
                        }
                    }

                    // On network failure nothing is deleted, so the same records are retried by a
                    // later read or sendAllData.
                    override fun onFailure(call: Call<TrackingResponse>, t: Throwable) {
                        val error: String = t.localizedMessage ?: t.toString()
                        Log.e("onFailure", error)
                        Toast.makeText(
                            context,
                            "Something went wrong...Please try later!",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                })

            }

        } catch (e: Exception) {
            // Catches only exceptions raised while building the client or queuing the call, such
            // as a malformed base URL. Errors inside the callbacks occur later and are outside
            // this try.
            Log.d(TAG, "error Exception: $e")
            e.printStackTrace()
        }
    }



}
