/*
 * Decodes a base64 PNG string through the helper and shows the resulting bitmap on the helper's
 * login view.
 */
package com.dorrivan.ufile.picker

import com.blankj.utilcode.util.LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 更新用户头像请求，更新用户头像。
 */
class UserPhotoUpdateTask(
    private val helper: YandexpHelper,
    private val base64png: String
) {

    fun run() {
        // An empty string is skipped entirely, so no decode is attempted.
        if (base64png.isNotEmpty()) {
            try {
                val icon = helper.base64ToBitmap(base64png)
                // A null bitmap from the decoder is ignored, leaving the current image unchanged.
                if (icon != null) {
                    // 设置用户头像给 ImageView
                    CoroutineScope(Dispatchers.Main).launch {
                        // The view change is launched on the main dispatcher, so run returns
                        // before the image is actually set.
                        helper.tabBind.login.setImageBitmap(icon)
                    }
                }
            } catch (e: Exception) {
                // Exceptions thrown while decoding are logged and swallowed here.
                e.printStackTrace()
                LogUtils.w("更新用户头像失败", e)
            }
        }
    }
}
