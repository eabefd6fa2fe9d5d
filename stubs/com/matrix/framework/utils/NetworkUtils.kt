// Stub: stands in for the framework's NetworkUtils (com.matrix.framework.utils.NetworkUtils):
// connectivity check through ConnectivityManager.
package com.matrix.framework.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.matrix.framework.log.LogUtils

object NetworkUtils {

    /**
     * True when the active network is connected and offers internet access.
     * Needs android.permission.ACCESS_NETWORK_STATE; without it this logs an error and
     * returns false.
     */
    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.applicationContext
            .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val network = cm.activeNetwork ?: return false
                val caps = cm.getNetworkCapabilities(network) ?: return false
                caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            } else {
                @Suppress("DEPRECATION")
                cm.activeNetworkInfo?.isConnected == true
            }
        } catch (e: SecurityException) {
            LogUtils.e("NetworkUtils", "ACCESS_NETWORK_STATE not granted: $e")
            false
        }
    }
}
