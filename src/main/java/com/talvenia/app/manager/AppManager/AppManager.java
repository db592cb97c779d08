/*
 * Cordova plugin that lets the web layer open another installed app, run Play in-app updates and
 * check root status. execute dispatches on the action string and replaces the stored callback on
 * every call; asynchronous results such as update checks, download progress and activity results
 * all go through that latest callback. Only the "update" action creates appUpdateManager, so
 * "monitor_update", "unregister_update_monitor" and "complete_update" rely on "update" having run
 * first.
 */
package com.talvenia.app.manager.AppManager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.talvenia.app.manager.AppUtil;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppManager extends CordovaPlugin {
    /**
     * The most recent CallbackContext passed to execute; sendPluginResult and onActivityResult
     * answer through it.
     */
    CallbackContext callback = null;

    AppUpdateManager appUpdateManager;
    /**
     * Minimum client staleness in days before an update is offered; -1 turns the staleness test
     * off.
     */
    static int stalenessDays = -1;
    InstallStateUpdatedListener listener;

    /**
     * Passed to the update flow so that onActivityResult can tell its result apart from request
     * code 1, which is used when opening an app.
     */
    final int APP_UPDATE_REQUEST_CODE = 7777;

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        callback = callbackContext;
        if (action.equals("open")) {
            String app_name = data.getString(0);
            String _activityName = data.getString(1);
            JSONObject json = data.getJSONObject(2);

            boolean isAppInstalled = isAppInstalled(app_name);

            Intent intent = new Intent();
            intent.setComponent(new ComponentName(app_name, _activityName));
            if(json != null)
                intent.putExtra("appInput", json.toString());

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (isAppInstalled) {
                try {
                    cordova.startActivityForResult(this, intent, 1);
                } catch (Exception e) {
                    callbackContext.error("Error Opening Application");
                }
            } else {
                // When the package is missing, the caller gets an error first, and then the Play
                // Store listing for that package opens.
                callbackContext.error("App is not installed, Opened play store for installation");
                openGooglePlay(app_name);
            }
            return true;
        } else if(action.equals("update")){
            appUpdateManager = AppUpdateManagerFactory.create(cordova.getActivity().getApplicationContext());

            Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
            // Runs asynchronously once Play returns the update info, so the outcome reaches JS
            // through callback and not through execute's return value.
            appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE){
                    // Worked example: priority 4 or 5 gives IMMEDIATE and 0 to 3 gives FLEXIBLE;
                    // the flow starts only if the staleness check passes and Play allows that
                    // type.
                    int updateType = updateTypePriority(appUpdateInfo.updatePriority());
                    if (updateType > -1 && stalenessUpdateCheck(appUpdateInfo.clientVersionStalenessDays()) && appUpdateInfo.isUpdateTypeAllowed(updateType)){

                        try {
                            // The flow's result reaches onActivityResult through Cordova.
                            cordova.setActivityResultCallback(this);
                            appUpdateManager.startUpdateFlowForResult(
                                    appUpdateInfo,
                                    updateType,
                                    // The current activity making the update request.
                                    cordova.getActivity(),
                                    // Include a request code to later monitor this update request.
                                    APP_UPDATE_REQUEST_CODE);
                            // Success here means only that the update UI was launched; the user's
                            // choice arrives later in onActivityResult.
                            sendPluginResult(true, "Update initiated");
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                            sendPluginResult(false, e.toString());
                        }
                    } else {
                        sendPluginResult(false, "Update skipped");
                    }
                } else {
                    sendPluginResult(false, "Update not available");
                }
            });

            appUpdateInfoTask.addOnFailureListener(e -> {
                sendPluginResult(false, e.toString());
                Log.e("EarnSmart ", e.toString());
            });

            return true;
        } else if(action.equals("monitor_update")){
            listener = state -> {
                if (state.installStatus() == InstallStatus.DOWNLOADING){
                    long bytesDownloaded = state.bytesDownloaded();
                    long totalBytesToDownload = state.totalBytesToDownload();
                    // Progress is sent as a whole percentage, for example 30 of 120 bytes gives
                    // 3000 / 120 = "25"; multiplying before dividing keeps integer division from
                    // truncating to 0. At the download's start the total is still 0, which gives "0".
                    sendPluginResult(true, String.valueOf(totalBytesToDownload == 0 ? 0 : (bytesDownloaded * 100) / totalBytesToDownload));
                } else if(state.installStatus() == InstallStatus.DOWNLOADED){
                    sendPluginResult(true, "DownloadCompleted");
                }
            };
            // Each call registers a new listener and overwrites the field, so only the latest
            // listener can be unregistered.
            appUpdateManager.registerListener(listener);
            return true;
        } else if(action.equals("unregister_update_monitor")){
            appUpdateManager.unregisterListener(listener);
            return true;
        } else if(action.equals("complete_update")){
            appUpdateManager.completeUpdate();
            return true;
        } else if(action.equals("isDeviceRooted")) {
            try {
                // The root check result is sent as 1 or 0, and any exception during the check is
                // reported as error code 0.
                int isDeviceRooted = AppUtil.isDeviceRooted() ? 1 : 0;
                callbackContext.success(isDeviceRooted);
            } catch (Exception e) {
                callbackContext.error(0);
            }
            return true;
        } else {
            return false;
        }
    }

    private boolean isAppInstalled(String uri) {
        PackageManager pm = cordova.getActivity().getApplicationContext().getPackageManager();
        try {
            // A package counts as installed when PackageManager finds its info;
            // NameNotFoundException means it is absent.
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    private void openGooglePlay(String uri) throws ActivityNotFoundException {
        Context context = cordova.getActivity().getApplicationContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Maps Play's 0 to 5 update priority to an update type: above 3 gives IMMEDIATE, anything else
     * FLEXIBLE.
     */
    static int updateTypePriority(int priority) {
        int updateType = AppUpdateType.FLEXIBLE;
        if (priority > 3) {
            updateType = AppUpdateType.IMMEDIATE;
        }
        return updateType;
    }
    static boolean stalenessUpdateCheck(Integer clientVersionStalenessDays) {
        // Passes when the threshold is -1; otherwise it needs a known staleness at least equal to
        // the threshold, so a threshold of 7 passes 7 or 10 days and fails 3 days or null.
        return stalenessDays == -1 || (clientVersionStalenessDays != null && clientVersionStalenessDays >= stalenessDays);
    }

    private void sendPluginResult(boolean isSuccess, String message) {
        if (callback != null) {
            // The flag chooses status OK or ERROR, and keep-callback is always set so the same JS
            // callback can receive later progress and results.
            PluginResult result = new PluginResult(isSuccess ? PluginResult.Status.OK : PluginResult.Status.ERROR, message);
            result.setKeepCallback(true);
            callback.sendPluginResult(result);
        } else {
            // Handle the case where the callback is not available
            Log.e("Error", "Callback is not available");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the update flow's request code is checked here; RESULT_OK means the user accepted
        // the update.
        if (requestCode == APP_UPDATE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Log.i("EarnSmart", "Updated started");
                sendPluginResult(true, "Flexible");
            } else {
                Log.i("EarnSmart", "Updated cancelled");
                callback.error("Error while updating");
            }
            return;
        }
        // Runs for every other request code, such as the one from opening another app.
        callback.success();
    }
}
