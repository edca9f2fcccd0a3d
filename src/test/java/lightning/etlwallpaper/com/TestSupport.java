/*
 * Two helpers that the Robolectric tests here rely on: waitUntil lets background loads finish, and
 * resetParse lets Parse be initialized again in the next test.
 */
package lightning.etlwallpaper.com;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

class TestSupport {

    /** Runs the main looper until the app's background loads make the condition true. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 300 rounds of 50 ms, about 15 seconds. Each idle runs whatever background
        // threads posted to the main looper.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more, so a timeout fails the test with an AssertionError.
        assertTrue(condition.getAsBoolean());
    }

    /** A process initializes Parse once; each test starts the Application anew in the same one. */
    static void resetParse() throws Exception {
        Class<?> corePlugins = Class.forName("com.parse.ParseCorePlugins");
        Method getInstance = corePlugins.getDeclaredMethod("getInstance");
        Method resetCore = corePlugins.getDeclaredMethod("reset");
        Method reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
        getInstance.setAccessible(true);
        resetCore.setAccessible(true);
        reset.setAccessible(true);
        // reset on ParseCorePlugins is an instance method, called on the object from getInstance.
        // ParsePlugins.reset is static, hence the null receiver below.
        resetCore.invoke(getInstance.invoke(null));
        reset.invoke(null);
    }
}
