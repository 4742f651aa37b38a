package y.A;

import java.util.Comparator;

/**
 * A comparator for edges, used to order the in-edges of every node of a graph.
 */
public interface G extends Comparator {
}
