/*
 * Checks that the NS URL and the user auth token start empty. It then checks that values set
 * through the activity read back the same through the application context.
 */
package com.dravalor.scaffolder.plugin;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.rennero.EarnSmart.AppTestBase;
import com.rennero.EarnSmart.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UtilTest extends AppTestBase {

    @Test
    public void theNsUrlAndTokenReadBackFromAnyContextAndUnsetReadEmpty() {
        MainActivity main = startMain().get();
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("", Util.getNSUrl(main));
        assertEquals("", Util.getNSUserAuthToken(main));
        Util.setNSUrl(main, "http://127.0.0.1:8080/ns");
        Util.setNSUserAuthToken(main, "token-1");
        assertEquals("http://127.0.0.1:8080/ns", Util.getNSUrl(app));
        assertEquals("token-1", Util.getNSUserAuthToken(app));
    }
}
