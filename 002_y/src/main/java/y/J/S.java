package y.J;

/**
 * A graph renderer that paints the items of a graph in two orders (levels of detail): the items
 * given by {@link #Ă()} are used from the paint detail threshold of the view on (see
 * {@link U#getPaintDetailThreshold()}), the ones given by {@link #ā()} below it.
 */
public interface S extends KC {
  /** Returns the items painted at or above the detail threshold. */
  nB Ă();

  /** Returns the items painted below the detail threshold. */
  nB ā();
}
