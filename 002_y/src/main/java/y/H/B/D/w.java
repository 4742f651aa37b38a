/*
 * Writes and reads the parts every node realizer has: a Geometry, a Fill and a BorderStyle
 * element, then one NodeLabel per label, in that order. Writing walks the realizer's getters.
 * Reading walks the element's children in the realizer namespace, in any order, applies each child
 * it knows and passes over the rest. Subclasses extend both directions by calling super first and
 * then handling their own child elements, as ShapeNode in l does.
 */
package y.H.B.D;

import java.awt.Color;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import y.J.LA;
import y.J.aB;

/**
 * Base class of the readers and writers of node realizers in GraphML. A realizer is written as an
 * element named by {@link #ā()} in the namespace {@link #Ą()}; this class writes and reads what all
 * realizers have (geometry, fill, border and labels), subclasses add the data of their own realizer
 * class ({@link #Ă()}).
 */
public abstract class w implements N {
  /** Control flag of the serializers of this package; they behave normally while it is false. */
  public static boolean Ą;

  private static final String NS = "http://www.syvoto.com/xml/graphml";

  /** Returns the local name of the element a realizer is written as. */
  public abstract String ā();

  /** Returns the namespace of the element a realizer is written as. */
  public String Ą() {
    return NS;
  }

  /** Returns the realizer class this serializer handles. */
  public abstract Class Ă();

  /** Writes the geometry, fill, border and labels of the realizer. */
  public void Ă(final LA realizer, final y.H.B.A.K writer, final y.H.B.A.E context)
      throws y.H.B.A.B_2 {
    writer.ă("Geometry", NS)
        .ā("x", realizer.getX())
        .ā("y", realizer.getY())
        .ā("width", realizer.getWidth())
        .ā("height", realizer.getHeight())
        .ă();
    writer.ă("Fill", NS);
    // A missing color is left out, so reading it back gives null again.
    if (realizer.getFillColor() != null) {
      writer.Ă("color", x.ā(realizer.getFillColor()));
    }
    if (realizer.getFillColor2() != null) {
      writer.Ă("color2", x.ā(realizer.getFillColor2()));
    }
    writer.ā("transparent", realizer.isTransparent());
    writer.ă();
    writer.ă("BorderStyle", NS);
    if (realizer.getLineColor() != null) {
      writer.Ă("color", x.ā(realizer.getLineColor()));
    }
    // Type and width are written only when there is a line type. Reading restores the line type
    // only when width is present.
    if (realizer.getLineType() != null) {
      writer.Ă("type", y.H.A.c.Ă(realizer.getLineType().getStyle()))
          .ā("width", realizer.getLineType().getLineWidth());
    }
    writer.ă();
    // Each label goes through the overridable ā(aB, K, E), so a subclass can change how labels are
    // written.
    for (int i = 0; i < realizer.labelCount(); i++) {
      ā(realizer.getLabel(i), writer, context);
    }
  }

  /** Writes one label of the realizer as a <code>NodeLabel</code> element holding its text. */
  protected void ā(final aB label, final y.H.B.A.K writer, final y.H.B.A.E context)
      throws y.H.B.A.B_2 {
    writer.ă("NodeLabel", NS);
    writer.ā("visible", label.isVisible());
    // A null text is written as empty, so it reads back as an empty string, not null.
    writer.ā(label.getText() == null ? "" : label.getText());
    writer.ă();
  }

  /**
   * Reads the geometry, fill, border and labels of the realizer from the children of the given
   * element. Labels read are added to the labels the realizer has.
   */
  public void ā(final LA realizer, final Node node, final y.H.B.B.C_2 context)
      throws y.H.B.B.b {
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
      // Only element children in the realizer namespace count. An unknown local name falls through
      // every branch and is skipped.
      if (child.getNodeType() != Node.ELEMENT_NODE || !NS.equals(child.getNamespaceURI())) {
        continue;
      }
      final Element element = (Element) child;
      final String name = element.getLocalName();
      if ("Geometry".equals(name)) {
        // A missing coordinate keeps the realizer's current value. For example, a Geometry element
        // with only width and height keeps the node's position.
        realizer.setFrame(
            number(element, "x", realizer.getX()),
            number(element, "y", realizer.getY()),
            number(element, "width", realizer.getWidth()),
            number(element, "height", realizer.getHeight()));
      } else if ("Fill".equals(name)) {
        realizer.setFillColor(color(element, "color"));
        realizer.setFillColor2(color(element, "color2"));
        // Only the exact text true makes the fill transparent; a missing attribute clears
        // transparency.
        realizer.setTransparent("true".equals(element.getAttribute("transparent")));
      } else if ("BorderStyle".equals(name)) {
        // A missing color attribute sets the line color to null instead of keeping the old one.
        realizer.setLineColor(color(element, "color"));
        if (element.hasAttribute("width")) {
          // The width is rounded to an int, so 1.6 becomes 2. Without a width attribute the line
          // type stays unchanged, even when a type is given.
          realizer.setLineType(y.J.vA.ā((int) Math.round(number(element, "width", 1)),
              y.H.A.H.ć(element.getAttribute("type"))));
        }
      } else if ("NodeLabel".equals(name)) {
        Ă(realizer, child, context);
      }
    }
  }

  /** Reads one <code>NodeLabel</code> element and adds the label to the realizer. */
  protected void Ă(final LA realizer, final Node node, final y.H.B.B.C_2 context)
      throws y.H.B.B.b {
    final aB label = realizer.createNodeLabel();
    // Unlike the direct-text reading in E, getTextContent also takes the text of nested elements.
    label.setText(node.getTextContent());
    final String visible = ((Element) node).getAttribute("visible");
    // When the visible attribute is absent, the label keeps the visibility createNodeLabel gave
    // it.
    if (visible.length() > 0) {
      label.setVisible("true".equals(visible));
    }
    realizer.addLabel(label);
  }

  private static double number(final Element element, final String name, final double fallback) {
    final NamedNodeMap attributes = element.getAttributes();
    final Node attribute = attributes.getNamedItem(name);
    // A missing attribute gives the fallback. A present but unparsable one, such as x="abc",
    // throws b naming the attribute and its text.
    if (attribute == null) {
      return fallback;
    }
    try {
      return Double.parseDouble(attribute.getNodeValue());
    } catch (NumberFormatException e) {
      throw new y.H.B.B.b("Invalid number for " + name + ": " + attribute.getNodeValue(), e);
    }
  }

  /** Reads the color attribute of the given name; a missing attribute gives null. */
  private static Color color(final Element element, final String name) {
    final String value = element.getAttribute(name);
    return value.length() == 0 ? null : x.ă(value);
  }
}
