/*
 * At process start, initializes CloudManager and Aria with this Application, loads language
 * strings from the base.json asset and starts the OPCacheUtils SQL check.
 */
package com.dorrivan.ufile

import android.app.Application
import com.arialyy.aria.core.Aria
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.ufile.utils.CloudManager
import com.dorrivan.ufile.utils.OPCacheUtils

class AppApplication : Application() {
    
    override fun onCreate() {
        super.onCreate()
        CloudManager.init(this)
        LangKit.loadByAssets("base.json")
        OPCacheUtils.startSqlCheck(this)
        Aria.init(this)
    }
}
