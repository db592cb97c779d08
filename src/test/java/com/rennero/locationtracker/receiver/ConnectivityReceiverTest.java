/*
 * Drives ConnectivityReceiver through the broadcasts it is registered for (boot, quick power-off,
 * shutdown and location-provider changes) and checks what each one writes into the open tracking
 * session. Each test starts with one open LocationMaster at a fixed place and with tracking
 * switched on. events() reads every LocationDetails row of that first session back from its JSON.
 * A boot records a power-on event and starts LocationUpdatesService, which the test then runs by
 * hand; the other broadcasts only add events. With tracking off, or once the session has an end
 * time, nothing is recorded.
 */
package com.rennero.locationtracker.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.os.Looper;

import com.google.gson.Gson;
import com.rennero.locationtracker.TrackerTestBase;
import com.rennero.locationtracker.LocationUpdatesService;
import com.rennero.locationtracker.Utils;
import com.rennero.locationtracker.entity.Event;
import com.rennero.locationtracker.entity.LocationDataRequest;
import com.rennero.locationtracker.entity.LocationDetails;
import com.rennero.locationtracker.entity.LocationMaster;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ConnectivityReceiverTest extends TrackerTestBase {
    private static final String BOOT = "android.intent.action.BOOT_COMPLETED";
    private static final String POWER_OFF = "android.intent.action.QUICKBOOT_POWEROFF";
    private static final String SHUTDOWN = "android.intent.action.ACTION_SHUTDOWN";

    @Before
    public void openSession() {
        // events() expects every detail row to carry exactly this latitude, longitude and
        // distance, so changing a value here means changing the asserts there.
        LocationMaster open = new LocationMaster();
        open.setCurrentLatitude("12.9716");
        open.setCurrentLongitude("77.5946");
        open.setDistance(2.5);
        masters.put(open);
        Utils.INSTANCE.setRequestingLocationUpdates(app, true);
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // sendBroadcast only queues delivery on the main looper, so idling it makes onReceive run
        // before the asserts read the store.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The open session's details as "eventType|eventDescription", checking each carries the session's place. */
    private List<String> events() {
        List<String> out = new ArrayList<>();
        for (LocationDetails d : masters.getAll().get(0).getLocationDetails()) {
            // Each detail row keeps its payload as a JSON string and may hold several events; they
            // are flattened in row order.
            LocationDataRequest.LocationDetails data = new Gson().fromJson(d.getLocationData(), LocationDataRequest.LocationDetails.class);
            assertEquals("12.9716", data.getLatitude());
            assertEquals("77.5946", data.getLongitude());
            assertEquals(2.5, data.getDistance(), 0);
            for (Event e : data.getEvent()) out.add(e.getEventType() + "|" + e.getEventDescription());
        }
        return out;
    }

    @Test
    public void bootRequestsUpdatesAgainAndRecordsPowerOn() {
        // Each action has to resolve to exactly one receiver, this one, so a missing or duplicate
        // registration fails here rather than in the event checks.
        for (String action : new String[]{BOOT, POWER_OFF, SHUTDOWN, LocationManager.PROVIDERS_CHANGED_ACTION}) {
            List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(new Intent(action), 0);
            assertEquals(action, 1, found.size());
            assertEquals(ConnectivityReceiver.class.getName(), found.get(0).activityInfo.name);
        }

        broadcast(BOOT);

        List<String> events = events();
        assertEquals(1, events.size());
        // The regex fixes the yyyy-MM-dd HH:mm:ss form of the time at the end of the description,
        // but not its value.
        assertTrue(events.get(0), events.get(0).matches("Mobile Power On\\|Device switched on at \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationUpdatesService.class.getName(), started.getComponent().getClassName());
        assertTrue(Utils.INSTANCE.requestingLocationUpdates(app));

        // Android runs the started service: it goes foreground, closes the session and opens one at the next fix.
        service.withIntent(started).startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertFalse(shadowOf(service.get()).isForegroundStopped());
        // A fix 0.009° north, about 1 km away, closes the first session with a SessionStop event
        // and opens a second one at the new latitude, whose end time is still "0".
        moveTo(12.9806, 77.5946, 40);
        assertEquals(2, masters.count());
        assertTrue(events().get(1).startsWith("SessionStop|"));
        assertEquals("0", masters.getAll().get(1).getEndDateTime());
        assertEquals("12.9806", masters.getAll().get(1).getCurrentLatitude());
    }

    @Test
    public void powerOffShutdownAndGpsChangesLandInTheOpenSession() {
        broadcast(POWER_OFF);
        broadcast(SHUTDOWN);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        broadcast(LocationManager.PROVIDERS_CHANGED_ACTION);
        broadcast(LocationManager.PROVIDERS_CHANGED_ACTION); // still off: recorded once
        shadowOf((LocationManager) app.getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        broadcast(LocationManager.PROVIDERS_CHANGED_ACTION);

        List<String> events = events();
        // Four events: POWER_OFF and SHUTDOWN each give a "Mobile Power Off" event, and the GPS
        // switches give one for off and one for on. The repeated off broadcast adds nothing.
        assertEquals(events.toString(), 4, events.size());
        assertTrue(events.get(0).startsWith("Mobile Power Off|Device switched off at "));
        assertTrue(events.get(1).startsWith("Mobile Power Off|Device switched off at "));
        assertTrue(events.get(2).startsWith("Gps Status|GPS turned off at "));
        assertTrue(events.get(3).startsWith("Gps Status|GPS turned on at "));
    }

    @Test
    public void nothingIsRecordedWhenNotTrackingOrNoSessionIsOpen() {
        // With tracking off, a boot neither records an event nor starts the service, and the flag
        // stays off.
        Utils.INSTANCE.setRequestingLocationUpdates(app, false);
        broadcast(BOOT);
        broadcast(POWER_OFF);
        assertTrue(events().isEmpty());
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(Utils.INSTANCE.requestingLocationUpdates(app));

        Utils.INSTANCE.setRequestingLocationUpdates(app, true);
        LocationMaster closed = masters.getAll().get(0);
        // An end time closes the session. With no open session the power-off is dropped, even
        // though tracking is back on.
        closed.setEndDateTime("2024-01-01 10:00:00");
        masters.put(closed);
        broadcast(POWER_OFF);
        assertTrue(events().isEmpty());
    }
}
