/*
 * Reads and writes the realizers of group nodes. On writing, the superclass output comes first,
 * then a State element with the closed flag and the closed size. On reading, the configurable data
 * is read first, then each State attribute that is present is applied, and any absent one leaves
 * the realizer's current value.
 */
package y.H.B.D;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import y.J.LA;
import y.J.TA;

/**
 * Reads and writes the realizers of group nodes ({@link y.J.A.T}) as <code>GroupNode</code>
 * elements: what configurable realizers have ({@link R}), and whether the group is closed, with
 * its size when closed.
 */
public class a extends R {
  private static final String NS = "http://www.syvoto.com/xml/graphml";

  public String ā() {
    return "GroupNode";
  }

  public Class Ă() {
    return y.J.A.T.class;
  }

  public void Ă(final LA realizer, final y.H.B.A.K writer, final y.H.B.A.E context)
      throws y.H.B.A.B_2 {
    // Writes the configuration, the common data and the style properties before State, so State is
    // the last child element.
    super.Ă(realizer, writer, context);
    if (realizer instanceof y.J.A.T) {
      final y.J.A.T group = (y.J.A.T) realizer;
      writer.ă("State", NS)
          .ā("closed", group.isGroupClosed())
          .ā("closedWidth", group.getClosedWidth())
          .ā("closedHeight", group.getClosedHeight())
          .ă();
    }
  }

  protected void Ă(final TA realizer, final Node node, final y.H.B.B.C_2 context)
      throws y.H.B.B.b {
    super.Ă(realizer, node, context);
    // Other configurable realizers get only what the superclass read.
    if (!(realizer instanceof y.J.A.T)) {
      return;
    }
    final y.J.A.T group = (y.J.A.T) realizer;
    final Node state = y.H.B.B.I.Ă(node, "State", NS);
    if (state != null) {
      final Element element = (Element) state;
      if (element.hasAttribute("closedWidth")) {
        group.setClosedWidth(number(element, "closedWidth"));
      }
      if (element.hasAttribute("closedHeight")) {
        group.setClosedHeight(number(element, "closedHeight"));
      }
      if (element.hasAttribute("closed")) {
        // Only the exact text "true" closes the group; "TRUE" or "1" leaves it open.
        group.setGroupClosed("true".equals(element.getAttribute("closed")));
      }
    }
  }

  /**
   * For example, "12.5" gives 12.5, while "abc" throws b with the message "Invalid number for
   * closedWidth: abc".
   */
  private static double number(final Element element, final String name) throws y.H.B.B.b {
    try {
      return Double.parseDouble(element.getAttribute(name));
    } catch (NumberFormatException e) {
      throw new y.H.B.B.b("Invalid number for " + name + ": " + element.getAttribute(name), e);
    }
  }
}
