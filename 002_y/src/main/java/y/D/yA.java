package y.D;

/**
 * An option item holding a value of any type. The value type is the class of the initial value,
 * or Object for a null initial value; subclasses narrow it with {@link #Ă(Class)}.
 */
public class yA extends AA {
  public yA(final String name, final Object value) {
    super(name, value);
  }

  /**
   * The type name is always "Object", whatever class the initial value has.
   */
  public String ħ() {
    return "Object";
  }
}
