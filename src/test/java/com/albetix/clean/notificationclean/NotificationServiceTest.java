/*
 * Tests how NotificationService handles posted notifications, and holds the helpers the other
 * notification tests import statically. Each test turns cleaning on and clears the companion's
 * static record list. start registers every service it creates so tearDown can unbind them all.
 * post adds a StatusBarNotification to the shadow's active list before calling
 * onNotificationPosted, so a cancel by the service shows up as a shorter getActiveNotifications.
 * summaryTip reads the summary back by inflating the RemoteViews of the notification posted under
 * CleanConfig.requestCodeFifth.
 */
package com.albetix.clean.notificationclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.albetix.clean.base.CleanConfig;
import com.albetix.clean.notificationclean.db.NotificationInfo;
import com.albetix.clean.notificationclean.db.NotificationRuleStore;
import com.albetix.clean.notificationclean.db.NotificationSettingStore;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationListenerService;

/** The listener: what it takes out of the status bar, what it records and the summary it posts. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

  /**
   * Package names shared with the other notification tests through static imports.
   */
  static final String CHAT = "com.example.chat";
  static final String MAIL = "com.example.mail";

  /**
   * Every service started through start, kept so tearDown can unbind each one.
   */
  private final List<NotificationService> services = new ArrayList<>();
  private Application app;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    NotificationService.Companion.clearAll();
    NotificationSettingStore.getInstance().setCleanEnabled(true);
  }

  @After
  public void tearDown() {
    // The service's bus handlers outlive the test otherwise.
    for (NotificationService service : services) {
      service.onUnbind(null);
    }
    NotificationService.Companion.clearAll();
  }

  @Test
  public void cleansEnabledAppRecordsAndCountsItLeavesDisabledApp() {
    // A true rule has the chat app cleaned, a false rule leaves mail in the status bar.
    NotificationRuleStore.getInstance().addRule(CHAT, "Chat", true);
    NotificationRuleStore.getInstance().addRule(MAIL, "Mail", false);
    NotificationService service = start();
    // The immutable flag satisfies recent Android's PendingIntent rules; the record must hand back
    // an equal PendingIntent.
    PendingIntent open = PendingIntent.getActivity(app, 0, new Intent("open.chat"), PendingIntent.FLAG_IMMUTABLE);

    post(service, sbn(CHAT, 7, text("Ann", "Lunch?").setContentIntent(open).build()));
    post(service, sbn(MAIL, 8, text("Bob", "Invoice").build()));

    // Only the mail post remains, and only the chat post is recorded, with its title, text,
    // package, id and content intent.
    StatusBarNotification[] left = service.getActiveNotifications();
    assertEquals(1, left.length);
    assertEquals(MAIL, left[0].getPackageName());
    assertEquals(1, NotificationService.Companion.getNotificationInfos().size());
    NotificationInfo info = NotificationService.Companion.getNotificationInfos().get(0);
    assertEquals("Ann", info.getTitle());
    assertEquals("Lunch?", info.getContent());
    assertEquals(CHAT, info.getPackageName());
    assertEquals(7, info.getNotificationId());
    assertEquals(open, info.getContentIntent());
    // One cleaned notification gives a count of 1 in the summary text.
    assertEquals("Junk found: 1", summaryTip());
  }

  @Test
  public void leavesOngoingOwnAndAllWhenSwitchedOff() {
    // No rule at all means every app is cleaned, but never an ongoing one nor the app's own.
    NotificationService service = start();
    // An ongoing post stays even though no rule exists.
    post(service, sbn(CHAT, 1, text("Call", "00:12").setOngoing(true).build()));
    // A post from the app's own package also stays, so two remain active.
    post(service, sbn(app.getPackageName(), 2, text("Own", "summary").build()));
    assertEquals(2, service.getActiveNotifications().length);

    NotificationSettingStore.getInstance().setCleanEnabled(false);
    // A second service started with cleaning off leaves the mail post.
    NotificationService off = start();
    post(off, sbn(MAIL, 3, text("Bob", "Invoice").build()));
    assertEquals(1, off.getActiveNotifications().length);
    // The record list is empty because neither kept post was recorded earlier and nothing is
    // recorded while cleaning is off.
    assertTrue(NotificationService.Companion.getNotificationInfos().isEmpty());
  }

  @Test
  public void keepsNotificationWithoutTextOrBitmapIconUnderAppLabel() {
    // An Icon (not a Bitmap) as large icon and no text must not lose the already cancelled post.
    installApp(CHAT, "Chat");
    NotificationService service = start();
    // Only a small icon and an Icon large icon are set, with no title or text.
    Notification n = new Notification.Builder(app, "c").setSmallIcon(android.R.drawable.ic_dialog_info)
        .setLargeIcon(Icon.createWithBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))).build();
    post(service, sbn(CHAT, 1, n));
    // The same id again replaces the entry instead of adding one.
    post(service, sbn(CHAT, 1, n));

    // Both posts are cancelled, yet one record remains, because the same package and id replace
    // the entry.
    assertEquals(0, service.getActiveNotifications().length);
    assertEquals(1, NotificationService.Companion.getNotificationInfos().size());
    NotificationInfo info = NotificationService.Companion.getNotificationInfos().get(0);
    // Without a title the record falls back to the label given through installApp, and without
    // text it falls back to a fixed default message.
    assertEquals("Chat", info.getTitle());
    assertEquals("You have a new message", info.getContent());
  }

  NotificationService start() {
    NotificationService service = Robolectric.setupService(NotificationService.class);
    services.add(service);
    return service;
  }

  static void post(NotificationService service, StatusBarNotification sbn) {
    ((ShadowNotificationListenerService) shadowOf(service)).addActiveNotification(sbn);
    service.onNotificationPosted(sbn);
    shadowOf(Looper.getMainLooper()).idle();
  }

  static Notification.Builder text(String title, String text) {
    return new Notification.Builder(RuntimeEnvironment.getApplication(), "c")
        .setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle(title).setContentText(text);
  }

  static StatusBarNotification sbn(String pkg, int id, Notification n) {
    // The tag is null, uid and pid are 0, the user is the current one, no group key is set, and
    // the post time is now; cancel and replace match on pkg and id.
    return new StatusBarNotification(pkg, pkg, id, null, 0, 0, n, Process.myUserHandle(), null, System.currentTimeMillis());
  }

  /**
   * Registers pkg with the shadow package manager so label lookups return label; unlike
   * NotifiSetActivityTest's setUp, this adds no launcher entry.
   */
  public static void installApp(String pkg, String label) {
    PackageInfo info = new PackageInfo();
    info.packageName = pkg;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = pkg;
    info.applicationInfo.nonLocalizedLabel = label;
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
  }

  /** The tip of the summary notification, as its RemoteViews draw it; null when none is posted. */
  static String summaryTip() {
    // The shadow manager returns null when nothing with that id is active, which is how a
    // cancelled summary reads as null.
    Notification summary = shadowOf(summaryManager()).getNotification(CleanConfig.requestCodeFifth);
    if (summary == null) {
      return null;
    }
    Application app = RuntimeEnvironment.getApplication();
    // Inflating the RemoteViews into a throwaway parent reads the text exactly as the layout would
    // show it.
    View view = summary.contentView.apply(app, new FrameLayout(app));
    return ((TextView) view.findViewById(com.space.clean.R.id.oe)).getText().toString();
  }

  /** The manager the cleaner posts its summary to (it keeps the one of the first app it met). */
  static NotificationManager summaryManager() {
    try {
      // The private field is read by reflection; when the cleaner has stored none yet, the
      // application's own manager is used instead.
      Field field = NotificationCleanManager.class.getDeclaredField("notificationManager");
      field.setAccessible(true);
      NotificationManager manager = (NotificationManager) field.get(NotificationCleanManager.Companion.getInstance());
      return manager != null ? manager : (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Application.NOTIFICATION_SERVICE);
    } catch (ReflectiveOperationException e) {
      // A renamed or missing field surfaces as an AssertionError instead of a checked exception.
      throw new AssertionError(e);
    }
  }
}
