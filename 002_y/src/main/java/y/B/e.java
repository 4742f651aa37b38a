/*
 * Runs the balloon layout and passes true, so the fit-after-layout setting of g is ignored.
 */
package y.B;

/**
 * Layout module that lays out trees as balloons ({@link y.G.O.H}) with the default settings of the
 * layout, and fits the view to the result.
 */
public class e extends g {
  public e() {
    super("TREE_LAYOUTER");
  }

  protected void doLayout() {
    ā(new y.G.O.H(), true);
  }
}
