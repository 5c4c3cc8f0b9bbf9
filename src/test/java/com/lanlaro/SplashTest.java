/*
 * Drives the splash screen through starts where the shop can't be loaded. With the network off and
 * nothing stored, it shows an alert: Retry asks again and Ok finishes without opening another
 * screen. Once a shop has been loaded, later offline or failing starts still open the PSI screen.
 * Server failures are set up through admin calls that make get_user_data answer with an error
 * status a set number of times, and call counts taken before and after show how often the splash
 * tried. A last test checks that a second start reports the push registration to the server.
 */
package com.lanlaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.google.android.gcm.GCMRegistrar;
import com.lanlaro.activity.PSIActivity;
import com.lanlaro.activity.SplashActivity;
import com.lanlaro.lazylist.FileCache;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start when the shop can't be loaded: offline, and when the server times out; and the
 * push registration the start does.
 */
public class SplashTest extends AppTestBase {

    /**
     * Key of the fetched splash image in FileCache; deleting its file forces the bundled image.
     */
    private static final String SPLASH_URL = "http://shop-backend.example/images/splash.png";

    @Test
    public void offlineWithoutStoredShopAsksToRetry() throws Exception {
        goOffline();
        SplashActivity splash = startSplash();
        AlertDialog alert = waitForAlert(null);
        assertEquals("Please check your internet connection.", shadowOf(alert).getMessage().toString());
        assertEquals("Ok", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // Retry while still offline asks again; Ok gives up.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AlertDialog again = waitForAlert(alert);
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Finishing with no started intent shows that Ok ends the app instead of moving on.
        waitFor(() -> splash.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void offlineStartUsesStoredShop() throws Exception {
        // This online start stores the shop that the offline start below falls back on.
        startAppUntilNextScreen();
        goOffline();

        Intent next = startAppUntilNextScreen();
        assertEquals(PSIActivity.class.getName(), next.getComponent().getClassName());
        // False here means the image fetched by the first start is reused.
        assertFalse(next.getBooleanExtra("loadfromasset", false));
        PSIActivity psi = launch(next);
        final ImageView image = (ImageView) psi.findViewById(R.id.iv_psi);
        // Width above one pixel is taken as the real image having been drawn.
        waitFor(() -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() > 1);

        // Without the fetched image the bundled one is shown.
        assertTrue(new FileCache(psi).getFile(SPLASH_URL).delete());
        assertTrue(startAppUntilNextScreen().getBooleanExtra("loadfromasset", false));
    }

    @Test
    public void timeoutOrErrorIsRetriedThreeTimesThenStoredShopIsUsed() throws Exception {
        // With nothing stored yet the three time-outs end in the offline alert; Retry then loads the shop.
        admin("/answer?method=get_user_data&status=408&times=3");
        // The count is read first so that only this start's calls are compared, e.g. 5 before and
        // 8 after.
        int calls = count("calls", "get_user_data");
        startSplash();
        AlertDialog alert = waitForAlert(null);
        // The count grows by exactly three, so the splash tries three times before alerting.
        assertEquals(calls + 3, count("calls", "get_user_data"));
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> nextStartedIsPsi());

        // Now that a shop is stored, the same three time-outs lead to PSI instead of the alert.
        admin("/answer?method=get_user_data&status=408&times=3");
        calls = count("calls", "get_user_data");
        Intent next = startAppUntilNextScreen();
        assertEquals(calls + 3, count("calls", "get_user_data"));
        assertEquals(PSIActivity.class.getName(), next.getComponent().getClassName());

        // A 500 error falls back to the stored shop just as a time-out does.
        admin("/answer?method=get_user_data&status=500&times=3");
        assertEquals(PSIActivity.class.getName(), startAppUntilNextScreen().getComponent().getClassName());
    }

    @Test
    public void laterStartRegistersDeviceForPushMessages() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The server keys registrations by this device id, which is read back at the end.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        startAppUntilNextScreen();
        String regId = GCMRegistrar.getRegistrationId(app);
        assertFalse(regId.isEmpty());
        // The first start only makes a registration id; the server hears of it on the next start.
        assertFalse(GCMRegistrar.isRegisteredOnServer(app));

        startSplash();
        waitFor(() -> "New Message: Device registered on server".equals(ShadowToast.getTextOfLatestToast()));
        // The wake lock taken for the server call must be released once it ends.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(GCMRegistrar.isRegisteredOnServer(app));
        assertEquals(regId, admin("/state").getJSONObject("devices").getString("356938035643809"));
    }

    /** Starts the app and returns the intent of the screen the splash opens when it is done. */
    private static Intent startAppUntilNextScreen() throws Exception {
        final SplashActivity splash = startSplash();
        waitFor(() -> splash.isFinishing());
        Intent next = nextStarted();
        assertNotNull(next);
        return next;
    }

    /**
     * Polled by waitFor; false until the splash has started a screen.
     */
    private static boolean nextStartedIsPsi() {
        Intent next = nextStarted();
        return next != null && next.getComponent().getClassName().equals(PSIActivity.class.getName());
    }
}
