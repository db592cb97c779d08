/*
 * Stand-in for the Android device that launches the app: boots it under Robolectric the way Android
 * does (the manifest's Application, Base, then the launcher activity, MainActivity) and prints what
 * came up. It is the README's start command; not part of the app.
 */
package com.rennero.host;

import com.rennero.EarnSmart.MainActivity;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginEntry;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void boot() throws ReflectiveOperationException {
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        Field entries = CordovaActivity.class.getDeclaredField("pluginEntries");
        appView.setAccessible(true);
        entries.setAccessible(true);
        CordovaWebView webView = (CordovaWebView) appView.get(main);
        System.out.println("Activity: " + main.getClass().getName() + ", start page: " + webView.getUrl());
        for (PluginEntry entry : (List<PluginEntry>) entries.get(main)) {
            System.out.println("Plugin " + entry.service + ": "
                    + webView.getPluginManager().getPlugin(entry.service).getClass().getName());
        }
    }
}
