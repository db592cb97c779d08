package com.rennero.locationtracker;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.rennero.EarnSmart.AppTestBase;
import com.rennero.host.ShadowRetrofitPlatform;
import com.rennero.host.TrackingServer;
import com.rennero.locationtracker.common.Common;
import com.rennero.locationtracker.entity.LocationDetails;
import com.rennero.locationtracker.entity.LocationMaster;
import com.rennero.locationtracker.entity.RequestParam;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.objectbox.Box;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

/** The tracker's hosts: the tracking server stand-in, the service Android creates on bind, Rx's clock. */
public abstract class TrackerTestBase extends AppTestBase {
    protected static final String ACCOUNT = "acct-7";
    protected final Application app = RuntimeEnvironment.getApplication();
    protected Box<LocationMaster> masters;
    protected Box<LocationDetails> details;
    protected TrackingServer server;
    protected ServiceController<LocationUpdatesService> service;
    protected final TestScheduler rxClock = new TestScheduler();

    @Before
    public void trackerHosts() throws Exception {
        server = new TrackingServer(ACCOUNT);
        ShadowRetrofitPlatform.delivered.set(0);
        masters = LocationTrackerBox.boxStore.boxFor(LocationMaster.class);
        details = LocationTrackerBox.boxStore.boxFor(LocationDetails.class);
        masters.removeAll();
        details.removeAll();
        Common.INSTANCE.setX_auth_token("");
        Common.INSTANCE.setStillInSamePlace(false);
        Common.INSTANCE.setTotalDistance(0.0);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The tracker's interval runs on the test's clock; the threads it hops to run in line.
        RxJavaPlugins.setComputationSchedulerHandler(s -> rxClock);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> Schedulers.trampoline());
        // Android creates the app's own service when it is bound and hands over its binder.
        service = Robolectric.buildService(LocationUpdatesService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationUpdatesService.class),
                service.get().onBind(new Intent(app, LocationUpdatesService.class)));
    }

    @After
    public void stopHosts() {
        // Every answer the server gave reaches the app before the next test.
        idleUntil(() -> ShadowRetrofitPlatform.delivered.get() >= server.received.size());
        server.close();
        RxJavaPlugins.reset();
    }

    protected RequestParam param(String authToken) {
        return new RequestParam("SM1", "600", "OUT9", "Ravi", server.postUrl().replace("location-tracker/", ""),
                authToken, "com.example.shop", false);
    }

    /** The tracking screen as GFTTracker opens it, Start pressed and the session opened on the server. */
    protected LocationServiceActivity startTracking(Intent intent) {
        LocationServiceActivity screen = Robolectric.buildActivity(LocationServiceActivity.class, intent).setup().get();
        screen.getActivityLocationBinding().btnStart.performClick();
        idleUntil(() -> Utils.INSTANCE.requestingLocationUpdates(app));
        // Android runs the started service's command and lists it as running.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        serviceRunning(true);
        return screen;
    }

    /** A session that an earlier Stop closed and sent, left in the store without details. */
    protected void earlierSessionSent() {
        LocationMaster earlier = new LocationMaster();
        earlier.setEndDateTime("2026-12-17 18:00:00");
        masters.put(earlier);
    }

    protected void serviceRunning(boolean running) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, LocationUpdatesService.class);
        List<ActivityManager.RunningServiceInfo> list = running ? Collections.singletonList(info) : Collections.emptyList();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
    }

    /** A GPS fix at the given second of the run. */
    protected void moveTo(double latitude, double longitude, int second) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5f);
        location.setTime(1_700_000_000_000L + second * 1000L);
        location.setElapsedRealtimeNanos(second * 1_000_000_000L);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper's tasks one at a time until the app has taken one more answer, the others in flight. */
    protected static void takeOneAnswer() {
        int wanted = ShadowRetrofitPlatform.delivered.get() + 1;
        long end = System.currentTimeMillis() + 5000;
        while (ShadowRetrofitPlatform.delivered.get() < wanted) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            if (System.currentTimeMillis() > end) fail("not reached in 5 s");
        }
    }

    /** Points the app's tracker at a path the server does not serve: it answers with an HTML error page. */
    protected void serverAddressMoved() {
        LocationTrackerBox.INSTANCE.getPreferenceService().setLocationTrackerUrl(param(ACCOUNT).getLocationTrackerUrl() + "moved/");
    }

    /** Idles the main looper until the condition holds (the server answers on another thread), at most 5 s. */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("not reached in 5 s");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
