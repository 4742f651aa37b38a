/*
 * Keeps a folding port state's style and location parameter in fields of its own. The final
 * getters return them, and the package-private setters replace them, so only code in this package
 * can change a stored state.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.styles.IPortStyle;

import javax.annotation.Nonnull;

/**
 * A {@link FoldingPortState} that keeps its own style and location parameter: the base of
 * {@link EdgeOwnerState} and {@link FolderPortState}.
 */
abstract class StoredPortState extends FoldingPortState {
  private IPortStyle style;
  private IPortLocationModelParameter locationParameter;

  StoredPortState(IPortStyle style, IPortLocationModelParameter locationParameter) {
    this.style = style;
    this.locationParameter = locationParameter;
  }

  @Nonnull
  @Override
  public final IPortStyle getStyle() {
    return style;
  }

  /**
   * Package-private, so it sits outside the public port-state interface; getStyle returns the last
   * value set here or by the constructor.
   */
  final void setStyleInternal(IPortStyle style) {
    this.style = style;
  }

  @Nonnull
  @Override
  public final IPortLocationModelParameter getLocationParameter() {
    return locationParameter;
  }

  /**
   * The next getLocationParameter call returns this instance as it is passed in.
   */
  final void setLocationParameterInternal(IPortLocationModelParameter locationParameter) {
    this.locationParameter = locationParameter;
  }
}
