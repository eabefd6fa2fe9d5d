/*
 * Robolectric tests for the device info screen. setUp posts a sticky battery-changed broadcast
 * with fixed readings, and each UI test opens DeviceInfoActivity through start, where an optional
 * type extra picks the first tab. The tests then read rows from its lists and labels and compare
 * them with values derived from those readings or from memory info. Because the activity's refresh
 * work runs in the background, batteryRows alternates idling the main looper with real sleeps
 * until rows appear. tearDown destroys whatever start created. Two further tests check ShellRunner
 * on large output and the month numbering of DeviceInfo's date string, and need no activity.
 */
package com.albetix.clean.deviceinfo;

import static com.albetix.clean.home.main.HomeStartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.albetix.clean.base.CleanConfig;
import com.albetix.clean.base.config.SettingsConfig;
import com.albetix.clean.base.shell.ShellRunner;
import com.albetix.clean.base.util.DataFormatter;
import com.albetix.clean.batterysaver.ui.BatterySaverActivity;
import com.albetix.clean.boost.cooler.activity.CpuCoolerActivity;
import com.albetix.clean.boost.memory.activity.MemoryBoostActivity;
import com.albetix.clean.clean.ui.ScanActivity;
import com.space.clean.R;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
  private Application app;
  /**
   * Set only by start, so it stays null in tests that never open the screen, and tearDown must
   * check for that.
   */
  private ActivityController<DeviceInfoActivity> controller;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    // Battery extras use Android's units: voltage in millivolts (4200 is shown as "4.2V") and
    // temperature in tenths of a degree Celsius (312 is 31.2 °C, shown as "31" or as 88 °F).
    Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_LEVEL, 77)
        .putExtra(BatteryManager.EXTRA_VOLTAGE, 4200)
        .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312)
        .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
        .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
        .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
        .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
    // Sticky, so a receiver registered later by the activity still gets these readings at once,
    // without a broadcast being timed to the screen's start.
    app.sendStickyBroadcast(battery);
  }

  /** The fragments' refresh loops end once their activity is gone, freeing the shared pool. */
  @After
  public void tearDown() {
    if (controller != null) {
      controller.pause().stop().destroy();
    }
  }

  /**
   * With a null type no extra is added and the activity falls back to its default tab, which the
   * status test shows is index 1; setup() runs create, start and resume.
   */
  private Activity start(String type) {
    Intent intent = new Intent(app, DeviceInfoActivity.class);
    if (type != null) {
      intent.putExtra(CleanConfig.getDeviceTypeKey(), type);
    }
    controller = Robolectric.buildActivity(DeviceInfoActivity.class, intent).setup();
    return controller.get();
  }

  /** Waits for the background refresh to fill the battery list, then returns its rows' texts. */
  private static List<String> batteryRows(Activity activity) throws InterruptedException {
    // Up to 500 tries of 20 ms real sleep each, about 10 s, before the test fails; the sleep lets
    // the background thread run, and idle runs whatever it posted to the main thread.
    for (int i = 0; i < 500; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      RecyclerView list = activity.findViewById(R.id.aj);
      if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
        // Without a measure and layout pass the RecyclerView creates no child views, so texts
        // would find no rows even with a full adapter.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return texts(list);
      }
      Thread.sleep(20);
    }
    throw new AssertionError("battery list never filled");
  }

  @Test
  public void overviewShowsModelRamAndBatteryFromBroadcast() throws Exception {
    // Celsius here, so the temperature row is expected as "31" plus the Celsius symbol.
    SettingsConfig.Companion.getInstance().setTemperFahrenheit(false);
    Activity activity = start(CleanConfig.getOverviewType());
    assertEquals(0, ((ViewPager) activity.findViewById(R.id.cm)).getCurrentItem());
    assertEquals(Build.MODEL, ((TextView) activity.findViewById(R.id.de)).getText().toString());

    // The general list is laid out by hand for the same reason as in batteryRows; it is filled at
    // creation, so no waiting is needed.
    RecyclerView general = activity.findViewById(R.id.dc);
    general.measure(0, 0);
    general.layout(0, 0, 1000, 4000);
    // The first line of /proc/meminfo reads like "MemTotal: 8000000 kB"; split on whitespace,
    // index 1 is the kilobyte count, and times 1024 gives the bytes that DataFormatter is expected
    // to format the same way as the screen.
    BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
    long ramKb = Long.parseLong(reader.readLine().split("\\s+")[1]);
    reader.close();
    assertTrue(texts(general).contains(DataFormatter.formatSize(Long.valueOf(ramKb * 1024))));

    List<String> battery = batteryRows(activity);
    assertTrue(battery.toString(), battery.contains("77%"));
    assertTrue(battery.toString(), battery.contains("4.2V"));
    assertTrue(battery.toString(), battery.contains("31" + app.getString(R.string.celsius_symbol)));
    assertTrue(battery.toString(), battery.contains(app.getString(R.string.good)));
    assertTrue(battery.toString(), battery.contains(app.getString(R.string.charging)));
    assertTrue(battery.toString(), battery.contains(app.getString(R.string.plugged_usb)));
    assertTrue(battery.toString(), battery.contains("Li-ion"));
  }

  @Test
  public void statusTabIsDefaultAndItsButtonsOpenTheirFeatures() {
    // Fahrenheit, so the status tab's battery label uses the converted figure checked below.
    SettingsConfig.Companion.getInstance().setTemperFahrenheit(true);
    // Half the RAM in use fills half the RAM bar.
    ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
    // With availMem set to half the total, used memory is half; the 49..50 range allows for
    // rounding either way.
    memory.availMem = com.albetix.clean.base.util.DeviceInfo.INSTANCE.getTotalMemory() / 2;
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    Activity activity = start(null);
    int ramPercent = ((ProgressBar) activity.findViewById(R.id.j3)).getProgress();
    assertTrue("ram bar " + ramPercent, ramPercent >= 49 && ramPercent <= 50);
    assertEquals(1, ((ViewPager) activity.findViewById(R.id.cm)).getCurrentItem());
    // Lets the battery broadcast's update reach the label before it is read.
    shadowOf(Looper.getMainLooper()).idle();
    // 31.2 degrees C in Fahrenheit: 31.2 * 1.8 + 32 = 88.16, cut to 88.
    assertEquals(app.getString(R.string.battery) + ": 88" + app.getString(R.string.fahrenheit_symbol),
        ((TextView) activity.findViewById(R.id.l1)).getText().toString());
    // Buttons and target activities are parallel arrays; each click must start exactly one
    // activity, which getNextStartedActivity takes off the queue, so index i of one lines up with
    // index i of the other.
    int[] buttons = {R.id.ah, R.id.c3, R.id.ja, R.id.k6};
    Class<?>[] targets = {BatterySaverActivity.class, CpuCoolerActivity.class, MemoryBoostActivity.class, ScanActivity.class};
    for (int i = 0; i < buttons.length; i++) {
      View button = activity.findViewById(buttons[i]);
      assertNotNull(button);
      button.performClick();
      Intent next = shadowOf(app).getNextStartedActivity();
      assertEquals(targets[i].getName(), next.getComponent().getClassName());
    }
  }

  /** More output than a pipe holds (about 170 KB) comes back whole instead of stalling the shell. */
  @Test(timeout = 60_000)
  public void shellOutputLargerThanThePipeIsReadWhole() {
    // seq prints one number per line, so the list must hold exactly 30000 entries with "30000"
    // last; the 60 s timeout turns a stalled read into a failure rather than a hung run.
    List<String> lines = ShellRunner.runShell("seq 1 30000");
    assertEquals(30000, lines.size());
    assertEquals("30000", lines.get(29999));
  }

  @Test
  public void currentDateCountsMonthsFromOne() {
    // Calendar.MONTH counts from 0, so a January run expects "2024:1:" and not "2024:0:"; the
    // month carries no zero padding, and the GMT+0 zone is assumed to match the one the date
    // string uses.
    Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+0"));
    String date = com.albetix.clean.base.util.DeviceInfo.INSTANCE.getCurrentDateTime();
    assertTrue(date, date.startsWith(now.get(Calendar.YEAR) + ":" + (now.get(Calendar.MONTH) + 1) + ":"));
  }
}
