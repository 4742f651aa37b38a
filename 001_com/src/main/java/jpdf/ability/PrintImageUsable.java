package jpdf.ability;

/**
 * A printable or component that may be printed by way of an image.
 */
public interface PrintImageUsable {
}
