// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.concurrent.CompletedFuture;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.esri.arcgisruntime.loadable.LoadStatus;
import com.esri.arcgisruntime.loadable.Loadable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Loads its features from the gauges.json file beside this class (lines starting with # are
 * skipped): each object's lat and lng give the point, kept in Web Mercator, and its other members
 * the attributes (JSON null is a missing value). The service URL is kept but not contacted.
 */
public class ServiceFeatureTable extends Loadable {

    public enum QueryFeatureFields {
        LOAD_ALL
    }

    private final String mUrl;
    private final List<Feature> mFeatures = new ArrayList<>();

    public ServiceFeatureTable(String url) {
        mUrl = url;
    }

    @Override
    protected void onLoad() throws Exception {
        StringBuilder text = new StringBuilder();
        // The packaged file is read on the caller's thread, not fetched from the service, so no
        // network error or server field type can occur here.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                ServiceFeatureTable.class.getResourceAsStream("gauges.json"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.startsWith("#")) {
                    text.append(line).append('\n');
                }
            }
        }
        JSONArray gauges = new JSONArray(text.toString());
        for (int i = 0; i < gauges.length(); i++) {
            JSONObject gauge = gauges.getJSONObject(i);
            Point point = new Point(gauge.getDouble("lng"), gauge.getDouble("lat"), SpatialReferences.getWgs84());
            gauge.remove("lng");
            gauge.remove("lat");
            Map<String, Object> attributes = new HashMap<>();
            for (Iterator<String> keys = gauge.keys(); keys.hasNext(); ) {
                String key = keys.next();
                attributes.put(key, gauge.isNull(key) ? null : gauge.get(key));
            }
            mFeatures.add(new Feature(attributes, GeometryEngine.project(point, SpatialReferences.getWebMercator())));
        }
    }

    public ListenableFuture<FeatureQueryResult> queryFeaturesAsync(QueryParameters query, QueryFeatureFields fields) {
        // The query and any first load run on the caller's thread before the future is returned,
        // unlike the runtime, which queries in the background.
        return CompletedFuture.of(() -> {
            loadAsync();
            if (getLoadStatus() != LoadStatus.LOADED) {
                throw getLoadError();
            }
            List<Feature> found = new ArrayList<>();
            for (Feature feature : mFeatures) {
                if (found.size() < query.mMaxFeatures
                        && (query.mGeometry == null || GeometryEngine.contains(query.mGeometry, feature.getGeometry()))) {
                    found.add(feature);
                }
            }
            return new FeatureQueryResult(found);
        });
    }
}
