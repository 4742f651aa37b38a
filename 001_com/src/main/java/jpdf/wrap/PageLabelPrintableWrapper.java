package jpdf.wrap;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import jpdf.manage.PrintManager;

/**
* This is a <code>Printable</code> which draws a text label
* on each printed page.  Its instances will be
* wrapped around a target <code>Printable</code>.
*
* @see PrintManager.PrintableEncloser
*/
public class PageLabelPrintableWrapper extends AbstractPrintableWrapper {
  private final String PAGE_LABEL_STRING;
  private final Color FOREGROUND_COLOR, BACKGROUND_COLOR;
  private final Font PAGE_LABEL_FONT;
  private final int X_POS, Y_POS;

  /**
  * A convenience class that holds the parameters
  * of a <code>PageLabelPrintableWrapper</code>
  *  so several instances of that class can be created
  * wrapping other inputted Printables.
  *
  */
  public static class Encloser implements PrintManager.PrintableEncloser {
    /**
     * These fields are copied unchanged into each wrapper, so every Printable it encloses gets an
     * identical label.
     */
    private final String PAGE_LABEL_STRING;
    private final Color FOREGROUND_COLOR, BACKGROUND_COLOR;
    private final Font PAGE_LABEL_FONT;
    private final int X_POS, Y_POS;

    public Encloser(String theLabelString, Font theLabelFont, int theXOffset, int theYOffset, Color theForegroundColor, Color theBackgroundColor){
      PAGE_LABEL_STRING = theLabelString;
      PAGE_LABEL_FONT  = theLabelFont;
      X_POS = theXOffset;
      Y_POS = theYOffset;
      FOREGROUND_COLOR = theForegroundColor;
      BACKGROUND_COLOR = theBackgroundColor;
    }//constructor

    @Override
    public Printable wrapPrintable(Printable thePrintable){
      return new PageLabelPrintableWrapper(thePrintable, PAGE_LABEL_STRING, PAGE_LABEL_FONT, X_POS, Y_POS, FOREGROUND_COLOR, BACKGROUND_COLOR);
    }

  }//class Encloser


  /**
  *
  * Creates a wrapper around a <code>Printable</code> which adds the given text to each page.
  *
  * @param theTargetPrintable The <code>Printable</code> instance to target.
  * @param theLabelString The String to print on the page.
  * @param theXOffset How many units to offset the label from the left edge of a page.  If this number is negative it will be offset from the right edge.
  * @param theYOffset How many units to offset the label from the top edge of a page.  If this number is negative it will be offset from the bottom of the page.
  *
  */
  public PageLabelPrintableWrapper(Printable theTargetPrintable, String theLabelString, Font theLabelFont, int theXOffset, int theYOffset, Color theForegroundColor, Color theBackgroundColor) {
    super(theTargetPrintable);
    PAGE_LABEL_STRING = theLabelString;
    PAGE_LABEL_FONT  = theLabelFont;
    X_POS = theXOffset;
    Y_POS = theYOffset;
    FOREGROUND_COLOR = theForegroundColor;
    BACKGROUND_COLOR = theBackgroundColor;

  }//Constructor....

  /**
  * Prints the page of the target <code>Printable</code> and then draws the label String
  * given to this class on the given <code>Graphics</code> object.
  * Returns the target's result, or <code>NO_SUCH_PAGE</code> if printing fails.
  *
  * @param theGraphics The <code>Graphics</code> segment to print to.
  * @param thePageFormat The information about this print job, including page number.
  * @param thePageIndex The index number of the page to print.
  */
  @Override
  public int print(Graphics theGraphics, PageFormat thePageFormat, int thePageIndex) {
    Graphics2D the2DGraphics = (Graphics2D) theGraphics;
    // This cast relies on getStringBounds returning a Rectangle2D.Float. Any other Rectangle2D
    // subtype would throw ClassCastException here.
    Rectangle2D.Float theStringRectangle = null; //Holds bounds of page labels after converted to proper position.
    // The transform is captured before the target prints, so the label uses the page coordinates
    // from before any change the target makes to the shared Graphics.
    AffineTransform theOriginalTransform = the2DGraphics.getTransform();

    int theReturnValue = NO_SUCH_PAGE;
    int thePageWidthPixels = (int)thePageFormat.getWidth(),
        thePageHeightPixels = (int)thePageFormat.getHeight();
    int theXPos = X_POS,  theYPos = Y_POS; //Holds value of x,y position after computed by negative coordinate value;

    //First, print the page with the target printable...and get out if the page doesn't exist.
    try  {
        theReturnValue = TARGET_PRINTABLE.print(theGraphics, thePageFormat, thePageIndex);
      } catch(PrinterException theEx){PrintManager.handleException(theEx); theReturnValue = NO_SUCH_PAGE;}

    // No label is drawn on a page the target reports missing. Otherwise the job would receive
    // marks past the end of the document.
    if(theReturnValue == NO_SUCH_PAGE) return NO_SUCH_PAGE;

    //Now print the Page Label---------------->
    //Make sure the transform matrix isn't messed up with
    the2DGraphics.setTransform(theOriginalTransform);
    //...and no clipping going on.
    the2DGraphics.setClip(0, 0, (int)thePageFormat.getWidth(), (int)thePageFormat.getHeight());

    //Finally...paint string at the specified location.

    theStringRectangle = (Rectangle2D.Float)PAGE_LABEL_FONT
            .getStringBounds(
                  PAGE_LABEL_STRING,
                  the2DGraphics.getFontRenderContext());

    // A negative X measures from the right edge, and the label's width is subtracted so its end
    // sits X_POS from that edge. On a 612-wide page with X_POS -36 and a 100-wide label, x = 476.
    if(X_POS < 0)
        theXPos = thePageWidthPixels + X_POS - (int)theStringRectangle.width;
    // A negative Y measures from the bottom and sets the text baseline. No height is subtracted,
    // because the string bounds already extend above the baseline.
    if(Y_POS < 0)
        theYPos = thePageHeightPixels + Y_POS;

    // getStringBounds returns bounds relative to the baseline origin, with y usually negative.
    // Shifting them by the draw position makes the background box cover the glyphs drawn below.
    theStringRectangle.x += theXPos;
    theStringRectangle.y += theYPos;

    //Paint a background color for the text...
    the2DGraphics.setColor(BACKGROUND_COLOR);
    the2DGraphics.fill((Rectangle2D)theStringRectangle);

    //Now paint the text
    the2DGraphics.setColor(FOREGROUND_COLOR);
    the2DGraphics.setFont(PAGE_LABEL_FONT);
    the2DGraphics.drawString(PAGE_LABEL_STRING, theXPos, theYPos);

    //Return the target's result.
    return theReturnValue;

  }//print


}//class
