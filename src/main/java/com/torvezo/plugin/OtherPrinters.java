/*
 * Sends receipts to a second external printer app, following the same configure, render, then
 * print sequence through intents and a bound messenger. Here `startService` only binds, with
 * auto-create, instead of also starting the service. `print_bill` passes inch, content and a file
 * name to `WebViewImageActivity`. Its result either reports an error flag as a toast or hands a
 * non-blank image path to `printbill`. `printbill` sends only the decoded bitmap. Replies come
 * through a static handler that holds the plugin weakly and shows the service's "RESPONSE" text.
 */
package com.torvezo.plugin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class OtherPrinters extends CordovaPlugin {
    private WebView webview;
    /**
     * Built with `this`, so the handler is created at plugin construction and can call back into
     * this instance.
     */
    private final Messenger mActivityMessenger = new Messenger(new ActivityHandler(this));
    private Messenger mBoundServiceMessenger;
    private String printer_inch = "";
    private String content = "";
    /**
     * Holds the third `print_bill` argument, which is forwarded to the image activity as the
     * "filename" extra.
     */
    private String filename = "";
    private ProgressDialog pd;
    private String package_name = "com.talvenia.gofrugalprinters";
    private String class_name = "com.talvenia.gofrugalprinters.BluetoothActivity";
    private String service_name = "com.talvenia.gofrugalprinters.GPrinterService";
    private Intent service_intent = new Intent();
    private boolean mServiceConnected = false;
    /**
     * Replaced on every `execute`; configuration results go to whichever call came last.
     */
    private CallbackContext PUBLIC_CALLBACKS = null;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Must run before the image activity creates its WebView, since it only affects WebViews
        // created after it.
        WebView.enableSlowWholeDocumentDraw();
        PUBLIC_CALLBACKS = callbackContext;
        if (action.equals("print_configure")) {
            cordova.startActivityForResult(this, new Intent().setComponent(new ComponentName(package_name, class_name)), 1);
            return true;
        }

        if (action.equals("print_bill")) {
            // Argument order is inch, content, filename, which differs from the other printer
            // plugins; a missing index throws `JSONException`.
            printer_inch = args.getString(0);
            content = args.getString(1);
            filename = args.getString(2);
            Intent intent = new Intent(cordova.getActivity(), WebViewImageActivity.class);
            intent.putExtra("printer_inch", printer_inch);
            intent.putExtra("content", content);
            intent.putExtra("filename", filename);
            cordova.startActivityForResult(this, intent, 100);
            return true;
        }

        if (action.equals("startService")) {
            service_intent.setComponent(new ComponentName(package_name, service_name));
            // Binds with auto-create but never calls `startService`, so the service lives only as
            // long as something is bound to it.
            cordova.getActivity().bindService(service_intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            callbackContext.success();
            return true;
        }

        if (action.equals("Destroy")) {
            // Stops the service only while bound; without a connection the action still answers
            // success.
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
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                String path = intent.getStringExtra("image_path");
                // The flags are checked in a fixed order: invalid printer, then save/print error,
                // then unknown error. The first one that is set shows its toast, answers it as an
                // error and returns, so nothing is printed.
                boolean isInvalidPrinter = intent.getBooleanExtra("invalid_printer", false);
                if (isInvalidPrinter) {
                    Toast.makeText(cordova.getActivity().getApplicationContext(), "Unsupported/Invalid printer configurations", Toast.LENGTH_SHORT).show();
                    PUBLIC_CALLBACKS.error("Unsupported/Invalid printer configurations");
                    return;
                } else if (intent.getBooleanExtra("print_save_error", false)) {
                    Toast.makeText(cordova.getActivity().getApplicationContext(), "Error while trying to save/print PDF", Toast.LENGTH_SHORT).show();
                    PUBLIC_CALLBACKS.error("Error while trying to save/print PDF");
                    return;
                } else if (intent.getBooleanExtra("unknown_error", false)) {
                    Toast.makeText(cordova.getActivity().getApplicationContext(), "Error while trying to perform the expected action", Toast.LENGTH_SHORT).show();
                    PUBLIC_CALLBACKS.error("Error while trying to perform the expected action");
                    return;
                }
                // Java 11's `isBlank` also rejects whitespace-only paths, so a path of "  " sends
                // nothing and shows no toast.
                if (path != null && !path.isBlank()) {
                    printbill(path);
                }
            } else {
                // Missing extras come back as null, and putting null removes the key, so the JSON
                // holds only the fields that were returned.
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
            // A PDF mode that is done, or a bill screen that was left, ends without RESULT_OK.
            PUBLIC_CALLBACKS.success();
        } else {
            PUBLIC_CALLBACKS.error("Cancelled");
        }
    }

    private void printbill(String path) {
        if (mServiceConnected) {
            try {
                // The toast appears before sending, so it shows even when `send` then fails.
                Toast.makeText(cordova.getActivity().getApplicationContext(), "Print process has been initiated", Toast.LENGTH_SHORT).show();
                // Code 101 marks the request; the handler accepts replies with 101 or 112.
                Message printRequest = Message.obtain(null, 101);
                printRequest.replyTo = mActivityMessenger;
                Bundle bundle = new Bundle();
                // Only the bitmap is sent, not the path; if decoding fails, the bundle carries
                // null.
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                bundle.putParcelable("print_bitmap", bitmap);
                printRequest.setData(bundle);
                mBoundServiceMessenger.send(printRequest);
            } catch (RemoteException e) {
                // `RemoteException` here means the service's process is gone; the user sees a
                // toast and the callback gets an error.
                Toast.makeText(cordova.getActivity().getApplicationContext(), "service unavailable", Toast.LENGTH_SHORT).show();
                PUBLIC_CALLBACKS.error("service unavailable");
            }
        } else {
            // Prints requested before `startService` has finished binding end here.
            Toast.makeText(cordova.getActivity().getApplicationContext(), "Service not connected", Toast.LENGTH_SHORT).show();
            PUBLIC_CALLBACKS.error("Service not connected");
        }
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clears the messenger and flag together, so `printbill` falls to the not-connected
            // branch afterwards.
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
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mServiceConnected) {
            cordova.getActivity().unbindService(mServiceConnection);
        }
    }

    /**
     * Package-private so the static handler can call it; shows and answers whatever the service
     * put under "RESPONSE", which may be null.
     */
    void handleResponse(Bundle data) {
        Toast.makeText(cordova.getActivity().getApplicationContext(), data.getString("RESPONSE"), Toast.LENGTH_SHORT).show();
        PUBLIC_CALLBACKS.success(data.getString("RESPONSE"));
    }

    private void Destroy() {
        // Points the intent at the same service component used for binding before asking the
        // system to stop it; the bound-only service stops once unbound.
        service_intent.setComponent(new ComponentName(package_name, service_name));
        cordova.getActivity().stopService(service_intent);
        cordova.getActivity().unbindService(mServiceConnection);
        mServiceConnected = false;
    }

    /**
     * Static, holding the plugin through a `WeakReference`, so queued messages don't keep the
     * plugin alive.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<OtherPrinters> plugin;

        ActivityHandler(OtherPrinters plugin) {
            this.plugin = new WeakReference<>(plugin);
        }

        @Override
        public void handleMessage(final Message msg) {
            // Only replies with code 112 or 101 are forwarded; all other codes fall through to the
            // default `Handler` behaviour.
            if (msg.what == 112 || msg.what == 101) {
                // `get()` returns the plugin only while it is still reachable elsewhere.
                plugin.get().handleResponse(msg.getData());
            }
            super.handleMessage(msg);
        }
    }
}
