/*
 * Builds a y_2 line style from the string entries gathered through the inherited e callbacks. ą
 * clears per-edge state, child callbacks collect bend points from the "Line" handler and style
 * properties from an A_2 handler, and ă then assembles the style. ă picks a concrete class by
 * "type" or "customconfiguration" and then layers on smoothing, straightness, colour, arrows, line
 * type, bends and arc settings. Arrow names resolve through the static ARROWS table, then E.ā,
 * then E.ĭ. getLineStyle, or ā(), returns the result of the last ă call.
 */
package y.H.A;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import y.E.l;
import y.J.$A;
import y.J.AA;
import y.J.CB;
import y.J.E;
import y.J.FA;
import y.J.IC;
import y.J.vA;
import y.J.w;
import y.J.y_2;

public class H extends e {
  private y.A.b bends;
  private y_2 lineStyle;
  private T lineHandler;
  /**
   * Holds every value given under "arrow", duplicates included. It is read only when no explicit
   * sourceArrow or targetArrow entry exists, and ą clears it.
   */
  private Collection arrowSides = new ArrayList();
  /**
   * Created only for a "styleproperties" child and set back to null once applied, so its
   * properties reach at most one custom configuration.
   */
  private A_2 styleHandler;

  /**
   * Shared by all instances and filled once in the static block, so new names added here become
   * visible to every ĉ call.
   */
  static final Map ARROWS = new HashMap();

  static {
    ARROWS.put("delta", E.Į);
    ARROWS.put("standard", E.ĭ);
    ARROWS.put("diamond", E.ď);
    ARROWS.put("short", E.Ă);
    ARROWS.put("white_delta", E.ġ);
    ARROWS.put("white_delta_bar", E.ĕ);
    ARROWS.put("white_diamond", E.ċ);

    ARROWS.put("none", E.ģ);
    ARROWS.put("", E.ģ);
    ARROWS.put("plain", E.Ć);

    ARROWS.put("concave", E.Ĭ);
    ARROWS.put("convex", E.ě);

    ARROWS.put("circle", E.Ĺ);
    ARROWS.put("transparent_circle", E.Ē);
    ARROWS.put("white_circle", E.ı);

    ARROWS.put("dash", E.Ę);
    ARROWS.put("skewed_dash", E.į);

    ARROWS.put("cross", E.Ċ);

    ARROWS.put("t_shape", E.ĩ);

    ARROWS.put("crows_foot_one_optional", E.Ŀ);
    ARROWS.put("crows_foot_many_optional", E.Ą);
    ARROWS.put("crows_foot_one_mandatory", E.ĉ);
    ARROWS.put("crows_foot_many_mandatory", E.ē);

    ARROWS.put("crows_foot_one", E.Ĩ);
    ARROWS.put("crows_foot_many", E.Č);
    ARROWS.put("crows_foot_optional", E.ĥ);
  }

  /**
   * Registering lineHandler under "Line" is what lets ā(e) recognise its completion by identity
   * and take its points as bends.
   */
  public H() {
    lineHandler = new T();
    ā("Line", lineHandler);
  }

  /**
   * Forwards to super first, so the value is still stored normally and is also recorded as an
   * arrow side.
   */
  public void ā(final String name, final String value) {
    super.ā(name, value);
    if("arrow".equals(name)) {
      arrowSides.add(value);
    }
  }

  /**
   * Each "styleproperties" child gets a fresh A_2, registered before delegating to super.
   */
  public void ā(final String name) {
    if("styleproperties".equals(name)) {
      styleHandler = new A_2();
      ā(name, styleHandler);
    }
    super.ā(name);
  }

  public void ą() {
    super.ą();
    lineStyle = null;
    bends = null;
    arrowSides.clear();
  }

  /**
   * Only the object registered as lineHandler is acted on; every other finished child is ignored
   * and super is not called.
   */
  public void ā(final e child) {
    if(child == lineHandler) {
      bends = lineHandler.getPoints();
    }
  }

  public void ă() {
    // "type" takes precedence over "customconfiguration". An unrecognised type and the absence of
    // both keys each fall back to AA.
    if(Ă.containsKey("type")) {
      String type = Ć("type");
      if(type.equals("arc")) {
        lineStyle = new FA();
        y.A.E.ĉ++;
      } else if(type.equals("spline")) {
        lineStyle = new w();
      } else if(type.equals("bezier")) {
        lineStyle = new CB();
      } else if(type.equals("quadCurve")) {
        lineStyle = new IC();
      } else {
        lineStyle = new AA();
      }
    } else if(Ă.containsKey("customconfiguration")) {
      String configuration = Ć("customconfiguration");
      $A config = new $A();
      config.setConfiguration(configuration);
      // User data is parsed only when both keys are present. Any failure, including a LinkageError
      // from class loading, is logged and the config keeps no user data.
      if(Ă.containsKey("userdata") && Ă.containsKey("userdataclass")) {
        String userData = Ć("userdata");
        String userDataClass = Ć("userdataclass");
        try {
          config.setUserData(parseUserData(userData, userDataClass));
        } catch (Exception e) {
          y.E.R.ā((Object) ("Could not parse userdata " + userData + " [" + userDataClass + "] " + e));
        } catch (LinkageError err) {
          y.E.R.ā((Object) ("Could not parse userdata " + userData + " [" + userDataClass + "] " + err));
        }
      }
      if(styleHandler != null) {
        styleHandler.apply(config);
        styleHandler = null;
      }
      lineStyle = config;
    } else {
      lineStyle = new AA();
    }

    if(lineStyle instanceof AA) {
      AA aa = (AA)lineStyle;
      if(ą("smoothBends")) {
        aa.setSmoothedBends(true);
      }
    }

    // both spellings of the key are accepted
    if(Ă.containsKey("quadCurveStraigtness") && lineStyle instanceof IC) {
      ((IC)lineStyle).setStraightness(Ą("quadCurveStraigtness"));
    } else if (Ă.containsKey("quadCurveStraightness") && lineStyle instanceof IC) {
      ((IC)lineStyle).setStraightness(Ą("quadCurveStraightness"));
    }

    if(Ă.containsKey("fill")) {
      lineStyle.setLineColor(y.H.H.ĉ(Ć("fill")));
    }

    // An explicit sourceArrow wins. Otherwise "first" or "both" yields E.ĭ, the same constant as
    // the "standard" name.
    if(Ă.containsKey("sourceArrow")) {
      lineStyle.setSourceArrow(ĉ(Ć("sourceArrow")));
    } else if(arrowSides.contains("first") || arrowSides.contains("both")) {
      lineStyle.setSourceArrow(E.ĭ);
    }

    if(Ă.containsKey("targetArrow")) {
      lineStyle.setTargetArrow(ĉ(Ć("targetArrow")));
    } else if(arrowSides.contains("last") || arrowSides.contains("both")) {
      lineStyle.setTargetArrow(E.ĭ);
    }

    if(ą("reversedPathRendering") || ą("reversePathRendering")) {
      lineStyle.setReversedPathRenderingEnabled(true);
    }

    // The value 1 is passed with "width", and ć maps the "style" string, so an unknown style gives
    // 0, the same as "line".
    lineStyle.setLineType(vA.Ă(
       ā("width", 1),
       ć(Ć("style"))
       ));

    // Appends size minus two bends, so four points yield two bends and the endpoints are skipped.
    // Lists of two or fewer points add none.
    if(bends != null && bends.size() > 2) {
      y.A.I it = bends.Ɔ();
      int skip = bends.size() - 2;
      for(it.Ă(); skip > 0; skip--) {
        y.I.O bend = (y.I.O)it.Ą();
        it.Ă();
        lineStyle.appendBend(bend.ā(),bend.Ă());
      }
    }

    // For FA, the arc type, ratio and height are always read. Any arcType other than "fixedHeight"
    // becomes 1.
    if(lineStyle instanceof FA) {
      FA fa = (FA)lineStyle;
      fa.setArcType(Ċ(Ć("arcType")));
      fa.setRatio((float)Ą("arcRatio"));
      fa.setHeight((float)Ą("arcHeight"));
    }
  }

  protected String resolveClassName(final String name) {
    return B_2.Ć(name);
  }

  Object parseUserData(final String data, final String clazz) throws ClassNotFoundException {
     return l.Ă().ā(data, Class.forName(resolveClassName(clazz)));
  }

  /**
   * Because the call is written as a constant.equals(value), a null value returns 1 rather than
   * throwing.
   */
  public static byte Ċ(final String value) {
    if("fixedHeight".equals(value)) {
      return 0;
    } else {
      return 1;
    }
  }

  /**
   * "line", "dashed", "dotted" and "dashed_dotted" map to 0 through 3. Null or any other string
   * maps to 0.
   */
  public static byte ć(final String value) {
    if("line".equals(value)) {
      return 0;
    } else if("dashed".equals(value)) {
      return 1;
    } else if("dotted".equals(value)) {
      return 2;
    } else if("dashed_dotted".equals(value)) {
      return 3;
    }
    return 0;
  }

  public y_2 getLineStyle() {
    return lineStyle;
  }

  public Object ā() {
    return getLineStyle();
  }

  /**
   * Example: "diamond" is found in ARROWS. An unknown name goes to E.ā, and if that also returns
   * null, E.ĭ is used.
   */
  public static E ĉ(final String value) {
    E arrow = (E)ARROWS.get(value);
    if(arrow == null) {
      arrow = E.ā(value);
    }
    if(arrow == null) {
      arrow = E.ĭ;
    }
    return arrow;
  }

  private class A_2 extends e {
    private Map properties = new HashMap();

    public void ā(String name) {
      super.ā(name, new e());
      super.ā(name);
    }

    /**
     * A non-empty binaryValue is decoded by B_2. Otherwise the value is parsed by valueClass, or
     * stored as null when no class is given. A repeated name overwrites the earlier entry, and a
     * missing class prints a stack trace and skips the property.
     */
    public void ā(e child) {
      super.ā(child);
      String name = child.Ć("name");
      String binaryValue = child.Ć("binaryValue");
      if(binaryValue.length() > 0) {
        Object o = B_2.Ą().ą(binaryValue);
        properties.put(name,o);
      } else {
        String valueClass = child.Ć("valueClass");
        String value = child.Ć("value");
        if(valueClass.length() > 0) {
          try {
            properties.put(name, parseUserData(value, valueClass));
          } catch (ClassNotFoundException e) {
            e.printStackTrace(System.err);
          }
        } else {
          properties.put(name, null);
        }
      }
    }

    /**
     * Clears the map after copying it, so a second apply sets nothing.
     */
    public void apply(final $A config) {
      for(Iterator it = properties.entrySet().iterator(); it.hasNext(); ) {
        Map.Entry entry = (Map.Entry)it.next();
        config.setStyleProperty((String)entry.getKey(),entry.getValue());
      }
      properties.clear();
    }
  }
}
