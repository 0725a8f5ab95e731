package com.belvatix.baocms;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belvatix.baocms.stub.ApiStub;
import com.belvatix.baocms.utils.Global;

import org.junit.Before;

import java.util.concurrent.Callable;

/** Starts the stand-in API once, points the app at it and clears the app's static state before each test. */
public abstract class AppTestBase {

    protected static ApiStub stub;

    @Before
    public void startStubAndReset() throws Exception {
        // One stub server serves the whole run. Accounts stay apart through newAccount.
        if (stub == null) {
            stub = new ApiStub();
        }
        // Set before each test because ApiModule reads api.url whenever it builds a service.
        System.setProperty("api.url", stub.url());
        // Static fields survive between tests in the same JVM, so they are cleared here.
        BaoCMSApplication.cookieStore = null;
        Global.city_id = null;
        Global.city_name = null;
        Global.token = null;
        Global.Cookie = null;
        Global.Dingwei_Cookie = null;
        Global.LOCATION_REFRESH = false;
        Global.SHOPCART_REFRESH = false;
    }

    /** Runs the main looper until the condition holds (the app's HTTP answers arrive on it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten-second limit. It checks every 10 ms and idles the main looper first each time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
        }
    }
}
