/*
 * An immutable name, namespace and value triple that writes itself as an attribute. It uses the
 * unqualified or the namespaced writer call depending on whether a namespace is set.
 */
package y.H.B.A;

/**
 * An XML attribute: its name, its namespace (null for none) and its value.
 */
public class J {
  private final String name;
  private final String namespace;
  private final String value;

  public J(String name, String namespace, String value) {
    this.name = name;
    this.namespace = namespace;
    this.value = value;
  }

  /** Writes the attribute to the open element of the writer. */
  public void ā(K writer) {
    if (namespace == null) {
      // A null namespace takes the two-argument form; when the writer is V, an empty namespace
      // also ends up unqualified, because V forwards it to the same call.
      writer.Ă(name, value);
    } else {
      writer.Ă(namespace, name, value);
    }
  }

  /** Returns the name of the attribute. */
  public String getName() {
    return name;
  }

  /** Returns the value of the attribute. */
  public String getValue() {
    return value;
  }

  public String toString() {
    // Renders the attribute as, for example, {ns}name="value"; the value is not escaped.
    return (namespace == null ? "" : "{" + namespace + "}") + name + "=\"" + value + "\"";
  }
}
