package jpdf.gui.controller;

import java.awt.Graphics;
import java.util.Locale;

import javax.print.PrintService;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

import priritec.system.manage.IconRetriever;

public class PrinterIconSelectionPanel extends AbstractPrinterIconSelectionPanel
{
  private static final int DEFAULT_COL_COUNT                    = 5;
  private static final int DEFAULT_VIEWPORT_ROW_COUNT           = 1;
  
  //-------------------------------------------------------------------------------------
  // Internal Class
  //-------------------------------------------------------------------------------------
  
  private static class PrinterIconLabel extends AbstractPrinterIconSelectionPanel.AbstractPrinterIconLabel
  {
    private PrinterIconLabel( PrinterIconSelectionPanel theContainingPanel, PrintService thePrintService, ImageIcon thePrinterIcon )
    {
      super( theContainingPanel, thePrintService, thePrinterIcon, computeLabelText( thePrintService ) );
      
      this.setVerticalTextPosition( SwingConstants.BOTTOM );
      this.setHorizontalTextPosition(SwingConstants.CENTER);
      this.setHorizontalAlignment( SwingConstants.CENTER );
    } // constructor
    
    public void paint( Graphics theGraphics )
    {
      final int CIRCLE_SIZE = 13;
      // The circle is drawn 8 pixels right of centre, near the top edge of the label.
      final int theXPos = this.getWidth() / 2 + 8;
      
      super.paint( theGraphics );
      
      // Only the default service's label gets the check circle.
      if( this.isDefault() )
      {
        this.paintCheckCircle( theGraphics, CIRCLE_SIZE, theXPos, 1 );
      }
    } // paint( Graphics )
    
    //-------------------------------------------------------------------------------------
    // STATIC METHODS
    //-------------------------------------------------------------------------------------
    
    private static String computeLabelText( PrintService thePrintService )
    {
      // Wraps the service name into at most 3 HTML lines of up to 12 characters, breaking only
      // between words.
      final int MAX_WORD_LENGTH = 12;
      final StringBuffer theNameText = new StringBuffer( 3 * ( MAX_WORD_LENGTH + 3 ) );
      String[] theNameWords = null;
      final String theName = thePrintService.getName();
      String theSplitChar = null;
      int theLineCount = 1;
      int theLineLength = 0;
      int theWordLength = 0;
      
      // The first separator found decides the split: space, then underscore, then hyphen. The
      // other separators stay inside the words.
      if( theName.indexOf( " " ) >= 0 )
      {
        theSplitChar = " ";
      }
      else if( theName.indexOf("_") >= 0 )
      {
        theSplitChar = "_";
      }
      else if( theName.indexOf( "-" ) >= 0 )
      {
        theSplitChar = "-";
      }
      
      if( theSplitChar != null )
      {
        // split takes a regular expression; the three characters used here have no special
        // meaning, so each is matched literally.
        theNameWords = theName.split( theSplitChar );
      }
      else
      {
        theNameWords = new String[] { theName };
      }
      
      for( int ii = 0; ii < theNameWords.length; ii++ )
      {
        theWordLength = theNameWords[ ii ].length();
        if( theWordLength <= MAX_WORD_LENGTH )
        {
          // Example: "HP LaserJet 4000 PCL" gives "HP LaserJet" (length 10, not counting the
          // separator), then "4000 PCL" on the next line. Separators are not counted toward the
          // line length.
          if( ( theLineLength + theWordLength ) > MAX_WORD_LENGTH )
          {
            theNameText.append( "<BR>" );
            theLineLength = 0;
            
            theLineCount++;
            // A fourth line is never started; "..." is added after a line break and the remaining
            // words are dropped.
            if( theLineCount > 3 )
            {
              theNameText.append( "..." );
              break;
            }
          }
          
          if( ii > 0 )
          {
            theNameText.append( theSplitChar );
          }
          theNameText.append( theNameWords[ ii ] );
          theLineLength += theWordLength;
        }
        else
        {
          if( theLineLength > 0 )
          {
            theNameText.append( "<BR>" );
          }
          // A word over 12 characters is cut to 9 characters plus "..." and ends the label, so 12
          // characters are shown in total.
          theNameText.append( theNameWords[ ii ].substring( 0, MAX_WORD_LENGTH - 3 ) + "..." );
          break;
        }
      }
      
      return "<HTML><B><CENTER>" + theNameText.toString() + "</CENTER></B></HTML>";
    } // computeLabelText( PrintService )
    
    //-------------------------------------------------------------------------------------
    
  } // class PrinterIconLabel
  
  //-------------------------------------------------------------------------------------
  // CONSTRUCTOR
  //-------------------------------------------------------------------------------------
  
  /**
   * Creates a panel of selected printers for a specific job. Initialized 
   * with available print services, the given default print service, and 
   * the default number of columns for the panel (5).
   * @param theName The name of the panel.
   * @param theDefaultPrintService The default print service to display in the panel.
   */
  public PrinterIconSelectionPanel( String theName, PrintService theDefaultPrintService )
  {
    this( null, theName, theDefaultPrintService, DEFAULT_COL_COUNT );
  } // constructor
  
  /**
   * Creates a panel of selected printers for a specific job. Initialized 
   * with available print services, the given default print service, and 
   * the given number of columns for the panel.
   * @param theName The name of the panel.
   * @param theDefaultPrintService The default print service to display in the panel.
   * @param theColCount THe number of columns for the panel.
   */
  public PrinterIconSelectionPanel( String theName, PrintService theDefaultPrintService , int theColCount)
  {
    this( null, theName, theDefaultPrintService, theColCount );
  } // constructor
  
  /**
   * Creates a panel of selected printers for a specific job. Initialized 
   * with available print services, the given default print service, and 
   * the default number of columns for the panel (5).
   * @param theLocale The locale for the panel.
   * @param theName The name of the panel.
   * @param theDefaultPrintService The default print service to display in the panel.
   */
  public PrinterIconSelectionPanel( Locale theLocale, String theName, PrintService theDefaultPrintService )
  {
    this( theLocale, theName, theDefaultPrintService, DEFAULT_COL_COUNT );
  } // constructor
  
  /**
   * Creates a panel of selected printers for a specific job. Initialized 
   * with available print services, the given default print service, and 
   * the given number of columns for the panel.
   * @param theLocale The locale for the panel.
   * @param theName The name of the panel.
   * @param theDefaultPrintService The default print service to display in the panel.
   * @param theColCount THe number of columns for the panel.
   */
  public PrinterIconSelectionPanel( Locale theLocale, String theName, PrintService theDefaultPrintService , int theColCount)
  {
    super( theLocale, theName, theDefaultPrintService, theColCount, DEFAULT_VIEWPORT_ROW_COUNT );
  } // constructor
  
  //-------------------------------------------------------------------------------------
  // AbstractPrinterIconSelectionPanel METHODS
  //-------------------------------------------------------------------------------------
  
	/**
	 * @param thePrintServiceList An array of all print services used by 
   * this panel in sorted order.
	 * @param theDefaultPrintService The default print service for the system.
   * @return The position in the array of the default print service, otherwise -1.
	 */
	protected int loadPrinterIcons( PrintService[] thePrintServiceList, PrintService theDefaultPrintService )
  {
    PrinterIconLabel theIconLabel = null;
    final ImageIcon thePrinterIcon = IconRetriever.getPrinterIcon();
    int theDefaultIconIndex = -1;
    
		for( int ii = 0; ii < thePrintServiceList.length; ii++ )
		{
			theIconLabel = new PrinterIconLabel( this, thePrintServiceList[ ii ], thePrinterIcon );
      // Each label is wrapped in its own panel; the icon order follows the sorted service list,
      // which makes ii a valid position for the default.
      this.add( new AbstractPrinterIconSelectionPanel.PrinterIconPanel( theIconLabel, true ) );
      // If more than one label reports default, the last one wins; -1 means there is none.
      if( theIconLabel.isDefault() )
      {
        theDefaultIconIndex = ii;
      }
		} // for( int ii = 0; ii < thePrintServiceList.length; ii++ )
    
    return theDefaultIconIndex;
	} // loadPrinterIcons( PrintService[], PrintService )
  
} // class PrinterIconSelectionPanel
// :folding=explicit:collapseFolds=1:
