package com.albetix.clean.deviceinfo

import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import com.albetix.clean.base.CleanBooster
import com.albetix.clean.base.util.DeviceInfo
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

/**
 * Battery temperature and CPU details for the cooler and the device-info screens, read from the
 * battery broadcast, /proc and /sys. Every lookup returns a fallback instead of failing.
 */
class BatteryInfo {
    // The last /proc/stat sample, so each getCpuUsage call measures the time since the previous one.
    private var lastTotal = 0L
    private var lastIdle = 0L

    /**
     * Whole degrees Celsius from the sticky battery broadcast, which reports tenths: 365 gives 36.
     * Without a broadcast this is 0.
     */
    fun getTemperature(): Int {
        val intent: Intent? = CleanBooster.context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        return (intent?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) ?: 0) / 10
    }

    /**
     * The "Hardware" line of /proc/cpuinfo, e.g. "Qualcomm Technologies, Inc MSM8998", else
     * Build.HARDWARE.
     */
    fun getCpuName(): String {
        return readCpuInfo("Hardware") ?: Build.HARDWARE
    }

    /**
     * The "model name" or "Processor" line of /proc/cpuinfo, e.g. "AArch64 Processor rev 4
     * (aarch64)", else the first supported ABI.
     */
    fun getCpuModel(): String {
        return readCpuInfo("model name") ?: readCpuInfo("Processor") ?: Build.SUPPORTED_ABIS.firstOrNull() ?: "N/A"
    }

    fun getCoreCount(): Int {
        return DeviceInfo.cpuCoreCount
    }

    /**
     * In MHz, 0 when unknown.
     */
    fun getMaxFrequency(): Long {
        return DeviceInfo.cpuMaxFreq
    }

    /**
     * In MHz, 0 when unknown. Read the same way as the maximum, from cpuinfo_min_freq in kHz.
     */
    fun getMinFrequency(): Long {
        return DeviceInfo.readCpuFreq("cpuinfo_min_freq")
    }

    /**
     * Percent of CPU time not idle since the previous call (since boot on the first call), from the
     * "cpu" line of /proc/stat. 0 when the file cannot be read.
     */
    fun getCpuUsage(): Int {
        try {
            val reader = BufferedReader(FileReader("/proc/stat"), 8192)
            val line = reader.readLine()
            reader.close()
            // "cpu user nice system idle iowait irq softirq ...": idle and iowait count as idle.
            val fields = line.trim().split("\\s+".toRegex()).drop(1).map { it.toLong() }
            val total = fields.sum()
            val idle = fields[3] + (if (fields.size > 4) fields[4] else 0L)
            val totalDelta = total - lastTotal
            val idleDelta = idle - lastIdle
            lastTotal = total
            lastIdle = idle
            if (totalDelta <= 0) {
                return 0
            }
            return ((totalDelta - idleDelta) * 100 / totalDelta).toInt()
        } catch (e: Exception) {
            return 0
        }
    }

    private fun readCpuInfo(key: String): String? {
        try {
            val reader = BufferedReader(FileReader("/proc/cpuinfo"), 8192)
            var line: String? = reader.readLine()
            while (line != null) {
                val parts = line.split(":", limit = 2)
                if (parts.size == 2 && parts[0].trim().equals(key, ignoreCase = true) && parts[1].isNotBlank()) {
                    reader.close()
                    return parts[1].trim()
                }
                line = reader.readLine()
            }
            reader.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }
}
