/*
 * Renders a route label "126" in red through MarkerRenderer under Robolectric and checks the
 * bitmap's size, a few pixel colours and the pointer's opaque area. Each draw call builds a
 * renderer of size 28 with a given speed multiplier, zero-speed angle and pointer flag, and sets
 * render mode 1 before drawing.
 */
package utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarkerRendererTest
{
  private static Bitmap draw(boolean pointer, float multiplier, int zeroSpeedAngle, int heading, int speed)
  {
    final MarkerRenderer renderer = new MarkerRenderer(RuntimeEnvironment.getApplication(), 28, 2.5f, multiplier, zeroSpeedAngle, pointer);
    renderer.setRenderMode(1);
    return MarkerRenderer.createMarkerBitmap(renderer.createRouteLabel("126"), Color.RED, heading, speed, false, true);
  }

  private static int opaquePixels(Bitmap bitmap)
  {
    int count = 0;
    for (int y = 0; y < bitmap.getHeight(); y++)
      for (int x = 0; x < bitmap.getWidth(); x++)
        if (Color.alpha(bitmap.getPixel(x, y)) == 255)
          count++;
    return count;
  }

  @Test
  public void sizeIsTheSquareWithoutPointerAndGrowsWithSpeedWithIt()
  {
    final MarkerRenderer renderer = new MarkerRenderer(RuntimeEnvironment.getApplication(), 28, 2.5f, 2, 5, false);
    assertEquals(28, renderer.getSize());
    final Bitmap square = draw(false, 2, 5, 90, 50);
    assertEquals(28, square.getWidth());
    assertEquals(28, square.getHeight());

    // The pointer makes the bitmap wider than 28 even at speed 0. Speed 50 widens it further, and
    // multiplier 4 widens it more than 2.
    final int atRest = draw(true, 2, 5, 90, 0).getWidth();
    final int moving = draw(true, 2, 5, 90, 50).getWidth();
    assertTrue(atRest > 28);
    assertTrue(moving > atRest);
    assertTrue(draw(true, 4, 5, 90, 50).getWidth() > moving);
  }

  @Test
  public void ringLabelAndPointerAreDrawn()
  {
    final Bitmap north = draw(true, 2, 5, 0, 20);
    final int center = north.getWidth() / 2;
    // With heading 0, the pixel 16 above centre is red and the one 16 below is fully transparent
    // (0).
    assertEquals(Color.RED, north.getPixel(center, center - 16));
    assertEquals(0, north.getPixel(center, center + 16));

    final Bitmap square = draw(false, 2, 5, 0, 20);
    // Without a pointer, the 28-pixel square shows red at (14,1) and (1,14) and white at (14,5).
    assertEquals(Color.RED, square.getPixel(14, 1));
    assertEquals(Color.WHITE, square.getPixel(14, 5));
    assertEquals(Color.RED, square.getPixel(1, 14));
  }

  @Test
  public void zeroSpeedAngleWidensThePointerOnlyAtRest()
  {
    // Angle 40 adds opaque pixels at speed 0, but at speed 10 it changes nothing.
    assertTrue(opaquePixels(draw(true, 2, 40, 0, 0)) > opaquePixels(draw(true, 2, 0, 0, 0)));
    assertEquals(opaquePixels(draw(true, 2, 0, 0, 10)), opaquePixels(draw(true, 2, 40, 0, 10)));
  }
}
