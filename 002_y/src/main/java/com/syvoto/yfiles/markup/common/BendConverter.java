/*
 * Turns a Y or rA value into a BendExtension for writing: canConvert accepts only those two types,
 * and convert stores the value's location in a new PointD and copies its tag, unless the write
 * context turns off user tags for bends.
 */
package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.V;
import com.syvoto.yfiles.graph.GraphItemTypes;
import com.syvoto.yfiles.graph.Y;
import com.syvoto.yfiles.graph.rA;
import com.syvoto.yfiles.graphml.IMarkupExtensionConverter;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.graphml.SerializationProperties;
import com.syvoto.yfiles.graphml.NotSetObject;
import com.syvoto.yfiles.utils.Internal;

/**
 * Converts a
 * {@link Y} or {@link rA} instance to a
 * {@link BendExtension} instance.
 */
@Deprecated
@Internal
@XamlHelper
public final class BendConverter implements IMarkupExtensionConverter{
  @Override
  @XamlHelper
  public final boolean canConvert(IWriteContext context, Object value) {
    // A null value fails both instanceof checks, so it yields false.
    return value instanceof Y || value instanceof rA;
  }

  @Override
  @XamlHelper
  public final MarkupExtension convert(IWriteContext context, Object value) {
    BendExtension extension = new BendExtension();
    V anchorLocation;
    Object tag;
    // Any value that is not a Y is cast to rA, so convert relies on canConvert having returned
    // true; any other type throws ClassCastException.
    if (value instanceof Y) {
      anchorLocation = (((Y) value)).Ҭ();
      tag = (((Y) value)).getTag();
    } else {
      anchorLocation = (((rA) value)).ă();
      tag = (((rA) value)).ą();
    }
    extension.setLocation(new PointD(anchorLocation));
    // Tags are skipped when the DISABLE_USER_TAGS property, masked with BEND, equals BEND, that
    // is, when it includes the bend flag.
    if (!GraphItemTypes.BEND.equals(context.getSerializationProperty(SerializationProperties.DISABLE_USER_TAGS).and(GraphItemTypes.BEND))) {
      // NotSetObject.INSTANCE and a null tag both leave the extension's NotSet default in place;
      // only NotSetObject.NULL becomes an explicit null tag.
      if (tag != NotSetObject.INSTANCE) {
        if (tag != null) {
          if (tag == NotSetObject.NULL) {
            extension.setTag(null);
          } else {
            extension.setTag(tag);
          }
        }
      }
    }
    return extension;
  }
}
