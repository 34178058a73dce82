/*
 * Lists transfer states: idle, plus in-progress, completed and failed for download, upload and
 * delete.
 */
package com.dorrivan.ufile.utils

enum class OneDriveFileStatus {
    Normal,
    Downloading,
    DownloadCompleted,
    DownloadFailed,

    Uploading,
    UploadCompleted,
    UploadFailed,

    Deleting,
    DeleteCompleted,
    DeleteFailed,
}
