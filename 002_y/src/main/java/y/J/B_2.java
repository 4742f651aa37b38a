package y.J;

/**
 * Is told about the course of an animation of graph elements.
 */
public interface B_2 {
  /** Called before the given element starts to change. */
  void Ă(Object element);

  /** Called after the given element has stopped changing. */
  void ā(Object element);

  /** Called after each step of the animation. */
  void Ą();
}
