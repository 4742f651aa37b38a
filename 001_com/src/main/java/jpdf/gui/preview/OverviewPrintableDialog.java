/*
 * Shows a whole Printable as a reduced-scale overview in a dialog owned by a Frame, using an
 * OverviewPrintableControlPanel built by ViewWindowAdministrator as its view control panel. The
 * two shorter constructors compute a title from the Printable and enable both page setup and
 * print. The one taking an AttributeSetPrintable also takes its attribute set and uses the default
 * print service and the service-formatted PRINTABLE flavor. After the superclass is built,
 * customizeDisplay applies the static control state shared by all dialogs of this class and adds
 * an orientation selector and the operations tool bar, and show copies the panel's state back into
 * that shared state.
 */
package jpdf.gui.preview;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.print.Printable;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JPanel;

import jpdf.manage.PrintManager;
import jpdf.printable.AttributeSetPrintable;

/**
 * OverviewPrintableDialog.java 
 * <br> 
 * A dialog to display an overview of a whole printable document in a reduced scale.
 * <br> 
 */
public class OverviewPrintableDialog extends AbstractPrintableViewDialog
{
  /**
   * Shared by all dialogs of this class. It is separate from the state kept by
   * OverviewPrintableFrame, so settings carry over between overview dialogs but not to overview
   * frames.
   */
  private static final AbstractOverviewControlPanel.ControlState OVERVIEW_CONTROL_STATE=new AbstractOverviewControlPanel.ControlState();
	
  /**
   * Creates a new <tt>OverviewPrintableDialog</tt> instance for display of the passed <tt>AttributeSetPrintable</tt> instance.
   */
  public OverviewPrintableDialog(Frame theOwner,AttributeSetPrintable thePrintable,float theMultiPageZoomFactor,float theSinglePageZoomFactor)
  {
    // The attribute set comes from the AttributeSetPrintable itself, so a null Printable fails at
    // getAttributeSet before any dialog is built.
    this(theOwner,ViewWindowAdministrator.computeOverviewWindowTitle(thePrintable),Locale.getDefault(),thePrintable,thePrintable.getAttributeSet(),PrintManager.getDefaultPrintService(),DocFlavor.SERVICE_FORMATTED.PRINTABLE,theMultiPageZoomFactor,theSinglePageZoomFactor,true,true);
  } //OverviewPrintableDialog(Frame,AttributeSetPrintable,float,float)
  
  /**
   * Creates a new <tt>OverviewPrintableDialog</tt> instance for display of the passed <tt>Printable</tt> together with <tt>PrintRequestAttributeSet</tt>
   * and <tt>PrintService</tt> instance.
   */  
  public OverviewPrintableDialog(Frame theOwner,Locale theLocale,Printable thePrintable,PrintRequestAttributeSet theAttributeSet,PrintService thePrintService,DocFlavor theDocFlavor,float theMultiPageZoomFactor,float theSinglePageZoomFactor)
  {
    // Uses the same computed title and the same page setup and print flags as the constructor
    // above, but takes the attribute set, print service and flavor from the caller.
    this(theOwner,ViewWindowAdministrator.computeOverviewWindowTitle(thePrintable),theLocale,thePrintable,theAttributeSet,thePrintService,theDocFlavor,theMultiPageZoomFactor,theSinglePageZoomFactor,true,true);
  } //OverviewPrintableDialog(Frame,Locale,Printable,PrintRequestAttributeSet,PrintService,DocFlavor,float,float)
  
  public OverviewPrintableDialog(Frame theOwner,String theTitle,Locale theLocale,Printable thePrintable,PrintRequestAttributeSet theAttributeSet,PrintService thePrintService,DocFlavor theDocFlavor,float theMultiPageZoomFactor,float theSinglePageZoomFactor,boolean isPageSetupIncluded,boolean isPrintIncluded)
  {
    // The control panel is created as an argument to the superclass constructor, so
    // customizeDisplay can only reach it afterwards, through getViewControlPanel.
    super(theOwner,theTitle,theLocale,ViewWindowAdministrator.createOverviewPrintableControlPanel(theLocale,theMultiPageZoomFactor,theSinglePageZoomFactor),thePrintable,theAttributeSet,thePrintService,theDocFlavor);
    customizeDisplay(theLocale,getViewControlPanel(),isPageSetupIncluded,isPrintIncluded);
  } //OverviewPrintableDialog(Frame,String,Locale,Printable,PrintRequestAttributeSet,PrintService,DocFlavor,float,float,boolean,boolean)
 
  /**
   * This method is static, so it changes the column count held in the state shared by every dialog
   * of this class.
   */
  public static void setFixedColumnCount(int theFixedColCount)
  {
    OVERVIEW_CONTROL_STATE.fixedColumnCount=theFixedColCount;
  } //setFixedColumnCount(int)
  
  /**
   * Shows this dialog and stores the state of its <tt>OverviewPrintableControlPanel</tt> in the static control state.
   */
  public void show()
  {
    // If the dialog is modal, super.show returns only once the dialog is closed, so the stored
    // state is then the one the user left behind.
    super.show();
    ((OverviewPrintableControlPanel)getViewControlPanel()).storeControlState(OVERVIEW_CONTROL_STATE);
  } //show()
  
  /**
   * Reports this dialog as an overview dialog to whoever queries the flag.
   */
  protected boolean isOverviewDialog()
  {
  	return true;
  } //isOverviewDialog()
  
  private void customizeDisplay(Locale theLocale,AbstractViewControlPanel theControlPanel,boolean isPageSetupIncluded,boolean isPrintIncluded)
  {
    OverviewPrintableControlPanel theOverviewControlPanel=null;
    JPanel theToolBarPanel=null;
    
    theOverviewControlPanel=(OverviewPrintableControlPanel)theControlPanel;
    // The shared state is set before any tool bar component is added.
    theOverviewControlPanel.setControlState(OVERVIEW_CONTROL_STATE);
    // The orientation selector goes in first. Only the operations panel added below gets the popup
    // menu.
    theOverviewControlPanel.addToolBarComponent(createOrientationSelectionPanel(theLocale,false),false,true,-3);
    // This GridLayout has any number of rows and two columns, with 2-pixel gaps.
    theToolBarPanel=createToolBarOperationsPanel(theLocale,new GridLayout(0,2,2,2),isPageSetupIncluded,isPrintIncluded);
    theOverviewControlPanel.addToolBarComponent(theToolBarPanel,false,true);
    addToolBarPopupMenu(theToolBarPanel);
  } //customizeDisplay(Locale,AbstractViewControlPanel,boolean,boolean)

} //class OverviewPrintableDialog
