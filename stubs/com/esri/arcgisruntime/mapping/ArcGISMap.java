// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.mapping;

import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.esri.arcgisruntime.layers.Layer;

import java.util.ArrayList;
import java.util.List;

/**
 * A basemap, operational layers (each loads when added), a scale range and an initial viewpoint,
 * in Web Mercator. 0 as a scale means no limit.
 */
public class ArcGISMap {

    private Basemap mBasemap;
    private double mMinScale;
    private double mMaxScale;
    private Viewpoint mInitialViewpoint;
    private final List<Layer> mOperationalLayers = new ArrayList<Layer>() {
        @Override
        public boolean add(Layer layer) {
            boolean added = super.add(layer);
            layer.loadAsync();
            return added;
        }
    };

    private final List<Runnable> mBasemapChangedListeners = new ArrayList<>();

    public ArcGISMap(Basemap basemap) {
        mBasemap = basemap;
    }

    public Basemap getBasemap() {
        return mBasemap;
    }

    public void setBasemap(Basemap basemap) {
        mBasemap = basemap;
        for (Runnable listener : mBasemapChangedListeners) {
            listener.run();
        }
    }

    /**
     * Runs after each setBasemap; the map view showing this map listens, as its new basemap layer
     * becomes active.
     */
    public void addBasemapChangedListener(Runnable listener) {
        mBasemapChangedListeners.add(listener);
    }

    /**
     * The zoomed-out limit (the largest scale number).
     */
    public double getMinScale() {
        return mMinScale;
    }

    public void setMinScale(double minScale) {
        mMinScale = minScale;
    }

    /**
     * The zoomed-in limit (the smallest scale number).
     */
    public double getMaxScale() {
        return mMaxScale;
    }

    public void setMaxScale(double maxScale) {
        mMaxScale = maxScale;
    }

    public Viewpoint getInitialViewpoint() {
        return mInitialViewpoint;
    }

    public void setInitialViewpoint(Viewpoint viewpoint) {
        mInitialViewpoint = viewpoint;
    }

    public List<Layer> getOperationalLayers() {
        return mOperationalLayers;
    }

    public SpatialReference getSpatialReference() {
        return SpatialReferences.getWebMercator();
    }
}
