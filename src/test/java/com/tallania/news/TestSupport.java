package com.tallania.news;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import stub.server.StubServer;

/** Shared by the app's tests: the stub server behind the proxy setting, and waiting for replies. */
public class TestSupport {

    /** Starts the stub server on a free port and points the JVM's proxy setting at it. */
    public static StubServer startServer() {
        try {
            return StubServer.startWithProxy();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Idles the main looper (where HttpTask delivers) until the condition holds, at most 10 s. */
    public static void idleUntil(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 1000; i++) {
                shadowOf(getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        throw new AssertionError("timed out waiting");
    }
}
