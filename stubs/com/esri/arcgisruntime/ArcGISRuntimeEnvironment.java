// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime;

/**
 * Licensing is not modelled: the key is taken and nothing is checked or reported.
 */
public final class ArcGISRuntimeEnvironment {

    private ArcGISRuntimeEnvironment() {
    }

    public static void setLicense(String licenseKey) {
    }
}
