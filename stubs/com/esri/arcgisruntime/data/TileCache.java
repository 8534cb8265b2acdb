// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.data;

/**
 * A tile package file on the device, named by its path.
 */
public class TileCache {

    private final String mPath;

    public TileCache(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }
}
