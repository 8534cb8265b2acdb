// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.tasks.geocode;

import java.util.ArrayList;
import java.util.List;

public class GeocodeParameters {

    String mCountryCode;
    int mMaxResults = Integer.MAX_VALUE;
    private final List<String> mResultAttributeNames = new ArrayList<>();

    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }

    public List<String> getResultAttributeNames() {
        return mResultAttributeNames;
    }

    public void setMaxResults(int maxResults) {
        mMaxResults = maxResults;
    }
}
