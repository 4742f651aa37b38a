package y.E;

/**
 * A data provider whose values are ints computed on request. Subclasses implement the int getter;
 * the object getter gives the same value boxed, and the double getter gives it as double.
 */
public abstract class j extends D_2 {
  public abstract int ā(Object dataHolder);

  public Object Ą(Object dataHolder) {
    return Integer.valueOf(ā(dataHolder));
  }

  public double ă(Object dataHolder) {
    // Widening an int to double is exact for every int value.
    return ā(dataHolder);
  }
}
