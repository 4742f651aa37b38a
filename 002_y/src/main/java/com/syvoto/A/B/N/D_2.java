/*
 * Supplies the pieces for picking graph items by criteria: checks for data-property choices, a
 * lookup of the active editor, and collection of the attribute choices that the active editor's
 * document defines. Each nested class answers one item at a time through ā. The text, number and
 * boolean predicates read the item's value through valueOf. valueOf only answers for an M property
 * whose attribute applies to the item's class, and any other case yields null, which every
 * predicate treats as no match. The geometry predicates need no property and test bends, edge
 * paths and node bounds with the shared isInvalid check.
 */
package com.syvoto.A.B.N;

import com.syvoto.A.B.A.M;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import y.J.QB;
import y.J.gA;

/**
 * Criteria for selecting graph elements: the data properties of nodes and edges that can be
 * matched, and predicates that test items by such a property or by their geometry.
 */
public final class D_2 {
  /**
   * Holds only static members and nested predicates, so it is never instantiated.
   */
  private D_2() {
  }

  /**
   * Returns whether the value is a data property that criteria can test.
   */
  public static boolean ā(@Nullable Object value) {
    // A null value fails the instanceof test, so the result is false rather than an exception.
    return value instanceof com.syvoto.A.B.A.L && ((com.syvoto.A.B.A.L) value).ā() == com.syvoto.A.B.A.L.A_2.DATA_PROPERTY;
  }

  /**
   * Returns the active editor if it shows the given graph, otherwise null.
   */
  @Nullable
  public static com.syvoto.A.B.J.GraphViewBase<?> ā(@NotNull gA graph) {
    // Only the active editor is checked, so a graph shown by some other, inactive editor still
    // yields null.
    final com.syvoto.A.T.B.B_2 editor = com.syvoto.A.T.J.Ą().getActive();
    // The graph is compared by identity, not by equals.
    if (editor instanceof com.syvoto.A.B.J.GraphViewBase && ((com.syvoto.A.B.J.GraphViewBase<?>) editor).ŭ() == graph) {
      return (com.syvoto.A.B.J.GraphViewBase<?>) editor;
    }
    return null;
  }

  /**
   * Returns the choice that reads no property of items of the given type.
   */
  @NotNull
  public static com.syvoto.A.B.A.L Ă(@NotNull Class<?> itemType) {
    return M.Ă(itemType);
  }

  /**
   * Returns the choice that reads the whole data of items of the given type as a document.
   */
  @NotNull
  public static com.syvoto.A.B.A.L ā(@NotNull Class<?> itemType) {
    return M.ă(itemType);
  }

  /**
   * Returns the name under which the property is shown and stored.
   */
  @NotNull
  public static String ā(@NotNull com.syvoto.A.B.A.L property) {
    return property.Ă();
  }

  /**
   * Adds to values the data properties that the document of the active editor defines for items
   * of the given type.
   */
  public static void ā(@NotNull gA graph, @NotNull Collection values, @NotNull Class<?> itemType) {
    final com.syvoto.A.T.B.B_2 editor = com.syvoto.A.T.J.Ą().getActive();
    // With no active editor, or a document that holds no com.syvoto.A.D.A_2, nothing is added and
    // values stays as it was.
    final com.syvoto.A.D.A_2 registry = editor == null ? null : editor.Ĵ().ā(com.syvoto.A.D.A_2.class);
    if (registry == null) {
      return;
    }
    for (Object candidate : registry.ā(itemType)) {
      // Every candidate is cast to com.syvoto.A.D.I, so the registry must yield only attributes;
      // each one adds exactly one entry built from its item class, name and value type.
      final com.syvoto.A.D.I<?> property = (com.syvoto.A.D.I<?>) candidate;
      values.add(M.ā(property.Ă(), property.getName(), property.getType()));
    }
  }

  /**
   * Returns the value of the property for the item, or null if the item has none or the property
   * is not defined.
   */
  @Nullable
  static Object valueOf(@NotNull com.syvoto.A.B.A.L property, @NotNull Object item) {
    // A property that is not an M never has a readable value, so every predicate built on it
    // rejects all items.
    if (!(property instanceof M)) {
      return null;
    }
    final com.syvoto.A.D.I attribute = ((M) property).property();
    // The class check keeps an attribute from being asked about an item of another kind: an
    // attribute whose Ă() is a node class returns null for an edge.
    if (attribute == null || !attribute.Ă().isInstance(item)) {
      return null;
    }
    // The attribute's default is not applied here: an item with no stored value yields null, not
    // getDefaultValue().
    return attribute.Ă(item);
  }

  /**
   * NaN and both infinities count as invalid; every finite value passes, negative ones included.
   */
  static boolean isInvalid(double value) {
    return Double.isNaN(value) || Double.isInfinite(value);
  }

  /**
   * Accepts items whose property value matches a text predicate.
   */
  public static class C_2 implements y.E.G {
    final com.syvoto.A.B.A.L property;
    private final y.E.G matchText;

    public C_2(@NotNull com.syvoto.A.B.A.L property, @NotNull y.E.G matchText) {
      this.property = property;
      this.matchText = matchText;
    }

    public boolean ā(Object item) {
      // A missing value, or one whose text hook gives null, is rejected before matchText runs, so
      // the text predicate never receives null.
      final String text = text(valueOf(property, item));
      return text != null && matchText.ā(text);
    }

    @Nullable
    String text(@Nullable Object value) {
      return value == null ? null : value.toString();
    }
  }

  /**
   * Accepts items whose document property has a text content that matches a text predicate.
   */
  public static class H extends C_2 {
    public H(@NotNull com.syvoto.A.B.A.L property, @NotNull y.E.G matchText) {
      super(property, matchText);
    }

    @Override
    @Nullable
    String text(@Nullable Object value) {
      // Only DOM documents carry text here; any other value, a plain string included, is rejected.
      if (!(value instanceof Document)) {
        return null;
      }
      final Element root = ((Document) value).getDocumentElement();
      // getTextContent joins the character data of all descendants, so element markup inside the
      // root is not part of the matched text.
      return root == null ? null : root.getTextContent();
    }
  }

  /**
   * Base of the predicates that compare a number property with a value.
   */
  abstract static class NumberCriterion implements y.E.G {
    private final com.syvoto.A.B.A.L property;
    final double value;

    NumberCriterion(@NotNull com.syvoto.A.B.A.L property, double value) {
      this.property = property;
      this.value = value;
    }

    public boolean ā(Object item) {
      final Object v = valueOf(property, item);
      // Any value that is not a Number, null included, is rejected without calling matches;
      // numbers are widened to double, so an Integer 3 meets a criterion value of 3.0.
      return v instanceof Number && matches(((Number) v).doubleValue());
    }

    abstract boolean matches(double itemValue);
  }

  /**
   * Accepts items whose number property equals the value.
   */
  public static class A_2 extends NumberCriterion {
    public A_2(@NotNull com.syvoto.A.B.A.L property, double value) {
      super(property, value);
    }

    boolean matches(double itemValue) {
      // Exact double comparison: NaN never matches, and a stored 0.1 + 0.2 does not equal a
      // criterion of 0.3.
      return itemValue == value;
    }
  }

  /**
   * Accepts items whose number property is greater than the value.
   */
  public static class D_3 extends NumberCriterion {
    public D_3(@NotNull com.syvoto.A.B.A.L property, double value) {
      super(property, value);
    }

    boolean matches(double itemValue) {
      // Strict comparison: an item value equal to the threshold is rejected.
      return itemValue > value;
    }
  }

  /**
   * Accepts items whose number property is less than the value.
   */
  public static class N extends NumberCriterion {
    public N(@NotNull com.syvoto.A.B.A.L property, double value) {
      super(property, value);
    }

    boolean matches(double itemValue) {
      // Strict comparison: an item value equal to the threshold is rejected.
      return itemValue < value;
    }
  }

  /**
   * Accepts items whose boolean property has the value.
   */
  public static class E implements y.E.G {
    private final com.syvoto.A.B.A.L property;
    private final boolean value;

    public E(@NotNull com.syvoto.A.B.A.L property, boolean value) {
      this.property = property;
      this.value = value;
    }

    public boolean ā(Object item) {
      final Object v = valueOf(property, item);
      // Only Boolean values are compared, so a criterion of false does not match items that have
      // no value.
      return v instanceof Boolean && ((Boolean) v).booleanValue() == value;
    }
  }

  /**
   * Accepts bends whose location is not a finite point.
   */
  public static class L implements y.E.G {
    public boolean ā(Object item) {
      if (!(item instanceof QB)) {
        return false;
      }
      final QB bend = (QB) item;
      // One non-finite coordinate is enough to accept the bend.
      return isInvalid(bend.getX()) || isInvalid(bend.getY());
    }
  }

  /**
   * Accepts edges of the graph with a point of their path that is not finite.
   */
  public static class G implements y.E.G {
    private final gA graph;

    public G(@NotNull gA graph) {
      this.graph = graph;
    }

    public boolean ā(Object item) {
      if (!(item instanceof y.A.J)) {
        return false;
      }
      // Edges with no realizer in this graph are rejected.
      final y.J.y_2 realizer = graph.ę((y.A.J) item);
      if (realizer == null) {
        return false;
      }
      // The end points are checked before the bends, so the bend loop runs only when both end
      // points are fine.
      if (isInvalid(realizer.getSourcePoint()) || isInvalid(realizer.getTargetPoint())) {
        return true;
      }
      for (int i = 0, n = realizer.bendCount(); i < n; i++) {
        final QB bend = realizer.getBend(i);
        // Qualified with D_2 because the nested isInvalid(point) hides the outer method of the
        // same name; without the prefix the call would not compile.
        if (D_2.isInvalid(bend.getX()) || D_2.isInvalid(bend.getY())) {
          return true;
        }
      }
      return false;
    }

    private static boolean isInvalid(@Nullable y.I.O point) {
      // A null point counts as valid, so an edge is only reported for a point that exists and has
      // a NaN or infinite coordinate.
      return point != null && (D_2.isInvalid(point.x) || D_2.isInvalid(point.y));
    }
  }

  /**
   * Accepts nodes of the graph whose bounds are not finite or have a negative size.
   */
  public static class I implements y.E.G {
    private final gA graph;

    public I(@NotNull gA graph) {
      this.graph = graph;
    }

    public boolean ā(Object item) {
      if (!(item instanceof y.A.V)) {
        return false;
      }
      final y.J.LA realizer = graph.Ģ((y.A.V) item);
      if (realizer == null) {
        return false;
      }
      // Any non-finite coordinate or size, or a negative width or height, flags the node; a width
      // of -1 is flagged, while a width of 0 is not.
      return isInvalid(realizer.getX()) || isInvalid(realizer.getY())
          || isInvalid(realizer.getWidth()) || isInvalid(realizer.getHeight())
          || realizer.getWidth() < 0 || realizer.getHeight() < 0;
    }
  }
}
