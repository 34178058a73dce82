/*
 * Serves as the MD5-check callback after an automatic update check: a passing check installs at
 * once or shows the install prompt, depending on skipInstallTip, while a failing check opens the
 * app-info screen with both skip flags.
 */
package com.dorrivan.lib.updater

import com.dorrivan.lib.updater.net.model.AppInfo

/**
 * 自动检查更新后 MD5 校验结果的处理
 */
internal class AutoCheckUpdateOnSuccess(
    private val skipInstallTip: Boolean,
    private val data: AppInfo,
    private val skipProgress: Boolean
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (success) {
            if (skipInstallTip)
                data.install()
            else
                UpdaterKit.showStartInstall(data)
            return
        }
        UpdaterKit.showAppInfo(data, skipProgress, skipInstallTip)
    }
}
