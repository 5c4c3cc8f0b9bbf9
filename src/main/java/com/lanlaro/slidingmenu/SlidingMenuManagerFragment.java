/*
 * Builds the navigation list behind each screen: seven fixed labels followed by a cart row whose
 * text carries the static myCartItemCount. A tap maps the row position to an Intent for the
 * matching activity, except that the cart row shows an alert instead when the count is zero. On
 * each resume the fragment asks its BaseActivity to reread the count from the database. That call
 * sets the static field and then calls refreshMyCartCount, which rewrites the last row. The host
 * activity must be a BaseActivity, because onResume casts to it.
 */
package com.lanlaro.slidingmenu;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanlaro.R;
import com.lanlaro.activity.LocationActivity;
import com.lanlaro.activity.MyCartActivity;
import com.lanlaro.activity.NewsActivity;
import com.lanlaro.activity.OfferActivity;
import com.lanlaro.activity.PSIActivity;
import com.lanlaro.activity.ProductActivity;
import com.lanlaro.activity.ReminderMainActivity;
import com.lanlaro.activity.SearchActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The navigation menu shown behind the screens: one row per screen, the last one being the cart
 * with its item count.
 */
public class SlidingMenuManagerFragment extends Fragment {

    /** Number of items in the cart, shown in the "My Cart" row. */
    public static long myCartItemCount;

    /**
     * The order of these labels must match the case numbers in open: position 0 is Highlight and
     * position 6 is Shop reminder. The cart row sits at index ITEMS.length (7), so it reaches the
     * default branch.
     */
    private static final String[] ITEMS = { "Highlight", "Catalogue", "Search", "News", "Offers",
            "Location", "Shop reminder" };

    private List<String> items;
    private ArrayAdapter<String> adapter;

    public SlidingMenuManagerFragment() {
    }

    public static SlidingMenuManagerFragment newInstance() {
        return new SlidingMenuManagerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The labels are copied into an ArrayList because the list from Arrays.asList has a fixed
        // size, and the add on the next line would throw UnsupportedOperationException on it.
        items = new ArrayList<String>(Arrays.asList(ITEMS));
        items.add(myCartLabel());
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items);
        ListView list = new ListView(getActivity());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(position);
            }
        });
        return list;
    }

    @Override
    public void onResume() {
        // This cast throws ClassCastException if the fragment is hosted by an activity that is not
        // a BaseActivity.
        super.onResume();
        // The cart may have changed on another screen.
        ((BaseActivity) getActivity()).updateMyCartCount();
    }

    /** Shows the current myCartItemCount in the "My Cart" row. */
    void refreshMyCartCount() {
        // The adapter is null until onCreateView has run. A refresh before then only leaves the
        // new static count, which myCartLabel picks up when the view is built.
        if (adapter != null) {
            // The cart row is the one appended after the fixed labels, so its index equals
            // ITEMS.length (7 here).
            items.set(ITEMS.length, myCartLabel());
            adapter.notifyDataSetChanged();
        }
    }

    private String myCartLabel() {
        return "My Cart (" + myCartItemCount + ")";
    }

    /** Starts the screen of the row at the given position. */
    private void open(int position) {
        FragmentActivity activity = getActivity();
        Intent intent;
        switch (position) {
        case 0:
            intent = new Intent(activity, PSIActivity.class);
            break;
        case 1:
            intent = new Intent(activity, ProductActivity.class);
            intent.putExtra("parent_category_id", "0");
            intent.putExtra("parent_category_title", "Catalogue");
            break;
        case 2:
            intent = new Intent(activity, SearchActivity.class);
            break;
        case 3:
            intent = new Intent(activity, NewsActivity.class);
            break;
        case 4:
            intent = new Intent(activity, OfferActivity.class);
            break;
        case 5:
            intent = new Intent(activity, LocationActivity.class);
            break;
        case 6:
            intent = new Intent(activity, ReminderMainActivity.class);
            break;
        default:
            // A count of zero returns after showing the alert, so no activity is started and no
            // transition is applied.
            if (myCartItemCount == 0) {
                // the same alert the screens' cart icons show
                AlertDialog.Builder bld = new AlertDialog.Builder(activity);
                bld.setTitle(R.string.app_name);
                bld.setMessage("My Cart is empty");
                bld.setCancelable(false);
                bld.setNeutralButton("Ok", null);
                bld.create().show();
                return;
            }
            intent = new Intent(activity, MyCartActivity.class);
            intent.putExtra("parent_category_title", "My Cart");
        }
        startActivity(intent);
        // This is called right after startActivity so the slide animations replace the default
        // transition for this launch.
        activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }
}
