package jpdf.ability;

/**
 * A printable that can start again at its first page.
 */
public interface PageRestartAble {
}
