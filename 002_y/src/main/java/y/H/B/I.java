/*
 * Holds the port name of an edge end, fixed at construction, with null standing for attachment to
 * the node itself.
 */
package y.H.B;

/**
 * Where an edge end is attached at its node, as read from GraphML: the name of the port of the
 * node, or null for the node itself.
 */
public class I {
  private final String port;

  public I(final String port) {
    this.port = port;
  }

  /** Returns the name of the port, or null if the end is attached to the node itself. */
  public String getPort() {
    return port;
  }
}
