package jpdf.ability;

/**
 * A printable whose pages can be printed one after the other, going forward one page at a time.
 */
public interface PageForwardAble {
}
