package com.albetix.clean;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import com.albetix.clean.base.util.DataFormatter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmokeTest {
  @Test
  public void sizeText() {
    assertEquals("1.5KB", DataFormatter.INSTANCE.formatSize(1536L));
    assertEquals("Space Clean", RuntimeEnvironment.getApplication().getString(com.space.clean.R.string.app_name));
  }
}
