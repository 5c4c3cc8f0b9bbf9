package com.lanlaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlaro.activity.PSIActivity;
import com.lanlaro.activity.SplashActivity;
import com.lanlaro.database.DataBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The app's start: the launcher loads the shop from the server and opens the highlight screen. */
public class AppStartTest extends AppTestBase {

    @Test
    public void launcherLoadsShopAndShowsHighlight() throws Exception {
        Intent start = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lanlaro");
        final SplashActivity splash = launch(start);
        waitFor(() -> splash.isFinishing());

        Intent next = nextStarted();
        assertEquals(PSIActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("loadfromasset", false));
        DataBase db = new DataBase(splash);
        db.open();
        assertEquals("Tk", db.retrieveUserData().getCurrency());
        db.close();

        PSIActivity psi = launch(next);
        final ImageView image = (ImageView) psi.findViewById(R.id.iv_psi);
        waitFor(() -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() > 1);
        System.out.println("Started " + psi.getClass().getSimpleName() + ":" + texts(psi.getWindow().getDecorView()));
    }

    /** The texts the screen shows, as a person would read them. */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return " [" + ((TextView) view).getText() + "]";
        }
        StringBuilder shown = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return shown.toString();
    }
}
