/*
 * Configures and runs the polyline router on a graph: the scope, selected-edges key and minimum
 * distance of this class are copied onto a fresh router on every run. The selected-nodes provider
 * is looked up just before routing and held in a field only for the duration of that call, so Ų
 * can answer true only while the router runs.
 */
package y.G.C;

import y.G.mA;

/**
 * Orthogonal edge router. The core layout, if there is one, runs first. The edges in the scope
 * are then routed orthogonally around the nodes by a polyline router ({@link y.G.C.A._A}) whose
 * edges keep the minimum distance of this router.
 * <p>
 * Scope (see {@link #ĸ(byte)}): 0 all edges, 2 the edges marked by the data provider under
 * {@link #getSelectedEdgesKey()}, 4 the edges at the nodes marked by the data provider under {@link #getSelectedNodesKey()}.
 */
public class Z extends y.G.XA {
  /**
   * Control flag of the routing code; it behaves normally while the flag is false.
   */
  public static boolean ჳ;

  private byte scope = 0;
  /**
   * Both keys are fixed to the y_2 selection keys and the distance to 4; this class offers no
   * setters for them.
   */
  private final Object selectedEdgesKey = y.G.y_2.Ă;
  private final Object selectedNodesKey = y.G.y_2.ă;
  private final double minimumDistance = 4;
  private y.A.L selectedNodes;

  public Z() {
  }

  /**
   * The scope: 0 all edges, 2 selected edges, 4 edges at selected nodes.
   */
  public byte getScope() {
    return scope;
  }

  public void ĸ(byte scope) {
    // Only 0, 2 and 4 are accepted; for example 1 throws IllegalArgumentException and leaves the
    // scope unchanged.
    if (scope != 0 && scope != 2 && scope != 4) {
      throw new IllegalArgumentException("Invalid scope: " + scope);
    }
    this.scope = scope;
  }

  /**
   * The key of the data provider that marks the edges to route in scope 2.
   */
  public Object getSelectedEdgesKey() {
    return selectedEdgesKey;
  }

  /**
   * The key of the data provider that marks the nodes whose edges are routed in scope 4.
   */
  public Object getSelectedNodesKey() {
    return selectedNodesKey;
  }

  /**
   * The minimum distance the routed edges keep to each other and to the nodes.
   */
  public double getMinimumDistance() {
    return minimumDistance;
  }

  /**
   * Whether the node is marked by the data provider under {@link #getSelectedNodesKey()}; only known while the
   * router runs, false otherwise.
   */
  public boolean Ų(y.A.V node) {
    return selectedNodes != null && selectedNodes.Ă(node);
  }

  public boolean ā(mA graph) {
    return ƀ(graph);
  }

  public void Ă(mA graph) {
    Ɓ(graph);
    final y.G.C.A._A router = new y.G.C.A._A();
    router.ĵ(scope);
    router.setSelectedEdgesKey(selectedEdgesKey);
    router.Ū(minimumDistance);
    // The same minimum distance also goes to the router's default descriptor, which is further
    // given the byte value 0.
    router.getDefaultDescriptor().ă(minimumDistance);
    router.getDefaultDescriptor().ă((byte) 0);
    selectedNodes = graph.Ă(selectedNodesKey);
    // The finally block clears the provider even when routing throws, so Ų never answers from a
    // provider of a finished run.
    try {
      router.Ă(graph);
    } finally {
      selectedNodes = null;
    }
  }
}
