// Stands in for the Android host's part of Retrofit: on Android (java.vm.name "Dalvik") Retrofit answers
// a call's callback on the main looper; under Robolectric it takes the JVM platform and answers on OkHttp's
// thread. This shadow of retrofit2.Platform gives the JVM platform Android's callback executor.
package com.rennero.host;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;

@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class ShadowRetrofitPlatform {

    @Implementation
    protected Executor defaultCallbackExecutor() {
        Handler main = new Handler(Looper.getMainLooper());
        return main::post;
    }
}
