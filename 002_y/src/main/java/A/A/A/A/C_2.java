package A.A.A.A;

import java.awt.Color;

/**
 * Creates the color palettes used to color the elements of a graph.
 */
public final class C_2 {
  private C_2() {
  }

  /**
   * Returns the given number of distinct colors: fully saturated and bright hues spread evenly
   * around the color wheel, starting at red. A count of zero or less gives an empty array.
   */
  public static Color[] ā(int count) {
    if (count <= 0) {
      return new Color[0];
    }
    final Color[] colors = new Color[count];
    for (int i = 0; i < count; i++) {
      // i / count stays below 1, so red is not repeated at the end. With count 4 the hues are 0,
      // 0.25, 0.5 and 0.75.
      colors[i] = Color.getHSBColor((float) i / count, 1f, 1f);
    }
    return colors;
  }

  /**
   * Returns the given number of colors leading from the start color to the end color. With
   * <code>rainbow</code> the hue, saturation and brightness are interpolated, so the colors run
   * through the hues between the two; otherwise the red, green, blue and alpha channels are. The
   * first color is the start color and, for two or more colors, the last one the end color. A
   * count of zero or less gives an empty array.
   */
  public static Color[] ā(Color start, Color end, int count, boolean rainbow) {
    if (count <= 0) {
      return new Color[0];
    }
    final Color[] colors = new Color[count];
    // RGBtoHSB drops alpha, and getHSBColor gives opaque colors, so the rainbow branch loses any
    // transparency.
    final float[] startHsb = Color.RGBtoHSB(start.getRed(), start.getGreen(), start.getBlue(), null);
    final float[] endHsb = Color.RGBtoHSB(end.getRed(), end.getGreen(), end.getBlue(), null);
    for (int i = 0; i < count; i++) {
      // Dividing by count - 1 makes the last color reach t = 1; a count of 1 would divide by zero,
      // so it gets t = 0. With count 3, t is 0, 0.5 and 1.
      final float t = count == 1 ? 0f : (float) i / (count - 1);
      if (rainbow) {
        // The hue runs in a straight line, not the short way round the wheel: going from 0.9 to
        // 0.1 passes through 0.5, not through red.
        colors[i] = Color.getHSBColor(
            between(startHsb[0], endHsb[0], t),
            between(startHsb[1], endHsb[1], t),
            between(startHsb[2], endHsb[2], t));
      } else {
        colors[i] = new Color(
            Math.round(between(start.getRed(), end.getRed(), t)),
            Math.round(between(start.getGreen(), end.getGreen(), t)),
            Math.round(between(start.getBlue(), end.getBlue(), t)),
            Math.round(between(start.getAlpha(), end.getAlpha(), t)));
      }
    }
    return colors;
  }

  private static float between(float from, float to, float t) {
    return from + (to - from) * t;
  }
}
