// Stand-in for com.microsoft.identity.client.exception.MsalUiRequiredException (MSAL).
package com.microsoft.identity.client.exception;

public class MsalUiRequiredException extends MsalException {
    public MsalUiRequiredException(String errorCode, String message) {
        super(errorCode, message);
    }
}
