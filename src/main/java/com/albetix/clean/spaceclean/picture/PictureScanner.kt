/*
 * Lists the device's JPEG and PNG images through MediaStore, reuses hash results cached by
 * PictureDbHelper when path, size and modification time match, and computes them otherwise. It
 * then groups visually similar pictures. scan drives the sequence: it first drops cached rows
 * whose files are gone, then queryPictures collects pictures and screenshots, then
 * groupSimilarPictures builds groups sorted by size. The listener, the screenshot list and the
 * groups live in fields shared by these calls, so scan sets the listener before the other steps
 * report through it. Newly hashed pictures in the screenshots folder go only to the screenshot
 * list, never to the cache or the grouping.
 */
package com.albetix.clean.spaceclean.picture

import android.content.Context
import android.database.Cursor
import android.provider.MediaStore
import com.matrix.framework.log.LogUtils
import com.albetix.clean.spaceclean.picture.db.PictureDbHelper
import java.io.File

/**
 * Holds the results of the latest scan in its fields, and each scan replaces them, so callers
 * sharing the companion instance see whichever scan ran last.
 */
class PictureScanner {
    /**
     * scan and its helpers call these methods directly, so they run on the thread that called
     * scan.
     */
    interface PictureScanListener {
        fun onPictureAdded(picture: Picture?)
        fun onSimilarGroupsUpdated(similarGroups: ArrayList<SimilarPictureGroup>?)
        fun onScanCompleted(
            similarGroups: ArrayList<SimilarPictureGroup>?,
            screenshots: ArrayList<Picture>?
        )

        fun onScreenshotsFound(screenshots: ArrayList<Picture>?)
    }

    /**
     * Stays null until a query returns a cursor, and it is replaced by a new list on each such
     * query. If the query returns no cursor, the previous scan's list, or null, is what gets
     * reported.
     */
    private var screenshots: ArrayList<Picture>? = null
    private var listener: PictureScanListener? = null
    private var simGroups: ArrayList<SimilarPictureGroup>? = null

    /**
     * Listener order is onPictureAdded for each newly hashed picture, then onScreenshotsFound,
     * onSimilarGroupsUpdated and onScanCompleted. With no pictures onScanCompleted gets no groups
     * and the screenshots found.
     */
    fun scan(context: Context, listener: PictureScanListener) {
        this.listener = listener
        removeDeletedPictures()
        val pictures = queryPictures(context)
        // pictures is null only when the query returned no cursor. It is empty when no row yielded
        // a usable picture.
        if (pictures != null && pictures.size >= 1) {
            groupSimilarPictures(pictures)
            listener.onScanCompleted(simGroups, screenshots)
        } else {
            LogUtils.log("PicHelper", "Not found pic")
            listener.onScanCompleted(ArrayList(), screenshots)
        }
    }

    private fun contains(position: Int, skipIndex: HashSet<Int>): Boolean {
        return skipIndex.contains(position)
    }

    /**
     * Greedy single pass: each ungrouped picture in turn is the seed and is compared only with
     * later ungrouped pictures. Matches are checked against the seed, not against each other. For
     * A, B, C where A~B and B~C but not A~C, A takes B, B is then skipped, and C is left
     * ungrouped. An empty list returns null without notifying the listener.
     */
    fun groupSimilarPictures(pictureList: ArrayList<Picture>): ArrayList<SimilarPictureGroup>? {
        if (pictureList.size < 1) {
            return null
        }
        // A new list each time, so a list handed to listeners earlier is left as it was.
        simGroups = ArrayList()
        val size = pictureList.size
        val skipIndex = HashSet<Int>()

        for (i in 0 until size) {
            // already grouped with an earlier picture
            if (contains(i, skipIndex)) {
                continue
            }
            // find similar pic
            val src = pictureList[i]
            val sims = HashSet<Picture>()
            for (j in i + 1 until size) {
                if (contains(j, skipIndex)) {
                    continue
                }
                val similar =
                    SimilarPictureUtils.companion.utils.isSimilar(src.grayArray, pictureList[j].grayArray)
                if (similar) {
                    // src is added on every match, but the set keeps a single copy, so a size
                    // above one means at least one match.
                    sims.add(src)
                    sims.add(pictureList[j])
                    // Only j needs marking, because the outer loop never returns to an index it
                    // has passed.
                    skipIndex.add(j)
                    continue
                }
            }

            if (sims.size > 1) {
                val group = SimilarPictureGroup()
                val simList = ArrayList<Picture>()
                simList.addAll(sims)
                simList.sortWith(SizeDescComparator)
                group.pictures = simList
                simGroups?.add(group)
            }
        }
        // The listener is null if this is called before any scan.
        if (listener != null) {
            listener!!.onSimilarGroupsUpdated(simGroups)
        }
        return simGroups
    }

    /**
     * Removes cached rows whose file no longer exists, so such rows are neither reused nor
     * returned later.
     */
    private fun removeDeletedPictures() {
        val allPics = PictureDbHelper.instance.loadAllPictures()
        val removeLst = ArrayList<Picture>()
        for (pic in allPics) {
            if (File(pic.filePath).exists() == false) {
                removeLst.add(pic)
            }
        }
        for (pic in removeLst) {
            PictureDbHelper.instance.deletePicture(pic)
        }
    }

    /**
     * Rows come back in ascending modification time. A row with a matching cache entry is reused.
     * Otherwise the image is decoded, scaled, hashed and scored, then cached or filed as a
     * screenshot.
     */
    private fun queryPictures(context: Context): ArrayList<Picture>? {
        val cr = context.contentResolver
        var cursor: Cursor? = null
        var picLst = ArrayList<Picture>()
        try {
            cursor = cr.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null,
                "mime_type=? or mime_type=?",
                arrayOf("image/jpeg", "image/png"),
                MediaStore.Images.Media.DATE_MODIFIED
            )
            // Returning here skips both the screenshot reset and onScreenshotsFound.
            if (cursor == null) {
                return null
            }
            screenshots = ArrayList()
            while (cursor.moveToNext()) {
                // A row that throws is skipped, so the rows after it are still scanned.
                try {
                    val path =
                        cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA))
                    val size = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE))
                    val dateModify =
                        cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED))

                    val file = File(path)

                    if (!file.exists()) {
                        continue
                    }
                    // A null size or date column makes toLong throw, which drops only this row. A
                    // file whose size or date changed misses the cache and is hashed again.
                    var pic = PictureDbHelper.instance.findPicture(path, size.toLong(), dateModify.toLong())
                    if (pic != null) {
                        picLst.add(pic)
                    } else {
                        var bitmap = SimilarPictureUtils.companion.utils.decodeSampledBitmap(path)
                        bitmap = SimilarPictureUtils.companion.utils.scaleBitmap(bitmap)
                        // An image that cannot be decoded is skipped.
                        if (bitmap == null) continue
                        val gray = SimilarPictureUtils.companion.utils.computeHash(bitmap)
                        val definition = SimilarPictureUtils.companion.utils.computeEdgeEnergy(bitmap)
                        // The bitmap is recycled only after both the hash and the edge score have
                        // read it.
                        bitmap.recycle()

                        val parent = file.parentFile
                        val folderName = parent.name
                        // Only the direct parent folder's name is compared, and the match is
                        // case-sensitive. For example, .../DCIM/Screenshots/a.png matches, but
                        // .../screenshots/a.png does not.
                        val isScreenshots = folderName.contentEquals(screenshotsFolder)
                        pic =
                            Picture(path, size.toLong(), dateModify.toLong(), gray, definition, false, isScreenshots, false)
                        if (isScreenshots) {
                            screenshots?.add(pic)
                        } else {
                            PictureDbHelper.instance.insertPicture(pic)
                            picLst.add(pic)
                            if (listener != null) {
                                listener!!.onPictureAdded(pic)
                            }
                        }
                    }
                } catch (e: Exception) {
                    LogUtils.log("PicHelper", "Skipped a picture: " + e)
                }
            }
            if (null != cursor) {
                cursor.close()
            }
        } catch (e: Exception) {
            cursor?.close()
        } finally {
            cursor?.close()
        }
        // Also runs when the query or the cursor threw, reporting whatever screenshots were
        // collected.
        if (listener != null) {
            listener!!.onScreenshotsFound(screenshots)
        }
        return picLst
    }

    // Orders pictures by size, largest first.
    private object SizeDescComparator : Comparator<Picture> {
        override fun compare(a: Picture, b: Picture): Int {
            return compareBySize(a, b)
        }

        /**
         * The arguments are reversed to sort in descending order. For sizes 10 and 20, compare(10,
         * 20) returns 1, so the 20 comes first.
         */
        fun compareBySize(a: Picture, b: Picture): Int {
            return b.size.compareTo(a.size)
        }
    }

    companion object {
        /**
         * This single shared instance is what makes the fields above carry over between scans.
         */
        val instance: PictureScanner = PictureScanner()

        // config
        var screenshotsFolder = "Screenshots"
    }
}
