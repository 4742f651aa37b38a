package y.J;

/**
 * A node port location model: it turns {@link LB parameters} into port locations and back.
 */
public interface m {
  /** Returns the parameter that puts a port of <code>owner</code> at <code>location</code> (world coordinates). */
  LB ā(LA owner, y.I.O location);

  /** Returns the location (world coordinates) of <code>port</code> for <code>parameter</code>. */
  y.I.O ā(fA port, LB parameter);
}
