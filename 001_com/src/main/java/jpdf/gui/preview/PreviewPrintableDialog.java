/*
 * Shows a print preview of a Printable in a dialog owned by a Frame, with a toolbar that can hold
 * page-orientation and operations controls. Every constructor chains to the title-taking one. That
 * constructor hands a preview control panel built by ViewWindowAdministrator to the superclass,
 * then decorates the panel in customizeDisplay. Zoom settings live in one static ControlState
 * shared by all instances of this class. The state is applied to each new panel during
 * construction and written back after show, and the static setters change it for dialogs built
 * later.
 */
package jpdf.gui.preview;

import java.awt.Frame;
import java.awt.print.Printable;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JPanel;

import jpdf.manage.PrintManager;
import jpdf.printable.AttributeSetPrintable;

import priritec.gui.layout.RowLayout;

public class PreviewPrintableDialog extends AbstractPrintableViewDialog {

  /**
   * Shared by every dialog of this class but not by PreviewPrintableFrame, which keeps its own
   * copy. It starts with a zoom factor of 1.0.
   */
  private static final AbstractPreviewControlPanel.ControlState PREVIEW_CONTROL_STATE =
                                      new AbstractPreviewControlPanel.ControlState(1.0f);


  /**
   * Includes both the page-setup and the print controls.
   */
  public PreviewPrintableDialog(Frame theOwner,
                                AttributeSetPrintable thePrintable) {
    this(theOwner, thePrintable, true, true);
  }

  /**
   * Takes the attribute set from the printable itself and uses the default locale, the default
   * print service and the SERVICE_FORMATTED.PRINTABLE flavor. thePrintable must be non-null
   * because getAttributeSet is called on it.
   */
  public PreviewPrintableDialog(Frame theOwner,
                                AttributeSetPrintable thePrintable,
                                boolean isPageSetupIncluded,
                                boolean isPrintIncluded) {
    this(theOwner, ViewWindowAdministrator.computePreviewWindowTitle(thePrintable),
         Locale.getDefault(), thePrintable, 
         thePrintable.getAttributeSet(),
         PrintManager.getDefaultPrintService(),
         DocFlavor.SERVICE_FORMATTED.PRINTABLE,
         isPageSetupIncluded, isPrintIncluded);
  }

  public PreviewPrintableDialog(Frame theOwner, 
                                Locale theLocale,
                                Printable thePrintable,
                                PrintRequestAttributeSet theAttributeSet,
                                PrintService theSelectedPrintService,
                                DocFlavor theDocFlavor) {
    this(theOwner, ViewWindowAdministrator.computePreviewWindowTitle(thePrintable),
         theLocale, thePrintable, theAttributeSet, theSelectedPrintService,
         theDocFlavor, true, true);
  }

  /**
   * The window title is derived from the printable, as in the other shorter constructors.
   */
  public PreviewPrintableDialog(Frame theOwner, 
                                Locale theLocale,
                                Printable thePrintable,
                                PrintRequestAttributeSet theAttributeSet,
                                PrintService theSelectedPrintService,
                                DocFlavor theDocFlavor,
                                boolean isPageSetupIncluded,
                                boolean isPrintIncluded) {
    this(theOwner, ViewWindowAdministrator.computePreviewWindowTitle(thePrintable),
         theLocale, thePrintable, theAttributeSet, theSelectedPrintService,
         theDocFlavor, isPageSetupIncluded, isPrintIncluded);
  }

  public PreviewPrintableDialog(Frame theOwner,
                                String theTitle,
                                Locale theLocale,
                                Printable thePrintable,
                                PrintRequestAttributeSet theAttributeSet,
                                PrintService theSelectedPrintService,
                                DocFlavor theDocFlavor,
                                boolean isPageSetupIncluded,
                                boolean isPrintIncluded) {
    // The control panel is created before the superclass sees it. customizeDisplay later casts it
    // to AbstractPreviewControlPanel, so the factory must return that type or construction fails
    // with a ClassCastException.
    super(theOwner, theTitle, theLocale,
          ViewWindowAdministrator.createPreviewPrintableControlPanel(theLocale),
          thePrintable, theAttributeSet, 
          theSelectedPrintService,
          theDocFlavor);
    customizeDisplay(theLocale, getViewControlPanel(), isPageSetupIncluded, isPrintIncluded);
  }

  /**
   * Unlike the AttributeSetPrintable constructors, this accepts any Printable and uses
   * PrintManager's default print attributes instead of attributes carried by the printable.
   */
  public static PreviewPrintableDialog createDefaultInstance(Frame theOwner,
                                                             Printable thePrintable, 
                                                             boolean isPageSetupIncluded,
                                                             boolean isPrintIncluded) {
    return new PreviewPrintableDialog(theOwner, ViewWindowAdministrator.computePreviewWindowTitle(thePrintable),
                                      Locale.getDefault(), thePrintable, 
                                      PrintManager.getDefaultPrintAttributes(),
                                      PrintManager.getDefaultPrintService(),
                                      DocFlavor.SERVICE_FORMATTED.PRINTABLE, 
                                      isPageSetupIncluded, isPrintIncluded);
  }

  /**
   * Changes the shared state, so only dialogs constructed afterwards pick it up. An open dialog
   * overwrites the value again once its show returns.
   */
  public static void setZoomFactor(float theZoomFactor) {
    PREVIEW_CONTROL_STATE.zoomFactor = theZoomFactor;
  }

  /**
   * Sets the shared zoomedToFit flag, with the same timing rules as setZoomFactor.
   */
  public static void setZoomToFit(boolean isToFitZoom) {
    PREVIEW_CONTROL_STATE.zoomedToFit = isToFitZoom;
  }

  // Keeps the current zoom settings for the next preview window.
  @Override
  public void show() {
    // If the dialog is modal, super.show() returns only after it closes, so the state stored next
    // is the one the user left.
    super.show(); 
    ((AbstractPreviewControlPanel)getViewControlPanel()).storeControlState(PREVIEW_CONTROL_STATE);
  }

  /**
   * Delegates to ViewWindowAdministrator with this dialog's preview panel and passes its boolean
   * result straight back. isJpeg is forwarded unchanged, and an IOException from writing
   * propagates to the caller.
   */
  public boolean writePageImageFile(File theFile, int thePageIndex, boolean isJpeg) throws IOException {
    AbstractPreviewControlPanel theViewControlPanel = null;
    theViewControlPanel = (AbstractPreviewControlPanel)getViewControlPanel();
    return ViewWindowAdministrator.writePageImageFile(theViewControlPanel, theFile, thePageIndex, isJpeg);
  }

  /**
   * Called once from the full constructor, after the superclass has received the panel, so
   * getViewControlPanel already returns it.
   */
  private void customizeDisplay(Locale theLocale,
                                AbstractViewControlPanel theControlPanel,
                                boolean isPageSetupIncluded,
                                boolean isPrintIncluded) {
    AbstractPreviewControlPanel thePreviewControlPanel = null;
    JPanel theToolBarPanel = null;

    thePreviewControlPanel = (AbstractPreviewControlPanel)theControlPanel;

    // Shared zoom settings are applied before the toolbar is built, so a new dialog starts from
    // the values stored by the last one shown.
    thePreviewControlPanel.setControlState(PREVIEW_CONTROL_STATE);

    // The orientation panel is added only with page setup, and always before the operations panel.
    // The same flag is also passed to createToolBarOperationsPanel below.
    if (isPageSetupIncluded) {
      thePreviewControlPanel.addToolBarComponent(createOrientationSelectionPanel(theLocale, true), true, true);
    }

    theToolBarPanel = createToolBarOperationsPanel(theLocale, new RowLayout(2,2), isPageSetupIncluded, isPrintIncluded);
    thePreviewControlPanel.addToolBarComponent(theToolBarPanel, true, true);
    // The popup menu is attached to the operations panel only, not to the orientation panel.
    addToolBarPopupMenu(theToolBarPanel);
  }

}
