package com.syvoto.yfiles.markup.primitives;

import com.syvoto.yfiles.graph.LookupExtensions;
import com.syvoto.yfiles.graphml.DeserializationNotSupportedException;
import com.syvoto.yfiles.graphml.IParseContext;
import com.syvoto.yfiles.graphml.IValueSerializerContext;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.IXamlNameMapper;
import com.syvoto.yfiles.graphml.IXamlPrefixMapper;
import com.syvoto.yfiles.graphml.IXmlNamespaceManager;
import com.syvoto.yfiles.graphml.Property;
import com.syvoto.yfiles.graphml.ReflectionUtils;
import com.syvoto.yfiles.graphml.ValueSerializer;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.graphml.XmlName;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.StringExtensions;

/**
 * A value serializer that supports the serialization of
 * {@link com.syvoto.yfiles.graphml.Property} descriptors.
 * @deprecated This class is intended for internal use.
 */
@Deprecated
@Internal
@XamlHelper
public final class PropertyValueSerializer extends ValueSerializer {
  /**
   * Returns <code>true</code> when <code>value</code> is {@link com.syvoto.yfiles.graphml.Property} and the
   * context provides support for resolving the prefix for {@link com.syvoto.yfiles.graphml.Property#getOwnerType() ownerType}.
   */
  @XamlHelper
  public boolean canConvertToString(Object value, IValueSerializerContext context) {
    if (!(value instanceof Property)) {
      return false;
    }

    // Both a write context and a name mapper are required, because convertToString resolves the
    // owner type's xml name through them.
    if (context.lookup(IWriteContext.class) == null) {
      return false;
    }

    return context.lookup(IXamlNameMapper.class) != null;
  }

  /**
   * Converts the property's owner type and name into a markup representation in the form
   * <code>ns:TypeName.PropertyName</code>.
   * @throws IllegalArgumentException Thrown if the {@link com.syvoto.yfiles.graphml.Property#getOwnerType() ownerType} is <code>null</code>,
   * no write context is available or the owner type has no xml namespace
   */
  @XamlHelper
  public String convertToString(Object value, IValueSerializerContext context) {
    final Property property = value instanceof Property ? (Property)value : null;
    if (property != null && property.getOwnerType() != null) {
      final IWriteContext writeContext = context.lookup(IWriteContext.class);
      if (writeContext != null) {
        IXamlNameMapper nameMapper = LookupExtensions.safeLookup(IXamlNameMapper.class, writeContext);
        final IXamlPrefixMapper prefixMapper = writeContext.lookup(IXamlPrefixMapper.class);
        XmlName xmlName = nameMapper.getName(writeContext, property.getOwnerType());
        String ns = xmlName.getNamespaceName();
        // Without a namespace no prefix can be declared, so a type with no namespace cannot be
        // written.
        if (StringExtensions.isNullOrEmpty(ns)) {
          throw new IllegalArgumentException("Unable to create xml namespace declaration for type " + property.getOwnerType());
        }

        String prefix = prefixMapper != null ? prefixMapper.getPrefixOfNamespace(ns) : null;
        IXmlNamespaceManager namespaceManager = writeContext.getWriter().getNamespaceManager();
        if (StringExtensions.isNullOrEmpty(prefix)) {
          // If the prefix mapper gives no prefix, the namespace manager supplies one, so the
          // result is qualified whenever a prefix can be obtained.
          prefix = namespaceManager.getOrCreateUniqueMapping(ns);
        }
        // The mapping is registered before the string is returned so that the prefix written in
        // the value is declared in the output.
        namespaceManager.registerLocalMapping(ns, prefix);
        // An empty prefix yields the unqualified form "TypeName.PropertyName" with no leading
        // colon.
        return (StringExtensions.isNullOrEmpty(prefix) ? "" : prefix + ":") +
        xmlName.getLocalName() + "." + property.getName();
      }
    }
    // Reached for a non-Property value, a null owner type, or a missing write context.
    throw new IllegalArgumentException("Unable to convert " + value + " to string");
  }

  /**
   * Returns <code>true</code>, if the context provides an {@link IParseContext}.
   */
  @XamlHelper
  public boolean canConvertFromString(String text, IValueSerializerContext context) {
    // Unlike canConvertToString, this tolerates a null context.
    return context != null && context.lookup(IParseContext.class) != null;
  }

  /**
   * Converts <code>text</code> into a {@link com.syvoto.yfiles.graphml.Property} representation. Resolves the type
   * first with suffix <code>Extension</code> and then without. If no matching property
   * with the given name exists an exception is thrown.
   */
  @XamlHelper
  public Object convertFromString(String text, IValueSerializerContext context) {
    IParseContext parseContext = context.lookup(IParseContext.class);
    if (parseContext != null) {
      // The split is at the last dot, so a qualified owner such as "ns:Outer.Inner.Prop" keeps
      // "ns:Outer.Inner" as owner and "Prop" as the property name.
      int lastIndexOf = text.lastIndexOf(".");
      String ownerName;
      String propertyName;
      if (lastIndexOf < 0) {
        throw new IllegalArgumentException("Missing either type or member name in " + text);
      } else {
        ownerName = text.substring(0, lastIndexOf);
        propertyName = text.substring(lastIndexOf + 1);
      }

      // The owner name with the "Extension" suffix is tried first, so a markup extension class
      // takes precedence over a plain type of the same name.
      Property property = findProperty(parseContext, ownerName + "Extension", propertyName);
      if (property != null) {
        return property;
      }

      property = findProperty(parseContext, ownerName, propertyName);
      if (property != null) {
        return property;
      }

      throw new IllegalArgumentException("No public member with name " + text + " found");
    }
    // Reached only when the context offers no parse context.
    throw new IllegalArgumentException("Unable to convert " + text + " to MemberInfo");
  }

  /**
   * Returns null both when the type cannot be resolved and when resolution throws, so the caller
   * can fall back to the next candidate name.
   */
  private Property findProperty(IParseContext parseContext, String ownerTypeName, String propertyName) throws IllegalArgumentException {
    try {
      Class<?> owner = ReflectionUtils.getTypeFromTypeString(parseContext, ownerTypeName);
      if (owner != null) {
        return ReflectionUtils.getMatchingProperty(parseContext, null, owner, propertyName);
      }
      return null;
    } catch (DeserializationNotSupportedException e) {
      return null;
    }
  }
}
