package com.syvoto.yfiles.view;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The key of a shared resource, e.g. a pen or a visual template. Two keys are equal if they name the
 * same owner type and the same key object; the state and the comparison are those of {@link Z}.
 */
public final class ResourceKey extends Z {
  /**
   * Creates a key that belongs to no type.
   */
  public ResourceKey(@Nonnull Object key) {
    // Equality and hashing come from Z; this class adds no state of its own.
    super(key);
  }

  /**
   * Creates a key that belongs to the given type.
   */
  public ResourceKey(@Nullable Class<?> ownerType, @Nonnull Object key) {
    super(ownerType, key);
  }
}
