// Stand-in for com.microsoft.identity.client.PublicClientApplication (MSAL).
package com.microsoft.identity.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PublicClientApplication implements IPublicClientApplication {
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    PublicClientApplication() {
    }

    /**
     * The config resource id is ignored, while MSAL reads its configuration from that resource.
     */
    public static void createSingleAccountPublicClientApplication(Context context, int configFileResourceId,
            final ISingleAccountApplicationCreatedListener listener) {
        final SingleAccountPublicClientApplication app =
                new SingleAccountPublicClientApplication(context.getApplicationContext());
        MAIN.post(() -> listener.onCreated(app));
    }
}
