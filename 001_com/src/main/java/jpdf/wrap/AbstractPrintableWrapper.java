package jpdf.wrap;

import java.awt.print.Printable;

import jpdf.utility.PrintUtility;

/**
* The base of the <code>Printable</code>s which are wrapped around a target
* <code>Printable</code> to modify how its pages are printed during a print
* job, for example to add a label to each page.
*
* @see jpdf.manage.PrintManager.PrintableEncloser
*/
public abstract class AbstractPrintableWrapper implements Printable {

  /**
  * The wrapped <code>Printable</code>.
  */
  protected final Printable TARGET_PRINTABLE;

  /**
  * Creates a wrapper around a <code>Printable</code>.
  *
  * @param theTargetPrintable The <code>Printable</code> instance to target.
  */
  public AbstractPrintableWrapper(Printable theTargetPrintable) {
    // Rejecting null here lets subclasses call TARGET_PRINTABLE without checking it first.
    if (theTargetPrintable == null) {
      throw new IllegalArgumentException("The target Printable must not be null.");
    }
    TARGET_PRINTABLE = theTargetPrintable;
  }//constructor

  /**
  * Computes the number of pages of the target <code>Printable</code>, going
  * through any further wrappers around it.
  *
  * @return The page count, or -1 if it cannot be computed.
  */
  public int computePageCount() {
    // Callers must treat the result -1 as an unknown page count, not as zero pages.
    return PrintUtility.computePrintablePageCount(TARGET_PRINTABLE);
  }//computePageCount

  /**
  * Returns the wrapped <code>Printable</code>.
  *
  * @return The target <code>Printable</code>.
  */
  public Printable getTargetPrintable() {
    return TARGET_PRINTABLE;
  }//getTargetPrintable

}//class AbstractPrintableWrapper
