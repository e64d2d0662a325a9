/*
 * Checks under Robolectric what MainActivity sets up at start. This covers two action-bar tabs
 * whose fragments are detached and reattached on switching, the map and its type buttons, the ad
 * banner, and a camera placed at the last known network location. start and selectTab are shared
 * with GeocodeTest. Without the Play services package, the activity shows an error dialog and a
 * toast and leaves the map and its buttons unset.
 */
package com.ch.map1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts MainActivity as the launcher does, on a device that has Play services. */
    static ActivityController<MainActivity> start() {
        // GooglePlayServicesUtil here reports Play services as available only when a package of
        // this name is installed.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        // setup drives the activity through create, start, resume and visible, as a launch does.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static void selectTab(MainActivity activity, int index) {
        activity.getActionBar().setSelectedNavigationItem(index);
        // A tab change posts work, such as fragment transactions, to the main looper; idling runs
        // that work before the caller checks fragments or views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsTabsMapControlsAndBanner() {
        MainActivity activity = start().get();
        ActionBar actionBar = activity.getActionBar();

        assertEquals(2, actionBar.getTabCount());
        assertEquals(activity.getString(R.string.latlon_go), actionBar.getTabAt(0).getText());
        assertEquals(activity.getString(R.string.address_go), actionBar.getTabAt(1).getText());
        assertEquals(0, actionBar.getSelectedNavigationIndex());
        assertTrue(activity.getFragmentManager().findFragmentByTag("Tab A") instanceof MyFragmentA);
        for (int id : new int[] {R.id.map, R.id.editText1, R.id.editText2, R.id.button1, R.id.btnSatellite, R.id.btnMap}) {
            // isShown needs the view and all its ancestors to be visible and attached.
            assertTrue(activity.findViewById(id).isShown());
        }
        LinearLayout mainLayout = activity.findViewById(R.id.mainLayout);
        assertTrue(mainLayout.getChildAt(mainLayout.getChildCount() - 1) instanceof AdView);
    }

    @Test
    public void tabsAttachTheirFragmentsAndTheChoiceSurvivesRecreation() {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        Fragment tabA = activity.getFragmentManager().findFragmentByTag("Tab A");

        selectTab(activity, 1);
        // Leaving a tab detaches its fragment rather than removing it.
        assertTrue(tabA.isDetached());
        assertTrue(activity.getFragmentManager().findFragmentByTag("Tab B") instanceof MyFragmentB);
        assertTrue(activity.findViewById(R.id.editText3).isShown());

        selectTab(activity, 0);
        // The same instance comes back, so the fragment and its state are reused, not rebuilt.
        assertSame(tabA, activity.getFragmentManager().findFragmentByTag("Tab A"));
        assertFalse(tabA.isDetached());

        selectTab(activity, 1);
        MainActivity recreated = controller.recreate().get();
        // The selected tab index survives recreation, and tab B's field is shown again.
        assertEquals(1, recreated.getActionBar().getSelectedNavigationIndex());
        assertTrue(recreated.findViewById(R.id.editText3).isShown());
    }

    @Test
    public void mapTypeButtons() {
        MainActivity activity = start().get();

        activity.findViewById(R.id.btnSatellite).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, activity.myMap.getMapType());
        activity.findViewById(R.id.btnMap).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, activity.myMap.getMapType());
    }

    @Test
    public void withoutPlayServicesNothingOfTheMapIsSetUp() {
        // Unlike start(), this installs no Play services package.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Compared as exact text, so the message in MainActivity must stay as written.
        assertEquals("Your Google Play Service is not availabe yet.", ShadowToast.getTextOfLatestToast());
        assertNull(activity.myMap);
        // Buttons without click listeners show that the setup after the Play services check was
        // skipped.
        assertFalse(activity.findViewById(R.id.button1).hasOnClickListeners());
        assertFalse(activity.findViewById(R.id.btnSatellite).hasOnClickListeners());
    }

    @Test
    public void cameraStartsAtTheLastKnownNetworkLocation() {
        Location last = new Location(LocationManager.NETWORK_PROVIDER);
        last.setLatitude(25.034);
        last.setLongitude(121.5645);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Set before start, because the activity reads the last network location while it is set
        // up.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, last);

        MainActivity activity = start().get();

        assertEquals(25.034, activity.myMap.getCameraPosition().target.latitude, 0);
        assertEquals(121.5645, activity.myMap.getCameraPosition().target.longitude, 0);
        // The map here starts at zoom 2 and only newLatLngZoom changes it, so 15 shows the camera
        // was moved with an explicit zoom.
        assertEquals(15, activity.myMap.getCameraPosition().zoom, 0);
    }
}
