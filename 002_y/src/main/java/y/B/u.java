/*
 * Builds a sectioned option specification for orthogonal layout and applies the chosen options to
 * one of two layouter types before running it. createSpecification registers every option with its
 * default and range, and makes some options depend on the values of others, such as STYLE being
 * NORMAL or the sketch flag being false. doLayout picks y.G.G.A_2 only when Ć accepts the graph
 * from Č() and the group policy is LAYOUT_GROUPS, and otherwise picks y.G.G.C_2. Each type has its
 * own Ă overload. Edge label models and, if requested, a node-type map are set on the graph before
 * the run, and that map is handed back to ā after the run.
 */
package y.B;

import y.D.AA;
import y.D.LA;
import y.D.aA;
import y.D.eA;
import y.D.sA;
import y.G.G.D_2;
import y.G.M_2;
import y.G.kA;
import y.G.oA;
import y.J.SA;
import y.J.gA;

/**
 * Layout module for orthogonal layouts.
 * It builds the option handler and configures either the group aware
 * or the plain orthogonal layouter from the chosen options.
 */
public class u extends g {

  //core orthogonal

  protected static final String ORTHOGONAL_LAYOUTER = "ORTHOGONAL_LAYOUTER";

  protected static final String LAYOUT = "LAYOUT";
  protected static final String STYLE = "STYLE";
  /**
   * NORMAL is the default style (index 0). It is also the only style under which integrated edge
   * labeling reaches configureEdgeLabels and the grouping layouter.
   */
  protected static final String NORMAL = "NORMAL";
  protected static final String UNIFORM_NODES = "UNIFORM_NODES";
  protected static final String BOX_NODES = "BOX_NODES";
  protected static final String MIXED = "MIXED";
  protected static final String FIXED_MIXED = "FIXED_MIXED";
  protected static final String FIXED_BOX_NODES = "FIXED_BOX_NODES";

  protected static final String GRID = "GRID";

  protected static final String USE_EXISTING_DRAWING_AS_SKETCH = "USE_EXISTING_DRAWING_AS_SKETCH";

  protected static final String ALIGN_DEGREE_ONE_NODES = "ALIGN_DEGREE_ONE_NODES";

  protected static final String MINIMUM_FIRST_SEGMENT_LENGTH = "MINIMUM_FIRST_SEGMENT_LENGTH";

  protected static final String MINIMUM_LAST_SEGMENT_LENGTH = "MINIMUM_LAST_SEGMENT_LENGTH";

  protected static final String MINIMUM_SEGMENT_LENGTH = "MINIMUM_SEGMENT_LENGTH";

  protected static final String UNIFORM_PORT_ASSIGNMENT = "UNIFORM_PORT_ASSIGNMENT";


  //substructure
  protected static final String SUBSTRUCTURE_LAYOUT = "SUBSTRUCTURE_LAYOUT";
  protected static final String TREE_STYLE = "TREE_STYLE";
  protected static final String TREE_STYLE_NONE = "TREE_STYLE_NONE";
  protected static final String TREE_STYLE_LAYERED = "TREE_STYLE_LAYERED";
  protected static final String TREE_STYLE_COMPACT = "TREE_STYLE_COMPACT";
  protected static final String MINIMUM_TREE_SIZE = "MINIMUM_TREE_SIZE";
  protected static final String TREE_ORIENTATION = "TREE_ORIENTATION";
  protected static final String AUTOMATIC = "AUTOMATIC";
  protected static final String TOP_TO_BOTTOM = "TOP_TO_BOTTOM";
  protected static final String LEFT_TO_RIGHT = "LEFT_TO_RIGHT";
  protected static final String BOTTOM_TO_TOP = "BOTTOM_TO_TOP";
  protected static final String RIGHT_TO_LEFT = "RIGHT_TO_LEFT";
  protected static final String CHAIN_STYLE = "CHAIN_STYLE";
  protected static final String CHAIN_STYLE_NONE = "CHAIN_STYLE_NONE";

  protected static final String CHAIN_STYLE_WRAPPED_WITH_NODES_AT_TURNS = "CHAIN_STYLE_WRAPPED_WITH_NODES_AT_TURNS";

  protected static final String CHAIN_STYLE_WRAPPED_WITH_BENDS_AT_TURNS = "CHAIN_STYLE_WRAPPED_WITH_BENDS_AT_TURNS";

  protected static final String MINIMUM_CHAIN_SIZE = "MINIMUM_CHAIN_SIZE";

  protected static final String CYCLE_STYLE = "CYCLE_STYLE";

  protected static final String CYCLE_STYLE_NONE = "CYCLE_STYLE_NONE";

  protected static final String CYCLE_STYLE_CIRCULAR_WITH_NODES_AT_CORNERS = "CYCLE_STYLE_CIRCULAR_WITH_NODES_AT_CORNERS";

  protected static final String CYCLE_STYLE_CIRCULAR_WITH_BENDS_AT_CORNERS =
      "CYCLE_STYLE_CIRCULAR_WITH_BENDS_AT_CORNERS";

  protected static final String MINIMUM_CYCLE_SIZE = "MINIMUM_CYCLE_SIZE";

  protected static final String NODE_TYPES = "NODE_TYPES";
  /**
   * Holds the same string as EDGE_LABELING_NONE. Each comparison uses its own constant, so
   * changing one value would not affect the other option.
   */
  protected static final String NODE_TYPES_NONE = "NONE";
  protected static final String DEFINED_BY_COLOR = "DEFINED_BY_COLOR";
  protected static final String DEFINED_BY_LABEL = "DEFINED_BY_LABEL";


  protected static final String MAXIMUM_DURATION = "MAXIMUM_DURATION";

  //labeling
  protected static final String LABELING = "LABELING";
  protected static final String EDGE_LABELING = "EDGE_LABELING";
  protected static final String EDGE_LABELING_NONE = "NONE";
  protected static final String INTEGRATED = "INTEGRATED";
  protected static final String GENERIC = "GENERIC";

  protected static final String EDGE_LABEL_MODEL = "EDGE_LABEL_MODEL";
  protected static final String BEST = "BEST";
  protected static final String AS_IS = "AS_IS";
  protected static final String CENTER_SLIDER = "CENTER_SLIDER";
  protected static final String SIDE_SLIDER = "SIDE_SLIDER";
  protected static final String FREE = "FREE";

  protected static final String CONSIDER_NODE_LABELS = "CONSIDER_NODE_LABELS";

  //grouping
  protected static final String GROUPING = "GROUPING";
  protected static final String GROUP_LAYOUT_POLICY = "GROUP_LAYOUT_POLICY";
  protected static final String LAYOUT_GROUPS = "LAYOUT_GROUPS";
  protected static final String FIX_GROUPS = "FIX_GROUPS";
  protected static final String IGNORE_GROUPS = "IGNORE_GROUPS";

  /**
   * Also serves as the upper bound of the MAXIMUM_DURATION range, so choosing the largest allowed
   * value switches Ă(C_2) to Long.MAX_VALUE instead of a converted limit.
   */
  private static final int UNLIMITED_DURATION = 100000;


  /**
   * The fit-after-layout flag is set once here, so it holds for every run of this module.
   */
  public u() {
    super(ORTHOGONAL_LAYOUTER);
    setFitAfterLayout(true);
  }

  /**
   * Options go into four sections, opened by Ė in order: LAYOUT, SUBSTRUCTURE_LAYOUT, LABELING and
   * GROUPING. Each enumeration defaults to its first entry, index 0, so NORMAL, TREE_STYLE_NONE,
   * AUTOMATIC, CHAIN_STYLE_NONE, CYCLE_STYLE_NONE, NONE, BEST and LAYOUT_GROUPS are the initial
   * choices.
   */
  protected sA createSpecification() {
    final sA core = new sA(ċ());
    final LA dpKey = new LA(core);
    core.Ė(LAYOUT);
    final aA style = core.ā(STYLE, new String[]{
                                 NORMAL,
                                 UNIFORM_NODES,
                                 BOX_NODES,
                                 MIXED,
                                 FIXED_MIXED,
                                 FIXED_BOX_NODES}, 0);
    // Grid defaults to 25. The extra attribute is attached to the item that ā returns, not to
    // core.
    core.ā(GRID, 25).ā(eA.ơ, new Integer(1));

    core.ă(USE_EXISTING_DRAWING_AS_SKETCH, false);
    core.ă(ALIGN_DEGREE_ONE_NODES, true);

    core.ă(UNIFORM_PORT_ASSIGNMENT, false);

    // Each of the three segment lengths defaults to 10.0 and gets the same y.D.j.Ƒ attribute with
    // 0.0.
    core.ā(MINIMUM_FIRST_SEGMENT_LENGTH, 10.0).ā(y.D.j.Ƒ, new Double(0.0));

    core.ā(MINIMUM_LAST_SEGMENT_LENGTH, 10.0).ā(y.D.j.Ƒ, new Double(0.0));

    core.ā(MINIMUM_SEGMENT_LENGTH, 10.0).ā(y.D.j.Ƒ, new Double(0.0));

    // Default 5 within the range 0 to UNLIMITED_DURATION, where 100000 is read later as "no
    // limit".
    core.ā(MAXIMUM_DURATION, 5, 0, UNLIMITED_DURATION);

    // This condition is reused below for every option that is only offered when the existing
    // drawing is not used as a sketch.
    final LA.N KsketchFalse = dpKey.ā(USE_EXISTING_DRAWING_AS_SKETCH, Boolean.FALSE);

    core.Ė(SUBSTRUCTURE_LAYOUT);
    final aA treeStyle = core.ā(TREE_STYLE, new String[]{
                                        TREE_STYLE_NONE,
                                        TREE_STYLE_LAYERED,
                                        TREE_STYLE_COMPACT}, 0);

    final aA treeOrientation = core.ā(TREE_ORIENTATION,
                                              new String[]{
                                              AUTOMATIC,
                                              TOP_TO_BOTTOM,
                                              LEFT_TO_RIGHT,
                                              BOTTOM_TO_TOP,
                                              RIGHT_TO_LEFT}, 0);
    // Default 3, range 3 to 20. Chain size (4 in 2..20) and cycle size (4 in 4..20) follow the
    // same pattern with different bounds.
    final AA minimumTreeSize = core.ā(MINIMUM_TREE_SIZE, 3, 3, 20);

    // Each "not none" condition is chained to KstyleIsNormal, and the size and orientation items
    // chain it again with the sketch condition. A size option is therefore offered only if its
    // style is active, STYLE is NORMAL and the sketch flag is false.
    final LA.N KstyleIsNormal = dpKey.ā(style, NORMAL);
    final LA.N KtreeStyleIsNotNone =
        dpKey.ā(treeStyle, new String[]{TREE_STYLE_LAYERED, TREE_STYLE_COMPACT}).Ă(KstyleIsNormal);
    // The style selector itself needs only STYLE NORMAL and no sketch. Its dependents at 170-171
    // also need a non-none tree style.
    dpKey.ā(KstyleIsNormal.Ă(KsketchFalse), treeStyle);
    dpKey.ā(KtreeStyleIsNotNone.Ă(KstyleIsNormal).Ă(KsketchFalse), minimumTreeSize);
    dpKey.ā(KtreeStyleIsNotNone.Ă(KstyleIsNormal).Ă(KsketchFalse), treeOrientation);

    final aA chainStyle = core.ā(CHAIN_STYLE,
                                         new String[]{
                                         CHAIN_STYLE_NONE,
                                         CHAIN_STYLE_WRAPPED_WITH_NODES_AT_TURNS,
                                         CHAIN_STYLE_WRAPPED_WITH_BENDS_AT_TURNS}, 0);
    final AA minimumChainSize = core.ā(MINIMUM_CHAIN_SIZE, 4, 2, 20);

    final LA.N KchainStyleIsNotNone =
        dpKey.ā(chainStyle, new String[]{
                        CHAIN_STYLE_WRAPPED_WITH_NODES_AT_TURNS,
                        CHAIN_STYLE_WRAPPED_WITH_BENDS_AT_TURNS}).Ă(KstyleIsNormal);
    dpKey.ā(KstyleIsNormal.Ă(KsketchFalse), chainStyle);
    dpKey.ā(KchainStyleIsNotNone.Ă(KstyleIsNormal).Ă(KsketchFalse), minimumChainSize);

    final aA cycleStyle = core.ā(CYCLE_STYLE,
                                         new String[]{
                                         CYCLE_STYLE_NONE,
                                         CYCLE_STYLE_CIRCULAR_WITH_NODES_AT_CORNERS,
                                         CYCLE_STYLE_CIRCULAR_WITH_BENDS_AT_CORNERS}, 0);
    final AA minimumCycleSize = core.ā(MINIMUM_CYCLE_SIZE, 4, 4, 20);

    final LA.N KcycleStyleIsNotNone =
        dpKey.ā(cycleStyle, new String[]{
                        CYCLE_STYLE_CIRCULAR_WITH_BENDS_AT_CORNERS,
                        CYCLE_STYLE_CIRCULAR_WITH_NODES_AT_CORNERS}).Ă(KstyleIsNormal);
    dpKey.ā(KstyleIsNormal.Ă(KsketchFalse), cycleStyle);
    dpKey.ā(KcycleStyleIsNotNone.Ă(KstyleIsNormal).Ă(KsketchFalse), minimumCycleSize);

    final aA nodeTypes = core.ā(NODE_TYPES, new String[]{
                                       NODE_TYPES_NONE,
                                       DEFINED_BY_COLOR,
                                       DEFINED_BY_LABEL}, 0);

    // The three substructure conditions are joined with ă, not with the Ă used elsewhere, and the
    // result is then attached to the no-sketch condition with Ă.
    final LA.N Kcombined =
        KsketchFalse.Ă(
        KchainStyleIsNotNone.ă(KcycleStyleIsNotNone).ă(KtreeStyleIsNotNone));
    dpKey.ā(Kcombined, nodeTypes);

    core.Ė(LABELING);
    core.ā(EDGE_LABELING, new String[]{
                   EDGE_LABELING_NONE,
                   INTEGRATED,
                   GENERIC}, 0);
    core.ā(EDGE_LABEL_MODEL,
                   new String[]{
                   BEST,
                   AS_IS,
                   CENTER_SLIDER,
                   SIDE_SLIDER,
                   FREE}, 0);

    core.ă(CONSIDER_NODE_LABELS, false);

    // Ties EDGE_LABEL_MODEL to EDGE_LABELING holding EDGE_LABELING_NONE, the same "NONE" value
    // that makes configureEdgeLabels return early.
    dpKey.ā(EDGE_LABELING, EDGE_LABELING_NONE, EDGE_LABEL_MODEL, true);

    //some things don't work together with use sketch
    dpKey.ā(KsketchFalse, core.ĝ(ALIGN_DEGREE_ONE_NODES));
    dpKey.ā(KsketchFalse, core.ĝ(STYLE));

    //grouping
    core.Ė(GROUPING);

    // Only LAYOUT_GROUPS leads to the grouping layouter in doLayout. FIX_GROUPS and IGNORE_GROUPS
    // both use the plain layouter, and only FIX_GROUPS adds the fixed-group stage there.
    core.ā(GROUP_LAYOUT_POLICY,
                                             new String[]{
                                             LAYOUT_GROUPS,
                                             FIX_GROUPS,
                                             IGNORE_GROUPS}, 0);


    return __.ā(core);
  }

  /**
   * The layouter is fully configured before the graph is prepared, and the run is wrapped so that
   * node-type cleanup happens even if ā throws.
   */
  protected void doLayout() {
    final sA core = ă();

    final kA orthoLayouter;
    // Example: with Ć true and the policy FIX_GROUPS, the second inequality fails, so the else
    // branch runs and Ă(C_2) later installs the fixed-group stage.
    if (y.J.A.A_2.Ć(Č())
        && !core.đ(GROUP_LAYOUT_POLICY).equals(IGNORE_GROUPS)
        && !core.đ(GROUP_LAYOUT_POLICY).equals(FIX_GROUPS)) {
      //ortho grouping
      final y.G.G.A_2 groupOrthoLayouter = new y.G.G.A_2();
      Ă(groupOrthoLayouter, core);
      orthoLayouter = groupOrthoLayouter;
    }
    else {
      //all other cases (no group layout)
      final y.G.G.C_2 itemOrthoLayouter = new y.G.G.C_2();
      Ă(itemOrthoLayouter, core);
      orthoLayouter = itemOrthoLayouter;
    }

    final gA hier = Č();
    // Must run before ā(orthoLayouter), because the node-type map and the label settings have to
    // be in place when the layout executes.
    applyLabelsAndNodeTypes(hier, core);

    try {
      ā(orthoLayouter);
    } finally {
      // Reads the option again instead of keeping a flag, so this matches the check at 284 only as
      // long as the options are not changed during the run. It undoes the Ă(hier, Ą) pairing made
      // in applyLabelsAndNodeTypes.
      if (!NODE_TYPES_NONE.equals(core.ē(NODE_TYPES))) {
        ā(hier, y.G.y_2.Ą);
      }
    }
  }

  private void applyLabelsAndNodeTypes(final gA hier, final sA core) {
    final boolean maintainLabelIntegrity = NORMAL.equals(core.ē(STYLE));
    final String edgeLabeling = core.ē(EDGE_LABELING);
    // GENERIC always rewrites label models. INTEGRATED does so only when STYLE is NORMAL, the same
    // rule both Ă overloads use for integrated labeling.
    if (edgeLabeling.equals(GENERIC) || (edgeLabeling.equals(INTEGRATED) && maintainLabelIntegrity)) {
      configureEdgeLabels(hier, edgeLabeling, core.ē(EDGE_LABEL_MODEL));
    }

    final String nodeTypes = core.ē(NODE_TYPES);
    if (!NODE_TYPES_NONE.equals(nodeTypes)) {
      // Ă is called with the key before the new map is stored under the same key, and the finally
      // block in doLayout calls ā with that key after the run.
      Ă(hier, y.G.y_2.Ą);
      final y.A.K nodeTypesMap = y.E.g.ă();
      hier.ā(y.G.y_2.Ą, nodeTypesMap);
      assignNodeTypes(hier, nodeTypesMap, nodeTypes);
    }
  }

  /**
   * Shares the M_2 style value 8 and the segment settings with the grouping overload, and adds the
   * tree, chain, cycle, style, duration, port and label settings.
   */
  protected void Ă(final y.G.G.C_2 orthoLayouter, final sA core) {
    final M_2 cc = (M_2) orthoLayouter.ȁ();
    cc.setStyle((byte) 8);

    //tree options
    final String treeStyle = core.ē(TREE_STYLE);
    // The conditions are independent ifs over distinct strings, so at most one fires. A value
    // outside the listed choices leaves ę untouched rather than falling back to 0.
    if (TREE_STYLE_NONE.equals(treeStyle)) {
      orthoLayouter.ę((byte) 0);
    }
    if (TREE_STYLE_LAYERED.equals(treeStyle)) {
      orthoLayouter.ę((byte) 2);
    }
    if (TREE_STYLE_COMPACT.equals(treeStyle)) {
      orthoLayouter.ę((byte) 3);
    }
    orthoLayouter.Ğ(core.Ĕ(MINIMUM_TREE_SIZE));
    final String treeOrientation = core.ē(TREE_ORIENTATION);
    // Mapping: AUTOMATIC 5, TOP_TO_BOTTOM 0, LEFT_TO_RIGHT 1, BOTTOM_TO_TOP 2, RIGHT_TO_LEFT 3.
    // The byte order differs from the option list order.
    if (AUTOMATIC.equals(treeOrientation)) {
      orthoLayouter.Ę((byte) 5);
    }
    if (TOP_TO_BOTTOM.equals(treeOrientation)) {
      orthoLayouter.Ę((byte) 0);
    }
    if (BOTTOM_TO_TOP.equals(treeOrientation)) {
      orthoLayouter.Ę((byte) 2);
    }
    if (LEFT_TO_RIGHT.equals(treeOrientation)) {
      orthoLayouter.Ę((byte) 1);
    }
    if (RIGHT_TO_LEFT.equals(treeOrientation)) {
      orthoLayouter.Ę((byte) 3);
    }

    //chain options
    final String chainStyle = core.ē(CHAIN_STYLE);

    // Chain styles map to 0, 2 and 3, so no option produces 1. Cycle styles below map to 0, 1 and
    // 2.
    if (CHAIN_STYLE_NONE.equals(chainStyle)) {
      orthoLayouter.Ě((byte) 0);
    }
    if (CHAIN_STYLE_WRAPPED_WITH_NODES_AT_TURNS.equals(chainStyle)) {
      orthoLayouter.Ě((byte) 2);
    }
    if (CHAIN_STYLE_WRAPPED_WITH_BENDS_AT_TURNS.equals(chainStyle)) {
      orthoLayouter.Ě((byte) 3);
    }
    orthoLayouter.Ġ(core.Ĕ(MINIMUM_CHAIN_SIZE));

    //cycle options
    final String cycleStyle = core.ē(CYCLE_STYLE);
    if (CYCLE_STYLE_NONE.equals(cycleStyle)) {
      orthoLayouter.ė((byte) 0);
    }
    if (CYCLE_STYLE_CIRCULAR_WITH_NODES_AT_CORNERS.equals(cycleStyle)) {
      orthoLayouter.ė((byte) 1);
    }
    if (CYCLE_STYLE_CIRCULAR_WITH_BENDS_AT_CORNERS.equals(cycleStyle)) {
      orthoLayouter.ė((byte) 2);
    }

    orthoLayouter.ğ(core.Ĕ(MINIMUM_CYCLE_SIZE));
    //topology options
    final String style = core.ē(STYLE);
    // Unlike the substructure mappings, this is an else-if chain with a final else, so NORMAL and
    // any unrecognized value both give 0. The values are 1, 2, 3, 5 and 6, and 4 is never
    // produced.
    if (UNIFORM_NODES.equals(style)) {
      orthoLayouter.Ĝ(1);
    }
    else if (BOX_NODES.equals(style)) {
      orthoLayouter.Ĝ(2);
    }
    else if (MIXED.equals(style)) {
      orthoLayouter.Ĝ(3);
    }
    else if (FIXED_MIXED.equals(style)) {
      orthoLayouter.Ĝ(5);
    }
    else if (FIXED_BOX_NODES.equals(style)) {
      orthoLayouter.Ĝ(6);
    }
    else {
      orthoLayouter.Ĝ(0);
    }

    // This overload takes the segment object from ʼ, while the grouping overload uses ʆ.
    final D_2 mslc = orthoLayouter.ʼ();
    mslc.setMinimumFirstSegmentLength(core.ě(MINIMUM_FIRST_SEGMENT_LENGTH));
    mslc.setMinimumLastSegmentLength(core.ě(MINIMUM_LAST_SEGMENT_LENGTH));
    mslc.setMinimumSegmentLength(core.ě(MINIMUM_SEGMENT_LENGTH));

    orthoLayouter.ġ(core.Ĕ(GRID));

    final int maxDuration = core.Ĕ(MAXIMUM_DURATION);
    // Example: choosing 100000 passes Long.MAX_VALUE. Choosing 5 passes __.ā(5) instead.
    if (maxDuration == UNLIMITED_DURATION) {
      orthoLayouter.đ(Long.MAX_VALUE);
    }
    else {
      orthoLayouter.đ(__.ā(maxDuration));
    }

    orthoLayouter.ŝ(core.Ę(UNIFORM_PORT_ASSIGNMENT));
    orthoLayouter.Š(true);
    orthoLayouter.Ŝ(core.Ę(ALIGN_DEGREE_ONE_NODES));
    orthoLayouter.Ŗ(true);

    orthoLayouter.Ŕ(core.Ę(USE_EXISTING_DRAWING_AS_SKETCH));

    //labels are only taken into account for layout style 0
    final boolean useLabeling = 
      orthoLayouter.ʨ() == 0;

    // useLabeling is evaluated after Ĝ, and it also gates node-label consideration on the next
    // line.
    orthoLayouter.Ř(core.ē(EDGE_LABELING).equals(INTEGRATED) && useLabeling);
    orthoLayouter.Ś(core.Ę(CONSIDER_NODE_LABELS) && useLabeling);

    // Because the policy must equal FIX_GROUPS, the IGNORE_GROUPS check is always satisfied when
    // this body runs.
    if (y.J.A.A_2.Ć(Č())
        && !core.đ(GROUP_LAYOUT_POLICY).equals(IGNORE_GROUPS)
        && core.đ(GROUP_LAYOUT_POLICY).equals(FIX_GROUPS)) {
      //keep the group nodes fixed
      final y.G.S.J cc1 = new y.G.S.J();
      cc1.ŉ((byte) 3);
      orthoLayouter.Ĉ(cc1);
    }

    //configure an edgeLabelLayouter
    if (core.ē(EDGE_LABELING).equals(GENERIC)) {
      // Places only edge labels, leaves node labels alone, and uses an oA profit model. It is
      // installed only for GENERIC, while INTEGRATED is handled by the Ř flag above.
      final y.G.J.H elc = new y.G.J.H();
      elc.setNodeLabelsPlaced(false);
      elc.setEdgeLabelsPlaced(true);
      elc.ǘ(true);
      elc.setProfitModel(new oA());
      orthoLayouter.ă(elc);
    }
  }

  /**
   * Here integrated labeling and node labels depend on STYLE being NORMAL, read from the options,
   * not on a value read back from the layouter as in the C_2 overload.
   */
  protected void Ă(final y.G.G.A_2 groupLayouter, final sA core) {
    final boolean maintainLabelIntegrity = NORMAL.equals(core.ē(STYLE));
    final String edgeLabeling = core.ē(EDGE_LABELING);
    ((M_2) groupLayouter.ȁ()).setStyle((byte) 8);

    //set segment options
    final D_2 mslc = groupLayouter.ʆ();
    mslc.setMinimumFirstSegmentLength(core.ě(MINIMUM_FIRST_SEGMENT_LENGTH));
    mslc.setMinimumLastSegmentLength(core.ě(MINIMUM_LAST_SEGMENT_LENGTH));
    mslc.setMinimumSegmentLength(core.ě(MINIMUM_SEGMENT_LENGTH));

    groupLayouter.ŉ((edgeLabeling.equals(INTEGRATED) && maintainLabelIntegrity));
    groupLayouter.ŋ((core.Ę(CONSIDER_NODE_LABELS) && maintainLabelIntegrity));

    groupLayouter.ň(core.Ę(ALIGN_DEGREE_ONE_NODES));
    groupLayouter.Ň(true);

    // The duration is always converted with __.ā, including the 100000 maximum.
    groupLayouter.ď(__.ā(core.Ĕ(MAXIMUM_DURATION)));
    groupLayouter.ė(core.Ĕ(GRID));
  }

  /**
   * Any typeStyle other than DEFINED_BY_COLOR, including DEFINED_BY_LABEL, stores ġ(node) for each
   * node. Callers pass only non-NONE values.
   */
  private void assignNodeTypes(
    final gA hier, final y.A.K nodeTypes, final String typeStyle) {
    final boolean byColor = DEFINED_BY_COLOR.equals(typeStyle);
    final y.A.F nIt = hier.Ď();
    while (nIt.ă()) {
      final y.A.V node = nIt.ĉ();
      if (byColor) {
        nodeTypes.ā(node, hier.Ģ(node).getFillColor());
      } else {
        nodeTypes.ā(node, hier.ġ(node));
      }
      // Advancing after the put keeps ĉ() pointing at the node just handled. Leaving this out
      // would loop forever on the first node.
      nIt.Ă();
    }
  }

  /**
   * Called only for GENERIC, or for INTEGRATED with STYLE NORMAL. AS_IS keeps every label
   * unchanged.
   */
  private static void configureEdgeLabels(
    final gA graph,
    final String edgeLabeling,
    final String labelModel) {
    if (edgeLabeling.equals(EDGE_LABELING_NONE) || labelModel.equals(AS_IS)) {
      return;
    }

    // Default 6 covers SIDE_SLIDER, the only model left after the checks for NONE, AS_IS,
    // CENTER_SLIDER, FREE and BEST.
    byte nlm = 6;
    if (labelModel.equals(CENTER_SLIDER)) {
      nlm = 5;
    }
    else if (labelModel.equals(FREE) || labelModel.equals(BEST)) {
      nlm = 4;
    }

    for (final y.A.X nIt = graph.ą(); nIt.ă(); nIt.Ă()) {
      final y.J.y_2 nl = graph.ę(nIt.ċ());
      for (int i = 0; i < nl.labelCount(); ++i) {
        final SA label = nl.getLabel(i);
        label.setModel(nlm);
        // With model 5, any side other than 32 is forced to 32. With model 6, a side of 32 becomes
        // -128. Model 4 keeps the side as it is.
        final byte spd = label.getPreferredPlacementDescriptor().getSideOfEdge();
        //keep the preferred placement consistent with the chosen label model
        if (nlm == 5 && spd != 32) {
          setPlacement(label, (byte) 32);
        }
        else if (nlm == 6 && spd == 32) {
          setPlacement(label, (byte) -128);
        }
      }
    }
  }

  /**
   * Only replaces the descriptor when the side really changes, so an unchanged label keeps its
   * descriptor object.
   */
  private static void setPlacement(
    final y.J.SA label, final byte placement) {
    final y.G.A_2 plD = label.getPreferredPlacementDescriptor();
    if (plD.getSideOfEdge() != placement) {
      // Builds a new descriptor from the old one and changes only its side, then assigns it, so
      // the descriptor read at 493 is not modified.
      final y.G.A_2 plDnew = new y.G.A_2(plD);
      plDnew.Ă (placement);
      label.setPreferredPlacementDescriptor(plDnew);
    }
  }
}
