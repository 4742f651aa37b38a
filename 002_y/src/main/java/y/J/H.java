package y.J;

/**
 * Something that holds the {@link U view} a view mode works on, such as the view itself. A mode
 * created for it is bound to that view at once instead of at its first mouse event.
 */
public interface H {
  /** Returns the view that modes created for this holder work on. */
  U getView();
}
