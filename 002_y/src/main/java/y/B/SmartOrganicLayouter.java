package y.B;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Iterator;

import y.A.L;
import y.A.W;
import y.D.AA;
import y.D.LA;
import y.D.NA;
import y.D.PA;
import y.D.aA;
import y.D.eA;
import y.D.sA;
import y.E.D_2;
import y.G.M_2;
import y.G.O_2;
import y.J.OA;
import y.J.gA;

/**
 * Dialog-backed layout module. The String constants are keys and choice values of the settings
 * built in Ē. ā(E, sA) maps them onto a y.G.I.E, while ċ and Č add and remove graph data around
 * each run.
 */
public class SmartOrganicLayouter extends g {

  /**
   * Internally used constant for the name of this algorithm.
   */
  protected static final String ALGORITHM_NAME = "SMARTORGANIC";

  /**
   * Internally used constant for the "Visual" section.
   */
  protected static final String SECTION_VISUAL = "VISUAL";
  /**
   * Internally used constant for the "Scope" item.
   */
  protected static final String SCOPE = "SCOPE";

  /**
   * Internally used constant specifying that the layout algorithm should move all nodes in the layout.
   * Possible value for the "Scope" item.
   */
  protected static final String SCOPE_ALL = "ALL";

  /**
   * Internally used constant specifying that the layout algorithm should mainly move the selected nodes.
   * Possible value for the "Scope" item.
   */
  protected static final String SCOPE_MAINLY_SUBSET = "MAINLY_SUBSET";

  /**
   * Internally used constant specifying that the layout algorithm should mainly move the selected nodes,
   * considering their geometry.
   * Possible value for the "Scope" item.
   */
  protected static final String SCOPE_MAINLY_SUBSET_GEOMETRIC = "MAINLY_SUBSET_GEOMETRIC";

  /**
   * Internally used constant specifying that only the subset of selected nodes is moved by the layout.
   * Possible value for the "Scope" item.
   */
  protected static final String SCOPE_SUBSET = "SUBSET";

  /**
   * Internally used constant for the layout algorithm item "Preferred edge length".
   */
  protected static final String PREFERRED_EDGE_LENGTH = "PREFERRED_EDGE_LENGTH";

  /**
   * Internally used constant for the layout algorithm item "Consider node labels".
   */
  protected static final String CONSIDER_NODE_LABELS = "CONSIDER_NODE_LABELS";

  /**
   * Internally used constant for the layout algorithm item "Integrated edge labeling".
   */
  protected static final String INTEGRATED_EDGE_LABELING = "INTEGRATED_EDGE_LABELING";

  /**
   * Internally used constant for the layout algorithm item "Allow node overlaps".
   */
  protected static final String ALLOW_NODE_OVERLAPS = "ALLOW_NODE_OVERLAPS";

  /**
   * Internally used constant for the layout algorithm item "Minimal distance between nodes".
   */
  protected static final String MINIMAL_NODE_DISTANCE = "MINIMAL_NODE_DISTANCE";

  /**
   * Internally used constant for the layout algorithm item "Avoid node/edge-overlaps".
   */
  protected static final String AVOID_NODE_EDGE_OVERLAPS = "AVOID_NODE_EDGE_OVERLAPS";

  /**
   * Internally used constant for the layout algorithm item "Compactness of the layout".
   */
  protected static final String COMPACTNESS = "COMPACTNESS";

  /**
   * Internally used constant for the layout algorithm item "Automatic clustering of the input graph".
   */
  protected static final String AUTO_CLUSTERING = "AUTO_CLUSTERING";

  /**
   * Internally used constant value for the layout algorithm item "No automatic clustering".
   * Possible value for the "Automatic clustering of the input graph" item.
   */
  protected static final String AUTO_CLUSTERING_NONE = "NONE";

  /**
   * Internally used constant value for the layout algorithm item "Use edge betweenness clustering".
   * Possible value for the "Automatic clustering of the input graph" item.
   */
  protected static final String AUTO_CLUSTERING_EDGE_BETWEENNESS = "EDGE_BETWEENNESS";

  /**
   * Internally used constant value for the layout algorithm item "Use label propagation".
   * Possible value for the "Automatic clustering of the input graph" item.
   */
  protected static final String AUTO_CLUSTERING_LABEL_PROPAGATION = "LABEL_PROPAGATION";

  /**
   * Internally used constant value for the layout algorithm item "Use Louvain modularity".
   * Possible value for the "Automatic clustering of the input graph" item.
   */
  protected static final String AUTO_CLUSTERING_LOUVAIN_MODULARITY = "LOUVAIN_MODULARITY";

  /**
   * Internally used constant for the layout algorithm item "Potential clusters are treated as group substructure".
   */
  protected static final String CLUSTER_AS_GROUP_SUBSTRUCTURE = "CLUSTER_AS_GROUP_SUBSTRUCTURE";

  /**
   * Internally used constant for the "Grouping" section.
   */
  protected static final String GROUPING = "GROUPING";
  /**
   * Internally used constant for the "Group layout policy" item.
   */
  protected static final String GROUP_LAYOUT_POLICY = "GROUP_LAYOUT_POLICY";

  /**
   * Internally used constant for the layout algorithm item "Use recursive group layout".
   */
  protected static final String GROUP_LAYOUT_POLICY_LAYOUT_GROUPS = "LAYOUT_GROUPS";

  /**
   * Internally used constant for the layout algorithm item "Fix group contents".
   */
  protected static final String GROUP_LAYOUT_POLICY_FIX_GROUP_CONTENTS = "FIX_GROUP_CONTENTS";

  /**
   * Internally used constant for the layout algorithm item "Fix group bounds".
   */
  protected static final String GROUP_LAYOUT_POLICY_FIX_GROUP_BOUNDS = "FIX_GROUP_BOUNDS";

  /**
   * Internally used constant for the layout algorithm item "Treat groups like regular nodes".
   */
  protected static final String GROUP_LAYOUT_POLICY_IGNORE_GROUPS = "IGNORE_GROUPS";

  /**
   * Internally used constant for the layout algorithm item "Reduce group node widths and heights".
   */
  protected static final String USE_AUTOMATIC_GROUP_NODE_COMPACTION = "USE_AUTOMATIC_GROUP_NODE_COMPACTION";

  /**
   * Internally used constant for the layout algorithm item "Compactness of group nodes".
   */
  protected static final String GROUP_COMPACTNESS = "GROUP_COMPACTNESS";

  /**
   * Internally used constant for the "Algorithm" section.
   */
  protected static final String ALGORITHM = "ALGORITHM";

  /**
   * Internally used constant for the layout algorithm item "Quality/Time ratio".
   */
  protected static final String QUALITY_TIME_RATIO = "QUALITY_TIME_RATIO";

  /**
   * Internally used constant for the layout algorithm item "Maximal duration of layout calculation".
   */
  protected static final String MAXIMAL_DURATION = "MAXIMAL_DURATION";

  /**
   * Internally used constant for the layout algorithm item "Enable multi-threading".
   */
  protected static final String ALLOW_MULTI_THREADING = "ALLOW_MULTI_THREADING";

  /**
   * Internally used constant for the "Substructure layout" section.
   */
  protected static final String SUBSTRUCTURE_LAYOUT = "SUBSTRUCTURE_LAYOUT";

  /**
   * Internally used constant for the shape item of the smart organic layout algorithm.
   */
  protected static final String SHAPE = "SHAPE";
  /**
   * Internally used constant specifying that the group should not be transformed into an artificial shape.
   * Possible value of the "Shape" item.
   */
  protected static final String SHAPE_NORMAL = "NORMAL";
  /**
   * Internally used constant specifying that the group should be transformed into a circle shape.
   * Possible value of the "Shape" item.
   */
  protected static final String SHAPE_CIRCLE = "CIRCLE";
  /**
   * Internally used constant specifying that the group should be transformed into an elliptical shape.
   * Possible value of the "Shape" item.
   */
  protected static final String SHAPE_ELLIPSE = "ELLIPSE";
  /**
   * Internally used constant specifying that the group should be transformed into a square shape.
   * Possible value of the "Shape" item.
   */
  protected static final String SHAPE_SQUARE = "SQUARE";
  /**
   * Internally used constant specifying that the group should be transformed into a rectangular shape.
   * Possible value of the "Shape" item.
   */
  protected static final String SHAPE_RECTANGLE = "RECTANGLE";

  /**
   * Internally used constant for the "Consider edge direction" item.
   */
  protected static final String CONSIDER_EDGE_DIRECTION = "CONSIDER_EDGE_DIRECTION";

  /**
   * Internally used constant for the "Use edge grouping" item.
   */
  protected static final String USE_EDGE_GROUPING = "USE_EDGE_GROUPING";

  /**
   * Internally used constant for the layout algorithm section "Cycle" items.
   */
  protected static final String CYCLE = "CYCLE";

  /**
   * Internally used constant specifying that no cycle structures should be identified.
   * Possible value for the "Cycle" item.
   */
  protected static final String CYCLE_NONE = "NONE";

  /**
   * Internally used constant specifying that identified cycles should be arranged in a circle.
   * Possible value for the "Cycle" item.
   */
  protected static final String CYCLE_CIRCULAR = "CIRCULAR";
  /**
   * Internally used constant specifying that identified cycles should be arranged in an adaptive circular fashion.
   * Possible value for the "Cycle" item.
   */
  protected static final String CYCLE_CIRCULAR_ADAPTIVE = "CIRCULAR_ADAPTIVE";

  /**
   * Internally used constant specifying that identified cycles should be arranged in a circle, laid out nested.
   * Possible value for the "Cycle" item.
   */
  protected static final String CYCLE_CIRCULAR_NESTED = "CIRCULAR_NESTED";

  /**
   * Internally used constant for the layout algorithm section "Chain" items.
   */
  protected static final String CHAIN = "CHAIN";

  /**
   * Internally used constant specifying that no chain structures should be identified.
   * Possible value for the "Chain" item.
   */
  protected static final String CHAIN_NONE = "NONE";

  /**
   * Internally used constant specifying that identified chains should be arranged rectangular.
   * Possible value for the "Chain" item.
   */
  protected static final String CHAIN_RECTANGULAR = "RECTANGULAR";
  /**
   * Internally used constant specifying that identified chains should be arranged rectangular, laid out nested.
   * Possible value for the "Chain" item.
   */
  protected static final String CHAIN_RECTANGULAR_NESTED = "RECTANGULAR_NESTED";
  /**
   * Internally used constant specifying that identified chains should be arranged in a straight line.
   * Possible value for the "Chain" item.
   */
  protected static final String CHAIN_STRAIGHT_LINE = "STRAIGHT_LINE";

  /**
   * Internally used constant specifying that identified chains should be arranged in an adaptive straight line.
   * Possible value for the "Chain" item.
   */
  protected static final String CHAIN_STRAIGHT_LINE_ADAPTIVE = "STRAIGHT_LINE_ADAPTIVE";

  /**
   * Internally used constant specifying that identified chains should be arranged in a straight line, laid out nested.
   * Possible value for the "Chain" item.
   */
  protected static final String CHAIN_STRAIGHT_LINE_NESTED = "STRAIGHT_LINE_NESTED";
  /**
   * Internally used constant specifying that identified chains should be arranged in a disk.
   * Possible value for the "Chain" item.
   */
  protected static final String CHAIN_DISK = "DISK";

  /**
   * Internally used constant specifying that identified chains should be arranged in a disk, laid out nested.
   * Possible value for the "Chain" item.
   */
  protected static final String CHAIN_DISK_NESTED = "DISK_NESTED";

  /**
   * Internally used constant for the layout algorithm section "Star" items.
   */
  protected static final String STAR = "STAR";

  /**
   * Internally used constant specifying that no star structures should be identified.
   * Possible value for the "Star" item.
   */
  protected static final String STAR_NONE = "NONE";

  /**
   * Internally used constant specifying that identified star structures should be arranged in a separated radial fashion.
   * Possible value for the "Star" item.
   */
  protected static final String STAR_SEPARATED_RADIAL = "SEPARATED_RADIAL";

  /**
   * Internally used constant specifying that identified star structures should be arranged in a radial fashion.
   * Possible value for the "Star" item.
   */
  protected static final String STAR_RADIAL = "RADIAL";

  /**
   * Internally used constant specifying that identified star structures should be arranged in a radial fashion,
   * laid out nested.
   * Possible value for the "Star" item.
   */
  protected static final String STAR_RADIAL_NESTED = "RADIAL_NESTED";
  /**
   * Internally used constant specifying that identified star structures should be arranged in a circle.
   * Possible value for the "Star" item.
   */
  protected static final String STAR_CIRCULAR = "CIRCULAR";

  /**
   * Internally used constant specifying that identified star structures should be arranged in a circle, laid out nested.
   * Possible value for the "Star" item.
   */
  protected static final String STAR_CIRCULAR_NESTED = "CIRCULAR_NESTED";

  /**
   * Internally used constant for the layout algorithm section "Parallel" items.
   */
  protected static final String PARALLEL = "PARALLEL";

  /**
   * Internally used constant specifying that no parallel structures should be identified.
   * Possible value for the "Parallel" item.
   */
  protected static final String PARALLEL_NONE = "NONE";

  /**
   * Internally used constant specifying that identified parallel structures should be laid out in straight lines.
   * Possible value for the "Parallel" item.
   */
  protected static final String PARALLEL_STRAIGHT_LINE = "STRAIGHT_LINE";
  /**
   * Internally used constant specifying that identified parallel structures should be laid out rectangular.
   * Possible value for the "Parallel" item.
   */
  protected static final String PARALLEL_RECTANGULAR = "RECTANGULAR";
  /**
   * Internally used constant specifying that identified parallel structures should be laid out radial.
   * Possible value for the "Parallel" item.
   */
  protected static final String PARALLEL_RADIAL = "RADIAL";

  /**
   * Internally used constant for the "Group substructure scope" item.
   */
  protected static final String GROUP_SUBSTRUCTURE_SCOPE = "GROUP_SUBSTRUCTURE_SCOPE";

  /**
   * Internally used constant specifying that no group substructures should be identified.
   * Possible value for the "Group substructure scope" item.
   */
  protected static final String GROUP_SUBSTRUCTURE_SCOPE_NO_GROUPS = "NO_GROUPS";
  /**
   * Internally used constant specifying that only groups without inter-group edges should be identified.
   * Possible value for the "Group substructure scope" item.
   */
  protected static final String GROUP_SUBSTRUCTURE_SCOPE_GROUPS_WITHOUT_INTER_EDGES = "GROUPS_WITHOUT_INTER_EDGES";

  /**
   * Internally used constant specifying that all groups should be treated as substructures.
   * Possible value for the "Group substructure scope" item.
   */
  protected static final String GROUP_SUBSTRUCTURE_SCOPE_ALL_GROUPS = "ALL_GROUPS";

  /**
   * Internally used constant specifying that only groups without any edges should be identified.
   * Possible value for the "Group substructure scope" item.
   */
  protected static final String GROUP_SUBSTRUCTURE_SCOPE_GROUPS_WITHOUT_EDGES = "GROUPS_WITHOUT_EDGES";

  /**
   * Internally used constant for the "Use separate types" item.
   */
  protected static final String USE_SEPARATE_TYPES = "USE_SEPARATE_TYPES";

  /**
   * Internally used constant for the "Tree" item.
   */
  protected static final String TREE = "TREE";

  /**
   * Internally used constant specifying that no tree structures should be identified.
   * Possible value for the "Tree" item.
   */
  protected static final String TREE_NONE = "NONE";

  /**
   * Internally used constant specifying that identified tree structures should be arranged in a balloon-like fashion.
   * Possible value for the "Tree" item.
   */
  protected static final String TREE_BALLOON = "BALLOON";

  /**
   * Internally used constant specifying that identified tree structures should be arranged in an oriented fashion.
   * Possible value for the "Tree" item.
   */
  protected static final String TREE_ORIENTED = "ORIENTED";
  /**
   * Internally used constant specifying that identified tree structures should be arranged in a radial fashion.
   * Possible value for the "Tree" item.
   */
  protected static final String TREE_RADIAL = "RADIAL";

  /**
   * Internally used constant for the "Node types" item.
   */
  protected static final String NODE_TYPES = "NODE_TYPES";

  /**
   * Internally used constant specifying that no node types should be used.
   * Possible value for the "Node types" item.
   */
  protected static final String NODE_TYPES_NONE = "NONE";
  /**
   * Internally used constant specifying that node types are defined by the node color.
   * Possible value for the "Node types" item.
   */
  protected static final String NODE_TYPES_DEFINED_BY_COLOR = "DEFINED_BY_COLOR";
  /**
   * Internally used constant specifying that node types are defined by the node label.
   * Possible value for the "Node types" item.
   */
  protected static final String NODE_TYPES_DEFINED_BY_LABEL = "DEFINED_BY_LABEL";

  /**
   * Internally used constant for the "Orientation" item.
   */
  protected static final String ORIENTATION = "ORIENTATION";
  /**
   * Internally used constant specifying that the layout algorithm should not use any orientation.
   * Possible value for the "Orientation" item.
   */
  protected static final String ORIENTATION_UNORIENTED = "UNORIENTED";
  /**
   * Internally used constant specifying a top to bottom orientation.
   * Possible value for the "Orientation" item.
   */
  protected static final String ORIENTATION_TOP_TO_BOTTOM = "TOP_TO_BOTTOM";
  /**
   * Internally used constant specifying a left to right orientation.
   * Possible value for the "Orientation" item.
   */
  protected static final String ORIENTATION_LEFT_TO_RIGHT = "LEFT_TO_RIGHT";
  /**
   * Internally used constant specifying a bottom to top orientation.
   * Possible value for the "Orientation" item.
   */
  protected static final String ORIENTATION_BOTTOM_TO_TOP = "BOTTOM_TO_TOP";
  /**
   * Internally used constant specifying a right to left orientation.
   * Possible value for the "Orientation" item.
   */
  protected static final String ORIENTATION_RIGHT_TO_LEFT = "RIGHT_TO_LEFT";

  /**
   * Internally used constant for the "Area restrictions" section.
   */
  protected static final String AREA_RESTRICTIONS = "AREA_RESTRICTIONS";
  /**
   * Internally used constant for the "Restrict output" item.
   */
  protected static final String RESTRICT_OUTPUT = "RESTRICT_OUTPUT";

  /**
   * Internally used constant specifying that no area restrictions are applied.
   * Possible value for the "Restrict output" item.
   */
  protected static final String RESTRICT_OUTPUT_NONE = "NONE";

  /**
   * Internally used constant specifying that the output of the layout algorithm should be restricted by a given rectangular area.
   * The view can be used to set the actual extent of the cage.
   * Possible value for the "Restrict output" item.
   */
  protected static final String RESTRICT_OUTPUT_CAGE = "OUTPUT_CAGE";
  /**
   * Internally used constant specifying that the output of the layout algorithm should be restricted by a given circular area.
   * The view can be used to set the actual extent of the cage.
   * Possible value for the "Restrict output" item.
   */
  protected static final String RESTRICT_OUTPUT_CIRCULAR_CAGE = "OUTPUT_CIRCULAR_CAGE";
  /**
   * Internally used constant specifying that the output of the layout algorithm should be restricted by an area
   * with a given aspect ratio. The view can be used to set the actual aspect ratio.
   * Possible value for the "Restrict output" item.
   */
  protected static final String RESTRICT_OUTPUT_AR = "OUTPUT_AR";

  /**
   * Internally used constant specifying that the output of the layout algorithm should be restricted by a given elliptical area.
   * The view can be used to set the actual extent of the cage.
   * Possible value for the "Restrict output" item.
   */
  protected static final String RESTRICT_OUTPUT_ELLIPTICAL_CAGE = "OUTPUT_ELLIPTICAL_CAGE";

  /**
   * Internally used constant for the "Rect cage group" subset.
   */
  protected static final String OUTPUT_CAGE_GROUP = "OUTPUT_CAGE";
  /**
   * Internally used constant for the "Use view area as rectangular cage" item.
   */
  protected static final String RECT_CAGE_USE_VIEW = "RECT_CAGE_USE_VIEW";
  /**
   * Internally used constant for the "X-coordinate of the cage's upper left corner" item.
   */
  protected static final String CAGE_X = "CAGE_X";
  /**
   * Internally used constant for the "Y-coordinate of the cage's upper left corner" item.
   */
  protected static final String CAGE_Y = "CAGE_Y";
  /**
   * Internally used constant for the "Width of the cage" item.
   */
  protected static final String CAGE_WIDTH = "CAGE_WIDTH";
  /**
   * Internally used constant for the "Height of the cage" item.
   */
  protected static final String CAGE_HEIGHT = "CAGE_HEIGHT";

  /**
   * Internally used constant for the "Circular cage group" subset.
   */
  protected static final String OUTPUT_CIRCULAR_CAGE_GROUP = "OUTPUT_CIRCULAR_CAGE";
  /**
   * Internally used constant for the "Use view area as circular cage" item.
   */
  protected static final String CIRC_CAGE_USE_VIEW = "CIRC_CAGE_USE_VIEW";
  /**
   * Internally used constant for the "X-coordinate of the circular cage's center point" item.
   */
  protected static final String CAGE_CENTER_X = "CAGE_CENTER_X";
  /**
   * Internally used constant for the "Y-coordinate of the circular cage's center point" item.
   */
  protected static final String CAGE_CENTER_Y = "CAGE_CENTER_Y";
  /**
   * Internally used constant for the "Radius of the circular cage" item.
   */
  protected static final String CAGE_RADIUS = "CAGE_RADIUS";

  /**
   * Internally used constant for the "Aspect ratio cage group" subset.
   */
  protected static final String OUTPUT_AR_GROUP = "OUTPUT_AR";
  /**
   * Internally used constant for the "Use view area for the aspect ratio" item.
   */
  protected static final String AR_CAGE_USE_VIEW = "AR_CAGE_USE_VIEW";
  /**
   * Internally used constant for the "The aspect ratio of the cage" item.
   */
  protected static final String CAGE_RATIO = "CAGE_RATIO";

  /**
   * Internally used constant for the "Elliptical cage group" subset.
   */
  protected static final String OUTPUT_ELLIPTICAL_CAGE_GROUP = "OUTPUT_ELLIPTICAL_CAGE";
  /**
   * Internally used constant for the "Use view area as elliptical cage" item.
   */
  protected static final String ELL_CAGE_USE_VIEW = "ELL_CAGE_USE_VIEW";
  /**
   * Internally used constant for the "X-coordinate of the cage's upper left corner" item.
   */
  protected static final String ELLIPTICAL_CAGE_X = "ELLIPTICAL_CAGE_X";
  /**
   * Internally used constant for the "Y-coordinate of the cage's upper left corner" item.
   */
  protected static final String ELLIPTICAL_CAGE_Y = "ELLIPTICAL_CAGE_Y";
  /**
   * Internally used constant for the "Width of the cage" item.
   */
  protected static final String ELLIPTICAL_CAGE_WIDTH = "ELLIPTICAL_CAGE_WIDTH";
  /**
   * Internally used constant for the "Height of the cage" item.
   */
  protected static final String ELLIPTICAL_CAGE_HEIGHT = "ELLIPTICAL_CAGE_HEIGHT";

  /**
   * Whether or not the group nodes were marked as fixed.
   */
  private boolean groupsFixed;

  private y.G.I.g shapeLayout;

  private static final int DEFAULT_DURATION_LIMIT = 100000;

  /**
   * Creates a new instance of SmartOrganicLayouter. 
   */
  public SmartOrganicLayouter() {
    super(ALGORITHM_NAME);
    setFitAfterLayout(true);
  }

  /**
   * Builds the dialog settings in four sections. Dependencies between items are registered through
   * LA, and the result is wrapped by __.ā.
   */
  protected sA createSpecification() {
    final sA algorithmSettings = new sA(ċ());
    final LA click = new LA(algorithmSettings);

    //create some temporary objects for getting default values
    final y.G.I.E oclayout = new y.G.I.E();

    final sA visual = algorithmSettings;
    visual.Ė(SECTION_VISUAL);
    //Scope parameter
    visual.ā(SCOPE, new String[] { SCOPE_ALL, SCOPE_MAINLY_SUBSET, SCOPE_MAINLY_SUBSET_GEOMETRIC, SCOPE_SUBSET }, oclayout.getScope());
    //Orientation parameter 
    visual
        .ā(ORIENTATION, new String[] { ORIENTATION_UNORIENTED,  ORIENTATION_TOP_TO_BOTTOM , ORIENTATION_LEFT_TO_RIGHT, ORIENTATION_BOTTOM_TO_TOP, ORIENTATION_RIGHT_TO_LEFT }, 0);
    // The range is 5 to 500. The default is the fresh layout's ϕ() cut to an int, so 40.7 becomes
    // 40.
    visual.ā(PREFERRED_EDGE_LENGTH, (int) oclayout.getPreferredEdgeLength(), 5, 500);
    final AA considerLabels = visual.ă(CONSIDER_NODE_LABELS, oclayout.isNodeLabelsConsidered());
    visual.ă(INTEGRATED_EDGE_LABELING, oclayout.isIntegratedEdgeLabeling());
    final AA allowNodeOverlaps = visual.ă(ALLOW_NODE_OVERLAPS, oclayout.isNodeOverlapsAllowed());
    final AA minimalNodeDistance = visual.ā(MINIMAL_NODE_DISTANCE, oclayout.getMinimalNodeDistance(), 0.0, 100.0, 0);
    visual.ă(AVOID_NODE_EDGE_OVERLAPS, false);
    visual.ā(COMPACTNESS, oclayout.getCompactness(), 0d, 1d);
    visual.ā(AUTO_CLUSTERING, new String[] { AUTO_CLUSTERING_NONE, AUTO_CLUSTERING_LOUVAIN_MODULARITY, AUTO_CLUSTERING_EDGE_BETWEENNESS, AUTO_CLUSTERING_LABEL_PROPAGATION }, oclayout.getClustering());
    visual.ă(CLUSTER_AS_GROUP_SUBSTRUCTURE, oclayout.isClusterAsGroupSubstructure());
    // The minimal distance item is tied to a condition built from overlaps being off together with
    // labels being on. The overlap item itself is tied to labels being off.
    click.ā( click.ā(allowNodeOverlaps, Boolean.FALSE).ă(click.ā( considerLabels, Boolean.TRUE )), minimalNodeDistance );
    click.ā( considerLabels, Boolean.FALSE, allowNodeOverlaps );

    //Grouping parameters
    algorithmSettings.Ė(GROUPING);
    // Position 0 makes LAYOUT_GROUPS the default policy, just as position 0 makes UNORIENTED the
    // default orientation and NONE the default restriction.
    algorithmSettings.ā(GROUP_LAYOUT_POLICY, new String[] {GROUP_LAYOUT_POLICY_LAYOUT_GROUPS, GROUP_LAYOUT_POLICY_FIX_GROUP_CONTENTS, GROUP_LAYOUT_POLICY_FIX_GROUP_BOUNDS, GROUP_LAYOUT_POLICY_IGNORE_GROUPS}, 0);
    final AA useAutomaticGroupNodeCompaction = algorithmSettings.ă(USE_AUTOMATIC_GROUP_NODE_COMPACTION, oclayout.isAutomaticGroupNodeCompaction());
    final AA groupCompaction = algorithmSettings.ā(GROUP_COMPACTNESS, oclayout.getGroupNodeCompactness(), 0d, 1d);
    click.ā(useAutomaticGroupNodeCompaction, Boolean.FALSE, groupCompaction );

    //Algorithm parameters
    sA alg = algorithmSettings;
    alg.Ė(ALGORITHM);
    final AA qualityTimeRatio = alg.ā(QUALITY_TIME_RATIO, oclayout.getQualityTimeRatio(), 0.0d, 1.0d);
    qualityTimeRatio.ā(PA.ı, "SPEED");
    qualityTimeRatio.ā(PA.Ĳ, "QUALITY");
    // Stored as Ϥ() divided by 1000 with the remainder dropped, so 30500 becomes 30. It is read
    // back through __.ā before going to ē.
    alg.ā(MAXIMAL_DURATION, (int)(oclayout.getMaximumDuration() / 1000)).ā(eA.ơ, new Integer(0));
    alg.ă(ALLOW_MULTI_THREADING, true);

    //Substructure parameter section
    sA sub = algorithmSettings;
    sub.Ė(SUBSTRUCTURE_LAYOUT);
    // Defaults here are array positions: CIRCULAR cycles, no chains, RADIAL stars, RADIAL
    // parallels, BALLOON trees. Reordering an array silently changes its default.
    sub.ā(CYCLE, new String[] { CYCLE_NONE, CYCLE_CIRCULAR, CYCLE_CIRCULAR_ADAPTIVE, CYCLE_CIRCULAR_NESTED }, 1);
    sub.ā(CHAIN, new String[] { CHAIN_NONE, CHAIN_RECTANGULAR, CHAIN_RECTANGULAR_NESTED, CHAIN_STRAIGHT_LINE, CHAIN_STRAIGHT_LINE_ADAPTIVE, CHAIN_STRAIGHT_LINE_NESTED, CHAIN_DISK, CHAIN_DISK_NESTED }, 0);
    sub.ā(STAR, new String[] { STAR_NONE, STAR_SEPARATED_RADIAL, STAR_RADIAL, STAR_RADIAL_NESTED, STAR_CIRCULAR, STAR_CIRCULAR_NESTED }, 2);
    sub.ā(PARALLEL, new String[] { PARALLEL_NONE, PARALLEL_STRAIGHT_LINE, PARALLEL_RECTANGULAR, PARALLEL_RADIAL}, 3);
    sub.ā(TREE, new String[] { TREE_NONE, TREE_BALLOON, TREE_ORIENTED, TREE_RADIAL }, 1);
    sub.ā(SHAPE, new Object[] { SHAPE_NORMAL, SHAPE_CIRCLE, SHAPE_ELLIPSE, SHAPE_SQUARE, SHAPE_RECTANGLE }, 0);
    sub.ā(GROUP_SUBSTRUCTURE_SCOPE, new String[] { GROUP_SUBSTRUCTURE_SCOPE_NO_GROUPS, GROUP_SUBSTRUCTURE_SCOPE_ALL_GROUPS, GROUP_SUBSTRUCTURE_SCOPE_GROUPS_WITHOUT_INTER_EDGES, GROUP_SUBSTRUCTURE_SCOPE_GROUPS_WITHOUT_EDGES }, 0);
    sub.ă(CONSIDER_EDGE_DIRECTION, false);
    sub.ă(USE_EDGE_GROUPING, true);
    sub.ă(USE_SEPARATE_TYPES, true);
    sub.ā(NODE_TYPES, new String[] { NODE_TYPES_NONE, NODE_TYPES_DEFINED_BY_COLOR, NODE_TYPES_DEFINED_BY_LABEL }, 0);

    //restriction settings
    sA restrict = algorithmSettings;
    restrict.Ė(AREA_RESTRICTIONS);

    // A fresh Object used only by identity. The restrict choice and all four cage groups carry
    // this same instance under PA.Ī, and each group names its own restrict value under PA.ĳ.
    final Object restrictChoiceKey = new Object();
    final aA lrestrictOutput = restrict.ā(RESTRICT_OUTPUT, new String[]{RESTRICT_OUTPUT_NONE, RESTRICT_OUTPUT_CAGE, RESTRICT_OUTPUT_CIRCULAR_CAGE, RESTRICT_OUTPUT_AR, RESTRICT_OUTPUT_ELLIPTICAL_CAGE}, 0);
    lrestrictOutput.ā(PA.Ī, restrictChoiceKey);
    final NA rectCageSettings = new NA();
    rectCageSettings.ā("OptionGroup.title", OUTPUT_CAGE_GROUP);
    rectCageSettings.ā(PA.Ī, restrictChoiceKey);
    rectCageSettings.ā(PA.ĳ, RESTRICT_OUTPUT_CAGE);
    final AA rectCageUseView = rectCageSettings.č(restrict.ă(RECT_CAGE_USE_VIEW, true));
    final AA cageX = rectCageSettings.č(restrict.ā(CAGE_X, 0.0));
    final AA cageY = rectCageSettings.č(restrict.ā(CAGE_Y, 0.0));
    final AA cageWidth = rectCageSettings.č(restrict.ā(CAGE_WIDTH, 1000.0));
    // Double.MIN_VALUE is the smallest positive double, not the most negative one. The same value
    // is set under y.D.j.Ƒ on every width, height, radius and ratio item.
    cageWidth.ā(y.D.j.Ƒ, new Double(Double.MIN_VALUE));
    final AA cageHeight = rectCageSettings.č(restrict.ā(CAGE_HEIGHT, 1000.0));
    cageHeight.ā(y.D.j.Ƒ, new Double(Double.MIN_VALUE));
    click.ā(lrestrictOutput, RESTRICT_OUTPUT_CAGE, rectCageSettings);
    // The coordinates are tied to a condition built from the rectangle choice together with
    // use-view being off. The three other cages repeat this pattern.
    final LA.N cageCond = click.ā(lrestrictOutput, RESTRICT_OUTPUT_CAGE).Ă(click.ā(rectCageUseView, Boolean.FALSE));
    click.ā(cageCond, cageX);
    click.ā(cageCond, cageY);
    click.ā(cageCond, cageWidth);
    click.ā(cageCond, cageHeight);

    final NA circCageSettings = new NA();
    circCageSettings.ā("OptionGroup.title", OUTPUT_CIRCULAR_CAGE_GROUP);
    circCageSettings.ā(PA.Ī, restrictChoiceKey);
    circCageSettings.ā(PA.ĳ, RESTRICT_OUTPUT_CIRCULAR_CAGE);
    final AA circCageUseView = circCageSettings.č(restrict.ă(CIRC_CAGE_USE_VIEW, true));
    final AA cageCenterX = circCageSettings.č(restrict.ā(CAGE_CENTER_X, 0.0));
    final AA cageCenterY = circCageSettings.č(restrict.ā(CAGE_CENTER_Y, 0.0));
    final AA cageRadius = circCageSettings.č(restrict.ā(CAGE_RADIUS, 1000.0));
    cageRadius.ā(y.D.j.Ƒ, new Double(Double.MIN_VALUE));
    click.ā(lrestrictOutput, RESTRICT_OUTPUT_CIRCULAR_CAGE, circCageSettings);
    final LA.N circCageCond = click
        .ā(lrestrictOutput, RESTRICT_OUTPUT_CIRCULAR_CAGE).Ă(
            click.ā(circCageUseView, Boolean.FALSE));
    click.ā(circCageCond, cageCenterX);
    click.ā(circCageCond, cageCenterY);
    click.ā(circCageCond, cageRadius);

    final NA arCageSettings = new NA();
    arCageSettings.ā("OptionGroup.title", OUTPUT_AR_GROUP);
    arCageSettings.ā(PA.Ī, restrictChoiceKey);
    arCageSettings.ā(PA.ĳ, RESTRICT_OUTPUT_AR);
    final AA arCageUseView = arCageSettings.č(restrict.ă(AR_CAGE_USE_VIEW, true));
    click.ā(lrestrictOutput, RESTRICT_OUTPUT_AR, arCageSettings);
    final LA.N arCageCond = click.ā(lrestrictOutput, RESTRICT_OUTPUT_AR).Ă(
        click.ā(arCageUseView, Boolean.FALSE));
    final AA cageRatio = restrict.ā(CAGE_RATIO, 1.0);
    cageRatio.ā(y.D.j.Ƒ, new Double(Double.MIN_VALUE));
    // The ratio item joins its group only here, through č inside the call.
    click.ā(arCageCond, arCageSettings.č(cageRatio));

    final NA elCageSettings = new NA();
    elCageSettings.ā("OptionGroup.title", OUTPUT_ELLIPTICAL_CAGE_GROUP);
    elCageSettings.ā(PA.Ī, restrictChoiceKey);
    elCageSettings.ā(PA.ĳ, RESTRICT_OUTPUT_ELLIPTICAL_CAGE);
    final AA elCageUseView = elCageSettings.č(restrict.ă(ELL_CAGE_USE_VIEW, true));
    final AA elCageX = elCageSettings.č(restrict.ā(ELLIPTICAL_CAGE_X, 0.0));
    final AA elCageY = elCageSettings.č(restrict.ā(ELLIPTICAL_CAGE_Y, 0.0));
    final AA elCageWidth = elCageSettings.č(restrict.ā(ELLIPTICAL_CAGE_WIDTH, 1000.0));
    elCageWidth.ā(y.D.j.Ƒ, new Double(Double.MIN_VALUE));
    final AA elCageHeight = elCageSettings.č(restrict.ā(ELLIPTICAL_CAGE_HEIGHT, 1000.0));
    elCageHeight.ā(y.D.j.Ƒ, new Double(Double.MIN_VALUE));
    click.ā(lrestrictOutput, RESTRICT_OUTPUT_ELLIPTICAL_CAGE, elCageSettings);
    final LA.N elCageCond = click.ā(lrestrictOutput, RESTRICT_OUTPUT_ELLIPTICAL_CAGE).Ă(
        click.ā(elCageUseView, Boolean.FALSE));
    click.ā( elCageCond, elCageX );
    click.ā( elCageCond, elCageY );
    click.ā( elCageCond, elCageWidth );
    click.ā( elCageCond, elCageHeight );

    return __.ā(algorithmSettings);
  }

  /**
   * Runs one layout. A fresh y.G.I.E is configured from the settings, graph data is registered,
   * and the layout runs. The updater's ą() state is saved first and restored in the finally block
   * together with Č, so a failing layout leaves neither the graph data nor the updater changed.
   */
  protected void doLayout() {
    final y.G.I.E layout = new y.G.I.E();
    final sA as = ă();
    ā(layout, as);

    gA hierarchicLayoutGraph = Č();
    OA updater = getExecutor();
    boolean updateActionsEnabled = updater.isGroupingConfigured();
    boolean groupEnabled = isGroupLayoutEnabled(hierarchicLayoutGraph, as.ē(GROUP_LAYOUT_POLICY));
    updater.setGroupingConfigured(groupEnabled);

    ċ(hierarchicLayoutGraph, as);
    try {
      ā(layout);
    } finally {
      Č(hierarchicLayoutGraph, as);
      updater.setGroupingConfigured( updateActionsEnabled );
    }
  }

  /**
   * Using algorithm data map values to map all necessary data for the layout algorithm to use.
   * <br/>
   * This method is called before the layout calculation.
   * Derivatives can use this method to apply necessary modifications of the input data.
   */
  protected void ċ(gA hierarchicLayoutGraph, sA as) {
    // Reset first so that Č removes the group map only when this run registered it. A fix policy
    // with group layout disabled leaves the flag false.
    groupsFixed = false;
    String groupLayoutPolicy = as.ē(GROUP_LAYOUT_POLICY);
    boolean groupsEnabled = isGroupLayoutEnabled(hierarchicLayoutGraph, groupLayoutPolicy);
    // Both fix policies register a map under the same key अ. They differ only in the value stored
    // for nodes where A_2.Ą(graph).Ę(v) holds: ई for fixed bounds, त for fixed contents. Other
    // nodes get no entry.
    if (GROUP_LAYOUT_POLICY_FIX_GROUP_BOUNDS.equals(groupLayoutPolicy) && groupsEnabled ) {
      // every group node is fixed in its bounding-box
      y.A.K nodeMap = y.E.g.ă();
      for (y.A.F nc = hierarchicLayoutGraph.Ď(); nc.ă(); nc.Ă()) {
        final y.A.V v = nc.ĉ();
        if (y.J.A.A_2.Ą(hierarchicLayoutGraph).Ę(v)) {
          nodeMap.ā(v, y.G.I.E.ई);
        }
      }
      Ă(hierarchicLayoutGraph, y.G.I.E.अ);
      hierarchicLayoutGraph.ā(y.G.I.E.अ, nodeMap);
      groupsFixed = true;
    } else if (GROUP_LAYOUT_POLICY_FIX_GROUP_CONTENTS.equals(groupLayoutPolicy) && groupsEnabled ) {
      // every group node is fixed in its interior
      y.A.K nodeMap = y.E.g.ă();
      for (y.A.F nc = hierarchicLayoutGraph.Ď(); nc.ă(); nc.Ă()) {
        final y.A.V v = nc.ĉ();
        if (y.J.A.A_2.Ą(hierarchicLayoutGraph).Ę(v)) {
          nodeMap.ā(v, y.G.I.E.त);
        }
      }
      Ă(hierarchicLayoutGraph, y.G.I.E.अ);
      hierarchicLayoutGraph.ā(y.G.I.E.अ, nodeMap);
      groupsFixed = true;
    }

    // Every key set in this method goes through Ă just before ā, and Č calls ā(graph, key) for it
    // under the same condition. Add or remove keys in both places together, or data stays on the
    // graph after the run.
    Ă(hierarchicLayoutGraph, y.G.I.E.र);
    hierarchicLayoutGraph.ā(y.G.I.E.र, y.J.Z.Ą(hierarchicLayoutGraph));

    boolean unoriented = as.đ(ORIENTATION).equals(ORIENTATION_UNORIENTED);
    //register a provider for edge direction weights derived from the edge arrows
    if(!unoriented) {
      Ă(hierarchicLayoutGraph, y.G.I.E.ঊ);
      // The weight instance registered here and the one under व are separate objects, but they
      // compute the same values.
      hierarchicLayoutGraph.ā(y.G.I.E.ঊ, new EdgeDirectionWeight( hierarchicLayoutGraph));
    }

    //register the same provider for the edge direction weight
    if(as.Ę(CONSIDER_EDGE_DIRECTION)) {
      Ă(hierarchicLayoutGraph, y.G.I.E.व);
      hierarchicLayoutGraph.ā(y.G.I.E.व, new EdgeDirectionWeight( hierarchicLayoutGraph ));
    } 
    if(as.Ę(USE_EDGE_GROUPING)) {
      Ă(hierarchicLayoutGraph, O_2.ㄐ);
      Ă(hierarchicLayoutGraph, O_2.ㄓ);
      // The same object is registered under both keys, so both ends of every edge get one shared
      // value.
      L edgeGroup = y.E.I.ā("Group");
      hierarchicLayoutGraph.ā(O_2.ㄐ, edgeGroup);
      hierarchicLayoutGraph.ā(O_2.ㄓ, edgeGroup);
    }
    
    String nodeTypes = as.ē(NODE_TYPES);
    if( !NODE_TYPES_NONE.equals( nodeTypes ) ) {
      //if requested register a node type data provider 
      Ă(hierarchicLayoutGraph, y.G.y_2.Ą);
      final y.A.K nd = y.E.g.ă();
      hierarchicLayoutGraph.ā(y.G.y_2.Ą, nd);
      //fill the node type map by color or by label
      __.ā( hierarchicLayoutGraph, nd, NODE_TYPES_DEFINED_BY_COLOR.equals( nodeTypes ) );
    }

    Object shape = as.đ(SHAPE);
    if(!shape.equals(SHAPE_NORMAL)) {
      Ă (hierarchicLayoutGraph, y.G.y_2.ą );
      // Maps every node to itself.
      hierarchicLayoutGraph.ā (y.G.y_2.ą, new D_2(){
        public Object Ą (Object v) { return v; }
      });
      // A separate y.G.I.E supplies the shape step through ć. Only sets of at least 4 nodes are
      // reshaped.
      final y.G.I.g groupShapeLayout = new y.G.I.E().ć( hierarchicLayoutGraph );
      shapeLayout = groupShapeLayout;
      final W[] groups = collectGroups();
      for( int i = 0; i < groups.length; ++i ) {
        if( groups[ i ].size() >= 4 ) {
          ā( groupShapeLayout, groups[ i ], shape );
        }
      }
    }
  }

  /**
   * Cleaning values from the internal used data map after layout calculation.
   * <br/>
   * Derivatives can use this method for reverting changes done to the input data of the layout algorithm.
   */
  protected void Č(gA hierarchicLayoutGraph, sA algorithmSettings) {
    // Must mirror ċ key for key. Apart from the group map, which follows groupsFixed, the
    // conditions are read again from the settings. They must therefore be the same settings,
    // unchanged since ċ ran, as Đ passes them.
    ā(hierarchicLayoutGraph, y.G.I.E.र);
    if(groupsFixed) {
      groupsFixed = false;
      ā(hierarchicLayoutGraph, y.G.I.E.अ);    
    } 
    if(!algorithmSettings.đ(ORIENTATION).equals(ORIENTATION_UNORIENTED)) {
      ā(hierarchicLayoutGraph, y.G.I.E.ঊ);
    }
    if(algorithmSettings.Ę(CONSIDER_EDGE_DIRECTION)) {
      ā(hierarchicLayoutGraph, y.G.I.E.व);
    }
    if(algorithmSettings.Ę(USE_EDGE_GROUPING)) {
      ā(hierarchicLayoutGraph, O_2.ㄐ);
      ā(hierarchicLayoutGraph, O_2.ㄓ);
    }
    String nodeTypes = algorithmSettings.ē(NODE_TYPES);
    if( !NODE_TYPES_NONE.equals( nodeTypes ) ) {
      ā(hierarchicLayoutGraph, y.G.y_2.Ą);
    }
    if(!algorithmSettings.đ(SHAPE).equals(SHAPE_NORMAL)) {
      ā (hierarchicLayoutGraph, y.G.y_2.ą );
    }
    if( shapeLayout != null ) {
      shapeLayout.Ă();
      shapeLayout = null;
    }
  }

  /**
   * 
   * @param smartOrganicLayout The layout algorithm instance that should be parametrized with the settings
   * @param algoSettings The current dialog settings that should be used
   */
  protected void ā(final y.G.I.E smartOrganicLayout,
      final sA algoSettings) {
    // Copies the dialog settings onto a layout instance. Choices are matched by string, not by
    // position, so reordering a choice array in Ē changes only which entry is the default. Each
    // choice becomes a byte code, and the numbering differs from item to item.
    smartOrganicLayout.setNodeSizeAware(true);
    final int edgeLength = algoSettings.ă(SECTION_VISUAL,
        PREFERRED_EDGE_LENGTH);
    smartOrganicLayout.Ĩ(edgeLength);

    final boolean considerLabels = algoSettings.Ą(SECTION_VISUAL,
        CONSIDER_NODE_LABELS);
    smartOrganicLayout.setNodeLabelsConsidered(considerLabels);
    smartOrganicLayout.setIntegratedEdgeLabeling(algoSettings.Ą(SECTION_VISUAL,
        INTEGRATED_EDGE_LABELING));
    // Overlaps are never allowed while node labels are considered, whatever the stored flag says.
    // The settings tie the overlap item to labels being off in the same way.
    final boolean allowOverlaps = algoSettings.Ą(SECTION_VISUAL,
        ALLOW_NODE_OVERLAPS) && !considerLabels;
    smartOrganicLayout.setNodeOverlapsAllowed(allowOverlaps);
    smartOrganicLayout.Ĭ(algoSettings.ċ(
        SECTION_VISUAL, MINIMAL_NODE_DISTANCE));

    // Scope codes do not follow the choice order: ALL is 0, MAINLY_SUBSET 1, SUBSET 2,
    // MAINLY_SUBSET_GEOMETRIC 3. ū is true for every subset scope, and an unknown value acts as
    // ALL.
    final String scope = algoSettings.Ĉ(SECTION_VISUAL, SCOPE);
    if (SCOPE_SUBSET.equals(scope)) {
      smartOrganicLayout.Ğ((byte) 2);
      smartOrganicLayout.setSubsetEnabled(true);
    } else if (SCOPE_MAINLY_SUBSET.equals(scope)) {
      smartOrganicLayout.Ğ((byte) 1);
      smartOrganicLayout.setSubsetEnabled(true);
    } else if (SCOPE_MAINLY_SUBSET_GEOMETRIC.equals(scope)) {
      smartOrganicLayout.Ğ((byte) 3);
      smartOrganicLayout.setSubsetEnabled(true);
    } else {
      smartOrganicLayout.Ğ((byte) 0);
      smartOrganicLayout.setSubsetEnabled(false);
    }

    //add orientation parameter to initialize the layout object
    if(!algoSettings.đ(ORIENTATION).equals(ORIENTATION_UNORIENTED)) {
      if(algoSettings.đ(ORIENTATION).equals(ORIENTATION_TOP_TO_BOTTOM)){ 
        smartOrganicLayout.Ē((byte) 0);
      } else if(algoSettings.đ(ORIENTATION).equals(ORIENTATION_LEFT_TO_RIGHT)){ 
        smartOrganicLayout.Ē((byte) 1);
      } else if(algoSettings.đ(ORIENTATION).equals(ORIENTATION_BOTTOM_TO_TOP)){ 
        smartOrganicLayout.Ē((byte) 2);
      } else if(algoSettings.đ(ORIENTATION).equals(ORIENTATION_RIGHT_TO_LEFT)){ 
        smartOrganicLayout.Ē((byte) 3);
      } 
    }
    //add compactness value for the layout object
    smartOrganicLayout.ħ(algoSettings.ċ(SECTION_VISUAL, COMPACTNESS));

    //add group compaction values for the layout object
    smartOrganicLayout.setAutomaticGroupNodeCompaction(algoSettings.Ę(USE_AUTOMATIC_GROUP_NODE_COMPACTION));
    smartOrganicLayout.ĩ(algoSettings.ě(GROUP_COMPACTNESS));
    smartOrganicLayout.setDeterministic(true);

    //apply chosen algorithm parameters 
    smartOrganicLayout.ē(__.ā(algoSettings.ă(ALGORITHM, MAXIMAL_DURATION)));
    // Codes are NONE 0, LOUVAIN_MODULARITY 1, EDGE_BETWEENNESS 2, LABEL_PROPAGATION 3. Louvain is
    // the fallback, so any unknown value also gets 1.
    String clustering = algoSettings.Ĉ(SECTION_VISUAL, AUTO_CLUSTERING);
    if (AUTO_CLUSTERING_NONE.equals(clustering)){ 
      smartOrganicLayout.setClustering((byte) 0);
    } else if(AUTO_CLUSTERING_EDGE_BETWEENNESS.equals(clustering)){ 
      smartOrganicLayout.setClustering((byte) 2);
    } else if(AUTO_CLUSTERING_LABEL_PROPAGATION.equals(clustering)){ 
      smartOrganicLayout.setClustering((byte) 3);
    } else {
      smartOrganicLayout.setClustering((byte) 1);
    }

    smartOrganicLayout.setNodeEdgeOverlapsAvoided(algoSettings.Ę(AVOID_NODE_EDGE_OVERLAPS));
    smartOrganicLayout.setMultiThreadingAllowed(algoSettings.Ą(ALGORITHM, ALLOW_MULTI_THREADING));

    smartOrganicLayout.ĥ(algoSettings.ċ(ALGORITHM, QUALITY_TIME_RATIO));
    smartOrganicLayout.setClusterAsGroupSubstructure(algoSettings.Ę(CLUSTER_AS_GROUP_SUBSTRUCTURE));

    //apply chosen substructure parameters
    String cycle = algoSettings.Ĉ(SUBSTRUCTURE_LAYOUT, CYCLE);
    // CIRCULAR_ADAPTIVE gets code 0 like NONE and is told apart only by the Ũ flag set after this
    // chain. STRAIGHT_LINE_ADAPTIVE works the same way with ũ.
    if (CYCLE_CIRCULAR.equals(cycle)){ 
      smartOrganicLayout.setCycleStyle((byte) 5);
    } else if (CYCLE_CIRCULAR_NESTED.equals(cycle)){ 
      smartOrganicLayout.setCycleStyle((byte) 9);
    } else {
      smartOrganicLayout.setCycleStyle((byte) 0);
    }
    smartOrganicLayout.setCycleSizeAdaptive(CYCLE_CIRCULAR_ADAPTIVE.equals(cycle));

    // Chain codes are RECTANGULAR 1, STRAIGHT_LINE 2, DISK 3, RECTANGULAR_NESTED 6,
    // STRAIGHT_LINE_NESTED 7, DISK_NESTED 8. NONE, STRAIGHT_LINE_ADAPTIVE and unknown values get
    // 0.
    String chain = algoSettings.Ĉ(SUBSTRUCTURE_LAYOUT, CHAIN);
    if (CHAIN_STRAIGHT_LINE.equals(chain)){ 
      smartOrganicLayout.setChainStyle((byte) 2);
    } else if(CHAIN_RECTANGULAR.equals(chain)){ 
      smartOrganicLayout.setChainStyle((byte) 1);
    } else if (CHAIN_STRAIGHT_LINE_NESTED.equals(chain)){ 
      smartOrganicLayout.setChainStyle((byte) 7);
    } else if(CHAIN_RECTANGULAR_NESTED.equals(chain)){ 
      smartOrganicLayout.setChainStyle((byte) 6);
    } else if(CHAIN_DISK.equals(chain)){ 
      smartOrganicLayout.setChainStyle((byte) 3);
    } else if(CHAIN_DISK_NESTED.equals(chain)){ 
      smartOrganicLayout.setChainStyle((byte) 8);
    } else {
      smartOrganicLayout.setChainStyle((byte) 0);
    }
    smartOrganicLayout.setChainSizeAdaptive(CHAIN_STRAIGHT_LINE_ADAPTIVE.equals(chain));
    
    // Parallel codes are RECTANGULAR 1, STRAIGHT_LINE 2, RADIAL 3, and 0 otherwise.
    String parallel = algoSettings.Ĉ(SUBSTRUCTURE_LAYOUT, PARALLEL);
    if (PARALLEL_STRAIGHT_LINE.equals(parallel)){ 
      smartOrganicLayout.setParallelStyle((byte) 2);
    } else if(PARALLEL_RECTANGULAR.equals(parallel)){ 
      smartOrganicLayout.setParallelStyle((byte) 1);
    } else if(PARALLEL_RADIAL.equals(parallel)){ 
      smartOrganicLayout.setParallelStyle((byte) 3);
    } else {
      smartOrganicLayout.setParallelStyle((byte) 0);
    }

    // Star codes are RADIAL 3, SEPARATED_RADIAL 4, CIRCULAR 5, RADIAL_NESTED 8, CIRCULAR_NESTED 9.
    // NONE and unknown values get 0.
    String star = algoSettings.Ĉ(SUBSTRUCTURE_LAYOUT, STAR);
    if (STAR_SEPARATED_RADIAL.equals(star)){ 
      smartOrganicLayout.setStarStyle ((byte) 4);
    } else if(STAR_RADIAL.equals(star)){ 
      smartOrganicLayout.setStarStyle ((byte) 3);
    } else if(STAR_CIRCULAR.equals(star)){ 
      smartOrganicLayout.setStarStyle ((byte) 5);
    } else if(STAR_RADIAL_NESTED.equals(star)){ 
      smartOrganicLayout.setStarStyle ((byte) 8);
    } else if(STAR_CIRCULAR_NESTED.equals(star)){ 
      smartOrganicLayout.setStarStyle ((byte) 9);
    } else {
      smartOrganicLayout.setStarStyle ((byte) 0);
    }

    // One setting drives both Ů and ŧ.
    smartOrganicLayout.setStarSeparateTypes(algoSettings.Ę(USE_SEPARATE_TYPES));
    smartOrganicLayout.setChainSeparateTypes(algoSettings.Ę(USE_SEPARATE_TYPES));

    // Tree codes are BALLOON 1, ORIENTED 2, RADIAL 3, and 0 otherwise. After this, ȁ() gets 8
    // through Ŋ whatever tree choice is made.
    String tree = algoSettings.Ĉ(SUBSTRUCTURE_LAYOUT, TREE);
    if (TREE_BALLOON.equals(tree)){ 
      smartOrganicLayout.setTreeStyle ((byte) 1);
    } else if(TREE_ORIENTED.equals(tree)){ 
      smartOrganicLayout.setTreeStyle ((byte) 2);
    } else if(TREE_RADIAL.equals(tree)){ 
      smartOrganicLayout.setTreeStyle ((byte) 3);
    } else {
      smartOrganicLayout.setTreeStyle ((byte) 0);
    }
    ((M_2)smartOrganicLayout.getComponentStage()).setStyle ((byte) 8);

    // Codes do not follow the choice order: GROUPS_WITHOUT_EDGES is 1, GROUPS_WITHOUT_INTER_EDGES
    // 2, ALL_GROUPS 3, and NO_GROUPS or unknown 0.
    String groupSubstructure = algoSettings.Ĉ(SUBSTRUCTURE_LAYOUT, GROUP_SUBSTRUCTURE_SCOPE);
    if(GROUP_SUBSTRUCTURE_SCOPE_GROUPS_WITHOUT_INTER_EDGES.equals( groupSubstructure ) ) {
      smartOrganicLayout.setGroupSubstructureScope( (byte) 2 );
    } else if(GROUP_SUBSTRUCTURE_SCOPE_ALL_GROUPS.equals( groupSubstructure ))  {
      smartOrganicLayout.setGroupSubstructureScope( (byte) 3 );
    } else if(GROUP_SUBSTRUCTURE_SCOPE_GROUPS_WITHOUT_EDGES.equals( groupSubstructure )) {
      smartOrganicLayout.setGroupSubstructureScope( (byte) 1 );
    } else {
      smartOrganicLayout.setGroupSubstructureScope( (byte) 0 );
    }
    //apply output restriction parameters
    String restrictOutput = algoSettings.ē(RESTRICT_OUTPUT);

    // Each restriction branch returns right away, so only one restriction is applied. ı gets true
    // here and for the aspect ratio, and false for the three cages.
    if(RESTRICT_OUTPUT_NONE.equals(restrictOutput)) {
      smartOrganicLayout.setComponentStageEnabled(true);
      smartOrganicLayout.Ă(y.G.I.G.ā);
      return;
    }
    if(RESTRICT_OUTPUT_CAGE.equals(restrictOutput)) {
      final double cx;
      final double cy;
      final double cw; 
      final double ch; 
      // The view is used only when the flag is set and ą() is non-null. With no view, the stored
      // cage values are used even if the flag is true. The circular, ratio and elliptical cages
      // follow the same rule.
      if (algoSettings.Ę(RECT_CAGE_USE_VIEW) && ą() != null) {
        final Rectangle view = ą().getVisibleRect();
        cx = view.x;
        cy = view.y;
        cw = view.width;
        ch = view.height;
      } else {
        cx = algoSettings.ě(CAGE_X);
        cy = algoSettings.ě(CAGE_Y);
        cw = algoSettings.ě(CAGE_WIDTH);
        ch = algoSettings.ě(CAGE_HEIGHT);
      }
      smartOrganicLayout.Ă(y.G.I.G.Ă(cx,cy,cw,ch));
      smartOrganicLayout.setComponentStageEnabled(false);
      return;
    }
    if(RESTRICT_OUTPUT_CIRCULAR_CAGE.equals(restrictOutput)) {
      final double cx, cy, cr;
      if (algoSettings.Ę(CIRC_CAGE_USE_VIEW) && ą() != null) {
        final Rectangle view = ą().getVisibleRect();
        cx = view.getCenterX();
        cy = view.getCenterY();
        // The radius is half the shorter side, so the circle fits inside the visible rectangle. A
        // view of 800x600 gives a center at its middle and a radius of 300.
        cr = Math.min(view.width,view.height) * 0.5;
      } else {
        cx = algoSettings.ě(CAGE_CENTER_X);
        cy = algoSettings.ě(CAGE_CENTER_Y);
        cr = algoSettings.ě(CAGE_RADIUS);
      }
      smartOrganicLayout.Ă(y.G.I.G.ā(cx,cy,cr));
      smartOrganicLayout.setComponentStageEnabled(false);
      return;
    }
    if(RESTRICT_OUTPUT_AR.equals(restrictOutput)) {
      final double ar;
      if (algoSettings.Ę(AR_CAGE_USE_VIEW) && ą() != null) {
        final Rectangle view = ą().getVisibleRect();
        // Both sides are taken as at least 1, so an empty view cannot divide by zero. For example,
        // 800x600 gives 1.333 and 0x600 gives 1/600.
        ar = Math.max(1,Math.abs(view.getWidth())) / Math.max(1,Math.abs(view.getHeight()));
      } else {
        ar = algoSettings.ě(CAGE_RATIO);
      }
      // The same ratio is also handed to ȁ() scaled against 100, so a ratio of 1.5 gives 150 and
      // 100.
      smartOrganicLayout.Ă(y.G.I.G.ā(ar));
      smartOrganicLayout.setComponentStageEnabled(true);
      ((M_2)smartOrganicLayout.getComponentStage()).Ď(ar * 100.0,100.0);
      return;
    }
    if(RESTRICT_OUTPUT_ELLIPTICAL_CAGE.equals(restrictOutput)) {
      final double cx;
      final double cy;
      final double cw; 
      final double ch; 
      if (algoSettings.Ę(ELL_CAGE_USE_VIEW) && ą() != null) {
        final Rectangle view = ą().getVisibleRect();
        // The elliptical cage takes a corner and a size like the rectangular one, from the view or
        // from its own stored values.
        cx = view.x;
        cy = view.y;
        cw = view.width;
        ch = view.height;
      } else {
        cx = algoSettings.ě(ELLIPTICAL_CAGE_X);
        cy = algoSettings.ě(ELLIPTICAL_CAGE_Y);
        cw = algoSettings.ě(ELLIPTICAL_CAGE_WIDTH);
        ch = algoSettings.ě(ELLIPTICAL_CAGE_HEIGHT);
      }
      smartOrganicLayout.Ă(y.G.I.G.ā(cx,cy,cw,ch));
      smartOrganicLayout.setComponentStageEnabled(false);
      return;
    }
  }

  private W[] collectGroups(){
    gA hier = Č();
    // When ř().Ć() is below 4, no set is returned, so no shape is applied. The caller also skips
    // any returned set with fewer than 4 members.
    if( hier.ř().Ć() < 4 ) return new W[]{};
    final y.J.A.A_2 h = hier.getModelFactory();
    // Without h, or when h.Ċ() is false, all of ř() goes into a single set.
    if( h != null && h.Ċ() ) {
      HashMap groups = new HashMap();
      W independent = new W();
      for( y.A.F nc = hier.ř(); nc.ă(); nc.Ă() ) {
        y.A.V node = nc.ĉ();
        y.A.V gn = h.ā(node);
        // A null parent puts the node in the ungrouped set; other nodes are bucketed by the parent
        // that h.ā returns.
        if( gn == null ) {
          independent.add( node );
        } else {
          W n = ( W ) groups.get( gn );
          if( n == null ) {
            groups.put( gn, new W( node ) );
          } else {
            n.add( node );
          }
        }
      }
      // One slot for each distinct group parent, plus a last slot for ungrouped nodes only when
      // there are any. For example, 3 parents and some ungrouped nodes give 4 entries, the last
      // being the ungrouped set. Parent order follows HashMap iteration and is not stable between
      // runs.
      W[] sets = new W[ groups.keySet().size() + (independent.isEmpty() ? 0 : 1) ];
      int i = 0;
      for( Iterator iter = groups.keySet().iterator(); iter.hasNext(); ) {
        sets[ i ] = (W) groups.get( iter.next() );
        ++i;
      }
      if( !independent.isEmpty() ) {
        sets[ sets.length - 1 ] = independent;
      }
      return sets;
    }
    return new W[]{new W(hier.ř())};
  }

  /**
   * SHAPE_NORMAL and unknown values leave the set unchanged. Circle and square pass 1.0; circle
   * and ellipse pass true.
   */
  private void ā( y.G.I.g layout, W group, Object shape )
  {
    if( SHAPE_CIRCLE.equals( shape ) ) {
      layout.ā( group, true, 1.0 );
    } else if( SHAPE_ELLIPSE.equals( shape ) ) {
      layout.ā( group, true );
    } else if( SHAPE_SQUARE.equals( shape ) ) {
      layout.ā( group, 1.0 );
    } else if( SHAPE_RECTANGLE.equals( shape ) ) {
      layout.ā( group );
    }
  }

  /**
   * True only when the policy is not IGNORE_GROUPS and y.J.A.A_2.Ć holds for the graph. Both fix
   * policies in ċ depend on this result, and so does the updater setting in Đ.
   */
  private boolean isGroupLayoutEnabled(y.J.gA hierarchicLayoutGraph, String groupLayoutPolicy) {
    return !GROUP_LAYOUT_POLICY_IGNORE_GROUPS.equals(groupLayoutPolicy) && y.J.A.A_2.Ć(hierarchicLayoutGraph);
  }

  /**
   * Per-edge direction weight read from the arrows of the graph given at construction. It holds
   * that graph, so an instance must only be registered on that same graph.
   */
  private static final class EdgeDirectionWeight extends D_2 {
    final gA graph;

    EdgeDirectionWeight(gA graph) {
      this.graph = graph;
    }

    /**
     * Weight for one edge looked up through graph.ę: 1 when only the source arrow is y.J.E.ģ, -1
     * when only the target arrow is, and 0 when both or neither are. Any exception on the way,
     * such as dp not being a y.A.J, reaches the outer handler and yields 1, the same as a
     * source-only match.
     */
    public double ă(Object dp) {
      try{
        final y.J.y_2 e = graph.ę((y.A.J) dp);
        try {
          if(e.getSourceArrow() == y.J.E.ģ && e.getTargetArrow() != y.J.E.ģ){
            return 1d;
          }
        } catch(Exception ex) {
          throw ex;
        }
        try {
          if(e.getTargetArrow() == y.J.E.ģ && e.getSourceArrow() != y.J.E.ģ){
            return -1d;
          }
        } catch(Exception ex) {
          throw ex;
        }
        return 0d;
      }catch(Exception ex) {
        return 1d;
      }
    }
  }
}
