/*
 * Exercises the memory boost screen and the one-tap desktop boost on fake running apps from
 * RunningApps. It covers the scanned list, unchecking a row and the row dialog's actions, the
 * kills and the size reported, the pinned shortcut, and the usage figure's animation. openList and
 * openDesktop open a screen and wait until its list or count line is ready, and clickRowThen
 * drives one row's dialog. Kills arrive in ShadowHost.killed, which RunningApps.run clears at the
 * start of each test.
 */
package com.albetix.clean.boost.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.albetix.clean.base.CleanConfig;
import com.albetix.clean.base.util.DeviceInfo;
import com.albetix.clean.boost.RunningApps;
import com.albetix.clean.boost.memory.activity.DesktopBoostActivity;
import com.albetix.clean.boost.memory.activity.MemoryBoostActivity;
import com.albetix.clean.clean.engine.ProcessCleaner;
import com.albetix.clean.clean.engine.model.ScanItem;
import com.albetix.clean.home.result.ui.ResultActivity;
import com.albetix.clean.notify.NotificationHelper;
import com.space.clean.R;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningApps.ShadowHost.class)
public class MemoryBoostTest {
  private final Application app = RuntimeEnvironment.getApplication();

  /** Opens the boost screen with the given intent and waits until its list is laid out. */
  private RecyclerView openList(Intent launch, int count) throws InterruptedException {
    MemoryBoostActivity activity = Robolectric.buildActivity(MemoryBoostActivity.class, launch).setup().get();
    RecyclerView list = activity.findViewById(R.id.jq);
    // An adapter alone is not enough: clicks need the first row's view holder, which exists only
    // after the list has been laid out.
    RunningApps.until(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);
    assertEquals(count, list.getAdapter().getItemCount());
    return list;
  }

  private void clickRowThen(RecyclerView list, int viewId) throws InterruptedException {
    // Waits for a row at position 0 and for any layout pass to end, since the previous dialog
    // action may still be removing a row.
    RunningApps.until(() -> list.findViewHolderForAdapterPosition(0) != null && !list.isComputingLayout());
    // Clicking R.id.h5 in the first row opens an AlertDialog; the latest one is taken from
    // ShadowAlertDialog, and viewId is clicked inside it.
    list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.h5).performClick();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    dialog.findViewById(viewId).performClick();
    assertTrue(!dialog.isShowing());
  }

  @Test
  public void boostKillsTheCheckedAppsAndReportsTheirSize() throws Exception {
    RunningApps.run("com.example.one", 100, "com.example.two", 200, "com.example.three", 300);
    // Opened from the boost reminder, which the screen then takes down.
    NotificationHelper.INSTANCE.showNotification(CleanConfig.requestCodeSecond, CleanConfig.boosterType, 80L, null);
    NotificationManager manager = app.getSystemService(NotificationManager.class);
    Intent launch = shadowOf(shadowOf(manager).getNotification(CleanConfig.requestCodeSecond).contentIntent).getSavedIntent();
    RecyclerView list = openList(launch, 3);
    assertNull(manager.getNotificationChannel(NotificationHelper.INSTANCE.getSecondChannelId()));

    // Uncheck the first row: the list is largest first (three, two, one).
    list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bg).performClick();
    ((MemoryBoostActivity) list.getContext()).findViewById(R.id.ay).performClick();
    RunningApps.until(() -> shadowOf(app).peekNextStartedActivity() != null);

    Intent result = shadowOf(app).getNextStartedActivity();
    assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
    assertEquals(CleanConfig.getBoosterType(), result.getStringExtra(CleanConfig.getTypeKey()));
    // Only two (pid 200) and one (pid 100) stayed checked: (201 + 101) * 1024 = 309248 bytes,
    // sized as RunningApps describes.
    assertEquals((201 + 101) * 1024L, result.getLongExtra(CleanConfig.getSizeKey(), -1));
    // The kills follow the list order, largest first, and the unchecked three is left alive.
    assertEquals(Arrays.asList("com.example.two", "com.example.one"), RunningApps.ShadowHost.killed);
    // The first scan that found apps asked the launcher to pin the one-tap boost.
    ShortcutInfo shortcut = app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
    assertEquals(DesktopBoostActivity.class.getName(), shortcut.getIntent().getComponent().getClassName());
  }

  @Test
  public void ignoredAndKilledRowsStayOutOfTheNextScan() throws Exception {
    RunningApps.run("com.example.four", 100, "com.example.five", 200, "com.example.six", 300);
    RecyclerView list = openList(new Intent(app, MemoryBoostActivity.class), 3);

    // Both clicks act on row 0: six (pid 300) is first, and once it is gone five (pid 200) moves
    // up.
    clickRowThen(list, R.id.dt); // ignore six for good
    clickRowThen(list, R.id.as); // kill five
    assertEquals(1, list.getAdapter().getItemCount());
    RunningApps.until(() -> !RunningApps.ShadowHost.killed.isEmpty());
    assertEquals(Arrays.asList("com.example.five"), RunningApps.ShadowHost.killed);

    List<String> next = new ArrayList<>();
    // A fresh ProcessCleaner still leaves out six, kept in the ignore table, and five, just
    // killed. Each item's description holds its package name.
    for (ScanItem item : new ProcessCleaner(app).collectProcesses(true)) {
      next.add(item.getDescription());
    }
    assertEquals(Arrays.asList("com.example.four"), next);
  }

  @Test
  public void usageThatStaysAtItsTargetFlipsTheMemoryFigureOnce() throws Exception {
    RunningApps.run("com.example.idle", 100);
    // All memory free: both usage animations run from 0% to 0%, so every frame is at the target.
    ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
    // availMem equal to total memory means 0% used, the figure the usage animations both start
    // from and end at.
    memory.availMem = DeviceInfo.INSTANCE.getTotalMemory();
    shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
    RecyclerView list = openList(new Intent(app, MemoryBoostActivity.class), 1);
    shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

    // One flip shrinks the figure and grows it back to its size.
    View figure = ((Activity) list.getContext()).findViewById(R.id.h_);
    assertEquals(1f, figure.getScaleX(), 0.01f);
  }

  @Test
  public void desktopBoostFromTheShortcutKillsEveryAppAndEndsWithItsCount() throws Exception {
    RunningApps.run("com.example.seven", 100, "com.example.eight", 200);
    TextView count = openDesktop();
    RunningApps.until(() -> RunningApps.ShadowHost.killed.size() == 2);

    // desktop_booster_num is formatted with the number of apps killed, 2.
    assertEquals(app.getString(R.string.desktop_booster_num, 2), count.getText().toString());
    assertTrue(RunningApps.ShadowHost.killed.containsAll(Arrays.asList("com.example.seven", "com.example.eight")));
    // No ad loads, so the screen closes itself 5 s after showing the result.
    shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    assertTrue(((Activity) count.getContext()).isFinishing());
  }

  @Test
  public void desktopBoostWithNothingRunningSaysNoNeed() throws Exception {
    // No arguments: nothing new is installed and the process list is empty.
    RunningApps.run();
    TextView count = openDesktop();

    assertEquals(app.getString(R.string.booster_no_need), count.getText().toString());
    // R.id.o4 is hidden when there is nothing to boost.
    assertEquals(View.GONE, ((Activity) count.getContext()).findViewById(R.id.o4).getVisibility());
    assertTrue(RunningApps.ShadowHost.killed.isEmpty());
  }

  /** Opens the one-tap boost through the shortcut the app pins and waits for its count line. */
  private TextView openDesktop() throws InterruptedException {
    // createShortcut pins the one-tap boost. The intent is read back from the first pinned
    // shortcut, so the screen starts the way the launcher would start it.
    BoostShortcuts.INSTANCE.createShortcut(app.getString(R.string.boost_shortcut_name));
    Intent launch = app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getIntent();
    Activity activity = Robolectric.buildActivity(DesktopBoostActivity.class, launch).setup().get();
    TextView count = activity.findViewById(R.id.nm);
    RunningApps.until(() -> count.getText().length() > 0);
    return count;
  }
}
