package com.drarator.aurora.ui.plugins.plot.component;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import jpdf.printable.FullyNavigablePrintable;

/**
 * Prints out the data display. The display is printed from left to right, top to bottom.
 */
@Deprecated
public class PlotPrintable implements FullyNavigablePrintable {
  private final PlotDisplay   display; // the data display
  private int         cachedPageCount;
  private int         printedPageIndex = 0;
  protected double    scaleFactor      = 0.25;
  private final PlotPanel     plotPanel;
  private final Component     rowHeader;
  private final Component     rowFooter;
  private final Component     colHeader;
  private final Component     colFooter;
  
  /**
   * Generates a new Printable.
   * 
   * @param display
   *          the PlotDisplay to print
   */
  public PlotPrintable(PlotDisplay display) {
    this.display = display;
    plotPanel = display._plotPanel;
    rowHeader = display._fixedYAxisHeader;
    rowFooter = display._fixedYAxisFooter;
    colHeader = display._fixedXAxisHeader;
    colFooter = display._fixedXAxisFooter;
  }
  
  public void setScaleFactor(double scaleFactor) {
    this.scaleFactor = scaleFactor;
  }
  
  /**
   * Prints the data display, from left to right, top to bottom.
   * 
   * @param graphics
   *          the graphics context
   * @param pageFormat
   *          the page format used for the print job
   * @param pageIndex
   *          the page number to print starting with page 0
   * @return 0 if print operation complete, NO_SUCH_PAGE otherwise
   */
  @Override
  public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
    
    printedPageIndex = pageIndex;
    
    // Page dimensions are converted into unscaled panel units by dividing by scaleFactor; for
    // example, 500 points at 0.25 gives 2000.
    int unscaledPages = numPagesUnscaled((int) (pageFormat.getImageableWidth() / scaleFactor),
        (int) (pageFormat.getImageableHeight() / scaleFactor));
    if (pageIndex < unscaledPages) {
      
      AffineTransform transform = ((Graphics2D) graphics).getTransform();
      
      boolean doubleBuffer = display.isDoubleBuffered();
      // Double buffering is turned off while printing and its earlier state is restored after the
      // panel has been painted.
      display.setDoubleBufferedRecursive(false);
      
      // create rectangle of imageable area
      Rectangle imageBounds = new Rectangle((int) pageFormat.getImageableX(), (int) pageFormat.getImageableY(),
          (int) pageFormat.getImageableWidth(), (int) pageFormat.getImageableHeight());
      
      // The borders are painted first, and the bounds inside them replace the full imageable area
      // for the panel.
      imageBounds = printBorders(graphics, pageFormat, pageIndex);
      
      ((Graphics2D) graphics).setTransform(transform);
      
      setGraphicsInfo(false, scaleFactor, scaleFactor, true, true, graphics, pageFormat, imageBounds, pageIndex);
      
      // paint panel
      plotPanel.paint(graphics);
      display.setDoubleBuffered(doubleBuffer);
      
      ((Graphics2D) graphics).setTransform(transform);
    } else {
      return Printable.NO_SUCH_PAGE;
    }
    return Printable.PAGE_EXISTS;
  }
  
  /**
   * Prints the borders of the panel and returns the rectangle describing the interior of the panel's
   * borders.
   */
  public Rectangle printBorders(Graphics graphics, PageFormat pageFormat, int pageIndex) {
    AffineTransform transform = ((Graphics2D) graphics).getTransform();
    
    // create rectangle of imageable area
    Rectangle imageBounds = new Rectangle((int) pageFormat.getImageableX(), (int) pageFormat.getImageableY(),
        (int) pageFormat.getImageableWidth(), (int) pageFormat.getImageableHeight());
    
    // The column header is shifted right by the row header's scaled width and moves only
    // horizontally, so it follows the page column.
    int deltaX = (int) (rowHeader.getSize().getWidth() * scaleFactor);
    Rectangle columnBounds = new Rectangle(imageBounds.x + deltaX, imageBounds.y, imageBounds.width - deltaX
        - (int) (rowFooter.getSize().getWidth() * scaleFactor), imageBounds.height);
    
    // print column Header using either scale-to-fit or Viewport aware logic
    setGraphicsInfo(false, scaleFactor, scaleFactor, false, true, graphics, pageFormat, columnBounds, pageIndex);
    colHeader.paint(graphics);
    
    ((Graphics2D) graphics).setTransform(transform);
    
    int deltaY = (int) (colHeader.getSize().getHeight() * scaleFactor);
    Rectangle rowBounds = new Rectangle(imageBounds.x, imageBounds.y + deltaY, imageBounds.width, imageBounds.height
        - deltaY - (int) (colFooter.getSize().getHeight() * scaleFactor));
    
    // print row Header using either scale-to-fit or Viewport aware logic
    setGraphicsInfo(false, scaleFactor, scaleFactor, true, false, graphics, pageFormat, rowBounds, pageIndex);
    rowHeader.paint(graphics);
    
    ((Graphics2D) graphics).setTransform(transform);
    
    deltaX = (int) (rowHeader.getSize().getWidth() * scaleFactor);
    deltaY = (int) (colHeader.getSize().getHeight() * scaleFactor);
    int x = imageBounds.x + deltaX;
    int y = imageBounds.y + deltaY;
    // The interior excludes both headers and both footers, all scaled by scaleFactor.
    int width = imageBounds.width - deltaX - (int) (rowFooter.getSize().getWidth() * scaleFactor);
    int height = imageBounds.height - deltaY - (int) (colFooter.getSize().getHeight() * scaleFactor);
    
    return new Rectangle(x, y, width, height);
  }
  
  /**
   * Translates and scales the graphics context for the component.
   * 
   * @param scaleToFit
   *          whether or not to scale the output
   * @param horScaleFactor
   *          the horizontal scaling factor to use
   * @param vertScaleFactor
   *          the vertical scaling factor to use
   * @param translateHor
   *          whether or not to use horizontal translation
   * @param translateVert
   *          whether or not to use vertical translation
   * @param graphics
   *          the graphics context
   * @param pageFormat
   *          the pageFormat used for the print job
   * @param imageBounds
   *          the bounds of the component
   * @param pageIndex
   *          the page number to print, starting with 0
   */
  protected void setGraphicsInfo(boolean scaleToFit, double vertScaleFactor, double horScaleFactor,
      boolean translateVert, boolean translateHor, Graphics graphics, PageFormat pageFormat, Rectangle imageBounds,
      int pageIndex) {
    
    // move the origin to the top left corner of the component's bounds
    int printX = imageBounds.x;
    int printY = imageBounds.y;
    graphics.translate(printX, printY);
    
    // print contents, scaling if necessary
    if (scaleToFit) {
      // call method for scale-to-fit printing
      scalePrintGraphics(pageFormat, (Graphics2D) graphics);
    } else {
      
      // calculate vertical and horizontal clipping parameters and translation
      // values
      int pageWidth = (int) (pageFormat.getImageableWidth() / scaleFactor);
      int pageHeight = (int) (pageFormat.getImageableHeight() / scaleFactor);
      int imageWidth = (int) (imageBounds.width / horScaleFactor);
      int imageHeight = (int) (imageBounds.height / vertScaleFactor);
      
      // A component that does not translate along an axis uses segment 0 on that axis on every
      // page.
      int xIndex = translateHor ? getXIndex(pageIndex, pageWidth) : 0;
      int yIndex = translateVert ? getYIndex(pageIndex, pageHeight, pageWidth) : 0;
      
      // scale first, then translate and clip
      ((Graphics2D) graphics).scale(horScaleFactor, vertScaleFactor);
      
      // translate and clip so that the correct segment is displayed
      int xClip = xIndex * imageWidth;
      int yClip = yIndex * imageHeight;
      graphics.translate(-xClip, -yClip);
      graphics.setClip(xClip, yClip, pageWidth, pageHeight);
      
    }
  }
  
  /**
   * Returns the horizontal page index for the page number.
   * 
   * @param pageNum
   *          the page number starting with page 0
   * @param pageWidth
   *          the page width
   * @return the horizontal page index for the page number
   */
  protected int getXIndex(int pageNum, int pageWidth) {
    int numHor = numPagesAcrossUnscaled(pageWidth);
    return pageNum % numHor;
  }
  
  /**
   * Returns the vertical page index for the page number.
   * 
   * @param pageNum
   *          the page number, starting with page 0
   * @param pageHeight
   *          the page height
   * @param pageWidth
   *          the page width
   * @return the vertical page index for the page number
   */
  protected int getYIndex(int pageNum, int pageHeight, int pageWidth) {
    int numHor = numPagesAcrossUnscaled(pageWidth);
    return pageNum / numHor;
  }
  
  /**
   * Returns the total number of pages necessary to print the data display.
   * 
   * @param printX
   *          the width of a page
   * @param printY
   *          the height of a page
   * @return the total number of pages necessary to print the data display
   */
  protected int numPagesUnscaled(int printX, int printY) {
    
    return numPagesAcrossUnscaled(printX) * numPagesHighUnscaled(printY);
  }
  
  /**
   * Returns the number of pages needed to print the data to fit on the horizontal size of a page.
   * 
   * @param printX
   *          the width of a page
   * @return the number of pages needed to print the data to fit on the horizontal size of a page
   */
  protected int numPagesAcrossUnscaled(int printX) {
    // Adds pages when the slack on the last page cannot hold a header and footer margin for each
    // page. Example: a full width of 2500 on pages of 1000 gives 3 pages and 500 of slack; with a
    // margin of 200, 2 margins fit, 1 is left over, and ceil(200/1000) adds 1 page, giving 4.
    int fullWidth = getRequiredWidth();
    
    int numPages = (int) Math.ceil(((double) fullWidth) / printX);
    int numMarginsRequired = numPages;
    double availWidth = numPages * printX - fullWidth;
    int marginWidth = getMarginWidth();
    
    // If the header and footer sizes are both zero, the margin is zero and this division has no
    // finite result.
    int excessMargins = numMarginsRequired - (int) Math.floor(availWidth / marginWidth);
    
    int additionalPages = (int) Math.ceil(((double) (excessMargins * marginWidth)) / printX);
    
    return numPages + additionalPages;
  }
  
  /**
   * Returns the desired width of the margins.
   * 
   * @return the desired width of the margins
   */
  protected int getMarginWidth() {
    int leftMargin = (int) rowHeader.getSize().getWidth();
    int rightMargin = (int) rowFooter.getSize().getWidth();
    
    return leftMargin + rightMargin;
  }
  
  /**
   * Returns the number of pages needed to print the data to fit on the vertical size of a page.
   * 
   * @param printY
   *          the height of a page
   * @return the number of pages needed to print the data to fit on the vertical size of a page.
   */
  protected int numPagesHighUnscaled(int printY) {
    int fullHeight = getRequiredHeight();
    
    int numPages = (int) Math.ceil(((double) fullHeight) / printY);
    int numMarginsRequired = numPages;
    double availHeight = numPages * printY - fullHeight;
    int marginHeight = getMarginHeight();
    
    int excessMargins = numMarginsRequired - (int) Math.floor(availHeight / marginHeight);
    
    int additionalPages = (int) Math.ceil(((double) (excessMargins * marginHeight)) / printY);
    
    return numPages + additionalPages;
  }
  
  /**
   * Returns the desired height of the margins.
   * 
   * @return the desired height of the margins
   */
  protected int getMarginHeight() {
    int upperMargin = (int) colHeader.getSize().getHeight();
    int lowerMargin = (int) colFooter.getSize().getHeight();
    
    return upperMargin + lowerMargin;
  }
  
  /**
   * Modifies the Graphic2D context to scale the output on the page.
   * 
   * @param pageFormat
   *          the page format
   * @param graphics2D
   *          the graphic context
   */
  protected void scalePrintGraphics(PageFormat pageFormat, Graphics2D graphics2D) {
    int printWidth = (int) pageFormat.getImageableWidth();
    int printHeight = (int) pageFormat.getImageableHeight();
    
    int reqWidth = getRequiredWidth();
    int reqHeight = getRequiredHeight();
    
    // Output is only scaled down, never up. The smaller ratio keeps the aspect ratio, so both
    // dimensions fit on the page.
    if (reqWidth < printWidth && reqHeight < printHeight) {
      return;
    }
    
    double wScale = ((double) printWidth) / reqWidth;
    double hScale = ((double) printHeight) / reqHeight;
    double lScale;
    
    lScale = Math.min(wScale, hScale);
    
    graphics2D.scale(lScale, lScale);
  }
  
  /**
   * Returns the desired width of the panel.
   * 
   * @return the desired width of the panel
   */
  protected int getRequiredWidth() {
    return plotPanel.getWidth();
  }
  
  /**
   * Returns the desired height of the panel.
   * 
   * @return the desired height of the panel
   */
  protected int getRequiredHeight() {
    return plotPanel.getHeight();
  }
  
  /**
   * Determines and returns the page count according to the specified PageFormat.
   * 
   * @param pageFormat
   *          the page format used for the print job
   * @return the total page count
   */
  @Override
  public int computePageCount(PageFormat pageFormat) {
    // This uses ceil, while print uses a truncating cast, so the two page counts can differ by
    // rounding.
    cachedPageCount = numPagesUnscaled((int) Math.ceil(pageFormat.getImageableWidth() / scaleFactor),
        (int) Math.ceil(pageFormat.getImageableHeight() / scaleFactor));
    return cachedPageCount;
  }
  
  /**
   * Returns the total page count calculated from the last print request.
   * 
   * @return the total page count calculated from the last print request
   */
  @Override
  public int getPageCount() {
    return cachedPageCount;
  }
  
  /**
   * Returns the page number most recently printed.
   * 
   * @return the page number most recently printed
   */
  @Override
  public int getPrintedPageIndex() {
    return printedPageIndex;
  }
}
