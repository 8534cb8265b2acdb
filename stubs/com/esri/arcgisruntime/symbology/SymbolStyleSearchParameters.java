// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.symbology;

/**
 * Search parameters that match every symbol of a style.
 */
public class SymbolStyleSearchParameters {

    SymbolStyleSearchParameters() {
    }
}
