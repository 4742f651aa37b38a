package com.syvoto.yfiles.graph.portlocationmodels;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortOwner;
import com.syvoto.yfiles.graph.jB;

import javax.annotation.Nonnull;

/**
 * Computes the location of a port, from an {@link IPortLocationModelParameter} of this model.
 */
public interface IPortLocationModel extends ILookup {

  /**
   * Computes the location of the port for the given parameter, in world coordinates.
   */
  @Nonnull
  PointD getLocation(@Nonnull IPort port, @Nonnull IPortLocationModelParameter parameter);

  /**
   * Creates a parameter of this model that places a port of <code>owner</code> at the given location
   * as well as the model allows.
   */
  @Nonnull
  IPortLocationModelParameter createParameter(@Nonnull IPortOwner owner, @Nonnull PointD location);

  /**
   * Gets a lookup for the given port and parameter, to query further features of the placement.
   */
  @Nonnull
  ILookup getContext(@Nonnull IPort port, @Nonnull IPortLocationModelParameter parameter);

  /**
   * Same as {@link #getLocation(IPort, IPortLocationModelParameter)}, for the obfuscated port and
   * parameter types; both must be the ports and parameters of this model.
   */
  @Nonnull
  default PointD ć(@Nonnull jB port, @Nonnull D_2 parameter) {
    // Both casts throw ClassCastException unless the arguments also implement IPort and
    // IPortLocationModelParameter.
    return getLocation((IPort) port, (IPortLocationModelParameter) parameter);
  }

  /**
   * Same as {@link #createParameter(IPortOwner, PointD)}.
   */
  @Nonnull
  default D_2 ă(@Nonnull IPortOwner owner, @Nonnull PointD location) {
    // No cast is needed: IPortLocationModelParameter extends D_2.
    return createParameter(owner, location);
  }

  /**
   * Same as {@link #createParameter(IPortOwner, PointD)} for an owner given in its obfuscated form,
   * which is an {@link IPortOwner}.
   */
  @Nonnull
  default D_2 ă(@Nonnull com.syvoto.yfiles.graph.Q owner, @Nonnull PointD location) {
    // The cast throws ClassCastException unless the owner also implements IPortOwner.
    return createParameter((IPortOwner) owner, location);
  }
}
