package com.syvoto.A.J;

import com.syvoto.A.X.X;

import org.jetbrains.annotations.NotNull;

import y.D.AA;

/**
 * Creates the option items by which properties are edited, for properties that need an editor of
 * their own.
 */
public interface K {
  /**
   * Returns the option item that edits the given property; the context is the node of the
   * configuration tree that describes the property.
   */
  @NotNull
  AA ā(@NotNull E<?> property, @NotNull X context);
}
