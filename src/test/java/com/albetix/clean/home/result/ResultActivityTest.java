/*
 * Checks the result screen that follows each feature: the done text and value per type, the
 * message for a zero value, the cards that fill its list in the background, and the clicks on a
 * function card, a published promotion card and registered ad views. open starts a ResultActivity
 * with type and size extras and keeps its controller, and the @After method destroys all of them
 * and clears any published Remote Config values. cards polls the main looper and real time until
 * the list has the asked number of children, and card finds a child by its title, failing when
 * none has it.
 */
package com.albetix.clean.home.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.albetix.clean.base.CleanConfig;
import com.albetix.clean.base.ad.nativead.BaseAdView;
import com.albetix.clean.boost.memory.activity.MemoryBoostActivity;
import com.albetix.clean.home.result.ui.ResultActivity;
import com.albetix.clean.home.update.UpdatePromptTest;
import com.space.clean.R;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import com.albetix.clean.boost.RunningApps;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivityManager;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

  /**
   * Every controller opened in a test, kept so teardown can destroy each.
   */
  private final List<ActivityController<ResultActivity>> opened = new ArrayList<>();

  /** Destroyed after each test so no presenter stays on the message bus. */
  @After
  public void destroy() {
    // Clears any value publishedPromotionCardShowsAndOpensItsUrl published, so the next test sees
    // the default card list.
    UpdatePromptTest.unpublish();
    for (ActivityController<ResultActivity> c : opened) {
      c.pause().stop().destroy();
    }
  }

  private Activity open(String type, long size) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class);
    intent.putExtra(CleanConfig.typeKey, type);
    intent.putExtra(CleanConfig.sizeKey, size);
    // setup() runs the activity through create, start and resume before any view is read.
    ActivityController<ResultActivity> c = Robolectric.buildActivity(ResultActivity.class, intent).setup();
    opened.add(c);
    return c.get();
  }

  private static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  /** Waits for the background card work and the animations to reach the main looper. */
  private static ViewGroup cards(Activity a, int count) throws InterruptedException {
    ViewGroup list = a.findViewById(R.id.gz);
    // At most 250 rounds of 100 ms looper time and 20 ms real sleep: up to 25 s of clock and about
    // 5 s of wall time, stopping early once enough cards are present.
    for (int i = 0; i < 250 && list.getChildCount() < count; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(20);
    }
    return list;
  }

  @Test
  public void eachTypeShowsItsDoneTextWithTheValue() {
    // 1536 bytes show as 1.5KB, that is 1536 divided by 1024.
    Activity clean = open(CleanConfig.cleanType, 1536L);
    assertEquals("Cleaned", text(clean, R.id.d7));
    assertEquals("1.5KB", text(clean, R.id.d6));
    assertEquals("1.5KB", text(clean, R.id.o4));

    Activity boost = open(CleanConfig.boosterType, 2048L);
    assertEquals("Boosted", text(boost, R.id.d7));
    assertEquals("2.0KB", text(boost, R.id.d6));

    Activity cooler = open(CleanConfig.cpuType, 250L);
    assertEquals("CPU temperature dropped", text(cooler, R.id.d7));
    // The CPU value 250 shows as 2.5; only the number is compared, since the unit depends on the
    // chosen setting.
    assertTrue(text(cooler, R.id.d6).startsWith("2.5"));

    // Hibernate and notification types show plain counts, not sizes.
    Activity battery = open(CleanConfig.hibernateType, 4L);
    assertEquals("Hibernated", text(battery, R.id.d7));
    assertEquals("4 apps", text(battery, R.id.d6));

    Activity notes = open(CleanConfig.notificationCleanType, 3L);
    assertEquals("Cleaned", text(notes, R.id.d7));
    assertEquals("3 notifications", text(notes, R.id.d6));
  }

  private static void running(String... packages) {
    Application app = RuntimeEnvironment.getApplication();
    // Each package is installed and listed as a running process with pid 100 plus its index.
    List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
    for (int i = 0; i < packages.length; i++) {
      PackageInfo info = new PackageInfo();
      info.packageName = packages[i];
      info.applicationInfo = new ApplicationInfo();
      info.applicationInfo.packageName = packages[i];
      shadowOf(app.getPackageManager()).installPackage(info);
      processes.add(new ActivityManager.RunningAppProcessInfo(packages[i], 100 + i, new String[] {packages[i]}));
    }
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
  }

  private static View card(ViewGroup list, String title) {
    for (int i = 0; i < list.getChildCount(); i++) {
      if (title.equals(((TextView) list.getChildAt(i).findViewById(R.id.og)).getText().toString())) {
        return list.getChildAt(i);
      }
    }
    // Calls whose return is ignored still assert that the card exists.
    throw new AssertionError("no card " + title);
  }

  @Test
  public void zeroValueShowsNothingToDo() {
    Activity a = open(CleanConfig.cleanType, 0L);
    assertEquals("Your phone is already clean", text(a, R.id.d7));
    assertEquals("Your phone is already clean", text(a, R.id.mu));
    // With nothing cleaned, this view is not in the layout at all.
    assertNull(a.findViewById(R.id.ip));
  }


  @Test
  @Config(shadows = RunningApps.ShadowHost.class)
  public void withNoAdTheFunctionCardsShowAndBatteryCountsRunningApps() throws Exception {
    running("com.example.game", "com.example.chat");
    ViewGroup list = cards(open(CleanConfig.cleanType, 1024L), 3);
    // result_config_default: function, ad, function, function; the ad stand-in loads nothing, and
    // the battery card comes last, after its process scan.
    assertEquals(3, list.getChildCount());
    card(list, "Memory Boost");
    card(list, "CPU Cooler");
    View battery = card(list, "Battery Saver");
    assertEquals("2 apps are draining your battery", ((TextView) battery.findViewById(R.id.mu)).getText().toString());
    // One child per running app given to running above.
    assertEquals(2, ((ViewGroup) battery.findViewById(R.id.gw)).getChildCount());
  }

  @Test
  public void functionCardClickOpensItsFeatureAndClosesTheResult() throws Exception {
    Activity a = open(CleanConfig.cleanType, 1024L);
    // Waiting for two cards is enough here, since only the Memory Boost card is clicked.
    card(cards(a, 2), "Memory Boost").performClick();
    // Opening a feature also finishes the result screen.
    assertTrue(a.isFinishing());
    Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(MemoryBoostActivity.class.getName(), next.getComponent().getClassName());
  }

  @Test
  public void publishedPromotionCardShowsAndOpensItsUrl() throws Exception {
    // An entry short of its keys, published first, does not stop the next refresh from fetching.
    UpdatePromptTest.publish("result_config", "{\"content\":[{\"type\":\"promotion\"}]}");
    UpdatePromptTest.publish("result_config", "{\"content\":[{\"type\":\"promotion\",\"icon_url\":\"\",\"title\":\"Try Notes\","
        + "\"desc\":\"Write it down\",\"bt_text\":\"Get\",\"bt_url\":\"https://example.com/notes\"}]}");
    // The promotion is the first card, so waiting for one card suffices; its title, description
    // and URL come from the second published entry.
    View promotion = card(cards(open(CleanConfig.cleanType, 1024L), 1), "Try Notes");
    assertEquals("Write it down", ((TextView) promotion.findViewById(R.id.mu)).getText().toString());
    promotion.performClick();
    assertEquals("https://example.com/notes", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
  }

  /** A second registration takes the listener off the views of the first; a click opens the URL. */
  @Test
  public void adViewsRegisteredAgainDropTheFirstOnesAndAClickOpensTheUrl() {
    Application app = RuntimeEnvironment.getApplication();
    // Fixed title and texts, no icon, cover or ad choices, so only click registration is
    // exercised.
    BaseAdView ad = new BaseAdView(app) {
      @Override public String getTitle() { return "Ad"; }
      @Override public String getDescription() { return ""; }
      @Override public String getCallToAction() { return "GO"; }
      @Override public boolean loadIcon(ImageView imageView) { return false; }
      @Override public void loadCoverImage(ImageView imageView) {}
      @Override public void addAdChoices(Context context, FrameLayout container) {}
    };
    View first = new View(app);
    View second = new View(app);
    ad.registerClickableViews(first, null);
    ad.registerClickableViews(second, null);
    // Registering again removed the listener from the first view.
    assertFalse(first.hasOnClickListeners());
    // The URL is set after registration, so the listener reads it at click time.
    ad.setAdClickUrl("https://example.com/ad");
    second.performClick();
    assertEquals("https://example.com/ad", shadowOf(app).getNextStartedActivity().getDataString());
    ad.onDestroy();
    // onDestroy removes the listener from the views still registered.
    assertFalse(second.hasOnClickListeners());
  }
}
