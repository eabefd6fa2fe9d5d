package com.albetix.clean.home.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import com.albetix.clean.home.main.MainActivity;
import com.albetix.clean.home.main.WelcomeActivity;
import com.albetix.clean.home.update.ui.UpdateActivity;
import com.space.clean.R;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {

  private final Application app = RuntimeEnvironment.getApplication();
  private UpdateStore store;

  @Before
  public void emptyStore() {
    store = UpdateStore.companion.getInstance();
    store.getWritableDatabase().delete("config", null, null);
    // Online: the splash reads the store only with a network.
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
  }

  private void save(String type, int mandatory, int priority) {
    UpdateItem item = new UpdateItem();
    item.setType(type);
    item.setTitle("New version");
    item.setVersion("2.0");
    item.setDesc("Faster scan;Less memory;");
    item.setBtText("Update");
    item.setBtUrl("https://example.com/app");
    item.setIsMandatory(mandatory);
    item.setHasShown(0);
    item.setPriority(priority);
    store.replace(item);
  }

  /** Runs the splash to its choice and returns the screen it opened. */
  private Intent splash() {
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    assertTrue(welcome.isFinishing());
    return shadowOf(app).getNextStartedActivity();
  }

  private Activity openUpdate() {
    Intent next = splash();
    assertEquals(UpdateActivity.class.getName(), next.getComponent().getClassName());
    Activity update = Robolectric.buildActivity(UpdateActivity.class, next).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return update;
  }

  @Test
  public void storedEntryIsShownMarkedAndCancelGoesHome() {
    save("function", 0, 1);
    Activity update = openUpdate();
    assertEquals("New version", ((TextView) update.findViewById(R.id.og)).getText().toString());
    assertEquals("2.0", ((TextView) update.findViewById(R.id.ol)).getText().toString());
    RecyclerView rows = update.findViewById(R.id.jl);
    assertEquals(2, rows.getAdapter().getItemCount());
    assertEquals(1, (int) store.getByType("function").getHasShown());
    assertTrue(store.getAllUpdates().isEmpty());

    update.findViewById(R.id.e6).performClick();
    assertTrue(update.isFinishing());
    assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    // Shown once: the next splash goes straight home.
    assertEquals(MainActivity.class.getName(), splash().getComponent().getClassName());
  }

  @Test
  public void mandatoryApkButtonOpensItsUrlAndCancelClosesTheApp() {
    save("update_apk", 1, 1);
    Activity update = openUpdate();
    update.findViewById(R.id.bb).performClick();
    Intent view = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("https://example.com/app", view.getDataString());
    update.findViewById(R.id.e6).performClick();
    assertTrue(update.isFinishing());
    assertNull(shadowOf(app).getNextStartedActivity());
  }

  @Test
  public void nothingStoredOrOnlyZeroPriorityGoesStraightHome() {
    assertEquals(MainActivity.class.getName(), splash().getComponent().getClassName());
    save("market", 0, 0);
    assertEquals(MainActivity.class.getName(), splash().getComponent().getClassName());
  }
}
