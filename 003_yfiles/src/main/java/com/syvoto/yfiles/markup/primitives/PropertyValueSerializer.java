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
 * Converts {@link Property} instances and strings that represent a method or property to
 * strings and back.
 */
@Deprecated
@Internal
@XamlHelper
public final class PropertyValueSerializer extends ValueSerializer {
  /**
   * Returns <code>true</code> if the instance is a {@link Property} and the context provides an
   * {@link IWriteContext} and an {@link IXamlNameMapper}.
   */
  @Override
  @XamlHelper
  public boolean canConvertToString(final Object instance, final IValueSerializerContext context) {
    // Any other instance, including null, is refused before the context is consulted, so a
    // non-Property value never reaches convertToString through this check.
    if (!(instance instanceof Property)) {
      return false;
    }

    // we can only serialize memberinfo objects if we have access to an IWriteContext
    IWriteContext writeContext = context.lookup(IWriteContext.class);
    if (writeContext == null) {
      return false;
    }

    // we also need an IXamlNameMapper
    IXamlNameMapper nameMapper = context.lookup(IXamlNameMapper.class);
    if (nameMapper == null) {
      return false;
    }
    return true;
  }

  /**
   * Converts to a string of the format "namespace:LocalName.PropertyName".
   */
  @Override
  @XamlHelper
  public String convertToString(final Object instance, final IValueSerializerContext context) {
    // A null instance or a Property without an owner type cannot be qualified by a declaring type,
    // so both are rejected here.
    Property memberInfo = instance instanceof Property ? (Property)instance : null;
    if (memberInfo == null || memberInfo.getOwnerType() == null) {
      throw new IllegalArgumentException("Unable to convert " + instance + " to string");
    }

    IWriteContext writeContext = context.lookup(IWriteContext.class);
    if (writeContext == null) {
      throw new IllegalArgumentException("Unable to convert " + instance + " to string");
    }

    // to correctly serialize a member info, we need a full namespace representation of the declaring type
    IXamlNameMapper nameMapper = LookupExtensions.safeLookup(IXamlNameMapper.class, writeContext);
    IXamlPrefixMapper prefixMapper = writeContext.lookup(IXamlPrefixMapper.class);

    // The declaring type's XML name supplies both the namespace and the local name used in the
    // result; only the owner type is mapped, never the member itself.
    XmlName declaringTypeName = nameMapper.getName(writeContext, memberInfo.getOwnerType());
    String namespace = declaringTypeName.getNamespaceName();

    // Without a namespace no prefix can be declared, and the output would not resolve back to the
    // owner type on reading.
    if (StringExtensions.isNullOrEmpty(namespace)) {
      throw new IllegalArgumentException("Unable to create xml namespace declaration for type " + memberInfo.getOwnerType());
    }

    // try looking up the prefix for this namespace first
    String prefix = prefixMapper != null ? prefixMapper.getPrefixOfNamespace(namespace) : null;

    // if the lookup is unsuccessful, create a new unique mapping
    IXmlNamespaceManager namespaceManager = writeContext.getWriter().getNamespaceManager();
    // An empty prefix from the mapper counts as not found, so a unique mapping is created rather
    // than writing an unqualified name.
    if (StringExtensions.isNullOrEmpty(prefix)) {
      prefix = namespaceManager.getOrCreateUniqueMapping(namespace);
    }
    // add a corresponding element to the current element, which redeclares the namespace
    namespaceManager.registerLocalMapping(namespace, prefix);

    // Example: prefix "y", local name "Foo" and member "Bar" give "y:Foo.Bar"; an empty prefix
    // gives "Foo.Bar".
    String prefixPrefix = StringExtensions.isNullOrEmpty(prefix) ? "" : prefix + ":";
    // return a string which consists of concatenating the typename with a dot and memberInfo name
    String propName = prefixPrefix + declaringTypeName.getLocalName() + '.' + memberInfo.getName();
    return propName;
  }

  /**
   * Returns true if a IParseContext is available.
   */
  @Override
  @XamlHelper
  public boolean canConvertFromString(final String value, final IValueSerializerContext context) {
    return context != null && context.lookup(IParseContext.class) != null;
  }

  /**
   * Converts a string of the format "namespace:LocalName.PropertyName" back to the resulting MemberInfo object.
   */
  @Override
  @XamlHelper
  public Object convertFromString(final String value, final IValueSerializerContext context) {
    IParseContext parseContext = context.lookup(IParseContext.class);
    if (parseContext != null) {
      // the string contains the typename, a dot, and the member name
      int startOfMethodName = value.lastIndexOf(".");
      if (startOfMethodName < 0) {
        throw new IllegalArgumentException("Missing either type or member name in " + value);
      }
      // A trailing dot leaves an empty member name, and a leading dot leaves an empty type name;
      // neither is rejected here.
      String typeName = value.substring(0, startOfMethodName);
      String memberName = value.substring(startOfMethodName + 1);

      // try the type name with an "Extension" suffix first
      Property memberInfo = findProperty(parseContext, (typeName + "Extension"), memberName);
      if (memberInfo != null) {
        return memberInfo;
      }

      memberInfo = findProperty(parseContext, typeName, memberName);
      if (memberInfo != null) {
        return memberInfo;
      }
    } else {
      throw new IllegalArgumentException("Unable to convert " + value + " to MemberInfo");
    }
    // Reached only when a parse context exists but neither type name yields the member.
    throw new IllegalArgumentException("No public member with name " + value + " found");
  }

  /**
   * Helper method to lookup the property to the string 
   */
  private Property findProperty(IParseContext parseContext, String typeName, String memberName) {
    try {
      Class type = ReflectionUtils.getTypeFromTypeString(parseContext, typeName);
      // The declaring instance argument is null, so the match is made against the type alone.
      return type != null ? ReflectionUtils.getMatchingProperty(parseContext, null, type, memberName) : null;
    } catch (DeserializationNotSupportedException e) {
      // deserialization not supported, so no property can be found
    }
    // Unresolvable names and unsupported deserialization both give null, letting the caller try
    // the next candidate type name.
    return null;
  }
}
