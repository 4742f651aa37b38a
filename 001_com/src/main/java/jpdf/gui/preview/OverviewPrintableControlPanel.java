package jpdf.gui.preview;

import java.awt.Dimension;
import java.awt.print.Printable;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.ability.JumpAnywhereAble;
import jpdf.ability.Unscalable;
import jpdf.gui.PrintableViewer;
import jpdf.manage.ResourceAdministrator;

import priritec.gui.component.select.NumberRangeSelectionGridPanel;

/**
 * OverviewPrintableControlPanel.java 
 * <br> 
 * Contains a scrollable and zoom-able overview display of a whole {@link java.awt.print.Printable} in a reduced scale.
 * <br> 
 */
public class OverviewPrintableControlPanel extends AbstractOverviewControlPanel implements PrintableViewer
{
  /**
   * Creates a new <tt>OverviewPrintableControlPanel</tt> instance.
   * All internally used labels and buttons are initialized for the default <tt>Locale</tt>.
   */
  public OverviewPrintableControlPanel()
  {
    // With no Locale and zoom factors of zero the display panel is built with a null Locale.
    super("Overview",null,createDisplayPanel(null),0f,0f);
  }  

  /**
   * Creates a new <tt>OverviewPrintableControlPanel</tt> instance.
   * All internally used labels and buttons are initialized for the default <tt>Locale</tt>.
   */
  public OverviewPrintableControlPanel(String theName)
  {
    super(theName,null,createDisplayPanel(null),0f,0f);
  }  
  
  /**
   * Creates a new <tt>OverviewPrintableControlPanel</tt> instance.
   * All internally used labels and buttons are initialized for the default <tt>Locale</tt>.
   */
  public OverviewPrintableControlPanel(String theName,float theFixedZoomFactor,float theSinglePageFixedZoomFactor)
  {
    super(theName,null,createDisplayPanel(null),theFixedZoomFactor,theSinglePageFixedZoomFactor);
  } 
  
  /**
   * Creates a new <tt>OverviewPrintableControlPanel</tt> instance. All internally used labels and buttons are initialized for the passed <tt>Locale</tt>.
   */ 
  public OverviewPrintableControlPanel(Locale theLocale)
  {
    super(ResourceAdministrator.getLocalizedString("overview"),theLocale,createDisplayPanel(theLocale),0f,0f);
  }  
  
  /**
   * Creates a new <tt>OverviewPrintableControlPanel</tt> instance. All internally used labels and buttons are initialized for the passed <tt>Locale</tt>.
   */ 
  public OverviewPrintableControlPanel(Locale theLocale,float theFixedZoomFactor,float theSinglePageFixedZoomFactor)
  {
    super(ResourceAdministrator.getLocalizedString("overview"),theLocale,createDisplayPanel(theLocale),theFixedZoomFactor,theSinglePageFixedZoomFactor);
  } 
  
  // implementation of interface PrintableViewer
  
  public Printable getPrintable()
  {
    PrintableOverviewPanel theDisplayPanel=(PrintableOverviewPanel)getDisplayPanel();
    return theDisplayPanel.getOverviewPrintable();
  } //getPrintable()
  
  public void setPrintable(Printable thePrintable)
  {
    NumberRangeSelectionGridPanel thePageSelectionPanel=getPageSelectionGridPanel();
    PrintableOverviewPanel theDisplayPanel=(PrintableOverviewPanel)getDisplayPanel();
    Dimension theFullLayoutSize=null;
    int thePageCount=0;
    int theColCount=0;
    
    theDisplayPanel.setOverviewPrintable(thePrintable);

    // Page selection is offered only for a JumpAnywhereAble Printable, and zooming only for one
    // that is not Unscalable; both are decided again on every call.
    setPageSelectionGridPanelVisible(thePrintable instanceof JumpAnywhereAble);
    setZooomingEnabled(!(thePrintable instanceof Unscalable));
    // Before the display is initialized no layout can be computed, so the arrangement and column
    // controls are left alone and only the Printable is stored.
    if (isDisplayInitialized())
    {
      theFullLayoutSize=theDisplayPanel.computeFullLayoutSize();
      thePageCount=theDisplayPanel.getFullPageCount();
      // The width of the full layout size is taken as the number of columns, not a pixel width;
      // for example 12 pages with a width of 4 give a grid of 4 columns.
      theColCount=theFullLayoutSize.width;
      thePageSelectionPanel.setArrangement(thePageCount,theColCount);
      setColumnsSelectionEnabled(theDisplayPanel.isColumnCountSettable(),theColCount);
      theDisplayPanel.repaint();
    } //if
  } //setPrintable(Printable)

  public void updateDisplay()
  {
    PrintableOverviewPanel theDisplayPanel=(PrintableOverviewPanel)getDisplayPanel();
    PrintRequestAttributeSet theAttributeSet=getPrintInfoHolder().getAttributeSet();
    // Page indexes are zero-based and are turned into one-based page numbers; a first index of 0
    // gives page 1.
    int theOriginalFirstPageNo=theDisplayPanel.getFirstPageIndex()+1;
    int theOriginalLastPageNo=theDisplayPanel.getLastPageIndex()+1;
    int theNewFirstPageNo=0;
    int theNewLastPageNo=0;
    
    theDisplayPanel.updatePageFormat(theAttributeSet);
    updateMediaLabel(theAttributeSet);
    
    // When the grid arrangement changed, the page selection is rebuilt; otherwise only the display
    // size or zoom is refreshed.
    if (updatePageSelectionGridArrangement())
    {
      theNewFirstPageNo=theDisplayPanel.getFirstPageIndex()+1;
      theNewLastPageNo=theDisplayPanel.getLastPageIndex()+1;
      // A last page number of 0 or less means no page is left to show, so the selection grid is
      // hidden.
      if (theNewLastPageNo<=0)
        this.setPageSelectionGridPanelVisible(false);
      else
      {
        // If either end of the shown range stayed the same, the new range is selected again; if
        // both moved, the selection falls back to the initial pages.
        if ((theNewFirstPageNo==theOriginalFirstPageNo)||(theNewLastPageNo==theOriginalLastPageNo))
          getPageSelectionGridPanel().selectCellRange(theNewFirstPageNo,theNewLastPageNo,true);
        else
          selectInitialPages();
      } //else
    } //if
    else
    {
      // A fixed zoom factor keeps the scale and only resizes the panel; without one the zoom is
      // recomputed to fit the visible area.
      if (isUsingFixedZoomFactor())
       updateDisplayPanelSize();
      else
        zoomDisplayToFit();
      theDisplayPanel.repaint();
    } //else
    // Runs in every branch so the column selection matches the current column count and whether it
    // can be set.
    setColumnsSelectionEnabled(theDisplayPanel.isColumnCountSettable(),theDisplayPanel.getFullColumnCount());
  } //updateDisplay()
  
  protected Printable getTargetPrintable()
  {
    PrintableOverviewPanel theDisplayPanel=null;
    
    theDisplayPanel=(PrintableOverviewPanel)getDisplayPanel();
    return theDisplayPanel.getTargetPrintable();
  } //getTargetPrintable()
  
  // static helpers
  
  private static PrintableOverviewPanel createDisplayPanel(Locale theLocale)
  {
    return new PrintableOverviewPanel(theLocale);
  } //createDisplayPanel(Locale)
   
} //class OverviewPrintableControlPanel
