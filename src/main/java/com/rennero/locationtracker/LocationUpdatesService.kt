/*
 * Runs location tracking as an Android service. onCreate wires up a fused location client, a
 * callback that feeds onNewLocation, a notification channel and ObjectBox boxes for LocationMaster
 * and LocationDetails. requestLocationUpdates starts the service, closes a session still marked
 * open and registers the callback. Each fix then either extends the last LocationMaster whose
 * endDateTime is "0" or stores a new one carrying a SessionStart event, and every fix is broadcast
 * locally and posted to LocationTrackingCallBackClass. removeLocationUpdates closes the open
 * session with a SessionStop event, unregisters the callback and resets the shared Common
 * counters, while binding and unbinding move the service out of and into the foreground.
 */
package com.rennero.locationtracker

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.location.Location
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.rennero.locationtracker.Utils.covertToInteger
import com.rennero.locationtracker.Utils.currentDatetime
import com.rennero.locationtracker.Utils.getLocationText
import com.rennero.locationtracker.Utils.requestingLocationUpdates
import com.rennero.locationtracker.Utils.setRequestingLocationUpdates
import com.rennero.locationtracker.common.Common
import com.rennero.locationtracker.common.Common.STOP_THE_RECURSION_FOR_TEXTVIEW
import com.rennero.locationtracker.common.Common.isNetworkAvailable
import com.rennero.locationtracker.common.Common.isStillInSamePlace
import com.rennero.locationtracker.common.Common.previous_latitude
import com.rennero.locationtracker.common.Common.previous_longitude
import com.rennero.locationtracker.common.Common.textDistanceTimeTravled
import com.rennero.locationtracker.common.Common.textDistanceTravled
import com.rennero.locationtracker.common.Common.textStartTime
import com.rennero.locationtracker.common.Common.totalDistance
import com.rennero.locationtracker.entity.Event
import com.rennero.locationtracker.entity.LocationDataRequest
import com.rennero.locationtracker.entity.LocationDetails
import com.rennero.locationtracker.entity.LocationMaster
import com.rennero.locationtracker.model.LocationModelDataFromBroadCost
import com.rennero.locationtracker.viewModel.BaseScheduler
import com.rennero.locationtracker.viewModel.interFace.UpdateTextViewInActivity
import com.rennero.locationtracker.viewModel.interFace.UpdateTextViews
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Task
import com.google.gson.Gson

import io.objectbox.Box
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

import kotlin.math.roundToInt

/**
 * The optional constructor argument is copied into updateTextViews by init; when the service is
 * created with no argument, both stay null.
 */
class LocationUpdatesService(var updateTextView: UpdateTextViewInActivity?=null): Service(), BaseScheduler, UpdateTextViews {
    private val mBinder: IBinder = LocalBinder()
    /**
     * Set by onConfigurationChanged and cleared on bind and rebind; onUnbind reads it so that a
     * client detaching only because of a configuration change does not push the service into the
     * foreground.
     */
    private var mChangingConfiguration = false
    private var mNotificationManager: NotificationManager? = null
    private var mLocationRequest: LocationRequest? = null
    private var mFusedLocationClient: FusedLocationProviderClient? = null
    private var mLocationCallback: LocationCallback? = null
    private var mServiceHandler: Handler? = null
    /**
     * Most recent fix: seeded asynchronously by getLastLocation and replaced at the end of every
     * onNewLocation call. onNewLocation subtracts its time from the new fix's time with !!, so it
     * must be non-null once a session is open.
     */
    private var mLocation: Location? = null
    var lastLocation: Location? = null
    private var trackingController: TrackingController? = null
    var lastLocationDirection = ""
    var updateTextViews : UpdateTextViewInActivity? = null
    /**
     * Start time of the current session, taken from the open LocationMaster or set to now when a
     * session opens; it is sent in the broadcast and the callback model.
     */
    var startDatetime : String = ""
    /**
     * Assigned at the end of onCreate; onNewLocation reads the outlet, salesman and skew codes
     * from it when it opens a new session.
     */
    lateinit var preferenceService : PreferenceService
    init {
        updateTextView?.let {
            updateTextViews = it
        }
    }

    lateinit var locationTrackingCallBackClass : LocationTrackingCallBackClass

    /**
     * Opened in onCreate from the shared box store. The current session is always the last element
     * of all, and it counts as open while its endDateTime is the string "0".
     */
    var locationMasterBox: Box<LocationMaster>? = null
    var locationDetailsBox: Box<LocationDetails>? = null

    /**
     * Order matters here: the callback and request must exist before requestLocation passes them
     * with !!, and the boxes and preferenceService must exist before the first fix reaches
     * onNewLocation.
     */
    override fun onCreate() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        locationTrackingCallBackClass = LocationTrackingCallBackClass(this)
        mLocationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                super.onLocationResult(locationResult)
                // A result without a lastLocation returns from the callback before processing or
                // logging.
                onNewLocation(locationResult.lastLocation ?: return)
                Log.e(TAG, "onLocationResult: "+locationResult.lastLocation)
            }
        }
        createLocationRequest()
        // Completes later; until the task succeeds, mLocation stays null.
        getLastLocation()
        // This handler thread is only cleared and quit in onDestroy; location callbacks run on the
        // looper passed in requestLocation, not on this one.
        val handlerThread = HandlerThread(TAG)
        handlerThread.start()
        mServiceHandler = Handler(handlerThread.looper)
        mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26; the channel id must match the CHANNEL_ID
        // the notification builder uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: CharSequence = "GoTracker"
            val mChannel = NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager!!.createNotificationChannel(mChannel)
        }
        locationMasterBox =  LocationTrackerBox.boxStore.boxFor(LocationMaster::class.java)
        locationDetailsBox = LocationTrackerBox.boxStore.boxFor(LocationDetails::class.java)
        trackingController = TrackingController(this, this,this)
        preferenceService = PreferenceService(this)
    }

    /**
     * There are two start paths. The notification's content intent sets
     * EXTRA_STARTED_FROM_NOTIFICATION and stops tracking entirely; any other start runs
     * trackingController.start, and only a background start also goes foreground and re-requests
     * updates.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.i(TAG, "Service started")
        // A null intent, as delivered on a sticky restart, reads as false here and as false for
        // the background flag too, so only trackingController.start runs.
        val startedFromNotification = intent?.getBooleanExtra(EXTRA_STARTED_FROM_NOTIFICATION,
                false) == true
        if (startedFromNotification) {
            removeLocationUpdates()
            stopSelf()
            trackingController?.stop()

        }else{
            if (intent?.getBooleanExtra(EXTRA_STARTED_FROM_BACKGROUND, false) == true) {
                // startForeground has to follow startForegroundService promptly, which
                // requestLocationUpdates uses for background starts on O and later. The next call
                // uses the defaults, so it sends a plain start with the background flag false;
                // that second onStartCommand skips this branch, which ends the cycle.
                startForeground(NOTIFICATION_ID, notification)
                requestLocationUpdates()
            }
            trackingController?.start()
        }
        // The system may recreate the service after killing it and pass a null intent, which is
        // handled above.
        return START_STICKY
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mChangingConfiguration = true
    }

    /**
     * A bound client drops the service out of the foreground and removes its notification, clears
     * the configuration flag and resets the shared STOP_THE_RECURSION_FOR_TEXTVIEW flag that
     * onUnbind sets.
     */
    override fun onBind(intent: Intent): IBinder {
        Log.i(TAG, "in onBind()")
        stopForeground(true)
        mChangingConfiguration = false
        STOP_THE_RECURSION_FOR_TEXTVIEW =false
        return mBinder
    }

    /**
     * Reached on later binds because onUnbind returns true; it repeats onBind's resets.
     */
    override fun onRebind(intent: Intent) {
        Log.i(TAG, "in onRebind()")
        stopForeground(true)
        mChangingConfiguration = false
        STOP_THE_RECURSION_FOR_TEXTVIEW =false
        super.onRebind(intent)
    }

    /**
     * Goes foreground only when the last client leaves for a reason other than a configuration
     * change and the stored requesting flag is true. For example, a rotation sets
     * mChangingConfiguration, so the unbind that follows leaves the service in the background.
     */
    override fun onUnbind(intent: Intent): Boolean {
        Log.i(TAG, "Last client unbound from service")
        if (!mChangingConfiguration && requestingLocationUpdates(this)) {
            Log.i(TAG, "Starting foreground service")
            startForeground(NOTIFICATION_ID, notification)
            STOP_THE_RECURSION_FOR_TEXTVIEW =true
        }
        return true
    }

    /**
     * Clears the handler's queue and quits its looper; unregistering location updates and closing
     * the session are done by removeLocationUpdates.
     */
    override fun onDestroy() {
        mServiceHandler?.removeCallbacksAndMessages(null)
        mServiceHandler?.looper?.quit()
        Log.e(TAG, "Service destroyed "+ requestingLocationUpdates(this))

    }

    /**
     * ctx defaults to this service, and a null ctx returns before anything happens. The requesting
     * flag is saved first so onUnbind can see it. The service is then started, as a foreground
     * service when the request comes from the background on O and later. Any open session is
     * closed next, and the callback is registered last.
     */
    fun requestLocationUpdates(ctx: Context? = this, isCallFromBackground:Boolean = false) {
        Log.i(TAG, "Requesting location updates")
        if(ctx == null) {
            Log.e(TAG, "Requesting location updates ctx null")
            return
        }
        setRequestingLocationUpdates(ctx, true)
        val intent = Intent(ctx.applicationContext, LocationUpdatesService::class.java)
            .putExtra(EXTRA_STARTED_FROM_BACKGROUND, isCallFromBackground)
        if (isCallFromBackground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ctx.startForegroundService(intent)
        } else {
            ctx.startService(intent)
        }
        // A session still marked open with endDateTime "0" is handed to closeExistingSession
        // before updates are registered.
        if (checkSessionExists()) {
            closeExistingSession()
        }
        requestLocation(ctx)
    }

    /**
     * Updates are delivered on the calling thread's looper, so the caller needs one because of the
     * !!. Without location permission, the SecurityException is caught and the stored requesting
     * flag is rolled back to false.
     */
    private fun requestLocation(ctx: Context) {
        try {
            mFusedLocationClient?.requestLocationUpdates(mLocationRequest!!,
                    mLocationCallback!!,
                    Looper.myLooper()!!)
        } catch (unlikely: SecurityException) {
            setRequestingLocationUpdates(ctx, false)
            Log.e(TAG, "Lost location permission. Could not createSessionRequest updates. $unlikely")
        }
    }

    /**
     * Stores back whatever closeExistingSessionData returns for the last master and writes nothing
     * when that is null. last() throws on an empty list, so callers check with checkSessionExists
     * first.
     */
    private fun closeExistingSession() {
        val locationMaster = locationMasterBox?.all?.last()
       locationMaster?.let {
           closeExistingSessionData(it)?.let { closedMaster ->
               locationMasterBox?.put(closedMaster)
           }
       }

    }

    /**
     * A null or empty box means there is no session. Otherwise a last master with endDateTime "0"
     * returns true, and one holding a real timestamp returns false.
     */
    private fun checkSessionExists(): Boolean {
        if(locationMasterBox?.all.isNullOrEmpty()) return false
        val locationMaster = locationMasterBox?.all?.last()
        return locationMaster?.endDateTime == "0"
    }

    /**
     * If a session is open, it is closed by stamping endDateTime with now and copying the current
     * position into the end fields (defaulting to "0.0"). A LocationDetails is appended whose JSON
     * holds a SessionStop event with id 2 plus the final distance and position. Updates are then
     * unregistered, the flag is cleared, the Common counters are zeroed, and the controller is
     * asked to send everything.
     */
    fun removeLocationUpdates() {
        Log.i(TAG, "Removing location updates")
        try {
            var locationMaster : LocationMaster? = null
            if(!locationMasterBox?.all.isNullOrEmpty() && locationMasterBox?.all!!.size > 0) {
                if(locationMasterBox?.all?.last()?.endDateTime == "0" ) {
                    locationMaster  = locationMasterBox?.all?.last()
                    locationMaster?.endDateTime = currentDatetime()
                    locationMaster?.endLatitude = locationMaster?.currentLatitude?:"0.0"
                    locationMaster?.endLongitude = locationMaster?.currentLongitude?:"0.0"
                    val locationDetails = LocationDetails()
                    val locationDetailsRequest = LocationDataRequest.LocationDetails()
                    val event = Event(2,"SessionStop","Session ended at "+currentDatetime())
                    locationDetailsRequest.event.add(event)
                    locationDetailsRequest.dateTime = currentDatetime()
                    locationDetailsRequest.distance = locationMaster?.distance?:0.0
                    locationDetailsRequest.latitude = locationMaster?.currentLatitude?:"0.0"
                    locationDetailsRequest.longitude = locationMaster?.currentLongitude?:"0.0"
                    val locationDetailsJson: String = Gson().toJson(locationDetailsRequest)
                    locationDetails.locationData = locationDetailsJson
                    locationMaster?.locationDetails?.add(locationDetails)
                    locationMasterBox?.put(locationMaster)
                }
            }

            // mLocationCallback!! throws if onCreate has not run. Any exception other than a
            // SecurityException is only logged, and the resets after the failing line are skipped.
            mFusedLocationClient?.removeLocationUpdates(mLocationCallback!!)
            setRequestingLocationUpdates(this, false)
            textDistanceTravled =0f
            textDistanceTimeTravled = ""
            textStartTime = ""
            isStillInSamePlace = false
            totalDistance = 0.0
            previous_latitude = ""
            previous_longitude= ""
            trackingController!!.sendAllData()
        } catch (unlikely: SecurityException) {
            setRequestingLocationUpdates(this, false)
            Log.e(TAG, "Lost location permission. Could not remove updates. $unlikely")
        }catch (e:Exception){
            Log.e(TAG, "Exception. ${e.localizedMessage}")
        }

    }

    /**
     * Built fresh on every read. Tapping it starts this service with
     * EXTRA_STARTED_FROM_NOTIFICATION, which onStartCommand treats as a stop request.
     * FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent, and FLAG_IMMUTABLE
     * supplies the mutability flag that Android 12 and later demand.
     */
    val notification: Notification
        get() {
            val intent = Intent(this, LocationUpdatesService::class.java)
            val text: CharSequence = getLocationText(mLocation)
            intent.putExtra(EXTRA_STARTED_FROM_NOTIFICATION, true)
            val builder: NotificationCompat.Builder = NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentText("GoTracker Running")
                    .setContentIntent(PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
                    .setOngoing(true)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setSmallIcon(R.drawable.ic_logo)
                    .setTicker(text)
                    .setWhen(System.currentTimeMillis())
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
               builder.setChannelId(CHANNEL_ID)
            }
            return builder.build()
        }

    /**
     * Only a successful task with a non-null result updates mLocation; otherwise the field keeps
     * its value and a warning is logged. A missing permission surfaces as the caught
     * SecurityException.
     */
    private fun getLastLocation() {

        try {
            mFusedLocationClient?.lastLocation
                    ?.addOnCompleteListener { task: Task<Location?> ->
                        if (task.isSuccessful && task.result != null) {
                            mLocation = task.result
                        } else {
                            Log.w(TAG, "Failed to get location.")
                        }
                    }
        } catch (unlikely: SecurityException) {
            Log.e(TAG, "Lost location permission.$unlikely")
        }
    }

    /**
     * If the last master is open, the fix extends it; otherwise a new master holding one
     * SessionStart detail is stored. In both cases mLocation becomes this fix and the summary is
     * broadcast locally and posted to locationTrackingCallBackClass.
     */
    private fun onNewLocation(location: Location) {
        Log.i(TAG, "New location: " + location.latitude + "," + location.longitude)
        var distanceTravelTime:Long = 0
        val existingLocationMaster = locationMasterBox?.all
        var speed = getSpeed((location.speed))
        Log.d(TAG, "bike speed: $speed")
        if(!existingLocationMaster.isNullOrEmpty() && existingLocationMaster.size > 0 && existingLocationMaster.last()?.endDateTime=="0"){
            val  existingLocationMasterLast = locationMasterBox?.all?.last()
            Log.e(TAG, "Total Distance: "+existingLocationMasterLast?.distance)
            var distance = Utils.getDistance(previous_latitude.toDouble(),previous_longitude.toDouble(),location.latitude,location.longitude);
            Log.d(TAG, "Initial Distance::$distance")
            Log.e("previous location",previous_latitude+" ---> "+previous_longitude)
            // Whole seconds since the previous fix, from Location.time in milliseconds. For
            // example, 1,030,000 − 1,000,000 = 30,000 ms gives 30, and any fraction of a second is
            // dropped by integer division.
            distanceTravelTime = (location.time - mLocation!!.time) / 1000

            // The distance is multiplied by 1000 and compared with 50: 0.03 gives 30 and counts as
            // the same place, while 0.08 gives 80 and does not.
            isStillInSamePlace =  ((distance * 1000)<50.0)
            previous_latitude = location.latitude.toString()
            previous_longitude = location.longitude.toString()
            Log.e(TAG,"After checking condition Distance: "+existingLocationMasterLast?.distance+" ---> "+distance+" ---> "+isStillInSamePlace)
            // The stored session distance plus this step; it is kept in Common.totalDistance and
            // also written into the master.
            totalDistance = ((existingLocationMasterLast!!.distance) + (distance))

            startDatetime = existingLocationMasterLast?.startDateTime!!
            // Use this last total distance for Intent value
            existingLocationMasterLast?.distance = totalDistance
            existingLocationMasterLast?.currentLatitude = location.latitude.toString()
            existingLocationMasterLast?.currentLongitude = location.longitude.toString()
            existingLocationMasterLast?.trackTime = currentDatetime()
            // A bearing of exactly 0 is stored as an empty string, and any other bearing as its
            // decimal text.
            existingLocationMasterLast?.direction = if(location.bearing == 0F) "" else location.bearing.toString()
            existingLocationMasterLast?.chargePercentage = Common.getBatteryPercentage(this)
            existingLocationMasterLast?.speed = speed.toString()
            existingLocationMasterLast?.isInSamePlace = false
            // The master is only written when the fix is outside the threshold. The previous
            // coordinates and totalDistance have already been updated either way.
            if (!isStillInSamePlace ) {
                locationMasterBox?.put(existingLocationMasterLast!!)
            }
        }else{
            var skewCode = preferenceService.skewCode
            val latitude : String = location.latitude.toString()
            val longitude : String = location.longitude.toString()
            var outLetId : String = preferenceService.outletId
            var date : String = Utils.currentDate()
            val outLet = preferenceService.outletId
            var empId : String = preferenceService.salesManId
            var startTime: String = Utils.currentDatetime()
            var detailsLatitude : String = location.latitude.toString()
            var detailsLongitude : String = location.longitude.toString()
            var trackTime : String = Utils.currentDatetime()
            var direction : String = if(location.bearing == 0F) "" else location.bearing.toString()

            // Arguments are positional in LocationMaster's constructor order. This fix supplies
            // both the start position and the current position.
            val locationMaster = LocationMaster(0,"0",outLetId,date,0.0,"0","0","0",outLet,empId,skewCode,startTime,detailsLatitude,detailsLongitude,latitude,longitude,trackTime,direction)
           startDatetime = currentDatetime()
            val locationDetails = LocationDetails()
            val locationDetailsRequest = LocationDataRequest.LocationDetails()
            val event = Event(1,"SessionStart","Session started at "+currentDatetime())
            locationDetailsRequest.event.add(event)
            locationDetailsRequest.dateTime = startDatetime
            // Records the current Common.totalDistance, which removeLocationUpdates sets to 0.0.
            locationDetailsRequest.distance = totalDistance
            locationDetailsRequest.latitude = location.latitude.toString()
            locationDetailsRequest.longitude = location.longitude.toString()
            // Unlike the master's direction, the raw bearing text is stored here, so a bearing of
            // 0 appears as "0.0".
            locationDetailsRequest.direction= location.bearing.toString()
            locationDetailsRequest.chargePercentage = Common.getBatteryPercentage(this)
            locationDetailsRequest.speed = speed.toString()
            locationDetailsRequest.isInSamePlace = false
            val locationDetailsJson: String = Gson().toJson(locationDetailsRequest)
            locationDetails.locationData = locationDetailsJson
            locationMaster.locationDetails.add(locationDetails)
            locationMasterBox?.put(locationMaster)
            // Distance for the new session is measured from this fix onward.
            isStillInSamePlace = false
            previous_latitude = location.latitude.toString()
            previous_longitude = location.longitude.toString()
        }
        // Stored after both branches so the next fix's elapsed time is measured from this one.
        mLocation = location

        // Notify anyone listening for broadcasts about the new location.
        val intent = Intent(ACTION_BROADCAST)
        intent.putExtra(EXTRA_LOCATION, location)
        // Every extra except the Location is a string: elapsed seconds, formatted total distance
        // and session start time. Network availability goes only into the callback model below.
        intent.putExtra(EXTRA_TIME, distanceTravelTime.toString())
        intent.putExtra(EXTRA_DISTANCE, formatDistance(totalDistance).toString())
        intent.putExtra(EXTRA_STARTTIME, startDatetime)



        locationTrackingCallBackClass.postDataValue(LocationModelDataFromBroadCost(startDatetime, formatDistance(totalDistance).toString(), distanceTravelTime.toString(),isNetworkAvailable(this)))


        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)

    }

    /**
     * Location.speed is in metres per second, and this converts it to km/h and rounds: 5.0 × 3.6 =
     * 18.0 gives 18. The return type is Any, so callers use the result only through toString.
     */
    private fun getSpeed(speed: Float): Any {
        return if (speed.toString().isEmpty()) speed else  (speed * 3.6).roundToInt()
    }


    /**
     * Both coordinates are passed through covertToInteger. The result is true when each one equals
     * its previous value or differs from it by exactly 1, and both previous strings must parse as
     * doubles.
     */
    private fun isPreviousValueSamewithOneIncrement(locationData: Location): Boolean{
        val previousLatitude = previous_latitude.toDouble().covertToInteger()
        val previousLongitude = previous_longitude.toDouble().covertToInteger()

        val latitude = locationData.latitude.covertToInteger()
        val longitude = locationData.longitude.covertToInteger()

        val isTrueLatitude = previousLatitude==latitude || ((previousLatitude == latitude+1 ) || previousLatitude == latitude-1 )
        val isTrueLongitude = previousLongitude==longitude || ((previousLongitude == longitude+1 ) || previousLongitude == longitude-1 )
        return  isTrueLatitude && isTrueLongitude
    }

    private fun isSameDistance(locationData: Location): Boolean{
    // Uses exact double equality on both coordinates, so any difference at all gives false.
    return previous_latitude.toDouble() ==locationData.latitude && previous_longitude.toDouble() ==locationData.longitude
    }

    /**
     * Asks for high-accuracy fixes about every 30 s and accepts them as often as every 20 s when
     * they are available sooner.
     */
    private fun createLocationRequest() {
        mLocationRequest = LocationRequest()
        mLocationRequest?.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS)
        mLocationRequest?.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS)
        mLocationRequest?.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
    }

    /**
     * Matches running services by this class's name and reports whether the match is in the
     * foreground; on Android O and later, getRunningServices lists only the caller's own services.
     */
    fun serviceIsRunningInForeground(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (javaClass.name == service.service.className) {
                if (service.foreground) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Lets a bound client in the same process reach the instance directly, for example to call
     * requestLocationUpdates or removeLocationUpdates.
     */
    inner class LocalBinder : Binder() {
        fun getService(): LocationUpdatesService {
            return this@LocationUpdatesService
        }
    }

    override fun io(): Scheduler {
        return Schedulers.io()
    }

    override fun ui(): Scheduler {
        // Hands out a new thread for each use rather than a main-thread scheduler.
        return Schedulers.newThread()
    }

    /**
     * Left empty, so text-view updates passed to the service have no effect.
     */
    override fun updateTextView(locationMaster: LocationMaster) {
    }

    companion object {
        val TAG =LocationUpdatesService::class.java.simpleName
        private const val PACKAGE_NAME = "com.rennero.locationtracker.LocationUpdatesService"
        private const val CHANNEL_ID = "channel_01"
        /**
         * Sent through LocalBroadcastManager, so only receivers registered in this app process get
         * it; the PACKAGE_NAME prefix keeps the keys distinct.
         */
        const val ACTION_BROADCAST = "$PACKAGE_NAME.broadcast"
        const val EXTRA_LOCATION = "$PACKAGE_NAME.location"
        const val EXTRA_ONLINE = "$PACKAGE_NAME.isOnline"
        const val EXTRA_DISTANCE = "$PACKAGE_NAME.distanceTravel"
        const val EXTRA_TIME = "$PACKAGE_NAME.distanceTravelTime"
        const val EXTRA_STARTTIME = "$PACKAGE_NAME.datetime"
        const val EXTRA_STARTED_FROM_NOTIFICATION = "$PACKAGE_NAME.started_from_notification"
        const val EXTRA_STARTED_FROM_BACKGROUND = "$PACKAGE_NAME.started_from_background"
        private const val UPDATE_INTERVAL_IN_MILLISECONDS: Long = 30000
        private const val FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS: Long = 20000
        /**
         * Shared by both startForeground calls, so each call targets the same notification.
         */
        private const val NOTIFICATION_ID = 12345678
    }

}
