/*
 * Sends receipts to a third external printer app through the same configure, render, then print
 * sequence. `print_configure` and the request-code 1 result return printer details as JSON.
 * `print_bill` renders the inch and content through `WebViewImageActivity`. The returned image
 * path alone goes to the bound service in a code-112 message. `startService` starts the service
 * (as a foreground service from API 26) and binds to it. `onDestroy` unbinds and clears
 * `mServiceConnected`, so the binding lasts while the activity is stopped.
 */
package com.renvania.plugin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.webkit.WebView;
import android.widget.Toast;

import com.rennero.EarnSmart.WebViewImageActivity;

import java.lang.ref.WeakReference;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RugtekPrinter extends CordovaPlugin {
    private WebView webview;
    private final Messenger mActivityMessenger = new Messenger(new ActivityHandler(this));
    private Messenger mBoundServiceMessenger;
    private String printer_inch = "";
    private String content = "";
    private ProgressDialog pd;
    private String package_name = "com.rennero.printer.rugtek.gofrugalrugtekprinter";
    private String class_name = "com.rennero.printer.rugtek.gofrugalrugtekprinter.MainActivity";
    private String service_name = "com.rennero.printer.rugtek.gofrugalrugtekprinter.RugtekPrintService";
    private Intent service_intent = new Intent();
    private boolean mServiceConnected = false;
    /**
     * Holds the callback of the latest `execute`, and any configuration result answers it.
     */
    private CallbackContext PUBLIC_CALLBACKS = null;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Unlike the other printer plugins, this one doesn't enable whole-document WebView drawing
        // before launching the image activity.
        PUBLIC_CALLBACKS = callbackContext;
        if (action.equals("print_configure")) {
            cordova.startActivityForResult(this, new Intent().setComponent(new ComponentName(package_name, class_name)), 1);
            return true;
        }
        if (action.equals("print_bill")) {
            // Takes only inch and content, in that order, and passes no printer name or file name.
            printer_inch = args.getString(0);
            content = args.getString(1);
            Intent intent = new Intent(cordova.getActivity(), WebViewImageActivity.class);
            intent.putExtra("printer_inch", printer_inch);
            intent.putExtra("content", content);
            // Request code 100 sends the returned path to `printbill`; any other successful code
            // is treated as a configuration result.
            cordova.startActivityForResult(this, intent, 100);
            return true;
        }
        if (action.equals("startService")) {
            service_intent.setComponent(new ComponentName(package_name, service_name));
            // API 26 and above needs `startForegroundService` for a background start; binding
            // follows either way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                cordova.getActivity().startForegroundService(service_intent);
            } else {
                cordova.getActivity().startService(service_intent);
            }
            // Connection is asynchronous, so `mServiceConnected` becomes true only later, in
            // `onServiceConnected`.
            cordova.getActivity().bindService(service_intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            callbackContext.success();
            return true;
        }
        if (action.equals("Destroy")) {
            // Acts only while bound, and answers success either way.
            if (mServiceConnected) {
                Destroy();
            }
            callbackContext.success();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled setup screen answers an error; the image activity ends without RESULT_OK
        // when a PDF mode is done or it was left, which answers success.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                String img_path = intent.getStringExtra("image_path");
                printbill(img_path);

            } else {
                // An absent extra is null, and `JSONObject.put` with null removes that key, so
                // unreturned fields are left out.
                JSONObject printer_configurations = new JSONObject();
                try {
                    printer_configurations.put("printer_name", intent.getStringExtra("printer_name"));
                    printer_configurations.put("mac_address", intent.getStringExtra("mac_address"));
                    printer_configurations.put("printer_inch", intent.getStringExtra("printer_inch"));
                    printer_configurations.put("vendor", intent.getStringExtra("vendor"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PUBLIC_CALLBACKS.success(printer_configurations);
            }
        } else if (requestCode == 100) {
            PUBLIC_CALLBACKS.success();
        } else {
            PUBLIC_CALLBACKS.error("Cancelled");
        }
    }

    private void printbill(String img_path) {
        if (mServiceConnected) {
            try {
                // Code 112 marks a print request, and `ActivityHandler` forwards replies with the
                // same code.
                Message printRequest = Message.obtain(null, 112);
                printRequest.replyTo = mActivityMessenger;
                Bundle bundle = new Bundle();
                // Only the file path is sent, not a bitmap, so the service reads the image from
                // that path itself.
                bundle.putString("img_path", img_path);
                printRequest.setData(bundle);
                mBoundServiceMessenger.send(printRequest);
            } catch (RemoteException e) {
                // The service's process is gone; the user is told, and JavaScript gets an error.
                Toast.makeText(cordova.getActivity().getApplicationContext(), "service unavailable", Toast.LENGTH_SHORT).show();
                PUBLIC_CALLBACKS.error("service unavailable");
            }
        } else {
            PUBLIC_CALLBACKS.error("Service not connected");
        }
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Resetting both fields keeps `printbill` from sending through a stale messenger.
            mBoundServiceMessenger = null;
            mServiceConnected = false;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mBoundServiceMessenger = new Messenger(iBinder);
            mServiceConnected = true;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only while connected, and clears the flag here itself because unbinding doesn't
        // trigger `onServiceDisconnected`. The started service keeps running.
        if (mServiceConnected) {
            cordova.getActivity().unbindService(mServiceConnection);
            mServiceConnected = false;
        }
    }

    void handleResponse(Bundle data) {
        // Shows and answers the service's "RESPONSE" text; a missing key gives a null string.
        String response = data.getString("RESPONSE");
        Toast.makeText(cordova.getActivity().getApplicationContext(), response, Toast.LENGTH_SHORT).show();
        PUBLIC_CALLBACKS.success(response);
    }

    private void Destroy() {
        // Uses the same component as `startService`, so the stop reaches the service that was
        // started; unbinding lets it stop.
        service_intent.setComponent(new ComponentName(package_name, service_name));
        cordova.getActivity().stopService(service_intent);
        cordova.getActivity().unbindService(mServiceConnection);
        mServiceConnected = false;
    }

    /**
     * Static, referring to the plugin weakly, so pending replies don't keep the plugin alive.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<RugtekPrinter> plugin;

        ActivityHandler(RugtekPrinter plugin) {
            this.plugin = new WeakReference<>(plugin);
        }

        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == 112) {
                // The plugin is reached through the weak reference, and `get()` yields it only
                // while it is still strongly held elsewhere.
                plugin.get().handleResponse(msg.getData());
            }
            super.handleMessage(msg);
        }
    }
}
