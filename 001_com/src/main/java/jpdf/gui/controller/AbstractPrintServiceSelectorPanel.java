/*
 * Provides a base panel for choosing a print service, with an optional Properties button. The
 * service list comes from PrintServiceRegistry, filtered by DocFlavor, and an empty result raises
 * IllegalArgumentException. Whenever a service is selected, the button is enabled only if that
 * service has a ServiceUIFactory or the process-wide native dialog flag is set. Clicking the
 * button first tries the Java Print Service dialog for the selected service. If none is shown and
 * the native flag is on, it falls back to launching an external command.
 */
package jpdf.gui.controller;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.ServiceUIFactory;
import javax.swing.JButton;
import javax.swing.JDialog;

import jpdf.gui.PrintServiceSelector;
import jpdf.gui.dialog.PrintDialogPreferences;
import jpdf.manage.PrintManager;
import jpdf.manage.PrintServiceRegistry;
import jpdf.manage.ResourceAdministrator;

import priritec.system.constant.SystemConstant;

/** A base class with some basic functions for selecting a print service.
 */
public abstract class AbstractPrintServiceSelectorPanel
extends AbstractPrintServiceSetterPanel
implements PrintServiceSelector {

    /**
     * Uses the service that is selected at the moment of the click, not the one selected when the
     * listener was created.
     */
    private class PropertiesButtonEventListener
    implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent theEvent) {
            // declare VARS
            PrintService theSelectedPrintService = getSelectedPrintService();
            ServiceUIFactory theServiceUIFactory = theSelectedPrintService.getServiceUIFactory();
            JDialog thePropertiesDialog = null;
            boolean isShown = false;

            // check to see if the properties dialog is available
            if (theServiceUIFactory != null) {
                // obtain the dialog
                thePropertiesDialog = (JDialog) theServiceUIFactory.getUI(ServiceUIFactory.MAIN_UIROLE, "javax.swing.JDialog");
                if (thePropertiesDialog != null) {
                    thePropertiesDialog.setVisible(true);
                    isShown = true;
                }
            }

            // Reached when the service has no UI factory or the factory returned no dialog. The
            // button is disabled only if the native fallback was also tried and failed.
            if (!isShown) {
                // the JPS service UI is not available
                if (isToShowNativePropertiesDialog()) {
                    // display native Windows properties dialog
                    if (!displayNativeWindowsPropertiesDialog(theSelectedPrintService)) {
                        // we have been unsuccessful in displaying a dialog
                        getPropertiesButton().setEnabled(false);
                    }
                }
            }
        }

        /**
         * Builds a command line with the service name in quotes and starts it as a separate
         * process. A true result means only that the process was started without an exception, not
         * that a dialog actually appeared.
         */
        public boolean displayNativeWindowsPropertiesDialog(PrintService theSelectedPrintService) {
            // declare VARS
            String thePrintServiceName = theSelectedPrintService.getName();
            String theWinCmd = null;
            boolean isDisplayed = false;

            theWinCmd = new StringBuilder()
            .append("RUNDLL32 PRINTUI.DLL,PrintUIEntry /v \"Windows XP\" /e /n \"")
            .append(thePrintServiceName)
            .append("\"")
            .toString();

            try {
                displayWaitCursor(1);

                Runtime.getRuntime().exec(theWinCmd);
                isDisplayed = true;

            } catch (Exception theEx) {
                // The exception is passed to the print manager's handler, and the user sees a
                // localized printer error message.
                PrintManager.handleException(theEx, false);
                ResourceAdministrator.displayPrinterError("msg.printerPropertiesDialogNotAvailable");
            }

            return isDisplayed;
        }
    }

    /**
     * This flag is static, so one setting applies to every selector panel in the process. It stays
     * false unless it is set while running on Windows.
     */
    private static boolean toShowNativePropertiesDialog = false;

    private JButton propertiesButton = null;

    /** CTOR */
    public AbstractPrintServiceSelectorPanel(Locale theLocale, String theName) {
        // Whether a Properties button is created follows the dialog preferences.
        this(theLocale, theName, PrintDialogPreferences.isToDisplayPrintServicePropertiesButton());
    }

    /** CTOR */
    public AbstractPrintServiceSelectorPanel(Locale theLocale, String theName, boolean isToCreatePropertiesButton) {
        super(theName);
        if (isToCreatePropertiesButton) {
            createPropertiesButton(theLocale);
        }
    }

    public JButton getPropertiesButton() {
        return propertiesButton;
    }

    /** Initialize the list of print services available without restricting to a specific flavor.
     */
    @Override
    public void initializeSelectionList() {
        initializeSelectionList((DocFlavor) null);
    }

    /** Initialize the list of print services available according to the given flavor.
     */
    @Override
    public void initializeSelectionList(DocFlavor theDocFlavor) {
        PrintService[] thePrintServiceList = null;
        String theMsg = null;

        thePrintServiceList = PrintServiceRegistry.lookupPrintServices(theDocFlavor, null);
        if (thePrintServiceList.length == 0) {
            // no PrintServices are available or none support the specified DocFlavor
            theMsg = new StringBuilder()
            .append("There are no Print Services available which support this Doc Flavor:\n  ")
            .append(theDocFlavor)
            .toString();
            throw new IllegalArgumentException(theMsg);
        }

        initializeSelectionList(thePrintServiceList);
    }

    public static boolean isToShowNativePropertiesDialog() {
        return toShowNativePropertiesDialog;
    }

    @Override
    public PrintService setSelectedPrintService(PrintService thePrintService) {
        // declare VARS
        JButton thePropertiesButton = getPropertiesButton();
        boolean isPropertiesDialogAvailable = false;

        // Uses the service returned by the superclass, which may differ from the argument, both
        // for the button state and as the return value.
        thePrintService = super.setSelectedPrintService(thePrintService);

        if (thePropertiesButton != null) {
            if (thePrintService == null) {
                thePropertiesButton.setEnabled(false);
            } else {
                isPropertiesDialogAvailable = isToShowNativePropertiesDialog() || (thePrintService.getServiceUIFactory() != null);
                thePropertiesButton.setEnabled(isPropertiesDialogAvailable);
            }
        }

        return thePrintService;
    }

    /** By invoking this method with a value of <code>true</code>, the properties dialog will be a native dialog (only when running on Windows).
     */
    public static void setToShowNativePropertiesDialog(boolean isToShowNative) {
        // On other platforms the call is ignored and the flag keeps its current value.
        if (SystemConstant.RUNNING_ON_WINDOWS) {
            toShowNativePropertiesDialog = isToShowNative;
        }
    }

    private JButton createPropertiesButton(Locale theLocale) {
        String theText = null;

        // A null locale gives fixed English text. Any other locale uses ResourceAdministrator's
        // localized string for the button.
        if (theLocale == null) {
            theText = "Properties...";
        } else {
            theText = ResourceAdministrator.getLocalizedString("button.properties");
        }

        propertiesButton = new JButton(theText);
        propertiesButton.addActionListener(new PropertiesButtonEventListener());
        // Making the button non-focusable means clicking it does not take focus from another
        // component.
        propertiesButton.setFocusable(false);

        return propertiesButton;
    }
}
