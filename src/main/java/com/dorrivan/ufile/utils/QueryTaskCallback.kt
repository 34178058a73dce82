/*
 * Receives the outcome of a silent token request for a folder listing. On success it passes the
 * authentication result to OneDriveUtil, choosing the root query or the per-item query by the item
 * id. On failure it logs the exception and, for the three MSAL exception kinds it checks, sends a
 * message to the listener's queryFail on the main dispatcher.
 */
package com.dorrivan.ufile.utils

import com.blankj.utilcode.util.LogUtils
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.SilentAuthenticationCallback
import com.microsoft.identity.client.exception.MsalClientException
import com.microsoft.identity.client.exception.MsalException
import com.microsoft.identity.client.exception.MsalServiceException
import com.microsoft.identity.client.exception.MsalUiRequiredException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class QueryTaskCallback(
    private val itemId: String,
    private val oneDriveUtil: OneDriveUtil
) : SilentAuthenticationCallback {

    override fun onSuccess(authenticationResult: IAuthenticationResult) {
        LogUtils.d("Successfully authenticated")
        // Only the exact string "root" selects _queryRootFile; every other id goes to _queryFiles.
        if (itemId == "root") {
            oneDriveUtil._queryRootFile(authenticationResult)
        } else {
            oneDriveUtil._queryFiles(authenticationResult, itemId)
        }
    }

    /**
     * An MsalException that is none of the three checked subclasses gets only this debug log, so
     * the listener is never told the query failed.
     */
    override fun onError(exception: MsalException) {
        LogUtils.d("Authentication failed: $exception")
        /* Failed to acquireToken */
        if (exception is MsalClientException) {
            LogUtils.w(
                "MsalClientException", exception
            )
            val msg = exception.message
            // queryFail is launched on Dispatchers.Main rather than called on the callback's
            // thread; a null message falls back to the exception's toString.
            CoroutineScope(Dispatchers.Main).launch {
                oneDriveUtil.oListener.queryFail(msg ?: exception.toString())
            }
        } else if (exception is MsalServiceException) {
            LogUtils.w(
                "MsalServiceException", exception
            )
            val msg = exception.message
            CoroutineScope(Dispatchers.Main).launch {
                oneDriveUtil.oListener.queryFail(msg ?: exception.toString())
            }
        } else if (exception is MsalUiRequiredException) {
            LogUtils.w(
                "MsalUiRequiredException", exception
            )
            val msg = exception.message
            CoroutineScope(Dispatchers.Main).launch {
                oneDriveUtil.oListener.queryFail(msg ?: exception.toString())
            }
        }
    }
}
