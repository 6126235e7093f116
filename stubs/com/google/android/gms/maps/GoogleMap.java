/* Stand-in for Google Maps' GoogleMap: keeps the map's state (type, camera, markers, my-location
 * switch, listeners) without drawing any map. Tests read it through getMarkers() and getMapType(),
 * and play taps with performMapClick/performInfoWindowClick. */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    /** Colour of the map view and of the snapshot picture: the plain background of an empty map. */
    static final int SNAPSHOT_COLOR = Color.rgb(229, 227, 223);

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final Context mContext;
    private View mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mMyLocationEnabled;
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private OnMapClickListener mOnMapClickListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;

    /**
     * @param context used to ask the LocationManager for my location (may be null: no location)
     * @param view the view standing for the map, whose size the snapshot takes (may be null)
     */
    public GoogleMap(Context context, View view) {
        mContext = context;
        mView = view;
    }

    void setView(View view) {
        mView = view;
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public int getMapType() {
        return mMapType;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    /**
     * While my-location is enabled: the device's last known location, from GPS first, then from
     * the network; null when there is none or it may not be read. Null while disabled.
     */
    public Location getMyLocation() {
        if (!mMyLocationEnabled || mContext == null) {
            return null;
        }
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            return location;
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    /** The markers now on the map, in the order they were added (read only). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(mMarkers);
    }

    /** Removes all markers. */
    public void clear() {
        mMarkers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update);
    }

    /** Moves the camera at once: there is nothing to animate here. */
    public void animateCamera(CameraUpdate update) {
        applyCamera(update);
    }

    /** A move without a target (null LatLng) only changes the zoom. */
    private void applyCamera(CameraUpdate update) {
        LatLng target = update.getTarget() != null ? update.getTarget() : mCameraPosition.target;
        mCameraPosition = new CameraPosition(target, update.getZoom());
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    /** Plays a tap on the map at point (nothing happens without a listener). */
    public void performMapClick(LatLng point) {
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(point);
        }
    }

    /** Plays a tap on the info window of marker (nothing happens without a listener). */
    public void performInfoWindowClick(Marker marker) {
        if (mOnInfoWindowClickListener != null) {
            mOnInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /**
     * Hands the callback, at once, a picture of the map view's size (at least 1x1) filled with one
     * plain colour.
     */
    public void snapshot(SnapshotReadyCallback callback) {
        int width = 1;
        int height = 1;
        if (mView != null) {
            width = Math.max(1, mView.getWidth());
            height = Math.max(1, mView.getHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(SNAPSHOT_COLOR);
        callback.onSnapshotReady(bitmap);
    }
}
