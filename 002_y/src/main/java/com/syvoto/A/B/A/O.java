package com.syvoto.A.B.A;

import java.util.Set;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One mapping row: a source {@link L conversion}, a target {@link ElementStyle} property, the
 * {@link W.F type} of value mapping and the editor of its values.
 */
public interface O {
  /**
   * Returns the data of this row, or {@code null} if the row is incomplete.
   */
  @Nullable
  U ĉ();

  /**
   * Returns the value mapping types allowed for the current source and target.
   */
  @NotNull
  Set<? extends W.F> Ą();

  /**
   * Returns the value edited for this row, or {@code null}.
   */
  @Nullable
  Object ă();

  /**
   * Returns the unique key of this row.
   */
  @NotNull
  String Ĉ();

  /**
   * Returns the editor of the values of this row, or {@code null}.
   */
  @Nullable
  JComponent ā();

  /**
   * Returns the value mapping type, or {@code null}.
   */
  @Nullable
  W.F Ć();

  /**
   * Returns the source conversion, or {@code null}.
   */
  @Nullable
  L ć();

  /**
   * Returns the target property, or {@code null}.
   */
  @Nullable
  ElementStyle Ă();

  /**
   * Returns the options of the target property.
   */
  @NotNull
  com.syvoto.A.a.O ą();

  /**
   * Sets the options of the target property.
   */
  void ā(@NotNull com.syvoto.A.a.O options);
}
