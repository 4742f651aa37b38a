/*
 * Shows a whole Printable as a reduced-scale overview in a frame, using an
 * OverviewPrintableControlPanel built by ViewWindowAdministrator as its view control panel. The
 * two shorter constructors compute a title from the Printable and enable both page setup and
 * print. The one taking an AttributeSetPrintable also uses its attribute set, the default print
 * service and the service-formatted PRINTABLE flavor. customizeDisplay applies a static control
 * state shared by all frames of this class and adds an orientation selector and the operations
 * tool bar. show copies the panel's state back into that shared state once the frame is displayed,
 * so the next frame starts from it.
 */
package jpdf.gui.preview;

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
 * OverviewPrintableFrame.java 
 * <br> 
 * A frame to display an overview of a whole printable document in a reduced scale.
 * <br> 
 */
public class OverviewPrintableFrame extends AbstractPrintableViewFrame
{
  /**
   * Shared by all frames of this class and separate from the state kept by
   * OverviewPrintableDialog, so settings carry over only between overview frames.
   */
  private static final AbstractOverviewControlPanel.ControlState OVERVIEW_CONTROL_STATE=new AbstractOverviewControlPanel.ControlState();

  /**
   * Creates a new <tt>OverviewPrintableFrame</tt> instance for display of the passed <tt>AttributeSetPrintable</tt> instance.
   */
  public OverviewPrintableFrame(AttributeSetPrintable thePrintable,float theMultiPageZoomFactor,float theSinglePageZoomFactor)
  {
    // Because getAttributeSet is called on the passed Printable, a null argument fails here before
    // the frame is built.
    this(ViewWindowAdministrator.computeOverviewWindowTitle(thePrintable),Locale.getDefault(),thePrintable,thePrintable.getAttributeSet(),PrintManager.getDefaultPrintService(),DocFlavor.SERVICE_FORMATTED.PRINTABLE,theMultiPageZoomFactor,theSinglePageZoomFactor,true,true);
  } //OverviewPrintableFrame(AttributeSetPrintable,float,float)

  /**
   * Creates a new <tt>OverviewPrintableFrame</tt> instance for display of the passed <tt>Printable</tt> together with <tt>PrintRequestAttributeSet</tt>
   * and <tt>PrintService</tt> instance.
   */
  public OverviewPrintableFrame(Locale theLocale,Printable thePrintable,PrintRequestAttributeSet theAttributeSet,PrintService theSelectedPrintService,DocFlavor theDocFlavor,float theMultiPageZoomFactor,float theSinglePageZoomFactor)
  {
    // The title and the page setup and print flags follow the constructor above, but the attribute
    // set, print service and flavor are supplied by the caller.
    this(ViewWindowAdministrator.computeOverviewWindowTitle(thePrintable),theLocale,thePrintable,theAttributeSet,theSelectedPrintService,theDocFlavor,theMultiPageZoomFactor,theSinglePageZoomFactor,true,true);
  } //OverviewPrintableFrame(Locale,Printable,PrintRequestAttributeSet,PrintService,DocFlavor,float,float)

  public OverviewPrintableFrame(String theTitle,Locale theLocale,Printable thePrintable,PrintRequestAttributeSet theAttributeSet,PrintService theSelectedPrintService,DocFlavor theDocFlavor,float theMultiPageZoomFactor,float theSinglePageZoomFactor,boolean isPageSetupIncluded,boolean isPrintIncluded)
  {
    // The control panel is built before the superclass constructor runs and is fetched back
    // through getViewControlPanel for customizeDisplay.
    super(theTitle,theLocale,ViewWindowAdministrator.createOverviewPrintableControlPanel(theLocale,theMultiPageZoomFactor,theSinglePageZoomFactor),thePrintable,theAttributeSet,theSelectedPrintService,theDocFlavor);
    customizeDisplay(theLocale,getViewControlPanel(),isPageSetupIncluded,isPrintIncluded);
  } //OverviewPrintableFrame(String,Locale,Printable,PrintRequestAttributeSet,PrintService,DocFlavor,float,float,boolean,boolean)

  /**
   * This method is static, so it changes the column count in the state shared by every frame of
   * this class.
   */
  public static void setFixedColumnCount(int theFixedColCount)
  {
    OVERVIEW_CONTROL_STATE.fixedColumnCount=theFixedColCount;
  } //setFixedColumnCount(int)

  /**
   * Shows this frame and stores the state of its <tt>OverviewPrintableControlPanel</tt> in the static control state.
   */
  public void show()
  {
    // The state is copied only after the superclass has shown the frame, so it reflects the panel
    // as displayed.
    super.show();
    ((OverviewPrintableControlPanel)getViewControlPanel()).storeControlState(OVERVIEW_CONTROL_STATE);
  } //show()

  /**
   * Reports this frame as an overview display to whoever queries the flag.
   */
  protected boolean isOverviewDisplay()
  {
    return true;
  } //isOverviewDisplay()

  private void customizeDisplay(Locale theLocale,AbstractViewControlPanel theControlPanel,boolean isPageSetupIncluded,boolean isPrintIncluded)
  {
    OverviewPrintableControlPanel theOverviewControlPanel=null;
    JPanel theToolBarPanel=null;

    theOverviewControlPanel=(OverviewPrintableControlPanel)theControlPanel;
    // The shared state reaches the panel before any tool bar component is added.
    theOverviewControlPanel.setControlState(OVERVIEW_CONTROL_STATE);
    // The orientation selector is added before the operations panel. Only the operations panel
    // receives the popup menu below.
    theOverviewControlPanel.addToolBarComponent(createOrientationSelectionPanel(theLocale,false),false,true,-3);
    // This GridLayout has any number of rows and two columns, with 2-pixel gaps.
    theToolBarPanel=createToolBarOperationsPanel(theLocale,new GridLayout(0,2,2,2),isPageSetupIncluded,isPrintIncluded);
    theOverviewControlPanel.addToolBarComponent(theToolBarPanel,false,true);
    addToolBarPopupMenu(theToolBarPanel);
  } //customizeDisplay(Locale,AbstractViewControlPanel,boolean,boolean)

} //class OverviewPrintableFrame
