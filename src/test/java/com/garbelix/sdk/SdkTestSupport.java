package com.garbelix.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebViewClient;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * What the SDK's tests share: starting its singletons afresh, running the app's loopers while
 * a test waits for the SDK's threads, and a web view's failed load.
 */
public final class SdkTestSupport {
    private SdkTestSupport() {
    }

    /** The classes keep their singletons in statics: each test starts them again. */
    public static void resetStatics(Class<?>... classes) throws Exception {
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    public static void idle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The value once it is there, the app's clock going on as the test waits. */
    public static <T> T waitFor(Callable<T> value) throws Exception {
        for (int i = 0; i < 100; i++) {
            idle();
            T v = value.call();
            if (v != null) {
                return v;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** The error a WebView gives for a page whose host it can't find. */
    public static WebResourceError noHostError() {
        return new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "no host";
            }
        };
    }
}
