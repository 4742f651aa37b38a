package y.H;

import java.io.IOException;

/**
 * Thrown when serialized data was written in a format version that the reader does not know.
 */
public class K extends IOException {
  public K() {
    super("Unknown version of the serialized data");
  }
}
