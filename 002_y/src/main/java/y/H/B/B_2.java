package y.H.B;

/**
 * The type of the values of a GraphML data key.
 */
public final class B_2 {
  /** Text values. */
  public static final B_2 ą = new B_2("string");
  /** Int values. */
  public static final B_2 ā = new B_2("int");
  /** Long values. */
  public static final B_2 Ă = new B_2("long");
  /** Double values. */
  public static final B_2 ć = new B_2("double");
  /** Float values. */
  public static final B_2 Ċ = new B_2("float");
  /** Boolean values. */
  public static final B_2 Ą = new B_2("boolean");
  /** Values written as XML content of their own. */
  public static final B_2 Ĉ = new B_2("complex");

  private final String name;

  /**
   * Private, so only the constants above exist and types compare by identity.
   */
  private B_2(String name) {
    this.name = name;
  }

  /** Returns the value of the <code>attr.type</code> attribute of a key with this type. */
  public String toString() {
    // Changing a name changes the attr.type text used for that type.
    return name;
  }
}
