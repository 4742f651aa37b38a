/*
 * Asks the wrapped force for its vector and scales it by the weight, and with Ĵ also by the node's
 * mobility. It then drops the vector if it is too weak, or limits it by cutting or by smooth
 * damping. The result is written into the vector the caller passed in and returned.
 */
package y.G.I.A;

/**
 * Wraps a force ({@link Z}): weights it per node and keeps its strength between a minimum and a
 * maximum. Weaker forces are dropped, stronger ones are cut to the maximum.
 */
public class n implements Z {
  /** Weighting: the force is weighted with the mobility of the node, i.e. 1 minus its inertia. */
  public static final int Ĵ = 0;

  /** Weighting: the force is not weighted with the inertia of the node. */
  public static final int Ļ = 1;

  /** Limit: a weighted force stronger than the maximum is cut to the maximum (the default). */
  public static final int Į = 1;

  /**
   * Limit: the strength s of a weighted force is damped smoothly to m&middot;s/(m+s) for the
   * maximum m, so strong forces approach the maximum without reaching it.
   */
  public static final int ı = 2;

  private final Z force;
  private final int weighting;
  private final double minimum;
  private final double maximum;
  private double weight;
  private int limit = Į;

  /**
   * Creates the wrapper with the weight 1.
   *
   * @param force the wrapped force
   * @param weighting {@link #Ĵ} or {@link #Ļ}
   * @param minimum weighted forces weaker than this are dropped
   * @param maximum weighted forces stronger than this are cut to this strength
   */
  public n(Z force, int weighting, double minimum, double maximum) {
    this(force, weighting, minimum, maximum, 1.0);
  }

  /**
   * Creates the wrapper with the given weight.
   */
  public n(Z force, int weighting, double minimum, double maximum, double weight) {
    this.force = force;
    this.weighting = weighting;
    this.minimum = minimum;
    this.maximum = maximum;
    this.weight = weight;
  }

  /** Returns the wrapped force. */
  public Z getForce() {
    return force;
  }

  /** Sets the weight the force is multiplied with. */
  public void setWeight(double weight) {
    this.weight = weight;
  }

  /** Sets how the strength of the weighted force is limited, {@link #Į} or {@link #ı}. */
  public void setLimit(int limit) {
    this.limit = limit;
  }

  public G ā(H node, IA context, __ result) {
    result.Ć();
    G f = force.ā(node, context, result);
    double w = weight;
    if (weighting == Ĵ) {
      // Weight 2 with inertia 0.75 gives w = 0.5; inertia 1 gives 0, so the force is dropped
      // below.
      w *= 1 - node.getInertia();
    }
    // The components are read into locals before result is written, because the wrapped force may
    // have returned result itself.
    double fx = f.ā() * w;
    double fy = f.Ą() * w;
    double fz = f.ă() * w;
    double strength = Math.sqrt(fx * fx + fy * fy + fz * fz);
    // A zero force, or one weaker than the minimum, becomes the zero vector, so a minimum of zero
    // or less drops only exact zeros.
    if (strength == 0 || strength < minimum) {
      result.Ă(0, 0, 0);
    } else if (limit == ı) {
      double damp = maximum / (maximum + strength);
      // Damping also shrinks weak forces: with maximum 10, strengths 1, 10 and 90 become about
      // 0.91, 5 and 9.
      result.Ă(fx * damp, fy * damp, fz * damp);
    } else if (strength > maximum) {
      // Scales to exactly the maximum while keeping the direction: strength 25 with maximum 10
      // keeps 0.4 of its length.
      double cut = maximum / strength;
      result.Ă(fx * cut, fy * cut, fz * cut);
    } else {
      result.Ă(fx, fy, fz);
    }
    return result;
  }
}
