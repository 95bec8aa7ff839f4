/*
 * Holds the result of a login at an outside provider: provider and data are fixed at construction,
 * while the authorization code and redirect URI are filled later through setters and stay null
 * until then.
 */
package com.Renrivo.android.chayns.calls.data;

/** Result of a login at an outside auth provider (e.g. Instagram's OAuth code). */
public class AuthLoginResponse {
    private final String provider;
    private final Object data;
    private String authorizationCode;
    private String redirectURI;

    public AuthLoginResponse(String provider, Object data) {
        this.provider = provider;
        this.data = data;
    }

    public String getProvider() {
        return provider;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    /**
     * No check is made, so a null or empty code is stored as given.
     */
    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public String getRedirectURI() {
        return redirectURI;
    }

    public void setRedirectURI(String redirectURI) {
        this.redirectURI = redirectURI;
    }
}
