/*
 * Cordova plugin that links the web layer to an external printer app: it opens that app's
 * configuration screen, renders bill content to an image through a local activity, and sends the
 * image path to the app's print service over a bound Messenger. Printing needs "startService" to
 * run first, so that onServiceConnected sets mBoundServiceMessenger. "printbill" then launches the
 * render activity, and its result, under request code 100, triggers the Messenger send. Replies
 * come back as message 101 to ActivityHandler, appear as toasts and answer the call.
 */
package com.melnelia.plugin;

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

public class MelneLia extends CordovaPlugin {

    /**
     * Set as the reply address on every print request so the service's answer reaches
     * ActivityHandler.
     */
    private final Messenger mActivityMessenger;
    private WebView webview;
    private ProgressDialog pd;
    private Messenger mBoundServiceMessenger;

    private static final String STATUS = "STATUS";
    private static final String RESPONSE = "RESPONSE";

    public MelneLia() {

        mActivityMessenger = new Messenger(new ActivityHandler(this));
    }

    private String package_name = "com.rennero.library.printer";
    private String class_name = "com.rennero.library.printer.MainActivity";

    private String service_class_name = "com.rennero.library.printer.EpsonPrintService";
    /**
     * One Intent is reused for starting, binding and stopping the print service, and each use sets
     * its component again first.
     */
    private Intent service_intent = new Intent();

    /**
     * True only from onServiceConnected until onServiceDisconnected or Destroy; printbill sends
     * nothing while it is false.
     */
    private boolean mServiceConnected = false;
    private CallbackContext PUBLIC_CALLBACKS = null;
    /**
     * Prevents starting and binding twice; Destroy resets it, so a later startService call starts
     * and binds again.
     */
    private boolean service = false;
    private String printer_inch = "";
    private String content = "";
    private String printer_name = "";
    private String img_path = "";

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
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
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        // Called before every action so the WebView draws the whole document and not just the
        // visible part.
        WebView.enableSlowWholeDocumentDraw();
        // Each action replaces the stored callback, so the configuration result goes to whichever
        // callback arrived last.
        PUBLIC_CALLBACKS = callbackContext;
        if (action.equals("Configure")) {
            Intent configure_intent = new Intent();
            configure_intent.setComponent(new ComponentName(package_name, class_name));
            cordova.startActivityForResult(this, configure_intent, 1);
            return true;
        } else if (action.equals("printbill")) {
            this.printer_inch = args.getString(0);
            this.content = args.getString(1);
            Intent printIntent = new Intent(cordova.getActivity(), WebViewImageActivity.class);
            printIntent.putExtra("printer_inch",printer_inch);
            printIntent.putExtra("content",content);
            // Request code 100 marks the render activity so that onActivityResult sends its image
            // path to printbill; the callback is answered when the printer replies.
            cordova.startActivityForResult(MelneLia.this, printIntent, 100);
            return true;
        } else if (action.equals("startService")) {
            if (!service) {
                service_intent.setComponent(new ComponentName(package_name, service_class_name));
                // API 26 and later need startForegroundService for a service started this way.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    cordova.getActivity().startForegroundService(service_intent);
                } else {
                    cordova.getActivity().startService(service_intent);
                }
                cordova.getActivity().bindService(service_intent, mServiceConnection, Context.BIND_AUTO_CREATE);
                service = true;
            }
            callbackContext.success();
            return true;
        } else if (action.equals("Destroy")) {
            if (mServiceConnected)
                Destroy();
            callbackContext.success();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled Configure answers an error; the render activity ends without RESULT_OK when
        // a PDF mode is done or it was left, which answers success.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                // The render activity returns the saved image file path in the image_path extra.
                printbill(intent.getStringExtra("image_path"));
            } else {
                JSONObject json = new JSONObject();
                try {
                    json.put("printer_name", intent.getStringExtra("printer_name"));
                    json.put("mac_address", intent.getStringExtra("mac_address"));
                    json.put("printer_inch", intent.getStringExtra("printer_inch"));
                    json.put("vendor", intent.getStringExtra("vendor"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Any other request code, which in this code means 1 from Configure, returns the
                // chosen printer's name, MAC address, width and vendor as JSON.
                PUBLIC_CALLBACKS.success(json);
            }
        } else if (requestCode == 100) {
            PUBLIC_CALLBACKS.success();
        } else {
            PUBLIC_CALLBACKS.error("Cancelled");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (service) {
            cordova.getActivity().unbindService(mServiceConnection);
        }
    }

    public void printbill(String img_path) {
        if (mServiceConnected) {
            try {
                service_intent.setComponent(new ComponentName(package_name, service_class_name));
                cordova.getActivity().bindService(service_intent, mServiceConnection, Context.BIND_AUTO_CREATE);
                // Message code 101 asks the service to print, and the Bundle carries the image
                // file path under IMAGE_LOCATION.
                Message msg = Message.obtain(null, 101, 0, 0);
                msg.replyTo = mActivityMessenger;
                Bundle data = new Bundle();
                data.putString("IMAGE_LOCATION", img_path);
                msg.setData(data);
                mBoundServiceMessenger.send(msg);

            } catch (RemoteException e) {
                e.printStackTrace();
                PUBLIC_CALLBACKS.error("service unavailable");
            }
        } else {
            PUBLIC_CALLBACKS.error("Service not connected");
        }

    }

    private void handleResponse(Bundle data) {

        if (pd != null) {
            pd.dismiss();
        }

        // STATUS true means the bill printed; otherwise the RESPONSE string is shown to the user.
        // The call is answered with the same text.
        boolean status = data.getBoolean(STATUS);

        if (status) {
            Toast.makeText(cordova.getActivity(), "Printed Successfully", Toast.LENGTH_SHORT).show();
            PUBLIC_CALLBACKS.success("Printed Successfully");

        } else {
            String response = data.getString(RESPONSE);
            Toast.makeText(cordova.getActivity(), "Response: " + response, Toast.LENGTH_SHORT).show();
            PUBLIC_CALLBACKS.error("Response: " + response);
        }

    }

    private void Destroy() {
        service_intent.setComponent(new ComponentName(package_name, service_class_name));
        cordova.getActivity().stopService(service_intent);
        cordova.getActivity().unbindService(mServiceConnection);
        mServiceConnected = false;
        service = false;
    }

    private static class ActivityHandler extends Handler {

        /**
         * A weak reference lets the plugin be collected while the Messenger still holds this
         * handler.
         */
        private final WeakReference<MelneLia> mPlugin;

        ActivityHandler(MelneLia plugin) {

            mPlugin = new WeakReference<>(plugin);
        }

        @Override
        public void handleMessage(Message msg) {

            // Only reply code 101 is handled, and other messages are dropped.
            if (msg.what == 101) {
                mPlugin.get().handleResponse(msg.getData());

            }
        }
    }

}
