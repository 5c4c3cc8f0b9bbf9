/*
 * Drives the app's checkout through its real screens under Robolectric and checks what each screen
 * shows, what lands in the local DataBase, and which orders the server recorded. Each test starts
 * with checkout(), which fills the cart and returns the intent for the terms screen. chooseAtTerms
 * and deliveryFormFrom replay the Agree and chooser steps from that one intent, so a test can walk
 * the flow several times. Shop settings are changed through shop() and save() before a screen is
 * launched, and that is what changes the screen's behaviour here. Server effects are read by
 * taking orders().length() before an action and indexing the new entry afterwards.
 */
package com.lanlaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.lanlaro.activity.BkashPaymentActivity;
import com.lanlaro.activity.CustomerIntegrationActivity;
import com.lanlaro.activity.DeliveryInfoActivity;
import com.lanlaro.activity.MyCartActivity;
import com.lanlaro.activity.ProductActivity;
import com.lanlaro.activity.SelfCollectInfoActivity;
import com.lanlaro.activity.TermsAndConditionsActivity;
import com.lanlaro.database.DataBase;
import com.lanlaro.model.Customer;
import com.lanlaro.model.UserData;
import com.lanlaro.utility.Constant;
import com.lanlaro.utility.StarfishApplication;
import com.lanlaro.ReminderAlarm;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Checkout from the cart: terms, saved customers, self-collect, delivery and bKash, from the app's start
 * against the shop server's stand-in. The cart holds one mango (Tk 120) in every test.
 */
public class CheckoutTest extends AppTestBase {

    @Test
    public void termsShowSubtotalAndAgreeAsksHowToReceive() throws Exception {
        // The unmodified subtotal, subtotal and total are joined with | so one assert covers all
        // three; with one Tk 120 item and nothing added at this step, all three read Tk 120.00.
        TermsAndConditionsActivity terms = launch(checkout());
        assertEquals("Subtotal (1 items) :|Tk 120.00|Tk 120.00", text(terms, R.id.tvSubTotalUnmodified) + "|"
                + text(terms, R.id.tvSubTotal) + "|" + text(terms, R.id.tvTotal));
        assertTrue(text(terms, R.id.tvTerms).startsWith("Terms and conditions"));
        assertTrue(text(terms, R.id.tvTerms).contains("Prices include VAT."));

        // With the delivery method as checkout() left it, Agree brings up the receive-method
        // chooser; its positive button opens the customer list with kind 2, the delivery kind read
        // by customers("2").
        terms.findViewById(R.id.bAgree).performClick();
        assertEquals("How would you like to receive the items?", lastAlert());
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        Intent next = nextStarted();
        assertEquals(CustomerIntegrationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra(Constant.KEY_CUSTOMER_INTEGRATION, -1));
    }

    @Test
    public void agreeRoutesByTheShopsDeliveryMethod() throws Exception {
        Intent termsIntent = checkout();
        // Each pair maps a stored delivery method to the screen Agree opens directly, with no
        // chooser: "1" opens self-collect and "2" opens delivery.
        String[][] routes = {{"1", SelfCollectInfoActivity.class.getName()}, {"2", DeliveryInfoActivity.class.getName()}};
        for (String[] route : routes) {
            // The shop is read again each round, so only its delivery method changes before it is
            // saved back.
            UserData shop = shop();
            shop.setDeliveryMethod(route[0]);
            save(shop);
            // The same terms intent is relaunched each round so the screen sees the newly saved
            // shop.
            TermsAndConditionsActivity terms = launch(termsIntent);
            terms.findViewById(R.id.bAgree).performClick();
            assertEquals(route[1], nextStarted().getComponent().getClassName());
        }
        // No delivery method stored: the terms still show, and Agree asks how to receive the items.
        UserData shop = shop();
        shop.setDeliveryMethod("");
        save(shop);
        TermsAndConditionsActivity terms = launch(termsIntent);
        assertTrue(text(terms, R.id.tvTerms).startsWith("Terms and conditions"));
        terms.findViewById(R.id.bAgree).performClick();
        // The chooser's negative button gives customer kind 1, self-collect.
        clickAlert(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, nextStarted().getIntExtra(Constant.KEY_CUSTOMER_INTEGRATION, -1));
    }

    @Test
    public void savedCustomersPrefillRemoveAndAddNew() throws Exception {
        Intent termsIntent = checkout();
        // Customers of each kind, as the delivery and self-collect forms save them; branch 9 is no longer listed.
        DataBase db = open();
        // The delivery list below shows only Rina, so her last argument "2" marks a delivery
        // customer; the two with "1" make up the two-row self-collect list checked later.
        db.insertCustomer(new Customer("", "", null, "Rina Akter", "01711222333", "rina@mail.com", null,
                "House 3, Road 7, Banani", "-1", "2"));
        db.insertCustomer(new Customer("", "", null, "Karim Uddin", "01811444555", "karim@mail.com", null, ",", "2", "1"));
        db.insertCustomer(new Customer("", "", null, "Salma Khatun", "01911666777", "salma@mail.com", null, ",", "9", "1"));
        db.close();

        CustomerIntegrationActivity delivery = chooseAtTerms(termsIntent, AlertDialog.BUTTON_POSITIVE);
        ListView list = (ListView) delivery.findViewById(R.id.lvCustomers);
        // getChildCount counts laid-out rows, so one row means only the delivery customer is
        // listed.
        assertEquals(1, list.getChildCount());
        assertEquals("Address-House 3, Road 7, Banani", text(list.getChildAt(0), R.id.tvAddress));
        // Tapping a saved customer opens the delivery form prefilled from that record; formTexts
        // joins name, phone, email and street with |.
        list.performItemClick(list.getChildAt(0), 0, 0);
        DeliveryInfoActivity form = launch(nextStarted());
        assertEquals("Rina Akter|01711222333|rina@mail.com|House 3, Road 7, Banani", formTexts(form));
        // Add new opens the same form with every field empty, so the four fields join to three
        // bare separators.
        delivery.findViewById(R.id.btnAddnew).performClick();
        assertEquals("|||", formTexts((DeliveryInfoActivity) launch(nextStarted())));

        CustomerIntegrationActivity selfCollect = chooseAtTerms(termsIntent, AlertDialog.BUTTON_NEGATIVE);
        list = (ListView) selfCollect.findViewById(R.id.lvCustomers);
        assertEquals("Branch-Plot 7, Gulshan Avenue, Gulshan 1, Dhaka 1212", text(list.getChildAt(0), R.id.tvAddress));
        // Passing row 0 as the convert view makes the adapter rebind it for position 1, whose
        // branch is not listed, and its address comes back empty instead of keeping row 0's text.
        assertEquals("", text(list.getAdapter().getView(1, list.getChildAt(0), list), R.id.tvAddress));
        list.performItemClick(list.getChildAt(0), 0, 0);
        SelfCollectInfoActivity selfCollectForm = launch(nextStarted());
        // idle() runs the main looper's queued work before the branch label is read.
        idle();
        assertEquals("Plot 7, Gulshan Avenue, Gulshan 1, Dhaka 1212", text(selfCollectForm, R.id.tvSelectBranchName));
        // The long-press listener is called directly; confirming removal drops the row from the
        // adapter and from the database, leaving one customer of each kind.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        assertEquals("Want to remove this user?", lastAlert());
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, customers("1").size());
        assertEquals(1, customers("2").size());
    }

    @Test
    public void selfCollectOrderIsPostedWithTheBranchAndEmptiesTheCart() throws Exception {
        CustomerIntegrationActivity customers = chooseAtTerms(checkout(), AlertDialog.BUTTON_NEGATIVE);
        customers.findViewById(R.id.btnAddnew).performClick();
        SelfCollectInfoActivity form = launch(nextStarted());
        fill(form, "Karim Uddin", "01811444555", "karim@mail.org");
        ((Spinner) form.findViewById(R.id.spinner_branch_name)).setSelection(2);
        ((Spinner) form.findViewById(R.id.spinner_payment_method)).setSelection(1);
        // Spinner selection callbacks are posted, so idle() delivers them before Proceed reads the
        // chosen branch and payment method.
        idle();
        // The order count taken now is the index the new order will have in orders().
        int orders = orders().length();
        // The server is told to fail one add_order_3 call with status 500, so the first Proceed
        // shows the failure alert and the second goes through normally.
        admin("/answer?method=add_order_3&status=500&times=1");
        form.findViewById(R.id.bProceed).performClick();
        waitFor(() -> "Order could not be placed. Please try again.".equals(lastAlert()));
        // A failed post leaves the one cart item in place.
        assertEquals(1, cartCount());
        form.findViewById(R.id.bProceed).performClick();

        // Success shows up as the alert titled Order Received!, after which the cart is empty.
        waitFor(() -> "Order Received!".equals(lastTitle()));
        assertEquals(0, cartCount());
        JSONObject order = orders().getJSONObject(orders);
        JSONObject customer = order.getJSONObject("customer");
        // Spinner position 2 gives branch_id 2, self-collect sends delivery method 1, payment
        // spinner position 1 sends payment method 1, and no delivery charge is added.
        assertEquals("Karim Uddin 2 1 1 0", customer.getString("customer_name") + " " + customer.getString("branch_id") + " "
                + customer.getString("delivery_method") + " " + order.getString("payment_method") + " "
                + order.getInt("delivery_charges"));
        // The customer typed in the form is saved as a self-collect customer with the chosen
        // branch.
        Customer saved = customers("1").get(0);
        assertEquals("2", saved.getBranchId());
    }

    /** The order goes to the https host; the address typed in the form arrives as its formatted_address. */
    @Test
    public void deliveryOrderGoesOverHttpsWithTheTypedAddressAndEmptiesTheCart() throws Exception {
        DeliveryInfoActivity form = deliveryForm();
        // The delivery form adds 50.00 shipping to the Tk 120 subtotal: 120 + 50 = 170.
        assertEquals("50.00|Tk 170.00", text(form, R.id.tvShippingCharge) + "|" + text(form, R.id.tvTotal));
        fill(form, "Rina Akter", "01711222333", "rina@mail.com.bd");
        ((EditText) form.findViewById(R.id.etStreetAddress)).setText("House 3, Road 7, Banani");
        ((Spinner) form.findViewById(R.id.sppayment)).setSelection(1);
        idle();
        int orders = orders().length();
        // Stock of product 101 is read before ordering, so the successful order can be seen taking
        // one unit.
        int stock = stock("101", null);
        admin("/answer?method=add_order_3&status=500&times=1");
        form.findViewById(R.id.bProceed).performClick();
        waitFor(() -> "Order could not be placed. Please try again.".equals(lastAlert()));
        assertEquals(1, cartCount());
        form.findViewById(R.id.bProceed).performClick();

        waitFor(() -> "Order Received!".equals(lastTitle()));
        assertEquals(0, cartCount());
        assertEquals(stock - 1, stock("101", null));
        JSONObject order = orders().getJSONObject(orders);
        assertEquals("House 3, Road 7, Banani", order.getJSONObject("customer").getString("formatted_address"));
        // amount_paid is the 170 total, delivery_charges the 50 shipping, and the single option
        // line has quantity 1.
        assertEquals("170.0 50.0 1", order.getDouble("amount_paid") + " " + order.getDouble("delivery_charges") + " "
                + order.getJSONArray("options").getJSONObject(0).getInt("quantity"));
        assertEquals("Rina Akter", customers("2").get(0).getName());
        // The neutral button of the Order Received alert leads back to the product screen.
        clickAlert(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(ProductActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void bkashSendsTheTransactionIdTypedAfterDialling() throws Exception {
        DeliveryInfoActivity form = deliveryForm();
        fill(form, "Rina Akter", "01711222333", "rina@mail.com");
        ((EditText) form.findViewById(R.id.etStreetAddress)).setText("House 3, Road 7, Banani");
        ((Spinner) form.findViewById(R.id.sppayment)).setSelection(2);
        idle();
        // With payment spinner position 2, Proceed opens the bKash screen instead of posting the
        // order.
        form.findViewById(R.id.bProceed).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent bkashIntent = nextStarted();
        assertEquals(BkashPaymentActivity.class.getName(), bkashIntent.getComponent().getClassName());

        // The bKash screen gets its own controller so its lifecycle can be driven later.
        ActivityController<BkashPaymentActivity> controller =
                Robolectric.buildActivity(BkashPaymentActivity.class, bkashIntent).setup();
        BkashPaymentActivity bkash = controller.get();
        assertTrue(text(bkash, R.id.tvWalletInfo).endsWith("bKash number: 01711000000"));
        bkash.findViewById(R.id.btnSend).performClick();
        // Send before dialling is refused with an alert.
        assertEquals("Please dial bkash and type transaction id first", lastAlert());
        bkash.findViewById(R.id.ivPhone).performClick();
        Intent dial = nextStarted();
        // The phone icon starts a call to *247#, with the # percent-encoded as %23 in the tel URI.
        assertEquals(Intent.ACTION_CALL + " tel:*247%23", dial.getAction() + " " + dial.getData());
        // The activity is taken through leaving and coming back, as after a call, before the
        // transaction id is typed.
        controller.pause().stop().restart().start().resume();
        ((EditText) bkash.findViewById(R.id.etTransaction)).setText("8N7A6D5C");
        int orders = orders().length();
        bkash.findViewById(R.id.btnSend).performClick();

        waitFor(() -> "Order Received!".equals(lastTitle()));
        assertEquals(0, cartCount());
        JSONObject order = orders().getJSONObject(orders);
        // The order carries the typed transaction id, payment method 2, the 170 total and the
        // typed address.
        assertEquals("8N7A6D5C 2 170.0 House 3, Road 7, Banani", order.getString("transaction_id") + " "
                + order.getString("payment_method") + " " + order.getDouble("amount_paid") + " "
                + order.getJSONObject("customer").getString("formatted_address"));
    }

    @Test
    public void formsCheckTheirFieldsInScreenOrder() throws Exception {
        Intent termsIntent = checkout();
        DeliveryInfoActivity delivery = deliveryFormFrom(termsIntent);
        // Each row is name, phone, email, street and the expected alert; each row corrects the
        // field the row before failed on, so the alerts name the fields in screen order. A
        // seven-digit phone is refused.
        String[][] steps = {
                {"", "", "", "", "Please insert full name."},
                {"Rina Akter", "1234567", "", "", "Please insert phone number."},
                {"Rina Akter", "01711222333", "rina@mail", "", "Please enter valid email address"},
                {"Rina Akter", "01711222333", "rina@mail.com", "", "Please insert street address."},
                {"Rina Akter", "01711222333", "rina@mail.com", "House 3", "Please select any payment method"}};
        for (String[] step : steps) {
            fill(delivery, step[0], step[1], step[2]);
            ((EditText) delivery.findViewById(R.id.etStreetAddress)).setText(step[3]);
            delivery.findViewById(R.id.bProceed).performClick();
            assertEquals(step[4], lastAlert());
        }

        CustomerIntegrationActivity customers = chooseAtTerms(termsIntent, AlertDialog.BUTTON_NEGATIVE);
        customers.findViewById(R.id.btnAddnew).performClick();
        SelfCollectInfoActivity selfCollect = launch(nextStarted());
        fill(selfCollect, "Karim Uddin", "01811444555", "karim@mail.com");
        selfCollect.findViewById(R.id.bProceed).performClick();
        // The self-collect form asks for a branch before it checks the payment method.
        assertEquals("Please select any branch", lastAlert());
        ((Spinner) selfCollect.findViewById(R.id.spinner_branch_name)).setSelection(1);
        idle();
        // Branch position 1 shows its address once idle() has delivered the selection.
        assertEquals("House 12, Road 5, Dhanmondi, Dhaka 1205", text(selfCollect, R.id.tvSelectBranchName));
        selfCollect.findViewById(R.id.bProceed).performClick();
        assertEquals("Please select any payment method", lastAlert());
        // None of the refused attempts saved a customer of either kind.
        assertEquals(0, customers("1").size() + customers("2").size());
    }

    /** A food shop outside its hours offers a reminder for the opening time instead of ordering. */
    @Test
    public void closedFoodShopSetsAReminderForOpeningTime() throws Exception {
        Intent termsIntent = checkout();
        // Opening is set one hour ahead with seconds and milliseconds zeroed, so it is a whole
        // minute that can be matched to the millisecond; closing follows an hour after that.
        Time now = new Time();
        now.setToNow();
        Calendar opening = Calendar.getInstance();
        opening.setTimeInMillis(now.toMillis(true));
        opening.add(Calendar.HOUR_OF_DAY, 1);
        opening.set(Calendar.SECOND, 0);
        opening.set(Calendar.MILLISECOND, 0);
        Calendar closing = (Calendar) opening.clone();
        closing.add(Calendar.HOUR_OF_DAY, 1);
        UserData shop = shop();
        shop.setIsFoodShop("1");
        // Times are stored as HH:mm, e.g. 14:05, so the zeroed fields above match the whole-minute
        // time the alarm is asserted to fire at.
        shop.setOpeningTime(String.format("%02d:%02d", opening.get(Calendar.HOUR_OF_DAY), opening.get(Calendar.MINUTE)));
        shop.setClosingTime(String.format("%02d:%02d", closing.get(Calendar.HOUR_OF_DAY), closing.get(Calendar.MINUTE)));
        save(shop);
        DeliveryInfoActivity form = deliveryFormFrom(termsIntent);
        fill(form, "Rina Akter", "01711222333", "rina@mail.com");
        ((EditText) form.findViewById(R.id.etStreetAddress)).setText("House 3, Road 7, Banani");
        ((Spinner) form.findViewById(R.id.sppayment)).setSelection(1);
        idle();
        // Counting check_stock calls now shows later that the closed shop never asks the server
        // for stock.
        int calls = count("calls", "check_stock");

        form.findViewById(R.id.bProceed).performClick();
        assertTrue(lastAlert().startsWith("Its not opening time yet") || lastAlert().startsWith("Shop has closed today"));
        // Both answers to the closed-shop alert are tried, positive first and negative on the
        // second Proceed; the checks below hold after both.
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        form.findViewById(R.id.bProceed).performClick();
        clickAlert(AlertDialog.BUTTON_NEGATIVE);

        assertEquals(calls, count("calls", "check_stock"));
        assertEquals(1, customers("2").size());
        Context app = RuntimeEnvironment.getApplication();
        // The reminder is recorded in the application and scheduled with AlarmManager at the exact
        // opening time, for a PendingIntent aimed at ReminderAlarm.
        assertTrue(StarfishApplication.isAlarmSet(app));
        assertEquals(opening.getTimeInMillis(), StarfishApplication.getAlarmTime(app));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(opening.getTimeInMillis(), alarm.getTriggerAtMs());
        assertEquals(ReminderAlarm.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Afterwards the product screen is started and the form is finishing.
        assertEquals(ProductActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(form.isFinishing());
    }

    /** A food shop open past midnight takes orders until it closes; one with no hours always takes them. */
    @Test
    public void foodShopOpenSinceYesterdayOrWithoutHoursTakesTheOrder() throws Exception {
        Intent termsIntent = checkout();
        // Opens an hour from now and closes in half an hour: it opened yesterday and is still open.
        Calendar now = Calendar.getInstance();
        UserData shop = shop();
        shop.setIsFoodShop("1");
        shop.setOpeningTime(String.format("%tR", now.getTimeInMillis() + 60 * 60000));
        shop.setClosingTime(String.format("%tR", now.getTimeInMillis() + 30 * 60000));
        save(shop);
        DeliveryInfoActivity delivery = deliveryFormFrom(termsIntent);
        fill(delivery, "Rina Akter", "01711222333", "rina@mail.com");
        ((EditText) delivery.findViewById(R.id.etStreetAddress)).setText("House 3, Road 7, Banani");
        ((Spinner) delivery.findViewById(R.id.sppayment)).setSelection(1);
        // proceed() returns the title of the alert that Proceed leads to.
        assertEquals("Order Received!", proceed(delivery));

        // The past-midnight hours from above, then empty hours, are each tried on the self-collect
        // form.
        String[][] hours = {{shop.getOpeningTime(), shop.getClosingTime()}, {"", ""}};
        for (String[] openClose : hours) {
            shop.setOpeningTime(openClose[0]);
            shop.setClosingTime(openClose[1]);
            save(shop);
            CustomerIntegrationActivity customers = chooseAtTerms(termsIntent, AlertDialog.BUTTON_NEGATIVE);
            customers.findViewById(R.id.btnAddnew).performClick();
            SelfCollectInfoActivity selfCollect = launch(nextStarted());
            fill(selfCollect, "Karim Uddin", "01811444555", "karim@mail.com");
            ((Spinner) selfCollect.findViewById(R.id.spinner_branch_name)).setSelection(2);
            ((Spinner) selfCollect.findViewById(R.id.spinner_payment_method)).setSelection(1);
            assertEquals("Order Received!", proceed(selfCollect));
        }
    }

    // ---- The app's own way to the screens.

    /**
     * Starts the app, puts one mango in the cart from the catalogue, opens the cart and taps Checkout; returns
     * the intent the cart sends to the terms screen.
     */
    private Intent checkout() throws Exception {
        // The mango is added from the Fruits category, then the cart screen is opened on it.
        MyCartActivity cart = viewMyCart(addToCart(openCategory("Fruits"), "Mango (Himsagar), 1 kg", 0, 1));
        cart.findViewById(R.id.bCheckout).performClick();
        // The terms screen is not started at once, so the test polls until Robolectric records a
        // started activity and then takes its intent.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return nextStarted();
    }

    /** Agree on the terms, then the chooser's button (positive: delivery, negative: self-collect). */
    private CustomerIntegrationActivity chooseAtTerms(Intent termsIntent, int button) throws Exception {
        // The terms screen is relaunched from the saved intent on every call, so a test can pick
        // delivery and self-collect in turn.
        launch(termsIntent).findViewById(R.id.bAgree).performClick();
        clickAlert(button);
        return launch(nextStarted());
    }

    private DeliveryInfoActivity deliveryForm() throws Exception {
        return deliveryFormFrom(checkout());
    }

    /** Delivery chosen at the terms, then "Add new" in the customer list. */
    private DeliveryInfoActivity deliveryFormFrom(Intent termsIntent) throws Exception {
        // Add new in the delivery customer list opens an empty delivery form.
        chooseAtTerms(termsIntent, AlertDialog.BUTTON_POSITIVE).findViewById(R.id.btnAddnew).performClick();
        return launch(nextStarted());
    }

    private static void fill(Activity form, String name, String phone, String email) {
        ((EditText) form.findViewById(R.id.etFullName)).setText(name);
        ((EditText) form.findViewById(R.id.etPhoneNumber)).setText(phone);
        ((EditText) form.findViewById(R.id.etEmailAddress)).setText(email);
    }

    /** Proceed on a filled form; the title of the alert that follows. */
    private static String proceed(Activity form) throws Exception {
        // idle() delivers pending spinner selections; the current dialog is kept so waitForAlert
        // can wait for a newer one.
        idle();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        form.findViewById(R.id.bProceed).performClick();
        waitForAlert(before);
        return lastTitle();
    }

    private static String formTexts(DeliveryInfoActivity form) {
        return text(form, R.id.etFullName) + "|" + text(form, R.id.etPhoneNumber) + "|" + text(form, R.id.etEmailAddress)
                + "|" + text(form, R.id.etStreetAddress);
    }

    // ---- Reading the screens, the DB and the server.

    private static String lastTitle() {
        // String.valueOf turns a null title into "null" instead of throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    private static long cartCount() {
        // Each database helper opens its own DataBase and closes it after a single call.
        DataBase db = open();
        long count = db.cartProductItemCount();
        db.close();
        return count;
    }

    /** The saved customers of a kind: "1" self-collect, "2" delivery. */
    private static List<Customer> customers(String kind) {
        DataBase db = open();
        // Any kind other than "1" reads the delivery customers.
        List<Customer> customers = kind.equals("1") ? db.retrieveSelfCollectCustomers() : db.retrieveDeliveryCustomers();
        db.close();
        return customers;
    }

    private static UserData shop() {
        DataBase db = open();
        UserData shop = db.retrieveUserData();
        db.close();
        return shop;
    }

    private static void save(UserData shop) {
        DataBase db = open();
        db.insertOrUpdateUserData(shop);
        db.close();
    }

    private static JSONArray orders() throws Exception {
        // The tests take this array's length before an action and index it afterwards, so they
        // rely on new orders being appended at the end.
        return admin("/state").getJSONArray("orders");
    }
}
