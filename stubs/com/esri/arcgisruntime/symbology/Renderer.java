// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.symbology;

/**
 * The base of the renderers that pick a symbol for each feature of a layer.
 */
public abstract class Renderer {
}
