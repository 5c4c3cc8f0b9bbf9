/*
 * Starts the app from its launcher intent and waits for the splash screen to finish. It checks
 * that the splash opens the highlight screen with loadfromasset false and that the shop's currency
 * reached the local database. It then opens that screen, waits for its image to load and prints
 * the texts it shows.
 */
package com.lanlaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.ImageView;

import com.lanlaro.activity.PSIActivity;
import com.lanlaro.activity.SplashActivity;
import com.lanlaro.database.DataBase;

import org.junit.Test;

/** The app's start: the launcher loads the shop from the server and opens the highlight screen. */
public class AppStartTest extends AppTestBase {

    @Test
    public void launcherLoadsShopAndShowsHighlight() throws Exception {
        final SplashActivity splash = startSplash();
        waitFor(() -> splash.isFinishing());

        Intent next = nextStarted();
        assertEquals(PSIActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("loadfromasset", false));
        DataBase db = open();
        assertEquals("Tk", db.retrieveUserData().getCurrency());
        db.close();

        PSIActivity psi = launch(next);
        final ImageView image = (ImageView) psi.findViewById(R.id.iv_psi);
        waitFor(() -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() > 1);
        System.out.println("Started " + psi.getClass().getSimpleName() + ":" + texts(psi.getWindow().getDecorView()));
    }
}
