package y.J;

/**
 * A view that shows a {@link gA} and is told by the graph when it has to be repainted.
 * Decorators are registered with {@link gA#Ă(MB)} and activated with {@link gA#setActiveDecorator(MB)}.
 */
public interface MB {
  /** Returns the component the graph is shown in. */
  javax.swing.JComponent ċ();

  /** Repaints the whole view. */
  void Ċ();

  /** Repaints the part of the view that shows the given rectangle in world coordinates. */
  void ā(double x, double y, double width, double height);
}
