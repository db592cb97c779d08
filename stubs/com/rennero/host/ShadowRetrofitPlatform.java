// Stands in for the Android host's part of Retrofit: on Android (java.vm.name "Dalvik") Retrofit answers
// a call's callback on the main looper; under Robolectric it takes the JVM platform and answers on OkHttp's
// thread. This shadow of retrofit2.Platform gives the JVM platform Android's callback executor, and counts
// the answers it has handed to the main looper's callbacks (so a test can wait for the ones in flight).
package com.rennero.host;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class ShadowRetrofitPlatform {
    public static final AtomicInteger delivered = new AtomicInteger();

    @Implementation
    protected Executor defaultCallbackExecutor() {
        Handler main = new Handler(Looper.getMainLooper());
        return answer -> main.post(() -> {
            answer.run();
            delivered.incrementAndGet();
        });
    }
}
