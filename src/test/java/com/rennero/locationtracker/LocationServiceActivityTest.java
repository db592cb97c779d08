/*
 * Exercises LocationServiceActivity, the tracking screen. Start opens a session on the tracking
 * server and starts tracking; GPS fixes update the LocationMaster, and the service's broadcast
 * fills the screen's fields; Stop posts the closed session and stops LocationUpdatesService. The
 * other tests check that the switches mirror the device settings, that Start offers the location
 * settings when location is off, what happens with an intent whose parameters fail validation, the
 * Online/Offline label, and the result returned by the back icon. text reads a TextView by id, and
 * event reads the first event type of one location in a session's JSON array.
 */
package com.rennero.locationtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Base64;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rennero.host.TrackingServer;
import com.rennero.locationtracker.common.Common;
import com.rennero.locationtracker.databinding.ActivityLocationBinding;
import com.rennero.locationtracker.entity.LocationMaster;
import com.rennero.locationtracker.entity.RequestParam;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class LocationServiceActivityTest extends TrackerTestBase {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startTracksTheLocationsAndStopSendsTheClosedSession() {
        // A battery level of 76 is expected to come back as the master's charge percentage "76".
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 76);
        LocationServiceActivity screen = startTracking(LocationServiceActivity.Companion.getLocationTrackerIntent(app, param(ACCOUNT)));
        // The outlet id is stored from the param's customer id.
        assertEquals("OUT9", LocationServiceActivity.preferenceService.getOutletId());
        TrackingServer.Received session = server.received.get(0);
        assertEquals("/location-tracker/v1/create-session", session.path);
        // Here the session token is Base64 of the customer id and the auth token joined by a
        // colon: "OUT9:acct-7".
        assertEquals("OUT9:" + ACCOUNT, new String(Base64.decode(session.token, Base64.DEFAULT)));
        assertEquals("SM1", session.body.get("salesmanId").getAsString());
        assertTrue(screen.getActivityLocationBinding().getShowMenusLocation());

        moveTo(12.9716, 77.5946, 0);
        // This fix is 0.009 degrees of latitude north of the first, about a kilometre, which the
        // master records as 0.996 km.
        moveTo(12.9806, 77.5946, 30);
        LocationMaster master = masters.getAll().get(0);
        // Both fixes update the same master, and the details still number one.
        assertEquals(1, masters.count());
        assertEquals(0.996, master.getDistance(), 0.001);
        assertEquals("12.9806", master.getCurrentLatitude());
        assertEquals("76", master.getChargePercentage());
        assertEquals(1, master.getLocationDetails().size());
        // The service's broadcast fills the screen.
        assertEquals(master.getStartDateTime(), text(screen, R.id.txtStartDateTime));
        assertEquals("0.996", text(screen, R.id.txtTravelledKm));
        // The pattern accepts either an empty text or a count such as "12 secs".
        assertTrue(text(screen, R.id.txtTravelledDuration).matches("(\\d+ secs)?"));

        screen.getActivityLocationBinding().btnStop.performClick();
        // The test waits until the details are posted and the server has seen two requests:
        // create-session, then the post.
        idleUntil(() -> details.count() == 0 && server.received.size() == 2);
        TrackingServer.Received post = server.received.get(1);
        assertEquals(200, post.status);
        // The post carries Common's x_auth_token, not the Base64 session token used to create the
        // session.
        assertEquals(Common.INSTANCE.getX_auth_token(), post.token);
        assertEquals(master.getStartDateTime(), post.body.get("startDateTime").getAsString());
        // Stop sets an end time, so endDateTime is no longer "0".
        assertFalse("0".equals(post.body.get("endDateTime").getAsString()));
        JsonArray sent = server.sessions.get("session-1");
        assertEquals("SessionStart", event(sent, 0));
        assertEquals("SessionStop", event(sent, 1));
        // The session id the server returned is stored on the master.
        assertEquals("session-1", masters.getAll().get(0).getSessionId());
        assertFalse(screen.getActivityLocationBinding().getShowMenusLocation());
        assertEquals(LocationUpdatesService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    private static String event(JsonArray locations, int index) {
        JsonObject location = locations.get(index).getAsJsonObject();
        return location.getAsJsonArray("event").get(0).getAsJsonObject().get("eventType").getAsString();
    }

    @Test
    public void switchesShowTheDeviceAndStartWithLocationOffOffersItsSettings() {
        // Location is switched off, the app is set to ignore battery optimisation, and the
        // manufacturer is set; the test expects the switches to follow these and the location
        // permission that the base class grants.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        ShadowBuild.setManufacturer("Xiaomi");
        LocationServiceActivity screen = Robolectric.buildActivity(LocationServiceActivity.class,
                LocationServiceActivity.Companion.getLocationTrackerIntent(app, param(ACCOUNT))).setup().get();
        ActivityLocationBinding binding = screen.getActivityLocationBinding();
        assertFalse(binding.gpsSwitch.isChecked());
        assertTrue(binding.locationSwitchBox.isChecked());
        assertTrue(binding.batterySwitchBox.isChecked());
        assertTrue(binding.autoStartSwitch.isChecked());

        // With location off, Start shows a dialog instead of opening a session; Yes opens the
        // location source settings, and the server receives nothing.
        binding.btnStart.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Location is off", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.dialogYes).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void anIntentWhoseParamsFailValidationOpensTheScreenWithoutThem() {
        RequestParam invalid = param(ACCOUNT);
        // An empty salesManId fails validation; the screen still opens and stays open, but no
        // outlet id is stored.
        invalid.setSalesManId("");
        LocationServiceActivity screen = Robolectric.buildActivity(LocationServiceActivity.class,
                LocationServiceActivity.Companion.getLocationTrackerIntent(app, invalid)).setup().get();
        assertFalse(screen.isFinishing());
        assertEquals("", LocationServiceActivity.preferenceService.getOutletId());
    }

    @Test
    public void labelFollowsTheNetworkAndBackAnswersTheStatus() {
        LocationServiceActivity screen = Robolectric.buildActivity(LocationServiceActivity.class,
                LocationServiceActivity.Companion.getLocationTrackerIntent(app, param(ACCOUNT))).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered on the main looper, so it must be idled before the label can
        // change.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Offline", text(screen, R.id.txtdataCount));
        // Start is disabled while the device is offline and enabled again once it is online.
        assertFalse(screen.getActivityLocationBinding().btnStart.isEnabled());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Online", text(screen, R.id.txtdataCount));
        assertTrue(screen.getActivityLocationBinding().btnStart.isEnabled());

        screen.findViewById(R.id.onbackPressedIcon).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The default value of true means a missing "status" extra would also fail this check; the
        // screen must return false with RESULT_OK.
        assertFalse(shadowOf(screen).getResultIntent().getBooleanExtra("status", true));
    }
}
