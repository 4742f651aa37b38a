package com.syvoto.yfiles.graphml;

import javax.annotation.Nonnull;

/**
 * The {@link IValueSerializerContext} for converting strings to values while GraphML is read.
 */
public class GraphMLParseValueSerializerContext extends ValueSerializerContextBase
{
  /**
   * Creates the context for the given parse context.
   */
  public GraphMLParseValueSerializerContext(@Nonnull IParseContext context) {
    // All value serializer lookup comes from the base class. This type only ties it to a parse
    // context.
    super(context);
  }
}
