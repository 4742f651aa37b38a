package com.syvoto.yfiles.graphml;

import java.lang.reflect.Type;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The obfuscated form of a {@link Property}: a property of a type as GraphML sees it, read and
 * written through the property it stands for.
 */
public final class eA
{
  private final Property property;

  /**
   * Creates the member for the given property.
   */
  eA(@Nonnull Property property)
  {
    // Every member delegates to this property, so an eA holds no state of its own and reflects
    // later changes to it.
    this.property = property;
  }

  /**
   * Gets the name of the property.
   */
  @Nonnull
  public String Ċ()
  {
    return property.getName();
  }

  /**
   * Gets the type of the values of the property.
   */
  @Nonnull
  public Type ā()
  {
    return property.getType();
  }

  /**
   * Whether the value can be read.
   */
  public boolean Ď()
  {
    return property.isReadable();
  }

  /**
   * Whether the value can be set.
   */
  public boolean ď()
  {
    return property.isWritable();
  }

  /**
   * Gets the value of the property of the given instance.
   */
  @Nullable
  public Object ā(@Nullable Object instance)
  {
    // A null instance is handed to the property unchanged.
    return property.getValue(instance);
  }

  /**
   * Sets the value of the property of the given instance.
   * @throws IllegalStateException if the property is not writable.
   */
  public void ā(@Nullable Object instance, @Nullable Object value)
  {
    // Check ď() first when the property may be read-only, since this call then throws.
    property.setValue(instance, value);
  }

  /**
   * Whether values of the given type are collections or maps, whose content can be filled in even
   * when the property itself is read-only.
   */
  public static boolean ā(@Nullable Type type)
  {
    // The check is made on the type alone, so it also works for a property whose value cannot be
    // set.
    return Property.isCollectionCore(type);
  }

  @Override
  public String toString()
  {
    return property.toString();
  }
}
