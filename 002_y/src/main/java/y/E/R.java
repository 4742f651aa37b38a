package y.E;

/**
 * Reports diagnostic messages on the error stream. Messages carry a level; those below
 * {@link #THRESHOLD} (level 0 is used for detailed dumps) are left out, so only warnings and
 * problems appear.
 */
public class R {
  /** The lowest level that is reported. */
  private static final int THRESHOLD = 1;

  private R() {
  }

  /** Reports the given object, typically a message or an exception, as a warning. */
  public static void ā(Object message) {
    System.err.println(message);
  }

  /** Reports the message if its level is at least the threshold. */
  public static void ā(int level, String message) {
    if (level >= THRESHOLD) {
      System.err.println(message);
    }
  }

  /** Reports the message of the given source if its level is at least the threshold. */
  public static void ā(Object source, int level, String message) {
    if (level >= THRESHOLD) {
      System.err.println(name(source) + ": " + message);
    }
  }

  /** Reports an exception together with its stack trace. */
  public static void Ă(Throwable t) {
    t.printStackTrace();
  }

  /** Reports a message about what the given source is doing. */
  public static void ă(Object source, String message) {
    System.err.println(name(source) + ": " + message);
  }

  private static String name(Object source) {
    return source == null ? "null" : source.getClass().getName();
  }
}
