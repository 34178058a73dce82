/*
 * Closes Manager's shared progress dialog, if one has been set.
 */
package com.dorrivan.ufile.utils

import com.dorrivan.ufile.Manager

class PreFileDismissTask() {

    fun run() {
        Manager.progressDialog?.dismiss()
    }
}
