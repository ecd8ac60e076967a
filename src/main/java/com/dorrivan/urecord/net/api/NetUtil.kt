/*
 * Gives the device MAC, preferring the eth0 address in upper case.
 */
package com.dorrivan.urecord.net.api

import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.FileIOUtils
import java.util.Locale

object NetUtil {

    fun getMacAddress(): String =
        try {
            // Seventeen characters fit the form AA:BB:CC:DD:EE:FF and drop the trailing newline;
            // any exception falls back to DeviceUtils.
            FileIOUtils.readFile2String("/sys/class/net/eth0/address").uppercase(Locale.getDefault()).substring(0, 17)
        } catch (e: Exception) {
            DeviceUtils.getMacAddress()
        }
}
