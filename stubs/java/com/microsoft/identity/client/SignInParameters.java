// Stand-in for com.microsoft.identity.client.SignInParameters (MSAL).
package com.microsoft.identity.client;

import android.app.Activity;

import java.util.List;

public class SignInParameters {
    final String loginHint;
    final AuthenticationCallback callback;

    private SignInParameters(Builder b) {
        loginHint = b.loginHint;
        callback = b.callback;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String loginHint;
        private AuthenticationCallback callback;

        /**
         * The activity and the scopes are ignored here, while MSAL uses the activity to show its
         * sign-in screen.
         */
        public Builder withActivity(Activity activity) {
            return this;
        }

        public Builder withLoginHint(String loginHint) {
            this.loginHint = loginHint;
            return this;
        }

        public Builder withScopes(List<String> scopes) {
            return this;
        }

        public Builder withCallback(AuthenticationCallback callback) {
            this.callback = callback;
            return this;
        }

        public SignInParameters build() {
            return new SignInParameters(this);
        }
    }
}
