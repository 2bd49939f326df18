/*
 * Robolectric tests that check the packaged app's launch setup and resources against fixed
 * expected values. Every test reads from one application Context and its Resources, taken from the
 * runner's environment when the test instance is built. The first test starts MainActivity through
 * the package's launch intent. The others inspect themes and string, integer, raw and drawable
 * resources directly, some found by name or by reflection over the generated R classes.
 */
package com.ixdador.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.util.TypedValue;
import android.widget.EditText;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private final Context context = RuntimeEnvironment.getApplication();
  private final Resources res = context.getResources();

  @Test
  public void launcherIntentStartsMainActivityInAppTheme() throws Exception {
    Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.ixdador.mobile");
    // setup() takes the activity through create, start and resume, so onCreate has already set the
    // theme before the checks below run.
    Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    // The manifest still declares the splash theme; the next assertion confirms that onCreate
    // replaced it at runtime.
    assertEquals(R.style.Theme_App_SplashScreen, context.getPackageManager().getActivityInfo(intent.getComponent(), 0).theme);
    assertEquals(R.style.AppTheme, (int) Shadows.shadowOf(activity).callGetThemeResId());
    TypedValue primary = new TypedValue();
    activity.getTheme().resolveAttribute(android.R.attr.colorPrimary, primary, true);
    assertEquals(Color.parseColor("#023c69"), primary.data);
    // A new EditText takes its background from the activity theme, expected here as an
    // InsetDrawable around a transparent colour; either cast fails the test if the shape differs.
    InsetDrawable background = (InsetDrawable) new EditText(activity).getBackground();
    assertEquals(Color.TRANSPARENT, ((ColorDrawable) background.getDrawable().getCurrent()).getColor());
  }

  @Test
  public void launcherShowsAppNameAndAdaptiveIcons() {
    ApplicationInfo app = context.getApplicationInfo();
    assertEquals("mobile", app.loadLabel(context.getPackageManager()).toString());
    assertEquals(R.mipmap.ic_launcher, app.icon);
    assertEquals(R.mipmap.ic_launcher_round, app.roundIconRes);
    // Both the square and the round launcher icon must be adaptive, with a white background layer
    // and bitmap foreground and monochrome layers.
    for (int id : new int[] {R.mipmap.ic_launcher, R.mipmap.ic_launcher_round}) {
      AdaptiveIconDrawable icon = (AdaptiveIconDrawable) context.getDrawable(id);
      assertEquals(Color.WHITE, ((ColorDrawable) icon.getBackground()).getColor());
      assertTrue(icon.getForeground() instanceof BitmapDrawable);
      assertTrue(icon.getMonochrome() instanceof BitmapDrawable);
    }
  }

  @Test
  public void splashThemeShowsBackgroundAndLogo() {
    // Builds a theme from the splash style alone, without starting any activity.
    Resources.Theme splash = res.newTheme();
    splash.applyStyle(R.style.Theme_App_SplashScreen, true);
    TypedValue value = new TypedValue();
    splash.resolveAttribute(android.R.attr.windowSplashScreenBackground, value, true);
    assertEquals(Color.WHITE, value.data);
    splash.resolveAttribute(android.R.attr.windowSplashScreenAnimatedIcon, value, true);
    assertEquals(R.drawable.splashscreen_logo, value.resourceId);
  }

  @Test
  public void devServerAddressIsReadByName() {
    String name = context.getPackageName();
    // These are looked up by name rather than through R fields, so the exact names must exist; a
    // missing name yields id 0, and the getter then throws.
    assertEquals("localhost", res.getString(res.getIdentifier("react_native_dev_server_ip", "string", name)));
    assertEquals(8081, res.getInteger(res.getIdentifier("react_native_dev_server_port", "integer", name)));
  }

  @Test
  public void runtimeVersionIsSet() {
    assertEquals("1.0.0", res.getString(R.string.expo_runtime_version));
  }

  @Test
  public void bundledFontsAreTrueType() throws Exception {
    // Each raw resource named node_modules_* must begin with the big-endian sfnt version
    // 0x00010000 that opens TrueType files.
    for (Field field : R.raw.class.getFields()) {
      if (field.getName().startsWith("node_modules_")) {
        try (DataInputStream font = new DataInputStream(res.openRawResource(field.getInt(null)))) {
          assertEquals(0x00010000, font.readInt());
        }
      }
    }
  }

  @Test
  public void bundledNavigationIconsDecode() throws Exception {
    for (Field field : R.drawable.class.getFields()) {
      if (field.getName().startsWith("node_modules_")) {
        // The cast requires a bitmap, and a width over 1 rules out one-pixel decodes.
        assertTrue(((BitmapDrawable) context.getDrawable(field.getInt(null))).getIntrinsicWidth() > 1);
      }
    }
  }

  @Test
  public void everyIdResolvesToItsOwnResource() throws Exception {
    // Checks that every id maps back to its R type and field name; dots in entry names become
    // underscores, so an entry a.b matches field a_b.
    for (Class<?> type : R.class.getClasses()) {
      for (Field field : type.getFields()) {
        int id = field.getInt(null);
        assertEquals(type.getSimpleName(), res.getResourceTypeName(id));
        assertEquals(field.getName(), res.getResourceEntryName(id).replace('.', '_'));
      }
    }
  }
}
