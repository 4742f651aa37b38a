package com.syvoto.yfiles.graph.A;

import com.syvoto.yfiles.graph.ILabelDefaults;
import com.syvoto.yfiles.graph.IPortDefaults;
import com.syvoto.yfiles.graph.s;
import com.syvoto.yfiles.graph.styles.IEdgeStyle;

import java.util.function.Supplier;

import javax.annotation.Nonnull;

/**
 * Edge defaults that are read from other defaults each time they are used, so that later changes of
 * those defaults still apply to the edges a builder creates.
 */
class R implements s {
  @Nonnull
  private final Supplier<s> defaultsSupplier;

  /**
   * Creates the delegate.
   * @param defaultsSupplier Gives the defaults to read from on every use.
   */
  R(@Nonnull Supplier<s> defaultsSupplier) {
    this.defaultsSupplier = defaultsSupplier;
  }

  @Nonnull
  private s getDefaults() {
    return defaultsSupplier.get();
  }

  @Override
  @Nonnull
  public final IEdgeStyle getStyleInstance() {
    return getDefaults().getStyleInstance();
  }

  @Override
  @Nonnull
  public final IPortDefaults getPortDefaults() {
    return getDefaults().getPortDefaults();
  }

  @Override
  @Nonnull
  public final ILabelDefaults getLabelDefaults() {
    return getDefaults().getLabelDefaults();
  }
}
