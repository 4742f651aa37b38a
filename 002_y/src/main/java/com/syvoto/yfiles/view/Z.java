package com.syvoto.yfiles.view;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The obfuscated form of {@link ResourceKey}: the key of a shared resource, e.g. a pen or a visual
 * template. Every {@link ResourceKey} is one. Two keys are equal if they name the same owner type and
 * the same key object.
 */
public class Z {
  private final Class<?> ownerType;
  private final Object key;

  /**
   * Creates a key that belongs to no type.
   */
  public Z(@Nonnull Object key) {
    this(null, key);
  }

  /**
   * Creates a key that belongs to the given type.
   */
  public Z(@Nullable Class<?> ownerType, @Nonnull Object key) {
    this.ownerType = ownerType;
    this.key = key;
  }

  /**
   * Gets the type the key belongs to, or null.
   */
  @Nullable
  public Class<?> getOwnerType() {
    return ownerType;
  }

  /**
   * Gets the key object.
   */
  @Nonnull
  public Object getKey() {
    return key;
  }

  /**
   * Gets the key object; the same as {@link #getKey()}.
   */
  @Nonnull
  public Object ā() {
    return key;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Z)) {
      return false;
    }
    Z other = (Z) obj;
    // Owner types compare by identity; a null owner equals only another null owner.
    return ownerType == other.ownerType && Objects.equals(key, other.key);
  }

  @Override
  public int hashCode() {
    // Consistent with equals: a null owner or key adds 0, so a key without an owner hashes to 31
    // times nothing plus the key's hash.
    return Objects.hashCode(ownerType) * 31 + Objects.hashCode(key);
  }

  @Override
  public String toString() {
    // An owner class named Pens with key "thin" prints as "Pens.thin"; without an owner, only the
    // key is printed.
    return ownerType == null ? String.valueOf(key) : ownerType.getSimpleName() + "." + key;
  }
}
