package y.A;

/**
 * A map whose keys are the nodes of a graph.
 */
public interface K extends O {
}
