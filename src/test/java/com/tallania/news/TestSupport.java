package com.tallania.news;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;

import com.tallania.news.model.ChannelManage;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import stub.server.StubServer;

/** Shared by the app's tests: the stub server behind the proxy setting, and waiting for replies. */
public class TestSupport {

    /**
     * Starts the stub server on a free port and points the JVM's proxy setting at it. Also gives the device the
     * ANDROID_ID every real device has (Robolectric leaves it unset; the app's device id is made from it).
     */
    public static StubServer startServer() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "5f3c2a1b9d8e7f60");
        // each test is a new app process: no channel manager bound to an earlier test's database
        ChannelManage.channelManage = null;
        try {
            return StubServer.startWithProxy();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes the item to a Parcel and reads a copy back with its creator, as an Intent hands it on. */
    public static <T extends Parcelable> T throughParcel(T item, Parcelable.Creator<T> creator) {
        Parcel p = Parcel.obtain();
        item.writeToParcel(p, 0);
        p.setDataPosition(0);
        return creator.createFromParcel(p);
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

    /**
     * Stops the server and lets the requests still under way fail and deliver in this test, so that none reaches the
     * next test's main looper after its app has been replaced. A reply delivered while waiting may start new requests
     * (getvideolist starts a getvod for each item), whose worker is not counted active until its thread runs: the pool
     * must stay quiet for three checks in a row.
     */
    public static void stopServer(StubServer server) {
        server.stop();
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        final int[] quietChecks = {0};
        idleUntil(() -> {
            quietChecks[0] = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quietChecks[0] + 1 : 0;
            return quietChecks[0] >= 3;
        });
    }
}
