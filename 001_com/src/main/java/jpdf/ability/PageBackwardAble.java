package jpdf.ability;

/**
 * A printable whose previous page can be printed again, going backward one page at a time.
 */
public interface PageBackwardAble {
}
