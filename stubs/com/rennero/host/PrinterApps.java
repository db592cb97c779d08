/*
 * Stands in for the host's part around the printer apps: Android having the printer app a plugin names
 * installed (its setup activity resolvable, its print service bound to a PrinterService), and the
 * activity manager running an activity that the app started for a result and handing the result back.
 * The components are the ones the plugin's own package_name, class_name and service fields name.
 */
package com.rennero.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

public final class PrinterApps {
    private PrinterApps() {
    }

    /** Installs the printer app that `plugin` works with; answers its print service. */
    public static PrinterService install(Object plugin) {
        String app = named(plugin, "package_name");
        ComponentName setup = new ComponentName(app, named(plugin, "class_name"));
        ComponentName service = new ComponentName(app, named(plugin, "service_name", "service_class_name"));
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(setup);
        shadowOf(application.getPackageManager()).addServiceIfNotPresent(service);
        Intent bind = new Intent().setComponent(service);
        PrinterService printer = Robolectric.buildService(PrinterService.class, bind).create().get();
        printer.component = service;
        shadowOf(application).setComponentNameAndServiceForBindService(service, printer.onBind(bind));
        return printer;
    }

    /** Android starting, as `type`, the activity that `caller` last started for a result. */
    public static <T extends Activity> T open(Activity caller, Class<T> type) {
        return Robolectric.buildActivity(type, shadowOf(caller).peekNextStartedActivityForResult().intent).setup().get();
    }

    /** Lets `opened` run until it finishes (a minute at most), then hands its result to `caller`. */
    public static void answer(Activity caller, Activity opened) {
        for (int s = 0; s < 60 && !opened.isFinishing(); s++) ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
                shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private static String named(Object plugin, String... fields) {
        for (String name : fields) {
            try {
                Field field = plugin.getClass().getDeclaredField(name);
                field.setAccessible(true);
                return (String) field.get(plugin);
            } catch (NoSuchFieldException e) {
                // the next spelling
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(plugin.getClass().getName() + " names no " + String.join("/", fields));
    }
}
