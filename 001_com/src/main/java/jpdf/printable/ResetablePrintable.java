package jpdf.printable;

import java.awt.print.Printable;

/**
 * A printable that keeps state while printing and can be reset, so that it can be printed again
 * from the beginning, for example after its page format has changed.
 */
public interface ResetablePrintable extends Printable {

    /**
     * Resets this printable to its state before printing.
     */
    public void reset();
}
