// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.tasks.geocode;

import com.esri.arcgisruntime.concurrent.CompletedFuture;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.esri.arcgisruntime.loadable.LoadStatus;
import com.esri.arcgisruntime.loadable.Loadable;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers from the gazetteer.csv file beside this class (place, region, country code, lat, lng).
 * A place's long label is "place, region, country code"; it matches when the label contains the
 * trimmed text, ignoring case, and its country code is the one asked for. The service URL is kept
 * but not contacted.
 */
public class LocatorTask extends Loadable {

    private final String mUrl;
    private final List<String[]> mPlaces = new ArrayList<>();

    public LocatorTask(String url) {
        mUrl = url;
    }

    @Override
    protected void onLoad() throws Exception {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                LocatorTask.class.getResourceAsStream("gazetteer.csv"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.startsWith("#") && !line.trim().isEmpty()) {
                    mPlaces.add(line.split(","));
                }
            }
        }
    }

    public ListenableFuture<List<GeocodeResult>> geocodeAsync(String text, GeocodeParameters parameters) {
        return CompletedFuture.of(() -> {
            List<GeocodeResult> results = new ArrayList<>();
            List<String> names = parameters.getResultAttributeNames();
            for (String[] place : find(text, parameters.mCountryCode, parameters.mMaxResults)) {
                Map<String, Object> attributes = new HashMap<>();
                // Only LongLabel is filled, even for "*"; the runtime's locator returns each
                // requested attribute the service has.
                if (names.contains("*") || names.contains("LongLabel")) {
                    attributes.put("LongLabel", longLabel(place));
                }
                Point location = new Point(Double.parseDouble(place[4]), Double.parseDouble(place[3]),
                        SpatialReferences.getWgs84());
                results.add(new GeocodeResult(place[0] + ", " + place[1], location, attributes));
            }
            return results;
        });
    }

    public ListenableFuture<List<SuggestResult>> suggestAsync(String text, SuggestParameters parameters) {
        return CompletedFuture.of(() -> {
            List<SuggestResult> results = new ArrayList<>();
            for (String[] place : find(text, parameters.mCountryCode, parameters.mMaxResults)) {
                results.add(new SuggestResult(longLabel(place)));
            }
            return results;
        });
    }

    private List<String[]> find(String text, String countryCode, int maxResults) {
        loadAsync();
        if (getLoadStatus() != LoadStatus.LOADED) {
            throw getLoadError();
        }
        String wanted = text.trim().toLowerCase(Locale.ROOT);
        List<String[]> found = new ArrayList<>();
        for (String[] place : mPlaces) {
            // With no country code set, equalsIgnoreCase(null) is false, so nothing matches; the
            // runtime's locator then searches every country.
            if (found.size() < maxResults && place[2].equalsIgnoreCase(countryCode)
                    && longLabel(place).toLowerCase(Locale.ROOT).contains(wanted)) {
                found.add(place);
            }
        }
        return found;
    }

    private static String longLabel(String[] place) {
        return place[0] + ", " + place[1] + ", " + place[2];
    }
}
