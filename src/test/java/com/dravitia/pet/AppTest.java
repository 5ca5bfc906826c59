/*
 * Base for the Robolectric tests. Before each test it nulls the static singletons of GleeCore,
 * GooglePayUtil and NotificationHelp by reflection, so no state carries over from an earlier test.
 * It also registers an in-process billing service under the Play Store's billing component, so a
 * bindService call reaches that object. launch builds a pet_android and runs it through setup, and
 * idleUntil waits for background work.
 */
package com.dravitia.pet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.android.vending.billing.StandInBillingService;
import com.dravitia.core.GleeCore;
import com.dravitia.core.GooglePayUtil;
import com.dravitia.push.NotificationHelp;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Each test starts as a fresh process would: no singletons yet, and the Play Store's billing bound. */
public abstract class AppTest {

    protected Application app;
    protected StandInBillingService billing;

    @Before
    public void freshProcess() throws Exception {
        // These names must match the static fields exactly; a rename makes getDeclaredField throw
        // and fails every test in @Before.
        clearStatic(GleeCore.class, "Ins");
        clearStatic(GooglePayUtil.class, "ins");
        clearStatic(NotificationHelp.class, "mInstance");
        app = RuntimeEnvironment.getApplication();
        // A new service for each test, so purchases owned in one test never show up in another.
        billing = new StandInBillingService(app);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The null target is ignored for a static field, which is set to null.
        field.set(null, null);
    }

    protected static ActivityController<pet_android> launch() {
        return Robolectric.buildActivity(pet_android.class).setup();
    }

    /** Runs the main looper until work on other threads has brought about done. */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The wait is five seconds at most; each pass sleeps 10 ms so other threads can run, then
        // drains the main looper, where their results are posted.
        long deadline = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
