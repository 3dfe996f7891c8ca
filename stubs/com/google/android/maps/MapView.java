/*
 * Stand-in for MapView of the Google Maps v1 add-on (com.google.android.maps), written from this
 * app's callers. It draws no map: it keeps the centre, zoom level and overlays the code sets, draws
 * the overlays, lets them handle touches first and pans the centre when dragged. Its projection is
 * a plain equirectangular one, 256 * 2^zoom pixels round the equator, centred on the view.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
    private static final int MIN_ZOOM = 1;
    private static final int MAX_ZOOM = 21;

    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private final MapController mController = new MapController(this);
    private GeoPoint mCenter = new GeoPoint(0, 0);
    private int mZoom = MIN_ZOOM;
    private boolean mBuiltInZoomControls;
    private float mLastX;
    private float mLastY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    public MapView(Context context, String apiKey) {
        super(context);
        setWillNotDraw(false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }

    public GeoPoint getMapCenter() {
        return mCenter;
    }

    public MapController getController() {
        return mController;
    }

    public List<Overlay> getOverlays() {
        return mOverlays;
    }

    /** Only remembered: no zoom buttons are shown. */
    public void setBuiltInZoomControls(boolean on) {
        mBuiltInZoomControls = on;
    }

    public Projection getProjection() {
        final double pixelsPerDegree = 256.0 * (1 << mZoom) / 360.0;
        final int centerX = getWidth() / 2;
        final int centerY = getHeight() / 2;
        final GeoPoint center = mCenter;
        return new Projection() {
            @Override
            public GeoPoint fromPixels(int x, int y) {
                return point(center.getLatitudeE6() - (y - centerY) / pixelsPerDegree * 1E6,
                        center.getLongitudeE6() + (x - centerX) / pixelsPerDegree * 1E6);
            }

            @Override
            public Point toPixels(GeoPoint in, Point out) {
                if (out == null) out = new Point();
                out.x = centerX + (int) Math.round((in.getLongitudeE6() - center.getLongitudeE6()) / 1E6 * pixelsPerDegree);
                out.y = centerY - (int) Math.round((in.getLatitudeE6() - center.getLatitudeE6()) / 1E6 * pixelsPerDegree);
                return out;
            }
        };
    }

    void setCenter(GeoPoint point) {
        if (point == null) return;
        mCenter = point(point.getLatitudeE6(), point.getLongitudeE6());
        invalidate();
    }

    int setZoom(int zoomLevel) {
        mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
        invalidate();
        return mZoom;
    }

    /** Latitude is clamped to the poles and longitude wrapped into -180..180 degrees. */
    private static GeoPoint point(double latE6, double lonE6) {
        double lat = Math.max(-90E6, Math.min(90E6, latE6));
        double lon = ((lonE6 + 180E6) % 360E6 + 360E6) % 360E6 - 180E6;
        return new GeoPoint((int) Math.round(lat), (int) Math.round(lon));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
            overlay.draw(canvas, this, false, getDrawingTime());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        for (int i = mOverlays.size() - 1; i >= 0; i--) {
            if (mOverlays.get(i).onTouchEvent(ev, this)) return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = ev.getX();
                mLastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The point under the finger stays under it: the centre moves the other way.
                int dx = (int) (ev.getX() - mLastX);
                int dy = (int) (ev.getY() - mLastY);
                mLastX += dx;
                mLastY += dy;
                setCenter(getProjection().fromPixels(getWidth() / 2 - dx, getHeight() / 2 - dy));
                return true;
            default:
                return true;
        }
    }
}
