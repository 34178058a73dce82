/*
 * Returns the device MAC for AppApi's mac defaults, preferring eth0.
 */
package com.dorrivan.ufile.net.api

import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.FileIOUtils
import java.util.Locale

object NetUtil {
    fun getMacAddress(): String {
        return try {
            // Keeps 17 characters, the length of a colon-separated MAC, which drops any newline. A
            // short or missing value throws into the fallback.
            FileIOUtils.readFile2String("/sys/class/net/eth0/address")
                    .toUpperCase(Locale.getDefault())
                    .substring(0, 17)
        } catch (exception: Exception) {
            DeviceUtils.getMacAddress()
        }
    }
}
