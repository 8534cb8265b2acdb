// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.layers;

import com.esri.arcgisruntime.loadable.Loadable;

/**
 * The base of the map's layers: the scale range it draws in and its opacity.
 */
public abstract class Layer extends Loadable {

    private double mMinScale;
    private double mMaxScale;
    private float mOpacity = 1f;

    public double getMinScale() {
        return mMinScale;
    }

    public void setMinScale(double minScale) {
        mMinScale = minScale;
    }

    public double getMaxScale() {
        return mMaxScale;
    }

    public void setMaxScale(double maxScale) {
        mMaxScale = maxScale;
    }

    public float getOpacity() {
        return mOpacity;
    }

    public void setOpacity(float opacity) {
        mOpacity = opacity;
    }
}
