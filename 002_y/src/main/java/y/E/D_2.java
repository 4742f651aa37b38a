package y.E;

/**
 * A base for data providers that compute their values on request. Subclasses override the
 * getters they need; by default the object getter knows no value (null), and the int, double and
 * boolean getters convert the object value: a Number gives its int or double value, anything
 * else 0, and only Boolean.TRUE reads as true.
 */
public abstract class D_2 implements y.A.L {
  /**
   * Control flag; the code that reads it takes its normal path while it is false.
   */
  public static boolean ł;

  public Object Ą(Object dataHolder) {
    // By default there is no value, so the int and double getters give 0 and the boolean getter
    // false unless Ą is overridden.
    return null;
  }

  public int ā(Object dataHolder) {
    Object value = Ą(dataHolder);
    return value instanceof Number ? ((Number) value).intValue() : 0;
  }

  public double ă(Object dataHolder) {
    Object value = Ą(dataHolder);
    return value instanceof Number ? ((Number) value).doubleValue() : 0.0;
  }

  public boolean Ă(Object dataHolder) {
    return Boolean.TRUE.equals(Ą(dataHolder));
  }
}
