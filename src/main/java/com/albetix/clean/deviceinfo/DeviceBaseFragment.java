package com.albetix.clean.deviceinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import kotlin.jvm.internal.Intrinsics;

import com.space.clean.R;

import java.util.HashMap;

/**
 * Keeps the latest battery-changed intent. The getters below read from it and throw
 * UninitializedPropertyAccessException if it was never set.
 */
public class DeviceBaseFragment  extends Fragment {
    private final DeviceBaseFragment.BatteryBroadcastReceiver batteryReceiver = new DeviceBaseFragment.BatteryBroadcastReceiver();
    private final IntentFilter batteryFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
    public Intent batteryIntent;
    private HashMap cache;

    public final void setBatteryIntent(Intent intent) {
        Intrinsics.checkParameterIsNotNull(intent, "<set-?>");
        this.batteryIntent = intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = this.getActivity();
        Intrinsics.checkExpressionValueIsNotNull(activity, "activity");
        // The battery broadcast is sticky, so the current state is returned right away.
        Intent intent = activity.getApplicationContext().registerReceiver((BroadcastReceiver)this.batteryReceiver, this.batteryFilter);
        // Throws if no sticky battery intent is returned.
        Intrinsics.checkExpressionValueIsNotNull(intent, "activity.applicationCont…oadcastReceiver, ifilter)");
        this.batteryIntent = intent;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FragmentActivity activity = this.getActivity();
        Intrinsics.checkExpressionValueIsNotNull(activity, "activity");
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // relies on the registration made in onCreate().
        activity.getApplicationContext().unregisterReceiver((BroadcastReceiver)this.batteryReceiver);
    }

    public final int getBatteryLevel() {
        Intent intent = this.batteryIntent;
        if (intent == null) {
            Intrinsics.throwUninitializedPropertyAccessException("batteryIntent");
        }

        // The raw level extra is returned, or 0 if the extra is absent.
        return intent.getIntExtra("level", 0);
    }

    public final int getBatteryVoltage() {
        Intent intent = this.batteryIntent;
        if (intent == null) {
            Intrinsics.throwUninitializedPropertyAccessException("batteryIntent");
        }

        // BatteryManager reports voltage in millivolts. Returns 0 if the extra is absent.
        return intent.getIntExtra("voltage", 0);
    }

    public final double getBatteryTemperature() {
        Intent intent = this.batteryIntent;
        if (intent == null) {
            Intrinsics.throwUninitializedPropertyAccessException("batteryIntent");
        }

        // Returned unscaled. BatteryManager reports tenths of a degree Celsius, so 312 means 31.2
        // °C.
        return (double)intent.getIntExtra("temperature", 0);
    }

    public final String getBatteryTechnology() {
        Intent intent = this.batteryIntent;
        if (intent == null) {
            Intrinsics.throwUninitializedPropertyAccessException("batteryIntent");
        }

        String technology = intent.getStringExtra("technology");
        // An intent that carries no technology string yields "N/A".
        return technology != null ? technology : "N/A";
    }

    public final String getPluggedText(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intent intent = this.batteryIntent;
        if (intent == null) {
            Intrinsics.throwUninitializedPropertyAccessException("batteryIntent");
        }

        String text;
        // Only 1 (AC) and 2 (USB) get text. 0 for unplugged, 4 for wireless and any other value
        // all yield "N/A".
        switch(intent.getIntExtra("plugged", 0)) {
            case 1:
                text = context.getString(R.string.plugged_ac);
                Intrinsics.checkExpressionValueIsNotNull(text, "context.getString(R.string.plugged_ac)");
            break;
            case 2:
                text = context.getString(R.string.plugged_usb);
                Intrinsics.checkExpressionValueIsNotNull(text, "context.getString(R.string.plugged_usb)");
            break;
            default:
                text = "N/A";
        }

        return text;
    }

    public final String getStatusText(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intent intent = this.batteryIntent;
        if (intent == null) {
            Intrinsics.throwUninitializedPropertyAccessException("batteryIntent");
        }

        String text;
        // 1 to 5 follow the BatteryManager status constants. 0, which is also the value when the
        // extra is missing, yields "N/A".
        switch(intent.getIntExtra("status", 0)) {
            case 1:
                text = context.getString(R.string.unknown);
                Intrinsics.checkExpressionValueIsNotNull(text, "context.getString(R.string.unknown)");
            break;
            case 2:
                text = context.getString(R.string.charging);
                Intrinsics.checkExpressionValueIsNotNull(text, "context.getString(R.string.charging)");
            break;
            case 3:
                text = context.getString(R.string.discharging);
                Intrinsics.checkExpressionValueIsNotNull(text, "context.getString(R.string.discharging)");
            break;
            case 4:
                text = context.getString(R.string.not_charging);
                Intrinsics.checkExpressionValueIsNotNull(text, "context.getString(R.string.not_charging)");
            break;
            case 5:
                text = context.getString(R.string.full);
                Intrinsics.checkExpressionValueIsNotNull(text, "context.getString(R.string.full)");
            break;
            default:
                text = "N/A";
        }

        return text;
    }

    public final String getHealthText(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intent intent = this.batteryIntent;
        if (intent == null) {
            Intrinsics.throwUninitializedPropertyAccessException("batteryIntent");
        }

        String text;
        // 1 to 6 follow the BatteryManager health constants. 7 (cold) and any other value yield
        // "N/A".
        switch(intent.getIntExtra("health", 0)) {
            case 1:
                text = context.getString(R.string.unknown);
                Intrinsics.checkExpressionValueIsNotNull(text, "context.getString(R.string.unknown)");
            break;
            case 2:
                text = context.getString(R.string.good);
                Intrinsics.checkExpressionValueIsNotNull(text, "context.getString(R.string.good)");
            break;
            case 3:
                text = context.getString(R.string.overheat);
                Intrinsics.checkExpressionValueIsNotNull(text, "context.getString(R.string.overheat)");
            break;
            case 4:
                text = context.getString(R.string.dead);
                Intrinsics.checkExpressionValueIsNotNull(text, "context.getString(R.string.dead)");
            break;
            case 5:
                text = context.getString(R.string.voltage);
                Intrinsics.checkExpressionValueIsNotNull(text, "context.getString(R.string.voltage)");
            break;
            case 6:
                text = context.getString(R.string.unspecified_failure);
                Intrinsics.checkExpressionValueIsNotNull(text, "context.getString(R.string.unspecified_failure)");
            break;
            default:
                text = "N/A";
        }

        return text;
    }

    public void clearCache() {
        // Does nothing while cache is null.
        if (this.cache != null) {
            this.cache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCache();
    }

    public final class BatteryBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Intrinsics.throwNpe();
            }

            // Only battery-changed broadcasts replace the stored intent. A broadcast with a null
            // action would throw here.
            if (intent.getAction().equals("android.intent.action.BATTERY_CHANGED")) {
                DeviceBaseFragment.this.setBatteryIntent(intent);
            }

        }
    }
}
