/*
 * A base for serializers of one type. The chain method checks the value against the class that
 * ā(E) returns, and only on a match calls the abstract writer and sets the handled flag. Null
 * values and a null type are passed over, which leaves the data unhandled for the next serializer.
 */
package y.H.B.A;

/**
 * Base class of serializers for the values of one type: a value is written by
 * {@link #Ă(Object, K, E)} when it is an instance of the type {@link #ā(E)} names.
 */
public abstract class Y implements T {
  /** Returns the type of the values this serializer writes. */
  protected abstract Class ā(E context);

  /** Writes the value. */
  public abstract void Ă(Object value, K writer, E context) throws B_2;

  /** Writes the value of the data and marks it as handled if it is of the type of this serializer. */
  public void ā(final A_2 data) throws B_2 {
    final Object value = data.getValue();
    final E context = data.getContext();
    final Class type = ā(context);
    // isInstance also accepts subclasses, so a serializer for Number also takes Integer values.
    if (value != null && type != null && type.isInstance(value)) {
      Ă(value, data.Ă(), context);
      data.setHandled(true);
    }
  }
}
