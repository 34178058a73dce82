/*
 * Wraps a JSON result handler. It runs the handler on the calling thread first, then posts
 * querySuccess to the query listener on the main dispatcher.
 */
package com.dorrivan.ufile.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class QueryFilesCallback(private val callback: (json: JSONObject) -> Unit, private val util: OneDriveUtil) :
    (JSONObject) -> Unit {

    override fun invoke(res: JSONObject) {
        callback.invoke(res)
        CoroutineScope(Dispatchers.Main).launch {
            util.oListener.querySuccess()
        }
    }
}
