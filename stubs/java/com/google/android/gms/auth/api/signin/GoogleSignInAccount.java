// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (play-services-auth); the
// signed-in account is kept in SharedPreferences.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.gms.common.api.Scope;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInAccount {
    private static final String PREFS = "com.google.android.gms.signin";

    private final String email;
    private final String displayName;
    private final Set<Scope> grantedScopes;

    GoogleSignInAccount(String email, String displayName, Set<String> scopes) {
        this.email = email;
        this.displayName = displayName;
        grantedScopes = new LinkedHashSet<>();
        for (String s : scopes) {
            grantedScopes.add(new Scope(s));
        }
    }

    static GoogleSignInAccount load(Context context) {
        SharedPreferences p = prefs(context);
        String email = p.getString("email", null);
        if (email == null) {
            return null;
        }
        return new GoogleSignInAccount(email, p.getString("name", null), p.getStringSet("scopes", new HashSet<>()));
    }

    void save(Context context) {
        Set<String> scopes = new HashSet<>();
        for (Scope s : grantedScopes) {
            scopes.add(s.getScopeUri());
        }
        prefs(context).edit().putString("email", email).putString("name", displayName)
                .putStringSet("scopes", scopes).apply();
    }

    static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Derived from the email's hash code, unlike the real account ID that Google assigns.
     */
    public String getId() {
        return String.valueOf(email.hashCode() & 0x7fffffff);
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGivenName() {
        return displayName == null ? null : displayName.split(" ", 2)[0];
    }

    public String getFamilyName() {
        String[] parts = displayName == null ? new String[0] : displayName.split(" ", 2);
        return parts.length > 1 ? parts[1] : null;
    }

    /**
     * Always gives a URL built from that ID, where the real account can give null when there is no
     * photo.
     */
    public Uri getPhotoUrl() {
        return Uri.parse("https://lh3.googleusercontent.com/a/" + getId());
    }

    public Set<Scope> getGrantedScopes() {
        return new LinkedHashSet<>(grantedScopes);
    }

    /**
     * Always null in this stub, unlike the real account, which holds an ID token when one was
     * requested.
     */
    public String getIdToken() {
        return null;
    }

    public String getServerAuthCode() {
        return null;
    }

    public Account getAccount() {
        return new Account(email, "com.google");
    }

    public boolean isExpired() {
        return false;
    }
}
