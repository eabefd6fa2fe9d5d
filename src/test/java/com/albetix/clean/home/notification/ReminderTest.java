/*
 * Checks the reminders: Settings switches schedule and cancel AlarmManager alarms, fired alarms
 * post notifications whose text and tap target depend on the type, and the persistent toolbar
 * notification's six buttons open their screens. alarmFor and alarmCodes read the scheduled alarms
 * back through ShadowAlarmManager, matching by the type extra or by request code. A fired alarm is
 * delivered by sending its PendingIntent, after which the test polls until the notification
 * manager holds a notification under the type's request code. Notification layouts are
 * RemoteViews, so each is applied into a FrameLayout before its text is read.
 */
package com.albetix.clean.home.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.albetix.clean.base.CleanConfig;
import com.albetix.clean.base.config.SettingsConfig;
import com.albetix.clean.base.util.DataFormatter;
import com.albetix.clean.boost.RunningApps;
import com.albetix.clean.home.menu.settings.SettingsActivity;
import com.albetix.clean.notify.NotificationHelper;
import com.space.clean.R;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.StorageVolumeBuilder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningApps.ShadowHost.class)
public class ReminderTest {
  private Application app;
  private NotificationManager notifications;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    notifications = app.getSystemService(NotificationManager.class);
  }

  /**
   * Returns the first scheduled alarm whose saved intent carries the type extra, checking it
   * targets AutoScanReceiver; null when none matches.
   */
  private ShadowAlarmManager.ScheduledAlarm alarmFor(String type) {
    for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
      Intent fired = shadowOf(alarm.operation).getSavedIntent();
      if (type.equals(fired.getStringExtra(CleanConfig.INSTANCE.getTypeKey()))) {
        assertEquals(AutoScanReceiver.class.getName(), fired.getComponent().getClassName());
        return alarm;
      }
    }
    return null;
  }

  /**
   * Request codes of all scheduled alarms' PendingIntents, used where an alarm is looked for by
   * code instead of by type.
   */
  private List<Integer> alarmCodes() {
    List<Integer> codes = new ArrayList<>();
    for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
      codes.add(shadowOf(alarm.operation).getRequestCode());
    }
    return codes;
  }

  /**
   * A reminder switch pressed on schedules its alarm (the clean reminder's in an hour, then every two
   * hours), pressed off cancels it; a change not made by a press is undone.
   */
  @Test
  public void settingsSwitchesScheduleAndCancelTheirReminders() {
    // Starts with the clean reminder off, so opening Settings schedules no clean alarm and the
    // null check below holds.
    SettingsConfig.Companion.getInstance().setCleanRemindSwitch(false);
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(alarmFor(CleanConfig.INSTANCE.getCleanType()));

    View toggle = settings.findViewById(R.id.fj).findViewById(R.id.au);
    // A change made while the toggle is not pressed is reverted, so the click must come from a
    // pressed view.
    toggle.setPressed(true);
    toggle.performClick();

    ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(CleanConfig.INSTANCE.getCleanType());
    assertNotNull(alarm);
    // Repeats every 7,200,000 ms, that is two hours.
    assertEquals(2 * 3600000L, alarm.interval);
    long inAnHour = System.currentTimeMillis() + 3600000L;
    // First fire is about 3,600,000 ms from now; a minute of slack absorbs the time between
    // scheduling and this check.
    assertTrue(Math.abs(alarm.triggerAtTime - inAnHour) < 60000L);

    SwitchCompat cpu = settings.findViewById(R.id.fm).findViewById(R.id.au);
    cpu.setPressed(true);
    cpu.setChecked(true);
    assertTrue(alarmCodes().contains(CleanConfig.requestCodeThird));
    cpu.setChecked(false);
    assertFalse(alarmCodes().contains(CleanConfig.requestCodeThird));
    // With the press released, setChecked(true) is undone: the switch stays off and nothing is
    // stored.
    cpu.setPressed(false);
    cpu.setChecked(true);
    assertFalse(cpu.isChecked());
    assertFalse(SettingsConfig.Companion.getInstance().getCpuRemindSwitch());
  }

  @Test
  public void firedCleanAlarmOverBigJunkPostsReminderThatOpensScan() throws Exception {
    File root = Environment.getExternalStorageDirectory();
    // Registers a mounted primary volume at the external storage root so the junk scan has a place
    // to look.
    shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
        new StorageVolumeBuilder("primary", root, "sd", Process.myUserHandle(), "mounted").build());
    // 600 shifted left by 20 is 629,145,600 bytes, 600 MB in powers of 1024.
    long junk = 600L << 20;
    File log = new File(root, "logs/huge.log");
    log.getParentFile().mkdirs();
    try (RandomAccessFile file = new RandomAccessFile(log, "rw")) {
      file.setLength(junk); // sparse: no disk used
    }
    // The alarms exist only after this idle, so alarmFor would return null before it.
    shadowOf(Looper.getMainLooper()).idle(); // the app starts ReminderService, which sets the alarms
    ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(CleanConfig.INSTANCE.getCleanType());
    alarm.operation.send();

    RunningApps.until(() -> shadowOf(notifications).getNotification(CleanConfig.requestCodeFirst) != null);
    Notification shown = shadowOf(notifications).getNotification(CleanConfig.requestCodeFirst);
    View content = shown.contentView.apply(app, new FrameLayout(app));
    String text = ((TextView) content.findViewById(R.id.mu)).getText().toString();
    // The notification text must contain the file's size formatted by DataFormatter, proving the
    // scan found it.
    assertTrue(text, text.contains(DataFormatter.formatSize(junk)));

    // Tapping the notification opens ScanActivity marked with the notification action.
    shown.contentIntent.send();
    Intent tap = shadowOf(app).getNextStartedActivity();
    assertEquals("com.albetix.clean.clean.ui.ScanActivity", tap.getComponent().getClassName());
    assertEquals(CleanConfig.notificationAction, tap.getAction());
  }

  @Test
  public void firedBoosterAlarmShowsTheProcessCountNotASize() throws Exception {
    // Nine package and pid pairs: com.demo.p0 to com.demo.p8 with pids 100 to 108.
    Object[] apps = new Object[18];
    for (int i = 0; i < 9; i++) {
      apps[2 * i] = "com.demo.p" + i;
      apps[2 * i + 1] = 100 + i;
    }
    RunningApps.run(apps);
    shadowOf(Looper.getMainLooper()).idle();
    alarmFor(CleanConfig.INSTANCE.getBoosterType()).operation.send();

    RunningApps.until(() -> shadowOf(notifications).getNotification(CleanConfig.requestCodeSecond) != null);
    Notification shown = shadowOf(notifications).getNotification(CleanConfig.requestCodeSecond);
    View content = shown.contentView.apply(app, new FrameLayout(app));
    String text = ((TextView) content.findViewById(R.id.mu)).getText().toString();
    // The booster text leads with the number of running apps, 9, not a byte size.
    assertTrue(text, text.startsWith("9 apps"));
  }

  @Test
  public void toolbarButtonsOpenTheirSixScreens() {
    // The toolbar notification is shown only with this switch on.
    SettingsConfig.Companion.getInstance().setNotificationSwitch(true);
    NotificationHelper.INSTANCE.showPersistentNotification();
    Notification toolbar = shadowOf(notifications).getNotification(CleanConfig.requestCodeFourth);
    View content = toolbar.contentView.apply(app, new FrameLayout(app));
    // Buttons and screens are paired by index, so both arrays must keep the same length and order.
    int[] buttons = {R.id.fi, R.id.fg, R.id.fl, R.id.ff, R.id.fs, R.id.fx};
    String[] screens = {"clean.ui.ScanActivity", "boost.memory.activity.MemoryBoostActivity",
        "boost.cooler.activity.CpuCoolerActivity", "batterysaver.ui.BatterySaverActivity",
        "gamebooster.ui.GameListActivity", "appmanager.activity.AppManagerActivity"};
    for (int i = 0; i < buttons.length; i++) {
      content.findViewById(buttons[i]).performClick();
      Intent opened = shadowOf(app).getNextStartedActivity();
      assertEquals("com.albetix.clean." + screens[i], opened.getComponent().getClassName());
      // Every toolbar button opens its screen with the status notification action.
      assertEquals(CleanConfig.statusNotificationAction, opened.getAction());
    }
  }
}
