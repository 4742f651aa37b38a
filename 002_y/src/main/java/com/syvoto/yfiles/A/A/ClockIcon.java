package com.syvoto.yfiles.A.A;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

class ClockIcon extends ShapeIcon {

  /**
   * Creates a large circle.
   */
  Shape createShape() {
    return new Ellipse2D.Double(-.5, -.5, 1, 1);
  }

  /**
   * Creates the ticks of the clock and the hands.
   */
  Shape createBorderShape() {
    final float TICKS_INNER_RADIUS = .429f;
    final float TICKS_OUTER_RADIUS = .497f;

    final int TICKS = 12;
    GeneralPath p = new GeneralPath();
    for (int i = 0; i < TICKS; ++i) {
      // Twelve ticks 30 degrees apart, starting at three o'clock because angle 0 points along
      // positive x.
      final double pos = 2 * Math.PI * i / (double) TICKS;
      p.moveTo((float) (TICKS_INNER_RADIUS * Math.cos(pos)), (float) (TICKS_INNER_RADIUS * Math.sin(pos)));
      p.lineTo((float) (TICKS_OUTER_RADIUS * Math.cos(pos)), (float) (TICKS_OUTER_RADIUS * Math.sin(pos)));
    }
    final float HOUR_HAND_LENGTH = .395f;
    // angle of the hour hand measured from the twelve o'clock position
    final double HOUR_HAND_ANGLE = 0.20943951023931953;
    // Negating the cosine puts the tip above the center, since y grows downward; the path
    // continues through the center into the minute hand.
    p.moveTo((float) (HOUR_HAND_LENGTH * Math.sin(HOUR_HAND_ANGLE)), -(float) (HOUR_HAND_LENGTH * Math.cos(HOUR_HAND_ANGLE)));
    p.lineTo(0, 0);
    final float MINUTE_HAND_LENGTH = .288f;
    p.lineTo(MINUTE_HAND_LENGTH, 0);

    return p;
  }
}
