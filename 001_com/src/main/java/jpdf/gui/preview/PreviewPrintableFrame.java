/*
 * Shows a print preview of a Printable in a top-level frame with no owner, using the same setup
 * steps as PreviewPrintableDialog. Each constructor chains to the title-taking one. That
 * constructor gives the superclass a preview control panel from ViewWindowAdministrator and then
 * adds toolbar components in customizeDisplay. Zoom settings are kept in a static ControlState
 * shared by all frames of this class but separate from the dialog's. The state is read when each
 * frame is constructed and written back after show.
 */
package jpdf.gui.preview;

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

public class PreviewPrintableFrame extends AbstractPrintableViewFrame {

  /**
   * Starts with a zoom factor of 1.0. The static setters below change it for frames created later.
   */
  private static final AbstractPreviewControlPanel.ControlState PREVIEW_CONTROL_STATE =
                                        new AbstractPreviewControlPanel.ControlState(1.0f);


  /**
   * Shows both the page-setup and the print controls.
   */
  public PreviewPrintableFrame(AttributeSetPrintable thePrintable) {
    this(thePrintable, true, true);
  }

  /**
   * Uses the printable's own attribute set, the default locale, the default print service and the
   * SERVICE_FORMATTED.PRINTABLE flavor. thePrintable must be non-null because getAttributeSet is
   * called on it.
   */
  public PreviewPrintableFrame(AttributeSetPrintable thePrintable,
                               boolean isPageSetupIncluded,
                               boolean isPrintIncluded) {
    this(ViewWindowAdministrator.computePreviewWindowTitle(thePrintable), 
         Locale.getDefault(), thePrintable, 
         thePrintable.getAttributeSet(),
         PrintManager.getDefaultPrintService(),
         DocFlavor.SERVICE_FORMATTED.PRINTABLE,
         isPageSetupIncluded, isPrintIncluded);
  }

  public PreviewPrintableFrame(Locale theLocale,
                               Printable thePrintable,
                               PrintRequestAttributeSet theAttributeSet,
                               PrintService theSelectedPrintService,
                               DocFlavor theDocFlavor) {
    this(ViewWindowAdministrator.computePreviewWindowTitle(thePrintable), 
         theLocale, thePrintable, theAttributeSet, theSelectedPrintService,
         theDocFlavor, true, true);
  }

  public PreviewPrintableFrame(Locale theLocale,
                               Printable thePrintable,
                               PrintRequestAttributeSet theAttributeSet,
                               PrintService theSelectedPrintService,
                               DocFlavor theDocFlavor,
                               boolean isPageSetupIncluded,
                               boolean isPrintIncluded) {
    this(ViewWindowAdministrator.computePreviewWindowTitle(thePrintable), 
         theLocale, thePrintable, theAttributeSet, theSelectedPrintService,
         theDocFlavor, isPageSetupIncluded, isPrintIncluded);
  }

  public PreviewPrintableFrame(String theTitle, 
                               Locale theLocale,
                               Printable thePrintable,
                               PrintRequestAttributeSet theAttributeSet,
                               PrintService theSelectedPrintService,
                               DocFlavor theDocFlavor,
                               boolean isPageSetupIncluded,
                               boolean isPrintIncluded) {
    // customizeDisplay casts the panel from createPreviewPrintableControlPanel to
    // AbstractPreviewControlPanel, so any other panel type fails here with a ClassCastException.
    super(theTitle, theLocale,
          ViewWindowAdministrator.createPreviewPrintableControlPanel(theLocale),
          thePrintable, theAttributeSet, 
          theSelectedPrintService, theDocFlavor);
    customizeDisplay(theLocale, getViewControlPanel(), isPageSetupIncluded, isPrintIncluded);
  }

  /**
   * Accepts a plain Printable and takes PrintManager's default print attributes, because no
   * attribute set comes with the printable.
   */
  public static PreviewPrintableFrame createDefaultInstance(Printable thePrintable, boolean isPageSetupIncluded,
                                                            boolean isPrintIncluded) {
    return new PreviewPrintableFrame(ViewWindowAdministrator.computePreviewWindowTitle(thePrintable),
                               Locale.getDefault(), thePrintable, 
                               PrintManager.getDefaultPrintAttributes(), 
                               PrintManager.getDefaultPrintService(),
                               DocFlavor.SERVICE_FORMATTED.PRINTABLE,
                               isPageSetupIncluded, isPrintIncluded);
  }

  /**
   * Only frames constructed after this call see the new flag. An open frame may overwrite it when
   * it stores its state in show.
   */
  public static void setZoomToFit(boolean isToFitZoom) {
    PREVIEW_CONTROL_STATE.zoomedToFit = isToFitZoom;
  }

  public static void setZoomFactor(float theZoomFactor) {
    PREVIEW_CONTROL_STATE.zoomFactor = theZoomFactor;
  }

  // Keeps the current zoom settings for the next preview window.
  @Override
  public void show() {
    // Frames are not modal, so unless the superclass waits, the state is stored right after the
    // frame appears, not when it closes.
    super.show(); 
    ((AbstractPreviewControlPanel)getViewControlPanel()).storeControlState(PREVIEW_CONTROL_STATE);
  }

  /**
   * Forwards to ViewWindowAdministrator with this frame's preview panel and returns its boolean
   * result. IOException from writing reaches the caller.
   */
  public boolean writePageImageFile(File theFile, int thePageIndex, boolean isJpeg) throws IOException {
    AbstractPreviewControlPanel theViewControlPanel = null;
    theViewControlPanel = (AbstractPreviewControlPanel)getViewControlPanel();
    return ViewWindowAdministrator.writePageImageFile(theViewControlPanel, theFile, thePageIndex, isJpeg);
  }

  private void customizeDisplay(Locale theLocale,
                                AbstractViewControlPanel theControlPanel,
                                boolean isPageSetupIncluded,
                                boolean isPrintIncluded) {
    AbstractPreviewControlPanel thePreviewControlPanel = null;
    JPanel theToolBarPanel = null;

    thePreviewControlPanel = (AbstractPreviewControlPanel)theControlPanel;

    // Applied before any toolbar parts are added, so the new frame opens with the shared zoom
    // values.
    thePreviewControlPanel.setControlState(PREVIEW_CONTROL_STATE);

    // The orientation panel is added only with page setup, and always ahead of the operations
    // panel.
    if (isPageSetupIncluded) {
      thePreviewControlPanel.addToolBarComponent(createOrientationSelectionPanel(theLocale, true), true, true);
    }

    theToolBarPanel = createToolBarOperationsPanel(theLocale, new RowLayout(2,2), isPageSetupIncluded, isPrintIncluded);
    thePreviewControlPanel.addToolBarComponent(theToolBarPanel, true, true);
    // Only the operations panel gets the popup menu.
    addToolBarPopupMenu(theToolBarPanel);
  }

}
