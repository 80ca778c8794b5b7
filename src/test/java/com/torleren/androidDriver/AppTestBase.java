package com.torleren.androidDriver;

import android.content.Context;
import android.os.Looper;

import com.torleren.androidDriver.helpers.TokenHelper;
import com.torleren.androidDriver.helpers.UserHelper;
import com.torleren.standin.StandInServer;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stand-in server runs in this JVM, started before any app class
 * reads its address, and the app answers on the main looper, which the tests run by hand.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Started once per JVM and shared by every test class. The server's threads use server.state
     * too, so every access to it holds its lock.
     */
    protected static final StandInServer server = StandInServer.startOnce();

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, as replies come in on other threads. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Fifteen seconds in all. fail throws, so the loop never outlives the deadline.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Replies land on other threads, and their callbacks run only when the main looper is
            // idled here.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** The state a driver's own login leaves: the token, and the activated flag. */
    protected static String loggedIn(String email, String password) {
        String token;
        synchronized (server.state) {
            token = server.state.login(email, password);
        }
        TokenHelper.setToken(context(), token);
        UserHelper.setActivated(context(), true);
        return token;
    }
}
