// Stand-in for com.microsoft.identity.client.SingleAccountPublicClientApplication (MSAL): signs in a
// local test account (system properties signin.msal.username / signin.msal.token), kept in
// SharedPreferences; callbacks run on the main thread.
package com.microsoft.identity.client;

import android.content.Context;
import android.content.SharedPreferences;

import com.microsoft.identity.client.exception.MsalClientException;
import com.microsoft.identity.client.exception.MsalUiRequiredException;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SingleAccountPublicClientApplication extends PublicClientApplication
        implements ISingleAccountPublicClientApplication {
    private static final String TENANT = "local-tenant";

    private final SharedPreferences prefs;

    SingleAccountPublicClientApplication(Context context) {
        prefs = context.getSharedPreferences("com.microsoft.identity.client.account", Context.MODE_PRIVATE);
    }

    @Override
    public void getCurrentAccountAsync(CurrentAccountCallback callback) {
        final IAccount account = current();
        MAIN.post(() -> callback.onAccountLoaded(account));
    }

    @Override
    public void signIn(SignInParameters p) {
        if (current() != null) {
            MAIN.post(() -> p.callback.onError(
                    new MsalClientException("invalid_parameter", "An account is already signed in.")));
            return;
        }
        String username = p.loginHint != null ? p.loginHint
                : System.getProperty("signin.msal.username", "local.tester@example.com");
        prefs.edit().putString("username", username).apply();
        final IAuthenticationResult result = result(new Account(username));
        MAIN.post(() -> p.callback.onSuccess(result));
    }

    @Override
    public void signOut(SignOutCallback callback) {
        prefs.edit().clear().apply();
        MAIN.post(callback::onSignOut);
    }

    @Override
    public void acquireTokenSilentAsync(AcquireTokenSilentParameters p) {
        final Account account = current();
        if (account == null || p.account == null || !account.username.equals(p.account.getUsername())) {
            MAIN.post(() -> p.callback.onError(
                    new MsalUiRequiredException("no_account_found", "No account signed in for this request.")));
            return;
        }
        final IAuthenticationResult result = result(account);
        MAIN.post(() -> p.callback.onSuccess(result));
    }

    private Account current() {
        String username = prefs.getString("username", null);
        return username == null ? null : new Account(username);
    }

    /**
     * The token is a fixed value from a system property, with a new one-hour expiry on each call,
     * rather than one issued by the identity service.
     */
    private static IAuthenticationResult result(final Account account) {
        final String token = System.getProperty("signin.msal.token", "local-msal-test-token");
        final Date expiresOn = new Date(System.currentTimeMillis() + 3600_000L);
        return new IAuthenticationResult() {
            @Override
            public String getAccessToken() {
                return token;
            }

            @Override
            public IAccount getAccount() {
                return account;
            }

            @Override
            public Date getExpiresOn() {
                return expiresOn;
            }
        };
    }

    private static final class Account implements IAccount {
        final String username;

        Account(String username) {
            this.username = username;
        }

        @Override
        public String getId() {
            return Integer.toHexString(username.hashCode()) + "." + TENANT;
        }

        @Override
        public String getAuthority() {
            return "https://login.microsoftonline.com/" + TENANT;
        }

        @Override
        public Map<String, ?> getClaims() {
            Map<String, Object> claims = new HashMap<>();
            claims.put("preferred_username", username);
            claims.put("tid", TENANT);
            return claims;
        }

        @Override
        public String getUsername() {
            return username;
        }

        @Override
        public String getTenantId() {
            return TENANT;
        }
    }
}
