// Stand-in for the Maps API Marker: a point on the stand-in map, with an info window that shows
// its title and snippet in a small view over the map.
package com.google.android.gms.maps.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class Marker {
    /** What the map does with a marker; the stand-in GoogleMap implements it. */
    public interface Host {
        void onRemove(Marker marker);

        void onInfoWindowClick(Marker marker);

        ViewGroup getInfoWindowParent();
    }

    private final Host host;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private TextView infoWindow;

    /** Copies the options, which the app goes on changing for its next marker. */
    public Marker(Host host, MarkerOptions options) {
        this.host = host;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /**
     * Adds a fresh TextView over the map on each call, replacing only this marker's own window;
     * the library shows one info window at a time across the whole map.
     */
    public void showInfoWindow() {
        hideInfoWindow();
        ViewGroup parent = host.getInfoWindowParent();
        infoWindow = new TextView(parent.getContext());
        infoWindow.setText(title + "\n" + snippet);
        infoWindow.setBackgroundColor(0xFFFFFFFF);
        infoWindow.setTextColor(0xFF000000);
        infoWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.onInfoWindowClick(Marker.this);
            }
        });
        parent.addView(infoWindow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void hideInfoWindow() {
        if (infoWindow != null) {
            ((ViewGroup) infoWindow.getParent()).removeView(infoWindow);
            infoWindow = null;
        }
    }

    public void remove() {
        hideInfoWindow();
        host.onRemove(this);
    }
}
