package com.syvoto.yfiles.graphml;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The obfuscated form of the {@link PropertyRegistry}: gives the properties of objects as
 * {@link eA} members and the GraphML settings of types.
 */
public class M extends PropertyRegistry
{
  /**
   * Gets the properties of the runtime class of the given object.
   */
  @Nonnull
  public final Iterable<eA> ā(@Nonnull Object o)
  {
    // Each call builds a new list with one new wrapper per property, in the order getProperties
    // yields them.
    List<eA> members = new ArrayList<eA>();
    for (Property property : getProperties(o)) {
      members.add(new eA(property));
    }
    return members;
  }

  /**
   * Gets the property of the given name of the runtime class of the given object, or null if
   * there is none.
   */
  @Nullable
  public final eA ā(@Nonnull Object o, @Nonnull String name)
  {
    Property property = findPropertyOf(o, name);
    // A missing property yields null, not an empty wrapper.
    return property != null ? new eA(property) : null;
  }

  /**
   * Gets the GraphML settings of the given type.
   */
  @Nonnull
  public final A_2 ā(@Nonnull Class type)
  {
    // A new wrapper per call; its getters ask the descriptor each time, so nothing is cached here.
    return new A_2(getTypeDescriptor(type));
  }

  /**
   * The GraphML settings of a type, as its {@link PropertyRegistry.TypeDescriptor} holds them.
   */
  public static final class A_2
  {
    private final TypeDescriptor descriptor;

    A_2(@Nonnull TypeDescriptor descriptor)
    {
      this.descriptor = descriptor;
    }

    /**
     * Gets the markup extension converter that the GraphML annotation of the type names, or null.
     */
    @Nullable
    public IMarkupExtensionConverter Ć()
    {
      return descriptor.getMarkupExtensionConverter();
    }
  }
}
