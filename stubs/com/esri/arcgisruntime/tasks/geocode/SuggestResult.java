// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.tasks.geocode;

public class SuggestResult {

    private final String mLabel;

    SuggestResult(String label) {
        mLabel = label;
    }

    public String getLabel() {
        return mLabel;
    }
}
