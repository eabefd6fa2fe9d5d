/*
 * Checks the screen listing cleaned notifications: posting through a NotificationService instance
 * fills the list, a row tap sends the row's content intent and drops it, a swipe drops a row, and
 * Clean all empties everything, each ending in ResultActivity with the number cleaned. The post,
 * sbn, text and summaryTip helpers come from NotificationServiceTest, and the service's list is
 * static, so setUp and tearDown both clear it. The activity is opened as the summary notification
 * opens it, and the test then moves the main looper clock in steps, since frames come only when it
 * does.
 */
package com.albetix.clean.notificationclean;

import static com.albetix.clean.notificationclean.NotificationServiceTest.post;
import static com.albetix.clean.notificationclean.NotificationServiceTest.sbn;
import static com.albetix.clean.notificationclean.NotificationServiceTest.summaryTip;
import static com.albetix.clean.notificationclean.NotificationServiceTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import com.albetix.clean.base.CleanConfig;
import com.albetix.clean.home.result.ui.ResultActivity;
import com.albetix.clean.notificationclean.db.NotificationSettingStore;
import com.albetix.clean.notificationclean.ui.NotifiCleanActivity;
import com.albetix.clean.notificationclean.ui.adapter.ItemTouchAdapter;
import com.albetix.clean.notificationclean.ui.adapter.ItemTouchCallback;
import com.space.clean.R;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** The list of cleaned notifications: tap, swipe and Clean all. */
@RunWith(RobolectricTestRunner.class)
public class NotifiCleanActivityTest {

  private Application app;
  private NotificationService service;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    // The cleaner loops for ever: frames come only as the test moves the clock, 100 ms apart.
    ShadowChoreographer.setPaused(true);
    ShadowChoreographer.setFrameDelay(Duration.ofMillis(100));
    // The list kept by the companion outlives the service, so it is emptied before each test.
    NotificationService.Companion.clearAll();
    // Cleaning enabled, so posted notifications go into the list this screen shows.
    NotificationSettingStore.getInstance().setCleanEnabled(true);
    service = Robolectric.setupService(NotificationService.class);
  }

  @After
  public void tearDown() {
    // Unbinds and clears again so no notification or binding carries over.
    service.onUnbind(null);
    NotificationService.Companion.clearAll();
  }

  @Test
  public void cleanAllEmptiesListAndOpensResultWithCount() {
    post(service, sbn(NotificationServiceTest.CHAT, 1, text("Ann", "Lunch?").build()));
    post(service, sbn(NotificationServiceTest.MAIL, 2, text("Bob", "Invoice").build()));
    NotifiCleanActivity activity = open();
    // The example row of the first visit comes on top of the two.
    assertEquals(3, ((RecyclerView) activity.findViewById(R.id.jc)).getAdapter().getItemCount());

    // The click starts the clean.
    activity.findViewById(R.id.b0).performClick();
    // 3 s of particles, then the rows and the cleaner go.
    for (int i = 0; i < 20 && !activity.isFinishing(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    Intent result = shadowOf(app).getNextStartedActivity();
    assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
    assertEquals(CleanConfig.notificationCleanType, result.getStringExtra(CleanConfig.typeKey));
    // Size is 2: only the two posted notifications count, not the example row.
    assertEquals(2L, result.getLongExtra(CleanConfig.sizeKey, -1));
    assertTrue(NotificationService.Companion.getNotificationInfos().isEmpty());
    assertNull(summaryTip());
    // After Clean all the example header is no longer to be shown.
    assertFalse(NotificationSettingStore.getInstance().getShowHeader());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void tapSendsTheRowsIntentAndLastSwipeOpensResult() {
    // Only Bob's notification carries this intent; the "mail" action is what marks it when
    // started.
    PendingIntent mail = PendingIntent.getActivity(app, 0, new Intent(app, ResultActivity.class).setAction("mail"), PendingIntent.FLAG_IMMUTABLE);
    post(service, sbn(NotificationServiceTest.CHAT, 1, text("Ann", "Lunch?").build()));
    post(service, sbn(NotificationServiceTest.MAIL, 2, text("Bob", "Invoice").setContentIntent(mail).build()));
    NotifiCleanActivity activity = open();
    RecyclerView list = activity.findViewById(R.id.jc);

    // Row 2 is the second notification, below the example row.
    list.findViewHolderForAdapterPosition(2).itemView.performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    assertEquals("mail", shadowOf(app).getNextStartedActivity().getAction());
    assertEquals(1, NotificationService.Companion.getNotificationInfos().size());
    assertEquals("Ann", NotificationService.Companion.getNotificationInfos().get(0).getTitle());
    // After the tap, one notification is left and the summary says so.
    assertEquals("Junk found: 1", summaryTip());

    // The swipe is driven through the callback directly, removing Ann's row at position 1.
    new ItemTouchCallback((ItemTouchAdapter) list.getAdapter())
        .onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.END);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    Intent result = shadowOf(app).getNextStartedActivity();
    assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
    // The last removal opens the result counting both cleaned rows, the tapped one and the swiped
    // one.
    assertEquals(2L, result.getLongExtra(CleanConfig.sizeKey, -1));
    assertTrue(NotificationService.Companion.getNotificationInfos().isEmpty());
    assertNull(summaryTip());
  }

  /** Opened as the summary notification opens it. */
  private NotifiCleanActivity open() {
    // NEW_TASK plus the from-notification extra, as the summary notification starts it.
    Intent intent = new Intent(app, NotifiCleanActivity.class)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        .putExtra(NotifiCleanActivity.Companion.getExtraFromNotification(), true);
    NotifiCleanActivity activity = Robolectric.buildActivity(NotifiCleanActivity.class, intent).setup().get();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    // The frame that lays out the rows sometimes comes one frame later.
    RecyclerView list = activity.findViewById(R.id.jc);
    // At most ten more 100 ms frames, until the list no longer asks for layout.
    for (int i = 0; i < 10 && list.isLayoutRequested(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
    return activity;
  }
}
