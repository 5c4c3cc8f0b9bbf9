package com.lanlaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanlaro.activity.AddToMyCartActivity;
import com.lanlaro.activity.MyCartActivity;
import com.lanlaro.activity.PSIActivity;
import com.lanlaro.activity.ProductActivity;
import com.lanlaro.activity.ProductDetailsActivity;
import com.lanlaro.activity.SplashActivity;
import com.lanlaro.database.DataBase;
import com.lanlaro.model.MyCartProduct;
import com.lanlaro.model.Product;
import com.lanlaro.parser.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ShopServer;

/**
 * Runs the app under Robolectric against the shop server's stand-in (stubs/server), which the
 * JVM reaches through the proxy settings in the pom. The screen is a tall phone's, so lists such as
 * the cart show all their lines at once. The JDK's own TLS serves the https hosts (the stand-in
 * shares this JVM), so Robolectric's Conscrypt provider is off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestBase {

    /** The product's details screen the last openAddToCart went through. */
    protected ProductDetailsActivity details;

    @BeforeClass
    public static void startShopServer() throws Exception {
        // System properties are shared by every sandbox of this JVM, so the server starts once.
        if (System.getProperty("shopserver.started") == null) {
            // Needs javax.net.ssl.trustStore set; new File(null) throws NullPointerException.
            File trustStore = new File(System.getProperty("javax.net.ssl.trustStore"));
            ShopServer.start(Integer.getInteger("http.proxyPort"), trustStore.getParentFile());
            // Set only after a successful start, so a failed start is retried by the next class.
            System.setProperty("shopserver.started", "true");
        }
    }

    /** PSIActivity logs the signing certificates, which an installed app always has. */
    @Before
    public void signPackage() {
        // One placeholder signature is enough for PSIActivity to have something to log.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.lanlaro").signatures = new Signature[] { new Signature("00") };
    }

    /** A spinner pick notifies its listener once, as on a device; Robolectric's own default notifies twice. */
    @Before
    public void realSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void defaultSpinnerSelection() {
        // Cleared after each test because system properties are shared by the whole JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    // ---- Running the app.

    /** Runs the main looper while background tasks work, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // 20-second deadline. The sleep gives background tasks time between looper runs.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the app started, or null. */
    protected static Intent nextStarted() {
        // Each call removes the intent it returns from Robolectric's queue.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Creates, starts and resumes the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    // ---- The app's own way to the screens.

    /** Starts the app as the launcher does: the splash screen, which loads the shop. */
    protected static SplashActivity startSplash() throws Exception {
        // The launcher intent names the splash screen.
        return launch(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.lanlaro"));
    }

    /** Starts the app and opens the highlight screen the splash leads to. */
    protected static PSIActivity startApp() throws Exception {
        final SplashActivity splash = startSplash();
        waitFor(() -> splash.isFinishing());
        return launch(nextStarted());
    }

    /** The sliding menu's list, in the frame the support library puts around the menu fragment's view. */
    protected static ListView menu(Activity screen) {
        ViewGroup frame = (ViewGroup) screen.findViewById(R.id.menu_frame);
        // Depends on the depth of the menu layout: frame, then the fragment's root, then the list.
        return (ListView) ((ViewGroup) frame.getChildAt(0)).getChildAt(0);
    }

    /** Starts the app and taps the given row of the highlight screen's menu, which it shows on opening. */
    protected static <T extends Activity> T openFromMenu(String menuRow) throws Exception {
        ListView menu = menu(startApp());
        for (int i = 0; i < menu.getCount(); i++) {
            if (menuRow.equals(menu.getItemAtPosition(i))) {
                // getChildAt(i) matches position i only because the tall screen shows every row
                // with none scrolled away.
                menu.performItemClick(menu.getChildAt(i), i, i);
                return launch(nextStarted());
            }
        }
        throw new AssertionError("no menu row " + menuRow);
    }

    /** Starts the app from the launcher, opens the catalogue from the highlight screen and taps the category. */
    protected static ProductActivity openCategory(String name) throws Exception {
        startApp().findViewById(R.id.iv_psi).performClick();
        ProductActivity catalogue = launch(nextStarted());
        // Categories go through tapRow too, so they must be Product items in this list as well.
        return launch(tapRow(catalogue, name));
    }

    /** Taps the product in its category, then Add To My Cart on its details. */
    protected AddToMyCartActivity openAddToCart(ProductActivity category, String name) throws Exception {
        // Kept so tests can read the details screen afterwards.
        details = launch(tapRow(category, name));
        details.findViewById(R.id.bAddToMyCart).performClick();
        return launch(nextStarted());
    }

    /** Adds the product with the answer at that spinner position (0: no question) and quantity; leaves the dialog up. */
    protected AddToMyCartActivity addToCart(ProductActivity category, String name, int answer, final int qty)
            throws Exception {
        AddToMyCartActivity add = openAddToCart(category, name);
        final Spinner quantity = (Spinner) add.findViewById(R.id.sQuantity);
        if (answer > 0) {
            ((Spinner) add.findViewById(R.id.sSpecialQuestion)).setSelection(answer);
        }
        // setSelection(qty) needs at least qty+1 entries, and the stock check must have answered
        // first.
        waitFor(() -> quantity.getCount() > qty && stockChecked());
        quantity.setSelection(qty);
        // Lets the spinner's listener run before Confirm is pressed.
        idle();
        add.findViewById(R.id.bConfirm).performClick();
        assertEquals("Item added successfully.", lastAlert());
        return add;
    }

    /** "View My Cart" on the added dialog, then waits for the refreshed, stock-checked lines. */
    protected static MyCartActivity viewMyCart(AddToMyCartActivity add) throws Exception {
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        final MyCartActivity cart = launch(nextStarted());
        final ListView lines = (ListView) cart.findViewById(R.id.lvCartList);
        // Waits until every adapter row has a view, which needs the tall screen.
        waitFor(() -> lines.getAdapter() != null && lines.getChildCount() == lines.getAdapter().getCount());
        return cart;
    }

    /** The stock check has answered once its progress dialog is gone. */
    protected static boolean stockChecked() {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog is an AlertDialog, so it can be the latest one. The check is done when
        // the latest is absent, another kind, or dismissed.
        return latest == null || !(latest instanceof ProgressDialog) || !latest.isShowing();
    }

    /** Taps the row of the product or category with the name, once loaded; returns the intent it starts. */
    protected static Intent tapRow(ProductActivity screen, final String name) throws Exception {
        final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.lvProductList)).getRefreshableView();
        waitFor(() -> position(list, name) >= 0);
        int p = position(list, name);
        // Positions count the same rows getItemAtPosition does, so p fits both calls.
        list.performItemClick(null, p, list.getItemIdAtPosition(p));
        return nextStarted();
    }

    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Product && name.equals(((Product) item).getName())) {
                return i;
            }
        }
        return -1;
    }

    /** A finger dragged down from the top of the list and lifted. */
    protected static void pullDown(View list) {
        // All events share one down time; event times rise with y, one millisecond per pixel.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        // Fifteen moves of 40 px take the finger from y 20 to 620, 600 px in all.
        for (int y = 40; y <= 600; y += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, 20 + y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 620, 0));
    }

    // ---- Reading the screens, the alerts, the DB and the server.

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The texts the view shows, as a person would read them. */
    protected static String texts(View view) {
        // Hidden or gone views are skipped with their children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // Brackets keep neighbouring texts apart.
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

    /** Waits for an alert, other than the given one and the progress dialog, to show. */
    protected static AlertDialog waitForAlert(final AlertDialog old) throws Exception {
        waitFor(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // The progress dialog shows first, so it is skipped.
            return latest != null && latest != old && !(latest instanceof ProgressDialog) && latest.isShowing();
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The message of the latest alert. */
    protected static String lastAlert() {
        // String.valueOf gives "null" when the alert has no message.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Clicks the button of the latest alert and lets the app act on it. */
    protected static void clickAlert(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling lets the click's handler run before the test goes on.
        idle();
    }

    protected static DataBase open() {
        DataBase db = new DataBase(RuntimeEnvironment.getApplication());
        // The caller must close the database.
        db.open();
        return db;
    }

    /** A cart line of two Potato (Diamond), 1 kg, as Add To My Cart stores it. */
    protected static void putPotatoesInCart() {
        DataBase db = open();
        // Written straight into the database, without the server.
        db.insertOrUpdateCartProduct(new MyCartProduct(null, "201", "Potato (Diamond), 1 kg", "2", "1.0", "VG-201",
                "", null, null, null, "", "", "30", "30", 100, "0"));
        db.close();
    }

    protected static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes StarfishUtility.hasInternet false.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    protected static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** Asks the server's stand-in through its test host (see ShopServer.admin). */
    protected static JSONObject admin(String pathAndQuery) throws Exception {
        // The stub-admin host is reached through the same proxy as the shop hosts.
        try (InputStream in = new URL("http://stub-admin" + pathAndQuery).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** What the server's stand-in has counted: calls of a method, or views of "method/id". */
    protected static int count(String kind, String key) throws Exception {
        // optInt gives 0 for something not counted yet.
        return admin("/state").getJSONObject(kind).optInt(key);
    }

    /** The server's stock of the product, or of its special answer. */
    protected static int stock(String productId, String answerId) throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("method", "check_stock"));
        params.add(new BasicNameValuePair("product_id", productId));
        // "true" when an answer id is given; without one, the id is sent as "0".
        params.add(new BasicNameValuePair("is_special_question", String.valueOf(answerId != null)));
        params.add(new BasicNameValuePair("special_answer_id", answerId == null ? "0" : answerId));
        params.add(new BasicNameValuePair("application_code", "1000"));
        // getInt throws JSONException if the answer has no available_quantity.
        return new JsonParser().retrieveGETResponse("http://api.example/mobile_api/rest.php", params)
                .getjObj().getInt("available_quantity");
    }
}
