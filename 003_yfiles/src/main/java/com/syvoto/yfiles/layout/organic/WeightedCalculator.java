/*
 * Scales the force of any wrapped ForceCalculator by a per-node weight times a global factor, then
 * clamps the length of the result to the range from minimumForce to maximumForce. The weighting
 * and the factor can both be replaced after construction, and calculate reads both at call time,
 * so the same wrapper can change strength between iterations.
 */
package com.syvoto.yfiles.layout.organic;

/**
 * Wraps a {@link ForceCalculator}: weights its force per node and keeps the strength of the weighted force between
 * a minimum and a maximum. Weaker forces are dropped, stronger ones are cut to the maximum.
 */
class WeightedCalculator implements ForceCalculator
{
  /**
   * Gives the weight of the force on a node.
   */
  interface Weighting
  {
    /**
     * May return any value; a negative weight turns the force around, since only its length is
     * clamped later.
     */
    double getWeight(ForceNode node, ForceContext context);
  }

  /**
   * Weights a force with the mobility of the node, i.e. 1 minus its inertia; fixed nodes get no force.
   */
  static final Weighting DEFAULT_WEIGHTING = new Weighting() {
    @Override
    public double getWeight(ForceNode node, ForceContext context) {
      return 1 - node.getInertia();
    }
  };

  /**
   * Weights a node by its mobility, one minus its inertia.
   */
  static final Weighting xb = DEFAULT_WEIGHTING;

  /**
   * Weights every node by 1.
   */
  static final Weighting qb = new Weighting() {
    @Override
    public double getWeight(ForceNode node, ForceContext context) {
      return 1;
    }
  };

  /**
   * Weights a node by its mobility, decreasing as the run goes on (see {@link ForceContext#m()}).
   */
  static final Weighting lb = new Weighting() {
    @Override
    public double getWeight(ForceNode node, ForceContext context) {
      return (1 - node.getInertia()) * (1 - context.m());
    }
  };

  /**
   * Weights every node alike, decreasing as the run goes on (see {@link ForceContext#m()}).
   */
  static final Weighting ib = new Weighting() {
    @Override
    public double getWeight(ForceNode node, ForceContext context) {
      return 1 - context.m();
    }
  };

  private final ForceCalculator calculator;
  private Weighting weighting;
  /**
   * Multiplies every weight; at 1 the weighting alone decides.
   */
  private double factor = 1;
  private final double minimumForce;
  private final double maximumForce;

  /**
   * Creates the wrapper.
   * @param calculator the calculator of the force
   * @param weighting the weighting of the force
   * @param minimumForce weighted forces weaker than this are dropped
   * @param maximumForce weighted forces stronger than this are cut to this strength
   */
  WeightedCalculator(ForceCalculator calculator, Weighting weighting, double minimumForce, double maximumForce) {
    this.calculator = calculator;
    this.weighting = weighting;
    this.minimumForce = minimumForce;
    this.maximumForce = maximumForce;
  }

  /**
   * Returns the wrapped calculator.
   */
  public ForceCalculator getCalculator() {
    return calculator;
  }

  /**
   * Same as {@link #getCalculator()}.
   */
  ForceCalculator v() {
    return calculator;
  }

  /**
   * Sets the factor the weights of the nodes are multiplied with.
   */
  void setFactor(double factor) {
    this.factor = factor;
  }

  /**
   * Sets the weighting of the nodes.
   */
  void setWeighting(Weighting weighting) {
    this.weighting = weighting;
  }

  @Override
  public ForceResult calculate(ForceNode v, ForceContext ctx, ForceAccumulator acc) {
    // Cleared first because inner calculators such as t only add to the accumulator, so values
    // left from the previous node would otherwise be summed in.
    acc.reset();
    // The calculators shown return acc itself, so the components are copied into locals below
    // before acc is overwritten.
    final ForceResult force = calculator.calculate(v, ctx, acc);
    // Example: factor 1 and inertia 0.5 under DEFAULT_WEIGHTING give weight 0.5, so a raw force
    // (3, 4, 0) becomes (1.5, 2, 0) with strength 2.5; weighting must be non-null by now.
    final double weight = factor * weighting.getWeight(v, ctx);
    double fx = force.getX() * weight;
    double fy = force.getY() * weight;
    double fz = force.getZ() * weight;
    final double strength = Math.sqrt(fx * fx + fy * fy + fz * fz);
    // With minimumForce 3 the example strength 2.5 is dropped to zero.
    if (strength == 0 || strength < minimumForce) {
      acc.set(0, 0, 0);
    } else if (strength > maximumForce) {
      // With maximumForce 2 the example gives f = 0.8 and the result (1.2, 1.6, 0), keeping the
      // direction and making the strength exactly 2.
      final double f = maximumForce / strength;
      acc.set(fx * f, fy * f, fz * f);
    } else {
      acc.set(fx, fy, fz);
    }
    return acc;
  }
}
