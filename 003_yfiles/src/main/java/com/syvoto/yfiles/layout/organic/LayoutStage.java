package com.syvoto.yfiles.layout.organic;

/**
 * A configuration of an {@link OrganicLayoutPipeline}: adds the two basic rules, the spring force of the edges and
 * the repulsion of the nodes, and lets subclasses add their own rules and steps.
 */
abstract class LayoutStage
{
  /**
   * The largest force a basic rule may exert on a node.
   */
  static final double MAXIMUM_FORCE = 200;

  /**
   * The rule of the node repulsion, set by {@link #configure(OrganicLayoutPipeline)}.
   */
  WeightedCalculator nodeRepulsion;

  /**
   * The rule of the edge spring force, set by {@link #configure(OrganicLayoutPipeline)}.
   */
  WeightedCalculator edgeForce;

  /**
   * Adds the rules of the node repulsion and the edge force to the pipeline.
   */
  public void configure(OrganicLayoutPipeline pln) {
    // Each call creates new rules and adds them to the given pipeline; the fields then refer to
    // the newest ones.
    nodeRepulsion = new WeightedCalculator(createNodeRepulsion(), WeightedCalculator.DEFAULT_WEIGHTING, 0, MAXIMUM_FORCE);
    edgeForce = new WeightedCalculator(createEdgeForce(), WeightedCalculator.DEFAULT_WEIGHTING, 0, MAXIMUM_FORCE);
    // The rules are added to the pipeline; these fields only keep references for later access.
    pln.addRule(nodeRepulsion);
    pln.addRule(edgeForce);
  }

  /**
   * Creates the calculator of the spring force of the edges.
   */
  abstract ForceCalculator createEdgeForce();

  /**
   * Creates the calculator of the repulsion between nodes.
   */
  abstract ForceCalculator createNodeRepulsion();

  /**
   * Returns the exponent of the distance in the node repulsion.
   */
  public abstract int getRepulsionExponent();

  /**
   * The exponent is an int, which matches ForceMath.pow and its repeated squaring.
   */
  public abstract void setRepulsionExponent(int exponent);

  /**
   * Returns the exponent of the length in the edge force.
   */
  public abstract int getEdgeExponent();

  public abstract void setEdgeExponent(int exponent);
}
