package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.graph.portlocationmodels.D_2;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.styles.IPortStyle;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The obfuscated form of {@link FoldingPortState}: the state of a port of a collapsed item, as the
 * obfuscated code refers to it. Every {@link FoldingPortState} is one.
 */
public interface I extends nA {
  /**
   * Sets the style of the port.
   */
  void setStyle(@Nonnull IPortStyle value);

  /**
   * Sets the location parameter of the port.
   */
  void setLocationParameter(@Nonnull IPortLocationModelParameter value);

  /**
   * Sets the tag of the port.
   */
  void setTag(@Nullable Object value);

  /**
   * Returns a port that shows this state.
   */
  @Nonnull
  IPort asPort();

  /**
   * Sets the style of the port; the style is the obfuscated form of a port style.
   */
  default void ă(@Nonnull com.syvoto.yfiles.graph.styles.O style) {
    // The cast needs an argument that is also an IPortStyle; any other one throws
    // ClassCastException before the style is set.
    setStyle((IPortStyle) style);
  }

  /**
   * Sets the location parameter of the port; the parameter is the obfuscated form of a port location
   * parameter.
   */
  default void Ă(@Nonnull D_2 locationParameter) {
    // The cast needs an argument that is also an IPortLocationModelParameter; any other one throws
    // ClassCastException, and the parameter stays unchanged.
    setLocationParameter((IPortLocationModelParameter) locationParameter);
  }

  /**
   * Sets the tag of the port.
   */
  default void Ą(@Nullable Object tag) {
    setTag(tag);
  }

  /**
   * Returns a port that shows this state.
   */
  @Nonnull
  default IPort Ę() {
    // Only forwards, so an implementation needs to override asPort alone.
    return asPort();
  }
}
