package com.syvoto.yfiles.view;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * The obfuscated access to the {@link DefaultResources}.
 */
@com.syvoto.yfiles.utils.Internal
@SuppressWarnings("deprecation")
public final class x {
  private x() {
  }

  /**
   * Gets the default templates and values by their keys; the same as
   * {@link DefaultResources#templates()}.
   */
  @Nonnull
  public static Map<Object, Object> Ă() {
    // The deprecation warning of this call is suppressed for the whole class.
    return DefaultResources.templates();
  }
}
