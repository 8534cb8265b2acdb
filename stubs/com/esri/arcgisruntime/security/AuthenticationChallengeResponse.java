// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.security;

public class AuthenticationChallengeResponse {

    public enum Action {
        CONTINUE_WITH_CREDENTIAL, CANCEL
    }

    private final Action mAction;
    private final Credential mCredential;

    public AuthenticationChallengeResponse(Action action, Credential credential) {
        mAction = action;
        mCredential = credential;
    }

    public Action getAction() {
        return mAction;
    }

    public Credential getCredential() {
        return mCredential;
    }
}
