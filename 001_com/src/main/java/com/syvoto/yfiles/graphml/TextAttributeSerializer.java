/*
 * Converts java.awt.font.TextAttribute constants to and from their public field names, using two
 * lookup maps filled from the PropertyRegistry found in the serializer context. Only the
 * can-convert checks trigger loading, so each convert call expects its matching check to have run
 * first; until then the maps may be empty and both conversions return null.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.TypeExtensions;

import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

class TextAttributeSerializer extends ValueSerializer {
  private static final Map<String,java.awt.font.TextAttribute> nameToAttribute = new HashMap<>();
  private static final Map<java.awt.font.TextAttribute,String> attributeToName = new HashMap<>();

  // the caches are filled lazily and without synchronization
  private static void loadAttributes(IValueSerializerContext context) {
    // A non-empty map means an earlier scan found attributes; if the registry is missing or yields
    // no matching property the maps stay empty and the scan is retried on the next call.
    if (!nameToAttribute.isEmpty()) {
      return; //we want to check at most once for new attribute fields
    }

    PropertyRegistry provider = context.lookup(PropertyRegistry.class);
    if(provider != null) {
      Iterable<Property> foundPublicFields = provider.getPublicProperties(java.awt.font.TextAttribute.class);
      for (Property property : foundPublicFields) {
        Class type = TypeExtensions.getClassFromType(property.getType());
        if (java.awt.font.TextAttribute.class.isAssignableFrom(type)) {
          // Passing null as the owner reads a static value, which holds for these constant fields.
          java.awt.font.TextAttribute attribute = (java.awt.font.TextAttribute) property.getValue(null);
          String name = property.getName();
          nameToAttribute.put(name, attribute);
          attributeToName.put(attribute, name);
        }
      }
    }
  }

  @Override
  public boolean canConvertToString(Object objectToSerialize, IValueSerializerContext context) {
    loadAttributes(context);
    return objectToSerialize instanceof java.awt.font.TextAttribute;
  }

  @Override
  public String convertToString(Object objectToSerialize, IValueSerializerContext context) {
    java.awt.font.TextAttribute attribute = (java.awt.font.TextAttribute)objectToSerialize;
    return attributeToName.get(attribute);
  }

  @Override
  public Object convertFromString(String s, IValueSerializerContext context) {
    return nameToAttribute.get(s);
  }

  @Override
  public boolean canConvertFromString(String s, IValueSerializerContext context) {
    loadAttributes(context);
    return nameToAttribute.containsKey(s);
  }
}
