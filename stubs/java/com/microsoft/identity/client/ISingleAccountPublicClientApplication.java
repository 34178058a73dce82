// Stand-in for com.microsoft.identity.client.ISingleAccountPublicClientApplication (MSAL).
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

public interface ISingleAccountPublicClientApplication extends IPublicClientApplication {
    void getCurrentAccountAsync(CurrentAccountCallback callback);

    void signIn(SignInParameters signInParameters);

    void signOut(SignOutCallback callback);

    void acquireTokenSilentAsync(AcquireTokenSilentParameters acquireTokenSilentParameters);

    interface CurrentAccountCallback {
        void onAccountLoaded(IAccount activeAccount);

        void onAccountChanged(IAccount priorAccount, IAccount currentAccount);

        void onError(MsalException exception);
    }

    interface SignOutCallback {
        void onSignOut();

        void onError(MsalException exception);
    }
}
