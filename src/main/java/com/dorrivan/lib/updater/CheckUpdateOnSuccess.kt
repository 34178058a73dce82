package com.dorrivan.lib.updater

/**
 * MD5 check after a newer version was found: the update exists either way (a bad file has been
 * deleted by the check).
 */
internal class CheckUpdateOnSuccess(private val callback: (Boolean) -> Unit) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        callback(true)
    }
}
