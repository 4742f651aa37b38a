/*
 * A value object naming a view mode group by document type and name; both are fixed at
 * construction, and equals, hashCode and toString use exactly these two, so it behaves
 * consistently as a map key.
 */
package com.syvoto.A.B.L;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * A view mode group: the named set of view modes registered for one type of document. Two groups
 * are equal if they have the same document type and the same name.
 */
public class L {
  private final com.syvoto.A.T.C_2 type;
  private final String name;

  public L(@NotNull com.syvoto.A.T.C_2 type, @NonNls @NotNull String name) {
    this.type = type;
    this.name = name;
  }

  /**
   * Returns the type of document the group is registered for.
   */
  @NotNull
  public com.syvoto.A.T.C_2 getType() {
    return type;
  }

  /**
   * Returns the name of the group.
   */
  @NotNull
  public String getName() {
    return name;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof L)) {
      return false;
    }
    final L other = (L) o;
    return type.equals(other.type) && name.equals(other.name);
  }

  @Override
  public int hashCode() {
    // Combines the two fields as 31 * a + b, so objects that are equal always get equal hash
    // codes.
    return 31 * type.hashCode() + name.hashCode();
  }

  @Override
  public String toString() {
    // Example: a type named "flow" with the group "edit" prints as "flow/edit".
    return type.getName() + '/' + name;
  }
}
