/*
 * Walks the catalogue screens through Robolectric from the app's start. It covers category and
 * product lists with prices and tags, the details screen with its cart, call and stock branches,
 * and the full-screen gallery with zoom and pan. rows() waits until every list child is bound, and
 * row() then finds a child by its joined texts. Server view counters are read with count() before
 * and after a click, and drainPings() in between lets the serial AsyncTask queue send the ping.
 * The gesture helpers build single- and multi-pointer MotionEvents by hand, and the results are
 * read from the ImageView's matrix.
 */
package com.lanlaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanlaro.activity.AddToMyCartActivity;
import com.lanlaro.activity.MyCartActivity;
import com.lanlaro.activity.PSIActivity;
import com.lanlaro.activity.ProductActivity;
import com.lanlaro.activity.ProductDetailsActivity;
import com.lanlaro.activity.TouchImageViewActivity;
import com.lanlaro.model.Product;
import com.lanlaro.utility.GalleryViewPager;
import com.lanlaro.utility.StarfishApplication;
import com.lanlaro.view.TouchImageView;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The catalogue, the product details and the full-screen image viewer, from the app's start. */
public class CatalogueTest extends AppTestBase {

    @Test
    public void catalogueOpensSubCategoriesAndProducts() throws Exception {
        PSIActivity psi = startApp();
        // Tapping the start screen's image starts the catalogue, a ProductActivity.
        psi.findViewById(R.id.iv_psi).performClick();
        ProductActivity catalogue = launch(nextStarted());
        assertEquals("Catalogue", text(catalogue, R.id.tv_title));
        ListView list = rows(catalogue);
        View fruitsRow = row(list, "Fruits");
        // A category row shows its name and hides the price field.
        assertEquals(View.VISIBLE, fruitsRow.findViewById(R.id.tvCategoryName).getVisibility());
        assertEquals(View.GONE, fruitsRow.findViewById(R.id.tvProductPrice).getVisibility());

        // The counter for category 1 is read before the tap and must be exactly one higher once
        // the queued ping has run.
        int categoryViews = count("views", "update_category_view_counts/1");
        click(list, fruitsRow);
        drainPings();
        assertEquals(categoryViews + 1, count("views", "update_category_view_counts/1"));
        ProductActivity fruits = launch(nextStarted());
        assertEquals("Fruits", text(fruits, R.id.tv_title));
        ListView products = rows(fruits);
        View mango = row(products, "Mango (Himsagar), 1 kg");
        assertEquals("Tk 120.00", ((TextView) mango.findViewById(R.id.tvProductPrice)).getText().toString());
        assertTag(R.drawable.tag_new, mango.findViewById(R.id.ivTag));
        View banana = row(products, "Banana (Sagor), 1 dozen");
        TextView oldPrice = (TextView) banana.findViewById(R.id.tvProductPrice);
        assertEquals("Tk 75.00", oldPrice.getText().toString());
        // Banana's old price is struck through, and its sale price appears in a second field.
        assertTrue((oldPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("Tk 60.00", ((TextView) banana.findViewById(R.id.tvProductNewPrice)).getText().toString());
        assertTag(R.drawable.tag_sale, banana.findViewById(R.id.ivTag));
        final ImageView thumbnail = (ImageView) banana.findViewById(R.id.ivProductImage);
        waitFor(() -> thumbnail.getDrawable() != null);
        // The thumbnail loads asynchronously. Its pixel at (5, 5) is compared with a fixed ARGB
        // value to prove the right image arrived.
        assertEquals(0xffffeb3b, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(5, 5));

        int productViews = count("views", "update_product_view_counts/102");
        click(products, banana);
        drainPings();
        assertEquals(productViews + 1, count("views", "update_product_view_counts/102"));
        assertEquals(ProductDetailsActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Clicking a product stores it as the application's selected product, which the details
        // screen reads.
        assertEquals("102", ((StarfishApplication) fruits.getApplication()).getSelectedProduct().getId());

        // Back finishes the screen with prev_slide_in as the entering animation.
        fruits.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(fruits.isFinishing());
        assertEquals(R.anim.prev_slide_in, shadowOf(fruits).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void catalogueEmptyOfflineAndPullDown() throws Exception {
        startApp();
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network at launch, the screen shows the connection alert and loader 1 is
        // never created.
        shadowOf(network).setActiveNetworkInfo(null);
        // A category with nothing under it, opened as a sub-category row opens one.
        ProductActivity empty = launch(new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class)
                .putExtra("parent_category_id", "99").putExtra("parent_category_title", "Empty"));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please check your internet connection.", shadowOf(alert).getMessage().toString());
        assertEquals("Ok", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertNull(empty.getSupportLoaderManager().getLoader(1));

        // The network is restored before the negative button is pressed, so the load that follows
        // runs online.
        shadowOf(network).setActiveNetworkInfo(online);
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        PullToRefreshListView pull = (PullToRefreshListView) empty.findViewById(R.id.lvProductList);
        final ListView list = pull.getRefreshableView();
        // The list is empty before the load as well, so wait for its progress dialog to go.
        waitFor(() -> list.getEmptyView().isShown() && stockChecked());
        assertEquals("Empty product list, pull down to refresh", ((TextView) list.getEmptyView()).getText().toString());

        // A pull-down must make exactly one more get_categories_by_parent_cateogory_id call, and
        // the list stays empty afterwards.
        int loads = count("calls", "get_categories_by_parent_cateogory_id");
        pullDown(pull);
        assertTrue(pull.isRefreshing());
        waitFor(() -> !pull.isRefreshing());
        assertEquals(loads + 1, count("calls", "get_categories_by_parent_cateogory_id"));
        assertTrue(list.getEmptyView().isShown());
    }

    @Test
    public void productDetailsShowsProductAndActions() throws Exception {
        // The product is opened from category "1" by tapping its row.
        ProductDetailsActivity banana = openProduct("1", "Banana (Sagor), 1 dozen");
        assertEquals("Banana (Sagor), 1 dozen", text(banana, R.id.tvProductName));
        assertEquals("Tk 75.00", text(banana, R.id.tvPrice));
        assertEquals("Tk 60.00", text(banana, R.id.tvNewPrice));
        assertTag(R.drawable.tag_sale, banana.findViewById(R.id.iv_details_tag));
        assertEquals("Item Code: FR-102", text(banana, R.id.tvItemCode));
        assertEquals("Ripe Sagor bananas. Sale: Tk 15 off this week.", text(banana, R.id.tvDesc).trim());
        // One image gives one pager page, and the indicator is still shown.
        assertEquals(1, ((ViewPager) banana.findViewById(R.id.pager)).getAdapter().getCount());
        assertTrue(banana.findViewById(R.id.indicator).isShown());

        banana.findViewById(R.id.bAddToMyCart).performClick();
        assertEquals(AddToMyCartActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The call icon asks for confirmation first. The positive button, after idle(), starts
        // ACTION_CALL with a tel: URI for the number shown.
        banana.findViewById(R.id.ivViewCall).performClick();
        AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to call +8801711000000 now?", shadowOf(call).getMessage().toString());
        call.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:+8801711000000", dial.getDataString());

        // With an empty cart, the cart icon only raises an alert and starts nothing.
        banana.findViewById(R.id.ivMyCart).performClick();
        assertEquals("My Cart is empty", lastAlert());
        assertNull(nextStarted());

        ConnectivityManager network = (ConnectivityManager) banana.getSystemService(Context.CONNECTIVITY_SERVICE);
        // While offline, Add to My Cart raises the connection alert instead of starting a screen.
        shadowOf(network).setActiveNetworkInfo(null);
        banana.findViewById(R.id.bAddToMyCart).performClick();
        assertEquals("Please check your internet connection.", lastAlert());
        assertNull(nextStarted());
    }

    @Test
    public void productDetailsBranches() throws Exception {
        startApp();
        Context app = RuntimeEnvironment.getApplication();
        // Filling the cart first means the badge shows a count and the cart icon opens
        // MyCartActivity instead of an alert.
        putPotatoesInCart();
        // A product without item code or stock, as the catalogue hands it over.
        Product product = Product.parseProductArray("[{\"product_id\":\"401\",\"name\":\"Lentils\",\"description\":"
                + "\"<p>Red lentils</p>\",\"sku\":\"\",\"price\":\"90\","
                + "\"old_price\":\"90\",\"tag\":\"0\",\"add_to_cart\":\"0\",\"images\":[],\"special_answers\":[]}]").get(0);
        ((StarfishApplication) app).setSelectedProduct(product);
        ProductDetailsActivity details = launch(new Intent(app, ProductDetailsActivity.class));

        assertEquals(View.GONE, details.findViewById(R.id.tvItemCode).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.bAddToMyCart).getVisibility());
        assertTrue(details.findViewById(R.id.tvNoStock).isShown());
        assertEquals(View.GONE, details.findViewById(R.id.tvPrice).getVisibility());
        assertTag(R.drawable.tag_none, details.findViewById(R.id.iv_details_tag));

        assertEquals("2", text(details, R.id.tvMyCartItemCount));
        details.findViewById(R.id.ivMyCart).performClick();
        Intent cart = nextStarted();
        assertEquals(MyCartActivity.class.getName(), cart.getComponent().getClassName());
        // The cart intent carries "My Cart" as its parent_category_title.
        assertEquals("My Cart", cart.getStringExtra("parent_category_title"));
    }

    @Test
    public void fullScreenImagesOpenAtTappedPageAndZoom() throws Exception {
        ProductDetailsActivity mango = openProduct("1", "Mango (Himsagar), 1 kg");
        ViewPager pager = (ViewPager) mango.findViewById(R.id.pager);
        // Page 1 is selected before its image is clicked, so the viewer must open at the same
        // position.
        pager.setCurrentItem(1);
        final ImageView second = (ImageView) ((ViewGroup) page(pager, 1)).getChildAt(0);
        waitFor(() -> second.getDrawable() != null);
        second.performClick();

        TouchImageViewActivity viewer = launch(nextStarted());
        GalleryViewPager gallery = (GalleryViewPager) viewer.findViewById(R.id.viewer);
        assertEquals(1, gallery.getCurrentItem());
        final TouchImageView image = (TouchImageView) page(gallery, 1);
        waitFor(() -> image.getDrawable() != null);
        assertEquals(0xffffa000, pixel(image));

        // Before the pinch the image is fitted and cannot scroll sideways. Moving the fingers from
        // 100/220 to 10/310 widens their spread from 120 to 300 px, a 2.5× ratio, and the check
        // only asks for more than 1.5×.
        float fitted = scale(image);
        assertFalse(image.canScrollHorizontally(1));
        pinch(gallery, 100, 220, 10, 310);
        assertTrue(scale(image) > fitted * 1.5f);
        assertTrue(image.canScrollHorizontally(1));
        // A one-finger drag pans the zoomed image instead of turning the page.
        float left = translation(image);
        // A drag from x 200 to 100 must move MTRANS_X left by 100, within 1 px, while the gallery
        // stays on page 1.
        drag(gallery, 200, 100);
        assertEquals(left - 100, translation(image), 1f);
        assertEquals(1, gallery.getCurrentItem());

        // Turning back to page 0 loads that page's own image, checked by its pixel.
        gallery.setCurrentItem(0);
        final TouchImageView first = (TouchImageView) page(gallery, 0);
        waitFor(() -> first.getDrawable() != null);
        assertEquals(0xffffc107, pixel(first));
    }

    // ---- helpers

    /** Opens the product's details from its category's screen, as the catalogue does. */
    private ProductDetailsActivity openProduct(String categoryId, String name) throws Exception {
        // Starts the app, then opens the category screen with the same extras a sub-category row
        // sends. tapRow returns the intent for the details screen, which is then launched.
        startApp();
        ProductActivity category = launch(new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class)
                .putExtra("parent_category_id", categoryId).putExtra("parent_category_title", "Category"));
        return launch(tapRow(category, name));
    }

    /** The screen's list, once its rows are loaded and bound. */
    private static ListView rows(ProductActivity screen) throws Exception {
        final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.lvProductList)).getRefreshableView();
        // Waits until there are more items than headers and footers, every item is bound as a
        // child, and the first data row has text. Only then do row() and click() see final
        // content.
        waitFor(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()
                && list.getChildCount() == list.getCount()
                && !"".equals(texts(list.getChildAt(list.getHeaderViewsCount()))));
        return list;
    }

    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row matches when its texts() string begins with " [name]". The first match is
            // returned, and a missing row fails the test.
            if (texts(list.getChildAt(i)).startsWith(" [" + name + "]")) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static void click(ListView list, View row) {
        // The position comes from the list itself, so it counts header views, and performItemClick
        // receives the same position and id a real tap would.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    private static void assertTag(int drawable, View tag) {
        Drawable expected = tag.getContext().getResources().getDrawable(drawable);
        // Comparing constant states matches two drawables built from the same resource even when
        // they are separate instances.
        assertEquals(expected.getConstantState(), ((ImageView) tag).getDrawable().getConstantState());
    }

    /** Waits until the view-count pings sent so far (AsyncTask's serial executor) are done. */
    private static void drainPings() throws InterruptedException {
        // The serial executor runs tasks one at a time in order. Once the latch task runs, every
        // ping queued before it has finished, and await() blocks until then.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
    }

    /** The pager's view of the page at position, once laid out. */
    private static View page(ViewPager pager, int position) throws Exception {
        // idle() lets layout finish first. Pages sit side by side at position × width, so with a
        // width of 480 page 1 is the child whose left edge is 480.
        idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == position * pager.getWidth()) {
                return child;
            }
        }
        throw new AssertionError("no page " + position);
    }

    private static int pixel(ImageView image) {
        // The drawable must be a BitmapDrawable. The pixel at (5, 5) is the one compared.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return bitmap.getPixel(5, 5);
    }

    private static float scale(ImageView image) {
        // getValues fills the nine entries of the 3×3 matrix, and MSCALE_X is the horizontal
        // scale.
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private static float translation(ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // MTRANS_X is the image's horizontal offset, which panning changes.
        return values[Matrix.MTRANS_X];
    }

    /** One finger moved sideways from x1 to x2. */
    private static void drag(View view, float x1, float x2) {
        long t = SystemClock.uptimeMillis();
        // y stays at the view's middle. Ten MOVE events 20 ms apart step x evenly, so 200 to 100
        // moves 10 px per step, and the UP comes at 220 ms.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, y, x1));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(touch(t, t + step * 20, MotionEvent.ACTION_MOVE, y, x1 + (x2 - x1) * step / 10));
        }
        view.dispatchTouchEvent(touch(t, t + 220, MotionEvent.ACTION_UP, y, x2));
    }

    /** Two fingers on one line, moved apart from x1, x2 to x3, x4. */
    private static void pinch(View view, float x1, float x2, float x3, float x4) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, y, x1));
        // Pointer index 1 is encoded into the action with ACTION_POINTER_INDEX_SHIFT, so the
        // second finger goes down while the first stays.
        view.dispatchTouchEvent(touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), y, x1, x2));
        for (int step = 1; step <= 10; step++) {
            // Both fingers move linearly. At step 5 of 100 to 10 and 220 to 310, they sit at 55
            // and 265.
            float a = x1 + (x3 - x1) * step / 10, b = x2 + (x4 - x2) * step / 10;
            view.dispatchTouchEvent(touch(t, t + 10 + step * 20, MotionEvent.ACTION_MOVE, y, a, b));
        }
        view.dispatchTouchEvent(touch(t, t + 130, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), y, x3, x4));
        view.dispatchTouchEvent(touch(t, t + 140, MotionEvent.ACTION_UP, y, x3));
    }

    private static MotionEvent touch(long down, long time, int action, float y, float... xs) {
        // Pointer ids run 0..n-1 in the order of xs, and every finger shares y, with pressure and
        // size 1.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The trailing arguments set meta and button state to 0, x and y precision to 1, and
        // device, edge flags, source and flags to 0.
        return MotionEvent.obtain(down, time, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
