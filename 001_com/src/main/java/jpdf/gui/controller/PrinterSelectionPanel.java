package jpdf.gui.controller;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.print.PrintService;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import jpdf.gui.component.PrintComponentFactory;
import jpdf.manage.ResourceAdministrator;
import jpdf.utility.PrintUtility;

import priritec.gui.utility.KeyboardActionUtility;

/**
 * Class that represents a panel that allows a user to select a 
 * print service. The class uses a {@code JComboBox} to present 
 * the users options.
 */
public class PrinterSelectionPanel extends AbstractPrintServiceSelectorPanel {
  /**
   * Simple class that stores a print service for the 
   * printer selection print option panel class. The
   * {@code toString()} method of the class is overridden
   * so that printer name is shown in combo box.
   */
  private static class PrintServiceItem {
    //
    // private constants
    //
    /**
     * Stored print service.
     */
    protected final PrintService PRINT_SERVICE;
    
    //
    // constuctor
    //
    
    /**
     * Initialize the print service item with the print service to store.
     * 
     * @param thePrintService  print service to store
     */
    protected PrintServiceItem(PrintService thePrintService) {
      PRINT_SERVICE = thePrintService;
    }
    
    @Override
    public String toString() {
      // The combo box shows items through toString, so the printer name becomes the visible text.
      return PRINT_SERVICE.getName();
    }
  } // end class PrintServiceItem
  
  /**
   * Class that uses a combo box to present information about an array of
   * print services.
   */
  private class PrintServiceSelectionComboBox extends JComboBox implements ActionListener {
    /**
     * Create the combo box that allows the user to select a print service.
     */
    private PrintServiceSelectionComboBox() {
      addActionListener(this);
    }
    
    //
    // ActionListener method
    //
    
    @Override
    public void actionPerformed(ActionEvent theEvent) {
      JComboBox theSelectionComboBox = getPrinterSelectionComboBox(); 
      PrintServiceItem theSelectedPrintServiceItem = null;
      
      theSelectedPrintServiceItem = (PrintServiceItem)theSelectionComboBox.getSelectedItem();
      // The selected item is cast and dereferenced without a check, so this listener assumes every
      // model item is a PrintServiceItem and that a selection exists whenever an action event
      // fires.
      PrinterSelectionPanel.super.setSelectedPrintService(theSelectedPrintServiceItem.PRINT_SERVICE);
    }
    
    //
    // public methods
    //
    
    /**
     * Select the item corresponding to a particular print service. If it is
     * not found, then no selection takes place.
     * 
     * @param thePrintService  print service of interest
     * @return  {@code true} if item is found
     */
    private boolean selectPrintService(PrintService thePrintService) {
      PrintServiceItem thePrintServiceItem = null;
      int theItemCount = getItemCount();
      boolean isSelected = false; // return value
      
      for (int ii = 0; ii < theItemCount; ii++) {
        thePrintServiceItem = (PrintServiceItem)getItemAt(ii);
        // Items are matched with equals on the stored service, and only the first match is
        // selected.
        if (thePrintServiceItem.PRINT_SERVICE.equals(thePrintService)) {
          setSelectedIndex(ii);
          isSelected = true;
          break;
        } // end if
      } // end for
      
      return isSelected;
    }
  } // end class PrintServiceSelectionComboBox 
  
  //
  // inner classes
  //
  
  /**
   * Printer selection panel that contains the printer selection panel
   * on one row.
   */
  public static class OneRowLayout extends PrinterSelectionPanel {
    // 
    // constructors
    //
    
    /**
     * Construct the panel with a default name of "Printer" for the print
     * service.
     * 
     * @param theLabelWidth  desired width of label
     */
    public OneRowLayout(int theLabelWidth) {
      this(null, "Printer", theLabelWidth);
    }
    
    /**
     * Construct the panel with a localized name for the print
     * service.
     * 
     * @param theLocale  locale for component
     * @param theLabelWidth  desired width of label
     */
    public OneRowLayout(Locale theLocale, int theLabelWidth) {
      this(theLocale, ResourceAdministrator.getLocalizedString("printService"), theLabelWidth);      
    }
    
    /**
     * Construct a panel that allows a user to select a print service.
     * Empty space is put to the right and bottom.
     * 
     * @param theName  name of panel
     * @param theLabelWidth  desired width of label
     */
    public OneRowLayout(String theName, int theLabelWidth) {
      this(null, theName, theLabelWidth);
    }
    
    /**
     * Construct a panel that allows a user to select a print service.
     * Empty space is put to the right and bottom.
     * 
     * @param theLocale  locale for component
     * @param theName  name of panel
     * @param theLabelWidth  desired width of label
     */
    public OneRowLayout(Locale theLocale, String theName, int theLabelWidth) {
      super(theLocale, theName);
      JButton thePropertiesPanel = getPropertiesButton();
      
      // Without a properties button, the combo box is laid out alone on the row; with one, the
      // button shares the same row.
      if (thePropertiesPanel == null) {
        PrintComponentFactory.arrangeLabeledComponentContents(this, 
                                                              theName, 
                                                              theLabelWidth, 
                                                              getPrinterSelectionComboBox(), 
                                                              4);
      } else {
        PrintComponentFactory.arrangeLabeledComponentContents(this, 
                                                              theName, 
                                                              theLabelWidth,                              
                                                              getPrinterSelectionComboBox(), 
                                                              thePropertiesPanel,
                                                              4);
      } // end else
    }
  } // end class OneRowLayout
  
  /**
   * Printer selection panel that contains the printer selection panel
   *  and the properties button on the second row.
   */
  public static class TwoRowLayout extends PrinterSelectionPanel {
    // 
    // constructors
    //
    
    /**
     * Construct the panel with a default name of "Printer" for the print
     * service.
     * 
     * @param theLabelWidth  desired width of label
     */
    public TwoRowLayout(int theLabelWidth) {
      this(null, "Printer", theLabelWidth);
    }
    
    /**
     * Construct the panel with a localized name for the print
     * service.
     * 
     * @param theLocale  locale for component
     * @param theLabelWidth  desired width of label
     */
    public TwoRowLayout(Locale theLocale, int theLabelWidth) {
      this(theLocale, ResourceAdministrator.getLocalizedString("printService"), theLabelWidth);      
    }
    
    /**
     * Construct a panel that allows a user to select a print service.
     * Empty space is put to the right and bottom.
     * 
     * @param theName  name of panel
     * @param theLabelWidth  desired width of label
     */
    public TwoRowLayout(String theName, int theLabelWidth) {
      this(null, theName, theLabelWidth);
    }
    
    /**
     * Construct a panel that allows a user to select a print service.
     * Empty space is put to the right and bottom.
     * 
     * @param theLocale  locale for component
     * @param theName  name of panel
     * @param theLabelWidth  desired width of label
     */
    public TwoRowLayout(Locale theLocale, String theName, int theLabelWidth) {
      super(theLocale, theName);
      
      initializeContents(theName, theLabelWidth);
    }


    //
    // protected and private methods
    //
    
    /**
     * Create a panel that products the panel to show the print service
     * properties when needed.
     * 
     * @return created panel
     */
    protected JPanel createPropertiesButtonPanel() {
      JPanel thePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
      
      thePanel.add(getPropertiesButton());
      return thePanel;
    }
    
    /**
     * Initialize the contents of the panel.
     * 
     * @param theLabelText  text of label
     * @param theLabelWidth  desired width of label
     */
    private void initializeContents(String theLabelText, int theLabelWidth) {      
      final int HORIZONTAL_GAP = 5;
      final int VERTICAL_GAP = 5;
      JButton thePropertiesButton = getPropertiesButton();
      JPanel theSelectionPanel = null;

      setLayout(new BorderLayout(HORIZONTAL_GAP, VERTICAL_GAP));
      
      theSelectionPanel = createLabeledComponentPanel(theLabelText, 
                                                      theLabelWidth, 
                                                      getPrinterSelectionComboBox());
      add(theSelectionPanel, BorderLayout.NORTH);
      
      // The second row is added only when a properties button exists; otherwise the panel holds
      // just the labeled combo box.
      if (thePropertiesButton != null) {
        add(createPropertiesButtonPanel(), BorderLayout.CENTER);
      } // end if
    }
  } // end class TwoRowLayout

  //
  // private members
  //
  
  /**
   *  Combo box for selecting the print service.
   */
  private PrintServiceSelectionComboBox printerSelectionComboBox = null;
  
  
  //
  // constructor
  //
  
  /**
   * Initialize the panel with a locale and a name.
   * 
   * @param theLocale  local for comboBox model
   * @param theName  name of panel
   */
  private PrinterSelectionPanel(Locale theLocale, String theName) {
    super(theLocale, theName);
  }
  
  //
  // public methods 
  //
  
  /**
   * Disable the page up and page down keys for the combo 
   * box containing the print services.
   */
  public void disablePageKeys() {
    PrintServiceSelectionComboBox theComboBox = getPrinterSelectionComboBox();
    
    // Page up and page down are turned off only for the print service combo box.
    KeyboardActionUtility.disablePageNavigationKeyActions(theComboBox);
  }
  
  /**
   * {@inheritDoc}
   * <p>
   * This method sorts the print services and fills the combo box 
   * with their names in that order. To prevent the user from seeing a print 
   * service without setting the selected print service, the
   * selected print service will be reselected.
   */
  @Override
  public void initializeSelectionList(PrintService[] thePrintServiceList) {
    JComboBox theSelectionComboBox = getPrinterSelectionComboBox();
    PrintServiceItem[] thePrintServiceItemList = null;
    
    // The array passed in is sorted in place before the items are built, so the combo box order
    // follows the sorted order and the caller's array is reordered too.
    PrintUtility.sortPrintServiceList(thePrintServiceList);
    thePrintServiceItemList = new PrintServiceItem[thePrintServiceList.length];
    for (int ii = 0; ii < thePrintServiceList.length; ii++) {
      thePrintServiceItemList[ii] = new PrintServiceItem(thePrintServiceList[ii]);
    } // end for

    // A new model replaces the old one entirely, so any earlier selection in the combo box is lost
    // until the reselect below.
    theSelectionComboBox.setModel(new DefaultComboBoxModel<PrintServiceItem>(thePrintServiceItemList));
    
    // reselect the same print service for the user
    setSelectedPrintService(getSelectedPrintService());    
  } 
  
  /**
   * {@inheritDoc}
   * <p>
   * This will also try to the currently selected value in the list of items
   * to correspond to this print service
   * 
   * @return  print service that has been set 
   */
  @Override
  public PrintService setSelectedPrintService(PrintService thePrintService) {
    // The value passed in is replaced by whatever the superclass returns, and that returned
    // service is the one the combo box is asked to show.
    thePrintService = super.setSelectedPrintService(thePrintService);
    // If the service is not among the items, the combo box keeps its current selection and the
    // boolean result is ignored.
    getPrinterSelectionComboBox().selectPrintService(thePrintService);
    
    return thePrintService;
  }
  
  //
  // protected accessor methods
  //

  /**
   * Get the inner comboBox object that allows the user to select a printer
   * for a given print service flavor.
   * 
   * @return  comboBox object that allows the user to select a printer
   */
  protected PrintServiceSelectionComboBox getPrinterSelectionComboBox() {
    // The combo box is created lazily so that superclass constructors and the layout subclasses
    // can reach it before any field initializers would have run.
    if (printerSelectionComboBox == null) {
      printerSelectionComboBox = new PrintServiceSelectionComboBox();
    } // end if
    
    return printerSelectionComboBox;
  } 
} // end class PrinterSelectionPanel
