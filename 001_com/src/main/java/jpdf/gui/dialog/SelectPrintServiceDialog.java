package jpdf.gui.dialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import jpdf.gui.PrintInfoHolder;
import jpdf.gui.container.AbstractPrintOptionsContainerPanel;
import jpdf.gui.container.PrintService_1_ContainerPanel;
import jpdf.gui.container.PrintService_1i_ContainerPanel;
import jpdf.manage.PrintManager;
import jpdf.manage.ResourceAdministrator;

import priritec.gui.manage.BasicUserNotificationManager;

/*******************************************************************************
The <code>SelectPrintServiceDialog</code> class allows the user to
select a print service.

The <code>SelectPrintServiceDialog</code> class is an extension of the
<code>AbstractPrintDialog</code> class.

In order to use an object instantiated using the
<code>SelectPrintServiceDialog</code> class the user should:
(1)Create the object using an appropriate constructor.<BR>
(2)Use the <code>show()</code> method to display the dialog to the user.<BR>
(3)Use the <code>getSelectedPrintService()</code> method to retrieve the
selected print service.<BR>
********************************************************************************/
public class SelectPrintServiceDialog extends AbstractPrintDialog {

    /*******************************************************************************
    The <code>Options</code> class specifies whether or not the select print
    service controller container panel displays icons
    (one per print service) as the print service selector
    widget, and if so, whether small icons are used.
    The no-argument defaults are taken from <code>PrintDialogPreferences</code>.
    **********************************************************************************/
    public static class Options {

        public boolean useIcons = false;
        public boolean useSmallIcons = false;

        /**
         * Both icon settings are read from PrintDialogPreferences when the object is built.
         */
        public Options() {
            this(
                    PrintDialogPreferences.isToUsePrintServiceSelectionIcons(),
                    PrintDialogPreferences.isToUseSmallPrintServiceIcons()
            );
        }

        /**
         * Only the small-icon setting comes from the preferences; useSmallIcons matters only when
         * useIcons is true.
         */
        public Options(boolean isToUseIcons) {
            this(
                    isToUseIcons,
                    PrintDialogPreferences.isToUseSmallPrintServiceIcons()
            );
        }

        /**
         * Fields stay public and mutable; buildControllerContainer reads them once, while the
         * dialog is being built.
         */
        public Options(boolean isToUseIcons, boolean isToUseSmallIcons) {
            useIcons = isToUseIcons;
            useSmallIcons = isToUseSmallIcons;
        }

    }

    /***********************************************************************************
    Creates the dialog using the default <code>Locale</code>,
    the default print attributes and the default print service from
    <code>PrintManager</code>, and the
    <code>DocFlavor.SERVICE_FORMATTED.PRINTABLE</code> doc flavor.
    The title is the localized "selectPrintService" string and the
    <code>Options</code> are taken from the preferences.

    @param theOwner The owner of this dialog.
    ***********************************************************************************/
    public SelectPrintServiceDialog(Frame theOwner) {
        // This constructor skips the title argument; the five-argument constructor supplies the
        // localized "selectPrintService" title and Options from the preferences.
        this(
                theOwner,
                Locale.getDefault(),
                PrintManager.getDefaultPrintAttributes(),
                PrintManager.getDefaultPrintService(),
                DocFlavor.SERVICE_FORMATTED.PRINTABLE
        );
    }

    /***********************************************************************************
    Creates the dialog with the given <code>Options</code>.
    <BR><BR>
    The default values for other constructor arguments are as follows:
    (1)The dialog's <code>Locale</code> is the default <code>Locale</code>,
    (2)The dialog's title is the localized "selectPrintService" string,
    (3)The <code>PrintRequestAttributeSet</code> and the
    <code>PrintService</code> are the defaults from the
    <code>PrintManager</code> class and
    (4)The <code>DocFlavor</code> is
    <code>DocFlavor.SERVICE_FORMATTED.PRINTABLE</code>.

    @param theOwner The owner of this dialog.
    @param theOptions Specifies whether icons are displayed on
    the print service selector; if so, specifies whether to display
    small ones.
    ***********************************************************************************/
    public SelectPrintServiceDialog(Frame theOwner, Options theOptions) {
        // The title is looked up through ResourceAdministrator; the Locale passed next does not
        // affect it.
        this(
                theOwner,
                ResourceAdministrator.getLocalizedString("selectPrintService"),
                Locale.getDefault(),
                PrintManager.getDefaultPrintAttributes(),
                PrintManager.getDefaultPrintService(),
                DocFlavor.SERVICE_FORMATTED.PRINTABLE,
                theOptions
        );
    }

    /***********************************************************************************
    Creates the dialog with the localized "selectPrintService" title and
    <code>Options</code> taken from the preferences.
    ***********************************************************************************/
    public SelectPrintServiceDialog(
            Frame theOwner,
            Locale theLocale,
            PrintRequestAttributeSet thePrintRequestAttributeSet,
            PrintService theSelectedPrintService,
            DocFlavor theDocFlavor) {
        // A new Options() reads both icon preferences each time a dialog is built, so a preference
        // change affects the next dialog.
        this(
                theOwner,
                ResourceAdministrator.getLocalizedString("selectPrintService"),
                theLocale,
                thePrintRequestAttributeSet,
                theSelectedPrintService,
                theDocFlavor,
                new SelectPrintServiceDialog.Options()
        );
    }

    /***********************************************************************************
    Creates the dialog with the given title and
    <code>Options</code> taken from the preferences.
    ***********************************************************************************/
    public SelectPrintServiceDialog(
            Frame theOwner,
            String theTitle,
            Locale theLocale,
            PrintRequestAttributeSet thePrintRequestAttributeSet,
            PrintService theSelectedPrintService,
            DocFlavor theDocFlavor) {
        // Same as above, but the caller's title is used as given.
        this(
                theOwner,
                theTitle,
                theLocale,
                thePrintRequestAttributeSet,
                theSelectedPrintService,
                theDocFlavor,
                new SelectPrintServiceDialog.Options());
    }

    /***********************************************************************************
    A fully-specified version of the <b>constructor for the
    <code>SelectPrintServiceDialog</code> class</b>.

    @param theOwner The owner of this dialog.
    @param theTitle The title of this dialog.
    @param theLocale The <code>Locale</code> object used for
    label selection in the <code>SelectPrintServiceDialog</code> object.
    @param thePrintRequestAttributeSet The print attributes of the print job.
    @param theSelectedPrintService The initially selected
    <code>PrintService</code>.
    @param theDocFlavor The <code>DocFlavor</code> of the document to print.
    @param theOptions The <code>SelectPrintServiceDialog.Options</code> object
    that controls whether or not to use icons
    (one per print service) in the select print service
    controller container panel.
    ***********************************************************************************/
    public SelectPrintServiceDialog(
            Frame theOwner,
            String theTitle,
            Locale theLocale,
            PrintRequestAttributeSet thePrintRequestAttributeSet,
            PrintService theSelectedPrintService,
            DocFlavor theDocFlavor,
            SelectPrintServiceDialog.Options theOptions) {
        // buildControllerContainer is static because it runs inside the super(...) argument list,
        // before this object exists; it can use only the arguments and no instance state.
        super(
                theOwner,
                theTitle,
                null,
                theLocale,
                thePrintRequestAttributeSet,
                theSelectedPrintService,
                theDocFlavor,
                buildControllerContainer(theLocale, theSelectedPrintService, theOptions),
                null);
    }

    /***********************************************************************************
    Same as the corresponding <code>Frame</code> constructor,
    with a <code>Dialog</code> owner.
    ***********************************************************************************/
    public SelectPrintServiceDialog(Dialog theOwner) {
        // A Dialog owner follows the same default chain as the Frame constructor.
        this(
                theOwner,
                Locale.getDefault(),
                PrintManager.getDefaultPrintAttributes(),
                PrintManager.getDefaultPrintService(),
                DocFlavor.SERVICE_FORMATTED.PRINTABLE
        );
    }

    /***********************************************************************************
    Same as the corresponding <code>Frame</code> constructor,
    with a <code>Dialog</code> owner.
    ***********************************************************************************/
    public SelectPrintServiceDialog(Dialog theOwner, Options theOptions) {
        // The title comes from ResourceAdministrator, whatever Locale is passed.
        this(
                theOwner,
                ResourceAdministrator.getLocalizedString("selectPrintService"),
                Locale.getDefault(),
                PrintManager.getDefaultPrintAttributes(),
                PrintManager.getDefaultPrintService(),
                DocFlavor.SERVICE_FORMATTED.PRINTABLE,
                theOptions
        );
    }

    /*******************************************************************************
     Same as the corresponding <code>Frame</code> constructor,
     with a <code>Dialog</code> owner.
     ********************************************************************************/
    public SelectPrintServiceDialog(
            Dialog theOwner,
            Locale theLocale,
            PrintRequestAttributeSet thePrintRequestAttributeSet,
            PrintService theSelectedPrintService,
            DocFlavor theDocFlavor) {
        // Options come from the preferences at construction time.
        this(
                theOwner,
                ResourceAdministrator.getLocalizedString("selectPrintService"),
                theLocale,
                thePrintRequestAttributeSet,
                theSelectedPrintService,
                theDocFlavor,
                new SelectPrintServiceDialog.Options()
        );
    }

    /***********************************************************************************
    Same as the corresponding <code>Frame</code> constructor,
    with a <code>Dialog</code> owner.
    ***********************************************************************************/
    public SelectPrintServiceDialog(
            Dialog theOwner,
            String theTitle,
            Locale theLocale,
            PrintRequestAttributeSet thePrintRequestAttributeSet,
            PrintService theSelectedPrintService,
            DocFlavor theDocFlavor) {
        // The caller's title is kept; the icon options come from the preferences.
        this(
                theOwner,
                theTitle,
                theLocale,
                thePrintRequestAttributeSet,
                theSelectedPrintService,
                theDocFlavor,
                new SelectPrintServiceDialog.Options());
    }

    /***********************************************************************************
    Same as the corresponding <code>Frame</code> constructor,
    with a <code>Dialog</code> owner.
    ***********************************************************************************/
    public SelectPrintServiceDialog(
            Dialog theOwner,
            String theTitle,
            Locale theLocale,
            PrintRequestAttributeSet thePrintRequestAttributeSet,
            PrintService theSelectedPrintService,
            DocFlavor theDocFlavor,
            SelectPrintServiceDialog.Options theOptions) {
        // Same as the Frame version: the panel is built from the arguments before the superclass
        // constructor runs, so it cannot touch instance fields.
        super(
                theOwner,
                theTitle,
                null,
                theLocale,
                thePrintRequestAttributeSet,
                theSelectedPrintService,
                theDocFlavor,
                buildControllerContainer(theLocale, theSelectedPrintService, theOptions),
                null);
    }

    /***********************************************************************************
    Creates a <b>button used to display the <code>SelectPrintServiceDialog</code> dialog</b>.
    <BR><BR>
    If the locale is <code>null</code>, the label is "Print Service...";
    otherwise it is the localized "printService" string followed by "...".

    @param theLocale The <code>Locale</code> object used for
    label selection in the <code>SelectPrintServiceDialog</code> object.
    ***********************************************************************************/
    public static JButton createDialogDisplayButton(final Locale theLocale) {
        // With a null Locale the fixed English label is used instead of a lookup.
        String theButtonLabel = null;
        if (theLocale == null) {
            theButtonLabel = "Print Service...";
        } else {
            // The localized text is found through ResourceAdministrator; theLocale is only tested
            // for null here.
            theButtonLabel = ResourceAdministrator.getLocalizedString("printService") + "...";
        }
        return createDialogDisplayButton(theLocale, theButtonLabel);
    }

    /***********************************************************************************
    Creates a <b>button used to display the <code>SelectPrintServiceDialog</code> dialog</b>
    with the given label.
    <BR><BR>
    The button must be displayed within an <code>AbstractPrintDialog</code>.
    When pressed, it shows a <code>SelectPrintServiceDialog</code> initialized
    from that dialog's <code>PrintInfoHolder</code> and stores the
    selected print service back into the <code>PrintInfoHolder</code>.
    ***********************************************************************************/
    public static JButton createDialogDisplayButton(final Locale theLocale, String theButtonLabel) {
        // This final copy is what the anonymous listener captures. theLocale is already final, so
        // either name works.
        final Locale LOCALE = theLocale;
        //Build the JButton that will display the Print Service Dialog.
        JButton theButton = new JButton(theButtonLabel);

        //Attach the listener that displays the dialog when the button is pressed.
        theButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent theEvent) {
                //Set local variables.
                SelectPrintServiceDialog theDialog = null;
                // These holders stay null unless the containing window is an AbstractPrintDialog.
                PrintInfoHolder theInfoHolder = null;
                AbstractPrintDialog theContainingPrintDialog = null;
                PrintService theSelectedPrintService = null;

                //Get the JButton that triggered the ActionEvent
                //as well as the parent window (dialog).
                JButton theButton = (JButton) theEvent.getSource();
                // The window is looked up at click time, so the same button works in whichever
                // dialog holds it.
                Window theContainingWindow
                        = SwingUtilities.windowForComponent(theButton);

                //Is this button displayed within an
                //AbstractPrintDialog?
                String theMsg = null;
                // instanceof is false for a null window, so a button with no window also takes the
                // else branch.
                if (theContainingWindow instanceof AbstractPrintDialog) {
                    //Convert the containing window to an AbstractPrintDialog
                    theContainingPrintDialog = (AbstractPrintDialog) theContainingWindow;
                    //Get the PrintInfoHolder of the containing dialog.
                    theInfoHolder = theContainingPrintDialog.getPrintInfoHolder();
                    //The currently selected print service is preselected
                    //in the new dialog.
                    theSelectedPrintService = theInfoHolder.getSelectedPrintService();
                    //Now create and display the SelectPrintServiceDialog.
                    //It must not update the default print service;
                    //the selection is stored in the parent dialog instead.
                    theDialog
                            = new SelectPrintServiceDialog(
                            theContainingPrintDialog,
                            LOCALE,
                            theInfoHolder.getAttributeSet(),
                            theSelectedPrintService,
                            theInfoHolder.getDocFlavor()
                    );
                    // This dialog's choice goes only into the parent's PrintInfoHolder;
                    // PrintManager's default print service stays as it was.
                    theDialog.setToUpdateDefaultPrintService(false);
                    //Display the dialog.
                    theDialog.show();
                    //Save the new print service in the parent dialog.
                    theSelectedPrintService = theDialog.getSelectedPrintService();
                    // A null selection leaves the parent's PrintInfoHolder unchanged, so the
                    // service chosen earlier stays selected.
                    if (theSelectedPrintService != null) {
                        theInfoHolder.setSelectedPrintService(theSelectedPrintService);
                    }
                } //Oops -- the caller is not contained within an AbstractPrintDialog
                else {
                    //Report the problem to the user.
                    theMsg = "This button must be displayed within an Abstract Print Service Dialog.\n"
                            + "The containing window is not an Abstract Print Service Dialog: \n     "
                            + theContainingWindow.getClass().getName();
                    // Reached only when the window is not an AbstractPrintDialog; if the button
                    // has no window yet, theContainingWindow is null and the getClass() call in
                    // the message throws before this line.
                    BasicUserNotificationManager.displayException_System(new Exception(theMsg));
                }
            }
        });
        return theButton;
    }

    // === Methods From AbstractPrintDialog =========================================

    @Override
    public void show() {
        int theWidth = 0;
        // Mnemonics are set before pack() so the packed size fits the final labels.
        setUniqueMnemonics(20);
        //Pack the dialog, then widen it slightly.
        pack();
        // pack() gives the smallest width that fits; 30 extra pixels are added. For example, a
        // packed width of 400 becomes 430, and the packed height is kept.
        theWidth = getWidth() + 30;
        setSize(theWidth, getHeight());
        
        // The extra width must be set before super.show(), because a modal dialog blocks in show()
        // until it closes.
        super.show();
    }


    /**
     * Initializes the dialog with the content panel and an OK/Cancel button panel.
     * The dialog is made resizable when print service selection icons
     * are enabled in the preferences.
     * @param theLocale determines the labels of the button panel.
     * @param theContentPanel the controller container panel of the dialog.
     */
    @Override
    protected void initializeDialogContents(Locale theLocale, AbstractPrintOptionsContainerPanel theContentPanel) {
        
        //Allow resizing when print service icons are used.
        if(PrintDialogPreferences.isToUsePrintServiceSelectionIcons())
        {
        	// This reads the preference, not theOptions.useIcons. A dialog built with Options that
        	// differ from the preferences can get icons without resizing, or resizing without
        	// icons.
        	setResizable(true);
        }
        
        // The content panel here is the one made by buildControllerContainer and passed to the
        // superclass constructor.
        addDialogContents(theContentPanel, createButtonPanelOkCancel(theLocale));
    }


    // === Helper Method ============================================================

    /***********************************************************************************
    Private method called by the fully-specified constructors which provides
    the controller panel for this dialog.
    <BR><BR>
    An icon-based panel is built if <code>theOptions.useIcons</code> is set;
    the <code>Locale</code> is passed to the panel only if it is not
    <code>null</code>.
    ***********************************************************************************/
    private static AbstractPrintOptionsContainerPanel buildControllerContainer(
            Locale theLocale,
            PrintService thePrintService,
            SelectPrintServiceDialog.Options theOptions) {

        AbstractPrintOptionsContainerPanel theContainerPanel = null;

        //Build the container panel using the proper constructor.
        if (theLocale == null) {
            // theOptions is dereferenced without a check, so every constructor chain must pass a
            // non-null Options.
            if (theOptions.useIcons) {
                // With no Locale the icon panel is built without one, so it picks its own labels.
                theContainerPanel
                        = new PrintService_1i_ContainerPanel(
                        thePrintService,
                        theOptions.useSmallIcons
                );
            } else {
                // With no Locale the plain panel uses its no-argument constructor.
                theContainerPanel = new PrintService_1_ContainerPanel();
            }
        } else if (theOptions.useIcons) {
            // The Locale goes to the icon panel only when it is not null, matching the null test
            // above.
            theContainerPanel
                    = new PrintService_1i_ContainerPanel(
                    theLocale,
                    thePrintService,
                    theOptions.useSmallIcons
            );
        } else {
            // Same rule for the plain panel: it gets the Locale only when one was given.
            theContainerPanel = new PrintService_1_ContainerPanel(theLocale);
        }

        return theContainerPanel;
    }

}
