/*
 * Opens the CPU cooler screen with a chosen battery temperature and unit, then checks the figure,
 * unit and status it shows and what clicking R.id.b2 reports. openCooler posts the temperature as
 * a sticky battery broadcast and sets the unit before the screen is built, then waits for the
 * temperature text. Running apps come from RunningApps, and ShadowHost records the kills that
 * cooling makes.
 */
package com.albetix.clean.boost.cooler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;
import com.albetix.clean.base.CleanConfig;
import com.albetix.clean.base.config.SettingsConfig;
import com.albetix.clean.boost.RunningApps;
import com.albetix.clean.boost.cooler.activity.CpuCoolerActivity;
import com.albetix.clean.home.result.ui.ResultActivity;
import com.albetix.clean.notify.NotificationHelper;
import com.space.clean.R;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningApps.ShadowHost.class)
public class CpuCoolerTest {
  private final Application app = RuntimeEnvironment.getApplication();

  /** Sets the battery reading (tenths of °C) and the unit, opens the cooler, waits for its list. */
  private Activity openCooler(Intent launch, int tenths, boolean fahrenheit) throws InterruptedException {
    // A sticky broadcast stays available, so the screen finds this reading when it asks for the
    // battery state; 370 tenths is 37.0 °C.
    app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, tenths));
    SettingsConfig.Companion.getInstance().setTemperFahrenheit(fahrenheit);
    Activity activity = Robolectric.buildActivity(CpuCoolerActivity.class, launch).setup().get();
    TextView temp = activity.findViewById(R.id.ob);
    // The temperature text is filled in later than setup, so an empty text means the screen has
    // not shown the reading yet.
    RunningApps.until(() -> temp.getText().length() > 0);
    return activity;
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @Test
  public void fahrenheitSettingShowsTheBatteryTemperatureInFahrenheit() throws Exception {
    RunningApps.run("com.example.warm", 100);
    Activity activity = openCooler(new Intent(app, CpuCoolerActivity.class), 370, true);

    // 37 °C is 98.6 °F, shown truncated, and below the 50 °C (122 °F) target.
    assertEquals("98", text(activity, R.id.ob));
    assertEquals(app.getString(R.string.unit_f), text(activity, R.id.oj));
    assertEquals(app.getString(R.string.temp_status_ok), text(activity, R.id.oc));

    // The drop that cooling reports is in Fahrenheit degrees too: 2..6, not 34..38.
    activity.findViewById(R.id.b2).performClick();
    RunningApps.until(() -> shadowOf(app).peekNextStartedActivity() != null);
    // The size extra carries the drop multiplied by 100, so the 2..6 °F range reads as 200..600.
    long dropped = shadowOf(app).getNextStartedActivity().getLongExtra(CleanConfig.getSizeKey(), -1);
    assertTrue(String.valueOf(dropped), dropped >= 200 && dropped <= 600);
  }

  @Test
  public void coolingKillsTheListedAppsAndOpensTheCoolerResult() throws Exception {
    RunningApps.run("com.example.hot", 100, "com.example.hotter", 200);
    // Opened from the cooler reminder, which the screen then takes down.
    NotificationHelper.INSTANCE.showNotification(CleanConfig.requestCodeThird, CleanConfig.cpuType, 0L, "com.example.hot");
    NotificationManager manager = app.getSystemService(NotificationManager.class);
    // The launch intent is the one saved in the notification's content PendingIntent, so the
    // screen opens as it would from the reminder.
    Intent launch = shadowOf(shadowOf(manager).getNotification(CleanConfig.requestCodeThird).contentIntent).getSavedIntent();
    // 550 tenths is 55 °C, above the 50 °C target, so the status reads abnormal.
    Activity activity = openCooler(launch, 550, false);
    assertNull(manager.getNotificationChannel(NotificationHelper.INSTANCE.getSecondChannelId()));
    assertEquals("55", text(activity, R.id.ob));
    assertEquals(app.getString(R.string.unit_c), text(activity, R.id.oj));
    assertEquals(app.getString(R.string.temp_status_abnormal), text(activity, R.id.oc));

    activity.findViewById(R.id.b2).performClick();
    // Waits for both the result screen's start and the two kills, so the assertions below do not
    // race the kills.
    RunningApps.until(() -> shadowOf(app).peekNextStartedActivity() != null && RunningApps.ShadowHost.killed.size() == 2);

    Intent result = shadowOf(app).getNextStartedActivity();
    assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
    assertEquals(CleanConfig.getCpuType(), result.getStringExtra(CleanConfig.getTypeKey()));
    assertTrue(RunningApps.ShadowHost.killed.containsAll(Arrays.asList("com.example.hot", "com.example.hotter")));
    assertTrue(activity.isFinishing());
  }
}
