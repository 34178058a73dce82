/*
 * Builds per-user paths under /data using the current user id. It creates the base directory when
 * needed, and the wallpaper and app-lock paths are subpaths of it.
 */
package com.dorrivan.ufile.utils

import android.os.UserHandle
import com.blankj.utilcode.util.FileUtils
import java.io.File

object PathKit {
    fun getUserPath(): String {
        val incremental = "/data/incremental/${UserHandle.myUserId()}"
        val anr = "/data/anr/${UserHandle.myUserId()}"
        // Falls back to the anr directory when the incremental one can't be used
        return if (FileUtils.createOrExistsDir(incremental)) {
            incremental
        } else{
            // The result of this create call is ignored, and the anr path is returned whether or
            // not it exists.
            FileUtils.createOrExistsDir(anr)
            anr
        }
    }

    /**
     * Each call runs getUserPath again and may create the base directory. The "wallpaper" child
     * itself is never created here.
     */
    fun getGetWallpaperPath(): String {
        return getUserPath() + File.separator + "wallpaper"
    }

    fun getGetAppLockPath(): String {
        return getUserPath() + File.separator + "selectAppInfo"
    }
}
