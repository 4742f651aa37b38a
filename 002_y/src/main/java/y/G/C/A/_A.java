/*
 * Holds the routing settings, plus per-run objects that exist only while Ă runs: the state h, the
 * path search, the partition and a cache of VA records per edge. Ă marks every edge as in scope or
 * not in a boolean edge map and returns early when nothing is marked. Otherwise it builds the
 * state from that map, wires the context, path search and partition, and hands the marked edges to
 * an EdgeRouter. A finally block unregisters ᅇ, releases the edge map and resets every per-run
 * field, so afterwards ħ falls back to the default descriptor again.
 */
package y.G.C.A;

/**
 * The polyline edge router: routes the edges of its scope around the nodes, keeping the
 * distances of the edge descriptors ({@link BA}) and of its own settings.
 * <p>
 * Scope (see {@link #ĵ(byte)}): 0 all edges, 2 the edges marked under {@link #getSelectedEdgesKey()}, 4 the edges
 * at the nodes marked under {@link #getSelectedNodesKey()}.
 */
public class _A implements y.G.y_2 {
  /**
   * Key of the map that holds, while a route runs, the list of bend segments of each edge (or
   * edge layout, {@link EdgeLayout}).
   */
  public static final Object ᅇ = "y.G.C.A._A.SEGMENT_PATHS";

  /**
   * Key of the data provider that gives each edge its bus descriptor; edges with the same
   * descriptor are routed as one bus.
   */
  public static final Object ᅮ = "y.G.C.A._A.BUS_DESCRIPTOR";

  /**
   * Key of the data provider that gives each edge its own descriptor ({@link BA}).
   */
  static final Object EDGE_LAYOUT_DESCRIPTOR_KEY =
      "y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY";

  /**
   * Whether edge labels are placed while the edges are routed (integrated labeling).
   */
  boolean ᅔ;

  /**
   * Shared by every edge that has no own descriptor; h also gives it to edges it creates and to
   * edges whose provider value is not a BA.
   */
  private final BA defaultDescriptor = new BA();
  private TA grid;
  /**
   * Only 0, 2 and 4 can be stored here, because ĵ rejects every other value.
   */
  private byte scope = 0;
  private Object selectedEdgesKey = y.G.y_2.Ă;
  private Object selectedNodesKey = y.G.y_2.ă;
  private double minimumNodeToEdgeDistance = 10;
  private boolean nodeLabelsConsidered;
  private boolean edgeLabelsConsidered;
  private boolean reroutingEnabled;
  /**
   * Long.MAX_VALUE stands for no limit; Ę rejects negative values.
   */
  private long maximumDuration = Long.MAX_VALUE;

  /**
   * These three fields are non-null only while Ă runs; its finally block sets them back to null
   * even when routing throws.
   */
  private h state;
  private DA pathSearch;
  private RoutingStage partition;
  /**
   * Filled lazily by Ħ and cleared at the end of every run, so no record carries over from one run
   * to the next.
   */
  private final java.util.Map edgeInfos = new java.util.HashMap();

  public _A() {
  }

  /**
   * The descriptor of the edges that have no own descriptor.
   */
  public BA getDefaultDescriptor() {
    return defaultDescriptor;
  }

  /**
   * The grid the segments are placed on, or null.
   */
  public TA getGrid() {
    return grid;
  }

  public void setGrid(TA grid) {
    this.grid = grid;
  }

  /**
   * The scope: 0 all edges, 2 selected edges, 4 edges at selected nodes.
   */
  public byte getScope() {
    return scope;
  }

  /**
   * The check runs before the assignment, so a rejected value leaves the previous scope in place;
   * Ū and Ę follow the same pattern.
   */
  public void ĵ(byte scope) {
    if (scope != 0 && scope != 2 && scope != 4) {
      throw new IllegalArgumentException("Invalid scope: " + scope);
    }
    this.scope = scope;
  }

  /**
   * The key of the data provider that marks the edges to route in scope 2.
   */
  public Object getSelectedEdgesKey() {
    return selectedEdgesKey;
  }

  public void setSelectedEdgesKey(Object key) {
    this.selectedEdgesKey = key;
  }

  /**
   * The key of the data provider that marks the nodes whose edges are routed in scope 4.
   */
  public Object getSelectedNodesKey() {
    return selectedNodesKey;
  }

  /**
   * The minimum distance between edges and nodes.
   */
  public double getMinimumNodeToEdgeDistance() {
    return minimumNodeToEdgeDistance;
  }

  public void Ū(double distance) {
    if (distance < 0) {
      throw new IllegalArgumentException("Negative minimum node to edge distance: " + distance);
    }
    this.minimumNodeToEdgeDistance = distance;
  }

  /**
   * Whether node labels are obstacles for the edges.
   */
  public boolean isNodeLabelsConsidered() {
    return nodeLabelsConsidered;
  }

  public void setNodeLabelsConsidered(boolean considered) {
    this.nodeLabelsConsidered = considered;
  }

  /**
   * Whether edge labels are obstacles for the other edges.
   */
  public boolean isEdgeLabelsConsidered() {
    return edgeLabelsConsidered;
  }

  public void setEdgeLabelsConsidered(boolean considered) {
    this.edgeLabelsConsidered = considered;
  }

  /**
   * Whether edge labels are placed while the edges are routed.
   */
  public boolean Ղ() {
    return ᅔ;
  }

  public void ư(boolean integrated) {
    this.ᅔ = integrated;
  }

  /**
   * Whether edges that cross other edges badly are routed a second time.
   */
  public boolean isReroutingEnabled() {
    return reroutingEnabled;
  }

  public void setReroutingEnabled(boolean enabled) {
    this.reroutingEnabled = enabled;
  }

  /**
   * The time a route may take, in milliseconds; Long.MAX_VALUE for no limit.
   */
  public long getMaximumDuration() {
    return maximumDuration;
  }

  public void Ę(long duration) {
    if (duration < 0) {
      throw new IllegalArgumentException("Negative duration: " + duration);
    }
    this.maximumDuration = duration;
  }

  /**
   * The descriptor of the edge: its own one while a route runs, else the default descriptor.
   */
  public BA ħ(y.A.J e) {
    // Outside a run state is null, so every edge gets the default descriptor here even if the
    // graph provides one of its own.
    return state != null ? state.Ċ(e) : defaultDescriptor;
  }

  /**
   * Whether the labels of the edge are placed while it is routed: integrated labeling is on and
   * the edge has labels.
   */
  boolean Ą(y.A.J e, y.G.mA graph) {
    // Tested first so the label lookup is skipped when integrated labeling is off; a null or empty
    // label array also yields false.
    if (!ᅔ) {
      return false;
    }
    final y.G.J_2[] labels = graph.Ĉ((Object) e);
    return labels != null && labels.length > 0;
  }

  /**
   * The split and label information of the edge, created from its descriptor on first request.
   */
  VA Ħ(y.A.J e) {
    VA info = (VA) edgeInfos.get(e);
    if (info == null) {
      // Created once per edge per run; the flag passed in is whether the edge is marked in the
      // current run's edge map, and it is false outside a run.
      info = new VA(ħ(e), state != null && state.Č(e));
      edgeInfos.put(e, info);
    }
    return info;
  }

  /**
   * The partition of the routing area of the running route, or null.
   */
  RoutingStage getPartition() {
    return partition;
  }

  /**
   * The state of the running route, which holds the edges it routes, or null outside a route.
   */
  h getState() {
    return state;
  }

  /**
   * The path search of the running route, or null.
   */
  DA getPathSearch() {
    return pathSearch;
  }

  /**
   * Whether the segment is horizontal.
   */
  static boolean ĉ(y.I.I segment) {
    return segment.ƺ();
  }

  /**
   * Whether the segment is vertical.
   */
  static boolean Ĉ(y.I.I segment) {
    return segment.Ƶ();
  }

  /**
   * Whether the segment is horizontal or vertical.
   */
  static boolean Ċ(y.I.I segment) {
    return ĉ(segment) || Ĉ(segment);
  }

  /**
   * Whether all segments of the edge are horizontal or vertical.
   */
  static boolean ď(y.A.J e, y.G.mA graph) {
    // An edge whose iterator yields no segments passes, because the loop never runs and true is
    // returned.
    for (y.I.G it = graph.ĕ(e).Ą(); it.ă(); it.Ă()) {
      if (!Ċ(it.Ę())) {
        return false;
      }
    }
    return true;
  }

  /**
   * The segments of the edge, from source to target.
   */
  static y.I.I[] Č(y.A.J e, y.G.mA graph) {
    final java.util.List segments = new java.util.ArrayList();
    for (y.I.G it = graph.ĕ(e).Ą(); it.ă(); it.Ă()) {
      segments.add(it.Ę());
    }
    // Passing a typed array makes toArray return a y.I.I[], so the cast succeeds; the order is the
    // iterator's order, source to target.
    return (y.I.I[]) segments.toArray(new y.I.I[segments.size()]);
  }

  public boolean ā(y.G.mA graph) {
    return true;
  }

  /**
   * Routes the edges of the scope. Does nothing if none of them is in the graph.
   */
  public void Ă(y.G.mA graph) {
    // Returning here skips provider validation and the creation of the edge map altogether.
    if (graph.Ċ() == 0) {
      return;
    }
    // Validation runs before any per-run object exists, so if it throws there is nothing to clean
    // up.
    new ProviderBinding(graph, this).validate();

    // For scope 0 the selection stays null and is never read, because the first operand of the
    // in-scope test is already true and || stops there.
    final y.A.L selection = scope == 2 ? graph.Ă(selectedEdgesKey)
        : scope == 4 ? graph.Ă(selectedNodesKey) : null;
    final y.A.M routed = graph.ġ();
    boolean any = false;
    for (y.A.X it = graph.ą(); it.ă(); it.Ă()) {
      final y.A.J e = it.ċ();
      // For scope 4 either end is enough: an edge from a selected node to an unselected one is in
      // scope.
      final boolean inScope = scope == 0
          || (scope == 2 && selection.Ă(e))
          || (scope == 4 && (selection.Ă(e.source()) || selection.Ă(e.target())));
      // Every edge gets an explicit true or false entry, including the edges outside the scope.
      routed.ā(e, inScope);
      any |= inScope;
    }
    // With no edge in scope the edge map is released here with the same call the finally block
    // makes, because that block is not reached on this path.
    if (!any) {
      graph.ā(routed);
      return;
    }

    graph.ā(ᅇ, y.E.g.ā());
    try {
      // The order matters: the context needs the state, and the path search and the partition both
      // need the context, so they are built in this sequence before the router starts.
      state = new h(graph, defaultDescriptor, routed, EDGE_LAYOUT_DESCRIPTOR_KEY);
      final L context = new L(graph, this, state);
      pathSearch = new DA(context);
      partition = new RoutingStage(new U());
      partition.ā(context);

      // The router reaches the state, path search and partition through this object, so both calls
      // must finish before the finally block clears those fields.
      final EdgeRouter router = new EdgeRouter(graph, this);
      router.routeSelected(routed);
      router.routeIfNeeded();
    } finally {
      // Runs even if routing throws, so the graph never keeps the ᅇ registration or the edge map,
      // and the VA cache is empty for the next run.
      graph.ą(ᅇ);
      graph.ā(routed);
      state = null;
      pathSearch = null;
      partition = null;
      edgeInfos.clear();
    }
  }
}
