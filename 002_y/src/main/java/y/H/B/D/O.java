package y.H.B.D;

import org.w3c.dom.Node;

import y.J.y_2;

/**
 * Reads and writes the edge realizers of one class in GraphML, the counterpart of {@link N} for
 * edges.
 */
public interface O {
  /** Returns the local name of the element a realizer is written as. */
  String ā();

  /** Returns the namespace of the element a realizer is written as. */
  String Ą();

  /** Returns the realizer class this serializer handles. */
  Class Ă();

  /** Writes the attributes and content of the realizer's element. */
  void Ă(y_2 realizer, y.H.B.A.K writer, y.H.B.A.E context) throws y.H.B.A.B_2;

  /** Reads the realizer's element into the given realizer. */
  void ā(y_2 realizer, Node node, y.H.B.B.C_2 context) throws y.H.B.B.b;
}
