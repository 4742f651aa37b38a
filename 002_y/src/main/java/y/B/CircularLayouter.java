/*
 * Declares a set of circular layout options, then reads their values back by key to configure a
 * new layouter, attach per-run data to the graph before the layout and detach it afterwards.
 * createSpecification creates the options in titled sections and ties many of them to the values
 * of others. doLayout configures the layouter, registers graph data, runs the layout and removes
 * the data in a finally block, even when the layout throws. Options are written and read only
 * through the string constants below, so a renamed key must be renamed at every read.
 */
package y.B;

import y.D.AA;
import y.D.LA;
import y.D.NA;
import y.D.aA;
import y.D.sA;
import y.E.D_2;
import y.G.M_2;
import y.G.fA;
import y.J.gA;

/**
 * Layout module for the circular layouter. It builds the option handler for the layouter and configures the layouter
 * from the chosen options.
 */
public class CircularLayouter extends g {
  /** Identifies the group of options specific to this layouter. */
  protected final static String CIRCULAR = "CIRCULAR";

  /* sections */
  protected final static String GENERAL = "GENERAL";

  /* general options */
  protected final static String LAYOUT_STYLE = "LAYOUT_STYLE";
  /**
   * The configuration method maps these four layout styles to bytes 0 to 3 in this order; a value
   * matching none of the first three also becomes 3.
   */
  protected final static String BCC_COMPACT = "BCC_COMPACT";
  protected final static String BCC_ISOLATED = "BCC_ISOLATED";
  protected final static String CIRCULAR_CUSTOM_GROUPS = "CIRCULAR_CUSTOM_GROUPS";
  protected final static String SINGLE_CYCLE = "SINGLE_CYCLE";

  protected final static String ACT_ON_SELECTION_ONLY = "ACT_ON_SELECTION_ONLY";
  protected final static String FROM_SKETCH = "FROM_SKETCH";

  protected final static String NODE_LABELING_STYLE = "NODE_LABELING_STYLE";
  /**
   * The configuration method turns the three labeling values to bytes as RAYLIKE 0, RAYLIKE_MIXED
   * 1 and HORIZONTAL 2; NONE and CONSIDER_CURRENT_POSITION set flags only.
   */
  protected final static String NODE_LABELING_STYLE_NONE = "NODE_LABELING_STYLE_NONE";
  protected final static String NODE_LABELING_STYLE_HORIZONTAL = "NODE_LABELING_STYLE_HORIZONTAL";
  protected final static String NODE_LABELING_STYLE_RAYLIKE = "NODE_LABELING_STYLE_RAYLIKE";
  protected final static String NODE_LABELING_STYLE_RAYLIKE_MIXED = "NODE_LABELING_STYLE_RAYLIKE_MIXED";
  protected final static String NODE_LABELING_STYLE_CONSIDER_CURRENT_POSITION =
      "NODE_LABELING_STYLE_CONSIDER_CURRENT_POSITION";

  protected final static String CYCLE = "CYCLE";

  /* partition layout options */
  private final static String PARTITION_LAYOUT_STYLE = "PARTITION_LAYOUT_STYLE";
  /**
   * These partition styles map to bytes 0 to 3 in declaration order; being private, subclasses
   * cannot reuse them and must use the literal strings.
   */
  private final static String PARTITION_LAYOUTSTYLE_CYCLIC = "PARTITION_LAYOUTSTYLE_CYCLIC";
  private final static String PARTITION_LAYOUTSTYLE_DISK = "PARTITION_LAYOUTSTYLE_DISK";
  private final static String PARTITION_LAYOUTSTYLE_ORGANIC = "PARTITION_LAYOUTSTYLE_ORGANIC";
  private final static String PARTITION_LAYOUTSTYLE_COMPACT_DISK =
      "PARTITION_LAYOUTSTYLE_COMPACT_DISK";

  protected final static String MINIMAL_NODE_DISTANCE = "MINIMAL_NODE_DISTANCE";
  protected final static String CHOOSE_RADIUS_AUTOMATICALLY = "CHOOSE_RADIUS_AUTOMATICALLY";
  protected final static String FIXED_RADIUS = "FIXED_RADIUS";

  protected final static String EDGE_ROUTING_POLICY = "EDGE_ROUTING_POLICY";
  /**
   * In the routing choice, the values are listed as INTERIOR, AUTOMATIC, EXTERIOR,
   * SELECTED_EXTERIOR, and each is mapped to the byte equal to its position there (0 to 3), which
   * differs from the order declared here.
   */
  protected final static String INTERIOR = "INTERIOR";
  protected final static String EXTERIOR = "EXTERIOR";
  protected final static String AUTOMATIC = "AUTOMATIC";
  protected final static String SELECTED_EXTERIOR = "SELECTED_EXTERIOR";
  
  protected final static String EDGES = "EDGES";

  protected final static String EXTERIOR_EDGES = "EXTERIOR_EDGES";
  protected final static String MINIMUM_EXTERIOR_EDGE_DISTANCE = "MINIMUM_EXTERIOR_EDGE_DISTANCE";
  protected final static String EXTERIOR_EDGE_CIRCLE_DISTANCE = "EXTERIOR_EDGE_CIRCLE_DISTANCE";
  protected final static String EXTERIOR_EDGE_PREFERRED_ANGLE = "EXTERIOR_EDGE_PREFERRED_ANGLE";
  protected final static String EXTERIOR_EDGE_CURVE_LENGTH = "EXTERIOR_EDGE_CURVE_LENGTH";
  protected final static String EXTERIOR_EDGE_SMOOTHNESS = "EXTERIOR_EDGE_SMOOTHNESS";
  protected final static String INTERIOR_EDGES = "INTERIOR_EDGES";
  protected final static String INTERIOR_EDGE_STYLE = "INTERIOR_EDGE_STYLE";
  protected final static String INTER_EDGE_STYLE = "INTER_EDGE_STYLE";
  protected final static String CIRCLE_EDGE_STYLE = "CIRCLE_EDGE_STYLE";

  /* Edge styles. */
  protected final static String STRAIGHT = "STRAIGHT";
  /**
   * Edge styles are read back by position, not by string: 0 for STRAIGHT, 1 for CURVED, 2 for
   * CURVED_ON_CIRCLE.
   */
  protected final static String CURVED = "CURVED";
  protected final static String CURVED_ON_CIRCLE = "CURVED_ON_CIRCLE";
  
  protected final static String EDGE_BUNDLING = "EDGE_BUNDLING";
  protected final static String EDGE_BUNDLING_ENABLED = "EDGE_BUNDLING_ENABLED";
  protected final static String EDGE_BUNDLING_STRENGTH = "EDGE_BUNDLING_STRENGTH";
  protected final static String TREE = "TREE";
  protected final static String PREFERRED_CHILD_WEDGE = "PREFERRED_CHILD_WEDGE";
  protected final static String MINIMAL_EDGE_LENGTH = "MINIMAL_EDGE_LENGTH";
  protected final static String MAXIMAL_DEVIATION_ANGLE = "MAXIMAL_DEVIATION_ANGLE";
  protected final static String COMPACTNESS_FACTOR = "COMPACTNESS_FACTOR";
  protected final static String MINIMAL_TREE_NODE_DISTANCE = "MINIMAL_TREE_NODE_DISTANCE";
  protected final static String ALLOW_OVERLAPS = "ALLOW_OVERLAPS";
  protected final static String PLACE_CHILDREN_ON_COMMON_RADIUS =
      "PLACE_CHILDREN_ON_COMMON_RADIUS";

  protected final static String NODE_TYPES = "NODE_TYPES";
  /**
   * NODE_TYPE_NONE and STAR_NONE share the value "NONE", and every comparison is by string value,
   * so the two are interchangeable.
   */
  protected final static String NODE_TYPE_NONE = "NONE";
  protected final static String DEFINED_BY_COLOR = "DEFINED_BY_COLOR";
  protected final static String DEFINED_BY_LABEL = "DEFINED_BY_LABEL";
  protected final static String CONSIDER_EDGE_DIRECTION = "CONSIDER_EDGE_DIRECTION";
  protected final static String USE_SEPARATE_TYPES = "USE_SEPARATE_TYPES";

  protected final static String SUBSTRUCTURE_LAYOUT = "SUBSTRUCTURE_LAYOUT"; 
  protected final static String STAR = "STAR";
  protected final static String STAR_NONE = "NONE";
  protected final static String SEPARATED_RADIAL = "SEPARATED_RADIAL";
  protected final static String RADIAL = "RADIAL";

  /**
   * Creates a new instance of CircularLayouter.
   */
  public CircularLayouter() {
    super(CircularLayouter.CIRCULAR);
  }

  /**
   * Creates the option handler with all options of this module and the dependencies between them.
   * Subclasses may override this method to add further options.
   */
  protected sA createSpecification() {
    final sA op = new sA(ċ());

    /* add a dependency handler between the node options */
    final LA _dm = new LA(op);
    // This layouter exists only to supply initial option values; it is never run, and doLayout
    // builds its own.
    final y.G.U.G layouter = new y.G.U.G();

    // general options
    final y.G.U.H nodeSettings = layouter.getCycle();
    final y.G.O.H treeSettings = layouter.ଟ();

    op.Ė(GENERAL);

    // Unlike the labeling, node type and routing choices, which start at index 0, this choice
    // starts from a value read off the default layouter.
    final aA layout_style =
        op.ā(
            LAYOUT_STYLE,
            new String[] {BCC_COMPACT, BCC_ISOLATED, CIRCULAR_CUSTOM_GROUPS,
                SINGLE_CYCLE}, layouter.ଦ());


    op.ă(ACT_ON_SELECTION_ONLY, false);
    final AA fromsketch = op.ă(FROM_SKETCH, false);

    op.ā(
        NODE_LABELING_STYLE,
        new String[] {NODE_LABELING_STYLE_NONE, NODE_LABELING_STYLE_HORIZONTAL,
            NODE_LABELING_STYLE_RAYLIKE, NODE_LABELING_STYLE_RAYLIKE_MIXED,
            NODE_LABELING_STYLE_CONSIDER_CURRENT_POSITION}, 0);

    op.Ė(CYCLE);
    final aA partition_layout_style =
        op.ā(
            PARTITION_LAYOUT_STYLE,
            new String[] {PARTITION_LAYOUTSTYLE_CYCLIC, PARTITION_LAYOUTSTYLE_DISK,
                PARTITION_LAYOUTSTYLE_ORGANIC, PARTITION_LAYOUTSTYLE_COMPACT_DISK},
            layouter.ଘ());

    // node options bound by constraints
    final AA choose_radius_automatically =
        op.ă(CHOOSE_RADIUS_AUTOMATICALLY, nodeSettings.isAutomaticRadius());
    // The current radius is cast to int, so a fractional default is truncated before being bounded
    // to 50..800.
    final AA fixed_radius =
        op.ā(FIXED_RADIUS, (int) nodeSettings.ସ(), 50, 800);
    final AA minimal_node_distance =
        op.ā(MINIMAL_NODE_DISTANCE, nodeSettings.getMinimalNodeDistance(), 0, 999);

    final aA node_types =
        op.ā(NODE_TYPES, new String[] {NODE_TYPE_NONE, DEFINED_BY_COLOR, DEFINED_BY_LABEL}, 0);

    // The fixed radius is tied to the automatic-radius switch being FALSE.
    _dm.ā(choose_radius_automatically, Boolean.FALSE, fixed_radius);
    // Two conditions, the compact disk partition style and automatic radius being TRUE, are
    // combined and the minimal node distance is tied to the result.
    _dm
        .ā(_dm.ā(partition_layout_style, PARTITION_LAYOUTSTYLE_COMPACT_DISK).ă(
            _dm.ā(choose_radius_automatically, Boolean.TRUE)), minimal_node_distance);
    // Node types are tied to FROM_SKETCH being FALSE; the configuration method also skips the
    // node-type sequencer for sketch layouts.
    _dm.ā(fromsketch, Boolean.FALSE, node_types);

    // Both radius options are tied to a condition derived from the compact disk style, in addition
    // to the ties above.
    _dm.ā(_dm.ā(partition_layout_style, PARTITION_LAYOUTSTYLE_COMPACT_DISK).ā(),
        choose_radius_automatically);
    _dm.ā(_dm.ā(partition_layout_style, PARTITION_LAYOUTSTYLE_COMPACT_DISK).ā(),
        fixed_radius);

    // edge drawing options
    op.Ė(EDGES);
    op.ā(INTERIOR_EDGE_STYLE, new Object[] {STRAIGHT, CURVED}, 0);
    op.ā(INTER_EDGE_STYLE, new Object[] {STRAIGHT, CURVED}, 0);
    op.ā(CIRCLE_EDGE_STYLE, new Object[] {STRAIGHT, CURVED, CURVED_ON_CIRCLE}, 0);
    // The group titled EXTERIOR_EDGES collects the routing policy and the five exterior-edge
    // values added below.
    final NA ene = new NA();
    ene.ā("OptionGroup.title", EXTERIOR_EDGES);

    final aA erp =
        op.ā(EDGE_ROUTING_POLICY, new String[] {INTERIOR, AUTOMATIC, EXTERIOR, SELECTED_EXTERIOR}, 0);

    final AA mied =
        op.ā(MINIMUM_EXTERIOR_EDGE_DISTANCE, 10.0d, 0.0d, 100.0d);

    final AA ecd =
        op.ā(EXTERIOR_EDGE_CIRCLE_DISTANCE, 20.0d, 0.0d, 100.0d);

    final AA epa =
        op.ā(EXTERIOR_EDGE_PREFERRED_ANGLE, 5.0d, 0.0d, 45.0d);

    final AA ecl =
        op.ā(EXTERIOR_EDGE_CURVE_LENGTH, 20.0d, 0.0d, 100.0d);

    final AA es =
        op.ā(EXTERIOR_EDGE_SMOOTHNESS, 0.7d, 0.0d, 1.0d);

    ene.č(erp);
    ene.č(mied);
    ene.č(ecd);
    ene.č(epa);
    ene.č(ecl);
    ene.č(es);

    // Covers every routing value except INTERIOR, so the five exterior-edge values are tied to any
    // policy that can route edges outside.
    final LA.N reg_exterior =
        _dm.ā(erp, new Object[] {AUTOMATIC, EXTERIOR, SELECTED_EXTERIOR});
    _dm.ā(reg_exterior, mied);
    _dm.ā(reg_exterior, ecd);
    _dm.ā(reg_exterior, epa);
    _dm.ā(reg_exterior, ecl);
    _dm.ā(reg_exterior, es);

    op.Ė(EDGE_BUNDLING);
    final AA ebe = op.ă(EDGE_BUNDLING_ENABLED, false);
    final AA ebs = op.ā(EDGE_BUNDLING_STRENGTH,
            0.95, 0,1.0);

    // Joins the cyclic partition style with a condition derived from BCC_ISOLATED; bundling is
    // tied to this, and strength additionally to bundling being TRUE.
    final LA.N any_cycle =
        _dm.ā(partition_layout_style, PARTITION_LAYOUTSTYLE_CYCLIC).Ă(
            _dm.ā(layout_style, BCC_ISOLATED).ā());
    _dm.ā(any_cycle, ebe);
    _dm.ā(_dm.ā(ebe, Boolean.TRUE).Ă(any_cycle), ebs);
    
    // tree options bound by constraints
    op.Ė(TREE);
    final AA pcw =
        op.ā(PREFERRED_CHILD_WEDGE, treeSettings.getChildWedge(), 1, 359);
    final AA mel =
        op.ā(MINIMAL_EDGE_LENGTH, treeSettings.getMinimalEdgeLength(), 5, 400);
    final AA mdv =
        op.ā(MAXIMAL_DEVIATION_ANGLE, layouter.getMaxDeviationAngle(), 10, 360);
    final AA cf =
        op.ā(COMPACTNESS_FACTOR, treeSettings.getCompactness(), 0.1d, 0.9d);
    final AA mtnd =
        op.ā(MINIMAL_TREE_NODE_DISTANCE, treeSettings.getMinimalNodeDistance(), 0, 100);
    final AA ao = op.ă(ALLOW_OVERLAPS, treeSettings.isOverlapsAllowed());

    final AA pcor =
        op.ă(PLACE_CHILDREN_ON_COMMON_RADIUS, true);

    // Every tree option created above is tied the same way, so a new tree option needs a matching
    // line here.
    _dm.ā(partition_layout_style, SINGLE_CYCLE, mtnd, true);
    _dm.ā(partition_layout_style, SINGLE_CYCLE, pcor, true);
    _dm.ā(partition_layout_style, SINGLE_CYCLE, pcw, true);
    _dm.ā(partition_layout_style, SINGLE_CYCLE, mel, true);
    _dm.ā(partition_layout_style, SINGLE_CYCLE, mdv, true);
    _dm.ā(partition_layout_style, SINGLE_CYCLE, cf, true);
    _dm.ā(partition_layout_style, SINGLE_CYCLE, ao, true);

    op.Ė(SUBSTRUCTURE_LAYOUT);
    final aA star = op.ā(STAR, new String[]{STAR_NONE, SEPARATED_RADIAL, RADIAL}, 0);
    op.ă(USE_SEPARATE_TYPES, true);
    final AA cea = op.ă(CONSIDER_EDGE_DIRECTION, false);
    // Edge direction is tied only to the SEPARATED_RADIAL star choice, though ĭ and Į read it
    // regardless.
    _dm.ā(star, SEPARATED_RADIAL, cea);

    return __.ā(op);
  }
  
  /**
   * Each run starts from a new layouter, so no setting from an earlier run leaks in; configuration
   * happens before data registration because it may itself register SELECTED_EXTERIOR data.
   */
  protected void doLayout() {
    y.G.U.G layouter = new y.G.U.G();
    final sA op = ă();

    ā(layouter, op);
    final gA graph = Č();
    ĭ(graph, op);
    try {
      ā(layouter);
    } finally {
      // Runs even if the layout throws, so data registered by ĭ and by the configuration step is
      // always detached once the try is entered.
      Į(graph, op);
    }
  }

  /** Registers the data providers needed for custom groups, edge direction and node types. */
  protected void ĭ(final gA graph, final sA op) {
    if (op.ē(LAYOUT_STYLE).equals(CIRCULAR_CUSTOM_GROUPS)) {
      // Registration needs the graph's model factory; Į repeats this same check so removal mirrors
      // registration.
      if (graph.getModelFactory() != null) {
        Ă(graph, y.G.U.G.乴);
        graph.ā(y.G.U.G.乴, graph.getModelFactory().ā());
      }
    }
    
    // Attaches an ArrowWeight for the graph under the edge-direction key; Į removes it under the
    // same condition.
    if(op.Ę(CONSIDER_EDGE_DIRECTION)) {
      Ă(graph, y.G.U.G.买);
      graph.ā(y.G.U.G.买, new ArrowWeight(graph));
    }
    
    final String nodeTypeOpt = op.ē(NODE_TYPES);
    // Any value other than NONE registers node types; the final argument is true only for
    // DEFINED_BY_COLOR, so DEFINED_BY_LABEL passes false.
    if(!NODE_TYPE_NONE.equals(nodeTypeOpt)) {
      Ă(graph, y.G.y_2.Ą);
      final y.A.K nodeTypes = y.E.g.ă();
      graph.ā(y.G.y_2.Ą, nodeTypes);
      __.ā(graph, nodeTypes, DEFINED_BY_COLOR.equals(nodeTypeOpt));
    }
  }

  /** Removes the data providers registered for the layout run. */
  protected void Į(final gA graph, final sA op) {
    if (op.ē(LAYOUT_STYLE).equals(CIRCULAR_CUSTOM_GROUPS)) {
      if (graph.getModelFactory() != null) {
        ā(graph, y.G.U.G.乴);
      }
    }
    
    // This key is registered in the configuration method rather than in ĭ, so both places must
    // agree on the routing value for the data to be removed.
    if(SELECTED_EXTERIOR.equals(op.ē(EDGE_ROUTING_POLICY))) {
      ā(graph, y.G.U.G.乢);
    }

    if(!NODE_TYPE_NONE.equals(op.ē(NODE_TYPES))) {
      ā(graph, y.G.y_2.Ą);
    }
    
    if(op.Ę(CONSIDER_EDGE_DIRECTION)) {
      ā(graph, y.G.U.G.买);
    }
  }

  /**
   * Configures the given layouter based on the values of the given option handler.
   * 
   * @param layouter The layouter to configure.
   */
  protected void ā(final y.G.U.G layouter, final sA op) {

    ((M_2) layouter.getComponentStage()).setStyle((byte) 8);
    
    // first set all general options.
    if (op.ē(LAYOUT_STYLE).equals(BCC_COMPACT))
      layouter.ś((byte) 0);
    else if (op.ē(LAYOUT_STYLE).equals(BCC_ISOLATED))
      layouter.ś((byte) 1);
    else if (op.ē(LAYOUT_STYLE).equals(CIRCULAR_CUSTOM_GROUPS))
      layouter.ś((byte) 2);
    else
      layouter.ś((byte) 3);


    layouter.setSelectionOnly(op.Ę(ACT_ON_SELECTION_ONLY));
    layouter.Ř(op.Ĕ(MAXIMAL_DEVIATION_ANGLE));
    layouter.setFromSketch(op.Ę(FROM_SKETCH));
    layouter.setCommonRadius(op.Ę(PLACE_CHILDREN_ON_COMMON_RADIUS));

    // label placement
    final String nsi = op.ē(NODE_LABELING_STYLE);
    // CONSIDER_CURRENT_POSITION only sets the position flag and leaves the labeling flag at the
    // layouter's default; a value matching no branch changes nothing.
    if (NODE_LABELING_STYLE_RAYLIKE_MIXED.equals(nsi)) {
      layouter.setLabeling(true);
      layouter.setLabelStyle((byte) 1);
    } else if (NODE_LABELING_STYLE_RAYLIKE.equals(nsi)) {
      layouter.setLabeling(true);
      layouter.setLabelStyle((byte) 0);
    } else if (NODE_LABELING_STYLE_CONSIDER_CURRENT_POSITION.equals(nsi)) {
      layouter.setConsiderLabelPositions(true);
    } else if (NODE_LABELING_STYLE_HORIZONTAL.equals(nsi)) {
      layouter.setLabeling(true);
      layouter.setLabelStyle((byte) 2);
    } else if (NODE_LABELING_STYLE_NONE.equals(nsi)) {
      layouter.setLabeling(false);
      layouter.setConsiderLabelPositions(false);
    }

    // then the cycle options
    if (op.ē(PARTITION_LAYOUT_STYLE).equals(PARTITION_LAYOUTSTYLE_CYCLIC)) {
      layouter.Ş((byte) 0);
    }
    if (op.ē(PARTITION_LAYOUT_STYLE).equals(PARTITION_LAYOUTSTYLE_DISK)) {
      layouter.Ş((byte) 1);
    }
    if (op.ē(PARTITION_LAYOUT_STYLE).equals(PARTITION_LAYOUTSTYLE_ORGANIC)) {
      layouter.Ş((byte) 2);
    }
    if (op.ē(PARTITION_LAYOUT_STYLE).equals(PARTITION_LAYOUTSTYLE_COMPACT_DISK)) {
      layouter.Ş((byte) 3);
    }
    
 // configure node options
    final y.G.U.H ns = layouter.getCycle();
    // Distance and radius are both applied even when automatic radius is on; which of them takes
    // effect is up to the layouter.
    ns.ř(op.Ĕ(MINIMAL_NODE_DISTANCE));
    ns.setAutomaticRadius(op.Ę(CHOOSE_RADIUS_AUTOMATICALLY));
    ns.ƶ(op.Ĕ(FIXED_RADIUS));


    // configure edge routing options
    final String hp = op.ē(EDGE_ROUTING_POLICY);
    if (hp.equals(INTERIOR))
      layouter.Ŝ((byte) 0);
    if (hp.equals(AUTOMATIC))
      layouter.Ŝ((byte) 1);
    // The anonymous object answers per node or edge by asking the graph captured here; an argument
    // that is not a y.A.J throws ClassCastException.
    if (hp.equals(SELECTED_EXTERIOR)) {
      final gA graph = Č();
      Ă(graph, y.G.U.G.乢);
      graph.ā(y.G.U.G.乢, new D_2() {

        public boolean Ă(Object nodeOrEdge) {
          return graph.ě((y.A.J) nodeOrEdge);
        }
        
      });
      layouter.Ŝ((byte) 3);
    }
    if (hp.equals(EXTERIOR))
      layouter.Ŝ((byte) 2);

    final y.G.U.Q ees = layouter.getExterior();
    ees.Ą(op.ě(MINIMUM_EXTERIOR_EDGE_DISTANCE));
    ees.ā(op.ě(EXTERIOR_EDGE_CIRCLE_DISTANCE));
    ees.ą(op.ě(EXTERIOR_EDGE_PREFERRED_ANGLE));
    ees.Ă(op.ě(EXTERIOR_EDGE_CURVE_LENGTH));
    ees.ă(op.ě(EXTERIOR_EDGE_SMOOTHNESS));

    final y.G.U.K edgeStyle = layouter.getEdgeStyles();
    
    // Any nonzero index gives 1, since these two choices offer only STRAIGHT and CURVED.
    if (op.Ē(INTERIOR_EDGE_STYLE) == 0) {
      edgeStyle.Ă(0);
    } else {
      edgeStyle.Ă(1);
    }
    if (op.Ē(INTER_EDGE_STYLE) == 0) {
      edgeStyle.ă(0);
    } else {
      edgeStyle.ă(1);
    }
    // No default case, so an index outside 0..2 leaves the circle edge style unchanged.
    switch (op.Ē(CIRCLE_EDGE_STYLE)) {
      case 0:
        edgeStyle.ā(0);
        break;
      case 1:
        edgeStyle.ā(1);
        break;
      case 2:
        edgeStyle.ā(2);
        break;
    }
    
    // Read with the section name as well as the key; the bytes do not follow list order:
    // SEPARATED_RADIAL is 2, RADIAL 1, and NONE or anything else 0.
    final String un = op.Ĉ(SUBSTRUCTURE_LAYOUT, STAR);
    if(SEPARATED_RADIAL.equals(un)) {
        layouter.ŝ((byte) 2);
    } else 
    if(RADIAL.equals(un)) {
        layouter.ŝ((byte) 1);
    } else {
        layouter.ŝ((byte) 0);
    }
    
    final y.G.O.H tree = layouter.ଟ();
    tree.Ĵ(op.Ĕ(PREFERRED_CHILD_WEDGE));
    tree.Ķ(op.Ĕ(MINIMAL_EDGE_LENGTH));
    tree.ŋ(op.ě(COMPACTNESS_FACTOR));
    tree.setOverlapsAllowed(op.Ę(ALLOW_OVERLAPS));
    tree.ĵ(op.Ĕ(MINIMAL_TREE_NODE_DISTANCE));
    
    final y.G.V epd = layouter.getBundling();
    // A new descriptor is built each run, carrying only the bundled flag from the options.
    final fA epdSettings = new fA();
    epdSettings.setBundled(op.Ę(EDGE_BUNDLING_ENABLED));
    epd.setDefaultDescriptor(epdSettings);
    epd.Ă(op.ě(EDGE_BUNDLING_STRENGTH));

    if(!NODE_TYPE_NONE.equals(op.ē(NODE_TYPES))) {
      // With node types in use, a type sequencer replaces the cycle's default, except for sketch
      // layouts, which keep the existing order.
      if(!layouter.isFromSketch()) {
        ns.setSequencer(new y.G.U.J());
      }
    }
    
    layouter.setSeparateTypes(op.Ę(USE_SEPARATE_TYPES));
  }
  
  /** Weights edges by the direction given by their arrows. */
  private static final class ArrowWeight extends D_2 {
    final gA graph;
    
    ArrowWeight(final gA graph) {
      this.graph = graph;
    }
    
    /**
     * Returns 1.0 when only the source arrow equals y.J.E.ģ, -1.0 when only the target arrow does,
     * and 0.0 when both or neither do; any exception, such as a failed cast or a null lookup
     * result, yields 1.0.
     */
    public double ă(final Object dataIdentifier) {
      try {
        final y.J.y_2 ec = graph.ę((y.A.J) dataIdentifier);
        try {
          if(ec.getSourceArrow() == y.J.E.ģ && ec.getTargetArrow() != y.J.E.ģ) {
            return 1.0d;
          }
        } catch (Exception e) {
          // Rethrown exceptions reach the outer handler, which turns them into 1.0.
          throw e;
        }
        try {
          if(ec.getTargetArrow() == y.J.E.ģ && ec.getSourceArrow() != y.J.E.ģ) {
            return -1.0d;
          }
        } catch (Exception e) {
          throw e;
        }          
      } catch (Exception e) {
        return 1.0d;
      }
      return 0.0d;
    }
    
  }
}
