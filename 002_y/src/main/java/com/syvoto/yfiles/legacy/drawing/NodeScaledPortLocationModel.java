package com.syvoto.yfiles.legacy.drawing;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.portlocationmodels.FreeNodePortLocationModel;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;

import javax.annotation.Nonnull;

/**
 * The legacy port location model whose ports keep their place relative to the node when the node is
 * scaled: a location is given as an offset from the node's center in units of the node's size. The
 * parameters are those of {@link FreeNodePortLocationModel}.
 */
public final class NodeScaledPortLocationModel {
  /**
   * A shared instance of this model.
   */
  public static final NodeScaledPortLocationModel INSTANCE = new NodeScaledPortLocationModel();

  /**
   * The parameter of a port at the center of the node.
   */
  public static final IPortLocationModelParameter NODE_CENTER_ANCHORED = INSTANCE.ė(PointD.ORIGIN);

  /**
   * Private so INSTANCE is the only instance. INSTANCE is declared above NODE_CENTER_ANCHORED
   * because that field calls ė on it while the class is initialized.
   */
  private NodeScaledPortLocationModel() {
  }

  /**
   * Creates the parameter of a port at <code>offset</code> from the node's center, given as if the
   * node had unit size: (-0.5, -0.5) is the upper left corner, (0.5, 0.5) the lower right one.
   */
  @Nonnull
  public IPortLocationModelParameter ė(@Nonnull PointD offset) {
    // The free model counts ratios from the upper left corner, so 0.5 is added: the offset (0.5,
    // -0.5) becomes the ratio (1, 0), the upper right corner.
    return FreeNodePortLocationModel.INSTANCE.createParameter(new PointD(0.5 + offset.x, 0.5 + offset.y), PointD.ORIGIN);
  }
}
