// Stand-in for com.microsoft.identity.client.IAuthenticationResult (MSAL).
package com.microsoft.identity.client;

import java.util.Date;

public interface IAuthenticationResult {
    String getAccessToken();

    IAccount getAccount();

    Date getExpiresOn();
}
