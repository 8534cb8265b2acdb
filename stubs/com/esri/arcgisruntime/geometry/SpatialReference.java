// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.geometry;

/**
 * A coordinate system named by its well-known id.
 */
public final class SpatialReference {

    private final int mWkid;

    SpatialReference(int wkid) {
        mWkid = wkid;
    }

    public int getWkid() {
        return mWkid;
    }
}
