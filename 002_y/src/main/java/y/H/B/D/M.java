package y.H.B.D;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import y.J.fA;

/**
 * Base class of the readers of port data: it handles the key declarations whose
 * <code>yfiles.type</code> attribute is {@link #Ċ()}, and reads the data element of each port.
 */
public abstract class M implements y.H.B.B.f {
  /** Returns the <code>yfiles.type</code> of the key declarations this reader handles. */
  public abstract String Ċ();

  public boolean ā(final Element keyDefinition) {
    // Keys without a yfiles.type attribute are not handled unless Ċ() is empty.
    return Ċ().equals(keyDefinition.getAttribute("yfiles.type"));
  }

  public y.H.B.B.L ā() {
    return y.H.B.B.L.ā;
  }

  /** Reads the data element for the current item of the context if that item is a port. */
  public void ā(final y.H.B.B.C_2 context, final Node dataNode) throws y.H.B.B.b {
    final Object item = context.Ă();
    // Data on anything but a port is ignored without error.
    if (item instanceof fA) {
      ā((fA) item, dataNode, context);
    }
  }

  /** Reads the data element of the given port. */
  public abstract void ā(fA port, Node node, y.H.B.B.C_2 context) throws y.H.B.B.b;

  /** Port data is applied while it is read, so nothing is left to do at the end. */
  public void ā(final y.H.B.B.C_2 context) throws y.H.B.B.b {
  }
}
