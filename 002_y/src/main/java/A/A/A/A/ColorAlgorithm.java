package A.A.A.A;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import y.A.V;
import y.A.W;
import y.A.X;
import y.B.j;
import y.D.AA;
import y.D.LA;
import y.D.aA;
import y.D.sA;
import y.F.U;
import y.F.GraphLayers;
import y.J.Z;
import y.J.gA;
import y.J.y_2;

/**
 * This graph algorithm offers various methods to colorize a graph: nodes, edges, components, and components via graph distance.
 * Depending on the selected {@link #HIGHLIGHT_TYPE}, additional options are available like {@link #EDGE_COLORING_TYPE} or {@link #COLORING_DEPENDS_ON_CROSSING}.
 */
public class ColorAlgorithm extends j {

  private static final String COLORS = "COLORS";
  private static final String RANDOM_SEED = "RANDOM_SEED";
  private static final String RAINBOW = "RAINBOW";
  private static final String RAINBOW_INTERPOLATION = "RAINBOW_INTERPOLATION";
  private static final String BFS_COLORS = "BFS_COLORS";
  private static final String GENERAL = "GENERAL";
  private static final String HIGHLIGHT_TYPE = "HIGHLIGHT_TYPE";
  private static final String EDGES = "EDGES";
  private static final String GRAPH_DISTANCE = "GRAPH_DISTANCE";
  private static final String START_COLOR = "START_COLOR";
  private static final String END_COLOR = "END_COLOR";
  private static final String MAXIMAL_DISTANCE = "MAXIMAL_DISTANCE";
  private static final String COLORIZE_NODES = "COLORIZE_NODES";
  private static final String COLORIZE_COMPONENTS = "COLORIZE_COMPONENTS";
  private static final String COLORIZE_COMPONENT_SIZES = "COLORIZE_COMPONENT_SIZES";

  /**
   * Highlight modes supported by the algorithm.
   */
  private static final String[] HIGHLIGHT_TYPE_VALUES = new String[]{
      COLORIZE_NODES,
      COLORIZE_COMPONENTS,
      COLORIZE_COMPONENT_SIZES,
      EDGES,
      GRAPH_DISTANCE
  };

  private static final String RANDOM = "RANDOM";
  private static final String LIKE_SOURCE = "LIKE_SOURCE";
  private static final String LIKE_TARGET = "LIKE_TARGET";
  /** Edge color selected to be the average between source and target node color. */
  private static final String SOURCE_TARGET_INTERPOLATION = "SOURCE_TARGET_INTERPOLATION";
  /** Edge grouping strategy: edges are grouped by their target node. */
  public static final String IN_EDGES_GROUP = "IN_EDGES_GROUP";
  /** Edge grouping strategy: edges are grouped by their source node. */
  public static final String OUT_EDGES_GROUP = "OUT_EDGES_GROUP";
  /** Selected {@link #EDGE_COLORING_TYPE_VALUES} as edge coloring option. */
  private static final String EDGE_COLORING_TYPE = "EDGE_COLORING_TYPE";
  /** Coloring option: edge coloring type. */
  private static final String[] EDGE_COLORING_TYPE_VALUES = new String[]{
      LIKE_SOURCE,
      LIKE_TARGET,
      RANDOM,
      SOURCE_TARGET_INTERPOLATION,
      IN_EDGES_GROUP,
      OUT_EDGES_GROUP,
  };
  private static final String COLORING_DEPENDS_ON_CROSSING = "COLORING_DEPENDS_ON_CROSSING";
  private static final String MAX_EDGE_COLOR_NUMBER = "MAX_EDGE_COLOR_NUMBER";
  private static final String NODE_COLORING_TYPE = "NODE_COLORING_TYPE";
  private static final String EDGE_INTERPOLATION = "EDGE_INTERPOLATION";
  private static final String IN_EDGE_INTERPOLATION = "IN_EDGE_INTERPOLATION";
  private static final String OUT_EDGE_INTERPOLATION = "OUT_EDGE_INTERPOLATION";
  private static final String NEIGHBOR_INTERPOLATION = "NEIGHBOR_INTERPOLATION";
  private static final String PREDECESSOR_INTERPOLATION = "PREDECESSOR_INTERPOLATION";
  private static final String SUCCESSOR_INTERPOLATION = "SUCCESSOR_INTERPOLATION";
  /** Coloring option: node coloring type. */
  private static final String[] INTERPOLATION_TYPE_VALUES = new String[]{
      RANDOM,
      EDGE_INTERPOLATION,
      OUT_EDGE_INTERPOLATION,
      IN_EDGE_INTERPOLATION,
      NEIGHBOR_INTERPOLATION,
      PREDECESSOR_INTERPOLATION,
      SUCCESSOR_INTERPOLATION,
  };

  /**
   * Read from the RANDOM_SEED parameter on every run and offered as that parameter's default, so
   * the last seed used becomes the next default.
   */
  int randomSeed;

  public ColorAlgorithm() {
    super("COLORS");
  }


  /**
   * Three sections: GENERAL, EDGES and GRAPH_DISTANCE. The edge color count defaults to 3 and is
   * limited to 1..100, so it is never zero when used as a modulus.
   */
  public sA createSpecification() {
    final sA parameters = new sA(this.ċ());
    parameters.Ė(GENERAL);
    parameters.ā(HIGHLIGHT_TYPE, HIGHLIGHT_TYPE_VALUES, 0);
    parameters.ā(RANDOM_SEED, randomSeed);
    parameters.Ė(EDGES);
    final aA coloring = parameters.ā(EDGE_COLORING_TYPE, EDGE_COLORING_TYPE_VALUES, 0);
    final AA maxEdgeColorNumber = parameters.ā(MAX_EDGE_COLOR_NUMBER, 3, 1, 100);
    final AA coloringDependsOnCrossing = parameters.ă(COLORING_DEPENDS_ON_CROSSING, true);
    final LA dependencies = new LA(parameters);
    // The color count and crossing options are enabled only when the edge coloring type is
    // IN_EDGES_GROUP or OUT_EDGES_GROUP, the only modes that read them.
    LA.N in = dependencies.ā(coloring, IN_EDGES_GROUP);
    LA.N out = dependencies.ā(coloring, OUT_EDGES_GROUP);
    dependencies.ā(in.ă(out), maxEdgeColorNumber);
    dependencies.ā(in.ă(out), coloringDependsOnCrossing);
    parameters.Ė(GRAPH_DISTANCE);
    parameters.ă(RAINBOW_INTERPOLATION, false);
    parameters.Ă(START_COLOR, Color.white);
    parameters.Ă(END_COLOR, Color.blue);
    parameters.ā(MAXIMAL_DISTANCE, 100);
    return parameters;
  }

  /**
   * Colorizes nodes, edges, or components of the loaded graph.
   */
  protected void doLayout() {
    sA parameters = this.ă();
    // set random seed
    randomSeed = parameters.Ĕ(RANDOM_SEED);

    gA g = this.Č();
    // remove existing highlighting
    g.Ğ();
    g.ŀ();

    // general decision, whether the algorithm highlights edges or components
    if (parameters.ē(HIGHLIGHT_TYPE).equals(EDGES)) {
      this.colorEdges();
      g.č();
      g.Ř();
      return; // after highlighting exit algorithm
    }

    // or if the algorithm colors nodes
    if (parameters.ē(HIGHLIGHT_TYPE).equals(COLORIZE_NODES)) {
      this.colorNodes();
      g.č();
      g.Ř();
      return; // after highlighting exit algorithm
    }
    // or if the algorithm colors connected components
    if (parameters.ē(HIGHLIGHT_TYPE).equals(COLORIZE_COMPONENTS)) {
      // The same seed gives the same shuffle, so components get the same colors on every run.
      colorComponentsShuffled(g, (Color) parameters.đ(START_COLOR),
          (Color) parameters.đ(END_COLOR),
          parameters.Ę(RAINBOW_INTERPOLATION),
          (long) randomSeed);
      g.č();
      g.Ř();
      return; // after highlighting exit algorithm
    }

    // or if the algorithm colors components by size
    if (parameters.ē(HIGHLIGHT_TYPE).equals(COLORIZE_COMPONENT_SIZES)) {
      colorComponentsBySize(g, (Color) parameters.đ(START_COLOR),
          (Color) parameters.đ(END_COLOR),
          parameters.Ę(RAINBOW_INTERPOLATION));
    } else { // if the algorithm colors according to graph distance
      // Reached for GRAPH_DISTANCE and for any other value. MAXIMAL_DISTANCE caps how many
      // components are colored.
      colorComponentsByCount(g, (Color) parameters.đ(START_COLOR), (Color) parameters.đ(END_COLOR),
          parameters.Ę(RAINBOW_INTERPOLATION), parameters.Ĕ(MAXIMAL_DISTANCE));
    }
    g.č();
    g.Ř();
  }

  /**
   * Colorizes the edges of the graph according to the selected edge coloring type.
   */
  private void colorEdges() {
    // Built from randomSeed on each call, so two runs with the same seed and the same edge order
    // assign the same colors.
    y.E.N rand = new y.E.N(randomSeed);
    gA g = this.Č();
    sA parameters = this.ă();
    // if (../EDGE_COLORING_TYPE) selected parameters get value "Like source."
    if (parameters.ē(EDGE_COLORING_TYPE).equals(LIKE_SOURCE)) {
      // These branches are separate ifs, but only one matches because the option holds a single
      // value.
      for (X eC = g.ą(); eC.ă(); eC.Ă()) {
        y.A.J e = eC.ċ();
        y_2 ed = g.ę(e);
        ed.setLineColor(g.Ģ(e.source()).getFillColor());
      }
    }
    // if (../EDGE_COLORING_TYPE) selected parameters get value "Like target."
    if (parameters.ē(EDGE_COLORING_TYPE).equals(LIKE_TARGET)) {
      for (X eC = g.ą(); eC.ă(); eC.Ă()) {
        y.A.J e = eC.ċ();
        y_2 ed = g.ę(e);
        ed.setLineColor(g.Ģ(e.target()).getFillColor());
      }
    }
    // SOURCE_TARGET interpolation
    if (parameters.ē(EDGE_COLORING_TYPE).equals(
        SOURCE_TARGET_INTERPOLATION)) {
      for (X eC = g.ą(); eC.ă(); eC.Ă()) {
        y.A.J e = eC.ċ();
        y_2 ed = g.ę(e);
        Color color1 = g.Ģ(e.source()).getFillColor();
        Color color2 = g.Ģ(e.target()).getFillColor();
        Color newColor = null;
        // Integer average of each channel, for example (255,0,0) and (0,0,255) give (127,0,127).
        // The new color is opaque, so any alpha is dropped.
        if (color1 != null && color2 != null) {
          newColor = new Color((color1.getRed() + color2.getRed()) / 2,
              (color1.getGreen() + color2.getGreen()) / 2,
              (color1.getBlue() + color2.getBlue()) / 2);
        } else {
          // Only one of the two colors is non-null here, and that color is copied. If both are
          // null, null is passed on as the line color.
          if (color1 != null) {
            newColor = new Color(color1.getRed(), color1.getGreen(), color1.getBlue());
          }
          if (color2 != null) {
            newColor = new Color(color2.getRed(), color2.getGreen(), color2.getBlue());
          }

        }
        ed.setLineColor(newColor);
      }
    }

    // if (../EDGE_COLORING_TYPE) selected parameters get value "Random."

    if (parameters.ē(EDGE_COLORING_TYPE).equals(RANDOM)) {
      for (X eC = g.ą(); eC.ă(); eC.Ă()) {
        y.A.J e = eC.ċ();
        y_2 ed = g.ę(e);
        // creates and sets a random color
        ed.setLineColor(new Color(Color.HSBtoRGB((float) rand.nextDouble(), 1.0f, 1.0f)));
      }
    }
    // if (../EDGE_COLORING_TYPE) selected parameters get value "In Egdes Group"
    if (parameters.ē(EDGE_COLORING_TYPE).equals(IN_EDGES_GROUP)) {
      // Registers the mapper under the key that colorEdgesByGroup looks up, so it must run before
      // that call.
      setGroupingStrategy("EDGES_GROUPING_STRATEGY", IN_EDGES_GROUP);
      colorEdgesByGroup();
    }
    // if (../EDGE_COLORING_TYPE) selected parameters get value "Out Egdes  Group"
    if (parameters.ē(EDGE_COLORING_TYPE).equals(OUT_EDGES_GROUP)) {
      setGroupingStrategy("EDGES_GROUPING_STRATEGY", OUT_EDGES_GROUP);
      colorEdgesByGroup();
    }

  }

  /**
   * Colors the edges group by group: either by crossing components or by the
   * grouping strategy registered on the graph.
   */
  private void colorEdgesByGroup() {
    gA graph = this.Č();
    sA parameters = this.ă();
    int maxEdgeColorNumber = parameters.Ĕ(MAX_EDGE_COLOR_NUMBER);
    // Indexed modulo maxEdgeColorNumber, so with 3 colors the fourth component reuses index 0.
    Color[] defaultColors = C_2.ā(maxEdgeColorNumber);
    // depending on the parameter
    if (parameters.Ę(COLORING_DEPENDS_ON_CROSSING)) {
      G cc = new G(graph);
      // get the edge components
      y.A.A_2[] components = cc.Ą();
      // cycle all components
      int size = components.length;
      for (int i = 0; i < size; i++) {
        // recycle the maxNum colors set before
        Color color = defaultColors[i % maxEdgeColorNumber];
        y.A.A_2 aCComponent = components[i];
        // for all edges of this component
        for (X eC = aCComponent.ƕ(); eC.ă(); eC.Ă()) {
          // set color of each edge
          graph.ę(eC.ċ()).setLineColor(color);
        }
      }
    } else {
      // Edges whose mapper key matches share one color. Each new key takes index (number - 1) %
      // maxEdgeColorNumber of a palette of size number. With a maximum of 3, groups 1 to 4 use
      // index 0, 1, 2, 0 of palettes of size 1, 2, 3, 4.
      Color color = null;
      int number = 0;
      Map grouping_edges = new HashMap();
      y.A.L groups =
          graph.Ă("EDGES_GROUPING_STRATEGY");
      // for all edges of the graph
      for (X eC = graph.ą(); eC.ă(); eC.Ă()) {
        y.A.J e = eC.ċ();
        if (!grouping_edges.containsKey(groups.Ą(
            e))) {
          ++number;
          Color[] colors = C_2.ā(number);
          grouping_edges.put(groups.Ą(
              e), colors[(number - 1) % maxEdgeColorNumber]);
        }

        color = (Color) grouping_edges.get(groups.Ą(e));
        graph.ę(eC.ċ()).setLineColor(color);
      }
    }
  }

  /**
   * IN_EDGES_GROUP groups edges by target, so all edges entering a node share a color. Any other
   * value groups them by source.
   */
  private void setGroupingStrategy(String groupingStrategy,
                                   String edgeColoringType) {

    y.E.D_2 dm1 = new y.E.D_2() {
      public Object Ą(Object edge) {
        return ((y.A.J) edge).source();
      }
    };

    y.E.D_2 dm2 = new y.E.D_2() {
      public Object Ą(Object edge) {
        return ((y.A.J) edge).target();
      }
    };

    if (edgeColoringType.equals(IN_EDGES_GROUP)) {
      this.Č().ā(groupingStrategy,
          dm2);
    } else {
      this.Č().ā(groupingStrategy,
          dm1);
    }
  }

  /**
   * Colorizes each node of the graph with a random color.
   */
  private void colorNodes() {
    // Seeded from randomSeed on each call, so the same seed and the same node order repeat the
    // colors.
    y.E.N rand = new y.E.N(randomSeed);
    gA g = this.Č();
    Color color;

    for (y.A.F nC = g.Ď(); nC.ă(); nC.Ă()) {
      V node = nC.ĉ();
      color =
          new Color(Color.HSBtoRGB((float) rand.nextDouble(), 1.0f, 1.0f));
      g.Ģ(node).setFillColor(color);
    }
  }

  /**
   * Colorizes at most maxComponentNumber components of the graph with a gradient color or a
   * rainbow color, one color per component.
   */
  public static void colorComponentsByCount(gA graph,
                                            Color start, Color end, boolean interpolation, int maxComponentNumber) {
    // get the components
    W[] biComponents = GraphLayers
        .getLayers(graph, Z.Ą(graph));
    // Components past maxComponentNumber are not recolored. With no components, or a cap of zero
    // or less, nothing is colored.
    int smaller = Math.min(biComponents.length, maxComponentNumber);

    if (smaller <= 0) {
      return;
    }

    Color[] colors = C_2.ā(start, end, smaller, interpolation);
    // cycle all components

    for (int i = 0; i < smaller; i++) {
      y.A.F nC = biComponents[i].Ƙ();
      // for all nodes of component
      for (; nC.ă(); nC.Ă()) {
        // set right color to nodes of components
        graph.Ģ(nC.ĉ()).setFillColor(colors[i]);
      }
    }
  }

  /**
   * Colorize components of the graph with a gradient color or a rainbow color (highlight color)
   * to distinguish the different components of the graph.
   */
  public static void colorComponentsShuffled(gA graph,
                                             Color start, Color end, boolean interpolation, long randomSeed) {
    // get the components
    W[] biComponents = U.Ă(graph);
    int smaller = biComponents.length;

    if (smaller <= 0) {
      return;
    }

    Color[] colors = C_2.ā(start, end, smaller, interpolation);
    // Arrays.asList is backed by the array, so shuffling the list reorders colors itself.
    Collections.shuffle(Arrays.asList(colors), new Random(randomSeed));
    // cycle all components
    for (int i = 0; i < smaller; i++) {
      for (y.A.F nC = biComponents[i].Ƙ(); nC.ă(); nC.Ă()) {
        graph.Ģ(nC.ĉ()).setFillColor(colors[i]);
      }
    }
  }

  /**
   * Components of equal size share a color, and colors are handed out in ascending size order.
   */
  public static void colorComponentsBySize(gA graph,
                                           Color start, Color end, boolean interpolation) {
    // get the components
    W[] biComponents = U.Ă(graph);

    if (biComponents.length < 1) {
      return;
    }

    // sort components by ascending size
    Arrays.sort(biComponents, new Comparator() {
      public int compare(Object o1, Object o2) {
        W c1 = (W) o1;
        W c2 = (W) o2;
        // Sizes are never negative, so this subtraction cannot overflow.
        return c1.size() - c2.size();
      }
    });
    int smaller;

    // Counts distinct sizes in the sorted order, for example sizes 1,1,2,5,5 give 3 values and
    // therefore 3 colors.
    int differentValues = 1;
    int value = biComponents[0].size();
    for (int i = 1; i < biComponents.length; i++) {
      int otherValue = biComponents[i].size();
      if (otherValue != value) {
        value = biComponents[i].size();
        differentValues++;
      }
    }
    smaller = differentValues;

    if (smaller <= 0) {
      return;
    }

    // create a proper colormap to distribute the colors
    Color[] colors = C_2.ā(start, end, smaller, interpolation);

    // cycle all components
    int colorIndex = -1;
    // Starting at -1 makes the first component move colorIndex to 0. colorIndex advances once per
    // distinct size, so it stays below colors.length.
    int lastSize = -1;
    Color color = null;
    for (int i = 0; i < biComponents.length; i++) {
      if (biComponents[i].size() != lastSize) {
        colorIndex++;
        color = colors[colorIndex];
        lastSize = biComponents[i].size();
      }
      for (y.A.F nC = biComponents[i].Ƙ(); nC.ă(); nC.Ă()) {
        graph.Ģ(nC.ĉ()).setFillColor(color);
      }
    }
  }
}
