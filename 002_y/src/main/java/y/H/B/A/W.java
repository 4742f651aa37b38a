/*
 * Wraps the write context for listener callbacks. Writing.fire makes a new one for every element
 * event, and listeners read the current item through the context.
 */
package y.H.B.A;

/**
 * An event of a write, handed to the listeners of the write ({@link a}): it gives the write
 * context, whose current item is the node, edge or graph whose element has just been opened.
 */
public class W {
  private final E context;

  public W(final E context) {
    this.context = context;
  }

  /** Returns the write context. */
  public E getContext() {
    return context;
  }
}
