/*
 * Exercises the cleaning settings screen against a running NotificationService. setUp pauses the
 * Choreographer, enables cleaning, installs one app and gives it a launcher entry. openSettings
 * reaches the settings activity through the list screen's button and waits for the background sync
 * to fill its RecyclerView, and rowSwitch finds a row's switch by its label. The tests check three
 * things: the sync rewrites the rule store to exactly the launcher apps with cleaning off, a row
 * switch changes what the service removes, and the master switch asks before it stops cleaning.
 * tearDown unbinds any service a test started and clears the companion's static state.
 */
package com.albetix.clean.notificationclean;

import static com.albetix.clean.notificationclean.NotificationServiceTest.CHAT;
import static com.albetix.clean.notificationclean.NotificationServiceTest.MAIL;
import static com.albetix.clean.notificationclean.NotificationServiceTest.installApp;
import static com.albetix.clean.notificationclean.NotificationServiceTest.post;
import static com.albetix.clean.notificationclean.NotificationServiceTest.sbn;
import static com.albetix.clean.notificationclean.NotificationServiceTest.summaryTip;
import static com.albetix.clean.notificationclean.NotificationServiceTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.albetix.clean.notificationclean.db.NotificationRuleStore;
import com.albetix.clean.notificationclean.db.NotificationSettingStore;
import com.albetix.clean.notificationclean.ui.NotifiCleanActivity;
import com.albetix.clean.notificationclean.ui.NotifiSetActivity;
import com.space.clean.R;
import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen: the per-app switches and the master switch, as the service feels them. */
@RunWith(RobolectricTestRunner.class)
public class NotifiSetActivityTest {

  private Application app;
  private NotificationService service;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    // The cleaner loops for ever: frames come only as the test moves the clock, 100 ms apart.
    ShadowChoreographer.setPaused(true);
    // With frames paused, a frame runs only when idleFor moves the clock, at most one per 100 ms,
    // so each idleFor(100 ms) below lets one frame through.
    ShadowChoreographer.setFrameDelay(Duration.ofMillis(100));
    NotificationService.Companion.clearAll();
    NotificationSettingStore.getInstance().setCleanEnabled(true);
    installApp(CHAT, "Chat");
    // A launcher activity for the chat package makes it appear in queryIntentActivities for the
    // launcher intent, the set the first test expects the rule store to match.
    ResolveInfo launcher = new ResolveInfo();
    launcher.activityInfo = new ActivityInfo();
    launcher.activityInfo.packageName = CHAT;
    launcher.activityInfo.name = CHAT + ".Main";
    launcher.nonLocalizedLabel = "Chat";
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcherIntent(), launcher);
  }

  @After
  public void tearDown() {
    // Only tests that started a service set this field, and unbinding detaches the service's
    // handlers before the next test.
    if (service != null) {
      service.onUnbind(null);
    }
    NotificationService.Companion.clearAll();
  }

  @Test
  public void syncedSwitchChangesWhatTheServiceCleans() {
    // As many stale rules as launcher apps: the sync must still run.
    int launchers = app.getPackageManager().queryIntentActivities(launcherIntent(), 0).size();
    // With only the chat launcher this adds one rule, gone.app0, so rule and launcher counts match
    // while their package names differ; the package-set equality below shows the stale rule was
    // still replaced.
    for (int i = 0; i < launchers; i++) {
      NotificationRuleStore.getInstance().addRule("gone.app" + i, "Gone", true);
    }
    // An icon that is no bitmap, as adaptive and vector icons are, still shows in its row.
    shadowOf(app.getPackageManager()).setApplicationIcon(CHAT, new ColorDrawable(Color.RED));
    NotifiSetActivity activity = openSettings();
    ImageView icon = (ImageView) ((View) rowSwitch(activity, "Chat").getParent()).findViewById(R.id.el);
    // The cast requires the row to show a BitmapDrawable, and its top-left pixel being red shows
    // the ColorDrawable was drawn into a bitmap rather than dropped.
    assertEquals(Color.RED, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0));
    Set<String> ruled = new TreeSet<>();
    // Every synced rule must be off; TreeSets make the comparison with the launcher apps
    // independent of order.
    for (NotificationRuleStore.NotificationRule rule : NotificationRuleStore.getInstance().getAll()) {
      ruled.add(rule.getPackageName());
      assertFalse(rule.getEnabled());
    }
    Set<String> launcherApps = new TreeSet<>();
    for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcherIntent(), 0)) {
      launcherApps.add(info.activityInfo.packageName);
    }
    assertEquals(launcherApps, ruled);

    service = Robolectric.setupService(NotificationService.class);
    post(service, sbn(CHAT, 1, text("Ann", "Lunch?").build()));
    // With the synced chat rule off, the first post stays in the status bar.
    assertEquals(1, service.getActiveNotifications().length);

    // Flipping the chat switch turns cleaning on for that app, and one frame later the second post
    // is removed, leaving only id 1.
    rowSwitch(activity, "Chat").performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    post(service, sbn(CHAT, 2, text("Ann", "Hello?").build()));
    assertEquals(1, service.getActiveNotifications().length);
    assertEquals(1, service.getActiveNotifications()[0].getId());
  }

  @Test
  public void masterSwitchOffAsksFirstThenStopsCleaningAndCancelsSummary() {
    service = Robolectric.setupService(NotificationService.class);
    post(service, sbn(CHAT, 1, text("Ann", "Lunch?").build()));
    NotifiSetActivity activity = openSettings();
    SwitchCompat master = activity.findViewById(R.id.lg);

    // The first click only opens a confirmation dialog, so the switch and the stored flag stay on
    // until its positive button is pressed.
    master.performClick();
    assertTrue(master.isChecked());
    assertTrue(NotificationSettingStore.getInstance().getCleanEnabled());
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // One 100 ms frame lets the confirmed change reach the switch and the store.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

    assertFalse(master.isChecked());
    assertFalse(NotificationSettingStore.getInstance().getCleanEnabled());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.ou).getVisibility());
    // The summary for the already cleaned chat post is cancelled, and a mail post now stays,
    // leaving exactly one active notification.
    assertNull(summaryTip());
    post(service, sbn(MAIL, 2, text("Bob", "Invoice").build()));
    assertEquals(1, service.getActiveNotifications().length);
  }

  /** Opened from the gear of the list screen; waits for the background sync. */
  private NotifiSetActivity openSettings() {
    // Building the settings activity from the intent the gear actually starts keeps any extras the
    // list screen adds.
    NotifiCleanActivity list = Robolectric.buildActivity(NotifiCleanActivity.class).setup().get();
    list.findViewById(R.id.f7).performClick();
    Intent intent = shadowOf(app).getNextStartedActivity();
    NotifiSetActivity activity = Robolectric.buildActivity(NotifiSetActivity.class, intent).setup().get();
    RecyclerView rows = activity.findViewById(R.id.jc);
    // The rows come from a background sync, so this polls for up to ten seconds, advancing the
    // main looper one frame and sleeping 20 ms each round until an adapter is set.
    for (long end = System.currentTimeMillis() + 10_000; rows.getAdapter() == null && System.currentTimeMillis() < end; ) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      sleep();
    }
    // Two more frames lay out the rows so rowSwitch can find them among the RecyclerView's
    // attached children.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    return activity;
  }

  private static SwitchCompat rowSwitch(NotifiSetActivity activity, String appName) {
    RecyclerView rows = activity.findViewById(R.id.jc);
    // Only attached children are searched, so a row outside the laid-out range is not found and
    // the AssertionError names the missing label.
    for (int i = 0; i < rows.getChildCount(); i++) {
      View row = rows.getChildAt(i);
      if (appName.contentEquals(((TextView) row.findViewById(R.id.nh)).getText())) {
        return row.findViewById(R.id.au);
      }
    }
    throw new AssertionError("no row " + appName);
  }

  private static Intent launcherIntent() {
    return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
  }

  private static void sleep() {
    try {
      // Wrapping the checked InterruptedException in an AssertionError lets the polling loop call
      // this without a throws clause.
      Thread.sleep(20);
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }
}
