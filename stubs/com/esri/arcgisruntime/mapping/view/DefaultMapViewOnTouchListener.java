// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.mapping.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReferences;

/**
 * The map view's touch handling: scroll pans, double tap zooms in (halves the scale around the
 * tap); long press and confirmed single tap call the overridable methods.
 */
public class DefaultMapViewOnTouchListener implements View.OnTouchListener {

    private final MapView mMapView;
    private final GestureDetector mGestureDetector;

    public DefaultMapViewOnTouchListener(Context context, MapView mapView) {
        mMapView = mapView;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                DefaultMapViewOnTouchListener.this.onLongPress(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return DefaultMapViewOnTouchListener.this.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mMapView.setViewpointCenterAsync(mMapView.toMap(mMapView.getWidth() / 2.0 + distanceX,
                        mMapView.getHeight() / 2.0 + distanceY));
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Point tap = mMapView.toMap(e.getX(), e.getY());
                Point center = mMapView.toMap(mMapView.getWidth() / 2.0, mMapView.getHeight() / 2.0);
                mMapView.setViewpointCenterAsync(new Point((tap.getX() + center.getX()) / 2, (tap.getY() + center.getY()) / 2,
                        SpatialReferences.getWebMercator()), mMapView.getMapScale() / 2);
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only the gesture detector gets events, so pinch, fling and rotation do nothing here,
        // unlike the runtime's listener, which also handles them.
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    public void onLongPress(MotionEvent e) {
    }

    public boolean onSingleTapConfirmed(MotionEvent e) {
        return true;
    }
}
