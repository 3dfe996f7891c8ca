/*
 * A map overlay that draws a marker drawable with its bottom-center at a Location, and lets the
 * user drag it when canMove is true. draw converts the location to screen pixels and positions the
 * drawable. onTouchEvent moves the location only for drags that begin inside the drawable's last
 * drawn bounds, and writes the new coordinates into the existing Location object.
 */
package fentario.mchatcore.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import fentario.mchatcore.util.Util;

class MyOverlay extends Overlay {
	private Location location;
    private Drawable drawable;
    private MapView mapView;
    private int mPreviousx;
    private int mPreviousy;
    private boolean canMove;
    private boolean isMoving;

    @Override
    public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
        if (!shadow) {
            if (drawable != null && location != null) {
                Point mPoint = mapView.getProjection().toPixels(getMyLocation(), null);
                // Anchors the marker's bottom-center on the point. For a 40×60 drawable at (100,
                // 200), the bounds are left 80, top 140, right 120, bottom 200.
                drawable.setBounds(mPoint.x - (drawable.getIntrinsicWidth() >> 1), mPoint.y - drawable.getIntrinsicHeight(), mPoint.x + (drawable.getIntrinsicWidth() >> 1), mPoint.y);
                drawable.draw(canvas);
            }
        }
        return false;
    }

    public MyOverlay(Context context, MapView mMapView, Drawable dDrawable, Location dLocation) {
        this.location = dLocation;
        this.mapView = mMapView;
        this.drawable = dDrawable;
        this.location = dLocation;
    }

    public void setLocation(Location location) {
        this.location = location;
        mapView.invalidate();
    }

    public GeoPoint getMyLocation() {
        // Converts degrees to integer microdegrees. For example, 25.5 becomes 25500000, and any
        // finer fraction is cut off by the cast.
        return new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
    }

    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e, MapView mapView) {
    	// Returning false leaves the touch to the map, so it pans normally.
    	if(!canMove) return false;
        switch (e.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mPreviousx = (int) e.getX();
            mPreviousy = (int) e.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            int x = (int) e.getX();
            int y = (int) e.getY();
            // A drag must start on the marker's last drawn bounds. Once isMoving is set, it
            // continues even if the finger leaves the marker.
            if(!inRange(x,y)&&!isMoving)
            	return false;
            isMoving = true ;
            int distancex = x - mPreviousx;
            int distancey = y - mPreviousy;
            if (distancex != 0 || distancey != 0) {
            	// Uses the point half the marker height below the finger. If the marker was
            	// grabbed by its middle, that point is the marker's bottom, which is where its
            	// location sits.
            	Location location = Util.pixels2Location(x, y + (this.drawable.getIntrinsicHeight() >> 1), mapView);
            	// Updates the Location in place, so the object passed to the constructor or to
            	// setLocation changes too.
            	this.location.setLatitude(location.getLatitude());
            	this.location.setLongitude(location.getLongitude());
            }
            mPreviousx = x;
            mPreviousy = y;
            this.mapView.invalidate();
            // Consuming the move keeps the map from panning while the marker is dragged.
            return true;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
        	isMoving = false ;
        	break;
        }
        return false;
    }

    private boolean inRange(int x, int y) {
        Rect bounds = drawable.getBounds();
        return bounds.contains(x, y);
    }

    public interface OnTapListener {

        public boolean onTap(GeoPoint p, MapView mapView);
    }
}
