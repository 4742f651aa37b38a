package y.D;

/**
 * An option item holding a text value.
 */
public class E extends yA {
  /**
   * Creates an item with the given name and text.
   *
   * @param name The user visible name of the option item.
   * @param value The text of the option item.
   */
  public E(final String name, final String value) {
    super(name, value);
    // With String.class as value type, Ć stores the text unchanged.
    this.Ă(String.class);
  }

  public String ħ() {
    return "String";
  }

  public void ć(final Object value) {
    // null is accepted, but any other non-String is rejected before it reaches the superclass.
    if (!(value instanceof String) && value != null) {
      // ć(Object) is also reached through setValue, Ġ and Ć, so they all get this check before any
      // vetoer is asked.
      throw new IllegalArgumentException("argument type mismatch");
    } else {
      super.ć(value);
    }
  }
}
