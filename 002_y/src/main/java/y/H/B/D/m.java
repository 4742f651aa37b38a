/*
 * Reads and writes the PolyLineEdge realizer element for y.J.AA. The superclass handles the shared
 * realizer data first. This class then adds a BendStyle child whose "smoothed" attribute maps to
 * the smoothed-bends flag.
 */
package y.H.B.D;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class m extends z
{
  static Class class$y$J$AA;
  
  static Class class$(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException exception)
    {
      throw new NoClassDefFoundError(exception.getMessage());
    }
  }
  
  public String ā()
  {
    return "PolyLineEdge";
  }
  
  public String Ą()
  {
    return "http://www.syvoto.com/xml/graphml";
  }
  
  /**
   * y.J.AA is loaded on first use and cached in class$y$J$AA.
   */
  public Class Ă()
  {
    return (class$y$J$AA == null ? (class$y$J$AA = class$("y.J.AA")) : class$y$J$AA);
  }
  
  public void ā(y.J.y_2 realizer, Node node, y.H.B.B.C_2 context)
    throws y.H.B.B.b
  {
    boolean stop = w.Ą;
    super.ā(realizer, node, context);
    y.J.AA polyLine = (y.J.AA)realizer;
    NodeList children = node.getChildNodes();
    if (children != null) {
      for (int index = 0; index < children.getLength(); index++)
      {
        Node child = children.item(index);
        // Only element children named BendStyle count. A missing "smoothed" attribute leaves the
        // flag unchanged. Boolean.valueOf is true only for "true" in any case, so "yes" gives
        // false.
        if ((child.getNodeType() == 1) && ("BendStyle".equals(child.getLocalName())))
        {
          NamedNodeMap attributes = child.getAttributes();
          Node smoothed = attributes.getNamedItem("smoothed");
          if (smoothed != null) {
            polyLine.setSmoothedBends(Boolean.valueOf(smoothed.getNodeValue()));
          }
        }
        if (stop) {
          break;
        }
      }
    }
  }
  
  public void Ă(y.J.y_2 realizer, y.H.B.A.K writer, y.H.B.A.E context)
    throws y.H.B.A.B_2
  {
    // The superclass output comes first, so BendStyle follows the shared realizer data.
    super.Ă(realizer, writer, context);
    y.J.AA polyLine = (y.J.AA)realizer;
    writer.ă("BendStyle", "http://www.syvoto.com/xml/graphml").ā("smoothed", polyLine.getSmoothedBends()).ă();
  }
}
