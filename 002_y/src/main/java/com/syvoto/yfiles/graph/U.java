package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.view.input.JD;
import com.syvoto.yfiles.view.input.ZD;
import com.syvoto.yfiles.view.input.uD;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A factory for {@code d} instances for {@code EC} that share the given registry.
 */
public final class U {
  /**
   * The registry may be null; the lookup factories accept that, but registering a value
   * dereferences it.
   */
  @Nullable
  private final aA registry;

  public U(@Nullable aA registry) {
    this.registry = registry;
  }

  @Nonnull
  public final d<EC, com.syvoto.yfiles.view.input.v> đ() {
    // The two trailing booleans are, by the generic overload's parameter names, whether input
    // behaviors can be performed and whether query-context results can be provided.
    return new d<>(EC.class, com.syvoto.yfiles.view.input.v.class, registry, false, true);
  }

  @Nonnull
  public final d<EC, com.syvoto.yfiles.view.input.u> ć() {
    return new d<>(EC.class, com.syvoto.yfiles.view.input.u.class, registry, true, false);
  }

  @Nonnull
  public final d<EC, com.syvoto.yfiles.view.input.gA> Ć() {
    return new d<>(EC.class, com.syvoto.yfiles.view.input.gA.class, registry, true, false);
  }

  @Nonnull
  public final d<EC, ZD> Ă() {
    // Only this factory and the JB, WA and lA factories enable both flags.
    return new d<>(EC.class, ZD.class, registry, true, true);
  }

  @Nonnull
  public final d<EC, uD> Ĕ() {
    return new d<>(EC.class, uD.class, registry, true, false);
  }

  @Nonnull
  public final d<EC, com.syvoto.yfiles.view.input.iB> Đ() {
    return new d<>(EC.class, com.syvoto.yfiles.view.input.iB.class, registry, true, false);
  }

  @Nonnull
  public final d<EC, com.syvoto.yfiles.view.input.HA> ą() {
    return new d<>(EC.class, com.syvoto.yfiles.view.input.HA.class, registry, true, false);
  }

  @Nonnull
  public final d<EC, com.syvoto.yfiles.view.input.XA> ē() {
    return new d<>(EC.class, com.syvoto.yfiles.view.input.XA.class, registry, false, true);
  }

  @Nonnull
  public final d<EC, com.syvoto.yfiles.view.input.ZB> ă() {
    return new d<>(EC.class, com.syvoto.yfiles.view.input.ZB.class, registry, true, false);
  }

  @Nonnull
  public final d<EC, com.syvoto.yfiles.view.input.NB> Ċ() {
    return new d<>(EC.class, com.syvoto.yfiles.view.input.NB.class, registry, false, true);
  }

  @Nonnull
  public final d<EC, HC> ā() {
    return new d<>(EC.class, HC.class, registry, true, false);
  }

  @Nonnull
  public final d<EC, JD> ĉ() {
    return new d<>(EC.class, JD.class, registry, false, true);
  }

  @Nonnull
  public final d<EC, com.syvoto.yfiles.view.input.Y> ċ() {
    return new d<>(EC.class, com.syvoto.yfiles.view.input.Y.class, registry, false, true);
  }

  @Nonnull
  public final d<EC, JB> Ď() {
    return new d<>(EC.class, JB.class, registry, true, true);
  }

  @Nonnull
  public final d<EC, com.syvoto.yfiles.view.SA> Ē() {
    return new d<>(EC.class, com.syvoto.yfiles.view.SA.class, registry, true, false);
  }

  @Nonnull
  public final d<EC, com.syvoto.yfiles.view.rA> Ą() {
    return new d<>(EC.class, com.syvoto.yfiles.view.rA.class, registry, true, false);
  }

  @Nonnull
  public final d<EC, com.syvoto.yfiles.view.ZA> ď() {
    return new d<>(EC.class, com.syvoto.yfiles.view.ZA.class, registry, true, false);
  }

  @Nonnull
  public final d<EC, com.syvoto.yfiles.view.input.fB> Ĉ() {
    return new d<>(EC.class, com.syvoto.yfiles.view.input.fB.class, registry, true, false);
  }

  @Nonnull
  public final d<EC, com.syvoto.yfiles.view.WA> Č() {
    return new d<>(EC.class, com.syvoto.yfiles.view.WA.class, registry, true, true);
  }

  @Nonnull
  public final <TInterface> d<EC, TInterface> ā(Class<TInterface> type, boolean canPerformInputBehaviors) {
    // Overloads without the query flag default it to false; the single-argument form also defaults
    // the input flag to true.
    return ā(type, canPerformInputBehaviors, false);
  }

  @Nonnull
  public final <TInterface> d<EC, TInterface> ā(Class<TInterface> type) {
    return ā(type, true, false);
  }

  /**
   * Creates a new {@code d} instance for the given type and configuration.
   */
  @Nonnull
  public final <TInterface> d<EC, TInterface> ā(Class<TInterface> type, boolean canPerformInputBehaviors, boolean canProvideQueryContextResults) {
    return new d<>(EC.class, type, registry, canPerformInputBehaviors, canProvideQueryContextResults);
  }

  /**
   * Registers the given value for {@code EC} at this factory's registry.
   */
  public final void ā(@Nonnull mA value) {
    // A null registry makes this call throw a NullPointerException.
    this.registry.Ă(EC.class, value);
  }

  @Nonnull
  public d<EC, com.syvoto.yfiles.view.input.lA> č() {
    return new d<>(EC.class, com.syvoto.yfiles.view.input.lA.class, this.registry, true, true);
  }
}
