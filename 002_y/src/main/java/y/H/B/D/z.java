/*
 * Writes the parts every edge realizer shares and reads them back. On output these are a Path
 * element (the end points plus one Point per bend), LineStyle, Arrows and one EdgeLabel per label.
 * Reading walks the direct children of the realizer element and skips every non-element and every
 * element in a foreign namespace. It then dispatches on the local name. All numbers pass through
 * number, which maps a missing attribute to 0 and turns an unparsable one into the reader's
 * exception.
 */
package y.H.B.D;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import y.J.SA;
import y.J.y_2;

/**
 * Base class of the readers and writers of edge realizers in GraphML, the counterpart of {@link w}
 * for edges. A realizer is written as an element named by {@link #ā()} in the namespace
 * {@link #Ą()}; this class writes and reads what all edge realizers have (path, line, arrows and
 * labels), subclasses add the data of their own realizer class ({@link #Ă()}).
 */
public abstract class z implements O {
  /**
   * The elements written and the children accepted by ā both use this namespace; a child in any
   * other namespace is skipped when reading.
   */
  private static final String NS = "http://www.syvoto.com/xml/graphml";

  /** Returns the local name of the element a realizer is written as. */
  public abstract String ā();

  /** Returns the namespace of the element a realizer is written as. */
  public String Ą() {
    return NS;
  }

  /** Returns the realizer class this serializer handles. */
  public abstract Class Ă();

  /** Writes the path, line, arrows and labels of the realizer. */
  public void Ă(final y_2 realizer, final y.H.B.A.K writer, final y.H.B.A.E context)
      throws y.H.B.A.B_2 {
    // The end points travel as the sx, sy, tx and ty attributes, and bends as Point children in
    // index order, which readPath restores in the same order.
    writer.ă("Path", NS)
        .ā("sx", realizer.getSourcePoint().ā())
        .ā("sy", realizer.getSourcePoint().Ă())
        .ā("tx", realizer.getTargetPoint().ā())
        .ā("ty", realizer.getTargetPoint().Ă());
    for (int i = 0; i < realizer.pointCount(); i++) {
      writer.ă("Point", NS)
          .ā("x", realizer.getPoint(i).ā())
          .ā("y", realizer.getPoint(i).Ă())
          .ă();
    }
    // This argumentless ă comes after the Point loop, so the bends end up inside Path, where
    // readPath looks for them.
    writer.ă();
    writer.ă("LineStyle", NS);
    // A null color writes no attribute; reading then finds the empty string and sets the color
    // back to null.
    if (realizer.getLineColor() != null) {
      writer.Ă("color", x.ā(realizer.getLineColor()));
    }
    // type and width are always written together, which is why the reader checks only width before
    // rebuilding the line type.
    if (realizer.getLineType() != null) {
      writer.Ă("type", y.H.A.c.Ă(realizer.getLineType().getStyle()))
          .ā("width", realizer.getLineType().getLineWidth());
    }
    writer.ă();
    // A missing arrow is written as the name none, which reading passes to y.J.E.ā like any other
    // name.
    writer.ă("Arrows", NS)
        .Ă("source", realizer.getSourceArrow() == null ? "none" : realizer.getSourceArrow().getName())
        .Ă("target", realizer.getTargetArrow() == null ? "none" : realizer.getTargetArrow().getName())
        .ă();
    for (int i = 0; i < realizer.labelCount(); i++) {
      final SA label = realizer.getLabel(i);
      writer.ă("EdgeLabel", NS);
      writer.ā("visible", label.isVisible());
      // Null text is written as the empty string, so such a label comes back with empty text
      // rather than null.
      writer.ā(label.getText() == null ? "" : label.getText());
      writer.ă();
    }
  }

  /**
   * Reads the path, line, arrows and labels of the realizer from the children of the given
   * element. The points read replace the points of the realizer; labels read are added.
   */
  public void ā(final y_2 realizer, final Node node, final y.H.B.B.C_2 context)
      throws y.H.B.B.b {
    // Children are handled in document order: a later LineStyle or Arrows overrides an earlier
    // one, while every EdgeLabel adds one more label.
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNodeType() != Node.ELEMENT_NODE || !NS.equals(child.getNamespaceURI())) {
        continue;
      }
      final Element element = (Element) child;
      final String name = element.getLocalName();
      if ("Path".equals(name)) {
        readPath(realizer, element);
      } else if ("LineStyle".equals(name)) {
        final String color = element.getAttribute("color");
        realizer.setLineColor(color.length() == 0 ? null : x.ă(color));
        if (element.hasAttribute("width")) {
          // The width is rounded to the nearest int, so 1.6 becomes 2; an absent type attribute
          // reaches y.H.A.H.ć as the empty string.
          realizer.setLineType(y.J.vA.ā((int) Math.round(number(element, "width")),
              y.H.A.H.ć(element.getAttribute("type"))));
        }
      } else if ("Arrows".equals(name)) {
        if (element.hasAttribute("source")) {
          realizer.setSourceArrow(y.J.E.ā(element.getAttribute("source")));
        }
        if (element.hasAttribute("target")) {
          realizer.setTargetArrow(y.J.E.ā(element.getAttribute("target")));
        }
      } else if ("EdgeLabel".equals(name)) {
        final SA label = realizer.createEdgeLabel();
        label.setText(element.getTextContent());
        // Without a visible attribute the label keeps what createEdgeLabel gave it; any value
        // other than true hides it.
        if (element.hasAttribute("visible")) {
          label.setVisible("true".equals(element.getAttribute("visible")));
        }
        realizer.addLabel(label);
      }
    }
  }

  /**
   * Bends are cleared and then added in document order, so they replace the old ones; Point
   * children match by local name in any namespace.
   */
  private static void readPath(final y_2 realizer, final Element path) throws y.H.B.B.b {
    realizer.setSourcePoint(new y.I.O(number(path, "sx"), number(path, "sy")));
    realizer.setTargetPoint(new y.I.O(number(path, "tx"), number(path, "ty")));
    realizer.clearPoints();
    for (Node child = path.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNodeType() == Node.ELEMENT_NODE && "Point".equals(child.getLocalName())) {
        realizer.addPoint(number((Element) child, "x"), number((Element) child, "y"));
      }
    }
  }

  /**
   * getAttribute yields the empty string for a missing attribute, so a missing or empty sx gives
   * 0, 12.5 gives 12.5, and abc throws with the message Invalid number for sx: abc.
   */
  private static double number(final Element element, final String name) throws y.H.B.B.b {
    final String value = element.getAttribute(name);
    if (value.length() == 0) {
      return 0;
    }
    try {
      return Double.parseDouble(value);
    } catch (NumberFormatException e) {
      throw new y.H.B.B.b("Invalid number for " + name + ": " + value, e);
    }
  }
}
