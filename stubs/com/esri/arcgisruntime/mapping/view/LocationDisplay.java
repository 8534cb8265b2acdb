// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.mapping.view;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's GPS fixes on a map view, from Android's LocationManager. While the auto-pan mode
 * is not OFF each fix re-centres the map; COMPASS_NAVIGATION also sets the map rotation to the
 * fix's bearing (the map turns counter-clockwise so the heading points up). Listeners fire at once.
 */
public class LocationDisplay {

    /**
     * The runtime's AutoPanMode also has NAVIGATION; this stub has only these three.
     */
    public enum AutoPanMode {
        OFF,
        RECENTER,
        COMPASS_NAVIGATION
    }

    public interface DataSourceStatusChangedListener {
        void onStatusChanged(DataSourceStatusChangedEvent event);
    }

    public interface AutoPanModeChangedListener {
        void onAutoPanModeChanged(AutoPanModeChangedEvent event);
    }

    public interface LocationChangedListener {
        void onLocationChanged(LocationChangedEvent event);
    }

    public static class DataSourceStatusChangedEvent {
        private final boolean mStarted;

        DataSourceStatusChangedEvent(boolean started) {
            mStarted = started;
        }

        public boolean isStarted() {
            return mStarted;
        }
    }

    public static class AutoPanModeChangedEvent {
        private final AutoPanMode mAutoPanMode;

        AutoPanModeChangedEvent(AutoPanMode autoPanMode) {
            mAutoPanMode = autoPanMode;
        }

        public AutoPanMode getAutoPanMode() {
            return mAutoPanMode;
        }
    }

    /**
     * Carries nothing in this stub, while the runtime's event gives the new location through
     * getLocation().
     */
    public static class LocationChangedEvent {
    }

    private final MapView mMapView;
    private final LocationListener mLocationListener = this::onFix;
    private final List<DataSourceStatusChangedListener> mDataSourceStatusChangedListeners = new ArrayList<>();
    private final List<AutoPanModeChangedListener> mAutoPanModeChangedListeners = new ArrayList<>();
    private final List<LocationChangedListener> mLocationChangedListeners = new ArrayList<>();
    private AutoPanMode mAutoPanMode = AutoPanMode.OFF;
    private boolean mStarted;
    private Point mMapLocation;

    LocationDisplay(MapView mapView) {
        mMapView = mapView;
    }

    public void addDataSourceStatusChangedListener(DataSourceStatusChangedListener listener) {
        mDataSourceStatusChangedListeners.add(listener);
    }

    public void addAutoPanModeChangedListener(AutoPanModeChangedListener listener) {
        mAutoPanModeChangedListeners.add(listener);
    }

    public void addLocationChangedListener(LocationChangedListener listener) {
        mLocationChangedListeners.add(listener);
    }

    public void startAsync() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        for (DataSourceStatusChangedListener l : new ArrayList<>(mDataSourceStatusChangedListeners)) {
            l.onStatusChanged(new DataSourceStatusChangedEvent(true));
        }
        LocationManager manager = locationManager();
        Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) {
            onFix(last);
        }
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener, Looper.getMainLooper());
    }

    public void stop() {
        if (!mStarted) {
            return;
        }
        mStarted = false;
        locationManager().removeUpdates(mLocationListener);
        for (DataSourceStatusChangedListener l : new ArrayList<>(mDataSourceStatusChangedListeners)) {
            l.onStatusChanged(new DataSourceStatusChangedEvent(false));
        }
    }

    public boolean isStarted() {
        return mStarted;
    }

    /**
     * The last fix in Web Mercator; null before one.
     */
    public Point getMapLocation() {
        return mMapLocation;
    }

    public void setAutoPanMode(AutoPanMode autoPanMode) {
        mAutoPanMode = autoPanMode;
        for (AutoPanModeChangedListener l : new ArrayList<>(mAutoPanModeChangedListeners)) {
            l.onAutoPanModeChanged(new AutoPanModeChangedEvent(autoPanMode));
        }
    }

    private LocationManager locationManager() {
        return (LocationManager) mMapView.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private void onFix(Location location) {
        mMapLocation = (Point) GeometryEngine.project(new Point(location.getLongitude(), location.getLatitude(),
                SpatialReferences.getWgs84()), SpatialReferences.getWebMercator());
        if (mAutoPanMode != AutoPanMode.OFF) {
            mMapView.setViewpointCenterAsync(mMapLocation);
        }
        // Turns the map by the fix's GPS bearing, and only when the fix has one; the runtime's
        // COMPASS_NAVIGATION follows the device's compass heading.
        if (mAutoPanMode == AutoPanMode.COMPASS_NAVIGATION && location.hasBearing()) {
            mMapView.setViewpointRotationAsync(location.getBearing());
        }
        for (LocationChangedListener l : new ArrayList<>(mLocationChangedListeners)) {
            l.onLocationChanged(new LocationChangedEvent());
        }
    }
}
