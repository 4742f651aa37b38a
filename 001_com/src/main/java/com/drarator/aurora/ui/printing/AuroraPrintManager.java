/*
 * Turns the GUI's print, print preview, page setup, target printer and image export messages into
 * actions on the top active printable tab, using the JPDF library for dialogs, previews and
 * printing. initialize must run first: it subscribes the listeners, sets up the JPDF environment
 * and creates the shared dialog factory that print, printPreview and pageSetup use. Each print
 * action builds a printer for the tab's component, resolves printer settings through
 * getPrinterSettings, shows a dialog or preview, and then savePrintAttrs copies the resulting
 * attributes back to the tab and to the global defaults. Image export runs on its own thread and
 * picks an image format from the file extension.
 */
package com.drarator.aurora.ui.printing;

import Acme.JPM.Encoders.GifEncoder;

import com.drarator.aurora.filing.filer.SchedulingFileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.PrintableAuroraTab;
import com.drarator.aurora.ui.view.DialogManager;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.SchedulingGui;
import com.drarator.aurora.util.progress.ProgressBarKeeper;

import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.print.DocFlavor;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import jpdf.attribute.PageFootNotes;
import jpdf.attribute.PageFooterAttribute;
import jpdf.attribute.PageHeadNotes;
import jpdf.attribute.PageHeaderAttribute;
import jpdf.diagnostics.JpdfException;
import jpdf.gui.dialog.AbstractPrintDialog;
import jpdf.gui.dialog.ContentDialogAdministrator;
import jpdf.gui.preview.PreviewPrintableFrame;
import jpdf.manage.PrintJobStatusDialog;
import jpdf.manage.PrintManager;
import jpdf.printable.AttributeSetPrintable;
import jpdf.printer.AbstractPrinter;
import jpdf.printer.TableComponentPrinter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuroraPrintManager {

    private final static Logger LOGGER = LoggerFactory.getLogger(AuroraPrintManager.class);

    // GUI message tokens
    public final static String UPDATE_TARGET_PRINTER_MSG = "Update Target Printer";
    public final static String EXPORT_IMAGE_MSG = "GuiExportImage";

    /**
     * Shared by every print action, each of which sets its printer here before building a dialog,
     * so the factory holds the printer of the most recent action.
     */
    private static BlankPagePrintDialogFactory factory;
    /**
     * When non-null, getPrinterSettings adds this text as a footer unless the attribute set
     * already has a PageFootNotes footer.
     */
    private static String staticString = null;
    /**
     * Set only as the last step of initialize, so it stays false if initialize throws part way
     * through; shutdown checks it.
     */
    private static boolean initialized = false;

    private static boolean printOperationInProgress = false;

    public static void initialize() throws JpdfException {
        // Create the GUI message subscriptions
        GuiMessageHandler dispatcher = GuiFacade.getDispatcher();
        if (dispatcher != null) {
            // The image export subscription is made before the JPDF environment is set up, so
            // image export is still wired even if environment setup throws.
            dispatcher.subscribeToMessage(EXPORT_IMAGE_MSG, new ImagingListener());
        }

        // create JPDF environment options
        PrintManager.EnvironmentOptions jpdfOptions = new PrintManager.EnvironmentOptions();
        // get JPDF to always display print job status window
        jpdfOptions.statusDisplayedByDefault = true;
        // A JpdfException here propagates out of initialize, which skips the later subscriptions,
        // the factory creation and the initialized flag.
        PrintManager.initializeEnvironment(jpdfOptions);

        /*******************************************************************************
         * Miscellaneous parameter setting
         */
        // Set the parent frame for the Print Job Status JDialog
        PrintJobStatusDialog.setParentFrame(GuiFacade.getMainWindow());
        // Half of the screen height less 40 pixels; for example, a 1080 pixel tall screen gives
        // (1080 - 40) / 2 = 520.
        int dialogVerticalOffset = (Toolkit.getDefaultToolkit().getScreenSize().height - 40) / 2;
        PrintJobStatusDialog.setDefaultVerticalScreenOffset(dialogVerticalOffset);

        // Set the min and max zoom factors for the on-screen print previewer
        ContentDialogAdministrator.setMinScaleFactor(.001F);
        // The previewer can zoom from 0.001 up to 5 times.
        ContentDialogAdministrator.setMaxScaleFactor(5F);

        /*******************************************************************************
         * More GUI message subscriptions
         */
        if (dispatcher != null) {
            dispatcher.subscribeToMessage("GuiPrint", new PrintListener());
            dispatcher.subscribeToMessage("GuiPrintPreview", new PrintPreviewListener());
            dispatcher.subscribeToMessage("GuiPageSetup", new PageSetupListener());
            dispatcher.subscribeToMessage(UPDATE_TARGET_PRINTER_MSG, new TargetPrinterUpdater());
        }

        // create the factory
        factory = new BlankPagePrintDialogFactory();

        // store the flag indicating successful initialization
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Does nothing if initialize never completed, so it can be called during any exit path.
     */
    public static void shutdown() {
        if (initialized) {
            PrintManager.shutdownEnvironment();
        }
    }

    public static void setStaticString(String staticString) {
        AuroraPrintManager.staticString = staticString;
    }

    /**
     * Resolves settings in order: the provider's own settings, then the GUI's default settings,
     * then a new PrinterSettings. Missing attributes are filled from PrintManager's defaults. It
     * returns null, after sending a DisplayWarning message, only when no attributes exist at any
     * level; callers treat null as "abort".
     */
    public static PrinterSettings getPrinterSettings(PrinterSettingsProvider provider) {
        PrinterSettings printerSettings = null;
        if (provider != null) {
            printerSettings = provider.getPrinterSettings();
        }
        if (printerSettings == null) {
            // get the default printer settings
            SchedulingGui gui = GuiFacade.getSchedulingGui();
            // Assumes the scheduling GUI is available whenever the provider has no settings of its
            // own.
            printerSettings = gui.getDefaultPrinterSettings();
        }
        if (printerSettings == null) {
            printerSettings = new PrinterSettings();
        }
        PrintRequestAttributeSet printAttrs = printerSettings.getPrintAttributes();
        if (printAttrs == null) {
            printAttrs = PrintManager.getDefaultPrintAttributes();
            if (printAttrs == null) {
                // no printers are available. Alert the user.
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("windowTitle", "Printing Failure");
                params.put("directions", "No printers are available.\n" +
                        "Please configure your printing preferences and try again in a new Aurora session.");
                GuiFacade.getDispatcher().sendMessage(new AuroraMessage("DisplayWarning", params));
                return null;
            }

            // Add a header to the default attributes
            PageHeaderAttribute header = new PageHeadNotes("[-T-]", "", "Printed On [-d-]");
            printAttrs.add(header);
            printerSettings.setPrintAttributes(printAttrs);
        }

        // do footer stuff
        PageFooterAttribute footerAttr = (PageFooterAttribute)printAttrs.get(PageFooterAttribute.class);
        // An existing PageFootNotes footer is kept as it is, so calling this repeatedly does not
        // stack footers, but a later change to staticString does not replace a footer added
        // earlier. Any other kind of footer is replaced.
        if (staticString != null && (footerAttr == null || !(footerAttr instanceof PageFootNotes))) {
            PageFooterAttribute footer = new PageFootNotes("", staticString, "");
            printAttrs.add(footer);
        }
        return printerSettings;
    }

    /**
     * Returns null when no settings can be resolved (after the warning has been shown) or when the
     * tab has no printable component.
     */
    protected static AbstractPrinter getPrinterForSelectedPlot(PrintableAuroraTab selectedPlugin) {
        JComponent printableComponent = getPrintableComponentForSelectedPlot(selectedPlugin);
        // Get the printer settings
        PrinterSettings printSettings = getPrinterSettings(selectedPlugin);
        if (printSettings == null) {
            return null;
        }
        PrintRequestAttributeSet printAttributes = printSettings.getPrintAttributes();
        AbstractPrinter printer = null;
        if (printableComponent != null) {
            String title = getTitleForSelectedPlot(selectedPlugin);
            // JTable is tested first, so a table that also implements BlankPageCheck still gets a
            // TableComponentPrinter.
            if (printableComponent instanceof JTable) {
                printer = new TableComponentPrinter((JTable)printableComponent, title);
            }
            else if (printableComponent instanceof BlankPageCheck) {
                // Only components implementing BlankPageCheck get this printer, which relies on
                // that interface when it computes blank pages.
                printer = new BlankPageAvoidancePrinter(printableComponent, title, 1, printAttributes);
            }
            else {
                printer = new Component_ColumnHeaderPrinter(printableComponent, title, 
                        1, printAttributes);
            }
        }

        JComponent printableColHeader = getPrintableColHeaderForSelectedPlot(selectedPlugin);
        // BlankPageAvoidancePrinter extends Component_ColumnHeaderPrinter, so it also receives the
        // column header; a null printer fails the instanceof test.
        if (printer instanceof Component_ColumnHeaderPrinter && printableColHeader != null) {
            Component_ColumnHeaderPrinter columnPrinter = (Component_ColumnHeaderPrinter)printer;
            columnPrinter.setSubheaderComponent(printableColHeader);
        }

        return printer;
    }

    private static JComponent getPrintableComponentForSelectedPlot(PrintableAuroraTab selectedPlugin) {
        return selectedPlugin.getPrintableComponent();
    }

    private static JComponent getPrintableColHeaderForSelectedPlot(AuroraTab selectedPlugin) {
        if (selectedPlugin instanceof PrintableAuroraTab) {
            return ((PrintableAuroraTab)selectedPlugin).getPrintableColumnHeader();
        }
        return null;
    }

    /**
     * For example, file "plan.sch" and tab "Timeline" give "plan.sch - Timeline"; a null filename
     * is formatted as "null".
     */
    private static String getTitleForSelectedPlot(AuroraTab selectedPlugin) {
        String tabTitle = selectedPlugin.getTabTitle();
        String fileName = SchedulingFileManager.getCurrentFilename();
        return String.format("%s - %s", fileName, tabTitle);
    }

    /**
     * The tab serves as both the printer source and the settings provider, so the attributes saved
     * when the preview closes go back to that tab.
     */
    private static void printPreview(PrintableAuroraTab selectedPlugin) {
        AbstractPrinter printer = getPrinterForSelectedPlot(selectedPlugin);
        if (printer != null) {
            printPreview(selectedPlugin, printer, "Print Preview - " + printer.getTitle());
        }
    }

    /**
     * Applies the resolved attributes to the printer and gives the printer to the factory before
     * building the preview, so dialogs opened from the preview act on the same printer. The window
     * listener saves the attributes when the preview closes.
     */
    public static void printPreview(PrinterSettingsProvider settingsProvider, AbstractPrinter printer, String title) {
        GuiUtil.setWaitCursor();
        // Get the printer settings
        PrinterSettings printSettings = getPrinterSettings(settingsProvider);
        PrintRequestAttributeSet pras = printSettings == null ? null : printSettings.getPrintAttributes();
        if (pras == null) {
            return;
        }
        printer.setAttributeSet(pras);
        factory.setPrinter(printer);

        PreviewPrintableFrame frame = new PreviewPrintableFrame(title,
                Locale.getDefault(), printer, pras, printSettings.getPrintService(),
                DocFlavor.SERVICE_FORMATTED.PRINTABLE, true, true );
        frame.setSavingPrintDefaults(false);

        frame.setDialogFactory(factory);
        frame.addWindowListener(new PrintWindowListener(settingsProvider, printer));

        // size the preview frame relative to the main window
        JFrame mainWindow = GuiFacade.getMainWindow();
        // When the main window is maximized, the preview is inset by 100 pixels on each side; for
        // example, a 1920x1080 window at (0,0) gives a 1720x880 preview at (100,100). Otherwise,
        // the preview takes the main window's bounds.
        if ((mainWindow.getExtendedState() & JFrame.MAXIMIZED_BOTH) != 0) {
            frame.setSize(mainWindow.getWidth() - 200, mainWindow.getHeight() - 200);
            frame.setLocation(mainWindow.getX() + 100, mainWindow.getY() + 100);
        } else {
            frame.setBounds(mainWindow.getBounds());
        }
        GuiUtil.setDefaultCursor();
        frame.show();
    }

    private static void print(PrintableAuroraTab selectedPlugin) {
        AbstractPrinter printer = getPrinterForSelectedPlot(selectedPlugin);
        if (printer != null) {
            print(selectedPlugin, printer, "Print - " + printer.getTitle());
        }
    }

    /**
     * Same set-up as printPreview, but shows a print dialog. Attributes are saved after the dialog
     * returns, whether or not a service was chosen. The window listener may save them again with
     * the same data.
     */
    public static void print(PrinterSettingsProvider settingsProvider, AbstractPrinter printer, String title) {
        GuiUtil.setWaitCursor();
        // Get the printer settings
        PrinterSettings printerSettings = getPrinterSettings(settingsProvider);
        PrintRequestAttributeSet pras = printerSettings == null ? null : printerSettings.getPrintAttributes();
        if (pras == null) {
            return;
        }
        printer.setAttributeSet(pras);
        factory.setPrinter(printer);

        AbstractPrintDialog dialog = factory.buildPrintDialog(GuiFacade.getMainWindow(), Locale.getDefault(),
                pras, printerSettings.getPrintService(), DocFlavor.SERVICE_FORMATTED.PRINTABLE);
        dialog.setTitle(title);
        dialog.setToUpdateDefaultPrintService(false);
        dialog.addWindowListener(new PrintWindowListener(settingsProvider, printer));

        // restore the cursor
        GuiUtil.setDefaultCursor();

        // show the dialog
        dialog.show();

        // Save the current print attributes
        savePrintAttrs(settingsProvider, printer);

        // if the user didn't cancel the dialog, then print
        if (dialog.getSelectedPrintService() != null) {
            PrintManager.printPrintable(printer, dialog.getPrintInfoHolder(), true);
        }
    }

    private static void pageSetup(PrintableAuroraTab selectedPlugin) {
        AbstractPrinter printer = getPrinterForSelectedPlot(selectedPlugin);
        if (printer != null) {
            pageSetup(selectedPlugin, printer, "Page Setup - " + printer.getTitle());
        }
    }

    /**
     * Like print, but it hands the printer to the page setup dialog and only saves the attributes
     * afterwards; no print job is started and no window listener is added.
     */
    public static void pageSetup(PrinterSettingsProvider settingsProvider, AbstractPrinter printer, String title) {
        GuiUtil.setWaitCursor();
        // Get the printer settings
        PrinterSettings printerSettings = getPrinterSettings(settingsProvider);
        PrintRequestAttributeSet pras = printerSettings == null ? null : printerSettings.getPrintAttributes();
        if (pras == null) {
            return;
        }
        printer.setAttributeSet(pras);
        factory.setPrinter(printer);

        AbstractPrintDialog dialog = factory.buildPageSetupDialog(GuiFacade.getMainWindow(),
                Locale.getDefault(), pras, printerSettings.getPrintService(), 
                DocFlavor.SERVICE_FORMATTED.PRINTABLE, printer);
        dialog.setToUpdateDefaultPrintService(false);

        dialog.setTitle(title);

        // restore the cursor
        GuiUtil.setDefaultCursor();

        // show the dialog
        dialog.show();

        // Save the current print attributes
        savePrintAttrs(settingsProvider, printer);
    }

    /**
     * Builds two independent settings objects, each with its own HashPrintRequestAttributeSet copy
     * of the printable's attributes, so later edits to the tab's settings, the global defaults or
     * the printer do not leak into one another. The print service stored is the platform default
     * at save time, not necessarily the one picked in the dialog. A null provider updates only the
     * global defaults.
     */
    public static void savePrintAttrs(PrinterSettingsProvider settingsProvider, AttributeSetPrintable printable) {
        PrinterSettings plotSettings = new PrinterSettings();
        plotSettings.setPrintAttributes(new HashPrintRequestAttributeSet(printable.getAttributeSet()));
        
        // store the platform's current default printService with the plot print settings
        plotSettings.setPrintService(PrintManager.getDefaultPrintService(), true);
        if (settingsProvider != null) {
            settingsProvider.setPrinterSettings(plotSettings);
        }
        
        PrinterSettings globalDefaultSettings = new PrinterSettings();
        globalDefaultSettings.setPrintAttributes(new HashPrintRequestAttributeSet(printable.getAttributeSet()));
        globalDefaultSettings.setPrintService(PrintManager.getDefaultPrintService(), true);
        // store the printer settings as the global defaults
        GuiFacade.getSchedulingGui().setDefaultPrinterSettings(globalDefaultSettings);
    }

    /**
     * Optionally shows a progress bar keyed by PRINT_MANAGER_MODULE and flags an image export in
     * progress while the tab renders its image. The image is written only when the tab returns
     * one, and the bar is destroyed either way.
     */
    public static void createImage(PrintableAuroraTab selectedTab, String filename, boolean sendProgress) {
        ProgressBarKeeper pbk = null;
        
        if (sendProgress) {
            pbk = ProgressBarKeeper.barKeeper();
            Map<Integer, Integer> modules = new HashMap<Integer, Integer>();
            modules.put(AuroraPrintManager.PRINT_MANAGER_MODULE, 100);
            pbk.createProgressBar("Exporting Display as Image...", modules);
            pbk.updateProgressBar(-1, 0, true);
        }

        // set the export in progress flag
        GuiUtil.setImageExportInProgress(true);
        // Passes 0 and PROGRESS_TO_CREATE_IMAGE together with sendProgress so the tab can report
        // its own progress.
        BufferedImage image = selectedTab.getExportableImage(0,
                PROGRESS_TO_CREATE_IMAGE, sendProgress);
        // clear the export in progress flag
        GuiUtil.setImageExportInProgress(false);

        if (image != null) {
            saveImage(image, filename);
        }

        if (sendProgress) {
            pbk.destroyProgressBar();
        }
    }

    /**
     * Chooses the format from the text after the last period, lowercased: "Chart.Final.PNG" gives
     * "png" and is written by ImageIO. A name with no period, or with any extension other than
     * png, jpg, jpeg or bmp (for example "out.tiff"), is written as GIF data. Every failure is
     * logged and not rethrown, so callers are not told whether a file was written.
     */
    public static void saveImage(BufferedImage image, String imageFile) {
        try {
            OutputStream out = new FileOutputStream(imageFile);
            if (out != null) {
                String extension = null;
                
                try {
                    try {
                        int period = imageFile.lastIndexOf('.');
                        if (period != -1) {
                            extension = imageFile.substring(period + 1).toLowerCase();
                        }
                        // A null extension simply fails contains, which sends the file down the
                        // GIF path.
                        if (Arrays.asList("png", "jpg", "jpeg", "bmp").contains(extension)) {
                            ImageIO.write(image, extension, out);
                        } else {
                            // ImageIO has no GIF writer on Java 5, so that runtime uses the
                            // bundled GifEncoder instead.
                            if (System.getProperty("java.version").startsWith("1.5")) {
                                // use the old gif encoder
                                GifEncoder gifEncoder = new GifEncoder(image, out);
                                gifEncoder.encode();
                            } else {
                                ImageIO.write(image, "gif", out);
                            }
                        }
                    } catch (IOException ex) {
                        LOGGER.error("Unexpected exception", ex);
                    }
                } finally {
                    // The stream is closed even after a write failure; an IOException from close
                    // is caught by the outer handler.
                    out.close();
                }
            }
        } catch (FileNotFoundException ex) {
            LOGGER.error("Unexpected exception", ex);
        } catch (IOException ex) {
            LOGGER.error("Unexpected exception", ex);
        }
    }

    public static boolean isPrintOperationInProgress() {
        return printOperationInProgress;
    }

    /**
     * Records whether a print operation is in progress and sets the
     *  sun.java2d.print.shapetext system property to match.
     */
    public static void setPrintOperationInProgress(boolean printingInProgress) {
        // The system property is written on every call, both when printing starts and when it
        // ends.
        printOperationInProgress = printingInProgress;
        if (printingInProgress) {
            System.setProperty("sun.java2d.print.shapetext", "true");
        } else {
            System.setProperty("sun.java2d.print.shapetext", "false");
        }
    }

    /**
     * Passed to the tab as the progress bound for image creation in createImage.
     */
    private final static int PROGRESS_TO_CREATE_IMAGE = 75;

    /**
     * A message listener for print, the print listener triggers the print
     *  action that began with the selection of the Print menu item.
     */
    private static class PrintListener implements Subscriber {
        @Override
        public boolean receiveMsg(AuroraMessage msg) {
            // Every listener looks up the top active printable tab at message time, so the action
            // applies to whichever tab is active when the menu message arrives.
            PrintableAuroraTab selectedPlugin = GuiFacade.getTabSelectionModel().getTopActiveTabOfType(PrintableAuroraTab.class, false, true);
            if (selectedPlugin != null) {
                AuroraPrintManager.print(selectedPlugin);
            } else {
                JOptionPane.showMessageDialog(DialogManager.getInstance().requestDialogParent(),
                        "Select a display to print.", "Nothing to Print", JOptionPane.WARNING_MESSAGE);
            }
            // Returns true for every message, including when there is nothing to print.
            return true;
        }
    }

    /**
     * A GUI message listener for update target printer, the listener triggers the update target printer action that began
     *  with the selection of the update command menu item.
     */
    private static class TargetPrinterUpdater implements Subscriber {
        @Override
        public boolean receiveMsg(AuroraMessage msg) {
            PrintableAuroraTab selectedPlugin = GuiFacade.getTabSelectionModel().getTopActiveTabOfType(PrintableAuroraTab.class, false, true);
            if (selectedPlugin != null) {
                // Uses the tab's stored settings directly, without the fallbacks applied by
                // getPrinterSettings.
                PrinterSettings settings = selectedPlugin.getPrinterSettings();
                PrintResolutionHelper.getInstance().manuallyUpdatePrinterSettings(settings);
            } else {
                JOptionPane.showMessageDialog(DialogManager.getInstance().requestDialogParent(),
                        "Select a printable display.", "Nothing to Configure", JOptionPane.WARNING_MESSAGE);
            }
            return true;
        }
    }

    /**
     * A message listener for print preview, the print preview listener triggers
     *  the print preview action that began with the selection of the Print
     *  Preview menu item.
     */
    private static class PrintPreviewListener implements Subscriber {
        @Override
        public boolean receiveMsg(AuroraMessage msg) {
            PrintableAuroraTab selectedPlugin = GuiFacade.getTabSelectionModel().getTopActiveTabOfType(PrintableAuroraTab.class, false, true);
            if (selectedPlugin != null) {
                AuroraPrintManager.printPreview(selectedPlugin);
            } else {
                JOptionPane.showMessageDialog(DialogManager.getInstance().requestDialogParent(),
                        "Select a display to print.", "Nothing to Print", JOptionPane.WARNING_MESSAGE);
            }
            return true;
        }
    }

    /**
     * A message listener for page setup, the page setup listener triggers the
     *  page setup action that began with the selection of the Page Setup
     *  menu item.
     */
    private static class PageSetupListener implements Subscriber {
        @Override
        public boolean receiveMsg(AuroraMessage msg) {
            PrintableAuroraTab selectedPlugin = GuiFacade.getTabSelectionModel().getTopActiveTabOfType(PrintableAuroraTab.class, false, true);
            if (selectedPlugin != null) {
                AuroraPrintManager.pageSetup(selectedPlugin);
            } else {
                JOptionPane.showMessageDialog(DialogManager.getInstance().requestDialogParent(),
                        "Select a display to print.", "Nothing to Print", JOptionPane.WARNING_MESSAGE);
            }
            return true;
        }
    }

    /**
     * A message listener for printing to an image, the image listener triggers
     *  the printing to an image output stream initiated by the
     *  EXPORT_IMAGE_MSG.
     */
    static class ImagingListener implements Subscriber {
        /**
         * Private, so only the enclosing class creates it.
         */
        private ImagingListener() {}

        @Override
        public boolean receiveMsg(final AuroraMessage msg) {
            // Image creation runs on a new thread, so receiveMsg returns at once while the export
            // and its progress bar proceed in the background.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PrintableAuroraTab selectedPlugin = GuiFacade.getTabSelectionModel().getTopActiveTabOfType(PrintableAuroraTab.class, false, true);
                    if (selectedPlugin != null) {
                        // The target file name is read from the message's "filename" field.
                        AuroraPrintManager.createImage(selectedPlugin, (String)msg.getField("filename"), true);
                    } else {
                        JOptionPane.showMessageDialog(DialogManager.getInstance().requestDialogParent(),
                                "Select a display to image.", "Nothing to Image", JOptionPane.WARNING_MESSAGE);
                    }
                }
            }).start();
            return true;
        }
    }

    /**
     * Saves the printable's attributes to the provider and to the global defaults when a print or
     * preview window closes. windowClosing covers a close requested by the user, and windowClosed
     * covers a window that is disposed.
     */
    public static class PrintWindowListener extends WindowAdapter {
        AttributeSetPrintable _printable;
        private final PrinterSettingsProvider _settingsProvider;

        public PrintWindowListener(PrinterSettingsProvider settingsProvider, AttributeSetPrintable printable) {
            _settingsProvider = settingsProvider;
            this._printable = printable;
        }

        public void windowClosing(WindowEvent e) {
            AuroraPrintManager.savePrintAttrs(_settingsProvider, _printable);
        }

        public void windowClosed(WindowEvent e) {
            AuroraPrintManager.savePrintAttrs(_settingsProvider, _printable);
        }

    }

    /**
     * Used as the module key, with a weight of 100, in the progress bar created by createImage.
     */
    public static final int PRINT_MANAGER_MODULE = 213;
    public static final boolean SKIP_PRINT_INIT_IN_DEBUG_MODE = false;
}
