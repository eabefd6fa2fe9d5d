package com.albetix.clean.base;

/**
 * Action strings for in-app events. Sender and listener must use the identical string, so editing
 * a value breaks matching with anything registered on the old one.
 */
public final class EventActions {
    public static final EventActions INSTANCE = new EventActions();
    private static String scanChildItemClickAction = "com.darkmagic.android.framework.message.event.ACTION_CLICK_SCAN_CHILD_ITEM";
    private static String autoScanCompletedAction = "com.darkmagic.android.framework.message.event.ACTION_AUTO_SCAN_COMPLETED";
    private static String recommendItemClickAction = "com.darkmagic.android.framework.message.event.ACTION_RECOMMEND_ITEM_CLICK";
    private static String resultAdLoadCompletedAction = "com.darkmagic.android.framework.message.event.ACTION_RESULT_AD_LOAD_COMPLETED";
    private static String powerBoostStartAction = "com.darkmagic.android.framework.message.event.ACTION_POWER_BOOST_START";
    private static String powerBoostNextAction = "com.darkmagic.android.framework.message.event.ACTION_POWER_BOOST_NEXT";
    private static String powerBoostExitAction = "com.darkmagic.android.framework.message.event.ACTION_POWER_BOOST_EXIT";
    private static String powerBoostPkgAction = "com.darkmagic.android.framework.message.event.ACTION_POWER_BOOST_PKG";
    private static String backAppAction = "com.darkmagic.android.framework.message.event.ACTION_BACK_APP";
    /**
     * Several values repeat "action_" after "ACTION_"; that part belongs to the string and must
     * match exactly.
     */
    private static String notificationCleanStateAction = "com.darkmagic.android.framework.message.event.ACTION_action_notification_clean_state_changed";
    private static String notificationNumAction = "com.darkmagic.android.framework.message.event.ACTION_action_notification_num_changed";
    private static String notificationAppAction = "com.darkmagic.android.framework.message.event.ACTION_action_notification_app_changed";
    private static String notificationSwitchAction = "com.darkmagic.android.framework.message.event.ACTION_action_notification_switch_changed";
    private static String recordNotificationAction = "com.darkmagic.android.framework.message.event.ACTION_action_record_notification";
    private static String remindNotificationUpdateAction = "com.darkmagic.android.framework.message.event.ACTION_action_remind_notification_update";
    private static String bigFileIgnoreRemoveAction = "com.darkmagic.android.framework.message.event.ACTION_action_big_file_ignore_remove";
    private static String bigFileDelAction = "com.darkmagic.android.framework.message.event.ACTION_action_big_file_del";
    private static String photoListChangedAction = "com.darkmagic.android.framework.message.event.ACTION_action_photo_list_changed";
    private static String similarPhotoListChangedAction = "com.darkmagic.android.framework.message.event.ACTION_action_similar_photo_list_changed";
    private static String screenshotListChangedAction = "com.darkmagic.android.framework.message.event.ACTION_action_screenshot_list_changed";

    public final String getScanChildItemClickAction() {
        return scanChildItemClickAction;
    }

    public final String getAutoScanCompletedAction() {
        return autoScanCompletedAction;
    }

    public final String getRecommendItemClickAction() {
        return recommendItemClickAction;
    }

    public final String getResultAdLoadCompletedAction() {
        return resultAdLoadCompletedAction;
    }

    public final String getPowerBoostStartAction() {
        return powerBoostStartAction;
    }

    public final String getPowerBoostNextAction() {
        return powerBoostNextAction;
    }

    public final String getPowerBoostExitAction() {
        return powerBoostExitAction;
    }

    public final String getPowerBoostPkgAction() {
        return powerBoostPkgAction;
    }

    public final String getBackAppAction() {
        return backAppAction;
    }

    public final String getNotificationCleanStateAction() {
        return notificationCleanStateAction;
    }

    public final String getNotificationNumAction() {
        return notificationNumAction;
    }

    public final String getNotificationAppAction() {
        return notificationAppAction;
    }

    public final String getNotificationSwitchAction() {
        return notificationSwitchAction;
    }

    public final String getRecordNotificationAction() {
        return recordNotificationAction;
    }

    public final String getRemindNotificationUpdateAction() {
        return remindNotificationUpdateAction;
    }

    public final String getBigFileIgnoreRemoveAction() {
        return bigFileIgnoreRemoveAction;
    }

    public final String getBigFileDelAction() {
        return bigFileDelAction;
    }

    public final String getPhotoListChangedAction() {
        return photoListChangedAction;
    }

    public final String getSimilarPhotoListChangedAction() {
        return similarPhotoListChangedAction;
    }

    public final String getScreenshotListChangedAction() {
        return screenshotListChangedAction;
    }

    /**
     * Private constructor, so INSTANCE is the only instance.
     */
    private EventActions() {
    }
}
