package y.H.B.B;

/**
 * Reads values of some types from XML.
 */
public interface P {
  /** Reads the value asked for by the given data if this deserializer handles it. */
  void ā(H data) throws b;
}
