package y.H.B.B;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the data of one kind of GraphML key: it tells whether it handles a key declaration, reads
 * the data element of each item, and finishes once all items are read.
 */
public interface f {
  /** Returns whether this reader handles the data of the given key declaration. */
  boolean ā(Element keyDefinition);

  /** Returns the precedence of this reader. */
  L ā();

  /** Reads the given data element for the current item of the context. */
  void ā(C_2 context, Node dataNode) throws b;

  /** Called once all data of the key is read. */
  void ā(C_2 context) throws b;
}
