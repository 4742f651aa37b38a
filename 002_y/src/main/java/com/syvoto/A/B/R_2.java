package com.syvoto.A.B;

import com.syvoto.yfiles.A.A.AA;
import com.syvoto.yfiles.A.A.TaskType;
import com.syvoto.yfiles.A.A.x;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import y.A.E;
import y.A.F;
import y.J.$A;
import y.J.A.H;
import y.J.B.I;
import y.J.LA;
import y.J.R;
import y.J.TA;
import y.J.aB;
import y.J.gA;
import y.J.y_2;

/**
 * Class to handle diagrams created with previous versions of yEd.
 */
public class R_2 {
  public static final String POOL_HEADER_FONT_FAMILY_PROPERTY = "POOL_HEADER_FONT_FAMILY";
  public static final String POOL_HEADER_FONT_SIZE_PROPERTY = "POOL_HEADER_FONT_SIZE";
  
  /**
   * Maps old node and label configuration names to their current names.
   */
  private static final Map<String, Object> configurations = new HashMap<String, Object>();

  private static final String POOL_NODE_CONFIGURATION = "YED_POOL_NODE";
  private static final String POOL_CONFIGURATION = "com.syvoto.bpmn.Pool";

  private static final String STYLE_PROPERTIES_CHECKED = "com.syvoto.style_properties_checked";

  static {
    configurations.put("YED_POOL_NODE", "com.syvoto.bpmn.Pool");
    configurations.put("EntityRelationship_DetailedEntity", "com.syvoto.entityRelationship.big_entity");
    configurations.put("EntityRelationship_Entity", "com.syvoto.entityRelationship.small_entity");
    configurations.put("EntityRelationship_Attribute", "com.syvoto.entityRelationship.attribute");
    configurations.put("EntityRelationship_Relationship", "com.syvoto.entityRelationship.relationship");
    configurations.put("DetailedEntity_NameLabelConfiguation", "com.syvoto.entityRelationship.label.name");
    configurations.put("DetailedEntity_AttributeLabelConfiguation", "com.syvoto.entityRelationship.label.attributes");
  }

  private static final Map<Object, Object> styleValues;
  private static final Map<String, Object> styleKeys;

  static {
    styleValues = new HashMap<Object, Object>();
    styleValues.put("DIRECTED_ASSOCIATION", com.syvoto.yfiles.A.A.D_2.Ķ);
    styleValues.put("TASK", com.syvoto.yfiles.A.A.D_2.Ċ);
    styleValues.put("DATA_OBJECT", com.syvoto.yfiles.A.A.D_2.ć);
    styleValues.put("TERMINATE", com.syvoto.yfiles.A.A.D_2.ŀ);
    styleValues.put("POOL_TYPE_LANE_AND_COLUMN", com.syvoto.yfiles.A.A.D_2.Ņ);
    styleValues.put("CANCEL", com.syvoto.yfiles.A.A.D_2.Ĝ);
    styleValues.put("SIGNAL", com.syvoto.yfiles.A.A.D_2.Ĥ);
    styleValues.put("POOL_TYPE_LANE", com.syvoto.yfiles.A.A.D_2.Ć);
    styleValues.put("TASK_AD_HOC", com.syvoto.yfiles.A.A.D_2.ĺ);
    styleValues.put("SEQUENCE_FLOW", com.syvoto.yfiles.A.A.D_2.ă);
    styleValues.put("DATA_BASED_EXCLUSIVE", com.syvoto.yfiles.A.A.D_2.ē);
    styleValues.put("EVENT_BASED_EXCLUSIVE", com.syvoto.yfiles.A.A.D_2.ġ);
    styleValues.put("COMPENSATION", com.syvoto.yfiles.A.A.D_2.č);
    styleValues.put("SUBPROCESS_MULTIPLE", com.syvoto.yfiles.A.A.D_2.ň);
    styleValues.put("STATELESS_TASK_AD_HOC", com.syvoto.yfiles.A.A.D_2.ķ);
    styleValues.put("DEFAULT_FLOW", com.syvoto.yfiles.A.A.D_2.Ě);
    styleValues.put("LINK", com.syvoto.yfiles.A.A.D_2.ĵ);
    styleValues.put("BIDIRECTED_ASSOCIATION", com.syvoto.yfiles.A.A.D_2.Ĺ);
    styleValues.put("ASSOCIATION", com.syvoto.yfiles.A.A.D_2.ł);
    styleValues.put("POOL_TYPE_COLUMN", com.syvoto.yfiles.A.A.D_2.Č);
    styleValues.put("COMPLEX", com.syvoto.yfiles.A.A.D_2.ŉ);
    styleValues.put("INCLUSIVE", com.syvoto.yfiles.A.A.D_2.Ģ);
    styleValues.put("ERROR", com.syvoto.yfiles.A.A.D_2.Ġ);
    styleValues.put("POOL_TYPE_EPMTY", com.syvoto.yfiles.A.A.D_2.ı);
    styleValues.put("CONDITIONAL_FLOW", com.syvoto.yfiles.A.A.D_2.İ);
    styleValues.put("MESSAGE", com.syvoto.yfiles.A.A.D_2.Ľ);
    styleValues.put("EMPTY_TASK", com.syvoto.yfiles.A.A.D_2.Ď);
    styleValues.put("GATEWAY_PLAIN", com.syvoto.yfiles.A.A.D_2.Ŀ);
    styleValues.put("TASK_LOOP", com.syvoto.yfiles.A.A.D_2.ģ);
    styleValues.put("STATELESS_TASK_LOOP", com.syvoto.yfiles.A.A.D_2.Ĵ);
    styleValues.put("SUBPROCESS_AD_HOC", com.syvoto.yfiles.A.A.D_2.Ĩ);
    styleValues.put("MESSAGE_FLOW", com.syvoto.yfiles.A.A.D_2.Ŋ);
    styleValues.put("PARALLEL", com.syvoto.yfiles.A.A.D_2.ĥ);
    styleValues.put("GROUP", com.syvoto.yfiles.A.A.D_2.Ą);
    styleValues.put("SUBPROCESS", com.syvoto.yfiles.A.A.D_2.ĳ);
    styleValues.put("PLAIN", com.syvoto.yfiles.A.A.D_2.ĸ);
    styleValues.put("ANNOTATION", com.syvoto.yfiles.A.A.D_2.ļ);
    styleValues.put("TIMER", com.syvoto.yfiles.A.A.D_2.ĉ);
    styleValues.put("CONDITIONAL", com.syvoto.yfiles.A.A.D_2.Ă);
    styleValues.put("SUBPROCESS_LOOP", com.syvoto.yfiles.A.A.D_2.Ħ);
    styleValues.put("TASK_MULTIPLE", com.syvoto.yfiles.A.A.D_2.ĭ);
    styleValues.put("STATELESS_TASK_MULTIPLE", com.syvoto.yfiles.A.A.D_2.Ĉ);
    styleValues.put("MULTIPLE", com.syvoto.yfiles.A.A.D_2.Ł);
    styleValues.put("START", com.syvoto.yfiles.A.A.Y.Ć);
    styleValues.put("INTERMEDIATE_CATCHING", com.syvoto.yfiles.A.A.Y.Č);
    styleValues.put("INTERMEDIATE_THROWING", com.syvoto.yfiles.A.A.Y.Ą);
    styleValues.put("END", com.syvoto.yfiles.A.A.Y.ć);
  }

  static {
    styleKeys = new HashMap<String, Object>();
    styleKeys.put("yed.table.lane.style", "POOL_LANE_STYLE");
    styleKeys.put("yed.table.lane.color.main", "POOL_LANE_COLOR_MAIN");
    styleKeys.put("yed.table.lane.color.alternating", "POOL_LANE_COLOR_ALTERNATING");
    styleKeys.put("yed.table.header.color.main", "POOL_HEADER_COLOR_MAIN");
    styleKeys.put("yed.table.header.color.alternating", "POOL_HEADER_COLOR_ALTERNATING");
    styleKeys.put("yed.table.header.font.family", POOL_HEADER_FONT_FAMILY_PROPERTY);
    styleKeys.put("yed.table.header.font.size", POOL_HEADER_FONT_SIZE_PROPERTY);
    styleKeys.put("yed.table.section.color", "POOL_TABLE_SECTION_COLOR");
    styleKeys.put("shadow", "y.view.ShadowNodePainter.SHADOW_PAINTING");
  }

  /**
   * Converts the realizers, configurations and style properties of all nodes and edges of the given graph.
   * <p>
   * The contents of nested group graphs are also processed.
   * </p>
   * @param graph The graph to modify.
   */
  public static void ā(final gA graph) {
    applyToGraph(graph, graph.getModelFactory());
  }

  /**
   * The helper method processes all graph nodes and edges and applies the appropriate realizers.
   *
   * @param graph The graph to modify.
   * @param hierarchy The hierarchy of the graph, may be <code>null</code>.
   */
  private static void applyToGraph(final gA graph, final y.J.A.A_2 hierarchy) {
    // The graph-level realizers are treated as belonging to a plain node, so no closed-state copy
    // is ever added to them.
    applyRealizers(graph.getNodeRealizer(), NONE);
    for (final F nodes = graph.Ď(); nodes.ă(); nodes.Ă()) {
      final y.A.V node = nodes.ĉ();
      // The state is computed per node, and the nested graph is only descended into for FULL
      // nodes, so the graph of a PARTIAL node is left unconverted by this pass.
      final byte state = nodeState(hierarchy, node);
      applyRealizers(graph.Ģ(node), state);
      if (FULL == state) {
        final E nestedGraph = hierarchy.Ė(node);
        if (nestedGraph instanceof gA) {
          // The same hierarchy is passed down so that nested nodes are classified against the one
          // shared hierarchy.
          applyToGraph((gA) nestedGraph, hierarchy);
        }
      }
      // Markers are applied after the realizers are restored, so they act on the node's final
      // realizer set.
      applyMarkers(node);
    }
    // Edge conversion runs only after all nodes, including those in nested graphs, have been
    // processed.
    updateConfiguration(graph.getEdgeRealizer());
    for (final y.A.X eCursor = graph.ą(); eCursor.ă(); eCursor.Ă()) {
      updateConfiguration(graph.ę(eCursor.ċ()));
    }
  }

  /**
   * These are byte levels rather than an enum. Only equality with NONE and FULL is tested, so
   * their order carries no meaning.
   */
  private static byte NONE = 0;
  private static byte PARTIAL = 1;
  private static byte FULL = 2;

  /**
   * A null hierarchy always yields NONE, so callers can pass a graph without grouping support. The
   * FULL test runs before the PARTIAL test, so a node that satisfies both is reported as FULL.
   */
  private static byte nodeState(final y.J.A.A_2 hierarchy, final y.A.V node) {
    if (hierarchy == null) {
      return NONE;
    }
    if (hierarchy.Ă(node)) {
      return FULL;
    }
    return hierarchy.Ę(node) ? PARTIAL : NONE;
  }

  /**
   * Restores the realizers of a composite realizer and converts the configuration of node realizers.
   * <p>
   * Composite realizers of group or folder nodes that hold a single realizer get a copy with the opposite
   * closed state added.
   * </p>
   *
   * @param container The container containing realizers.
   * @param status The hierarchy state of the node.
   */
  private static void applyRealizers(final LA container, final byte status) {
    if (container instanceof R) {
      final R compositeRealizer = (R) container;
      for (int i = 0, s = compositeRealizer.realizerCount(); i < s; i++) {
        // Child realizers are always handled as NONE, so only the outer composite ever gains a
        // duplicated closed-state entry.
        applyRealizers(compositeRealizer.getRealizer(i), NONE);
      }
      // Collapsing runs after the children are converted and before the count check, so a nested
      // composite delegate's realizers count toward the single-realizer test.
      collapseRealizers(compositeRealizer);
      // A composite with zero or with two or more realizers is left as it is. Only a lone realizer
      // on a grouping node gets a partner.
      if (NONE != status && compositeRealizer.realizerCount() == 1) {
        final LA realizer1 = compositeRealizer.getRealizer(0);
        if (realizer1 instanceof H) {
          final boolean groupShowsClosedState = ((H) realizer1).isGroupClosed();
          final LA realizer2 = realizer1.createCopy();
          ((H) realizer2).setGroupClosed(!groupShowsClosedState);
          // The result is always the open state at index 0 and the closed state at index 1,
          // whichever one the original showed.
          if (groupShowsClosedState) {
            // move closed state to end of list
            compositeRealizer.removeRealizer(realizer1);
            compositeRealizer.addRealizer(realizer2);
            compositeRealizer.addRealizer(realizer1);
          } else {
            compositeRealizer.addRealizer(realizer2);
          }
        } else {
          // A realizer that is not of type H cannot switch its closed state, so it gets a plain
          // copy and the two entries are identical.
          compositeRealizer.addRealizer(realizer1.createCopy());
        }
        // Index 1 holds the closed-state copy for H realizers. A FULL node delegates to it, and
        // any other node delegates to index 0.
        if (FULL == status) {
          compositeRealizer.setRealizerDelegate(compositeRealizer.getRealizer(1));
        } else {
          compositeRealizer.setRealizerDelegate(compositeRealizer.getRealizer(0));
        }
      }
    }
    if (container instanceof TA) {
      final TA nodeRealizer = (TA) container;
      final String conf = nodeRealizer.getConfiguration();
      // table nodes are only converted if they are pools
      if (!(container instanceof I) || POOL_NODE_CONFIGURATION.equals(conf) || POOL_CONFIGURATION.equals(conf)) {
        // Style properties are converted before the configuration is renamed. The order only
        // matters if the conversion depends on the configuration, which this code does not show.
        convertStyleProperties(nodeRealizer);
        updateNodeConfiguration(nodeRealizer);
        updateLabelConfigurations(nodeRealizer);
      }
    }
  }

  /**
   * If the delegate of the given realizer is a {@link y.J.R} itself, its realizers and delegate replace those
   * of the given realizer.
   */
  private static void collapseRealizers(final R container) {
    if (container.getRealizerDelegate() instanceof R) {
      final R compositeRealizer = (R) container.getRealizerDelegate();
      // Every existing realizer is removed first, so the outer composite ends up holding exactly
      // the nested composite's entries. If the nested composite is empty, the outer one is left
      // empty too.
      while (container.realizerCount() > 0) {
        container.removeRealizer(container.getRealizer(0));
      }
      for (int i = 0, s = compositeRealizer.realizerCount(); i < s; i++) {
        container.addRealizer(compositeRealizer.getRealizer(i));
      }
      // The delegate is copied last, after the list is rebuilt, so it names one of the realizers
      // just added.
      container.setRealizerDelegate(compositeRealizer.getRealizerDelegate());
    }
  }

  /**
   * Converts the style properties and the configuration of an edge realizer.
   *
   * @param edge The edge to modify.
   */
  private static void updateConfiguration(final y_2 edge) {
    if (edge instanceof $A) {
      convertStyleProperties((($A) edge));
      updateEdgeConfiguration((($A) edge));
    }
  }

  /**
   * Update the node configuration of a given node.
   *
   * @param node The node whose configuration shall be updated.
   */
  private static void updateNodeConfiguration(final TA node) {
    // Names that have no entry in the map, including null, are left unchanged. Only exact key
    // matches are renamed.
    final Object newConfiguration = configurations.get(node.getConfiguration());
    if (newConfiguration != null) {
      node.setConfiguration((String)newConfiguration);
    }
  }

  /**
   * Updates an edge's configuration.
   *
   * @param edge The edge whose configuration shall be updated.
   */
  private static void updateEdgeConfiguration(final $A edge) {
    final Object newConfiguration = configurations.get(edge.getConfiguration());
    if (newConfiguration != null) {
      edge.setConfiguration((String)newConfiguration);
    }
  }

  /**
   * Update label configurations for a node.
   *
   * @param node The node whose label configurations shall be updated.
   */
  private static void updateLabelConfigurations(final TA node) {
    for (int i = 0; i < node.labelCount(); ++i) {
      final aB label = node.getLabel(i);
      final Object newConfiguration = configurations.get(label.getConfiguration());
      if (newConfiguration != null) {
        label.setConfiguration((String)newConfiguration);
      }
    }
  }

  /**
   * Mark a node as already checked for old style properties. Process immediately.
   *
   * @param node The node that should be marked.
   */
  public static void markStyleChecked(final TA node) {
    convertStyleProperties(node);
    // The flag is set after conversion, so the next convertStyleProperties call on this node skips
    // the conversion once and removes the flag again.
    node.setStyleProperty(STYLE_PROPERTIES_CHECKED, true);
  }

  /**
   * Convert old style properties to new style properties for a node.
   */
  private static void convertStyleProperties(final TA node) {
    // The checked flag is consumed on this first sight. A later call will convert the node again.
    if (node.getStyleProperty(STYLE_PROPERTIES_CHECKED) != null) {
      node.removeStyleProperty(STYLE_PROPERTIES_CHECKED);
      return;
    }
    final Set properties = node.getStyleProperties();
    final List deleted = new ArrayList();
    for (final Iterator it = properties.iterator(); it.hasNext();) {
      final Map.Entry e = (Map.Entry) it.next();
      final String key = (String) e.getKey();
      final Object value = e.getValue();
      final Object newValue = styleValues.get(value);
      // The value is replaced for any key whose value matches a legacy name, even if that key is
      // itself renamed later.
      if (newValue != null) {
        node.setStyleProperty(key, newValue);
      }
      final String newKey = (String) styleKeys.get(key);
      if (newKey != null) {
        // Renames are collected and applied after the loop, so the property set is not modified
        // structurally while it is being iterated.
        deleted.add(key);
      }
    }
    for (final Iterator it = deleted.iterator(); it.hasNext();) {
      final String oldKey = (String) it.next();
      // The value is read again here, so a value already converted above moves under the new key.
      // If the new key already existed, it is overwritten.
      node.setStyleProperty((String) styleKeys.get(oldKey), node.getStyleProperty(oldKey));
      node.removeStyleProperty(oldKey);
    }
  }

  /**
   * Convert old style properties to new style properties for an edge.
   */
  private static void convertStyleProperties($A edge) {
    // Unlike nodes, edges have no checked flag, so their properties are always converted.
    final Set properties = edge.getStyleProperties();
    final List deleted = new ArrayList();
    for (final Iterator it = properties.iterator(); it.hasNext();) {
      final Map.Entry e = (Map.Entry) it.next();
      final String key = (String) e.getKey();
      final Object value = e.getValue();
      final Object newValue = styleValues.get(value);
      if (newValue != null) {
        edge.setStyleProperty(key, newValue);
      }
      final String newKey = (String) styleKeys.get(key);
      if (newKey != null) {
        deleted.add(key);
      }
    }
    for (final Iterator it = deleted.iterator(); it.hasNext();) {
      final String oldKey = (String) it.next();
      edge.setStyleProperty((String) styleKeys.get(oldKey), edge.getStyleProperty(oldKey));
      edge.removeStyleProperty(oldKey);
    }
  }

  /**
   * Registers an empty configuration for the legacy pool node configuration name.
   */
  public static void registerPoolNodeFactory() {
    // The empty map registers the old pool name with the factory, so diagrams that still use it
    // can be read before it is renamed to the BPMN pool configuration.
    TA.getFactory().Ă(POOL_NODE_CONFIGURATION, new HashMap());
  }

  //Marker methods to set markers on task shapes depending on their type.

  /**
   * Creates AA array needed for setting markers depending on 
   * value of given ProcessNodeType.
   * @param type Type of the process node.
   * @return AA[] Array containing the {@link AA AAs} needed to set the desired markers.
   */
  private static AA[] getTaskMarkers(com.syvoto.yfiles.A.A.D_2 type) {
    List list = new ArrayList();

    // One type can match more than one group. For example, the second constant here also matches
    // the fourth group, which yields two markers.
    if (com.syvoto.yfiles.A.A.D_2.ķ.equals(type) ||
        com.syvoto.yfiles.A.A.D_2.Ĩ.equals(type) ||
        com.syvoto.yfiles.A.A.D_2.ĺ.equals(type)) {
      list.add(AA.ă);
    }
    if (com.syvoto.yfiles.A.A.D_2.Ĵ.equals(type) ||
        com.syvoto.yfiles.A.A.D_2.Ħ.equals(type) ||
        com.syvoto.yfiles.A.A.D_2.ģ.equals(type)) {
      list.add(AA.ą);
    }
    if (com.syvoto.yfiles.A.A.D_2.Ĉ.equals(type) ||
        com.syvoto.yfiles.A.A.D_2.ň.equals(type) ||
        com.syvoto.yfiles.A.A.D_2.ĭ.equals(type)) {
      list.add(AA.ć);
    }
    if (com.syvoto.yfiles.A.A.D_2.ĳ.equals(type) ||
        com.syvoto.yfiles.A.A.D_2.Ĩ.equals(type) ||
        com.syvoto.yfiles.A.A.D_2.Ħ.equals(type) ||
        com.syvoto.yfiles.A.A.D_2.ň.equals(type)) {
      list.add(AA.Ă);
    }
    if (com.syvoto.yfiles.A.A.D_2.Ċ.equals(type) ||
        com.syvoto.yfiles.A.A.D_2.ĺ.equals(type) ||
        com.syvoto.yfiles.A.A.D_2.ģ.equals(type) ||
        com.syvoto.yfiles.A.A.D_2.ĭ.equals(type)) {
      list.add(AA.Ą);
    }

    // An unmatched type yields an empty array, not null.
    return (AA[]) list.toArray(new AA[list.size()]); 
  }
        
  private static boolean needsMarkers(com.syvoto.yfiles.A.A.D_2 type) {            
    return com.syvoto.yfiles.A.A.D_2.Č(type) && !com.syvoto.yfiles.A.A.D_2.ċ.equals(type);
  }

  /**                                    
   * Sets the proper markers for a given graph node depending on
   * its type.
   * @param node The node to which the markers will be added.
   */
  private static void applyMarkers(y.A.V node){
    // A null node is ignored, so callers need not guard against it.
    if (node == null) return;
    final com.syvoto.yfiles.A.A.D_2 type = x.Ć(node);

    if (needsMarkers(type)) {
      x.ā(node, getTaskMarkers(type), com.syvoto.yfiles.A.A.ActivityType.ą, TaskType.Ă);
    }
  }
  /**
   * Prevents creating instances of this class. 
   * <p>
   * All members of this class are static.
   */
  private R_2() {
  }

}
