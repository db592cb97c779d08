/*
 * Checks that CheckingActivity starts and binds LocationUpdatesService, after which location
 * updates count as requested. The start button's text then follows whether the service is listed
 * as running and the argument passed to startTheService. The service is built in the test and its
 * binder registered with the shadow application, so the bind succeeds.
 */
package com.rennero.locationtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.rennero.EarnSmart.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

public class CheckingActivityTest extends AppTestBase {

    @Test
    public void bindsTheServiceWhichRequestsUpdatesAndTheButtonShowsIt() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName serviceName = new ComponentName(app, LocationUpdatesService.class);
        // The system's part: the bound service is created and hands out its binder.
        Intent bind = new Intent().setComponent(serviceName);
        LocationUpdatesService service = Robolectric.buildService(LocationUpdatesService.class, bind).create().get();
        // Without this mapping, binding to the component would find no binder.
        shadowOf(app).setComponentNameAndServiceForBindService(serviceName, service.onBind(bind));
        assertFalse(Utils.INSTANCE.requestingLocationUpdates(app));

        ActivityController<CheckingActivity> screen = Robolectric.buildActivity(CheckingActivity.class).setup();
        // Idling the main looper runs the connection callback and any posted work before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(serviceName, shadowOf(app).getNextStartedService().getComponent());
        assertTrue(Utils.INSTANCE.requestingLocationUpdates(app));
        Button button = screen.get().findViewById(R.id.startbtn);
        assertEquals("Start", button.getText().toString());

        // The system now lists the service as running; the screen shows it when it comes back.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = serviceName;
        // The running-services list now includes the service, and the button text reflects this
        // after the screen restarts.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        screen.stop();
        // Stopping the screen unbinds once; starting it again refreshes the button.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        screen.start();
        assertEquals("Service is Started", button.getText().toString());

        // The argument alone picks the text here: false gives Start and true gives Service
        // started.
        screen.get().startTheService(false);
        assertEquals("Start", button.getText().toString());
        screen.get().startTheService(true);
        assertEquals("Service started", button.getText().toString());
    }
}
