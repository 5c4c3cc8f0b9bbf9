/*
 * Drives the cart flow through Robolectric, starting from the app's start screen. Each test opens
 * screens with helpers inherited from AppTestBase (openCategory, openAddToCart, addToCart,
 * viewMyCart) and acts on spinners and buttons. It then checks the dialogs, the started intents
 * and the lines read back from DataBase. The private helpers reach state without the UI: cart()
 * opens, reads and closes the database on each call, so it returns the latest stored lines.
 * order() posts an order straight to the server, which lowers a product's stock behind the app's
 * back. Expected quantities come from stock() at run time, not from fixed numbers.
 */
package com.lanlaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanlaro.activity.AddToMyCartActivity;
import com.lanlaro.activity.MyCartActivity;
import com.lanlaro.activity.ProductActivity;
import com.lanlaro.activity.TermsAndConditionsActivity;
import com.lanlaro.database.DataBase;
import com.lanlaro.model.MyCartProduct;
import com.lanlaro.parser.JsonParser;
import com.lanlaro.slidingmenu.SlidingMenuManagerFragment;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Adding to the cart and the cart itself, from the app's start against the shop server's stand-in. */
public class CartTest extends AppTestBase {

    @Test
    public void addToCartStoresTheAnsweredLineAndOffersTheCart() throws Exception {
        AddToMyCartActivity add = openAddToCart(openCategory("Fruits"), "Apple Gift Box");
        Spinner answers = (Spinner) add.findViewById(R.id.sSpecialQuestion);
        final Spinner quantity = (Spinner) add.findViewById(R.id.sQuantity);
        assertEquals("Box size", text(add, R.id.tvSpecialQuestion));
        // With no answer chosen, the answer spinner's first item is null. Touching quantity then
        // raises an alert that names the question, and Confirm without a quantity raises its own
        // alert.
        assertNull(answers.getItemAtPosition(0));
        assertEquals("Medium (12 apples)", answers.getItemAtPosition(2));
        touch(quantity);
        assertEquals("Please select 'Box size' first.", lastAlert());
        add.findViewById(R.id.bConfirm).performClick();
        assertEquals("Please select quantity", lastAlert());

        // The quantity choices follow the live stock of product 103 with answer 1002. Positions
        // 1..stock hold the quantities, so getCount() is stock + 1 and the last position reads
        // String.valueOf(stock). For example, a stock of 8 gives 9 entries with "8" at position 8.
        final int stock = stock("103", "1002");
        answers.setSelection(2);
        waitFor(() -> quantity.getCount() == stock + 1);
        assertEquals(String.valueOf(stock), quantity.getItemAtPosition(stock));
        // Position 2 means a quantity of 2, which the stored line's getQty shows below. idle()
        // lets the selection listener run before Confirm is clicked.
        quantity.setSelection(2);
        idle();
        add.findViewById(R.id.bConfirm).performClick();
        assertEquals("Item added successfully.", lastAlert());
        MyCartProduct line = cart().get(0);
        // The stored line holds the product id, answer id, answer text, the answer's sub-SKU and
        // the quantity, joined here so one comparison checks them all.
        assertEquals("103 1002 Medium (12 apples) FR-103-M 2", line.getId() + " " + line.getSpecialAnsId() + " "
                + line.getSpecialAnswerText() + " " + line.getSpecialAnswerSubSku() + " " + line.getQty());

        // The positive button of the success alert leads to MyCartActivity.
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        assertEquals(MyCartActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void quantityIsLockedUntilStockAllowsAndCappedAt30() throws Exception {
        AddToMyCartActivity box = openAddToCart(openCategory("Fruits"), "Apple Gift Box");
        final Spinner boxQuantity = (Spinner) box.findViewById(R.id.sQuantity);
        Spinner answers = (Spinner) box.findViewById(R.id.sSpecialQuestion);
        answers.setSelection(2);
        // stockChecked() is also awaited, so the stock request for this answer has finished before
        // a quantity is picked. getCount() > 2 makes sure position 2 exists.
        waitFor(() -> boxQuantity.getCount() > 2 && stockChecked());
        boxQuantity.setSelection(2);
        idle();
        // Another answer, out of stock, drops the quantity picked for the first.
        answers.setSelection(3);
        // For the out-of-stock answer the spinner shrinks to two entries. Touching it raises "No
        // Stock" instead of opening a choice, and the earlier pick is gone.
        waitFor(() -> boxQuantity.getCount() == 2 && stockChecked());
        touch(boxQuantity);
        assertEquals("No Stock", lastAlert());
        box.findViewById(R.id.bConfirm).performClick();
        assertEquals("Please select quantity", lastAlert());

        // Product 201 has more than 30 in stock, so the list is capped at 31 entries, the last
        // reading "30".
        assertTrue(stock("201", null) > 30);
        AddToMyCartActivity potato = openAddToCart(openCategory("Vegetables"), "Potato (Diamond), 1 kg");
        final Spinner quantity = (Spinner) potato.findViewById(R.id.sQuantity);
        waitFor(() -> quantity.getCount() == 31);
        assertEquals("30", quantity.getItemAtPosition(30));
    }

    @Test
    public void sameProductAndAnswerAddToOneLineAndBackToShopClosesDetails() throws Exception {
        ProductActivity fruits = openCategory("Fruits");
        // As the checks below show, addToCart takes an answer position and then a quantity:
        // position 1 stores answer 1001 and position 2 stores 1002.
        AddToMyCartActivity first = addToCart(fruits, "Apple Gift Box", 1, 1);
        // The negative button finishes both the add-to-cart screen and the details screen it was
        // opened from.
        clickAlert(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(first.isFinishing());
        assertTrue(details.isFinishing());

        // Adding the same product with answer 1001 a second time merges into one line (1 + 2 = 3).
        // A different answer, 1002, starts a second line.
        addToCart(fruits, "Apple Gift Box", 1, 2);
        addToCart(fruits, "Apple Gift Box", 2, 1);
        List<MyCartProduct> lines = cart();
        assertEquals(2, lines.size());
        assertEquals("1001 3", lines.get(0).getSpecialAnsId() + " " + lines.get(0).getQty());
        assertEquals("1002 1", lines.get(1).getSpecialAnsId() + " " + lines.get(1).getQty());
    }

    @Test
    public void myCartShowsRefreshedLinesChangesQuantityRemovesAndChecksOut() throws Exception {
        ProductActivity fruits = openCategory("Fruits");
        addToCart(fruits, "Banana (Sagor), 1 dozen", 0, 2);
        // The banana line is edited directly in the database (unit price 75, tag "0"), yet the row
        // later shows Tk 60.00 and the sale tag. The cart screen therefore shows the refreshed
        // values, not the stored ones.
        DataBase db = open();
        MyCartProduct banana = db.retrieveCartProductDetails().get(0);
        banana.setUnitPrice("75");
        banana.setTag("0");
        db.updateCartProduct(banana);
        db.close();
        MyCartActivity cart = viewMyCart(addToCart(fruits, "Apple Gift Box", 1, 1));
        ListView lines = (ListView) cart.findViewById(R.id.lvCartList);

        final View row = lines.getChildAt(0);
        // Row images load asynchronously, so waiting for the drawable means the row is bound
        // before its texts are read.
        waitFor(() -> ((ImageView) row.findViewById(R.id.ivImage)).getDrawable() != null);
        // Banana has no special question, so its question/answer field is empty and the joined
        // texts contain "||".
        assertEquals("Banana (Sagor), 1 dozen||Item code: FR-102|Tk 60.00|2|Tk 120.00|In stock", rowTexts(row));
        assertEquals(cart.getResources().getColor(R.color.in_stock_color),
                ((TextView) row.findViewById(R.id.tvAvailability)).getCurrentTextColor());
        assertEquals(R.drawable.tag_sale, shadowOf(((ImageView) row.findViewById(R.id.ivTag))
                .getDrawable()).getCreatedFromResId());
        assertEquals("Apple Gift Box|Box size: Small (6 apples)|Item code: FR-103-S|Tk 450.00|1|Tk 450.00|In stock",
                rowTexts(lines.getChildAt(1)));
        // The subtotal is 2 × 60 + 1 × 450 = 570.
        assertEquals("Tk 570.00", text(cart, R.id.tvSubTotal));

        final Spinner quantity = (Spinner) row.findViewById(R.id.spinner_choose_qty);
        // The in-row spinner lists 1..min(stock, 30), so its count equals that bound and position
        // 2 means 3. That gives 3 × 60 = 180 for the line and 180 + 450 = 630 for the subtotal.
        final int stock = Math.min(stock("102", null), 30);
        row.findViewById(R.id.rl_qty).performClick();
        waitFor(() -> quantity.getCount() == stock);
        quantity.setSelection(2);
        idle();
        assertEquals("3|Tk 180.00", text(row, R.id.tv_qty) + "|" + text(row, R.id.tvTotalAmount));
        assertEquals("Tk 630.00", text(cart, R.id.tvSubTotal));
        assertEquals("3", cart().get(0).getQty());

        // After the apple line is removed and the removal confirmed, one line of 3 bananas
        // remains. The subtotal label and SlidingMenuManagerFragment.myCartItemCount both count
        // items by quantity, not lines.
        lines.getChildAt(1).findViewById(R.id.bRemoveCartItem).performClick();
        assertEquals("Please confirm to remove item.", lastAlert());
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, cart().size());
        assertEquals("Subtotal (3 items) :", text(cart, R.id.tvSubTotalUnmodified));
        assertEquals(3, SlidingMenuManagerFragment.myCartItemCount);

        cart.findViewById(R.id.bCheckout).performClick();
        // The checkout screen is started only after an asynchronous step, so the test waits for
        // the started intent.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(TermsAndConditionsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** A later line whose stock fell after it was added stops the checkout (the check covers every line). */
    @Test
    public void checkoutIsRefusedWhenALaterLineLacksStock() throws Exception {
        ProductActivity fruits = openCategory("Fruits");
        // Mango comes first, so the short line is second and the check has to look past the first
        // line. Banana is added with its full current stock, and order() then buys one elsewhere,
        // leaving stock - 1, which is below the line's quantity.
        addToCart(fruits, "Mango (Himsagar), 1 kg", 0, 1);
        int stock = stock("102", null);
        AddToMyCartActivity add = addToCart(fruits, "Banana (Sagor), 1 dozen", 0, stock);
        order("102", 1);
        MyCartActivity cart = viewMyCart(add);

        // Row 1 is the banana line.
        TextView availability = (TextView) ((ListView) cart.findViewById(R.id.lvCartList)).getChildAt(1)
                .findViewById(R.id.tvAvailability);
        assertEquals("Only " + (stock - 1) + " in stock", availability.getText().toString());
        assertEquals(cart.getResources().getColor(R.color.no_stock_color), availability.getCurrentTextColor());
        cart.findViewById(R.id.bCheckout).performClick();
        // The refusal arrives after an asynchronous check. lastAlertOrEmpty lets the wait run
        // before any dialog exists, and no activity may be started.
        waitFor(() -> lastAlertOrEmpty().startsWith("Stock not available for all items."));
        assertNull(nextStarted());
    }

    /** A line whose product the shop has removed stays listed, with the failed stock check told; an empty cart closes. */
    @Test
    public void myCartKeepsARemovedProductsLineAndClosesWhenEmpty() throws Exception {
        startApp();
        DataBase db = open();
        // The line is written straight to the database for product 999, which the shop's catalogue
        // does not offer.
        db.insertOrUpdateCartProduct(new MyCartProduct(null, "999", "Guava, 1 kg", "1", "1.0", "FR-999",
                "", null, null, null, "", "", "80", "80", 10, "0"));
        db.close();
        MyCartActivity cart = launch(new Intent(RuntimeEnvironment.getApplication(), MyCartActivity.class));
        ListView lines = (ListView) cart.findViewById(R.id.lvCartList);
        waitFor(() -> lines.getAdapter() != null && lines.getChildCount() == 1);
        assertEquals("Guava, 1 kg", text(lines.getChildAt(0), R.id.tvItemName));
        assertEquals("failure in check stock", lastAlert());

        db = open();
        db.deleteAllCartItem();
        db.close();
        MyCartActivity empty = launch(new Intent(RuntimeEnvironment.getApplication(), MyCartActivity.class));
        // With every line deleted, opening the cart finishes the activity.
        waitFor(() -> empty.isFinishing());
    }

    // ---- Reading the screens, the DB and the server.

    private static void touch(View view) {
        // A single ACTION_DOWN at (1, 1), with down time equal to event time, is enough to reach
        // the spinner's touch handling, where the refusal alerts are shown.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    private static String lastAlertOrEmpty() {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // Returns "" when no dialog exists yet or it has no message, so a wait condition can call
        // startsWith without a null check.
        return latest == null || shadowOf(latest).getMessage() == null ? "" : shadowOf(latest).getMessage().toString();
    }

    private static String rowTexts(View row) {
        // Joins seven row fields with "|" in display order: name, question and answer, item code,
        // unit price, quantity, line total and availability.
        return text(row, R.id.tvItemName) + "|" + text(row, R.id.tvQuestionAnswer) + "|" + text(row, R.id.tvItemCode)
                + "|" + text(row, R.id.tvUnitPrice) + "|" + text(row, R.id.tv_qty) + "|" + text(row, R.id.tvTotalAmount)
                + "|" + text(row, R.id.tvAvailability);
    }

    private static List<MyCartProduct> cart() {
        // A fresh DataBase is opened for each read and closed afterwards.
        DataBase db = open();
        List<MyCartProduct> lines = db.retrieveCartProductDetails();
        db.close();
        return lines;
    }

    /** Another shopper's order of a product without a special question, which lowers its stock. */
    private static void order(String productId, int qty) throws Exception {
        // The line carries is_special_question false and special_answer_id 0, the shape used for a
        // product without answers.
        JSONObject line = new JSONObject().put("product_id", Long.parseLong(productId)).put("quantity", qty)
                .put("record_id", 0).put("special_question",
                        new JSONObject().put("is_special_question", false).put("special_answer_id", 0));
        JSONObject order = new JSONObject().put("payment_method", "1").put("transaction_id", "100")
                .put("customer", new JSONObject().put("customer_name", "Other shopper"))
                .put("options", new org.json.JSONArray().put(line));
        // Status 200 from add_order_3 confirms the server accepted the order, so the stock the
        // cart sees afterwards is lower by qty.
        assertEquals(200, new JsonParser().retrievePostResponse(
                "http://api.example/mobile_api/rest.php?method=add_order_3&application_code=1000", order.toString())
                .getStatus());
    }
}
