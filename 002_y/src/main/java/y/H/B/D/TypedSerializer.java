package y.H.B.D;

import java.util.Collection;

import y.J.fA;

/**
 * This helper class wraps the serialization support for
 * {@link fA} implementations.
 * In contrast to {@link y.H.B.A.L}s the
 * typed wrapper implementation registers the name of the specified type
 * as value of the <code>yfiles.type</code> attribute.
 */
public abstract class TypedSerializer extends y.H.B.A.L {
  
  /**
   * Creates a new instance.
   */
  protected TypedSerializer() {
  }

  /**
   * Adds yfiles.type with typeName() to the collection returned by the superclass, which therefore
   * has to be modifiable.
   */
  public Collection Ă() {
    Collection a = super.Ă();
    a.add(new y.H.B.A.J("yfiles.type", null, typeName()));
    return a;
  }

  /**
   * Returns the name of the supported data type.
   * This is the value of the <code>yfiles.type</code> attribute.
   * @return the name of the supported data type.
   */
  protected abstract String typeName();

  protected Object Ă(y.H.B.A.E context, Object data) throws y.H.B.A.B_2 {
    // Returns the data unchanged.
    return data;
  }

  /**
   * Writes an instance to the output.
   * This will only be called if the wrapped
   * data is a {@link fA} instance. Subclasses implement this method
   * to write the instance.
   * @param object {@link fA} instance to be written.
   * @param graphmlContext the writer obtained from the context.
   * @param context the current output context to write to.
   * @throws y.H.B.A.B_2 if writing fails.
   */
  protected abstract void writeValue(fA object, y.H.B.A.K graphmlContext, y.H.B.A.E context)
          throws y.H.B.A.B_2;

  protected void ā(y.H.B.A.E context, Object data) throws y.H.B.A.B_2 {
    try {
      // Data that is not an fA writes nothing.
      if (data instanceof fA) {
        // write the instance
        writeValue((fA) data, context.ć(), context);
      }
    } catch (y.H.B.A.B_2 xce) {
      // The exception is rethrown unchanged.
      throw xce;
    }
  }
}
