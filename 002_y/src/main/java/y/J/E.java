/*
 * Defines and paints arrows. Each arrow pairs a name with an outline, built by the private shape
 * helpers, and a fill mode. The static fields register the predefined arrows in PREDEFINED in
 * declaration order as the class initializes. Arrows requested by name are created lazily and
 * cached in CUSTOM, so repeated requests for one name return the same instance. Painting
 * transforms the outline, fills it according to the fill mode, and then strokes it in every case.
 */
package y.J;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The arrow at an end of an edge. An arrow has an outline in its own coordinates: the tip lies at
 * the origin and the arrow points along the positive x axis, so it reaches back into negative x.
 * A painter turns and moves the outline to the edge end with an affine transformation. Predefined
 * arrows have type 1; arrows made by name have type 0.
 */
public class E {
  /**
   * Must be declared before the arrow constants: static initializers run in text order, and
   * predefined() adds to this list.
   */
  private static final List PREDEFINED = new ArrayList();
  /**
   * Keyed by arrow name and accessed only inside the synchronized ā(String).
   */
  private static final Map CUSTOM = new HashMap();
  /**
   * Static, so one value holds for every arrow.
   */
  private static int clip;

  /**
   * Fill modes: none only strokes the outline, line fills it in the current color, and white fills
   * it white. All three then stroke it.
   */
  private static final byte FILL_NONE = 0;
  private static final byte FILL_LINE = 1;
  private static final byte FILL_WHITE = 2;

  /** No arrow. */
  public static final E ģ = predefined("none", null, FILL_NONE);
  /** The standard arrow: a filled triangle with a notch. */
  public static final E ĭ = predefined("standard", notched(10, 4, 3), FILL_LINE);
  /** A filled triangle. */
  public static final E Į = predefined("delta", triangle(10, 4), FILL_LINE);
  /** A filled diamond. */
  public static final E ď = predefined("diamond", diamond(14, 5), FILL_LINE);
  /** A short filled triangle. */
  public static final E Ă = predefined("short", triangle(6, 4), FILL_LINE);
  /** A white triangle. */
  public static final E ġ = predefined("white_delta", triangle(10, 4), FILL_WHITE);
  /** A white triangle with a bar behind it. */
  public static final E ĕ = predefined("white_delta_bar", withBar(triangle(10, 4), 12, 5), FILL_WHITE);
  /** A white diamond. */
  public static final E ċ = predefined("white_diamond", diamond(14, 5), FILL_WHITE);
  /** Two open strokes meeting at the tip. */
  public static final E Ć = predefined("plain", open(10, 4), FILL_NONE);
  /** A filled triangle with a concave back. */
  public static final E Ĭ = predefined("concave", notched(10, 5, 4), FILL_LINE);
  /** A filled triangle with a convex back. */
  public static final E ě = predefined("convex", convex(10, 4), FILL_LINE);
  /** A filled circle. */
  public static final E Ĺ = predefined("circle", circle(4), FILL_LINE);
  /** An outlined circle. */
  public static final E Ē = predefined("transparent_circle", circle(4), FILL_NONE);
  /** A white circle. */
  public static final E ı = predefined("white_circle", circle(4), FILL_WHITE);
  /** A short line across the edge. */
  public static final E Ę = predefined("dash", bar(4, 5), FILL_NONE);
  /** A short slanted line across the edge. */
  public static final E į = predefined("skewed_dash", skewedBar(4, 5), FILL_NONE);
  /** A cross on the edge. */
  public static final E Ċ = predefined("cross", cross(5), FILL_NONE);
  /** A line across the edge at its end. */
  public static final E ĩ = predefined("t_shape", bar(0, 5), FILL_NONE);
  /** A crow's foot with a bar: one, optional. */
  public static final E Ŀ = predefined("crows_foot_one_optional", add(bar(8, 5), circle(4, 14)), FILL_WHITE);
  /** A crow's foot: many, optional. */
  public static final E Ą = predefined("crows_foot_many_optional", add(foot(8, 5), circle(4, 14)), FILL_WHITE);
  /** A crow's foot with two bars: one, mandatory. */
  public static final E ĉ = predefined("crows_foot_one_mandatory", add(bar(8, 5), bar(12, 5)), FILL_NONE);
  /** A crow's foot with a bar: many, mandatory. */
  public static final E ē = predefined("crows_foot_many_mandatory", add(foot(8, 5), bar(12, 5)), FILL_NONE);
  /** A single bar: one. */
  public static final E Ĩ = predefined("crows_foot_one", bar(8, 5), FILL_NONE);
  /** A crow's foot: many. */
  public static final E Č = predefined("crows_foot_many", foot(8, 5), FILL_NONE);
  /** A circle: optional. */
  public static final E ĥ = predefined("crows_foot_optional", circle(4, 8), FILL_WHITE);

  private final String name;
  private final Shape outline;
  private final byte fill;
  private final byte type;

  /**
   * Every predefined arrow goes through this constructor and so gets type 1.
   */
  private E(String name, Shape outline, byte fill) {
    this(name, outline, fill, (byte) 1);
  }

  private E(String name, Shape outline, byte fill, byte type) {
    this.name = name;
    this.outline = outline;
    this.fill = fill;
    this.type = type;
  }

  private static E predefined(String name, Shape outline, byte fill) {
    E arrow = new E(name, outline, fill);
    PREDEFINED.add(arrow);
    return arrow;
  }

  /** Returns the predefined arrows, "none" first. */
  public static List Ć() {
    return Collections.unmodifiableList(PREDEFINED);
  }

  /**
   * Returns the arrow of the given name made with this method before, or a new one (type 0)
   * with the standard outline; null for a null or empty name.
   */
  public static synchronized E ā(String name) {
    // Null and empty names are never cached.
    if (name == null || name.length() == 0) {
      return null;
    }
    E arrow = (E) CUSTOM.get(name);
    if (arrow == null) {
      // Same outline shape and fill as the standard arrow, but a new path is built for each new
      // name.
      arrow = new E(name, notched(10, 4, 3), FILL_LINE, (byte) 0);
      CUSTOM.put(name, arrow);
    }
    return arrow;
  }

  /** Returns how far edges are shortened in front of their arrows. */
  public static int getClip() {
    return clip;
  }

  /** Sets how far edges are shortened in front of their arrows. */
  public static void setClip(int value) {
    clip = value;
  }

  /** Returns the name of this arrow. */
  public String getName() {
    return name;
  }

  /** Returns the type: 1 for a predefined arrow, 0 for one made by name. */
  public byte getType() {
    return type;
  }

  /** Returns the outline in arrow coordinates, or null for no arrow. */
  public Shape getOutline() {
    return outline;
  }

  /** Paints the arrow, with its outline moved by the given transformation, in the current color. */
  public void ā(Graphics2D g, AffineTransform t) {
    if (outline == null) {
      return;
    }
    Shape s = t.createTransformedShape(outline);
    if (fill == FILL_LINE) {
      g.fill(s);
    } else if (fill == FILL_WHITE) {
      // The current color is saved and restored, so the white fill does not change the color of
      // the outline stroke or of later drawing.
      Color c = g.getColor();
      g.setColor(Color.WHITE);
      g.fill(s);
      g.setColor(c);
    }
    // Strokes in the caller's color for every fill mode, so filled arrows get an outline of the
    // same color.
    g.draw(s);
  }

  public String toString() {
    return "E[" + name + "]";
  }

  // ---- outlines ----

  private static Shape triangle(double length, double half) {
    // Tip at the origin, back corners at (-length, ±half). triangle(10, 4) gives (0,0), (-10,-4),
    // (-10,4).
    GeneralPath p = new GeneralPath();
    p.moveTo(0f, 0f);
    p.lineTo((float) -length, (float) -half);
    p.lineTo((float) -length, (float) half);
    p.closePath();
    return p;
  }

  private static Shape notched(double length, double half, double notch) {
    GeneralPath p = new GeneralPath();
    p.moveTo(0f, 0f);
    p.lineTo((float) -length, (float) -half);
    // The back edge dips toward the tip by notch. notched(10, 4, 3) runs (0,0), (-10,-4), (-7,0),
    // (-10,4).
    p.lineTo((float) (-length + notch), 0f);
    p.lineTo((float) -length, (float) half);
    p.closePath();
    return p;
  }

  private static Shape convex(double length, double half) {
    GeneralPath p = new GeneralPath();
    p.moveTo(0f, 0f);
    p.lineTo((float) -length, (float) -half);
    // The control point lies half further back than the corners, so the back bulges away from the
    // tip. For convex(10, 4) it is (-14, 0).
    p.quadTo((float) (-length - half), 0f, (float) -length, (float) half);
    p.closePath();
    return p;
  }

  private static Shape open(double length, double half) {
    GeneralPath p = new GeneralPath();
    // There is no closePath, so the two strokes stay apart at the back.
    p.moveTo((float) -length, (float) -half);
    p.lineTo(0f, 0f);
    p.lineTo((float) -length, (float) half);
    return p;
  }

  private static Shape diamond(double length, double half) {
    GeneralPath p = new GeneralPath();
    p.moveTo(0f, 0f);
    // The widest point sits halfway back. diamond(14, 5) has corners (0,0), (-7,-5), (-14,0),
    // (-7,5).
    p.lineTo((float) (-length / 2), (float) -half);
    p.lineTo((float) -length, 0f);
    p.lineTo((float) (-length / 2), (float) half);
    p.closePath();
    return p;
  }

  private static Shape circle(double radius) {
    return circle(radius, radius);
  }

  private static Shape circle(double radius, double back) {
    // The centre lies back units behind the tip. circle(4, 14) is centred at x -14 and spans -18
    // to -10. circle(4) spans -8 to 0, so it touches the tip.
    return new Ellipse2D.Double(-back - radius, -radius, 2 * radius, 2 * radius);
  }

  private static Shape bar(double back, double half) {
    GeneralPath p = new GeneralPath();
    p.moveTo((float) -back, (float) -half);
    p.lineTo((float) -back, (float) half);
    return p;
  }

  private static Shape skewedBar(double back, double half) {
    GeneralPath p = new GeneralPath();
    // Leans by 2 each way from x -back. skewedBar(4, 5) runs from (-2,-5) to (-6,5).
    p.moveTo((float) (-back + 2), (float) -half);
    p.lineTo((float) (-back - 2), (float) half);
    return p;
  }

  private static Shape cross(double half) {
    GeneralPath p = new GeneralPath();
    // Two separate subpaths crossing at (-half, 0). cross(5) draws (-10,-5) to (0,5) and (-10,5)
    // to (0,-5).
    p.moveTo((float) (-2 * half), (float) -half);
    p.lineTo(0f, (float) half);
    p.moveTo((float) (-2 * half), (float) half);
    p.lineTo(0f, (float) -half);
    return p;
  }

  private static Shape foot(double length, double half) {
    GeneralPath p = new GeneralPath();
    // The prongs spread at the tip and meet length units back. foot(8, 5) runs (0,-5), (-8,0),
    // (0,5).
    p.moveTo(0f, (float) -half);
    p.lineTo((float) -length, 0f);
    p.lineTo(0f, (float) half);
    return p;
  }

  private static Shape withBar(Shape shape, double back, double half) {
    return add(shape, bar(back, half));
  }

  private static Shape add(Shape a, Shape b) {
    // Builds a new path from a, then appends b with connect false. The pieces therefore stay
    // separate subpaths and no line joins them.
    GeneralPath p = new GeneralPath(a);
    p.append(b, false);
    return p;
  }
}
