/*
 * Bridges web-app calls to an external printing app. One action opens that app's setup screen and
 * returns the chosen printer's details. Another renders bill HTML into an image through
 * WebViewImageActivity and hands the image path to the app's bound service. execute stores the
 * caller's CallbackContext in PUBLIC_CALLBACKS, and onActivityResult, printbill and
 * ActivityHandler answer through it later, so a newer call replaces the callback an older one
 * still awaits. Printing works only after startService has bound the service, because printbill
 * sends only while mServiceConnected is true.
 */
package com.vellezo.plugin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.rennero.EarnSmart.WebViewImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TSCPrinter extends CordovaPlugin {

    /**
     * Spinner dialog created when the bill page starts loading and dismissed by savebillimage
     * after it hands the image to printbill.
     */
    private ProgressDialog pd;

    /**
     * Passed as replyTo on each print request, so the service's answers arrive at ActivityHandler.
     */
    private final Messenger mActivityMessenger = new Messenger(new ActivityHandler());
    /**
     * Set from the binder in onServiceConnected and cleared on disconnect; used only while
     * mServiceConnected is true.
     */
    private Messenger mBoundServiceMessenger;

    /**
     * Values from the latest print_bill call, kept so onActivityResult can pass them to printbill
     * once the image activity returns.
     */
    private String printer_inch = "";
    private String content = "";
    private String printer_name="";

   private WebView webview;

    /**
     * Path of the rendered image; printbill reads this field when it builds the service request.
     */
    private String img_path="";
    /**
     * The setup activity and the print service below are both addressed inside this package.
     */
    private String package_name = "com.rennero.admin.rennero_tsc";
    private String class_name = "com.rennero.admin.rennero_tsc.MainActivity";

    private String service_name="com.rennero.admin.rennero_tsc.Printing";
    private Intent service_intent = new Intent();
    /**
     * True only between onServiceConnected and a disconnect, Destroy or onDestroy; it gates
     * printbill and unbinding.
     */
    private boolean mServiceConnected = false;

    /**
     * Callback of the most recent execute call; every asynchronous result, including service
     * replies, is reported through it.
     */
    private CallbackContext PUBLIC_CALLBACKS = null;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {


        // Android requires this before any WebView is created so the whole document, not only the
        // visible part, can be drawn; it runs at the top of every execute call.
        WebView.enableSlowWholeDocumentDraw();
        PUBLIC_CALLBACKS = callbackContext;

        if (action.equals("print_configure")) {
            // Request code 1 marks the setup flow; onActivityResult treats any code other than 100
            // this way and returns the printer details.
            cordova.startActivityForResult(this, new Intent().setComponent(new ComponentName(package_name, class_name)), 1);
            return true;
        }

        else if (action.equals("print_bill")) {
            // Arguments are positional: name, size, then the bill HTML; a missing index throws
            // JSONException back to Cordova.
            printer_name=args.getString(0);
            printer_inch = args.getString(1);
            content = args.getString(2);
            Intent i = new Intent(this.cordova.getActivity(), WebViewImageActivity.class);
            i.putExtra("printer_inch",printer_inch);
            i.putExtra("content",content);
            i.putExtra("printer_name",printer_name);
            // Request code 100 routes the result to the print path in onActivityResult, which
            // reads the saved image from the "image_path" extra.
            cordova.startActivityForResult(this,i, 100);

            return true;
        }

        else if (action.equals("startService")) {

            service_intent.setComponent(new ComponentName(package_name, service_name));

            // From Android O a background app has to use startForegroundService, and the started
            // service must then call startForeground itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                cordova.getActivity().startForegroundService(service_intent);
            }
            else {
            cordova.getActivity().startService(service_intent);
            }
            // Binding is asynchronous, so success is reported before onServiceConnected runs; a
            // print sent right after may still fail with "Service not connected".
            cordova.getActivity().bindService(service_intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            callbackContext.success();
            return true;
        }

        else if (action.equals("Destroy")) {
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

        // OK with 100 prints the image; OK with any other code returns printer details; a
        // cancelled 100 still reports success with no data; any other cancel reports "Cancelled".
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
               img_path= data.getStringExtra("image_path");
                printbill(printer_name, printer_inch, img_path);
            }
            else {

                JSONObject res_obj = new JSONObject();
                // A failed put is only logged, so the caller may receive a partial object.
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
        else if (requestCode == 100) {
            PUBLIC_CALLBACKS.success();
        }
        else {
            PUBLIC_CALLBACKS.error("Cancelled");
        }
    }




    /**
     * Loads the HTML into an off-screen WebView, waits after loading, draws the page into a bitmap
     * and saves it before printing.
     */
    private void createbillimage(final String printer_name, final String printer_inch, final String html) {

        webview = new WebView(cordova.getActivity());
        webview.setInitialScale(100);
        WebSettings settings = webview.getSettings();
        settings.setUseWideViewPort(true);

        webview.loadDataWithBaseURL("", html, "text/html", "UTF-8", null);
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                try {
                    pd = new ProgressDialog(webView.getContext());
                    pd.setTitle("Please wait");
                    pd.setMessage("Printing...");
                    pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    pd.show();
                    super.onPageStarted(view, url, favicon);
                } catch (Exception e) {
                    Log.d("PrinterLog", "exception onPageStarted   " + e);
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {

                Handler handler = new Handler();
                // The 1.5-second delay after onPageFinished gives the page time to lay out and
                // paint before it is captured.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Picture picture = webview.capturePicture();
                        int picture_width = 0;

                        // A printer name containing "BTS" keeps the page's own width. Otherwise
                        // printer_inch containing "Three" gives 576 pixels and "Two" gives 384.
                        // Height always comes from the picture, so "Two" with a 1200-pixel-tall
                        // page yields a 384 x 1200 bitmap, cropping anything wider.
                        if(printer_name.contains("BTS"))
                        {
                            picture_width = picture.getWidth();
                        }

                        else if(printer_inch.contains("Three"))
                        {
                            picture_width = 576;
                        }

                        else if(printer_inch.contains("Two"))
                        {
                            picture_width = 384;
                        }

                        Bitmap b = Bitmap.createBitmap(picture_width, picture.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas c = new Canvas(b);
                        picture.draw(c);

                        // Fixed file name, so each render overwrites the previous invoice image.
                        File sd = Environment.getExternalStorageDirectory();
                        File dest = new File(sd + File.separator + "invoice.jpg");
                        img_path=dest.getPath();
                        savebillimage(b, dest, printer_name, printer_inch);
                    }
                }, 1500);


            }
        });

    }

    /**
     * Writes the bitmap as JPEG at quality 100, then prints and dismisses the dialog; after a
     * failed write it shows a toast and still attempts the print.
     */
    public void savebillimage(Bitmap src, File dest, String printer_name, String printer_inch) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            src.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            Toast.makeText(cordova.getActivity(), "saving problem", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        printbill(printer_name, printer_inch, dest.getPath());
        pd.dismiss();
    }

    /**
     * Sends message 1000 with replyTo set, so the service can answer on mActivityMessenger; a
     * RemoteException or a missing connection is reported as an error on the current callback.
     */
    private void printbill(String printer_name, String printer_inch, String path) {

        if (mServiceConnected) {
            try {

                Message msg = Message.obtain(null, 1000);
                msg.replyTo = mActivityMessenger;
                Bundle data = new Bundle();
                // A name containing a colon, such as "00:11", also carries the printer size; a
                // plain name is sent alone. img_path is added in both cases.
                if (printer_name.contains(":")) {
                    data.putString("printer_name", printer_name);
                    data.putString("printer_inch", printer_inch);
                } else {
                    data.putString("printer_name", printer_name);
                }
                data.putString("img_path", img_path);
                msg.setData(data);
                mBoundServiceMessenger.send(msg);

            } catch (RemoteException e) {
                e.printStackTrace();
                PUBLIC_CALLBACKS.error("service unavailable");
            }
        }
        else {
            PUBLIC_CALLBACKS.error("Service not connected");
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only when a live connection is recorded; unlike Destroy, this does not stop a
        // service that was started with startService.
        if (mServiceConnected)
        {
            cordova.getActivity().unbindService(mServiceConnection);
            mServiceConnected = false;
        }

    }

    /**
     * Stops the started service and releases the binding; the system ends the service only once it
     * is both stopped and unbound.
     */
    private void Destroy()
    {
        service_intent.setComponent(new ComponentName(package_name, service_name));
        cordova.getActivity().stopService(service_intent);
        cordova.getActivity().unbindService(mServiceConnection);
        mServiceConnected = false;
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

    /**
     * Handles replies with what 1000. A "disconnect" key in the data means failure; otherwise the
     * "result" string goes to the caller. Both are shown as a toast that is cancelled after 2
     * seconds.
     */
    class ActivityHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                Toast toast;
                if (msg.getData().getString("disconnect") != null) {
                    toast = Toast.makeText(cordova.getActivity().getApplicationContext(), "Retry and check the printer", Toast.LENGTH_SHORT);
                    PUBLIC_CALLBACKS.error("Retry and check the printer");
                } else {
                    toast = Toast.makeText(cordova.getActivity().getApplicationContext(), msg.getData().getString("result"), Toast.LENGTH_SHORT);
                    PUBLIC_CALLBACKS.success(msg.getData().getString("result"));
                }
                toast.show();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        toast.cancel();
                    }
                }, 2000);
            }

        }

    }


}
