// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.mapping.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.esri.arcgisruntime.concurrent.CompletedFuture;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.Polygon;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.esri.arcgisruntime.mapping.ArcGISMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.function.Consumer;

/**
 * A view that keeps the viewpoint (centre in Web Mercator, scale, rotation in degrees with the map
 * turned counter-clockwise) and draws nothing. Listeners are posted to the main thread.
 */
public class MapView extends View {

    private static final double METRES_PER_INCH = 0.0254;
    private static final double WORLD = 20037508.342789244;

    private ArcGISMap mMap;
    private Geometry mPendingGeometry;
    private double mCenterX;
    private double mCenterY;
    private double mScale = Double.NaN;
    private double mRotation;
    private LocationDisplay mLocationDisplay;
    private final List<GraphicsOverlay> mGraphicsOverlays = new ArrayList<>();
    private final List<LayerViewStateChangedListener> mLayerViewStateChangedListeners = new ArrayList<>();
    private final List<MapScaleChangedListener> mMapScaleChangedListeners = new ArrayList<>();
    private final List<MapRotationChangedListener> mMapRotationChangedListeners = new ArrayList<>();
    private final List<DrawStatusChangedListener> mDrawStatusChangedListeners = new ArrayList<>();

    /**
     * Only ACTIVE exists here, while the runtime also reports states such as loading, not visible,
     * out of scale and error.
     */
    public enum LayerViewStatus {
        ACTIVE
    }

    public interface LayerViewStateChangedListener {
        void layerViewStateChanged(LayerViewStateChangedEvent event);
    }

    public interface MapScaleChangedListener {
        void mapScaleChanged(MapScaleChangedEvent event);
    }

    public interface MapRotationChangedListener {
        void mapRotationChanged(MapRotationChangedEvent event);
    }

    public interface DrawStatusChangedListener {
        void drawStatusChanged(DrawStatusChangedEvent event);
    }

    /**
     * Always ACTIVE in this stub, whatever the layer's real state.
     */
    public static class LayerViewStateChangedEvent {
        public EnumSet<LayerViewStatus> getLayerViewStatus() {
            return EnumSet.of(LayerViewStatus.ACTIVE);
        }
    }

    public static class MapScaleChangedEvent {
        private final MapView mSource;

        MapScaleChangedEvent(MapView source) {
            mSource = source;
        }

        public MapView getSource() {
            return mSource;
        }
    }

    public static class MapRotationChangedEvent {
    }

    /**
     * Always COMPLETED here; the runtime's view reports IN_PROGRESS while it draws, then
     * COMPLETED.
     */
    public static class DrawStatusChangedEvent {
        public DrawStatus getDrawStatus() {
            return DrawStatus.COMPLETED;
        }
    }

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addLayerViewStateChangedListener(LayerViewStateChangedListener listener) {
        mLayerViewStateChangedListeners.add(listener);
    }

    public void addMapScaleChangedListener(MapScaleChangedListener listener) {
        mMapScaleChangedListeners.add(listener);
    }

    public void addMapRotationChangedListener(MapRotationChangedListener listener) {
        mMapRotationChangedListeners.add(listener);
    }

    public void addDrawStatusChangedListener(DrawStatusChangedListener listener) {
        mDrawStatusChangedListeners.add(listener);
    }

    public ArcGISMap getMap() {
        return mMap;
    }

    /**
     * Shows the map at its initial viewpoint, or the whole world without one; fitted once the
     * view has a size. A new basemap of the map shown becomes active and draws.
     */
    public void setMap(ArcGISMap map) {
        mMap = map;
        map.addBasemapChangedListener(() -> {
            if (mMap == map) {
                fire(mLayerViewStateChangedListeners, l -> l.layerViewStateChanged(new LayerViewStateChangedEvent()));
                fire(mDrawStatusChangedListeners, l -> l.drawStatusChanged(new DrawStatusChangedEvent()));
            }
        });
        mPendingGeometry = map.getInitialViewpoint() != null ? map.getInitialViewpoint().getTargetGeometry()
                : new Envelope(-WORLD, -WORLD, WORLD, WORLD, SpatialReferences.getWebMercator());
        fitPending();
        fire(mLayerViewStateChangedListeners, l -> l.layerViewStateChanged(new LayerViewStateChangedEvent()));
        fire(mMapScaleChangedListeners, l -> l.mapScaleChanged(new MapScaleChangedEvent(this)));
        fire(mDrawStatusChangedListeners, l -> l.drawStatusChanged(new DrawStatusChangedEvent()));
    }

    /**
     * The view jumps at once and the future always completes with true; the runtime's view
     * animates to the new viewpoint and may complete with false when the move is interrupted.
     */
    public ListenableFuture<Boolean> setViewpointGeometryAsync(Geometry geometry) {
        double oldScale = mScale;
        mPendingGeometry = geometry;
        if (fitPending()) {
            viewpointChanged(oldScale, mRotation);
        }
        return CompletedFuture.of(() -> true);
    }

    public ListenableFuture<Boolean> setViewpointCenterAsync(Point center) {
        return setViewpointCenterAsync(center, mScale);
    }

    public ListenableFuture<Boolean> setViewpointCenterAsync(Point center, double scale) {
        double oldScale = mScale;
        Point p = (Point) GeometryEngine.project(center, SpatialReferences.getWebMercator());
        mPendingGeometry = null;
        mCenterX = p.getX();
        mCenterY = p.getY();
        mScale = clamp(scale);
        viewpointChanged(oldScale, mRotation);
        return CompletedFuture.of(() -> true);
    }

    public ListenableFuture<Boolean> setViewpointRotationAsync(double angle) {
        double oldRotation = mRotation;
        mRotation = (angle % 360 + 360) % 360;
        viewpointChanged(mScale, oldRotation);
        return CompletedFuture.of(() -> true);
    }

    public double getMapScale() {
        return mScale;
    }

    public double getMapRotation() {
        return mRotation;
    }

    public double getUnitsPerDensityIndependentPixel() {
        return unitsPerPixel() * getResources().getDisplayMetrics().density;
    }

    /**
     * The four view corners in map coordinates; null until the view has a size and a map.
     */
    public Polygon getVisibleArea() {
        int w = getWidth();
        int h = getHeight();
        if (mMap == null || w == 0 || h == 0) {
            return null;
        }
        return new Polygon(Arrays.asList(toMap(0, 0), toMap(w, 0), toMap(w, h), toMap(0, h)),
                SpatialReferences.getWebMercator());
    }

    public Point screenToLocation(android.graphics.Point screenPoint) {
        return toMap(screenPoint.x, screenPoint.y);
    }

    public List<GraphicsOverlay> getGraphicsOverlays() {
        return mGraphicsOverlays;
    }

    public LocationDisplay getLocationDisplay() {
        if (mLocationDisplay == null) {
            mLocationDisplay = new LocationDisplay(this);
        }
        return mLocationDisplay;
    }

    /**
     * Does nothing here; the runtime's view shows or hides its attribution text.
     */
    public void setAttributionTextVisible(boolean visible) {
    }

    /**
     * Empty here, while the runtime's pause and resume stop and restart the view's drawing.
     */
    public void pause() {
    }

    public void resume() {
    }

    /**
     * Stops only the location display; the runtime's dispose also releases the view's own
     * resources.
     */
    public void dispose() {
        if (mLocationDisplay != null) {
            mLocationDisplay.stop();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (fitPending()) {
            fire(mMapScaleChangedListeners, l -> l.mapScaleChanged(new MapScaleChangedEvent(this)));
            fire(mDrawStatusChangedListeners, l -> l.drawStatusChanged(new DrawStatusChangedEvent()));
        }
    }

    /**
     * The map point under a screen position (pixels from the view's top left).
     */
    Point toMap(double x, double y) {
        double upp = unitsPerPixel();
        double dx = (x - getWidth() / 2.0) * upp;
        double dy = (getHeight() / 2.0 - y) * upp;
        double r = Math.toRadians(mRotation);
        return new Point(mCenterX + dx * Math.cos(r) + dy * Math.sin(r),
                mCenterY - dx * Math.sin(r) + dy * Math.cos(r), SpatialReferences.getWebMercator());
    }

    private double unitsPerPixel() {
        return mScale * METRES_PER_INCH / getResources().getDisplayMetrics().densityDpi;
    }

    private double clamp(double scale) {
        if (mMap != null && mMap.getMinScale() > 0) {
            scale = Math.min(scale, mMap.getMinScale());
        }
        if (mMap != null && mMap.getMaxScale() > 0) {
            scale = Math.max(scale, mMap.getMaxScale());
        }
        return scale;
    }

    private boolean fitPending() {
        if (mPendingGeometry == null || mMap == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        Envelope e = GeometryEngine.project(mPendingGeometry, SpatialReferences.getWebMercator()).getExtent();
        mPendingGeometry = null;
        mCenterX = e.getCenter().getX();
        mCenterY = e.getCenter().getY();
        double upp = Math.max(e.getWidth() / getWidth(), e.getHeight() / getHeight());
        mScale = clamp(upp * getResources().getDisplayMetrics().densityDpi / METRES_PER_INCH);
        return true;
    }

    private void viewpointChanged(double oldScale, double oldRotation) {
        if (Double.compare(oldScale, mScale) != 0) {
            fire(mMapScaleChangedListeners, l -> l.mapScaleChanged(new MapScaleChangedEvent(this)));
        }
        if (Double.compare(oldRotation, mRotation) != 0) {
            fire(mMapRotationChangedListeners, l -> l.mapRotationChanged(new MapRotationChangedEvent()));
        }
        fire(mDrawStatusChangedListeners, l -> l.drawStatusChanged(new DrawStatusChangedEvent()));
    }

    private <L> void fire(List<L> listeners, Consumer<L> call) {
        post(() -> {
            for (L listener : new ArrayList<>(listeners)) {
                call.accept(listener);
            }
        });
    }
}
