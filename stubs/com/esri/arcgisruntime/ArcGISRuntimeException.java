// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime;

/**
 * The error a failed load, query or job reports.
 */
public class ArcGISRuntimeException extends RuntimeException {

    public ArcGISRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
