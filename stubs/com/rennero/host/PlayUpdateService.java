// Stands in for the Play Store's in-app update service, which is not on this host (the real manager's calls
// fail with InstallException -9). This shadow of AppUpdateManagerFactory.create hands back the app-update
// library's own FakeAppUpdateManager once a run has set one up in `store`; with none set up the real manager
// is created as before, so its failure answer stays reachable.
package com.rennero.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

@Implements(value = AppUpdateManagerFactory.class, isInAndroidSdk = false)
public class PlayUpdateService {
    public static FakeAppUpdateManager store;

    @Implementation
    protected static AppUpdateManager create(Context context) {
        return store != null ? store : reflector(Factory.class).create(context);
    }

    @ForType(AppUpdateManagerFactory.class)
    interface Factory {
        @Static
        @Direct
        AppUpdateManager create(Context context);
    }
}
