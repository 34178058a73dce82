// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (play-services-auth).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        String[] scopes = new String[options.scopes.size()];
        int i = 0;
        for (Scope s : options.scopes) {
            scopes[i++] = s.getScopeUri();
        }
        return new Intent(context, SignInHubActivity.class).putExtra(SignInHubActivity.EXTRA_SCOPES, scopes);
    }

    /**
     * Clears the stored account at once and returns a completed task, where the real client signs
     * out through Play services.
     */
    public Task<Void> signOut() {
        GoogleSignInAccount.clear(context);
        return Tasks.forResult(null);
    }
}
