package com.syvoto.yfiles.graphml;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The expanded name of an XML element or attribute: a local name and the URI of its namespace
 * (null or empty for no namespace). Names are equal when both parts are equal.
 */
public final class XmlName
{
  private final String localName;
  private final String namespaceName;

  /**
   * Creates a name.
   * @param localName The local name.
   * @param namespaceName The namespace URI, or null or empty for no namespace.
   */
  public XmlName(@Nonnull String localName, @Nullable String namespaceName)
  {
    this.localName = localName;
    this.namespaceName = namespaceName;
  }

  /**
   * Gets the name with the given local name in the given namespace.
   * @param localName The local name.
   * @param namespaceName The namespace URI, or null or empty for no namespace.
   */
  @Nonnull
  public static XmlName get(@Nonnull String localName, @Nullable String namespaceName)
  {
    return new XmlName(localName, namespaceName);
  }

  /**
   * Converts a string into a name: either <code>{namespace}localName</code>, or a plain local name
   * without namespace. This is the inverse of {@link #toString()}.
   */
  @Nonnull
  public static XmlName convertFrom(@Nonnull String expandedName)
  {
    if (expandedName.startsWith("{")) {
      int end = expandedName.indexOf('}');
      // indexOf cannot return 0 here because index 0 holds '{', so this only rejects text without
      // any '}'.
      if (end > 0) {
        // "{urn:a}node" gives local name "node" and namespace "urn:a"; "{}x" gives an empty
        // namespace, which counts as none.
        return new XmlName(expandedName.substring(end + 1), expandedName.substring(1, end));
      }
    }
    // Text without a leading brace, or with '{' but no '}', becomes the whole local name, braces
    // included.
    return new XmlName(expandedName, null);
  }

  /**
   * Whether two names (each may be null) are equal.
   */
  public static boolean equals(@Nullable XmlName name1, @Nullable XmlName name2)
  {
    return name1 == null ? name2 == null : name1.equals(name2);
  }

  /**
   * Gets the local name.
   */
  @Nonnull
  public String getLocalName()
  {
    return localName;
  }

  /**
   * Gets the namespace URI, null or empty for no namespace.
   */
  @Nullable
  public String getNamespaceName()
  {
    return namespaceName;
  }

  private String namespaceOrEmpty()
  {
    // Null and empty namespaces are treated as the same thing by equals, hashCode and toString.
    return namespaceName == null ? "" : namespaceName;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof XmlName)) {
      return false;
    }
    XmlName other = (XmlName) obj;
    return localName.equals(other.localName) && namespaceOrEmpty().equals(other.namespaceOrEmpty());
  }

  @Override
  public int hashCode()
  {
    // Must use the same normalised namespace as equals, so names with null and "" namespaces hash
    // alike.
    return localName.hashCode() * 31 + namespaceOrEmpty().hashCode();
  }

  /**
   * Gets the local name alone for a name without namespace, else <code>{namespace}localName</code>.
   */
  @Override
  public String toString()
  {
    // Tests the normalised namespace, so a null namespace prints the bare local name and never
    // "{null}".
    return namespaceOrEmpty().length() == 0 ? localName : "{" + namespaceName + "}" + localName;
  }
}
