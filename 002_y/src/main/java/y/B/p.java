/*
 * Adds a radial layout module: it builds the user-facing option set and turns the chosen options
 * into settings on a y.G.M.N layouter. createSpecification seeds each option's default from a
 * fresh layouter and ties some items to the value of another item. doLayout then configures a new
 * layouter from the current options and brackets the run with Ģ and ģ. Ģ registers node-type data
 * on the graph only when NODE_TYPES is not NONE, and ģ removes it under the same key afterwards.
 */
package y.B;

import y.D.AA;
import y.D.LA;
import y.D.NA;
import y.D.aA;
import y.D.sA;
import y.G.fA;
import y.J.gA;

public class p
     extends g
{
  /**
   * Bounds 1..10 and step 4 of the EDGE_SMOOTHNESS option, matching the literals used when
   * converting to and from the layouter's smoothness.
   */
  private static final int SMOOTHNESS_MAX = 10;
  private static final int MIN_SMOOTHNESS = 1;
  private static final int SMOOTHNESS_SCALE = 4;
  /**
   * Keys naming option items and their choice values; the methods below compare against identical
   * string literals, so a changed value here must be matched there.
   */
  protected static final String RADIAL = "RADIAL";
  protected static final String GENERAL = "GENERAL";
  protected static final String CENTER_STRATEGY = "CENTER_STRATEGY";

  protected static final String CENTER_DIRECTED = "CENTER_DIRECTED";
  protected static final String CENTER_CENTRAL = "CENTER_CENTRAL";
  protected static final String CENTER_WEIGHTED_CENTRAL = "CENTER_WEIGHTED_CENTRAL";
  protected static final String CENTER_SELECTED = "CENTER_SELECTED";

  protected static final String LAYERING_STRATEGY = "LAYERING_STRATEGY";
  protected static final String LAYERING_BFS = "LAYERING_BFS";
  protected static final String LAYERING_HIERARCHICAL = "LAYERING_HIERARCHICAL";
  protected static final String LAYERING_DENDROGRAM = "LAYERING_DENDROGRAM";

  protected static final String MINIMAL_LAYER_DISTANCE = "MINIMAL_LAYER_DISTANCE";
  protected static final String MINIMAL_PERCEIVED_LAYER_DISTANCE = "MINIMAL_PERCEIVED_LAYER_DISTANCE";
  protected static final String MINIMAL_NODE_DISTANCE = "MINIMAL_NODE_DISTANCE";
  protected static final String MINIMAL_EDGE_DISTANCE = "MINIMAL_EDGE_DISTANCE";
  protected static final String MAXIMAL_CHILD_SECTOR_SIZE = "MAXIMAL_CHILD_SECTOR_SIZE";

  protected static final String EDGE_ROUTING_STRATEGY = "EDGE_ROUTING_STRATEGY";
  protected static final String EDGE_POLYLINE = "EDGE_POLYLINE";
  protected static final String EDGE_ARC = "EDGE_ARC";
  protected static final String EDGE_BUNDLES = "EDGE_BUNDLES";
  protected static final String EDGE_CURVED = "EDGE_CURVED";
  protected static final String EDGE_RADIAL_POLYLINE = "EDGE_RADIAL_POLYLINE";
  protected static final String EDGE_SMOOTHNESS = "EDGE_SMOOTHNESS";
  protected static final String CONSIDER_NODE_LABELS = "CONSIDER_NODE_LABELS";

  protected static final String EDGE_BUNDLING_STRENGTH = "EDGE_BUNDLING_STRENGTH";
  protected static final String MINIMUM_SECTOR_DISTANCE = "MINIMUM_SECTOR_DISTANCE";

  protected static final String NODE_LABELING_STYLE = "NODE_LABELING_STYLE";
  protected static final String NODE_LABELING_STYLE_NONE = "NODE_LABELING_STYLE_NONE";
  protected static final String NODE_LABELING_STYLE_HORIZONTAL = "NODE_LABELING_STYLE_HORIZONTAL";
  protected static final String NODE_LABELING_STYLE_RAYLIKE_LEAVES = "NODE_LABELING_STYLE_RAYLIKE_LEAVES";
  protected static final String NODE_LABELING_STYLE_RAYLIKE = "NODE_LABELING_STYLE_RAYLIKE";

  protected static final String NODE_LABELING_STYLE_CONSIDER_CURRENT_POSITION =
          "NODE_LABELING_STYLE_CONSIDER_CURRENT_POSITION";


  protected static final String NODE_TYPES = "NODE_TYPES";
  protected static final String NONE = "NONE";
  protected static final String DEFINED_BY_COLOR = "DEFINED_BY_COLOR";
  protected static final String DEFINED_BY_LABEL = "DEFINED_BY_LABEL";

  public p()
  {
    // The module name passed up is the same string as RADIAL.
    super("RADIAL");
  }

  protected sA createSpecification() {
    sA options = new sA(ċ());
    LA constraints = new LA(options);
    // A fresh layouter serves only as a source of default values for the items below.
    y.G.M.N layouter = new y.G.M.N();


    options.Ė("GENERAL");
    // The choice order mirrors the codes doLayout's configuration uses (directed 0, central 1,
    // weighted central 2, selected 3), so the layouter's center strategy can be used directly as
    // the default index.
    options.ā("CENTER_STRATEGY", new String[] {
            "CENTER_DIRECTED", "CENTER_CENTRAL", "CENTER_WEIGHTED_CENTRAL", "CENTER_SELECTED"
    }, layouter.getCenterStrategy());

    // Layouter code 4 is the BFS layering that ā sets back for LAYERING_BFS, so it selects index
    // 0; any other code defaults to HIERARCHICAL.
    aA layeringItem = options.ā("LAYERING_STRATEGY", new String[] {
            "LAYERING_BFS", "LAYERING_HIERARCHICAL", "LAYERING_DENDROGRAM"
    }, (layouter.getLayeringStrategy() == 4) ? 0 : 1);


    options.ā("NODE_TYPES", new String[] {
            "NONE", "DEFINED_BY_COLOR", "DEFINED_BY_LABEL"
    }, 0);

    AA sectorDistanceItem = options.ā("MINIMUM_SECTOR_DISTANCE", layouter.getMinimumSectorDistance(), 0.0D, 100.0D);
    // Ties the sector distance item to the condition that the layering item holds
    // LAYERING_DENDROGRAM.
    constraints.ā(constraints.ā(layeringItem, "LAYERING_DENDROGRAM"), sectorDistanceItem);

    // The layouter's distances are cast to int, so fractional defaults are truncated before being
    // checked against each range.
    options.ā("MINIMAL_LAYER_DISTANCE", (int)layouter.getMinimumLayerDistance(), 1, 1000);
    options.ā("MINIMAL_NODE_DISTANCE", (int)layouter.getMinimumNodeDistance(), 0, 300);
    options.ā("MINIMAL_EDGE_DISTANCE", (int)layouter.getMinimumEdgeDistance(), 0, 300);
    options.ā("MAXIMAL_CHILD_SECTOR_SIZE", (int)layouter.getMaximumChildSectorSize(), 15, 360);

    options.ā("NODE_LABELING_STYLE", new String[] {
                                  "NODE_LABELING_STYLE_NONE", "NODE_LABELING_STYLE_HORIZONTAL",
                                  "NODE_LABELING_STYLE_RAYLIKE", "NODE_LABELING_STYLE_RAYLIKE_LEAVES",
                                  "NODE_LABELING_STYLE_CONSIDER_CURRENT_POSITION"
    }, 2);

    NA wrapper = new NA();
    AA routingItem = wrapper.č(options.ā("EDGE_ROUTING_STRATEGY", new String[] {
                    "EDGE_POLYLINE", "EDGE_ARC", "EDGE_BUNDLES", "EDGE_CURVED", "EDGE_RADIAL_POLYLINE"
    }, (layouter.getRoutingStyle() == 1) ? 0 : 1));

    // smoothness 1..10 is the inverse of the layouter value 1 + (10 - smoothness) * 4
    AA smoothnessItem = wrapper.č(options.ā("EDGE_SMOOTHNESS", (int)Math.min(10.0D, (41.0D - layouter.getSmoothness()) / 4.0D), 1, 10));

    // Smoothness is tied to EDGE_ARC and bundling strength to EDGE_BUNDLES, each via the routing
    // item wrapped by the same NA instance.
    constraints.ā(constraints.ā(routingItem, "EDGE_ARC"), smoothnessItem);


    AA bundlingItem = wrapper.č(options.ā("EDGE_BUNDLING_STRENGTH", 0.99D, 0.0D, 1.0D));
    constraints.ā(constraints.ā(routingItem, "EDGE_BUNDLES"), bundlingItem);

    return __.ā(options);
  }

  protected void doLayout() {
    y.G.M.N layouter = new y.G.M.N();
    sA options = ă();
    // The layouter is fully configured before the graph is prepared and the layout runs.
    ā(layouter, options);

    Ģ(Č(), options);
    try {
      ā(layouter);
    } finally {
      ģ(Č(), options);
    }
  }

  protected void Ģ(gA graph, sA options) {
    String nodeTypes = options.ē("NODE_TYPES");
    // Both Ģ and ģ read NODE_TYPES from the same options, so the cleanup branch runs exactly when
    // this one did.
    if (!"NONE".equals(nodeTypes)) {
      Ă(graph, y.G.y_2.Ą);
      y.A.K nodeTypeMap = y.E.g.ă();
      graph.ā(y.G.y_2.Ą, nodeTypeMap);
      boolean byColor = "DEFINED_BY_COLOR".equals(nodeTypes);
      // byColor is true only for DEFINED_BY_COLOR; DEFINED_BY_LABEL passes false.
      __.ā(graph, nodeTypeMap, byColor);
    }
  }

  protected void ģ(gA graph, sA options) {
    String nodeTypes = options.ē("NODE_TYPES");
    if (!"NONE".equals(nodeTypes)) {
      ā(graph, y.G.y_2.Ą);
    }
  }


  protected void ā(y.G.M.N layouter, sA options) {
    // With the flag false, each do-while(false) block stops at its first matching branch, so one
    // code is applied per option.
    boolean flag = j.Ĉ;
    layouter.ň(options.Ĕ("MINIMAL_NODE_DISTANCE"));
    layouter.ņ(options.Ĕ("MINIMAL_EDGE_DISTANCE"));
    do {
      if (options.ē("EDGE_ROUTING_STRATEGY").equals("EDGE_POLYLINE")) {
        layouter.Ĩ((byte)1);

        if (!flag) {
          break;
        }
      }

      if (options.ē("EDGE_ROUTING_STRATEGY").equals("EDGE_ARC")) {
        layouter.Ĩ((byte)5);

        if (!flag) {
          break;
        }
      }

      if (options.ē("EDGE_ROUTING_STRATEGY").equals("EDGE_BUNDLES")) {
        // Bundles set no routing code, so the new layouter keeps its own routing style and only
        // gets a bundled default descriptor and the chosen strength.
        y.G.V bundling = layouter.getBundling();

        fA descriptor = new fA();
        descriptor.setBundled(true);
        bundling.setDefaultDescriptor(descriptor);

        bundling.Ă(options.ě("EDGE_BUNDLING_STRENGTH"));

        if (!flag) {
          break;
        }
      }

      if (options.ē("EDGE_ROUTING_STRATEGY").equals("EDGE_CURVED")) {
        layouter.Ĩ((byte)7);

        if (!flag) {
          break;
        }
      }

      if (options.ē("EDGE_ROUTING_STRATEGY").equals("EDGE_RADIAL_POLYLINE")) {
        layouter.Ĩ((byte)6);
      }
    } while (false);

    // Inverts the stored slider value: smoothness 10 gives 1 + 0 * 4 = 1, and smoothness 1 gives 1
    // + 9 * 4 = 37.
    layouter.ŉ(1 + (10 - options.Ĕ("EDGE_SMOOTHNESS")) * 4);

    layouter.Ň(options.Ĕ("MINIMAL_LAYER_DISTANCE"));
    layouter.ŀ(options.Ĕ("MAXIMAL_CHILD_SECTOR_SIZE"));

    // Read as a double, unlike the integer distances above.
    layouter.ł(options.ě("MINIMUM_SECTOR_DISTANCE"));

    do {
      if (options.ē("CENTER_STRATEGY").equals("CENTER_CENTRAL")) {
        layouter.Ī((byte)1);

        if (!flag) {
          break;
        }
      }

      if (options.ē("CENTER_STRATEGY").equals("CENTER_WEIGHTED_CENTRAL")) {
        layouter.Ī((byte)2);

        if (!flag) {
          break;
        }
      }

      // CENTER_DIRECTED and any unmatched value fall to the else branch and get code 0.
      if (options.ē("CENTER_STRATEGY").equals("CENTER_SELECTED")) {
        layouter.Ī((byte)3);

        if (flag) {
          layouter.Ī((byte)0);
        }
      } else {

        layouter.Ī((byte)0);
      }
    } while (false);

    do {
      if (options.ē("LAYERING_STRATEGY").equals("LAYERING_HIERARCHICAL")) {
        layouter.ĩ((byte)1);

        if (!flag) {
          break;
        }
      }

      // LAYERING_BFS reaches the else branch and gets code 4, the value createSpecification maps
      // back to index 0.
      if (options.ē("LAYERING_STRATEGY").equals("LAYERING_DENDROGRAM")) {
        layouter.ĩ((byte)7);

        if (flag) {
          layouter.ĩ((byte)4);
        }
      } else {

        layouter.ĩ((byte)4);
      }
    } while (false);

    String labelingStyle = options.ē("NODE_LABELING_STYLE");
    do {
      if ("NODE_LABELING_STYLE_RAYLIKE_LEAVES".equals(labelingStyle)) {
        layouter.setLabeling(true);
        layouter.ħ((byte)1);

        if (!flag) {
          break;
        }
      }

      if ("NODE_LABELING_STYLE_RAYLIKE".equals(labelingStyle)) {
        layouter.setLabeling(true);
        layouter.ħ((byte)0);

        if (!flag) {
          break;
        }
      }

      // Unlike the other styles, this one only asks the layouter to consider existing label
      // positions and does not call setLabeling.
      if ("NODE_LABELING_STYLE_CONSIDER_CURRENT_POSITION".equals(labelingStyle)) {
        layouter.setConsiderLabelPositions(true);

        if (!flag) {
          break;
        }
      }

      if ("NODE_LABELING_STYLE_HORIZONTAL".equals(labelingStyle)) {
        layouter.setLabeling(true);
        layouter.ħ((byte)2);

        if (!flag) {
          break;
        }
      }

      if ("NODE_LABELING_STYLE_NONE".equals(labelingStyle))
        layouter.setLabeling(false);
    } while (false);
  }
}
