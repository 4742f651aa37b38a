package y.E;

/**
 * A base for converters ({@link n}) of values of one type. Subclasses convert single values;
 * null converts to null in both directions.
 */
public abstract class Q implements n {
  private final Class type;

  /** Creates a converter for values of the given type. */
  protected Q(Class type) {
    this.type = type;
  }

  /** Returns the type this converter handles. */
  public Class getType() {
    return type;
  }

  /** Returns the value that the text stands for. */
  protected abstract Object ą(String text) throws IllegalArgumentException;

  /** Returns the text for the value. */
  protected abstract String ā(Object value) throws IllegalArgumentException;

  public String ā(Object value, Class valueType) {
    // Null passes through without calling the subclass, so ā(Object) and ą(String) never receive
    // null. The valueType argument is not used.
    return value == null ? null : ā(value);
  }

  public Object ā(String text, Class valueType) {
    return text == null ? null : ą(text);
  }
}
