package y.E;

/**
 * A number that may change with the progress of an animation.
 */
public interface f extends b, F {
}
