package y.H.B.D;

import org.w3c.dom.Node;

import y.J.LA;

/**
 * Reads and writes the node realizers of one class in GraphML: a realizer is written as the
 * element named by {@link #ā()} in the namespace {@link #Ą()}, with the content written by
 * {@link #Ă(LA, y.H.B.A.K, y.H.B.A.E)}.
 */
public interface N {
  /** Returns the local name of the element a realizer is written as. */
  String ā();

  /** Returns the namespace of the element a realizer is written as. */
  String Ą();

  /** Returns the realizer class this serializer handles. */
  Class Ă();

  /** Writes the attributes and content of the realizer's element. */
  void Ă(LA realizer, y.H.B.A.K writer, y.H.B.A.E context) throws y.H.B.A.B_2;

  /** Reads the realizer's element into the given realizer. */
  void ā(LA realizer, Node node, y.H.B.B.C_2 context) throws y.H.B.B.b;
}
