/*
 * Cordova plugin that receives actions from JavaScript and drives the location tracking service.
 * execute dispatches on the action name. For startService it pulls the user fields, the auth
 * header and the post URL out of the first argument into a RequestParam, asks
 * LocationServiceActivity for a launch intent, and starts it only when that intent reports
 * RESULT_OK. stopService, isServiceRunning and event delegate to LocationServiceActivity, the
 * running-service check and LocationTrackerBox, and results reach JavaScript through callback.
 * mConnection keeps mService and mBound in step with a bound service's connection state.
 */
package com.rennero.locationtracker;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.rennero.locationtracker.entity.Event;
import com.rennero.locationtracker.entity.RequestParam;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GFTTracker extends CordovaPlugin {
    public static final int ALARM_MANAGER_INTERVAL =  15000;
    SharedPreferences sharedPreferences;
    Messenger mService = null;
    boolean mBound;
    private static final int PERMISSIONS_REQUEST_LOCATION = 2;
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;

    /**
     * mService and mBound are always set together, so mBound is true exactly while mService holds
     * a Messenger.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service.  We are communicating with the
            // service using a Messenger, so here we get a client-side
            // representation of that from the raw IBinder object.
            mService = new Messenger(service);
            mBound = true;
        }

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            mService = null;
            mBound = false;
        }
    };

    private Context getApplicationContext() {
        return this.cordova.getActivity().getApplicationContext();
    }

    /**
     * Returns the hosting Activity itself, not the application context; the permission check runs
     * against it.
     */
    private Context getApplicationActivity() {
        return this.cordova.getActivity();
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("init")) {

            // The first argument must be a JSON object containing a userData object; otherwise
            // getJSONObject throws JSONException out of execute.
            JSONObject jsonObj = args.getJSONObject(0);
            JSONObject userData = jsonObj.getJSONObject("userData");

            Log.e("args",jsonObj.toString());

            Log.e("postUrl", jsonObj.getString("postUrl"));
            Log.e("jsonObj", jsonObj.getJSONObject("userData").toString());
            callbackContext.success();
            return true;

        }  else if (action.equals("startService")) {
            JSONObject jsonObj = args.getJSONObject(0);
            JSONObject userData = jsonObj.getJSONObject("userData");
            JSONObject headerObj = jsonObj.getJSONObject("headers");

            String salesManId = userData.getString("salesManId");
            String skewCode = userData.getString("skewCode");
            String customerId = userData.getString("customerId");
            String salesManName = userData.getString("salesManName");
            // Removes every "location-tracker/" segment from the URL, so
            // "base/location-tracker/points" becomes "base/points".
            String postUrl = jsonObj.getString("postUrl").replace("location-tracker/","");
            String headerAuth = headerObj.getString("X-Auth-Token");
            String packageName = userData.getString("packageName");
            // Each getString and getBoolean call throws JSONException when its key is missing, so
            // every field read here is required.
            boolean isDemo = userData.getBoolean("isDemo");

            Log.e("postUrl", jsonObj.getString("postUrl"));
            Log.e("jsonObj", jsonObj.getJSONObject("userData").toString());


            RequestParam requestParam = new RequestParam(salesManId,skewCode,customerId,salesManName, postUrl, headerAuth, packageName, isDemo);

            Intent locationTrackerIntent = LocationServiceActivity.Companion.getLocationTrackerIntent(getApplicationContext(), requestParam);
            // Starting an activity from the application context rather than from an Activity
            // requires FLAG_ACTIVITY_NEW_TASK.
            locationTrackerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


            // The launch decision comes from the "status" int in the returned intent's extras; on
            // any other value the "message" extra is shown as a long toast instead.
            if(locationTrackerIntent.getExtras().getInt("status") == Activity.RESULT_OK){
                getApplicationContext().startActivity(locationTrackerIntent);
                callback("Service Started", callbackContext);
            } else {
                String message = locationTrackerIntent.getExtras().getString("message");
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }


            return false;
        } else if (action.equals("insertEvent")) {
            Event newEvent = new Event();
        } else if (action.equals("stopService")) {
            LocationServiceActivity.Companion.stopService(getApplicationContext());
            callback("Service Stopped", callbackContext);

        } else if (action.equals("isServiceRunning")) {
            // When the service is not running, the empty message makes callback report an error,
            // so JavaScript sees a running service as success and a stopped one as failure.
            if(isMyServiceRunning())
                callback("Service Running", callbackContext);
           else
               callback("", callbackContext);
            return false;

        } else if (action.equals("checkSessionDataExists")) {
        } else if (action.equals("event")) {

            // Events are stored only while LocationUpdatesService runs, and true is returned
            // either way; args[0] is read as the event type and args[1] as the JSON payload, both
            // through toString.
            if (isMyServiceRunning()) {
                String eventType = args.get(0).toString();
                String json = args.get(1).toString();
                Event event = new Event(1, eventType, json, null, null, "", null);
                LocationTrackerBox.INSTANCE.insertEvent(event, getApplicationContext());
            }
            return true;
        }

        return false;

    }

    /**
     * Sends success with the message when it is non-empty; null or "" reports the fixed error text
     * instead.
     */
    private void callback(String message, CallbackContext callbackContext) {
        if (message != null && message.length() > 0) {
            callbackContext.success(message);
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }

    /**
     * @return Whether the location updates service is currently running
     */
    private boolean isMyServiceRunning() {
        // Delegates to ExtensionsKt.isMyServiceRunning, checking LocationUpdatesService against
        // the application context.
        return ExtensionsKt.isMyServiceRunning(this.getApplicationContext(), LocationUpdatesService.class);

    }

    /**
     * Requests ACCESS_FINE_LOCATION only when startService is true and the permission is not yet
     * granted; the answer arrives in onRequestPermissionsResult under request code 2.
     */
    private void startTrackingService(boolean startService, boolean fineLocationPermission) {
        if (startService && ContextCompat.checkSelfPermission(getApplicationActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
            this.cordova.requestPermissions(this, PERMISSIONS_REQUEST_LOCATION, permissions);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_LOCATION) {
            // Starts as true and turns false on the first denied result, so an empty grantResults
            // array counts as granted.
            boolean permissionGranted = true;
            for (int res : grantResults) {
                if (res != PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = false;
                    break;
                }
            }

            // Because startService is false here, startTrackingService makes no new permission
            // request, so a denial does not prompt again.
            startTrackingService(false, permissionGranted);

        }
    }

}
