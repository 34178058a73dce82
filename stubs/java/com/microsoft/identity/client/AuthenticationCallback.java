// Stand-in for com.microsoft.identity.client.AuthenticationCallback (MSAL).
package com.microsoft.identity.client;

public interface AuthenticationCallback extends SilentAuthenticationCallback {
    void onCancel();
}
