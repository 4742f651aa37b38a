/*
 * Carries one write request along a chain of serializers. Each serializer looks at the value,
 * writes it if it can and sets the handled flag; the caller checks that flag and then stops asking
 * further serializers. The flag starts false and is the only state that changes.
 */
package y.H.B.A;

/**
 * The data handed to a serializer for one value: the value, the writer and the write context. A
 * serializer that writes the value marks it as handled, so no other serializer writes it.
 */
public class A_2 {
  private final Object source;
  private final E context;
  private final Object value;
  private final K writer;
  private boolean handled;

  /**
   * Creates the data for writing the value.
   *
   * @param source the object that asks for the value to be written (a data handler, or the context)
   * @param context the write context
   * @param value the value to write
   * @param writer the writer to use; null for the writer of the context
   */
  public A_2(final Object source, final E context, final Object value, final K writer) {
    this.source = source;
    this.context = context;
    this.value = value;
    this.writer = writer;
  }

  /** Returns the object that asked for the value to be written. */
  public Object getSource() {
    return source;
  }

  /** Returns the value to write. */
  public Object getValue() {
    return value;
  }

  /** Returns the XML writer. */
  public K Ă() {
    // The fallback is evaluated on every call rather than stored, so it follows whatever
    // context.ć() returns at that moment.
    return writer != null ? writer : context.ć();
  }

  /** Returns the write context. */
  public E getContext() {
    return context;
  }

  /** Marks whether the value has been written. */
  public void setHandled(final boolean handled) {
    this.handled = handled;
  }

  /** Returns whether a serializer has written the value. */
  public boolean isHandled() {
    return handled;
  }
}
