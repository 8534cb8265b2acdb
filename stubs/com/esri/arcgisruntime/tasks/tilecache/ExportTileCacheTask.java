// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.tasks.tilecache;

import com.esri.arcgisruntime.concurrent.CompletedFuture;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.loadable.Loadable;
import com.esri.arcgisruntime.security.Credential;

/**
 * A tiled map service with levels 0 to 15 in the standard Web Mercator tiling (level L at scale
 * LEVEL0_SCALE / 2^L). It loads at once; the URL and credential are kept, no server is contacted.
 */
public class ExportTileCacheTask extends Loadable {

    static final int LEVEL_COUNT = 16;
    static final double LEVEL0_SCALE = 591657527.591555;

    private final String mUrl;
    private Credential mCredential;

    public ExportTileCacheTask(String url) {
        mUrl = url;
    }

    @Override
    protected void onLoad() {
    }

    public void setCredential(Credential credential) {
        mCredential = credential;
    }

    /**
     * Parameters for the area with the service's levels whose scale lies between the two given.
     */
    public ListenableFuture<ExportTileCacheParameters> createDefaultExportTileCacheParametersAsync(
            Geometry areaOfInterest, double minScale, double maxScale) {
        return CompletedFuture.of(() -> {
            ExportTileCacheParameters parameters = new ExportTileCacheParameters();
            parameters.setAreaOfInterest(areaOfInterest);
            for (int level = 0; level < LEVEL_COUNT; level++) {
                double scale = LEVEL0_SCALE / Math.pow(2, level);
                if (scale <= Math.max(minScale, maxScale) && scale >= Math.min(minScale, maxScale)) {
                    parameters.getLevelIDs().add(level);
                }
            }
            return parameters;
        });
    }

    public ExportTileCacheJob exportTileCache(ExportTileCacheParameters parameters, String path) {
        return new ExportTileCacheJob(parameters, path);
    }

    public ExportTileCacheJob exportTileCacheAsync(ExportTileCacheParameters parameters, String path) {
        return exportTileCache(parameters, path);
    }
}
