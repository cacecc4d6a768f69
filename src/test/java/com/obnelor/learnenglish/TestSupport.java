/*
 * Test helpers: startBackend serves stubs/backend/data on port 8090, and waitUntil keeps the main
 * looper running until a condition holds or the time runs out.
 */
package com.obnelor.learnenglish;

import android.os.Looper;

import java.io.File;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the backend stand-in for a test and waits for the app's asynchronous work. */
public final class TestSupport {
    private TestSupport() {
    }

    public static BackendServer startBackend() throws Exception {
        return BackendServer.start(8090, new File("stubs/backend/data"));
    }

    /** Runs the main looper until the condition holds (network replies arrive on it), for at most 10 s. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before the check lets already queued callbacks run first, so a condition that
            // is already true returns without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            // The deadline is checked only after a false result and fails the test once 10 s have
            // passed. The 20 ms sleep gives background network threads time to post their replies.
            assertTrue("condition not reached in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
