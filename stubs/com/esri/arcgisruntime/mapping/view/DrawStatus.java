// Stand-in for the mapping runtime's enum of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.mapping.view;

public enum DrawStatus {
    IN_PROGRESS,
    COMPLETED
}
