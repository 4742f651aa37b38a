/*
 * Configures and runs a directed orthogonal layout from a set of named options.
 * createSpecification declares the options and the links between them. doLayout builds a fresh
 * layout object and copies the chosen values onto it through applyOptions. initializeGraph then
 * registers per-graph data: a directed-edge predicate, edge weights, optional edge groups and
 * optional node types. After the layout runs, restoreGraph is called in a finally block to remove
 * that data. The addedCriteria field carries across initializeGraph and restoreGraph whether the
 * predicate was installed by this class, so a predicate registered beforehand is left in place.
 */
package y.B;

import java.awt.Color;
import java.util.HashSet;
import java.util.Set;

import y.A.L;
import y.D.AA;
import y.D.LA;
import y.D.NA;
import y.D.aA;
import y.D.eA;
import y.D.mA;
import y.D.sA;
import y.E.D_2;
import y.G.M_2;
import y.G.O_2;
import y.G.oA;
import y.J.SA;
import y.J.gA;
import y.J.vA;

public class DirectedOrthogonalLayouter  extends g
{
  /**
   * These strings serve both as the names under which options are declared in createSpecification
   * and as the keys and values compared in applyOptions, initializeGraph and restoreGraph, so a
   * renamed constant changes both sides together, while a value typed inline would silently match
   * nothing.
   */
  protected static final String DIRECTED_ORTHOGONAL_LAYOUTER = "DIRECTED_ORTHOGONAL_LAYOUTER";
  protected static final String LAYOUT = "LAYOUT";
  protected static final String GRID = "GRID";
  protected static final String ORIENTATION = "ORIENTATION";
  protected static final String TOP_TO_BOTTOM = "TOP_TO_BOTTOM";
  protected static final String LEFT_TO_RIGHT = "LEFT_TO_RIGHT";
  protected static final String BOTTOM_TO_TOP = "BOTTOM_TO_TOP";
  protected static final String RIGHT_TO_LEFT = "RIGHT_TO_LEFT";
  protected static final String USE_EXISTING_DRAWING_AS_SKETCH = "USE_EXISTING_DRAWING_AS_SKETCH";
  protected static final String IDENTIFY_DIRECTED_EDGES = "IDENTIFY_DIRECTED_EDGES";
  protected static final String USE_AS_CRITERIA = "USE_AS_CRITERIA";
  protected static final String LINE_COLOR = "LINE_COLOR";
  protected static final String TARGET_ARROW = "TARGET_ARROW";
  protected static final String LINE_TYPE = "LINE_TYPE";
  protected static final String AUTO_GROUP_DIRECTED_EDGES = "AUTO_GROUP_DIRECTED_EDGES";
  protected static final String MINIMUM_FIRST_SEGMENT_LENGTH = "MINIMUM_FIRST_SEGMENT_LENGTH";
  protected static final String MINIMUM_LAST_SEGMENT_LENGTH = "MINIMUM_LAST_SEGMENT_LENGTH";
  protected static final String MINIMUM_SEGMENT_LENGTH = "MINIMUM_SEGMENT_LENGTH";
  protected static final String ALIGN_DEGREE_ONE_NODES = "ALIGN_DEGREE_ONE_NODES";
  protected static final String MAXIMUM_DURATION = "MAXIMUM_DURATION";
  protected static final String SUBSTRUCTURE_LAYOUT = "SUBSTRUCTURE_LAYOUT";
  protected static final String TREE_STYLE = "TREE_STYLE";
  protected static final String TREE_STYLE_NONE = "TREE_STYLE_NONE";
  protected static final String TREE_STYLE_LAYERED = "TREE_STYLE_LAYERED";
  protected static final String TREE_STYLE_COMPACT = "TREE_STYLE_COMPACT";
  protected static final String MINIMUM_TREE_SIZE = "MINIMUM_TREE_SIZE";
  protected static final String TREE_ORIENTATION = "TREE_ORIENTATION";
  protected static final String EQUAL_TO_MAIN_ORIENTATION = "EQUAL_TO_MAIN_ORIENTATION";
  protected static final String CHAIN_STYLE = "CHAIN_STYLE";
  protected static final String CHAIN_STYLE_NONE = "CHAIN_STYLE_NONE";
  protected static final String CHAIN_STYLE_WRAPPED_WITH_NODES_AT_TURNS = "CHAIN_STYLE_WRAPPED_WITH_NODES_AT_TURNS";
  protected static final String CHAIN_STYLE_WRAPPED_WITH_BENDS_AT_TURNS = "CHAIN_STYLE_WRAPPED_WITH_BENDS_AT_TURNS";
  protected static final String MINIMUM_CHAIN_SIZE = "MINIMUM_CHAIN_SIZE";
  protected static final String CYCLE_STYLE = "CYCLE_STYLE";
  protected static final String CYCLE_STYLE_NONE = "CYCLE_STYLE_NONE";
  protected static final String CYCLE_STYLE_CIRCULAR_WITH_NODES_AT_CORNERS = "CYCLE_STYLE_CIRCULAR_WITH_NODES_AT_CORNERS";
  protected static final String CYCLE_STYLE_CIRCULAR_WITH_BENDS_AT_CORNERS = "CYCLE_STYLE_CIRCULAR_WITH_BENDS_AT_CORNERS";
  protected static final String MINIMUM_CYCLE_SIZE = "MINIMUM_CYCLE_SIZE";
  protected static final String NODE_TYPES = "NODE_TYPES";
  /**
   * NONE_NODE_TYPES and NONE_EDGE_LABELING share the value "NONE"; they never clash because each
   * is only compared against the value of its own option key.
   */
  protected static final String NONE_NODE_TYPES = "NONE";
  protected static final String DEFINED_BY_COLOR = "DEFINED_BY_COLOR";
  protected static final String DEFINED_BY_LABEL = "DEFINED_BY_LABEL";
  protected static final String LABELING = "LABELING";
  protected static final String EDGE_LABELING = "EDGE_LABELING";
  protected static final String NONE_EDGE_LABELING = "NONE";
  protected static final String INTEGRATED = "INTEGRATED";
  protected static final String GENERIC = "GENERIC";
  protected static final String EDGE_LABEL_MODEL = "EDGE_LABEL_MODEL";
  protected static final String BEST = "BEST";
  protected static final String AS_IS = "AS_IS";
  protected static final String CENTER_SLIDER = "CENTER_SLIDER";
  protected static final String SIDE_SLIDER = "SIDE_SLIDER";
  protected static final String FREE = "FREE";
  protected static final String CONSIDER_NODE_LABELS = "CONSIDER_NODE_LABELS";

  /**
   * Used as the upper argument when MAXIMUM_DURATION is declared; applyOptions compares the chosen
   * duration with this same value and, on a match, first hands Long.MAX_VALUE to the layout
   * instead of converting the count.
   */
  private static final int MAXIMUM_DURATION_LIMIT = 100000;

  /**
   * Set only when initializeGraph installs its own predicate; restoreGraph clears it and removes
   * that predicate, so a predicate supplied by the caller survives the run.
   */
  private boolean addedCriteria = false;

  /**
   * Creates a new instance of <code>DirectedOrthogonalLayouter</code>.
   */
  public DirectedOrthogonalLayouter()
  {
    super(DIRECTED_ORTHOGONAL_LAYOUTER);
    setFitAfterLayout(true);
  }

  /**
   * Creates and initializes the <code>Layouter</code>'s <code>Options</code>.
   * @return the initialized <code>Options</code>
   */
  protected sA createSpecification()
  {
    //Options
    sA options = new sA(ċ());

    LA layouter = new LA(options);

    options.Ė(LAYOUT);
    // Grid
    options.ā(GRID, 25)
        .ā(eA.ơ, new Integer(1));
    // orientation
    options.ā(ORIENTATION,
        new String[]{
          TOP_TO_BOTTOM,
          LEFT_TO_RIGHT,
          BOTTOM_TO_TOP,
          RIGHT_TO_LEFT
        }, 0);
    // use existing drawing as sketch
    AA drawingSketch = options.ă(USE_EXISTING_DRAWING_AS_SKETCH, false);
    //group containing criteria for directed edges
    NA identifyGroup = new NA();
    // The group title is stored under the key "OptionGroup.title" with the IDENTIFY_DIRECTED_EDGES
    // constant as its value, so the group is labelled through the same key scheme as the options.
    identifyGroup.ā("OptionGroup.title", IDENTIFY_DIRECTED_EDGES);
    //identify directed edges option
    AA criteria = identifyGroup.č(options.ā(USE_AS_CRITERIA,
        new String[]{
          LINE_COLOR,
          TARGET_ARROW,
          LINE_TYPE
        }, 0));
    //line color option
    AA lineColor = identifyGroup.č(options.ā(LINE_COLOR, Color.red, true));
    //target arrow option
    aA targetArrow = new aA(
        TARGET_ARROW,
        y.J.E.Ć().toArray(),
        y.J.E.ĭ);
    targetArrow.ā(aA.Ʀ, new mA());
    targetArrow.ċ(true);
    identifyGroup.č(options.Ē(targetArrow));
    //line type option
    aA lineType = new aA(LINE_TYPE, vA.ā().toArray(), vA.Ċ);
    lineType.ā(aA.Ʀ, new y.D.i());
    lineType.ċ(true);
    identifyGroup.č(options.Ē(lineType));
    //dynamic conditions for group
    layouter.ā(criteria, LINE_COLOR, lineColor);
    layouter.ā(criteria, TARGET_ARROW, targetArrow);
    layouter.ā(criteria, LINE_TYPE, lineType);

    // auto-group edges option
    AA autoGroup = options.ă(AUTO_GROUP_DIRECTED_EDGES, true);
    // Segment lengths
    options.ā(MINIMUM_FIRST_SEGMENT_LENGTH, 10.0)
        .ā(y.D.j.Ƒ, new Double(0.0));
    options.ā(MINIMUM_LAST_SEGMENT_LENGTH, 10.0)
        .ā(y.D.j.Ƒ, new Double(0.0));
    options.ā(MINIMUM_SEGMENT_LENGTH, 10.0)
        .ā(y.D.j.Ƒ, new Double(0.0));
    // Layout
    options.ă(ALIGN_DEGREE_ONE_NODES, true);
    layouter.ā(drawingSketch, Boolean.FALSE, autoGroup);


    // Maximum Duration
    options.ā(MAXIMUM_DURATION, 30, 0, MAXIMUM_DURATION_LIMIT);

     //complement of "use as sketch"
    LA.N drawingSketchOff = layouter.ā(drawingSketch, Boolean.FALSE);

    //SubstructureStyles
    options.Ė(SUBSTRUCTURE_LAYOUT);
    // tree style
    aA treeStyle = options.ā(TREE_STYLE,
        new String[]{ TREE_STYLE_NONE, TREE_STYLE_LAYERED, TREE_STYLE_COMPACT },
        0);
    // tree orientation
    aA treeOrientation = options.ā(TREE_ORIENTATION,
        new String[]{
          EQUAL_TO_MAIN_ORIENTATION,
          TOP_TO_BOTTOM,
          LEFT_TO_RIGHT,
          BOTTOM_TO_TOP,
          RIGHT_TO_LEFT
        },
        0);
    // tree size
    AA minTreeSize = options.ā(MINIMUM_TREE_SIZE, 3, 3, 20);
    // tree options
    LA.N treeCondition = layouter.ā(treeStyle, new String[]
        {
          TREE_STYLE_LAYERED, TREE_STYLE_COMPACT
        });
    // Tree size and tree orientation are passed a condition built from treeCondition (style
    // LAYERED or COMPACT) together with drawingSketchOff; chain and cycle sizes below are wired
    // the same way with their own conditions.
    layouter.ā(treeCondition.Ă(drawingSketchOff), minTreeSize);
    layouter.ā(treeCondition.Ă(drawingSketchOff), treeOrientation);
    // chain style
    aA chainStyle = options.ā(CHAIN_STYLE,
        new String[]{
          CHAIN_STYLE_NONE,
          CHAIN_STYLE_WRAPPED_WITH_NODES_AT_TURNS,
          CHAIN_STYLE_WRAPPED_WITH_BENDS_AT_TURNS
        }, 0);
    // chain size
    AA minChainSize = options.ā(MINIMUM_CHAIN_SIZE, 4 , 2, 50);
    // chain options
    LA.N chainCondition = layouter.ā(chainStyle, new String[]{
        CHAIN_STYLE_WRAPPED_WITH_NODES_AT_TURNS,
        CHAIN_STYLE_WRAPPED_WITH_BENDS_AT_TURNS});
    layouter.ā(chainCondition.Ă(drawingSketchOff), minChainSize);
    // cycle style
    aA cycleStyle = options.ā(CYCLE_STYLE,
        new String[]{
          CYCLE_STYLE_NONE,
          CYCLE_STYLE_CIRCULAR_WITH_NODES_AT_CORNERS,
          CYCLE_STYLE_CIRCULAR_WITH_BENDS_AT_CORNERS
        }, 0);
    // cycle size
    AA minCycleSize = options.ā(MINIMUM_CYCLE_SIZE, 4, 4, 20);
    // cycle options
    LA.N cycleCondition = layouter.ā(cycleStyle, new String[]{
      CYCLE_STYLE_CIRCULAR_WITH_BENDS_AT_CORNERS,
      CYCLE_STYLE_CIRCULAR_WITH_NODES_AT_CORNERS});
    layouter.ā(cycleCondition.Ă(drawingSketchOff), minCycleSize);

     //layout options depend on USE_AS_SKETCH
    layouter.ā(drawingSketchOff, treeStyle);
    // The three substructure style options are each passed drawingSketchOff, the condition derived
    // from USE_EXISTING_DRAWING_AS_SKETCH being FALSE.
    layouter.ā(drawingSketchOff, chainStyle);
    layouter.ā(drawingSketchOff, cycleStyle);

    //node types
    aA nodeTypes = options.ā(NODE_TYPES,
        new String[]{NONE_NODE_TYPES, DEFINED_BY_COLOR, DEFINED_BY_LABEL},
        0);
    // node types depend on the substructure styles
    layouter.ā(drawingSketchOff
        .Ă(chainCondition
          .ă(cycleCondition)
          .ă(treeCondition)),
        nodeTypes);

    //Labeling
    options.Ė(LABELING);
    // Edge labeling
    aA edgeLabeling = options.ā(EDGE_LABELING,
        new String[]{NONE_EDGE_LABELING, INTEGRATED, GENERIC}, 0);
    //Label Model
    NA labelGroup = new NA();
    AA edgeLabelModel = labelGroup.č(options.ā(EDGE_LABEL_MODEL,
        new String[]{BEST, AS_IS, CENTER_SLIDER, SIDE_SLIDER, FREE}, 0));
    labelGroup.č(options.ă(CONSIDER_NODE_LABELS, false));
    // EDGE_LABEL_MODEL is linked to EDGE_LABELING with the NONE value; initializeGraph and
    // applyLabelModel likewise ignore the label model when edge labeling is NONE.
    layouter.ā(edgeLabeling, NONE_EDGE_LABELING, edgeLabelModel, true);

    return __.ā(options);
  }

  /**
   * Invokes this <code>DirectedOrthogonalLayouter</code>'s core machinery.
   */

  protected void doLayout()
  {
    // A new layout object is built on every run, so settings from an earlier run cannot carry
    // over.
    y.G.G.B_2 layout = new y.G.G.B_2();
    final sA options = ă();
    applyOptions(layout, options);
    final gA graph = Č();
    initializeGraph(graph, options);
    try {
      ā(layout,true);
    } finally {
      // Runs even when the layout throws, so the registered predicate, weights, groups and node
      // types do not stay on the graph.
      restoreGraph(graph, options);
    }
  }

  protected void initializeGraph(final gA graph, final sA options)
  {
    // Labels are rewritten before the layout only for INTEGRATED or GENERIC labeling;
    // applyLabelModel repeats the NONE check and additionally skips AS_IS.
    String edgeLabeling = options.ē(EDGE_LABELING);
    if (!edgeLabeling.equals(NONE_EDGE_LABELING)) {
      applyLabelModel(graph, edgeLabeling,
          options.ē(EDGE_LABEL_MODEL));
    }
    L criteria =
        graph.Ă(y.G.G.B_2.փ);
    // Only when nothing is registered under this key is a predicate built from the options;
    // otherwise the existing object is reused and addedCriteria stays false.
    if (criteria == null) {
      //set directed edge criteria
      criteria = new D_2() {
            // Reads the options on every call, so it reflects their values at layout time. An edge
            // counts as directed when its realizer's property named by USE_AS_CRITERIA equals the
            // chosen option value. For example, with LINE_COLOR and red, a red edge returns true
            // and a blue edge false. A null option value or an unmatched criterion returns false.
            public boolean Ă(Object o) {
              y.J.y_2 realizer = graph.ę((y.A.J) o);
              if (options.đ(USE_AS_CRITERIA).equals(LINE_COLOR)) {
                Color color = (Color) options.đ(LINE_COLOR);
                Color lineColor = realizer.getLineColor();
                return color != null && color.equals(lineColor);
              }
              if (options.đ(USE_AS_CRITERIA).equals(TARGET_ARROW)) {
                y.J.E e = (y.J.E) options.đ(TARGET_ARROW);
                y.J.E targetArrow = realizer.getTargetArrow();
                return e != null && e.equals(targetArrow);
              }
              if (options.đ(USE_AS_CRITERIA).equals(LINE_TYPE)) {
                vA lineTypeValue =
                    (vA) options.đ(LINE_TYPE);
                vA lineType = realizer.getLineType();
                return lineTypeValue != null && lineTypeValue.equals(lineType);
              }
              return false;
            }
          };
      graph.ā(y.G.G.B_2.փ, criteria);
      addedCriteria = true;
    }
    // CriteriaWeighter captures the predicate in its constructor, so it must be created after the
    // predicate is registered under B_2.փ; built earlier, it would hold null and weigh every edge
    // 0.
    Ă(graph, y.G.G.B_2.ל);
    graph.ā(y.G.G.B_2.ל,
        new CriteriaWeighter(graph));
    // Both group maps are created fresh for this run; restoreGraph reads the same option to
    // release them, so the option must not change between the two calls.
    if (options.Ę(AUTO_GROUP_DIRECTED_EDGES)) {
      //generate edge groups for directed edges at source and target nodes
      Ă(graph, O_2.ㄐ);
      Ă(graph, O_2.ㄓ);

      // assignEdgeGroups stores in sourceGroup, per edge, the node at which the edge is grouped on
      // its source side, and in targetGroup the node on its target side.
      y.A.M sourceGroup = graph.ġ();
      y.A.M targetGroup = graph.ġ();
      graph.ā(O_2.ㄐ, sourceGroup);
      graph.ā(O_2.ㄓ, targetGroup);

      //place edges in groups
      assignEdgeGroups(graph, sourceGroup, targetGroup, criteria);
    }
    // Node types are only registered for DEFINED_BY_COLOR or DEFINED_BY_LABEL; restoreGraph
    // applies the same test before clearing the key.
    String nodeTypes = options.ē(NODE_TYPES);
    if (!NONE_NODE_TYPES.equals(nodeTypes)) {
      // set node types
      Ă(graph, y.G.y_2.Ą);

      y.A.K nodeTypeMap = y.E.g.ă();
      graph.ā(y.G.y_2.Ą, nodeTypeMap);
      fillNodeTypes(graph, nodeTypeMap, nodeTypes);
    }
  }

  protected void restoreGraph(gA graph, sA options)
  {
    if (options.Ę(AUTO_GROUP_DIRECTED_EDGES)) {
      y.A.M sourceGroup = (y.A.M) graph.Ă(
          O_2.ㄐ);
      y.A.M targetGroup = (y.A.M) graph.Ă(
          O_2.ㄓ);
      if (sourceGroup != null) {
        graph.ā(sourceGroup);
      }
      if (targetGroup != null) {
        graph.ā(targetGroup);
      }
      ā(graph, O_2.ㄐ);
      ā(graph, O_2.ㄓ);
    }
    // The flag is reset before the predicate is removed, so the next run starts from false even if
    // it finds a caller's predicate.
    if (addedCriteria) {
          addedCriteria = false;
          graph.ą(y.G.G.B_2.փ);
        }
    // Cleared without a condition because initializeGraph sets the weighter on every run.
    ā(graph, y.G.G.B_2.ל);

    if (!NONE_NODE_TYPES.equals(options.ē(NODE_TYPES))) {
      ā(graph, y.G.y_2.Ą);
    }
  }

  protected void applyOptions(y.G.G.B_2 layout, sA options)
  {
    final boolean toggle = j.Ĉ;
    // The three minimum segment lengths go to the configuration object returned by the layout, not
    // to the layout itself.
    y.G.G.D_2 config = layout.ʜ();
    config.setMinimumFirstSegmentLength(options.ě(MINIMUM_FIRST_SEGMENT_LENGTH));
    config.setMinimumLastSegmentLength(options.ě(MINIMUM_LAST_SEGMENT_LENGTH));
    config.setMinimumSegmentLength(options.ě(MINIMUM_SEGMENT_LENGTH));
    // Grid
    layout.ě(options.Ĕ(GRID));
    // Maximum Duration
    int duration = options.Ĕ(MAXIMUM_DURATION);
    // Any duration below MAXIMUM_DURATION_LIMIT is converted and passed on directly.
    if (duration == MAXIMUM_DURATION_LIMIT) {
      layout.Đ(Long.MAX_VALUE);
      if(toggle) {
        layout.Đ(__.ā(duration));
      }
    } else {
      layout.Đ(__.ā(duration));
    }
    // Align degree 1 nodes
    layout.œ(true);
    layout.ő(options.Ę(ALIGN_DEGREE_ONE_NODES));
    // Use as sketch
    layout.ō(options.Ę(USE_EXISTING_DRAWING_AS_SKETCH));
    ((M_2) layout.ȁ())
        .setStyle((byte) 8);
    // orientation
    Object orientation = options.đ(ORIENTATION);
    // Orientation strings map to codes 0 to 3 in the order TOP_TO_BOTTOM, LEFT_TO_RIGHT,
    // BOTTOM_TO_TOP, RIGHT_TO_LEFT; a value matching none leaves the layout's own setting
    // untouched.
    if (TOP_TO_BOTTOM.equals(orientation)) {
      layout.Ē((byte) 0);
    }
    else if (LEFT_TO_RIGHT.equals(orientation)) {
      layout.Ē((byte) 1);
    } else if (BOTTOM_TO_TOP.equals(orientation)) {
      layout.Ē((byte) 2);
    } else if (RIGHT_TO_LEFT.equals(orientation)) {
      layout.Ē((byte) 3);
    }
    // Tree, chain, and cycle style
    String treeStyle = options.ē(TREE_STYLE);
    // Tree styles map NONE to 0, LAYERED to 2 and COMPACT to 3, so code 1 is never set here.
    if (TREE_STYLE_NONE.equals(treeStyle)) {
      layout.ĕ((byte) 0);
    }
    else if (TREE_STYLE_LAYERED.equals(treeStyle)) {
      layout.ĕ((byte) 2);
    } else if (TREE_STYLE_COMPACT.equals(treeStyle)) {
      layout.ĕ((byte) 3);
    }

    layout.Ę(options.Ĕ(MINIMUM_TREE_SIZE));

    String treeOrientation = options.ē(TREE_ORIENTATION);
    // Tree orientation reuses the main orientation codes 0 to 3 and adds 5 for
    // EQUAL_TO_MAIN_ORIENTATION.
    if (EQUAL_TO_MAIN_ORIENTATION.equals(treeOrientation)) {
      layout.Ĕ((byte) 5);
    } else if (TOP_TO_BOTTOM.equals(treeOrientation)) {
      layout.Ĕ((byte) 0);
    } else if (BOTTOM_TO_TOP.equals(treeOrientation)) {
      layout.Ĕ((byte) 2);
    } else if (LEFT_TO_RIGHT.equals(treeOrientation)) {
      layout.Ĕ((byte) 1);
    } else if (RIGHT_TO_LEFT.equals(treeOrientation)) {
      layout.Ĕ((byte) 3);
    }

    String chainStyle = options.ē(CHAIN_STYLE);
    // Chain styles map to 0, 2 and 3, while cycle styles below map to 0, 1 and 2.
    if (CHAIN_STYLE_NONE.equals(chainStyle)) {
      layout.Ė((byte) 0);
    } else if (CHAIN_STYLE_WRAPPED_WITH_NODES_AT_TURNS.equals(chainStyle)) {
      layout.Ė((byte) 2);
    } else if (CHAIN_STYLE_WRAPPED_WITH_BENDS_AT_TURNS.equals(chainStyle)) {
      layout.Ė((byte) 3);
    }

    layout.Ě(options.Ĕ(MINIMUM_CHAIN_SIZE));

    String cycleStyle = options.ē(CYCLE_STYLE);
    if (CYCLE_STYLE_NONE.equals(cycleStyle)) {
      layout.ē((byte) 0);
    } else if (CYCLE_STYLE_CIRCULAR_WITH_NODES_AT_CORNERS.equals(cycleStyle)) {
      layout.ē((byte) 1);
    } else if (CYCLE_STYLE_CIRCULAR_WITH_BENDS_AT_CORNERS.equals(cycleStyle)) {
      layout.ē((byte) 2);
    }

    layout.ę(options.Ĕ(MINIMUM_CYCLE_SIZE));

    if (options.Ę(CONSIDER_NODE_LABELS)) {
      layout.ŏ(true);
    }



    // Labeling
    String edgeLabelingMode = options.ē(EDGE_LABELING);
    // Only INTEGRATED sets this flag to true; GENERIC instead attaches the separate labeler built
    // below.
    layout.Ŏ(edgeLabelingMode.equals(INTEGRATED));
    layout.ŏ(options.Ę(CONSIDER_NODE_LABELS));

    if (edgeLabelingMode.equals(GENERIC)) {
      // The generic labeler places edge labels only, leaving node labels where they are, and uses
      // an oA instance as its profit model.
      y.G.J.H generic = new y.G.J.H();
      generic.setNodeLabelsPlaced(false);
      generic.setEdgeLabelsPlaced(true);
      generic.ǘ(true);
      generic.setProfitModel(new oA());
      layout.ă(generic);
    }
  }

  private void applyLabelModel(gA graph, String labeling, String model)
  {
    // AS_IS returns before any label is touched, keeping every label's model and preferred
    // placement.
    if(labeling.equals(NONE_EDGE_LABELING) || model.equals(AS_IS)) return;

    // 6 is the default and so covers SIDE_SLIDER; CENTER_SLIDER gives 5, while FREE and BEST share
    // 4.
    byte modelId = 6;

    if (model.equals(CENTER_SLIDER)) {
      modelId = 5;
    } else if (model.equals(FREE) || model.equals(BEST)) {
      modelId = 4;
    }

    y.A.X it = graph.ą();
    while (it.ă()) {
      y.J.y_2 realizer = graph.ę(it.ċ());

      for (int i = 0, labelCnt = realizer.labelCount(); i < labelCnt; ++i) {
        SA label = realizer.getLabel(i);

        // The preferred side is only adjusted for models 5 and 6. For example, with SIDE_SLIDER
        // (6) a label whose side is 32 is moved to -128, and with CENTER_SLIDER (5) any side other
        // than 32 becomes 32; model 4 leaves the side as it is.
        label.setModel(modelId);
        y.G.A_2
            ld = label.getPreferredPlacementDescriptor();
        byte placement = ld.getSideOfEdge();

        if (modelId == 5
                && placement != 32) {
          setPlacement(label, (byte) 32);
        } else if (modelId == 6 && placement == 32){
          setPlacement(label, (byte) -128);
        }
      }
      // The cursor advances only after all labels of the current edge are updated.
      it.Ă();
    }
  }

  private void assignEdgeGroups(y.G.mA graph,
      y.A.M g1,y.A.M g2, L criteria)
  {
    final boolean toggle = j.Ĉ;
    y.A.X edges = graph.ą();
    while (edges.ă()) {
      // Each pass writes null for the current edge into both group maps before any assignment is
      // made.
      g1.ā(edges.ċ(), null);
      g2.ā(edges.ċ(), null);
      edges.Ă();
      if(toggle) {
        break;
      }
    }
    //count number of directed edges at a source or target node
    y.E.A.D_2 numSource =
        new y.E.A.D_2(graph);
    y.E.A.D_2 numTarget =
        new y.E.A.D_2(graph);
    // hides parallel directed edges while the groups are assigned
    y.E.a edgeHider =
        new y.E.a(graph);
    // loop over all nodes
    y.A.F it = graph.Ď();
    for (; it.ă(); it.Ă()) {
      y.A.V node = it.ĉ();
      //collect opposite nodes of non-selfloop criteria edges
      Set opposites = new HashSet();
      // iterate over all directed outgoing edges
      int numNP = 0;
      for (y.A.X inc = new y.A.A_2(node
              .outEdges())
              .ƕ();
          inc.ă(); inc.Ă()) {
        y.A.J e = inc.ċ();
        if (criteria.Ă(e) && !e
                .isSelfLoop()) {
          //parallel edge
          if (!opposites.add(e.target())) {
            edgeHider.ă(e);
          } else {
            ++numNP;
          }
        }
      }
      // Self-loops and edges the predicate rejects are not counted; a node with three distinct
      // directed targets stores -3 here.
      numSource.ā(node, -numNP);
      //collect opposite of incoming edges
      numNP = 0;
      for(y.A.X inc = new y.A.A_2(node.inEdges())
          .ƕ();
          inc.ă(); inc.Ă())
      {
        y.A.J e = inc.ċ();
        if(criteria.Ă(e)&& !e.isSelfLoop()) {
          if (!opposites.add(e.source())) {
            edgeHider.ă(e);
          } else {
            ++numNP;
          }
        }
      }
      numTarget.ā(node, -numNP);
    }
    // Each pass picks the side with the larger remaining count and groups that node's unassigned
    // directed edges at it; on a tie the source side wins. For example, counts 2 at source and 3
    // at target select the target branch.
    while (!numSource.Ą() && !numTarget.Ą()) {
      //find node with greatest number of directed edges
      int numAtSource = 0;
      int numAtTarget = 0;
      if (!numSource.Ą()) {
        numAtSource =
            -numSource.Ć();
      }
      if (!numTarget.Ą()) {
        numAtTarget =
            -numTarget.Ć();
      }
      y.A.V node = null;
      y.A.X inc = null;
      if (numAtTarget > numAtSource) {
        node = numTarget.ă();
        inc = node.inEdges();
        for (; inc.ă(); inc.Ă()) {
          y.A.J e = inc.ċ();
          Object assignedNode = g1.Ą(e);
          // An edge already grouped at its source side (g1 not null) is skipped, so no edge is
          // grouped at both ends by this loop.
          if (assignedNode == null && criteria
                  .Ă(e) && !e.isSelfLoop()) {
            //assign edge to node
            g2.ā(e, node);
            //adjust number at source opposite
            numSource
                .Ą(e.source(), numSource.Ă(e.source()) + 1);
          }
        }
      } else {
        // Mirror of the target branch: edges go into g1 keyed by this node, and the target
        // endpoint's stored count is adjusted.
        node = numSource.ă();
        inc = node.outEdges();
        for (; inc.ă(); inc.Ă()) {
          y.A.J e = inc.ċ();
          Object assignedNode = g2.Ą(e);
          if (assignedNode == null && criteria
                  .Ă(e) && !e.isSelfLoop()) {
            //assign edge to node
            g1.ā(e, node);
            //adjust number at target opposite
            numTarget
                .ă(e.target(),numTarget.Ă(e.target()) + 1);
          }
        }
      }
    }
    edgeHider.Ċ();
  }

  private static void setPlacement(
      SA label,
      byte placement)
  {
    y.G.A_2
        ld = label.getPreferredPlacementDescriptor();
    if (ld.getSideOfEdge() != placement) {
      // The descriptor is copied and the copy changed, so the original descriptor object is left
      // unmodified; nothing is replaced when the side already matches.
      ld = new y.G.A_2(ld);
      ld.Ă(placement);
      label.setPreferredPlacementDescriptor(ld);
    }
  }

  private void fillNodeTypes(gA graph, y.A.K nodeTypes, String nodeTypesModel)
  {
    final boolean toggle = j.Ĉ;
    // Any model other than DEFINED_BY_COLOR takes the else branch; since initializeGraph skips
    // NONE, that branch serves DEFINED_BY_LABEL.
    boolean byColor = DEFINED_BY_COLOR.equals(nodeTypesModel);

    y.A.F it = graph.Ď();
    while (it.ă()) {
      y.A.V node = it.ĉ();
      if (byColor) {
        // Nodes whose fill colours are equal under Color.equals receive equal type values.
        nodeTypes.ā(node, graph.Ģ(node).getFillColor());
        if(toggle) {
          nodeTypes.ā(node, graph.ġ(node));
        }
      } else {
        nodeTypes.ā(node, graph.ġ(node));
      }
      it.Ă();
      if(toggle) break;
    }
  }

  //////////////////// INNER CLASS ///////////////////
  private static class CriteriaWeighter extends D_2
  {
    /**
     * Read once in the constructor, so a predicate registered later is not seen by this instance.
     */
    private final L criteria;
    CriteriaWeighter(gA graph)
    {
      criteria =
          graph.Ă(y.G.G.B_2.փ);
    }
    public double ă(Object key)
    {
      // Edges the predicate accepts weigh 1 and every other key weighs 0, including every key when
      // no predicate was registered.
      return (criteria == null || !criteria.Ă(key))?0:1;
    }
  }
}
