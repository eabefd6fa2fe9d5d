/*
 * Holds the action strings for the app's event messages, one per event, such as a scan-item click,
 * a power-boost step, a notification-clean change, a big-file deletion or a photo list change,
 * each with a static getter. Every string shares one prefix followed by ACTION_ and an event
 * suffix, so code testing for an event has to match the full text exactly. The fields are public
 * and not final, so reassigning one at run time changes what every later getter call returns.
 */
package com.albetix.clean.base;

public final class EventActions {
    public static final EventActions INSTANCE = new EventActions();
    /**
     * Changing any of these values changes what every later caller of its getter sees, but code
     * that already stored the old text keeps it.
     */
    public static String scanChildItemClickAction = "com.darkmagic.android.framework.message.event.ACTION_CLICK_SCAN_CHILD_ITEM";
    public static String autoScanCompletedAction = "com.darkmagic.android.framework.message.event.ACTION_AUTO_SCAN_COMPLETED";
    public static String recommendItemClickAction = "com.darkmagic.android.framework.message.event.ACTION_RECOMMEND_ITEM_CLICK";
    public static String resultAdLoadCompletedAction = "com.darkmagic.android.framework.message.event.ACTION_RESULT_AD_LOAD_COMPLETED";
    /**
     * Start, next, exit and pkg are four separate strings, so each power-boost event is sent and
     * matched on its own.
     */
    public static String powerBoostStartAction = "com.darkmagic.android.framework.message.event.ACTION_POWER_BOOST_START";
    public static String powerBoostNextAction = "com.darkmagic.android.framework.message.event.ACTION_POWER_BOOST_NEXT";
    public static String powerBoostExitAction = "com.darkmagic.android.framework.message.event.ACTION_POWER_BOOST_EXIT";
    public static String powerBoostPkgAction = "com.darkmagic.android.framework.message.event.ACTION_POWER_BOOST_PKG";
    public static String backAppAction = "com.darkmagic.android.framework.message.event.ACTION_BACK_APP";
    /**
     * From here on, the suffixes repeat the word after ACTION_, as in ACTION_action_, and that
     * doubled form is part of the value that must be matched.
     */
    public static String notificationCleanStateAction = "com.darkmagic.android.framework.message.event.ACTION_action_notification_clean_state_changed";
    public static String notificationNumAction = "com.darkmagic.android.framework.message.event.ACTION_action_notification_num_changed";
    public static String notificationAppAction = "com.darkmagic.android.framework.message.event.ACTION_action_notification_app_changed";
    public static String notificationSwitchAction = "com.darkmagic.android.framework.message.event.ACTION_action_notification_switch_changed";
    public static String recordNotificationAction = "com.darkmagic.android.framework.message.event.ACTION_action_record_notification";
    public static String remindNotificationUpdateAction = "com.darkmagic.android.framework.message.event.ACTION_action_remind_notification_update";
    public static String bigFileIgnoreRemoveAction = "com.darkmagic.android.framework.message.event.ACTION_action_big_file_ignore_remove";
    public static String bigFileDelAction = "com.darkmagic.android.framework.message.event.ACTION_action_big_file_del";
    public static String photoListChangedAction = "com.darkmagic.android.framework.message.event.ACTION_action_photo_list_changed";
    public static String similarPhotoListChangedAction = "com.darkmagic.android.framework.message.event.ACTION_action_similar_photo_list_changed";
    public static String screenshotListChangedAction = "com.darkmagic.android.framework.message.event.ACTION_action_screenshot_list_changed";

    /**
     * The static getters read the fields directly, so INSTANCE is not needed to reach them.
     */
    public static String getScanChildItemClickAction() {
        return scanChildItemClickAction;
    }

    public static String getAutoScanCompletedAction() {
        return autoScanCompletedAction;
    }

    public static String getRecommendItemClickAction() {
        return recommendItemClickAction;
    }

    public static String getResultAdLoadCompletedAction() {
        return resultAdLoadCompletedAction;
    }

    public static String getPowerBoostStartAction() {
        return powerBoostStartAction;
    }

    public static String getPowerBoostNextAction() {
        return powerBoostNextAction;
    }

    public static String getPowerBoostExitAction() {
        return powerBoostExitAction;
    }

    public static String getPowerBoostPkgAction() {
        return powerBoostPkgAction;
    }

    public static String getBackAppAction() {
        return backAppAction;
    }

    public static String getNotificationCleanStateAction() {
        return notificationCleanStateAction;
    }

    public static String getNotificationNumAction() {
        return notificationNumAction;
    }

    public static String getNotificationAppAction() {
        return notificationAppAction;
    }

    public static String getNotificationSwitchAction() {
        return notificationSwitchAction;
    }

    public static String getRecordNotificationAction() {
        return recordNotificationAction;
    }

    public static String getRemindNotificationUpdateAction() {
        return remindNotificationUpdateAction;
    }

    public static String getBigFileIgnoreRemoveAction() {
        return bigFileIgnoreRemoveAction;
    }

    public static String getBigFileDelAction() {
        return bigFileDelAction;
    }

    public static String getPhotoListChangedAction() {
        return photoListChangedAction;
    }

    public static String getSimilarPhotoListChangedAction() {
        return similarPhotoListChangedAction;
    }

    public static String getScreenshotListChangedAction() {
        return screenshotListChangedAction;
    }

    /**
     * The private constructor makes INSTANCE the only instance.
     */
    private EventActions() {
    }
}
