// Stand-in for com.microsoft.identity.client.exception.MsalClientException (MSAL).
package com.microsoft.identity.client.exception;

public class MsalClientException extends MsalException {
    public MsalClientException(String errorCode, String message) {
        super(errorCode, message);
    }
}
