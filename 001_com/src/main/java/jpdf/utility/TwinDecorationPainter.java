package jpdf.utility;

import java.awt.Graphics2D;

import jpdf.manage.PrintParameterHolder;

/** Holds two PageDecorationPainters to create a single painter. */

public class TwinDecorationPainter
implements PageDecorationPainter {

  /**************************** INSTANCE VARIABLES ************************/

  /** The first PageDecorationPainter */

  private final PageDecorationPainter TOP_PAINTER;

  /** The second PageDecorationPainter */

  private final PageDecorationPainter BOTTOM_PAINTER;

  /**************************** CONSTRUCTORS ******************************/

  /** Creates a new instance of TwinDecorationPainter */

  public TwinDecorationPainter(PageDecorationPainter theTopDecorationPainter, PageDecorationPainter theBottomDecorationPainter) {
    // Both painters are required; a null painter fails in getRequiredHeight or print.
    TOP_PAINTER = theTopDecorationPainter;
    BOTTOM_PAINTER = theBottomDecorationPainter;
  } // TwinDecorationPainter(PageDecorationPainter, PageDecorationPainter)

  /***************************** PUBLIC METHODS **************************/

  /** Returns the sum of the required heights of both page decoration painters. */

  public int getRequiredHeight(int theAvailableWidth, PrintParameterHolder thePrintParamHolder) {
    // The total must match what print returns, since callers reserve this height before painting.
    return (
      TOP_PAINTER.getRequiredHeight(theAvailableWidth, thePrintParamHolder) +
      BOTTOM_PAINTER.getRequiredHeight(theAvailableWidth, thePrintParamHolder));
  } // getRequiredHeight(int, PrintParameterHolder)

  /**
   *  Calls the print method for each page decoration painter and returns the combined
   *  total area printed.
   */

  public int print(
    Graphics2D the2DGraphics, int theAvailableWidth, int theXShift, int theYShift, PrintParameterHolder thePrintParamHolder) {

    int theRequiredHeight = 0;

    // The bottom painter starts directly below the height the top painter reports; a top painter
    // with no text takes no space.
    theRequiredHeight = TOP_PAINTER.print(the2DGraphics, theAvailableWidth, theXShift, theYShift, thePrintParamHolder);

    theYShift += theRequiredHeight;
    theRequiredHeight += BOTTOM_PAINTER.print(the2DGraphics, theAvailableWidth, theXShift, theYShift, thePrintParamHolder);

    // Returns the combined height, so nested TwinDecorationPainters stack any number of painters.
    return theRequiredHeight;
  } // print(Graphics2D, int, int, int, PrintParameterHolder)

} // class TwinDecorationPainter
