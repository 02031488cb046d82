// Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap. The map is a
// renderer, which is not here: this keeps what the app gives it (markers, lines, camera,
// listeners, the info window shown) and calls its listeners. Tests click markers and the map
// with clickMarker and clickMap.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;

    // The map fragment's view: the projection's size.
    View view;

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private boolean myLocationEnabled;
    private boolean trafficEnabled;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;
    private OnCameraChangeListener onCameraChangeListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private View infoWindowView;

    GoogleMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.position.zoom));
        cameraPosition = CameraPosition.fromLatLngZoom(update.position.target, zoom);
        if (onCameraChangeListener != null)
            onCameraChangeListener.onCameraChange(cameraPosition);
    }

    // Nothing is drawn, so the camera goes straight to the end of the animation.
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        int width = view == null ? 0 : view.getWidth();
        int height = view == null ? 0 : view.getHeight();
        float density = view == null ? 1.0f : view.getResources().getDisplayMetrics().density;
        return new Projection(cameraPosition, width, height, density);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        return polyline;
    }

    public void clear() {
        hideInfoWindow();
        markers.clear();
        polylines.clear();
    }

    // Called by Marker and Polyline.

    public void removeMarker(Marker marker) {
        if (marker == infoWindowMarker)
            hideInfoWindow();
        markers.remove(marker);
    }

    public void removePolyline(Polyline polyline) {
        polylines.remove(polyline);
    }

    // The adapter's getInfoWindow view, else its getInfoContents view; the marker's window opens
    // in place of any other. Without an adapter or a view there is no window to show.
    public void showInfoWindowOf(Marker marker) {
        if (!markers.contains(marker))
            return;
        hideInfoWindow();
        if (infoWindowAdapter == null)
            return;
        View window = infoWindowAdapter.getInfoWindow(marker);
        if (window == null)
            window = infoWindowAdapter.getInfoContents(marker);
        if (window != null) {
            infoWindowMarker = marker;
            infoWindowView = window;
        }
    }

    public void hideInfoWindow() {
        infoWindowMarker = null;
        infoWindowView = null;
    }

    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    // For tests.

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    // The info window shown, as the adapter gave it; null when none is shown.
    public View getInfoWindowView() {
        return infoWindowView;
    }

    // A tap on the marker: the click listener first; when it does not consume the click, the map
    // centres on the marker and shows its info window. Returns whether the listener consumed it.
    public boolean clickMarker(Marker marker) {
        if (!markers.contains(marker))
            throw new IllegalArgumentException("The marker is not on the map");
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker))
            return true;
        moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), cameraPosition.zoom));
        marker.showInfoWindow();
        return false;
    }

    // A tap on the map away from any marker: the info window closes, then the click listener.
    public void clickMap(LatLng point) {
        hideInfoWindow();
        if (onMapClickListener != null)
            onMapClickListener.onMapClick(point);
    }
}
