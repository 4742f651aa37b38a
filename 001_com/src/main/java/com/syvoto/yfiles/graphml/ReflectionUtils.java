package com.syvoto.yfiles.graphml;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Resolves the type and member names that markup refers to while GraphML is read.
 */
public final class ReflectionUtils
{
  private ReflectionUtils()
  {
  }

  /**
   * Gets the type of the given name. The name is a Java class name, optionally qualified by an XML
   * namespace prefix (<code>prefix:Name</code>), which must be declared in the context.
   * @return the type, or null if no class of that name is found.
   * @throws DeserializationNotSupportedException if the name is empty or its prefix is not declared.
   */
  @Nullable
  public static Class getTypeFromTypeString(@Nonnull IParseContext context, @Nonnull String typeName)
      throws DeserializationNotSupportedException
  {
    // Trimming lets padded attribute values resolve, e.g. " x:Foo " gives the prefix "x" and the
    // name "Foo".
    String name = typeName.trim();
    int colon = name.indexOf(':');
    if (colon >= 0) {
      String prefix = name.substring(0, colon);
      IXamlPrefixMapper prefixMapper = context.lookup(IXamlPrefixMapper.class);
      // The prefix only has to be declared; its namespace plays no part in finding the class,
      // because only the part after the colon is loaded.
      if (prefixMapper == null || prefixMapper.getNamespaceOfPrefix(prefix) == null) {
        throw new DeserializationNotSupportedException("The prefix " + prefix + " of type " + typeName + " is not declared.");
      }
      name = name.substring(colon + 1);
    }
    if (name.isEmpty()) {
      throw new DeserializationNotSupportedException("No type name given in " + typeName + ".");
    }
    // The thread's context class loader is preferred so that application classes are found;
    // without one, the loader of this class is used.
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    try {
      // false: the class is not initialized, so no static initializer runs just because a document
      // names the type.
      return Class.forName(name, false, loader != null ? loader : ReflectionUtils.class.getClassLoader());
    } catch (ClassNotFoundException | LinkageError e) {
      return null;
    }
  }

  /**
   * Gets the property of the given name: of the instance's runtime class if an instance is given,
   * otherwise of the type or its ancestors. The properties are those of the context's
   * {@link PropertyRegistry}, or of a new one if the context has none.
   * @return the property, or null if there is none of that name.
   */
  @Nullable
  public static Property getMatchingProperty(@Nonnull IParseContext context, @Nullable Object instance,
      @Nonnull Class type, @Nonnull String name)
  {
    PropertyRegistry registry = context.lookup(PropertyRegistry.class);
    if (registry == null) {
      // A registry made here is used for this call only and is not stored in the context.
      registry = new PropertyRegistry();
    }
    return instance != null ? registry.findPropertyOf(instance, name) : registry.findProperty(type, name);
  }
}
