/*
 * Runs LocationUpdatesService's tracking loop on Rx's test clock. Each tick adds a detail to
 * ObjectBox, and posts carry at most thirty details with the session token. A refused or
 * unreadable answer keeps the details for a retry, and Stop posts whatever remains and ends the
 * location updates. tracking starts a session and gives one fix; network sets the active mobile
 * network and sends the connectivity broadcast; postSizes and events read the requests the server
 * recorded.
 */
package com.rennero.locationtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.rennero.host.ShadowRetrofitPlatform;
import com.rennero.host.TrackingServer;
import com.rennero.locationtracker.common.Common;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TrackingControllerTest extends TrackerTestBase {

    private void tracking() {
        startTracking(LocationServiceActivity.Companion.getLocationTrackerIntent(app, param(ACCOUNT)));
        moveTo(12.9716, 77.5946, 0);
    }

    private void network(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected
                        ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is handled on the main looper, so it is idled here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The posts to post-location, each as the number of locations it carried. */
    private List<Integer> postSizes() {
        List<Integer> sizes = new ArrayList<>();
        for (TrackingServer.Received r : server.received) {
            if (r.path.endsWith("post-location")) sizes.add(r.body.getAsJsonArray("locations").size());
        }
        return sizes;
    }

    private static List<String> events(JsonArray locations) {
        List<String> events = new ArrayList<>();
        locations.forEach(l -> l.getAsJsonObject().getAsJsonArray("event")
                .forEach(e -> events.add(e.getAsJsonObject().get("eventType").getAsString())));
        return events;
    }

    @Test
    public void everyTickAddsADetailAndPostsAtMostThirtyWithTheSessionToken() {
        tracking();
        network(false);
        // Over 965 s there are 33 ticks, at 5, 35 and so on up to 965 s; adding the session-start
        // detail and the "Internet Disconnected" detail gives 35, with only create-session sent.
        rxClock.advanceTimeBy(5 + 30 * 32, TimeUnit.SECONDS);
        assertEquals(35, details.count());
        assertEquals(1, server.received.size());

        network(true);
        // Reconnecting adds "Internet Connected", making 36; one batch of 30 is posted, leaving 6.
        idleUntil(() -> postSizes().size() == 1 && details.count() == 6);
        assertEquals(Common.INSTANCE.getX_auth_token(), server.received.get(1).token);
        assertEquals("session-1", masters.getAll().get(0).getSessionId());
        // One more tick makes 7 details, which go out as the second batch.
        rxClock.advanceTimeBy(30, TimeUnit.SECONDS);
        idleUntil(() -> details.count() == 0);
        assertEquals(List.of(30, 7), postSizes());
        // The first batch names session "0" while the second names session-1; the server still
        // files every event under session-1.
        assertEquals("0", server.received.get(1).body.get("sessionId").getAsString());
        assertEquals("session-1", server.received.get(2).body.get("sessionId").getAsString());
        List<String> events = events(server.sessions.get("session-1"));
        assertEquals(List.of("SessionStart", "Internet Disconnected", "Internet Connected"), events);
        assertEquals(1, server.sessions.size());
    }

    @Test
    public void aRejectedPostKeepsTheDetailsAndIsRetried() {
        tracking();
        // Once tokens expire, the first tick's post is answered 401; the details are kept and a
        // toast names the token.
        server.expireTokens();
        rxClock.advanceTimeBy(5, TimeUnit.SECONDS);
        idleUntil(() -> server.received.size() == 2 && "Invalid mobile token".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(401, server.received.get(1).status);
        assertEquals(2, details.count());
        // The retry comes after 30 s of main-looper time and carries the same two details.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        idleUntil(() -> server.received.size() == 3);
        assertEquals(2, server.received.get(2).body.getAsJsonArray("locations").size());
        assertEquals(2, details.count());

        // An error page that is not JSON shows as a failed post.
        idleUntil(() -> ShadowRetrofitPlatform.delivered.get() == 3);
        // The moved address answers with a page that is not JSON; the next retry shows the failure
        // toast and keeps both details.
        serverAddressMoved();
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        idleUntil(() -> "Unable to Post Location".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, details.count());
    }

    @Test
    public void standingStillAddsDetailsUnpostedAndStopSendsThemInBatchesOfThirty() {
        // The earlier closed master makes this run's master index 1.
        earlierSessionSent();
        tracking();
        moveTo(12.9717, 77.5946, 30);
        // After the 0.0001-degree move, the recorded latitude is still that of the first fix.
        assertEquals("12.9716", masters.getAll().get(1).getCurrentLatitude());
        // Over 875 s there are 30 ticks; adding the session-start detail gives 31, none posted.
        rxClock.advanceTimeBy(5 + 30 * 29, TimeUnit.SECONDS);
        assertEquals(31, details.count());
        assertEquals(1, server.received.size());
        // Restarted by Android after its process was killed, the sticky service gets no intent.
        assertEquals(Service.START_STICKY, service.get().onStartCommand(null, Service.START_FLAG_RETRY, 3));

        // Unbound, the service goes foreground; its notification's intent stops it.
        service.unbind();
        // Once unbound, the service shows a foreground notification, and feeding its content
        // intent back to the service stops it.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        Intent fromNotification = shadowOf(notification.contentIntent).getSavedIntent();
        service.get().onStartCommand(fromNotification, 0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // A batch's answer removes only the details it carried.
        takeOneAnswer();
        // Stop brings the total to 32 details, sent in batches of 30 and 2, so after one answer at
        // least 2 remain.
        assertTrue(details.count() >= 2);
        idleUntil(() -> details.count() == 0 && postSizes().size() == 2);
        List<Integer> sizes = postSizes();
        sizes.sort(null);
        assertEquals(List.of(2, 30), sizes);
        // After Stop the app no longer reports that it is requesting location updates.
        assertFalse(Utils.INSTANCE.requestingLocationUpdates(app));
    }
}
