/*
 * Checks the update prompts the splash screen shows: entries published under push_config_test are
 * fetched into UpdateStore, and each start opens UpdateActivity for one not yet shown, or goes
 * straight home. publish and unpublish, also used by ResultActivityTest, set and clear the system
 * property the Remote Config library reads, then refresh or fetch and activate so the app sees the
 * new values. content and entry build the JSON the entries are published as. Each test starts with
 * the store's config table emptied, and the splash helpers run WelcomeActivity until it finishes
 * and return the activity it started.
 */
package com.albetix.clean.home.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import com.albetix.clean.StartHarness;
import com.albetix.clean.base.config.MainConfig;
import com.albetix.clean.base.remoteconfig.RemoteConfigHelper;
import com.albetix.clean.boost.RunningApps;
import com.albetix.clean.home.main.MainActivity;
import com.albetix.clean.home.main.WelcomeActivity;
import com.albetix.clean.home.update.ui.UpdateActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.space.clean.R;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {

  private final Application app = RuntimeEnvironment.getApplication();
  private UpdateStore store;

  @Before
  public void emptyStore() {
    store = UpdateStore.companion.getInstance();
    // Deleting every row of the config table means no entry counts as already stored or shown from
    // an earlier test.
    store.getWritableDatabase().delete("config", null, null);
    StartHarness.online(app);
  }

  /**
   * Publishes the value under the key as the Remote Config console would (the stand-in reads the
   * file that remoteconfig.published names), then runs the refresh the app's start runs, until the
   * fetched value is active.
   */
  public static void publish(String key, String value) throws Exception {
    // The temp file is removed when the JVM exits; the property keeps pointing at it until
    // unpublish clears it.
    File file = File.createTempFile("published", ".xml");
    file.deleteOnExit();
    Files.writeString(file.toPath(), "<defaultsMap><entry><key>" + key + "</key><value>" + value + "</value></entry></defaultsMap>");
    System.setProperty("remoteconfig.published", file.getPath());
    // Refreshes with a zero argument, then waits until the fetched value is the active one.
    RemoteConfigHelper.INSTANCE.getInstance().refreshConfig(0L);
    RunningApps.until(() -> value.equals(FirebaseRemoteConfig.getInstance().getString(key)));
  }

  @After
  public void publishNothing() {
    unpublish();
  }

  /** Publishes nothing again, so no later test sees this one's values. */
  public static void unpublish() {
    System.clearProperty("remoteconfig.published");
    // Fetching and activating with the property cleared replaces the active values with what is
    // now published.
    FirebaseRemoteConfig.getInstance().fetch();
    FirebaseRemoteConfig.getInstance().activateFetched();
  }

  private static String entry(String type, int mandatory, int priority, String title) {
    // One entry with status 1, version "2.0", two description lines, an Open button and a URL
    // ending in the type, so a click shows which entry was displayed.
    return "{\"status\":1,\"type\":\"" + type + "\",\"title\":\"" + title + "\",\"version\":\"2.0\","
        + "\"desc\":[\"Faster scan\",\"Less memory\"],\"bt_text\":\"Open\",\"bt_url\":\"https://example.com/" + type + "\","
        + "\"is_mandatory\":" + mandatory + ",\"priority\":" + priority + "}";
  }

  private static String content(String... entries) {
    return "{\"content\":[" + String.join(",", entries) + "]}";
  }

  /** Runs the splash to its choice and returns the screen it opened. */
  private Intent splash() {
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
    // 1600 ms of looper time lets the splash make its choice and finish.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    assertTrue(welcome.isFinishing());
    return shadowOf(app).getNextStartedActivity();
  }

  private Activity openUpdate() {
    Intent next = splash();
    assertEquals(UpdateActivity.class.getName(), next.getComponent().getClassName());
    Activity update = Robolectric.buildActivity(UpdateActivity.class, next).setup().get();
    // Idles so the screen's posted work fills in the views before they are read.
    shadowOf(Looper.getMainLooper()).idle();
    return update;
  }

  private static String title(Activity update) {
    return ((TextView) update.findViewById(R.id.og)).getText().toString();
  }

  /** Two published entries: a start shows one, its button opens its URL; the next start shows the other. */
  @Test
  public void publishedEntriesAreShownOneEachStart() throws Exception {
    // Two entries with equal priority; either may be shown first, so the assertions below accept
    // both orders.
    publish("push_config_test", content(entry("function", 0, 1, "Try boost"), entry("market", 0, 1, "Rate us")));
    Activity update = openUpdate();
    String first = title(update);
    assertEquals("2.0", ((TextView) update.findViewById(R.id.ol)).getText().toString());
    RecyclerView rows = update.findViewById(R.id.jl);
    assertEquals(2, rows.getAdapter().getItemCount());
    // The button opens the shown entry's URL in a VIEW intent.
    update.findViewById(R.id.bb).performClick();
    Intent view = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("https://example.com/" + (first.equals("Try boost") ? "function" : "market"), view.getDataString());
    // Closing a non-mandatory prompt goes on to the home screen.
    update.findViewById(R.id.e6).performClick();
    assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

    // The second start shows the entry the first one skipped.
    assertEquals(first.equals("Try boost") ? "Rate us" : "Try boost", title(openUpdate()));
    // Each shown once: the next splash goes straight home.
    assertEquals(MainActivity.class.getName(), splash().getComponent().getClassName());
  }

  @Test
  public void mandatoryApkCancelClosesTheApp() throws Exception {
    // Mandatory flag 1 on an update_apk entry.
    publish("push_config_test", content(entry("update_apk", 1, 1, "New version")));
    Activity update = openUpdate();
    assertEquals("New version", title(update));
    update.findViewById(R.id.e6).performClick();
    assertTrue(update.isFinishing());
    // Cancel closes the update screen and starts nothing, so the app closes.
    assertNull(shadowOf(app).getNextStartedActivity());
  }

  @Test
  public void nothingPublishedOrOnlyZeroPriorityGoesStraightHome() throws Exception {
    // An empty store and no published entries go straight home.
    assertEquals(MainActivity.class.getName(), splash().getComponent().getClassName());
    MainConfig.Companion.getInstance().setLastTimeCompared(0L);
    publish("push_config_test", content(entry("market", 0, 0, "Rate us")));
    // Priority 0 keeps the entry from being shown, though it is still stored, as getByType returns
    // it.
    assertEquals(MainActivity.class.getName(), splash().getComponent().getClassName());
    assertEquals("Rate us", store.getByType("market").getTitle());
  }
}
