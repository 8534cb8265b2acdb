// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.tasks.geocode;

public class SuggestParameters {

    String mCountryCode;
    int mMaxResults = Integer.MAX_VALUE;

    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }

    public void setMaxResults(int maxResults) {
        mMaxResults = maxResults;
    }
}
