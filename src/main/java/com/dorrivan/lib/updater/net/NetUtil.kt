/*
 * Reads the eth0 hardware address from sysfs, uppercased and trimmed. Any exception while reading
 * yields the fixed fallback string instead.
 */
package com.dorrivan.lib.updater.net

import com.blankj.utilcode.util.FileIOUtils
import java.util.Locale

object NetUtil {

    fun getMacAddress(): String {
        var macSerial: String
        try {
            macSerial = FileIOUtils.readFile2String("/sys/class/net/eth0/address").uppercase(Locale.getDefault()).trim()
        } catch (e: Exception) {
            macSerial = "FF:FF:FF:FF:FF"
        }
        return macSerial
    }
}
