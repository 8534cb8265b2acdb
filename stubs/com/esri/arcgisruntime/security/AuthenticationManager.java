// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.security;

/**
 * Holds the one handler that answers sign-in challenges for the whole app.
 */
public final class AuthenticationManager {

    private static AuthenticationChallengeHandler sHandler;

    private AuthenticationManager() {
    }

    public static AuthenticationChallengeHandler getAuthenticationChallengeHandler() {
        return sHandler;
    }

    public static void setAuthenticationChallengeHandler(AuthenticationChallengeHandler handler) {
        sHandler = handler;
    }
}
