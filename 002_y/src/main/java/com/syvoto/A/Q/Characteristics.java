/*
 * Defines named, comparable properties of nodes (LA) and edges (y_2) that can be read, written and
 * reset to a default. Characteristic combines get, set, getDefault and reset with Comparator, so
 * one object can both edit a property and sort subjects by it. Three abstract bases supply the
 * ordering. By default values are ordered by hash code. Comparable values use their natural order,
 * and colours are sorted by hue, saturation and brightness. Read-only characteristics such as type
 * and grouping ignore set, and so reset has no effect on them.
 */
package com.syvoto.A.Q;

import com.syvoto.A.B.H_2;
import com.syvoto.A.B.S.C_2;
import com.syvoto.A.j;

import java.awt.Color;
import java.awt.Image;
import java.net.URL;
import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

import y.A.J;
import y.A.O;
import y.A.V;
import y.I.K;
import y.J.E;
import y.J.F;
import y.J.LA;
import y.J.TA;
import y.J.f;
import y.J.gA;
import y.J.pB;
import y.J.vA;
import y.J.y_2;

/**
 * Node and edge characteristics: named properties that can be read, set, reset and compared.
 */

public class Characteristics {
  // == AbstractCharacteristic ====================================================================
  public static abstract class AbstractCharacteristic<Subject,Value>
      implements Characteristic<Subject,Value>
  {
    /**
     * A resource key, not display text; getName translates it.
     */
    private String name;
    private Value defaultValue;

    protected AbstractCharacteristic(Value defaultValue_, String name_) {
      name = name_;
      defaultValue = defaultValue_;
    }

    public String getName() {
      // The name is translated through the "com.syvoto.yfx.YEd" resource bundle each time, so it
      // follows the current locale.
      return com.syvoto.A.M.D_2.ā().Ă("com.syvoto.yfx.YEd").ā(name);
    }

    public Value getDefault() {
      return defaultValue;
    }

    public void reset(@NotNull Subject subject) {
      set(subject, getDefault());
    }

    /**
     * Fallback ordering by the values' hash codes, with null counted as 0. It groups equal values
     * together but is not a meaningful sort. Two different values with the same hash code compare
     * as 0.
     */
    public int compare(Subject s1, Subject s2) {
      Object h1 = get(s1);
      Object h2 = get(s2);
      Integer i1 = h1 != null ? h1.hashCode() : 0;
      Integer i2 = h2 != null ? h2.hashCode() : 0;
      return i1.compareTo(i2);
    }
  }

  public static abstract class ComparableCharacteristic<Subject, Value extends Comparable<Value>>
      extends AbstractCharacteristic<Subject,Value> {
    protected ComparableCharacteristic(Value defaultValue, String name) {
      super(defaultValue, name);
    }

    public int compare(Subject s1, Subject s2) {
      // Raw casts are used because get returns the Value type and compareTo needs Comparable.
      Comparable c1 = (Comparable)get(s1);
      Comparable c2 = (Comparable)get(s2);
      // If either side is null, ordering falls back to hash codes. For example, null against "a"
      // compares 0 with 97 and gives -1.
      if (c1 == null || c2 == null) {
        return super.compare(s1,s2);
      } else {
        return c1.compareTo(c2);
      }
    }
  }

  public static abstract class ColorCharacteristic<Subject> extends AbstractCharacteristic<Subject,Color> {
    protected ColorCharacteristic(Color defaultValue, String name) {
      super(defaultValue, name);
    }

    public int compare(Subject s1, Subject s2) {
      Color c1 = get(s1);
      Color c2 = get(s2);
      // A null first colour sorts before any non-null colour. A null second colour is compared as
      // white.
      if (c1 == null) {
        return c2 == null ? 0 : -1;
      } else if (c1.equals(c2)) {
        return 0;
      } else {
        // RGBtoHSB writes hue, saturation and brightness into these arrays, each in the range
        // 0..1.
        float[] hsb1 = new float[3];
        float[] hsb2 = new float[3];
        Color.RGBtoHSB(c1.getRed(), c1.getGreen(), c1.getBlue(), hsb1);
        if (c2 != null) {
          Color.RGBtoHSB(c2.getRed(), c2.getGreen(), c2.getBlue(), hsb2);
        } else {
          Color.RGBtoHSB(255, 255, 255, hsb2);
        }
        // Each component is scaled to thousandths and rounded, so near-identical floats compare
        // equal. For example, pure red gives hue 0 and pure blue gives hue 667, so red sorts
        // first.
        int[] hsbi1 = new int[] { Math.round(hsb1[0] * 1000), Math.round(hsb1[1] * 1000), Math.round(hsb1[2] * 1000) };
        int[] hsbi2 = new int[] { Math.round(hsb2[0] * 1000), Math.round(hsb2[1] * 1000), Math.round(hsb2[2] * 1000) };
        if (hsbi1[0] < hsbi2[0]) return -1;
        if (hsbi1[0] > hsbi2[0]) return 1;
        if (hsbi1[1] < hsbi2[1]) return -1;
        if (hsbi1[1] > hsbi2[1]) return 1;
        // Brightness is compared in reverse, so brighter colours come first. White sorts before
        // black because both have hue 0 and saturation 0, and brightness 1000 beats 0.
        if (hsbi1[2] > hsbi2[2]) return -1;
        if (hsbi1[2] < hsbi2[2]) return 1;
        return 0;
      }
    }
  }


  // ==============================================================================================
  // == NODES ====================================================================================/
  // =============================================================================================/

  public static class NodeType
    extends AbstractCharacteristic<LA,Object>
  {
    public NodeType() {
      super(null, "node.characteristic.type");
    }

    public Object get(@NotNull LA la) {
      // Returns the realizer's runtime class; the default is null and set ignores its value.
      return la.getClass();
    }

    public void set(@NotNull LA la, Object o) {
      // can't set
    }
  }

  public static class NodeDescription
    extends ComparableCharacteristic<LA,String>
  {
    public NodeDescription() {
      super(null, "node.characteristic.description");
    }

    public String get(@NotNull LA la) {
      V node = la.getNode();
      // A realizer without a node yields the null default. The provider's value is cast to String.
      return node != null ? (String)descriptionProvider().Ą(node) : getDefault();
    }

    public void set(@NotNull LA la, String s) {
      V node = la.getNode();
      if (node != null) descriptionProvider().ā(node,s);
    }

    private O descriptionProvider() {
      return j.Ă().Ą(j.Ă);
    }
  }

  public static class NodeGroupingType
    extends ComparableCharacteristic<LA,GroupingType>
  {
    public NodeGroupingType() {
      super(GroupingType.NONE, "node.characteristic.groupingType");
    }

    public GroupingType get(@NotNull LA la) {
      // Maps H_2's kind onto GroupingType; any kind other than FOLDER or GROUP reads as NONE.
      H_2.A_2 kind = H_2.ā(la);
      if (kind == H_2.A_2.FOLDER) {
        return GroupingType.FOLDER;
      } else if (kind == H_2.A_2.GROUP) {
        return GroupingType.GROUP;
      } else {
        return GroupingType.NONE;
      }
    }

    public void set(@NotNull LA la, GroupingType groupingType) {
      // can't set
    }
  }

  public static class NodeUrl
    extends ComparableCharacteristic<LA,String> {
    public NodeUrl() {
      super(null, "node.characteristic.url");
    }

    public String get(@NotNull LA la) {
      // Unlike NodeDescription, the node is passed to the provider even when it is null.
      return (String)urlProvider().Ą(la.getNode());
    }

    public void set(@NotNull LA la, String url) {
      V node = la.getNode();
      if (node != null) urlProvider().ā(node,url);
    }

    private O urlProvider() {
      return j.Ă().Ą(j.Ą);
    }
  }

  public static class NodeLabel
    extends ComparableCharacteristic<LA,String> {
    public NodeLabel() {
      super("", "node.characteristic.label");
    }

    public String get(@NotNull LA la) {
      // A node without labels reads as the empty-string default.
      return la.labelCount() > 0 ? la.getLabelText() : getDefault();
    }

    public void set(@NotNull LA la, String label) {
      if (label != null) {
        // A null label is ignored. setLabelText is also skipped when the node has no labels and
        // the value equals the "" default, so resetting an unlabelled node does nothing.
        if (la.labelCount() > 0 || !getDefault().equals(label)) {
          la.setLabelText(label);
        }
      }
    }
  }

  public static class NodeShape
    extends ComparableCharacteristic<LA,Byte> {
    protected NodeShape() {
      super((byte) 0, "node.characteristic.shape");
    }

    /**
     * f reports its own shape type, G always reads 0, and C_2 reads 6 with the 3D effect on and 0
     * otherwise. Every other realizer reads the default 0.
     */
    public Byte get(@NotNull LA la) {
      if (la instanceof f) {
        return ((f)la).getShapeType();
      } else if (la instanceof com.syvoto.A.B.S.G) {
        return (byte) 0;
      } else if (la instanceof C_2) {
        return ((C_2)la).getUse3DEffect() ? (byte) 6 : (byte) 0;
      } else {
        return getDefault();
      }
    }

    public void set(@NotNull LA la, Byte s) {
      // Only f accepts a shape, so for the other realizer types both set and reset do nothing.
      if (la instanceof f && s != null) {
        ((f)la).setShapeType(s);
      }
    }
  }

  public static class NodeSize
    extends AbstractCharacteristic<LA,K> {
    public NodeSize() {
      super(new K(30.0, 30.0), "node.characteristic.size");
    }

    public K get(@NotNull LA la) {
      V node = la.getNode();
      if (node != null) {
        // When the realizer has a node, the size comes from the node's graph, cast to gA;
        // otherwise the realizer's own width and height are used.
        return ((gA)node.getGraph()).ĕ(node);
  	  } else {
  	    return new K(la.getWidth(), la.getHeight());
  	  }
    }

    public void set(@NotNull LA la, K size) {
      if (size != null) {
        // A null size is ignored. Any other size is clamped by fit before it is applied.
        K fitted = fit(la, size);
        V node = la.getNode();
        if (node != null) {
          ((gA)node.getGraph()).ā(node, fitted);
        } else {
          la.setWidth(fitted.ƿ());
          la.setHeight(fitted.ǀ());
        }
      }
    }

    // make sure that a given size complies with the node's minimum and maximum size constraints  
    private K fit(LA la, K size) {
      // Minimum is applied before maximum, so if the minimum exceeds the maximum, the maximum
      // wins. For example, a requested 10×50 with min 20×20 and max 40×40 becomes 20×40.
      double w = size.ƿ();
      double h = size.ǀ();
      F p = la.getSizeConstraintProvider();
      if (p != null) {
        K min = p.getMinimumSize();
        if (min != null) {
          if (w < min.ʴ) w = min.ʴ;
          if (h < min.ʳ) h = min.ʳ;
        }
        K max = p.getMaximumSize();
        if (max != null) {
          if (w > max.ʴ) w = max.ʴ;
          if (h > max.ʳ) h = max.ʳ;
        }
      }
      return new K(w, h);
    }

    public int compare(LA la1, LA la2) {
      K s1 = get(la1);
      K s2 = get(la2);
      double w1 = s1.ƿ();
      double h1 = s1.ǀ();
      double w2 = s2.ƿ();
      double h2 = s2.ǀ();
      // Orders by width, then by height when the widths are equal. For example, 30×10 sorts before
      // 30×20, and 20×99 sorts before 30×1.
      if (w1 == w2 && h1 == h2) return 0;
      if (w1 == w2) return h1 < h2 ? -1 : 1;
      return w1 < w2 ? -1 : 1;
    }
  }

  public static class NodeColor
    extends ColorCharacteristic<LA> {
    public NodeColor() {
      super(Color.LIGHT_GRAY, "node.characteristic.color");
    }

    public Color get(@NotNull LA la) {
      return la.getFillColor();
    }

    public void set(@NotNull LA la, Color color) {
      la.setFillColor(color);
    }
  }

  public static class NodeLineColor
    extends ColorCharacteristic<LA> {
    public NodeLineColor() {
      super(Color.BLACK, "node.characteristic.lineColor");
    }

    public Color get(@NotNull LA la) {
      return la.getLineColor();
    }

    public void set(@NotNull LA la, Color color) {
      la.setLineColor(color);
    }
  }

  public static class NodeImage
    extends AbstractCharacteristic<LA,Object> {
    /**
     * A sentinel object identified by reference. It is returned for realizers that carry no image.
     */
    private static final Object DEFAULT = new Object();

    public NodeImage() {
      super(DEFAULT, "node.characteristic.image");
    }

    public Object get(@NotNull LA la) {
      if (la instanceof pB) {
        return ((pB)la).getImage();
      } else if (la instanceof B.A.B.SvgNode) {
        return ((B.A.B.SvgNode)la).getSVGURL();
      } else {
        return getDefault();
      }
    }

    public void set(@NotNull LA la, Object oImage) {
      // A value is applied only when its type matches the realizer: an Image for pB and a URL for
      // SvgNode. Anything else is silently ignored.
      if (la instanceof pB && oImage instanceof Image) {
        pB nodeRealizer = (pB)la;
        nodeRealizer.setImage((Image)oImage);
      } else if (la instanceof B.A.B.SvgNode && oImage instanceof URL) {
        B.A.B.SvgNode groupNodeRealizer = (B.A.B.SvgNode)la;
        groupNodeRealizer.setSVGURL((URL)oImage);
      }
    }

    /**
     * Overridden because set(DEFAULT) would be ignored, since the sentinel is neither an Image nor
     * a URL. pB gets a null image instead, and SvgNode gets a new B.A.B.F model.
     */
    public void reset(@NotNull LA la) {
      if (la instanceof pB) {
        pB nodeRealizer = (pB)la;
        nodeRealizer.setImage(null);
      } else if (la instanceof B.A.B.SvgNode) {
        B.A.B.SvgNode groupNodeRealizer = ((B.A.B.SvgNode)la);
        groupNodeRealizer.setModel(new B.A.B.F());
      }
    }
  }

  public static class NodeConfiguration
    extends ComparableCharacteristic<LA,String> {
    public NodeConfiguration() {
      super(null, "node.characteristic.configuration");
    }

    public String get(@NotNull LA la) {
      // Only TA carries a configuration; other realizers read null, and set ignores null values.
      if (la instanceof TA) {
        return ((TA)la).getConfiguration();
      } else {
        return getDefault();
      }
    }

    public void set(@NotNull LA la, String type) {
      if (la instanceof TA && type != null) {
        ((TA)la).setConfiguration(type);
      }
    }
  }

  /**
   * The values that NodeGroupingType.get maps the H_2 kinds onto.
   */
  public static enum GroupingType {
    NONE, GROUP, FOLDER
  }

  // ==============================================================================================
  // == EDGES ====================================================================================/
  // =============================================================================================/

  public static class EdgeType
      extends AbstractCharacteristic<y_2, Object> {
    public EdgeType() {
      super(null, "edge.characteristic.type");
    }

    public Object get(@NotNull y_2 edge) {
      return edge.getClass();
    }

    public void set(@NotNull y_2 edge, Object type) {
      // can't set
    }
  }

  public static class EdgeDescription
      extends ComparableCharacteristic<y_2, String> {
    public EdgeDescription() {
      super(null, "edge.characteristic.description");
    }

    public String get(@NotNull y_2 edge) {
      J e = edge.getEdge();
      // Uses the same provider lookup as NodeDescription, keyed by j.Ă.
      return e != null ? (String)descriptionProvider().Ą(e) : getDefault();
    }

    public void set(@NotNull y_2 edge, String s) {
      J e = edge.getEdge();
      if (e != null) descriptionProvider().ā(e,s);
    }

    private O descriptionProvider() {
      return j.Ă().Ą(j.Ă);
    }
  }

  public static class EdgeUrl
      extends ComparableCharacteristic<y_2, String> {
    public EdgeUrl() {
      super(null, "edge.characteristic.url");
    }

    public String get(@NotNull y_2 edge) {
      J e = edge.getEdge();
      // Unlike NodeUrl, a missing edge is guarded here and reads as the null default.
      return e != null ? (String)urlProvider().Ą(e) : getDefault();
    }

    public void set(@NotNull y_2 edge, String url) {
      J e = edge.getEdge();
      if (e != null) urlProvider().ā(e,url);
    }

    private O urlProvider() {
      return j.Ă().Ą(j.Ą);
    }
  }

  public static class EdgeLabel
      extends ComparableCharacteristic<y_2, String> {
    public EdgeLabel() {
      super("", "edge.characteristic.label");
    }

    public String get(@NotNull y_2 edge) {
      return edge.labelCount() > 0 ? edge.getLabelText() : getDefault();
    }

    public void set(@NotNull y_2 edge, String label) {
      if (label != null) {
        // Follows the same rule as NodeLabel: a null label is ignored, and "" is not written to an
        // edge that has no labels.
        if (edge.labelCount() > 0 || !getDefault().equals(label)) {
          edge.setLabelText(label);
        }
      }
    }
  }

  static public class EdgeColor extends ColorCharacteristic<y_2> {
    public EdgeColor() {
      super(Color.DARK_GRAY, "edge.characteristic.color");
    }

    public Color get(@NotNull y_2 e) {
      return e.getLineColor();
    }

    public void set(@NotNull y_2 e, Color color) {
      // A null colour is ignored, so an edge colour cannot be cleared here, whereas NodeColor
      // passes null through.
      if (color != null) {
        e.setLineColor(color);
      }
    }
  }

  static public class EdgeLineType extends AbstractCharacteristic<y_2, vA> {
    public EdgeLineType() {
      super(vA.ċ, "edge.characteristic.lineType");
    }

    public vA get(@NotNull y_2 e) {
      return e.getLineType();
    }

    public void set(@NotNull y_2 e, vA lineType) {
      // The value is passed through without a null check, as are the arrows below.
      e.setLineType(lineType);
    }
  }

  static public class EdgeTargetArrow extends AbstractCharacteristic<y_2, E> {
    public EdgeTargetArrow() {
      super(E.ĭ, "edge.characteristic.targetArrow");
    }

    public E get(@NotNull y_2 e) {
      return e.getTargetArrow();
    }

    public void set(@NotNull y_2 e, E arrow) {
      e.setTargetArrow(arrow);
    }
  }

  static public class EdgeSourceArrow extends AbstractCharacteristic<y_2, E> {
    public EdgeSourceArrow() {
      // The source arrow uses a different default constant from the target arrow.
      super(E.ģ, "edge.characteristic.sourceArrow");
    }

    public E get(@NotNull y_2 e) {
      return e.getSourceArrow();
    }

    public void set(@NotNull y_2 e, E arrow) {
      e.setSourceArrow(arrow);
    }
  }


  // == Characteristic model ========================================================================

  public static interface Characteristic<Subject,Value> extends Comparator<Subject> {
    /**
     * Returns the translated display name.
     */
    String getName();
    Value get(@NotNull Subject s);
    /**
     * Implementations may ignore the value, either for read-only properties or for values that do
     * not fit the subject.
     */
    void set(@NotNull Subject s, Value v);
    Value getDefault();
    /**
     * Usually set(s, getDefault()), but it can be overridden, as in NodeImage.
     */
    void reset(@NotNull Subject s);
  }
}
