package jpdf.gui.container;

import java.awt.FlowLayout;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

import jpdf.gui.AbstractPrintOptionsPanel;
import jpdf.gui.PrintOptionsController;
import jpdf.gui.controller.PageMarginsPanel;
import jpdf.gui.controller.PageOrientationPanel;
import jpdf.gui.controller.PageSizePanel;
import jpdf.gui.controller.PageSourcePanel;
import jpdf.gui.dialog.SelectPrintServiceDialog;
import jpdf.manage.ResourceAdministrator;

import priritec.gui.layout.ColLayout;
import priritec.gui.layout.FullHeightRowLayout;

/**
 * This print options container panel constitutes a
 * specialized container panel with page setup options
 * in control-specific panels;
 * this container panel consists of, side by side:
 * <ul>
 *   <li>a panel container with:
 *   <ul>
 *     <li><b>Top:</b> two-row "Paper" panel with the Size and Source controls;</li>
 *     <li><b>Bottom:</b> centered button to open the printer selection dialog
 *                        (if included);</li>
 *   </ul>
 *   </li>
 *   <li>the Orientation control;</li>
 *   <li>the Margins control.</li>
 * </ul>
 */
public class PageSetup_4_ContainerPanel extends AbstractPrintOptionsContainerPanel {

  /**
   * the index for the orientation panel in the panel container
   */
  private static final int ORIENTATION_PANEL_INDEX = 0;

  /**
   * the index for the size panel in the panel container
   */
  private static final int SIZE_PANEL_INDEX = 1;

  /**
   * the index for the source panel in the panel container
   */
  private static final int SOURCE_PANEL_INDEX = 2;

  /**
   * the index for the margins panel in the panel container
   */
  private static final int MARGINS_PANEL_INDEX = 3;

  /**
   * the number of controller or presentation panels in the container
   */
  private static final int PANEL_COUNT = 4;

  /**
   * a constant for the width of the icon in the orientation panel
   */
  private static final int ICON_WIDTH = 25;


  // constructors:

  /**
   * Constructs a page setup container panel named "Page Setup"
   * without a locale.
   * @param isReverseOrientationIncluded flag that indicates whether or not to
   *                                     include the option to select an orientation
   *                                     with the origin at the top right.
   * @param isPrinterSelectionButtonIncluded flag that indicates whether or not to
   *                                         include a button to activate the dialog to 
   *                                         allow selection among the installed
   *                                         printers and services.
   */
  public PageSetup_4_ContainerPanel(boolean isReverseOrientationIncluded,
                                    boolean isPrinterSelectionButtonIncluded) {
    // The literal name leads to English titles and controllers built without a locale.
    this("Page Setup", isReverseOrientationIncluded, isPrinterSelectionButtonIncluded);
  }

  /**
   * Constructs a page setup container panel that uses the specified
   * locale for localized display.
   * @param theLocale the locale to use for any localized text or formatting
   *                  in the display component.
   * @param isReverseOrientationIncluded flag that indicates whether or not to
   *                                     include the option to select an orientation
   *                                     with the origin at the top right.
   * @param isPrinterSelectionButtonIncluded flag that indicates whether or not to
   *                                         include a button to activate the dialog to 
   *                                         allow selection among the installed
   *                                         printers and services.
   */
  public PageSetup_4_ContainerPanel(Locale theLocale, boolean isReverseOrientationIncluded,
                                    boolean isPrinterSelectionButtonIncluded) {
    // The tab name is looked up through the resource administrator regardless of theLocale.
    super(ResourceAdministrator.getLocalizedString("tab.pagesetup"),
          buildControllerList(theLocale, isReverseOrientationIncluded));
    // Must follow super, which stores the list that initializeContents reads back.
    initializeContents(theLocale, isPrinterSelectionButtonIncluded);
  }

  /**
   * Constructs a page setup container panel with the specified name,
   * using the English panel titles.
   * @param theName the name to assign to the container panel.
   * @param isReverseOrientationIncluded flag that indicates whether or not to
   *                                     include the option to select an orientation
   *                                     with the origin at the top right.
   * @param isPrinterSelectionButtonIncluded flag that indicates whether or not to
   *                                         include a button to activate the dialog to 
   *                                         allow selection among the installed
   *                                         printers and services.
   */
  public PageSetup_4_ContainerPanel(String theName, boolean isReverseOrientationIncluded,
                                    boolean isPrinterSelectionButtonIncluded) {
    super(theName, buildControllerList(isReverseOrientationIncluded));
    initializeContents(null, isPrinterSelectionButtonIncluded);
  }


  // nonpublic methods:

  /**
   * Returns the list of print options presentation panels for
   * the pane, constructed without a Locale.
   * Should only be called from the constructor.
   * @param isReverseOrientationIncluded flag that indicates whether or not to
   *                                     include the option to select an orientation
   *                                     with the origin at the top right.
   */
  private static PrintOptionsController[] buildControllerList(boolean isReverseOrientationIncluded) {
    // This layout has no printer selection or preview panel, so only four slots are needed and
    // every one must be filled.
    PrintOptionsController[] theList = new PrintOptionsController[PANEL_COUNT];

    theList[ORIENTATION_PANEL_INDEX]= new PageOrientationPanel(isReverseOrientationIncluded,
                                                               ICON_WIDTH);
    theList[SIZE_PANEL_INDEX] = new PageSizePanel(-1);
    theList[SOURCE_PANEL_INDEX] = new PageSourcePanel(-1);
    theList[MARGINS_PANEL_INDEX] = new PageMarginsPanel();

    return theList;
  }

  /**
   * Returns the list of print options presentation panels for
   * the pane, constructed in the specified Locale.
   * Should only be called from the constructor.
   * @param theLocale the locale to use in the instantiated presentation panels.
   * @param isReverseOrientationIncluded flag that indicates whether or not to
   *                                     include the option to select an orientation
   *                                     with the origin at the top right.
   */
  private static PrintOptionsController[] buildControllerList(Locale theLocale,
                                                             boolean isReverseOrientationIncluded) {
    PrintOptionsController[] theList = new PrintOptionsController[PANEL_COUNT];

    theList[ORIENTATION_PANEL_INDEX]= new PageOrientationPanel(theLocale, isReverseOrientationIncluded,
                                                               ICON_WIDTH);
    theList[SIZE_PANEL_INDEX] = new PageSizePanel(theLocale, -1);
    theList[SOURCE_PANEL_INDEX] = new PageSourcePanel(theLocale, -1);
    theList[MARGINS_PANEL_INDEX] = new PageMarginsPanel(theLocale);

    return theList;
  }

  /**
   * Creates and returns a panel containing the "Paper" panel (always)
   * and, if the <TT>isPrinterSelectionButtonIncluded</TT> parameter
   * is <TT>true</TT>, a panel with a button that opens the
   * printer selection dialog.
   * If the specified Locale is null, then the English version of the panel
   * title ("Paper") is used.
   * @param theLocale the Locale to use for the panel title
   *                  (or null if using English version).
   * @param theControllerList the list of controller panels to organize.
   * @param isPrinterSelectionButtonIncluded flag that indicates whether or not to
   *                                         include a button to activate the dialog to 
   *                                         allow selection among the installed
   *                                         printers and services.
   * @return a JPanel with the appropriate set of sub-panes.
   */
  private JPanel createMediaPrinterPanel(Locale theLocale,
                                         PrintOptionsController[] theControllerList,
                                         boolean isPrinterSelectionButtonIncluded) {
    JButton thePrinterSelectionButton = null;
    // The outer column stacks the Paper panel above the optional button panel with a 7-pixel gap.
    JPanel theOuterPanel = new JPanel(new ColLayout(1, 7));
    JPanel theMediaPanel = new JPanel(new ColLayout(1, 7));
    JPanel thePrinterButtonPanel = null;

    // create media panel:
    String theBorderTitle = null;
    if (theLocale == null) {
      theBorderTitle = "Paper";
    }
    else {
      theBorderTitle = ResourceAdministrator.getLocalizedString("media");
    }
    theMediaPanel.setBorder(BorderFactory.createTitledBorder(theBorderTitle));

    // add the appropriate components:
    theMediaPanel.add(theControllerList[SIZE_PANEL_INDEX].getDisplayComponent());
    theMediaPanel.add(theControllerList[SOURCE_PANEL_INDEX].getDisplayComponent());

    theOuterPanel.add(theMediaPanel);

    // if printer selection button is desired, add it in a centered panel:
    if (isPrinterSelectionButtonIncluded) {
      // The button is built for theLocale, which may be null on the English path.
      thePrinterSelectionButton = SelectPrintServiceDialog.createDialogDisplayButton(theLocale);
      // The 10-pixel vertical gap in the FlowLayout separates the button from the Paper panel and
      // the bottom edge.
      thePrinterButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 10));
      thePrinterButtonPanel.add(thePrinterSelectionButton);
      theOuterPanel.add(thePrinterButtonPanel);
    }

    return theOuterPanel;
  }

  /**
   * Initializes the contents of this container, constructing the layout for the presentation panels
   * in the pane.
   * Should only be called from the constructors.
   * @param theLocale the Locale to use for the panel titles
   *                  (or null to use English versions).
   * @param isPrinterSelectionButtonIncluded flag that indicates whether or not to
   *                                         include a button to activate the dialog to 
   *                                         allow selection among the installed
   *                                         printers and services.
   */
  private void initializeContents(Locale theLocale, boolean isPrinterSelectionButtonIncluded) {
    PrintOptionsController[] theControllerList = getPrintOptionsControllerList();

    setControllerLabelWidths(theControllerList);

    // The three columns share the full container height; orientation and margins are added after
    // the media column, in that order.
    setLayout(new FullHeightRowLayout(2, 7));
    setBorder(EMPTY_BORDER);

    add(createMediaPrinterPanel(theLocale, theControllerList, isPrinterSelectionButtonIncluded));
    // Display components are added directly here, unlike the media controls, which are wrapped in
    // a titled panel.
    add(theControllerList[ORIENTATION_PANEL_INDEX].getDisplayComponent());
    add(theControllerList[MARGINS_PANEL_INDEX].getDisplayComponent());
  }

  /**
   * Adjusts the display component labels in the specified list of print options
   * controller panels, so that the labels of the size and source panels
   * are as wide as the wider of them.
   * @param theList the list of controller display panels to adjust.
   */
  private static void setControllerLabelWidths(PrintOptionsController[] theList) {
    int thePreferredWidth = 0;
    int theWidth = 0;

    // Only size and source labels are aligned, since no printer name panel is part of this layout.
    thePreferredWidth = ((AbstractPrintOptionsPanel)(theList[SIZE_PANEL_INDEX])).getLabelPreferredWidth();
    if (thePreferredWidth > theWidth) {
      theWidth = thePreferredWidth;
    }
    thePreferredWidth = ((AbstractPrintOptionsPanel)(theList[SOURCE_PANEL_INDEX])).getLabelPreferredWidth();
    if (thePreferredWidth > theWidth) {
      theWidth = thePreferredWidth;
    }
    // add in a little padding:
    theWidth += 4;
    ((AbstractPrintOptionsPanel)(theList[SIZE_PANEL_INDEX])).setLabelPreferredWidth(theWidth);
    ((AbstractPrintOptionsPanel)(theList[SOURCE_PANEL_INDEX])).setLabelPreferredWidth(theWidth);
  }
}
