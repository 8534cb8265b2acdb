// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.symbology;

public class SymbolStyleSearchResult {

    private final String mKey;
    private final String mName;
    private final Symbol mSymbol;

    SymbolStyleSearchResult(String key, String name, Symbol symbol) {
        mKey = key;
        mName = name;
        mSymbol = symbol;
    }

    public String getKey() {
        return mKey;
    }

    public String getName() {
        return mName;
    }

    public Symbol getSymbol() {
        return mSymbol;
    }
}
