// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.security;

/**
 * A user name and password; kept, never checked.
 */
public class UserCredential extends Credential {

    private final String mUsername;
    private final String mPassword;

    public UserCredential(String username, String password) {
        mUsername = username;
        mPassword = password;
    }
}
