// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.mapping;

import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Geometry;

/**
 * The area a map view shows.
 */
public class Viewpoint {

    private final Envelope mTargetGeometry;

    public Viewpoint(Envelope targetGeometry) {
        mTargetGeometry = targetGeometry;
    }

    public Geometry getTargetGeometry() {
        return mTargetGeometry;
    }
}
