/*
 * Deferred delete of one drive item, which runs the helper's delete extension when invoked.
 */
package com.dorrivan.ufile.tab

import com.dorrivan.ufile.utils.GDriveFile

class ItemDeleteAction(private val helper: GDriveHelper, private val gFile: GDriveFile) :
    () -> Unit {
    override fun invoke() {
        with(helper) { gFile.delete() }
    }
}
