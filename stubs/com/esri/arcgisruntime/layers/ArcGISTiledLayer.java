// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.layers;

import com.esri.arcgisruntime.data.TileCache;

/**
 * A tiled layer from a service URL or a local tile cache; its tiles are not fetched or drawn.
 */
public class ArcGISTiledLayer extends Layer {

    private final String mUri;
    private final TileCache mTileCache;

    public ArcGISTiledLayer(String url) {
        mUri = url;
        mTileCache = null;
    }

    public ArcGISTiledLayer(TileCache tileCache) {
        mUri = null;
        mTileCache = tileCache;
    }

    /**
     * The service URL, or null for a tile cache.
     */
    public String getUri() {
        return mUri;
    }

    @Override
    protected void onLoad() {
    }
}
