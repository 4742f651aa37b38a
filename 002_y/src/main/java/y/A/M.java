package y.A;

/**
 * A map whose keys are the edges of a graph.
 */
public interface M extends O {
}
