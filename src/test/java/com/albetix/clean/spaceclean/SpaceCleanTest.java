/*
 * Drives the space-clean screens under Robolectric against real files on external storage. setUp
 * clears storage and the BigFileRepository ignore list, mounts a primary volume on the storage
 * root, and lays down four files: a 12 MiB film, an 11 MiB report, a 1 MiB video and a small apk
 * registered as an archive. Each test builds SpaceCleanActivity and polls with await until its
 * background scan fills the sections. It then builds each follow-on screen from the intent
 * Robolectric recorded, because a started activity is only recorded and never launched. The
 * overview stays alive beside the later screens, so checking it after acting elsewhere shows
 * whether changes flow back to it.
 */
package com.albetix.clean.spaceclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.albetix.clean.base.CleanConfig;
import com.albetix.clean.clean.engine.model.ScanItem;
import com.albetix.clean.home.main.HomeStartTest;
import com.albetix.clean.spaceclean.bigfile.BigFileActivity;
import com.albetix.clean.spaceclean.bigfile.BigFileIgnoreActivity;
import com.albetix.clean.spaceclean.bigfile.data.BigFileRepository;
import com.albetix.clean.spaceclean.ui.SpaceCleanActivity;
import com.space.clean.R;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.StorageVolumeBuilder;

/** Space clean overview, big files and the ignore list, over files laid out on the storage volume. */
@RunWith(RobolectricTestRunner.class)
public class SpaceCleanTest {

  private Application app;
  private File root;
  /**
   * The two files big enough to be listed; tests check whether they are still on disk after a
   * delete or an ignore.
   */
  private File film;
  private File report;

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    // Grants storage read and write before any activity is built, because the scan and the delete
    // both touch files on external storage.
    shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    root = Environment.getExternalStorageDirectory();
    wipe(root.toPath());
    // The repository is reached through a shared instance, so every entry queryAll gives back is
    // removed; otherwise an ignored path left by another test could hide a file here.
    for (ScanItem item : BigFileRepository.Companion.getInstance().queryAll()) {
      BigFileRepository.Companion.getInstance().removeIgnoredPath(item.getPath());
    }
    // Registers the storage root as a mounted primary volume, so StorageManager reports a volume
    // to scan.
    shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
        new StorageVolumeBuilder("primary", root, "Internal", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
    // 12 << 20 is 12,582,912 bytes; with 11 MiB for the report and 1 MiB for small.mp4, the tests
    // expect the first two to be listed and the third left out.
    film = file("Movies/film.mp4", 12 << 20);
    report = file("Download/report.pdf", 11 << 20);
    file("small.mp4", 1 << 20);
    // The apk is only 4096 bytes; it shows up in the h1 section by its label, not by its size.
    File apk = file("Download/game.apk", 4096);
    PackageInfo info = new PackageInfo();
    info.packageName = "com.test.game";
    info.versionName = "2.0";
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = "com.test.game";
    info.applicationInfo.nonLocalizedLabel = "Game";
    // getPackageArchiveInfo for the apk's path now answers this info, so the overview's apk
    // section can show the label Game.
    shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), info);
  }

  @Test
  public void overviewShowsBigFilesAndApksAndDeletesCheckedBigFiles() throws Exception {
    Activity overview = Robolectric.buildActivity(SpaceCleanActivity.class, new Intent(app, SpaceCleanActivity.class)).setup().get();
    View bigSection = overview.findViewById(R.id.h3);
    // Waits for both the big-file section and the apk section, since each is filled by background
    // work that can finish at a different time.
    await(() -> texts(bigSection).contains("film.mp4") && texts(overview.findViewById(R.id.h1)).contains("Game"));
    assertTrue(texts(bigSection).contains("report.pdf"));
    assertFalse(texts(bigSection).contains("small.mp4"));

    Activity bigFiles = openBigFiles(overview);
    RecyclerView list = bigFiles.findViewById(R.id.jm);
    // The expected order puts film.mp4 (12 MiB) ahead of report.pdf (11 MiB).
    assertEquals(List.of("film.mp4", "report.pdf"), texts(list));
    // Clicks the bg view of row 0, film.mp4; after the delete only film is gone, so this click is
    // what selects it.
    list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bg).performClick();
    bigFiles.findViewById(R.id.b3).performClick();
    // b3 brings up a confirmation dialog, and only its positive button carries out the delete.
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Waits on the file and on the overview's own section, showing that the delete reaches the
    // overview still open underneath.
    await(() -> !film.exists() && !texts(bigSection).contains("film.mp4"));
    assertTrue(report.exists());
    // The big-file list drops the deleted row in place and keeps the unchecked one.
    assertEquals(List.of("report.pdf"), texts(list));
  }

  @Test
  public void ignoredFileLeavesListAndComesBackWhenRemovedFromIgnoreList() throws Exception {
    Activity overview = Robolectric.buildActivity(SpaceCleanActivity.class, new Intent(app, SpaceCleanActivity.class)).setup().get();
    await(() -> texts(overview.findViewById(R.id.h3)).contains("report.pdf"));
    Activity bigFiles = openBigFiles(overview);
    RecyclerView list = bigFiles.findViewById(R.id.jm);
    // Row 1 is report.pdf; clicking its gz view asks to ignore it, and the dialog's positive
    // button confirms.
    list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.gz).performClick();
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Ignoring only excludes the path: the list loses the row while the file stays on disk.
    await(() -> BigFileRepository.Companion.getInstance().isExcluded(report.getAbsolutePath()));
    assertEquals(List.of("film.mp4"), texts(list));
    assertTrue(report.exists());

    // en on the big-file screen starts the ignore list, which is built by hand from the recorded
    // intent.
    bigFiles.findViewById(R.id.en).performClick();
    Activity ignored = Robolectric.buildActivity(BigFileIgnoreActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    RecyclerView ignoredList = ignored.findViewById(R.id.jm);
    await(() -> texts(ignoredList).contains("report.pdf"));
    // Clicking ez on the only ignored row takes report.pdf back; the big-file list, still open,
    // regains it after film.mp4.
    ignoredList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ez).performClick();
    await(() -> texts(list).equals(List.of("film.mp4", "report.pdf")));
    // Restoring clears the exclusion and puts the file back into the overview as well.
    assertFalse(BigFileRepository.Companion.getInstance().isExcluded(report.getAbsolutePath()));
    assertTrue(texts(overview.findViewById(R.id.h3)).contains("report.pdf"));
  }

  @Test
  public void scanLeavesOutIgnoredFilesAndIgnoreListDropsMissingOnes() throws Exception {
    // At 13 MiB this is bigger than both listed files, yet it is ignored, so it must stay out of
    // the scan results.
    File ignoredFile = file("Movies/ignored.mkv", 13 << 20);
    // Never created: its ignore entry points at a file that does not exist.
    File gone = new File(root, "Movies/gone.mkv");
    BigFileRepository.Companion.getInstance().addIgnoredPath("ignored.mkv", ignoredFile.getAbsolutePath());
    BigFileRepository.Companion.getInstance().addIgnoredPath("gone.mkv", gone.getAbsolutePath());
    Activity overview = Robolectric.buildActivity(SpaceCleanActivity.class, new Intent(app, SpaceCleanActivity.class)).setup().get();
    await(() -> texts(overview.findViewById(R.id.h3)).contains("report.pdf"));
    // ignored.mkv is absent even though it is the largest file, because the scan leaves ignored
    // paths out.
    assertEquals(List.of("film.mp4", "report.pdf"), texts(overview.findViewById(R.id.h3)));

    // The overview has its own en entry to the ignore list.
    overview.findViewById(R.id.en).performClick();
    Activity ignored = Robolectric.buildActivity(BigFileIgnoreActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    await(() -> !texts(ignored.findViewById(R.id.jm)).isEmpty());
    // Only ignored.mkv is shown: gone.mkv's entry is dropped because its file is missing, and the
    // next check shows that its exclusion went with it.
    assertEquals(List.of("ignored.mkv"), texts(ignored.findViewById(R.id.jm)));
    assertFalse(BigFileRepository.Companion.getInstance().isExcluded(gone.getAbsolutePath()));

    // A big-file screen opened with no files shows the one taken back from the ignore list.
    Intent empty = new Intent(app, BigFileActivity.class).putParcelableArrayListExtra(CleanConfig.getBigFileListKey(), new ArrayList<ScanItem>());
    Activity bigFiles = Robolectric.buildActivity(BigFileActivity.class, empty).setup().get();
    ((RecyclerView) ignored.findViewById(R.id.jm)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ez).performClick();
    await(() -> texts(bigFiles.findViewById(R.id.jm)).equals(List.of("ignored.mkv")));
  }

  private Activity openBigFiles(Activity overview) {
    // Clicking the big-file section starts BigFileActivity; Robolectric only records the intent,
    // so the test checks its target and builds the activity from it, extras included.
    overview.findViewById(R.id.h3).performClick();
    Intent intent = shadowOf(app).getNextStartedActivity();
    assertEquals(BigFileActivity.class.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(BigFileActivity.class, intent).setup().get();
  }

  /** External storage outlives a test here, so each test starts from an empty one. */
  public static void wipe(Path dir) throws Exception {
    if (Files.exists(dir)) {
      try (Stream<Path> paths = Files.walk(dir)) {
        // Reverse order yields children before their parents, so each directory is already empty
        // when it is deleted; the root itself is kept.
        paths.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(dir)).forEach(p -> p.toFile().delete());
      }
    }
  }

  private File file(String path, long size) throws Exception {
    File file = new File(root, path);
    // Creates parent folders such as Movies and Download, which the wipe removed.
    file.getParentFile().mkdirs();
    try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
      // setLength gives the file its full size without writing any data.
      out.setLength(size);
    }
    return file;
  }

  /** The file names and labels a section or list shows (texts of name views only, sizes left out). */
  private static List<String> texts(View view) {
    return HomeStartTest.texts(view, R.id.mz, R.id.m8, R.id.nh);
  }

  private static void await(BooleanSupplier done) throws InterruptedException {
    // Each round advances the main looper's clock by 20 ms, which runs posted and delayed UI work.
    // It then sleeps 20 ms of real time so background scan threads can progress, and fails after
    // 15 s of wall time.
    long end = System.currentTimeMillis() + 15_000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      if (done.getAsBoolean()) return;
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
      Thread.sleep(20);
    }
  }
}
