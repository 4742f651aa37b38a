/*
 * Reads and writes an edge element whose namespace, local name and prefix come from subclasses.
 * Reading in ā(H) accepts only element content requested for the class y.G.T. It builds a T_2
 * through createEdgeRealizer, fills it from the matching Path children with GeometryIO.readPath,
 * and returns it through data.ā. Writing in ā(A_2) handles only T_2 values, passing them to
 * writeEdge. The shared DefaultSerializers.singlePass flag can cut the child scan short.
 */
package y.H.B.C;

import org.w3c.dom.Node;

import y.G.MA;
import y.G.T_2;
import y.G.mA;
import y.H.B.A.K;
import y.H.B.A.T;
import y.H.B.B.P;
import y.H.B.B.b;

public abstract class AbstractEdgeSerializer implements P, T
{
  /**
   * Caches the y.G.T class, looked up by name the first time ā(H) runs, so later calls skip
   * Class.forName.
   */
  static Class tClass;

  protected AbstractEdgeSerializer()
  {
  }

  public abstract String getNamespaceUri();

  public abstract String getLocalName();

  public abstract String getPrefix();

  /**
   * Creates an edge realizer from the graphml content and reads its paths.
   * @param data the data for this callback
   */
  public void ā(y.H.B.B.H data) throws b
  {
    Class context = data.Ą();
    Node graphmlNode = data.ā();
    if ((context == (tClass != null ? tClass : (tClass = classForName("y.G.T")))) && (graphmlNode.getNodeType() == Node.ELEMENT_NODE))
    {
      y.H.B.B.C_2 loader = data.ą();
      T_2 re = createEdgeRealizer(loader);
      addPaths(re, graphmlNode, loader);

      data.ā(re);
    }
  }

  void addPaths(T_2 re, Node graphml, y.H.B.B.C_2 loader)
  {
    // When singlePass is true only the first child is examined: a Path element preceded by a
    // whitespace text node is then never read.
    boolean singlePass = DefaultSerializers.singlePass;

    // getNamespaceUri must not return null here, since equals is called on it; every matching Path
    // child is read into the same realizer.
    String gn = this.getNamespaceUri();
    Node pathNode = graphml.getFirstChild();
    while (pathNode != null)
    {
      if ((pathNode.getNodeType() == Node.ELEMENT_NODE) &&
              gn.equals(pathNode.getNamespaceURI()) &&
              "Path".equals(pathNode.getLocalName()))
      {
        GeometryIO.readPath(pathNode, re);
      }
      pathNode = pathNode.getNextSibling();
      if (singlePass)
        break;
    }
  }

  T_2 createEdgeRealizer(y.H.B.B.C_2 loader)
  {
    Object dataHolder = loader.Ă();
    y.A.E g = loader.ă();
    // Uses mA.Ē only when the holder is a y.A.J and the graph is an mA; otherwise a fresh MA is
    // returned.
    if (dataHolder instanceof y.A.J)
    {
      if (g instanceof mA)
        return ((mA)g).Ē((y.A.J)dataHolder);
    }
    return new MA();
  }

  /**
   * Writes an edge realizer to the graphml content.
   * @param data the data for this callback
   */
  public void ā(y.H.B.A.A_2 data) throws y.H.B.A.B_2
  {
    Object object = data.getValue();
    if (object instanceof T_2) {
      writeEdge((T_2)object, data.Ă(), data.getContext());

      // The handled flag is set only for T_2 values; other values leave it untouched.
      data.setHandled(true);
    }
  }

  void writeEdge(T_2 re, K writer, y.H.B.A.E wc)
  {
    writer.ā(getPrefix(), getLocalName(), getNamespaceUri());
    GeometryIO.writePath(writer, re);
    writer.ă();
  }

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
