/*
 * Checks that GFTApp, attached and created the way Android does it, opens the ObjectBox store held
 * by LocationTrackerBox and registers exactly one extra ConnectivityReceiver for provider-change
 * broadcasts. It also checks that whatever default handler the app leaves in place still passes
 * uncaught exceptions to the one that was set before it, and that onTerminate removes the receiver
 * again. The original default handler is put back in the finally block.
 */
package com.rennero.locationtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.rennero.EarnSmart.AppTestBase;
import com.rennero.locationtracker.receiver.ConnectivityReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

public class GFTAppTest extends AppTestBase {

    @Test
    public void asTheApplicationItOpensTheStoreAndRegistersTheGpsReceiver() {
        Application host = RuntimeEnvironment.getApplication();
        Intent gps = new Intent(LocationManager.PROVIDERS_CHANGED_ACTION);
        // This snapshot lets the later assertions count only the receivers that onCreate adds.
        List<BroadcastReceiver> before = shadowOf(host).getReceiversForIntent(gps); // the manifest's one
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> crashes = new ArrayList<>();
        try {
            // A recording handler is installed before onCreate, so a handler the app puts on top
            // of it must forward into crashes for the check below to pass.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
            // What Android does for an app that names GFTApp: attach it to the app's context, then onCreate.
            GFTApp app = new GFTApp();
            // Application.attach is hidden, so it is called by reflection; it gives the new
            // instance the host's base context before onCreate runs.
            ReflectionHelpers.callInstanceMethod(Application.class, app, "attach",
                    ClassParameter.from(Context.class, host.getBaseContext()));
            app.onCreate();

            assertFalse(LocationTrackerBox.INSTANCE.getBoxStore().isClosed());
            List<BroadcastReceiver> added = new ArrayList<>(shadowOf(host).getReceiversForIntent(gps));
            // Subtracting the snapshot leaves the receivers that onCreate registered.
            added.removeAll(before);
            assertEquals(1, added.size());
            assertTrue(added.get(0) instanceof ConnectivityReceiver);
            // An uncaught exception still reaches Android's own handler, which ends the app.
            IllegalStateException crash = new IllegalStateException("crash");
            // The current default handler is called directly rather than by throwing, so the test
            // thread keeps running.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(List.of(crash), crashes);

            app.onTerminate();
            // After onTerminate, the receivers for the intent match the snapshot again.
            assertEquals(before, shadowOf(host).getReceiversForIntent(gps));
        } finally {
            // Restored so that later tests run with the original handler.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }
}
