/*
 * Carries the read context and the element reached to a read's listeners; both are fixed when the
 * event is built and are only read afterwards.
 */
package y.H.B.B;

import org.w3c.dom.Element;

/**
 * An event of a read, handed to the listeners of the read ({@link A_2}): the element reached and
 * the read context.
 */
public class D_2 {
  private final C_2 context;
  private final Element element;

  public D_2(final C_2 context, final Element element) {
    this.context = context;
    this.element = element;
  }

  /** Returns the element reached. */
  public Element getElement() {
    return element;
  }

  /** Returns the read context. */
  public C_2 getContext() {
    return context;
  }
}
