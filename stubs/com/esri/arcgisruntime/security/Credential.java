// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.security;

/**
 * The base of the credentials that answer a sign-in challenge.
 */
public abstract class Credential {
}
