/*
 * Shows a whole Pageable as a reduced-scale overview in a frame, using an
 * OverviewPageableControlPanel built by ViewWindowAdministrator as its view control panel. The
 * constructors pass that panel to the superclass, and customizeDisplay then applies a static
 * control state shared by every frame of this class and adds a two-column tool bar of page setup
 * and print operations. show writes the panel's state back into that shared state after the frame
 * is displayed, so a frame opened later starts from the last settings. When the Pageable is an
 * AttributeSetListPageable, page setup changes are pushed into it and the overview is redrawn.
 */
package jpdf.gui.preview;

import java.awt.GridLayout;
import java.awt.print.Pageable;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JPanel;

import jpdf.ability.Unscalable;
import jpdf.gui.dialog.AbstractPrintDialog;
import jpdf.pageable.AttributeSetListPageable;

/**
 * OverviewPageableFrame.java 
 * <br> 
 * A frame to display an overview of a whole {@link Pageable} in a reduced scale.
 * <br> 
 */
public class OverviewPageableFrame extends AbstractPageableViewFrame
{
  /**
   * One instance serves every frame of this class. setFixedColumnCount writes its column count,
   * customizeDisplay hands it to each new control panel, and show refreshes it from the displayed
   * panel.
   */
  private static final AbstractOverviewControlPanel.ControlState OVERVIEW_CONTROL_STATE=new AbstractOverviewControlPanel.ControlState();
  
  /**
   * Creates a new <tt>OverviewPageableFrame</tt> instance for display of the passed <tt>Pageable</tt>.
   */
  public OverviewPageableFrame(Locale theLocale,Pageable thePageable,PrintService theSelectedPrintService,DocFlavor theDocFlavor,float theMultiPageZoomFactor,float theSinglePageZoomFactor)
  {
    // The window title is derived from the Pageable, and both the page setup and the print
    // operations are included in the tool bar.
    this(ViewWindowAdministrator.computeOverviewWindowTitle(thePageable),theLocale,thePageable,theSelectedPrintService,theDocFlavor,theMultiPageZoomFactor,theSinglePageZoomFactor,true,true);
  }
  
  public OverviewPageableFrame(String theTitle,Locale theLocale,Pageable thePageable,PrintService theSelectedPrintService,DocFlavor theDocFlavor,float theMultiPageZoomFactor,float theSinglePageZoomFactor,boolean isPageSetupIncluded,boolean isPrintIncluded)
  {
    // The control panel has to exist before the superclass constructor runs, so customizeDisplay
    // can only work on it afterwards, by fetching it back through getViewControlPanel.
    super(theTitle,theLocale,thePageable,theSelectedPrintService,ViewWindowAdministrator.createOverviewPageableControlPanel(theLocale,thePageable,theMultiPageZoomFactor,theSinglePageZoomFactor),theDocFlavor);
    customizeDisplay(theLocale,getViewControlPanel(),isPageSetupIncluded,isPrintIncluded);
  } //OverviewPageableFrame(String,Locale,Pageable,PrintService,DocFlavor,float,float,boolean,boolean)
  
  /**
   * Delegates to the control panel. The cast relies on the view control panel being an
   * OverviewPageableControlPanel, which customizeDisplay already requires during construction.
   */
  public int getSelectedPageIndex()
  {
    OverviewPageableControlPanel theControlPanel=null;
    
    theControlPanel=(OverviewPageableControlPanel)getViewControlPanel();
    return theControlPanel.getSelectedPageIndex();
  } //getSelectedPageIndex()
  
  /**
   * This method is static, so it changes the column count in the state shared by all frames of
   * this class, not just in one frame.
   */
  public static void setFixedColumnCount(int theFixedColCount)
  {
    OVERVIEW_CONTROL_STATE.fixedColumnCount=theFixedColCount;
  } //setFixedColumnCount(int)
  
  /**
   * Shows this frame and stores the state of its <tt>OverviewPageableControlPanel</tt> in the static control state.
   */
  public void show()
  {
    // The panel's state is copied only after the superclass has shown the frame, so the shared
    // state reflects the panel as it stands once displayed.
    super.show();
    ((OverviewPageableControlPanel)getViewControlPanel()).storeControlState(OVERVIEW_CONTROL_STATE);
  } //show()
  
  /**
   * @see jpdf.gui.preview.AbstractPageableViewFrame#handlePageSetupActionButtonPress(jpdf.gui.dialog.AbstractPrintDialog)
   */
  protected void handlePageSetupActionButtonPress(AbstractPrintDialog thePageSetupDialog)
  {
    PrintRequestAttributeSet theUpdatedAttributeSet=null;
    Pageable thePageable=getPageable();
    
    // Only an AttributeSetListPageable can take the edited attribute set. For any other Pageable,
    // only the superclass handling below runs.
    if (thePageable instanceof AttributeSetListPageable)
    {
      // The attribute set is read from the inherited INFO_HOLDER and given to the Pageable before
      // the overview is redrawn, so the redraw uses the new page format.
      theUpdatedAttributeSet=INFO_HOLDER.getAttributeSet();
      ((AttributeSetListPageable)thePageable).updatedPageAttributeSet(theUpdatedAttributeSet);
      
      ((OverviewPageableControlPanel)getViewControlPanel()).updateDisplay();
    } //if
    // This runs for every Pageable type, after the overview update above when there is one.
    super.handlePageSetupActionButtonPress(thePageSetupDialog);
  } //handlePageSetupActionButtonPress(AbstractPrintDialog)
    
  /**
   * Reports this frame as an overview display to whoever queries the flag.
   */
  protected boolean isOverviewDisplay()
  {
    return true;
  } //isOverviewDisplay()
  
  protected AbstractPrintDialog preparePageSetupDialog()
  {
    AbstractPrintDialog thePageSetupDialog=null;
    OverviewPageableControlPanel theControlPanel=null;
    Pageable theOverviewPageable=getPageable();
    
    thePageSetupDialog=super.preparePageSetupDialog();
    // When the Pageable is marked Unscalable, the scale controls of the page setup dialog are
    // hidden.
    if (theOverviewPageable instanceof Unscalable)
      thePageSetupDialog.setScaleControlsVisible(false);
    if (theOverviewPageable instanceof AttributeSetListPageable)
    { //Add the possibility to apply the chosen PageFormat instance on all pages of the supervised Pageable.
      theControlPanel=(OverviewPageableControlPanel)getViewControlPanel();
      // The added button is given both the overview control panel and the Pageable it acts on.
      ViewWindowAdministrator.addApplyAllButton(thePageSetupDialog,theControlPanel,(AttributeSetListPageable)theOverviewPageable);
    } //if
    return thePageSetupDialog;
  } //preparePageSetupDialog()
  
  /**
   * The shared state is set on the panel before the tool bar is added. The tool bar panel uses a
   * GridLayout with any number of rows, two columns and 2-pixel gaps. That same tool bar panel
   * also receives the popup menu.
   */
  private void customizeDisplay(Locale theLocale,AbstractViewControlPanel theControlPanel,boolean isPageSetupIncluded,boolean isPrintIncluded)
  {
    OverviewPageableControlPanel theOverviewControlPanel=null;
    JPanel theToolBarPanel=null;
    
    theOverviewControlPanel=(OverviewPageableControlPanel)theControlPanel;
    theOverviewControlPanel.setControlState(OVERVIEW_CONTROL_STATE);
    theToolBarPanel=createToolBarOperationsPanel(theLocale,new GridLayout(0,2,2,2),isPageSetupIncluded,isPrintIncluded);
    // Unlike the printable overview windows, no orientation selection panel is added here; only
    // the operations panel goes into the tool bar.
    theOverviewControlPanel.addToolBarComponent(theToolBarPanel,true,true);
    addToolBarPopupMenu(theToolBarPanel);
  } //customizeDisplay(Locale,AbstractViewControlPanel,boolean,boolean)

} //class OverviewPageableFrame
