package y.G;

/**
 * A base for layout algorithms that work around a core algorithm ({@link W}). It holds the core
 * and offers the steps subclasses delegate to: asking the core whether it can lay out a graph,
 * and running it.
 */
public abstract class XA implements W {
  /**
   * The core may be null, and both helpers below check for that.
   */
  private y_2 core;

  /** Creates a stage without a core algorithm. */
  public XA() {
  }

  /** Creates a stage around the given core algorithm. */
  public XA(y_2 core) {
    this.core = core;
  }

  public void ć(y_2 core) {
    this.core = core;
  }

  public y_2 ҫ() {
    return core;
  }

  /** Returns whether the core can lay out the graph; without a core every graph is accepted. */
  protected boolean ƀ(mA graph) {
    // A missing core counts as able, so a stage without one accepts any graph.
    return core == null || core.ā(graph);
  }

  /** Lets the core lay out the graph; without a core nothing happens. */
  protected void Ɓ(mA graph) {
    if (core != null) {
      core.Ă(graph);
    }
  }
}
