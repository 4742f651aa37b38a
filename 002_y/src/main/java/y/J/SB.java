/*
 * Represents one snap line as a fixed anchor plus a range along its direction, and paints it as a
 * drawable. For a horizontal line the range applies to position.ā and the line is drawn at
 * position.Ą; a vertical line swaps the two. paint and getBounds work out the same painted range,
 * either start to end or EXTENT on both sides of the anchor, so the repaint area matches what is
 * drawn.
 */
package y.J;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;

/**
 * An axis-parallel snap line. Horizontal lines (orientation 0) fix the y-coordinate, vertical lines
 * (orientation 1) the x-coordinate. The type tells which feature of a moving item snaps onto the
 * line: 1 top, 2 bottom, 4 left, 8 right, 16 center. The line reaches from a start to an end
 * coordinate along its direction; lines created without them are unbounded.
 */
public class SB implements PA {
  /** Half the size of the marker painted at snap points. */
  private static final double MARKER = 3.0;

  /** How far an unbounded line is painted on both sides of its anchor. */
  private static final double EXTENT = 60.0;

  private final byte orientation;
  private final byte type;
  private final y.I.O position;
  private double start;
  private double end;
  private final Object userObject;
  private final double weight;

  /**
   * Creates an unbounded line through the given position.
   *
   * @param orientation 0 for a horizontal line, 1 for a vertical line
   * @param type the snapping feature: 1 top, 2 bottom, 4 left, 8 right, 16 center
   * @param position the anchor of the line
   * @param userObject identifies the origin of the line, may be <code>null</code>
   * @param weight the weight of snaps onto this line
   */
  public SB(byte orientation, byte type, y.I.O position, Object userObject, double weight) {
    // The extreme doubles mark the absence of a bound; isBounded counts a line as bounded only
    // when neither end sits at one of them.
    this(orientation, type, position, -Double.MAX_VALUE, Double.MAX_VALUE, userObject, weight);
  }

  /**
   * Creates a line through the given position that reaches from <code>start</code> to
   * <code>end</code> along its direction.
   */
  public SB(byte orientation, byte type, y.I.O position, double start, double end, Object userObject, double weight) {
    this.orientation = orientation;
    this.type = type;
    this.position = position;
    this.start = start;
    this.end = end;
    this.userObject = userObject;
    this.weight = weight;
  }

  /** Returns the orientation: 0 horizontal, 1 vertical. */
  public byte getOrientation() {
    return orientation;
  }

  /** Returns the snapping feature: 1 top, 2 bottom, 4 left, 8 right, 16 center. */
  public byte getType() {
    return type;
  }

  /** Returns the anchor of the line. */
  public y.I.O getPosition() {
    return position;
  }

  /** Returns where the line starts along its direction. */
  public double getStart() {
    return start;
  }

  /** Returns where the line ends along its direction. */
  public double getEnd() {
    return end;
  }

  /** Moves the start of the line along its direction, for example to stop it at a node. */
  public void setStart(double start) {
    this.start = start;
  }

  /** Moves the end of the line along its direction, for example to stop it at a node. */
  public void setEnd(double end) {
    this.end = end;
  }

  /** Returns the weight of snaps onto this line. */
  public double getWeight() {
    return weight;
  }

  /** Returns the object that identifies the origin of the line. */
  public Object getUserObject() {
    return userObject;
  }

  private boolean isBounded() {
    // Both ends must be real limits; a line with start 10 and end Double.MAX_VALUE counts as
    // unbounded and is painted around its anchor instead.
    return start > -Double.MAX_VALUE && end < Double.MAX_VALUE;
  }

  /**
   * Paints the line over its range, or a piece around the anchor if it is unbounded, and a marker
   * at the anchor.
   */
  public void paint(Graphics2D gfx) {
    // An unbounded horizontal line with position.ā at 100 is painted from 40 to 160, since EXTENT
    // is 60.
    double from = isBounded() ? start : (orientation == 0 ? position.ā : position.Ą) - EXTENT;
    double to = isBounded() ? end : (orientation == 0 ? position.ā : position.Ą) + EXTENT;
    if (orientation == 0) {
      gfx.draw(new Line2D.Double(from, position.Ą, to, position.Ą));
    } else {
      gfx.draw(new Line2D.Double(position.ā, from, position.ā, to));
    }
    ā(gfx, position.ā, position.Ą);
  }

  public Rectangle getBounds() {
    double from = isBounded() ? start : (orientation == 0 ? position.ā : position.Ą) - EXTENT;
    double to = isBounded() ? end : (orientation == 0 ? position.ā : position.Ą) + EXTENT;
    Rectangle r;
    if (orientation == 0) {
      // The zero-size rectangle at the floored start is stretched by add to the ceiling of the far
      // end, so fractional coordinates are fully covered.
      r = new Rectangle((int) Math.floor(from), (int) Math.floor(position.Ą), 0, 0);
      r.add(Math.ceil(to), Math.ceil(position.Ą));
    } else {
      r = new Rectangle((int) Math.floor(position.ā), (int) Math.floor(from), 0, 0);
      r.add(Math.ceil(position.ā), Math.ceil(to));
    }
    // The rectangle grows by 4 on each side (ceil of 3, plus 1), which is more than the marker's
    // half size of 3.
    int grow = (int) Math.ceil(MARKER) + 1;
    r.grow(grow, grow);
    return r;
  }

  /**
   * Paints the marker of a snap point: a small cross centered at the given point.
   */
  public static void ā(Graphics2D gfx, double x, double y) {
    // The two diagonals, each reaching MARKER along both axes from the center, form a 6 by 6
    // cross.
    gfx.draw(new Line2D.Double(x - MARKER, y - MARKER, x + MARKER, y + MARKER));
    gfx.draw(new Line2D.Double(x - MARKER, y + MARKER, x + MARKER, y - MARKER));
  }
}
