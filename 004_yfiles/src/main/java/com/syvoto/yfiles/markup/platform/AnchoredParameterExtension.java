package com.syvoto.yfiles.markup.platform;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.portlocationmodels.AnchoredPortLocationModel;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;

/**
 * Serialization support for the parameters of {@link AnchoredPortLocationModel} that anchor a port
 * at a fixed absolute location.
 */
@Deprecated
@GraphML(name = "AnchoredParameter")
public class AnchoredParameterExtension extends MarkupExtension {

  /**
   * The no-argument constructor anchors at the origin until Location is set.
   */
  private PointD location = PointD.ORIGIN;

  /**
   * Creates an instance anchored at the origin.
   */
  public AnchoredParameterExtension() {
  }

  /**
   * Creates an instance anchored at the given absolute location.
   */
  public AnchoredParameterExtension(PointD location) {
    this.location = location;
  }

  /**
   * Gets the absolute location of the port.
   */
  @GraphML(name = "Location")
  public final PointD getLocation() {
    return location;
  }

  /**
   * Sets the absolute location of the port.
   */
  @GraphML(name = "Location")
  public final void setLocation(PointD location) {
    this.location = location;
  }

  @Override
  public Object provideValue(ILookup serviceProvider) {
    // The parameter is built from the location held at the time of the call.
    return AnchoredPortLocationModel.INSTANCE.createParameter(location);
  }
}
