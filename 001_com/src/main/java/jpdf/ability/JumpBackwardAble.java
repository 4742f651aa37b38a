package jpdf.ability;

/**
 * A printable that can print any earlier page without printing the pages in between.
 */
public interface JumpBackwardAble extends PageBackwardAble, PageRestartAble {
}
