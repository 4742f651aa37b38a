/*
 * Reads the byte kind of nodes and edges from data maps registered on the graph under A_2.Ą and
 * A_2.ģ, and offers predicates on those kinds. When a map is missing, every kind reads as 0. In
 * that case each predicate for a non-zero kind is false and isEdgeKind0 is true.
 */
package D.A.A.B;

import y.A.J;
import y.A.L;
import y.A.V;

public class EdgeTypes
{
  /**
   * These are named kind values, and the predicates below compare against the same literal
   * numbers.
   */
  public static final byte KIND_0 = 0;
  public static final byte KIND_1 = 1;
  public static final byte KIND_7 = 7;
  public static final byte KIND_9 = 9;
  public static final byte KIND_2 = 2;
  public static final byte KIND_3 = 3;
  public static final byte KIND_8 = 8;
  public static final byte KIND_10 = 10;
  public static final byte KIND_12 = 12;
  public static final byte KIND_11 = 11;
  public static final byte KIND_4 = 4;
  public static final byte KIND_5 = 5;
  public static final byte KIND_6 = 6;

  /**
   * True for node kinds 3, 11 and 8.
   */
  static boolean isJoinNode(y.A.E graph, V v)
  {
    byte kind = nodeKind((y.A.B_2) graph, v);
    return (kind == 3) || (kind == 11) || (kind == 8);
  }

  static boolean isNodeKind8(y.A.E graph, V v) {
    return nodeKind((y.A.B_2) graph, v) == 8;
  }

  static boolean isNodeKind10(y.A.E graph, V v) {
    return nodeKind((y.A.B_2) graph, v) == 10;
  }

  /**
   * True for node kinds 7, 1 and 9.
   */
  static boolean isRootNode(y.A.E graph, V v) {
    byte kind = nodeKind((y.A.B_2) graph, v);
    return (kind == 7) || (kind == 1) || (kind == 9);
  }

  static boolean isNodeKind7(y.A.E graph, V v) {
    return nodeKind((y.A.B_2) graph, v) == 7;
  }

  static boolean isNodeKind9(y.A.E graph, V v) {
    return nodeKind((y.A.B_2) graph, v) == 9;
  }

  static boolean isNodeKind2(y.A.E graph, V v) {
    return nodeKind((y.A.B_2) graph, v) == 2;
  }

  static boolean isEdgeKind0(y.A.E graph, J edge) {
    return edgeKind((y.A.B_2) graph, edge) == 0;
  }

  static boolean isEdgeKind4(y.A.E graph, J edge) {
    return edgeKind((y.A.B_2) graph, edge) == 4;
  }

  static boolean isEdgeKind5(y.A.E graph, J edge) {
    return edgeKind((y.A.B_2) graph, edge) == 5;
  }

  static byte edgeKind(y.A.B_2 graph, J edge) {
    L types = graph.Ă(A_2.ģ);
    return types == null ? 0 : (byte)types.ā(edge);
  }

  static byte nodeKind(y.A.B_2 graph, V v) {
    L types = graph.Ă(A_2.Ą);
    return types == null ? 0 : (byte)types.ā(v);
  }

  /**
   * The class is not meant to be instantiated; only its static helpers are used.
   */
  private EdgeTypes() {}
}
