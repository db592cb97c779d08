/*
 * Stands in for the printer apps' print services (the Messenger services the printer plugins bind). It
 * prints the image it is sent (the print_bitmap, or the file at img_path / IMAGE_LOCATION) and replies to
 * msg.replyTo with the same code and the keys that code's plugins read: 1000 "result" (or "disconnect"
 * when there is nothing it can print), 101 STATUS and RESPONSE, 112 RESPONSE.
 */
package com.rennero.host;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class PrinterService extends Service {
    /** The component it serves as. */
    public ComponentName component;
    /** The last request: its code and a copy of its data. */
    public int what;
    public Bundle request;
    /** The last image printed. */
    public Bitmap printed;
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), this::print));

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    private boolean print(Message msg) {
        what = msg.what;
        request = new Bundle(msg.getData());
        Bitmap image = request.getParcelable("print_bitmap", Bitmap.class);
        String path = request.containsKey("img_path") ? request.getString("img_path") : request.getString("IMAGE_LOCATION");
        if (image == null && path != null) image = BitmapFactory.decodeFile(path);
        printed = image;
        String done = image == null ? null : "Printed " + image.getWidth() + "x" + image.getHeight() + " px"
                + (request.containsKey("printer_name") ? " on " + request.getString("printer_name") : "");
        Bundle reply = new Bundle();
        if (what == 1000) {
            reply.putString(done == null ? "disconnect" : "result", done == null ? "Nothing to print" : done);
        } else if (what == 101 || what == 112) {
            reply.putBoolean("STATUS", done != null);
            reply.putString("RESPONSE", done == null ? "Nothing to print" : done);
        } else {
            return false;
        }
        Message answer = Message.obtain(null, what);
        answer.setData(reply);
        try {
            msg.replyTo.send(answer);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }
}
