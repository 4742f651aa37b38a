/*
 * Reads and writes a node geometry element whose namespace, local name and prefix come from
 * subclasses. Reading in ā(H) accepts only element content requested for the class y.G.GA. It
 * builds a GA through createGeometry, fills it from the matching Geometry children with
 * GeometryIO.readGeometry, and returns it through data.ā. Writing in ā(A_2) handles only GA
 * values, emitting them between writer.ā and writer.ă. Child scans stop early when
 * DefaultSerializers.singlePass is set.
 */
package y.H.B.C;

import org.w3c.dom.Node;

import y.A.V;
import y.G.GA;
import y.G.N_2;
import y.G.mA;
import y.H.B.A.K;
import y.H.B.A.T;
import y.H.B.B.P;
import y.H.B.B.b;

public abstract class AbstractNodeSerializer implements P, T
{
  /**
   * Caches the y.G.GA class, resolved by name the first time ā(H) runs.
   */
  static Class geometryClass;

  protected AbstractNodeSerializer()
  {
  }

  public abstract String getNamespaceUri();

  public abstract String getLocalName();

  public abstract String getPrefix();

  /**
   * Creates a node geometry from the graphml content and reads it.
   * @param data the data for this callback
   */
  public void ā(y.H.B.B.H data) throws b
  {
    Class context = data.Ą();
    Node graphmlNode = data.ā();
    if ((context == (geometryClass != null ? geometryClass : (geometryClass = classForName("y.G.GA")))) && (graphmlNode.getNodeType() == Node.ELEMENT_NODE))
    {
      y.H.B.B.C_2 loader = data.ą();
      GA nr = createGeometry(loader);
      addGeometry(nr, graphmlNode, loader);

      data.ā(nr);
    }
  }

  void addGeometry(GA nr, Node graphmlNode, y.H.B.B.C_2 loader)
  {
    // With singlePass true only the first child is checked, so a Geometry element after a leading
    // text node is skipped and the geometry stays as createGeometry made it.
    boolean singlePass = DefaultSerializers.singlePass;

    String gn = this.getNamespaceUri();
    Node geometryNode = graphmlNode.getFirstChild();
    while (geometryNode != null)
    {
      if ((geometryNode.getNodeType() == Node.ELEMENT_NODE) &&
              gn.equals(geometryNode.getNamespaceURI()) &&
              "Geometry".equals(geometryNode.getLocalName()))
      {
        GeometryIO.readGeometry(geometryNode, nr);
      }
      geometryNode = geometryNode.getNextSibling();
      if (singlePass)
        break;
    }
  }

  GA createGeometry(y.H.B.B.C_2 loader)
  {
    Object dataHolder = loader.Ă();
    y.A.E g = loader.ă();
    // Asks the mA graph via Ę only for a V holder; any other holder or graph type yields a new
    // N_2.
    if (dataHolder instanceof V)
    {
      if (g instanceof mA)
        return ((mA)g).Ę((V)dataHolder);
    }
    return new N_2();
  }

  /**
   * Writes a node geometry to the graphml content.
   * @param data the data for this callback
   */
  public void ā(y.H.B.A.A_2 data) throws y.H.B.A.B_2
  {
    Object object = data.getValue();
    if (object instanceof GA) {
      writeNode((GA)object, data.Ă(), data.getContext());

      data.setHandled(true);
    }
  }

  void writeNode(GA nr, K writer, y.H.B.A.E wc)
  {
    // The geometry is written between writer.ā, given this serializer's prefix, local name and
    // namespace, and writer.ă, so that order must be kept.
    writer.ā(getPrefix(), getLocalName(), getNamespaceUri());
    GeometryIO.writeGeometry(writer, nr);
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
