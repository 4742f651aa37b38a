package com.syvoto.yfiles.markup.primitives;

import com.syvoto.yfiles.graph.IContextLookup;
import com.syvoto.yfiles.graph.labelmodels.InteriorLabelModel;
import com.syvoto.yfiles.graphml.IValueSerializerContext;
import com.syvoto.yfiles.graphml.ValueSerializer;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides special support for some custom types used in yFiles that provide defined instances as
 * static singletons but are not enums.
 *
 * The strings for the values provided by this serializer are of the form
 * '<code>type.name</code>'.
 */
@Internal
@XamlHelper
@Deprecated
public class FrameworkDefaultValueSerializer extends ValueSerializer {

  /**
   * Keys have the form type.name; a lookup succeeds only for an exact key.
   */
  private static final Map<String, Object> valuesByName = new HashMap<String, Object>();

  static {
    valuesByName.put("InteriorLabelModel.NorthWest", InteriorLabelModel.NORTH_WEST);
    valuesByName.put("Lookups.EmptyContextLookup", IContextLookup.EMPTY_CONTEXT_LOOKUP);
  }

  @Override
  public boolean canConvertFromString(String value, IValueSerializerContext context) {
    // Only names in the table are claimed, so other strings are left to other serializers.
    return valuesByName.containsKey(value);
  }

  @Override
  public Object convertFromString(String value, IValueSerializerContext context) {
    // An unknown name yields null here; callers are expected to check canConvertFromString first.
    return valuesByName.get(value);
  }
}
