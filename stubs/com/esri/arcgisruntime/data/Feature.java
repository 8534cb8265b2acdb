// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.geometry.Geometry;

import java.util.Map;

public class Feature {

    private final Map<String, Object> mAttributes;
    private final Geometry mGeometry;

    Feature(Map<String, Object> attributes, Geometry geometry) {
        mAttributes = attributes;
        mGeometry = geometry;
    }

    public Map<String, Object> getAttributes() {
        return mAttributes;
    }

    public Geometry getGeometry() {
        return mGeometry;
    }
}
