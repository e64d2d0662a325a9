// Stand-in for the Maps API GoogleMap, the map renderer: a solid placeholder view that keeps what
// the app sets (map type, listeners, camera, markers) and hands taps on, the view showing the
// whole world: longitude -180 to 180 across, latitude 90 to -90 down.
package com.google.android.gms.maps;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap implements Marker.Host {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    final FrameLayout view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private int mapType = MAP_TYPE_NORMAL;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private OnMapClickListener onMapClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;

    GoogleMap(Context context) {
        view = new FrameLayout(context);
        view.setBackgroundColor(0xFFAAD3DF);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && onMapClickListener != null) {
                    // The tap is mapped linearly over the whole world whatever the camera shows,
                    // where the library projects through the current camera's Mercator view.
                    onMapClickListener.onMapClick(new LatLng(90 - 180.0 * event.getY() / v.getHeight(),
                            360.0 * event.getX() / v.getWidth() - 180));
                }
                return true;
            }
        });
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    /**
     * Shows nothing and checks no permission, where the library draws the location dot and throws
     * SecurityException without location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setBuildingsEnabled(boolean enabled) {
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void animateCamera(CameraUpdate update) {
        // Moves at once, where the library animates over time and getCameraPosition reaches the
        // target only when the animation ends.
        cameraPosition = new CameraPosition(update.target, Float.isNaN(update.zoom) ? cameraPosition.zoom : update.zoom);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        for (Marker marker : new ArrayList<Marker>(markers)) {
            marker.remove();
        }
    }

    @Override
    public void onRemove(Marker marker) {
        markers.remove(marker);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        if (onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    @Override
    public ViewGroup getInfoWindowParent() {
        return view;
    }
}
