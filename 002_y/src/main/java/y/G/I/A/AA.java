package y.G.I.A;

/**
 * A configuration of the force directed layout ({@link z}): installs the two basic forces, the
 * attraction along the edges and the repulsion between nodes, and lets subclasses add their own
 * forces and stages.
 */
public abstract class AA {
  /** The largest strength of a basic force. */
  static final double MAXIMUM_FORCE = 200;

  /** The wrapper of the repulsion between nodes, set by {@link #ā(z)}. */
  n Ą;

  /** The wrapper of the attraction along the edges, set by {@link #ā(z)}. */
  n ą;

  private z controller;

  /**
   * Installs this configuration: adds the repulsion and the attraction to the given controller.
   */
  public void ā(z controller) {
    this.controller = controller;
    // Both basic forces are weighted with the node's mobility. None is dropped for being weak, and
    // strength is capped at MAXIMUM_FORCE.
    Ą = new n(Ď(), n.Ĵ, 0, MAXIMUM_FORCE);
    ą = new n(ă(), n.Ĵ, 0, MAXIMUM_FORCE);
    // The repulsion is added before the attraction, so the controller sums the two in that order.
    controller.Ă(Ą);
    controller.Ă(ą);
  }

  /** Creates the attraction along the edges. */
  abstract Z ă();

  /** Creates the repulsion between nodes. */
  abstract Z Ď();

  /** Sets the exponent of the repulsion. */
  public abstract void Ă(int exponent);

  /** Sets the exponent of the attraction. */
  public abstract void ā(int exponent);

  /** Returns the exponent of the repulsion. */
  public abstract int ć();

  /** Returns the exponent of the attraction. */
  public abstract int Ą();

  /** Returns the minimal distance between nodes of the controller this configuration is installed on. */
  public double đ() {
    // This is only valid after ā(z) has installed the configuration. Before that the controller is
    // null and the call throws a NullPointerException.
    return controller.ā();
  }
}
