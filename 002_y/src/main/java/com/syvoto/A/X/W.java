package com.syvoto.A.X;

import org.jetbrains.annotations.NotNull;

/**
 * A reference to a node by id, with the receiver that gets the node once it is resolved.
 */
public interface W {
  /**
   * Returns the id of the referenced node.
   */
  @NotNull
  String Ă();

  /**
   * Returns the receiver of the referenced node.
   */
  @NotNull
  R.A_2<X> ă();
}
