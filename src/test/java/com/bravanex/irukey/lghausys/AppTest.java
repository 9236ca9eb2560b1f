/*
 * Base for the Robolectric tests. It gives each test a fresh AccM and helpers that add accounts,
 * drain the main looper and start MainActivity.
 */
package com.bravanex.irukey.lghausys;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * Each test gets a new application and database, so the AccM singleton is dropped before it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** A period that keeps one code until 2106, and a seed whose code has every character class. */
    static final int LONG_PERIOD = Integer.MAX_VALUE;
    static final String MIXED_SEED = "seed6";

    @Before
    public void resetAccounts() throws Exception {
        // The private static field is cleared by reflection, so the next getInstance builds a new
        // helper for this test's application.
        Field instance = AccM.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static AccM accounts() {
        return AccM.getInstance(RuntimeEnvironment.getApplication());
    }

    static void addAccount(String title, String url, int period) {
        // Every test account shares the same seed and the PIN 1234, and its description is the
        // title plus " desc", for example "Mail desc".
        accounts().addAccount(title, title + " desc", url, period, MIXED_SEED, "1234");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityController<MainActivity> startMain(Intent intent) {
        // setup runs create, start and resume; the extra idle then runs the work those steps
        // posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }
}
