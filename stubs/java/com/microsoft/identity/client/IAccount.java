// Stand-in for com.microsoft.identity.client.IAccount (MSAL).
package com.microsoft.identity.client;

import java.util.Map;

public interface IAccount {
    String getId();

    String getAuthority();

    Map<String, ?> getClaims();

    String getUsername();

    String getTenantId();
}
