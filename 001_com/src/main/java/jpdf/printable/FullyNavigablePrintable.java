package jpdf.printable;

import jpdf.ability.JumpAnywhereAble;

/**
 * A printable that knows its page count and the page printed last, and can print any of its
 * pages in any order.
 */
public interface FullyNavigablePrintable extends PageCountPrintable, PageIndexPrintable,
                                                 JumpAnywhereAble {
}
