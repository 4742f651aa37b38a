package jpdf.ability;

/**
 * A printable or pageable that implements this interface prints its content at its own size: it
 * cannot be scaled, so scaling and zooming options are not offered for it.
 */
public interface Unscalable {
}
