// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.tasks.tilecache;

import com.esri.arcgisruntime.geometry.Geometry;

import java.util.ArrayList;
import java.util.List;

public class ExportTileCacheParameters {

    private final List<Integer> mLevelIDs = new ArrayList<>();
    private Geometry mAreaOfInterest;

    public List<Integer> getLevelIDs() {
        return mLevelIDs;
    }

    public Geometry getAreaOfInterest() {
        return mAreaOfInterest;
    }

    public void setAreaOfInterest(Geometry areaOfInterest) {
        mAreaOfInterest = areaOfInterest;
    }
}
