package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.graph.portlocationmodels.D_2;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.styles.IPortStyle;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The obfuscated form of {@link SimplePort}: a port that belongs to no graph.
 */
public class SA extends SimplePort {
  /**
   * Creates a port of the given owner at the location the parameter gives.
   */
  public SA(@Nonnull Q owner, @Nonnull D_2 locationParameter) {
    // The owner must also be an IPortOwner and the parameter an IPortLocationModelParameter;
    // otherwise the cast throws ClassCastException.
    super((IPortOwner) owner, (IPortLocationModelParameter) locationParameter);
  }

  /**
   * Sets the style.
   */
  public final void Ă(@Nullable IPortStyle style) {
    setStyle(style);
  }

  /**
   * Sets the parameter that gives the location of the port.
   */
  public final void Ą(@Nonnull D_2 locationParameter) {
    // Same cast as in the constructor.
    setLocationParameter((IPortLocationModelParameter) locationParameter);
  }
}
