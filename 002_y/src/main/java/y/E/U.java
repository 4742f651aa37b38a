package y.E;

/**
 * A point in the plane that can be read and written, and that may change with the progress of
 * an animation.
 */
public interface U extends A_2, d, F {
}
