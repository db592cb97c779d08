/*
 * Exercises the AppManager Cordova plugin inside a started MainActivity. It covers opening another
 * installed app for a result, sending the user to the store page when that app is missing,
 * reporting the build's key tags, and the in-app update actions. Each action goes through execute
 * with a JSON argument array and an Answers callback that gathers every PluginResult in
 * answers.results; the helpers read its latest text or status, or all of them in order. The update
 * tests hand the plugin a FakeAppUpdateManager through PlayUpdateService.store, which @Before
 * clears so that each test starts without one.
 */
package com.talvenia.app.manager.AppManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.rennero.EarnSmart.AppTestBase;
import com.rennero.EarnSmart.MainActivity;
import com.rennero.host.PlayUpdateService;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

public class AppManagerTest extends AppTestBase {

    /**
     * execute must return true for a handled action, but the answers may come later, as open and
     * the update flow show.
     */
    private static Answers run(AppManager plugin, String action, String args) throws Exception {
        Answers answers = new Answers();
        assertTrue(action, plugin.execute(action, new JSONArray(args), answers));
        return answers;
    }

    private static String text(Answers answers) {
        // Reads the newest answer, so it throws IndexOutOfBoundsException if none has arrived yet.
        return answers.results.get(answers.results.size() - 1).getStrMessage();
    }

    private static int status(Answers answers) {
        return answers.results.get(answers.results.size() - 1).getStatus();
    }

    @Test
    public void openStartsAnInstalledAppForResultAndAnswersOnItsReturn() throws Exception {
        MainActivity main = startMain().get();
        PackageInfo other = new PackageInfo();
        other.packageName = "org.example.other";
        shadowOf(main.getPackageManager()).installPackage(other);

        // The third argument, a JSON object, reaches the started app as the appInput string extra.
        // The app is started for a result with request code 1, and the plugin answers only when
        // that result comes back.
        Answers answers = run(plugin(main, "AppManager"), "open",
                "[\"org.example.other\", \"org.example.other.Entry\", {\"order\": 7}]");
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals("org.example.other/org.example.other.Entry", started.intent.getComponent().flattenToString());
        assertEquals("{\"order\":7}", started.intent.getStringExtra("appInput"));
        assertTrue(answers.results.isEmpty());

        // RESULT_OK from the other app becomes a single OK answer.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(1, answers.results.size());
        assertEquals(PluginResult.Status.OK.ordinal(), status(answers));
    }

    @Test
    public void openOfAMissingAppAnswersAnErrorAndOpensItsStorePage() throws Exception {
        MainActivity main = startMain().get();
        Answers answers = run(plugin(main, "AppManager"), "open",
                "[\"org.example.absent\", \"org.example.absent.Entry\", {}]");
        assertEquals("App is not installed, Opened play store for installation", text(answers));
        assertEquals(PluginResult.Status.ERROR.ordinal(), status(answers));
        Intent store = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=org.example.absent", store.getDataString());
    }

    @Test
    public void isDeviceRootedAnswersOneForTestKeysElseZero() throws Exception {
        AppManager plugin = plugin(startMain().get(), "AppManager");
        // Build.TAGS is final, so each case rewrites it by reflection.
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "release-keys");
        assertEquals("0", run(plugin, "isDeviceRooted", "[]").last());
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "test-keys");
        assertEquals("1", run(plugin, "isDeviceRooted", "[]").last());
    }

    @Before
    public void noPlayStore() {
        // With no fake set, AppUpdateManagerFactory.create builds the real manager, whose calls
        // fail on this host. Tests that need Play set one up through playStore.
        PlayUpdateService.store = null;
    }

    private static Answers update(AppManager plugin) throws Exception {
        Answers answers = run(plugin, "update", "[]");
        // The update task's listeners run on the main looper; idling it delivers their answers
        // before the caller looks at them.
        shadowOf(Looper.getMainLooper()).idle();
        return answers;
    }

    /** Play's update service, as the stand-in hands it to the manager that update creates. */
    private static FakeAppUpdateManager playStore(MainActivity main) {
        // The plugin's next update call takes whichever fake is set at that moment, so the
        // rejection case below starts from a new fake in its initial state.
        PlayUpdateService.store = new FakeAppUpdateManager(main);
        return PlayUpdateService.store;
    }

    private static String seen(Answers answers) {
        StringBuilder seen = new StringBuilder();
        for (PluginResult r : answers.results) {
            // Renders every answer in order as Status:message; for example, an accepted flexible
            // update reads "OK:Update initiated;OK:Flexible;".
            seen.append(PluginResult.StatusMessages[r.getStatus()]).append(':').append(r.getStrMessage()).append(';');
        }
        return seen.toString();
    }

    @Test
    public void updateAnswersTheFailureOrWhatPlayOffersAndTheFlowsResultReachesThePlugin() throws Exception {
        MainActivity main = startMain().get();
        AppManager plugin = plugin(main, "AppManager");
        Answers noPlayStore = update(plugin);
        // Without Play, the update answers ERROR with the InstallException text and keeps the
        // callback open for later answers.
        assertTrue(text(noPlayStore), text(noPlayStore).startsWith("com.google.android.play.core.install.InstallException: -9"));
        assertEquals(PluginResult.Status.ERROR.ordinal(), status(noPlayStore));
        assertTrue(noPlayStore.results.get(0).getKeepCallback());

        FakeAppUpdateManager store = playStore(main);
        store.setUpdateNotAvailable();
        assertEquals("Error:Update not available;", seen(update(plugin)));
        // Priority 5 asks for an immediate update, which Play doesn't allow for this one.
        store.setUpdateAvailable(2, AppUpdateType.FLEXIBLE);
        store.setUpdatePriority(5);
        assertEquals("Error:Update skipped;", seen(update(plugin)));

        // At priority 1 the flexible update is allowed. Accepting it and then returning RESULT_OK
        // on APP_UPDATE_REQUEST_CODE gives two answers on one callback: first that the flow
        // started, then its type.
        store.setUpdatePriority(1);
        Answers accepted = update(plugin);
        assertTrue(store.isConfirmationDialogVisible());
        store.userAcceptsUpdate();
        shadowOf(main).callOnActivityResult(plugin.APP_UPDATE_REQUEST_CODE, Activity.RESULT_OK, null);
        assertEquals("OK:Update initiated;OK:Flexible;", seen(accepted));

        store = playStore(main);
        store.setUpdateAvailable(2, AppUpdateType.FLEXIBLE);
        Answers rejected = update(plugin);
        store.userRejectsUpdate();
        // A cancelled result on the same request code turns the second answer into ERROR.
        shadowOf(main).callOnActivityResult(plugin.APP_UPDATE_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals("OK:Update initiated;Error:Error while updating;", seen(rejected));
    }

    @Test
    public void monitorReportsTheDownloadAndCompleteUpdateInstallsIt() throws Exception {
        MainActivity main = startMain().get();
        AppManager plugin = plugin(main, "AppManager");
        FakeAppUpdateManager store = playStore(main);
        store.setUpdateAvailable(2, AppUpdateType.FLEXIBLE);
        update(plugin);
        store.userAcceptsUpdate();

        // Watched from before the download starts: the start itself reports 0 of 0 bytes.
        Answers monitor = run(plugin, "monitor_update", "[]");
        // Progress is answered as a whole percentage in text: 0 at the start, then 30 of 120 bytes
        // gives 30 * 100 / 120 = 25.
        store.downloadStarts();
        assertEquals("0", text(monitor));
        store.setTotalBytesToDownload(120);
        store.setBytesDownloaded(30);
        assertEquals("25", text(monitor));
        int heard = monitor.results.size();
        // After unregistering, the 60-byte step (50%) sends nothing more to the old callback.
        run(plugin, "unregister_update_monitor", "[]");
        store.setBytesDownloaded(60);
        assertEquals(heard, monitor.results.size());

        // A fresh monitor hears the finished download as "DownloadCompleted"; the install screen
        // appears only after complete_update.
        Answers again = run(plugin, "monitor_update", "[]");
        store.downloadCompletes();
        assertEquals("DownloadCompleted", text(again));
        assertFalse(store.isInstallSplashScreenVisible());
        run(plugin, "complete_update", "[]");
        assertTrue(store.isInstallSplashScreenVisible());
    }

    @Test
    public void priorityAboveThreeIsImmediateAndStalenessNeedsTheThreshold() {
        // The boundary lies between 3 and 4: priority 3 maps to FLEXIBLE and 4 to IMMEDIATE.
        assertEquals(AppUpdateType.FLEXIBLE, AppManager.updateTypePriority(3));
        assertEquals(AppUpdateType.IMMEDIATE, AppManager.updateTypePriority(4));
        // stalenessDays is static and shared with the other tests, so finally puts it back.
        int before = AppManager.stalenessDays;
        try {
            AppManager.stalenessDays = -1;
            // At -1 the check passes even for null. At 7, a staleness of 7 passes, while 6 and
            // null do not.
            assertTrue(AppManager.stalenessUpdateCheck(null));
            AppManager.stalenessDays = 7;
            assertTrue(AppManager.stalenessUpdateCheck(7));
            assertFalse(AppManager.stalenessUpdateCheck(6));
            assertFalse(AppManager.stalenessUpdateCheck(null));
        } finally {
            AppManager.stalenessDays = before;
        }
    }
}
