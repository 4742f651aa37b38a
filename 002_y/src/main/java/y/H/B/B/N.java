/*
 * Turns a data node into a value by wrapping the chosen node and the context in a Request and
 * handing it to the deserializer. The deserializer stores its result through Request.ā(Object),
 * and Ă returns that result, or null if none was stored.
 */
package y.H.B.B;

import org.w3c.dom.Node;

/**
 * Reads data whose values are written as XML content, with the given deserializer. By default the
 * deserializer gets the first element inside the data element; when set to
 * ({@link #setWholeElement(boolean)}), it gets the data element itself.
 */
public class N extends S {
  private final P deserializer;
  /**
   * False by default, so the first inner element is used.
   */
  private boolean wholeElement;

  public N(final P deserializer) {
    this.deserializer = deserializer;
  }

  /** Sets whether the deserializer gets the data element itself rather than its first element. */
  public void setWholeElement(final boolean wholeElement) {
    this.wholeElement = wholeElement;
  }

  protected Object Ă(final C_2 context, final Node node) throws b {
    final Node content = wholeElement ? node : I.ā(node);
    // When no node is chosen, null is returned without calling the deserializer.
    if (content == null) {
      return null;
    }
    final Request request = new Request(content, context);
    deserializer.ā(request);
    // Null if the deserializer never called ā(Object); a second call overwrites the first.
    return request.result;
  }

  /** The request handed to the deserializer. */
  private static final class Request implements H {
    private final Node node;
    private final C_2 context;
    private Object result;

    Request(final Node node, final C_2 context) {
      this.node = node;
      this.context = context;
    }

    public Node ā() {
      return node;
    }

    /**
     * Always null for this request.
     */
    public Class Ą() {
      return null;
    }

    public C_2 ą() {
      return context;
    }

    public void ā(final Object result) {
      this.result = result;
    }
  }
}
