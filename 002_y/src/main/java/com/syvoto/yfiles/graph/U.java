/*
 * Creates d instances that all target IEdge.class and all receive the registry given at
 * construction. Each fixed-type method sets an interface type and two flags, which the
 * three-argument generic ā names canPerformInputBehaviors and canProvideQueryContextResults; the
 * shorter generic overloads fill in defaults before delegating to it. Every call builds a new d
 * and nothing is cached. ā(mA) registers a value for IEdge at the same registry.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.view.input.IMarqueeTestable;
import com.syvoto.yfiles.view.input.ZD;
import com.syvoto.yfiles.view.input.uD;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A factory for {@code d} instances for {@code IEdge} that share the given registry.
 */
public final class U {
  /**
   * Shared by reference with every d this factory creates; the annotation allows null, and the
   * value is passed on unchanged.
   */
  @Nullable
  private final aA registry;

  public U(@Nullable aA registry) {
    this.registry = registry;
  }

  @Nonnull
  public final d<IEdge, com.syvoto.yfiles.view.input.v> đ() {
    // The flags are read by position as canPerformInputBehaviors, then
    // canProvideQueryContextResults. Here they are false and true, the same pair as ē, Ċ, ĉ and ċ.
    return new d<>(IEdge.class, com.syvoto.yfiles.view.input.v.class, registry, false, true);
  }

  @Nonnull
  public final d<IEdge, com.syvoto.yfiles.view.input.u> ć() {
    // True and false is the most common pair here, and also the one the one-argument generic
    // overload uses.
    return new d<>(IEdge.class, com.syvoto.yfiles.view.input.u.class, registry, true, false);
  }

  @Nonnull
  public final d<IEdge, com.syvoto.yfiles.view.input.gA> Ć() {
    return new d<>(IEdge.class, com.syvoto.yfiles.view.input.gA.class, registry, true, false);
  }

  @Nonnull
  public final d<IEdge, ZD> Ă() {
    // Both flags are true; Ď, Č and č use the same pair.
    return new d<>(IEdge.class, ZD.class, registry, true, true);
  }

  @Nonnull
  public final d<IEdge, uD> Ĕ() {
    return new d<>(IEdge.class, uD.class, registry, true, false);
  }

  @Nonnull
  public final d<IEdge, com.syvoto.yfiles.view.input.iB> Đ() {
    return new d<>(IEdge.class, com.syvoto.yfiles.view.input.iB.class, registry, true, false);
  }

  @Nonnull
  public final d<IEdge, com.syvoto.yfiles.view.input.HA> ą() {
    return new d<>(IEdge.class, com.syvoto.yfiles.view.input.HA.class, registry, true, false);
  }

  @Nonnull
  public final d<IEdge, com.syvoto.yfiles.view.input.XA> ē() {
    return new d<>(IEdge.class, com.syvoto.yfiles.view.input.XA.class, registry, false, true);
  }

  @Nonnull
  public final d<IEdge, com.syvoto.yfiles.view.input.ZB> ă() {
    return new d<>(IEdge.class, com.syvoto.yfiles.view.input.ZB.class, registry, true, false);
  }

  @Nonnull
  public final d<IEdge, com.syvoto.yfiles.view.input.NB> Ċ() {
    return new d<>(IEdge.class, com.syvoto.yfiles.view.input.NB.class, registry, false, true);
  }

  @Nonnull
  public final d<IEdge, HC> ā() {
    // These are the same flags ā(type) gives, so this equals ā(HC.class).
    return new d<>(IEdge.class, HC.class, registry, true, false);
  }

  @Nonnull
  public final d<IEdge, IMarqueeTestable> ĉ() {
    return new d<>(IEdge.class, IMarqueeTestable.class, registry, false, true);
  }

  @Nonnull
  public final d<IEdge, com.syvoto.yfiles.view.input.Y> ċ() {
    return new d<>(IEdge.class, com.syvoto.yfiles.view.input.Y.class, registry, false, true);
  }

  @Nonnull
  public final d<IEdge, JB> Ď() {
    return new d<>(IEdge.class, JB.class, registry, true, true);
  }

  @Nonnull
  public final d<IEdge, com.syvoto.yfiles.view.SA> Ē() {
    return new d<>(IEdge.class, com.syvoto.yfiles.view.SA.class, registry, true, false);
  }

  @Nonnull
  public final d<IEdge, com.syvoto.yfiles.view.rA> Ą() {
    return new d<>(IEdge.class, com.syvoto.yfiles.view.rA.class, registry, true, false);
  }

  @Nonnull
  public final d<IEdge, com.syvoto.yfiles.view.ZA> ď() {
    return new d<>(IEdge.class, com.syvoto.yfiles.view.ZA.class, registry, true, false);
  }

  @Nonnull
  public final d<IEdge, com.syvoto.yfiles.view.input.fB> Ĉ() {
    return new d<>(IEdge.class, com.syvoto.yfiles.view.input.fB.class, registry, true, false);
  }

  @Nonnull
  public final d<IEdge, com.syvoto.yfiles.view.WA> Č() {
    return new d<>(IEdge.class, com.syvoto.yfiles.view.WA.class, registry, true, true);
  }

  @Nonnull
  public final <TInterface> d<IEdge, TInterface> ā(Class<TInterface> type, boolean canPerformInputBehaviors) {
    // Fixes canProvideQueryContextResults to false.
    return ā(type, canPerformInputBehaviors, false);
  }

  @Nonnull
  public final <TInterface> d<IEdge, TInterface> ā(Class<TInterface> type) {
    // Defaults to true for input behaviors and false for query context results.
    return ā(type, true, false);
  }

  /**
   * Creates a new {@code d} instance for the given type and configuration.
   */
  @Nonnull
  public final <TInterface> d<IEdge, TInterface> ā(Class<TInterface> type, boolean canPerformInputBehaviors, boolean canProvideQueryContextResults) {
    // Every overload ends here, so two calls with the same arguments still give two distinct
    // instances that share one registry.
    return new d<>(IEdge.class, type, registry, canPerformInputBehaviors, canProvideQueryContextResults);
  }

  /**
   * Registers the given value for {@code IEdge} at this factory's registry.
   */
  public final void ā(@Nonnull mA value) {
    // The value is keyed by IEdge.class, the same type every d from this factory is built for, in
    // the registry they share.
    this.registry.Ă(IEdge.class, value);
  }

  @Nonnull
  public d<IEdge, com.syvoto.yfiles.view.input.lA> č() {
    return new d<>(IEdge.class, com.syvoto.yfiles.view.input.lA.class, this.registry, true, true);
  }
}
