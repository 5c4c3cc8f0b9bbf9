package com.lanlaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.lanlaro.activity.ProductActivity;
import com.lanlaro.activity.ProductDetailsActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The share dialog of a product's details, reached through the catalogue from the app's start. */
public class ShareTest extends AppTestBase {

    private static final String IMAGE = "http://shop-backend.example/images/p101-mango.png";

    /** The stand-in's session is static: each test starts and ends signed out. */
    @Before
    @After
    public void signOut() {
        Session.setActiveSession(null);
    }

    @Test
    public void shareChoicesOfAProduct() throws Exception {
        ProductDetailsActivity mango = openMango();

        // Facebook: the login is only asked for; once the test opens the session the feed dialog follows.
        share(mango, 0);
        Session session = Session.getActiveSession();
        assertEquals(SessionState.OPENING, session.getState());
        assertEquals(Arrays.asList("publish_actions"), session.getPendingRequest().getPermissions());
        session.openForTest("token");
        AlertDialog feed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(feed).getMessage().toString().contains("picture: " + IMAGE));
        press(feed, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Story Posted", ShadowToast.getTextOfLatestToast());
        share(mango, 0);
        press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Publish cancelled", ShadowToast.getTextOfLatestToast());

        // Twitter: the text with the image link to review; nobody is signed in, so nothing is posted.
        share(mango, 1);
        AlertDialog review = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText tweet = (EditText) ((FrameLayout) review.findViewById(android.R.id.custom)).getChildAt(0);
        assertEquals("Recommended - Mango (Himsagar), 1 kg,Sample Fresh Market, +8801711000000. Download Lanlaro(Android/iOS) "
                + IMAGE, tweet.getText().toString());
        press(review, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Please log in to Twitter first", ShadowToast.getTextOfLatestToast());

        // Email: a chooser for the HTML text with the short link, which leads to the first image.
        share(mango, 2);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/html", mail.getType());
        assertEquals("Recommended - Mango (Himsagar), 1 kg, by Sample Fresh Market , Call +8801711000000",
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String[] text = mail.getStringExtra(Intent.EXTRA_TEXT).split("\n");
        assertEquals("<p>Sweet, fibre-free mangoes from Rajshahi, picked this week.</p>", text[0]);
        assertTrue(text[1], text[1].matches("http://bit\\.ly/\\w+\\. Download Lanlaro\\(Android/iOS\\)"));
        HttpURLConnection shortLink = (HttpURLConnection) new URL(text[1].substring(0, text[1].indexOf(". "))).openConnection();
        shortLink.setInstanceFollowRedirects(false);
        assertEquals(IMAGE, shortLink.getHeaderField("Location"));

        // Message: from API 19 on, the code only asks for a phone number.
        share(mango, 3);
        assertEquals("Choose a phone number please", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    /** Taps Share in the action bar and the given choice (0 Facebook, 1 Twitter, 2 Email, 3 Message). */
    private static void share(ProductDetailsActivity details, int choice) {
        details.findViewById(R.id.llShare).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(choice), choice, choice);
        idle();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** Launcher, highlight screen, the menu's Catalogue, Fruits, then the first product (the mango). */
    private static ProductDetailsActivity openMango() throws Exception {
        ProductActivity fruits = launch(tapRow(openFromMenu("Catalogue"), "Fruits"));
        return launch(tapRow(fruits, "Mango (Himsagar), 1 kg"));
    }
}
