/*
 * Names a document type. The constructor is package-private and M keeps one instance per name, so
 * two types from M with the same name are the same object.
 */
package com.syvoto.A.T;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * A type of document, known by its name. Get the types through {@link M}, so that there is one
 * instance per name.
 */
public final class C_2 {
  private final String name;

  /**
   * No equals is defined here, so only instances obtained through M compare as the same type.
   */
  C_2(@NonNls @NotNull String name) {
    this.name = name;
  }

  /**
   * Returns the name of this type.
   */
  @NotNull
  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    return name;
  }
}
