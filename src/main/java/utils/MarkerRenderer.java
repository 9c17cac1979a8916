package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Draws vehicle markers: the route label on a disc in a ring of the marker colour and, while the
 * pointer is on, a pointer toward the heading that grows with speed. Size (dp), speed multiplier,
 * zero-speed angle and the pointer flag are shared by every renderer.
 */
public class MarkerRenderer
{
  private static int markerSize = 28;
  private static float speedMultiplier = 2.f;
  private static int zeroSpeedAngle = 5;
  public static boolean pointerEnabled = true;

  private final DisplayMetrics metrics;
  private float ringWidth;
  private int renderMode;

  public MarkerRenderer(Context context)
  {
    this(context, AppSettings.getMarkerSize(), AppSettings.getMarkerRingWidth(), AppSettings.getMarkerSpeedMultiplier(), AppSettings.getMarkerZeroSpeedAngle(), AppSettings.isMarkerPointerEnabled());
  }

  public MarkerRenderer(Context context, int size, float ringWidth, float speedMultiplier, int zeroSpeedAngle, boolean pointer)
  {
    metrics = context.getResources().getDisplayMetrics();
    setMarkerSize(size);
    setSpeedMultiplier(speedMultiplier);
    setZeroSpeedAngle(zeroSpeedAngle);
    pointerEnabled = pointer;
    setRingWidth(ringWidth, TypedValue.COMPLEX_UNIT_DIP);
  }

  public static void setMarkerSize(int size)
  {
    markerSize = size;
  }

  public static void setSpeedMultiplier(float multiplier)
  {
    speedMultiplier = multiplier;
  }

  public static void setZeroSpeedAngle(int angle)
  {
    zeroSpeedAngle = angle;
  }

  /**
   * The unit is a TypedValue.COMPLEX_UNIT_* constant, 1 for dp.
   */
  public void setRingWidth(float value, int unit)
  {
    ringWidth = TypedValue.applyDimension(unit, value, metrics);
  }

  /**
   * The side of the square marker in pixels.
   */
  public int getSize()
  {
    return Math.round(markerSize * metrics.density);
  }

  /**
   * Mode 1 smooths the label's edges and text.
   */
  public void setRenderMode(int mode)
  {
    renderMode = mode;
  }

  /**
   * The marker's face, a square of getSize(): the route name on a white disc inset by the ring
   * width, which createMarkerBitmap fills with the marker colour.
   */
  public Bitmap createRouteLabel(String route)
  {
    final int size = getSize();
    final float center = size / 2f;
    final Bitmap label = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    label.setDensity(metrics.densityDpi);
    final Canvas canvas = new Canvas(label);
    final Paint paint = new Paint(renderMode == 1 ? Paint.ANTI_ALIAS_FLAG : 0);
    paint.setColor(Color.WHITE);
    canvas.drawCircle(center, center, center - ringWidth, paint);
    paint.setColor(Color.BLACK);
    paint.setTypeface(Typeface.DEFAULT_BOLD);
    paint.setTextAlign(Paint.Align.CENTER);
    paint.setTextSize((center - ringWidth) * 0.8f);
    canvas.drawText(route, center, center - (paint.descent() + paint.ascent()) / 2, paint);
    return label;
  }

  /**
   * Heading in degrees clockwise from north. The pointer's length grows with speed times the
   * multiplier; at speed 0 its base widens by the zero-speed angle. A dimmed marker is half
   * transparent; without the label it is a plain disc.
   */
  public static Bitmap createMarkerBitmap(Bitmap label, int color, int heading, int speed, boolean dimmed, boolean drawLabel)
  {
    final float density = label.getDensity() / (float) DisplayMetrics.DENSITY_DEFAULT;
    final float radius = label.getWidth() / 2f;
    final float length = pointerEnabled ? density * (markerSize / 4f + speed * speedMultiplier / 10f) : 0;
    final int side = label.getWidth() + 2 * (int) Math.ceil(length);
    final float center = side / 2f;
    final Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
    bitmap.setDensity(label.getDensity());
    final Canvas canvas = new Canvas(bitmap);
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(color);
    if (dimmed)
      paint.setAlpha(128);
    if (pointerEnabled)
    {
      final double direction = Math.toRadians(heading);
      final double halfAngle = Math.toRadians(speed > 0 ? 30 : 30 + zeroSpeedAngle);
      final Path pointer = new Path();
      pointer.moveTo(center + (radius + length) * (float) Math.sin(direction), center - (radius + length) * (float) Math.cos(direction));
      pointer.lineTo(center + radius * (float) Math.sin(direction + halfAngle), center - radius * (float) Math.cos(direction + halfAngle));
      pointer.lineTo(center + radius * (float) Math.sin(direction - halfAngle), center - radius * (float) Math.cos(direction - halfAngle));
      pointer.close();
      canvas.drawPath(pointer, paint);
    }
    canvas.drawCircle(center, center, radius, paint);
    if (drawLabel)
      canvas.drawBitmap(label, center - radius, center - radius, paint);
    return bitmap;
  }
}
