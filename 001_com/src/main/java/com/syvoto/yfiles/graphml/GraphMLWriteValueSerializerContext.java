package com.syvoto.yfiles.graphml;

import javax.annotation.Nonnull;

/**
 * The {@link IValueSerializerContext} for converting values to strings while GraphML is written.
 */
public class GraphMLWriteValueSerializerContext extends ValueSerializerContextBase
{
  /**
   * Creates the context for the given write context.
   */
  public GraphMLWriteValueSerializerContext(@Nonnull IWriteContext context) {
    // All value serializer lookup comes from the base class. This type only ties it to a write
    // context.
    super(context);
  }
}
