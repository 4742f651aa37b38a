package com.syvoto.A.B.G.A;

import org.jetbrains.annotations.NotNull;

/**
 * Adds the value serializers of the JavaFX markup to serializer contexts.
 */
final class j {
  private j() {
  }

  /**
   * Adds the serializers of the JavaFX markup (fonts as attribute values) to the context.
   */
  static void Ă(@NotNull D_2 context) {
    // All serializers come from FxMarkupExtensions; this class only forwards the context.
    FxMarkupExtensions.registerTypeSerializers(context);
  }
}
