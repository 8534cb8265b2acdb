// Stand-in for the mapping runtime's enum of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.loadable;

public enum LoadStatus {
    NOT_LOADED, LOADING, LOADED, FAILED_TO_LOAD
}
