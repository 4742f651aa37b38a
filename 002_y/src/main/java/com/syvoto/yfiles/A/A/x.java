/*
 * Stores BPMN meaning as style properties on node and edge realizers and reads it back. Factory
 * methods create a TA for nodes, a table realizer for pools, or a $A for edges, with a
 * configuration and TYPE_KEY, then add the properties for that type. Readers go through unwrap,
 * which follows R wrappers to one delegate. Writers go through set, which collects every TA a
 * wrapper holds, so all of them stay in step. Marker arrays are copied on every store and every
 * read, so a caller never holds the stored array.
 */
package com.syvoto.yfiles.A.A;

import java.util.ArrayList;
import java.util.List;

import y.J.$A;
import y.J.LA;
import y.J.R;
import y.J.TA;
import y.J.gA;
import y.J.y_2;

/**
 * Creates the realizers of BPMN nodes and edges and reads and writes their BPMN data.
 * <p>
 * The BPMN data is kept in style properties of the realizers: the {@link D_2 type}, the event
 * characteristic, the activity and task type, the markers, the data object type, the conversation
 * type and the choreography type. Wrapping realizers ({@link R}) are followed to their delegate
 * when the data is read; when it is written through a graph element, every realizer the wrapper
 * holds is changed.
 * </p>
 */
public class x
{
  /**
   * Control flag; the code that reads it takes its normal path while it is 0.
   */
  public static int Č;

  /** Style property holding the {@link D_2} type of a node or edge. */
  public static final String TYPE_KEY = "com.syvoto.bpmn.type";
  /** Style property holding the {@link Y} characteristic of an event. */
  public static final String CHARACTERISTIC_KEY = "com.syvoto.bpmn.characteristic";
  /** Style property holding the {@link ActivityType} activity type of an activity. */
  public static final String ACTIVITY_TYPE_KEY = "com.syvoto.bpmn.activityType";
  /** Style property holding the {@link TaskType} task type of an activity. */
  public static final String TASK_TYPE_KEY = "com.syvoto.bpmn.taskType";
  /** Style property holding the {@link AA} markers of a node. */
  public static final String MARKERS_KEY = "com.syvoto.bpmn.markers";
  /** Style property holding the {@link RA} type of a data object. */
  public static final String DATA_OBJECT_TYPE_KEY = "com.syvoto.bpmn.dataObjectType";
  /** Style property holding the {@link u} type of a conversation. */
  public static final String CONVERSATION_TYPE_KEY = "com.syvoto.bpmn.conversationType";
  /** Style property holding the {@link d} type of a choreography. */
  public static final String CHOREOGRAPHY_TYPE_KEY = "com.syvoto.bpmn.choreographyType";

  /** Configuration of BPMN nodes whose icons use the default colors. */
  public static final String NODE_CONFIGURATION = "com.syvoto.bpmn.Node";
  /** Configuration of BPMN nodes whose icons use the colors of their icon style properties. */
  public static final String STYLED_NODE_CONFIGURATION = "com.syvoto.bpmn.Node.styled";
  /** Configuration of BPMN pools. */
  public static final String POOL_CONFIGURATION = "com.syvoto.bpmn.Pool";
  /** Configuration of BPMN edges. */
  public static final String EDGE_CONFIGURATION = "com.syvoto.bpmn.Edge";

  /**
   * Returned when no markers are stored or null is given; an empty array can be shared without
   * copying.
   */
  private static final AA[] NO_MARKERS = new AA[0];

  private x()
  {
  }

  //
  // node realizers
  //

  /**
   * Creates a realizer for the given type. Pools, events, gateways and activities get the same
   * realizers as from their dedicated factory methods, with the first allowed characteristic for
   * events and the markers implied by the type for activities.
   */
  public static LA ă(final D_2 type)
  {
    // Order matters: pools, events and gateways go to their own factories first, so only the
    // remaining types reach the generic node below.
    if (D_2.Ċ(type)) {
      return Ą(type);
    }
    if (D_2.đ(type)) {
      // Events get the first characteristic the type allows; an empty list leaves the
      // characteristic null.
      final List characteristics = Y.ā(type);
      return ā(type, characteristics.isEmpty() ? null : (Y) characteristics.get(0));
    }
    if (D_2.Ą(type)) {
      return Ć(type);
    }
    // The remaining types get a plain node realizer with TYPE_KEY; activities and D_2.ć then get
    // extra defaults.
    final TA realizer = newNode(type);
    if (D_2.Č(type)) {
      realizer.setStyleProperty(ACTIVITY_TYPE_KEY, ActivityType.ą);
      realizer.setStyleProperty(TASK_TYPE_KEY, TaskType.Ă);
      // The array from AA.ā is stored as returned, without the copy the other marker writers make.
      realizer.setStyleProperty(MARKERS_KEY, AA.ā(type));
    } else if (D_2.ć.equals(type)) {
      realizer.setStyleProperty(DATA_OBJECT_TYPE_KEY, RA.ą);
    }
    return realizer;
  }

  /**
   * Creates a realizer for a generic activity with the given activity type, task type and markers.
   */
  public static LA ā(final ActivityType activityType, final TaskType taskType, final AA... markers)
  {
    // Generic activities always have type D_2.ċ. The markers are copied so later changes to the
    // caller's array do not reach the realizer, and null becomes the empty array.
    final TA realizer = newNode(D_2.ċ);
    realizer.setStyleProperty(ACTIVITY_TYPE_KEY, activityType);
    realizer.setStyleProperty(TASK_TYPE_KEY, taskType);
    realizer.setStyleProperty(MARKERS_KEY, copy(markers));
    return realizer;
  }

  /**
   * Creates a realizer for an event of the given type and characteristic.
   */
  public static LA ā(final D_2 type, final Y characteristic)
  {
    // The characteristic is stored as given. Unlike the node type setter below, this method does
    // not test it against the characteristics Y allows for the type.
    final TA realizer = newNode(type);
    realizer.setStyleProperty(CHARACTERISTIC_KEY, characteristic);
    return realizer;
  }

  /**
   * Creates a realizer for a data object of the given type, data object type and markers.
   */
  public static LA ā(final D_2 type, final RA dataObjectType, final AA[] markers)
  {
    final TA realizer = newNode(type);
    realizer.setStyleProperty(DATA_OBJECT_TYPE_KEY, dataObjectType);
    realizer.setStyleProperty(MARKERS_KEY, copy(markers));
    return realizer;
  }

  /**
   * Creates a realizer for a choreography of the given type and markers.
   */
  public static LA ā(final d choreographyType, final AA[] markers)
  {
    // The node type is fixed to D_2.CHOREOGRAPHY_TYPE; only the choreography type and the markers
    // vary.
    final TA realizer = newNode(D_2.CHOREOGRAPHY_TYPE);
    realizer.setStyleProperty(CHOREOGRAPHY_TYPE_KEY, choreographyType);
    realizer.setStyleProperty(MARKERS_KEY, copy(markers));
    return realizer;
  }

  /**
   * Creates a realizer for a conversation of the given type. A sub-conversation gets the collapsed
   * marker.
   */
  public static LA ā(final u conversationType, final boolean subConversation)
  {
    final TA realizer = newNode(D_2.Ň);
    realizer.setStyleProperty(CONVERSATION_TYPE_KEY, conversationType);
    // A sub-conversation carries exactly one marker, AA.Ă; any other conversation gets the shared
    // empty array.
    realizer.setStyleProperty(MARKERS_KEY, subConversation ? new AA[]{AA.Ă} : NO_MARKERS);
    return realizer;
  }

  /**
   * Creates a realizer for a gateway of the given type.
   */
  public static LA Ć(final D_2 type)
  {
    // Gateways need no property beyond the type.
    return newNode(type);
  }

  /**
   * Creates a table realizer for a pool of the given type.
   */
  public static y.J.B.I Ą(final D_2 type)
  {
    // Pools use POOL_CONFIGURATION, which the switch between node configurations never changes.
    final y.J.B.I realizer = new y.J.B.I();
    realizer.setConfiguration(POOL_CONFIGURATION);
    realizer.setStyleProperty(TYPE_KEY, type);
    return realizer;
  }

  /**
   * Creates a realizer for an edge of the given type.
   */
  public static y_2 Ă(final D_2 type)
  {
    // The edge readers and the edge setter below only recognize $A realizers, so edges must be
    // made here to be found again.
    final $A realizer = new $A(EDGE_CONFIGURATION);
    realizer.setStyleProperty(TYPE_KEY, type);
    return realizer;
  }

  private static TA newNode(final D_2 type)
  {
    // Every node made here starts in NODE_CONFIGURATION, with default icon colors, until
    // Ă(realizer, true) switches it.
    final TA realizer = new TA(NODE_CONFIGURATION);
    realizer.setStyleProperty(TYPE_KEY, type);
    return realizer;
  }

  //
  // reading
  //

  /**
   * Returns the type stored on the given realizer itself, or null.
   */
  public static D_2 Ą(final TA realizer)
  {
    // Reads only this realizer's own property, without following wrappers. Any value that is not a
    // D_2, including a missing one, gives null.
    final Object type = realizer.getStyleProperty(TYPE_KEY);
    return type instanceof D_2 ? (D_2) type : null;
  }

  /**
   * Returns the type of the given node realizer, or null if it is no BPMN realizer.
   */
  public static D_2 ċ(final LA realizer)
  {
    // unwrap gives null for a null realizer or for any realizer that is not a TA after the
    // wrappers are followed.
    final TA inner = unwrap(realizer);
    return inner == null ? null : Ą(inner);
  }

  /**
   * Returns the type of the realizer of the given node, or null.
   */
  public static D_2 Ć(final y.A.V node)
  {
    // A node whose graph is not a gA has no realizer here, so the result is null.
    final LA realizer = realizerOf(node);
    return realizer == null ? null : ċ(realizer);
  }

  /**
   * Returns the type of the given edge realizer, or null if it is no BPMN realizer.
   */
  public static D_2 Ă(final y_2 realizer)
  {
    // Edge realizers are not unwrapped: only a $A itself is read.
    if (realizer instanceof $A) {
      final Object type = (($A) realizer).getStyleProperty(TYPE_KEY);
      if (type instanceof D_2) {
        return (D_2) type;
      }
    }
    return null;
  }

  /**
   * Checks whether the given edge realizer carries a BPMN type.
   */
  public static boolean ā(final y_2 realizer)
  {
    return Ă(realizer) != null;
  }

  /**
   * Checks whether the given node realizer carries a BPMN type.
   */
  public static boolean Ē(final LA realizer)
  {
    return ċ(realizer) != null;
  }

  /**
   * Returns the event characteristic stored on the given realizer itself, or null.
   */
  public static Y ą(final TA realizer)
  {
    final Object value = realizer.getStyleProperty(CHARACTERISTIC_KEY);
    return value instanceof Y ? (Y) value : null;
  }

  /**
   * Returns the event characteristic of the given node realizer, or null.
   */
  public static Y ď(final LA realizer)
  {
    final TA inner = unwrap(realizer);
    return inner == null ? null : ą(inner);
  }

  /**
   * Returns the activity type of the given node realizer, or null.
   */
  public static ActivityType Č(final LA realizer)
  {
    // property follows wrappers to one delegate; a missing value or one of another type gives
    // null.
    final Object value = property(realizer, ACTIVITY_TYPE_KEY);
    return value instanceof ActivityType ? (ActivityType) value : null;
  }

  /**
   * Returns the task type of the given node realizer, or null.
   */
  public static TaskType Ą(final LA realizer)
  {
    final Object value = property(realizer, TASK_TYPE_KEY);
    return value instanceof TaskType ? (TaskType) value : null;
  }

  /**
   * Returns a copy of the markers of the given node realizer; an empty array if it has none.
   */
  public static AA[] č(final LA realizer)
  {
    final Object value = property(realizer, MARKERS_KEY);
    // The stored array is copied, so changing the returned array leaves the realizer unchanged.
    return value instanceof AA[] ? copy((AA[]) value) : NO_MARKERS;
  }

  /**
   * Returns the data object type of the given node realizer, or null.
   */
  public static RA Ď(final LA realizer)
  {
    final Object value = property(realizer, DATA_OBJECT_TYPE_KEY);
    return value instanceof RA ? (RA) value : null;
  }

  /**
   * Returns the conversation type of the given node realizer, or null.
   */
  public static u Ċ(final LA realizer)
  {
    final Object value = property(realizer, CONVERSATION_TYPE_KEY);
    return value instanceof u ? (u) value : null;
  }

  /**
   * Returns the choreography type of the given node realizer, or null.
   */
  public static d ą(final LA realizer)
  {
    final Object value = property(realizer, CHOREOGRAPHY_TYPE_KEY);
    return value instanceof d ? (d) value : null;
  }

  /**
   * Checks whether the given node realizer uses the configuration whose icons take the colors of
   * the icon style properties.
   */
  public static boolean Đ(final LA realizer)
  {
    final TA inner = unwrap(realizer);
    // A null or non-TA realizer counts as not styled.
    return inner != null && STYLED_NODE_CONFIGURATION.equals(inner.getConfiguration());
  }

  //
  // writing
  //

  /**
   * Switches the given node realizer between the configuration with default icon colors
   * (<code>false</code>) and the one with the colors of the icon style properties
   * (<code>true</code>). Realizers with another configuration, e.g. pools, are left unchanged.
   */
  public static void Ă(final LA realizer, final boolean styled)
  {
    // Unlike the readers, this changes every TA a wrapper holds, so all of them switch together.
    final List realizers = new ArrayList();
    collect(realizer, realizers);
    for (int i = 0; i < realizers.size(); i++) {
      final TA inner = (TA) realizers.get(i);
      final String configuration = inner.getConfiguration();
      // Only the two node configurations are swapped. A realizer in any other configuration, such
      // as POOL_CONFIGURATION, keeps it.
      if (NODE_CONFIGURATION.equals(configuration) || STYLED_NODE_CONFIGURATION.equals(configuration)) {
        inner.setConfiguration(styled ? STYLED_NODE_CONFIGURATION : NODE_CONFIGURATION);
      }
    }
  }

  /**
   * Sets the event characteristic of the given node realizer.
   */
  public static void ā(final LA realizer, final Y characteristic)
  {
    set(realizer, CHARACTERISTIC_KEY, characteristic);
  }

  /**
   * Sets the data object type of the given node realizer.
   */
  public static void ā(final LA realizer, final RA dataObjectType)
  {
    set(realizer, DATA_OBJECT_TYPE_KEY, dataObjectType);
  }

  /**
   * Sets the conversation type of the given node realizer.
   */
  public static void ā(final LA realizer, final u conversationType)
  {
    set(realizer, CONVERSATION_TYPE_KEY, conversationType);
  }

  /**
   * Sets the markers of the given node realizer.
   */
  public static void ā(final LA realizer, final AA[] markers)
  {
    set(realizer, MARKERS_KEY, copy(markers));
  }

  /**
   * Sets the type of the given node. An event keeps its characteristic only if the new type
   * allows it; otherwise it gets the first characteristic the new type allows.
   */
  public static void ā(final y.A.V node, final D_2 type)
  {
    // Nodes outside a gA graph are left alone without notice.
    final LA realizer = realizerOf(node);
    if (realizer == null) {
      return;
    }
    set(realizer, TYPE_KEY, type);
    // Runs after the new type is stored. ď reads the characteristic of the one unwrapped delegate.
    // If the event type does not allow it, the first allowed characteristic is written to every
    // realizer, and with none allowed the old value stays. Types that are not events keep their
    // characteristic.
    if (D_2.đ(type) && !Y.ā(type, ď(realizer))) {
      final List characteristics = Y.ā(type);
      if (!characteristics.isEmpty()) {
        set(realizer, CHARACTERISTIC_KEY, characteristics.get(0));
      }
    }
  }

  /**
   * Turns the given node into a generic activity with the given markers, activity type and task
   * type.
   */
  public static void ā(final y.A.V node, final AA[] markers, final ActivityType activityType, final TaskType taskType)
  {
    // Properties of the node's previous type, such as an event characteristic, are not removed and
    // stay on the realizer.
    final LA realizer = realizerOf(node);
    if (realizer == null) {
      return;
    }
    set(realizer, TYPE_KEY, D_2.ċ);
    set(realizer, MARKERS_KEY, copy(markers));
    set(realizer, ACTIVITY_TYPE_KEY, activityType);
    set(realizer, TASK_TYPE_KEY, taskType);
  }

  /**
   * Turns the given node into a choreography with the given markers and choreography type.
   */
  public static void ā(final y.A.V node, final AA[] markers, final d choreographyType)
  {
    // As with activities, only the type, the markers and the choreography type are written; other
    // properties stay.
    final LA realizer = realizerOf(node);
    if (realizer == null) {
      return;
    }
    set(realizer, TYPE_KEY, D_2.CHOREOGRAPHY_TYPE);
    set(realizer, MARKERS_KEY, copy(markers));
    set(realizer, CHOREOGRAPHY_TYPE_KEY, choreographyType);
  }

  /**
   * Sets the type of the given edge.
   */
  public static void ā(final y.A.J edge, final D_2 type)
  {
    // Only an edge in a gA graph whose realizer is a $A is changed. Edge realizers are not
    // searched for wrappers, so one realizer is written.
    final y.A.E graph = edge.getGraph();
    if (graph instanceof gA) {
      final y_2 realizer = ((gA) graph).ę(edge);
      if (realizer instanceof $A) {
        (($A) realizer).setStyleProperty(TYPE_KEY, type);
      }
    }
  }

  //
  // helpers
  //

  private static LA realizerOf(final y.A.V node)
  {
    // A node in any other graph, or with no graph at all, gives null.
    final y.A.E graph = node.getGraph();
    return graph instanceof gA ? ((gA) graph).Ģ(node) : null;
  }

  /**
   * Follows wrapping realizers to the realizer that is shown.
   */
  private static TA unwrap(LA realizer)
  {
    // Loops because a delegate may itself be an R. It stops at the first non-R, which may still be
    // null or not a TA.
    while (realizer instanceof R) {
      realizer = ((R) realizer).getRealizerDelegate();
    }
    return realizer instanceof TA ? (TA) realizer : null;
  }

  private static Object property(final LA realizer, final String key)
  {
    final TA inner = unwrap(realizer);
    return inner == null ? null : inner.getStyleProperty(key);
  }

  /**
   * Collects the given realizer, or every realizer a wrapper holds, that can carry style
   * properties.
   */
  private static void collect(final LA realizer, final List result)
  {
    // Recurses into every realizer a wrapper holds, not only its delegate, so nested wrappers are
    // flattened. Realizers that are neither R nor TA are skipped.
    if (realizer instanceof R) {
      final R wrapper = (R) realizer;
      for (int i = 0, n = wrapper.realizerCount(); i < n; i++) {
        collect(wrapper.getRealizer(i), result);
      }
    } else if (realizer instanceof TA) {
      result.add(realizer);
    }
  }

  /**
   * Writes the same value to each collected TA; when nothing is collected, nothing changes.
   */
  private static void set(final LA realizer, final String key, final Object value)
  {
    final List realizers = new ArrayList();
    collect(realizer, realizers);
    for (int i = 0; i < realizers.size(); i++) {
      ((TA) realizers.get(i)).setStyleProperty(key, value);
    }
  }

  private static AA[] copy(final AA[] markers)
  {
    // clone makes a shallow copy: the array is new and the AA elements are shared. null becomes
    // the shared empty array.
    return markers == null ? NO_MARKERS : (AA[]) markers.clone();
  }
}
