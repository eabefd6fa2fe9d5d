/*
 * Drives the notification-access guide through Robolectric with access both missing and granted.
 * setUp marks the listener unbound and clears the recorded notifications, because both are static
 * state on NotificationService's companion that outlives a test. The first test follows the home
 * screen into the guide, the system listener settings and the permission hint. The second grants
 * access through the secure setting and checks that cleaning starts only after the guide's button
 * is pressed, and that a later visit goes straight on. The helper next pops one launch off the
 * started-activity queue and asserts its class.
 */
package com.albetix.clean.notificationclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import com.albetix.clean.home.main.MainActivity;
import com.albetix.clean.notificationclean.db.NotificationSettingStore;
import com.albetix.clean.notificationclean.ui.NotifiCleanActivity;
import com.albetix.clean.notificationclean.ui.NotifiGuideActivity;
import com.albetix.clean.notificationclean.ui.NotifiPermissionActivity;
import com.space.clean.R;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The guide to notification access, opened from the home tile. */
@RunWith(RobolectricTestRunner.class)
public class NotifiGuideActivityTest {

  private Application app;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    // The first test's last assertion expects this flag to have become true by the end, so it must
    // start false.
    NotificationService.Companion.getListenerConnected().set(false);
    NotificationService.Companion.clearAll();
  }

  @Test
  public void withoutAccessOpensListenerSettingsThenTheHint() throws InterruptedException {
    MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
    // One second of main-looper time lets the home screen run its delayed start-up work before the
    // click.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    // Each call removes one queued launch, so this drains them all and the next lookup sees only
    // what the click starts.
    while (shadowOf(app).getNextStartedActivity() != null) {}
    home.findViewById(R.id.b7).performClick();
    // Building the guide from the intent the click actually started gives it whatever extras the
    // home screen put on it.
    NotifiGuideActivity guide = Robolectric.buildActivity(NotifiGuideActivity.class, next(NotifiGuideActivity.class.getName())).setup().get();

    guide.findViewById(R.id.b9).performClick();
    assertTrue(NotificationSettingStore.getInstance().getPermissionRequested());
    assertFalse(NotificationSettingStore.getInstance().getCleanEnabled());
    assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    Intent hint = null;
    // The hint arrives asynchronously, so this polls for up to five seconds of wall-clock time,
    // idling the main looper and sleeping 20 ms each round until a launch appears.
    for (long end = System.currentTimeMillis() + 5_000; hint == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
      shadowOf(Looper.getMainLooper()).idle();
      hint = shadowOf(app).getNextStartedActivity();
    }
    assertEquals(NotifiPermissionActivity.class.getName(), hint.getComponent().getClassName());

    NotifiPermissionActivity tip = Robolectric.buildActivity(NotifiPermissionActivity.class, hint).setup().get();
    tip.findViewById(R.id.ji).performClick();
    assertTrue(tip.isFinishing());
    assertTrue(NotificationService.Companion.getListenerConnected().get());
  }

  @Test
  public void withAccessTurnsCleaningOnOnlyOnceAsked() {
    // Access is granted the way the platform records it: a package/class component name in the
    // enabled_notification_listeners secure setting.
    Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
        app.getPackageName() + "/" + NotificationService.class.getName());
    // Granted but never asked from here: the guide stays.
    NotifiGuideActivity guide = Robolectric.buildActivity(NotifiGuideActivity.class).setup().get();
    assertFalse(guide.isFinishing());
    // The system bound the listener when access was granted, while cleaning was still off.
    NotificationService listener = Robolectric.setupService(NotificationService.class);

    guide.findViewById(R.id.b9).performClick();
    assertTrue(NotificationSettingStore.getInstance().getCleanEnabled());
    assertNotNull(next(NotifiCleanActivity.class.getName()));
    assertTrue(guide.isFinishing());
    NotificationServiceTest.post(listener, NotificationServiceTest.sbn(NotificationServiceTest.CHAT, 1,
        NotificationServiceTest.text("Ann", "Lunch?").build()));
    // Unbinding afterwards must leave the cleaned post out of the status bar and keep its single
    // record, which the next two assertions check.
    listener.onUnbind(null);
    assertEquals(0, listener.getActiveNotifications().length);
    assertEquals(1, NotificationService.Companion.getNotificationInfos().size());

    // Coming back after asking, the guide goes straight on.
    NotificationSettingStore.getInstance().setCleanEnabled(false);
    // With cleaning switched off again after the first press, a fresh guide finishes during setup,
    // turns cleaning back on and opens the clean list by itself.
    NotifiGuideActivity again = Robolectric.buildActivity(NotifiGuideActivity.class).setup().get();
    assertTrue(again.isFinishing());
    assertTrue(NotificationSettingStore.getInstance().getCleanEnabled());
    assertNotNull(next(NotifiCleanActivity.class.getName()));
  }

  /** The next started activity, which must be the given one. */
  private Intent next(String className) {
    // getNextStartedActivity consumes the intent it returns, so two calls in a row check two
    // successive launches.
    Intent intent = shadowOf(app).getNextStartedActivity();
    assertEquals(className, intent.getComponent().getClassName());
    return intent;
  }
}
