package com.syvoto.A.B.G.A;

import org.jetbrains.annotations.NotNull;

/**
 * Adds the GraphML support of this package to a serialization setup.
 */
final class U {
  private U() {
  }

  /**
   * Registers the realizer configurations of the node styles, so nodes with these styles can be
   * painted, read and written, and the serializer of general paths for reading and writing.
   */
  static void ā(@NotNull y.H.B.D.l setup) {
    NodeStyleSupport.register();
    final GeneralPathSerializer paths = new GeneralPathSerializer();
    // The casts choose between the two overloads of ā, so the same serializer is added once under
    // each interface it implements.
    setup.ā((y.H.B.A.T) paths);
    setup.ā((y.H.B.B.P) paths);
  }
}
