/*
 * The fit flag is passed as true, so setFitAfterLayout has no effect on this module.
 */
package y.B;

/**
 * Layout module that lays out series-parallel graphs ({@link y.G.K.V}) with the default settings
 * of the layout, and fits the view to the result. The module with options for this layout is
 * {@link x}.
 */
public class n extends g {
  public n() {
    super("SERIES_PARALLEL_LAYOUTER");
  }

  protected void doLayout() {
    ā(new y.G.K.V(), true);
  }
}
