package y.B;

import java.awt.Color;
import java.util.HashMap;

import y.A.L;
import y.D.AA;
import y.D.LA;
import y.D.NA;
import y.D.aA;
import y.D.eA;
import y.D.sA;
import y.E.D_2;
import y.G.C.A.BA;
import y.G.C.A.BackboneSettings;
import y.G.C.A.TA;
import y.G.C.A._A;
import y.J.gA;

/**
 * Layout module that routes edges as polylines and lets the settings of the
 * underlying {@link y.G.C.A._A edge layout descriptor} be edited through an option handler.
 * <p>
 * The available settings cover the routing scope, the path placement policy, the
 * optimization strategy, the routing style (orthogonal, octilinear or curved),
 * bus routing, monotonic restrictions, minimal distances, grid settings,
 * consideration of node and edge labels, rerouting, the use of existing bends as
 * intermediate points and the maximal duration.
 *
 * @see    y.G.C.A._A
 */
public class PolylineEdgeRouter extends g {

  private static final String POLYLINE_EDGE_ROUTER = "POLYLINE_EDGE_ROUTER";

  /**
   * Title of the layout section.
   */
  protected static final String LAYOUT = "LAYOUT";

  /**
   * Dropdown list option.
   */
  protected static final String SCOPE = "SCOPE";
  /**
   * Dropdown list option.
   */
  protected static final String SCOPE_ALL_EDGES = "SCOPE_ALL_EDGES";
  /**
   * Dropdown list option.
   */
  protected static final String SCOPE_SELECTED_EDGES = "SCOPE_SELECTED_EDGES";
  /**
   * Dropdown list option.
   */
  protected static final String SCOPE_EDGES_AT_SELECTED_NODES = "SCOPE_EDGES_AT_SELECTED_NODES";

  /**
   * Dropdown list option.
   */
  protected static final String POLICY = "POLICY";
  /**
   * Dropdown list option.
   */
  protected static final String POLICY_ALWAYS = "POLICY_ALWAYS";
  /**
   * Dropdown list option.
   */
  protected static final String POLICY_PATH_AS_NEEDED = "POLICY_PATH_AS_NEEDED";
  /**
   * Dropdown list option.
   */
  protected static final String POLICY_SEGMENTS_AS_NEEDED = "POLICY_SEGMENTS_AS_NEEDED";

  /**
   * Dropdown list option.
   */
  protected static final String OPTIMIZATION_STRATEGY = "OPTIMIZATION_STRATEGY";
  /**
   * Dropdown list option.
   */
  protected static final String STRATEGY_BALANCED = "STRATEGY_BALANCED";
  /**
   * Dropdown list option.
   */
  protected static final String STRATEGY_MINIMIZE_BENDS = "STRATEGY_MINIMIZE_BENDS";
  /**
   * Dropdown list option.
   */
  protected static final String STRATEGY_MINIMIZE_CROSSINGS = "STRATEGY_MINIMIZE_CROSSINGS";

  /**
   * Dropdown list option.
   */
  protected static final String EDGE_ROUTING = "EDGE_ROUTING";
  /**
   * Dropdown list option.
   */
  protected static final String EDGE_ROUTING_ORTHOGONAL = "EDGE_ROUTING_ORTHOGONAL";
  /**
   * Dropdown list option.
   */
  protected static final String EDGE_ROUTING_OCTILINEAR = "EDGE_ROUTING_OCTILINEAR";
  /**
   * Dropdown list option.
   */
  protected static final String EDGE_ROUTING_CURVED = "EDGE_ROUTING_CURVED";
  /**
   * Spinner option.
   */
  protected static final String CURVE_U_TURN_SYMMETRY = "CURVE_U_TURN_SYMMETRY";

  /**
   * Dropdown list option.
   */
  protected static final String MONOTONIC_RESTRICTION = "MONOTONIC_RESTRICTION";
  /**
   * Dropdown list option.
   */
  protected static final String MONOTONIC_NONE = "MONOTONIC_NONE";
  /**
   * Dropdown list option.
   */
  protected static final String MONOTONIC_HORIZONTAL = "MONOTONIC_HORIZONTAL";
  /**
   * Dropdown list option.
   */
  protected static final String MONOTONIC_VERTICAL = "MONOTONIC_VERTICAL";
  /**
   * Dropdown list option.
   */
  protected static final String MONOTONIC_BOTH = "MONOTONIC_BOTH";
  /**
   * Option group title.
   */
  protected static final String MINIMAL_DISTANCES = "MINIMAL_DISTANCES";
  /**
   * Spinner option.
   */
  protected static final String MINIMAL_EDGE_TO_EDGE_DISTANCE = "MINIMAL_EDGE_TO_EDGE_DISTANCE";
  /**
   * Spinner option.
   */
  protected static final String MINIMAL_NODE_TO_EDGE_DISTANCE = "MINIMAL_NODE_TO_EDGE_DISTANCE";
  /**
   * Spinner option.
   */
  protected static final String MINIMAL_NODE_CORNER_DISTANCE = "MINIMAL_NODE_CORNER_DISTANCE";
  /**
   * Spinner option.
   */
  protected static final String MINIMAL_FIRST_SEGMENT_LENGTH = "MINIMAL_FIRST_SEGMENT_LENGTH";
  /**
   * Spinner option.
   */
  protected static final String MINIMAL_LAST_SEGMENT_LENGTH = "MINIMAL_LAST_SEGMENT_LENGTH";

  /**
   * Option group title.
   */
  protected static final String GRID_SETTINGS = "GRID_SETTINGS";
  /**
   * Boolean grid option.
   */
  protected static final String GRID_ENABLED = "GRID_ENABLED";
  /**
   * Spinner grid option.
   */
  protected static final String GRID_SPACING = "GRID_SPACING";

  /**
   * Boolean option.
   */
  protected static final String CONSIDER_NODE_LABELS = "CONSIDER_NODE_LABELS";
  /**
   * Boolean option.
   */
  protected static final String CONSIDER_EDGE_LABELS = "CONSIDER_EDGE_LABELS";
  /**
   * Boolean option.
   */
  protected static final String ENABLE_REROUTING = "ENABLE_REROUTING";
  /**
   * Boolean option.
   */
  protected static final String USE_BENDS_AS_INTERMEDIATE_POINTS = "USE_BENDS_AS_INTERMEDIATE_POINTS";
  /**
   * Integer option.
   */
  protected static final String MAXIMAL_DURATION = "MAXIMAL_DURATION";

  /**
   * Dropdown list option.
   */
  protected static final String BUS_ROUTING = "BUS_ROUTING";
  /**
   * Dropdown list option.
   */
  protected static final String NO_BUS = "NO_BUS";
  /**
   * Dropdown list option.
   */
  protected static final String SELECTED_EDGES = "SELECTED_EDGES";
  /**
   * Dropdown list option.
   */
  protected static final String SINGLE_BUS = "SINGLE_BUS";
  /**
   * Dropdown list option.
   */
  protected static final String BY_COLOR = "BY_COLOR";
  /**
   * Dropdown list option.
   */
  protected static final String BY_LABEL = "BY_LABEL";
  /**
   * Edge line color that is left out of color based bus routing.
   */
  protected static final Color BLACK = Color.BLACK;

  /**
   * Spinner option.
   */
  protected static final String PREFERRED_POLYLINE_SEGMENT_LENGTH = "PREFERRED_POLYLINE_SEGMENT_LENGTH";

  /**
   * Dropdown list option.
   */
  protected static final String CURVE_CONNECTION_STYLE = "CURVE_CONNECTION_STYLE";
  /**
   * Dropdown list option.
   */
  protected static final String CURVE_CONNECTION_STYLE_DEFAULT = "CURVE_CONNECTION_STYLE_DEFAULT";
  /**
   * Dropdown list option.
   */
  protected static final String CURVE_CONNECTION_STYLE_ORGANIC = "CURVE_CONNECTION_STYLE_ORGANIC";



  /**
   * Flag that tells whether the selected edges provider for the scope is "owned" by this PolylineEdgeRouter,
   * that is whether it has been created by this PolylineEdgeRouter. Only owned providers are
   * removed at the end of a layout calculation.
   */
  private boolean ownsSelectedEdgesProvider;

  /**
   * Flag that tells whether the selected nodes provider for the scope is "owned" by this PolylineEdgeRouter,
   * that is whether it has been created by this PolylineEdgeRouter. Only owned providers are
   * removed at the end of a layout calculation.
   */
  private boolean ownsSelectedNodesProvider;

  /**
   * Allocates and initializes the router object with default settings.
   */
  public PolylineEdgeRouter() {
    super(PolylineEdgeRouter.POLYLINE_EDGE_ROUTER);
    
    setFitAfterLayout(true);
  }
  
  /**
   * This method creates a {@link y.D.sA}
   * that allows to edit all main settings of a
   * {@link y.G.C.A._A polyline edge router}.
   * @return an option handler that can be used to edit the routing behaviour.
   */
  protected sA createSpecification() {    
    sA configuration = 
      new sA(ċ());

    // The mapper enables a dependent option only while its controlling option has a given value,
    // which keeps style-specific settings greyed out otherwise.
    LA mapper = new LA(configuration);
        
    // Build up an edge layout descriptor to get default settings
    _A layoutDescriptor = new _A();

    // Get a reference to the internal polyline edge router descriptor 
    // to get access to more configuration properties
    BA edgeRouterDescriptor = layoutDescriptor.getDefaultDescriptor();

    // Get a reference to the optional grid settings of the edge layout descriptor 
    TA gridSettings = layoutDescriptor.getGrid();
    
    configuration.Ė(PolylineEdgeRouter.LAYOUT);
    
    // Select the routing scope
    byte routingScope = layoutDescriptor.getScope();
    // Any stored scope other than 0 is shown as the selected-edges entry, so an
    // edges-at-selected-nodes scope in the defaults appears as selected edges.
    configuration.ā(PolylineEdgeRouter.SCOPE, new String[] {
        SCOPE_ALL_EDGES,
        SCOPE_SELECTED_EDGES,
        SCOPE_EDGES_AT_SELECTED_NODES},
      (routingScope == 0) ? 0 : 1);
        
    configuration.ā(PolylineEdgeRouter.POLICY, new String[] {
        POLICY_ALWAYS,
        POLICY_PATH_AS_NEEDED,
        POLICY_SEGMENTS_AS_NEEDED},
      0);
    
    configuration.ā(PolylineEdgeRouter.OPTIMIZATION_STRATEGY, new String[] {
        STRATEGY_BALANCED,
        STRATEGY_MINIMIZE_BENDS,
        STRATEGY_MINIMIZE_CROSSINGS},
      0);

    // Select the edge routing style
    aA edgeRoutingOption = configuration.ā(PolylineEdgeRouter.EDGE_ROUTING, new String[] {
        EDGE_ROUTING_ORTHOGONAL,
        EDGE_ROUTING_OCTILINEAR,
        EDGE_ROUTING_CURVED},
      0);
    
    
    // Set bus routing options
    configuration.ā(PolylineEdgeRouter.BUS_ROUTING, new String[] {
        NO_BUS,
        SELECTED_EDGES,
        SINGLE_BUS,
        BY_COLOR,
        BY_LABEL},
      0);

    
    // Set monotonic restrictions
    configuration.ā(PolylineEdgeRouter.MONOTONIC_RESTRICTION, new String[] {
        MONOTONIC_NONE,
        MONOTONIC_HORIZONTAL,
        MONOTONIC_VERTICAL,
        MONOTONIC_BOTH},
      edgeRouterDescriptor.Ē());
    
    // Set minimal distance ensurances for edges, nodes and path segments
    NA minimalDistances = new NA();
    // Each distance and segment length gets a lower bound of 0 so negative values cannot be
    // entered.
    minimalDistances.ā("OptionGroup.title", MINIMAL_DISTANCES);

    // Set distance ensurances implemented by the edge router
    minimalDistances.č(configuration.ā(MINIMAL_EDGE_TO_EDGE_DISTANCE, 
        edgeRouterDescriptor.Ă())).ā(y.D.j.Ƒ, new Double(0));
    minimalDistances.č(configuration.ā(MINIMAL_NODE_TO_EDGE_DISTANCE, layoutDescriptor.getMinimumNodeToEdgeDistance())).ā(y.D.j.Ƒ, new Double(0));
    minimalDistances.č(configuration.ā(MINIMAL_NODE_CORNER_DISTANCE, edgeRouterDescriptor.ā())).ā(y.D.j.Ƒ, new Double(0));
    minimalDistances.č(configuration.ā(MINIMAL_FIRST_SEGMENT_LENGTH, edgeRouterDescriptor.Ċ())).ā(y.D.j.Ƒ, new Double(0));
    minimalDistances.č(configuration.ā(MINIMAL_LAST_SEGMENT_LENGTH, edgeRouterDescriptor.ă())).ā(y.D.j.Ƒ, new Double(0));

    AA segmentLengthOption = minimalDistances.č(configuration.
      ā(PolylineEdgeRouter.PREFERRED_POLYLINE_SEGMENT_LENGTH, edgeRouterDescriptor.Ĉ()));
    segmentLengthOption.ā(y.D.j.Ƒ, new Double(0));
    
    // Preferred segment length should be enabled if octilinear router style is selected
    mapper.ā(edgeRoutingOption, EDGE_ROUTING_OCTILINEAR, segmentLengthOption);

    // Set grid route settings
    NA gridSettingsOptions = new NA();
    gridSettingsOptions.ā("OptionGroup.title", GRID_SETTINGS);
    // The grid checkbox defaults to on only when the default descriptor carries grid settings; the
    // spacing then falls back to 10 when there are none.
    AA isGridActive = gridSettingsOptions.č(configuration.ă(GRID_ENABLED, gridSettings != null));
    AA gridSpacing = gridSettingsOptions.č(configuration.
      ā(PolylineEdgeRouter.GRID_SPACING, (gridSettings != null) ? gridSettings.getSpacing() : 10d));

    // Grid spacing should be enabled if grid routing is active
    mapper.ā(isGridActive, Boolean.TRUE, gridSpacing);


    // Set curve settings
    aA curveStyleOption = configuration.ā(CURVE_CONNECTION_STYLE, new String[] {
      CURVE_CONNECTION_STYLE_DEFAULT,
      CURVE_CONNECTION_STYLE_ORGANIC},
      0);
    // The U-turn symmetry spinner starts at 0 and is limited to the range 0 to 1.
    AA curveUTurnSymmetry = configuration.ā(CURVE_U_TURN_SYMMETRY, 0d, 0d, 1d);

    // Curve settings should be enabled if CURVE routing style is selected
    mapper.ā(edgeRoutingOption, EDGE_ROUTING_CURVED, curveStyleOption);
    mapper.ā(edgeRoutingOption, EDGE_ROUTING_CURVED, curveUTurnSymmetry);

    // Set other options for descriptor
    configuration.ă(CONSIDER_NODE_LABELS,
                    layoutDescriptor.isNodeLabelsConsidered());
    configuration.ă(CONSIDER_EDGE_LABELS,
                    layoutDescriptor.isEdgeLabelsConsidered());
    configuration.ă(ENABLE_REROUTING,
                    layoutDescriptor.isReroutingEnabled());
    configuration.ă(USE_BENDS_AS_INTERMEDIATE_POINTS,
                    false);
    // A maximal duration of 0 is the default and the lower bound; ā(edl, configuration) treats 0
    // as no time limit.
    configuration.ā(PolylineEdgeRouter.MAXIMAL_DURATION, 0).
        ā(eA.ơ, new Integer(0));

    return configuration;
  }
  
  /**
   * Configures the router to match the settings of the current {@link y.D.sA} and
   * applies them to routes.
   */
  protected void doLayout() {
    // A fresh descriptor is filled from the current option values on each run, so settings from an
    // earlier run never carry over.
    _A layoutDescriptor = new _A();
    sA configuration = ă();

    ā(layoutDescriptor, configuration);

    gA graph = Č();

    // The providers must be installed before the layout runs, and the finally block removes them
    // even when the layout throws, so the graph never keeps a provider this router created.
    installSelectionProviders(graph, configuration);
    try {
      ā(layoutDescriptor);
    } finally {
      removeSelectionProviders(graph, configuration);
    }
  }

  protected void installSelectionProviders(final gA graph, sA configuration) {
    // A provider already registered under this key belongs to someone else, so it is reused and
    // left in place; the flag records that only one created here may be removed afterwards.
    if (SCOPE_SELECTED_EDGES.equals(configuration.ē(SCOPE))) {
      ownsSelectedEdgesProvider = graph.Ă(y.G.y_2.Ă) == null;
      if (ownsSelectedEdgesProvider) {
        graph.ā(y.G.y_2.Ă, new D_2() {
                                               public boolean Ă(Object item) {
                                                 return graph.ě((y.A.J)item);
                                               }
                                             });
      } else {
        // Returning here skips the node-scope check, which is harmless because only one scope
        // value can be selected at a time.
        return;
      }
    }
    if (SCOPE_EDGES_AT_SELECTED_NODES.equals(configuration.ē(SCOPE))) {
      // Same ownership rule as for edges: an existing node provider is reused and never removed by
      // this router.
      ownsSelectedNodesProvider = graph.Ă(y.G.y_2.ă) == null;
      if (ownsSelectedNodesProvider) {
        graph.ā(y.G.y_2.ă, new D_2() {
                                                   public boolean Ă(Object item) {
                                                     return graph.ģ((y.A.V)item);
                                                   }
                                                 });
      }
    }
  }

  /**
   * Undoes what installSelectionProviders and the descriptor setup added: only owned providers are
   * removed, and data keys are cleared only when the settings caused them to be written.
   */
  protected void removeSelectionProviders(gA graph, sA configuration) {
    if (SCOPE_SELECTED_EDGES.equals(configuration.ē(SCOPE))) {
      if (ownsSelectedEdgesProvider) {
        ownsSelectedEdgesProvider = false;
        graph.ą(y.G.y_2.Ă);
      }
    }
    if (SCOPE_EDGES_AT_SELECTED_NODES.equals(configuration.ē(SCOPE))) {
      if (ownsSelectedNodesProvider) {
        ownsSelectedNodesProvider = false;
        graph.ą(y.G.y_2.ă);
      }
    }
    // The per-edge descriptor key is written only when bus routing or bend reuse is active, so it
    // is deleted under exactly the same condition.
    boolean deleteEdgeLayoutDescriptor = !NO_BUS.equals(configuration.ē(BUS_ROUTING)) ||
                                         configuration.Ę(USE_BENDS_AS_INTERMEDIATE_POINTS);

    if (deleteEdgeLayoutDescriptor) {
      ā(graph, "y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY");
    }

    // The bus key is written only when a bus mode other than NO_BUS is chosen.
    if (!NO_BUS.equals(configuration.ē(BUS_ROUTING))) {
      ā(graph, _A.ᅮ);
    }
  }


  /**
   * Applies the settings determined in the {@link y.D.sA} to a route.
   * @param edl the {@link y.G.C.A._A edge layout descriptor}
   *            that is filled with life
   */
  protected void ā(_A edl, sA configuration) {

    // Extract the routing scope for this layout process
    String scopeValue = configuration.ē(SCOPE);

    // Anything that is neither all edges nor edges at selected nodes, including selected edges,
    // maps to scope 2.
    if (SCOPE_EDGES_AT_SELECTED_NODES.equals(scopeValue)) {
      edl.ĵ((byte) 4);
    } else if (SCOPE_ALL_EDGES.equals(scopeValue)) {
      edl.ĵ((byte) 0);
    } else {
      edl.ĵ((byte) 2);
    }

    // Get reference to the internal edge router descriptor in order to allow to modify
    // all edge routing related options
    BA edgeRouter = edl.getDefaultDescriptor();

    // Extract the routing policy for this layout process
    String policyValue = configuration.ē(POLICY);

    if (POLICY_PATH_AS_NEEDED.equals(policyValue)) {
      edgeRouter.Ą((byte) 1);
    } else if (POLICY_SEGMENTS_AS_NEEDED.equals(policyValue)) {
      edgeRouter.Ą((byte) 2);
    } else
    {
      edgeRouter.Ą((byte) 0);
    }
  
    // Extract the optimization strategy for this layout process
    String strategy = configuration.ē(OPTIMIZATION_STRATEGY);
    y.G.C.A.S ws = edgeRouter.ą();

    // All three strategies keep the first weight at 3.0; minimize bends sets the other two to 0,
    // while minimize crossings raises them to 5.0 and 10.0 over the balanced 1.0 and 7.0.
    if (strategy.equals(STRATEGY_BALANCED)) {
      ws.setBendPenalty(3.0);
      ws.setEdgeCrossingPenalty(1.0);
      ws.setAdjacentEdgeCrossingPenalty(7.0);

    } else if (strategy.equals(STRATEGY_MINIMIZE_BENDS)) {
      ws.setBendPenalty(3.0);
      ws.setEdgeCrossingPenalty(0.0);
      ws.setAdjacentEdgeCrossingPenalty(0.0);
    } else
    {
      ws.setBendPenalty(3.0);
      ws.setEdgeCrossingPenalty(5.0);
      ws.setAdjacentEdgeCrossingPenalty(10.0);
    }

    //Extract the edge routing style from the config that was provided by user settings and
    //apply it on the layout
    if (configuration.đ(EDGE_ROUTING) == EDGE_ROUTING_OCTILINEAR)
      edgeRouter.ă((byte) 1);
    else if (configuration.đ(EDGE_ROUTING) == EDGE_ROUTING_CURVED) {
      edgeRouter.ă((byte) 2);
      // The U-turn symmetry is only passed on for curved routing.
      edgeRouter.Ą(configuration.ě(CURVE_U_TURN_SYMMETRY));
    } else
      edgeRouter.ă((byte) 0);
     
    // Extract the monotonic restrictions from the configuration that was provided by user settings
    String monotonicRestriction = configuration.ē(MONOTONIC_RESTRICTION);

    if (monotonicRestriction.equals(MONOTONIC_BOTH))
      edgeRouter.Ă((byte) 3);
    else if (monotonicRestriction.equals(MONOTONIC_HORIZONTAL))
      edgeRouter.Ă((byte) 2);
    else if (monotonicRestriction.equals(MONOTONIC_VERTICAL))
      edgeRouter.Ă((byte) 1);
    else
      edgeRouter.Ă((byte) 0);

    // Apply minimal edge restrictions from the configuration that was provided by user settings
    edgeRouter.ă(configuration.ě(MINIMAL_EDGE_TO_EDGE_DISTANCE));
    edl.Ū(configuration.ě(MINIMAL_NODE_TO_EDGE_DISTANCE));
    edgeRouter.Ă(configuration.ě(MINIMAL_NODE_CORNER_DISTANCE));
    edgeRouter.ā(configuration.ě(MINIMAL_FIRST_SEGMENT_LENGTH));
    edgeRouter.ć(configuration.ě(MINIMAL_LAST_SEGMENT_LENGTH));

    // Set the grid settings from the configuration that was provided by user settings
    if (configuration.Ę(GRID_ENABLED)) {
      double gridSpacing = configuration.ě(GRID_SPACING);
      edl.setGrid(new TA(0.0, 0.0, gridSpacing));
    } else {
      edl.setGrid((TA)null);
    }

    edl.setNodeLabelsConsidered(configuration.Ę(CONSIDER_NODE_LABELS));
    edl.setEdgeLabelsConsidered(configuration.Ę(CONSIDER_EDGE_LABELS));
    // Both calls take the edge-label setting, so the two edge-label related properties always stay
    // in step.
    edl.ư(configuration.Ę(CONSIDER_EDGE_LABELS));
    edl.setReroutingEnabled(configuration.Ę(ENABLE_REROUTING));

    // Apply preferred polyline segment length
    edgeRouter.Ć(configuration.ě(PREFERRED_POLYLINE_SEGMENT_LENGTH));
    
    // Extract Curve settings from the configuration that was provided by user settings
    if (CURVE_CONNECTION_STYLE_ORGANIC.equals(configuration.đ(CURVE_CONNECTION_STYLE))) {
      edgeRouter.ā((byte) 1);
      edgeRouter.ą((byte) 1);
    } else {
      edgeRouter.ā((byte) 0);
      edgeRouter.ą((byte) 0);
    }

    // Apply the descriptors for each edge of the graph. 

    gA graph = Č();
    y.A.M eidp = y.E.g.Ă();
    String busRouting = configuration.ē(BUS_ROUTING);
    // Per-edge descriptors are only created when bends or buses need per-edge data, keeping the
    // graph free of extra keys otherwise.
    if (configuration.Ę(USE_BENDS_AS_INTERMEDIATE_POINTS) ||
        !NO_BUS.equals(busRouting)
        ) {

      //used to minimize the footprint, only set an attribute if there is
      //data to be passed through!
      Ă(graph, "y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY");

      // The existing key is read before this router registers its own map, so edges that already
      // carry a descriptor are copied from it instead of from the shared default.
      L edgeRouterDescriptorDPKey = graph.Ă("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY");

      // assign an EdgeRouter reference to all edges

      graph.ā("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY", eidp);

      y.A.X inc = graph.ą();
      while (inc.ă()) {
        y.A.J e = inc.ċ();

        // individualize settings if possible
        BA edgeEdl =
            (edgeRouterDescriptorDPKey != null && edgeRouterDescriptorDPKey.Ą(e) != null) ?
            ((BA)edgeRouterDescriptorDPKey.Ą(e)).Đ() :
            edgeRouter.Đ();

        
        eidp.ā(e, edgeEdl);
        inc.Ă();
      }
    }

    // Consider edge bends from the input graph as possible intermediate points
    if (configuration.Ę(USE_BENDS_AS_INTERMEDIATE_POINTS)) {
      y.A.X inc = graph.ą();
      while (inc.ă()) {
        y.A.J e = inc.ċ();
        ((BA)eidp.Ą(e)).ā(graph.đ(e));
        inc.Ă();
      }
    }
    if (!NO_BUS.equals(busRouting)){
      // Assign a bus descriptor to each edge according to the selected bus routing mode
      y.A.M bus = y.E.g.Ă();
      //map which remembers all the buses created for an unique key
      if ("BY_LABEL".equals(busRouting)) {
        // One bus descriptor is created per distinct label text, so edges with equal labels share
        // a bus; edges with an empty label are left out of bus routing.
        HashMap bdk2md = new HashMap();
        BackboneSettings bd;
        y.A.X inc = graph.ą();
        while (inc.ă()) {
          y.A.J e = inc.ċ();
  
          String lab = graph.Ě(e);
          if (lab.length() > 0) {
            bd = (BackboneSettings)bdk2md.get(lab);
            if (null == bd) {
              bdk2md.put(lab, bd = new BackboneSettings());
            }
            bus.ā(e, bd);
          }
          inc.Ă();
        }
      } else if ("BY_COLOR".equals(busRouting)) {
        HashMap bdk2md = new HashMap();
        BackboneSettings bd;
        y.A.X inc = graph.ą();
        while (inc.ă()) {
          y.A.J e = inc.ċ();
  
          Color lineColor = graph.ę(e).getLineColor();
          // Black edges are left out, so the usual default line color does not put every plain
          // edge on one bus.
          if (!BLACK.equals(lineColor)) {
            bd = (BackboneSettings)bdk2md.get(lineColor);
            if (null == bd) {
              bdk2md.put(lineColor, bd = new BackboneSettings());
            }
            bus.ā(e, bd);
          }
          inc.Ă();
        }
      } else if ("SINGLE_BUS".equals(busRouting)) {
        // Every edge in the graph is placed on the same single bus.
        BackboneSettings bd = new BackboneSettings();
        y.A.X inc = graph.ą();
        while (inc.ă()) {
          bus.ā(inc.ċ(), bd);
          inc.Ă();
        }
      } else if ("SELECTED_EDGES".equals(busRouting)) {
        BackboneSettings bd = new BackboneSettings();
        // Only the selected edges are iterated, all sharing one bus.
        y.A.X inc = graph.Œ();
        while (inc.ă()) {
          bus.ā(inc.ċ(), bd);
          inc.Ă();
        }
      }
  
      // Any earlier bus mapping is cleared before the new one is registered under the same key.
      Ă(graph, _A.ᅮ);
      graph.ā(_A.ᅮ, bus);
    }
    int maxDuration =  configuration.Ĕ(MAXIMAL_DURATION);
    // Zero means unlimited and is turned into Long.MAX_VALUE; any other value is converted by __.ā
    // before being applied.
    if (maxDuration == 0) {
      edl.Ę(Long.MAX_VALUE);
    } else {
      edl.Ę(__.ā(maxDuration));
    }
  }

}
