package y.H.A;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

/**
 * Writes values that have no text form as binary data (their serialized form in Base64), and maps
 * the class names written to and read from the output through the names registered with
 * {@link y.H.E}.
 */
public class B_2 implements y.E.n {
  /**
   * The class holds no state of its own, so one shared instance serves every caller.
   */
  private static final B_2 INSTANCE = new B_2();

  /** Returns the shared instance. */
  public static B_2 Ą() {
    return INSTANCE;
  }

  /** Returns the name of the class to load for a class name read. */
  public static String Ć(final String name) {
    return y.H.E.Ć(name);
  }

  /** Returns the name to write for the given class name. */
  public static String ć(final String className) {
    return y.H.E.ć(className);
  }

  /**
   * Returns the serialized form of the value in Base64.
   *
   * @throws IllegalArgumentException if the value cannot be serialized
   */
  public String ā(final Object value, final Class type) {
    try {
      final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      final ObjectOutputStream out = new ObjectOutputStream(bytes);
      out.writeObject(value);
      // Closing flushes the data still buffered in the object stream. Taking the bytes before this
      // could lose the end of the serialized form.
      out.close();
      return Base64.getEncoder().encodeToString(bytes.toByteArray());
    } catch (IOException e) {
      throw new IllegalArgumentException("Cannot write " + type.getName() + ": " + e.getMessage(), e);
    }
  }

  /**
   * The type is not used here, because the serialized form names its own class. The value returned
   * may therefore be of any class.
   */
  public Object ā(final String text, final Class type) {
    return ą(text);
  }

  /**
   * Returns the value whose serialized form in Base64 is given.
   *
   * @throws IllegalArgumentException if the text is no such form
   */
  public Object ą(final String text) {
    try {
      // Text that is not Base64 makes the decoder throw IllegalArgumentException, which passes out
      // unwrapped.
      final ObjectInputStream in = new ObjectInputStream(
          new ByteArrayInputStream(Base64.getDecoder().decode(text)));
      try {
        return in.readObject();
      } finally {
        // The stream is closed even when readObject fails.
        in.close();
      }
    } catch (IOException e) {
      throw new IllegalArgumentException("Cannot read binary value: " + e.getMessage(), e);
    } catch (ClassNotFoundException e) {
      throw new IllegalArgumentException("Cannot read binary value: " + e.getMessage(), e);
    }
  }
}
