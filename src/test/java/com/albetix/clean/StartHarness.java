/*
 * A single Robolectric test that walks the app's chain of screens, starting from the launcher
 * intent and following each activity a screen starts. Each screen runs for two seconds, then its
 * visible texts are printed under its class name. The walk ends after four screens or when no
 * further activity was started.
 */
package com.albetix.clean;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The start command (./build.sh start): Robolectric creates the manifest's application, launches
 * its launcher activity, follows each activity it starts, and prints every screen's visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartHarness {

  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    online(app);
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    // The four-screen cap stops a chain of screens that start each other from running forever. An
    // intent with no component class also ends the walk.
    for (int screens = 0; intent != null && intent.getComponent() != null && screens < 4; screens++) {
      Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      // setup() takes the activity through create, start, post-create, resume and visible, so the
      // decor view is complete before the wait.
      Activity activity = Robolectric.buildActivity(type, intent).setup().get();
      // Two seconds, in real time as well, so the work of other threads (the Remote Config fetch
      // that the splash waits for) goes on as on a phone.
      for (int tick = 0; tick < 20; tick++) {
        Thread.sleep(100);
        // idleFor advances the main looper's clock and runs every task due by then, including
        // delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      }
      System.out.println("== " + type.getSimpleName());
      print(activity.getWindow().getDecorView());
      // Takes the earliest started activity not yet taken; if one screen starts several, only the
      // first is visited.
      intent = shadowOf(app).getNextStartedActivity();
    }
  }

  /** Online, as a new user's phone is: the splash offers updates only with a network. */
  public static void online(Application app) {
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    // Attaches the capabilities to whichever network is active, so code that asks it for
    // NET_CAPABILITY_INTERNET sees a connection.
    shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
  }

  private static void print(View view) {
    // An invisible or gone view is skipped together with all its children, so only what a user
    // could see gets printed.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    // Buttons and edit fields are TextViews too, so their texts print as well; empty texts are
    // skipped.
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("  " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
