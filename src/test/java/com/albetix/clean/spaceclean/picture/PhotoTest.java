/*
 * Tests the picture scanner and the photo screens it feeds, under Robolectric with real bitmap
 * pixels. MediaProvider, registered on the media authority, plays the media store: photo draws a
 * grayscale gradient and saves it to external storage, and addRow inserts the row the scanner
 * reads. scan runs PictureScanner and returns the groups and screenshots that onScanCompleted
 * reported, and the tests hand these to PhotoActivity in an intent. Every intent reaches its
 * activity through parcelled, so screens work on copies and can only report changes through their
 * own results; open builds each next screen from the intent Robolectric recorded.
 */
package com.albetix.clean.spaceclean.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.albetix.clean.base.CleanConfig;
import com.albetix.clean.spaceclean.picture.screenshot.ScreenshotActivity;
import com.albetix.clean.spaceclean.picture.similar.SimilarPhotoActivity;
import com.albetix.clean.spaceclean.picture.ui.PhotoActivity;
import com.albetix.clean.spaceclean.picture.ui.PhotoDetailActivity;
import com.space.clean.R;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * NATIVE graphics make Bitmap drawing, compression and decoding act on real pixels, which the
 * similarity checks compare.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {
  private Application app;
  private File root;
  /**
   * Starts at 1000 and rises by one per row, so each inserted row gets a distinct, increasing
   * date_modified.
   */
  private long modified = 1000;

  /** The media store of the host: image rows with path, type, size and modified time. */
  public static class MediaProvider extends ContentProvider {
    /**
     * An in-memory database, created with a null path, so rows last only as long as this provider;
     * size and date are text columns, matching the strings addRow puts in.
     */
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
      db = SQLiteDatabase.create(null);
      db.execSQL("create table images (_id integer primary key, _data text, mime_type text, _size text, date_modified text)");
      return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
      // The uri is not consulted: every query reads the images table.
      return db.query("images", projection, selection, args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      // Answers the given uri with the new row id appended.
      return ContentUris.withAppendedId(uri, db.insert("images", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
      // Deletes go straight to the table, so rows reports 0 once a screen has deleted a photo's
      // row.
      return db.delete("images", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }

    @Override
    public String getType(Uri uri) {
      return null;
    }
  }

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    root = Environment.getExternalStorageDirectory();
    // Registers MediaProvider under the media authority, so
    // MediaStore.Images.Media.EXTERNAL_CONTENT_URI resolves to it; setup runs its onCreate, so
    // each test starts with an empty table.
    Robolectric.setupContentProvider(MediaProvider.class, "media");
  }

  /** Draws a diagonal gradient, dark to light or inverted; tweak darkens one spot. */
  private File photo(String folder, String name, boolean inverted, boolean tweak) throws IOException {
    Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
    for (int x = 0; x < 160; x++) {
      for (int y = 0; y < 120; y++) {
        // v grows along the diagonal: 0 at (0,0), 127 at (80,60) because 140*255/280 is 127.5
        // truncated, and 253 at (159,119) from 278*255/280.
        int v = (x + y) * 255 / 280;
        // The inverted image runs from 255 at the top left down to 2 at the bottom right, so it is
        // far from the plain gradient.
        v = inverted ? 255 - v : v;
        bitmap.setPixel(x, y, Color.rgb(v, v, v));
      }
    }
    if (tweak) {
      // A default Paint fills black, so this darkens a 4 by 4 square from (10,10) on an otherwise
      // matching image.
      new Canvas(bitmap).drawRect(10, 10, 14, 14, new Paint());
    }
    File file = new File(root, folder + "/" + name);
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      // The extension picks the format here and the row's mime type below; JPEG at quality 95 is
      // lossy, so a tweaked .jpg differs from a .png of the same gradient in more than the square.
      bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
    }
    return addRow(file, name.endsWith(".png") ? "image/png" : "image/jpeg");
  }

  private File addRow(File file, String mime) {
    ContentValues values = new ContentValues();
    values.put(MediaStore.Images.Media.DATA, file.getPath());
    values.put(MediaStore.Images.Media.MIME_TYPE, mime);
    // Size and date are stored as strings, matching the text columns of MediaProvider.
    values.put(MediaStore.Images.Media.SIZE, String.valueOf(file.length()));
    values.put(MediaStore.Images.Media.DATE_MODIFIED, String.valueOf(modified++));
    app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    return file;
  }

  private int rows(File file) {
    // Counts rows whose _data equals the file's path, which tells whether a screen's delete
    // reached the media store.
    try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
        MediaStore.Images.Media.DATA + "=?", new String[] {file.getPath()}, null)) {
      return c.getCount();
    }
  }

  /** Scans as the space-clean screen does and returns what onScanCompleted reported. */
  private Object[] scan() {
    // Index 0 holds the similar groups and index 1 the screenshots; both stay null unless
    // onScanCompleted runs, and callers read them as soon as scan returns, so they rely on the
    // callback having run by then.
    Object[] result = new Object[2];
    PictureScanner.Companion.getInstance().scan(app, new PictureScanner.PictureScanListener() {
      @Override public void onPictureAdded(Picture picture) {}
      @Override public void onSimilarGroupsUpdated(ArrayList<SimilarPictureGroup> groups) {}
      @Override public void onScreenshotsFound(ArrayList<Picture> screenshots) {}
      @Override public void onScanCompleted(ArrayList<SimilarPictureGroup> groups, ArrayList<Picture> screenshots) {
        result[0] = groups;
        result[1] = screenshots;
      }
    });
    return result;
  }

  private static void await(BooleanSupplier done) throws InterruptedException {
    // Allows up to 500 rounds of idling the main looper and sleeping 20 ms, about 10 s in all,
    // before the final check fails with timed out.
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    assertTrue("timed out", done.getAsBoolean());
  }

  private static View find(View view, int id, int skip) {
    // Depth first: the view itself wins, then the first match among its children in order.
    if (view.getId() == id) {
      return view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = find(((ViewGroup) view).getChildAt(i), id, skip);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** The intent as another activity receives it: through a parcel, so its photos are copies. */
  private static Intent parcelled(Intent intent) {
    Parcel parcel = Parcel.obtain();
    intent.writeToParcel(parcel, 0);
    // Rewinds the parcel so createFromParcel reads from the start of what writeToParcel wrote.
    parcel.setDataPosition(0);
    Intent copy = Intent.CREATOR.createFromParcel(parcel);
    parcel.recycle();
    // The extras are unparcelled later with this loader; without it the Picture and
    // SimilarPictureGroup lists in them could not be rebuilt.
    copy.setExtrasClassLoader(Picture.class.getClassLoader());
    return copy;
  }

  private <T extends Activity> ActivityController<T> open(Class<T> type) {
    Intent intent = shadowOf(app).getNextStartedActivity();
    // Fails unless the screen started last is the expected one.
    assertEquals(type.getName(), intent.getComponent().getClassName());
    ActivityController<T> controller = Robolectric.buildActivity(type, parcelled(intent)).setup();
    // Runs work posted during setup, so the screen has shown its data before the test looks.
    shadowOf(Looper.getMainLooper()).idle();
    return controller;
  }

  @SuppressWarnings("unchecked")
  @Test
  public void similarPhotosGroupAndDeletingFromViewerUpdatesTheLists() throws Exception {
    // a.png and b.jpg share the plain gradient, b.jpg with the dark square and JPEG loss; c.png is
    // the inverted one.
    File gradient = photo("DCIM/Camera", "a.png", false, false);
    File copy = photo("DCIM/Camera", "b.jpg", false, true);
    photo("DCIM/Camera", "c.png", true, false);
    // An image that cannot be decoded is skipped, not the end of the scan.
    File broken = new File(root, "DCIM/Camera/d.jpg");
    // Three bytes that no decoder reads as an image, given an ordinary row.
    java.nio.file.Files.write(broken.toPath(), new byte[] {1, 2, 3});
    addRow(broken, "image/jpeg");
    // s1.png is the same inverted gradient as c.png but lies in a Screenshots folder.
    photo("Pictures/Screenshots", "s1.png", true, false);

    Object[] found = scan();
    ArrayList<SimilarPictureGroup> groups = (ArrayList<SimilarPictureGroup>) found[0];
    // One group of two: c.png's only match is the screenshot, and d.jpg yields nothing.
    assertEquals(1, groups.size());
    ArrayList<Picture> pair = groups.get(0).getPictures();
    assertEquals(2, pair.size());
    assertTrue(pair.get(0).getFilePath().contains("/DCIM/Camera/") && pair.get(1).getFilePath().contains("/DCIM/Camera/"));
    // The screenshot matches c.png, but screenshots are listed apart and never grouped.
    assertEquals("s1.png", new File(((ArrayList<Picture>) found[1]).get(0).getFilePath()).getName());

    // PhotoActivity as the space-clean screen opens it.
    Intent intent = new Intent(app, PhotoActivity.class);
    intent.putParcelableArrayListExtra(CleanConfig.getSimilarPhotoKey(), groups);
    intent.putParcelableArrayListExtra(CleanConfig.getScreenshotKey(), (ArrayList<Picture>) found[1]);
    ActivityController<PhotoActivity> photos = Robolectric.buildActivity(PhotoActivity.class, parcelled(intent)).setup();
    shadowOf(Looper.getMainLooper()).idle();
    View similarCard = photos.get().findViewById(R.id.hp);
    assertEquals(View.VISIBLE, similarCard.getVisibility());
    assertEquals(View.VISIBLE, photos.get().findViewById(R.id.hn).getVisibility());

    similarCard.performClick();
    ActivityController<SimilarPhotoActivity> similar = open(SimilarPhotoActivity.class);
    ArrayList<SimilarPictureGroup> shown = similar.get().getIntent().getParcelableArrayListExtra(CleanConfig.getSimilarPhotoKey());
    ArrayList<Picture> marked = shown.get(0).getPictures();
    // Exactly one photo of the pair comes checked, and the other is marked best.
    assertTrue(marked.get(0).isChecked() != marked.get(1).isChecked());
    Picture best = marked.get(0).isChecked() ? marked.get(1) : marked.get(0);
    assertTrue(best.isBest());

    // Tapping a photo opens the viewer; deleting there removes its MediaStore row.
    View thumb = find(similar.get().findViewById(R.id.jr), R.id.ew, 0);
    assertNotNull(thumb);
    thumb.performClick();
    ActivityController<PhotoDetailActivity> viewer = open(PhotoDetailActivity.class);
    TextView title = viewer.get().findViewById(R.id.og);
    // The viewer title reads position/total: here, the first of two photos.
    assertEquals("1/2", title.getText().toString());
    // b3 opens a dialog, and the b3 inside that dialog confirms the delete.
    viewer.get().findViewById(R.id.b3).performClick();
    find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.b3, 0).performClick();
    // After the delete the viewer shows 1/1, and only the deleted photo's row is gone from the
    // media store.
    await(() -> "1/1".equals(title.getText().toString()));
    assertEquals(0, rows(new File(marked.get(0).getFilePath())));
    assertEquals(1, rows(new File(marked.get(1).getFilePath())));

    // Closing the viewer and the similar list hands the change back: one photo is no group.
    viewer.pause().stop().destroy();
    // Idling after each destroy lets the change reach the screen below before its views are
    // checked.
    shadowOf(Looper.getMainLooper()).idle();
    // The similar screen, now left with no group, shows its hc view.
    assertEquals(View.VISIBLE, similar.get().findViewById(R.id.hc).getVisibility());
    similar.pause().stop().destroy();
    shadowOf(Looper.getMainLooper()).idle();
    // PhotoActivity hides the similar card, while the screenshot card stays because s1.png was not
    // touched.
    assertEquals(View.GONE, similarCard.getVisibility());
    assertEquals(View.VISIBLE, photos.get().findViewById(R.id.hn).getVisibility());
  }

  @SuppressWarnings("unchecked")
  @Test
  public void screenshotsAreFoundByFolderAndDeletedFromTheirList() throws Exception {
    // s1 and s2 are opposite gradients, and p.png copies s1 but sits outside a Screenshots folder,
    // so only the folder decides what counts as a screenshot.
    File first = photo("Pictures/Screenshots", "s1.png", false, false);
    File second = photo("Pictures/Screenshots", "s2.png", true, false);
    photo("Pictures/NotScreenshots", "p.png", false, false);
    Object[] found = scan();
    ArrayList<Picture> screenshots = (ArrayList<Picture>) found[1];
    assertEquals(2, screenshots.size());

    Intent intent = new Intent(app, PhotoActivity.class);
    intent.putParcelableArrayListExtra(CleanConfig.getSimilarPhotoKey(), (ArrayList<SimilarPictureGroup>) found[0]);
    intent.putParcelableArrayListExtra(CleanConfig.getScreenshotKey(), screenshots);
    ActivityController<PhotoActivity> photos = Robolectric.buildActivity(PhotoActivity.class, parcelled(intent)).setup();
    shadowOf(Looper.getMainLooper()).idle();
    // No similar group came back, since p.png's only match is a screenshot, so the similar card is
    // hidden.
    assertEquals(View.GONE, photos.get().findViewById(R.id.hp).getVisibility());
    photos.get().findViewById(R.id.hn).performClick();
    ActivityController<ScreenshotActivity> list = open(ScreenshotActivity.class);

    // Clicking be, then delete (b3), then the dialog's b3 puts both screenshots up for deletion,
    // as both rows go.
    list.get().findViewById(R.id.be).performClick();
    list.get().findViewById(R.id.b3).performClick();
    find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.b3, 0).performClick();
    await(() -> rows(first) == 0 && rows(second) == 0);
    shadowOf(Looper.getMainLooper()).idle();
    // With both screenshots gone, the screenshot screen shows its hc view.
    assertEquals(View.VISIBLE, list.get().findViewById(R.id.hc).getVisibility());

    list.pause().stop().destroy();
    shadowOf(Looper.getMainLooper()).idle();
    // Once the list closes, PhotoActivity hides the screenshot card and, with no similar card
    // either, shows hc.
    assertEquals(View.GONE, photos.get().findViewById(R.id.hn).getVisibility());
    assertEquals(View.VISIBLE, photos.get().findViewById(R.id.hc).getVisibility());
  }

  @SuppressWarnings("unchecked")
  @Test
  public void scanEndsWithNoPicturesAndMatchesCachedHashesWithFreshOnes() throws Exception {
    // No pictures at all still completes the scan, with no groups.
    assertEquals(0, ((ArrayList<SimilarPictureGroup>) scan()[0]).size());

    // A row without a size is skipped, not the end of the scan; a screenshot already 16x16 is hashed.
    File tiny = new File(root, "Pictures/Screenshots/tiny.png");
    tiny.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(tiny)) {
      Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // This row lacks SIZE; a second, complete row for the same file follows, so the screenshot is
    // still found once.
    ContentValues unsized = new ContentValues();
    unsized.put(MediaStore.Images.Media.DATA, tiny.getPath());
    unsized.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
    unsized.put(MediaStore.Images.Media.DATE_MODIFIED, String.valueOf(modified++));
    app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, unsized);
    addRow(tiny, "image/png");
    File cached = photo("DCIM/Camera", "a.png", false, false);
    // a.png and c.png are opposite gradients, so this scan finds no group and one screenshot,
    // tiny.png from its sized row.
    photo("DCIM/Camera", "c.png", true, false);
    Object[] found = scan();
    assertEquals(0, ((ArrayList<SimilarPictureGroup>) found[0]).size());
    assertEquals(1, ((ArrayList<Picture>) found[1]).size());
    // a.png's hash now comes from picture.db, b.jpg's is fresh: they must still match.
    File fresh = photo("DCIM/Camera", "b.jpg", false, true);
    // The second scan, over a.png, c.png and now b.jpg, must group a.png with b.jpg.
    ArrayList<SimilarPictureGroup> groups = (ArrayList<SimilarPictureGroup>) scan()[0];
    assertEquals(1, groups.size());
    ArrayList<String> paths = new ArrayList<>();
    for (Picture picture : groups.get(0).getPictures()) {
      paths.add(picture.getFilePath());
    }
    // Checking both paths proves that the group joins the cached hash with the fresh one.
    assertTrue(paths.contains(cached.getPath()) && paths.contains(fresh.getPath()));
  }

  @Test
  public void viewerWithoutAModeClosesAndSendsNothing() {
    ActivityController<PhotoDetailActivity> viewer =
        Robolectric.buildActivity(PhotoDetailActivity.class, new Intent(app, PhotoDetailActivity.class)).setup();
    // With no mode in its intent, the viewer finishes during setup.
    assertTrue(viewer.get().isFinishing());
    // Runs the rest of the lifecycle, showing that a viewer which finished at once also tears down
    // without error.
    viewer.pause().stop().destroy();
  }
}
