/*
 * Reads two device facts: the display's real pixel size, taken from an activity's window manager
 * and formatted as width x height, and the battery capacity reported by the hidden PowerProfile
 * class, which it reaches by reflection.
 */
package com.albetix.clean.deviceinfo

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Point
import com.albetix.clean.base.CleanBooster

class DeviceInfo {
    fun getScreenResolution(activity: Activity): String {
        val outSize = Point()
        val wm = activity.windowManager
        wm.defaultDisplay.getRealSize(outSize)
        val width = outSize.x
        val height = outSize.y
        // A 1080 by 2340 display yields "1080x2340", and any dimension of zero or less yields
        // "N/A".
        return if (width > 0 && height > 0) {
            "" + width + "x" + height
        } else {
            "N/A"
        }
    }

    @SuppressLint("PrivateApi")
    @Throws(ClassNotFoundException::class, NoSuchMethodException::class)
    fun getBatteryCapacity(): Double {
        // Failures to find the class or its constructor reach the caller as the declared
        // exceptions, because only the steps after this point are caught.
        val powerProfileClass: Class<*> = Class.forName("com.android.internal.os.PowerProfile")
        val constructor = powerProfileClass
                .getConstructor(Context::class.java)
        // Stays 0.0 if creating the profile or invoking the getter throws.
        var batteryCapacity = 0.0
        try {
            val profile = constructor
                    .newInstance(CleanBooster.context)

            val method = powerProfileClass
                    .getDeclaredMethod("getBatteryCapacity")
            batteryCapacity = method.invoke(profile) as Double
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return batteryCapacity
    }

}
