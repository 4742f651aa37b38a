package y.H.B;

/**
 * Maps the class names stored in GraphML to the names of the classes used, and back. An
 * implementation registered as a service of the read or write context lets renamed classes be
 * read and written under a stable name.
 */
public interface F {
  /** Returns the name of the class to load for a class name read from the input. */
  String ā(String storedName, y.H.B.B.C_2 context);

  /** Returns the name to store in the output for the name of a class being written. */
  String ā(String className, y.H.B.A.E context);
}
