package priritec.gui.constant;

import java.awt.BasicStroke;

/**
 * This class is currently used for common Strokes.
 * <br>Name the constant with the context of the line it will draw (i.e. BOLD
 * stroke for connector lines) as opposed to the appearance of the stroke,
 * in case it is changed later.
 */
public class StrokeConstant
{
        /**
         * A standard solid line for drawing lines and objects with.
         */
  public static final BasicStroke SOLID_STROKE =
    new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
        /**
         * A bold solid line for connector lines, objects needing to stand out,
         * etc.
         */
  public static final BasicStroke BOLD_STROKE =
    new BasicStroke(2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
        /**
         * An even more robust stroke.  Try not to use this one too often.
         */
  public static final BasicStroke ROBUST_STROKE =
    new BasicStroke(3.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
        /**
         * An extra fat stroke.  Try not to use this very much.
         */
  public static final BasicStroke FAT_STROKE =
    new BasicStroke(4.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
        /**
         * A slashed stroke, composed of large dashes.
         */
  public static final BasicStroke SLASHED_STROKE =
    new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
                    new float[]{10f}, 0f);
        /**
         * A dashed line.  Useful for indicating temporary connector lines,
         * or lines in general.
         */
  public static final BasicStroke DASHED_STROKE =
    new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
                    new float[]{5f}, 0f);
        /**
         * A dotted line.  Possibly useful for weird lines.
         */
  public static final BasicStroke DOTTED_STROKE =
    new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
                    new float[]{2f}, 0f);
}
