package jpdf.ability;

/**
 * A printable that can print any of its pages, in any order.
 */
public interface JumpAnywhereAble extends JumpForwardAble, JumpBackwardAble {
}
