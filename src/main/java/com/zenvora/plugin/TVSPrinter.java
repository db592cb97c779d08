/*
 * Connects web-app calls to an external printer app's setup activity and print service. configure
 * returns the chosen printer's details. printbill renders HTML into an image through
 * WebViewImageActivity, and the decoded bitmap is sent to the bound service. PUBLIC_CALLBACKS
 * holds the latest execute callback, and every later result answers it. The service flag records
 * that a bind was requested, while mServiceConnected tracks the live connection printbill needs.
 * Replies return through ActivityHandler to handleResponse.
 */
package com.zenvora.plugin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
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

public class TVSPrinter extends CordovaPlugin {

    private ProgressDialog pd;

    private Messenger mBoundServiceMessenger;
    /**
     * Passed as replyTo on print requests, so the service's replies reach ActivityHandler.
     */
    private final Messenger mActivityMessenger = new Messenger(new ActivityHandler(TVSPrinter.this));

    /**
     * Key under which service replies carry the text shown to the user and returned to the caller.
     */
    private static final String RESPONSE = "RESPONSE";
    private static final String STATUS = "STATUS";

    private String package_name = "tvsprinter.library.rennero.com.androidtvsprinter";
    private String class_name = "tvsprinter.library.rennero.com.androidtvsprinter.MainActivity";
    private String service_class_name = "tvsprinter.library.rennero.com.androidtvsprinter.TvsPrintService";
    private Intent service_intent = new Intent();
    private boolean mServiceConnected = false;
    /**
     * True from the bindService request until Destroy; unlike mServiceConnected, it is set before
     * the connection completes.
     */
    private boolean service;


    /**
     * Replaced on every execute call, so only the newest caller receives asynchronous results.
     */
    private CallbackContext PUBLIC_CALLBACKS = null;

    private String printer_inch="";
    private String content = "";
    private String printer_name="";
    private String img_path="";

    private WebView webview;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        // Android requires this before any WebView is created so whole pages can be drawn; it runs
        // on every execute call.
        WebView.enableSlowWholeDocumentDraw();
        PUBLIC_CALLBACKS = callbackContext;

        if (action.equals("configure")) {
            // Request code 1 marks the setup flow; onActivityResult treats any code other than 100
            // this way.
            cordova.startActivityForResult(this, new Intent().setComponent(new ComponentName(package_name, class_name)), 1);
            return true;
        }

        else if (action.equals("printbill")) {
            // Arguments are the size then the HTML; no printer name is passed to the image
            // activity.
            printer_inch = args.getString(0);
            content = args.getString(1);// html code
            Intent i = new Intent(this.cordova.getActivity(), WebViewImageActivity.class);
            i.putExtra("printer_inch",printer_inch);
            i.putExtra("content",content);
            cordova.startActivityForResult(this,i, 100);
            return true;
        }

        else if (action.equals("startService")) {

           // Binding only on the first call stops repeated startService calls from binding the
           // same connection twice. The service is bound, not started, so it runs only while
           // bound.
           if(!service) {
               service_intent.setComponent(new ComponentName(package_name, service_class_name));
               cordova.getActivity().bindService(service_intent, mServiceConnection, Context.BIND_AUTO_CREATE);
               service=true;
            }

           // Success means the bind was requested, not that the connection already exists.
           callbackContext.success();
           return true;
        }

        else if (action.equals("destroy")) {
            // Unbinding a connection that was never bound throws IllegalArgumentException, so
            // Destroy runs only while connected.
            if (mServiceConnected) {
                Destroy();
            }
            callbackContext.success();
            return true;
        }

        else {
            return false;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // OK with 100 checks the error flags, then prints if a path came back; OK with another
        // code returns printer details; a cancelled 100 reports success with no data; other
        // cancels report "Cancelled".
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {

                img_path= data.getStringExtra("image_path");

                // The flags are checked in order, so only the first true one is reported, and no
                // print follows.
                if(data.getBooleanExtra("invalid_printer",false))//invalid printer error
                {
                    Toast toast = Toast.makeText(cordova.getActivity().getApplicationContext(), "Unsupported/Invalid printer configurations", Toast.LENGTH_SHORT);
                    toast.show();
                    PUBLIC_CALLBACKS.error("Unsupported/Invalid printer configurations");
                }
                else if(data.getBooleanExtra("print_save_error",false))
                {
                    Toast toast = Toast.makeText(cordova.getActivity().getApplicationContext(), "Error while trying to save/print PDF", Toast.LENGTH_SHORT);
                    toast.show();
                    PUBLIC_CALLBACKS.error("Error while trying to save/print PDF");
                }
                else if(data.getBooleanExtra("unknown_error",false))
                {
                    Toast toast = Toast.makeText(cordova.getActivity().getApplicationContext(), "Error while trying to perform the expected action", Toast.LENGTH_SHORT);
                    toast.show();
                    PUBLIC_CALLBACKS.error("Error while trying to perform the expected action");
                }
                else if(img_path==null || img_path.isBlank())
                {
                    //Do nothing
                }
                else
                {
                    printbill(img_path);
                }
            }
            else
            {
                // A failed put is only logged, so the caller may receive a partial object.
                JSONObject res_obj = new JSONObject();
                try {
                    res_obj.put("printer_name", data.getStringExtra("printer_name"));
                    res_obj.put("mac_address", data.getStringExtra("mac_address"));
                    res_obj.put("printer_inch", data.getStringExtra("printer_inch"));
                    res_obj.put("vendor", data.getStringExtra("vendor"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                PUBLIC_CALLBACKS.success(res_obj);
            }
        }
        else if (requestCode == 100)
        {
            PUBLIC_CALLBACKS.success();
        }
        else
        {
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
        // Checks service rather than mServiceConnected, so a bind that was requested but has not
        // yet connected is also released.
        if (service) {
            cordova.getActivity().unbindService(mServiceConnection);
        }
    }


    /**
     * Static and holding only a WeakReference, so a queued message does not keep the plugin
     * reachable.
     */
    private static class ActivityHandler extends Handler {

        private final WeakReference<TVSPrinter> mPlugin;

        ActivityHandler(TVSPrinter tvsPrinter) {
            mPlugin = new WeakReference<>(tvsPrinter);
        }

        @Override
        public void handleMessage(Message msg) {

            // Replies with what 101, the print request code, or 112 are forwarded; other codes
            // fall through to the default handling.
            if (msg.what == 112 || msg.what == 101) {
                mPlugin.get().handleResponse(msg.getData());
            }
            super.handleMessage(msg);
        }

    }


    /**
     * method to start print
     */
    public void printbill(String path) {
        // Decodes the file into a Bitmap and sends it inside message 101. decodeFile returns null
        // for an unreadable file, and then the bundle carries null.
        if (mServiceConnected) {


            try {

                Toast.makeText(cordova.getActivity().getApplicationContext(),"Print process has been initiated",Toast.LENGTH_SHORT).show();

                Message msg = Message.obtain(null, 101);
                msg.replyTo = mActivityMessenger;
                Bundle data = new Bundle();
                data.putParcelable("print_bitmap", BitmapFactory.decodeFile(path));
                msg.setData(data);
                mBoundServiceMessenger.send(msg);

            } catch (RemoteException e) {
                Toast.makeText(cordova.getActivity().getApplicationContext(),"service unavailable",Toast.LENGTH_SHORT).show();
                PUBLIC_CALLBACKS.error("service unavailable");
            }
        }
        else
        {
            Toast.makeText(cordova.getActivity().getApplicationContext(),"Service not connected",Toast.LENGTH_SHORT).show();
            PUBLIC_CALLBACKS.error("Service not connected");
        }
    }

    /**
     * method to show the service response as a toast and answer it
     */
    private void handleResponse(Bundle data) {

        Toast.makeText(cordova.getActivity().getApplicationContext(),data.getString(RESPONSE),Toast.LENGTH_SHORT).show();
        // The RESPONSE string is returned as the success value, even when the service reports a
        // print failure in it.
        PUBLIC_CALLBACKS.success(data.getString(RESPONSE));

    }


    /**
     * Stops and unbinds the service, then clears both flags so a later startService binds again.
     */
    private void Destroy()
    {
        service_intent.setComponent(new ComponentName(package_name, service_class_name));
        cordova.getActivity().stopService(service_intent);
        cordova.getActivity().unbindService(mServiceConnection);
        mServiceConnected = false;
        service = false;
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBoundServiceMessenger = null;
            mServiceConnected = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the service's binder so printbill can send Messages to it.
            mBoundServiceMessenger = new Messenger(service);
            mServiceConnected = true;
        }
    };


}
