package y.H.B;

import org.w3c.dom.Element;

/**
 * GraphML input and output of graphs. This part reads the declarations of data keys: the
 * <code>key</code> elements that give a key's name (<code>attr.name</code>), the kind of element
 * it is for (<code>for</code>) and the type of its values (<code>attr.type</code>).
 */
public class A_2 {
  private static final D_2[] SCOPES = {D_2.ă, D_2.ā, D_2.ć};
  private static final B_2[] TYPES = {B_2.ą, B_2.ā, B_2.Ă, B_2.ć, B_2.Ċ, B_2.Ą, B_2.Ĉ};

  /** Returns whether the key declaration is for the given kind of element. */
  public static boolean ā(final Element keyDefinition, final D_2 scope) {
    return scope.toString().equals(keyDefinition.getAttribute("for"));
  }

  /** Returns whether the key declaration has the given name. */
  public static boolean ā(final Element keyDefinition, final String name) {
    return name != null && name.equals(keyDefinition.getAttribute("attr.name"));
  }

  /** Returns whether the values of the declared key have the given type. */
  public static boolean ā(final Element keyDefinition, final B_2 type) {
    return type == ā(keyDefinition);
  }

  /**
   * Returns the kind of element the key is declared for, or null if the declaration names none
   * of node, edge and graph.
   */
  public static D_2 Ă(final Element keyDefinition) {
    final String scope = keyDefinition.getAttribute("for");
    for (int i = 0; i < SCOPES.length; i++) {
      if (SCOPES[i].toString().equals(scope)) {
        return SCOPES[i];
      }
    }
    return null;
  }

  /** Returns the name of the declared key, or null if it has none. */
  public static String ă(final Element keyDefinition) {
    return keyDefinition.hasAttribute("attr.name") ? keyDefinition.getAttribute("attr.name") : null;
  }

  /**
   * Returns the type of the values of the declared key: the one named by <code>attr.type</code>,
   * or text values ({@link B_2#ą}) if it names none; null for a type that is not known.
   */
  public static B_2 ā(final Element keyDefinition) {
    if (!keyDefinition.hasAttribute("attr.type")) {
      return B_2.ą;
    }
    final String type = keyDefinition.getAttribute("attr.type");
    for (int i = 0; i < TYPES.length; i++) {
      if (TYPES[i].toString().equals(type)) {
        return TYPES[i];
      }
    }
    return null;
  }
}
