// Stand-in for the sign-in screen of play-services-auth: signs in the local test account (system
// properties signin.google.email / signin.google.name) and returns it to the caller.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Arrays;
import java.util.LinkedHashSet;

public class SignInHubActivity extends Activity {
    static final String EXTRA_SCOPES = "scopes";
    static final String EXTRA_EMAIL = "email";
    static final String EXTRA_NAME = "name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String email = System.getProperty("signin.google.email", "local.tester@example.com");
        String name = System.getProperty("signin.google.name", "Local Tester");
        String[] scopes = getIntent().getStringArrayExtra(EXTRA_SCOPES);
        new GoogleSignInAccount(email, name, new LinkedHashSet<>(Arrays.asList(scopes == null ? new String[0] : scopes)))
                .save(this);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_EMAIL, email).putExtra(EXTRA_NAME, name)
                .putExtra(EXTRA_SCOPES, scopes));
        finish();
    }
}
