/*
 * Builds a print dialog whose options panel is a tab pane, with one page per print options
 * controller. Every constructor wraps the controllers in a TabPaneContainerPanel and passes it,
 * with the owner, size, locale, attributes, service and flavor, to AbstractPrintDialog.
 * getTabbedPane later reads the tab pane back out of that panel. Each show call assigns mnemonics
 * to the buttons and tabs, packs around the resizeAfterFirstPack hook on the first display, and
 * adds a one-shot listener that moves focus into the selected tab when the window opens.
 */
package jpdf.gui.dialog;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JTabbedPane;

import jpdf.gui.PrintOptionsController;
import jpdf.gui.container.TabPaneContainerPanel;

import priritec.gui.utility.UniqueMnemonicGenerator;

/**
 * Print dialog which contains a JTabbedPane, on which
 * PrintOptionsControllers are added in the form of pages
 */
public class TabbedPrintDialog extends AbstractPrintDialog {     
    
    /**
     * Reads the dialog from the event source instead of holding a reference, so an instance needs
     * no state of its own.
     */
    private static class DialogOpenListener extends WindowAdapter {
        
        /**
         * Focuses on the first component of the selected tab when 
         * the dialog opens the first time
         */
        @Override
        public void windowOpened(final WindowEvent theEvent) {
            // Get tabbedPane
            final TabbedPrintDialog theDialog = (TabbedPrintDialog) theEvent.getSource();
            // The cast holds because show adds this listener only to a TabbedPrintDialog.
            final JTabbedPane theTabbedPane = theDialog.getTabbedPane();
            // Only the selected tab's component is passed on, so focus lands in the page that is
            // visible when the window opens.
            final Component theSelectedComponent = theTabbedPane.getSelectedComponent();
            
            TabPaneContainerPanel.focusOnFirstInputComponent(theSelectedComponent);
            // Removing itself stops any later windowOpened event from moving focus again; each
            // show call adds a fresh instance.
            theDialog.removeWindowListener(this);
        }
    }
    
    /* ------------------------------------------------------------------------------------------------------------------------------------------------------------ */
    /* -------------------------------------------------------------------------------------CONSTRUCTORS------------------------------------------------------------- */
    /* ------------------------------------------------------------------------------------------------------------------------------------------------------------ */

    /**
     * Creates new dialog from parameter <code>thePrintOptionsControllerList</code>
     */
    public TabbedPrintDialog(Frame theOwner, String theTitle, Dimension theSize, Locale theLocale, 
                             PrintRequestAttributeSet theAttributeSet, PrintService theSelectedPrintService, 
                             DocFlavor theDocFlavor, PrintOptionsController[] thePrintOptionsControllerList, Object theAdditionalInfoObject) {
        // Each constructor builds the container panel inline and passes it up, so the dialog
        // carries a TabPaneContainerPanel, which getTabbedPane depends on.
        super(theOwner, theTitle, theSize, theLocale, theAttributeSet, theSelectedPrintService, theDocFlavor, 
              new TabPaneContainerPanel(thePrintOptionsControllerList), theAdditionalInfoObject);
    }

    /**
     * Same as the constructor above, but forwards isToUpdateDisplays to the TabPaneContainerPanel
     * constructor.
     */
    public TabbedPrintDialog(Frame theOwner, String theTitle, Dimension theSize, Locale theLocale, 
                             PrintRequestAttributeSet theAttributeSet, PrintService theSelectedPrintService, 
                             DocFlavor theDocFlavor, PrintOptionsController[] thePrintOptionsControllerList, Object theAdditionalInfoObject, 
                             boolean isToUpdateDisplays) {
        super(theOwner, theTitle, theSize, theLocale, theAttributeSet, theSelectedPrintService, theDocFlavor, 
              new TabPaneContainerPanel(thePrintOptionsControllerList, isToUpdateDisplays), theAdditionalInfoObject);
    }

    /**
     * Counterpart of the first constructor for a Dialog owner, so the print dialog can open on top
     * of another dialog.
     */
    public TabbedPrintDialog(Dialog theOwner, String theTitle, Dimension theSize, Locale theLocale, 
                             PrintRequestAttributeSet theAttributeSet, PrintService theSelectedPrintService, 
                             DocFlavor theDocFlavor, PrintOptionsController[] thePrintOptionsControllerList, Object theAdditionalInfoObject) {
        super(theOwner, theTitle, theSize, theLocale, theAttributeSet, theSelectedPrintService, theDocFlavor, 
              new TabPaneContainerPanel(thePrintOptionsControllerList), theAdditionalInfoObject);
    }

    public TabbedPrintDialog(Dialog theOwner, String theTitle, Dimension theSize, Locale theLocale, 
                             PrintRequestAttributeSet theAttributeSet, PrintService theSelectedPrintService, 
                             DocFlavor theDocFlavor, PrintOptionsController[] thePrintOptionsControllerList, Object theAdditionalInfoObject, 
                             boolean isToUpdateDisplays) {
        super(theOwner, theTitle, theSize, theLocale, theAttributeSet, theSelectedPrintService, theDocFlavor, 
              new TabPaneContainerPanel(thePrintOptionsControllerList, isToUpdateDisplays), theAdditionalInfoObject);
    }
    
    /* ------------------------------------------------------------------------------------------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------------------GETTER/SETTER------------------------------------------------------------- */
    /* ------------------------------------------------------------------------------------------------------------------------------------------------------------ */
    
    protected JTabbedPane getTabbedPane() {
        // The cast matches the panel that every constructor hands to the superclass, which is
        // always a TabPaneContainerPanel.
        return ((TabPaneContainerPanel)getPrintOptionsContainerPanel()).getTabbedPane();
    }
    
    /* ------------------------------------------------------------------------------------------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------BUSINESS-METHODS---------------------------------------------------------------- */
    /* ------------------------------------------------------------------------------------------------------------------------------------------------------------ */
    
    @Override
    public void show() {
        // Add mnemonics
        final UniqueMnemonicGenerator theMnemonicGenerator = new UniqueMnemonicGenerator(30);
        
        final JTabbedPane theTabbedPane = getTabbedPane();
                
        // A single generator instance serves both the button panel and the tab pane, so whatever
        // uniqueness it keeps spans both sets; the buttons are handled first.
        theMnemonicGenerator.setPanelMnemonics(getButtonPanel());
        theMnemonicGenerator.setTabbedPaneMnemonics(theTabbedPane);
                
        // On first show, pack before and after subclasses get the chance to resize
        if (getWidth() == 0) {
            // A zero width is taken to mean the dialog has not been laid out yet, and the first
            // pack gives the hook real component sizes to work from.
            pack();
            resizeAfterFirstPack();
            // The second pack resizes the window to the preferred sizes again. A hook's changes
            // therefore take effect only through component preferred sizes, and a plain setSize
            // inside the hook would be undone here.
            pack();
        }

        // Focus on first component in selected tab when dialog opens
        addWindowListener(new DialogOpenListener());

        // The listener is registered before super.show so that it is in place when the
        // window-opened event arrives.
        super.show();
    }
    
    /**
     * Subclasses can add some functionality to this methods to change
     * the dialog size the first time it is shown
     */
    protected void resizeAfterFirstPack() {
        // Do nothing
    }
        
}
