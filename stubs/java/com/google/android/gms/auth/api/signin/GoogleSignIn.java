// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (play-services-auth).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.LinkedHashSet;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return GoogleSignInAccount.load(context);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(SignInHubActivity.EXTRA_EMAIL);
        if (email == null) {
            // Fails with a plain Exception that has the code only in its message, where the real
            // library fails with an ApiException carrying the status code.
            return Tasks.forException(new Exception("12501: sign-in cancelled or failed"));
        }
        String[] scopes = data.getStringArrayExtra(SignInHubActivity.EXTRA_SCOPES);
        return Tasks.forResult(new GoogleSignInAccount(email, data.getStringExtra(SignInHubActivity.EXTRA_NAME),
                new LinkedHashSet<>(Arrays.asList(scopes == null ? new String[0] : scopes))));
    }
}
