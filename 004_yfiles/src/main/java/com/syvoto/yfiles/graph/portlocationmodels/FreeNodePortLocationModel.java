package com.syvoto.yfiles.graph.portlocationmodels;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortOwner;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.IMarkupExtensionConverter;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.markup.common.FreeNodePortLocationModelParameterExtension;
import com.syvoto.yfiles.utils.Obfuscation;

import javax.annotation.Nonnull;

/**
 * An {@link IPortLocationModel} that places ports of nodes relative to the node layout: at a ratio
 * of the layout's size, measured from its top left corner, plus an absolute offset. A ratio of
 * (0.5, 0.5) is the center; the port follows the node when it is moved or resized.
 */
@Obfuscation(
    stripAfterObfuscation = false,
    exclude = true,
    applyToMembers = false)
public final class FreeNodePortLocationModel implements IPortLocationModel {
  /**
   * The shared instance.
   */
  @GraphML(name = "Instance")
  @Obfuscation(
      stripAfterObfuscation = false,
      exclude = true)
  public static final FreeNodePortLocationModel INSTANCE = new FreeNodePortLocationModel();

  /**
   * A plain static flag of the obfuscated code that some callers read; false keeps their normal
   * path.
   */
  public static boolean controlFlag;

  /**
   * A parameter that places the port at the center of the node.
   */
  @Obfuscation(
      stripAfterObfuscation = false,
      exclude = true)
  public static final IPortLocationModelParameter NODE_CENTER_ANCHORED = INSTANCE.createParameter(new PointD(0.5, 0.5), PointD.ORIGIN);

  /**
   * Returns null: the model offers no further features.
   */
  @Override
  public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
    return null;
  }

  /**
   * Computes the location from the owner's layout: top left corner plus ratio times size plus
   * offset. For a 100x40 node at (0,0), ratio (0.25, 0.5) and offset (0, 0) give (25, 20).
   */
  @Override
  @Nonnull
  public PointD getLocation(@Nonnull IPort port, @Nonnull IPortLocationModelParameter parameter) {
    // The cast throws ClassCastException for a parameter of another model, so only parameters
    // created by this model may be passed.
    NodeParameter p = (NodeParameter) parameter;
    IPortOwner owner = port.getOwner();
    if (!(owner instanceof INode)) {
      // Without a node there is no layout to measure from; the offset stands alone.
      return p.offset;
    }
    // The ratio scales with the node size while the offset stays absolute, so a resize moves the
    // port proportionally but keeps the offset unchanged.
    IRectangle layout = ((INode) owner).getLayout();
    return new PointD(layout.getX() + p.ratio.getX() * layout.getWidth() + p.offset.getX(),
        layout.getY() + p.ratio.getY() * layout.getHeight() + p.offset.getY());
  }

  /**
   * Creates the parameter that places a port of <code>owner</code> at the given location: the ratio
   * of the location within the node layout, without an offset. For a node with an empty layout, the
   * ratio is the center and the location is kept as offset from it.
   */
  @Override
  @Nonnull
  public IPortLocationModelParameter createParameter(@Nonnull IPortOwner owner, @Nonnull PointD location) {
    if (owner instanceof INode) {
      IRectangle layout = ((INode) owner).getLayout();
      double width = layout.getWidth();
      double height = layout.getHeight();
      // Both sides must be positive; dividing by a zero width or height would give infinite or NaN
      // ratios.
      if (width > 0 && height > 0) {
        // For a node at (10, 20) of size 100x40 and location (35, 40), this gives the ratio
        // ((35-10)/100, (40-20)/40) = (0.25, 0.5) and no offset.
        return createParameter(new PointD((location.getX() - layout.getX()) / width, (location.getY() - layout.getY()) / height), PointD.ORIGIN);
      }
      // A flat node gives no usable ratio, so the center ratio is used. getLocation then adds
      // center plus offset, which is the given location again.
      PointD center = new PointD(layout.getX() + width * 0.5, layout.getY() + height * 0.5);
      return createParameter(new PointD(0.5, 0.5), PointD.subtract(location, center));
    }
    // For a non-node owner, getLocation returns the offset alone, so the location itself becomes
    // the offset.
    return createParameter(new PointD(0.5, 0.5), location);
  }

  /**
   * Creates a parameter with the given ratio of the node size and the given absolute offset.
   */
  @Nonnull
  public IPortLocationModelParameter createParameter(@Nonnull PointD ratio, @Nonnull PointD offset) {
    // Each call creates a new parameter, including for equal ratio and offset.
    return new NodeParameter(this, ratio, offset);
  }

  /**
   * Returns an empty lookup: the placement offers no further features.
   */
  @Override
  @Nonnull
  public ILookup getContext(@Nonnull IPort port, @Nonnull IPortLocationModelParameter parameter) {
    return ILookup.EMPTY;
  }

  /**
   * The parameter of this model: a ratio and an offset. Parameters are immutable.
   */
  private static final class NodeParameter implements IPortLocationModelParameter, IMarkupExtensionConverter {
    private final FreeNodePortLocationModel model;
    private final PointD ratio;
    private final PointD offset;

    NodeParameter(FreeNodePortLocationModel model, PointD ratio, PointD offset) {
      this.model = model;
      this.ratio = ratio;
      this.offset = offset;
    }

    @Override
    public IPortLocationModel getModel() {
      return model;
    }

    /**
     * Ports of nodes only.
     */
    @Override
    public boolean supports(IPortOwner owner) {
      return owner instanceof INode;
    }

    @Override
    public NodeParameter clone() {
      // Parameters are immutable, so they can be shared.
      return this;
    }

    @Override
    public boolean canConvert(IWriteContext context, Object value) {
      // Accepts any value; convert ignores it and writes this parameter's own ratio and offset.
      return true;
    }

    @Override
    public MarkupExtension convert(IWriteContext context, Object value) {
      // Only ratio and offset are written, not the model instance.
      return new FreeNodePortLocationModelParameterExtension(ratio, offset);
    }
  }
}
