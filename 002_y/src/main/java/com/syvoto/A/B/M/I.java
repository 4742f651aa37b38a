package com.syvoto.A.B.M;

import org.jetbrains.annotations.NotNull;

import y.J.LA;

/**
 * A palette entry for group nodes. Like a {@link D_2} it hands out the prototype realizer of the
 * group nodes it creates and the objects registered for it; its own type tells the palette that
 * the entry creates group nodes.
 */
public class I extends D_2 {
  public I(@NotNull LA prototype) {
    super(prototype);
  }
}
