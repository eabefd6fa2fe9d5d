/*
 * Chooses which update prompt to show and keeps that choice in currentItem. checkUpdate first
 * honours a stored mandatory apk update. Otherwise, while the network is up, it refreshes stored
 * items from remote config at most once every twelve hours, then picks one stored item at random,
 * weighted by priority. parseRemoteConfig writes parsed entries into UpdateStore by type and
 * reports whether anything changed. isCheckDue also resets the twelve-hour clock, so it must run
 * only once per check.
 */
package com.albetix.clean.home.update

import android.text.TextUtils
import com.matrix.framework.log.LogUtils
import com.matrix.framework.utils.NetworkUtils
import com.albetix.clean.base.CleanBooster
import com.albetix.clean.base.config.MainConfig
import com.albetix.clean.base.remoteconfig.RemoteConfigHelper
import org.json.JSONException
import org.json.JSONObject
import java.util.Random
import kotlin.LazyThreadSafetyMode

class UpdateHelper {
    companion object {
        val instance: UpdateHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { UpdateHelper() }
    }

    private val apkType = "update_apk"
    private val functionType = "function"
    private val marketType = "market"

    /**
     * Item chosen by the last successful checkUpdate; a check that finds nothing leaves the
     * previous value in place.
     */
    var currentItem: UpdateItem? = null
        private set

    fun checkUpdate(): Boolean {
        var hasItem = false

        // A mandatory apk update takes precedence over network state and timing, and hasItem
        // becomes true whatever getByType returns.
        if (instance.isApkUpdate()) {
            //fetch apk update info
            val apkUpdateItem = UpdateStore.companion.instance.getByType(apkType)
            instance.currentItem = apkUpdateItem
            hasItem = true
        } else if (!NetworkUtils.isNetworkAvailable(CleanBooster.context)) {
            hasItem = false
        } else {
            // Called once and kept, because isCheckDue also stamps the current time when it
            // answers true.
            val isCheckUpdate = instance.isCheckDue()
            // Snapshot taken before any refresh; it is used when no check is due or the refresh
            // saved nothing.
            val items = UpdateStore.companion.instance.allUpdates

            if (isCheckUpdate || items.isNotEmpty()) {
                // parseRemoteConfig returns false only when it saved a new or changed item, so the
                // store is read again to include it.
                if (isCheckUpdate && !instance.parseRemoteConfig()) {
                    val item = pickWeightedItem(UpdateStore.companion.instance.allUpdates)
                    if (item != null) {
                        instance.currentItem = item
                        hasItem = true
                    }
                } else if (items.isNotEmpty()) {
                    val item = pickWeightedItem(items)
                    if (item != null) {
                        instance.currentItem = item
                        hasItem = true
                    }
                }
            } else {
                hasItem = false
            }
        }

        return hasItem
    }

    /**
     * For priorities 2 and 3 the total is 5: a draw of 1 or 2 returns the first item, and 3 to 5
     * the second. Priority 0 is never chosen, an empty list gives null, and a null priority
     * throws.
     */
    private fun pickWeightedItem(items: List<UpdateItem>): UpdateItem? {
        val totalWeight: Int = items.map { it.priority!! }.sum()
        // Random.nextInt needs a positive bound
        if (totalWeight <= 0) {
            return null
        }
        val randomWeight = Random().nextInt(totalWeight) + 1

        var currentTotal = 0

        items.forEach {
            currentTotal += it.priority!!

            if (currentTotal >= randomWeight) {
                return it
            }
        }

        return null
    }

    private fun isApkUpdate(): Boolean {
        val value = UpdateStore.companion.instance.getMandatory(apkType)
        return value == 1
    }

    private fun isCheckDue(): Boolean {
        val lastCompareTime = MainConfig.Companion.instance.lastTimeCompared
        val curTime = System.currentTimeMillis()
        // Whole hours, rounded down: 11 hours 59 minutes gives 11, so the check is not yet due.
        val diffTime = (curTime - lastCompareTime) / (60 * 60 * 1000)

        if (diffTime < 12) {
            return false
        } else {
            MainConfig.Companion.instance.lastTimeCompared = curTime
            return true
        }
    }

    /**
     * Returns true when nothing was saved: blank or invalid JSON, no content array, or every entry
     * skipped or unchanged.
     */
    private fun parseRemoteConfig(): Boolean {
        val jsonStr = RemoteConfigHelper.INSTANCE.instance.getPushConfigTest()
        if (TextUtils.isEmpty(jsonStr)) {
            return true
        }

        var hasSavedItem = false
        val jsonObj = try { JSONObject(jsonStr) } catch (e: JSONException) { return true }
        val contentArray = jsonObj.optJSONArray("content")

        if (contentArray != null) {
            for (i in 0 until contentArray.length()) {
                val contentObj = contentArray.optJSONObject(i)

                if (contentObj != null) {
                    // Entries with status 0 or no status are treated as disabled.
                    val status = contentObj.optInt("status", 0)
                    if (status == 0) {
                        continue
                    }

                    val type = contentObj.optString("type")
                    if (TextUtils.isEmpty(type)) {
                        LogUtils.log("The type of config is unknown")
                        continue
                    }

                    if (apkType.contentEquals(type) || functionType.contentEquals(type) || marketType.contentEquals(type)) {
                        val updateItem = UpdateItem()
                        updateItem.type = type
                        updateItem.title = contentObj.optString("title")
                        updateItem.iconUrl = contentObj.optString("icon_url")
                        updateItem.version = contentObj.optString("version")

                        val descArray = contentObj.optJSONArray("desc")
                        // Each non-empty desc string is followed by ';', so "a" and "b" become
                        // "a;b;", which UpdateActivity splits again.
                        val descBuilder = StringBuilder()

                        (0 until (descArray?.length() ?: 0))
                                .map { descArray.optString(it) }
                                .filter { !TextUtils.isEmpty(it) }
                                .forEach { descBuilder.append(it).append(";") }

                        updateItem.desc = descBuilder.toString()

                        updateItem.btText = contentObj.optString("bt_text")
                        updateItem.btUrl = contentObj.optString("bt_url")

                        updateItem.isMandatory = contentObj.optInt("is_mandatory")
                        updateItem.priority = contentObj.optInt("priority")

                        // One item is kept per type, replaced only when none exists or isSameAs
                        // reports a difference; only then is hasSavedItem set.
                        val lastItem = UpdateStore.companion.instance.getByType(updateItem.type!!)
                        if (lastItem == null || !updateItem.isSameAs(lastItem)) {
                            UpdateStore.companion.instance.replace(updateItem)
                            hasSavedItem = true
                        }

                    } else {
                        LogUtils.log("The type of config is unknown")
                        continue
                    }
                }
            }
        }

        return !hasSavedItem
    }
}
