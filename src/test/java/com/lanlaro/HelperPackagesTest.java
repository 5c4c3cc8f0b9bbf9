/*
 * Exercises helper classes directly under Robolectric, each test on its own: the payment WebView's
 * popups, alerts, progress and error handling, a Facebook sign-in and feed post, Twitter token
 * storage, order pricing for each shipping method, and a question row's answer spinner. Each test
 * builds the activity or context it needs and calls the helper the way the platform or a screen
 * would. openWindow imitates the WebView's window.open() request and returns the created window;
 * Listener captures what the Facebook calls report.
 */
package com.lanlaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.facebook.example.FBshare;
import com.facebook.example.Facebook;
import com.ipay.IpayAcitivity;
import com.lanlaro.activity.AddToMyCartActivity;
import com.lanlaro.adapter.ProductQuestionListAdapter;
import com.lanlaro.model.Pricing;
import com.lanlaro.model.Question;
import com.lanlaro.model.ShippingMethod;
import com.lanlaro.model.ShippingRates;
import com.lanlaro.model.TaxDetails;
import com.zallavia.fancy.newTwitter.TwitterSession;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import twitter4j.auth.AccessToken;
import unnamed.PaymentChromeClient;
import unnamed.PaymentWebViewClient;

/** The helper packages no screen uses yet, each through its own job. */
@RunWith(RobolectricTestRunner.class)
public class HelperPackagesTest {

    @Test
    public void paymentWebViewOpensNestsAndClosesPopups() throws Exception {
        // The controller is created without create() so the window feature can be requested first;
        // window features must be requested before content is set.
        ActivityController<IpayAcitivity> controller = Robolectric.buildActivity(IpayAcitivity.class);
        IpayAcitivity ipay = controller.get();
        // The payment screen shows the page's progress in its window.
        ipay.requestWindowFeature(Window.FEATURE_PROGRESS);
        controller.create();
        WebView payment = new WebView(ipay);
        ipay.setContentView(payment);
        controller.start().resume().visible();
        // Both clients get the activity; the chrome client also gets the WebView whose popups it
        // adds and removes.
        payment.setWebChromeClient(new PaymentChromeClient(ipay, ipay, payment));
        payment.setWebViewClient(new PaymentWebViewClient(ipay, ipay));

        // The page opens a window, which opens one of its own.
        WebView popup = openWindow(payment, shadowOf(payment).getWebChromeClient());
        assertSame(payment, popup.getParent());
        // Each popup has its own chrome client, used for its nested window, its alert and the
        // close calls.
        WebChromeClient popupClient = shadowOf(popup).getWebChromeClient();
        WebView nested = openWindow(popup, popupClient);
        assertSame(popup, nested.getParent());

        // An alert in the window waits for OK.
        final boolean[] answered = new boolean[1];
        // JsResult reports confirm or cancel to its receiver; answered records whether OK was
        // pressed.
        JsResult result = new JsResult(r -> answered[0] = r.getResult());
        popupClient.onJsAlert(nested, "https://pay.example/", "Card declined", result);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Card declined", shadowOf(alert).getMessage());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the button click reach the JsResult before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answered[0]);

        // Both windows close again.
        popupClient.onCloseWindow(nested);
        assertEquals(0, popup.getChildCount());
        popupClient.onCloseWindow(popup);
        assertEquals(0, payment.getChildCount());

        // A window that closes while its own window is open goes, with what it holds.
        popup = openWindow(payment, shadowOf(payment).getWebChromeClient());
        popupClient = shadowOf(popup).getWebChromeClient();
        openWindow(popup, popupClient);
        // Closing the outer popup while its nested window is still open still empties the payment
        // view.
        popupClient.onCloseWindow(popup);
        assertEquals(0, payment.getChildCount());

        // Progress reaches the activity; a load error toasts; a bad certificate cancels.
        shadowOf(payment).getWebChromeClient().onProgressChanged(payment, 40);
        int progressId = ipay.getResources().getIdentifier("progress_horizontal", "id", "android");
        // Progress 40 percent shows as 4000 on the window's progress bar, whose range is 0 to
        // 10000.
        assertEquals(4000, ((ProgressBar) ipay.getWindow().getDecorView().findViewById(progressId)).getProgress());
        // Error code -2 comes with its description, and the toast puts "Oh no! " before the
        // description.
        shadowOf(payment).getWebViewClient().onReceivedError(payment, -2, "net::ERR_NAME_NOT_RESOLVED",
                "https://pay.example/");
        assertEquals("Oh no! net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
        SslErrorHandler handler = new SslErrorHandler();
        // An untrusted certificate makes the client cancel the load.
        shadowOf(payment).getWebViewClient().onReceivedSslError(payment, handler,
                new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, "https://pay.example/"));
        assertTrue(shadowOf(handler).wasCancelCalled());
    }

    /** Asks the window's client for a new window, as the WebView does for window.open(). */
    private static WebView openWindow(WebView opener, WebChromeClient client) {
        // The client returns the new WebView through the transport in resultMsg; onCreateWindow
        // must answer true, and idling the main looper lets the message be handled before
        // getWebView() is read.
        WebView.WebViewTransport transport = opener.new WebViewTransport();
        Message resultMsg = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(client.onCreateWindow(opener, false, true, resultMsg));
        shadowOf(Looper.getMainLooper()).idle();
        return transport.getWebView();
    }

    @Test
    public void fbShareSignsInPostsFeedAndNeedsTheClip() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FBshare share = new FBshare(activity);
        Listener login = new Listener();
        // With a token already set, login hands it back through the listener's Bundle under
        // access_token.
        share.mFacebook.setAccessToken("fb-token");
        share.login(login);
        assertEquals("fb-token", login.values.getString("access_token"));

        // The description is grown past 1500 characters so its clipping to 1000 can be seen.
        StringBuilder description = new StringBuilder();
        while (description.length() < 1500) {
            description.append("Fresh mangoes. ");
        }
        Listener post = new Listener();
        // An empty third argument still leaves a default link in the feed dialog.
        share.postEvent(description.toString(), "Mango box", "", post);
        AlertDialog feed = ShadowAlertDialog.getLatestAlertDialog();
        String shown = shadowOf(feed).getMessage().toString();
        assertTrue(shown.contains("link: http://www.google.com"));
        // Only the first 1000 characters of the description appear, followed by a newline.
        assertTrue(shown.contains("description: " + description.substring(0, 1000) + "\n"));
        feed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the feed dialog reports a post_id.
        assertTrue(post.values.containsKey("post_id"));

        // postVideo returns false given only a token.
        assertFalse(share.postVideo("fb-token"));
    }

    /** Keeps what a Facebook sign-in or dialog reported. */
    private static class Listener implements Facebook.DialogListener {
        Bundle values;

        @Override
        public void onComplete(Bundle values) {
            this.values = values;
        }

        @Override
        public void onError(Exception e) {
        }

        @Override
        public void onCancel() {
        }
    }

    @Test
    public void twitterSessionStoresReadsAndResetsToken() {
        // The token is stored through one session and read through a new one, so it has to outlive
        // the object that stored it.
        new TwitterSession(RuntimeEnvironment.getApplication())
                .storeAccessToken(new AccessToken("tw-token", "tw-secret"), "shopper");
        TwitterSession session = new TwitterSession(RuntimeEnvironment.getApplication());
        assertEquals("tw-token", session.getAccessToken().getToken());
        assertEquals("tw-secret", session.getAccessToken().getTokenSecret());
        assertEquals("shopper", session.getUsername());

        // Reset leaves the token null and the username empty.
        session.resetAccessToken();
        assertNull(session.getAccessToken());
        assertEquals("", session.getUsername());
    }

    @Test
    public void pricingTotalsSelfCollectAndEachShippingMethod() {
        // 5% tax, handling 20, shipping 50 for the first 1 kg or item and 10 for each further one.
        StringBuilder rates = new StringBuilder();
        // Builds five shipping rates, ids 1 to 5, all with the same charges, so their totals
        // differ only by how each method applies them.
        for (int method = 1; method <= 5; method++) {
            rates.append(method > 1 ? "," : "").append("{\"shipping_rate_id\":\"").append(method)
                    .append("\",\"shipping_method_id\":\"").append(method)
                    .append("\",\"handling_charges\":\"20\",\"shipping_charges\":\"50\",\"for_first\":\"1\","
                            + "\"additional_charges\":\"10\",\"per_kg_or_item\":\"1\",\"shipping_rate_details\":"
                            + "[{\"more_than\":\"10\",\"then_charges\":\"30\",\"per_kg_or_item\":\"1\"}]}");
        }
        ShippingMethod method = ShippingMethod.parseShippingMethod("{\"success\":{\"data\":{\"tax_name\":\"VAT\","
                + "\"tax_percentage\":\"5\",\"shipping_rates\":[" + rates + "]}}}");
        // Tax is 5% of 1000, so 50.
        TaxDetails tax = new TaxDetails(method.getTaxPercentage(), 1000);

        // Self-collect (last argument true) costs only the subtotal, with no tax, handling or
        // shipping.
        assertEquals(1000.0, new Pricing(1000, 3, 3.5, null, null, true).getTotalCost(), 0);
        // Subtotal 1000 + tax 50 + handling 20 + shipping: 50 per order, 3 x 50 per item,
        // 50 + 3 x 10 for 3.5 kg, 50 + 2 x 10 for 3 items, free.
        double[] totals = { 1120, 1220, 1150, 1140, 1070 };
        List<Double> got = new ArrayList<Double>();
        List<Double> expected = new ArrayList<Double>();
        // Totals are collected into lists so a single assert shows every method's result.
        for (ShippingRates rate : method.getShippingRates()) {
            got.add(new Pricing(1000, 3, 3.5, tax, rate, false).getTotalCost());
            expected.add(totals[expected.size()]);
        }
        assertEquals(expected, got);
    }

    /** A question's row shown again, as when it scrolls back, keeps the answer picked in it. */
    @Test
    public void questionRowKeepsItsPickedAnswer() {
        Activity screen = Robolectric.setupActivity(Activity.class);
        List<Question> questions = Question.parseQuestionList("[{\"id\":\"1\",\"product_id\":\"103\","
                + "\"question_text\":\"Gift wrap\",\"answers\":[{\"id\":\"1\",\"answer_text\":\"No\"},"
                + "{\"id\":\"2\",\"answer_text\":\"Yes\"}]}]");
        ProductQuestionListAdapter adapter = new ProductQuestionListAdapter(screen, questions);
        ListView list = new ListView(screen);
        // Spinner position 2 is stored as 1 in AddToMyCartActivity.generalAnswerSelection for
        // question 0, one less than the position.
        View row = adapter.getView(0, null, list);
        Spinner answer = (Spinner) row.findViewById(R.id.sAnswer);
        answer.setSelection(2);
        // The listener is called directly because a spinner's own selection callback waits on the
        // looper.
        answer.getOnItemSelectedListener().onItemSelected(answer, null, 2, 2);
        assertEquals(1, AddToMyCartActivity.generalAnswerSelection[0]);

        // Rebinding the same row for position 0 sets its spinner back to position 2 from the
        // stored choice.
        adapter.getView(0, row, list);
        assertEquals(2, answer.getSelectedItemPosition());
    }
}
