// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.symbology;

import java.util.ArrayList;
import java.util.List;

/**
 * Data only: the fields whose values pick a category, the categories, and the symbol and label for
 * features that match none.
 */
public class UniqueValueRenderer extends Renderer {

    private final List<String> mFieldNames = new ArrayList<>();
    private final List<UniqueValue> mUniqueValues = new ArrayList<>();
    private Symbol mDefaultSymbol;
    private String mDefaultLabel;

    public List<String> getFieldNames() {
        return mFieldNames;
    }

    public List<UniqueValue> getUniqueValues() {
        return mUniqueValues;
    }

    public void setDefaultSymbol(Symbol defaultSymbol) {
        mDefaultSymbol = defaultSymbol;
    }

    public String getDefaultLabel() {
        return mDefaultLabel;
    }

    public void setDefaultLabel(String defaultLabel) {
        mDefaultLabel = defaultLabel;
    }

    public static class UniqueValue {

        private final String mDescription;
        private final String mLabel;
        private final Symbol mSymbol;
        private final List<Object> mValues;

        public UniqueValue(String description, String label, Symbol symbol, List<Object> values) {
            mDescription = description;
            mLabel = label;
            mSymbol = symbol;
            mValues = values;
        }
    }
}
