/*
 * Builds a fixed set of preconfigured node objects and edge-label objects once, in the static
 * initializer, and turns them into named palette items each time ā is called. The four lane
 * entries are created after LayoutConfigurator.applyCustomConfiguration and before
 * applyDefaultConfiguration; every other entry is created after the default call. On each call, ā
 * applies the default fill, line and icon style to every node entry, builds a name from the prefix
 * and the entry's type, state, visual and first decoration, and wraps it in a U. The entries are
 * static and shared, so every call restyles the same objects. The style helpers follow delegate
 * chains of R wrappers to reach a TA before reading or writing its style properties.
 */
package com.syvoto.A.X;

import com.syvoto.A.B.R_2;
import com.syvoto.yfiles.A.A.AA;
import com.syvoto.yfiles.A.A.D_2;
import com.syvoto.yfiles.A.A.TaskType;
import com.syvoto.yfiles.A.A.RA;
import com.syvoto.yfiles.A.A.ChoreographyLabels;
import com.syvoto.yfiles.A.A.MessageLabelConfig;
import com.syvoto.yfiles.A.A.Y;
import com.syvoto.yfiles.A.A.u;
import com.syvoto.yfiles.A.A.x;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import y.J.LA;
import y.J.R;
import y.J.SA;
import y.J.TA;
import y.J.aB;
import y.J.vA;
import y.J.y_2;
import y.J.A.H;
import y.J.B.I;

/**
 * {@link com.syvoto.A.G.G.A_2} for BPMN shapes
 */
public class BpmnPaletteFactory implements com.syvoto.A.G.G.A_2 {
  /**
   * Shared by every palette that ā builds; the order in which the static block adds entries is the
   * order of the palette items.
   */
  private static final List<LA> nodeRealizers = new ArrayList<LA>();
  /**
   * Raw list filled from x.Ă(dataObject); ā casts each element to y_2.
   */
  private static final List edgeLabels = new ArrayList();

  private static void setLabelPosition(LA nr, int pos) {
    setLabelPosition(nr.getLabel(), pos);
  }

  /**
   * A fresh y.J.UA label model is made on every call, and pos is turned into that model's
   * parameter through lm.ā(pos).
   */
  private static void setLabelPosition(aB label, int pos) {
    y.J.UA lm = new y.J.UA();
    label.setLabelModel(lm, lm.ā(pos));
  }

  static {
    R_2.registerPoolNodeFactory();
    LayoutConfigurator.applyCustomConfiguration();

    //
    // lanes
    //
    I leftLane = x.Ą(D_2.Ņ);
    // All four lanes get the same fill, column style, white main and alternating colors and line
    // type; only the D_2 argument passed to x.Ą differs.
    leftLane.setFillColor(new Color(255, 242, 188));
    leftLane.setStyleProperty("POOL_LANE_STYLE", "LANE_STYLE_COLUMNS");
    leftLane.setStyleProperty("POOL_LANE_COLOR_MAIN", Color.WHITE);
    leftLane.setStyleProperty("POOL_LANE_COLOR_ALTERNATING", Color.WHITE);
    leftLane.setLineType(vA.ċ);
    nodeRealizers.add(leftLane);

    I rightLane = x.Ą(D_2.ı);
    rightLane.setFillColor(new Color(255, 242, 188));
    rightLane.setStyleProperty("POOL_LANE_STYLE", "LANE_STYLE_COLUMNS");
    rightLane.setStyleProperty("POOL_LANE_COLOR_MAIN", Color.WHITE);
    rightLane.setStyleProperty("POOL_LANE_COLOR_ALTERNATING", Color.WHITE);
    rightLane.setLineType(vA.ċ);
    nodeRealizers.add(rightLane);

    I topLane = x.Ą(D_2.Ć);
    topLane.setFillColor(new Color(255, 242, 188));
    topLane.setStyleProperty("POOL_LANE_STYLE", "LANE_STYLE_COLUMNS");
    topLane.setStyleProperty("POOL_LANE_COLOR_MAIN", Color.WHITE);
    topLane.setStyleProperty("POOL_LANE_COLOR_ALTERNATING", Color.WHITE);
    topLane.setLineType(vA.ċ);
    nodeRealizers.add(topLane);

    I bottomLane = x.Ą(D_2.Č);
    bottomLane.setFillColor(new Color(255, 242, 188));
    bottomLane.setStyleProperty("POOL_LANE_STYLE", "LANE_STYLE_COLUMNS");
    bottomLane.setStyleProperty("POOL_LANE_COLOR_MAIN", Color.WHITE);
    bottomLane.setStyleProperty("POOL_LANE_COLOR_ALTERNATING", Color.WHITE);
    bottomLane.setLineType(vA.ċ);
    nodeRealizers.add(bottomLane);

    LayoutConfigurator.applyDefaultConfiguration();

    LA realizer;
    // Four 85x55 entries. The third argument, AA.Ą or AA.Ă, and the activity type ActivityType.Ą
    // later yield distinct palette names in ā.
    realizer = x.ā(com.syvoto.yfiles.A.A.ActivityType.ą, TaskType.Ă);
    realizer.setSize(85.0, 55.0);
    setLabelPosition(realizer, 0);
    nodeRealizers.add(realizer);

    realizer = x.ā(com.syvoto.yfiles.A.A.ActivityType.ą, TaskType.Ă, AA.Ą);
    realizer.setSize(85.0, 55.0);
    setLabelPosition(realizer, 3);
    nodeRealizers.add(realizer);

    realizer = x.ā(com.syvoto.yfiles.A.A.ActivityType.ą, TaskType.Ă, AA.Ă);
    realizer.setSize(85.0, 55.0);
    setLabelPosition(realizer, 0);
    nodeRealizers.add(realizer);

    realizer = x.ā(com.syvoto.yfiles.A.A.ActivityType.Ą, TaskType.Ă);
    realizer.setSize(85.0, 55.0);
    setLabelPosition(realizer, 0);
    nodeRealizers.add(realizer);

    // One 45x45 entry with label position 12 per element of D_2.ď(); setting the label after add
    // still applies because the list holds the same object.
    for (D_2 activityAppearance : (List<D_2>) D_2.ď()) {
      realizer = x.Ć(activityAppearance);
      realizer.setSize(45.0, 45.0);
      nodeRealizers.add(realizer);
      setLabelPosition(realizer, 12);
    }

    // Line colors for the three visual groups, given as RGB values for the main, auxiliary and
    // undefined visuals.
    nodeRealizers.addAll(createColoredRealizers(new Color(39, 174, 39), new Color(220, 186, 0), new Color(177, 31, 31)));

    // The label of al is passed to two configuration calls. al itself and the result of x.ā(d.ă,
    // ...) are not added to either list.
    TA al = new TA();
    x.ā(com.syvoto.yfiles.A.A.d.ă, new AA[0]);
    com.syvoto.yfiles.A.A.f.ā(al.getLabel());
    ChoreographyLabels.Ă(al.getLabel());
    registerLabelModelFactory();

    realizer = x.ā(u.Ă, false);
    realizer.setSize(45.0, 45.0);
    setLabelPosition(realizer, 14);
    nodeRealizers.add(realizer);

    // Three 35x55 entries of type D_2.ć, one per collapse state. ā appends the collapse state to
    // the name, so each of the three gets its own palette name.
    for (RA collapseState : new RA[]{RA.ą, RA.Ă, RA.ā}) {
      realizer = x.ă(D_2.ć);
      x.ā(realizer, collapseState);
      realizer.setSize(35.0, 55.0);
      setLabelPosition(realizer, 11);
      nodeRealizers.add(realizer);
    }

    realizer = x.ă(D_2.ļ);
    realizer.setSize(80.0, 30.0);
    setLabelPosition(realizer, 0);
    nodeRealizers.add(realizer);

    // Entries of type D_2.Ą take the transparent branch of applyDefaultStyle.
    realizer = x.ă(D_2.Ą);
    realizer.setSize(85.0, 55.0);
    setLabelPosition(realizer, 6);
    nodeRealizers.add(realizer);

    realizer = x.ă(D_2.Đ);
    realizer.setSize(60.0, 55.0);
    setLabelPosition(realizer, 0);
    nodeRealizers.add(realizer);

    realizer = x.ă(D_2.Ĳ);
    realizer.setSize(35.0, 24.0);
    setLabelPosition(realizer, 14);
    nodeRealizers.add(realizer);

    realizer = x.ă(D_2.ĕ);
    realizer.setSize(35.0, 24.0);
    setLabelPosition(realizer, 14);
    nodeRealizers.add(realizer);

    // Edge-label entries come from D_2.ą(), one per element, and receive no default style.
    for (D_2 dataObject : (List<D_2>) D_2.ą()) {
      edgeLabels.add(
          x.Ă(dataObject)
      );
    }
  }

  public BpmnPaletteFactory() {
  }

  @Override
  @NotNull
  public X ā(@NonNls @NotNull String paletteFactoryName, @NotNull Map<String, Object> parameters) {
    // A null or empty namePrefix gives no prefix; otherwise a dot is appended, so "bpmn" becomes
    // "bpmn.".
    String namePrefix = (String) parameters.get("namePrefix");
    if (namePrefix == null || namePrefix.length() <= 0) {
      namePrefix = "";
    } else namePrefix = namePrefix + '.';

    X palette = new U(paletteFactoryName);
    boolean register = true;
    for (Object nodeObject : nodeRealizers) {
      LA nodeRealizer = (LA) nodeObject;
      // For an R, the default style goes to each inner realizer from getRealizer(0) to
      // getRealizer(count - 1), not to the wrapper; any other entry is styled directly.
      register = nodeRealizer instanceof R;
      if (register) {
        // only the wrapped realizers get the default style
        R rz = (R) nodeRealizer;
        for (int i = 0, n = rz.realizerCount(); i < n; i++) {
          applyDefaultStyle(rz.getRealizer(i));
        }
      } else {
        applyDefaultStyle(nodeRealizer);
      }

      String name = namePrefix;

      // Name example: with prefix "p.", a type printing as T and a visual printing as V, and no
      // decoration, the name is "p.T.V".
      D_2 type = x.ċ(nodeRealizer);
      Y vis = x.ď(nodeRealizer);
      AA[] decos = x.č(nodeRealizer);
      if (type != null) {
        name = name + type;
      }
      // Separates the ActivityType.Ą entry built in the static block from the ActivityType.ą entry
      // with the same task type.
      if (D_2.Č(type)) {
        if (com.syvoto.yfiles.A.A.ActivityType.Ą == x.Č(nodeRealizer)) {
          name = name + "_TRANSACTION";
        }
      }
      // A null collapse state is named as RA.ą.
      if (D_2.ć == type) {
        RA cs = x.Ď(nodeRealizer);
        name = name + '.' + (cs == null ? RA.ą : cs);
      }
      if (vis != null) {
        name = name + '.' + vis;
      }
      // Only decos[0] takes part in the name; the two entries that differ only by decoration AA.Ą
      // or AA.Ă get distinct names this way.
      if (decos.length > 0) {
        name = name + '.' + decos[0];
      }
      U paletteItem;
      // Only the item wrapper differs: com.syvoto.A.B.M.I for H instances and com.syvoto.A.B.M.D_2
      // for all others.
      if (nodeRealizer instanceof H) {
        paletteItem = new U(name, new com.syvoto.A.B.M.I(nodeRealizer));
      } else {
        paletteItem = new U(name, new com.syvoto.A.B.M.D_2(nodeRealizer));
      }
      palette.Ă(paletteItem);
    }

    // Each edge label is named from the prefix plus x.Ă(edgeLabel) and wrapped in
    // com.syvoto.A.B.M.E.
    for (Object edgeLabelObject : edgeLabels) {
      y_2 edgeLabel = (y_2) edgeLabelObject;
      String prefix = namePrefix;
      String s = prefix + x.Ă(edgeLabel);
      U paletteItem = new U(s, new com.syvoto.A.B.M.E(edgeLabel));
      palette.Ă(paletteItem);
    }
    return palette;
  }

  /**
   * For type D_2.Ą, both fills are set to null and the line type is left alone. For other types,
   * fill is white at alpha 230 (about 90 percent) unless D_2.Ċ(type) holds, and fill2 is grey at
   * alpha 204 (80 percent) unless D_2.ď(type) holds.
   */
  private void applyDefaultStyle(LA nodeRealizer) {
    D_2 type = x.ċ(nodeRealizer);
    // treat shapes which should be transparent
    boolean isTransparent = D_2.Ą.equals(type);
    if (isTransparent) {
      nodeRealizer.setFillColor(null);
    } else if (!D_2.Ċ(type)) {
      nodeRealizer.setFillColor(new Color(255, 255, 255, 230));
    }
    if (isTransparent) {
      nodeRealizer.setFillColor2(null);
    } else if (!D_2.ď(type)) {
      nodeRealizer.setFillColor2(new Color(212, 212, 212, 204));
    }
    if (!isTransparent) {
      nodeRealizer.setLineType(vA.ċ);
    }
    // Only a TA at the end of the delegate chain gets FillColorDependsOnType set to false; other
    // realizers are left unchanged.
    if (isTransparent) {
      LA r = unwrapRealizer(nodeRealizer);
      if (r instanceof TA) {
        ((TA)r).setStyleProperty("com.syvoto.bpmn.FillColorDependsOnType", Boolean.FALSE);
      }
    }
    // The icon colors are written for every type, transparent ones included, but only take effect
    // when the unwrapped realizer is a TA.
    setIconFill(nodeRealizer, new Color(255, 255, 255, 230));
    setIconFill2(nodeRealizer, new Color(212, 212, 212, 204));
    setIconLineColor(nodeRealizer, Color.BLACK);
    x.Ă(nodeRealizer, true);
  }

  /**
   * For each type from D_2.Č(), takes the visuals listed by Y.ā(type). Most types yield one entry;
   * D_2.ĸ yields one per visual. Line color depends on the visual's group; visuals outside all
   * three groups keep their default color.
   */
  private static List<LA> createColoredRealizers(Color mainColor, Color auxiliaryColor, Color undefinedColor) {
    List<LA> result = new ArrayList<LA>();

    for (D_2 type : (List<D_2>) D_2.Č()) {
      List visuals = Y.ā(type);
      int count = 0;
      for (Object visualObject : visuals) {
        Y visual = (Y) visualObject;
        // The check runs before the count increment, so it breaks on the second visual. For
        // example, a type with visuals [a, b, c] gives one entry, while D_2.ĸ with the same
        // visuals gives three.
        if (count > 0 && type != D_2.ĸ) {
          // only the first visual of each type is used, with one exception
          break;
        }

        LA realizer = x.ā(type, visual);
        if (Y.Ć.equals(visual) || Y.ĉ.equals(visual) || Y.ċ.equals(visual)) {
          realizer.setLineColor(mainColor);
        } else if (Y.Č.equals(visual) || Y.Ą.equals(visual) || Y.Ċ.equals(visual) || Y.Ĉ.equals(visual)) {
          realizer.setLineColor(auxiliaryColor);
        } else if (Y.ć.equals(visual)) {    // undefined
          realizer.setLineColor(undefinedColor);
        }
        setLabelPosition(realizer, 14);
        count++;
        result.add(realizer);
      }
    }

    return result;
  }

  static Color getIconLineColor(LA r) {
    return getStyleProperty(r, "com.syvoto.bpmn.icon.line.color");
  }

  static void setIconLineColor(LA r, Color c) {
    setStyleProperty(r, "com.syvoto.bpmn.icon.line.color", c);
  }

  static Color getIconFill(LA r) {
    return getStyleProperty(r, "com.syvoto.bpmn.icon.fill");
  }

  static void setIconFill(LA r, Color c) {
    setStyleProperty(r, "com.syvoto.bpmn.icon.fill", c);
  }

  static Color getIconFill2(LA r) {
    return getStyleProperty(r, "com.syvoto.bpmn.icon.fill2");
  }

  static void setIconFill2(LA r, Color c) {
    setStyleProperty(r, "com.syvoto.bpmn.icon.fill2", c);
  }

  /**
   * Returns null when the unwrapped realizer is not a TA. A stored value that is not a Color
   * raises ClassCastException at the cast.
   */
  private static Color getStyleProperty(LA r, String key) {
    r = unwrapRealizer(r);
    if (r instanceof TA) {
      return (Color) ((TA) r).getStyleProperty(key);
    }
    return null;
  }

  /**
   * Writes nothing when the unwrapped realizer is not a TA.
   */
  private static void setStyleProperty(LA r, String key, Color c) {
    r = unwrapRealizer(r);
    if (r instanceof TA) {
      ((TA) r).setStyleProperty(key, c);
    }
  }

  /**
   * Follows getRealizerDelegate until the result is not an R; a null input or a null delegate ends
   * the loop and returns null.
   */
  private static LA unwrapRealizer(LA r) {
    // traverse all delegates
    while (r instanceof R) {
      r = ((R) r).getRealizerDelegate();
    }
    return (r);
  }

  /**
   * The same mlf object is stored under both the y.J.Y.G and y.J.Y.E class keys in the map taken
   * from r.Ă(). The map is then handed to r.ā under the autoFlip key.
   */
  private static void registerLabelModelFactory() {
    MessageLabelConfig.configure(new SA());
    com.syvoto.yfiles.A.A.TA mlf = new com.syvoto.yfiles.A.A.TA();
    mlf.Ă(true);
    y.J.Y.A_2 r = SA.getFactory();
    Map m = r.Ă();
    m.put(y.J.Y.G.class, mlf);
    m.put(y.J.Y.E.class, mlf);
    r.ā("com.syvoto.bpmn.MessageLabel.autoFlip", m);
  }
}
