// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.mapping.view;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.symbology.Symbol;

import java.util.HashMap;
import java.util.Map;

/**
 * A geometry with attributes and a symbol, shown in a graphics overlay.
 */
public class Graphic {

    private final Geometry mGeometry;
    private final Map<String, Object> mAttributes;
    private final Symbol mSymbol;

    public Graphic(Geometry geometry, Map<String, Object> attributes, Symbol symbol) {
        mGeometry = geometry;
        mAttributes = attributes;
        mSymbol = symbol;
    }

    public Graphic(Geometry geometry, Symbol symbol) {
        this(geometry, new HashMap<>(), symbol);
    }

    public Geometry getGeometry() {
        return mGeometry;
    }
}
