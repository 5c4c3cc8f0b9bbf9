/*
 * Drives the branch map screen under Robolectric. It opens the screen through the sliding menu,
 * selects the second branch and checks the marker and camera the map moves to, then switches map
 * types with the on-screen buttons. Three taps on the directions view share one activity, so their
 * setup builds up: first no fix, then a simulated GPS fix with a browser registered for http, then
 * a waze-scheme viewer as well. The expected result of each tap depends on what the earlier steps
 * installed.
 */
package com.lanlaro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.lanlaro.activity.LocationActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** The branch map, opened from the sliding menu: branches, map type and directions. */
public class LocationTest extends AppTestBase {

    @Test
    public void branchMapShowsChosenBranchAndGivesDirections() throws Exception {
        LocationActivity location = openFromMenu("Location");
        // getMap is used synchronously, so later assertions read whatever state the screen pushes
        // into this same map object.
        GoogleMap map = ((SupportMapFragment) location.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMap();
        Spinner branches = (Spinner) location.findViewById(R.id.sBranch);
        // Two entries are expected, and position 1 is the branch selected next.
        assertEquals(2, branches.getCount());
        assertEquals("Plot 7, Gulshan Avenue, Gulshan 1, Dhaka 1212", branches.getItemAtPosition(1));

        branches.setSelection(1);
        // The marker appears asynchronously, so the test waits until there is exactly one marker
        // and its title begins with the chosen branch's text.
        waitFor(() -> map.getMarkers().size() == 1 && map.getMarkers().get(0).getTitle().startsWith("Plot 7"));
        Marker marker = map.getMarkers().get(0);
        assertEquals(23.7806, marker.getPosition().latitude, 1e-9);
        assertEquals(90.4167, marker.getPosition().longitude, 1e-9);
        assertEquals(23.7806, map.getCameraPosition().target.latitude, 1e-9);
        // Zoom is compared with zero tolerance, so any change to the screen's zoom level breaks
        // this check.
        assertEquals(13, map.getCameraPosition().zoom, 0);

        button(location, "Satellite").performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        button(location, "Normal").performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

        // No location yet: the screen says so.
        View directions = location.findViewById(R.id.tvDirectons);
        // The location is simulated only after this tap, so here the screen has no fix and must
        // answer with an alert instead of starting an activity.
        directions.performClick();
        assertEquals("Can't get location.", lastAlert());

        // With a location and only a browser, the maps URL with both points opens.
        LocationManager locationManager = (LocationManager) location.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(23.81);
        here.setLongitude(90.41);
        // These two values become saddr in the expected URL, and the selected branch's position
        // becomes daddr.
        shadowOf(locationManager).simulateLocation(here);
        // With checkActivities(true), startActivity fails for intents that no registered activity
        // resolves, so only viewers added through installViewer can receive the directions intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        installViewer("browser", "http");
        directions.performClick();
        // With only an http viewer present, the screen opens the web maps URL, with daddr written
        // before saddr.
        assertEquals("http://maps.google.com/maps?daddr=23.7806,90.4167&saddr=23.81,90.41",
                nextStarted().getDataString());

        // With Waze installed, Waze opens.
        installViewer("waze", "waze");
        directions.performClick();
        assertEquals("waze://?q=23.7806,90.4167&saddr=23.81,90.41&navigate=yes", nextStarted().getDataString());
    }

    /** Installs an app that views URLs of the scheme. */
    private static void installViewer(String app, String scheme) throws Exception {
        // Implicit intents passed to startActivity match only filters that carry CATEGORY_DEFAULT,
        // which is why the filter adds it next to VIEW and the scheme.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName viewer = new ComponentName("example." + app, "example." + app + ".View");
        packages.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        packages.addIntentFilterForActivity(viewer, filter);
    }

    /** The button with the text on the screen. */
    private static Button button(LocationActivity activity, String text) {
        return find((ViewGroup) activity.getWindow().getDecorView(), text);
    }

    /**
     * Searches the view tree depth-first for the first Button whose text equals the string
     * exactly. It returns null when nothing matches, and the caller's performClick then throws a
     * NullPointerException.
     */
    private static Button find(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && text.equals(((Button) child).getText().toString())) {
                return (Button) child;
            }
            // Recursing before the loop moves to the next sibling means a match inside an earlier
            // subtree wins over a later sibling.
            if (child instanceof ViewGroup) {
                Button found = find((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
