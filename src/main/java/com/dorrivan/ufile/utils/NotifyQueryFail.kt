/*
 * Passes the IOException's string form to the query listener as a failure, on the caller's thread.
 */
package com.dorrivan.ufile.utils

import java.io.IOException

/**
 *  通知查询失败
 */
fun OneDriveUtil.notifyQueryFail(err: IOException) {
    oListener.queryFail(err.toString())
}
