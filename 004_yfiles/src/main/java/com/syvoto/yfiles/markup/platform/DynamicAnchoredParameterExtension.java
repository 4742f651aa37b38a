package com.syvoto.yfiles.markup.platform;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.portlocationmodels.AnchoredPortLocationModel;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;

/**
 * Serialization support for the parameters of {@link AnchoredPortLocationModel} that anchor a port
 * at a live {@link IPoint}, so the port follows the point when it moves.
 */
@Deprecated
@GraphML(name = "DynamicAnchoredParameter")
public class DynamicAnchoredParameterExtension extends MarkupExtension {

  /**
   * Null until set through the constructor or the setter; provideValue passes it on as it stands.
   */
  private IPoint location;

  /**
   * Creates an instance without a point; one must be set before the value is provided.
   */
  public DynamicAnchoredParameterExtension() {
  }

  /**
   * Creates an instance anchored at the given point.
   */
  public DynamicAnchoredParameterExtension(IPoint location) {
    this.location = location;
  }

  /**
   * Gets the point the port is anchored at.
   */
  @GraphML(name = "Location")
  public final IPoint getLocation() {
    return location;
  }

  /**
   * Sets the point the port is anchored at.
   */
  @GraphML(name = "Location")
  public final void setLocation(IPoint location) {
    this.location = location;
  }

  @Override
  public Object provideValue(ILookup serviceProvider) {
    // Always uses the shared model instance, so every parameter read this way belongs to the same
    // model and is anchored to the point object itself.
    return AnchoredPortLocationModel.INSTANCE.createDynamicParameter(location);
  }
}
