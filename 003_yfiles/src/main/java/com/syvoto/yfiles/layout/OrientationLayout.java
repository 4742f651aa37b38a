/*
 * Runs a core layout in a rotated or mirrored coordinate frame, so that a core that lays out top
 * to bottom yields a drawing in the configured orientation. applyLayout maps node centers, edge
 * points and label geometry into that frame, and swaps node sizes for horizontal orientations. It
 * then runs the core if one is set and applies the inverse map. Port constraints, node halos,
 * group insets and minimum node sizes are not copied; wrapper providers convert each value on
 * lookup and are replaced by the stored originals afterward. The label descriptor maps and the
 * saved port providers are per-run state that lives only between the prepare and complete steps,
 * so an instance holds state for a single run at a time.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.DataProviders;
import com.syvoto.yfiles.algorithms.GraphDpKey;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.SimpleMap;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YInsets;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.utils.Internal;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An adapter layout stage that transforms the graph such that the main layout direction is left to right or right to left
 * if the main layout proceeds from top to bottom or vice versa.
 */
public class OrientationLayout extends AbstractLayoutStage {

  /**
   * The orientation to transform the graph to.
   */
  private byte orientationCode; //LayoutOrientation

  /**
   * The mirror mode the orientation layout performs.
   */
  private int mirrorFlags = MirrorModes.BOTTOM_TO_TOP.value();

  /**
   * Whether edge labels are transformed as well.
   */
  private boolean edgeLabelConsiderationEnabled = true;

  /**
   * Stores the preferred placement descriptors for edge labels.
   * key: edge labels, value: original preferred placement descriptors.
   */
  private SimpleMap labelDescriptors = null;

  /**
   * Maps original preferred placement descriptors to their mirrored copies.
   */
  private IDataMap mirroredPlacementDescriptors = null;

  /**
   *Instantiates the stage with null as core layout.
   */
  public OrientationLayout() {
    // Leaves orientationCode at the Java default of zero, which getOrientation decodes through
    // LayoutOrientation.fromOrdinal; mirrorFlags starts with only the bottom-to-top bit set.
    super((ILayoutAlgorithm) null);
  }

  /**
   *Instantiates the stage with a core layout and sets orientation to {@link LayoutOrientation#TOP_TO_BOTTOM}.
   * @param core The core layout algorithm.
   * May be {@code null}.
   */
  public OrientationLayout(@Nullable ILayoutAlgorithm core) {
    // Delegates to the no-argument constructor first, then attaches the core and sets the
    // orientation explicitly to top to bottom.
    this();
    setCoreLayout(core);
    setOrientation(LayoutOrientation.TOP_TO_BOTTOM);
  }

  /**
   *Instantiates the stage with null as core layout and sets orientation to {@code orientation}.
   * @param orientation The orientation to transform the graph to.
   */
  public OrientationLayout(@Nonnull LayoutOrientation orientation) {
    // No core is set here, so until setCoreLayout is called applyLayout only transforms the graph
    // and back.
    super((ILayoutAlgorithm) null);
    setOrientation(orientation);
  }

  /**
   * Returns the orientation to transform the graph to.
   * @return the orientation to transform the graph to.
   */
  @Nonnull
  public LayoutOrientation getOrientation() {
    // orientationCode stores the enum value as a byte; fromOrdinal turns it back into the enum.
    return LayoutOrientation.fromOrdinal(orientationCode);
  }

  /**
   *Sets the orientation to transform the graph to.
   * @param orientation The orientation to transform the graph to.
   */
  public void setOrientation(@Nonnull LayoutOrientation orientation) {
    // Only the four listed orientations are stored; any other value throws before orientationCode
    // changes, so the stage keeps its previous orientation.
    switch (orientation){
      case TOP_TO_BOTTOM:
      case BOTTOM_TO_TOP:
      case LEFT_TO_RIGHT:
      case RIGHT_TO_LEFT:
        orientationCode = (byte) orientation.value();
        break;
      default:
        throw new IllegalArgumentException("Unknown orientation: " + (byte) orientation.value());
    }
  }

  /**
   * The {@link MirrorModes} this stage applies before the core layout process.
   */
  @Nonnull
  public MirrorModes getMirrorMode() {
    return MirrorModes.fromOrdinal(mirrorFlags);
  }

  /**
   * Sets the {@link MirrorModes} this stage applies before the core layout process.
   */
  public void setMirrorMode(@Nonnull MirrorModes mirrorMode) {
    // NONE is taken as is; any other mode is accepted if at least one of its bits lies in
    // VALID_MIRROR_MASK, otherwise an IllegalArgumentException is thrown and mirrorFlags keeps its
    // old value.
    if (mirrorMode.value() != MirrorModes.NONE.value()) {
      if ((VALID_MIRROR_MASK & mirrorMode.value()) != 0) {
        this.mirrorFlags = mirrorMode.value();
      } else {
        throw new IllegalArgumentException();
      }
    } else {
      this.mirrorFlags = mirrorMode.value();
    }
  }

  /**
   * Returns whether the orientation currently set is horizontal, i.e.
   * either {@link LayoutOrientation#LEFT_TO_RIGHT} or
   * {@link LayoutOrientation#RIGHT_TO_LEFT}.
   * @see #getOrientation()
   */
  public boolean isHorizontalOrientation() {
    // Horizontal orientations are the ones for which prepareNodes and completeNodes swap node
    // width and height and createOrientedNodeSize swaps dimensions.
    return orientationCode == (byte) LayoutOrientation.LEFT_TO_RIGHT.value() || orientationCode == (byte) LayoutOrientation.RIGHT_TO_LEFT.value();
  }

  /**
   * Returns whether edge labels are transformed as well.
   */
  public boolean isEdgeLabelConsiderationEnabled() {
    return edgeLabelConsiderationEnabled;
  }

  /**
   * Sets whether edge labels are transformed as well.
   */
  public void setEdgeLabelConsiderationEnabled(boolean enable) {
    this.edgeLabelConsiderationEnabled = enable;
  }

  /**
   * Applies the orientation layout algorithm to the graph.
   */
  @Override
  public void applyLayout(@Nonnull LayoutGraph graph) {
    //register this stage as partition orientation
    IDataProvider oldOrientation = graph.getDataProvider(PARTITION_ORIENTATION_DPKEY);
    // Binds the key to this stage for the whole run, including the core layout; the previous
    // provider is kept in oldOrientation and put back at the end.
    graph.addDataProvider(PARTITION_ORIENTATION_DPKEY, DataProviders.createConstantDataProvider(this));

    // The partition grid, if any, is told about the change before any geometry is transformed, and
    // finalized only after completeOrientationChange has run.
    PartitionGrid partitionGrid = PartitionGrid.getPartitionGrid(graph);
    if(partitionGrid != null){
      partitionGrid.prepareOrientationChange(this);
    }

    // Fresh maps for each run: transformEdgeLabel records replaced placement descriptors here
    // during prepare and reads them during complete, so both must exist before
    // prepareOrientationChange and are dropped after completion.
    labelDescriptors = new SimpleMap();
    this.mirroredPlacementDescriptors = Maps.createHashedDataMap();

    prepareOrientationChange(graph);
    // Without a core, prepare and complete still run; completeTransform inverts prepareTransform
    // and sizes are swapped twice, so the geometry ends where it started.
    if (getCoreLayout() != null) {
      applyLayoutCore(graph);
    }
    completeOrientationChange(graph);

    this.labelDescriptors = null;
    this.mirroredPlacementDescriptors = null;
    if(partitionGrid != null) {
      partitionGrid.finalizeOrientationChange(this);
    }

    //restore the previous partition orientation
    if(oldOrientation != null) {
      graph.addDataProvider(PARTITION_ORIENTATION_DPKEY, oldOrientation);
    } else {
      // Removing the binding leaves the graph without the key, as it was before the run.
      graph.removeDataProvider(PARTITION_ORIENTATION_DPKEY);
    }
  }

  /**
   * Returns true if the layout is mirrored with respect to the given orientation.
   * @param orientation the orientation for which the mirror status should be determined.
   */
  public boolean isOrientationMirrored(@Nonnull LayoutOrientation orientation) {
    // Tests only the bit for the given direction, so with the default flags only bottom to top
    // reports as mirrored; an orientation outside the four cases gives false.
    boolean mirrored;
    switch (orientation) {
      case TOP_TO_BOTTOM:
        mirrored = (mirrorFlags & MirrorModes.TOP_TO_BOTTOM.value()) != 0;
        break;
      case BOTTOM_TO_TOP:
        mirrored = (mirrorFlags & MirrorModes.BOTTOM_TO_TOP.value()) != 0;
        break;
      case LEFT_TO_RIGHT:
        mirrored = (mirrorFlags & MirrorModes.LEFT_TO_RIGHT.value()) != 0;
        break;
      case RIGHT_TO_LEFT:
        mirrored = (mirrorFlags & MirrorModes.RIGHT_TO_LEFT.value()) != 0;
        break;
      default:
        mirrored = false;
        break;
    }
    return mirrored;
  }

  /**
   * Prepares the orientation change.
   * In the default implementation the node and edge geometries, the port constraints,
   * the label geometries, the node halos, the group node insets and the minimum node sizes
   * will be transformed. This method is called before
   * the core layout is run, if there is any.
   * @param graph the graph to prepare.
   */
  protected void prepareOrientationChange(@Nonnull LayoutGraph graph) {
    //transform node boxes
    prepareNodes(graph);
    //transform edge bend points
    prepareEdges(graph);
    //transform the orientation of the port constraints
    wrapPortConstraints(graph);
    //transform the label geometries
    prepareLabels(graph);
    //transform the node halos
    wrapNodeHalos(graph);
    //transform the group node insets
    wrapGroupNodeInsets(graph);
    //transform the minimum node size
    wrapMinimumNodeSizes(graph);
  }

  /**
   * Replaces the minimum node size provider with a wrapper that swaps width and height per lookup
   * for horizontal orientations; nothing is installed when the graph has no such provider.
   */
  private void wrapMinimumNodeSizes(LayoutGraph graph) {
    IDataProvider orig = graph.getDataProvider(GroupingKeys.MINIMUM_NODE_SIZE_DPKEY);
    if(orig != null) {
      NodeSizeOrientationProvider provider = new NodeSizeOrientationProvider(this, orig);
      graph.addDataProvider(GroupingKeys.MINIMUM_NODE_SIZE_DPKEY, provider);
    }
  }

  /**
   * Reads the inner provider from the wrapper installed by wrapMinimumNodeSizes and binds it to
   * the key again, undoing the wrap.
   */
  private void unwrapMinimumNodeSizes(LayoutGraph graph) {
    IDataProvider dp = graph.getDataProvider(GroupingKeys.MINIMUM_NODE_SIZE_DPKEY);
    if(dp != null) {
      IDataProvider orig = ((NodeSizeOrientationProvider)dp).nodeSizeProvider;
      graph.removeDataProvider(GroupingKeys.MINIMUM_NODE_SIZE_DPKEY);
      graph.addDataProvider(GroupingKeys.MINIMUM_NODE_SIZE_DPKEY, orig);
    }
  }

  /**
   * The wrapper converts each halo at lookup time through createOrientedNodeHalo and keeps the
   * original provider inside it for unwrapNodeHalos.
   */
  private void wrapNodeHalos(LayoutGraph graph) {
    IDataProvider halos = graph.getDataProvider(NodeHalo.NODE_HALO_DPKEY);
    if(halos != null) {
      graph.addDataProvider(NodeHalo.NODE_HALO_DPKEY, new NodeHaloOrientationProvider(this, halos));
    }
  }

  private void unwrapNodeHalos(LayoutGraph graph) {
    IDataProvider dataProvider = graph.getDataProvider(NodeHalo.NODE_HALO_DPKEY);

    // The instanceof check restores only a provider this stage wrapped; any other provider under
    // the key is left in place.
    if(dataProvider instanceof NodeHaloOrientationProvider) {
      graph.removeDataProvider(NodeHalo.NODE_HALO_DPKEY);
      graph.addDataProvider(NodeHalo.NODE_HALO_DPKEY, ((NodeHaloOrientationProvider) dataProvider).haloProvider);
    }
  }

  private void wrapGroupNodeInsets(LayoutGraph graph) {
    IDataProvider insetsProvider = graph.getDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY);
    // Insets are wrapped only for grouped graphs that have an insets provider; otherwise the key
    // is left untouched.
    if(!GroupingSupport.isGrouped(graph) || insetsProvider == null) {
      return;
    }
    InsetsOrientationProvider provider = new InsetsOrientationProvider(this, insetsProvider);
    graph.addDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY, provider);
  }

  private void unwrapGroupNodeInsets(LayoutGraph graph) {
    IDataProvider provider = graph.getDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY);
    // Uses the same grouping guard as wrapGroupNodeInsets, and the instanceof check skips a
    // provider that was never wrapped.
    if(!GroupingSupport.isGrouped(graph)) {
      return;
    }
    if(provider instanceof InsetsOrientationProvider) {
      IDataProvider dp = ((InsetsOrientationProvider) provider).insetsProvider;
      graph.removeDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY);
      graph.addDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY, dp);
    }
  }

  /**
   * Reads the center before swapping width and height, then sets the transformed center, so the
   * new box is placed by its center. Example for left to right without mirroring: a 100 by 40 node
   * centered at (50, 10) becomes 40 by 100 centered at (-10, 50).
   */
  private void prepareNodes(LayoutGraph graph) {
    //transform node boxes
    INodeCursor i = graph.getNodeCursor();
    while (i.ok()) {

      YPoint pos = graph.getCenter(i.node());
      if (isHorizontalOrientation()) {
        INodeLayout layout = graph.getLayout(i.node());
        layout.setSize(layout.getHeight(), layout.getWidth());
      }
      pos = prepareTransform(pos);
      graph.setCenter(i.node(), pos);
      i.next();
    }
  }

  /**
   * Completes the orientation change.
   * Normally, this method involves transforming the
   * node and edge locations of the core layout according to the previously
   * set orientation and re-applying the port constraints.
   * @param graph the graph to complete.
   */
  protected void completeOrientationChange(@Nonnull LayoutGraph graph) {
    //transform all nodes back to normal orientation
    completeNodes(graph);
    // Edges, ports, labels and the wrapped providers are undone after the nodes, in the same order
    // prepareOrientationChange applied them.
    completeEdges(graph);
    unwrapPortConstraints(graph);
    completeLabels(graph);
    unwrapNodeHalos(graph);
    unwrapGroupNodeInsets(graph);
    unwrapMinimumNodeSizes(graph);
  }

  /**
   * Reverses prepareNodes: the same swap restores the size and completeTransform maps the center
   * back; continuing the example, 40 by 100 at (-10, 50) returns to 100 by 40 at (50, 10).
   */
  private void completeNodes(LayoutGraph graph) {
    //transform all nodes back to normal orientation
    INodeCursor nodes = graph.getNodeCursor();
    while (nodes.ok()) {
      YPoint pos = graph.getCenter(nodes.node());
      if (isHorizontalOrientation()) {
        INodeLayout layout = graph.getLayout(nodes.node());
        layout.setSize(layout.getHeight(), layout.getWidth());
      }
      pos = completeTransform(pos);
      graph.setCenter(nodes.node(), pos);
      nodes.next();
    }
  }

  /**
   * Applies completeTransform to the source point, the target point and every bend; each map is
   * linear, so it treats offsets and absolute coordinates alike.
   */
  private void completeEdges(LayoutGraph graph) {
    for (IEdgeCursor edges = graph.getEdgeCursor(); edges.ok(); edges.next()) {
      IEdgeLayout el = graph.getEdgeLayout(edges.edge());
      el.setSourcePoint(completeTransform(el.getSourcePoint()));
      el.setTargetPoint(completeTransform(el.getTargetPoint()));
      for (int i = 0; i < el.pointCount(); i++) {
        YPoint point = el.getPoint(i);
        point = completeTransform(point);
        el.setPoint(i, point.getX(), point.getY());
      }
    }
  }

  /**
   * Same traversal as completeEdges but with prepareTransform; setPoint replaces each bend in
   * place by index.
   */
  private void prepareEdges(LayoutGraph graph) {
    for (IEdgeCursor edges = graph.getEdgeCursor(); edges.ok(); edges.next()) {
      IEdgeLayout el = graph.getEdgeLayout(edges.edge());
      el.setSourcePoint(prepareTransform(el.getSourcePoint()));
      el.setTargetPoint(prepareTransform(el.getTargetPoint()));
      for (int i = 0; i < el.pointCount(); i++) {
        YPoint point = el.getPoint(i);
        point = prepareTransform(point);
        el.setPoint(i, point.getX(), point.getY());
      }
    }
  }

  /**
   * Transforms a parameter point.
   *
   * In the default implementation it calls {@link #prepareTransform(YPoint)} or
   * {@link #completeTransform(YPoint)}, depending on the given flag.
   */
  @Nonnull
  protected YPoint transform(@Nonnull YPoint p, boolean prepareTransform) {
    // Gives the label helpers one code path for both the prepare and the complete direction.
    if (prepareTransform) {
      return prepareTransform(p);
    }
    return completeTransform(p);
  }

  /**
   * Maps a point into the core's frame. When the orientation is mirrored the map is a reflection:
   * for left to right (3, 1) becomes (1, 3). Otherwise it is a rotation: left to right turns (3,
   * 1) into (-1, 3), bottom to top turns it into (-3, -1), and top to bottom returns the same
   * instance. The trailing return only covers orientations without a case.
   */
  @Nonnull
  protected YPoint prepareTransform(@Nonnull YPoint p) {
    if (isOrientationMirrored(LayoutOrientation.fromOrdinal(orientationCode))) {
    switch (LayoutOrientation.fromOrdinal(orientationCode)) {
      case TOP_TO_BOTTOM:
        return new YPoint(-p.x, p.y);
      case BOTTOM_TO_TOP:
        return new YPoint(p.x, -p.y);
      case LEFT_TO_RIGHT:
        return new YPoint(p.y, p.x);
      case RIGHT_TO_LEFT:
        return new YPoint(-p.y, -p.x);
    }
    } else {
      switch (LayoutOrientation.fromOrdinal(orientationCode)) {
        case TOP_TO_BOTTOM:
          return p;
        case BOTTOM_TO_TOP:
          return new YPoint(-p.x, -p.y);
        case LEFT_TO_RIGHT:
          return new YPoint(-p.y, p.x);
        case RIGHT_TO_LEFT:
          return new YPoint(p.y, -p.x);
      }
    }
    return p;
  }

  /**
   * Inverse of prepareTransform. Mirrored cases reuse the same reflection, since applying it twice
   * gives back the start point. Unmirrored horizontal cases turn the other way: left to right maps
   * (-1, 3) back to (3, 1), undoing the prepare example.
   */
  @Nonnull
  protected YPoint completeTransform(@Nonnull YPoint p) {
    if (isOrientationMirrored(LayoutOrientation.fromOrdinal(orientationCode))) {
    switch (LayoutOrientation.fromOrdinal(orientationCode)) {
      case TOP_TO_BOTTOM:
        return new YPoint(-p.x, p.y);
      case BOTTOM_TO_TOP:
        return new YPoint(p.x, -p.y);
      case LEFT_TO_RIGHT:
        return new YPoint(p.y, p.x);
      case RIGHT_TO_LEFT:
        return new YPoint(-p.y, -p.x);
      default:
      }
    } else {
      switch (LayoutOrientation.fromOrdinal(orientationCode)) {
        case TOP_TO_BOTTOM:
          return p;
        case BOTTOM_TO_TOP:
          return new YPoint(-p.x, -p.y);
        case LEFT_TO_RIGHT:
          return new YPoint(p.y, -p.x);
        case RIGHT_TO_LEFT:
          return new YPoint(-p.y, p.x);
        default:
      }
    }
    return p;
  }

  /**
   * Set by wrapPortConstraints, then restored and cleared by unwrapPortConstraints; the oriented
   * fields hold the wrappers installed for the run. A null original means no provider was bound,
   * so nothing is wrapped or restored for that end.
   */
  IDataProvider originalSourcePortProvider;
  IDataProvider originalTargetPortProvider;
  IDataProvider orientedSourcePortProvider;
  IDataProvider orientedTargetPortProvider;

  private void unwrapPortConstraints(LayoutGraph graph) {
    if (originalSourcePortProvider != null) {
      graph.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY, originalSourcePortProvider);
      originalSourcePortProvider = null;
      orientedSourcePortProvider = null;
    }
    if (originalTargetPortProvider != null) {
      graph.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY, originalTargetPortProvider);
      originalTargetPortProvider = null;
      orientedTargetPortProvider = null;
    }
  }

  /**
   * Returns each port constraint translated into the core's frame. Each side maps the way its
   * direction maps under prepareTransform: taking south as (0, 1), left to right without mirroring
   * sends (x, y) to (-y, x), so south becomes west at (-1, 0). Null constraints, constraints at
   * any side, and orientations without a case, such as unmirrored top to bottom, come back
   * unchanged; the strong flag is kept.
   */
  private static class PortConstraintOrientationProvider extends DataProviderAdapter {

    private final OrientationLayout orientationLayout;

    PortConstraintOrientationProvider(OrientationLayout orientationLayout, IDataProvider dp) {
      this.orientationLayout = orientationLayout;
      this.constraintProvider = dp;
    }

    IDataProvider constraintProvider;

    @Override
    public Object get(Object o) {
      PortConstraint pc = (PortConstraint) constraintProvider.get(o);
      if (pc != null && !pc.isAtAnySide()) {
        boolean strong = pc.isStrong();
        // The orientation is read from the stage on every call, so the wrapper follows the stage's
        // current setting.
        byte orientationCode = (byte) orientationLayout.getOrientation().value();
        if (orientationLayout.isOrientationMirrored(LayoutOrientation.fromOrdinal(orientationCode))) {
          switch (LayoutOrientation.fromOrdinal(orientationCode)) {
            case TOP_TO_BOTTOM:
              switch (pc.getSide()) {
                case SOUTH:
                  return pc;
                case WEST:
                  return PortConstraint.create(PortSide.EAST, strong);
                case NORTH:
                  return pc;
                case EAST:
                  return PortConstraint.create(PortSide.WEST, strong);
                default:
                  break;
              }
              break;
            case BOTTOM_TO_TOP:
              switch (pc.getSide()) {
                case SOUTH:
                  return PortConstraint.create(PortSide.NORTH, strong);
                case WEST:
                  return pc;
                case NORTH:
                  return PortConstraint.create(PortSide.SOUTH, strong);
                case EAST:
                  return pc;
                default:
                  break;
              }
              break;
            case LEFT_TO_RIGHT:
              switch (pc.getSide()) {
                case SOUTH:
                  return PortConstraint.create(PortSide.EAST, strong);
                case WEST:
                  return PortConstraint.create(PortSide.NORTH, strong);
                case NORTH:
                  return PortConstraint.create(PortSide.WEST, strong);
                case EAST:
                  return PortConstraint.create(PortSide.SOUTH, strong);
                default:
                  break;
              }
              break;
            case RIGHT_TO_LEFT:
              switch (pc.getSide()) {
                case SOUTH:
                  return PortConstraint.create(PortSide.WEST, strong);
                case WEST:
                  return PortConstraint.create(PortSide.SOUTH, strong);
                case NORTH:
                  return PortConstraint.create(PortSide.EAST, strong);
                case EAST:
                  return PortConstraint.create(PortSide.NORTH, strong);
                default:
                  break;
              }
              break;
            default:
              break;
          }
          // Reached for a side outside the four cases; the constraint is returned unchanged.
          return pc;
        }
        switch (LayoutOrientation.fromOrdinal(orientationCode)) {
          case BOTTOM_TO_TOP:
            switch (pc.getSide()) {
              case SOUTH:
                return PortConstraint.create(PortSide.NORTH, strong);
              case WEST:
                return PortConstraint.create(PortSide.EAST, strong);
              case NORTH:
                return PortConstraint.create(PortSide.SOUTH, strong);
              case EAST:
                return PortConstraint.create(PortSide.WEST, strong);
              default:
                break;
            }
            break;
          case LEFT_TO_RIGHT:
            switch (pc.getSide()) {
              case SOUTH:
                return PortConstraint.create(PortSide.WEST, strong);
              case WEST:
                return PortConstraint.create(PortSide.NORTH, strong);
              case NORTH:
                return PortConstraint.create(PortSide.EAST, strong);
              case EAST:
                return PortConstraint.create(PortSide.SOUTH, strong);
              default:
                break;
            }
            break;
          case RIGHT_TO_LEFT:
            switch (pc.getSide()) {
              case SOUTH:
                return PortConstraint.create(PortSide.EAST, strong);
              case WEST:
                return PortConstraint.create(PortSide.SOUTH, strong);
              case NORTH:
                return PortConstraint.create(PortSide.WEST, strong);
              case EAST:
                return PortConstraint.create(PortSide.NORTH, strong);
              default:
                break;
            }
            break;
          default:
            break;
        }
      }
      return pc;
    }

  }

  private void completeLabels(LayoutGraph graph) {
    transformLabels(graph, false);
  }

  /**
   * Stores the current source and target providers before wrapping so unwrapPortConstraints can
   * bind them again; a key with no provider stays unbound during the core run.
   */
  private void wrapPortConstraints(LayoutGraph graph) {
    originalSourcePortProvider = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);
    if (originalSourcePortProvider != null) {
      orientedSourcePortProvider = new PortConstraintOrientationProvider(this, originalSourcePortProvider);
      graph.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY, orientedSourcePortProvider);
    }

    originalTargetPortProvider = graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY);
    if (originalTargetPortProvider != null) {
      orientedTargetPortProvider = new PortConstraintOrientationProvider(this, originalTargetPortProvider);
      graph.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY, orientedTargetPortProvider);
    }
  }

  private void prepareLabels(LayoutGraph graph) {
    transformLabels(graph, true);
  }

  /**
   * Node label geometry is always transformed; edge labels only when edge label consideration is
   * enabled, and the same flag governs both passes so they stay paired.
   */
  private void transformLabels(LayoutGraph graph, boolean prepare) {
    transformNodeLabels(graph, prepare);
    if (isEdgeLabelConsiderationEnabled()) {
      transformEdgeLabels(graph, prepare);
    }
  }

  /**
   * Labels come as one array per edge; edges with a null or empty array are skipped, as is the
   * whole pass when no edge label layout provider is bound.
   */
  private void transformEdgeLabels(LayoutGraph graph, boolean prepare) {
    IDataProvider elld = graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY);
    if (elld != null) {
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        LabelLayoutData[] labels = (LabelLayoutData[]) elld.get(ec.edge());
        if (labels != null && labels.length > 0) {
          for (LabelLayoutData data : labels) {
            transformEdgeLabel(data, prepare);
          }
        }
      }
    }
  }

  /**
   * Same traversal for node labels, which go through transformLabelGeometry without any descriptor
   * handling.
   */
  private void transformNodeLabels(LayoutGraph graph, boolean prepare) {
    IDataProvider nlld = graph.getDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_DPKEY);
    if (nlld != null) {
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        LabelLayoutData[] labels = (LabelLayoutData[]) nlld.get(nc.node());
        if (labels != null && labels.length > 0) {
          for (LabelLayoutData data : labels) {
            transformLabelGeometry(data, prepare);
          }
        }
      }
    }
  }

  /**
   * Moves the label by its center and turns its up vector with the same map, keeping width and
   * height. Example for left to right prepare without mirroring: a 20 by 10 label at (0, 0) has
   * center (10, 5), which becomes (-5, 10), so the new location is (-15, 5); an up vector (0, -1)
   * becomes (1, 0).
   */
  private void transformLabelGeometry(LabelLayoutData data, boolean prepare) {
    YPoint labelCenter = transform(new YPoint(data.getX() + data.getWidth() / 2, data.getY() + data.getHeight() / 2),
                                 prepare);
    YPoint up = transform(new YPoint(data.getBounds().getUpX(), data.getBounds().getUpY()), prepare);
    data.getBounds().setUpVector(up.x, up.y);
    data.setLocation(labelCenter.x - data.getWidth() / 2, labelCenter.y - data.getHeight() / 2);
  }

  /**
   * Transforms geometry as transformLabelGeometry does and, for mirrored orientations only, swaps
   * left and right in the preferred placement descriptor, since a reflection reverses which side
   * of an edge is left.
   */
  private void transformEdgeLabel(LabelLayoutData data, boolean prepare) {
    YPoint labelCenter = transform(new YPoint(data.getX() + data.getWidth() / 2, data.getY() + data.getHeight() / 2),
                                 prepare);
    YPoint up = transform(new YPoint(data.getBounds().getUpX(), data.getBounds().getUpY()), prepare);
    data.getBounds().setUpVector(up.x, up.y);
    data.setLocation(labelCenter.x - data.getWidth() / 2, labelCenter.y - data.getHeight() / 2);
    //mirror the preferred placement descriptor
    if (isOrientationMirrored(LayoutOrientation.fromOrdinal(orientationCode))) {
      if (prepare) {
        PreferredPlacementDescriptor ppd = data.getPreferredPlacementDescriptor();
        // Builds the mirrored side set: on edge is kept, left becomes right and right becomes
        // left. A descriptor with only left of edge yields right of edge and is replaced; one with
        // on edge alone, or with both left and right, yields the same set and is left as is.
        byte signs = 0;
        if (ppd.isOnEdge()) {
          signs |= LabelPlacements.ON_EDGE.value();
        }
        if (ppd.isLeftOfEdge()) {
          signs |= LabelPlacements.RIGHT_OF_EDGE.value();
        }
        if (ppd.isRightOfEdge()) {
          signs |= LabelPlacements.LEFT_OF_EDGE.value();
        }
        // Only changed descriptors are recorded, so completion restores exactly those. The
        // mirrored copy is cached per original descriptor, so labels sharing one descriptor also
        // share one copy.
        if ((byte) ppd.getSideOfEdge().value() != signs) {
          labelDescriptors.add(data, ppd);
          PreferredPlacementDescriptor ppd2 = (PreferredPlacementDescriptor) mirroredPlacementDescriptors.get(ppd);
          if (ppd2 == null) {
            ppd2 = new PreferredPlacementDescriptor(ppd);
            ppd2.setSideOfEdge(LabelPlacements.fromOrdinal(signs));
            mirroredPlacementDescriptors.set(ppd, ppd2);
          }
          data.setPreferredPlacementDescriptor(ppd2);
        }
        return;
      }
      else {
        // Labels absent from the map kept their descriptor during prepare and need no restoring.
        PreferredPlacementDescriptor ppd = (PreferredPlacementDescriptor) labelDescriptors.get(data);
        if (ppd != null) {
          data.setPreferredPlacementDescriptor(ppd);
        }
        return;
      }
    }
  }

  /**
   * Returns insets in the core's frame, with sides permuted as in the port constraint mapping. For
   * left to right without mirroring, the new top is the old left, the new left the old bottom, the
   * new bottom the old right and the new right the old top. Mirrored top to bottom falls to the
   * default and swaps only left and right; unmirrored top to bottom returns the same instance.
   */
  @Nonnull
  public YInsets createOrientedInsets(@Nonnull YInsets insets) {
    if (isOrientationMirrored(LayoutOrientation.fromOrdinal(orientationCode))) {
      switch (LayoutOrientation.fromOrdinal(orientationCode)){
        case BOTTOM_TO_TOP:
          return YInsets.fromTLBR(insets.bottom, insets.left, insets.top, insets.right);
        case LEFT_TO_RIGHT:
          return YInsets.fromTLBR(insets.left, insets.top, insets.right, insets.bottom);
        case RIGHT_TO_LEFT:
          return YInsets.fromTLBR(insets.right, insets.bottom, insets.left, insets.top);
        default:
          return YInsets.fromTLBR(insets.top, insets.right, insets.bottom, insets.left);
      }
    }
    switch (LayoutOrientation.fromOrdinal(orientationCode)){
      case BOTTOM_TO_TOP:
        return YInsets.fromTLBR(insets.bottom, insets.right, insets.top, insets.left);
      case LEFT_TO_RIGHT:
        return YInsets.fromTLBR(insets.left, insets.bottom, insets.right, insets.top);
      case RIGHT_TO_LEFT:
        return YInsets.fromTLBR(insets.right, insets.top, insets.left, insets.bottom);
      default:
        return insets;
    }
  }


  /**
   * Applies to halos the same permutation of the four values that createOrientedInsets applies to
   * insets, for mirrored and unmirrored orientations alike; unmirrored top to bottom returns the
   * same halo instance.
   */
  @Nonnull
  public NodeHalo createOrientedNodeHalo(@Nonnull NodeHalo halo) {
    if (isOrientationMirrored(LayoutOrientation.fromOrdinal(orientationCode))) {
      switch (LayoutOrientation.fromOrdinal(orientationCode)) {
        case BOTTOM_TO_TOP:
          return NodeHalo.create(halo.bottom, halo.left, halo.top, halo.right);
        case LEFT_TO_RIGHT:
          return NodeHalo.create(halo.left, halo.top, halo.right, halo.bottom);
        case RIGHT_TO_LEFT:
          return NodeHalo.create(halo.right, halo.bottom, halo.left, halo.top);
        default:
          return NodeHalo.create(halo.top, halo.right, halo.bottom, halo.left);
      }
    }
    switch (LayoutOrientation.fromOrdinal(orientationCode)) {
      case BOTTOM_TO_TOP:
        return NodeHalo.create(halo.bottom, halo.right, halo.top, halo.left);
      case LEFT_TO_RIGHT:
        return NodeHalo.create(halo.left, halo.bottom, halo.right, halo.top);
      case RIGHT_TO_LEFT:
        return NodeHalo.create(halo.right, halo.top, halo.left, halo.bottom);
      default:
        return halo;
    }
  }

  /**
   * Swaps width and height for horizontal orientations and otherwise returns a new dimension with
   * the same values; the mirror flags play no part.
   */
  @Nonnull
  public YDimension createOrientedNodeSize(@Nonnull YDimension size) {
    switch (LayoutOrientation.fromOrdinal(orientationCode)){
      case LEFT_TO_RIGHT:
      case RIGHT_TO_LEFT:
        return new YDimension(size.getHeight(), size.getWidth());
      default:
        return new YDimension(size.getWidth(), size.getHeight());
    }
  }

  /**
   * Converts halos on lookup; a value that is not a NodeHalo, including null, gives null.
   */
  static class NodeHaloOrientationProvider extends DataProviderAdapter {
    private final OrientationLayout orientationLayout;
    IDataProvider haloProvider;

    NodeHaloOrientationProvider(OrientationLayout orientationLayout, IDataProvider haloProvider) {
      this.orientationLayout = orientationLayout;
      this.haloProvider = haloProvider;
    }

    @Override
    public Object get(Object dataHolder) {
      if(haloProvider.get(dataHolder) instanceof NodeHalo) {
        NodeHalo halo = (NodeHalo) haloProvider.get(dataHolder);
        return orientationLayout.createOrientedNodeHalo(halo);
      }
      return null;
    }
  }

  /**
   * Converts group insets on lookup; nodes without insets keep null.
   */
  static class InsetsOrientationProvider extends DataProviderAdapter {
    private final OrientationLayout orientationLayout;
    IDataProvider insetsProvider;

    InsetsOrientationProvider(OrientationLayout orientationLayout, IDataProvider dp) {
      this.orientationLayout = orientationLayout;
      this.insetsProvider = dp;
    }

    @Override
    public Object get(Object dataHolder) {
      YInsets insets = (YInsets) insetsProvider.get(dataHolder);
      if(insets != null) {
        return orientationLayout.createOrientedInsets(insets);
      }
      return insets;
    }
  }

  /**
   * Converts minimum sizes on lookup; values that are not YDimension instances, including null,
   * pass through unchanged.
   */
  static class NodeSizeOrientationProvider extends DataProviderAdapter {
    private final OrientationLayout orientationLayout;
    IDataProvider nodeSizeProvider;

    NodeSizeOrientationProvider(OrientationLayout orientationLayout, IDataProvider dp) {
      this.orientationLayout = orientationLayout;
      this.nodeSizeProvider = dp;
    }

    @Override
    public Object get(Object dataHolder) {
      Object nodeSize = nodeSizeProvider.get(dataHolder);
      if(nodeSize instanceof YDimension) {
        nodeSize = orientationLayout.createOrientedNodeSize((YDimension) nodeSize);
      }
      return nodeSize;
    }
  }

  /**
   * Union of the four direction bits that setMirrorMode accepts; isOrientationMirrored tests the
   * same bits one at a time.
   */
  private static final int VALID_MIRROR_MASK = MirrorModes.TOP_TO_BOTTOM.value() | MirrorModes.BOTTOM_TO_TOP.value() |
          MirrorModes.LEFT_TO_RIGHT.value() | MirrorModes.RIGHT_TO_LEFT.value();

  /**
   * Internal key for the partition orientation for this layout stage.
   */
  @Nonnull
  @Internal
  @Deprecated
  public static final GraphDpKey<OrientationLayout> PARTITION_ORIENTATION_DPKEY = new GraphDpKey<OrientationLayout>(
          OrientationLayout.class, OrientationLayout.class, "OrientationLayout", "PartitionOrientationDpKey");
}
