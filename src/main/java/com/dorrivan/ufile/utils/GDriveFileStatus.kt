/*
 * Tracks each Drive file's download, upload or delete stage and its outcome.
 */
package com.dorrivan.ufile.utils

enum class GDriveFileStatus {
    Normal,
    Downloading,
    DownloadCompleted,
    DownloadFailed,
    Uploading,
    UploadCompleted,
    UploadFailed,
    Deleting,
    DeleteCompleted,
    DeleteFailed
}
