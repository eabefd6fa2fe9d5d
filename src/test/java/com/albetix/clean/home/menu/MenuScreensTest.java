/*
 * Drives the menu screens under Robolectric and checks what they change elsewhere: the temperature
 * unit chosen in Settings reaching the CPU result, the language saved on first start or from the
 * list reaching the home tiles, the ignore list changing what the process scan returns, and the
 * About, privacy and feedback links starting the expected activities. Each test builds activities
 * with setup(), clicks views, then idles the main looper so posted work lands before it asserts.
 * RunningApps.ShadowHost is installed for every test, and RunningApps.run registers running
 * processes that ProcessCleaner then reads. Values one step saves, such as the language in
 * MainConfig, are read by the activities the next step builds, so the order of steps inside each
 * test matters.
 */
package com.albetix.clean.home.menu;

import static com.albetix.clean.home.main.HomeStartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import com.albetix.clean.base.CleanConfig;
import com.albetix.clean.boost.RunningApps;
import com.albetix.clean.base.config.MainConfig;
import com.albetix.clean.clean.residual.ScanDbHelper;
import com.albetix.clean.clean.engine.ProcessCleaner;
import com.albetix.clean.clean.engine.model.ScanItem;
import com.albetix.clean.home.main.MainActivity;
import com.albetix.clean.home.menu.about.AboutActivity;
import com.albetix.clean.home.menu.about.ProtocolActivity;
import com.albetix.clean.home.menu.settings.LanguageActivity;
import com.albetix.clean.home.menu.settings.SettingsActivity;
import com.albetix.clean.home.menu.settings.ignore.IgnoreActivity;
import com.albetix.clean.home.menu.settings.ignore.IgnoreAddActivity;
import com.albetix.clean.home.result.ui.ResultActivity;
import com.space.clean.R;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningApps.ShadowHost.class)
public class MenuScreensTest {

  /**
   * Package registered as a running process and expected back as the description of a scan item.
   */
  private static final String NOTES = "com.example.notes";
  private Application app;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
  }

  /** Fahrenheit chosen in Settings shows on the row and on the CPU result screen. */
  @Test
  public void temperatureUnitChangesTheCoolerResult() {
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    // The click opens a list dialog; item position 1 is the second choice, and the row's subtitle
    // must then read the fahrenheit string.
    settings.findViewById(R.id.fo).performClick();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    dialog.getListView().performItemClick(null, 1, 1);
    assertEquals(settings.getString(R.string.fahrenheit), subtitle(settings, R.id.fo));

    // A CPU result with size 250, which the result screen shows as 2.5 followed by the unit sign.
    Intent intent = new Intent(app, ResultActivity.class)
        .putExtra(CleanConfig.typeKey, CleanConfig.cpuType).putExtra(CleanConfig.sizeKey, 250L);
    ResultActivity result = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
    // Lets the result screen's posted work run before the window's texts are collected.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(texts(result.getWindow().getDecorView()).contains("2.5\u2109"));
  }

  /**
   * A first start matches the system's zh_CN to 简体中文 and saves it; a language picked in the list is
   * saved, closes the list, and the next home screen's tiles are titled in it.
   */
  @Test
  @Config(qualifiers = "zh-rCN")
  public void languageIsMatchedOnFirstStartAndPickedInTheList() {
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    // Only creating the screen under a zh-rCN configuration has happened here, so the saved
    // "zh_cn" comes from matching the system locale.
    assertEquals("zh_cn", MainConfig.Companion.getInstance().getLanguage());
    assertEquals("\u7b80\u4f53\u4e2d\u6587", subtitle(settings, R.id.fw));

    // Position 0 saves "en" and position 1 saves "zh_cn", so the list's order is English first,
    // then the Chinese entry.
    assertEquals("Junk Clean", pickThenHomeTile(0));
    assertEquals("en", MainConfig.Companion.getInstance().getLanguage());
    assertEquals("\u5783\u573e\u6e05\u7406", pickThenHomeTile(1));
    assertEquals("zh_cn", MainConfig.Companion.getInstance().getLanguage());
  }

  /** Picks the list's row at the position, then answers the junk-clean tile's title on a new home screen. */
  private String pickThenHomeTile(int position) {
    LanguageActivity languages = Robolectric.buildActivity(LanguageActivity.class).setup().get();
    RecyclerView list = languages.findViewById(R.id.jp);
    // Without this idle the adapter's rows are not laid out and findViewHolderForAdapterPosition
    // returns null.
    shadowOf(Looper.getMainLooper()).idle();
    list.findViewHolderForAdapterPosition(position).itemView.performClick();
    assertTrue(languages.isFinishing());
    MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
    // The title comes from the new home activity's resources, so it is already in the language
    // just saved; the assertion checks that it is actually drawn in the window.
    String title = home.getString(R.string.main_clean);
    assertTrue(texts(home.getWindow().getDecorView()).contains(title));
    return title;
  }

  /** An app added to the ignore list is left out of the process scan until it is removed again. */
  @Test
  public void ignoredAppStaysOutOfTheProcessScanUntilRemoved() throws Exception {
    // One running process with pid 4242, so the first scan holds exactly NOTES.
    RunningApps.run(NOTES, 4242);
    assertEquals(Collections.singletonList(NOTES), scannedPackages());

    IgnoreAddActivity add = Robolectric.buildActivity(IgnoreAddActivity.class).setup().get();
    // The first row of the add screen is NOTES, the only running app; its click adds it to the
    // ignore list, and the scan returns nothing at once.
    firstRow(add.findViewById(R.id.jc)).performClick();
    assertTrue(scannedPackages().isEmpty());

    IgnoreActivity ignored = Robolectric.buildActivity(IgnoreActivity.class).setup().get();
    View row = firstRow(ignored.findViewById(R.id.jc));
    // The header count is formatted from the stored ignore list size as a string; removing the row
    // must drop it by one and bring NOTES back into the scan.
    int count = ScanDbHelper.companion.getInstance().loadIgnoredPkgs().size();
    assertEquals(ignored.getString(R.string.ignore_activity_app_count, "" + count),
        ((TextView) ignored.findViewById(R.id.mb)).getText().toString());
    row.performClick();
    assertEquals(ignored.getString(R.string.ignore_activity_app_count, "" + (count - 1)),
        ((TextView) ignored.findViewById(R.id.mb)).getText().toString());
    assertEquals(Collections.singletonList(NOTES), scannedPackages());
  }

  /** About: Rate us opens the store page; Privacy opens the bundled page, whose mail link starts the feedback chooser. */
  @Test
  public void aboutOpensStoreAndPrivacyPage() {
    AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
    about.findViewById(R.id.ny).performClick();
    // Rate us builds a market URI from the app's own package name.
    assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
    about.findViewById(R.id.nv).performClick();
    // The privacy click starts ProtocolActivity; building it from that same intent gives the page
    // its arguments.
    ProtocolActivity page = Robolectric.buildActivity(ProtocolActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    WebView web = page.findViewById(R.id.oy);
    assertEquals("file:///android_asset/privacy_policy.html", shadowOf(web).getLastLoadedUrl());
    // Returning true means the page handles the mail link itself by starting the chooser asserted
    // next.
    assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "email:" + page.getString(R.string.feedback_email)));
    assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
    // Built without the intent from About, the page finishes at once.
    assertTrue(Robolectric.buildActivity(ProtocolActivity.class).setup().get().isFinishing());
  }

  /** Feedback in the drawer starts a SEND chooser whose text holds the device report. */
  @Test
  public void feedbackSendsTheDeviceReport() throws Exception {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Drops activities started while the home screen set up, so the next one read is the feedback
    // chooser.
    shadowOf(app).clearNextStartedActivities();
    android.support.design.widget.NavigationView nav = main.findViewById(R.id.ie);
    nav.getHeaderView(0).findViewById(R.id.fp).performClick();
    Intent chooser = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The chooser carries the SEND intent as EXTRA_INTENT; its text is the report.
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    String report = send.getStringExtra(Intent.EXTRA_TEXT);
    for (String field : new String[] {"CPU: ", "RAM: ", "STORAGE: ", "Model: ", "App Language: ", "Android Version: "}) {
      assertTrue(field, report.contains(field));
    }
    // The report also names the app with its installed versionName, separated by a space.
    assertTrue(report.contains(main.getString(R.string.app_name) + " "
        + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName));
  }

  private List<String> scannedPackages() {
    List<String> names = new ArrayList<>();
    // Passing true to collectProcesses is how the scan is run in these tests; each item's
    // description holds the package name compared against NOTES.
    for (ScanItem item : new ProcessCleaner(app).collectProcesses(true)) {
      names.add(item.getDescription());
    }
    return names;
  }

  /** Waits for the list's background load, then returns its first row. */
  private static View firstRow(RecyclerView list) throws InterruptedException {
    // The adapter is set only when the background load finishes, so its presence is the signal to
    // go on.
    RunningApps.until(() -> list.getAdapter() != null);
    shadowOf(Looper.getMainLooper()).idle();
    RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
    assertNotNull(holder);
    return holder.itemView;
  }

  private static String subtitle(SettingsActivity settings, int rowId) {
    // Reads the subtitle text view inside the given Settings row.
    return ((TextView) settings.findViewById(rowId).findViewById(R.id.oa)).getText().toString();
  }
}
