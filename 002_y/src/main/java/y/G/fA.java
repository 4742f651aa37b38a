/*
 * Holds one flag, on by default, that says whether an edge is bundled with others.
 */
package y.G;

/**
 * The bundling settings of an edge: whether it is bundled with other edges.
 */
public class fA {
  private boolean bundled = true;

  public fA() {
  }

  /**
   * Sets whether the edge is bundled with other edges.
   */
  public void setBundled(boolean bundled) {
    this.bundled = bundled;
  }
}
