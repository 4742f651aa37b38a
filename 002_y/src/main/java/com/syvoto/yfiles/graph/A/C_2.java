package com.syvoto.yfiles.graph.A;

import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILabelDefaults;
import com.syvoto.yfiles.graph.IPortDefaults;
import com.syvoto.yfiles.graph.QA;
import com.syvoto.yfiles.graph.styles.INodeStyle;

import java.util.function.Supplier;

import javax.annotation.Nonnull;

/**
 * Node defaults that are read from other defaults each time they are used, so that later changes of
 * those defaults (or of the graph they come from) still apply to the nodes a builder creates.
 */
class C_2 implements QA {
  /**
   * Keeps the supplier, not its result, so every getter reads the defaults that are current at
   * call time.
   */
  @Nonnull
  private final Supplier<QA> defaultsSupplier;

  /**
   * Creates the delegate.
   * @param defaultsSupplier Gives the defaults to read from on every use.
   */
  C_2(@Nonnull Supplier<QA> defaultsSupplier) {
    this.defaultsSupplier = defaultsSupplier;
  }

  @Nonnull
  private QA getDefaults() {
    // Called on every access; if the supplier returns null, every getter throws a
    // NullPointerException.
    return defaultsSupplier.get();
  }

  @Override
  @Nonnull
  public final INodeStyle getStyleInstance() {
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

  @Override
  @Nonnull
  public final SizeD getSize() {
    return getDefaults().getSize();
  }
}
