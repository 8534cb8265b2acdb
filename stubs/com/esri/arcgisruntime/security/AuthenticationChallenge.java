// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.security;

/**
 * A request for sign-in, raised when a portal loads.
 */
public class AuthenticationChallenge {

    private final String mUrl;

    public AuthenticationChallenge(String url) {
        mUrl = url;
    }
}
