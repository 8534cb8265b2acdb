// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.tasks.geocode;

import com.esri.arcgisruntime.geometry.Point;

import java.util.Map;

/**
 * Holds only label, display location and attributes; the runtime's result also gives a score and
 * extent.
 */
public class GeocodeResult {

    private final String mLabel;
    private final Point mDisplayLocation;
    private final Map<String, Object> mAttributes;

    GeocodeResult(String label, Point displayLocation, Map<String, Object> attributes) {
        mLabel = label;
        mDisplayLocation = displayLocation;
        mAttributes = attributes;
    }

    public String getLabel() {
        return mLabel;
    }

    public Point getDisplayLocation() {
        return mDisplayLocation;
    }

    public Map<String, Object> getAttributes() {
        return mAttributes;
    }
}
