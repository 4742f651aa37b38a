package jpdf.gui.controller;

import java.awt.Graphics;
import java.util.Locale;

import javax.print.PrintService;
import javax.swing.ImageIcon;

import priritec.system.manage.IconRetriever;

/**
 * Class that represents a panel that allows a user to select a 
 * print service. The class uses small sized icons to present 
 * the users options.
 */
public class PrinterSmallIconSelectionPanel extends AbstractPrinterIconSelectionPanel {
  /**
   * Simple class that stores a print service for the 
   * printer icon selection print option panel class. The
   * class is a label that also includes a logical check
   * box.
   */
  private static class PrinterIconLabel extends AbstractPrinterIconSelectionPanel.AbstractPrinterIconLabel {
    /**
     * Initialize the printer icon label with a print service
     * and an icon
     * 
     * @param theContainingPanel  containing panel
     * @param thePrintService  stored print service
     * @param thePrinterIcon  icon stored
     */
    private PrinterIconLabel(PrinterSmallIconSelectionPanel theContainingPanel,
                             PrintService thePrintService, 
                             ImageIcon thePrinterIcon) {
      super(theContainingPanel, thePrintService, thePrinterIcon, computeLabelText(thePrintService));
    }    
    
    @Override
    public void paint(Graphics theGraphics) {
      final int CIRCLE_SIZE = 10;
      // The check circle is drawn 2 pixels in from the icon's right edge, near its top.
      int theXPos = getIcon().getIconWidth()-2;
      
      super.paint(theGraphics);
      // Only the default service gets the check circle, and it is painted after the label so it
      // sits on top.
      if (DEFAULT) {
        paintCheckCircle(theGraphics, CIRCLE_SIZE, theXPos, 0);
      }
    }
    
    //
    // private static methods
    //
    
    /**
     * Get the display string for a print service. Names longer than
     * 30 characters are truncated and end with "...".
     * 
     * @param thePrintService  print service of interest
     * @return  computed text of label
     */
    private static String computeLabelText(PrintService thePrintService) {
      String thePrinterName = thePrintService.getName();
      
     // Long names are cut to 27 characters and then "..." is added, so the label is never more
     // than 30 characters; a 40-character name becomes 27 characters plus "...".
     if (thePrinterName.length() > 30) {       
      thePrinterName = thePrinterName.substring(0, 27) + "...";
     } // end if
      
      return thePrinterName;
    }
  } // end class PrinterIconLabel 

  //
  // private constants
  //
  
  private static final int DEFAULT_COL_COUNT = 3;
  private static final int DEFAULT_VIEWPORT_ROW_COUNT = 3;
  
  //
  // constructors
  //
  
  /**
   * Initialize the panel with a name. and a default print service.
   * This constructor uses a default number of columns.
   * 
   * @param theName  name of panel
   * @param theDefaultPrintService  default print service
   */
  public PrinterSmallIconSelectionPanel(String theName, PrintService theDefaultPrintService) {
    super(null, theName, theDefaultPrintService, DEFAULT_COL_COUNT, DEFAULT_VIEWPORT_ROW_COUNT);
  }

    /**
   * Initialize the panel with a name. and a default print service.
   * 
   * @param theName  name of panel
   * @param theDefaultPrintService  default print service
   * @param theColCount  count of columns
   */
  public PrinterSmallIconSelectionPanel(String theName, 
                                        PrintService theDefaultPrintService,
                                        int theColCount) {
    super(null, theName, theDefaultPrintService, theColCount, DEFAULT_VIEWPORT_ROW_COUNT);
  }

  /**
   * Initialize the panel with a name. and a default print service.
   * This constructor uses a default number of columns.
   * 
   * @param theLocale  locale for component
   * @param theName  name of panel
   * @param theDefaultPrintService  default print service
   */
  public PrinterSmallIconSelectionPanel(Locale theLocale, 
                                        String theName, 
                                        PrintService theDefaultPrintService) {
    super(theLocale, theName, theDefaultPrintService, DEFAULT_COL_COUNT, DEFAULT_VIEWPORT_ROW_COUNT);
  }
  
  /**
   * Initialize the panel with a name. and a default print service.
   * 
   * @param theLocale  locale for component
   * @param theName  name of panel
   * @param theDefaultPrintService  default print service
   * @param theColCount  count of columns
   */
  public PrinterSmallIconSelectionPanel(Locale theLocale, 
                                        String theName, 
                                        PrintService theDefaultPrintService, 
                                        int theColCount) {
    super(theLocale, theName, theDefaultPrintService, theColCount, DEFAULT_VIEWPORT_ROW_COUNT);
  }
  
  //
  // inherited methods
  //
  
  @Override
  protected int loadPrinterIcons(PrintService[] thePrintServiceList,
                                 PrintService theDefaultPrintService) {
    PrinterIconLabel theIconLabel = null;
    // All labels share one small icon instance.
    ImageIcon thePrinterIcon = IconRetriever.getPrinterSmallIcon();
    int theDefaultIconIndex = -1;
    
    // initialize each panel
    for (int ii = 0; ii < thePrintServiceList.length; ii++) {
      theIconLabel = new PrinterIconLabel(this, thePrintServiceList[ii], thePrinterIcon);
      
      // add the icon label to the print server panel
      add(new PrinterIconPanel(theIconLabel, false));
      
      // determine if default has been found
      if (theIconLabel.isDefault()) {
        theDefaultIconIndex = ii;
      } // end if
    } // end for
    
    return theDefaultIconIndex;
  }
} // end class PrinterSmallIconSelectionPanel
