package com.syvoto.A.B.G.A;

import com.syvoto.yfiles.graphml.IValueSerializerContext;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.IXamlNameMapper;
import com.syvoto.yfiles.graphml.OA;
import com.syvoto.yfiles.graphml.PropertyRegistry;
import com.syvoto.yfiles.graphml.ValueSerializer;
import com.syvoto.yfiles.graphml.XmlName;
import com.syvoto.yfiles.graphml.z;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A GraphML handler that knows the XML names of the markup types: whole Java packages are mapped to
 * XML namespaces, single types to an element name in a namespace. The serializer context of the
 * handler gives these names to the writers as its {@link IXamlNameMapper}.
 */
class MarkupBase extends z implements IXamlNameMapper {
  /**
   * The packages of each namespace, in the order of registration.
   */
  private final Map<String, List<String>> packages = new LinkedHashMap<String, List<String>>();

  /**
   * The class loaders the packages were registered with, by package name.
   */
  private final Map<String, ClassLoader> loaders = new HashMap<String, ClassLoader>();

  /**
   * The element name of each type registered by name; the first registration of a type wins, so
   * a type registered under several names is written under the first one.
   */
  private final Map<Class<?>, XmlName> typeNames = new HashMap<Class<?>, XmlName>();

  /**
   * The type of each registered element name; a later registration of a name replaces the earlier.
   */
  private final Map<XmlName, Class<?>> types = new HashMap<XmlName, Class<?>>();

  private final PropertyRegistry propertyRegistry = new PropertyRegistry();

  /**
   * Maps the Java package to the XML namespace: the classes of the package are known in the
   * namespace under their simple names. A package may be mapped to several namespaces and a
   * namespace may hold several packages.
   */
  void registerPackage(@NotNull String namespace, @NotNull String packageName, @Nullable ClassLoader classLoader) {
    // A namespace gets its list on its first registration. The LinkedHashMap keeps namespaces in
    // registration order, and that order decides which namespace getName picks for a package
    // mapped to several.
    List<String> names = packages.get(namespace);
    if (names == null) {
      names = new ArrayList<String>();
      packages.put(namespace, names);
    }
    // Registering the same package twice keeps a single entry, so getType does not try it twice.
    if (!names.contains(packageName)) {
      names.add(packageName);
    }
    // A null loader never replaces a known one, while a later non-null loader replaces an earlier
    // one. Loaders are kept per package, so a package mapped to two namespaces shares one loader.
    if (classLoader != null || !loaders.containsKey(packageName)) {
      loaders.put(packageName, classLoader);
    }
  }

  /**
   * Maps the element name in the XML namespace to the given type.
   */
  void registerType(@NotNull String namespace, @NotNull String name, @NotNull Class<?> type) {
    final XmlName xmlName = XmlName.get(name, namespace);
    // The name always points to the latest type, while the type keeps its first name. After a name
    // is registered again, reading and writing therefore follow different mappings.
    types.put(xmlName, type);
    if (!typeNames.containsKey(type)) {
      typeNames.put(type, xmlName);
    }
  }

  /**
   * Gets the type of the element name in the XML namespace: the type registered under that name,
   * else the class of that simple name (or, first, of that name with the suffix "Extension") in
   * one of the packages mapped to the namespace, or null if there is none.
   */
  @Nullable
  Class<?> getType(@NotNull String namespace, @NotNull String localName) {
    // Explicit registrations win over the package search.
    final Class<?> registered = types.get(XmlName.get(localName, namespace));
    if (registered != null) {
      return registered;
    }
    final List<String> names = packages.get(namespace);
    if (names != null) {
      for (String packageName : names) {
        ClassLoader loader = loaders.get(packageName);
        if (loader == null) {
          // A package registered without a loader is resolved with the loader of this class.
          loader = MarkupBase.class.getClassLoader();
        }
        // The Extension suffix is tried first, so a markup extension wins over a plain class of
        // the same simple name. Example: "Label" in package p tries p.LabelExtension, then
        // p.Label.
        for (String candidate : new String[]{localName + "Extension", localName}) {
          try {
            // The class is not initialized, so a lookup runs no static initializers.
            return Class.forName(packageName + '.' + candidate, false, loader);
          } catch (ClassNotFoundException | LinkageError e) {
            // not in this package, try the next candidate
          }
        }
      }
    }
    return null;
  }

  /**
   * Gets the XML name of the type: the name it was registered under, else its simple name in the
   * first namespace its package is mapped to, else its simple name in a namespace made of its
   * package name.
   */
  @Override
  @NotNull
  public XmlName getName(@NotNull IWriteContext context, @NotNull Class type) {
    final XmlName registered = typeNames.get(type);
    if (registered != null) {
      return registered;
    }
    final Package typePackage = type.getPackage();
    // A type without a package is matched under the empty package name.
    final String packageName = typePackage != null ? typePackage.getName() : "";
    for (Map.Entry<String, List<String>> entry : packages.entrySet()) {
      if (entry.getValue().contains(packageName)) {
        return XmlName.get(type.getSimpleName(), entry.getKey());
      }
    }
    // Example: a type p.q.Box whose package is mapped nowhere is written as Box in the namespace
    // "java:p.q".
    return XmlName.get(type.getSimpleName(), "java:" + packageName);
  }

  /**
   * Creates the context in which values are converted to and from strings while reading and
   * writing: it knows the XML names of this handler and the serializers that the GraphML
   * annotations of the types name.
   */
  @NotNull
  protected OA createXmlSerializerContext() {
    return new SerializerContext();
  }

  private final class SerializerContext implements OA {
    @Override
    @Nullable
    public <TLookup> TLookup lookup(@NotNull Class<TLookup> type) {
      // Only this context, the handler (also when asked for as name mapper) and the property
      // registry are answered; every other lookup gives null.
      if (type.isInstance(this)) {
        return type.cast(this);
      }
      if (type == IXamlNameMapper.class || type.isInstance(MarkupBase.this)) {
        return type.cast(MarkupBase.this);
      }
      if (type == PropertyRegistry.class) {
        return type.cast(propertyRegistry);
      }
      return null;
    }

    @Override
    @Nullable
    public ValueSerializer getValueSerializerFor(@NotNull Class type) {
      // Every serializer comes from the property registry, through the type descriptor of the
      // type.
      return propertyRegistry.getTypeDescriptor(type).getValueSerializer();
    }
  }
}
