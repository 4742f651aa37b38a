package jpdf.gui.controller;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FilePermission;
import java.io.IOException;
import java.net.URI;
import java.util.Locale;

import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Destination;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import jpdf.attribute.RequestDestinationFile;
import jpdf.attribute.RequestFileDestination;
import jpdf.gui.InputDataException;
import jpdf.gui.PrintInfoHolder;
import jpdf.gui.PrintServiceSelectionObserver;
import jpdf.manage.ResourceAdministrator;

import priritec.gui.manage.BasicOptionPaneManager;

/**
 * Panel with a print-to-file check box; when checked, asks for a destination file and writes the
 * Destination and related request attributes.
 */
public class FileOutputPanel extends AbstractPrintOptionsControllerPanel
    implements PrintServiceSelectionObserver,
               FileDestinationTypePanel.FileTypeSelectionObserver {

    // Nested Classes
    private static class DestinationFileChooser extends JFileChooser {

        //Instance Variables
        /** 
         * Flag indicating whether or not file selections should be 
         * confirmed.
         */
        private boolean OVERWRITE_CONFIRMED;

        //Constructors
        private DestinationFileChooser(final String theTitle,
                                       final String theButtonText,
                                       final String theButtonToolTip,
                                       final File theStartingFile,
                                       final boolean isOverwriteConfirmed) {
            if (theButtonText != null) {
                setApproveButtonText(theButtonText);
                // The mnemonic is the first character of the button text, so an empty text would
                // throw here.
                setApproveButtonMnemonic(theButtonText.charAt(0));
            }
            if (theButtonToolTip != null) {
                setApproveButtonToolTipText(theButtonToolTip);
            }
            if (theStartingFile != null) {
                // Scrolling to the file is attempted only when it exists; a new name is still
                // preselected below.
                if (theStartingFile.exists()) {
                    ensureFileIsVisible(theStartingFile);
                }
                setSelectedFile(theStartingFile);
            }
            OVERWRITE_CONFIRMED = isOverwriteConfirmed;
            configure(true, FILES_ONLY);
            setDialogTitle(theTitle);
        }


        //JFileChooser Interface
        /**
         * If overwrites should be confirmed and the selected file
         * already exists, the user is asked via a yes/no dialog.  If
         * no confirmation is required, or if the selected file does
         * not exist, or if the user confirms the choice, then 
         * super.approveSelection() is called.
         */
        public void approveSelection () {
            File theSelectedFile = null;
            String theTitle = null;
            String theMsg = null;
            boolean isToApprove = true;
            int theSelection = JOptionPane.OK_OPTION;
            if (OVERWRITE_CONFIRMED) {
                theSelectedFile = getSelectedFile();
                if (theSelectedFile != null) {
                    if (theSelectedFile.exists()) {
                        theTitle =
                            ResourceAdministrator.getLocalizedString(
                                                       "printToFile.title");
                        theMsg =
                            ResourceAdministrator.getLocalizedString(
                                                       "printToFile.overwrite");
                        // A "no" answer leaves the dialog open, because super.approveSelection()
                        // is then skipped.
                        isToApprove =
                            BasicOptionPaneManager.displayYesNoDialog(
                                                       null,
                                                       theTitle,
                                                       theMsg,
                                                       true);
                    }
                }
            } 
            if (isToApprove) {
                super.approveSelection();
            }
        }


        // Private Methods
        protected void configure(final boolean isWithAcceptAllFilter,
                                    final int theFileSelectionMode) {
            setAcceptAllFileFilterUsed(isWithAcceptAllFilter);
            setFileSelectionMode(theFileSelectionMode);
        }

    }



    //Instance Constants

    /** The default destination file */
    protected static final String DEFAULT_DESTINATION_FILE = "out.prn";

    /** Flag indicating whether or not file system access is allowed */
    protected final boolean FILE_ACCESS_ALLOWED;

    // Instance Variables

    /** Flag indicating if output is generated to a File */
    private JCheckBox printToFileCheckBox = null;

    /** Selected File Extension */
    private String selectedFileExtension = null;

    //Constructors

    /**
     * Constructor method
     *
     * @pre none
     * @param theBorderLayoutConstraint layout constraint
     */
    public FileOutputPanel(final String theBorderLayoutConstraint) {
        this (null, "Print To File", true, theBorderLayoutConstraint);
    }

    /**
     * Constructor method
     *
     * @pre none
     * @param theLocale locale
     * @param theBorderLayoutConstraint layout constraint
     */
    public FileOutputPanel(final Locale theLocale,
                           final String theBorderLayoutConstraint) {
        this ( theLocale,
               ResourceAdministrator.getLocalizedString("printToFile.title"),
               true, theBorderLayoutConstraint);
    }


    /**
     * Constructor method
     *
     * @pre none
     * @param theName name for panel
     * @param theBorderLayoutConstraint layout constraint
     */
    public FileOutputPanel(final String theName,
                           final String theBorderLayoutConstraint) {
        this (null, theName, true, theBorderLayoutConstraint);
    }

    /**
     * Constructor method
     *
     * @pre none
     * @param theLocale locale
     * @param theName name for panel
     * @param theBorderLayoutConstraint layout constraint
     */
    public FileOutputPanel(final Locale theLocale,
                           final String theName,
                           final String theBorderLayoutConstraint) {
        this ( theLocale, theName, true, theBorderLayoutConstraint);
    }

    /**
     * Constructor method
     *
     * @pre none
     * @param theLocale locale
     * @param theName name for panel
     * @param isToInitializeContents 
     *     flag indicating whether or not the panel contents should
     *     be initialized.
     * @param theBorderLayoutConstraint layout constraint
     */
    FileOutputPanel(final Locale theLocale, 
                              final String theName, 
                              final boolean isToInitializeContents, 
                              final String theBorderLayoutConstraint) {
        super (theName);
        // Computed once per panel; a later change in the security manager is not seen.
        FILE_ACCESS_ALLOWED = isFileSystemAccessAllowed();
        if (isToInitializeContents) {
            initializeContents(theName, theBorderLayoutConstraint);
        }
    }

    // Print Options Controller Methods

    public void initializePrintOptions(final PrintInfoHolder theInfoHolder) {
        final PrintRequestAttributeSet thePrintRequestAttributeSet =
            theInfoHolder.getAttributeSet();
        Destination theDestinationAttribute = null;
        // Without file access the check box stays unchanged and any Destination is dropped, so
        // output cannot be sent to a file.
        if (FILE_ACCESS_ALLOWED) {
        theDestinationAttribute = (Destination)thePrintRequestAttributeSet
            .get(Destination.class);
            // The check box starts checked exactly when the request already carries a Destination.
            getPrintToFileCheckBox().setSelected(theDestinationAttribute != null);
        } else {
            thePrintRequestAttributeSet.remove(Destination.class);
        }
        // Registering here means selectedPrintService is called for later service changes.
        theInfoHolder.getPrintServiceSetter().addSelectionObserver(this);
    }

    // FileDestinationTypePanel.FileTypeSelectionObserver Interface

    public void selectedFileType(final String theFileTypeExtension) {
        selectedFileExtension = theFileTypeExtension;
    }

    // PrintServiceSelectionObserver Interface
    public void selectedPrintService(final PrintInfoHolder theInfoHolder) {
        final PrintService thePrintService =
            theInfoHolder.getSelectedPrintService();
        final PrintRequestAttributeSet thePrintRequestAttributeSet = 
            theInfoHolder.getAttributeSet();
        JCheckBox thePrintToFileCheckBox = null; 
        Destination theDestination = null;
        boolean isFileOutputSupported = false;
        if (FILE_ACCESS_ALLOWED) {
            // The check box is enabled only for services that support the Destination category.
            isFileOutputSupported =
                thePrintService.isAttributeCategorySupported(Destination.class);
            thePrintToFileCheckBox = getPrintToFileCheckBox();
            thePrintToFileCheckBox.setEnabled(isFileOutputSupported);
            // Passing false skips the file chooser, so a non-null Destination is always returned
            // and the tool tip can show the current target path.
            theDestination =
                getFileDestination(thePrintService, 
                                   thePrintRequestAttributeSet,
                                   false);
            thePrintToFileCheckBox.setToolTipText(
                new File(theDestination.getURI()).toString());
        }
    }

    public boolean updatePrintOptions(final PrintInfoHolder theInfoHolder) 
        throws InputDataException {
        final PrintService thePrintService =
            theInfoHolder.getSelectedPrintService();
        final PrintRequestAttributeSet thePrintRequestAttributeSet = 
            theInfoHolder.getAttributeSet();
        Destination theDestination = null;
        boolean isToProceed = true;
        if (FILE_ACCESS_ALLOWED) {
            // This runs the file chooser when the options are applied, so the user picks the file
            // at that point.
            if (getPrintToFileCheckBox().isSelected()) {
                theDestination = 
                    getFileDestination(thePrintService, 
                                       thePrintRequestAttributeSet, 
                                       true);
                if (theDestination != null) {
                    updateAttributeSet(thePrintRequestAttributeSet,
                                       true, 
                                       new File(theDestination.getURI()), 
                                       false);
                } else {
                    // A cancelled chooser returns null, and false stops the caller from
                    // proceeding.
                    isToProceed = false;
                }
            } else { //Not printing to a file.
                updateAttributeSet(thePrintRequestAttributeSet, 
                                   false, 
                                   null, 
                                   false);
                // updateAttributeSet already removes Destination when isToFile is false, so this
                // second removal has no further effect.
                thePrintRequestAttributeSet.remove(Destination.class);
            }
        }
        return isToProceed;
    }

    //Instance Methods

    /**
     * Returns a file chosen from the JFileChooser used in this class.
     *
     * @pre none
     * @param theStartFile the starting file selection
     * @return the file chosen from the JFileChooser
     */
    protected File chooseDestinationFile(final File theStartFile,
                                         final boolean isOverwriteConfirmed) {
        DestinationFileChooser theChooser = null;
        String theChooserTitle =
            getPrintToFileCheckBox().getText();
        String theButtonText =
            ResourceAdministrator.getLocalizedString("button.ok");
        File theSelectedFile = null;
        theChooser = 
            new DestinationFileChooser(theChooserTitle, 
                                       theButtonText, 
                                       null, 
                                       theStartFile, 
                                       isOverwriteConfirmed);
        if (theChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            theSelectedFile = theChooser.getSelectedFile();
        }
        return theSelectedFile;
    }

    /**
     * Creates and returns a check box used for print-to-file capabilities.
     *
     * @pre none
     * @param theLocale locale
     * @return a check box used for print-to-file capabilities.
     */
    protected JCheckBox createPrintToFileCheckBox(final Locale theLocale) {
        String theText = null;
        if (theLocale == null) {
            theText = "Output to File";
        } else {
            theText = ResourceAdministrator.getLocalizedString("printToFile.title");
        }
        return createPrintToFileCheckBox(theText);
    }

    /**
     * Creates and returns a check box used for print-to-file capabilities.
     *
     * @pre none
     * @param theCheckBoxText check box text
     * @return a check box used for print-to-file capabilities.
     */
    protected JCheckBox createPrintToFileCheckBox(final String theCheckBoxText) {
        printToFileCheckBox = new JCheckBox(theCheckBoxText);
        // The starting enabled state comes from RequestFileDestination's default;
        // selectedPrintService later enables or disables it per service.
        printToFileCheckBox.setEnabled(RequestFileDestination.getDefaultValue());
        return printToFileCheckBox;
    }

    /**
     * Returns the Destination location of the file to which output is 
     * redirected.  The destination is taken from the attribute set, else
     * from the print service default, else DEFAULT_DESTINATION_FILE is
     * used.  If isToShowFileChooser is true, the file chooser is displayed
     * starting from that file, and null is returned if no file is chosen.
     *
     * @pre none
     * @return the destination used for file output
     */
    protected Destination getFileDestination(
                 final PrintService thePrintService,
                 final PrintRequestAttributeSet thePrintRequestAttributeSet,
                 final boolean isToShowFileChooser) {
        Destination theDestination = null;
        File theStartFile = null;
        File theSelectedFile = null;
        String theStartFilePath = null;
        String theSelectedFileExtension = null;
        boolean isKnownFileDestination = false;
        // Lookup order: request attribute, then the service default, then DEFAULT_DESTINATION_FILE
        // relative to the working directory.
        theDestination = 
            (Destination)thePrintRequestAttributeSet.get(Destination.class);
        if (theDestination == null) {
            theDestination =
                (Destination)thePrintService.getDefaultAttributeValue(
                                                      Destination.class);
            if (theDestination == null) {
                theStartFile = new File(DEFAULT_DESTINATION_FILE);
                theDestination = new Destination(theStartFile.toURI());
                isKnownFileDestination = true;
            }
        }
        if (!isKnownFileDestination) {
            // A Destination URI that is not a file URI makes the File constructor throw; the
            // default file is then used as the starting point.
            try {
                theStartFile = new File(theDestination.getURI());
            } catch (Exception theEx) {
                theStartFile = new File(DEFAULT_DESTINATION_FILE);
                theDestination = new Destination(theStartFile.toURI());
            }
            isKnownFileDestination = true;
        }
        if (isToShowFileChooser) {
            theSelectedFileExtension = getSelectedFileExtension();
            if (theSelectedFileExtension != null) {
                // The starting file gets the extension chosen in the file-type panel, e.g.
                // "/tmp/out.prn" with "pdf" becomes "/tmp/out.pdf".
                try {
                    theStartFile = 
                        new File(buildNewFileName(theStartFile.getCanonicalPath(), 
                                                  theSelectedFileExtension));
                } catch (IOException theEx) {
                }
            }
            // Overwrite confirmation is always requested when the chooser is shown from here.
            theSelectedFile = chooseDestinationFile(theStartFile, true);
            if (theSelectedFile != null) {
                theDestination = new Destination(theSelectedFile.toURI());
            } else {
                // Null tells the caller that no file was chosen.
                theDestination = null;
            }
        }
        return theDestination;
    }

    /**
     * Returns the check box used for print-to-file capabilities.
     *
     * @pre none
     * @return the check box
     */
    protected JCheckBox getPrintToFileCheckBox() {
        return printToFileCheckBox;
    }

    /**
     * Checks whether or not reading and writing permissions for 
     * files are allowed.
     */
    protected static boolean isFileSystemAccessAllowed() {
        // With no security manager installed, file access is always treated as allowed.
        SecurityManager theSecurityManager = System.getSecurityManager();
        FilePermission theFilePermission = null;
        boolean isFileAccessAllowed = true;
        if (theSecurityManager != null) {
            try {
                theFilePermission = 
                    new FilePermission("<<ALL FILES>>", 
                                       "read,write");
                theSecurityManager.checkPermission(theFilePermission);
            } catch (SecurityException theEx) {
                isFileAccessAllowed = false;
            }
        } 
        return isFileAccessAllowed;
    }

    /**
     * Updates the RequestFileDestination, RequestDestinationFile and
     * Destination attributes in the given PrintRequestAttributeSet.
     * If isToFile is true, Destination and RequestDestinationFile
     * attributes for the given file are set where they differ.  If
     * isToFile is false, RequestFileDestination.FALSE is set and the
     * Destination is removed.
     */
    protected void updateAttributeSet(
                       final PrintRequestAttributeSet thePrintRequestAttributeSet,
                       final boolean isToFile,
                       final File theDestinationFile,
                       final boolean isToRemoveRequestDestinationFile) {
        RequestFileDestination theFileDestinationAttribute = null;
        RequestDestinationFile theDestinationFileAttribute = null;
        Destination theDestinationAttribute = null;
        URI theDestinationUri = null;
        theFileDestinationAttribute = 
            (RequestFileDestination)thePrintRequestAttributeSet
            .get(RequestFileDestination.class);
        theDestinationFileAttribute =
            (RequestDestinationFile)thePrintRequestAttributeSet
            .get(RequestDestinationFile.class);
        theDestinationAttribute = (Destination)thePrintRequestAttributeSet
            .get(Destination.class);
        // Attributes are added only when they differ from the current values, so unchanged values
        // are not replaced.
        if (theFileDestinationAttribute == null ||
            theFileDestinationAttribute.getValue() != isToFile) {
            thePrintRequestAttributeSet.add(
                                        isToFile ? 
                                         RequestFileDestination.TRUE :
                                         RequestFileDestination.FALSE);
        }

        // With a null file, theDestinationUri stays null, so the isToFile branch below must only
        // run with a file.
        if (theDestinationFile != null) {
            theDestinationUri = theDestinationFile.toURI();
            if (theDestinationFileAttribute == null ||
                !theDestinationFileAttribute.getURI().equals(theDestinationUri)) {
                thePrintRequestAttributeSet.add(
                                         new RequestDestinationFile(theDestinationUri));
            }
        } else if (isToRemoveRequestDestinationFile &&
                   theDestinationFileAttribute != null) {
            thePrintRequestAttributeSet.remove(RequestDestinationFile.class);
        }
        if (isToFile) {
            if (theDestinationAttribute == null ||
                !theDestinationAttribute.getURI().equals(theDestinationUri)) {
                thePrintRequestAttributeSet.add(new Destination(theDestinationUri));
            }
        } else {
            thePrintRequestAttributeSet.remove(Destination.class);
        }
    }

    /**
     * Replaces the text after the last period, or appends one: "a.prn"+"pdf" gives "a.pdf",
     * "a"+"pdf" gives "a.pdf". A name starting with its only period, such as ".prn", is returned
     * unchanged. A period in a directory name also counts, so "/x.d/out" becomes "/x.pdf".
     */
    String buildNewFileName(final String theOldFileName,
                            final String theNewExtension) {
        String theNewFileName = theOldFileName;
        final int theLastPeriodOndex = theOldFileName.lastIndexOf('.');
        if (theLastPeriodOndex > 0) {
           theNewFileName =
              new StringBuilder (theOldFileName.substring(0, theLastPeriodOndex)).append('.').
                 append (theNewExtension).toString();
        } else if (theLastPeriodOndex < 0) {
              theNewFileName =
                 new StringBuilder (theOldFileName).append('.').
                    append(theNewExtension).toString();
        }
        return theNewFileName;
    }

    /** Selected File Extension */
    private String getSelectedFileExtension() {
        return selectedFileExtension;
    }

    /** 
     * Creates and adds the panel's contents.  A <code>
     * BorderLayout</code> is used for this instance.
     */
    private void initializeContents(final String theCheckBoxText, 
                                    final String theBorderLayoutConstraint) {
        // The border constraint given to the constructor places the check box within this
        // BorderLayout.
        setLayout(new BorderLayout());
        add(createPrintToFileCheckBox(theCheckBoxText), theBorderLayoutConstraint);
    }



}
