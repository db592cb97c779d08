/*
 * Connects JavaScript calls to an external printing app through intents and a bound messenger
 * service. `execute` dispatches four actions. `print_configure` opens the external setup screen,
 * and its result is sent back as JSON. `print_bill` stores the printer details and opens
 * `WebViewImageActivity`. When that activity returns an image path, `printbill` sends a message
 * with that path and the decoded bitmap to the bound service. `startService` has to run first,
 * because `mServiceConnected` gates every print and stays false until the binding completes.
 */
package com.ixdanex.plugin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NGXPrinter extends CordovaPlugin {
    private WebView webview;
    /**
     * Attached as `replyTo` on each print request, so the service's replies reach
     * `ActivityHandler` rather than the caller.
     */
    private final Messenger mActivityMessenger = new Messenger(new ActivityHandler());
    private Messenger mBoundServiceMessenger;
    /**
     * `printer_inch`, `content`, `printer_name` and `img_path` keep values between `execute` and
     * `onActivityResult`, because printing happens only after the image activity returns.
     */
    private String printer_inch = "";
    private String content = "";
    private String printer_name = "";
    private String img_path = "";
    private ProgressDialog pd;
    private String package_name = "com.rennero.admin.rennero_ngx";
    private String class_name = "com.rennero.admin.rennero_ngx.MainActivity";
    private String service_name = "com.rennero.admin.rennero_ngx.Printing";
    private Intent service_intent = new Intent();
    /**
     * Written by the connection callbacks below and by `Destroy`; it decides whether `printbill`
     * and `Destroy` do anything.
     */
    private boolean mServiceConnected = false;
    /**
     * Overwritten on every `execute`, so a configuration result always answers the callback of the
     * most recent call, whatever action that was.
     */
    private CallbackContext PUBLIC_CALLBACKS = null;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // This static switch affects only WebViews created after it, so it runs before the image
        // activity builds its own WebView.
        WebView.enableSlowWholeDocumentDraw();
        PUBLIC_CALLBACKS = callbackContext;
        if (action.equals("print_configure")) {
            // Uses request code 1; `onActivityResult` treats any successful result whose code is
            // not 100 as a configuration result.
            cordova.startActivityForResult(this, new Intent().setComponent(new ComponentName(package_name, class_name)), 1);
            return true;
        }
        if (action.equals("print_bill")) {
            // Argument order is name, inch, content; `getString` throws `JSONException` if an
            // index is missing.
            printer_name = args.getString(0);
            printer_inch = args.getString(1);
            content = args.getString(2);
            Intent intent = new Intent(cordova.getActivity(), WebViewImageActivity.class);
            intent.putExtra("printer_inch", printer_inch);
            intent.putExtra("printer_name", printer_name);
            intent.putExtra("content", content);
            // Request code 100 routes the returned image path to `printbill`.
            cordova.startActivityForResult(this, intent, 100);
            return true;
        }

        if (action.equals("startService")) {
            service_intent.setComponent(new ComponentName(package_name, service_name));
            // From API 26 a background app must use `startForegroundService`, and the service then
            // has to promote itself to the foreground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                cordova.getActivity().startForegroundService(service_intent);
            } else {
                cordova.getActivity().startService(service_intent);
            }
            // Binding is asynchronous: a `print_bill` sent before `onServiceConnected` runs is
            // dropped without any message.
            cordova.getActivity().bindService(service_intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            callbackContext.success();
            return true;
        }

        if (action.equals("Destroy")) {
            // Without a live binding this does nothing, yet the action still answers success.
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
                img_path = intent.getStringExtra("image_path");
                // Reuses the name and inch stored by the `print_bill` call that launched the
                // activity.
                printbill(printer_name, printer_inch, img_path);

            } else {
                // An extra that is absent arrives as null, and `JSONObject.put` with a null value
                // leaves that key out instead of storing null.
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

    private void printbill(String printer_name, String printer_inch, String img_path) {
        if (mServiceConnected) {
            try {
                // Code 1000 identifies a print request, and `ActivityHandler` reacts to replies
                // carrying the same code.
                Message printRequest = Message.obtain(null, 1000);
                printRequest.replyTo = mActivityMessenger;
                Bundle bundle = new Bundle();
                // Inch goes with the name only when the name contains ':'. For example,
                // "AA:BB:CC:DD:EE:FF" sends both the name and the inch, while "POS1" sends the
                // name alone.
                if (printer_name.contains(":")) {
                    bundle.putString("printer_name", printer_name);
                    bundle.putString("printer_inch", printer_inch);
                } else {
                    bundle.putString("printer_name", printer_name);
                }
                bundle.putString("img_path", img_path);
                // `decodeFile` returns null when the file can't be read or decoded, and then a
                // null bitmap is put in the bundle next to the path.
                Bitmap bitmap = BitmapFactory.decodeFile(img_path);
                bundle.putParcelable("print_bitmap", bitmap);
                printRequest.setData(bundle);
                // Throws `RemoteException` if the service's process has died; this branch logs
                // the stack trace and answers an error.
                mBoundServiceMessenger.send(printRequest);
            } catch (RemoteException e) {
                e.printStackTrace();
                PUBLIC_CALLBACKS.error("service unavailable");
            }
        } else {
            PUBLIC_CALLBACKS.error("Service not connected");
        }
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing both fields together keeps later prints from using a messenger whose
            // service is gone.
            mBoundServiceMessenger = null;
            mServiceConnected = false;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mBoundServiceMessenger = new Messenger(iBinder);
            mServiceConnected = true;
        }
    };

    /**
     * Adds nothing to the default, so the binding survives the activity stopping.
     */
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

    private void Destroy() {
        // Rebuilds the same component as `startService`, so the stop request targets the service
        // that was started.
        service_intent.setComponent(new ComponentName(package_name, service_name));
        cordova.getActivity().stopService(service_intent);
        cordova.getActivity().unbindService(mServiceConnection);
        mServiceConnected = false;
    }

    /**
     * A non-static inner class, so it reaches the plugin's `cordova` field to show toasts.
     */
    class ActivityHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                Toast statusToast;
                String disconnect;
                Bundle data = msg.getData();
                disconnect = data.getString("disconnect");
                // Any "disconnect" value, even an empty one, shows the retry text and answers it as
                // an error; otherwise the service's "result" string is shown and answered.
                if (disconnect != null) {
                    statusToast = Toast.makeText(cordova.getActivity().getApplicationContext(), "Retry and check the printer", Toast.LENGTH_SHORT);
                    PUBLIC_CALLBACKS.error("Retry and check the printer");
                } else {
                    String result = data.getString("result");
                    statusToast = Toast.makeText(cordova.getActivity().getApplicationContext(), result, Toast.LENGTH_SHORT);
                    PUBLIC_CALLBACKS.success(result);
                }
                statusToast.show();
                // Cancels the toast 2000 ms after it appears, regardless of the toast length set
                // above.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        statusToast.cancel();
                    }
                }, 2000);
            }
        }
    }
}
