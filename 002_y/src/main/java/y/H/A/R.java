package y.H.A;

import java.io.IOException;

/**
 * Writes the attributes of one kind of object (a node, an edge, a realizer) with a writer.
 */
public interface R {
  /** Writes the attributes of the given object. */
  void ā(Object object, I writer) throws IOException;
}
