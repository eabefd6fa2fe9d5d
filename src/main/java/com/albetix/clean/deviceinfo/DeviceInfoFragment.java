/*
 * Shows three lists about the device in RecyclerViews: general and CPU facts built once per
 * created view, and battery facts rebuilt every three seconds by a background task. Each build
 * method pairs string resources with values from BatteryInfo, DeviceInfo, the base fragment and
 * Build, producing DeviceInfoItem rows in a fixed order. setupRecyclerView then gives a list its
 * own layout manager and adapter. The background task reassigns batteryList and reaches the views
 * only through runIfAlive, and onDestroyView cancels that task with interruption so the loop ends.
 */
package com.albetix.clean.deviceinfo;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import com.space.clean.R;
import com.albetix.clean.base.CleanConfig;
import com.albetix.clean.base.config.SettingsConfig;
import com.albetix.clean.base.util.DataFormatter;

import org.jetbrains.anko.AsyncKt;
import org.jetbrains.anko.WeakHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Future;

/**
 * 기기 정보(일반, CPU, 배터리)를 표시하는 단편입니다.
 */
public final class DeviceInfoFragment extends DeviceBaseFragment {
    /**
     * These lists are replaced by the build methods rather than filled in place; batteryList is
     * reassigned from the background task on each pass.
     */
    private ArrayList<DeviceInfoItem> generalList = new ArrayList<>();
    private ArrayList<DeviceInfoItem> cpuList = new ArrayList<>();
    private ArrayList<DeviceInfoItem> batteryList = new ArrayList<>();
    private BatteryInfo batteryInfo = new BatteryInfo();
    private DeviceInfo hardwareInfo = new DeviceInfo();
    /**
     * Assigned in onCreateView before the background task starts, so buildBatteryList can read it.
     */
    private SettingsConfig appConfig;

    private TextView modelTextView;
    private View rootView;

    private HashMap viewCache;
    /**
     * The battery loop stops only when this is cancelled with interruption or when an exception
     * escapes a pass.
     */
    private Future<Unit> batteryRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.bj, container, false);
        appConfig = SettingsConfig.Companion.getInstance();
        modelTextView = (TextView) rootView.findViewById(R.id.de);
        modelTextView.setText(Build.MODEL);
        generalList = buildGeneralList();
        cpuList = buildCpuList();
        // Each adapter keeps the list it is given, so both lists are built before their recycler
        // views are set up.
        setupRecyclerView(rootView, R.id.dc, generalList);
        setupRecyclerView(rootView, R.id.c5, cpuList);

        // Only the battery list is refreshed in the background; the general and CPU lists are
        // built once for each created view. Views are touched only inside runIfAlive. The loop runs
        // until onDestroyView interrupts it.
        batteryRefresh = AsyncKt.doAsync(this, null, (WeakHolder<DeviceInfoFragment> receiver) -> {
            try {
                // 3초마다 배터리 정보를 다시 읽어 UI 스레드에서 목록을 갱신합니다.
                while (true){
                    // A new list is built on each pass instead of changing the one an adapter
                    // already shows.
                    batteryList = buildBatteryList();
                    AsyncKt.runIfAlive(receiver, (DeviceInfoFragment it) -> {
                        // A fresh adapter replaces the old one on each pass instead of notifying
                        // it, so the shown rows are swapped wholesale every three seconds.
                        setupRecyclerView(rootView, R.id.aj, batteryList);
                        return Unit.INSTANCE;
                    });
                    // Interruption from cancel(true) in onDestroyView surfaces here as
                    // InterruptedException, which leaves the loop through the catch.
                    Thread.sleep(3000);
                }
            } catch (Throwable thrown) {
                // Lets checked exceptions, such as ClassNotFoundException and
                // NoSuchMethodException from buildBatteryList, leave the lambda unchanged.
                throw rethrow(thrown);
            }
        });

        return rootView;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private void setupRecyclerView(View view, int id, ArrayList<DeviceInfoItem> data) {
        View result = view.findViewById(id);
        Intrinsics.checkExpressionValueIsNotNull(result, "view.findViewById(int)");
        RecyclerView recycler = (RecyclerView) result;
        // The orientation is vertical and false means not reversed. Each call creates its own layout
        // manager and adapter for the given list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        DeviceInfoAdapter adapter = new DeviceInfoAdapter(data);
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);
        // The lists handed over here are not edited afterwards, which fits the fixed-size hint;
        // nested scrolling is turned off for each list.
        recycler.setHasFixedSize(true);
        recycler.setNestedScrollingEnabled(false);
    }

    private ArrayList<DeviceInfoItem> buildGeneralList() {

        ArrayList<DeviceInfoItem> data = new ArrayList<>();

        // Each row pairs a localized label with a value, and the order of the add calls below sets
        // the order on screen.
        String cpu = getString(R.string.cpu);
        DeviceInfoItem cpuItem = new DeviceInfoItem(cpu, batteryInfo.getCpuName());

        String ram = getString(R.string.ram);
        // The fully qualified name is needed because the hardwareInfo field's DeviceInfo type has
        // the same simple name.
        String totalRam = DataFormatter.INSTANCE.formatSize(com.albetix.clean.base.util.DeviceInfo.INSTANCE.getTotalMemory());
        DeviceInfoItem ramItem = new DeviceInfoItem(ram, totalRam);

        String storage = getString(R.string.storage);
        String storageValue = DataFormatter.INSTANCE.formatSize(com.albetix.clean.base.util.DeviceInfo.INSTANCE.getDataSpace(true));
        DeviceInfoItem storageItem = new DeviceInfoItem(storage, storageValue);

        String resolution = getString(R.string.resolution);
        FragmentActivity activity = getActivity();
        // getActivity returns null when the fragment is not attached; this check then throws
        // instead of passing null to getScreenResolution.
        Intrinsics.checkExpressionValueIsNotNull(activity, "activity");
        DeviceInfoItem resolutionItem = new DeviceInfoItem(resolution,hardwareInfo.getScreenResolution(activity));

        String android = getString(R.string.android_version);
        DeviceInfoItem androidItem = new DeviceInfoItem(android, Build.VERSION.RELEASE);

        data.add(cpuItem);
        data.add(ramItem);
        data.add(storageItem);
        data.add(resolutionItem);
        data.add(androidItem);

        return  data;
    }

    private ArrayList<DeviceInfoItem> buildCpuList() {

        ArrayList<DeviceInfoItem> data = new ArrayList<>();

        String model = getString(R.string.model);
        final String modelValue = batteryInfo.getCpuModel();
        DeviceInfoItem modelItem = new DeviceInfoItem(model, modelValue);

        String cores = getString(R.string.cores);
        DeviceInfoItem coresItem = new DeviceInfoItem(cores, String.valueOf(batteryInfo.getCoreCount()));

        String maxRaw = batteryInfo.getMaxFrequency() + "MHZ";
        String minRaw = batteryInfo.getMinFrequency() + "MHZ";

        // The comparison is on the built string, so a reading of 0 gives 0MHZ and shows N/A, while
        // 1800 shows as 1800MHZ.
        final String maxValue = Intrinsics.areEqual(maxRaw, "0MHZ") ? "N/A" : maxRaw;
        final String minValue = Intrinsics.areEqual(minRaw, "0MHZ") ? "N/A" : minRaw;

        String max = getString(R.string.max_range);
        DeviceInfoItem maxItem = new DeviceInfoItem(max, maxValue);
        String min = getString(R.string.min_range);
        DeviceInfoItem minItem = new DeviceInfoItem(min, minValue);

        data.add(modelItem);
        data.add(coresItem);
        data.add(maxItem);
        data.add(minItem);

        return data;
    }

    private ArrayList<DeviceInfoItem> buildBatteryList() throws ClassNotFoundException, NoSuchMethodException {

        ArrayList<DeviceInfoItem> data = new ArrayList<>();

        String health = getString(R.string.health_status);
        // Each pass of the background loop calls this, so every value is read fresh.
        DeviceInfoItem healthItem = new DeviceInfoItem(health, getHealthText(getActivity()));

        String level = getString(R.string.current_capacity);
        DeviceInfoItem levelItem = new DeviceInfoItem(level, getBatteryLevel() + "%");

        String capacity = getString(R.string.total_capacity);
        DeviceInfoItem capacityItem = new DeviceInfoItem(capacity, hardwareInfo.getBatteryCapacity() + "mAh");

        String voltage = getString(R.string.voltage);
        // Dividing by 1000.0 is floating point, so a reading of 4200 becomes 4.2V.
        DeviceInfoItem voltageItem = new DeviceInfoItem(voltage, getBatteryVoltage()/1000.0 + "V");

        String temper = getString(R.string.temperature);
        // The raw temperature is divided by ten before it is formatted together with the
        // temperature setting from appConfig.
        DeviceInfoItem temperItem = new DeviceInfoItem(temper, CleanConfig.INSTANCE.formatTemperature(appConfig.getTemperFahrenheit(), getBatteryTemperature()/10));

        String status = getString(R.string.battery_status);
        DeviceInfoItem statusItem = new DeviceInfoItem(status, getStatusText(getActivity()));

        String charging = getString(R.string.charging_status);
        DeviceInfoItem chargingItem = new DeviceInfoItem(charging, getPluggedText(getActivity()));

        String tech = getString(R.string.battery_technology);
        DeviceInfoItem techItem = new DeviceInfoItem(tech, getBatteryTechnology());

        data.add(healthItem);
        data.add(levelItem);
        data.add(capacityItem);
        data.add(voltageItem);
        data.add(temperItem);
        data.add(statusItem);
        data.add(chargingItem);
        data.add(techItem);

        return data;
    }

    @Override
    public void clearCache() {
        if (viewCache != null) viewCache.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passing true interrupts the sleeping loop; batteryRefresh is set in onCreateView, which
        // must have run before this.
        batteryRefresh.cancel(true);
        clearCache();
    }
}
