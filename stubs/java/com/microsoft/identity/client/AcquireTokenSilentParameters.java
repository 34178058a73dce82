// Stand-in for com.microsoft.identity.client.AcquireTokenSilentParameters (MSAL).
package com.microsoft.identity.client;

import java.util.List;

public class AcquireTokenSilentParameters {
    final IAccount account;
    final SilentAuthenticationCallback callback;

    private AcquireTokenSilentParameters(Builder b) {
        account = b.account;
        callback = b.callback;
    }

    public static class Builder {
        private IAccount account;
        private SilentAuthenticationCallback callback;

        /**
         * This stub ignores the authority and, below, the scopes, which MSAL sends with the token
         * request.
         */
        public Builder fromAuthority(String authority) {
            return this;
        }

        public Builder forAccount(IAccount account) {
            this.account = account;
            return this;
        }

        public Builder withScopes(List<String> scopes) {
            return this;
        }

        public Builder withCallback(SilentAuthenticationCallback callback) {
            this.callback = callback;
            return this;
        }

        public AcquireTokenSilentParameters build() {
            return new AcquireTokenSilentParameters(this);
        }
    }
}
