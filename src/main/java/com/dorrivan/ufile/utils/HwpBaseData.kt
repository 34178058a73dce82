/*
 * A Gson-mapped upload response, where a code of "0000" marks success and the JSON key
 * upload_file_path fills uploadFilePath.
 */
package com.dorrivan.ufile.utils

import com.google.gson.annotations.SerializedName

data class HwpBaseData(
    val code: String,
    val message: String,
    @SerializedName("upload_file_path")
    val uploadFilePath: String
){
    fun isOK(): Boolean {
        return code == "0000"
    }
}
