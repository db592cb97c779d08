/*
 * Drives the GFTTracker Cordova plugin through execute, as the web layer calls it, and checks what
 * reaches the tracking server. startArgs builds the argument array the plugin reads: userData, the
 * X-Auth-Token header and postUrl. said returns the message of the newest PluginResult that
 * Answers has collected. postedEvents flattens every answered post-location body into its event
 * types, in the order the server received them. The server, the ObjectBox boxes, the bound
 * LocationUpdatesService and Rx's test clock all come from TrackerTestBase.
 */
package com.rennero.locationtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.rennero.EarnSmart.MainActivity;
import com.rennero.host.ShadowRetrofitPlatform;
import com.rennero.host.TrackingServer;
import com.rennero.locationtracker.entity.RequestParam;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GFTTrackerTest extends TrackerTestBase {

    /**
     * salesManId is a parameter so that a test can pass an empty one and fail validation.
     */
    private JSONArray startArgs(String salesManId, String authToken) throws Exception {
        JSONObject userData = new JSONObject().put("salesManId", salesManId).put("skewCode", "600")
                .put("customerId", "OUT9").put("salesManName", "Ravi").put("packageName", "com.example.shop")
                .put("isDemo", false);
        return new JSONArray().put(new JSONObject().put("userData", userData)
                .put("headers", new JSONObject().put("X-Auth-Token", authToken)).put("postUrl", server.postUrl()));
    }

    /**
     * Reads the last result only, so it throws IndexOutOfBoundsException if no result has arrived
     * yet.
     */
    private static String said(Answers answers) {
        return answers.results.get(answers.results.size() - 1).getStrMessage();
    }

    private List<String> postedEvents() {
        List<String> events = new ArrayList<>();
        for (TrackingServer.Received r : server.received) {
            // Only posts to post-location that were answered with 200 count; session creation and
            // refused posts are skipped.
            if (r.status == 200 && r.path.endsWith("post-location")) {
                r.body.getAsJsonArray("locations").forEach(l -> l.getAsJsonObject().getAsJsonArray("event")
                        .forEach(e -> events.add(((JsonObject) e).get("eventType").getAsString())));
            }
        }
        return events;
    }

    @Test
    public void startServiceOpensTheTrackingScreenAndEventsJoinTheSession() throws Exception {
        MainActivity main = startMain().get();
        GFTTracker tracker = plugin(main, "GFTTracker");
        Answers answers = new Answers();

        // An empty salesManId gets a validation toast, and the plugin opens no screen and sends no
        // result back.
        tracker.execute("startService", startArgs("", ACCOUNT), answers);
        assertEquals("Error in createSessionRequest param", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(answers.results.isEmpty());

        // The token is extended with a suffix so the test can follow it verbatim into the
        // RequestParam and into the session token.
        String goDeliverToken = ACCOUNT + ":GODELIVER";
        tracker.execute("startService", startArgs("SM1", goDeliverToken), answers);
        assertEquals("Service Started", said(answers));
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(LocationServiceActivity.class.getName(), screen.getComponent().getClassName());
        RequestParam param = (RequestParam) screen.getSerializableExtra(LocationServiceActivity.EXTRAS_REQUEST_PARAM);
        // The screen gets the post URL with "location-tracker/" removed, the same form that
        // param() builds.
        assertEquals(server.postUrl().replace("location-tracker/", ""), param.getLocationTrackerUrl());
        assertEquals(goDeliverToken, param.getLocationTrackerAuthToken());

        tracker.execute("isServiceRunning", new JSONArray(), answers);
        // Index 1 is this call's answer, because index 0 holds "Service Started"; before Start is
        // pressed the service is not listed as running, so the answer is ERROR.
        assertEquals(PluginResult.Status.ERROR.ordinal(), answers.results.get(1).getStatus());

        startTracking(screen);
        // The session token is Base64 of customerId, auth token, salesManId and skewCode joined by
        // colons, for example "OUT9:acct-7:GODELIVER:SM1:600".
        assertEquals("OUT9:" + goDeliverToken + ":SM1:600",
                new String(Base64.decode(server.received.get(0).token, Base64.DEFAULT)));
        moveTo(12.9716, 77.5946, 0);
        tracker.execute("isServiceRunning", new JSONArray(), answers);
        assertEquals("Service Running", said(answers));

        // The event arguments are the event type followed by a description string; the description
        // is sent as this raw JSON text.
        tracker.execute("event", new JSONArray().put("Sales Bill").put("{\"billNo\":\"B-17\"}"), answers);
        idleUntil(() -> details.count() == 0);
        assertEquals(List.of("SessionStart", "Sales Bill"), postedEvents());
        // server.sessions maps a session id to the locations posted for it; entry 1 is the
        // location that carries the Sales Bill event.
        assertEquals("{\"billNo\":\"B-17\"}", server.sessions.get("session-1").get(1).getAsJsonObject()
                .getAsJsonArray("event").get(0).getAsJsonObject().get("eventDescription").getAsString());

        tracker.execute("stopService", new JSONArray(), answers);
        assertEquals("Service Stopped", said(answers));
        // Stop adds a third event, SessionStop, to the same session.
        idleUntil(() -> postedEvents().size() == 3);
        assertEquals("SessionStop", postedEvents().get(2));
        assertEquals(3, server.sessions.get("session-1").size());
    }

    @Test
    public void sendAllDataPostsEveryDetailInBatchesOfThirty() {
        // The earlier closed master makes this run's master the second one in the box.
        earlierSessionSent();
        startTracking(LocationServiceActivity.Companion.getLocationTrackerIntent(app, param(ACCOUNT)));
        moveTo(12.9716, 77.5946, 0);
        moveTo(12.9716, 77.5947, 30);
        rxClock.advanceTimeBy(5 + 30 * 60, TimeUnit.SECONDS);
        // The expected 62 is the session-start detail plus one detail per tick, at 5 s and then
        // every 30 s up to 1805 s, which is 61 ticks.
        assertEquals(62, details.count());

        // An error page that is not JSON shows as a failed post and keeps the details.
        serverAddressMoved();
        // The test waits for three more answers, one for each batch of 30, 30 and 2 details.
        int answered = ShadowRetrofitPlatform.delivered.get();
        LocationTrackerBox.INSTANCE.sendAllData(app, true);
        idleUntil(() -> ShadowRetrofitPlatform.delivered.get() == answered + 3);
        assertEquals("Unable to Post Location", ShadowToast.getTextOfLatestToast());
        assertEquals(62, details.count());

        // Pointing the URL back at the served path lets the same 62 details be sent again.
        LocationTrackerBox.INSTANCE.getPreferenceService().setLocationTrackerUrl(param(ACCOUNT).getLocationTrackerUrl());
        LocationTrackerBox.INSTANCE.sendAllData(app, true);
        // A batch's answer removes only the details it carried.
        takeOneAnswer();
        // Only one batch has been answered, so at most 30 details are gone and at least 62 − 30 =
        // 32 remain.
        assertTrue(details.count() >= 32);
        idleUntil(() -> details.count() == 0 && server.received.size() == 4);
        List<Integer> sizes = new ArrayList<>();
        // Entry 0 is the create-session request; the sizes are sorted because batches can be
        // answered in any order.
        server.received.subList(1, 4).forEach(r -> sizes.add(r.body.getAsJsonArray("locations").size()));
        sizes.sort(null);
        assertEquals(List.of(2, 30, 30), sizes);
    }
}
