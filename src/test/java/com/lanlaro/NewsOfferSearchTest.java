/*
 * Exercises the news, offers and search screens against the backend that the test base talks to.
 * Counters read through count before and after an action prove that pulls and taps reach the
 * server. Lists are read through loaded, row and tapRow, which offset positions by the list's
 * header count so that row 0 is the first data row. Detail screens are launched from the intents
 * that taps start, and are then checked for texts, image pagers and the call and cart buttons. The
 * failure case configures the backend with admin, and the rotation case recreates the activity
 * mid-search.
 */
package com.lanlaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanlaro.activity.NewsDetailsActivity;
import com.lanlaro.activity.OfferDetailsActivity;
import com.lanlaro.activity.ProductActivity;
import com.lanlaro.activity.ProductDetailsActivity;
import com.lanlaro.activity.SearchActivity;
import com.lanlaro.activity.TouchImageViewActivity;
import com.lanlaro.slidingmenu.BaseActivity;
import com.lanlaro.utility.StarfishApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** News, offers and search, each reached through the sliding menu from the app's start. */
public class NewsOfferSearchTest extends AppTestBase {

    @Test
    public void newsListReloadsAndOpensAnItemWithItsImages() throws Exception {
        BaseActivity news = openFromMenu("News");
        PullToRefreshListView pullList = (PullToRefreshListView) news.findViewById(R.id.lvNews);
        ListView list = loaded(pullList);
        assertEquals("Mango season has started", text(row(list, 1), R.id.tv_news_title));
        assertEquals("<p>The first Himsagar mangoes of the season have arrived from Rajshahi. Stock is limited, so order early.</p>",
                text(row(list, 1), R.id.tv_news_content));

        // The counter is read before the pull, so the assertion checks a difference of exactly
        // one, whatever loads happened while the screen opened.
        int loads = count("calls", "get_news");
        pullDown(pullList);
        // Waiting until refreshing stops makes sure the reload's request has been counted before
        // the comparison.
        waitFor(() -> !pullList.isRefreshing());
        assertEquals(loads + 1, count("calls", "get_news"));

        news.findViewById(R.id.bVideo).performClick();
        assertEquals("http://shop-backend.example/videos/shop-tour.mp4", nextStarted().getDataString());

        // The view counter is keyed by the item's id; the first row tapped below is the item
        // counted under id 1.
        int views = count("views", "update_news_view_counts/1");
        tapRow(list, 0);
        NewsDetailsActivity details = launch(nextStarted());
        // The view count is posted after the detail screen opens, so the test waits for it instead
        // of asserting at once.
        waitFor(() -> count("views", "update_news_view_counts/1") == views + 1);
        assertEquals("Our Gulshan branch is open", text(details, R.id.tvNewsName));
        assertEquals("Our second branch opened on Gulshan Avenue. Orders for self-collection can now be picked up there from 9 am to 10 pm.",
                text(details, R.id.tvDesc).trim());
        // An item with images gets the pager layout with its indicator. The plain-layout case is
        // in the next test.
        assertNotNull(details.findViewById(R.id.indicator));

        ViewPager pager = (ViewPager) details.findViewById(R.id.pager);
        assertEquals(1, pager.getAdapter().getCount());
        ((ViewGroup) pager.getChildAt(0)).getChildAt(0).performClick();
        // Tapping the first view in the pager's first page opens the full-screen viewer, whose
        // image is loaded later and is therefore awaited.
        TouchImageViewActivity fullScreen = launch(nextStarted());
        ViewGroup gallery = (ViewGroup) fullScreen.findViewById(R.id.viewer);
        waitFor(() -> ((ImageView) gallery.getChildAt(0)).getDrawable() != null);

        details.findViewById(R.id.ivViewCall).performClick();
        // The call button first asks for confirmation. The ACTION_CALL intent follows only the
        // positive button, after the looper has run.
        AlertDialog call = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to call +8801711000000 now?", shadowOf(call).getMessage());
        call.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:+8801711000000", dial.getDataString());

        details.findViewById(R.id.ivMyCart).performClick();
        // The details screen's cart button shows the same empty-cart alert as the menu entry.
        assertEquals("My Cart is empty", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    /** An item without images gets the plain layout; a long content is cut to 300 characters in its row. */
    @Test
    public void newsWithoutImagesUsesThePlainLayoutAndItsRowIsCut() throws Exception {
        ListView list = loaded((PullToRefreshListView) openFromMenu("News").findViewById(R.id.lvNews));
        String row = text(row(list, 2), R.id.tv_news_content);
        // The 300-character cut counts the HTML tags too, as the row text still begins with the
        // opening tag.
        assertEquals(300, row.length());
        assertEquals("<p>During the Eid holidays", row.substring(0, 26));

        tapRow(list, 2);
        NewsDetailsActivity details = launch(nextStarted());
        // Both views are absent rather than hidden, because the plain layout does not contain
        // them, so findViewById returns null.
        assertNull(details.findViewById(R.id.pager));
        assertNull(details.findViewById(R.id.indicator));
        assertEquals("Eid opening hours", text(details, R.id.tvNewsName));
    }

    /** A failed load leaves the list empty with its hint; a pull loads it again. */
    @Test
    public void failedNewsLoadShowsTheEmptyListUntilPulled() throws Exception {
        // Asks the backend to answer the next get_news call with status 500, once, so the screen's
        // first load fails and a later request succeeds.
        admin("/answer?method=get_news&status=500&times=1");
        BaseActivity news = openFromMenu("News");
        PullToRefreshListView pullList = (PullToRefreshListView) news.findViewById(R.id.lvNews);
        // The latest dialog right after opening is taken as the loading dialog; when it closes,
        // the failed load has ended.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        ListView list = pullList.getRefreshableView();
        // With no data rows, the list shows its empty view, which carries the hint text.
        assertTrue(list.getEmptyView().isShown());
        assertEquals("Empty news list, pull down to refresh", ((TextView) list.getEmptyView()).getText());

        pullDown(pullList);
        // loaded waits for data rows, so this passes only once the pull's second request has
        // filled the list.
        assertEquals("Our Gulshan branch is open", text(row(loaded(pullList), 0), R.id.tv_news_title));
    }

    @Test
    public void offerListReloadsAndOpensAnOffer() throws Exception {
        BaseActivity offers = openFromMenu("Offers");
        PullToRefreshListView pullList = (PullToRefreshListView) offers.findViewById(R.id.lvOffer);
        ListView list = loaded(pullList);
        View spinach = row(list, 1);
        assertEquals("Spinach for less", text(spinach, R.id.tv_offer_name));
        assertEquals("<p>Fresh spinach at <b>Tk 20</b> a bunch while stock lasts.</p>", text(spinach, R.id.tv_offer_details));
        // The row's progress bar is already gone when it is checked, before the image is required
        // to be present.
        assertEquals(View.GONE, spinach.findViewById(R.id.pbProgress).getVisibility());
        waitFor(() -> ((ImageView) spinach.findViewById(R.id.iv_offer_image)).getDrawable() != null);

        int loads = count("calls", "get_offers");
        pullDown(pullList);
        waitFor(() -> !pullList.isRefreshing());
        assertEquals(loads + 1, count("calls", "get_offers"));

        // Offer views are counted under id 2, which belongs to the second row tapped below.
        int views = count("views", "update_offer_view_counts/2");
        tapRow(list, 1);
        OfferDetailsActivity details = launch(nextStarted());
        waitFor(() -> count("views", "update_offer_view_counts/2") == views + 1);
        assertEquals("Spinach for less", text(details, R.id.tvOfferName));
        // The details description drops the HTML tags that the row keeps, and trim allows
        // surrounding whitespace.
        assertEquals("Fresh spinach at Tk 20 a bunch while stock lasts.", text(details, R.id.tvDesc).trim());
        assertEquals(1, ((ViewPager) details.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void searchListsMatchesOpensThemAndSaysWhenNothingMatches() throws Exception {
        BaseActivity search = openFromMenu("Search");
        SearchView field = (SearchView) search.findViewById(R.id.sv_search);
        PullToRefreshListView pullList = (PullToRefreshListView) search.findViewById(R.id.lvProductList);
        // Passing submit as true submits the query, which starts the search request.
        field.setQuery("le", true);
        ListView list = loaded(pullList);
        // Data rows are counted by taking the headers and footers off the adapter count.
        // Categories and products arrive in one list, a category first.
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals("Vegetables", text(row(list, 0), R.id.tvCategoryName));
        assertEquals("Apple Gift Box", text(row(list, 2), R.id.tvProductName));

        int categoryViews = count("views", "update_category_view_counts/2");
        // A category row opens the catalogue for that category, with its id and title passed as
        // string extras.
        tapRow(list, 0);
        Intent subCategory = nextStarted();
        assertEquals(ProductActivity.class.getName(), subCategory.getComponent().getClassName());
        assertEquals("2", subCategory.getStringExtra("parent_category_id"));
        assertEquals("Vegetables", subCategory.getStringExtra("parent_category_title"));
        waitFor(() -> count("views", "update_category_view_counts/2") == categoryViews + 1);

        int productViews = count("views", "update_product_view_counts/103");
        tapRow(list, 2);
        assertEquals(ProductDetailsActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A product row does not carry the product in its intent; it is stored as the selected
        // product on the application object.
        assertEquals("103", ((StarfishApplication) search.getApplication()).getSelectedProduct().getId());
        waitFor(() -> count("views", "update_product_view_counts/103") == productViews + 1);

        // A query with no matches empties the list, so the empty view appears with the product
        // hint. The following pull repeats the search, which the call counter records.
        field.setQuery("durian", true);
        waitFor(() -> ((TextView) list.getEmptyView()).isShown());
        assertEquals("Empty product list, pull down to refresh", ((TextView) list.getEmptyView()).getText());
        int searches = count("calls", "get_prod_cat_by_search");
        pullDown(pullList);
        waitFor(() -> !pullList.isRefreshing());
        assertEquals(searches + 1, count("calls", "get_prod_cat_by_search"));
    }

    /** A search going on when the screen turns lists its matches on the new screen. */
    @Test
    public void searchAcrossARotationListsItsMatches() throws Exception {
        startApp();
        // The activity is built directly rather than through the menu, after startApp has run the
        // app's start.
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup();
        ((SearchView) controller.get().findViewById(R.id.sv_search)).setQuery("le", true);
        // recreate destroys and rebuilds the activity while the search is outstanding. The list is
        // read from controller.get() afterwards, so the rebuilt screen must receive the results.
        controller.recreate();
        ListView list = loaded((PullToRefreshListView) controller.get().findViewById(R.id.lvProductList));
        assertEquals("Vegetables", text(row(list, 0), R.id.tvCategoryName));
    }

    /** The pull list's rows, once loaded. */
    private static ListView loaded(PullToRefreshListView pullList) throws Exception {
        ListView list = pullList.getRefreshableView();
        // Both conditions are needed: the adapter having data rows does not mean the ListView has
        // created child views yet, and row reads those children by index.
        waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()
                && list.getChildCount() > list.getHeaderViewsCount());
        return list;
    }

    private static View row(ListView list, int row) {
        // getChildAt indexes the children currently laid out, so this works only for rows on
        // screen. The header offset maps row 0 to the first data row.
        return list.getChildAt(list.getHeaderViewsCount() + row);
    }

    private static void tapRow(ListView list, int row) {
        int position = list.getHeaderViewsCount() + row;
        // The id passed is the adapter's id at that position, as a real tap would deliver it.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }
}
