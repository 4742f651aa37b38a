package com.syvoto.A.B.K;

import com.syvoto.A.K.K;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import y.B.A.M;

/**
 * Entry built from a descriptor that additionally carries a name.
 */
public class NamedEntry extends K {
  private final M descriptor;
  private String name;

  /**
   * Creates a new named entry instance.
   *
   * @param name The name of this entry.
   * @param descriptor The descriptor whose data is exposed.
   */
  public NamedEntry(@NotNull final String name, @NotNull final M descriptor) {
    // The descriptor is read to get the title and text before this constructor stores the
    // descriptor.
    super(titleOf(descriptor), textOf(descriptor));
    this.descriptor = descriptor;
    this.name = name;
  }
  private static String titleOf(final M descriptor) {
    return descriptor.Į().ā();
  }
  private static String textOf(final M descriptor) {
    return descriptor.Į().ă();
  }

  /**
   * Returns the name of this entry.
   * @return the name of this entry.
   */
  @NotNull
  public String getName() {
    return name;
  }

  /**
   * Returns the descriptor.
   * @return the descriptor.
   */
  @NotNull
  public M getDescriptor() {
    return descriptor;
  }
  
  /**
   * Returns the first value of {@link #getValues()}.
   * @return the first value of {@link #getValues()} or the empty string
   * if this list is empty.
   */
  public String firstValue() {
	// Assumes every value is a String; any other type causes a ClassCastException.
	final List values = getValues();
	return values.isEmpty() ? "" : (String)values.get(0);
  }
}
