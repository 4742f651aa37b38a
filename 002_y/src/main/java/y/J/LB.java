package y.J;

/**
 * A parameter of a node port location model ({@link m}): it says where a {@link fA port} sits
 * relative to its node.
 */
public interface LB {
  /** Returns the model this parameter belongs to. */
  m ā();
}
