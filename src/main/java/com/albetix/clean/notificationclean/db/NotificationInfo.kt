package com.albetix.clean.notificationclean.db

import android.app.PendingIntent
import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

/**
 * One notification taken out of the status bar: what the list shows for it and the intent that
 * opens it. Parcelable so that it can travel in an Intent over the message bus.
 */
class NotificationInfo() : Parcelable {
    var title: String? = null
    var content: String? = null
    var largeIcon: Bitmap? = null
    var packageName: String = ""
    var time: Long = 0
    var notificationId: Int = 0
    var contentIntent: PendingIntent? = null

    /**
     * A later notification of the same app with the same id replaces the earlier entry.
     */
    val uniqueId: String
        get() = packageName + ":" + notificationId

    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        content = parcel.readString()
        largeIcon = parcel.readParcelable(Bitmap::class.java.classLoader)
        packageName = parcel.readString() ?: ""
        time = parcel.readLong()
        notificationId = parcel.readInt()
        contentIntent = parcel.readParcelable(PendingIntent::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(content)
        parcel.writeParcelable(largeIcon, flags)
        parcel.writeString(packageName)
        parcel.writeLong(time)
        parcel.writeInt(notificationId)
        parcel.writeParcelable(contentIntent, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "NotificationInfo(packageName=" + packageName + ", notificationId=" + notificationId +
                ", title=" + title + ", content=" + content + ", time=" + time + ")"
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NotificationInfo> {
            override fun createFromParcel(parcel: Parcel): NotificationInfo {
                return NotificationInfo(parcel)
            }

            override fun newArray(size: Int): Array<NotificationInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
