/*
 * Checks three things about starting the app. The location tracker's box store is open, and the
 * local start page is loaded into the Cordova web view. All eight plugins are registered under
 * service names that match their own getServiceName.
 */
package com.rennero.EarnSmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;

import com.rennero.locationtracker.LocationTrackerBox;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void mainActivityLoadsTheStartPageWithTheEightPlugins() {
        MainActivity main = startMain().get();
        assertFalse(LocationTrackerBox.INSTANCE.getBoxStore().isClosed());
        assertEquals("https://localhost/index.html", appView(main).getUrl());
        String[] services = {"NGXPrinter", "MelneLia", "RugtekPrinter", "OtherPrinters", "TSCPrinter", "TVSPrinter",
                "AppManager", "GFTTracker"};
        for (String service : services) {
            assertNotNull(service, plugin(main, service));
            // The lookup key and the plugin's reported service name must be the same string.
            assertEquals(service, plugin(main, service).getServiceName());
        }
    }
}
