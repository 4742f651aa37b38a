/*
 * Shows a combo box for choosing the output file type (printer file, PDF, JPEG or PNG) and keeps
 * it in step with the FileDestinationType attribute of a print request attribute set.
 * initializePrintOptions selects the item that matches an attribute already in the set, and
 * updatePrintOptions writes the current choice back. Each selection change fires the combo box's
 * own action listener, which passes the chosen extension to the observer set through
 * setSelectionObserver. The PDF entry is offered only when
 * PrintCustomizationFacade.isPdfPrintingAllowed() returns true.
 */
package jpdf.gui.controller;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JComboBox;

import jpdf.attribute.FileDestinationType;
import jpdf.gui.PrintInfoHolder;
import jpdf.manage.PrintCustomizationFacade;
import jpdf.manage.ResourceAdministrator;

public class FileDestinationTypePanel extends AbstractPrintOptionsControllerPanel {

    //Inner Classes

    private static class FileTypeItem {
        /**
         * The combo box shows DISPLAY_STRING through toString, while FILE_EXTENSION is what the
         * observer receives.
         */
        protected final String DISPLAY_STRING;
        protected final String FILE_EXTENSION;
         protected FileTypeItem(final String theDisplayString, final String theFileExtension) {
            DISPLAY_STRING = theDisplayString;
            FILE_EXTENSION = theFileExtension;
        }
        @Override
        public String toString() {
            return DISPLAY_STRING;
        }
     }

    /**
     * The combo box listens to itself, so every selection change notifies the observer, including
     * programmatic setSelectedItem calls from initializePrintOptions.
     */
    private class FileTypeSelectionComboBox extends JComboBox implements ActionListener {
        private FileTypeSelectionComboBox(final FileTypeItem[] theItemList) {
            super(theItemList);
            addActionListener(this);
        }

        @Override
        public void actionPerformed(final ActionEvent theEvent) {
            final FileTypeSelectionObserver theObserver = getSelectionObserver();
            FileTypeItem theSelectedItem = (FileTypeItem)getFileTypeComboBox().
                getSelectedItem();
            // With no observer registered, the change goes nowhere, but updatePrintOptions still
            // reads the selection directly.
            if (theObserver != null) {
                theSelectedItem = (FileTypeItem)getFileTypeComboBox().
                    getSelectedItem();
                theObserver.selectedFileType(theSelectedItem.FILE_EXTENSION);
            }
        }

    }

    public interface FileTypeSelectionObserver {
        public void selectedFileType(final String theFileExtension);
    }

    //Instance Variables

    /** Combo Box */
    private FileTypeSelectionComboBox fileTypeComboBox = null; 

    /** Selection Observer */
    private FileTypeSelectionObserver selectionObserver = null;

    /** Printer File */
    private final FileTypeItem PRINTER_FILE;

    /** JPEG File */
    private final FileTypeItem JPEG_FILE;

    /** PNG File */
    private final FileTypeItem PNG_FILE;

    /** PDF File */
    private final FileTypeItem PDF_FILE;
    
    //Constructors

    public FileDestinationTypePanel() {
        // A null locale makes the main constructor use its built-in English item labels.
        this (null, "Destination File Type");
    }

    public FileDestinationTypePanel(final Locale theLocale) {
        this (theLocale, ResourceAdministrator.getLocalizedString("fileType"));
    }


    public FileDestinationTypePanel(final Locale theLocale, final String theName) {
        super (theName);
        // The locale only chooses between fixed English labels and labels looked up through
        // ResourceAdministrator; its value is not used otherwise.
        if (theLocale == null) {
            PRINTER_FILE = new FileTypeItem("Printer File", "prn");
            JPEG_FILE = new FileTypeItem("JPEG Image File", "jpg");
            PNG_FILE = new FileTypeItem("PNG Image File", "png");
            PDF_FILE = new FileTypeItem("PDF File", "pdf");
        } else {
            PRINTER_FILE =
                new FileTypeItem(ResourceAdministrator.getLocalizedString("fileTypePrinter"), "prn");
            JPEG_FILE =
                new FileTypeItem(ResourceAdministrator.getLocalizedString("fileTypeJpeg"), "jpg");
            PNG_FILE =
                new FileTypeItem(ResourceAdministrator.getLocalizedString("fileTypePng"), "png");
            PDF_FILE =
                new FileTypeItem(ResourceAdministrator.getLocalizedString("fileTypePdf"), "pdf");
        }
        // The four items must exist before this call, because createFileTypeComboBox builds its
        // item array from these fields.
        add(createFileTypeComboBox());
        setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
    }


    // Print Options Controller Methods

    public void initializePrintOptions(final PrintInfoHolder theInfoHolder) {
        final PrintRequestAttributeSet theAttributeSet = theInfoHolder.getAttributeSet();
        FileDestinationType theFileTypeAttribute = null;
        theFileTypeAttribute = (FileDestinationType)theAttributeSet.get(FileDestinationType.class);
        // If the attribute is absent or is the printer type, the selection stays as it was,
        // initially the first item, the printer file.
        if (theFileTypeAttribute != null) {
            if (theFileTypeAttribute == FileDestinationType.JPEG_IMAGE_FILE) {
                getFileTypeComboBox().setSelectedItem(JPEG_FILE);
            } else if (theFileTypeAttribute == FileDestinationType.PNG_IMAGE_FILE){
                getFileTypeComboBox().setSelectedItem(PNG_FILE);
            } else if (theFileTypeAttribute == FileDestinationType.PDF_FILE){
                getFileTypeComboBox().setSelectedItem(PDF_FILE);
            }
        }
    }

    public void setSelectionObserver(final FileTypeSelectionObserver theObserver) {
        selectionObserver = theObserver;
    }

    public boolean updatePrintOptions(final PrintInfoHolder theInfoHolder) {
        final PrintRequestAttributeSet theAttributeSet = theInfoHolder.getAttributeSet();
        FileTypeItem theSelectedItem = null;
        theSelectedItem = (FileTypeItem)getFileTypeComboBox().
            getSelectedItem();
        // Items are compared by reference against the fields; the printer file falls to the else
        // branch, so a set with no FileDestinationType stands for printer output.
        if (theSelectedItem == JPEG_FILE) {
            theAttributeSet.add(FileDestinationType.JPEG_IMAGE_FILE);
        } else if (theSelectedItem == PNG_FILE) {
            theAttributeSet.add(FileDestinationType.PNG_IMAGE_FILE);
        } else if (theSelectedItem == PDF_FILE) {
            theAttributeSet.add(FileDestinationType.PDF_FILE);
        } else {
            theAttributeSet.remove(FileDestinationType.class);
        }
        // Always true, so this panel never stops the print request from proceeding.
        return true;
    }


    //Instance Methods

    private FileTypeSelectionComboBox createFileTypeComboBox() {
        FileTypeItem[] theItemList = null;
        // When PDF is not allowed, the list holds three items, and a later
        // setSelectedItem(PDF_FILE) leaves the selection unchanged because a non-editable
        // JComboBox ignores items it does not contain.
        if(PrintCustomizationFacade.isPdfPrintingAllowed()) {
            theItemList = new FileTypeItem[] {
                PRINTER_FILE, PDF_FILE, JPEG_FILE, PNG_FILE
            };
       
        } else {
            theItemList = new FileTypeItem[] {
                PRINTER_FILE, JPEG_FILE, PNG_FILE
            };
       
        }
        
        // This field is what getFileTypeComboBox returns, so the read and write paths depend on it
        // being set here.
        fileTypeComboBox = new FileTypeSelectionComboBox(theItemList);
        return fileTypeComboBox;
    }

    private FileTypeSelectionComboBox getFileTypeComboBox() {
        return fileTypeComboBox;
    }

    private FileTypeSelectionObserver getSelectionObserver() {
        return selectionObserver;
    }


}
