package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.S;

import javax.annotation.Nonnull;

/**
 * The shapes of the icon of the group node style, all defined in a box from (0, 0) to (20, 20)
 * that the renderer scales to the icon size. The arrow-like glyphs point right; the renderer
 * turns them for the other directions.
 */
final class KA {
  // the size of the box the shapes are defined in
  private static final double SIZE = 20;
  // the width of the frame of the outlined backgrounds
  private static final double FRAME = 2;

  private KA() {
  }

  /**
   * Creates the glyph for the icon type; the path is empty for {@link GroupNodeStyleIconType#NONE}.
   */
  @Nonnull
  static S ā(@Nonnull GroupNodeStyleIconType iconType) {
    // The shapes are defined in the 20 x 20 box; every value other than the three groups below
    // leaves the path empty.
    S path = new S(16);
    switch (iconType) {
      case PLUS:
        // a cross with arms 4 wide that leaves a margin of 3 to the box
        path.ė(8, 3);
        path.Ė(12, 3);
        path.Ė(12, 8);
        path.Ė(17, 8);
        path.Ė(17, 12);
        path.Ė(12, 12);
        path.Ė(12, 17);
        path.Ė(8, 17);
        path.Ė(8, 12);
        path.Ė(3, 12);
        path.Ė(3, 8);
        path.Ė(8, 8);
        path.ପ();
        break;
      case TRIANGLE_DOWN:
      // Down, left and up share the right-pointing shape because the renderer turns it.
      case TRIANGLE_LEFT:
      case TRIANGLE_UP:
        // The tip is at (16, 10), on the middle line of the box, so it stays centred when the
        // shape is turned.
        path.ė(6, 4);
        path.Ė(16, 10);
        path.Ė(6, 16);
        path.ପ();
        break;
      case CHEVRON_DOWN:
      case CHEVRON_LEFT:
      case CHEVRON_UP:
        // The strokes are 3 wide horizontally: 6 to 9 on the outer edge, and 13 to 16 at the tip.
        path.ė(6, 3);
        path.Ė(9, 3);
        path.Ė(16, 10);
        path.Ė(9, 17);
        path.Ė(6, 17);
        path.Ė(13, 10);
        path.ପ();
        break;
      default:
        break;
    }
    return path;
  }

  /**
   * Creates the background for the icon; the outlined variants are a frame, whose inner figure
   * cuts a hole when the path is filled with the even-odd rule. The path is empty for
   * {@link GroupNodeStyleIconBackgroundShape#NONE}.
   */
  @Nonnull
  static S ā(@Nonnull GroupNodeStyleIconBackgroundShape shape) {
    switch (shape) {
      case CIRCLE:
        // A radius of half the box size rounds the whole side, so the frame is a circle.
        return frame(SIZE * 0.5);
      case CIRCLE_SOLID:
        return S.ă(0, 0, SIZE, SIZE, SIZE * 0.5);
      case SQUARE:
        return frame(0);
      case SQUARE_SOLID:
        return S.ă(0, 0, SIZE, SIZE, 0);
      case ROUND_RECTANGLE:
        return frame(SIZE * 0.2);
      case ROUND_RECTANGLE_SOLID:
        return S.ă(0, 0, SIZE, SIZE, SIZE * 0.2);
      default:
        // NONE and any other value get an empty path.
        return new S(0);
    }
  }

  private static S frame(double radius) {
    S path = S.ă(0, 0, SIZE, SIZE, radius);
    // The inner figure is inset by FRAME on every side. Its radius is reduced by FRAME so the
    // frame keeps an even width, and Math.max keeps it from going negative. For example, 10 gives
    // an inner circle of radius 8 in a 16 box, and 0 stays 0 rather than -2.
    path.Ă(S.ă(FRAME, FRAME, SIZE - 2 * FRAME, SIZE - 2 * FRAME, Math.max(0, radius - FRAME)), false);
    return path;
  }
}
