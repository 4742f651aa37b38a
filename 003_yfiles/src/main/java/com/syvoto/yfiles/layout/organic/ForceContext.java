package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * The state of a run of the organic layout: the graph information, the current iteration and temperature and the
 * distances the forces aim at.
 */
class ForceContext implements lb
{
  private GraphInformationMutable graphInformation;
  private OrganicLayoutPipeline pipeline;
  private final boolean considerNodeSizes;
  private final boolean reduceCrossings;
  private final double repulsionDistance;
  private final double preferredDistance;
  /**
   * -1 before the first iteration; the temperature treats it as no progress.
   */
  private int iteration = -1;
  private double temperature;
  /**
   * MAX_VALUE keeps the movement test from stopping the run before any movement is measured.
   */
  private double maximumMovement = Double.MAX_VALUE;

  /**
   * Creates the context of a run.
   * @param graphInformation the state of the nodes and edges
   * @param pipeline the running layout
   * @param considerNodeSizes whether nodes are circles of their size; otherwise they are points
   * @param reduceCrossings whether edge crossings should be reduced
   */
  ForceContext(GraphInformationMutable graphInformation, OrganicLayoutPipeline pipeline, boolean considerNodeSizes,
      boolean reduceCrossings) {
    this.graphInformation = graphInformation;
    this.pipeline = pipeline;
    this.considerNodeSizes = considerNodeSizes;
    this.reduceCrossings = reduceCrossings;
    // Read once, so changing the pipeline during a run has no effect on it.
    this.repulsionDistance = pipeline.getMinimumNodeDistance();

    final LayoutGraph graph = graphInformation.getGraph();
    // Radii are zeroed in the graph information itself, so every force of the run treats nodes as
    // points.
    if (!considerNodeSizes) {
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        final GraphInformationMutable.NodeInformationMutable info = graphInformation.getMutableNodeInfo(nc.node());
        info.setRadius(0);
        info.setPreferredRadius(0);
      }
    }
    // the mean preferred edge length, or the repulsion distance for a graph without edges
    double sum = 0;
    int count = 0;
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      sum += graphInformation.getEdgeInfo(ec.edge()).getPreferredLength();
      count++;
    }
    // Example: preferred lengths 40, 50 and 60 give 50; with no edges the repulsion distance is
    // used.
    this.preferredDistance = count > 0 ? sum / count : repulsionDistance;
  }

  /**
   * Returns the state of the nodes and edges.
   */
  public GraphInformationMutable getGraphInformation() {
    return graphInformation;
  }

  /**
   * Returns the running layout.
   */
  public OrganicLayoutPipeline getPipeline() {
    return pipeline;
  }

  public boolean isConsiderNodeSizes() {
    return considerNodeSizes;
  }

  public boolean isReduceCrossings() {
    return reduceCrossings;
  }

  /**
   * Returns the distance up to which nodes push each other away.
   */
  public double getRepulsionDistance() {
    return repulsionDistance;
  }

  /**
   * Returns the distance nodes should preferably have, the mean preferred edge length.
   */
  public double getPreferredDistance() {
    return preferredDistance;
  }

  /**
   * Returns the index of the current iteration, or -1 before the first one.
   */
  public int getIteration() {
    return iteration;
  }

  public void setIteration(int iteration) {
    this.iteration = iteration;
  }

  /**
   * Returns the temperature, the largest distance a node may move in the current iteration.
   */
  public double getTemperature() {
    return temperature;
  }

  public void setTemperature(double temperature) {
    this.temperature = temperature;
  }

  /**
   * Returns the largest distance a node moved in the last iteration.
   */
  public double getMaximumMovement() {
    return maximumMovement;
  }

  public void setMaximumMovement(double maximumMovement) {
    this.maximumMovement = maximumMovement;
  }

  /**
   * Returns how far the run has come: the current iteration relative to the maximum number of
   * iterations of the {@link ConvergenceSettings} of the pipeline, from 0 to 1.
   */
  @Override
  public double m() {
    // The same progress as in DefaultConvergenceCriterion, so the temperature equals the initial
    // temperature times 1 - m(). Example: iteration 50 of 200 gives 0.25.
    final int max = Math.max(1, DefaultConvergenceCriterion.getSettings(this).getMaximumIterations());
    return Math.min(1, Math.max(0, iteration) / (double) max);
  }

  /**
   * Releases the references of the context at the end of the run.
   */
  public void dispose() {
    // After this, m() throws, because the settings lookup needs the pipeline.
    graphInformation = null;
    pipeline = null;
  }
}
