/*
 * Deferred action that deletes gFile, with the helper brought into scope as receiver by with().
 */
package com.dorrivan.ufile.picker

import com.dorrivan.ufile.utils.GDriveFile

class GDriveItemDeleteAction(
    private val helper: GDriveHelper,
    private val gFile: GDriveFile,
) : () -> Unit {
    override fun invoke() {
        with(helper) { gFile.delete() }
    }

}
