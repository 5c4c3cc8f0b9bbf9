package com.lanlaro.slidingmenu;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lanlaro.R;
import com.lanlaro.database.DataBase;

/**
 * Base of the app's screens: a support FragmentActivity whose content sits above a sliding menu.
 * The menu is attached in onCreate and setContentView puts the screen's layout above it, so a
 * screen that never sets a behind view (login, registration) simply has an empty menu.
 */
public class BaseActivity extends FragmentActivity {

    private SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The setContentView overrides below use slidingMenu, so subclasses must call
        // super.onCreate before setting their layout.
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with the menu as parent resolves the root's layout params. The view is not
        // attached here; setContentView(View) attaches it.
        setContentView(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
    }

    @Override
    public void setContentView(View view) {
        slidingMenu.setContent(view);
    }

    /** The platform action bar; the screens put their custom title views in it. */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    /** Sets the menu's view; the screens then put SlidingMenuManagerFragment in R.id.menu_frame. */
    public void setBehindContentView(int layoutResID) {
        slidingMenu.setMenu(layoutResID);
    }

    /** Opens the menu if closed, closes it if open. */
    public void toggle() {
        slidingMenu.toggle();
    }

    /** Closes the menu if open. */
    public void hideSlidingMenu() {
        slidingMenu.showContent();
    }

    /** Rereads the cart item count from the database and shows it in the menu. */
    public void updateMyCartCount() {
        DataBase dbInstance = new DataBase(this);
        dbInstance.open();
        // The count is stored even when no menu fragment exists, so the menu shows it once it is
        // created.
        SlidingMenuManagerFragment.myCartItemCount = dbInstance.cartProductItemCount();
        dbInstance.close();
        Fragment menu = getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        // Screens without a menu frame get null here and skip the refresh.
        if (menu instanceof SlidingMenuManagerFragment) {
            ((SlidingMenuManagerFragment) menu).refreshMyCartCount();
        }
    }
}
