package ua.in.citybus;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import ua.in.citybus.rivne.R;

/**
 * Starts the manifest's launcher as Android would on a fresh install and prints the texts on
 * screen, then chooses the first city as a user would and starts the launcher again. Each screen
 * is saved as a PNG. Run by Start, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart
{
  static String screenshot = "target/screenshot.png";

  private static void printTexts(View view)
  {
    if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
      System.out.println("  " + ((TextView) view).getText());
    if (view instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
        printTexts(((ViewGroup) view).getChildAt(i));
  }

  private static Activity launch(Intent intent) throws Exception
  {
    return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
  }

  /**
   * Starts the launcher, follows the screen that it hands over to, prints and saves it.
   */
  private static Activity start(String file) throws Exception
  {
    final Application app = RuntimeEnvironment.getApplication();
    Activity activity = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    final Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
    if (activity.isFinishing() && next != null)
      activity = launch(next);
    System.out.println("Screen: " + activity.getClass().getSimpleName());
    final View decor = activity.getWindow().getDecorView();
    printTexts(decor);
    final Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream(file))
    {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screenshot: " + file);
    return activity;
  }

  @Test
  public void start() throws Exception
  {
    final Activity cities = start(screenshot);
    final ListView list = cities.findViewById(R.id.cities_list);
    list.performItemClick(list.getChildAt(0), 0, 0);
    Shadows.shadowOf(cities.getMainLooper()).idle();
    cities.findViewById(R.id.cities_item_open).performClick();
    System.out.println();
    start(screenshot.replace(".png", "-city.png"));
  }
}
