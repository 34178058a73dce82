/*
 * Finds the package name of an installed launcher app whose name contains a fixed string. If none
 * is found, it returns that string itself. The device is queried again each time the property is
 * read.
 */
package com.dorrivan.ufile.utils

import android.content.Intent
import com.blankj.utilcode.util.Utils

object PackName {

    val umind: String get() {
        val resolveInfoList = ArrayList<String>()
        Intent(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
        }.also {
            val resolveInfos = Utils.getApp().packageManager.queryIntentActivities(it, 0)
            resolveInfos.forEach {resolveInfo->
                resolveInfoList.add(resolveInfo.activityInfo.packageName)
            }
        }
        // The sorted set removes apps that have several launcher activities and puts the names in
        // lexicographic order. The first matching name in that order is returned.
        val strings = ArrayList(resolveInfoList.toSortedSet().toList())
        strings.forEach {
            if (it.contains("com.dazzle.umind")) {
                return it
            }
        }
        return "com.dazzle.umind"
    }
}
