/*
 * Keeps the latest battery status broadcast for a fragment and turns its extras into numbers and
 * display strings. onCreate registers an inner receiver on the application context and stores the
 * sticky ACTION_BATTERY_CHANGED intent it returns. The receiver then replaces batteryIntent on
 * each later broadcast, and onDestroy unregisters it. Each getter reads the intent stored at the
 * moment of the call, so values are only as fresh as the last broadcast, and a getter called
 * before onCreate throws because batteryIntent is still unset.
 */
package com.albetix.clean.deviceinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import kotlin.jvm.internal.Intrinsics;

import com.space.clean.R;

import java.util.HashMap;

public class DeviceBaseFragment  extends Fragment {
    /**
     * One receiver per fragment instance; the same object must be passed to both register and
     * unregister.
     */
    private final DeviceBaseFragment.BatteryBroadcastReceiver batteryReceiver = new DeviceBaseFragment.BatteryBroadcastReceiver();
    private final IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    /**
     * Holds the last battery broadcast. onCreate and the receiver write it, and every getter reads
     * it.
     */
    public Intent batteryIntent;
    private HashMap cache;

    public final void setBatteryIntent(Intent intent) {
        Intrinsics.checkParameterIsNotNull(intent, "<set-?>");
        this.batteryIntent = intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration goes through the application context, and onDestroy unregisters through
        // that same context, so the two calls match.
        FragmentActivity activity = this.getActivity();
        Intrinsics.checkExpressionValueIsNotNull(activity, "activity");
        // The battery broadcast is sticky, so the current state is returned right away.
        Intent intent = activity.getApplicationContext().registerReceiver(this.batteryReceiver, this.batteryFilter);
        // The check throws if registerReceiver returned null, which happens when no sticky
        // broadcast is available.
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
        activity.getApplicationContext().unregisterReceiver(this.batteryReceiver);
    }

    public final int getBatteryLevel() {
        Intent intent = this.batteryIntent;
        if (intent == null) {
            Intrinsics.throwUninitializedPropertyAccessException("batteryIntent");
        }

        // Returns the raw EXTRA_LEVEL value, not divided by EXTRA_SCALE, and 0 when the extra is
        // absent.
        return intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
    }

    public final int getBatteryVoltage() {
        Intent intent = this.batteryIntent;
        if (intent == null) {
            Intrinsics.throwUninitializedPropertyAccessException("batteryIntent");
        }

        // Returns the voltage in millivolts as the broadcast reports it, and 0 when it is absent.
        return intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
    }

    public final double getBatteryTemperature() {
        Intent intent = this.batteryIntent;
        if (intent == null) {
            Intrinsics.throwUninitializedPropertyAccessException("batteryIntent");
        }

        // The temperature stays in the broadcast's tenths of a degree Celsius, so 315 is returned
        // as 315.0, not 31.5.
        return intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
    }

    public final String getBatteryTechnology() {
        Intent intent = this.batteryIntent;
        if (intent == null) {
            Intrinsics.throwUninitializedPropertyAccessException("batteryIntent");
        }

        String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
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
        // Only AC and USB have strings. Unplugged (0), wireless or any other value falls through
        // to N/A.
        switch(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                text = context.getString(R.string.plugged_ac);
                Intrinsics.checkExpressionValueIsNotNull(text, "context.getString(R.string.plugged_ac)");
            break;
            case BatteryManager.BATTERY_PLUGGED_USB:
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
        // A missing extra defaults to 0, which matches none of the status constants (unknown is
        // 1), so it reads N/A rather than the unknown string.
        switch(intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0)) {
            case BatteryManager.BATTERY_STATUS_UNKNOWN:
                text = context.getString(R.string.unknown);
                Intrinsics.checkExpressionValueIsNotNull(text, "context.getString(R.string.unknown)");
            break;
            case BatteryManager.BATTERY_STATUS_CHARGING:
                text = context.getString(R.string.charging);
                Intrinsics.checkExpressionValueIsNotNull(text, "context.getString(R.string.charging)");
            break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                text = context.getString(R.string.discharging);
                Intrinsics.checkExpressionValueIsNotNull(text, "context.getString(R.string.discharging)");
            break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                text = context.getString(R.string.not_charging);
                Intrinsics.checkExpressionValueIsNotNull(text, "context.getString(R.string.not_charging)");
            break;
            case BatteryManager.BATTERY_STATUS_FULL:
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
        // As with status, a default of 0 gives N/A, and so does any value without a case here,
        // such as BATTERY_HEALTH_COLD.
        switch(intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0)) {
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                text = context.getString(R.string.unknown);
                Intrinsics.checkExpressionValueIsNotNull(text, "context.getString(R.string.unknown)");
            break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                text = context.getString(R.string.good);
                Intrinsics.checkExpressionValueIsNotNull(text, "context.getString(R.string.good)");
            break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                text = context.getString(R.string.overheat);
                Intrinsics.checkExpressionValueIsNotNull(text, "context.getString(R.string.overheat)");
            break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                text = context.getString(R.string.dead);
                Intrinsics.checkExpressionValueIsNotNull(text, "context.getString(R.string.dead)");
            break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                text = context.getString(R.string.voltage);
                Intrinsics.checkExpressionValueIsNotNull(text, "context.getString(R.string.voltage)");
            break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                text = context.getString(R.string.unspecified_failure);
                Intrinsics.checkExpressionValueIsNotNull(text, "context.getString(R.string.unspecified_failure)");
            break;
            default:
                text = "N/A";
        }

        return text;
    }

    /**
     * Empties cache if it exists; a null cache is left alone.
     */
    public void clearCache() {
        if (this.cache != null) {
            this.cache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cache is cleared each time the view is torn down, while the receiver and batteryIntent
        // stay until onDestroy.
        this.clearCache();
    }

    /**
     * An inner class, so onReceive can write into the enclosing fragment's batteryIntent. It is
     * registered without a handler, so it runs on the main thread.
     */
    public final class BatteryBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                // A null intent throws here, before its action is read.
                Intrinsics.throwNpe();
            }

            // Only battery-changed intents replace the stored one; anything else is ignored.
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                DeviceBaseFragment.this.setBatteryIntent(intent);
            }

        }
    }
}
