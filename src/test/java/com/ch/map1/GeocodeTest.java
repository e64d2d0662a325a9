/*
 * Drives MainActivity under Robolectric against a local geocoding HTTP server, started fresh on
 * port 80 for each test. It covers every way of starting a lookup: map click, tap, typed
 * coordinates, and address search with its result list. Each test triggers a lookup, waits in
 * awaitLookup for the progress bar to hide, then checks the marker, its info window and the latest
 * toast. Tests that stop the server partway expect the timeout toast.
 */
package com.ch.map1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import stub.GeocodeServer;

@RunWith(RobolectricTestRunner.class)
public class GeocodeTest {
    /**
     * The assertions compare the server's text exactly, so these must match the served addresses
     * character for character.
     */
    static final String EIFFEL = "Eiffel Tower, Champ de Mars, 75007 Paris, France";
    static final String LOUVRE = "Louvre Museum, Rue de Rivoli, 75001 Paris, France";

    HttpServer geocoder;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        geocoder = GeocodeServer.start(80);
        controller = MainActivityTest.start();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        geocoder.stop(0);
    }

    /** Waits while the progress bar that a lookup shows is up. */
    void awaitLookup() throws InterruptedException {
        View progress = activity.findViewById(R.id.progressBar1);
        // Fails at once if no lookup started, so a silently ignored click is not mistaken for a
        // finished lookup.
        assertEquals(View.VISIBLE, progress.getVisibility());
        long deadline = System.currentTimeMillis() + 10000;
        while (progress.getVisibility() == View.VISIBLE) {
            assertTrue("lookup still running", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            // Sleeping lets the background lookup proceed; idle then runs whatever it posted to
            // the main looper, which Robolectric otherwise holds back.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The info windows over the map: one a marker on it. */
    TextView onlyInfoWindow() {
        ViewGroup map = activity.findViewById(R.id.map);
        // The map view's only children are info windows, so one child means exactly one window is
        // shown; the cast relies on it being a TextView.
        assertEquals(1, map.getChildCount());
        return (TextView) map.getChildAt(0);
    }

    void typeAndGo(String lat, String lon) {
        ((TextView) activity.findViewById(R.id.editText1)).setText(lat);
        ((TextView) activity.findViewById(R.id.editText2)).setText(lon);
        activity.findViewById(R.id.button1).performClick();
    }

    @Test
    public void mapClickMarksThePointWithItsAddress() throws Exception {
        // A first marker elsewhere, so that the single window found at the end shows the earlier
        // marker's window was taken down.
        activity.onMapClick(new LatLng(41.89, 12.49));
        awaitLookup();
        LatLng point = new LatLng(48.858, 2.295);
        activity.onMapClick(point);
        // Checked before awaitLookup: the camera moves to the clicked point before the address
        // comes back.
        assertEquals(point, activity.myMap.getCameraPosition().target);
        awaitLookup();

        assertEquals(point.toString(), activity.myMarker.getTitle());
        // The server sorts matches nearest first, and the first one becomes the snippet.
        assertEquals(EIFFEL, activity.myMarker.getSnippet());
        assertEquals(point.toString() + "\n" + EIFFEL, onlyInfoWindow().getText().toString());
    }

    @Test
    public void unreachableGeocoderOrNoResultGivesAnEmptySnippet() throws Exception {
        // Nothing is expected within 100 km of 0,0; an empty answer still places a marker, with an
        // empty snippet and no toast.
        activity.onMapClick(new LatLng(0, 0));
        awaitLookup();
        assertEquals("", activity.myMarker.getSnippet());
        assertNull(ShadowToast.getTextOfLatestToast());

        // With the server stopped, the connection fails, which brings the timeout toast; the
        // marker is still placed, with an empty snippet.
        geocoder.stop(0);
        activity.onMapClick(new LatLng(48.858, 2.295));
        awaitLookup();
        assertEquals(activity.getString(R.string.timeout), ShadowToast.getTextOfLatestToast());
        assertEquals("", activity.myMarker.getSnippet());
    }

    @Test
    public void tapOnTheMapReachesOnMapClickWithThePointUnderIt() throws Exception {
        View map = activity.findViewById(R.id.map);
        // The map view spans the world linearly. Three quarters across gives 360 × 0.75 − 180 = 90
        // longitude, and a quarter down gives 90 − 180 × 0.25 = 45 latitude.
        float x = map.getWidth() * 0.75f;
        float y = map.getHeight() * 0.25f;
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));

        assertEquals(45, activity.myMap.getCameraPosition().target.latitude, 1e-9);
        assertEquals(90, activity.myMap.getCameraPosition().target.longitude, 1e-9);
        awaitLookup();
    }

    @Test
    public void typedCoordinatesAreCheckedThenLookedUp() throws Exception {
        // An empty latitude is ignored: no toast and no lookup.
        typeAndGo("", "2.2945");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar1).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Each row gives a latitude, a longitude and the expected message. Non-numbers and values
        // just past ±90 or ±180 are refused, and 1e5 parses as 100000, which is out of range.
        String[][] rejected = {{"abc", "2", "invalid_lat"}, {"1", "1e5", "invalid_lon"},
                {"90.5", "2", "invalid_lat"}, {"-90.01", "2", "invalid_lat"}, {"48", "180.5", "invalid_lon"},
                {"48", "-181", "invalid_lon"}};
        for (String[] input : rejected) {
            typeAndGo(input[0], input[1]);
            int message = input[2].equals("invalid_lat") ? R.string.invalid_lat : R.string.invalid_lon;
            assertEquals(input[0] + "," + input[1], activity.getString(message), ShadowToast.getTextOfLatestToast());
            // myMarker stays null because no lookup has run yet in this test.
            assertNull(activity.myMarker);
        }

        // The exact bounds are accepted, so the ranges are inclusive.
        typeAndGo("90", "-180");
        awaitLookup();
        assertEquals(new LatLng(90, -180).toString(), activity.myMarker.getTitle());

        typeAndGo("48.8584", "2.2945");
        awaitLookup();
        assertEquals(EIFFEL, activity.myMarker.getSnippet());
    }

    @Test
    public void tappingTheInfoWindowRemovesTheMarker() throws Exception {
        activity.onMapClick(new LatLng(48.858, 2.295));
        awaitLookup();

        onlyInfoWindow().performClick();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.map)).getChildCount());
    }

    @Test
    public void addressSearchListsMatchesAndMarksTheChosenOne() throws Exception {
        MainActivityTest.selectTab(activity, 1);
        TextView address = activity.findViewById(R.id.editText3);

        address.setText("");
        activity.findViewById(R.id.button2).performClick();
        // A blank address starts no lookup, so the progress bar stays hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar1).getVisibility());

        address.setText("Atlantis");
        activity.findViewById(R.id.button2).performClick();
        awaitLookup();
        assertEquals(activity.getString(R.string.unknown_addr), ShadowToast.getTextOfLatestToast());
        // With no match, the unknown-address toast shows and no list activity is started.
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // Punctuation becomes spaces and each word is sent. The screen is recreated while this
        // search waits its turn, and again while the list is shown.
        CountDownLatch hold = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time, so any task queued after this blocker waits
        // until hold is counted down.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        address.setText("Paris (France)");
        activity.findViewById(R.id.button2).performClick();
        activity = controller.recreate().get();
        hold.countDown();
        // The recreated screen keeps the typed address through saved state. This click searches
        // again from the new activity, whose progress bar awaitLookup watches.
        activity.findViewById(R.id.button2).performClick();
        awaitLookup();
        Intent list = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Both addresses contain the words paris and france; the address branch keeps the file's
        // order without sorting.
        assertEquals(Arrays.asList(EIFFEL, LOUVRE), list.getStringArrayListExtra("Addrlist"));

        ListViewActivity listActivity = Robolectric.buildActivity(ListViewActivity.class, list).setup().get();
        ListView rows = listActivity.findViewById(R.id.listView_Addr);
        // Row 1 is the Louvre; choosing it finishes the list activity with a result.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertTrue(listActivity.isFinishing());
        activity = controller.recreate().get();
        // The list intent identifies the request, so the chosen row's result reaches the recreated
        // activity.
        shadowOf(activity).receiveResult(list, Activity.RESULT_OK, shadowOf(listActivity).getResultIntent());
        awaitLookup();
        assertEquals(48.8606, activity.myMarker.getPosition().latitude, 0);
        assertEquals(2.3376, activity.myMarker.getPosition().longitude, 0);
        assertEquals(LOUVRE, activity.myMarker.getSnippet());

        geocoder.stop(0);
        // The field still holds the address; with the server stopped, the search ends in the
        // timeout toast.
        activity.findViewById(R.id.button2).performClick();
        awaitLookup();
        assertEquals(activity.getString(R.string.timeout), ShadowToast.getTextOfLatestToast());
    }
}
