package com.syvoto.yfiles.graphml;

import javax.annotation.Nullable;

/**
 * A value serializer context that also tells the object whose member value is being converted,
 * e.g. the markup extension that owns the property.
 */
public interface IValueSerializerOwnerContext extends IValueSerializerContext
{
  /**
   * Gets the object that owns the value being converted, or null.
   */
  @Nullable
  Object getOwner();
}
