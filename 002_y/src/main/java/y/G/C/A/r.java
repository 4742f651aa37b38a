package y.G.C.A;

import java.util.List;

/**
 * A single component of the cost model.
 */
public abstract class r {
  private L graph;
  private KA context;

  /**
   * Returns the graph for which this model is computed. 
   * @return the graph
   */
  protected L getGraph() {
    return graph;
  }

  /**
   * Returns the routing context for which this costs are computed. 
   * @return the context
   */
  protected KA getContext() {
    return context;
  }

  /**
   * Returns the graph for which this model is computed, the same as {@link #getGraph()}.
   */
  protected L ā() {
    return graph;
  }

  /**
   * Returns the routing context for which this costs are computed, the same as
   * {@link #getContext()}.
   */
  protected KA Ă() {
    return context;
  }
  /**
   * Sets the graph for which this model is computed. 
   * @param graph the graph.
   */
  protected void setGraph(L graph) {
    this.graph = graph;
  }

  /**
   * Sets the context for which this costs are computed.  
   * @param context the context to set
   */
  protected void setContext(KA context) {
    this.context = context;
  }

  
  /**
   * Called when the specific options are installed.
   * 
   * The default implementation does nothing.
   * @param context the context of the processed edge
   */
  protected void onInstall(KA context) {
  }

  /**
   * Called from the context if a specific routing is prepared.
   * The default implementation does nothing.
   * @param context the context of the processed edge
   */
  protected void onPrepare(KA context) {
  }

  /**
   * Called to set the current list
   * of paths that are checked for costs
   * The default implementation does nothing.
   * @param input the list of all current paths
   */
  protected void onCollect(List input) {
  }

  /**
   * Returns the base costs for the given path.
   *   
   * The default implementation returns 0.
   * @param path the current routed path 
   * @return the costs that depend only on the path
   */
  protected double baseCost(a path) {
    return 0.0d;
  }

  /**
   * <p>
   * Computes a specific costs for the given path and edge.
   * </p>
   * 
   * <p>
   * The default implementation always returns 0.
   * </p>
   * 
   * @param path the current active path
   * @param edge the edge to which the current path belongs
   * @param targetRange the mapping of the current path extension to the target node
   * @param sourcePort the port at the source node
   * @param baseCost the base cost at the current path
   * @return the computed cost
   */
  protected double computeCost(a path, e edge,
                               i targetRange,
                               pA  sourcePort,
                               double baseCost) {
    return 0d;
  }

  /**
   * Computes the costs for a whole list of extensions.
   * The default implementation calls
   * <code>computeCost(a, e, i, pA, double)</code>
   * for all given values.
   *  
   * @param path the current active path
   * @param edge the edge whose route is currently computed
   * @param targetRanges the list of range extensions
   * @param sourcePorts the list of corresponding port constraints
   * @param costs the array that receives the computed costs
   * @param baseCosts the base cost values
   */
  void computeCosts(a path, e edge,
                    i[] targetRanges, pA[] sourcePorts,
                    double[] costs, double[] baseCosts) {
    remaining = targetRanges.length;
    for (int i = 0; i < targetRanges.length; ++i) {
      costs[i] = computeCost(path, edge, targetRanges[i], sourcePorts[i],
                             baseCosts[i]);
      --remaining;
    }
  }

  /**
   * Computes a specific cost for the given path and edge; the same as
   * {@link #computeCost(a, e, i, pA, double)}.
   */
  protected double ā(a path, e edge, i targetRange, pA sourcePort, double baseCost) {
    return computeCost(path, edge, targetRange, sourcePort, baseCost);
  }

  /**
   * Computes the costs for a whole list of extensions: calls
   * {@link #ā(a, e, i, pA, double)} for all given values.
   */
  void ā(a path, e edge, i[] targetRanges, pA[] sourcePorts, double[] costs, double[] baseCosts) {
    for (int k = 0; k < targetRanges.length; ++k) {
      costs[k] = ā(path, edge, targetRanges[k], sourcePorts[k], baseCosts[k]);
    }
  }

  /**
   * <p>
   * Returns additional costs for the given path.
   * </p>
   * <p>
   * The default implementation always returns 0.
   *</p> 
   * @param path the current active path
   * @return the additional costs of the path
   */
  protected double extraCost(a path) {
    return 0.0d;
  }

  /**
   * <p>
   * Returns the validity of the current path.
   * </p>
   * <p>
   * The default implementation always returns <code>true</code>.
   * </p>
   * @param path the current active path
   * @return true iff the path is valid w.r.t. to this model.
   */
  protected boolean isValid(a path) {
    return true;
  }

  /**
   * Called from the context if this model is to be exited.
   * The default implementation does nothing.
   * @param context the context of the processed edge
   */
  protected void onExit(KA context) {
  }

  /**
   * Called from the context if a specific routing result is visited.
   * The default implementation does nothing.
   * @param data the wrapped candidate data
   */
  protected void onVisit(QA data) {
  }

  /**
   * Called from the context if this model is to be entered.
   * The default implementation does nothing.
   * @param context the context of the processed edge
   */
  protected void onEnter(KA context) {
  }

  /**
   * Called from the context if this model is left.
   * The default implementation does nothing.
   * @param context the context of the processed edge
   */
  protected void onLeave(KA context) {
  }

  /**
   * Called from the context on an update.
   * The default implementation does nothing.
   * @param context the context of the processed edge
   */
  protected void onUpdate(KA context) {
  }

  /**
   * Called for an event.
   * The default implementation does nothing.
   * @param event the event
   */
  protected void onEvent(eA event) {
  }

  protected void reset() {
    graph = null;
    context = null;
  }

  /**
   * Installs this model for the given graph, the same as {@link #setGraph(L)}.
   */
  protected void ā(L graph) {
    setGraph(graph);
  }

  /**
   * Releases graph and context, the same as {@link #reset()}.
   */
  protected void ă() {
    reset();
  }

  /**
   * Sets the context of the processed edge, the same as {@link #setContext(KA)}.
   */
  protected void Ă(KA context) {
    setContext(context);
  }

  /**
   * Called when the routing of the edges of the context is prepared; the same as
   * {@link #onPrepare(KA)}.
   */
  protected void ą(KA context) {
    onPrepare(context);
  }

  /**
   * Called when the current edge of the context is entered; the same as {@link #onEnter(KA)}.
   */
  protected void Ć(KA context) {
    onEnter(context);
  }

  /**
   * Called when this model is exited; the same as {@link #onExit(KA)}.
   */
  protected void Ą(KA context) {
    onExit(context);
  }

  /**
   * Called when a routing result is visited; the same as {@link #onVisit(QA)}.
   */
  protected void ā(QA data) {
    onVisit(data);
  }

  /**
   * Called for the results of a path search run; the same as {@link #onEvent(eA)}.
   */
  protected void ā(eA event) {
    onEvent(event);
  }

  //number of extensions still to be processed in computeCosts
  private int remaining;

  //the next methods are NOP

  void record(String name, double cost, boolean reject) {
  }

  void accumulate(String name, double cost, boolean reject) {
  }

  void recordAll(String name, double[] costs, boolean reject) {
  }

  /**
   * Same as {@link #record(String, double, boolean)}.
   */
  void ā(String name, double cost, boolean reject) {
    record(name, cost, reject);
  }

  /**
   * Same as {@link #accumulate(String, double, boolean)}.
   */
  void Ă(String name, double cost, boolean reject) {
    accumulate(name, cost, reject);
  }

  public static boolean flag;

  /**
   * Control flag of this package; its code behaves normally while the flag is false.
   */
  public static boolean ă;
}
