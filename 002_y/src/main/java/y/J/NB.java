package y.J;

/**
 * A second kind of edge configuration handler of {@link $A} whose edges have their end points
 * adjusted when an end moves to another node (see the edge mover).
 */
public interface NB extends $A.E {
}
