/*
 * Stores values keyed by face identity, so two distinct face objects that compare as equal still
 * keep separate entries. The typed getters convert a stored Number or Boolean and fall back to 0
 * or false when the key is missing or holds another type.
 */
package y.G.H;

import java.util.IdentityHashMap;
import java.util.Map;

import y.A.O;

/**
 * A map whose keys are faces.
 */
public class D_2 implements O {
  private final Map values = new IdentityHashMap();

  public Object Ą(Object face) {
    return values.get(face);
  }

  public int ā(Object face) {
    Object value = values.get(face);
    // intValue truncates, so a stored Double 2.7 reads as 2.
    return value instanceof Number ? ((Number) value).intValue() : 0;
  }

  public double ă(Object face) {
    Object value = values.get(face);
    return value instanceof Number ? ((Number) value).doubleValue() : 0;
  }

  public boolean Ă(Object face) {
    Object value = values.get(face);
    // A missing key or a non-Boolean value reads as false.
    return value instanceof Boolean && ((Boolean) value).booleanValue();
  }

  public void ā(Object face, Object value) {
    values.put(face, value);
  }

  public void ā(Object face, int value) {
    values.put(face, new Integer(value));
  }

  public void ā(Object face, double value) {
    values.put(face, new Double(value));
  }

  public void ā(Object face, boolean value) {
    values.put(face, Boolean.valueOf(value));
  }

  /** Removes all entries. */
  void clear() {
    values.clear();
  }
}
