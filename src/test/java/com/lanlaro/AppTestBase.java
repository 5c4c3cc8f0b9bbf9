package com.lanlaro;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ShopServer;

/**
 * Runs the app under Robolectric against the shop server's stand-in (stubs/server), which the
 * JVM reaches through the proxy settings in the pom.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startShopServer() throws Exception {
        // System properties are shared by every sandbox of this JVM, so the server starts once.
        if (System.getProperty("shopserver.started") == null) {
            File trustStore = new File(System.getProperty("javax.net.ssl.trustStore"));
            ShopServer.start(Integer.getInteger("http.proxyPort"), trustStore.getParentFile());
            System.setProperty("shopserver.started", "true");
        }
    }

    /** PSIActivity logs the signing certificates, which an installed app always has. */
    @Before
    public void signPackage() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.lanlaro").signatures = new Signature[] { new Signature("00") };
    }

    /** Runs the main looper while background tasks work, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    /** The next activity the app started, or null. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Creates, starts and resumes the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
