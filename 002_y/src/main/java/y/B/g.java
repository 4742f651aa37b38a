/*
 * Keeps one executor and one backup map per module instance, so all runs of a module share them. A
 * layout call sets the executor's fit flag for that call only; backups are keyed by the
 * data-provider key, so backing up a key twice keeps only the later provider.
 */
package y.B;

import java.util.HashMap;
import java.util.Map;

import y.A.L;
import y.G.y_2;
import y.J.gA;

/**
 * Base class of layout modules: modules whose work is running a layout algorithm on their graph.
 * Before a run, a module may back up the data providers it is going to replace
 * ({@link #Ă(gA, Object)}) and put them back afterwards ({@link #ā(gA, Object)}).
 */
public abstract class g extends j {
  /**
   * Values may be null: a null entry means that no provider was registered under that key.
   */
  private final Map backups = new HashMap();
  private final y.J.OA executor = new y.J.OA();
  /**
   * False until set, so ā(y_2) does not fit the view by default.
   */
  private boolean fitAfterLayout;

  /** Creates a layout module with the given name. */
  protected g(final String name) {
    super(name);
  }

  /** Sets whether the view is fitted to the graph after each layout run. */
  protected void setFitAfterLayout(final boolean fit) {
    this.fitAfterLayout = fit;
  }

  /** Runs the layout algorithm on the module graph, fitting the view if that is set. */
  protected void ā(final y_2 layouter) {
    ā(layouter, fitAfterLayout);
  }

  /**
   * Returns the executor that runs the layout algorithms of this module on its graph (offering the
   * grouping of the graph to them and bringing the views up to date).
   */
  public y.J.OA getExecutor() {
    return executor;
  }

  /**
   * Runs the layout algorithm on the module graph with the executor of this module ({@link #getExecutor()}),
   * if the algorithm can lay it out; when fit is true, the current view is fitted to the graph.
   */
  protected void ā(final y_2 layouter, final boolean fit) {
    final boolean fitBefore = executor.isFitViews();
    executor.setFitViews(fit);
    try {
      executor.ā(Č(), layouter);
    } finally {
      // Restored in finally, so a failing layout leaves the executor's fit setting as it was.
      executor.setFitViews(fitBefore);
    }
  }

  /**
   * Remembers the data provider registered on the graph under the key (none is remembered as
   * well), so that {@link #ā(gA, Object)} can restore it.
   */
  protected void Ă(final gA graph, final Object key) {
    backups.put(key, ((y.A.E) graph).Ă(key));
  }

  /**
   * Restores the data provider remembered for the key: it is registered again, or the key is
   * removed from the graph when none was registered before.
   */
  protected void ā(final gA graph, final Object key) {
    // remove returns null both for a stored null and for a key that was never backed up; either
    // way the key is removed from the graph, so restoring without an earlier backup drops the
    // current provider.
    final L provider = (L) backups.remove(key);
    if (provider != null) {
      ((y.A.E) graph).ā(key, provider);
    } else {
      ((y.A.E) graph).ą(key);
    }
  }
}
