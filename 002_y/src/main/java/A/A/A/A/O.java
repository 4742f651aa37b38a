/*
 * Builds an option set with a general section and one section per element kind, and on a run
 * replaces the graph's selection with the elements that pass the chosen criteria. doLayout lists
 * every node, edge and bend and notes those not selected. Then, for each kind whose switch is on,
 * it gets a predicate from the method for that kind and filters with collect. The label hook and
 * the selecting method run last, both given the results keyed by section name. Criteria are
 * numbered by their position in the arrays of Ŀ, ŀ and Ł, so those arrays and the switch cases
 * must stay in step.
 */
package A.A.A.A;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import y.D.AA;
import y.D.LA;
import y.D.aA;
import y.D.sA;
import y.J.KA;
import y.J.QB;
import y.J.Y;
import y.J.aB;
import y.J.gA;

/**
 * Base of the modules of this package that select graph elements by criteria. It holds the
 * control flag of the package and the predicate used where a criterion cannot be applied.
 * <p>
 * The options have a section per kind of element ({@link #NODES}, {@link #EDGES}, {@link #BENDS})
 * with a switch that turns its criteria on and the chosen criterion, and a section
 * {@link #GENERAL} that inverts the result or restricts it to the current selection. Running the
 * module collects the elements that meet the criteria, kind by kind, and makes them the selection.
 * Subclasses add criteria: each criterion has a number ({@link #Ą(Object)}, {@link #Ă(Object)},
 * {@link #ă(Object)}), and the predicates of the numbers they add are made by overriding the
 * predicate methods.
 */
public abstract class O extends y.B.j {
  /** Control flag of the modules of this package; they behave normally while it is false. */
  public static boolean Ĉ;

  /**
   * The predicate used where no criterion applies (an unsupported or unset criterion, a pattern
   * that cannot be compiled): it accepts nothing, so such a criterion selects no element.
   */
  public static final y.E.G Ⴍ = new Filters.ConstantFilter(false);

  /**
   * Section names; every lookup in this class passes a section name together with an item key.
   */
  static final String GENERAL = "GENERAL";
  static final String NODES = "NODES";
  static final String EDGES = "EDGES";
  static final String BENDS = "BENDS";

  /**
   * Item keys; USE_THESE_CRITERIA, SELECT, LABEL, MATCH_TYPE, CASE_SENSITIVE and COLOR are used in
   * more than one section, so a key is unique only together with its section.
   */
  static final String ACT_ON_CURRENT_SELECTION_ONLY = "ACT_ON_CURRENT_SELECTION_ONLY";
  static final String SELECT_INVERSE = "SELECT_INVERSE";
  static final String USE_THESE_CRITERIA = "USE_THESE_CRITERIA";
  static final String CRITERIA = "CRITERIA";
  static final String SELECT = "SELECT";
  static final String LABEL = "LABEL";
  static final String MATCH_TYPE = "MATCH_TYPE";
  static final String CASE_SENSITIVE = "CASE_SENSITIVE";
  static final String COLOR = "COLOR";
  static final String MIN_DEGREE = "MIN_DEGREE";
  static final String MAX_DEGREE = "MAX_DEGREE";

  /**
   * The ways a text is matched, in the order of the pattern types of {@link Filters#create}.
   */
  private static final String[] MATCH_TYPES = {
      "ENDS_WITH", "STARTS_WITH", "EXACT_MATCH", "CONTAINS", "REGEXP_MATCH"
  };
  /**
   * Index of CONTAINS in MATCH_TYPES and so the preselected match type; it must change with the
   * array if the array is reordered.
   */
  private static final int CONTAINS = 3;

  /**
   * An entry's position is its criterion number: the node switch uses 0 for ALL, 1 for LABEL, 2
   * for COLOR and 3 to 5 for the degree kinds.
   */
  private static final Object[] NODE_CRITERIA = {
      "ALL", LABEL, COLOR, "DEGREE", "IN_DEGREE", "OUT_DEGREE"
  };
  /**
   * Numbered the same way for the edge switch, from 0 for ALL to 5 for AT_SELECTED_NODES.
   */
  private static final Object[] EDGE_CRITERIA = {
      "ALL", LABEL, COLOR, "SELF_LOOPS", "MULTI_EDGES", "AT_SELECTED_NODES"
  };
  /**
   * Bend criteria 0 and 1 of the bend switch.
   */
  private static final Object[] BEND_CRITERIA = {
      "ALL", "OF_EDGES_AT_SELECTED_NODES"
  };

  /**
   * The name ċ returns; it starts as the value super.ċ() gives once the superclass has been built
   * with SELECT_GRAPH_ELEMENTS.
   */
  private String name;

  /**
   * Creates the module under the name of this base; subclasses rename it with {@link #setName(String)}.
   */
  protected O() {
    super("SELECT_GRAPH_ELEMENTS");
    this.name = super.ċ();
  }

  /**
   * Sets the name of this module, which also names its option handler.
   */
  protected void setName(final String name) {
    this.name = name;
  }

  @Override
  public String ċ() {
    return name;
  }

  // ---- options ----

  /**
   * Creates the options: the general section, then the sections of nodes, edges and bends, and
   * ties the enabled state of each item to the choices it depends on.
   */
  protected sA createSpecification() {
    // The option set takes its name from ċ(), so a subclass must call setName before the options
    // are made for its name to appear on them.
    final sA options = new sA(ċ());
    // The builder is made on the same options, so the conditions it builds can refer to their
    // items by section and key.
    final LA builder = new LA(options);

    // Items added after Ė belong to the section it names until the next Ė, which is why the hooks
    // Ě and ě are called right after their section starts.
    options.Ė(GENERAL);
    options.ă(ACT_ON_CURRENT_SELECTION_ONLY, false);
    options.ă(SELECT_INVERSE, false);

    options.Ė(NODES);
    options.ă(USE_THESE_CRITERIA, false);
    // Offers the list from Ŀ(), so a subclass that overrides Ŀ changes the choices here and must
    // number them in Ą to match.
    options.ā(CRITERIA, Ŀ(), 0);
    Ě(options);
    addTextItems(options);
    options.ā(COLOR, Color.WHITE, true);
    options.ā(MIN_DEGREE, 0);
    options.ā(MAX_DEGREE, 0);
    // Subclass hooks run in this order: tie the criteria choice, then build the text condition
    // through Ă, then add the shared text rules.
    ā(options, builder);
    addTextDependencies(options, builder, NODES, Ă(options, builder));
    // nodeCriteria, the condition that the switch is on, is combined once with the COLOR choice
    // and once with the three degree choices.
    final LA.N nodeCriteria = builder.ā(options.Ċ(NODES, USE_THESE_CRITERIA), Boolean.TRUE);
    builder.ā(nodeCriteria.Ă(builder.ā(options.Ċ(NODES, CRITERIA), new Object[]{COLOR})),
        options.Ċ(NODES, COLOR));
    // One condition covers all three degree criteria, so the same MIN_DEGREE and MAX_DEGREE items
    // serve DEGREE, IN_DEGREE and OUT_DEGREE.
    final LA.N degree = nodeCriteria.Ă(builder.ā(options.Ċ(NODES, CRITERIA),
        new Object[]{"DEGREE", "IN_DEGREE", "OUT_DEGREE"}));
    builder.ā(degree, options.Ċ(NODES, MIN_DEGREE));
    builder.ā(degree, options.Ċ(NODES, MAX_DEGREE));

    options.Ė(EDGES);
    options.ă(USE_THESE_CRITERIA, false);
    // Edges keep their choice under SELECT, not CRITERIA; the edge predicate and the hooks Ą and ă
    // read the same key.
    options.ā(SELECT, ŀ(), 0);
    ě(options);
    addTextItems(options);
    options.ā(COLOR, Color.BLACK, true);
    Ą(options, builder);
    addTextDependencies(options, builder, EDGES, ă(options, builder));
    builder.ā(builder.ā(options.Ċ(EDGES, USE_THESE_CRITERIA), Boolean.TRUE)
            .Ă(builder.ā(options.Ċ(EDGES, SELECT), new Object[]{COLOR})),
        options.Ċ(EDGES, COLOR));

    // Bends get only the switch and the choice, with no text or color items.
    options.Ė(BENDS);
    options.ă(USE_THESE_CRITERIA, false);
    options.ā(SELECT, Ł(), 0);
    ą(options, builder);

    // The graph step runs only when Č() gives a gA; with no graph the options keep their defaults.
    final Object graph = Č();
    if (graph instanceof gA) {
      ā(options, (gA) graph);
    }
    return options;
  }

  /**
   * Shared by the node and edge sections: the pattern starts empty, the match type is added by ę,
   * and case sensitivity starts on.
   */
  private void addTextItems(final sA options) {
    options.Ă(LABEL, "");
    ę(options);
    options.ă(CASE_SENSITIVE, true);
  }

  /**
   * Builds the rules of one section: label and match type follow the switch and the text
   * condition, and case sensitivity also depends, through a further condition, on the REGEXP_MATCH
   * choice.
   */
  private static void addTextDependencies(final sA options, final LA builder, final String group,
                                          final LA.N textCriteria) {
    final LA.N text = builder.ā(options.Ċ(group, USE_THESE_CRITERIA), Boolean.TRUE).Ă(textCriteria);
    builder.ā(text, options.Ċ(group, LABEL));
    builder.ā(text, options.Ċ(group, MATCH_TYPE));
    builder.ā(text.Ă(builder.ā(options.Ċ(group, MATCH_TYPE), "REGEXP_MATCH").ā()),
        options.Ċ(group, CASE_SENSITIVE));
  }

  /**
   * Adds the items of the node section that subclasses need; the section is the current one.
   */
  protected void Ě(final sA options) {
  }

  /**
   * Ties the items of the node section to the criteria switch: they are enabled only while the
   * criteria are used.
   */
  protected void ā(final sA options, final LA builder) {
    builder.ā(builder.ā(options.Ċ(NODES, USE_THESE_CRITERIA), Boolean.TRUE),
        options.Ċ(NODES, CRITERIA));
  }

  /**
   * Returns the condition under which the text items of the node section apply: the label
   * criterion is chosen.
   */
  protected LA.N Ă(final sA options, final LA builder) {
    return builder.ā(options.Ċ(NODES, CRITERIA), new Object[]{LABEL});
  }

  /**
   * Adds the items of the edge section that subclasses need; the section is the current one.
   */
  protected void ě(final sA options) {
  }

  /**
   * Ties the items of the edge section to the criteria switch.
   */
  protected void Ą(final sA options, final LA builder) {
    builder.ā(builder.ā(options.Ċ(EDGES, USE_THESE_CRITERIA), Boolean.TRUE),
        options.Ċ(EDGES, SELECT));
  }

  /**
   * Returns the condition under which the text items of the edge section apply: the label
   * criterion is chosen.
   */
  protected LA.N ă(final sA options, final LA builder) {
    return builder.ā(options.Ċ(EDGES, SELECT), new Object[]{LABEL});
  }

  /**
   * Ties the items of the bend section to the criteria switch.
   */
  protected void ą(final sA options, final LA builder) {
    builder.ā(builder.ā(options.Ċ(BENDS, USE_THESE_CRITERIA), Boolean.TRUE),
        options.Ċ(BENDS, SELECT));
  }

  /**
   * Adds the item that chooses how texts are matched to the current section and returns it.
   */
  protected aA ę(final sA options) {
    return options.ā(MATCH_TYPE, MATCH_TYPES, CONTAINS);
  }

  /**
   * Returns how the texts of the given section are matched, as a pattern type of
   * {@link #ā(String, boolean, byte)}.
   */
  protected byte ā(final sA options, final String group) {
    // The value read is taken directly as the pattern type, so MATCH_TYPES must keep the order of
    // the pattern types of Filters.create.
    return (byte) options.ą(group, MATCH_TYPE);
  }

  /**
   * Returns the predicate of texts that match the pattern in the given way (0 ends with it, 1 starts
   * with it, 2 equals it, 3 contains it, 4 matches it as a regular expression).
   */
  protected y.E.G ā(final String pattern, final boolean caseSensitive, final byte matchType) {
    // A null pattern becomes an empty one, so Filters.create never gets null from here.
    return Filters.create(pattern == null ? "" : pattern, caseSensitive, matchType);
  }

  /**
   * Brings the options up to date with the graph; the base options depend on no graph.
   */
  protected void ā(final sA options, final gA graph) {
  }

  // ---- criteria ----

  /** Returns the criteria of nodes, in the order they are offered. */
  protected Object[] Ŀ() {
    // A copy is returned, so writing into the result leaves NODE_CRITERIA, and with it the
    // numbering, unchanged.
    return NODE_CRITERIA.clone();
  }

  /** Returns the number of the node criterion, or -1 for an unknown one. */
  protected int Ą(final Object criterion) {
    // An unknown criterion gives -1 and so falls to Ⴍ in the switch; for example COLOR gives 2.
    return indexOf(NODE_CRITERIA, criterion);
  }

  /** Returns the criteria of edges, in the order they are offered. */
  protected Object[] ŀ() {
    return EDGE_CRITERIA.clone();
  }

  /** Returns the number of the edge criterion, or -1 for an unknown one. */
  protected int Ă(final Object criterion) {
    return indexOf(EDGE_CRITERIA, criterion);
  }

  /** Returns the criteria of bends, in the order they are offered. */
  protected Object[] Ł() {
    return BEND_CRITERIA.clone();
  }

  /** Returns the number of the bend criterion, or -1 for an unknown one. */
  protected int ă(final Object criterion) {
    return indexOf(BEND_CRITERIA, criterion);
  }

  /**
   * Calls equals on the array entry, which is never null in these arrays, so a null criterion
   * finds no match and gives -1.
   */
  private static int indexOf(final Object[] criteria, final Object criterion) {
    for (int i = 0; i < criteria.length; i++) {
      if (criteria[i].equals(criterion)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Returns the predicate of the nodes that meet the chosen node criterion.
   *
   * @param unselectedNodes the nodes that are not selected at the start of the run
   */
  protected y.E.G Ă(final gA graph, final sA options, final Set unselectedNodes) {
    // The chosen entry is read and numbered again by Ą, so an override of Ą decides which case
    // runs for a given choice.
    switch (Ą(options.Ć(NODES, CRITERIA))) {
      case 0:
        return new Filters.ConstantFilter(true);
      case 1:
        return new Filters.NodeLabelFilter(graph, textPredicate(options, NODES));
      case 2:
        // The cast needs the COLOR item to hold a Color, as its white default does.
        return new Filters.NodeFillFilter(graph, (Color) options.Ć(NODES, COLOR));
      case 3:
        return new Filters.DegreeFilter(options.ă(NODES, MIN_DEGREE), options.ă(NODES, MAX_DEGREE));
      case 4:
        return new Filters.InDegreeFilter(options.ă(NODES, MIN_DEGREE), options.ă(NODES, MAX_DEGREE));
      case 5:
        return new Filters.OutDegreeFilter(options.ă(NODES, MIN_DEGREE), options.ă(NODES, MAX_DEGREE));
      default:
        return Ⴍ;
    }
  }

  /**
   * Returns the predicate of the edges that meet the chosen edge criterion.
   *
   * @param unselectedEdges the edges that are not selected at the start of the run
   */
  protected y.E.G ā(final gA graph, final sA options, final Set unselectedEdges) {
    switch (Ă(options.Ć(EDGES, SELECT))) {
      case 0:
        return new Filters.ConstantFilter(true);
      case 1:
        return new Filters.EdgeLabelFilter(graph, textPredicate(options, EDGES));
      case 2:
        return new Filters.EdgeColorFilter(graph, options.Ć(EDGES, COLOR));
      case 3:
        return new Filters.SelfLoopFilter();
      case 4:
        // The size is ė() with a floor of 16: 5 gives 16, and 40 gives 40.
        return new Filters.DirectedCachedEdgeFilter(Math.max(16, graph.ė()));
      case 5:
        // The selected nodes are read once, while the predicate is built and before the run
        // changes any selection.
        final Collection selectedNodes = selectedNodes(graph);
        // An edge passes when its source or its target is among those nodes, so one selected end
        // is enough.
        return new Filters.OrFilter(new Filters.SourceInFilter(selectedNodes),
            new Filters.TargetInFilter(selectedNodes));
      default:
        return Ⴍ;
    }
  }

  /**
   * Returns the predicate of the bends that meet the chosen bend criterion.
   *
   * @param unselectedNodes the nodes that are not selected at the start of the run
   * @param unselectedBends the bends that are not selected at the start of the run
   */
  protected y.E.G ā(final gA graph, final sA options, final Set unselectedNodes,
                     final Set unselectedBends) {
    switch (ă(options.Ć(BENDS, SELECT))) {
      case 0:
        return new Filters.ConstantFilter(true);
      case 1:
        // Uses the selection at the start of the run through unselectedNodes: a bend passes when
        // at least one end of its edge was selected, in step with the edge criterion
        // AT_SELECTED_NODES.
        return new y.E.G() {
          public boolean ā(final Object bend) {
            final y.A.J edge = ((QB) bend).getEdge();
            return !unselectedNodes.contains(edge.source()) || !unselectedNodes.contains(edge.target());
          }
        };
      default:
        return Ⴍ;
    }
  }

  /**
   * Pattern, case flag and match type all come from one section, so nodes and edges keep separate
   * text settings.
   */
  private y.E.G textPredicate(final sA options, final String group) {
    return ā(options.Ĉ(group, LABEL), options.Ą(group, CASE_SENSITIVE), ā(options, group));
  }

  private static Collection selectedNodes(final gA graph) {
    final Set result = new HashSet();
    for (y.A.F nodes = graph.Ď(); nodes.ă(); nodes.Ă()) {
      if (graph.ģ(nodes.ĉ())) {
        result.add(nodes.ĉ());
      }
    }
    return result;
  }

  // ---- running ----

  /**
   * Collects the nodes, edges and bends that meet the criteria of the sections whose criteria are
   * used (by kind, under the names of the sections), then the labels ({@link #Ă(sA, Map)}), and
   * makes them the selection ({@link #ā(sA, Map)}).
   */
  protected void doLayout() {
    final gA graph = Č();
    final sA options = ă();
    // Without a graph or options nothing changes, not even the selection.
    if (graph == null || options == null) {
      return;
    }
    final boolean currentOnly = options.Ą(GENERAL, ACT_ON_CURRENT_SELECTION_ONLY);
    final boolean inverse = options.Ą(GENERAL, SELECT_INVERSE);

    // Every element is listed in cursor order, and the unselected ones are also noted before
    // anything is selected, since the predicates and the exclusion must see the selection as it
    // was at the start.
    final List nodes = new ArrayList();
    final Set unselectedNodes = new HashSet();
    for (y.A.F cursor = graph.Ď(); cursor.ă(); cursor.Ă()) {
      nodes.add(cursor.ĉ());
      if (!graph.ģ(cursor.ĉ())) {
        unselectedNodes.add(cursor.ĉ());
      }
    }
    final List edges = new ArrayList();
    final Set unselectedEdges = new HashSet();
    final List bends = new ArrayList();
    final Set unselectedBends = new HashSet();
    for (y.A.X cursor = graph.ą(); cursor.ă(); cursor.Ă()) {
      final y.A.J edge = cursor.ċ();
      edges.add(edge);
      if (!graph.ě(edge)) {
        unselectedEdges.add(edge);
      }
      // Bends are gathered edge by edge inside the edge walk, so they follow the order of their
      // edges.
      for (KA bendCursor = graph.ę(edge).bends(); bendCursor.ă(); bendCursor.Ă()) {
        final QB bend = bendCursor.Č();
        bends.add(bend);
        if (!graph.ā(bend)) {
          unselectedBends.add(bend);
        }
      }
    }

    // Only kinds whose switch is on get an entry; once any entry exists, a kind without one ends
    // with nothing selected, because the selecting step first unselects everything.
    final Map collected = new java.util.HashMap();
    if (options.Ą(NODES, USE_THESE_CRITERIA)) {
      // With ACT_ON_CURRENT_SELECTION_ONLY the unselected elements are excluded, so only elements
      // already selected can end up selected; null excludes nothing.
      collected.put(NODES, collect(nodes, Ă(graph, options, unselectedNodes),
          currentOnly ? unselectedNodes : null, inverse));
    }
    if (options.Ą(EDGES, USE_THESE_CRITERIA)) {
      collected.put(EDGES, collect(edges, ā(graph, options, unselectedEdges),
          currentOnly ? unselectedEdges : null, inverse));
    }
    if (options.Ą(BENDS, USE_THESE_CRITERIA)) {
      collected.put(BENDS, collect(bends, ā(graph, options, unselectedNodes, unselectedBends),
          currentOnly ? unselectedBends : null, inverse));
    }
    // The label step runs first and adds to the same map, so the selecting step sees its results.
    Ă(options, collected);
    ā(options, collected);
  }

  /**
   * Returns the elements the predicate accepts (or, inverted, rejects), leaving out the excluded
   * ones.
   */
  private static Collection collect(final List elements, final y.E.G predicate,
                                    final Set excluded, final boolean inverse) {
    // Keeps the order of the input list.
    final List result = new ArrayList();
    for (Iterator it = elements.iterator(); it.hasNext();) {
      final Object element = it.next();
      if (excluded != null && excluded.contains(element)) {
        continue;
      }
      // Keeps accepted elements when inverse is false and rejected ones when it is true, so with
      // inverse on a node the label filter rejects is kept. Excluded elements are skipped before
      // this test, so inversion never brings them back.
      if (predicate.ā(element) != inverse) {
        result.add(element);
      }
    }
    return result;
  }

  /**
   * Adds the labels that meet criteria to the collected elements, by the names of their sections;
   * the base has no label criteria.
   */
  protected void Ă(final sA options, final Map collected) {
  }

  /**
   * Makes the collected elements the selection: everything is unselected, then the collected
   * nodes, edges and bends are selected. Without any collected kind the selection stays as it is.
   */
  protected void ā(final sA options, final Map collected) {
    // Empty when no switch was on and the label step added nothing; then the old selection stays.
    if (collected.isEmpty()) {
      return;
    }
    final gA graph = Č();
    // Ğ and č bracket the changes, and č sits in finally so it runs even when selecting throws.
    graph.Ğ();
    try {
      graph.ā(false);
      select(graph, (Collection) collected.get(NODES));
      select(graph, (Collection) collected.get(EDGES));
      select(graph, (Collection) collected.get(BENDS));
    } finally {
      graph.č();
    }
  }

  /**
   * Sorts each element by type, so one collection may mix kinds and anything else is skipped; a
   * kind with no entry gives null and is skipped as well.
   */
  private static void select(final gA graph, final Collection elements) {
    if (elements == null) {
      return;
    }
    for (Iterator it = elements.iterator(); it.hasNext();) {
      final Object element = it.next();
      if (element instanceof y.A.V) {
        graph.ā((y.A.V) element, true);
      } else if (element instanceof y.A.J) {
        graph.ā((y.A.J) element, true);
      } else if (element instanceof QB) {
        graph.ā((QB) element, true);
      }
    }
  }

  /**
   * Predicates of labels, for the label criteria of subclasses.
   */
  protected static final class I {
    /**
     * Only a holder; it is never instantiated.
     */
    private I() {
    }

    /**
     * Tells whether a label, the one at the given index of its realizer, meets a criterion.
     */
    public interface B_2 {
      /**
       * index is the position of the label in its realizer, the value K, C_2 and H compare
       * against.
       */
      boolean ā(Y label, int index);
    }

    /** Accepts every label. */
    public static final class I_2 implements B_2 {
      public boolean ā(final Y label, final int index) {
        return true;
      }
    }

    /** Accepts the labels whose text the given text predicate accepts. */
    public static final class F implements B_2 {
      private final y.E.G text;

      public F(final y.E.G text) {
        this.text = text;
      }

      public boolean ā(final Y label, final int index) {
        final String s = label.getText();
        // A null text is matched as an empty string.
        return text.ā(s == null ? "" : s);
      }
    }

    /** Accepts the labels at the given index. */
    public static final class K implements B_2 {
      private final int index;

      public K(final int index) {
        this.index = index;
      }

      /**
       * The parameter index hides the field, so the stored value must be read as this.index; for
       * example K(0) accepts only the first label.
       */
      public boolean ā(final Y label, final int index) {
        return index == this.index;
      }
    }

    /** Accepts the labels at an index greater than the given one. */
    public static final class C_2 implements B_2 {
      private final int index;

      public C_2(final int index) {
        this.index = index;
      }

      public boolean ā(final Y label, final int index) {
        // Strictly greater: C_2(1) accepts indices 2 and up.
        return index > this.index;
      }
    }

    /** Accepts the labels at an index less than the given one. */
    public static final class H implements B_2 {
      private final int index;

      public H(final int index) {
        this.index = index;
      }

      public boolean ā(final Y label, final int index) {
        // Strictly less: H(2) accepts indices 0 and 1.
        return index < this.index;
      }
    }

    /** Accepts the labels whose box has no finite position or size. */
    public static final class G implements B_2 {
      public boolean ā(final Y label, final int index) {
        // A NaN or infinite x, y, width or height lets the label in; a label whose four values are
        // all finite is rejected.
        final y.I.M box = label.getBox();
        return !isFinite(box.x) || !isFinite(box.y)
            || !isFinite(label.getWidth()) || !isFinite(label.getHeight());
      }

      private static boolean isFinite(final double d) {
        return !Double.isNaN(d) && !Double.isInfinite(d);
      }
    }

    /** Accepts the node labels of selected nodes. */
    public static final class J implements B_2 {
      private final gA graph;

      public J(final gA graph) {
        this.graph = graph;
      }

      public boolean ā(final Y label, final int index) {
        // Only aB labels that have a node count, and the node is checked for null before graph.ģ
        // is asked.
        return label instanceof aB && ((aB) label).getNode() != null && graph.ģ(((aB) label).getNode());
      }
    }

    /** Accepts the edge labels of selected edges. */
    public static final class L implements B_2 {
      private final gA graph;

      public L(final gA graph) {
        this.graph = graph;
      }

      public boolean ā(final Y label, final int index) {
        // Likewise for edge labels: only y.J.SA labels that have an edge are checked with graph.ě.
        return label instanceof y.J.SA && ((y.J.SA) label).getEdge() != null
            && graph.ě(((y.J.SA) label).getEdge());
      }
    }

    /** Accepts the labels that are selected now. */
    public static final class A_2 implements B_2 {
      private final gA graph;

      public A_2(final gA graph) {
        this.graph = graph;
      }

      public boolean ā(final Y label, final int index) {
        return graph.ā(label);
      }
    }

    /** Accepts the labels the given predicate rejects. */
    public static final class D_2 implements B_2 {
      private final B_2 predicate;

      public D_2(final B_2 predicate) {
        this.predicate = predicate;
      }

      public boolean ā(final Y label, final int index) {
        // Combined with E it gives conditions such as selected and not matching.
        return !predicate.ā(label, index);
      }
    }

    /** Accepts the labels both given predicates accept. */
    public static final class E implements B_2 {
      private final B_2 first;
      private final B_2 second;

      public E(final B_2 first, final B_2 second) {
        this.first = first;
        this.second = second;
      }

      public boolean ā(final Y label, final int index) {
        // && skips the second predicate once the first rejects, so the cheaper test belongs first.
        return first.ā(label, index) && second.ā(label, index);
      }
    }
  }
}
