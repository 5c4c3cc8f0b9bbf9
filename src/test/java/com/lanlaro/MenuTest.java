/*
 * Checks the sliding menu from the app's first screen. The toggle icon hides and shows it, each of
 * the first seven entries starts its screen, and the eighth entry's label and action follow the
 * cart. The order matters: the cart entry is tried while the cart is empty, then putPotatoesInCart
 * fills it and a newly launched catalogue screen shows the new count. The test ends with the
 * highlight screen's login, register and download buttons.
 */
package com.lanlaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lanlaro.activity.LocationActivity;
import com.lanlaro.activity.MyCartActivity;
import com.lanlaro.activity.NewsActivity;
import com.lanlaro.activity.OfferActivity;
import com.lanlaro.activity.PSIActivity;
import com.lanlaro.activity.ProductActivity;
import com.lanlaro.activity.ReminderMainActivity;
import com.lanlaro.activity.SearchActivity;
import com.lanlaro.activity.UserLoginActivity;
import com.lanlaro.activity.UserRegistrationActivity;

import java.util.ArrayList;

import org.junit.Test;

/** The sliding menu behind the screens, and the highlight screen's own buttons. */
public class MenuTest extends AppTestBase {

    @Test
    public void menuOpensEveryScreen() throws Exception {
        PSIActivity psi = startApp();
        // The highlight screen opens with its menu shown; the toggle icon hides and shows it.
        ListView menu = menu(psi);
        assertTrue(menu.isShown());
        psi.findViewById(R.id.ivToggle).performClick();
        assertFalse(menu.isShown());
        psi.findViewById(R.id.ivToggle).performClick();
        assertTrue(menu.isShown());

        // The array order must match the menu's item order, because position i is clicked and
        // expected to start screens[i]. The first entry starts PSIActivity again.
        Class<?>[] screens = { PSIActivity.class, ProductActivity.class, SearchActivity.class, NewsActivity.class,
                OfferActivity.class, LocationActivity.class, ReminderMainActivity.class };
        for (int i = 0; i < screens.length; i++) {
            // The position is also passed as the item id.
            menu.performItemClick(menu.getChildAt(i), i, i);
            Intent next = nextStarted();
            // The item's text is the failure message, so a mismatch names the entry that started
            // the wrong screen.
            assertEquals(menu.getItemAtPosition(i).toString(), screens[i].getName(), next.getComponent().getClassName());
            // Launching each started intent checks that the screen does not finish itself during
            // startup.
            assertFalse(launch(next).isFinishing());
        }
        assertEquals("My Cart (0)", menu.getItemAtPosition(7));
        // Index 7 is the entry after the seven screens. With an empty cart it raises an alert, and
        // no intent is started.
        menu.performItemClick(menu.getChildAt(7), 7, 7);
        assertEquals("My Cart is empty", lastAlert());
        assertNull(nextStarted());

        // With an item in the cart, the catalogue's toggle shows the new count and the entry opens the cart.
        putPotatoesInCart();
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        ProductActivity catalogue = launch(nextStarted());
        ListView catalogueMenu = menu(catalogue);
        // Unlike on the highlight screen, the catalogue's menu starts hidden, so the toggle must
        // be pressed before the label is read.
        assertFalse(catalogueMenu.isShown());
        catalogue.findViewById(R.id.ivToggle).performClick();
        assertTrue(catalogueMenu.isShown());
        // The label shows 2 here against 0 above, reflecting the cart after putPotatoesInCart.
        assertEquals("My Cart (2)", catalogueMenu.getItemAtPosition(7));
        catalogueMenu.performItemClick(catalogueMenu.getChildAt(7), 7, 7);
        assertEquals(MyCartActivity.class.getName(), nextStarted().getComponent().getClassName());

        psi.findViewById(R.id.btn_login).performClick();
        assertTrue(launch(nextStarted()) instanceof UserLoginActivity);
        psi.findViewById(R.id.btn_register).performClick();
        assertTrue(launch(nextStarted()) instanceof UserRegistrationActivity);
        ArrayList<View> download = new ArrayList<View>();
        // FIND_VIEWS_WITH_TEXT matches a case-insensitive substring, so every view containing the
        // text is collected, and the first one found is clicked.
        psi.getWindow().getDecorView().findViewsWithText(download, "Download app", View.FIND_VIEWS_WITH_TEXT);
        download.get(0).performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.lanlaro.kenakata", store.getDataString());
    }
}
