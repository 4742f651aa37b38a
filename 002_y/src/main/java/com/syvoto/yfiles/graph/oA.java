package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.graph.portlocationmodels.D_2;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.styles.IPortStyle;

import javax.annotation.Nonnull;

/**
 * The defaults of new ports as the obfuscated code names them; {@link IPortDefaults} extends it, so
 * every port defaults object is one.
 */
public interface oA {
  /**
   * Gets the style of new ports.
   */
  @Nonnull
  IPortStyle getStyle();

  /**
   * Gets the style to use for a new port at the given owner.
   */
  @Nonnull
  IPortStyle getStyleInstance(@Nonnull IPortOwner owner);

  /**
   * Gets the location parameter of new ports.
   */
  @Nonnull
  IPortLocationModelParameter getLocationParameter();

  /**
   * Gets the location parameter to use for a new port at the given owner.
   */
  @Nonnull
  IPortLocationModelParameter getLocationParameterInstance(@Nonnull IPortOwner owner);

  /**
   * Gets the location parameter to use for a new port at the given owner; an owner that is no
   * {@link IPortOwner} gets the shared parameter.
   */
  @Nonnull
  default D_2 ā(@Nonnull Q owner) {
    // Only an owner that is an IPortOwner gets a per-owner parameter; any other Q falls back to
    // the shared getLocationParameter().
    return owner instanceof IPortOwner ? getLocationParameterInstance((IPortOwner) owner) : getLocationParameter();
  }

  /**
   * Gets the style to use for a new port at the given owner; an owner that is no
   * {@link IPortOwner} gets the shared style.
   */
  @Nonnull
  default IPortStyle Ă(@Nonnull Q owner) {
    // Same rule as for the location parameter: a Q that is no IPortOwner gets the shared
    // getStyle() rather than a per-owner instance.
    return owner instanceof IPortOwner ? getStyleInstance((IPortOwner) owner) : getStyle();
  }
}
