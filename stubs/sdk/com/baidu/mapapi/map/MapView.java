/*
 * Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map.MapView): a plain View (usable in
 * layouts) holding a BaiduMap model. It draws the markers' icons (bottom centre on their point, the
 * view's middle being the map's centre); no map tiles. A drag pans the map; a tap, or performClick()
 * (which taps the middle of the view, i.e. the map's centre), goes to BaiduMap's marker click
 * listener with the nearest marker in reach.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private float downX, downY, lastX, lastY;
    private boolean dragging;
    private float tapX = Float.NaN, tapY = Float.NaN;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        // This stand-in draws no zoom buttons, so there is nothing to show or hide.
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Overlay overlay : map.overlays) {
            if (overlay instanceof Marker && ((Marker) overlay).getIcon() != null) {
                Marker marker = (Marker) overlay;
                Bitmap icon = marker.getIcon().getBitmap();
                if (icon != null) {
                    PointF at = map.toView(marker.getPosition());
                    canvas.drawBitmap(icon, at.x - icon.getWidth() / 2f, at.y - icon.getHeight(), paint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging || Math.hypot(event.getX() - downX, event.getY() - downY)
                        > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    map.dragBy(event.getX() - lastX, event.getY() - lastY, !dragging);
                    dragging = true;
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.dragEnded();
                } else {
                    tapX = event.getX();
                    tapY = event.getY();
                    performClick();
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    map.dragEnded();
                }
                dragging = false;
                break;
        }
        return true;
    }

    /** Taps the map where the last touch ended, or at the map's centre for a click not made by touch. */
    @Override
    public boolean performClick() {
        super.performClick();
        float x = Float.isNaN(tapX) ? getWidth() / 2f : tapX;
        float y = Float.isNaN(tapY) ? getHeight() / 2f : tapY;
        tapX = tapY = Float.NaN;
        map.tap(x, y);
        return true;
    }
}
