/*
 * Extends an element-selection options specification with data-property and invalid-geometry
 * criteria for the NODES and EDGES groups, an invalid-geometry criterion for BENDS, and two extra
 * groups, NODE_LABELS and EDGE_LABELS, for choosing labels. createSpecification builds the base
 * specification, appends both label groups and then localizes everything. The protected hooks each
 * call super first and then add options, criteria lists, criterion numbers or predicates for the
 * added choices. Ă(settings, Map) puts one label collection per active label group into the shared
 * map and fills it through visitors. ā(settings, Map) later reads that map and selects the
 * collected labels, falling back to super when none were collected.
 */
package com.syvoto.A.B.N;

import A.A.A.A.O;

import com.syvoto.A.B.A.L;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.w3c.dom.Document;

import y.A.V;
import y.A.X;
import y.A.b;
import y.D.AA;
import y.D.GA;
import y.D.LA;
import y.D.NA;
import y.D._A;
import y.D.aA;
import y.D.eA;
import y.D.p;
import y.D.sA;
import y.D.w;
import y.J.KA;
import y.J.R;
import y.J.SA;
import y.J.Y;
import y.J.aB;
import y.J.gA;
import y.J.y_2;

/**
 * Element selection options that add data property, invalid geometry and
 * label criteria.
 */
public class F extends O implements com.syvoto.A.B.B.G.A_2 {

  /**
   * Used both as the specification name and as the first segment of LabelRenderer's resource keys.
   */
  private final static String SELECT_ELEMENTS = "SELECT_ELEMENTS";
  
  private final static String DATA_PROPERTY = "DATA_PROPERTY";
  private final static String INVALID_GEOMETRY = "INVALID_GEOMETRY";
  private final static String NODE_LABELS = "NODE_LABELS";
  private final static String EDGE_LABELS = "EDGE_LABELS";
  private final static String NODE_LABELS_ID = "NODE_LABELS";
  private final static String EDGE_LABELS_ID = "EDGE_LABELS";
  private final static String CASE_SENSITIVE = "CASE_SENSITIVE";
  private final static String SELECT = "SELECT";
  private final static String USE_THESE_CRITERIA = "USE_THESE_CRITERIA";

  /**
   * Values of the label groups' SELECT list. Their order in that list fixes the SELECT_MODE
   * numbers below.
   */
  private final static String ALL = "ALL";
  private final static String TEXT = "TEXT";
  private final static String INDEX = "INDEX";
  private final static String SELECTED_NODES = "SELECTED_NODES";
  private final static String SELECTED_EDGES = "SELECTED_EDGES";
  private final static String TEXT_ID = "TEXT";
  private final static String INDEX_ID = "INDEX";
  private final static String INDEX_MATCH_TYPE = "INDEX_MATCH_TYPE";

  /**
   * Listed in this order wherever a match type is offered, so EQUALS is index 0, GREATER_THAN 1
   * and LESS_THAN 2 when the choice is read back as an int.
   */
  private final static String EQUALS = "EQUALS";
  private final static String GREATER_THAN = "GREATER_THAN";
  private final static String LESS_THAN = "LESS_THAN";
  private final static String NUMBER_MATCH_TYPE = "NUMBER_MATCH_TYPE";

  private final static String NUMBER = "NUMBER";
  private final static String BINARY = "BINARY";

  /**
   * Index of the chosen entry in the label SELECT list {ALL, TEXT, INDEX,
   * SELECTED_NODES/SELECTED_EDGES, INVALID_GEOMETRY}, as read by addLabelVisitor.
   */
  private final static byte SELECT_MODE_0 = 0;
  private final static byte SELECT_MODE_1 = 1;
  private final static byte SELECT_MODE_2 = 2;
  private final static byte SELECT_MODE_3 = 3;
  private final static byte SELECT_MODE_4 = 4;

  /**
   * Index into {EQUALS, GREATER_THAN, LESS_THAN} for the label INDEX_MATCH_TYPE option.
   */
  private final static byte INDEX_MODE_0 = 0;
  private final static byte INDEX_MODE_1 = 1;
  private final static byte INDEX_MODE_2 = 2;

  /**
   * When false, ā(settings, Map) returns at once and changes no selection.
   */
  private final boolean enabled;
  /**
   * Names appended by addName. ā(sA, Locale) pairs them, last first, with the superclasses of the
   * runtime class.
   */
  private final List<String> names;

  /**
   * Bit flags for ā(graph, flags). They are OR-ed together, and the complement of one flag means
   * everything except that kind of element.
   */
  private static final int UNSELECT_NODES = 1;
  private static final int UNSELECT_EDGES = 2;
  private static final int UNSELECT_4 = 4;
  private static final int UNSELECT_BENDS = 8;
  private static final int UNSELECT_NODE_LABELS = 16;
  private static final int UNSELECT_EDGE_LABELS = 32;
  private static final int UNSELECT_PORTS = 64;


  /**
   * Selection handling enabled by default.
   */
  public F() {
    this(true);
  }

  public F(boolean isEnabled) {
    // The list must exist before addName runs, because addName appends to it.
    this.enabled = isEnabled;
    this.names = new LinkedList<String>();
    addName();
    setName(SELECT_ELEMENTS);
  }

  /**
   * Builds an array of alternating class names and resource names. It starts with the runtime
   * class and ċ(), then adds one superclass per registered name. With one registered name the
   * array has four entries: the runtime class, ċ(), its superclass and that name.
   */
  public void ā(final sA settings, final Locale locale) {
    final List<String> names = this.names;
    Class<?> currentClass = getClass();
    final List<String> stringList = new ArrayList<String>();
    stringList.add(currentClass.getName());
    stringList.add(ċ());
    // pair the registered names, last one first, with the superclasses
    for (final ListIterator<String> iterator = names.listIterator(names.size()); iterator.hasPrevious(); ) {
      // Climbing stops at the top of the hierarchy; any names still left are dropped.
      currentClass = currentClass.getSuperclass();
      if (null == currentClass) {
        break;
      }
      stringList.add(currentClass.getName());
      stringList.add(iterator.previous());
    }
    // The flat pair array and the locale go together to the shared localization call.
    com.syvoto.A.B.B.G.ā(settings, (String[]) stringList.toArray(new String[stringList.size()]), locale);
  }

  /**
   * The label groups are added after everything super creates, so they come last in the
   * specification.
   */
  public sA createSpecification() {
    final sA settings = super.createSpecification();
     
   final LA builder = new LA(settings);
         
   // NODE_LABELS gets SELECTED_NODES as the fourth SELECT choice, and EDGE_LABELS gets
   // SELECTED_EDGES.
   addLabelCriteria(settings, builder, NODE_LABELS, SELECTED_NODES);
   addLabelCriteria(settings, builder, EDGE_LABELS, SELECTED_EDGES);
       
   // initialize localized labels  
   ā(settings, Locale.getDefault());
   return settings;
 }

  protected void Ě(final sA options) {
    super.Ě(options);

    // Adds the DATA_PROPERTY list to the NODES group once super has created that group's options.
    addDataProperty(options, "NODES", V.class);
  }

  protected void ā(final sA options, final LA builder) {
    super.ā(options, builder);

    // The node group's choice list is named "CRITERIA", unlike the edge group, which uses SELECT.
    addDataCriteria(options, builder, "NODES", "CRITERIA");

    // While NODES' USE_THESE_CRITERIA is TRUE, the criteria of every other group are reset, except
    // those of NODES and BENDS.
    addCriteriaHandler(builder, criteriaAttribute(options, "NODES"), "NODES", "BENDS");
  }

  /**
   * The condition under which the node text options apply: "LABEL" is chosen, or a data property
   * of String or Document type is chosen.
   */
  protected LA.N Ă(final sA options, final LA builder) {
    return labelCriteria(options, builder, "NODES", "CRITERIA");
  }

  protected void ě(final sA options) {
    super.ě(options);

    addDataProperty(options, "EDGES", y.A.J.class);
  }

  /**
   * Only the EDGES group keeps its criteria when the edge criteria are switched on; all other
   * groups are reset.
   */
  protected void Ą(final sA options, final LA builder) {
    super.Ą(options, builder);

    addDataCriteria(options, builder, "EDGES", SELECT);
    addCriteriaHandler(builder, criteriaAttribute(options, "EDGES"), "EDGES");
  }

  protected LA.N ă(final sA options, final LA builder) {
    return labelCriteria(options, builder, "EDGES", SELECT);
  }

  /**
   * Switching on the bend criteria resets every group except NODES and BENDS.
   */
  protected void ą(final sA options, final LA builder) {
    super.ą(options, builder);

    addCriteriaHandler(builder, criteriaAttribute(options, "BENDS"), "NODES", "BENDS");
  }

  /**
   * Node criterion list with DATA_PROPERTY placed second and INVALID_GEOMETRY last; see
   * withDataPropertyOption.
   */
  protected Object[] Ŀ() {
    return withDataPropertyOption(super.Ŀ());
  }

  /**
   * Gives the two added node criteria fixed numbers and leaves every other criterion to super.
   */
  protected int Ą(final Object criterion) {
    if (DATA_PROPERTY.equals(criterion)) {
      return 18;
    } else if (INVALID_GEOMETRY.equals(criterion)) {
      return 19;
    } else {
      return super.Ą(criterion);
    }
  }

  /**
   * Edge criterion list, extended in the same way as the node list.
   */
  protected Object[] ŀ() {
    return withDataPropertyOption(super.ŀ());
  }

  /**
   * Edge counterpart of the node mapping, with its own fixed numbers.
   */
  protected int Ă(final Object criterion) {
    if (DATA_PROPERTY.equals(criterion)) {
      return 13;
    } else if (INVALID_GEOMETRY.equals(criterion)) {
      return 14;
    } else {
      return super.Ă(criterion);
    }
  }

  /**
   * Appends INVALID_GEOMETRY after super's entries. For example, three entries from super become
   * four, with INVALID_GEOMETRY at index 3.
   */
  protected Object[] Ł() {
    final Object[] criteria = super.Ł();
    final Object[] result = new Object[criteria.length + 1];
    result[criteria.length] = INVALID_GEOMETRY;
    System.arraycopy(criteria, 0, result, 0, criteria.length);
    return result;
  }

  protected int ă(final Object criterion) {
    if (INVALID_GEOMETRY.equals(criterion) ) {
      return 5;
    } else {
      return super.ă(criterion);
    }
  }

  /**
   * Rebuilds the DATA_PROPERTY choices from the given graph each time this hook runs, so the lists
   * reflect that graph's properties.
   */
  protected void ā(final sA options, final gA graph) {
    super.ā(options, graph);
    setDataPropertyOptions(graph, options, "NODES", DATA_PROPERTY, V.class);
    setDataPropertyOptions(graph, options, "EDGES", DATA_PROPERTY, y.A.J.class);
  }
  
  /**
   * Adds {@code ċ()} to {@link #names}, which is used for localization.
   *
   * @see #names
   */
  protected void addName() {
    names.add(ċ());
  }
  
  /**
   * Creates one label group. USE_THESE_CRITERIA gates everything else in it, the SELECT list picks
   * a mode, and the TEXT and INDEX options are tied to their matching mode.
   */
  private void addLabelCriteria(
      final sA settings,
      final LA builder,
      final String groupName,
      final String type)
  {
    settings.Ė(groupName);
      
    final AA criteria = settings.ă(USE_THESE_CRITERIA, false);
    final LA.N p = builder.ā(criteria, Boolean.TRUE);
    // Switching this group's criteria on resets the criteria of every other group.
    builder.ā(new CriteriaHandler(groupName), p);
    
    // The position of each value here is the byte that addLabelVisitor switches on. The fourth
    // entry comes from the type parameter, and SELECT_MODE_0 (ALL) is the default.
    final aA selectionMode = settings.ā(
        SELECT,
        new String[] { ALL, TEXT, INDEX, type, INVALID_GEOMETRY },
        SELECT_MODE_0);
        
    builder.ā(p, selectionMode);
    
    // The text options depend on both the group's criteria switch and the TEXT mode.
    final LA.N textPredicate = p.Ă(builder.ā(selectionMode,
        new Object[] {
          TEXT
    } ));
    
    builder.ā(textPredicate, settings.Ă(TEXT, "1"));
    final aA ce = ę(settings);
    builder.ā(textPredicate, ce);
    // CASE_SENSITIVE is further tied to a condition built from the match-type option ce and
    // "REGEXP_MATCH".
    builder.ā(
        textPredicate.Ă(builder.ā(ce, "REGEXP_MATCH").ā()),
        settings.ă(CASE_SENSITIVE, true)
    );
    
    final LA.N indexPredicate = p.Ă(builder.ā(selectionMode,
        new Object[] {
          INDEX
    } ));
    
    // Index options apply only in INDEX mode. The index defaults to 0, and the attribute eA.ơ is
    // set to -1.
    final AA index = settings.ā(INDEX, 0);
    index.ā(eA.ơ, new Integer(-1));
    builder.ā(indexPredicate, index);
    
    builder.ā(indexPredicate, settings.ā(INDEX_MATCH_TYPE, new String[] {
        EQUALS, GREATER_THAN, LESS_THAN
    }, INDEX_MODE_0));
  }
  
  /**
   * Each label group with USE_THESE_CRITERIA on gets a fresh collection in the map under its group
   * name. The same instance is then filled by the visitor, so later readers of the map see the
   * collected labels.
   */
  protected void Ă(final sA settings, final Map labelCandidates) {
    super.Ă(settings, labelCandidates);
    // The two GENERAL flags are read once and applied to both label groups.
    final boolean isCurrentOnly = settings.Ą("GENERAL",
        "ACT_ON_CURRENT_SELECTION_ONLY");
    final boolean isInverse = settings.Ą("GENERAL", "SELECT_INVERSE");
    // add to map if criteria are used
    if (settings.Ą(NODE_LABELS, USE_THESE_CRITERIA)) {
      final b collectedNodeLabels = new b();
      labelCandidates.put(NODE_LABELS, collectedNodeLabels);
      final gA graph = Č();
      addLabelVisitor(settings, NODE_LABELS,
          new LabelSelector(new NodeLabelVisitor(graph, collectedNodeLabels),
              graph, isInverse, isCurrentOnly));
    }
    // add to map if criteria are used
    if (settings.Ą(EDGE_LABELS, USE_THESE_CRITERIA)) {
      final b collectedEdgeLabels = new b();
      labelCandidates.put(EDGE_LABELS, collectedEdgeLabels);
      final gA graph = Č();
      addLabelVisitor(settings, EDGE_LABELS,
          new LabelSelector(new EdgeLabelVisitor(graph, collectedEdgeLabels),
              graph, isInverse, isCurrentOnly));
    }
  }
    
    /**
     * Turns the group's SELECT mode into a label predicate and runs it over the target's labels. A
     * mode or index match type outside the listed cases runs nothing, which leaves the collection
     * empty.
     */
    private void addLabelVisitor(final sA settings,
                                 final String groupName,
                                 final LabelTarget target)
    {
      switch (settings.ą(groupName, SELECT)) {
        case SELECT_MODE_0: // all labels
          target.accept(new I.I_2());
          break;
  
        case SELECT_MODE_1: // labels that satisfy the specified text/reg.exp.
          target.accept(new I.F(
              ā(
                  settings.Ĉ(groupName,TEXT),
                  settings.Ą(groupName, CASE_SENSITIVE),
                  ā(settings, groupName)
              )));
          break;
          
        case SELECT_MODE_2: // labels with the specified index
          // The INDEX value is used as the bound for whichever comparison INDEX_MATCH_TYPE picks.
          final int index = settings.ă(groupName, INDEX);
          switch (settings.ą(groupName, INDEX_MATCH_TYPE)) {
            case INDEX_MODE_0: // equal
              target.accept(new I.K(index));
              break;
              
            case INDEX_MODE_1: // greater than
              target.accept(new I.C_2(index));
              break;
              
            case INDEX_MODE_2: // less than
              target.accept(new I.H(index));
              break;
          }
          break;
          
        case SELECT_MODE_3: // labels of selected nodes or edges
          // The target supplies this predicate itself: node targets build I.J and edge targets
          // build I.L, while LabelSelector passes the call through.
          target.accept(target.createVisitor());
          break;
          
        case SELECT_MODE_4: // labels with invalid geometry
          target.accept(new I.G());
      }
    }
  
  /**
   * Uses the D_2.L predicate when BENDS is set to INVALID_GEOMETRY. The sets of unselected
   * elements are passed on only in the super branch.
   */
  protected y.E.G ā(
      final gA graph,
      final sA options,
      final Set unselectedNodes,
      final Set unselectedBends)
  {
    if (INVALID_GEOMETRY.equals(options.Ć("BENDS", SELECT))) {
      return new com.syvoto.A.B.N.D_2.L();
    } else {
      return super.ā(graph, options, unselectedNodes, unselectedBends);
    }
  }

  /**
   * Edge predicate. The choice is read from the EDGES group's SELECT option and compared with the
   * criterion names.
   */
  protected y.E.G ā(
      final gA graph,
      final sA options,
      final Set unselectedEdges)
  {
    // if the data property is used, return appropriate predicates
    final Object select = options.Ć("EDGES", SELECT);
    if (DATA_PROPERTY.equals(select)) {
      return dataPropertyPredicate(options, "EDGES");
    } else if (INVALID_GEOMETRY.equals(select)) {
      return new com.syvoto.A.B.N.D_2.G(graph);
    } else {
      // otherwise simply delegate to super
      return super.ā(graph, options, unselectedEdges);
    }
  }
    
  /**
   * Node predicate. Unlike the edge group, the choice comes from the NODES group's "CRITERIA"
   * option.
   */
  protected y.E.G Ă(
      final gA graph,
      final sA options,
      final Set unselectedNodes)
  {
    // if the data property is used, return appropriate predicates
    final Object select = options.Ć("NODES", "CRITERIA");
    if (DATA_PROPERTY.equals(select)) {
      return dataPropertyPredicate(options, "NODES");
    } else if (INVALID_GEOMETRY.equals(select)) {
      return new com.syvoto.A.B.N.D_2.I(graph);
    } else {
      // otherwise simply delegate to super
      return super.Ă(graph, options, unselectedNodes);
    }
  }

  /**
   * Returns a predicate for the data property criteria of the specified group.
   * If no data property is selected or its type is not supported,
   * the default predicate {@code Ⴍ} is returned.
   *
   * @param settings the Settings object
   * @param groupName either NODES or EDGES
   * @return the predicate
   */
  private y.E.G dataPropertyPredicate(
      final sA settings,
      final String groupName)
  {
    final Object value = settings.Ć(groupName, DATA_PROPERTY);
    // The value is used only if D_2.ā accepts it; otherwise the default predicate is returned.
    if (com.syvoto.A.B.N.D_2.ā(value)) {
      final L property = (L) value;
      final Class<?> type = property.Ą();
      y.E.G condition;
      // The type checks run in order (String, Document, Number, Boolean) and the first one that
      // holds wins. isAssignable(String.class, type) holds when type is String or one of its
      // subtypes.
      if (ClassFilter.isAssignable(String.class, type)) {
        final boolean matchCase = settings.Ą(groupName, CASE_SENSITIVE);
        final y.E.G matchText = ā(
            settings.Ĉ(groupName, "LABEL"),
            matchCase,
            ā(settings, groupName));
        // String and Document properties both match against the group's "LABEL" text and its case
        // and match-type settings; only the wrapping predicate differs.
        condition = new com.syvoto.A.B.N.D_2.C_2(property, matchText);
      } else if (ClassFilter.isAssignable(Document.class, type)) {
        final boolean matchCase = settings.Ą(groupName, CASE_SENSITIVE);
        final y.E.G matchText = ā(
            settings.Ĉ(groupName, "LABEL"),
            matchCase,
            ā(settings, groupName));
        condition = new com.syvoto.A.B.N.D_2.H(property, matchText);
      } else if (ClassFilter.isAssignable(Number.class, type)) {
        final double value2 = settings.ċ(groupName, NUMBER);
        // Indices 0, 1 and 2 follow the {EQUALS, GREATER_THAN, LESS_THAN} order set up in
        // addDataProperty. For example, an Integer property with match type 1 yields D_3 compared
        // against NUMBER.
        switch (settings.ą(groupName, NUMBER_MATCH_TYPE)) {
          case 0:
            condition = new com.syvoto.A.B.N.D_2.A_2(property, value2);
            break;
          case 1:
            condition = new com.syvoto.A.B.N.D_2.D_3(property, value2);
            break;
          case 2:
            condition = new com.syvoto.A.B.N.D_2.N(property, value2);
            break;
          default:
            condition = Ⴍ;
        }
      } else if (ClassFilter.isAssignable(Boolean.class, type)) {
        final boolean value2 = settings.Ą(groupName, BINARY);
        condition = new com.syvoto.A.B.N.D_2.E(property, value2);
      } else {
        condition = Ⴍ;
      }
      return condition;
    }
    return Ⴍ;
  }

  protected void ā(final sA settings, final Map refCollectedElements) {
    
    // Disabled instances leave the selection exactly as it is.
    if (!enabled) {
      // selection handling is disabled
      return;
    }
      
    // Collected edge labels take precedence: node labels are looked at only when no edge labels
    // were collected, and super runs only when both collections are empty.
    final Collection refEdgeLabels = edgeLabelCollection(refCollectedElements);
    if (refEdgeLabels.isEmpty()) {
      final Collection refNodeLabels = nodeLabelCollection(refCollectedElements);
      if (refNodeLabels.isEmpty()) {
        // no labels collected, use the default selection handling
        super.ā(settings, refCollectedElements);
      } else {
        // unselect everything but node labels
        final gA graph = Č();
        // ~16 is -17, which has every bit set except UNSELECT_NODE_LABELS. Everything else flagged
        // is unselected, and node-label selection is left as it is before the collected labels are
        // added.
        ā(graph, ~UNSELECT_NODE_LABELS);
        // select the collected node labels
        for (final Iterator it = refNodeLabels.iterator(); it.hasNext(); ) {
          graph.ā((Y) it.next(), true);
        }
      }
    } else {
      // unselect everything but edge labels
      final gA graph = Č();
      ā(graph, ~UNSELECT_EDGE_LABELS);
      // select the collected edge labels
      for (final Iterator it = refEdgeLabels.iterator(); it.hasNext(); ) {
        graph.ā((Y) it.next(), true);
      }
    }
  }
  
  /**
   * Unselect all nodes, edges, bends, or labels as specified.
   *
   * @param graph the graph whose elements should be unselected
   * @param flags specifies which elements should be unselected
   *
   * @see #UNSELECT_NODES
   * @see #UNSELECT_EDGES
   * @see #UNSELECT_4
   * @see #UNSELECT_BENDS
   * @see #UNSELECT_NODE_LABELS
   * @see #UNSELECT_EDGE_LABELS
   */
  protected void ā(
      final gA graph,
      final int flags)
  {
    graph.Ğ();
    try {
      unselectElements(graph, flags);
    } finally {
      graph.č();
    }
    // -1 has every bit set. Any other mask, including the complements used above, triggers the
    // update.
    if (-1 != flags) {
      final com.syvoto.A.B.I.GraphSelection selectionState = selectionState(graph);
      if (null != selectionState) {
        selectionState.updateSelection(false);
      }
    }
  }

  /**
   * Each flag is tested on its own bit. The node pass runs only when node labels or ports are
   * flagged, and nodes themselves are unselected inside it only if UNSELECT_NODES is also set.
   */
  private static void unselectElements(
      final gA graph,
      final int flags)
  {
    final boolean isUnselectNodes = (flags & UNSELECT_NODES) == UNSELECT_NODES;
    final boolean isUnselectEdges = (flags & UNSELECT_EDGES) == UNSELECT_EDGES;
    final boolean isUnselectBends = (flags & UNSELECT_BENDS) == UNSELECT_BENDS;
    final boolean isUnselectNodeLabels = (flags & UNSELECT_NODE_LABELS) == UNSELECT_NODE_LABELS;
    final boolean isUnselectEdgeLabels = (flags & UNSELECT_EDGE_LABELS) == UNSELECT_EDGE_LABELS;
    final boolean isUnselectPorts = (flags & UNSELECT_PORTS) == UNSELECT_PORTS;
    if (isUnselectNodeLabels || isUnselectPorts) {
      final y.A.F nodes = graph.Ď();
      while (nodes.ă()) {
        final V node = nodes.ĉ();
        if (isUnselectNodes) {
          graph.ā(node, false);
        }
        final y.J.LA realizer = graph.Ģ(node);
        if (isUnselectNodeLabels && realizer.labelCount() > 0) {
          for (int i = 0, n = realizer.labelCount(); i < n; i++) {
            graph.ā(realizer.getLabel(i), false);
          }
        }
        if (isUnselectPorts && realizer.portCount() > 0) {
          for (int i = 0, n = realizer.portCount(); i < n; i++) {
            graph.ā(realizer.getPort(i), false);
          }
        }
        // Delegating wrappers are unwrapped first, so a table realizer hidden behind one is still
        // found.
        final y.J.LA _realizer = unwrapRealizer(realizer);
        if (_realizer instanceof y.J.B.I) {
          final y.J.B.I _realizer2 = (y.J.B.I) _realizer;
          final y.J.B.I.C_2 decorator = _realizer2.getTable();
          // The same table object is cleared through both overloads: one walks the entries counted
          // by Đ, the other those counted by Ă.
          clearSelection(graph, (y.J.B.I.Q) decorator);
          clearSelection(graph, (y.J.B.I.F) decorator);
        }
        nodes.Ă();
      }
    }
    // Edges are visited once whether the edges, their labels or their bends are flagged. The
    // realizer is fetched separately in each branch that needs it.
    if (isUnselectEdges || isUnselectEdgeLabels || isUnselectBends) {
      final X edges = graph.ą();
      while (edges.ă()) {
        final y.A.J edge = edges.ċ();
        if (isUnselectEdges) {
          graph.Ă(edge, false);
        }
        if (isUnselectEdgeLabels) {
          final y_2 realizer = graph.ę(edge);
          if (realizer.labelCount() > 0) {
            for (int i = 0, n = realizer.labelCount(); i < n; i++) {
              graph.ā(realizer.getLabel(i), false);
            }
          }
        }
        if (isUnselectBends) {
          final y_2 realizer = graph.ę(edge);
          if (realizer.bendCount() > 0) {
            KA bends = realizer.bends();
            while (bends.ă()) {
              graph.ā(bends.Č(), false);
              bends.Ă();
            }
          }
        }
        edges.Ă();
      }
    }
  }
  
  /**
   * Recurses into each child first, then deselects the child if it is selected and passes it to
   * graph.ď.
   */
  private static void clearSelection(
      final gA graph,
      final y.J.B.I.Q decorator)
  {
    final int N = decorator.Đ();
    for (int i = 0; i < N; i++) {
      final y.J.B.I.K labels = decorator.ą(i);
      clearSelection(graph, labels);
      if (labels.isSelected()) {
        labels.setSelected(false);
        graph.ď(labels);
      }
    }// for i
  }
  
  /**
   * Same depth-first clearing as the Q overload, over the entries counted by Ă.
   */
  private static void clearSelection(
      final gA graph,
      final y.J.B.I.F decorator)
  {
    for (int i = 0, n = decorator.Ă(); i < n; i++ ) {
      final y.J.B.I.L ports = decorator.ā(i);
      clearSelection(graph, ports);
      if (ports.isSelected()) {
        ports.setSelected(false);
        graph.ď(ports);
      }
    }
  }

  /**
   * Follows getRealizerDelegate until the result is not an R, and returns that innermost realizer.
   */
  static y.J.LA unwrapRealizer(y.J.LA realizer) {
    while (realizer instanceof R) {
      realizer = ((R) realizer).getRealizerDelegate();
    }
    return realizer;
  }

  /**
   * Returns null when D_2.ā finds no view for the graph, so callers must check for null.
   */
  private static com.syvoto.A.B.I.GraphSelection selectionState(final gA graph) {
    final com.syvoto.A.B.J.GraphViewBase sel = com.syvoto.A.B.N.D_2.ā(graph);
    return (null != sel) ? sel.getViewModeGroup() : null;
  }
  
  /**
   * A missing or non-Collection entry yields a new empty b, so callers can test isEmpty without
   * checking for null.
   */
  private static Collection nodeLabelCollection(final Map refCollectedElements) {
    final Object collectedNodeLabels = refCollectedElements.get(NODE_LABELS);
    return (collectedNodeLabels instanceof Collection) ?
        (Collection) collectedNodeLabels :
        new b();
  }

  private static Collection edgeLabelCollection(final Map refCollectedElements) {
    final Object collectedEdgeLabels = refCollectedElements.get(EDGE_LABELS);
    return (collectedEdgeLabels instanceof Collection) ?
        (Collection) collectedEdgeLabels :
        new b();
  }

  /**
   * Returns a copy of <code>criteria</code> enlarged by data
   * property options this dialog should provide by default.
   *
   * @param criteria an array of selection criteria
   * @return a copy of <code>criteria</code> enlarged by data
   * property options this dialog should provide by default
   */
  private static Object[] withDataPropertyOption(Object[] criteria) {
    final int N = criteria.length;
    final Object[] result = new Object[N + 2];
    // preserve first entry
    result[0] = criteria[0];
    result[1] = DATA_PROPERTY;
    result[result.length - 1] = INVALID_GEOMETRY;
    // Copies the N - 1 entries after the first into positions 2 and up, leaving the last slot for
    // INVALID_GEOMETRY.
    System.arraycopy(criteria, 1, result, 2, N - 1); // omit first entry
    return result;
  }

  private static void addDataProperty(
      final sA options,
      final String groupName,
      final Class<?> dataType)
  {
    // The list starts with the two values D_2 derives from dataType, with index 0 selected;
    // setDataPropertyOptions later replaces them with values from the graph.
    final aA property = new DataPropertyOption(
        DATA_PROPERTY, com.syvoto.A.B.N.D_2.Ă(
            dataType), com.syvoto.A.B.N.D_2.ā(dataType));
    options.Ē(property);
    final LabelRenderer renderer = new LabelRenderer(options, groupName);
    // One renderer instance is registered under both keys, so its cache of localized names is
    // shared.
    property.ā(aA.Ʀ, renderer);
    property.ā(w.ĝ, renderer);
    final NA optionHandler = new NA();
    // The NUMBER and NUMBER_MATCH_TYPE options are created in the group and also handed to the NA.
    optionHandler.č(options.ā(NUMBER, 0.0d));
    optionHandler.č(options.ā(NUMBER_MATCH_TYPE,
            new String[]{EQUALS, GREATER_THAN, LESS_THAN}, 0));
    options.ă(BINARY, false);
    // move the data property to the third position of its group
    final GA group = options.Ė(groupName);
    group.remove(property);
    group.add(2, property);
  }

  /**
   * DATA_PROPERTY applies when the group's criteria are on and its choice list is DATA_PROPERTY.
   * NUMBER applies additionally for Number properties, and BINARY for Boolean ones.
   */
  private static void addDataCriteria(
      final sA options,
      final LA builder,
      final String groupName,
      final String selectName)
  {
    final LA.N criteria = builder.ā(options.Ċ(groupName, USE_THESE_CRITERIA), Boolean.TRUE);
    final AA property = options.Ċ(groupName, DATA_PROPERTY);
    final AA select = options.Ċ(groupName, selectName);
    final LA.N isDataProperty = builder.ā(select, new Object[] {DATA_PROPERTY});
    builder.ā(
        criteria.Ă(isDataProperty),
        property);
    final LA.N hasDoubleProperty =
        builder.ā(property, new ClassFilter(Number.class));
    builder.ā(criteria.Ă(isDataProperty.Ă(hasDoubleProperty)), selectedOption(options, groupName, NUMBER));
    final LA.N hasBooleanProperty =
        builder.ā(property, new ClassFilter(Boolean.class));
    builder.ā(
        criteria.Ă(isDataProperty.Ă(hasBooleanProperty)),
        options.Ċ(groupName, BINARY));
  }

  /**
   * The result combines the "LABEL" choice with the case where a data property of String or
   * Document type is chosen.
   */
  private static LA.N labelCriteria(
      final sA options,
      final LA builder,
      final String groupName,
      final String selectName)
  {
    final AA select = options.Ċ(groupName, selectName);
    final AA property = options.Ċ(groupName, DATA_PROPERTY);
    final LA.N isLabel = builder.ā(select, new Object[] {"LABEL"});
    final LA.N isDataProperty = builder.ā(select, new Object[] {DATA_PROPERTY});
    final LA.N hasStringProperty =
        isDataProperty.Ă(builder.ā(property, new ClassFilter(String.class, Document.class)));
    return isLabel.ă(hasStringProperty);
  }

  /**
   * Gets the current choices for forType from the graph and swaps them into the option. The
   * previous choice is kept if an equal value is still present.
   */
  private static void setDataPropertyOptions(
      final gA graph,
      final sA options,
      final String groupName,
      final String name,
      final Class<?> forType)
  {
    final ArrayList values = new ArrayList();
    com.syvoto.A.B.N.D_2.ā(graph, values, forType);

    final aA property = (aA) options.Ċ(groupName,
        name);
    Object selected = null;
    // Any exception while reading the current value is treated as no previous choice.
    try {
      selected = property.Ĥ();
    } catch (final Exception e) {
      selected = null;
    }
    final L[] newOptions = new L[values.size()];
    values.toArray(newOptions);
    property.ć((Object) null);
    property.Ă(newOptions, findMatching(selected, newOptions));
    property.Ă(newOptions);
  }

  /**
   * Returns the element of the new array equal to the old choice, so the option then refers to the
   * new instance. Returns null if the old choice is not an L or has no equal in the array.
   */
  private static L findMatching(
      final Object selected,
      final L[] newOptions)
  {
    if (!(selected instanceof L)) {
      return null;
    }
    for (L value : newOptions) {
      if (selected.equals(value)) {
        return value;
      }
    }
    return null;
  }

  /**
   * Returns the first element of the collection stored on the option under AA.Ś. Returns null if
   * the option is missing, or the value is null, not a Collection or empty.
   */
  private static NA selectedOption(final sA options, final String groupName, final String s) {
    final NA option;
    final AA property = options.Ċ(groupName, s);
    Object value = null != property ? property.ā(AA.Ś) : null;
    if ((null != value) && ((value instanceof Collection) && !((Collection) value).isEmpty())) {
      final Collection selected = (Collection) value;
      option = (NA) selected.iterator().next();
    } else {
      option = null;
    }
    return option;
  }

  private static AA criteriaAttribute(final sA options, final String groupName) {
    return options.Ċ(groupName, USE_THESE_CRITERIA);
  }

  /**
   * Registers a CriteriaHandler that fires when the given criteria option becomes TRUE. The named
   * groups are exempt from the reset.
   */
  private static void addCriteriaHandler(
      final LA builder,
      final AA criteria,
      final String... unaffected)
  {
    final CriteriaHandler handler
        = new CriteriaHandler(unaffected);
    builder.ā(handler, builder.ā(criteria, Boolean.TRUE));
  }

  /**
   * A choice list over L values that starts with two entries and index 0 selected.
   */
  private static final class DataPropertyOption extends aA {
    DataPropertyOption(
        final String name,
        final L first,
        final L second)
    {
      super(name, new L[]{first,second},0);
    }

    /**
     * Gives the selected value's D_2 string, or null when nothing is selected.
     */
    public String ğ() {
      final Object value = Ĥ();
      return (value == null) ? null : com.syvoto.A.B.N.D_2.ā((L) value);
    }

    /**
     * Selects the option whose name equals the given value.
     * Otherwise, select first.
     */
    public void Ć(final String value) {
      final Object[] options = Ğ();
      if (options == null || options.length < 1) {
        ć(true);
        return;
      }
      for (int i = 0; i < options.length; i++) {
        String optionValue = com.syvoto.A.B.N.D_2.ā(
                (L) options[i]);
        if (optionValue.equals(value)) {
          Ă(i);
          return;
        }
      }
      // not found
      Ă(0);
    }
  }

  /**
   * Draws L values as text through the default Swing list and table renderers. Data-property names
   * are looked up by a key made of prefix plus the name; for the NODES group and a name n that is
   * "SELECT_ELEMENTS.NODES.DATA_PROPERTY.VALUE." followed by n.
   */
  private static final class LabelRenderer
      implements ListCellRenderer, TableCellRenderer
  {
    final DefaultListCellRenderer listRenderer;
    final DefaultTableCellRenderer tableRenderer;
    /**
     * Holds each localized name by key, including "" for failed lookups, so a key is looked up in
     * the resources at most once.
     */
    final Map<String, String> cache;
    final sA settings;
    final String prefix;

    LabelRenderer(final sA options, final String category) {
      this.settings = options;
      this.prefix = F.SELECT_ELEMENTS + '.'
                    + category + '.'
                    + F.DATA_PROPERTY + ".VALUE.";
      this.listRenderer = new DefaultListCellRenderer();
      this.tableRenderer = new DefaultTableCellRenderer();
      cache = new HashMap<String, String>();
    }

    public Component getListCellRendererComponent(
        final JList list, final Object value, final int indx,
        final boolean selected, final boolean hasFocus) {
      return listRenderer.getListCellRendererComponent(list, text(value), indx, selected, hasFocus);
    }

    public Component getTableCellRendererComponent(
        final JTable table, final Object value, final boolean isSelected,
        final boolean hasFocus, final int row, final int column) {
      return tableRenderer.getTableCellRendererComponent(table, text(value), isSelected, hasFocus, row, column);
    }

    /**
     * Values that are not L become "". L values of another kind show Ă() directly.
     */
    private String text(final Object value) {
      String s = "";
      if (value instanceof L) {
        final L attribute = (L) value;
        if (attribute.ā() == L.A_2.DATA_PROPERTY) {
          final String key = prefix + attribute.Ă();
          // cache localized names by key
          s = cache.get(key);
          // With no resources available the raw name is shown and nothing is cached, so later
          // calls try the resources again.
          if (s == null) {
            final _A localizer = this.settings.getResources();
            if (localizer != null) {
              try {
                s = localizer.ă(key);
              } catch (final Exception e) {
                s = "";
              }
              cache.put(key, s);
            }
            else {
              s = attribute.Ă();
            }
          }
          return s;
        }
        s = attribute.Ă();
      }
      return s;
    }
  }

  /**
   * accept runs a label predicate over every label of the target's elements, and createVisitor
   * builds the predicate for the SELECT_MODE_3 choice.
   */
  private interface LabelTarget {
    void accept(I.B_2 visitor);
    I.B_2 createVisitor();
  }

  /**
   * Walks all nodes of the graph. For each label it calls the predicate with the label and its
   * index within that node, and adds matches to the shared collection held in the label map.
   */
  private static final class NodeLabelVisitor implements LabelTarget {
    private final gA graph;
    private final Collection labels;

    NodeLabelVisitor(
        final gA graph,
        final Collection labels)
    {
      this.graph = graph;
      this.labels = labels;
    }

    public void accept(final I.B_2 labelBooleanFunction) {
      final y.A.F nodeCursor = graph.Ď();
      visitNodes(nodeCursor, labelBooleanFunction);
    }

    private void visitNodes(
        final y.A.F nodeCursor,
        final I.B_2 labelBooleanFunction)
    {
      while (nodeCursor.ă()) {
        final V node = nodeCursor.ĉ();
        final y.J.LA realizer = graph.Ģ(node);
        for (int i = 0, n = realizer.labelCount(); i < n; i++) {
          final aB label = realizer.getLabel(i);
          boolean select = labelBooleanFunction.ā(label, i);
          if (select) {
            labels.add(label);
          }
        }// for n
        nodeCursor.Ă();
      }// while hasValidCursor
    }

    public I.B_2 createVisitor() {
      return new I.J(graph);
    }
  }

  /**
   * Edge counterpart of NodeLabelVisitor. The index passed to the predicate is the label's
   * position on its own edge.
   */
  private static final class EdgeLabelVisitor implements LabelTarget {
    private final gA graph;
    private final Collection labels;

    EdgeLabelVisitor(
        final gA graph,
        final Collection labels)
    {
      this.graph = graph;
      this.labels = labels;
    }

    public void accept(final I.B_2 labelBooleanFunction) {
      final X edgeCursor = graph.ą();
      visitEdges(edgeCursor, labelBooleanFunction);
    }
    
   private void visitEdges(
       final X edgeCursor,
       final I.B_2 labelBooleanFunction)
   {
      while (edgeCursor.ă()) {
        final y.A.J edge = edgeCursor.ċ();
        y_2 realizer = graph.ę(edge);
        for (int i = 0, n = realizer.labelCount(); i < n; i++) {
          final SA label = realizer.getLabel(i);
          boolean select = labelBooleanFunction.ā(label, i);
          if (select) {
            labels.add(label);
          }
        }// for n
        edgeCursor.Ă();
      }// while hasValidCursor
    }

    public I.B_2 createVisitor() {
      return new I.L(graph);
    }
  }

  /**
   * Wraps a target so that the GENERAL flags are applied to any predicate before the target runs
   * it.
   */
  private static final class LabelSelector implements LabelTarget {
    private final LabelTarget target;
    private final gA graph;
    private final boolean inverse;
    private final boolean actOnCurrent;

    LabelSelector(
        LabelTarget target,
        final gA graph,
        final boolean inverse,
        final boolean actOnCurrent)
    {
      this.target = target;
      this.graph = graph;
      this.inverse = inverse;
      this.actOnCurrent = actOnCurrent;
    }

    /**
     * Inversion is applied first, so the current-selection wrapper I.E receives the inverted
     * predicate. Swapping the two blocks would change which wrapper is innermost.
     */
    public void accept(I.B_2 select) {
      if (this.inverse) {
        select = new I.D_2(select);
      }
      if (this.actOnCurrent) {
        select = new I.E(
            new I.A_2(graph),
            select);
      }
      this.target.accept(select);
    }

    public I.B_2 createVisitor() {
      return this.target.createVisitor();
    }
  }

  /**
   * Accepts a hit whose value is an L with a type assignable to any of the given classes. For
   * example, ClassFilter(String.class, Document.class) accepts a String property, while non-L
   * values are rejected.
   */
  private static final class ClassFilter implements LA.C_2 {
    final Class<?>[] types;

    ClassFilter(final Class<?>... types) {
      this.types = types;
    }

    public boolean ā(
        final p vp,
        final y.D.K hits)
    {
      boolean result = false;
      final Object value = hits.Ď();
      if (value instanceof L) {
        final L property = (L) value;
        for (Class<?> filterClass : types) {
          if (isAssignable(filterClass, property.Ą())) {
            result = true;
            break;
          }
        }
      }
      return result;
    }

    /**
     * True when to is from or one of its subtypes: (Number.class, Integer.class) is true, while
     * the reverse order is false.
     */
    static boolean isAssignable(
        final Class<?> from,
        final Class<?> to)
    {
      return from.isAssignableFrom(to);
    }
  }

  /**
   * Turns off the criteria of all groups except the given ones.
   */
  private static final class CriteriaHandler implements LA.L {
    private final Set excluded;

    CriteriaHandler(final String ... unaffected) {
      this.excluded = toSet(unaffected);
    }

    /**
     * Looks at every group by index. Groups in the excluded set, or with no USE_THESE_CRITERIA
     * option, are skipped; for the rest the context entry is set to FALSE.
     */
    public void ā(final sA options,
        final p vp,
        final Map criteriaContext) {
      final int count = options.ƕ();
      for (int i = 0; i < count; i++) {
        final GA scope = options.Ĉ(i);
        if (excluded.contains(scope.getName())) {
          // excluded from reset
          continue;
        }
        final AA criteria = findAttribute(scope, USE_THESE_CRITERIA);
        if (criteria == null) {
          continue;
        }
        resetCriteria(criteria, criteriaContext);
      }
    }

    /**
     * Duplicate group names collapse into one entry.
     */
    private static Set toSet(final String[] unaffected) {
      final Set set = new HashSet();
      for (final String category : unaffected) {
        set.add(category);
      }
      return set;
    }

    private static AA findAttribute(final GA scope, final String name) {
      for (int j = 0, m = scope.Ų(); j < m; j++) {
        final AA cand = scope.ą(j);
        if (name.equals(cand.getName())) {
          return cand;
        }
      }
      return null;
    }

    /**
     * The context is keyed by the option object itself. Only entries of type y.D.K are set to
     * FALSE; a missing entry leaves the group unchanged.
     */
    private static void resetCriteria(final AA provider, final Map criteriaContext) {
      final Object mapValue = criteriaContext.get(provider);
      if (mapValue instanceof y.D.K) {
        ((y.D.K) mapValue).ā(Boolean.FALSE);
      }
    }
  }
}
