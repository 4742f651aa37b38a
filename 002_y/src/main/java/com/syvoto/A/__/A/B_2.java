package com.syvoto.A.__.A;

import com.syvoto.A.__.B.LocalViewSupport;

/**
 * The defaults of the local view settings.
 */
public final class B_2 {
  /**
   * The default update trigger of the local views: they follow the selection in the active editor
   * ({@link LocalViewSupport#MODE_NODES}).
   */
  public static final Byte Ĕ = Byte.valueOf(LocalViewSupport.MODE_NODES);

  /**
   * Holds constants only. The default is a boxed Byte so that reading with a Byte fallback accepts
   * it.
   */
  private B_2() {
  }
}
