package com.syvoto.A.B.F;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Chooses the placement of a label: a label model, given by its model byte, and a position in
 * that model. A subclass tells which models are offered, which positions each model has and the
 * resource keys of the names of models and positions. The chooser starts on the placement it was
 * created with.
 */
public abstract class c extends a {
  /**
   * The placement given here is the starting choice. Model and position are final fields of the
   * superclass, so this object never changes them; a new choice needs a new placement.
   */
  protected c(final byte model, final byte position) {
    super(model, position);
  }

  /**
   * Returns whether a position can be chosen on its own, without choosing a model first.
   */
  public abstract boolean Ć();

  /**
   * Returns the model bytes offered for choice, in the order they are shown.
   */
  @NotNull
  public abstract Collection<Byte> ć();

  /**
   * Returns the positions of the given model.
   */
  public abstract byte[] ā(Byte model);

  /**
   * Returns the resource keys of the names of the models by model byte.
   */
  @NotNull
  public abstract Map<Byte, String> ā();

  /**
   * Returns the resource keys of the names of the positions by position byte.
   */
  @NotNull
  public abstract Map<Byte, String> ą();
}
