/*
 * Records the device's location snapshots and posts them in batches to a tracking server, with the
 * snapshots queued in ObjectBox while they wait to be sent. A timed Rx stream appends one snapshot
 * to the open session every 30 seconds and calls read() while online and the device is not flagged
 * as still in the same place. read() and sendAllData() build a LocationDataRequest from the oldest
 * session plus its queued details, and send() posts it through Retrofit. A successful response
 * deletes the posted details and stores the returned sessionId; a failed one shows a toast and,
 * for read() sends, schedules another read() after 30 seconds. Network changes from NetworkManager
 * update the shared isOnline flag, log connect and disconnect events as snapshots, and trigger a
 * read() on reconnect.
 */
package com.rennero.locationtracker

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.Log
import android.widget.Toast

import com.rennero.locationtracker.common.Common
import com.rennero.locationtracker.entity.Event
import com.rennero.locationtracker.entity.LocationDataRequest
import com.rennero.locationtracker.entity.LocationDetails
import com.rennero.locationtracker.entity.LocationDetails_
import com.rennero.locationtracker.entity.LocationMaster
import com.rennero.locationtracker.receiver.NetworkManager
import com.rennero.locationtracker.viewModel.BaseScheduler
import com.rennero.locationtracker.viewModel.interFace.UpdateTextViews
import com.google.gson.Gson

import io.objectbox.Box
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Job

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class TrackingController(
    private val context: Context,
    baseScheduler: BaseScheduler,
    locationUpdatesService: UpdateTextViews
) : NetworkManager.NetworkHandler {
    /**
     * Subscription to the timed stream from start(); generateLocationData() disposes it when no
     * open session is left.
     */
    var disposable: Disposable? = null
    /**
     * Set when send() is handed a request with no details.
     */
    private var isWaiting = false;
    lateinit var baseSchedulers: BaseScheduler
    var jobCoratine: Job? = null
    var baseScheduler: BaseScheduler = baseScheduler
    lateinit var locationUpdatesServices: UpdateTextViews
    var locationUpdatesService: UpdateTextViews = locationUpdatesService
    private var url: String? = null
    /**
     * Created with no Looper argument, so it runs on the Looper of the thread that builds this
     * controller; it carries the delayed retries.
     */
    private val handler = Handler()
    private val networkManager = NetworkManager(context, this)
    var locationMasterBox: Box<LocationMaster> = LocationTrackerBox.boxStore.boxFor(LocationMaster::class.java)
    var locationDetailsBox: Box<LocationDetails> = LocationTrackerBox.boxStore.boxFor(LocationDetails::class.java)
    /**
     * Starts from the current network state and is then kept up to date only by onNetworkUpdate(),
     * which compares the old and new values to detect transitions.
     */
    private var isOnline: Boolean = networkManager.isOnline()
    private var preferenceService: PreferenceService? = null

    /**
     * The lateinit copies get the same scheduler and listener that were passed to the constructor.
     */
    init {
        baseSchedulers = this.baseScheduler
        preferenceService = PreferenceService(context)
        locationUpdatesServices = this.locationUpdatesService
    }

    fun start() {
        // Disposes any earlier subscription so that calling start() twice does not run two timers
        // side by side.
        disposable?.dispose()

        networkManager.start()
        Log.d(TAG, "started data ")

        // First tick after 5 seconds, then every 30, for example at 5 s, 35 s and 65 s; each tick
        // writes a snapshot before deciding whether to send.
        disposable = Observable.interval(
            5,
            30,
            TimeUnit.SECONDS
        )
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.newThread())
            .flatMap {
                // Because observeOn comes before flatMap, both the write and the subscriber run on
                // a newThread scheduler thread.
                generateLocationData()
            }
            .subscribe { flag ->
                Log.d(TAG, "in tracking controller: "+Common.isStillInSamePlace)
                // Sends only when a snapshot was written, the last known state is online and
                // Common.isStillInSamePlace is false.
                if (flag && isOnline && !Common.isStillInSamePlace) {
                    read()
                }

            }
    }

    /**
     * Events default to an empty list, which gives a plain periodic snapshot; onNetworkUpdate()
     * passes a single connectivity event.
     */
    internal fun generateLocationData(event: List<Event> = ArrayList()): Observable<Boolean> {

        // An open session is marked by the text "0" in endDateTime; only the first such session
        // gets the snapshot.
        val locationMaster = locationMasterBox.all.filter{ items ->
            items.endDateTime == "0"
        }
        if (locationMaster.isNotEmpty()) {
            val master = locationMaster[0]
            val locationDetails = LocationDetails()
            val locationDetailsRequest =
                LocationDataRequest.LocationDetails()
            // The snapshot copies the session's latest position, speed, direction, battery and
            // distance values at the time of the call.
            locationDetailsRequest.event = event.toMutableList()
            locationDetailsRequest.dateTime = Utils.currentDatetime()
            locationDetailsRequest.distance = master.distance
            locationDetailsRequest.latitude = master.currentLatitude
            locationDetailsRequest.longitude = master.currentLongitude
            locationDetailsRequest.direction = master.direction
            locationDetailsRequest.chargePercentage = master.chargePercentage
            locationDetailsRequest.speed = master.speed
            locationDetailsRequest.isInSamePlace = master.isInSamePlace
            // The detail is saved as a JSON string of the request type, so read() and
            // sendAllData() can turn it back into request objects without mapping each field
            // again.
            locationDetails.locationData = Gson().toJson(locationDetailsRequest)
            master.locationDetails.add(locationDetails)
            // Putting the master also saves the newly added detail through its relation.
            locationMasterBox.put(master)
        } else {
            // With no open session there is nothing left to record, so the timer is stopped here;
            // start() is needed to resume it.
            if (disposable != null && !disposable!!.isDisposed) {
                disposable!!.dispose()
            }
        }

        // True only when a snapshot was written, which is what the subscriber in start() checks.
        return Observable.just(locationMaster.isNotEmpty()
        )
    }

    fun stop() {
        try {
            // Exceptions from stopping the network listener or disposing are logged so that the
            // handler cleanup below still runs.
            networkManager.stop()
            if (disposable != null && !disposable!!.isDisposed) {
                disposable!!.dispose()
            }
        } catch (e: java.lang.Exception) {
            Log.e("Tracking stop", e.localizedMessage!!.toString())
        }
        // Clears every pending retry posted by retry(), so no read() fires after stopping.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onNetworkUpdate(isOnline: Boolean) {

        var internetState = ""
        // Offline to online: queued data is sent right away, before the event snapshot is written.
        if (!this.isOnline && isOnline) {
            read()
            internetState = "Internet Connected"
        }
        if (this.isOnline && !isOnline) {
            internetState = "Internet Disconnected"
        }
        // Connectivity changes are stored as event code 3 inside a snapshot, so they are queued
        // even while offline and reach the server later.
        if (internetState.isNotEmpty()) {
            val e = ArrayList<Event>()
            e.add(Event(3, internetState, "$internetState at ${Utils.currentDatetime()}"))
            generateLocationData(e)
        }
        // Updated last so that the checks above compare the previous state against the new one.
        this.isOnline = isOnline
    }

    private fun read() {

        // Returns early when no detail is queued for any session.
        if (locationDetailsBox.all.isEmpty())
            return

        // Drop finished sessions that have nothing left to send
        val locationMasterWithoutDetails = locationMasterBox.all.filter { items ->
            items.endDateTime != "0" && items.locationDetails.isEmpty()
        }
        // Finished sessions (endDateTime not "0") whose details were all posted are deleted, so
        // the oldest remaining session is the one with data.
        for (master in locationMasterWithoutDetails) {
            locationMasterBox.remove(master)
        }
        // Only the first stored session is considered; if it has no details, nothing is sent on
        // this call.
        if (locationMasterBox.all.first().locationDetails.isNotEmpty()) {
            val locationMaster = locationMasterBox.all.first()
            Log.d(TAG, "locationData: $locationMaster")

            // The request header is built from the session's stored fields, in the order the
            // constructor takes them.
            val locationRequest = LocationDataRequest(
                locationMaster.customerId,
                locationMaster.date,
                locationMaster.distance,
                locationMaster.endDateTime,
                locationMaster.endLatitude,
                locationMaster.endLongitude,
                locationMaster.outletId,
                locationMaster.salesManId,
                locationMaster.sessionId,
                locationMaster.skewCode,
                locationMaster.startDateTime,
                locationMaster.startLatitude,
                locationMaster.startLongitude
            )

            Log.d(TAG, "locationRequest: $locationRequest")

            // Takes at most the 30 oldest details of this session, ordered by id; the rest wait
            // for later calls.
            val detail = locationDetailsBox.query()
                .equal(LocationDetails_.locationMasterId, locationMaster.id)
                .order(LocationDetails_.id).build().find(0, 30).toMutableList()

            val locationDetailsRequest = ArrayList<LocationDataRequest.LocationDetails>()
            for (locationDetails in detail) {
                locationDetailsRequest.add(Gson().fromJson(
                    locationDetails.locationData,
                    LocationDataRequest.LocationDetails::class.java
                ))
            }

            locationRequest.locationDetails = locationDetailsRequest

            Log.d(TAG, "locationRequest: $locationRequest")
            // stopService is left false, so a failed post schedules a retry.
            send(locationRequest, detail, locationMaster.id)
        }
    }

    fun sendAllData() {
        if (isOnline) {
            // Clearing the flag lets the timer send again on its next tick.
            Common.isStillInSamePlace = false

            var locationDetails: MutableList<LocationDetails>
            var locationDetailsRequest: ArrayList<LocationDataRequest.LocationDetails>

            val locationMaster: List<LocationMaster> = locationMasterBox.all
            if (locationMaster.isNotEmpty()) {
                // The same cleanup of finished, already-sent sessions as in read().
                val locationMasterWithoutDetails = locationMaster.filter { items ->
                    items.endDateTime != "0" && items.locationDetails.isEmpty()
                }
                for (master in locationMasterWithoutDetails) {
                    locationMasterBox.remove(master)
                }

                val master = locationMasterBox.all.firstOrNull()
                if (master != null && master.locationDetails.isNotEmpty()) {

                    Log.d(TAG, "locationData: $master")

                    val locationRequest = LocationDataRequest(
                        master.customerId,
                        master.date,
                        master.distance,
                        master.endDateTime,
                        master.endLatitude,
                        master.endLongitude,
                        master.outletId,
                        master.salesManId,
                        master.sessionId,
                        master.skewCode,
                        master.startDateTime,
                        master.startLatitude,
                        master.startLongitude
                    )

                    Log.d(TAG, "locationRequest: $locationRequest")

                    val query =
                        locationDetailsBox.query()
                            .equal(LocationDetails_.locationMasterId, master.id)
                            .order(LocationDetails_.id).build()
                    Log.d(TAG, "queryCount: ${query.count()}")
                    // Reads every queued detail of the session, not just 30 as read() does.
                    locationDetails = query.find(0, query.count())
                        .toMutableList()

                    locationDetailsRequest = ArrayList()

                    // With fewer than 30 details, everything goes in a single request.
                    if (locationDetails.size < 30) {

                        for (details in locationDetails) {
                            locationDetailsRequest.add(Gson().fromJson(
                                details.locationData,
                                LocationDataRequest.LocationDetails::class.java
                            ))
                        }
                        // The salesManId is replaced with the value from preferences, or "0" when
                        // none is stored.
                        locationRequest.salesManId = preferenceService?.salesManId ?: "0"
                        locationRequest.locationDetails = locationDetailsRequest
                        send(locationRequest, locationDetails, master.id,true)
                    } else {
                        // Post the details in batches, counting items since the last batch
                        var size = 0
                        var sizeIndex = 0
                        locationDetails.forEachIndexed { index, details ->
                            size = index
                            sizeIndex++
                            Log.e(TAG, "size of data: $size||$sizeIndex")

                            // sizeIndex is reset to 0 after every batch, so each batch holds at
                            // most 30 details.
                            if (sizeIndex <= 30) {
                                locationDetailsRequest.add(
                                    Gson().fromJson(
                                        details.locationData,
                                        LocationDataRequest.LocationDetails::class.java
                                    ))
                            }

                            // For example, 65 details give batches ending at indexes 29, 59 and
                            // 64, and the subList bounds work out to 0 to 30, 30 to 60 and 60 to
                            // 65; those are the rows that each response deletes.
                            if (sizeIndex == 30 || index + 1 == locationDetails.size) {
                                locationRequest.salesManId =
                                    preferenceService?.salesManId ?: "0"
                                locationRequest.locationDetails = locationDetailsRequest
                                Log.d(TAG, "sendAllData: ${locationRequest.locationDetails.size}")
                                send(locationRequest, locationDetails.subList(index + 1 - locationDetailsRequest.size, index + 1).toList(), master.id,true)
                                // The same request object is reused for every batch, and its list
                                // is emptied right after each send() is enqueued.
                                locationDetailsRequest.clear()
                                sizeIndex = 0
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * stopService true means the call comes from sendAllData(): the outcome ends tracking and
     * stops LocationUpdatesService instead of retrying.
     */
    private fun send(
        locationRequest: LocationDataRequest,
        result: List<LocationDetails>,
        id : Long,
        stopService: Boolean = false
    ) {

        try {
            // A request with no details is not posted.
            if(locationRequest.locationDetails.isEmpty()){
                isWaiting = true;
                return
            }
            val loggingInterceptor = HttpLoggingInterceptor()
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY

            val client =
                OkHttpClient.Builder().addInterceptor(loggingInterceptor).build()

            val builder =
                Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
            // The server address comes from preferences, with a built-in default when the stored
            // value is empty.
            var baseUrl = LocationServiceActivity.preferenceService.locationTrackerUrl;
            if(baseUrl.length == 0) {
                baseUrl = "https://tracker-qa.example/";
            }
            builder.baseUrl(baseUrl)
            // The body-logging OkHttp client is attached only in debug mode; otherwise Retrofit
            // uses its default client.
            if (Common.isDebug)
                builder.client(client)
            val requestInterface = builder
                .build()
                .create(RequestInterface::class.java)
            Log.d(
                TAG,
                "locationRequest: $locationRequest"
            )

            // The auth token from Common is sent with each post.
            val response = requestInterface.postLocationData(Common.x_auth_token, locationRequest)

            // enqueue is asynchronous; the callbacks below run later, after send() has already
            // returned.
            response.enqueue(object : Callback<TrackingResponse> {
                override fun onResponse(
                    call: Call<TrackingResponse>,
                    response: Response<TrackingResponse>
                ) {
                    if (response.isSuccessful) {

                        // Only the details that were part of this request are deleted; newer ones
                        // stay queued.
                        locationDetailsBox.remove(result)

                        val locationMaster: MutableList<LocationMaster> =
                            locationMasterBox.all
                        val sentMaster = locationMaster.filter { locations ->
                            locations.id == id
                        }
                        if (sentMaster.isNotEmpty()) {
                            // The server's sessionId is stored on the sent session so that later
                            // requests carry it.
                            sentMaster[0].sessionId = response.body()!!.sessionId
                            locationMasterBox.put(sentMaster)
                        }

                    } else {
                        // The server's "message" field is shown when the error body parses as
                        // JSON; otherwise a generic text is used.
                        val msg = runCatching { JSONObject(response.errorBody()!!.string()).getString("message") }.getOrDefault("Unable to Post Location")
                        // Messages containing that SQL text are replaced with the generic text
                        // instead of being shown.
                        if (!msg.contains("SQL Statemant "))
                            Toast.makeText(
                                context,
                                msg,
                                Toast.LENGTH_SHORT
                            ).show()
                        else Toast.makeText(
                            context,
                            "Unable to Post Location",
                            Toast.LENGTH_SHORT
                        ).show()
                        if (!stopService)
                            retry()
                    }

                    // When stopping, this runs whether or not the post succeeded.
                    if (stopService) {
                        stop()
                        context.stopService(
                            Intent(
                                context,
                                LocationUpdatesService::class.java
                            )
                        )
                    }
                }

                override fun onFailure(call: Call<TrackingResponse>, t: Throwable) {
                    Log.e("onFailure", t.localizedMessage ?: t.toString())
                    Toast.makeText(
                        context,
                        "Something went wrong...Please try later!",
                        Toast.LENGTH_SHORT
                    )
                        .show()

                    // A network-level failure follows the same split: retry for read() sends, shut
                    // down for sendAllData() sends.
                    if (!stopService)
                        retry()
                    else {
                        stop()
                        context.stopService(
                            Intent(
                                context,
                                LocationUpdatesService::class.java
                            )
                        )
                    }
                }
            })

        } catch (e: java.lang.Exception) {
            // Errors thrown while building the client or the call are only logged, with no retry.
            Log.d(TAG, "error Exception: $e")
            e.printStackTrace()
        }

    }

    /**
     * The retry checks the connection only when it fires, 30000 ms later, and stop() cancels it if
     * it is still pending.
     */
    private fun retry() {
        handler.postDelayed({
            if (isOnline) read()
        }, RETRY_DELAY.toLong())
    }

    companion object {
        private const val WAKE_LOCK_TIMEOUT = 2 * 60 * 1000
        private const val RETRY_DELAY = 30 * 1000
        private const val TAG = "TrackingController"
    }

}
