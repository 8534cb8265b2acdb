// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.geometry.Geometry;

public class QueryParameters {

    Geometry mGeometry;
    int mMaxFeatures = Integer.MAX_VALUE;

    public void setGeometry(Geometry geometry) {
        mGeometry = geometry;
    }

    public void setMaxFeatures(int maxFeatures) {
        mMaxFeatures = maxFeatures;
    }
}
