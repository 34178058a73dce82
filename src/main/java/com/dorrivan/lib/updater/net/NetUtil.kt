/*
 * Reads the eth0 hardware address from sysfs, upper-cased and trimmed, and returns a fixed
 * placeholder string if reading or converting throws.
 */
package com.dorrivan.lib.updater.net

import com.blankj.utilcode.util.FileIOUtils
import java.util.Locale

object NetUtil {
    /*
    * 获取mac地址
    * */
    fun getMacAddress(): String {
       return try {
           FileIOUtils.readFile2String("/sys/class/net/eth0/address").uppercase(Locale.getDefault()).trim()
       }catch (e:Exception){
           "FF:FF:FF:FF:FF"
       }

    }
}
