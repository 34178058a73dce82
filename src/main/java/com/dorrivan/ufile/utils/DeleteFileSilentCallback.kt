/*
 * Reacts to the silent token request for one file delete: with a token it passes the file id to
 * MSGraphWrapper.deleteByGraphAPI along with success and failure callbacks, and on error it marks
 * the file DeleteFailed.
 */
package com.dorrivan.ufile.utils

import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.SilentAuthenticationCallback
import com.microsoft.identity.client.exception.MsalException
import com.dorrivan.lang.kit.LangKit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DeleteFileSilentCallback(private val oFile : OneDriveFile,
                               private val util : OneDriveUtil) : SilentAuthenticationCallback {

    override fun onSuccess(authenticationResult: IAuthenticationResult) {
        MSGraphWrapper.deleteByGraphAPI(oFile.file.id , authenticationResult.accessToken,
            DeleteSuccessCallback(oFile , util) , DeleteFailureCallback(oFile , util))
    }

    override fun onError(exception: MsalException) {
        oFile.errMsg = LangKit.getString("cloud_file_status_delete_failed")
        oFile.status = OneDriveFileStatus.DeleteFailed
        // The message and status are set before this launch, so the file already carries the
        // failed state when DeleteErrorAction runs on the main dispatcher.
        CoroutineScope(Dispatchers.Main).launch { DeleteErrorAction(util , oFile)() }
    }
}
