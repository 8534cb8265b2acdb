// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.portal;

import com.esri.arcgisruntime.loadable.Loadable;
import com.esri.arcgisruntime.security.AuthenticationChallenge;
import com.esri.arcgisruntime.security.AuthenticationChallengeHandler;
import com.esri.arcgisruntime.security.AuthenticationChallengeResponse;
import com.esri.arcgisruntime.security.AuthenticationManager;
import com.esri.arcgisruntime.security.Credential;

/**
 * Sign-in is not rebuilt: loading asks the registered challenge handler and takes the credential
 * it answers with, checking no password and contacting no server. No handler, or an answer other
 * than CONTINUE_WITH_CREDENTIAL, fails the load.
 */
public class Portal extends Loadable {

    private final String mUrl;
    private Credential mCredential;

    public Portal(String url, boolean loginRequired) {
        mUrl = url;
    }

    @Override
    protected void onLoad() throws Exception {
        AuthenticationChallengeHandler handler = AuthenticationManager.getAuthenticationChallengeHandler();
        if (handler == null) {
            throw new Exception("No authentication challenge handler");
        }
        AuthenticationChallengeResponse response = handler.handleChallenge(new AuthenticationChallenge(mUrl));
        if (response == null || response.getAction() != AuthenticationChallengeResponse.Action.CONTINUE_WITH_CREDENTIAL) {
            throw new Exception("Sign-in cancelled");
        }
        mCredential = response.getCredential();
    }

    public Credential getCredential() {
        return mCredential;
    }
}
