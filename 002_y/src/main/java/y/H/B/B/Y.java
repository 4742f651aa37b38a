/*
 * Base for key readers that read one value per data element and apply it at once, with no final
 * default step. ā(Element) accepts a key declaration if any of three subclass hooks does. ā(C_2,
 * Node) reads the value through Ă and passes it, with the context's current item, to the abstract
 * ā(C_2, Object, Object). ā() reports the precedence fixed at construction.
 */
package y.H.B.B;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base class of readers that build one value from a data element and hand it to the current item
 * (for example the graphics of a node or an edge). Subclasses tell which key declarations they
 * handle, how the value is read ({@link #Ă(C_2, Node)}) and how it is applied
 * ({@link #ā(C_2, Object, Object)}).
 */
public abstract class Y implements f {
  private final L precedence;
  /**
   * False unless set, so null values are dropped by default.
   */
  private boolean applyingNull;

  /** Creates a reader with the given precedence. */
  protected Y(final L precedence) {
    this.precedence = precedence;
  }

  public L ā() {
    return precedence;
  }

  /**
   * Sets whether a value that could not be read (null) is applied to the item as well; when false,
   * such items keep what they have.
   */
  public void setApplyingNull(final boolean applyingNull) {
    this.applyingNull = applyingNull;
  }

  /**
   * Returns whether this reader handles the key declaration: the subclasses check it in one of
   * {@link #Ą(Element)}, {@link #ă(Element)} or {@link #Ć(Element)}.
   */
  public boolean ā(final Element keyDefinition) {
    // Short-circuits: once one hook accepts, the later hooks are not asked.
    return Ą(keyDefinition) || ă(keyDefinition) || Ć(keyDefinition);
  }

  /** Check of the key declaration by type; none is accepted unless a subclass says so. */
  public boolean Ą(final Element keyDefinition) {
    return false;
  }

  /** Check of the key declaration by type; none is accepted unless a subclass says so. */
  public boolean ă(final Element keyDefinition) {
    return false;
  }

  /** Check of the key declaration by type; none is accepted unless a subclass says so. */
  public boolean Ć(final Element keyDefinition) {
    return false;
  }

  /** Reads the value of the data element and applies it to the current item of the context. */
  public void ā(final C_2 context, final Node dataNode) throws b {
    final Object value = Ă(context, dataNode);
    // With applyingNull true a null value is still passed on, so the apply step of a subclass must
    // cope with a null value.
    if (value != null || applyingNull) {
      ā(context, context.Ă(), value);
    }
  }

  /** Reads the value of the data element; null if it holds none. */
  protected abstract Object Ă(C_2 context, Node dataNode) throws b;

  /** Applies the value read to the given item. */
  protected abstract void ā(C_2 context, Object item, Object value);
}
