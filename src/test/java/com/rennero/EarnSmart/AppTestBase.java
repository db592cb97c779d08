/*
 * Base for Robolectric tests that start the app. A class-level check skips these tests when the
 * ObjectBox native library cannot load, and startMain drives MainActivity to resumed. Reflection
 * reads the Cordova web view, so plugins can be looked up by service name. Answers plays the
 * JavaScript side of a plugin call and keeps each result the plugin sends, in order.
 */
package com.rennero.EarnSmart;

import static org.junit.Assume.assumeTrue;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Every test that starts the app: Base opens the ObjectBox store, so its native library must load. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void objectBoxLoads() {
        boolean loads;
        try {
            // Any Throwable, including a link error, counts as not loadable, so this failure skips
            // the class rather than failing it.
            io.objectbox.internal.NativeLibraryLoader.ensureLoaded();
            loads = true;
        } catch (Throwable e) {
            loads = false;
        }
        assumeTrue("ObjectBox has no native library for this machine (" + System.getProperty("os.arch")
                + "): the app's store can't open, so tests that start the app are skipped", loads);
    }

    /** Starts the app as Android does: Base is up already, then MainActivity is created and resumed. */
    protected static ActivityController<MainActivity> startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    protected static CordovaWebView appView(CordovaActivity activity) {
        try {
            // getDeclaredField only sees fields of the named class, so the lookup must use
            // CordovaActivity, not the subclass; any reflection failure fails the test as an
            // AssertionError.
            Field f = CordovaActivity.class.getDeclaredField("appView");
            f.setAccessible(true);
            return (CordovaWebView) f.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    protected static <T extends CordovaPlugin> T plugin(CordovaActivity activity, String service) {
        // The cast is unchecked: asking for the wrong plugin type fails with ClassCastException
        // only where the result is used.
        return (T) appView(activity).getPluginManager().getPlugin(service);
    }

    /** The JS side's part: keeps every answer a plugin sends. */
    protected static class Answers extends CallbackContext {
        public final List<PluginResult> results = new ArrayList<>();

        public Answers() {
            // A fixed callback id and no web view are used, because results are kept in the list
            // rather than sent onward.
            super("test", null);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            results.add(pluginResult);
        }

        public String last() {
            // Null when nothing has been sent yet; otherwise the message of the newest result.
            return results.isEmpty() ? null : results.get(results.size() - 1).getMessage();
        }
    }
}
