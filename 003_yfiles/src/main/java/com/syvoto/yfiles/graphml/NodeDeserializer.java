/*
 * Static helper that forwards the deserialization of an XML node to the given parse context.
 */
package com.syvoto.yfiles.graphml;

import javax.annotation.Nonnull;

import org.w3c.dom.Node;

final class NodeDeserializer {
  /**
   * Private constructor keeps this holder of a static method from being instantiated.
   */
  private NodeDeserializer() {
  }

  public static final <T> T deserialize(Class<T> classType, @Nonnull IParseContext context, @Nonnull Node node) {

    return context.deserialize(classType, context, node);
  }
}
