/*
 * Holds one card's fields as a data class, with an optional path that defaults to blank, and
 * chooses a drawable icon from its action type.
 */
package com.dorrivan.ufile.utils

import com.dorrivan.ufile.R

data class OssCard(
        var card_id: Int,
        var title: String,
        var url: String,
        var icon_url: String,
        var preview_url: String,
        var account_type: String,
        var download_able: String,
        var umind_visible: String,
        var action_type: String,
        var file_type: String,
        val path: String = ""
) {
    fun icon(): Int {
        // Only an exact, case-sensitive "file" action type gets the directory icon; every other
        // value falls through to the unknown icon.
        return if (this.action_type == "file") {
            R.mipmap.ic_file_dir
        } else {
            R.mipmap.ic_file_unknow
        }

    }
}
