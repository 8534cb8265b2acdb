// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.symbology;

/**
 * The base of the symbols that graphics and renderers draw with.
 */
public abstract class Symbol {
}
