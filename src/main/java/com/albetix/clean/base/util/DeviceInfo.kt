/*
 * Reports device facts for other code: unit conversions, storage and memory sizes, screen and
 * build details, CPU core count and frequency, and a GMT date string. It is a stateless object,
 * and each property is recomputed on every read. Values come from the framework, StatFs, files
 * under /proc, /sys and /system, or a shell command run through ShellRunner. Most failures are
 * turned into fixed values such as 0, -1, 1 or false rather than thrown. windowManager, and so
 * screenResolution, depends on CleanBooster.context being available.
 */
package com.albetix.clean.base.util

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import com.albetix.clean.base.CleanBooster
import com.albetix.clean.base.shell.ShellRunner
import java.io.BufferedReader
import java.io.File
import java.io.FileFilter
import java.io.FileReader
import java.io.IOException
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern

object DeviceInfo {

    fun dpToPx(context: Context, dp: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncation rounds to the nearest pixel: 10dp at density 2.75 is 27.5,
        // plus 0.5 gives 28.
        return (dp * scale + 0.5f).toInt()
    }

    fun spToPx(context: Context, sp: Float): Float {
        val scale = context.resources.displayMetrics.scaledDensity
        // The result stays a Float, so the 0.5 is kept rather than rounded away: 14sp at
        // scaledDensity 3.0 returns 42.5.
        return sp * scale + 0.5f
    }

    fun getDataSpace(totalSpace: Boolean): Long {
        val path = Environment.getDataDirectory()
        val statFs = StatFs(path.path)
        val blockSize = statFs.blockSizeLong
        var size: Long
        // Gives bytes of the data partition: all blocks for true, or the blocks available to apps
        // for false. For example, 1,000,000 blocks of 4096 bytes is 4,096,000,000.
        if (totalSpace) {
            size = statFs.blockCountLong * blockSize
        } else {
            size = statFs.availableBlocksLong * blockSize
        }
        return size
    }

    fun getTotalMemory(): Long {
        var totalMemory: Long = 0
        try {
            val reader = FileReader("/proc/meminfo")
            val bufferedReader = BufferedReader(reader, 8192)
            // Only the first line is read, which in /proc/meminfo is MemTotal, such as "MemTotal:
            // 3891234 kB". Split on whitespace, index 1 is 3891234 kB, and times 1024 gives bytes.
            val line = bufferedReader.readLine()
            val array = line.split("\\s+".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (i in array.indices) {
                Log.i(line, array[i] + "\t")
            }
            totalMemory = array[1].toInt().toLong() * 1024
            bufferedReader.close()
        } catch (e: IOException) {
            // Only IOException is caught; on it the result stays 0.
            e.printStackTrace()
        }

        return totalMemory
    }

    fun getAvailableMemory(context: Context): Long {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mi = ActivityManager.MemoryInfo()
        am.getMemoryInfo(mi)
        // availMem is the system's count of available memory in bytes.
        return mi.availMem
    }


    val isSdCardMounted: Boolean
        get() = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()

    val sdCardTotalSize: Long
        get() {
            // -1 means no mounted external storage, which callers can tell apart from a real size
            // of 0 bytes.
            var total: Long = -1
            if (isSdCardMounted) {
                val path = Environment.getExternalStorageDirectory()
                val stat = StatFs(path.path)
                val blockSize = stat.blockSize.toLong()
                val totalBlocks = stat.blockCount.toLong()
                total = totalBlocks * blockSize
            }
            return total
        }

    val sdCardAvailableSize: Long
        get() {
            var availableSize = -1L
            if (!isSdCardMounted) {
                return availableSize
            }
            val path = Environment.getExternalStorageDirectory()
            val stat = StatFs(path.path)
            val availableBlocks = stat.availableBlocksLong
            val size = stat.blockSizeLong
            availableSize = availableBlocks * size
            return availableSize
        }

    fun getStatusBarHeight(context: Context): Int {
        var result = 0
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the framework has no such dimen, so the height falls back
        // to 0.
        if (resourceId > 0) {
            result = context.resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    fun isMiuiDevice(): Boolean {
        // From API 25 on, the answer is false without reading any file. Below that, each line of
        // build.prop is lowercased and searched for the MIUI version property key, and a read
        // error also gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            return false
        } else {
            try {
                val file = File("/system/build.prop")
                val reader = BufferedReader(FileReader(file))
                var line: String? = reader.readLine()
                while (line != null) {
                    line = line.lowercase(Locale.getDefault())
                    if (line.contains("ro.miui.ui.version.name")) {
                        reader.close()
                        return true
                    }
                    line = reader.readLine()
                }
                reader.close()
                return false
            } catch (e: IOException) {
                e.printStackTrace()
                return false
            }

        }
    }

    val windowManager: WindowManager
        get() {
            val wm: WindowManager
            // The service is looked up again from the application context on every read of this
            // property.
            synchronized(DeviceInfo::class) {
                wm = CleanBooster.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            }
            return wm
        }

    val model: String
        get() = Build.MODEL

    val manufacturer: String
        get() = Build.MANUFACTURER

    val screenResolution: String
        get() {
            val outMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(outMetrics)
            val widthPixels = outMetrics.widthPixels
            val heightPixels = outMetrics.heightPixels
            // The shorter side always comes first, whatever the orientation: a landscape 2340x1080
            // display reports "1080x2340".
            return if (heightPixels > widthPixels) "" + widthPixels + "x" + heightPixels else "" + heightPixels + "x" + widthPixels
        }

    val osVersion: String
        get() = Build.VERSION.RELEASE


    val cpuCoreCount: Int
        get() {
            var cpuCoresCount = 1
            try {
                val cpuDir = File("/sys/devices/system/cpu/")
                // Only names made of cpu followed by exactly one digit match, so cpu0 and cpu7
                // count while cpufreq and cpuidle do not.
                val cpuFilter = FileFilter { `pathname` ->
                    val regex = "cpu[0-9]"
                    Pattern.matches(regex, `pathname`.name)
                }
                // listFiles returns null if the directory can't be read; the resulting exception
                // is caught and the count stays 1.
                cpuCoresCount = cpuDir.listFiles(cpuFilter).size
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return cpuCoresCount
        }

    val cpuMaxFreq: Long
        get() = readCpuFreq("cpuinfo_max_freq")

    /**
     * A cpu0 cpufreq value such as cpuinfo_max_freq or cpuinfo_min_freq, in MHz; 0 when unknown.
     */
    fun readCpuFreq(fileName: String): Long {
        var value = ShellRunner.runShell("/system/bin/cat /sys/devices/system/cpu/cpu0/cpufreq/" + fileName)
        if (value == null || value!!.size == 0) {
            value = ShellRunner.runShell("/system/bin/cat /sys/devices/system/cpu/cpu0/cpufreq/" + fileName)
        }
        if (value != null && value!!.size > 0) {
            // Only the first entry of the shell result is parsed.
            val freqString = value!![0]
            if (freqString == null || freqString.isEmpty()) {
                return 0
            }
            try {
                // The trim drops whitespace and control characters. The sysfs value is in kHz, so
                // "1804800" becomes 1804 MHz, and a non-numeric value falls through to 0.
                return freqString.trim { it <= ' ' }.toLong() / 1000
            } catch (ex: Exception) {
            }

        }

        return 0
    }

    val currentDateTime: String
        get() {
            val calendar = Calendar.getInstance()
            // Fields are read in GMT+0, so the date can differ from the local date near midnight.
            val timeZone = TimeZone.getTimeZone("GMT+0")
            calendar.setTimeZone(timeZone)

            // Calendar.MONTH is zero-based, hence the +1. Fields are not zero-padded, so month 3
            // and day 5 appear as 3 and 5.
            return calendar.get(Calendar.YEAR).toString() + ":" + (calendar.get(Calendar.MONTH) + 1).toString() + ":" + calendar.get(
                Calendar.DAY_OF_MONTH).toString() + "}"
        }


}
