/*
 * Handles the result of a silent token request made for an upload. On success, the access token is
 * passed to MSGraphWrapper.uploadFileByGraphAPI. Its progress, response and error callbacks update
 * the shared oFile's size, progress, status and errMsg, then send oFile to oneDriveUtil.oListener
 * on the Main dispatcher. If authentication fails, the upload is marked as failed without
 * starting.
 */
package com.dorrivan.ufile.utils

import com.blankj.utilcode.util.LogUtils
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.SilentAuthenticationCallback
import com.microsoft.identity.client.exception.MsalException
import com.dorrivan.lang.kit.LangKit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SilentUploadCallback(
    private val currPath: OneDriveFile,
    private val destFile: java.io.File,
    private val oFile: OneDriveFile,
    private val oneDriveUtil: OneDriveUtil
) : SilentAuthenticationCallback {

    override fun onSuccess(authenticationResult: IAuthenticationResult) {
        val accessToken = authenticationResult.accessToken
        MSGraphWrapper.uploadFileByGraphAPI(currPath,
            destFile,
            oFile,
            accessToken,
            progressListener = { currSize, progress ->
                LogUtils.d("上传进度：$progress%")
                oFile.currSize = currSize
                oFile.progress = progress
                CoroutineScope(Dispatchers.Main).launch {
                    oneDriveUtil.oListener.onProgressUpdate(oFile)
                }
            },
            responseListener = { response ->
                LogUtils.d("上传的Response: $response")
                oFile.status = OneDriveFileStatus.UploadCompleted
                CoroutineScope(Dispatchers.Main).launch {
                    oneDriveUtil.oListener.onSuccess(oFile)
                }
            },
            errorListener = { error ->
                LogUtils.d("上传的Error: $error")
                if (oFile.errMsg != LangKit.getString("user_cancel_tip")) {
                    oFile.errMsg = error.toString()
                }
                oFile.status = OneDriveFileStatus.UploadFailed
                CoroutineScope(Dispatchers.Main).launch {
                    oneDriveUtil.oListener.onFail(oFile)
                }
            })
    }

    override fun onError(exception: MsalException) {
        // Only a generic localized message is stored. The MsalException details are not saved on
        // oFile.
        oFile.errMsg = LangKit.getString("cloud_file_status_upload_failed")
        oFile.status = OneDriveFileStatus.UploadFailed
        CoroutineScope(Dispatchers.Main).launch {
            oneDriveUtil.oListener.onFail(oFile)
        }
    }
}
