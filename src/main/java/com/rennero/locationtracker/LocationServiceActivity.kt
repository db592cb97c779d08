/*
 * Runs a location-tracking screen that lets the user start and stop a bound LocationUpdatesService
 * once fine-location permission, device location and a server auth check all pass. Request values
 * arrive as a serialized RequestParam extra, or through the companion helpers for callers that
 * never open the screen. They are copied into the shared preferenceService and into Common, then
 * encoded as Base64 credentials for a Retrofit login call. A successful reply stores a derived
 * token in Common.x_auth_token and sets the companion flag isAuthTokenValid. The screen path then
 * asks the bound service for updates, while the companion path reports through
 * UpdateTextViewInActivity.startTheService; service broadcasts come back through MyReceiver, which
 * refreshes the time and distance views and mirrors them into Common.
 */
package com.rennero.locationtracker

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.PowerManager
import android.provider.Settings
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import com.rennero.locationtracker.common.Common
import com.rennero.locationtracker.databinding.ActivityLocationBinding
import com.rennero.locationtracker.entity.LocationDetails
import com.rennero.locationtracker.entity.LocationMaster
import com.rennero.locationtracker.entity.RequestParam
import com.rennero.locationtracker.model.LocationModelDataFromBroadCost
import com.rennero.locationtracker.receiver.NetworkManager
import com.rennero.locationtracker.viewModel.interFace.UpdateTextViewInActivity
import com.rennero.locationtracker.viewModel.locationTrackingAuth.APICAll
import com.rennero.locationtracker.viewModel.modelForLocationTracking.AuthTokenResponseFromServer
import com.rennero.locationtracker.viewModel.modelForLocationTracking.AuthTokenSendValues
import com.google.android.material.snackbar.Snackbar
import io.objectbox.Box
import io.reactivex.disposables.Disposable
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * When the system creates the activity, both constructor arguments take their null defaults. The
 * arguments only carry values when code builds an instance directly to call
 * startLocationTrackingService.
 */
class LocationServiceActivity(var context: Context? = null, var updateTextViewInActivitys: UpdateTextViewInActivity? = null) : Activity(), SharedPreferences.OnSharedPreferenceChangeListener,
    UpdateTextViewInActivity, NetworkManager.NetworkHandler {
    val locationMasterBox: Box<LocationMaster> = LocationTrackerBox.boxStore.boxFor(LocationMaster::class.java)

    val locationDetailsBox: Box<LocationDetails> = LocationTrackerBox.boxStore.boxFor(LocationDetails::class.java)
    /**
     * validatePermission walks Utils.permissionListArray and writes each status through this list
     * at the same index, so the two must list their entries in the same order. The second loop
     * then reads index 0 as GPS, 1 as location, 2 as battery and 3 as auto start.
     */
    val permissions = Utils.permissionListArray
    /**
     * Compared in lower case against Utils.autoStartMobileList to decide the auto-start status.
     */
    val manufacturer = Build.MANUFACTURER
    /**
     * Fills the companion mService, which every instance and the companion helpers share. The
     * service arrives asynchronously after bindService, so mService can still be null right after
     * onStart.
     */
    private val mServiceConnection: ServiceConnection = object : ServiceConnection {

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            val binder = service as LocationUpdatesService.LocalBinder
            mService = binder.getService()
            mBound = true
        }

        override fun onServiceDisconnected(name: ComponentName) {
            mService = null
            mBound = false
        }
    }

    var mContext: Context? = context

    /**
     * Runs on every construction, so a system-created instance resets the shared companion
     * listener to null.
     */
    init {
        updateTextViewInActivity = updateTextViewInActivitys
    }

    lateinit var layoutRootforOthers: RelativeLayout
    var disposable: Disposable? = null
    var alertDialog: AlertDialog? = null
    lateinit var activityLocationBinding: ActivityLocationBinding
    /**
     * Each *SwitchNormal flag is true when validatePermission has set its switch to checked. The
     * next checked event on that switch is then consumed by clearing the flag, instead of opening
     * a permission or settings prompt.
     */
    var gpsSwitchNormal = false
    var locationSwitchNormal = false
    var batterySwitchNormal = false
    var autoStartSwitchNormal = false
    /**
     * Latest state from onNetworkUpdate, passed along with every broadcast model that MyReceiver
     * forwards.
     */
    var isOnlines = false
    /**
     * Only one callback is kept; a later call replaces the earlier one. MyReceiver invokes it once
     * per broadcast from the service.
     */
    fun setAddNumberListener(function: (data: LocationModelDataFromBroadCost) -> Unit) {
        this.getLocationUpdates = function
    }

    private var getLocationUpdates: ((data: LocationModelDataFromBroadCost) -> Unit)? = null

    /**
     * Previous network state, kept so onNetworkUpdate can detect an offline-to-online change.
     */
    private var isOnline = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityLocationBinding = DataBindingUtil.setContentView(this, R.layout.activity_location)
        window?.statusBarColor = ContextCompat.getColor(this, R.color.colorzakyablack)
        myReceiver = MyReceiver()
        networkManager = NetworkManager(this@LocationServiceActivity, this@LocationServiceActivity)
        // Assigns the companion preferenceService that the skew-code check below and all the auth
        // requests read, so it must happen before any of them.
        preferenceService = PreferenceService(this)
        layoutRootforOthers = findViewById(R.id.layoutRoot)


        // The extra is optional. Without it, values stored by an earlier launch stay in effect.
        // Null fields are stored as empty strings.
        if (intent.hasExtra(EXTRAS_REQUEST_PARAM)) {
            with(intent.getSerializableExtra(EXTRAS_REQUEST_PARAM) as RequestParam) {
                // Store the extras into Preference;
                preferenceService.salesManId = salesManId ?: ""
                preferenceService.skewCode = skewCode ?: ""
                preferenceService.outletId = outletCustomerID ?: ""
                preferenceService.packageName = packageName ?: ""
                preferenceService.locationTrackerUrl = locationTrackerUrl ?: ""
                preferenceService.authToken = locationTrackerAuthToken ?: ""
                // Mirrored into Common so code outside this activity reads the same debug flag,
                // token and URL.
                Common.isDebug = buildConfigModel
                Common.x_auth_token_from_intent = preferenceService.authToken
                Common.location_tracking_url = preferenceService.locationTrackerUrl

            }
        }
        activityLocationBinding.showSearchBox = false
        // Runs before the switch listeners are attached, so setting the switches here never
        // triggers a prompt.
        validatePermission()

        // An exact skew code of "520" swaps in the alternate back icon and button colours. Any
        // other value, including empty, keeps only the default back icon.
        if (preferenceService.skewCode == "520") {
            activityLocationBinding.onbackPressedIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_sell_quick_arrow))
            activityLocationBinding.btnStart.setBackgroundColor(ContextCompat.getColor(this, R.color.sellQuickColor))
            activityLocationBinding.btnStop.setBackgroundColor(ContextCompat.getColor(this, R.color.sellQuickColor))
            activityLocationBinding.btnStop.setTextColor(ContextCompat.getColor(this, R.color.white))
            activityLocationBinding.btnStart.setTextColor(ContextCompat.getColor(this, R.color.white))
        } else {
            activityLocationBinding.onbackPressedIcon.setImageResource(R.drawable.ic_backing_arrow_zakya)
        }
        activityLocationBinding.onbackPressedIcon.visibility = View.VISIBLE


        // Ask for the permission again if updates were requested without it.
        if (Utils.requestingLocationUpdates(this) && !checkPermissions()) {
            requestPermissions()

        }

        // Back icon
        activityLocationBinding.onbackPressedIcon.setOnClickListener {
            onBackIconPressed(it)
        }

        //Action for show drop down
        activityLocationBinding.topLayoutForPermission.setOnClickListener {
            // Flips the bound showSearchBox flag. The arrow icon is then picked from
            // bottomLayout's visibility at that moment: visible shows the drop-down icon, anything
            // else shows the up arrow.
            activityLocationBinding.showSearchBox = !activityLocationBinding.showSearchBox
            if (activityLocationBinding.bottomLayout.visibility == View.VISIBLE) {
                activityLocationBinding.dropIcon.setImageResource(R.drawable.ic_drop_down_zakya)
            } else {
                activityLocationBinding.dropIcon.setImageResource(R.drawable.ic_uparrow_zakya)
            }
        }


        //        gpsSwitch Button
        activityLocationBinding.gpsSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                if (gpsSwitchNormal) {
                    gpsSwitchNormal = false
                } else {
                    requestPermissions()
                }
            }

        }

//        location switch
        activityLocationBinding.locationSwitchBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                if (locationSwitchNormal) {
                    locationSwitchNormal = false
                } else {
                    requestPermissions()
                }
            }

        }

//        battery switch
        activityLocationBinding.batterySwitchBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                if (batterySwitchNormal) {
                    batterySwitchNormal = false
                } else {
                    // Opens the battery-optimization settings only while the app is not yet
                    // exempt.
                    checkBattery()
                }
            }
        }
        // Checking this switch only clears the flag; no settings screen is opened for auto start.
        activityLocationBinding.autoStartSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                if (autoStartSwitchNormal) {
                    autoStartSwitchNormal = false
                }
            }
        }

    }

    /**
     * Goes through onBackPressed so the icon returns the same "status" result as the system back
     * key.
     */
    private fun onBackIconPressed(it: View) {


        onBackPressed()
    }


    /**
     * The first pass computes a live status for each entry from its action; an unknown action is
     * treated as false. The second pass copies those statuses onto the four switches by position.
     */
    private fun validatePermission() {
        Utils.permissionListArray.forEachIndexed { index, permissionList ->
            run {
                when (permissionList.action) {

                    Manifest.permission.ACCESS_FINE_LOCATION -> permissions[index].status =
                        checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)

                    Utils.BATTERY_OPTIMIZATION_STATUS -> permissions[index].status = isIgnoringBatteryOptimizations()

                    Utils.GPS_STATUS -> permissions[index].status = checkIfLocationIsEnabled(this)

                    Utils.AUTO_START_STATUS -> {
                        // The manufacturer is lower-cased with the English locale so matching does
                        // not depend on the device language. The status is true only when that
                        // exact string is in the list.
                        permissions[index].status = Utils.autoStartMobileList.indexOf(manufacturer.toLowerCase(Locale.ENGLISH)) != -1
                    }
                    else -> {
                        permissions[index].status = false
                    }
                }
            }
        }

        with(activityLocationBinding) {
            // Maps entries by index, not by action, so entries beyond index 3 have no switch and
            // are skipped.
            permissions.forEachIndexed { index, permissionList ->
                run {
                    when (index) {
                        //GPS_STATUS
                        0 -> {
                            makeCheckBox( gpsSwitch,permissionList.status)
                            gpsSwitchNormal = permissionList.status
                        }

                        //here Location
                        1 -> {
                            makeCheckBox( locationSwitchBox,permissionList.status)
                            locationSwitchNormal = permissionList.status
                        }

                        // BATTERY_OPTIMIZATION_STATUS
                        2 -> {
                            makeCheckBox(batterySwitchBox,permissionList.status)
                            batterySwitchNormal = permissionList.status
                        }

                        // AUTO_START_STATUS
                        3 -> {
                            makeCheckBox( autoStartSwitch,permissionList.status)
                            autoStartSwitchNormal = permissionList.status

                        }

                    }
                }
            }


        }

    }

    /**
     * Assigning isChecked fires the switch's change listener only if the value actually changes
     * and a listener is already attached.
     */
    private fun makeCheckBox(switchView: Switch, status: Boolean) {
        switchView.isChecked = status
    }

    override fun updateTextView(locationMaster: LocationMaster) {
    }


    /**
     * Entry point for callers that track without opening the screen. It requires an instance built
     * with a non-null listener, because the !! throws otherwise. Invalid parameters report false
     * at once, and valid ones start the asynchronous server check.
     */
    fun startLocationTrackingService(context: Context, requestParam: RequestParam, className: String) {
        if (validateParam(requestParam)) {
            // preferenceService must exist before intializeParmater writes into it.
            preferenceService = PreferenceService(context)

            intializeParmater(context, requestParam)
            isAuthTokenValied(context, updateTextViewInActivitys!!)

        } else {
            updateTextViewInActivitys?.startTheService(false)
        }
    }


    override fun onStart() {
        super.onStart()
        with(activityLocationBinding) {

            // The !! holds because onCreate always creates networkManager before onStart.
            isOnline = networkManager?.isOnline()!!

            networkManager?.start()

            if (!checkPermissions()) {
                // Marks this as the first permission round, so the grant branch in
                // onRequestPermissionsResult can show the location-settings dialog once if
                // location is off.
                Common.isFirstTime = true
                initalPopUpDialogtoEnableLocation()
            }

            btnStart.setOnClickListener {
                if (!checkPermissions()) {
                    initalPopUpDialogtoEnableLocation()
                } else {
                    // A new server check starts only while the flag is false. getTheAuthSession
                    // resets it to false after each use, so every start tap normally runs a fresh
                    // check.
                    if (!isAuthTokenValid) {
                        if (checkIfLocationIsEnabled(this@LocationServiceActivity)) {
                            isAuthTokenValiedForotherProducts()
                        } else {
                            showGoToSettingsDialog()
                        }
                    }
                }
            }
            btnStop.setOnClickListener {
                setButtonsState(false)
                Common.locationTrackingStarted = false
                mService?.removeLocationUpdates()
            }
            // Shows the tracking section only when the preference says updates were requested and
            // the service is also running.
            setButtonsState(Utils.requestingLocationUpdates(this@LocationServiceActivity) && isMyServiceRunning(this@LocationServiceActivity, LocationUpdatesService::class.java), false)

            if (showMenusLocation) {
                txtStartDateTime.text = Common.textStartTime
                // Three decimals in the default locale, so a value of 1.23456 shows as "1.235 Km".
                txtTravelledKm.text = String.format("%.3f", Common.textDistanceTravled) + " Km"
                txtTravelledDuration.text = Utils.getTimeDiff(txtStartDateTime.text.toString().trim())

            }
            // Bind to the service.
            if (!isMyServiceRunning(this@LocationServiceActivity, LocationServiceActivity::class.java)) {
                // BIND_AUTO_CREATE creates the service if needed. mService and mBound are filled
                // later by mServiceConnection.
                bindService(Intent(this@LocationServiceActivity, LocationUpdatesService::class.java), mServiceConnection, Context.BIND_AUTO_CREATE)
            }

        }
    }


    /**
     * Called from the auth callback after a successful reply. Updates start only when location is
     * on, the token is valid and the service is already bound; with mService null nothing starts.
     * It always dismisses the loading dialog and clears the flag.
     */
    private fun getTheAuthSession() {
        val isAuthValid = isAuthTokenValid
        Log.d(TAG, "isAuthValid inide post delayed: $isAuthValid")
        if (checkIfLocationIsEnabled(this@LocationServiceActivity) && isAuthValid) {
            Log.e("onStart", isMyServiceRunning(this@LocationServiceActivity, LocationUpdatesService::class.java).toString())
            mService?.let {
                it.requestLocationUpdates()
                setButtonsState(true, true)
            }
        } else {
            // A rejected token with location on gets a support toast; every other failure opens
            // the location-settings dialog.
            if (!isAuthValid && checkIfLocationIsEnabled(this@LocationServiceActivity)) {
                Toast.makeText(this@LocationServiceActivity, getString(R.string.gofrugalsupport), Toast.LENGTH_SHORT).show()
            } else {
                showGoToSettingsDialog()
            }
        }
        alertDialog?.dismiss()
        isAuthTokenValid = false

    }

    /**
     * Builds the content of the non-cancelable loading dialog: a spinner followed by a "Loading
     * ..." label in one centred row.
     */
    private fun returnView(): View {
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(30, 30, 30, 30)
            gravity = Gravity.CENTER
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.CENTER }
        }

        val progressBar = ProgressBar(this).apply {
            isIndeterminate = true
            setPadding(0, 0, 30, 0)
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.CENTER }
        }

        val title = TextView(this).apply {
            text = "Loading ..."
            setTextColor(Color.parseColor("#000000"))
            textSize = 20f
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.CENTER }
        }

        layout.addView(progressBar)
        layout.addView(title)
        return layout
    }


    /**
     * True when the system already exempts this package from battery optimization.
     */
    private fun isIgnoringBatteryOptimizations(): Boolean {
        val powerManager = applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isIgnoringBatteryOptimizations(applicationContext.packageName)
    }

    /**
     * The opened screen is the general optimization list, not a request for this app, so the toast
     * tells the user which entry to change.
     */
    fun checkBattery() {
        if (!isIgnoringBatteryOptimizations()) {
            val applicationName = resources.getString(R.string.app_name)
            Toast.makeText(applicationContext, "Battery optimization -> All apps -> $applicationName -> Don't optimize", Toast.LENGTH_LONG)
                .show()

            val intent = Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
            startActivity(intent)

        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap. "Enable" opens the location-source
     * settings, and if no activity handles that intent, a message is shown instead.
     */
    private fun showGoToSettingsDialog() {
        Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.inflate_dialog)
            setCancelable(false)
            findViewById<TextView>(R.id.title).apply {
                text = getString(R.string.dialog_title_location_settings)
                setTextColor(ContextCompat.getColor(this@LocationServiceActivity, R.color.colorzakyablack))
            }
            findViewById<TextView>(R.id.content).apply {
                text = getString(R.string.dialog_content_location_settings)
                setTextColor(ContextCompat.getColor(this@LocationServiceActivity, R.color.colorzakyablack))
            }
            findViewById<Button>(R.id.dialogYes).apply {
                setTextColor(ContextCompat.getColor(this@LocationServiceActivity, R.color.colorRed))
                text = "Enable"
                setOnClickListener {
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    try {
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        this@LocationServiceActivity.toast("Navigate to Device Settings and enable Location feature.")
                    }
                    dismiss()
                }
            }
            findViewById<Button>(R.id.dialogCancel).setOnClickListener {
                dismiss()
            }
            show()
        }
    }


    override fun onResume() {
        super.onResume()
        // Registered here but unregistered in onStop, so preference changes are also seen while
        // the activity is paused.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this)

        // Register Receiver that receives messages from the service.
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver!!, IntentFilter(LocationUpdatesService.ACTION_BROADCAST))
    }

    override fun onPause() {
        super.onPause()
        // Saves whether the tracking section is showing, so code outside this screen can tell
        // whether tracking looked active.
        Common.locationTrackingStarted = activityLocationBinding.showMenusLocation
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver!!)
    }

    override fun onStop() {
        // unbindService does not trigger onServiceDisconnected, so mBound is cleared here by hand.
        if (mBound) {
            // Unbind from the service.
            unbindService(mServiceConnection)
            mBound = false
        }
        networkManager?.stop()
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this)
        super.onStop()
    }

    /**
     * Checks only ACCESS_FINE_LOCATION; the battery and auto-start states are not part of this
     * check.
     */
    private fun checkPermissions() =
        ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED

    /**
     * "ok" runs the permission request and "cancel" only shows a reminder. Either way the dialog
     * closes.
     */
    private fun initalPopUpDialogtoEnableLocation() {
        with(AlertDialog.Builder(this@LocationServiceActivity)) {
            setTitle("Enable Permission ...")
            setMessage("Please Enable permission to track  live location for  tracking ..")
            setPositiveButton("ok") { dialog, _ ->
                with(dialog) {
                    requestPermissions()
                    dismiss()
                }
            }
            setNegativeButton("cancel") { dialog, _ ->
                with(dialog) {
                    this@LocationServiceActivity.toast("Please Enable Permission to Track your Location")
                    dismiss()
                }
            }
            show()
        }
    }

    /**
     * The rationale flag is true after an earlier denial without "Don't ask again". In that case
     * the user sees an indefinite snackbar, the system prompt and PermissionEnableActivity.
     * Otherwise only the system prompt appears. The answer arrives in onRequestPermissionsResult
     * under REQUEST_PERMISSIONS_REQUEST_CODE.
     */
    private fun requestPermissions() {
        val shouldProvideRationale =
            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)

        with(activityLocationBinding) {
            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't click on "Don't ask again".
            if (shouldProvideRationale) {
                Log.i(TAG, "Displaying permission rationale to provide additional context.")
                Snackbar.make(layoutRoot, R.string.permission_rationale, Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok) {
                }.show()

                // Request permission
                ActivityCompat.requestPermissions(this@LocationServiceActivity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_PERMISSIONS_REQUEST_CODE)

                startActivity(Intent(this@LocationServiceActivity, PermissionEnableActivity::class.java))
            } else {
                // Request permission.
                ActivityCompat.requestPermissions(this@LocationServiceActivity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_PERMISSIONS_REQUEST_CODE)
            }
        }
    }

    /**
     * Only the result of the location request is handled, and only grantResults[0] is read,
     * because one permission was requested.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Log.i(TAG, "onRequestPermissionResult")
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            when {
                grantResults.isEmpty() ->
                    // If user interaction was interrupted, the permission request is cancelled and you
                    // receive empty arrays.
                    Log.i(TAG, "User interaction was cancelled.")

                grantResults[0] == PackageManager.PERMISSION_GRANTED -> {
                    // Branch order matters. While isFirstTime is true, the first two branches
                    // catch every case: location off shows the settings dialog and clears the
                    // flag, while location on does nothing and leaves the flag set. So the token
                    // and service branches are reached only once isFirstTime is false.
                    when {
                        !checkIfLocationIsEnabled(this) && Common.isFirstTime -> {
                            showGoToSettingsDialog()
                            Common.isFirstTime = false
                        }

                        checkIfLocationIsEnabled(this) && Common.isFirstTime -> {
                        }

                        checkIfLocationIsEnabled(this) && isAuthTokenValid -> {
                            Log.e("onStart", isMyServiceRunning(this@LocationServiceActivity, LocationUpdatesService::class.java).toString())
                            mService?.let {
                                it.requestLocationUpdates()
                                setButtonsState(true, true)
                            }
                        }

                        !isAuthTokenValid && checkIfLocationIsEnabled(this) -> Toast.makeText(this@LocationServiceActivity, getString(R.string.gofrugalsupport), Toast.LENGTH_SHORT)
                            .show()
                        else -> showGoToSettingsDialog()
                    }

                }

                else -> {
                    // Permission denied.
                    setButtonsState(false)

                    Toast.makeText(this, R.string.permission_denied_explanation, Toast.LENGTH_LONG).show()
                    val intent = Intent().apply {
                        action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        data = Uri.fromParts("package", this@LocationServiceActivity.packageName, null)
                    }
                    startActivity(intent)
                }
            }
        }
    }

    // Tracks the bound state of the service.
    private var mBound = false

    // Receives the broadcasts of the service.
    private var myReceiver: MyReceiver? = null

    // Monitors the No internet connection.
    private var networkManager: NetworkManager? = null


    override fun onDestroy() {
        super.onDestroy()
        // Saves the same state as onPause so it still holds if the activity is destroyed.
        Common.locationTrackingStarted = activityLocationBinding.showMenusLocation

    }

    /**
     * Shows a blocking loading dialog, builds a Retrofit client and sends the login call. The
     * reply is handled asynchronously, and success leads to getTheAuthSession. Every failure path
     * dismisses the dialog and leaves isAuthTokenValid false.
     */
    private fun isAuthTokenValiedForotherProducts(): Boolean {
        var isSuccess = false

        return try {
            alertDialog = AlertDialog.Builder(this).apply {
                setCancelable(false)
                setView(returnView())
            }.create()

            alertDialog?.show()
            if (alertDialog?.window != null) {
                val layoutParams = WindowManager.LayoutParams()
                layoutParams.copyFrom(alertDialog?.window?.attributes)
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                alertDialog?.window?.attributes = layoutParams
                // With FLAG_NOT_TOUCHABLE the dialog window receives no touch events; they go to
                // the window behind it.
                alertDialog?.window?.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                )
            }

            val httpLoggingInterceptor = HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BODY
            }

            val okHttpClient = OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(httpLoggingInterceptor)
                .build()

            // The logging client is attached only in debug mode; otherwise Retrofit uses its
            // default client without the 60-second read timeout.
            val retrofit = Retrofit.Builder().apply {
                addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                addConverterFactory(GsonConverterFactory.create())
                // Falls back to a fixed base URL when none is stored. Retrofit rejects a base URL
                // that does not end in "/", and that exception is caught below.
                baseUrl(if (preferenceService.locationTrackerUrl.isEmpty()) "https://location-service.example/" else preferenceService.locationTrackerUrl)
                if (Common.isDebug)
                    client(okHttpClient)
            }.build()

            val apiCall = retrofit.create(APICAll::class.java)

            // The token is split on ":" and the long form is used if any part equals
            // Common.GO_DELIVER. For example, if "abc:X" splits into "abc" and "X" and "X" equals
            // GO_DELIVER, the credentials become outletId:token:salesManId:skewCode sent through
            // getLoginInfos. Otherwise they are outletId:token sent through getLoginInfo.
            if (preferenceService.authToken.split(":").contains(Common.GO_DELIVER)) {

                // NO_WRAP keeps the Base64 text on one line with no trailing newline.
                val base64EncodedCredentials = Base64.encodeToString((preferenceService.outletId
                        + ":" + preferenceService.authToken + ":" + preferenceService.salesManId +
                        ":" + preferenceService.skewCode).toByteArray(), Base64.NO_WRAP)
                createSessionRequest = apiCall.getLoginInfos(base64EncodedCredentials, AuthTokenSendValues(androidPackageVersion = 5738, salesmanId = preferenceService.salesManId, outletId = preferenceService.outletId, skewCode = preferenceService.skewCode, productId = 2))
            } else {
                val base64EncodedCredentials = Base64.encodeToString((preferenceService.outletId + ":" + preferenceService.authToken).toByteArray(), Base64.NO_WRAP)
                createSessionRequest = apiCall.getLoginInfo(base64EncodedCredentials, AuthTokenSendValues(androidPackageVersion = 5738, salesmanId = preferenceService.salesManId, outletId = preferenceService.outletId, skewCode = preferenceService.skewCode, productId = 2))
            }

            createSessionRequest?.enqueue(object : Callback<AuthTokenResponseFromServer> {
                // Retrofit delivers this callback on the Android main thread, so the UI calls in
                // getTheAuthSession are made there.
                override fun onResponse(call: Call<AuthTokenResponseFromServer>, response: Response<AuthTokenResponseFromServer>) {
                    if (response.isSuccessful && response.body() != null) {
                        val authResponse = response.body()
                        // Success requires a non-null body, status true and a code of exactly 200.
                        if (authResponse != null && authResponse.status && response.code() == 200) {

                            // The stored session token always uses the four-part form with the
                            // server's x_auth_token, whichever request form was sent.
                            val base64EncodedCredentials = Base64.encodeToString((preferenceService.outletId + ":" + authResponse.x_auth_token + ":" + preferenceService.salesManId +
                                    ":" + preferenceService.skewCode).toByteArray(), Base64.NO_WRAP)

                            Common.x_auth_token = base64EncodedCredentials
                            isAuthTokenValid = true
                            getTheAuthSession()

                        } else {
                            isAuthTokenValid = false
                            alertDialog?.dismiss()
                        }

                    } else {
                        isAuthTokenValid = false
                        alertDialog?.dismiss()
                    }
                }

                override fun onFailure(call: Call<AuthTokenResponseFromServer>, t: Throwable) {
                    isSuccess = false
                    alertDialog?.dismiss()
                    Log.e(TAG, "onFailure: ${t.message}", t)
                }
            })
            isSuccess
        } catch (e: Exception) {
            isSuccess = false
            Log.e(TAG, "isAuthTokenValied: ${e.message}", e)
            alertDialog?.dismiss()

            isSuccess

        }

    }


    /**
     * Reacts only to the requesting-updates key; a missing value counts as false.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        if (key == Utils.KEY_REQUESTING_LOCATION_UPDATES) {
            setButtonsState(sharedPreferences.getBoolean(Utils.KEY_REQUESTING_LOCATION_UPDATES, false))
        }
    }

    /**
     * Only the first argument is used. It sets the bound showMenusLocation flag that shows or
     * hides the tracking section, and a true value also cancels ourUiCoroutines if one exists.
     */
    private fun setButtonsState(requestingLocationUpdates: Boolean, setDataStatus: Boolean = false) {
        with(activityLocationBinding) {
            if (requestingLocationUpdates) {
                showMenusLocation = true
                if (ourUiCoroutines != null) {
                    ourUiCoroutines?.cancel()
                }


            } else {
                showMenusLocation = false
            }
        }
    }


    /**
     * Receiver for broadcasts sent by [LocationUpdatesService].
     */
    inner class MyReceiver : BroadcastReceiver() {
        /**
         * The distance extra must be a numeric string or absent: toFloat throws on other text, and
         * null stays null. The external callback runs before the views are updated.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val location: Location? = intent.getParcelableExtra(LocationUpdatesService.EXTRA_LOCATION)
            val distanceTravelTime = intent.getStringExtra(LocationUpdatesService.EXTRA_TIME)
            val distance = intent.getStringExtra(LocationUpdatesService.EXTRA_DISTANCE)
            val datetime = intent.getStringExtra(LocationUpdatesService.EXTRA_STARTTIME)
            getLocationUpdates?.invoke(LocationModelDataFromBroadCost(datetime, distance, distanceTravelTime, isOnlines))
            getTheDataWithIteration(distanceTravelTime, distance?.toFloat(), datetime)
        }
    }


    var ourUiCoroutines: Job? = null
    private fun repeatFun(): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            when {
                isActive && !Common.STOP_THE_RECURSION_FOR_TEXTVIEW -> {
                    delay(6000L)
                }
                isActive && Common.STOP_THE_RECURSION_FOR_TEXTVIEW -> {
                    ourUiCoroutines?.cancel()
                }
            }
        }
    }


    /**
     * Writes the broadcast values into the views and into Common, so onStart can restore them
     * later. A null dateTime is shown and stored as the text "null". A null distance leaves
     * Common.textDistanceTravled unchanged.
     */
    private fun getTheDataWithIteration(distanceTraveledTime: String?, distanceTraveled: Float?, dateTime: String?) {
        this.findViewById<TextView>(R.id.txtStartDateTime).text = dateTime.toString()
        this.findViewById<TextView>(R.id.txtTravelledKm).text = String.format("%.3f", distanceTraveled)
        this.findViewById<TextView>(R.id.txtTravelledDuration).text = Utils.getTimeDiff(this.findViewById<TextView>(R.id.txtStartDateTime).text.toString().trim())
        Common.textStartTime = dateTime.toString()
        if (distanceTraveled != null) {
            Common.textDistanceTravled = distanceTraveled
        }
    }

    /**
     * Always returns RESULT_OK; the "status" extra tells the caller whether the tracking section
     * was showing.
     */
    override fun onBackPressed() {
        val returnIntent = Intent()
        returnIntent.putExtra("status", activityLocationBinding.showMenusLocation)
        setResult(RESULT_OK, returnIntent)
        finish()
    }

    var snackbar: Snackbar? = null

    override fun onNetworkUpdate(isOnline: Boolean) {
        // Offline disables both buttons and dims them to half opacity; online restores full
        // opacity.
        val buttonAlpha = when (isOnline) {
            true -> 1.0f
            false -> 0.5f
        }
        with(activityLocationBinding) {
            btnStart.isEnabled = isOnline
            btnStart.alpha = buttonAlpha
            isOnlines = isOnline
            btnStop.isEnabled = isOnline
            btnStop.alpha = buttonAlpha
            if (isOnline) {
                txtdataCount.text = getString(R.string.online_staus)
                backGroundOnline.setBackgroundColor(ContextCompat.getColor(this@LocationServiceActivity, R.color.activebackGround))
                txtdataCount.setTextColor(ContextCompat.getColor(this@LocationServiceActivity, R.color.activeColor))
            } else {
                backGroundOnline.setBackgroundColor(ContextCompat.getColor(this@LocationServiceActivity, R.color.inactivebackGround))
                txtdataCount.setTextColor(ContextCompat.getColor(this@LocationServiceActivity, R.color.inactiveColor))
                txtdataCount.text = getString(R.string.offline_staus)
            }
        }
        // Hide the snackbar when the connection comes back.
        if (!this.isOnline && isOnline) {
            snackbar?.dismiss()
        }
        this.isOnline = isOnline
    }

    /**
     * The single View parameter matches the signature that an XML onClick attribute needs.
     */
    fun openPermissionActivity(view: View) {
        startActivity(Intent(this, PermissionEnableActivity::class.java))
    }

    override fun startTheService(isAbletoStart: Boolean) {
    }

    /**
     * Shared by every instance and by the static helpers. This includes the auth flag, the
     * preference wrapper and the bound service, so a value set by one path is seen by the other.
     */
    companion object {
        private var isAuthTokenValid = false
        /**
         * Must match the code checked in onRequestPermissionsResult.
         */
        private const val REQUEST_PERMISSIONS_REQUEST_CODE = 34
        private val TAG = "LocationServiceActivity"
        const val EXTRAS_REQUEST_PARAM = "request_param"
        /**
         * Reading it before onCreate or startLocationTrackingService has assigned it throws
         * UninitializedPropertyAccessException. That affects intializeParmater and
         * isAuthTokenValied.
         */
        lateinit var preferenceService: PreferenceService
        const val IGNORE_BATTERY_OPTIMIZATION_REQUEST = 1002
        var updateTextViewInActivity: UpdateTextViewInActivity? = null
        /**
         * Holds the most recent login call and is replaced by each new check.
         */
        var createSessionRequest: Call<AuthTokenResponseFromServer>? = null

        // A reference to the service used to get location updates.
        private var mService: LocationUpdatesService? = null

        /**
         * Valid parameters are attached with status RESULT_OK and "Success". Invalid ones get
         * RESULT_CANCELED and an error message but no RequestParam, so onCreate then falls back to
         * previously stored preferences.
         */
        fun getLocationTrackerIntent(context: Context, requestParam: RequestParam): Intent {
            val intent = Intent(context, LocationServiceActivity::class.java)
            val bundle = Bundle()
            if (validateParam(requestParam)) {
                bundle.putSerializable(EXTRAS_REQUEST_PARAM, requestParam)
                bundle.putInt("status", Activity.RESULT_OK)
                bundle.putString("message", "Success")
                intent.putExtras(bundle)
            } else {
                bundle.putInt("status", Activity.RESULT_CANCELED)
                bundle.putString("message", "Error in createSessionRequest param")
                intent.putExtras(bundle)

            }
            return intent
        }

        /**
         * Stops updates only when a service is bound and actually running.
         */
        fun stopService(context: Context) {
            if (mService != null && isMyServiceRunning(mService!!, LocationUpdatesService::class.java)) {
                mService?.removeLocationUpdates()
            }
        }

        /**
         * Applies the same field mapping as onCreate, with nulls stored as empty strings.
         */
        fun intializeParmater(context: Context, requestParams: RequestParam) {

            preferenceService.salesManId = requestParams.salesManId ?: ""
            preferenceService.skewCode = requestParams.skewCode ?: ""
            preferenceService.outletId = requestParams.outletCustomerID ?: ""
            preferenceService.packageName = requestParams.packageName ?: ""
            preferenceService.locationTrackerUrl = requestParams.locationTrackerUrl ?: ""
            preferenceService.authToken = requestParams.locationTrackerAuthToken ?: ""
            Common.isDebug = requestParams.buildConfigModel
            Common.x_auth_token_from_intent = preferenceService.authToken
            Common.location_tracking_url = preferenceService.locationTrackerUrl


        }

        /**
         * Same login flow as the screen path but without any UI. The logging level follows the
         * debug flag while the client is always attached. Every outcome, including thrown
         * exceptions, is reported once through startTheService.
         */
        fun isAuthTokenValied(context: Context, updateTextViewInActivitys: UpdateTextViewInActivity) {
            try {
                val httpLoggingInterceptor = HttpLoggingInterceptor().apply { level = if (Common.isDebug) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE }
                val okHttpClient = OkHttpClient.Builder().addInterceptor(httpLoggingInterceptor).build()
                val retrofit = with(Retrofit.Builder()) {
                    addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    addConverterFactory(GsonConverterFactory.create())
                    // When no URL is stored, the base URL is the Base64-decoded text of
                    // Common.URL.
                    baseUrl(if (preferenceService.locationTrackerUrl.isEmpty()) String(Base64.decode(Common.URL, Base64.DEFAULT)) else preferenceService.locationTrackerUrl)
                }.client(okHttpClient).build()

                val apiCall = retrofit.create(APICAll::class.java)


                // The branches are written in reverse order to the screen path but choose the same
                // form: without a GO_DELIVER part the credentials are outletId:token for
                // getLoginInfo, and with one they use the four-part form for getLoginInfos.
                if (!preferenceService.authToken.split(":").contains(Common.GO_DELIVER)) {

                    val base64EncodedCredentials = Base64.encodeToString((preferenceService.outletId + ":" + preferenceService.authToken).toByteArray(), Base64.NO_WRAP)
                    createSessionRequest = apiCall.getLoginInfo(base64EncodedCredentials, AuthTokenSendValues(androidPackageVersion = 5738, salesmanId = preferenceService.salesManId, outletId = preferenceService.outletId, skewCode = preferenceService.skewCode, productId = 2))
                } else {

                    val base64EncodedCredentials = Base64.encodeToString((preferenceService.outletId + ":" + preferenceService.authToken + ":" + preferenceService.salesManId +
                            ":" + preferenceService.skewCode).toByteArray(), Base64.NO_WRAP)
                    createSessionRequest = apiCall.getLoginInfos(base64EncodedCredentials, AuthTokenSendValues(androidPackageVersion = 5738, salesmanId = preferenceService.salesManId, outletId = preferenceService.outletId, skewCode = preferenceService.skewCode, productId = 2))
                }
                createSessionRequest?.enqueue(object : Callback<AuthTokenResponseFromServer> {
                    override fun onResponse(call: Call<AuthTokenResponseFromServer>, response: Response<AuthTokenResponseFromServer>) {
                        val authResponse = response.body()
                        // Requires a successful response, a non-null body, status true and code
                        // 200 before the four-part token is stored.
                        if (response.isSuccessful && authResponse != null && authResponse.status && response.code() == 200) {
                            Common.x_auth_token = Base64.encodeToString((preferenceService.outletId + ":" + authResponse.x_auth_token + ":" + preferenceService.salesManId +
                                    ":" + preferenceService.skewCode).toByteArray(), Base64.NO_WRAP)
                            isAuthTokenValid = true
                        } else {
                            isAuthTokenValid = false
                        }
                        updateTextViewInActivitys.startTheService(isAuthTokenValid)
                    }

                    override fun onFailure(call: Call<AuthTokenResponseFromServer>, t: Throwable) {
                        Log.e(TAG, "onFailure: ${t.message}", t)
                        isAuthTokenValid = false
                        updateTextViewInActivitys.startTheService(false)
                    }
                })
            } catch (e: Exception) {
                Log.e(TAG, "isAuthTokenValied: ${e.message}", e)
                isAuthTokenValid = false

                updateTextViewInActivitys.startTheService(false)
            }

        }
    }
}
