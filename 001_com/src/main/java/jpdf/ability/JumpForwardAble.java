package jpdf.ability;

/**
 * A printable that can print any later page without printing the pages in between.
 */
public interface JumpForwardAble extends PageForwardAble {
}
