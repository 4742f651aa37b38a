/*
 * Creates BasicStroke subclasses keyed by every stroke setting plus a style code, and caches each
 * one in a static map, so equal requests return the same instance and line types can be compared
 * by identity. The predefined styles take their dash pattern from the width, and custom strokes
 * carry code 127. The constants and the list of 20 predefined types are filled while the class
 * loads. The stream methods read a type back through the same cache.
 */
package y.J;

import java.awt.BasicStroke;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The line style of nodes and edges: a stroke with a style code. The codes are 0 for a solid
 * line, 1 for a dashed line, 2 for a dotted line, 3 for a dash-dotted line and 127 for a custom
 * stroke. Instances are shared: the factory methods hand out the same object for equal settings.
 */
public class vA extends BasicStroke {
  /**
   * Maps a key list of all seven settings to the single instance made for them. It is touched only
   * inside the synchronized get. It must be declared before the constants below, which already
   * call the factory during class loading.
   */
  private static final Map INSTANCES = new HashMap();
  private static final List PREDEFINED = new ArrayList();

  /** A solid line of width 1. */
  public static final vA ċ = ā(1, (byte) 0);

  /** A solid line of width 2. */
  public static final vA ĉ = ā(2, (byte) 0);

  /** The default line type offered for selection: a solid line of width 1. */
  public static final vA Ċ = ċ;

  /** A dashed line of width 1. */
  public static final vA Ē = ā(1, (byte) 1);

  /** A dotted line of width 1. */
  public static final vA ę = ā(1, (byte) 2);

  static {
    // Fills the list style by style, so the type with style s and width w sits at index s*5 + w -
    // 1; dotted width 3, for example, is at 2*5 + 2 = 12. Entries equal to the constants above are
    // the same objects, because the factory returns the cached one.
    for (byte style = 0; style <= 3; style++) {
      for (int width = 1; width <= 5; width++) {
        PREDEFINED.add(ā(width, style));
      }
    }
  }

  private final byte style;

  private vA(float width, int cap, int join, float miterLimit, float[] dash, float dashPhase, byte style) {
    super(width, cap, join, miterLimit, dash, dashPhase);
    this.style = style;
  }

  /** Returns the style code. */
  public byte getStyle() {
    return style;
  }

  /** Returns the predefined line types: the four styles in widths 1 to 5. */
  public static List ā() {
    return Collections.unmodifiableList(PREDEFINED);
  }

  /** Returns the line type with the given width and style code (0 to 3; other codes give a solid line). */
  public static vA ā(int width, byte style) {
    float w = width;
    float[] dash;
    switch (style) {
      case 1:
        // Dash lengths scale with the width: width 3 gives a dashed pattern of 12 on and 6 off.
        dash = new float[] {4 * w, 2 * w};
        break;
      case 2:
        dash = new float[] {w, 2 * w};
        break;
      case 3:
        dash = new float[] {4 * w, 2 * w, w, 2 * w};
        break;
      default:
        // An unknown code becomes 0 before the lookup, so ā(3, (byte) 9) returns the same instance
        // as ā(3, (byte) 0).
        style = 0;
        dash = null;
        break;
    }
    return get(w, CAP_SQUARE, JOIN_MITER, 10.0f, dash, 0.0f, style);
  }

  /** Returns the line type with the given width and style code, like {@link #ā(int, byte)}. */
  public static vA Ă(int width, byte style) {
    return ā(width, style);
  }

  /** Returns a custom line type (code 127) with the given stroke settings. */
  public static vA ā(float width, int cap, int join, float miterLimit, float[] dash, float dashPhase) {
    return get(width, cap, join, miterLimit, dash, dashPhase, (byte) 127);
  }

  private static synchronized vA get(float width, int cap, int join, float miterLimit, float[] dash,
      float dashPhase, byte style) {
    // The key compares its elements with List.equals, so dash arrays are compared through their
    // text. The style code keeps a custom stroke (127) apart from a predefined one with the same
    // settings.
    List key = Arrays.asList(new Object[] {Float.valueOf(width), Integer.valueOf(cap),
        Integer.valueOf(join), Float.valueOf(miterLimit), dash == null ? "" : Arrays.toString(dash),
        Float.valueOf(dashPhase), Byte.valueOf(style)});
    vA result = (vA) INSTANCES.get(key);
    if (result == null) {
      result = new vA(width, cap, join, miterLimit, dash, dashPhase, style);
      INSTANCES.put(key, result);
    }
    return result;
  }

  /** Writes the given line type so that {@link #ā(ObjectInput)} can read it back. */
  public static void ā(ObjectOutput out, vA lineType) throws IOException {
    out.writeByte(lineType.style);
    out.writeFloat(lineType.getLineWidth());
    out.writeInt(lineType.getEndCap());
    out.writeInt(lineType.getLineJoin());
    out.writeFloat(lineType.getMiterLimit());
    float[] dash = lineType.getDashArray();
    // A length of -1 marks a missing dash array, which ā(ObjectInput) reads back as null. The
    // reader must take the fields in exactly this order.
    out.writeInt(dash == null ? -1 : dash.length);
    if (dash != null) {
      for (int i = 0; i < dash.length; i++) {
        out.writeFloat(dash[i]);
      }
    }
    out.writeFloat(lineType.getDashPhase());
  }

  /** Reads a line type written by {@link #ā(ObjectOutput, vA)}. */
  public static vA ā(ObjectInput in) throws IOException {
    byte style = in.readByte();
    float width = in.readFloat();
    int cap = in.readInt();
    int join = in.readInt();
    float miterLimit = in.readFloat();
    int n = in.readInt();
    float[] dash = null;
    if (n >= 0) {
      dash = new float[n];
      for (int i = 0; i < n; i++) {
        dash[i] = in.readFloat();
      }
    }
    float dashPhase = in.readFloat();
    // Going through get makes the result the cached instance for these settings, so a round trip
    // gives back the shared object.
    return get(width, cap, join, miterLimit, dash, dashPhase, style);
  }

  public String toString() {
    return "vA[style=" + style + ", width=" + getLineWidth() + "]";
  }
}
