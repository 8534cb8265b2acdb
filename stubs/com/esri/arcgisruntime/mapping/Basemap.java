// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.mapping;

import com.esri.arcgisruntime.layers.Layer;

public class Basemap {

    private final Layer mBaseLayer;

    public Basemap(Layer baseLayer) {
        mBaseLayer = baseLayer;
    }

    public Layer getBaseLayer() {
        return mBaseLayer;
    }
}
