/*
 * Holds the name of a module, its option handler, built on first use, and the graph of its latest
 * run; ă(gA) stores the graph and then calls the prepare, work and finish hooks in that order.
 */
package y.B;

import y.D.sA;
import y.J.U;
import y.J.gA;

/**
 * Base class of modules: named operations on a graph that are configured through an option
 * handler. Running a module on a graph ({@link #ă(gA)}) calls {@link #ĉ()} to read the options,
 * then {@link #doLayout()} to do the work, then {@link #ć()} to finish, also when the work fails.
 */
public abstract class j {
  /** Guard flag read by modules; false is the normal path. */
  public static boolean Ĉ;

  private final String name;
  /**
   * Built at most once per module by ă(); while createSpecification returns null, it is called
   * again on every request.
   */
  private sA options;
  /**
   * Set at the start of each run and kept afterwards, so Č() returns the graph of the last run.
   */
  private gA graph;

  /** Creates a module with the given name; the name also names its option handler. */
  protected j(final String name) {
    this.name = name;
  }

  /** Returns the name of this module. */
  public String ċ() {
    return name;
  }

  /**
   * Returns the option handler of this module, creating it through {@link #createSpecification()} on first use.
   * Modules without options have none (null).
   */
  public sA ă() {
    if (options == null) {
      options = createSpecification();
    }
    return options;
  }

  /**
   * Creates the option handler of this module. Modules that have options override this method;
   * by default a module has no options and the result is null.
   */
  protected sA createSpecification() {
    return null;
  }

  /** Returns the graph the module currently works on, or null before the first run. */
  protected gA Č() {
    return graph;
  }

  /** Returns the current view of the graph of this module, or null if there is no graph. */
  protected y.J.MB Ć() {
    final gA g = Č();
    return g != null ? g.Ń() : null;
  }

  /** Returns the view that currently shows the graph of this module, or null if there is none. */
  protected U ą() {
    final gA g = Č();
    return g != null && g.Ń() instanceof U ? (U) g.Ń() : null;
  }

  /** Runs this module on the given graph. */
  public void ă(final gA graph) {
    // Stored before the hooks run, since they read it through Č().
    this.graph = graph;
    try {
      ĉ();
      doLayout();
    } finally {
      // ć runs even when ĉ or doLayout throws; the exception still propagates after it.
      ć();
    }
  }

  /**
   * Prepares a run; called before {@link #doLayout()}. By default it makes sure the option handler
   * exists, so that {@link #doLayout()} can read it.
   */
  protected void ĉ() {
    ă();
  }

  /** Does the work of this module on {@link #Č()}. */
  protected abstract void doLayout();

  /**
   * Finishes a run; called after {@link #doLayout()}, also when it failed. By default it brings the views
   * of the graph up to date.
   */
  protected void ć() {
    // Null only when ă was called with a null graph.
    if (graph != null) {
      graph.Ř();
    }
  }
}
