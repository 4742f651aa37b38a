package com.syvoto.A.B.G.A;

import com.syvoto.yfiles.graphml.OA;

import org.jetbrains.annotations.NotNull;

/**
 * The serializer context of the {@link ExtensionRegistry}: the inherited context with the
 * serializers that {@link j} adds.
 */
final class D_2 extends XmlTypeRegistry {
  /**
   * This adds no behavior to XmlTypeRegistry; its serializers come from registered factories.
   */
  D_2(@NotNull OA context) {
    super(context);
  }
}
