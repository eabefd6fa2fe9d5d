/*
 * Turns byte counts into text with 1024-based units, and timestamps into short date and time
 * strings in the device's default time zone. formatSizeParts and formatSize share the same
 * thresholds; the first returns the number and the unit separately, and the second joins them.
 */
package com.albetix.clean.base.util;

import android.annotation.SuppressLint;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DataFormatter {
    public static String[] formatSizeParts(Long size) {
        String[] parts = new String[2];
        // The "#.0" pattern always prints one fraction digit. For example, 1000 gives
        // {"1000.0","B"}, and 1536 gives 1536/1024 = 1.5, so {"1.5","KB"}.
        DecimalFormat df = new DecimalFormat("#.0");
        if (size != null) {
            // Null and 0 both give {"0","B"}, without the fraction digit.
            if (size != 0L) {
                long l = size;
                if (l < 1024L) {
                    parts[1] = "B";
                    parts[0] = df.format((double) l);
                    return parts;
                }
                if (l < 1048576L) {
                    parts[1] = "KB";
                    parts[0] = df.format(l / 1024.0);
                    return parts;
                }
                if (l < 1073741824L) {
                    parts[1] = "MB";
                    parts[0] = df.format(l / 1048576.0);
                    return parts;
                }

                // GB is the largest unit, so 5 TiB prints as 5120.0 GB.
                parts[1] = "GB";
                parts[0] = df.format(l / 1.073741824E9D);
                return parts;
            }
        }

        parts[1] = "B";
        parts[0] = "0";
        return parts;
    }

    /**
     * No space separates number and unit: 1572864 gives "1.5MB", and null or 0 gives "0B".
     */
    public static String formatSize(Long size) {
        DecimalFormat df = new DecimalFormat("#.0");
        if (size != null) {
            if (size.longValue() != 0L) {
                long l = size.longValue();
                if (l < 1024L) {
                    return df.format((double) l) + "B";
                }

                if (l < 1048576L) {
                    return df.format(l / 1024.0) + "KB";
                }

                if (l < 1073741824L) {
                    return df.format(l / 1048576.0) + "MB";
                }

                return df.format(l / 1.073741824E9D) + "GB";
            }
        }

        return "0B";
    }

    /**
     * Builds an English month abbreviation, a space, then the day and year as "dd,yyyy". The day
     * keeps a leading zero, and no space follows the comma.
     */
    public static String formatDate(long timeStamp) {
        Date date = new Date(timeStamp);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Zero-based month
        int month = calendar.get(Calendar.MONTH);
        SimpleDateFormat sdf = new SimpleDateFormat("dd,yyyy");
        String day = sdf.format(date);
        String result;
        switch (month + 1) {
            case 1:
                result = "Jan " + day;
                break;
            case 2:
                result = "Feb " + day;
                break;
            case 3:
                result = "Mar " + day;
                break;
            case 4:
                result = "Apr " + day;
                break;
            case 5:
                result = "May " + day;
                break;
            case 6:
                result = "Jun " + day;
                break;
            case 7:
                result = "Jul " + day;
                break;
            case 8:
                result = "Aug " + day;
                break;
            case 9:
                result = "Sep " + day;
                break;
            case 10:
                result = "Oct " + day;
                break;
            case 11:
                result = "Nov " + day;
                break;
            case 12:
                result = "Dec " + day;
                break;
            default:
                // Reached only if the month falls outside 1 to 12, in which case the month is left
                // out.
                result = sdf.format(date);
                break;
        }

        return result;
    }

    @SuppressLint({"SimpleDateFormat"})
    public static String formatTime(long timeStamp) {
        // Uses a 24-hour clock in the default time zone.
        return (new SimpleDateFormat("HH:mm")).format(new Date(timeStamp));
    }

    private DataFormatter() {}

    public static final DataFormatter INSTANCE = new DataFormatter();
}
