/*
 * Computes a force-directed placement. Every node gets a NodeState holding a 3D position, a radius
 * and a temperature. Each round visits the active nodes in random order, sums edge springs,
 * repulsion from other nodes and optional jitter, gravity and a z pull, then moves the node a
 * distance equal to its temperature along that sum. Temperatures grow while consecutive moves
 * agree in direction and shrink when they reverse, and the loop stops once the summed temperature
 * falls below a threshold, a node-step limit is reached, or time runs out or an abort is
 * requested. applyLayoutCore fixes the order: optional TreeGroupHelper preparation, then
 * prepareGroupHierarchy for nested groups (temporary node-to-ancestor edges, fixed groups moved as
 * rigid units whose members keep relative offsets) or initializeLayout, then the loop,
 * applyCoordinates and group-bound fitting or tree finishing, while the prepended CoreLayoutStage
 * applies the group node policy around all of this.
 */
package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.IDataAcceptor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.ITaskExecutor;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.TaskExecutorFactory;
import com.syvoto.yfiles.algorithms.Timer;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRandom;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.HideGroupsStage;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.IGroupBoundsCalculator;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.InsetsGroupBoundsCalculator;
import com.syvoto.yfiles.layout.LabelLayoutTranslator;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.LayoutMultiplexer;
import com.syvoto.yfiles.layout.MinimumSizeGroupBoundsCalculator;
import com.syvoto.yfiles.layout.MultiStageLayout;
import com.syvoto.yfiles.layout.RecursiveGroupLayout;
import com.syvoto.yfiles.layout.SelfLoopRouter;
import com.syvoto.yfiles.layout.SelfLoopStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Produces an organic layout of the graph.
 */
public class ClassicOrganicLayout extends MultiStageLayout {

  /**
   * The data provider key used to obtain the preferred edge length for each edge.
   * If the edge is registered with a {@link com.syvoto.yfiles.algorithms.IDataProvider}
   * for this key and the provided value is positive, the provider will be queried for the edge length, otherwise a global default
   * value {@link #setPreferredEdgeLength(double)} will be used.
   *
   */
  @Nonnull
  public static final EdgeDpKey<Double> PREFERRED_EDGE_LENGTH_DPKEY = new EdgeDpKey<>(Double.class,ClassicOrganicLayout.class,"ClassicOrganicLayout","PreferredEdgeLengthDpKey");

  /**
   * The data provider key used to obtain the value that determines which nodes have to be laid out.
   * A {@link com.syvoto.yfiles.algorithms.IDataProvider} for this key is required if the scope is not
   * {@link Scope#ALL}.
   *
   */
  @Nonnull
  public static final NodeDpKey<Boolean> AFFECTED_NODES_DPKEY = new NodeDpKey<>(Boolean.class,ClassicOrganicLayout.class,"ClassicOrganicLayout","AffectedNodesDpKey");

  /**
   * A data provider key to obtain the values which nodes are fixed nodes within groups
   */
  @Nonnull
  public static final NodeDpKey<Boolean> FIXED_GROUP_NODES_DPKEY = new NodeDpKey<>(Boolean.class,ClassicOrganicLayout.class,"ClassicOrganicLayout","FixedGroupNodesDpKey");

  /**
   * Kept as the byte value of an InitialPlacement and read back through fromOrdinal. setScope
   * overwrites it with AS_IS for every scope other than ALL, so a later setInitialPlacement call
   * wins over the scope's choice.
   */
  private byte initialPlacement = (byte) InitialPlacement.ZERO.value();
  private Scope scope = Scope.ALL;

  /**
   * Initializes a new instance of this class with default values.
   */
  public ClassicOrganicLayout() {
    // With MINIMUM_TEMPERATURE at 0.1 this yields 1, so by default the main loop stops once the
    // summed temperature of the active nodes is at most their count, for example 50 for 50 active
    // nodes.
    finalTemperature = Math.max(MINIMUM_TEMPERATURE, 1);
    groupBoundsCalculator = new MinimumSizeGroupBoundsCalculator();
    // CoreLayoutStage wraps the core layout and applies the group node policy (fixed, hidden or
    // laid out) before this class's applyLayoutCore runs.
    super.prependStage(new CoreLayoutStage(this));
    // The built-in hide-groups stage is turned off because CoreLayoutStage does its own group
    // handling, including its own HideGroupsStage for the IGNORE policy.
    setHideGroupsStageEnabled(false);
    ((SelfLoopRouter)getSelfLoopRouter()).setLayoutStyle(SelfLoopStyle.ROUNDED);
  }

  /**
   * A factor, not an absolute temperature: initializeLayout multiplies it by the preferred edge
   * length, for example 0.65 * 80 = 52, or 0.65 * 80 * 0.75 = 39 with AS_IS placement, then clamps
   * the result to [MINIMUM_TEMPERATURE, maxStep].
   */
  private double initialTemperature = 0.65d;
  private double finalTemperature;
  /**
   * When set, LayoutTask.layoutStep leaves out applyCenterPull, so nodes are no longer drawn
   * toward the mean z.
   */
  private boolean skipCompaction;
  boolean isSkipCompaction() {
    return skipCompaction;
  }

  void setSkipCompaction(boolean skipCompaction) {
    this.skipCompaction = skipCompaction;
  }

  /**
   * A helper set here before a run is used as given: applyLayoutCore only builds, prepares and
   * later restores and clears its own helper when none is set and the scope is not ALL.
   */
  void setTreeHelper(TreeGroupHelper treeHelper) {
    this.treeHelper = treeHelper;
  }

  /**
   * Initial lastStep of every NodeState, nonzero so the first updateNodeTemperature call does not
   * return early at the lastStep check.
   */
  private static final double EPSILON = 1.0E-4;

  private static final double MINIMUM_RADIUS = 20.0;

  /**
   * Lower bound for initial temperatures and for temperatures after each update in
   * updateNodeTemperature.
   */
  private static final double MINIMUM_TEMPERATURE = 1.0E-1d;

  private double preferredEdgeLength = 80d;
  /**
   * Running sum of the temperatures of the active nodes; applyTaskResult keeps it current by
   * adding each node's temperatureDelta instead of summing again. The main loop compares it
   * against finalTemperature squared times the active node count.
   */
  private double totalDisplacement;
  /**
   * Running sum of squared temperatures, maintained through energyDelta; applyCenterPull divides
   * by it, so the z pull strengthens as nodes cool.
   */
  private double totalSquaredDisplacement;

  /**
   * Sum of the positions of the active nodes; moveNode adds every step's shift, so dividing by the
   * active count gives the current centroid used by applyGravity and applyCenterPull.
   */
  private Vector3 centerAccumulator;
  /**
   * Upper bound on any temperature, set in initializeLayout to max(20 * preferredEdgeLength, 10),
   * which is 1600 for the default length 80.
   */
  private double maxStep;
  /**
   * Scales the node-step limit checkInterval = max(factor * n^2 + 20 * n, 10000); with 100 active
   * nodes and factor 3 that is 32000 node steps, or 320 rounds.
   */
  private double iterationFactor = 3d;

  private boolean nodeSizeAware = true;
  private int phase;

  private LayoutGraph layoutGraph;

  /**
   * Indexed by node.index() and holding a state for every node, including nodes that never move;
   * activeNodeStates holds only the states that are moved and is reshuffled each round.
   */
  private NodeState[] nodeStates;
  private int nodeCount;
  private NodeState[] activeNodeStates;

  /**
   * Shared generator: LayoutTask draws its seed from it in the constructor, and the
   * single-threaded loop passes it straight into layoutStep. Deterministic mode seeds it with a
   * fixed value in initializeLayout.
   */
  YRandom random;

  /**
   * Selects the force model: true uses per-edge factors through accumulateSpringForces and
   * accumulateNodeForces, false uses the global constants through accumulateEdgeForces and
   * accumulateOrderedForces.
   */
  private boolean edgeLengthsGiven = true;
  /**
   * preferredEdgeLength raised to repulsion + 1, for example 80^2 = 6400 with repulsion mode 1; at
   * distance 80 the resulting repulsion magnitude is 6400 / 80^2 = 1.
   */
  private double repulsionStrength;

  /**
   * In milliseconds. The main loop only looks at the timer once the current iteration budget is
   * spent, so the limit is honoured in steps of whole budgets rather than exactly.
   */
  private long maximumDuration = 30000L;
  /**
   * Converted in initializeLayout to gravityStrength = factor / (6 * preferredEdgeLength); the
   * default 0 makes applyGravity a no-op.
   */
  private double gravityFactor = 0d;
  private double gravityStrength;
  private Timer timer;
  private AbortHandler abortHandler;
  /**
   * preferredEdgeLength raised to -(attraction + 1); accumulateEdgeForces multiplies the edge pull
   * by it, so with attraction 1 and length 80 a gap of 80 gives a pull of 80^2 / 6400 = 1.
   */
  private double repulsionConstant;
  /**
   * Per edge index, preferred length raised to -(attraction + 1); edgeRepulsionFactors holds
   * length raised to repulsion + 1. Both are built only when edgeLengthsGiven is true, so the two
   * factors cancel exactly when an edge has its preferred length.
   */
  private double[] edgeSpringFactors;
  private double[] edgeRepulsionFactors;
  private boolean treeBeautifierEnabled = false;
  private boolean deterministicMode = false;
  private byte attraction = 1;
  private byte repulsion = 1;
  /**
   * Number of node steps that may run before the time limit and abort handler are consulted;
   * initializeLayout sets it to 1 + 100000 / nodeCount, for example 2001 for 50 nodes.
   */
  private int iterationBudget = 1000;
  private GroupingSupport groupingSupport;
  /**
   * Temporary edges from each grouped node to each of its non-root ancestors, created by
   * prepareGroupHierarchy and deleted again by removeTemporaryEdges.
   */
  private List<Object> groupEdges;
  /**
   * Edges whose two ends share the same fixed-group representative; they are hidden for the run
   * and unhidden, with shifted bends, in restoreHiddenEdges.
   */
  private List<Object> hiddenEdges;
  /**
   * Location of every fixed group node before the run, keyed by node; restoreHiddenEdges compares
   * it with the new location to shift the bends of hidden edges.
   */
  private Map<Object,Object> fixedGroupLocations;
  /**
   * Per edge index: 0 normal edge, 1 temporary edge to the direct parent, 2 temporary edge to a
   * higher ancestor, 3 edge that GroupingSupport does not report as normal. It stays null for
   * graphs without grouping, which makes the force methods treat every edge as normal.
   */
  private byte[] edgeKinds;
  private static final byte PLACEMENT_ZERO = 0;
  private static final byte PLACEMENT_AS_IS = 1;
  private static final byte PLACEMENT_RANDOM = 2;
  /**
   * NodeState.kind value for a group whose descendants move rigidly with it; kind 0 is a plain
   * node or empty group and kind 1 a group laid out with its children.
   */
  private static final byte NODE_KIND_FIXED_GROUP = 3;
  private static final byte GROUP_POLICY_FIXED = 0;
  private static final byte GROUP_POLICY_LAYOUT = 1;
  private static final byte GROUP_POLICY_IGNORE = 3;
  /**
   * Set only in prepareGroupHierarchy, as preferredEdgeLength raised to -(springExponent + 1), and
   * used for edges touching fixed groups and for kind 3 edges, which only exist with nesting.
   */
  private double springConstant;
  /**
   * g * preferredEdgeLength^-(groupExponent + 1), where g derives from groupNodeCompactness; the
   * force methods scale it by the cube of a group's baseLength / groupSize ratio.
   */
  private double groupConstant;
  private int springExponent = 1;
  private int groupMode = 1;
  private int groupExponent = 1;
  private IGroupBoundsCalculator groupBoundsCalculator;
  /**
   * Mapped to g in prepareGroupHierarchy: 0 gives 0.001, values below 0.1 give 0.001 + 0.01 * c,
   * and larger values give 0.011 + 10 * c^3, so the default 0.2 gives 0.091.
   */
  private double groupNodeCompactness = 0.2D;
  /**
   * Per node index: -1 when the node moves on its own, otherwise the index of the outermost fixed
   * group containing it; such nodes are left out of the active set and carried along by that
   * group.
   */
  private int[] representativeIndex;
  private byte groupNodePolicy;

  /**
   * Only takes effect with at least 20 active nodes; see the check in applyLayoutCore.
   */
  private boolean multiThreadingAllowed;
  private TreeGroupHelper treeHelper;


  /**
   * Indicates whether multi-threading is allowed in cases where it seems profitable.
   * If this is <code>true</code>, the node computations are performed in parallel if at least
   * 20 nodes are laid out. By default, this option is disabled.
   * @return whether multi-threading is allowed
   */
  public boolean isMultiThreadingAllowed() {
    return multiThreadingAllowed;
  }

  /**
   * Specifies whether multi-threading is allowed in cases where it seems profitable.
   * If this is <code>true</code>, the node computations are performed in parallel if at least
   * 20 nodes are laid out. By default, this option is disabled.
   * @param multiThreadingAllowed whether multi-threading is allowed
   */
  public void setMultiThreadingAllowed(boolean multiThreadingAllowed) {
    this.multiThreadingAllowed = multiThreadingAllowed;
  }

  /**
   * Returns the repulsion mode parameter.
   * @return The repulsion mode. This value is in the range of [0,2].
   */
  public int getRepulsion() {
    return repulsion;
  }

  /**
   * Sets the repulsion mode parameter.
   * @param repulsion The repulsion mode. This value must be in the range of [0,2].
   */
  public void setRepulsion(int repulsion) {
    // The mode is later used as an exponent selector in the force switches, so only 0, 1 and 2 are
    // accepted.
    if (repulsion > 2 || repulsion < 0) {
      throw new IllegalArgumentException("Repulsion must lie within [0,2]");
    }
    this.repulsion = (byte) repulsion;
  }

  /**
   * Returns the attraction mode parameter.
   * @return The attraction mode. This value is in the range of [0,2].
   */
  public int getAttraction() {
    return attraction;
  }

  /**
   * Sets the attraction mode parameter.
   * @param attraction The attraction mode. This value must be in the range of [0,2].
   */
  public void setAttraction(int attraction) {
    // Same range as repulsion; values outside [0,2] are rejected before the cast to byte.
    if (attraction > 2 || attraction < 0) {
      throw new IllegalArgumentException("Attraction must lie within [0,2]");
    }
    this.attraction = (byte) attraction;
  }


  /**
   * Determines the group bounds provider that is used during layout calculation.
   * @return the group calculation strategy
   */
  @Nullable
  public IGroupBoundsCalculator getGroupBoundsCalculator() {
    return groupBoundsCalculator;
  }

  /**
   * Determines the group bounds provider that is used during layout calculation.
   * This defaults to a {@link MinimumSizeGroupBoundsCalculator}.
   * @param groupBoundsCalculator the group calculation strategy
   */
  public void setGroupBoundsCalculator(@Nullable IGroupBoundsCalculator groupBoundsCalculator) {
    this.groupBoundsCalculator = groupBoundsCalculator;
  }

  /**
   * Gets a value that specifies how compact this layout algorithm tries to display group nodes.
   * <p>
   * The value is in the interval [0;1].
   * </p>
   * @return the compactness
   */
  public double getGroupNodeCompactness() {
    return groupNodeCompactness;
  }

  /**
   * Sets a value that specifies how compact this layout algorithm tries to display group nodes.
   * <p>
   * The value must be in the interval [0;1].
   * </p>
   * @param groupNodeCompactness the compactness to set
   */
  public void setGroupNodeCompactness(double groupNodeCompactness) {
    // Written as an inclusive range test so NaN, which fails both comparisons, also ends up in the
    // exception branch.
    if (groupNodeCompactness >= 0.0 && groupNodeCompactness <= 1.0) {
      this.groupNodeCompactness = groupNodeCompactness;
    } else {
      throw new IllegalArgumentException(groupNodeCompactness + " not in [0,1]");
    }
  }

  /**
   * Determines how this layout algorithm handles group nodes.
   * @return the current group node policy.
   * @see #setGroupNodePolicy(GroupsPolicy)
   */
  @Nonnull
  public GroupsPolicy getGroupNodePolicy() {
    return GroupsPolicy.fromOrdinal(groupNodePolicy);
  }

  /**
   * Specifies how this layout algorithm handles group nodes.
   * @param groupNodePolicy the group node policy to use.
   * @see #getGroupNodePolicy()
   */
  public void setGroupNodePolicy(@Nonnull GroupsPolicy groupNodePolicy) {
    // Only the FIXED, LAYOUT and IGNORE values are accepted; any other policy value causes an
    // IllegalArgumentException and leaves the current policy unchanged.
    byte policy = (byte) groupNodePolicy.value();
    if (policy == (byte) GroupsPolicy.FIXED.value()
        || policy == (byte) GroupsPolicy.LAYOUT.value()
        || policy == (byte) GroupsPolicy.IGNORE.value()) {
      this.groupNodePolicy = policy;
    } else {
      throw new IllegalArgumentException(String.valueOf(policy));
    }
  }

  /**
   * Returns the initial temperature of the nodes.
   *@return The initial node temperature.
   */
  public double getInitialTemperature() {
    return initialTemperature;
  }

  /**
   * Sets the initial temperature of the nodes in relation to the {@link
   * com.syvoto.yfiles.layout.organic.ClassicOrganicLayout#setPreferredEdgeLength(double) preferred edge length}.
   * @param initialTemperature The new initial node temperature.
   * @see com.syvoto.yfiles.layout.organic.ClassicOrganicLayout#getPreferredEdgeLength()
   */
  public void setInitialTemperature(double initialTemperature) {
    this.initialTemperature = initialTemperature;
  }

  /**
   * Returns the final temperature as threshold for early stop.
   * @return The final node temperature.
   */
  public double getFinalTemperature() {
    return finalTemperature;
  }

  /**
   * The final temperature is the threshold for early stop.
   *
   * @param finalTemperature The new node temperature.
   */
  public void setFinalTemperature(double finalTemperature) {
    this.finalTemperature = finalTemperature;
  }

  /**
   * Determines whether the deterministic mode is enabled.
   * <p>
   * In deterministic mode, the same seed is used in each layout run.
   *
   * Default value: <code>false</code>
   * </p>
   * @return <code>true</code> if the deterministic mode is enabled, <code>false</code> otherwise.
   */
  public boolean isDeterministicModeEnabled() {
    return deterministicMode;
  }

  /**
   * Enables or disables the deterministic mode.
   * <p>
   * In deterministic mode, the same seed is used in each layout run.
   *
   * Default value: <code>false</code>
   * </p>
   * @param deterministicMode <code>true</code> to enable the deterministic mode, <code>false</code> otherwise.
   */
  public void setDeterministicModeEnabled(boolean deterministicMode) {
    this.deterministicMode = deterministicMode;
  }

  /**
   * Determines whether the tree beautifier is enabled.
   * <p>
   * Default value: <code>false</code>
   * </p>
   * @return <code>true</code> if the tree beautifier is enabled, <code>false</code> otherwise.
   */
  public boolean isTreeBeautifierEnabled() {
    return treeBeautifierEnabled;
  }

  /**
   * Enables or disables the tree beautifier.
   * <p>
   * Default value: <code>false</code>
   * </p>
   * @param treeBeautifierEnabled <code>true</code> to enable the tree beautifier, <code>false</code> otherwise.
   */
  public void setTreeBeautifierEnabled(boolean treeBeautifierEnabled) {
    this.treeBeautifierEnabled = treeBeautifierEnabled;
  }

  /**
   * Returns the gravity strength factor.
   * @return The gravity strength factor.
   */
  public double getGravityFactor() {
    return gravityFactor;
  }

  /**
   * Sets the gravity strength factor.
   * @param gravityFactor The new gravity factor.
   */
  public void setGravityFactor(double gravityFactor) {
    this.gravityFactor = gravityFactor;
  }

  /**
   * Returns the current scope of the layout algorithm.
   * @return the current scope.
   */
  @Nonnull
  public Scope getScope() {
    return scope;
  }

  /**
   * Sets the scope for the layout algorithm, i.e. the parts of the graph which should be considered in the layout
   * process. For any scope other than {@link Scope#ALL}, the initial placement is set to {@link InitialPlacement#AS_IS}.
   * @param scope a scope strategy which determines which nodes are subject to the layout process.
   */
  public void setScope(@Nonnull Scope scope) {
    switch (scope) {
      case ALL:
      case MAINLY_SUBSET_GEOMETRIC:
      case MAINLY_SUBSET:
      case SUBSET:
        this.scope = scope;
        // Subset scopes need nodes outside the subset to keep their coordinates, so placement is
        // switched to AS_IS here; calling setInitialPlacement afterwards replaces this choice.
        if (this.scope != Scope.ALL) {
          setInitialPlacement(InitialPlacement.AS_IS);
        }
        break;
      default:
        throw new IllegalArgumentException("Invalid scope: " + (byte) scope.value());
    }
  }

  /**
   * Determines how nodes will initially be placed by this layouter before running the actual layout process.
   * @return the placement strategy for the initial layout
   */
  @Nonnull
  public InitialPlacement getInitialPlacement() {
    return InitialPlacement.fromOrdinal(initialPlacement);
  }

  /**
   * Determines how nodes will initially be placed by this layouter before running the actual layout process.
   * Possible options are:
   * <ul>
   *   <li>{@link InitialPlacement#AS_IS}: nodes initially remain on their current positions.</li>
   *   <li>{@link InitialPlacement#RANDOM}: nodes will be placed randomly around the origin.</li>
   *   <li>{@link InitialPlacement#ZERO}: all nodes will initially be positioned in the origin.</li>
   * </ul>
   * @param initialPlacement the placement strategy for the initial layout (defaults to {@link InitialPlacement#ZERO})
   */
  public void setInitialPlacement(@Nonnull InitialPlacement initialPlacement) {
    switch (initialPlacement) {
      case AS_IS:
      case RANDOM:
      case ZERO:
        this.initialPlacement = (byte) initialPlacement.value();
        break;
      default:
        throw new IllegalArgumentException("Invalid initial placement mode: " + (byte)initialPlacement.value());
    }
  }

  /**
   * Returns the maximal duration of the layout calculation in milliseconds.
   * @return The maximal duration.
   */
  public long getMaximumDuration() {
    return maximumDuration;
  }

  /**
   * Sets the maximal duration of the layout calculation in milliseconds.
   * @param maximumDuration The new maximal duration.
   */
  public void setMaximumDuration(long maximumDuration) {
    // Zero is accepted; the loop then stops at the first point where the iteration budget is used
    // up.
    if (maximumDuration < 0L) {
      throw new IllegalArgumentException("Negative maximum duration: " + maximumDuration);
    } else {
      this.maximumDuration = maximumDuration;
    }
  }

  /**
   * Returns the iteration factor.  The default value is <code>3</code>.
   *
   * @return The iteration factor.
   */
  public double getIterationFactor() {
    return iterationFactor;
  }

  /**
   * Sets the iteration factor.
   *
   * The maximum number of layout iterations is proportional to the square of the number of nodes
   * to be processed by the layout algorithm. This parameter defines the constant of
   * proportionality.
   *
   * @param iterationFactor The new iteration factor.
   */
  public void setIterationFactor(double iterationFactor) {
    this.iterationFactor = iterationFactor;
  }

  /**
   * Returns the default preferred edge length of the layout algorithm.
   * @return A double representing the preferred edge length.
   */
  public double getPreferredEdgeLength() {
    return preferredEdgeLength;
  }

  /**
   * Sets the default preferred edge length of the layout algorithm. The default value is <code>80</code>.
   * <p>
   * Note that this is the default global edge length. If there is an {@link com.syvoto.yfiles.algorithms.IDataProvider}
   * registered for {@link #PREFERRED_EDGE_LENGTH_DPKEY} that provides values for individual edges,
   * they will be considered instead.
   * </p>
   * @param preferredEdgeLength The new default edge length.
   */
  public void setPreferredEdgeLength(double preferredEdgeLength) {
    // Negative lengths are refused; the value feeds every exponent-based constant built in
    // initializeLayout and prepareGroupHierarchy.
    if (preferredEdgeLength < 0d) {
      throw new IllegalArgumentException("Negative preferred edge length: " + preferredEdgeLength);
    } else {
      this.preferredEdgeLength = preferredEdgeLength;
    }
  }

  /**
   * Returns <code>true</code> if the size of the nodes is considered in the layout process.
   * @return <code>true</code> if the node size is considered, <code>false</code> otherwise.
   */
  public boolean isNodeSizeAware() {
    return nodeSizeAware;
  }

  /**
   * Specifies whether the size of the nodes is considered in the layout process. The default value is <code>true</code>.
   * @param nodeSizeAware <code>true</code> if node size should be considered, <code>false</code> otherwise.
   */
  public void setNodeSizeAware(boolean nodeSizeAware) {
    this.nodeSizeAware = nodeSizeAware;
  }

  /**
   * Specifies whether the orientation layout stage is enabled.
   * @param orientationLayoutEnabled <code>true</code> to enable the orientation layout stage; <code>false</code>
   *                                to disable it.
   */
  @Override
  public void setOrientationLayoutEnabled(boolean orientationLayoutEnabled) {
    super.setOrientationLayoutEnabled(orientationLayoutEnabled);
  }

  @Override
  public void applyLayoutCore(LayoutGraph graph) {
    // A null graph is ignored and no state is touched.
    if (graph == null) {
      return;
    }

    layoutGraph = graph;
    abortHandler = com.syvoto.yfiles.algorithms.AbortHandler.getFromGraph(layoutGraph);

    // A helper is built here only when none was injected and the scope is a subset scope; an
    // injected helper is neither prepared nor restored by this method, and ALL leaves treeHelper
    // as it is.
    boolean useTree = true;
    if (treeHelper == null && scope != Scope.ALL) {
      /*
       * If the treeHelper has been set externally, we have to use it, otherwise
       * we compute it here
       */
    } else {
      useTree = false;
    }

    if ( useTree ) {
      treeHelper = new TreeGroupHelper(graph, this);
      treeHelper.prepare(graph, (byte)scope.value());
    }

    // Any grouping at all takes the group path; flat graphs use the tree beautifier path instead,
    // and the two preparations never both run.
    boolean nestedGrouping = !GroupingSupport.isFlat(layoutGraph);
    TreeBeautifier beautifier = null;

    if(nestedGrouping) {
      // prepareGroupHierarchy has already unhidden and cleared its hidden edges on failure, so
      // this cleanup mainly deletes the temporary ancestor edges it created.
      if (!prepareGroupHierarchy(graph)) {
        removeTemporaryEdges();
        restoreHiddenEdges();
        if ( useTree ) {
          treeHelper.restore(graph);
          treeHelper = null;
        }
        return;
      }
    } else {
      // Created for every flat graph but only prepared, restored and finished when the beautifier
      // is enabled.
      beautifier = new TreeBeautifier(graph);
      if (isTreeBeautifierEnabled()) {
        beautifier.prepare();
      }
      // initializeLayout returns false for an empty graph, for a MAINLY scope with no affected
      // node, or when no node ends up active; the layout then ends with positions untouched.
      if (!initializeLayout(graph)) {
        if (isTreeBeautifierEnabled()) {
          beautifier.restore();
        }
        if ( useTree ) {
          treeHelper.restore(graph);
          treeHelper = null;
        }
        return;
      }
    }

    // Parallel processing only pays off with enough nodes, so fewer than 20 active nodes always
    // run on the calling thread.
    boolean multithreaded = multiThreadingAllowed && activeNodeStates.length >= 20;
    ITaskExecutor executor = multithreaded ? TaskExecutorFactory.getDefault().createExecutor() : TaskExecutorFactory.SINGLE_THREADED.createExecutor();
    // Marker array reused by the single-threaded path; the force methods mark the node itself and
    // its edge neighbours in it so the general repulsion pass skips them.
    boolean[] temp = new boolean[graph.nodeCount()];
    // One task object serves every node in the single-threaded path through setNodeState; its
    // constructor still draws a seed, which advances random once before the loop.
    LayoutTask task = new LayoutTask(this, null);
    int mid = activeNodeStates.length / 2;
    long iteration = 0L;
    // The product is taken in long arithmetic through squareLong so large graphs do not overflow
    // int; for 50 nodes 3 * 2500 + 1000 = 8500 is raised to the floor of 10000, i.e. 200 rounds.
    long checkInterval = Math.max((long) (this.iterationFactor * squareLong(activeNodeStates.length) + 20 * this.activeNodeStates.length), 10000L);
    // Threshold for the summed temperature: with finalTemperature 1 and 50 active nodes the loop
    // stops once the temperatures add up to at most 50, an average of 1 per node.
    double maxLocalTemperature = squareDouble(finalTemperature) * this.activeNodeStates.length;
    int remainingIterations = iterationBudget;
    try {
      // Short-circuiting means the timer and abort handler are only evaluated after the budget is
      // exhausted. Example with 50 nodes and a budget of 2001: after 41 rounds the remaining count
      // is -49, time and abort are checked once, and if the run continues the budget is reset
      // below.
      while(totalDisplacement > maxLocalTemperature && iteration < checkInterval && (remainingIterations > 0 ||
                                                         (timer.getElapsedTime() <= maximumDuration && !abortHandler.check()))) {
        // Refills the budget so the following rounds again run without time or abort checks.
        if(remainingIterations <= 0) {
          remainingIterations = iterationBudget;
        }
        // A fresh random order each round keeps any fixed node order from biasing the result.
        shuffleNodeStates();
        if (!multithreaded) {
          for (int i = 0, j = this.activeNodeStates.length; i < j; i++) {
            task.setNodeState(this.activeNodeStates[i]);
            // Markers must be cleared per node, since each node marks its own neighbours.
            Arrays.fill(temp, false);
            task.layoutStep(temp, random);
            // Applied right away, so later nodes in the same round already see this node's new
            // position and temperature.
            applyTaskResult(nestedGrouping, task);
          }
        } else {
          // the active nodes are processed in two halves
          for (int k = 0, start = 0, end = mid; k < 2; k++, start = end, end = this.activeNodeStates.length) {
            List<LayoutTask> tasks = new ArrayList<>(end - start + 1);
            for (int i = start; i < end; ++i) {
              tasks.add(new LayoutTask(this, this.activeNodeStates[i]));
            }
            // Each task's layoutStep also updates its own node's temperature during execution;
            // only the moves and the shared sums wait for applyTaskResult.
            executor.execute(tasks);
            for( LayoutTask layoutTask : tasks) {
              applyTaskResult(nestedGrouping, layoutTask);
            }
          }
        }
        // Counted in node steps rather than rounds, matching checkInterval and the iteration
        // budget.
        iteration += this.activeNodeStates.length;
        remainingIterations -= this.activeNodeStates.length;
      }
    } finally {
      // Disposal happens in finally, so the executor is released even if a force computation
      // throws.
      executor.dispose();
    }

    // Writes the simulated positions into the graph; group fitting and edge restoration below
    // depend on these new coordinates.
    applyCoordinates();

    if (nestedGrouping) {
      finishGroupLayout();
    } else if (isTreeBeautifierEnabled()) {
      beautifier.finish();
    }
    if ( useTree ) {
      treeHelper.restore(graph);
      treeHelper = null;
    }
  }

  /**
   * Applies the stored displacements, updates the energy and group extents.
   *
   * @param nestedGrouping indicates whether nested grouping is used
   * @param task the current task
   */
  private void applyTaskResult(boolean nestedGrouping, LayoutTask task) {
    // Adding the deltas keeps totalDisplacement and totalSquaredDisplacement equal to the sums
    // over all active nodes without summing again. The node then moves a distance equal to its
    // already updated temperature, using the displacement length the task stored as its energy.
    NodeState ns = task.getNodeState();
    this.totalDisplacement += ns.temperatureDelta;
    this.totalSquaredDisplacement += ns.energyDelta;
    this.moveNode(ns, ns.displacement, task.getEnergy());

    // With nesting, the node's distance from its parent group can change the group's extent, and
    // the node's own radius drifts toward its group size.
    if (nestedGrouping) {
      this.updateGroupExtent(ns);
      this.adjustNodeRadius(ns);
    }
  }

  /**
   * Builds the group data for nested graphs: temporary edges to ancestors, fixed-group
   * representatives, hidden intra-group edges, edge kinds and the compactness constants, then
   * creates the node states and links them into the hierarchy. Returns false, after undoing its
   * own changes except the temporary edges, when initializeLayout fails.
   */
  private boolean prepareGroupHierarchy(LayoutGraph graph) {
    this.layoutGraph = graph;
    if (graph == null) {
      return false;
    }

    groupingSupport = new GroupingSupport(graph);
    groupEdges = new ArrayList<>(500);

    // Despite the variable name this is the fixed-group provider; fixedGroupLocations is created
    // only when it exists, and every use of fixed groups below is guarded by it.
    IDataProvider affectedNodesDP = graph.getDataProvider(FIXED_GROUP_NODES_DPKEY);
    representativeIndex = new int[graph.nodeCount()];
    Node groupingRoot = groupingSupport.getRoot();

    if(affectedNodesDP != null) {
      fixedGroupLocations = new HashMap<>();
    }

    for(INodeCursor nodes = graph.getNodeCursor(); nodes.ok(); nodes.next()) {
      Node node = nodes.node();

      // Every node starts as its own representative.
      representativeIndex[node.index()] = -1;

      Node representative = groupingSupport.getParent(node);

      // Nodes directly below the root get neither temporary edges nor a representative.
      if (representative != groupingRoot) {
        boolean fixedGroup = false;
        if (affectedNodesDP != null) {
          // stop at the first fixed ancestor
          while (representative != groupingRoot) {
            if (affectedNodesDP.getBool(representative)) {
              fixedGroup = true;
              break;
            }
            representative = groupingSupport.getParent(representative);
          }
        }

        // For a node in group B inside group A, this creates edges node to B and node to A; the
        // first becomes kind 1 and the second kind 2 in edgeKinds.
        if (!fixedGroup) {
          representative = groupingSupport.getParent(node);
          while (representative != groupingRoot) {
            groupEdges.add(graph.createEdge(node, representative));
            representative = groupingSupport.getParent(representative);
          }
        } else {
          // the outermost fixed ancestor represents the node
          Node fixedNode = representative;
          Node parent = groupingSupport.getParent(representative);
          while (parent != groupingRoot) {
            if (affectedNodesDP.getBool(parent)) {
              fixedNode = parent;
            }
            parent = groupingSupport.getParent(parent);
          }

          representativeIndex[node.index()] = fixedNode.index();
        }
      }
    }

    if (affectedNodesDP != null) {
      hiddenEdges = new ArrayList<>(32);
      for(IEdgeCursor edges = graph.getEdgeCursor(); edges.ok(); ) {
        Edge edge = edges.edge();
        // The cursor moves on before the edge may be hidden, so the loop never asks a hidden edge
        // for its successor.
        edges.next();
        int sourceIndex = representativeIndex[edge.source().index()];
        if (sourceIndex < 0) {
          continue;
        }
        int targetIndex = representativeIndex[edge.target().index()];
        // Both ends belong to the same fixed group, so the edge moves rigidly with that group and
        // takes no part in the forces.
        if(targetIndex == sourceIndex) {
          graph.hide(edge);
          hiddenEdges.add(edge);
        }

      }
    }

    // Sized after the temporary edges were created, so their indices fall inside the array.
    edgeKinds = new byte[graph.edgeCount()];
    for(int i = 0; i < groupEdges.size(); i++) {
      Edge edge = (Edge) groupEdges.get(i);
      // Kind 1 when the target is the direct parent of the source, kind 2 for any higher ancestor.
      if(groupingSupport.getParent(edge.source()) == edge.target()) {
        edgeKinds[edge.index()] = 1;
      } else {
        edgeKinds[edge.index()] = 2;
      }
    }

    // Every edge not yet classified is either kind 3, when GroupingSupport does not report it as
    // normal, or stays 0.
    for(IEdgeCursor edges = graph.getEdgeCursor(); edges.ok(); edges.next()) {
      Edge edge = edges.edge();
      int index = edge.index();
      if(edgeKinds[index] != 0) {
        continue;
      }
      if (!groupingSupport.isNormalEdge(edge)) {
        edgeKinds[index] = 3;
      }
      else {
        edgeKinds[index] = 0;
      }
    }

    // Maps compactness to the group spring strength g. Example: 0.05 gives 0.001 + 0.0005 =
    // 0.0015, the default 0.2 gives 0.011 + 0.08 = 0.091, and 1 gives 10.011. Only 0 switches to
    // groupMode 0 with a squared spring.
    double l = getGroupNodeCompactness();
    double g;
    if(l == 0) {
      groupMode = 0;
      springExponent = 2;
      groupExponent = 0;
      g = 0.001D;
    } else if (l < 0.1D) {
      groupMode = 1;
      springExponent = 0;
      groupExponent = 0;
      g = 0.001D + 0.01D * l;
    } else {
      groupMode = 1;
      springExponent = 0;
      groupExponent = 0;
      g = 0.011D + l * l * l * 10.0D;
    }

    // With springExponent 0 and length 80 this is 1/80 = 0.0125; the compactness-0 branch uses
    // exponent 2 and gives 80^-3.
    this.springConstant = Math.pow(this.preferredEdgeLength, -(springExponent + 1));
    this.groupConstant = g * Math.pow(preferredEdgeLength, -(groupExponent + 1));
    // The node states must exist first, because the loop below writes group links, kinds and
    // relative positions into them.
    if(initializeLayout(graph)) {
      // initialize the group node states after the node states have been created
      boolean[] temp = new boolean[graph.nodeCount()];
      // The descendants of the root are all nodes of the hierarchy, so every node state gets its
      // kind and group parent here.
      for(INodeCursor it = groupingSupport.getDescendants(groupingSupport.getRoot()).nodes(); it.ok(); it.next()) {
        Node node = it.node();
        NodeState ns = this.nodeStates[node.index()];
        if(groupingSupport.isGroupNode(node)) {
          // A fixed group gets all its descendants as children; each descendant's coordinates
          // become offsets from the group's center with z 0, and its group parent points at this
          // group.
          if(affectedNodesDP != null && affectedNodesDP.getBool(node)) {
            fixedGroupLocations.put(node, graph.getLocation(node));
            ns.kind = NODE_KIND_FIXED_GROUP;
            ns.children = groupingSupport.getDescendants(node);
            // When this fixed group was itself marked as a descendant of a fixed group processed
            // earlier, its members stay attached to that earlier group.
            if (!temp[node.index()]) {
              for(ListCell cell = ns.children.firstCell(); cell != null; cell = cell.succ()) {
                Node child = (Node) cell.getInfo();
                NodeState childState = this.nodeStates[child.index()];
                childState.groupParent = ns;
                temp[child.index()] = true;
                // Offsets are taken from the graph's stored centers, not from the NodeState
                // positions created by initializeLayout.
                childState.x = graph.getCenterX(child) - graph.getCenterX(node);
                childState.y = graph.getCenterY(child) - graph.getCenterY(node);
                childState.z = 0.0d;
              }
            }
          } else {
            // Non-fixed groups with children become kind 1 and keep only their direct children;
            // empty groups behave like plain nodes.
            NodeList children = groupingSupport.getChildren(node);
            if (children == null || children.size() == 0) {
              ns.kind = 0;
            } else {
              ns.kind = 1;
              ns.children = children;
            }
          }
        } else {
          ns.kind = 0;
        }
        // Nodes not claimed by a fixed group fall back to their direct parent's state; top-level
        // nodes keep a null group parent.
        if(ns.groupParent == null && groupingSupport.getParent(node) != groupingSupport.getRoot()) {
          ns.groupParent = this.nodeStates[groupingSupport.getParent(node).index()];
        }
      }

      // Fills in groupSize and radius of every non-fixed group with children; the value returned
      // for the root itself is not stored.
      computeGroupRadius(groupingSupport, groupingSupport.getRoot());
      return true;
    }
    // Failure path: releases the grouping data and unhides the edges hidden above; the temporary
    // edges are left for the caller to remove.
    if(groupingSupport != null) {
      groupingSupport.dispose();
      groupingSupport = null;
    }
    representativeIndex = null;
    edgeKinds = null;
    if(hiddenEdges != null) {
      for(int i = 0; i < hiddenEdges.size(); i ++) {
        graph.unhide((Edge) hiddenEdges.get(i));
      }
      hiddenEdges.clear();
    }
    return false;
  }

  /**
   * Recursively estimates a group's radius from its children, storing the result as both groupSize
   * and radius for non-empty, non-fixed groups. With sum = 3 * Σ r^2 over n children the result is
   * sqrt((sqrt(sum / (n + 1)) + 0.9L)^2 * n) / 2 + L. Example: two leaves of radius 10 with L = 80
   * give sum 600, sqrt(200) ≈ 14.1, plus 72 is 86.1, squared times 2 ≈ 14840, square root ≈ 121.8,
   * halved ≈ 60.9, plus 80 ≈ 140.9.
   */
  private double computeGroupRadius(GroupingSupport gs, Node groupNode) {
    NodeList children = gs.getChildren(groupNode);
    double sum = 0.0d;
    ListCell cell = children.firstCell();
    while(cell != null) {
      Node child = (Node) cell.getInfo();
      NodeState ns = this.nodeStates[child.index()];
      double childRadius;
      // Fixed groups and empty groups keep the radius derived from their node size instead of
      // being measured from their contents.
      if (gs.isGroupNode(child) && !gs.getChildren(child).isEmpty() && ns.kind != NODE_KIND_FIXED_GROUP) {
        childRadius = computeGroupRadius(gs, child);
        nodeStates[child.index()].groupSize = childRadius;
        nodeStates[child.index()].radius = childRadius;
      } else {
        childRadius = nodeStates[child.index()].radius;
      }
      sum += childRadius * childRadius * 3.0D;
      cell = cell.succ();
    }
    return ((Math.sqrt(squareDouble(Math.sqrt(sum / ((double) children.size() + 1)) + preferredEdgeLength * 0.9) * children.size()) * 0.5 + preferredEdgeLength));
  }

  /**
   * The contains check skips temporary edges that are no longer in the graph, so a second call
   * does no harm.
   */
  private void removeTemporaryEdges() {
    if(groupEdges != null) {
      for(int i = 0; i < groupEdges.size(); i ++) {
        Edge edge = (Edge) groupEdges.get(i);
        if(layoutGraph.contains(edge)) {
          layoutGraph.removeEdge(edge);
        }
      }
    }
  }

  /**
   * Unhides each edge hidden inside a fixed group and shifts its bends by the distance the group
   * moved, so the route keeps its position relative to the group. This relies on applyCoordinates
   * having already written the group's new location.
   */
  private void restoreHiddenEdges() {
    if(hiddenEdges != null) {
      for(int i = 0; i < hiddenEdges.size(); i ++) {
        Edge edge = (Edge) hiddenEdges.get(i);
        layoutGraph.unhide(edge);
        IEdgeLayout layout = layoutGraph.getEdgeLayout(edge);
        if(layout.pointCount() > 0) {
          Node representative = nodeStates[edge.source().index()].groupParent.node;
          YPoint oldLocation = layoutGraph.getLocation(representative);
          YPoint newLocation = (YPoint) fixedGroupLocations.get(representative);
          // Current location minus the stored pre-layout location: a group that moved from (0,0)
          // to (30,-10) shifts every bend by (30,-10).
          double dx = oldLocation.x - newLocation.x;
          double dy = oldLocation.y - newLocation.y;
          for(int k = 0; k < layout.pointCount(); k ++) {
            YPoint location = layout.getPoint(k);
            layout.setPoint(k, location.x + dx, location.y + dy);
          }
        }
      }
    }
  }

  /**
   * Removes the temporary and hidden-edge changes, then lets a RecursiveGroupLayout without core
   * layout fit every group around its laid-out children, and finally drops all per-run group data.
   */
  private void finishGroupLayout() {
    removeTemporaryEdges();
    restoreHiddenEdges();
    // When node label translation is enabled on the labeling stage, an InsetsGroupBoundsCalculator
    // is told to consider node labels for this pass; its own setting is saved and put back
    // afterwards.
    boolean oldLabelPlacementEnabled = false;
    boolean layoutNodeLabels = false;
    if(this.getLabeling() instanceof LabelLayoutTranslator) {
      oldLabelPlacementEnabled = ((LabelLayoutTranslator) getLabeling()).isNodeLabelTranslationEnabled();
    }
    // A null calculator falls back to a fresh MinimumSizeGroupBoundsCalculator for this pass only.
    IGroupBoundsCalculator groupBoundsCalculator =
            getGroupBoundsCalculator() == null ? (IGroupBoundsCalculator) new MinimumSizeGroupBoundsCalculator() :
            getGroupBoundsCalculator();
    if(groupBoundsCalculator instanceof InsetsGroupBoundsCalculator) {
      layoutNodeLabels = ((InsetsGroupBoundsCalculator) groupBoundsCalculator).isNodeLabelConsiderationEnabled();
      ((InsetsGroupBoundsCalculator) groupBoundsCalculator).setNodeLabelConsiderationEnabled(oldLabelPlacementEnabled);
    }
    // Wrapped so empty groups keep their current bounds instead of being passed to the calculator.
    IGroupBoundsCalculator groupLayouter = new LeafBoundsCalculator(groupBoundsCalculator);
    // Both providers are detached for the recursive pass and reattached unchanged afterwards, so
    // that pass sees neither of them.
    IDataProvider oldNodeLayoutDP = layoutGraph.getDataProvider(RecursiveGroupLayout.GROUP_NODE_LAYOUT_DPKEY);
    if(oldNodeLayoutDP != null) {
      layoutGraph.removeDataProvider(RecursiveGroupLayout.GROUP_NODE_LAYOUT_DPKEY);
    }
    IDataProvider oldNodeLayoutMapperDP = layoutGraph.getDataProvider(LayoutMultiplexer.LAYOUT_DPKEY);
    if(oldNodeLayoutMapperDP!= null) {
      layoutGraph.removeDataProvider(LayoutMultiplexer.LAYOUT_DPKEY);
    }
    new RecursiveGroupLayout(null, groupLayouter).applyLayout(layoutGraph);
    if(oldNodeLayoutDP != null) {
      layoutGraph.addDataProvider(RecursiveGroupLayout.GROUP_NODE_LAYOUT_DPKEY, oldNodeLayoutDP);
    }
    if(oldNodeLayoutMapperDP!= null) {
      layoutGraph.addDataProvider(LayoutMultiplexer.LAYOUT_DPKEY,  oldNodeLayoutMapperDP);
    }
    if(groupBoundsCalculator instanceof InsetsGroupBoundsCalculator) {
      ((InsetsGroupBoundsCalculator) groupBoundsCalculator).setNodeLabelConsiderationEnabled(layoutNodeLabels);
    }
    groupEdges = null;
    representativeIndex = null;
    edgeKinds = null;
    if(groupingSupport != null) {
      groupingSupport.dispose();
      groupingSupport = null;
    }
    hiddenEdges = null;
  }

  /**
   * Creates the node states, picks the active nodes for the scope, resets the affected edge paths,
   * sets the global force constants and, when needed, per-edge factors. It returns true only if at
   * least one node is active.
   */
  private boolean initializeLayout(LayoutGraph graph) {
    // Empty or missing graphs make the whole layout a no-op.
    if(graph == null || graph.nodeCount() < 1) {
      return false;
    }
    layoutGraph = graph;
    phase = 1;
    timer = new Timer();
    this.nodeCount = graph.nodeCount();
    nodeStates = new NodeState[this.nodeCount];
    // Fewer nodes mean larger budgets: 50 nodes get 1 + 2000 = 2001 node steps, about 40 rounds,
    // between time checks.
    iterationBudget = 1 + 100000 / this.nodeCount;
    gravityStrength = gravityFactor / (6.0d * preferredEdgeLength);
    // Example with attraction 1, repulsion 1 and length 80: repulsionConstant = 1/6400 and
    // repulsionStrength = 6400, which balance at a gap of 80.
    repulsionConstant = Math.pow(preferredEdgeLength, -(attraction + 1));
    repulsionStrength = Math.pow(preferredEdgeLength, repulsion + 1);
    totalDisplacement = 0.0d;
    totalSquaredDisplacement = 0.0d;
    centerAccumulator = new Vector3();
    maxStep = Math.max(20d * preferredEdgeLength, 10.0d);
    // A fixed seed makes jitter, random placement, shuffling and task seeds repeat from run to
    // run.
    if(isDeterministicModeEnabled()) {
      random = new YRandom(666L);
    } else {
      random = new YRandom();
    }

    double initialTemperature;
    // AS_IS placement starts cooler, at 75 percent of the usual temperature, so existing positions
    // are disturbed less.
    if(initialPlacement == (byte) InitialPlacement.AS_IS.value()) {
      initialTemperature = Math.max(MINIMUM_TEMPERATURE, Math.min(this.initialTemperature * preferredEdgeLength * 0.75d, maxStep));
    } else {
      initialTemperature = Math.max(MINIMUM_TEMPERATURE, Math.min(this.initialTemperature * preferredEdgeLength, maxStep));
    }

    // Subset scopes refuse to run without the affected-nodes provider, even though the nodes
    // themselves are queried through treeHelper below.
    if((byte)getScope().value() != (byte)Scope.ALL.value() &&
       graph.getDataProvider(AFFECTED_NODES_DPKEY) == null) {
      throw new IllegalStateException("No DataProvider that specifies which nodes are to be laid out.");
    }

    // count the nodes that take part in the layout and reset the paths of the affected edges
    int activeNodeCount = this.nodeCount;
    int affectedNodeCount = 0;
    switch(scope) {
      case MAINLY_SUBSET:
      case MAINLY_SUBSET_GEOMETRIC: {
        boolean[] involved = new boolean[graph.nodeCount()];

        activeNodeCount = 0;

        for(INodeCursor it = graph.getNodeCursor(); it.ok(); it.next()) {
          Node n = it.node();
          // Nodes carried by a fixed group are never counted, whatever their affected state.
          if (representativeIndex != null && representativeIndex[n.index()] >= 0) {
            continue;
          }

          // Affected nodes count toward both totals; partially affected nodes only become active.
          // A node that is both is still counted once as active because of the single increment
          // per node.
          if( treeHelper.isAffected(n) ) {
            affectedNodeCount++;
            involved[n.index()] = true;
          }
          if( treeHelper.isAffected(n) || treeHelper.isPartiallyAffected(n) ) {
            activeNodeCount ++;
            involved[n.index()] = true;
          }
        }

        // Without at least one affected node there is nothing to lay out and the run ends.
        if (affectedNodeCount < 1) {
          return false;
        }

        // Edges touching any involved node lose their bends, since their ends will move.
        for(IEdgeCursor it = graph.getEdgeCursor(); it.ok(); it.next()) {
          Edge e = it.edge();
          if (involved[e.source().index()] || involved[e.target().index()]) {
            LayoutGraphUtilities.resetPath(graph, e, true);
          }
        }
        break;
      }

      // Only affected nodes become active in SUBSET scope; partially affected nodes stay where
      // they are.
      case SUBSET:
        activeNodeCount = 0;

        for(IEdgeCursor it = graph.getEdgeCursor(); it.ok(); it.next()) {
          Edge e = it.edge();
          if(treeHelper.isAffected(e.source()) ||
             treeHelper.isAffected(e.target()) ) {
            LayoutGraphUtilities.resetPath(graph, e, true);
          }
        }

        for(INodeCursor it = graph.getNodeCursor(); it.ok(); it.next()) {
          Node n = it.node();
          if( treeHelper.isAffected(n) &&
              ( representativeIndex == null || representativeIndex[n.index()] < 0 ) ) {
            activeNodeCount ++;
          }
        }
        break;

      case ALL:
      default:
        // Every edge path is reset; nodes represented by a fixed group are subtracted from the
        // active count.
        LayoutGraphUtilities.resetPaths(graph, true);
        if (representativeIndex != null) {
          for (int i = 0; i < representativeIndex.length; i++) {
            if (representativeIndex[i] >= 0) {
              --activeNodeCount;
            }
          }
        }
        break;
    }

    // The array is filled from the back by decrementing activeNodeCount, so the counting above and
    // the filling below must agree; the check after the loop catches a mismatch.
    activeNodeStates = new NodeState[activeNodeCount];
    for(INodeCursor it = graph.getNodeCursor(); it.ok(); it.next()) {
      Node node = it.node();
      NodeState ns;
      switch ( scope ) {
      case MAINLY_SUBSET:
      case MAINLY_SUBSET_GEOMETRIC:
        if ( treeHelper.isAffected(node) ) {
          // Affected nodes start hot and with fixed set to true, which later gives them jitter,
          // gravity and the z pull and exempts them from the degree damping in
          // updateNodeTemperature.
          ns = new NodeState(node, initialTemperature, true, preferredEdgeLength, this.nodeCount, random, graph, initialPlacement);
          if( representativeIndex == null || (representativeIndex != null && representativeIndex[node.index()] < 0)) {
            activeNodeStates[--activeNodeCount] = ns;
          } else {
            // Affected but carried by a fixed group: the state exists for force lookups but never
            // moves on its own.
            ns.temperature = 0d;
          }
        } else {
          // Non-affected nodes start cold. Partially affected ones become active with temperature
          // initialTemperature / (degree + 2), for example 52 / 3 ≈ 17.3 for degree 1, so they
          // give way less than affected nodes.
          ns = new NodeState(node, 0d, false, preferredEdgeLength, this.nodeCount, random, graph, initialPlacement);
          ns.degree = treeHelper.getDegree(node);
          if ( treeHelper.isPartiallyAffected(node) &&
               ( representativeIndex == null || (representativeIndex != null && representativeIndex[node.index()] < 0) ) ) {
            activeNodeStates[--activeNodeCount] = ns;
            ns.temperature = initialTemperature/(ns.degree + 2);
          }
        }
        break;

      case SUBSET:
        if ( treeHelper.isAffected(node) ) {
          ns = new NodeState(node, initialTemperature, true, preferredEdgeLength, this.nodeCount, random, graph, initialPlacement);
          if( representativeIndex == null || (representativeIndex != null && representativeIndex[node.index()] < 0)) {
            activeNodeStates[--activeNodeCount] = ns;
          } else {
            ns.temperature = 0d;
          }
        } else {
          ns = new NodeState(node, 0d, false, preferredEdgeLength, this.nodeCount, random, graph, initialPlacement);
        }
        break;

      case ALL:
      default:
        // In ALL scope every node is created with fixed set to true; represented nodes get
        // temperature and z 0, keeping their offsets inside the group planar.
        ns = new NodeState(node, initialTemperature, true, preferredEdgeLength, this.nodeCount, random, graph, initialPlacement);
        if( representativeIndex == null || (representativeIndex != null && representativeIndex[node.index()] < 0)) {
          activeNodeStates[--activeNodeCount] = ns;
        } else {
          ns.temperature = 0d;
          ns.z = 0d;
        }
        break;
      }

      // Every node receives a state, active or not, because forces are computed against all nodes.
      nodeStates[node.index()] = ns;
    }

    // Seeds the temperature sums and the centroid sum from the active nodes only, matching what
    // moveNode and applyTaskResult keep updated later.
    for (int i = 0; i < activeNodeStates.length; ++i) {
      NodeState ns = activeNodeStates[i];

      totalDisplacement += ns.temperature;
      totalSquaredDisplacement += squareDouble(ns.temperature);
      centerAccumulator.x += ns.x;
      centerAccumulator.y += ns.y;
      centerAccumulator.z += ns.z;
    }

    // A positive remainder means fewer active states were placed than counted.
    if (activeNodeCount > 0) {
      throw new RuntimeException("Unexpected number of nodes allocated!");
    }

    // Per-edge factors are used when a preferred-length provider exists, and always in MAINLY
    // scopes, where getEdgeLength keeps current lengths between unaffected nodes.
    if(graph.getDataProvider(PREFERRED_EDGE_LENGTH_DPKEY) == null &&
            scope != Scope.MAINLY_SUBSET &&
            scope != Scope.MAINLY_SUBSET_GEOMETRIC) {
      edgeLengthsGiven = false;
    } else {
      edgeLengthsGiven = true;
      // Sized from the current edge count, which already includes the temporary ancestor edges.
      edgeSpringFactors = new double[graph.edgeCount()];
      edgeRepulsionFactors = new double[graph.edgeCount()];

      for(IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        double edgeLength = getEdgeLength(edge);
        // Example for an edge of length 100 with attraction 1 and repulsion 1: spring factor
        // 100^-2 = 0.0001 and repulsion factor 100^2 = 10000.
        edgeSpringFactors[edge.index()] = Math.pow(edgeLength, -(attraction + 1));
        edgeRepulsionFactors[edge.index()] = Math.pow(edgeLength, repulsion + 1);
      }
    }

    switch(getScope()) {
      case ALL:
        break;
      case MAINLY_SUBSET:
      case MAINLY_SUBSET_GEOMETRIC:
      case SUBSET:
      default:
        // In subset scopes affected nodes start at the average position of their affected
        // neighbours instead of where they are.
        averageNeighbourPositions();
        break;
    }

    // Also false in SUBSET or ALL scope when every node is excluded or represented by a fixed
    // group.
    return activeNodeStates.length > 0;
  }

  /**
   * Breadth-first pass over affected nodes that have affected neighbours: each such node, once
   * dequeued, is placed at the mean x and y of its affected neighbours, using positions already
   * updated for neighbours processed earlier.
   */
  private void averageNeighbourPositions() {
    YList toProcess = new YList();
    INodeMap fringeNodes = layoutGraph.createNodeMap();
    Object fringeMarker = new Object();
    Object doneMarker = new Object();
    // Seeds the queue with every affected node that has an affected neighbour, marking each as
    // queued so it is enqueued only once.
    for(INodeCursor nc = layoutGraph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      if(treeHelper.isAffected(node) ) {
        for(INodeCursor ncc = node.getNeighborCursor(); ncc.ok(); ncc.next()) {
          Node neighbour = ncc.node();
          if(treeHelper.isAffected(neighbour) && fringeNodes.get(neighbour) == null) {
            fringeNodes.set(neighbour, fringeMarker);
            toProcess.addLast(neighbour);
          }
        }
      }
    }
    while(!toProcess.isEmpty()) {
      Node node = (Node) toProcess.pop();
      // The sums are int variables, so each compound addition and the final division work in whole
      // numbers: neighbours at x 10.7 and 20.2 accumulate to 10 and then 30, giving 15.
      int x = 0;
      int y = 0;
      int size = 0;
      for(INodeCursor ncc = node.getNeighborCursor(); ncc.ok(); ncc.next()) {
        Node neighbour = ncc.node();
        if(fringeNodes.get(neighbour) == null && treeHelper.isAffected(neighbour)) {
          fringeNodes.set(neighbour, fringeMarker);
          toProcess.addLast(neighbour);
        }
        if(treeHelper.isAffected(neighbour) || fringeNodes.get(neighbour) == doneMarker) {
          x += nodeStates[neighbour.index()].x;
          y += nodeStates[neighbour.index()].y;
          size ++;
        }
      }
      if(size > 0) {
        nodeStates[node.index()].x = x / size;
        nodeStates[node.index()].y = y / size;
      }
      // Marked done only after averaging, so a node never averages itself through a neighbour.
      fringeNodes.set(node, doneMarker);
    }
    layoutGraph.disposeNodeMap(fringeNodes);
  }

  /**
   * Fisher-Yates shuffle: position i swaps with a random index in [0, i], so each order is equally
   * likely given a uniform nextInt.
   */
  private void shuffleNodeStates() {
    for (int i = activeNodeStates.length - 1; i > 0; --i) {
      int next = random.nextInt(i + 1);
      NodeState ns = activeNodeStates[next];
      activeNodeStates[next] = activeNodeStates[i];
      activeNodeStates[i] = ns;
    }
  }

  /**
   * Spring forces for the per-edge-length model. Every edge neighbour is marked in temp, so
   * accumulateNodeForces skips it and the combined spring-minus-repulsion term of the edge
   * replaces the general repulsion for that pair.
   */
  final void accumulateSpringForces(NodeState state, Vector3 displacement, boolean[] temp) {
    int nodeIndex = state.node.index();
    temp[nodeIndex] = true;

    double groupSpringConstant = 0d;
    // Groups with children pull on their members with groupConstant times (baseLength /
    // groupSize)^3; a group whose extent has grown to twice its computed size pulls 8 times as
    // hard.
    if (state.children != null && state.groupSize > 0) {
      double ratio = state.baseLength / state.groupSize;
      groupSpringConstant = ratio * ratio * ratio * groupConstant;
    }
    double xAcc = 0.0d;
    double yAcc = 0.0d;
    double zAcc = 0.0d;
    NodeState state1 = null;
    NodeState state2 = null;
    double dx = 0.0d;
    double dy = 0.0d;
    double dz = 0.0d;
    double f = 1.0d;
    // Without grouping there are no edge kinds, and every edge takes the normal formula.
    boolean isNormalEdge = edgeKinds == null;
    // A fixed group also feels the edges that GroupingSupport lists for it; the code treats one
    // end as a member whose absolute position is group position plus offset, and pulls the group
    // toward the other end.
    if(state.kind == NODE_KIND_FIXED_GROUP) {
      for(ListCell cell = groupingSupport.getEdgesGoingIn(state.node).firstCell(); cell != null; cell = cell.succ()) {
        Edge edge = (Edge) cell.getInfo();
        state1 = nodeStates[edge.source().index()];
        state2 = nodeStates[edge.target().index()];
        temp[edge.target().index()] = true;
        double f2 = 0;
        if(state1.groupParent != null && state1.groupParent.kind == NODE_KIND_FIXED_GROUP) {
          /* Allow connections between fixed group nodes to  influence node positions outside to the respective fixed groups.
           * To this end, we replace the real group node coordinates by the position of the node within its group absolute to
           * the global graph.
           */
          dx = state1.groupParent.x + state1.x - (state.x + state2.x);
          dy = state1.groupParent.y + state1.y - (state.y + state2.y);
          dz = state1.groupParent.z + state1.z - (state.z + state2.z);
        } else {
          dx = state1.x - (state.x + state2.x);
          dy = state1.y - (state.y + state2.y);
          dz = state1.z - (state.z + state2.z);
        }
        // With node-size awareness, overlapping ends exert no pull; otherwise the pull scales with
        // the gap raised to springExponent + 1, divided by the center distance so that dx * f
        // carries the right magnitude.
        f2 = dx * dx + dy * dy + dz * dz;
        f = 1.0d;
        if(nodeSizeAware) {
          double d = Math.sqrt(f2);
          double deflection = d - (state1.radius + state2.radius);
          if(deflection <= 0d) {
            continue;
          }
          f = (springConstant * Math.pow(deflection, springExponent + 1)) / d;
        } else {
          f = springConstant * Math.pow(f2, springExponent * 0.5d);
        }
        xAcc += dx * f;
        yAcc += dy * f;
        zAcc += dz * f;
      }
      for(ListCell cell = groupingSupport.getEdgesGoingOut(state.node).firstCell(); cell != null; cell = cell.succ()) {
        Edge edge = (Edge) cell.getInfo();
        state1 = nodeStates[edge.target().index()];
        state2 = nodeStates[edge.source().index()];
        temp[edge.source().index()] = true;
        double f2 = 0;
        if(state1.groupParent != null && state1.groupParent.kind == NODE_KIND_FIXED_GROUP) {
          dx = state1.groupParent.x + state1.x - (state.x + state2.x);
          dy = state1.groupParent.y + state1.y - (state.y + state2.y);
          dz = state1.groupParent.z + state1.z - (state.z + state2.z);
        } else {
          dx = state1.x - (state.x + state2.x);
          dy = state1.y - (state.y + state2.y);
          dz = state1.z - (state.z + state2.z);
        }
        f2 = dx * dx + dy * dy + dz * dz;
        f = 1.0d;
        if(nodeSizeAware) {
          double d = Math.sqrt(f2);
          double deflection = d - (state1.radius + state2.radius);
          if(deflection <= 0d) {
            continue;
          }
          f = (springConstant * Math.pow(deflection, springExponent + 1)) / d;
        } else {
          f = springConstant * Math.pow(f2, springExponent * 0.5d);
        }
        xAcc += dx * f;
        yAcc += dy * f;
        zAcc += dz * f;
      }
      // After the member edges, the group's own edges are handled like those of any node.
      state1 = state;
    } else {
      state1 = state;
    }
    Edge in;
    for(in = state1.node.firstInEdge(); in != null; in = in.nextInEdge()) {
      final int idx = in.source().index();
      state2 = nodeStates[idx];

      temp[idx] = true;

      // An end inside a fixed group is measured at its absolute position, group plus offset,
      // because its stored coordinates are relative.
      NodeState parent = state2.groupParent;
      if(parent != null && parent.kind == NODE_KIND_FIXED_GROUP) {
        dx = parent.x + state2.x - state.x;
        dy = parent.y + state2.y - state.y;
        dz = parent.z + state2.z - state.z;
      } else {
        dx = state2.x - state.x;
        dy = state2.y - state.y;
        dz = state2.z - state.z;
      }
      double dsq = dx * dx + dy * dy + dz * dz;
      f = 1.0d;
      double dd = Math.sqrt(dsq);
      // Coincident ends give no direction, so the edge is skipped entirely.
      if ( dd == 0.0d ) continue;

      double d = dd;
      if(nodeSizeAware) {
        // The gap is floored at 1e-6 so overlapping nodes still give finite forces.
        d = Math.max(1.0E-6d, dd - (state.radius + state2.radius));
      }

      int idx2 = in.index();

      // Net force f = d^(a+1) * springFactor - repulsionFactor / d^(r+1), scaled into dx * f. With
      // preferred length 100, a = r = 1: at d = 100 it is 1 - 1 = 0, at d = 200 it is 4 - 0.25 =
      // 3.75 (pull), at d = 50 it is 0.25 - 4 = -3.75 (push).
      if(isNormalEdge || edgeKinds[idx2] == 0) {
        switch (attraction) {
          case 0:
            f = d * edgeSpringFactors[idx2];
            break;
          case 1:
            f = d * d * edgeSpringFactors[idx2];
            break;
          case 2:
            f = d * d * d * edgeSpringFactors[idx2];
            break;
          default:
            f = Math.pow(d, attraction + 1) * edgeSpringFactors[idx2];
            break;
        }
        switch (repulsion) {
          case 0:
            f -= edgeRepulsionFactors[idx2] / d;
            break;
          case 1:
            f -= edgeRepulsionFactors[idx2] / (d * d);
            break;
          case 2:
            f -= edgeRepulsionFactors[idx2] / (d * d * d);
            break;
          default:
            f -= edgeRepulsionFactors[idx2] / Math.pow(d, repulsion + 1);
            break;
        }
      } else {
        // On an incoming kind 1 edge this node is the parent group, so its own group spring
        // constant applies. Kind 2 edges add no force, but the ancestor was already marked above
        // and so feels no repulsion from this node.
        switch(edgeKinds[idx2]) {
          case 1:
            f = groupSpringConstant * Math.pow(dd, groupExponent + 1);
            break;
          case 2:
            continue;
          case 3:
            f = springConstant * Math.pow(dd, springExponent + 1);
            switch (repulsion) {
              case 0:
                f -= edgeRepulsionFactors[idx2] / d;
                break;
              case 1:
                f -= edgeRepulsionFactors[idx2] / (d * d);
                break;
              case 2:
                f -= edgeRepulsionFactors[idx2] / (d * d * d);
                break;
              default:
                f -= edgeRepulsionFactors[idx2] / Math.pow(d, repulsion + 1);
                break;
            }
            break;
          default:
            f = 0.0d;
            break;
        }
      }
      xAcc += dx * f;
      yAcc += dy * f;
      zAcc += dz * f;
    }
    // Mirror of the incoming loop; for a kind 1 edge here the target is the parent group, so the
    // spring constant comes from the target's baseLength / groupSize ratio.
    Edge out = state1.node.firstOutEdge();
    while (out != null) {
      state2 = nodeStates[out.target().index()];
      temp[out.target().index()] = true;
      NodeState parent = state2.groupParent;

      if(parent != null && parent.kind == NODE_KIND_FIXED_GROUP) {
        dx = parent.x + state2.x - state.x;
        dy = parent.y + state2.y - state.y;
        dz = parent.z + state2.z - state.z;
      } else {
        dx = state2.x - state.x;
        dy = state2.y - state.y;
        dz = state2.z - state.z;
      }
      double dsq = dx * dx + dy * dy + dz * dz;
      f = 1.0d;
      double dd = Math.sqrt(dsq);
      if ( dd == 0.0d ) {
        out = out.nextOutEdge();
        continue;
      }
      double d;

      if(nodeSizeAware) {
        d = Math.max(1.0E-6d, dd - (state.radius + state2.radius));
      } else {
        d = dd;
      }

      final int idx4 = out.index();

      if(isNormalEdge || edgeKinds[idx4] == 0) {
        switch (attraction) {
          case 0:
            f = d * edgeSpringFactors[idx4];
            break;
          case 1:
            f = d * d * edgeSpringFactors[idx4];
            break;
          case 2:
            f = d * d * d * edgeSpringFactors[idx4];
            break;
          default:
            f = Math.pow(d, attraction + 1) * edgeSpringFactors[idx4];
            break;
        }

        switch (repulsion) {
          case 0:
            f -= edgeRepulsionFactors[idx4] / d;
            break;
          case 1:
            f -= edgeRepulsionFactors[idx4] / (d * d);
            break;
          case 2:
            f -= edgeRepulsionFactors[idx4] / (d * d * d);
            break;
          default:
            f -= edgeRepulsionFactors[idx4] / Math.pow(d, repulsion + 1);
            break;
        }
      } else {
        switch(edgeKinds[idx4]) {
          case 1:
            double ratio = state2.baseLength / state2.groupSize;
            f = ratio * ratio * ratio * groupConstant * Math.pow(dd, groupExponent + 1);
            break;
          case 2:
            out = out.nextOutEdge();
            continue;
          case 3:
            f = springConstant * Math.pow(dd, springExponent + 1);
            switch (repulsion) {
              case 0:
                f -= edgeRepulsionFactors[idx4] / d;
                break;
              case 1:
                f -= edgeRepulsionFactors[idx4] / (d * d);
                break;
              case 2:
                f -= edgeRepulsionFactors[idx4] / (d * d * d);
                break;
              default:
                f -= edgeRepulsionFactors[idx4] / Math.pow(d, repulsion + 1);
                break;
            }
            break;
          default:
            f = 0.0d;
            break;
        }
      }
      xAcc += dx * f;
      yAcc += dy * f;
      zAcc += dz * f;
      out = out.nextOutEdge();
    }
    displacement.x += xAcc;
    displacement.y += yAcc;
    displacement.z += zAcc;
  }

  /**
   * Repulsion for the per-edge model. A fixed group also sums repulsion acting on each member at
   * its absolute position, marking members so the group's own pass skips them; position is scratch
   * space owned by the calling task.
   */
  final void accumulateNodeForces(NodeState state, Vector3 temp, boolean[] visited, Vector3 position) {
    if(state.kind == NODE_KIND_FIXED_GROUP) {
      for(ListCell cell = state.children.firstCell(); cell != null; cell = cell.succ()) {
        Node node = (Node) cell.getInfo();
        NodeState state1 = nodeStates[node.index()];
        position.x = state1.x + state.x;
        position.y = state1.y + state.y;
        position.z = state1.z + state.z;
        visited[node.index()] = true;
        accumulateRepulsion(state1, position, temp, visited);
      }
    }
    position.x = state.x;
    position.y = state.y;
    position.z = state.z;
    accumulateRepulsion(state, position, temp, visited);
  }

  /**
   * Adds repulsion from every unmarked node to displacement. The vector dx * f has magnitude
   * repulsionStrength / d^(repulsion+1): with repulsion 1 and strength 6400, two nodes whose gap
   * is 80 push each other with magnitude 1.
   */
  private void accumulateRepulsion(NodeState state, Vector3 position, Vector3 displacement, boolean[] visited) {
    double xAcc = 0.0d;
    double yAcc = 0.0d;
    double zAcc = 0.0d;
    NodeState state2;
    // The loop covers inactive nodes as well, so nodes outside a subset still push the moving
    // ones.
    for(int i = nodeCount - 1; i >= 0; i --) {
      if(!visited[i]) {
        state2 = nodeStates[i];
        double dx, dy, dz;
        NodeState parent = state2.groupParent;
        if(parent != null && parent.kind == NODE_KIND_FIXED_GROUP) {
          // Members of the fixed group being processed, or of the fixed group this node belongs
          // to, move rigidly with it and are skipped.
          if(parent == state || parent == state.groupParent) {
            continue;
          }
          dx = position.x - (parent.x + state2.x);
          dy = position.y - (parent.y + state2.y);
          dz = position.z - (parent.z + state2.z);
        } else {
          dx = position.x - state2.x;
          dy = position.y - state2.y;
          dz = position.z - state2.z;
        }

        double dsq = dx * dx + dy * dy + dz * dz;
        // Zero distance gives no direction; this also skips the node itself.
        if( dsq == 0.0d ) continue;

        double f = 1.0d;
        double dd = Math.sqrt(dsq);
        double d = dd;
        if(nodeSizeAware) {
          d = Math.max(1.0E-6d, dd - (state.radius + state2.radius));
        }
        switch(repulsion) {
        case 0:
          f = repulsionStrength / (d * dd);
          break;
        case 1:
          f = repulsionStrength / (d * d * dd);
          break;
        case 2:
          f = repulsionStrength / (d * d * d * dd);
          break;
        default:
          f = repulsionStrength / (Math.pow(d, repulsion + 1) * dd);
          break;
        }
        xAcc += dx * f;
        yAcc += dy * f;
        zAcc += dz * f;
      }
    }
    displacement.x += xAcc;
    displacement.y += yAcc;
    displacement.z += zAcc;
  }

  /**
   * Attraction for the model without per-edge lengths, with mode as the exponent. The vector
   * magnitude is repulsionConstant * gap^(mode+1), equal to 1 at the preferred length. Normal
   * neighbours are not marked here, so they still receive general repulsion from
   * accumulateOrderedForces.
   */
  final void accumulateEdgeForces(int mode, NodeState state, Vector3 temp, boolean[] visited) {
    double xAcc = 0.0d;
    double yAcc = 0.0d;
    double zAcc = 0.0d;
    int index = state.node.index();
    visited[index] = true;

    double groupSpringConstant = 0d;
    // Unlike the spring variant, only kind 1 groups get a group spring constant here.
    if (state.kind == 1) {
      double ratio = state.baseLength / state.groupSize;
      groupSpringConstant = ratio * ratio * ratio * groupConstant;
    }
    NodeState state1 = null;
    NodeState state2 = null;
    double dx = 0.0d;
    double dy = 0.0d;
    double dz = 0.0d;
    double f = 1.0d;
    boolean isNormalEdge = edgeKinds == null;
    // Fixed-group member edges are handled exactly as in accumulateSpringForces, then the group's
    // own edges follow.
    if(state.kind == NODE_KIND_FIXED_GROUP) {
      for(ListCell cell = groupingSupport.getEdgesGoingIn(state.node).firstCell(); cell != null; cell = cell.succ()) {
        Edge edge = (Edge) cell.getInfo();
        state1 = nodeStates[edge.source().index()];
        state2 = nodeStates[edge.target().index()];
        visited[edge.target().index()] = true;
        if(state1.groupParent != null && state1.groupParent.kind == NODE_KIND_FIXED_GROUP) {
          dx = state1.groupParent.x + state1.x - (state.x + state2.x);
          dy = state1.groupParent.y + state1.y - (state.y + state2.y);
          dz = state1.groupParent.z + state1.z - (state.z + state2.z);
        } else {
          dx = state1.x - (state.x + state2.x);
          dy = state1.y - (state.y + state2.y);
          dz = state1.z - (state.z + state2.z);
        }
        double dsq = dx * dx + dy * dy + dz * dz;
        f = 1.0d;
        if(nodeSizeAware) {
          double d = Math.sqrt(dsq);
          double deflection = d - (state1.radius + state2.radius);
          if(deflection <= 0d) {
            continue;
          }
          f = (springConstant * Math.pow(deflection, springExponent + 1)) / d;
        } else {
          f = springConstant * Math.pow(dsq, springExponent * 0.5d);
        }
        xAcc += dx * f;
        yAcc += dy * f;
        zAcc += dz * f;
      }
      for(ListCell cell = groupingSupport.getEdgesGoingOut(state.node).firstCell(); cell != null; cell = cell.succ()) {
        Edge edge = (Edge) cell.getInfo();
        state1 = nodeStates[edge.target().index()];
        state2 = nodeStates[edge.source().index()];
        visited[edge.source().index()] = true;
        if(state1.groupParent != null && state1.groupParent.kind == NODE_KIND_FIXED_GROUP) {
          dx = state1.groupParent.x + state1.x - (state.x + state2.x);
          dy = state1.groupParent.y + state1.y - (state.y + state2.y);
          dz = state1.groupParent.z + state1.z - (state.z + state2.z);
        } else {
          dx = state1.x - (state.x + state2.x);
          dy = state1.y - (state.y + state2.y);
          dz = state1.z - (state.z + state2.z);
        }
        double dsq = dx * dx + dy * dy + dz * dz;
        f = 1.0d;
        if(nodeSizeAware) {
          double d = Math.sqrt(dsq);
          double deflection = d - (state1.radius + state2.radius);
          if(deflection <= 0d) {
            continue;
          }
          f = (springConstant * Math.pow(deflection, springExponent + 1)) / d;
        } else {
          f = springConstant * Math.pow(dsq, springExponent * 0.5d);
        }
        xAcc += dx * f;
        yAcc += dy * f;
        zAcc += dz * f;
      }
      state1 = state;
    } else {
      state1 = state;
    }
    Edge in;
    for(in = state1.node.firstInEdge(); in != null; in = in.nextInEdge()) {
      int index1 = in.index();
      int index3 = in.source().index();
      NodeState state3 = nodeStates[index3];

      NodeState parent = state3.groupParent;
      if(parent != null && parent.kind == NODE_KIND_FIXED_GROUP) {
        dx = parent.x + state3.x - state.x;
        dy = parent.y + state3.y - state.y;
        dz = parent.z + state3.z - state.z;
      } else {
        dx = state3.x - state.x;
        dy = state3.y - state.y;
        dz = state3.z - state.z;
      }
      double dsq = dx * dx + dy * dy + dz * dz;
      f = 1.0d;
      if(isNormalEdge || edgeKinds[index1] == 0) {
        // With node-size awareness, pull starts only once the gap between the two radii is
        // positive, and the division by d turns dx * f into a magnitude of repulsionConstant *
        // gap^(mode+1).
        if(nodeSizeAware) {
          double d = Math.sqrt(dsq);
          double deflection = d - (state3.radius + state.radius);
          if(deflection <= 0d) {
            continue;
          }
          switch(mode) {
            case 0:
              f = deflection * repulsionConstant / d;
              break;
            case 1:
              f = deflection * deflection * repulsionConstant / d;
              break;
            case 2:
              f = deflection * deflection * deflection * repulsionConstant / d;
              break;
            default:
              f = repulsionConstant * Math.pow(deflection, mode + 1) / d;
              break;
          }
        } else {
          // Without node-size awareness the distance itself is used: dsq^(mode/2) times the
          // unnormalized dx gives magnitude repulsionConstant * distance^(mode+1).
          switch(mode) {
            case 0:
              f = repulsionConstant;
              break;
            case 1:
              f = repulsionConstant * Math.sqrt(dsq);
              break;
            case 2:
              f = repulsionConstant * dsq;
              break;
            default:
              f = repulsionConstant * Math.pow(dsq, mode * 0.5d);
              break;
          }
        }
      } else {
        switch(edgeKinds[index1]) {
          case 1:
            // The parent and child of a temporary edge are marked, so they do not repel each other
            // in the ordered pass.
            visited[index3] = true;
            f = groupSpringConstant * Math.pow(dsq, groupExponent * 0.5d);
            break;
          case 2:
            visited[index3] = true;
            continue;
          case 3:
            if(nodeSizeAware) {
              double d = Math.sqrt(dsq);
              double deflection = d - (state3.radius + state.radius);
              if(!(deflection > 0d)) {
                continue;
              }
              f = (springConstant * Math.pow(deflection, springExponent + 1)) / d;
            } else {
              f = springConstant * Math.pow(dsq, springExponent * 0.5d);
            }
            break;
          default:
            continue;
        }
      }
      xAcc += dx * f;
      yAcc += dy * f;
      zAcc += dz * f;
    }
    Edge out = state1.node.firstOutEdge();
    while (out != null) {
      int index1 = out.index();
      int index3 = out.target().index();
      NodeState state3 = nodeStates[index3];

      NodeState parent = state3.groupParent;
      if(parent != null && parent.kind == NODE_KIND_FIXED_GROUP) {
        dx = parent.x + state3.x - state.x;
        dy = parent.y + state3.y - state.y;
        dz = parent.z + state3.z - state.z;
      } else {
        dx = state3.x - state.x;
        dy = state3.y - state.y;
        dz = state3.z - state.z;
      }
      double dsq = dx * dx + dy * dy + dz * dz;
      f = 1.0d;
      if(isNormalEdge || edgeKinds[index1] == 0) {
        if(nodeSizeAware) {
          double d = Math.sqrt(dsq);
          double deflection = d - (state3.radius + state.radius);
          if(deflection <= 0d) {
            out = out.nextOutEdge();
            continue;
          }
          switch(mode) {
            case 0:
              f = deflection * repulsionConstant / d;
              break;
            case 1:
              f = deflection * deflection * repulsionConstant / d;
              break;
            case 2:
              f = deflection * deflection * deflection * repulsionConstant / d;
              break;
            default:
              f = repulsionConstant * Math.pow(deflection, mode + 1) / d;
              break;
          }
        } else {
          switch(mode) {
            case 0:
              f = repulsionConstant;
              break;
            case 1:
              f = repulsionConstant * Math.sqrt(dsq);
              break;
            case 2:
              f = repulsionConstant * dsq;
              break;
            default:
              f = repulsionConstant * Math.pow(dsq, mode * 0.5d);
              break;
          }
        }
      } else {
        switch(edgeKinds[index1]) {
          case 1:
            visited[index3] = true;
            double ratio = state3.baseLength / state3.groupSize;
            f = ratio * ratio * ratio * groupConstant * Math.pow(dsq, groupExponent * 0.5d);
            break;
          case 2:
            visited[index3] = true;
            out = out.nextOutEdge();
            continue;
          case 3:
            if(nodeSizeAware) {
              double d = Math.sqrt(dsq);
              double deflection = d - (state3.radius + state.radius);
              if(!(deflection > 0d)) {
                out = out.nextOutEdge();
                continue;
              }
              f = (springConstant * Math.pow(deflection, springExponent + 1)) / d;
            } else {
              f = springConstant * Math.pow(dsq, springExponent * 0.5d);
            }
            break;
          default:
            out = out.nextOutEdge();
            continue;
        }
      }
      xAcc += dx * f;
      yAcc += dy * f;
      zAcc += dz * f;
      out = out.nextOutEdge();
    }
    temp.x += xAcc;
    temp.y += yAcc;
    temp.z += zAcc;
  }

  /**
   * Repulsion for the model without per-edge lengths; a fixed group again collects repulsion on
   * each member at its absolute position before its own.
   */
  final void accumulateOrderedForces(int mode, NodeState state, Vector3 temp, boolean[] visited, Vector3 position) {
    if(state.kind == NODE_KIND_FIXED_GROUP) {
      for(ListCell cell = state.children.firstCell(); cell != null; cell = cell.succ()) {
        Node node = (Node) cell.getInfo();
        NodeState state1 = nodeStates[node.index()];
        position.x = state1.x + state.x;
        position.y = state1.y + state.y;
        position.z = state1.z + state.z;
        visited[node.index()] = true;
        accumulateOrderedRepulsion(mode, state1, position, temp, visited);
      }
    }
    position.x = state.x;
    position.y = state.y;
    position.z = state.z;
    accumulateOrderedRepulsion(mode, state, position, temp, visited);
  }

  /**
   * Pushes the node away from every other node with magnitude repulsionStrength / gap^(mode+1).
   * Markers only count when grouping exists, so in flat graphs every node repels, including edge
   * neighbours.
   */
  private void accumulateOrderedRepulsion(int mode, NodeState state, Vector3 position, Vector3 displacement, boolean[] visited) {
    double xAcc = 0.0d;
    double yAcc = 0.0d;
    double zAcc = 0.0d;
    NodeState state2 = null;
    boolean considerVisited = edgeKinds != null;
    for(int i = nodeCount - 1; i >= 0; i --) {
      if(!considerVisited || (!visited[i])) {
        state2 = nodeStates[i];
        double dx = 0;
        double dy = 0;
        double dz = 0;
        NodeState parent = state2.groupParent;
        if(parent != null && parent.kind == NODE_KIND_FIXED_GROUP) {
          if(parent == state || parent == state.groupParent) {
            continue;
          }
          dx = position.x - (parent.x + state2.x);
          dy = position.y - (parent.y + state2.y);
          dz = position.z - (parent.z + state2.z);
        } else {
          dx = position.x - state2.x;
          dy = position.y - state2.y;
          dz = position.z - state2.z;
        }
        double dsq = dx * dx + dy * dy + dz * dz;
        if( dsq == 0.0d ) continue;

        double f = 1.0d;
        if(nodeSizeAware) {
          double d = Math.sqrt(dsq);
          double deflection = d - (state.radius + state2.radius);
          // A positive gap gives the normal falloff; overlapping nodes get strength / (1e-8 * d),
          // a magnitude of about strength * 1e8, which drives them apart at once.
          if(deflection > 0d) {
            switch(mode) {
            case 0:
              f = repulsionStrength / (deflection * d);
              break;
            case 1:
              f = repulsionStrength / (deflection * deflection * d);
              break;
            case 2:
              f = repulsionStrength / (deflection * deflection * deflection * d);
              break;
            default:
              f = repulsionStrength / (Math.pow(deflection, mode + 1) * d);
              break;
            }
          } else {
            switch(mode) {
            case 3:
            case 2:
            case 0:
            case 1:
            default:
              f = repulsionStrength / (1.0e-8d * d);
              break;
            }
          }
        } else {
          // Without node-size awareness the divisor is a power of the squared distance chosen so
          // dx * f again has magnitude repulsionStrength / distance^(mode+1); for mode 0 that is
          // strength / distance.
          switch(mode) {
          case 0:
            f = repulsionStrength / dsq;
            break;
          case 1:
            f = repulsionStrength / (dsq * Math.sqrt(dsq));
            break;
          case 2:
            f = repulsionStrength / (dsq * dsq);
            break;
          default:
            f = repulsionStrength / Math.pow(dsq, (mode + 2) * 0.5d);
            break;
          }
        }
        xAcc += dx * f;
        yAcc += dy * f;
        zAcc += dz * f;
      }
    }
    displacement.x += xAcc;
    displacement.y += yAcc;
    displacement.z += zAcc;
  }

  /**
   * Draws the node's z toward the mean z of the active nodes, scaled by activeCount /
   * totalSquaredDisplacement. With 10 nodes at temperature 1 the scale is 1, so a node 5 below the
   * mean gets +5; as temperatures fall the pull grows and the layout flattens into the plane.
   */
  final void applyCenterPull(NodeState state, Vector3 temp) {

    double dz = (centerAccumulator.z / activeNodeStates.length) - state.z;
    temp.z += dz * activeNodeStates.length / totalSquaredDisplacement;
  }

  /**
   * Pulls the node toward the centroid of the active nodes in proportion to its distance; skipped
   * when gravityStrength is zero.
   */
  final void applyGravity(NodeState state, Vector3 temp) {
    if(gravityStrength != 0.0d) {
      double dx = (centerAccumulator.x / activeNodeStates.length) - state.x;
      double dy = (centerAccumulator.y / activeNodeStates.length) - state.y;
      double dz = (centerAccumulator.z / activeNodeStates.length) - state.z;
      temp.x += dx * gravityStrength;
      temp.y += dy * gravityStrength;
      temp.z += dz * gravityStrength;
    }
  }

  /**
   * Overwrites the displacement with a small random vector in [-size, size] per axis, with size =
   * 1e-4 * (temperature + 2), for example 0.0054 at temperature 52. Nodes sharing one point, as
   * after ZERO placement, otherwise get no direction at all.
   */
  final void randomizeDisplacement(NodeState state, Vector3 displacement, YRandom random) {
    double size = 1.0E-4d * (state.temperature + 2.0d);
    if(size > 0.0) {
      displacement.x = random.nextDouble(-size, size);
      displacement.y = random.nextDouble(-size, size);
      displacement.z = random.nextDouble(-size, size);
    }
  }

  /**
   * Lets a group's radius drift toward the smaller of its current extent and computed size: 10
   * percent of the way when more than 10 too small, 25 percent when more than 10 too large.
   * Example: radius 100, target 150 gives (9 * 100 + 150) / 10 = 105.
   */
  private void adjustNodeRadius(NodeState state) {
    if(state.groupSize == 0.0d) {
      return;
    }

    double newSize = Math.min(state.baseLength, state.groupSize);
    if(newSize > 0d) {
      if(state.radius < (newSize - 10.0d)) {
        int a = 10;
        state.radius = ((a - 1) * state.radius + newSize) / a;
      } else if(state.radius > (newSize + 10.0d)) {
        int a = 4;
        state.radius = ((a - 1) * state.radius + newSize) / a;
      }
    }
  }

  /**
   * Recomputes a kind 1 parent's extent as the farthest child center plus that child's radius, at
   * least preferredEdgeLength + 1; with length 80, a child 100 away with radius 20 sets it to 120.
   */
  private void updateGroupExtent(NodeState state) {
    NodeState parent = state.groupParent;
    if(parent != null && parent.kind == 1) {
      YList children = parent.children;
      double maxDistance = preferredEdgeLength + 1;
      for(ListCell cell = children.firstCell(); cell != null; cell = cell.succ()) {
        NodeState childState = nodeStates[((Node)cell.getInfo()).index()];
        double dx = parent.x - childState.x;
        double dy = parent.y - childState.y;
        double dz = parent.z - childState.z;
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz) + childState.radius;
        if(distance > maxDistance) {
          maxDistance = distance;
        }
      }
      parent.baseLength = maxDistance;
    }
  }

  /**
   * Adapts the temperature from the cosine between this displacement and the previous move, since
   * lastStep is the previous displacement's length. Agreeing signs with the last cosine add 0.45
   * times it, otherwise 0.15 times it; the result is clamped to [MINIMUM_TEMPERATURE, maxStep].
   * The deltas record old-to-new changes for the shared sums.
   */
  void updateNodeTemperature(NodeState state, Vector3 displacement, double displacementLength) {
    state.temperatureDelta = 0;
    state.energyDelta = 0;
    // No movement or no previous step leaves temperature and deltas unchanged at zero deltas.
    if(displacementLength == 0d || state.lastStep == 0.0d) {
      return;
    }
    double progress = (displacement.x * state.lastDirX + displacement.y * state.lastDirY + displacement.z * state.lastDirZ) / (displacementLength * state.lastStep);
    state.energyDelta = -state.temperature * state.temperature;
    state.temperatureDelta = -state.temperature;
    // Example: temperature 10, last cosine 0.5, cosine -0.8; the signs differ, so the temperature
    // becomes 10 - 0.12 = 9.88, with temperatureDelta -0.12 and energyDelta 97.6144 - 100 =
    // -2.3856.
    if(state.lastProgress * progress > 0d) {
      state.temperature += progress * 0.45d;
    } else {
      state.temperature += progress * 0.15d;
    }
    if(state.temperature > maxStep) {
     state.temperature = maxStep;
    } else if(state.temperature < MINIMUM_TEMPERATURE) {
     state.temperature = MINIMUM_TEMPERATURE;
    }
    // In MAINLY scopes, nodes created with fixed false are damped by 1 - degree / 6, so a node of
    // degree 3 moves at half temperature.
    if ( scope == Scope.MAINLY_SUBSET || scope == Scope.MAINLY_SUBSET_GEOMETRIC ) {
      if(!state.fixed) {
        double d = 1 - state.degree / 6.0d;
        state.temperature *= d;
      }
    }
    state.temperatureDelta += state.temperature;
    state.energyDelta += state.temperature * state.temperature;
    state.lastProgress = progress;
  }

  /**
   * Moves the node a distance equal to its temperature along the displacement direction:
   * temperature 10 with displacement (3,4,0) moves it by (6,8,0). The centroid sum shifts by the
   * same amount, and the raw displacement is kept for the next cosine.
   */
  void moveNode(NodeState state, Vector3 displacement, double displacementLength) {
    if(displacementLength > 0d) {
      double f = state.temperature / displacementLength;

      state.x += displacement.x * f;
      centerAccumulator.x += displacement.x * f;

      state.y += displacement.y * f;
      centerAccumulator.y += displacement.y * f;

      state.z += displacement.z * f;
      centerAccumulator.z += displacement.z * f;

      state.lastStep = displacementLength;
      state.lastDirX = displacement.x;
      state.lastDirY = displacement.y;
      state.lastDirZ = displacement.z;
    }
  }

  /**
   * Drops references to the last run's graph and arrays; a later run creates them again.
   */
  public void dispose() {
    layoutGraph = null;
    nodeStates = null;
    activeNodeStates = null;
    edgeRepulsionFactors = null;
    edgeSpringFactors = null;
  }

  /**
   * Converts fixed-group members from offsets back to absolute coordinates, then writes every
   * node's center, and z when the z-coordinate provider also accepts values. The conversion
   * changes the states in place, so this must run once per layout.
   */
  private void applyCoordinates() {
    if(groupingSupport != null) {
      for(ListCell cell = groupingSupport.getDescendants(groupingSupport.getRoot()).firstCell(); cell != null; cell = cell.succ()) {
        Node node = (Node) cell.getInfo();
        NodeState ns = nodeStates[node.index()];
        NodeState groupParent = ns.groupParent;
        if(groupParent != null && groupParent.kind == NODE_KIND_FIXED_GROUP) {
          ns.x += groupParent.x;
          ns.y += groupParent.y;
          ns.z += groupParent.z;
        }
      }
    }
    IDataProvider zDP = layoutGraph.getDataProvider(OrganicLayout.Z_COORDINATE_DPKEY);
    IDataAcceptor za = (zDP instanceof IDataAcceptor) ? (IDataAcceptor) zDP : null;
    for(int idx = nodeStates.length - 1; idx >= 0; idx--) {
      NodeState ns = nodeStates[idx];
      layoutGraph.setCenter(ns.node, ns.x, ns.y);
      if(za != null) {
        za.setDouble(ns.node, ns.z);
      }
    }
  }

  private static long squareLong(long l) {
    return l * l;
  }

  private static double squareDouble(double value) {
    return value * value;
  }

  /**
   * Uses the provider's value when positive, else the default. In MAINLY scopes an edge between
   * two unaffected nodes keeps roughly its current length: 0.95 * center distance + 1, minus both
   * radii when node-size aware, at least 1. Centers 200 apart with radii 20 each give 191 - 40 =
   * 151.
   */
  private double getEdgeLength(Edge edge) {
    double edgeLength = preferredEdgeLength;
    IDataProvider dp = layoutGraph.getDataProvider(PREFERRED_EDGE_LENGTH_DPKEY);
    if(dp != null && dp.getDouble(edge) > 0) {
      edgeLength = dp.getDouble(edge);
    }
    if(scope != Scope.MAINLY_SUBSET && scope != Scope.MAINLY_SUBSET_GEOMETRIC) {
      return edgeLength;
    }

    Node src = edge.source();
    Node tgt = edge.target();

    if (treeHelper.isAffected(src) || treeHelper.isAffected(tgt)) {
      // the current distance is only used if neither end node is affected
      return edgeLength;
    }

    double x = layoutGraph.getCenterX(src) - layoutGraph.getCenterX(tgt);
    double y = layoutGraph.getCenterY(src) - layoutGraph.getCenterY(tgt);
    edgeLength = Math.sqrt(x * x + y * y) * 0.95d + 1;

    if(nodeSizeAware) {
      // Radii come from nodeStates, so this is only valid after the node states are built.
      edgeLength = Math.max(1, edgeLength - (nodeStates[src.index()].radius + nodeStates[tgt.index()].radius));
    }

    return edgeLength;
  }

  /**
   * A layout stage that handles group nodes according to the group node policy of the owner.
   */
  private static final class CoreLayoutStage extends AbstractLayoutStage {
    /**
     * Wraps the core layout and decides, by the owner's group node policy, how group nodes are
     * presented to it.
     */
    private final ClassicOrganicLayout owner;

    CoreLayoutStage(ClassicOrganicLayout owner) {
      // Starts without a core layout; applyLayout does nothing until one is set.
      super((ILayoutAlgorithm)null);
      this.owner = owner;
    }

    /**
     * Performs the layout.
     */
    @Override
    public void applyLayout(LayoutGraph graph) {
      if(getCoreLayout() == null) {
        return;
      }

      // Graphs without groups go straight to the core layout whatever the policy.
      if(GroupingSupport.isFlat(graph)) {
        getCoreLayout().applyLayout(graph);
        return;
      }

      switch(owner.getGroupNodePolicy()) {
        case FIXED:
          INodeMap fixedGroupNodesMap = null;
          // Under the FIXED policy, when no fixed-group provider is supplied, a temporary map
          // marks every group directly below the root as fixed for this run and is removed and
          // disposed afterwards.
          if(graph.getDataProvider(FIXED_GROUP_NODES_DPKEY) == null) {
            fixedGroupNodesMap = graph.createNodeMap();
            graph.addDataProvider(FIXED_GROUP_NODES_DPKEY, fixedGroupNodesMap);
            GroupingSupport groupingSupport = new GroupingSupport(graph);
            for(ListCell cell = groupingSupport.getChildren(groupingSupport.getRoot()).firstCell(); cell != null; cell = cell.succ()) {
              Node node = (Node) cell.getInfo();
              fixedGroupNodesMap.setBool(node, groupingSupport.isGroupNode(node));
            }
            groupingSupport.dispose();
          }
          getCoreLayout().applyLayout(graph);
          // A provider supplied by the caller is left in place untouched.
          if (fixedGroupNodesMap == null) {
            return;
          }
          graph.removeDataProvider(FIXED_GROUP_NODES_DPKEY);
          graph.disposeNodeMap(fixedGroupNodesMap);
          fixedGroupNodesMap = null;
          break;
        case IGNORE:
          // Under IGNORE, group nodes are hidden while the core runs; empty groups stay visible,
          // and group bounds come from the owner's calculator through the adapter.
          HideGroupsStage hgl = new HideGroupsStage(getCoreLayout());
          hgl.setEmptyGroupNodeHidingEnabled(false);
          hgl.setGroupBoundsCalculator(new OrganicLayout.GroupBoundsAdapter(owner.getGroupBoundsCalculator()));
          hgl.applyLayout(graph);
          break;
        case LAYOUT:
        default:
          getCoreLayout().applyLayout(graph);
      }
    }
  }

  /**
   * Mutable 3D scratch vector used for displacements and member positions.
   */
  static final class Vector3 {
    public double x;
    public double y;
    public double z;

    public final double length() {
      return Math.sqrt(x * x + y * y + z * z);
    }
  }

  /**
   * Per-node simulation state. Coordinates are absolute, except for members of a fixed group,
   * which hold offsets from the group's position until applyCoordinates adds them back.
   */
  static class NodeState {
    public final Node node;

    public double temperature;
    public double x;
    public double y;
    public double z;
    public double radius;
    public double lastProgress;
    public final boolean fixed;
    public int degree;

    public double lastDirZ;
    public byte kind;
    public NodeState groupParent;
    public double baseLength;
    public double lastStep;
    /**
     * Starts at the node's size-based radius; computeGroupRadius replaces it for groups with
     * children, and adjustNodeRadius then lets it drift toward the group's extent.
     */
    public double groupSize; // inner radius of the group
    public YList children;
    public Vector3 displacement;
    public double temperatureDelta;
    public double energyDelta;
    public double lastDirX;
    public double lastDirY;

    NodeState(Node node, double temperature, boolean fixed, double defaultEdgeLength, int nodeCount, YRandom random, LayoutGraph graph, byte initialPlacement) {
      this.node = node;
      this.lastStep = EPSILON;
      this.fixed = fixed;
      this.temperature = temperature;
      this.lastProgress = 1.0d;
      // Half the mean of width and height: a 30 by 50 node gets radius 20.
      this.radius = (graph.getWidth(node) + graph.getHeight(node)) / 4.0d;

      // The node's own extent for groups, kept current by updateGroupExtent; ordinary nodes keep
      // the default edge length.
      baseLength = defaultEdgeLength;

      displacement = new Vector3();
      switch(InitialPlacement.fromOrdinal(initialPlacement)) {
        case RANDOM:
          // RANDOM spreads nodes uniformly in a cube whose half-width grows with the square root
          // of the node count: length 80 and 100 nodes give [-360, 360] on each axis.
          double startExtent = 0.45d * baseLength * Math.sqrt(nodeCount);
          this.x = random.nextDouble(-startExtent, startExtent);
          this.y = random.nextDouble(-startExtent, startExtent);
          this.z = random.nextDouble(-startExtent, startExtent);
          break;
        case ZERO:
          x = y = z = 0d;
          break;
        case AS_IS:
        default:
          x = graph.getCenterX(node);
          y = graph.getCenterY(node);
          // AS_IS keeps x and y and gives nodes created with fixed true a random z within ±0.3 of
          // the edge length, ±24 for 80, so the third dimension has room to untangle; other nodes
          // stay at z 0.
          z = fixed ? random.nextDouble(-baseLength * 0.3d, baseLength * 0.3d) : 0.0d;
      }
    }
  }

  /**
   * One node's force step. The single-threaded loop reuses one task through setNodeState, while
   * the parallel path creates one per node; energy holds the displacement length for moveNode.
   */
  private static class LayoutTask implements Runnable {
    private NodeState nodeState;
    private Vector3 accumulator;
    private int seed;
    private double energy;

    @Override
    public void run() {
      // Each run gets its own marker array and random generator, so parallel tasks share neither.
      layoutStep(new boolean[owner.layoutGraph.nodeCount()], new YRandom(seed));
    }

    private final ClassicOrganicLayout owner;

    public LayoutTask(ClassicOrganicLayout owner, NodeState nodeState) {
      this.owner = owner;
      accumulator = new Vector3();
      this.nodeState = nodeState;
      // The seed is drawn on the constructing thread, so the shared generator is never touched
      // from worker threads.
      this.seed = owner.random.nextInt();
    }

    public void setNodeState(NodeState nodeState) {
      this.nodeState = nodeState;
    }

    public NodeState getNodeState() {
      return nodeState;
    }

    public double getEnergy() {
      return energy;
    }

    /**
     * Builds the node's displacement into its own NodeState and updates its temperature; moving
     * the node is left to applyTaskResult.
     */
    public void layoutStep(boolean[] temp, YRandom random) {
      nodeState.displacement.x = 0.0d;
      nodeState.displacement.y = 0.0d;
      nodeState.displacement.z = 0.0d;

      Vector3 temp2 = nodeState.displacement;
      // In MAINLY scopes, nodes created with fixed false get no jitter, gravity or z pull, only
      // edge and repulsion forces. The jitter must come first because it overwrites rather than
      // adds.
      if((owner.scope != Scope.MAINLY_SUBSET && owner.scope != Scope.MAINLY_SUBSET_GEOMETRIC) || nodeState.fixed) {
        owner.randomizeDisplacement(nodeState, temp2, random);
        owner.applyGravity(nodeState, temp2);
        if(!owner.isSkipCompaction()) {
          owner.applyCenterPull(nodeState, temp2);
        }
      }

      if(owner.edgeLengthsGiven) {
        owner.accumulateSpringForces(nodeState, temp2, temp);
        owner.accumulateNodeForces(nodeState, temp2, temp, accumulator);
      } else {
        owner.accumulateEdgeForces(owner.attraction, nodeState, temp2, temp);
        owner.accumulateOrderedForces(owner.repulsion, nodeState, temp2, temp, accumulator);
      }

      // The displacement length serves both as the divisor for the move in moveNode and as the
      // input to the temperature update.
      energy = temp2.length();
      owner.updateNodeTemperature(nodeState, temp2, energy);
    }
  }

  /**
   * Delegates bounds for groups with children and keeps the current rectangle of empty groups, so
   * finishGroupLayout does not resize groups that have nothing inside.
   */
  private static final class LeafBoundsCalculator implements IGroupBoundsCalculator {
    private final IGroupBoundsCalculator delegate;

    public LeafBoundsCalculator(IGroupBoundsCalculator delegate) {
      this.delegate = delegate;
    }

    @Override
    public final Rectangle2D calculateBounds(LayoutGraph graph, Node groupNode, NodeList children) {
      if (!(children.isEmpty())) {
        return delegate.calculateBounds(graph, groupNode, children);
      }
      INodeLayout layout = graph.getLayout(groupNode);
      return new Rectangle2D(layout.getX(), layout.getY(), layout.getWidth(), layout.getHeight());
    }
  }
}
