/*
 * Gathers optional per-edge, per-node and per-label settings for the orthogonal layout and hands
 * them to a LayoutGraphAdapter under fixed data provider keys when apply runs. Each property is
 * held in a field that stays null until its getter runs, and the getter then creates an empty
 * ItemMapping or ItemCollection on first access. Each property has one setter overload that
 * replaces the stored container outright. Its other overloads call the getter and reconfigure
 * whatever container is stored, so the result depends on call order. apply reads the fields
 * directly, so a property that was never read or set is passed on as null.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.IMapper;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.layout.CopiedLayoutGraph;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.ItemCollection;
import com.syvoto.yfiles.layout.ItemMapping;
import com.syvoto.yfiles.layout.LayoutData;
import com.syvoto.yfiles.layout.LayoutGraphAdapter;
import com.syvoto.yfiles.layout.NodeHalo;
import com.syvoto.yfiles.layout.PortConstraintKeys;
import com.syvoto.yfiles.layout.PreferredPlacementDescriptor;

import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The {@link LayoutData} for {@link OrthogonalLayout}.
 * 
 * <p>
 * Summarizes the optional parameters that can be specified to influence the layout process.
 * </p><p>
 * The following data providers are registered:
 * </p><ul>
 *   <li>{@link EdgeLayoutDescriptor} instances (via {@link OrthogonalLayout#EDGE_LAYOUT_DESCRIPTOR_DPKEY}).</li>
 *   <li>{@link com.syvoto.yfiles.layout.NodeHalo} instances (via {@link com.syvoto.yfiles.layout.NodeHalo#NODE_HALO_DPKEY}).</li>
 *   <li>A {@link com.syvoto.yfiles.algorithms.AbortHandler} instance (via {@link com.syvoto.yfiles.algorithms.AbortHandler#ABORT_HANDLER_DPKEY}).</li>
 *   <li>A collection of directed {@link IEdge edges} (via {@link OrthogonalLayout#DIRECTED_EDGE_DPKEY}).</li>
 *   <li>A mapping of {@link IEdge edges} to directedness values (via {@link OrthogonalLayout#EDGE_DIRECTEDNESS_DPKEY}).</li>
 *   <li>A mapping of {@link IEdge edges} to edge crossing costs (via {@link OrthogonalLayout#EDGE_CROSSING_COST_DPKEY}).</li>
 *   <li>A mapping of {@link IEdge edges} to bend costs (via {@link OrthogonalLayout#EDGE_BEND_COST_DPKEY}).</li>
 *   <li>A mapping of {@link IEdge edges} to source port group ids (via {@link com.syvoto.yfiles.layout.PortConstraintKeys#SOURCE_GROUP_ID_DPKEY}).</li>
 *   <li>A mapping of {@link IEdge edges} to target port group ids (via {@link com.syvoto.yfiles.layout.PortConstraintKeys#TARGET_GROUP_ID_DPKEY}).</li>
 *   <li>A mapping of edge labels to {@link PreferredPlacementDescriptor} instances (via
 *     {@link LayoutGraphAdapter#EDGE_LABEL_LAYOUT_PREFERRED_PLACEMENT_DESCRIPTOR_DPKEY}).</li>
 * </ul>
 * @see OrthogonalLayout
 */
public class OrthogonalLayoutData extends LayoutData
{

  /**
   * Creates no containers; every field starts null and is filled lazily by its getter.
   */
  public OrthogonalLayoutData() {
  }

  /**
   * Each of these fields is either null or the exact object last stored; a container passed to a
   * replacing setter is kept by reference, not copied here, so later changes through the getter
   * alter the caller's object.
   */
  private ItemMapping<IEdge, EdgeLayoutDescriptor> edgeLayoutDescriptors;
  private ItemCollection<IEdge> directedEdges;
  private ItemMapping<IEdge, Double> edgeDirectedness;
  private ItemMapping<IEdge, Double> edgeCrossingCosts;
  private ItemMapping<IEdge, Double> edgeBendCosts;
  private ItemMapping<IEdge, Object> sourceGroupIds;
  private ItemMapping<IEdge, Object> targetGroupIds;
  private ItemMapping<INode, NodeHalo> nodeHalos;
  /**
   * A single handler rather than a per-item mapping; apply registers it with addConstant instead
   * of addItemMapping.
   */
  private AbortHandler abortHandler;
  private ItemMapping<ILabel, PreferredPlacementDescriptor> edgeLabelPreferredPlacement;

  @Nonnull
  public final ItemMapping<IEdge, EdgeLayoutDescriptor> getEdgeLayoutDescriptors() {
    // Returns the stored mapping, whether created here or supplied through
    // setEdgeLayoutDescriptors(ItemMapping).
    if (this.edgeLayoutDescriptors != null) {
      return edgeLayoutDescriptors;
    }
    // First access creates a mapping typed with EdgeLayoutDescriptor.class and stores it, so
    // repeated calls return the same instance.
    return this.edgeLayoutDescriptors = new ItemMapping<IEdge, EdgeLayoutDescriptor>(
            EdgeLayoutDescriptor.class);
  }

  /**
   * Replaces the whole mapping, discarding any function, mapper, constant or map configured
   * earlier through the other overloads; passing null resets the property so the next getter call
   * creates a fresh empty mapping.
   */
  public final void setEdgeLayoutDescriptors(@Nonnull
  final ItemMapping<IEdge, EdgeLayoutDescriptor> value) {
    edgeLayoutDescriptors = value;
  }

  /**
   * Configures the current mapping, creating it first if needed, instead of replacing it; if a
   * mapping was stored with the replacing overload, that same object is mutated.
   */
  public final void setEdgeLayoutDescriptors(@Nullable
  final Function<IEdge, ? extends EdgeLayoutDescriptor> value) {
    // The cast only narrows the wildcard type and is unchecked at runtime; the same pattern recurs
    // in the other wildcard overloads below.
    getEdgeLayoutDescriptors().setFunction((Function<IEdge, EdgeLayoutDescriptor>) value);
  }

  public final void setEdgeLayoutDescriptors(@Nonnull
  final IMapper<IEdge, ? extends EdgeLayoutDescriptor> value) {
    getEdgeLayoutDescriptors().setMapper((IMapper<IEdge, EdgeLayoutDescriptor>) value);
  }

  /**
   * A single descriptor supplied here is stored as the mapping's constant, applied through
   * setConstant.
   */
  public final void setEdgeLayoutDescriptors(@Nullable
  final EdgeLayoutDescriptor value) {
    getEdgeLayoutDescriptors().setConstant(value);
  }

  public final void setEdgeLayoutDescriptors(@Nullable
  final Map<IEdge, ? extends EdgeLayoutDescriptor> value) {
    getEdgeLayoutDescriptors().setMap((Map<IEdge, EdgeLayoutDescriptor>) value);
  }

  /**
   * Specifies the edges that are to be drawn as directed.
   */
  @Nonnull
  public final ItemCollection<IEdge> getDirectedEdges() {
    // Same lazy pattern as the mappings, but the container is an ItemCollection that selects edges
    // rather than mapping them to values.
    if (this.directedEdges != null) {
      return directedEdges;
    }
    return this.directedEdges = new ItemCollection<IEdge>();
  }

  /**
   * Replaces the stored collection; a mapper, predicate, source or item set earlier through the
   * other overloads is lost with the old collection.
   */
  public final void setDirectedEdges(@Nonnull
  final ItemCollection<IEdge> value) {
    directedEdges = value;
  }

  /**
   * The remaining overloads each hand their argument to a different setter on the current
   * collection: setMapper, setPredicate, setSource or setItem.
   */
  public final void setDirectedEdges(@Nullable
  final IMapper<IEdge, Boolean> value) {
    getDirectedEdges().setMapper(value);
  }

  public final void setDirectedEdges(@Nullable
  final Predicate<IEdge> value) {
    getDirectedEdges().setPredicate(value);
  }

  public final void setDirectedEdges(@Nullable
  final Iterable<IEdge> value) {
    getDirectedEdges().setSource(value);
  }

  public final void setDirectedEdges(@Nullable
  final IEdge value) {
    getDirectedEdges().setItem(value);
  }

  @Nonnull
  public final ItemMapping<IEdge, Double> getEdgeDirectedness() {
    if (this.edgeDirectedness != null) {
      return edgeDirectedness;
    }
    // A newly created directedness mapping gets no default value, unlike the crossing and bend
    // cost mappings below.
    return this.edgeDirectedness = new ItemMapping<IEdge, Double>(Double.class);
  }

  /**
   * Replaces the directedness mapping; the other overloads configure whichever mapping is stored
   * at the time they are called.
   */
  public final void setEdgeDirectedness(@Nonnull
  final ItemMapping<IEdge, Double> value) {
    edgeDirectedness = value;
  }

  public final void setEdgeDirectedness(@Nullable
  final Function<IEdge, Double> value) {
    getEdgeDirectedness().setFunction(value);
  }

  public final void setEdgeDirectedness(@Nonnull
  final IMapper<IEdge, Double> value) {
    getEdgeDirectedness().setMapper(value);
  }

  /**
   * The primitive double is boxed to a Double and stored as the mapping's constant.
   */
  public final void setEdgeDirectedness(final double value) {
    getEdgeDirectedness().setConstant(value);
  }

  public final void setEdgeDirectedness(@Nullable
  final Map<IEdge, Double> value) {
    getEdgeDirectedness().setMap(value);
  }

  /**
   * Sets the mapping's default value to 1.0 and returns the same mapping, so the getter can
   * create, default and store it in one expression.
   */
  private static ItemMapping<IEdge, Double> unitCrossingDefault(ItemMapping<IEdge, Double> mapping) {
    mapping.setDefaultValue(1.0);
    return mapping;
  }

  @Nonnull
  public final ItemMapping<IEdge, Double> getEdgeCrossingCosts() {
    if (this.edgeCrossingCosts != null) {
      return edgeCrossingCosts;
    }
    // Only a mapping created here receives the 1.0 default; a mapping supplied through
    // setEdgeCrossingCosts(ItemMapping) keeps whatever default it already has.
    return this.edgeCrossingCosts = unitCrossingDefault(new ItemMapping<IEdge, Double>(
            Double.class));
  }

  /**
   * Replacing the mapping also drops the 1.0 default set by unitCrossingDefault, unless the
   * supplied mapping sets its own.
   */
  public final void setEdgeCrossingCosts(@Nonnull
  final ItemMapping<IEdge, Double> value) {
    edgeCrossingCosts = value;
  }

  public final void setEdgeCrossingCosts(@Nullable
  final Function<IEdge, Double> value) {
    getEdgeCrossingCosts().setFunction(value);
  }

  public final void setEdgeCrossingCosts(@Nonnull
  final IMapper<IEdge, Double> value) {
    getEdgeCrossingCosts().setMapper(value);
  }

  public final void setEdgeCrossingCosts(final double value) {
    getEdgeCrossingCosts().setConstant(value);
  }

  public final void setEdgeCrossingCosts(@Nullable
  final Map<IEdge, Double> value) {
    getEdgeCrossingCosts().setMap(value);
  }

  /**
   * Works the same way as unitCrossingDefault, giving a newly created bend cost mapping a default
   * value of 1.0.
   */
  private static ItemMapping<IEdge, Double> unitBendDefault(ItemMapping<IEdge, Double> mapping) {
    mapping.setDefaultValue(1.0);
    return mapping;
  }

  @Nonnull
  public final ItemMapping<IEdge, Double> getEdgeBendCosts() {
    if (this.edgeBendCosts != null) {
      return edgeBendCosts;
    }
    // As with crossing costs, only the lazily created mapping gets the 1.0 default.
    return this.edgeBendCosts = unitBendDefault(new ItemMapping<IEdge, Double>(Double.class));
  }

  /**
   * Replacing the mapping also drops the 1.0 default set by unitBendDefault, unless the supplied
   * mapping sets its own.
   */
  public final void setEdgeBendCosts(@Nonnull
  final ItemMapping<IEdge, Double> value) {
    edgeBendCosts = value;
  }

  public final void setEdgeBendCosts(@Nullable
  final Function<IEdge, Double> value) {
    getEdgeBendCosts().setFunction(value);
  }

  public final void setEdgeBendCosts(@Nonnull
  final IMapper<IEdge, Double> value) {
    getEdgeBendCosts().setMapper(value);
  }

  public final void setEdgeBendCosts(final double value) {
    getEdgeBendCosts().setConstant(value);
  }

  public final void setEdgeBendCosts(@Nullable
  final Map<IEdge, Double> value) {
    getEdgeBendCosts().setMap(value);
  }

  @Nonnull
  public final ItemMapping<IEdge, Object> getSourceGroupIds() {
    if (this.sourceGroupIds != null) {
      return sourceGroupIds;
    }
    // Group ids are typed as Object, so any value can serve as an id; apply registers them under
    // the source group id key.
    return this.sourceGroupIds = new ItemMapping<IEdge, Object>(Object.class);
  }

  public final void setSourceGroupIds(@Nonnull
  final ItemMapping<IEdge, Object> value) {
    sourceGroupIds = value;
  }

  public final void setSourceGroupIds(@Nullable
  final Function<IEdge, ? extends Object> value) {
    getSourceGroupIds().setFunction((Function<IEdge, Object>) value);
  }

  public final void setSourceGroupIds(@Nonnull
  final IMapper<IEdge, ? extends Object> value) {
    getSourceGroupIds().setMapper((IMapper<IEdge, Object>) value);
  }

  /**
   * Because this overload takes Object, an argument whose static type matches none of the more
   * specific overloads ends up here and is stored as a constant for every edge.
   */
  public final void setSourceGroupIds(@Nullable
  final Object value) {
    getSourceGroupIds().setConstant(value);
  }

  public final void setSourceGroupIds(@Nullable
  final Map<IEdge, ? extends Object> value) {
    getSourceGroupIds().setMap((Map<IEdge, Object>) value);
  }

  @Nonnull
  public final ItemMapping<IEdge, Object> getTargetGroupIds() {
    if (this.targetGroupIds != null) {
      return targetGroupIds;
    }
    // Mirrors getSourceGroupIds but is registered under the target group id key, so source and
    // target grouping are configured independently.
    return this.targetGroupIds = new ItemMapping<IEdge, Object>(Object.class);
  }

  public final void setTargetGroupIds(@Nonnull
  final ItemMapping<IEdge, Object> value) {
    targetGroupIds = value;
  }

  public final void setTargetGroupIds(@Nullable
  final Function<IEdge, ? extends Object> value) {
    getTargetGroupIds().setFunction((Function<IEdge, Object>) value);
  }

  public final void setTargetGroupIds(@Nonnull
  final IMapper<IEdge, ? extends Object> value) {
    getTargetGroupIds().setMapper((IMapper<IEdge, Object>) value);
  }

  /**
   * As with source ids, an argument whose static type matches no more specific overload is stored
   * as a constant target group id.
   */
  public final void setTargetGroupIds(@Nullable
  final Object value) {
    getTargetGroupIds().setConstant(value);
  }

  public final void setTargetGroupIds(@Nullable
  final Map<IEdge, ? extends Object> value) {
    getTargetGroupIds().setMap((Map<IEdge, Object>) value);
  }

  @Nonnull
  public final ItemMapping<INode, NodeHalo> getNodeHalos() {
    if (this.nodeHalos != null) {
      return nodeHalos;
    }
    // The only mapping keyed by nodes; it is registered under the node halo key.
    return this.nodeHalos = new ItemMapping<INode, NodeHalo>(NodeHalo.class);
  }

  /**
   * Replaces the halo mapping; the Function, IMapper, constant and Map overloads configure
   * whichever mapping is stored when they are called.
   */
  public final void setNodeHalos(@Nonnull
  final ItemMapping<INode, NodeHalo> value) {
    nodeHalos = value;
  }

  public final void setNodeHalos(@Nullable
  final Function<INode, ? extends NodeHalo> value) {
    getNodeHalos().setFunction((Function<INode, NodeHalo>) value);
  }

  public final void setNodeHalos(@Nonnull
  final IMapper<INode, ? extends NodeHalo> value) {
    getNodeHalos().setMapper((IMapper<INode, NodeHalo>) value);
  }

  public final void setNodeHalos(@Nullable
  final NodeHalo value) {
    getNodeHalos().setConstant(value);
  }

  public final void setNodeHalos(@Nullable
  final Map<INode, ? extends NodeHalo> value) {
    getNodeHalos().setMap((Map<INode, NodeHalo>) value);
  }

  @Nullable
  public final AbortHandler getAbortHandler() {
    // Despite the Nullable annotation, this getter never returns null: if the field is null it
    // creates a new AbortHandler.
    if (this.abortHandler != null) {
      return abortHandler;
    }
    // Stores the new handler so that later calls and apply see the same instance.
    return this.abortHandler = new AbortHandler();
  }

  /**
   * Passing null clears the handler, but the next getAbortHandler call creates a fresh one; apply
   * only sees null if the getter is not called after this setter.
   */
  public final void setAbortHandler(@Nullable
  final AbortHandler value) {
    abortHandler = value;
  }

  @Nonnull
  public final ItemMapping<ILabel, PreferredPlacementDescriptor> getEdgeLabelPreferredPlacement() {
    if (this.edgeLabelPreferredPlacement != null) {
      return edgeLabelPreferredPlacement;
    }
    // Keyed by ILabel rather than IEdge, so entries are looked up per label.
    return this.edgeLabelPreferredPlacement = new ItemMapping<ILabel, PreferredPlacementDescriptor>(
            PreferredPlacementDescriptor.class);
  }

  /**
   * Specifies the descriptors for the label model parameters that describe the
   * preferred placement of edge labels during the layout.
   */
  public final void setEdgeLabelPreferredPlacement(@Nonnull
  final ItemMapping<ILabel, PreferredPlacementDescriptor> value) {
    // Replaces the mapping, so a function, mapper, constant or map set earlier through the other
    // overloads no longer applies.
    edgeLabelPreferredPlacement = value;
  }

  /**
   * Specifies the descriptors for the label model parameters that describe the
   * preferred placement of edge labels during the layout.
   */
  public final void setEdgeLabelPreferredPlacement(@Nullable
  final Function<ILabel, ? extends PreferredPlacementDescriptor> value) {
    // Configures the current mapping in place, creating it first if no mapping is stored.
    getEdgeLabelPreferredPlacement().setFunction((Function<ILabel, PreferredPlacementDescriptor>) value);
  }

  /**
   * Specifies the descriptors for the label model parameters that describe the
   * preferred placement of edge labels during the layout.
   */
  public final void setEdgeLabelPreferredPlacement(@Nonnull
  final IMapper<ILabel, ? extends PreferredPlacementDescriptor> value) {
    getEdgeLabelPreferredPlacement().setMapper((IMapper<ILabel, PreferredPlacementDescriptor>) value);
  }

  /**
   * Specifies the descriptors for the label model parameters that describe the
   * preferred placement of edge labels during the layout.
   */
  public final void setEdgeLabelPreferredPlacement(@Nullable
  final PreferredPlacementDescriptor value) {
    // One descriptor is stored as the mapping's constant, applied through setConstant.
    getEdgeLabelPreferredPlacement().setConstant(value);
  }

  /**
   * Specifies the descriptors for the label model parameters that describe the
   * preferred placement of edge labels during the layout.
   */
  public final void setEdgeLabelPreferredPlacement(@Nullable
  final Map<ILabel, ? extends PreferredPlacementDescriptor> value) {
    getEdgeLabelPreferredPlacement().setMap((Map<ILabel, PreferredPlacementDescriptor>) value);
  }

  /**
   * Registers each stored container with the adapter under its key, passing the layout so each
   * mapping or collection can be bound to it; the graph copy parameter is not used here.
   */
  @Override
  protected void apply(LayoutGraphAdapter adapter, ILayoutAlgorithm layout,
                       CopiedLayoutGraph layoutGraph) {
    // Fields are passed as they are, without calling the getters, so this step creates no
    // containers and any unused property arrives as null.
    addItemMapping(adapter, layout, OrthogonalLayout.EDGE_LAYOUT_DESCRIPTOR_DPKEY,
            edgeLayoutDescriptors);
    addItemMapping(adapter, layout, NodeHalo.NODE_HALO_DPKEY, nodeHalos);
    // Unlike the per-item entries, the abort handler is registered as one value for the whole
    // graph and is not given the layout.
    addConstant(adapter, AbortHandler.ABORT_HANDLER_DPKEY, abortHandler);
    // Directed edges are passed as a collection, while directedness values go through an item
    // mapping under a separate key.
    addCollection(adapter, layout, OrthogonalLayout.DIRECTED_EDGE_DPKEY, directedEdges);
    addItemMapping(adapter, layout, OrthogonalLayout.EDGE_DIRECTEDNESS_DPKEY, edgeDirectedness);
    addItemMapping(adapter, layout, OrthogonalLayout.EDGE_CROSSING_COST_DPKEY, edgeCrossingCosts);
    addItemMapping(adapter, layout, OrthogonalLayout.EDGE_BEND_COST_DPKEY, edgeBendCosts);
    addItemMapping(adapter, layout, PortConstraintKeys.SOURCE_GROUP_ID_DPKEY, sourceGroupIds);
    addItemMapping(adapter, layout, PortConstraintKeys.TARGET_GROUP_ID_DPKEY, targetGroupIds);
    // Edge label placements are registered under a key defined on LayoutGraphAdapter rather than
    // on OrthogonalLayout.
    addItemMapping(adapter, layout, LayoutGraphAdapter.EDGE_LABEL_LAYOUT_PREFERRED_PLACEMENT_DESCRIPTOR_DPKEY, edgeLabelPreferredPlacement);
  }
}
