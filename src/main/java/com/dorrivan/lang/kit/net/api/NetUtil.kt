/*
 * Reads the eth0 hardware address by trying four sources in order and returning the first that
 * succeeds: the sysfs address file, ifconfig output, the dumpsys ethernet dump, and finally the
 * utility library's own lookup. Exceptions from each attempt are caught and logged so the next
 * source is tried.
 */
package com.dorrivan.lang.kit.net.api

import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ShellUtils
import java.util.regex.Pattern

object NetUtil {
    /**
     * 获取mac地址
     */
    fun getMacAddress(): String {
        // 尝试从文件读取 MAC 地址
        try {
            // Keeps the first 17 characters, the length of an address such as AA:BB:CC:DD:EE:FF,
            // which drops the trailing newline; a failed read or a shorter result throws and falls
            // through to the ifconfig attempt.
            val macAddress =
                FileIOUtils.readFile2String("/sys/class/net/eth0/address")
                    .uppercase().substring(0, 17)
            LogUtils.e("get-mac-1", macAddress)
            return macAddress
        } catch (e: Exception) {
            LogUtils.e("get-mac-1", "fail")
        }

        // 尝试通过 ifconfig 命令获取 MAC 地址
        try {
            val macAddress = ShellUtils.execCmd(
                "ifconfig -a eth0 | grep \"HWaddr\" | awk '{print \$5}'",
                false
            ).successMsg.trim().uppercase()
            // Empty output, or output that is not six colon-separated hex pairs, falls through to
            // the dumpsys attempt without logging.
            if (RegexUtils.isMatch("([0-9a-fA-F]{2}:){5}[0-9a-fA-F]{2}", macAddress)) {
                LogUtils.e("get-mac-2", macAddress)
                return macAddress
            }
        } catch (e: Exception) {
            LogUtils.e("get-mac-2", "fail")
        }

        // 尝试通过 shell 命令 dumpsys ethernet 获取 MAC 地址
        try {
            val content = ShellUtils.execCmd("dumpsys ethernet", false)
                .successMsg.trim()
            LogUtils.e("get-mac-3-content", content)
            val lines = content.lines()
            val macAddressPattern =
                Pattern.compile("\\b([0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2})\\b")
            for (line in lines) {
                // Only lines mentioning eth0 in any case are scanned, and the first address found
                // on such a line is returned.
                if (line.contains("eth0", ignoreCase = true)) {
                    val matcher = macAddressPattern.matcher(line)
                    if (matcher.find()) {
                        val macAddress = matcher.group(0).uppercase()
                        LogUtils.e("get-mac-3", macAddress)
                        return macAddress
                    }
                }
            }
        } catch (e: Exception) {
            LogUtils.e("get-mac-3", "fail")
        }

        // 如果所有方法都失败，使用 DeviceUtils 获取 MAC 地址
        return DeviceUtils.getMacAddress()
    }
}
