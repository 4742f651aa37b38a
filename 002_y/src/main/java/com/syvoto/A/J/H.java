/*
 * An immutable key that pairs a type of C_2 with a category name; equals and hashCode agree, so it
 * works in hash maps and sets.
 */
package com.syvoto.A.J;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * The category of the items being edited, for example the edges of a graph document: the type of
 * the document and the name of the category within it.
 */
public final class H {
  private final com.syvoto.A.T.C_2 type;
  private final String name;

  public H(@NotNull com.syvoto.A.T.C_2 type, @NonNls @NotNull String name) {
    this.type = type;
    this.name = name;
  }

  /**
   * Returns the name of the category.
   */
  @NotNull
  public String getName() {
    return name;
  }

  /**
   * Returns the type of the document the items belong to.
   */
  @NotNull
  public com.syvoto.A.T.C_2 getType() {
    return type;
  }

  @Override
  public boolean equals(final Object o) {
    // The types are compared by identity, not by equals, while the names are compared by value.
    return o instanceof H && ((H) o).type == type && ((H) o).name.equals(name);
  }

  @Override
  public int hashCode() {
    // Combines both fields with the factor 31; equal keys share the same type instance and name,
    // so they always get the same hash.
    return 31 * type.hashCode() + name.hashCode();
  }

  @Override
  public String toString() {
    return type + "/" + name;
  }
}
