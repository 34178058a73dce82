/*
 * Reports a failed delete by handing the file, unchanged, to onFail.
 */
package com.dorrivan.ufile.utils

class DeleteErrorAction(private val util: OneDriveUtil, private val oFile: OneDriveFile) {
    operator fun invoke() {
        util.oListener.onFail(oFile)
    }
}
