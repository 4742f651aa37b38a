/*
 * Turns a label element into label state. Ă casts the node to an Element and sets visibility and
 * text color only when those attributes are present. It then collects the element's direct text
 * and calls ā(C_2, Node, aB) to set the label model. Subclasses create the label through the
 * abstract ā(C_2, Node); Ă only fills a label it is given.
 */
package y.H.B.D;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import y.J.aB;

/**
 * Reads a node label written by {@link o}: subclasses create the label
 * ({@link #ā(y.H.B.B.C_2, Node)}); this class reads its visibility, text color and text, then its
 * label model ({@link #ā(y.H.B.B.C_2, Node, aB)}).
 */
public abstract class E {
  private static final String NS = "http://www.syvoto.com/xml/graphml";

  /** Creates the label for the given label element. */
  protected abstract aB ā(y.H.B.B.C_2 context, Node node);

  /** Reads the label element into the label. */
  public void Ă(final y.H.B.B.C_2 context, final Node node, final aB label) throws y.H.B.B.b {
    final Element element = (Element) node;
    if (element.hasAttribute("visible")) {
      // The comparison is case-sensitive, so any value other than exactly true, including TRUE,
      // hides the label.
      label.setVisible("true".equals(element.getAttribute("visible")));
    }
    if (element.hasAttribute("textColor")) {
      label.setTextColor(x.ă(element.getAttribute("textColor")));
    }
    // Only the text directly inside the label element is its text, not that of nested elements.
    final StringBuffer text = new StringBuffer();
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
        text.append(child.getNodeValue());
      }
    }
    label.setText(text.toString());
    ā(context, node, label);
  }

  /**
   * Reads the label model of the label: the <code>LabelModel</code> element names the class of the
   * model, which is created with its constructor without arguments.
   */
  protected void ā(final y.H.B.B.C_2 context, final Node node, final aB label) {
    final Node model = y.H.B.B.I.Ă(node, "LabelModel", NS);
    if (model == null) {
      return;
    }
    final String className = ((Element) model).getAttribute("class");
    // getAttribute gives an empty string for a missing attribute. An element without a class
    // attribute therefore leaves the label's model unchanged.
    if (className.length() == 0) {
      return;
    }
    try {
      // Loading with initialize false leaves static initialization to newInstance. asSubclass
      // throws ClassCastException for a class that is not a y.G.k, and that case gets its own
      // message below.
      label.setLabelModel(Class.forName(className, false, E.class.getClassLoader())
          .asSubclass(y.G.k.class).getDeclaredConstructor().newInstance());
    } catch (ReflectiveOperationException e) {
      throw new y.H.B.B.b("Cannot create label model " + className, e);
    } catch (ClassCastException e) {
      throw new y.H.B.B.b("No label model: " + className, e);
    }
  }
}
