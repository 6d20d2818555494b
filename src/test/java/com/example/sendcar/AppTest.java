/*
 * Gives every Robolectric test one shared in-process Backend and points the app at it. Before each
 * test, the backend is reset and the app's static URLs in GoldMedalCocah are rewritten by
 * reflection. After each test, the OkHttp client and the Glide engine are drained. waitUntil is
 * the common way to let main-thread work finish. loginAsDemo puts a logged-in state into the app's
 * cache without going through a screen.
 */
package com.example.sendcar;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Backend;
import okhttp3.OkHttpClient;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the backend stand-in runs in-process and the app talks to it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final String DEMO_MOBILE = "13800000001";
    public static final String DEMO_PASSWORD = "123456";

    /**
     * Static, so one server serves every test in the JVM; it is started by the first test.
     */
    protected static Backend backend;

    @Before
    public void pointAppAtBackend() throws IOException {
        if (backend == null) {
            backend = Backend.start(0);
        }
        // reset() runs before every test, not only the first.
        backend.reset();
        // With port 54321, the base is the loopback address on that port, and requestUrl gets api
        // appended to it.
        String base = "http://127.0.0.1:" + backend.port() + "/";
        ReflectionHelpers.setStaticField(GoldMedalCocah.class, "requestUrl", base + "api");
        ReflectionHelpers.setStaticField(GoldMedalCocah.class, "shareUrl", base);
        ReflectionHelpers.setStaticField(GoldMedalCocah.class, "ossEndpoint", base + "oss");
    }

    /** Lets the server calls and image loads still running end in this test, so that no reply lands in the next. */
    @After
    public void settle() {
        OkHttpClient calls = ReflectionHelpers.getStaticField(RequestCenter.class, "client");
        Map<?, ?> imageLoads = ReflectionHelpers.getField(ReflectionHelpers.getField(Glide.get(context()), "engine"), "jobs");
        // Done when OkHttp has no running or queued calls and Glide's engine has no jobs left. The
        // jobs map read once above is checked again on each round.
        waitUntil(() -> calls.dispatcher().runningCallsCount() + calls.dispatcher().queuedCallsCount() == 0 && imageLoads.isEmpty());
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until done holds; fails after 30 s. */
    protected static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // The looper is idled before each check so callbacks posted by finished work run; a
            // condition that is already true returns without sleeping.
            shadowOf(getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws, which ends the loop.
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Logs the demo student in (the stand-in's login reply) and caches the reply as the app does. */
    protected static JSONObject loginAsDemo() {
        // The password is hashed with Backend.md5 before it is sent.
        JSONObject reply = backend.call(new JSONObject()
                .fluentPut("funCode", "login").fluentPut("userName", DEMO_MOBILE)
                .fluentPut("password", Backend.md5(DEMO_PASSWORD)).fluentPut("loginFlag", "pwd")
                .fluentPut("mobileCode", "").fluentPut("clientType", "S"));
        CacheProcess.initCacheInSharedPreferences(context(), reply);
        return reply;
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
