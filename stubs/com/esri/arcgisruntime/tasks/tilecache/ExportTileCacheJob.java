// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.tasks.tilecache;

import com.esri.arcgisruntime.concurrent.Job;
import com.esri.arcgisruntime.data.TileCache;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.SpatialReferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.TreeSet;

/**
 * Writes the tile package as JSON: the area of interest and, for each distinct level, the range of
 * 256-pixel Web Mercator tile columns and rows that cover it. No tiles are fetched.
 */
public class ExportTileCacheJob extends Job {

    private static final double ORIGIN = 20037508.342787;
    private static final double LEVEL0_RESOLUTION = 156543.03392800014;

    private final ExportTileCacheParameters mParameters;
    private final String mPath;
    private volatile TileCache mResult;

    ExportTileCacheJob(ExportTileCacheParameters parameters, String path) {
        mParameters = parameters;
        mPath = path;
    }

    @Override
    protected void onRun() throws Exception {
        Envelope area = GeometryEngine.project(mParameters.getAreaOfInterest(), SpatialReferences.getWebMercator()).getExtent();
        JSONArray levels = new JSONArray();
        for (int level : new TreeSet<>(mParameters.getLevelIDs())) {
            double tileSize = 256 * LEVEL0_RESOLUTION / Math.pow(2, level);
            int last = (1 << level) - 1;
            levels.put(new JSONObject().put("level", level)
                    .put("minColumn", tile(area.getXMin() + ORIGIN, tileSize, last))
                    .put("maxColumn", tile(area.getXMax() + ORIGIN, tileSize, last))
                    .put("minRow", tile(ORIGIN - area.getYMax(), tileSize, last))
                    .put("maxRow", tile(ORIGIN - area.getYMin(), tileSize, last)));
        }
        JSONObject tilePackage = new JSONObject()
                .put("areaOfInterest", new JSONObject(area.toJson()))
                .put("levels", levels);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(mPath), StandardCharsets.UTF_8)) {
            writer.write(tilePackage.toString());
        }
        // The TileCache here points at the JSON file written above, whereas in the ArcGIS Runtime
        // this job downloads tiles from the service and its result is a TileCache over the
        // exported tile package.
        mResult = new TileCache(mPath);
    }

    private static int tile(double distance, double tileSize, int last) {
        return (int) Math.max(0, Math.min(last, Math.floor(distance / tileSize)));
    }

    public TileCache getResult() {
        return mResult;
    }
}
