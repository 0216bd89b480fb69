/*
 * Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi.map.BaiduMap): the model behind a
 * MapView. It keeps the map type, the centre and zoom, the overlays (markers), the my-location
 * settings and the listeners. Moves (setMapStatus / animateMapStatus, both immediate here, or a drag
 * on the MapView) report start, change and finish to the OnMapStatusChangeListener. A tap on the
 * MapView (MapView.performClick taps its centre) goes to the OnMarkerClickListener with the marker
 * nearest the tapped point, if one is within reach of its icon.
 * Screen mapping: the middle of the view is the centre; one pixel is 360 / (256 * density * 2^zoom)
 * degrees of latitude or longitude.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    final MapView view;
    final List<Overlay> overlays = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private LatLng centre = new LatLng(39.915, 116.404);
    private float zoom = 12f;
    private boolean myLocationEnabled;
    private MyLocationConfiguration myLocationConfiguration;
    private OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener statusChangeListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        redraw();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create(this);
        overlays.add(overlay);
        redraw();
        return overlay;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void setMapStatus(MapStatusUpdate update) {
        moveTo(update.target, Float.isNaN(update.zoom) ? zoom : update.zoom, true, true);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        redraw();
    }

    void redraw() {
        view.invalidate();
    }

    /** Moves the centre by a drag of (dx, dy) pixels: the map follows the finger. */
    void dragBy(float dx, float dy, boolean first) {
        moveTo(fromView(view.getWidth() / 2f - dx, view.getHeight() / 2f - dy), zoom, first, false);
    }

    void dragEnded() {
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeFinish(new MapStatus(centre, zoom));
        }
    }

    private void moveTo(LatLng target, float zoom, boolean starts, boolean finishes) {
        centre = new LatLng(Math.max(-85, Math.min(85, target.latitude)), target.longitude);
        this.zoom = zoom;
        redraw();
        if (statusChangeListener != null) {
            MapStatus status = new MapStatus(centre, zoom);
            if (starts) {
                statusChangeListener.onMapStatusChangeStart(status);
            }
            statusChangeListener.onMapStatusChange(status);
            if (finishes) {
                statusChangeListener.onMapStatusChangeFinish(status);
            }
        }
    }

    /** Hands the tap at view point (x, y) to the marker click listener, with the nearest marker in reach. */
    void tap(float x, float y) {
        Marker nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (Overlay overlay : overlays) {
            if (!(overlay instanceof Marker)) {
                continue;
            }
            Marker marker = (Marker) overlay;
            PointF at = toView(marker.getPosition());
            double distance = Math.hypot(at.x - x, at.y - y);
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
            double reach = Math.max(24 * density(), icon == null ? 0 : Math.max(icon.getWidth(), icon.getHeight()));
            // "<=": of markers at one spot, the one added last (drawn on top) wins.
            if (distance <= reach && distance <= nearestDistance) {
                nearest = marker;
                nearestDistance = distance;
            }
        }
        if (nearest != null && markerClickListener != null) {
            markerClickListener.onMarkerClick(nearest);
        }
    }

    PointF toView(LatLng point) {
        double degrees = degreesPerPixel();
        return new PointF((float) (view.getWidth() / 2f + (point.longitude - centre.longitude) / degrees),
                (float) (view.getHeight() / 2f - (point.latitude - centre.latitude) / degrees));
    }

    LatLng fromView(float x, float y) {
        double degrees = degreesPerPixel();
        return new LatLng(centre.latitude - (y - view.getHeight() / 2f) * degrees,
                centre.longitude + (x - view.getWidth() / 2f) * degrees);
    }

    private double degreesPerPixel() {
        return 360.0 / (256 * density() * Math.pow(2, zoom));
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }
}
