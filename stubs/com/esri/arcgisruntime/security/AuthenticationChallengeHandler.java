// Stand-in for the mapping runtime's interface of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.security;

public interface AuthenticationChallengeHandler {

    AuthenticationChallengeResponse handleChallenge(AuthenticationChallenge challenge);
}
