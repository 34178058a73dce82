// Stand-in for com.microsoft.identity.client.exception.MsalServiceException (MSAL).
package com.microsoft.identity.client.exception;

public class MsalServiceException extends MsalException {
    public MsalServiceException(String errorCode, String message) {
        super(errorCode, message);
    }
}
