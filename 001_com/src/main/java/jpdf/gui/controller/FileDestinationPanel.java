/*
 * Lets the user send print output to a file: a print-to-file checkbox, a file-name text field and
 * a Browse button that opens a file chooser. When file access is allowed, initializePrintOptions
 * brings the Destination, RequestDestinationFile and RequestFileDestination attributes into
 * agreement and fills the widgets from them. It then registers the panel as a selection observer.
 * Later, selectedPrintService enables print-to-file only for services that support Destination,
 * and selectedFileType changes the extension of the typed name. updatePrintOptions checks the
 * entered path and passes it to the inherited updateAttributeSet.
 */
package jpdf.gui.controller;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URI;
import java.util.Locale;

import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Destination;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jpdf.attribute.RequestDestinationFile;
import jpdf.attribute.RequestFileDestination;
import jpdf.gui.InputDataException;
import jpdf.gui.PrintInfoHolder;
import jpdf.manage.ResourceAdministrator;

import priritec.gui.layout.ColLayout;
import priritec.gui.layout.QuadrantLayout;
import priritec.gui.layout.RowLayout;
import priritec.gui.layout.TripletLayout;

public class FileDestinationPanel extends FileOutputPanel {
   
   /**
      * Listens for action-events.  These events occur when the user selects
      * the "Browse" button.  The file-chooser starts at the file currently
      * entered in the destination (print-to-file) text field.
      *
      * @see java.awt.event.ActionListener
      * @see java.io.File
      */
     private class BrowseButtonEventListener implements ActionListener {


         /**
          * Opens up the file-chooser.  Upon approval, the file selected is
          * set to the destination-file text field.  If the browse is
          * canceled, then the current field contents remain in their
          * present state.
          *
          * @param theEvent object of the event.
          */
         @Override
         public void actionPerformed(ActionEvent theEvent) {
             JTextField theDestinationFileField = getDestinationFileTextField();
             // An empty field gives a File with an empty path as the chooser's starting point.
             File theStartFile = new File(theDestinationFileField.getText());
             File theSelectedFile = null;

             theSelectedFile = chooseDestinationFile(theStartFile, false);
             if (theSelectedFile != null) {
                 theDestinationFileField.setText(theSelectedFile.toString());
             }
         }

     }
   
   
   /**
    * Created on first use and shared by both file-name layouts and the Browse listener.
    */
   private JTextField destinationFileTextField = null;
   private JPanel optionsPanel = null;
   
  
   public FileDestinationPanel(boolean isBrowseButtonBelow) {
      this((Locale)null, "Destination", isBrowseButtonBelow);
   }
   
   
   public FileDestinationPanel(Locale theLocale, boolean isBrowseButtonBelow) {
      this(theLocale, ResourceAdministrator.getLocalizedString("destination"), isBrowseButtonBelow);
   }

   
   public FileDestinationPanel(String theName, boolean isBrowseButtonBelow) {
      this((Locale)null, theName, isBrowseButtonBelow);
   }
   
   
   public FileDestinationPanel(Locale theLocale, String theName, boolean isBrowseButtonBelow) {
      super(theLocale, theName, false, null);
      // The content panel is built first and then handed to the inherited border-layout setup
      // under the panel name.
      initializeBorderLayoutContents(createContentPanel(theLocale, isBrowseButtonBelow), theName);
   }
   

   
   /**
    * Adds the control to the options row after the print-to-file checkbox. That row exists once
    * the constructor has finished.
    */
   public void addOptionalControl(JComponent theControl) {
      getOptionsPanel().add(theControl);
   }
   
   
   
   /**
    * When a Destination exists but no RequestDestinationFile does, its URI is copied into a new
    * RequestDestinationFile. A missing RequestFileDestination is added as TRUE if a Destination
    * exists and FALSE otherwise. When file access is not allowed, any Destination is removed
    * instead. In every case the panel registers for print-service changes.
    */
   @Override
   public void initializePrintOptions(PrintInfoHolder theInfoHolder) {
      PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
      RequestDestinationFile theDestinationFileAttribute = null;
      RequestFileDestination theFileDestinationAttribute = null;
      Destination theDestinationAttribute = null;
      URI theDestinationUri = null;
      
      if (FILE_ACCESS_ALLOWED) {
         theDestinationAttribute = (Destination)thePrintRequestAttributeSet.get(Destination.class);
         theDestinationFileAttribute = (RequestDestinationFile)thePrintRequestAttributeSet.get(RequestDestinationFile.class);
         if (theDestinationFileAttribute == null) {
            if (theDestinationAttribute != null) {
               theDestinationUri = theDestinationAttribute.getURI();
               thePrintRequestAttributeSet.add(new RequestDestinationFile(theDestinationUri));
            }
         }
         else {
            // A RequestDestinationFile that is already present wins over the Destination URI.
            theDestinationUri = theDestinationFileAttribute.getURI();
         }
         theFileDestinationAttribute = (RequestFileDestination)thePrintRequestAttributeSet.get(RequestFileDestination.class);
         if (theFileDestinationAttribute == null) {
            theFileDestinationAttribute = theDestinationAttribute == null ? RequestFileDestination.FALSE : RequestFileDestination.TRUE;
            thePrintRequestAttributeSet.add(theFileDestinationAttribute);
         }
         getPrintToFileCheckBox().setSelected(theFileDestinationAttribute.equals(RequestFileDestination.TRUE));
         // The URI stays null when neither attribute is present, and the field then keeps its
         // text.
         if (theDestinationUri != null) {
            loadDestinationFileField(theDestinationUri);
         }
      }
      else {
         thePrintRequestAttributeSet.remove(Destination.class);
      }
      // Registering here means selectedPrintService and selectedFileType run only after
      // initialization.
      theInfoHolder.getPrintServiceSetter().addSelectionObserver(this);
   }
  

   /**
    * Replaces the extension of whatever is typed in the field with the chosen file type's
    * extension.
    */
   @Override
   public void selectedFileType(String theFileTypeExtension) {
      JTextField theDestinationTextField = getDestinationFileTextField();
      String theNewDestinationString = null;
   
      theNewDestinationString = buildNewFileName(theDestinationTextField.getText(), theFileTypeExtension);
      theDestinationTextField.setText(theNewDestinationString);
   }
   
   
   /**
    * Requires a selected print service, since it is queried without a null check. The checkbox is
    * enabled only when the service supports Destination. Otherwise it is also cleared, so a file
    * is not requested from a service that cannot write one.
    */
   @Override
   public void selectedPrintService(PrintInfoHolder theInfoHolder) {
      PrintService thePrintService = theInfoHolder.getSelectedPrintService();
      JCheckBox thePrintToFileCheckBox = getPrintToFileCheckBox();      
      boolean isFileOutputSupported = false;
   
      if (FILE_ACCESS_ALLOWED) {
         isFileOutputSupported = thePrintService.isAttributeCategorySupported(Destination.class);
         thePrintToFileCheckBox.setEnabled(isFileOutputSupported);
         if (isFileOutputSupported) {
            // Fills the field with the service's default destination only if the field is blank.
            initializeDestinationFileField(thePrintService);
         }
         else {
            thePrintToFileCheckBox.setSelected(false);
         }
      }
   }
   
   
   /**
    * With print-to-file selected, a blank field or a parent directory that does not exist throws
    * InputDataException, tied to the field. With it cleared, the typed file, or null when the
    * field is blank, is still passed on with the flag false. Returns true unless it throws.
    */
   @Override
   public boolean updatePrintOptions(PrintInfoHolder theInfoHolder) throws InputDataException {
      PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
      String theDestinationString = getDestinationFileTextField().getText().trim();
      String theMsg = null;
      File theDestinationFile = null;
      File theDestinationDirectory = null;
      
      if (FILE_ACCESS_ALLOWED) {
         if (getPrintToFileCheckBox().isSelected()) {
            if (theDestinationString.length() == 0) {
               theMsg = ResourceAdministrator.getLocalizedString("msg.noDestinationFile");
               throw new InputDataException(theMsg, getDestinationFileTextField());
            }
            else {
               theDestinationFile = new File(theDestinationString);
               // A bare name such as "out.pdf" has no parent, so no directory check is made. For
               // "/tmp/x/out.pdf" the check fails if "/tmp/x" is missing.
               theDestinationDirectory = theDestinationFile.getParentFile();
               if ((theDestinationDirectory != null) && (!theDestinationDirectory.exists())) {   //Only the parent directory is checked, not the actual file.
                  theMsg = new StringBuilder(String.valueOf(ResourceAdministrator.getLocalizedString("msg.invalidDestinationDirectory"))).append(theDestinationDirectory).toString();
                  throw new InputDataException(theMsg, getDestinationFileTextField());
               }
               updateAttributeSet(thePrintRequestAttributeSet, true, theDestinationFile, true);
            }
         }
         else {
            if (theDestinationString.length() > 0) {
               theDestinationFile = new File(theDestinationString);
            }
            updateAttributeSet(thePrintRequestAttributeSet, false, theDestinationFile, true);
         }
      }
      
      return true;
   }
   
   
   
   /**
    * A null locale gives the English "Browse" text. The button is not focusable, so it stays out
    * of keyboard focus traversal.
    */
   private JButton createBrowseButton(Locale theLocale) {
      JButton theButton = null;
      String theMsg = null;
      
      if (theLocale == null) {
         theMsg = "Browse";
      }
      else {
         theMsg = ResourceAdministrator.getLocalizedString("browse");
      }
      theButton = new JButton(theMsg);
      theButton.addActionListener(new BrowseButtonEventListener());
      theButton.setFocusable(false);
      
      return theButton;
   }
   
   
   /**
    * The options row goes above the file-name row. Which file-name layout is used depends on
    * whether the Browse button should sit below the text field.
    */
   private JPanel createContentPanel(Locale theLocale, boolean isBrowseButtonBelow) {
      JPanel theContentPanel = new JPanel(new ColLayout(1));
      JPanel theFileNamePanel = null;
      
      if (isBrowseButtonBelow) {
         theFileNamePanel = createFileNamePanelBrowseButtonBelow(theLocale);
      }
      else {
         theFileNamePanel = createFileNamePanel(theLocale);
      }
      theContentPanel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 7));
      setPreferredWidth(theFileNamePanel, 0);
      theContentPanel.add(createOptionsPanel(theLocale));
      theContentPanel.add(theFileNamePanel);
      
      return theContentPanel;
   }
   
   
   /**
    * Puts the label, text field and Browse button on one line, with the text field in the centre
    * slot.
    */
   private JPanel createFileNamePanel(Locale theLocale) {
      JTextField theTextField = getDestinationFileTextField();
      JPanel thePanel = new JPanel(new TripletLayout(4));
      JLabel theLabel = null;
      String theMsg = null;
      
      if (theLocale == null) {
         theMsg = "File:";
      }
      else {
         theMsg = new StringBuilder(String.valueOf(ResourceAdministrator.getLocalizedString("file"))).append(":").toString();
      }
      theLabel = new JLabel(theMsg);
      
      thePanel.add(theLabel, "Left");
      thePanel.add(theTextField, "Center");
      theLabel.setLabelFor(theTextField);
      thePanel.add(createBrowseButton(theLocale), "Right");
      
      return thePanel;
   }
   
   
   /**
    * Puts the label and text field in the top quadrants and the Browse button in the lower-right
    * quadrant, left-aligned.
    */
   private JPanel createFileNamePanelBrowseButtonBelow(Locale theLocale) {
      JTextField theTextField = getDestinationFileTextField();
      JPanel theFileNamePanel = new JPanel(new QuadrantLayout(4, 3));
      JPanel theButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
      JLabel theLabel = null;
      String theMsg = null;
   
      if (theLocale == null) {
         theMsg = "File:";
      }
      else {
         theMsg = new StringBuilder(String.valueOf(ResourceAdministrator.getLocalizedString("file"))).append(":").toString();
      }
      theLabel = new JLabel(theMsg);
      theFileNamePanel.add(theLabel, "NW");
      theFileNamePanel.add(theTextField, "NE");
      theLabel.setLabelFor(theTextField);
      theButtonPanel.add(createBrowseButton(theLocale));
      theFileNamePanel.add(theButtonPanel, "SE");
      
      return theFileNamePanel;
   }
   
   
   /**
    * The row starts with only the print-to-file checkbox; addOptionalControl appends to it.
    */
   private JPanel createOptionsPanel(Locale theLocale) {
      optionsPanel = new JPanel(new RowLayout());
      
      optionsPanel.add(createPrintToFileCheckBox(theLocale));
      
      return optionsPanel;
   }
   
   
   private JTextField getDestinationFileTextField() {
      if (destinationFileTextField == null) {
         destinationFileTextField = new JTextField();
      }
      
      return destinationFileTextField;
   }
   
   
   private JPanel getOptionsPanel() {
      return optionsPanel;
   }
   
   
   /**
    * Leaves a non-blank field untouched, so a path the user typed survives a change of service.
    */
   private void initializeDestinationFileField(PrintService thePrintService) {
      Destination theDefaultDestination = null;
      String theDestinationString = getDestinationFileTextField().getText().trim();
      
      if (theDestinationString.length() == 0) {
         theDefaultDestination = (Destination)thePrintService.getDefaultAttributeValue(Destination.class);
         if (theDefaultDestination != null) {
            loadDestinationFileField(theDefaultDestination.getURI());
         }
      }
   }
  

   /**
    * The URI must have a non-empty path. Where the separator is not '/', the leading slash is
    * dropped and the slashes are converted. For example, the path "/C:/out/doc.pdf" becomes
    * "C:\out\doc.pdf" when the separator is a backslash.
    */
   private void loadDestinationFileField(URI theUri) {
      String theDestinationPath = theUri.getPath();
      
      if(File.separatorChar != '/') {
         if (theDestinationPath.charAt(0) == '/') {
            theDestinationPath = theDestinationPath.substring(1);
         }
         theDestinationPath = theDestinationPath.replace('/', File.separatorChar);
      }
      getDestinationFileTextField().setText(theDestinationPath);
   }
   
}
