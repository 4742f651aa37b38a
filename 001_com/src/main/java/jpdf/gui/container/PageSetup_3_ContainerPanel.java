package jpdf.gui.container;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import jpdf.gui.AbstractPrintOptionsPanel;
import jpdf.gui.PrintOptionsController;
import jpdf.gui.UpdatableDisplay;
import jpdf.gui.controller.PageMarginsPanel;
import jpdf.gui.controller.PageOrientationPanel;
import jpdf.gui.controller.PageSizePanel;
import jpdf.gui.controller.PageSourcePanel;
import jpdf.gui.controller.PrinterSelectionPanel;
import jpdf.gui.preview.PageSetupPreviewPanel;
import jpdf.gui.preview.PreviewPageSetupControlPanel;
import jpdf.manage.ResourceAdministrator;

/**
 * This print options container panel constitutes a
 * specialized container panel with page setup options
 * in control-specific panels and a preview panel;
 * this container panel consists of
 * <ul>
 *   <li><b>North:</b> panel container with:
 *   <ul>
 *     <li><b>Center:</b> panel container with:
 *       <ul>
 *         <li><b>Top:</b> "Print Service" panel with the printer Name control;</li>
 *         <li><b>Center:</b> two-row "Paper" panel with the Size and Source controls;</li>
 *       </ul>
 *     </li>
 *     <li><b>East:</b> preview of page setup options;</li>
 *   </ul>
 *   </li>
 *   <li><b>Center:</b> two-column panel container with:
 *   <ul>
 *     <li><b>Left:</b> the Orientation control;</li>
 *     <li><b>Right:</b> the Margins control;</li>
 *   </ul>
 *   </li>
 * </ul>
 */
public class PageSetup_3_ContainerPanel extends AbstractPrintOptionsContainerPanel
                                        implements UpdatableDisplay {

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
   * the index for the printer selection panel in the panel container
   */
  private static final int PRINTER_SEL_PANEL_INDEX = 4;

  /**
   * the index for the preview panel in the panel container
   */
  private static final int PREVIEW_PANEL_INDEX = 5;

  /**
   * the number of controller or presentation panels in the container
   */
  private static final int PANEL_COUNT = 6;

  /**
   * a constant for the width of the icon in the orientation panel
   */
  private static final int ICON_WIDTH = 25;

  /**
   * a constant for the width of the preview area panel
   */
  private static final int PREVIEW_WIDTH = 150;


  // nested class:

  /**
   * a private, static nested class that acts as the control panel
   * for the preview pane--it overrides the factory method for the display panel
   */
  private static class SetupControlPanel extends PreviewPageSetupControlPanel {

    // constructors:

    /**
     * Constructs a setup control panel with the specified preferred size
     * for visual display.
     * @param thePreferredSize the dimensions to use for this visual component when created.
     */
    public SetupControlPanel(Dimension thePreferredSize) {
      super(thePreferredSize);
    }

    /**
     * Constructs a setup control panel that uses the specified
     * locale to localize text display and having a preferred
     * size as dictated by the specified dimensions.
     * @param theLocale the locale to use for any localized text or formatting
     *                  in the display component.
     * @param thePreferredSize the dimensions to use for this visual component when created.
     */
    public SetupControlPanel(Locale theLocale, Dimension thePreferredSize) {
      super(theLocale, thePreferredSize);
    }


    // nonpublic methods:

    /**
     * Returns the setup preview panel for display to the user.
     * @return the preview panel.
     */
    @Override
    protected PageSetupPreviewPanel createDisplayPanel() {
      // The base class calls this factory to build its display panel, which is how the customized
      // vertical placement of SetupDisplayPanel replaces the default preview.
      return new SetupDisplayPanel();
    }
  }


  /**
   * a private, static nested class that displays a preview
   * of the page setup options
   */
  private static class SetupDisplayPanel extends PageSetupPreviewPanel {

    // nonpublic methods:

    /**
     * Calculates and sets a new start point for
     * the preview page, based on the current panel size.
     */
    @Override
    protected void centerInPanel() {
      // The preview page is positioned from the panel size at the moment of layout, so this must
      // run again whenever the panel is resized or the zoom factor changes.
      Dimension thePanelSize = getSize();  // obtain current panel size
      float theZoomFactor = getZoomFactor();
      // Page dimensions are scaled by the zoom factor and truncated to whole pixels; a 612 by 792
      // page at zoom 0.2 gives 122 by 158.
      int thePageWidth = (int)(PAGE_FORMAT.getWidth() * theZoomFactor);
      int thePageHeight = (int)(PAGE_FORMAT.getHeight() * theZoomFactor);
      // This is negative when the scaled page is taller than the panel, which makes the start
      // point negative and clips the preview at the top.
      int theExcessVerticalSpace = thePanelSize.height - thePageHeight;
      // Horizontal placement is always centered; for a 150-pixel panel and a 122-pixel page the
      // start x is 14.
      START_POINT.x = (thePanelSize.width - thePageWidth) / 2;
      // Keep start point for preview's top-left corner at 3/4 of excess vertical
      // space if there is room; otherwise, keep centered vertically.
      if (theExcessVerticalSpace > 15) {
        // With 40 pixels of excess height the top edge sits at 30, leaving 10 below, so the page
        // rests low in the panel.
        START_POINT.y = theExcessVerticalSpace * 3 / 4;
      }
      else {
        // For 15 pixels or less, including negative excess, the page is centered; 10 pixels of
        // excess gives a start y of 5.
        START_POINT.y = theExcessVerticalSpace / 2;
      }
    }
  }


  // constructors:

  /**
   * Constructs a page setup container panel named "Page Setup"
   * without a locale.
   * @param isReverseOrientationIncluded flag that indicates whether or not to
   *                                     include the option to select an orientation
   *                                     with the origin at the top right.
   */
  public PageSetup_3_ContainerPanel(boolean isReverseOrientationIncluded) {
    // The literal name is passed to the String constructor, so this path uses English titles and
    // the controllers are built without a locale.
    this("Page Setup", isReverseOrientationIncluded);
  }

  /**
   * Constructs a page setup container panel that uses the specified
   * locale for localized display.
   * @param theLocale the locale to use for any localized text or formatting
   *                  in the display component.
   * @param isReverseOrientationIncluded flag that indicates whether or not to
   *                                     include the option to select an orientation
   *                                     with the origin at the top right.
   */
  public PageSetup_3_ContainerPanel(Locale theLocale, boolean isReverseOrientationIncluded) {
    // The tab name is always looked up through the resource administrator, independent of
    // theLocale, while the controllers and titles use theLocale.
    super(ResourceAdministrator.getLocalizedString("tab.pagesetup"),
          buildControllerList(theLocale, isReverseOrientationIncluded));
    // Runs after the superclass has stored the controller list, because the layout reads the
    // panels back through getPrintOptionsControllerList.
    initializeContents(theLocale);
  }

  /**
   * Constructs a page setup container panel with the specified name,
   * using the English panel titles.
   * @param theName the name to assign to the container panel.
   * @param isReverseOrientationIncluded flag that indicates whether or not to
   *                                     include the option to select an orientation
   *                                     with the origin at the top right.
   */
  public PageSetup_3_ContainerPanel(String theName, boolean isReverseOrientationIncluded) {
    super(theName, buildControllerList(isReverseOrientationIncluded));
    // Passing null selects the English "Paper" and "Print Service" titles in the panel builders.
    initializeContents(null);
  }


  // public methods:

  /**
   * Updates the preview display in this printer options
   * panel with the current settings.
   */
  @Override
  public void updateDisplay() {
    ((UpdatableDisplay)(getPrintOptionsControllerList()[PREVIEW_PANEL_INDEX])).updateDisplay();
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
    // Every slot from 0 to PANEL_COUNT - 1 must be filled here, since the layout and updateDisplay
    // index the array without null checks.
    PrintOptionsController[] theList = new PrintOptionsController[PANEL_COUNT];

    // Only the width matters for the preview's place in the east region; the small height is
    // stretched by the surrounding BorderLayout.
    Dimension thePreviewSize = new Dimension(PREVIEW_WIDTH, 10);

    // use a two-row printer name panel:
    theList[PRINTER_SEL_PANEL_INDEX] = new PrinterSelectionPanel.TwoRowLayout("Name", -1);
    // Slot order follows the index constants, not insertion order, so changing a constant moves a
    // panel's role everywhere it is read.
    theList[ORIENTATION_PANEL_INDEX]= new PageOrientationPanel(isReverseOrientationIncluded,
                                                               ICON_WIDTH);
    theList[SIZE_PANEL_INDEX] = new PageSizePanel(-1);
    theList[SOURCE_PANEL_INDEX] = new PageSourcePanel(-1);

    theList[MARGINS_PANEL_INDEX] = new PageMarginsPanel();

    // insert modified version of preview panel:
    theList[PREVIEW_PANEL_INDEX] = new SetupControlPanel(thePreviewSize);

    return theList;
  }

  /**
   * Returns the list of print options presentation panels for
   * the pane, constructed in the specified Locale.
   * Should only be called from the constructor.
   * @param theLocale the locale to use in the instantiated presentation
   *                  panels and the preview pane drawing.
   * @param isReverseOrientationIncluded flag that indicates whether or not to
   *                                     include the option to select an orientation
   *                                     with the origin at the top right.
   */
  private static PrintOptionsController[] buildControllerList(Locale theLocale,
                                                             boolean isReverseOrientationIncluded) {
    // Same slot layout as the locale-free builder; both must stay in step with the index constants
    // and PANEL_COUNT.
    PrintOptionsController[] theList = new PrintOptionsController[PANEL_COUNT];

    Dimension thePreviewSize = new Dimension(PREVIEW_WIDTH, 10);

    // The printer name label is localized through the resource administrator rather than theLocale
    // itself.
    String thePanelName = ResourceAdministrator.getLocalizedString("label.psname");
    // use a two-row printer name panel:
    theList[PRINTER_SEL_PANEL_INDEX] = new PrinterSelectionPanel.TwoRowLayout(theLocale,
                                                                              thePanelName, -1);

    theList[ORIENTATION_PANEL_INDEX]= new PageOrientationPanel(theLocale, 
                                                               isReverseOrientationIncluded,
                                                               ICON_WIDTH);
    theList[SIZE_PANEL_INDEX] = new PageSizePanel(theLocale, -1);
    theList[SOURCE_PANEL_INDEX] = new PageSourcePanel(theLocale, -1);

    theList[MARGINS_PANEL_INDEX] = new PageMarginsPanel(theLocale);

    // insert modified version of preview panel:
    theList[PREVIEW_PANEL_INDEX] = new SetupControlPanel(theLocale, thePreviewSize);

    return theList;
  }

  /**
   * Creates and returns a panel containing the paper (media-related) panels.
   * If the specified Locale is null, then the English version of the panel title
   * ("Paper") is used.
   * @param theLocale the Locale to use for the panel title
   *                  (or null if using English version).
   * @param theControllerList the list of controller panels to organize.
   * @return a JPanel with the appropriate set of sub-panes.
   */
  private JPanel createMediaPanel(Locale theLocale, PrintOptionsController[] theControllerList) {
    // Two equal rows with a 7-pixel vertical gap, Size above Source.
    JPanel thePanel = new JPanel(new GridLayout(2, 1, 0, 7));  // 1 column, 2 rows

    // A null locale is the signal for English titles; any non-null locale uses the resource
    // lookup.
    String theBorderTitle = null;
    if (theLocale == null) {
      theBorderTitle = "Paper";
    }
    else {
      theBorderTitle = ResourceAdministrator.getLocalizedString("media");
    }
    thePanel.setBorder(BorderFactory.createTitledBorder(theBorderTitle));

    // add the appropriate components:
    thePanel.add(theControllerList[SIZE_PANEL_INDEX].getDisplayComponent());
    thePanel.add(theControllerList[SOURCE_PANEL_INDEX].getDisplayComponent());

    return thePanel;
  }

  /**
   * Creates and returns a panel containing the page setup (layout-related) panels.
   * @param theControllerList the list of controller panels to organize.
   * @return a JPanel with the appropriate set of sub-panes.
   */
  private JPanel createPageSetupPanel(PrintOptionsController[] theControllerList) {
    // Orientation on the left and Margins on the right get equal widths with a 7-pixel gap.
    JPanel thePanel = new JPanel(new GridLayout(1, 2, 7, 0));  // 2 columns, 1 row

    // add the appropriate components:
    thePanel.add(theControllerList[ORIENTATION_PANEL_INDEX].getDisplayComponent());
    thePanel.add(theControllerList[MARGINS_PANEL_INDEX].getDisplayComponent());

    return thePanel;
  }

  /**
   * Creates and returns a panel containing the print service (printer-related) panels.
   * If the specified Locale is null, then the English version of the panel title
   * ("Print Service") is used.
   * @param theLocale the Locale to use for the panel title
   *                  (or null if using English version).
   * @param theControllerList the list of controller panels to organize.
   * @return a JPanel with the appropriate set of sub-panes.
   */
  private JPanel createPrintServicePanel(Locale theLocale, PrintOptionsController[] theControllerList) {
    JPanel theContentPanel = new JPanel(new BorderLayout());

    String thePanelTitle = null;
    if (theLocale == null) {
      thePanelTitle = "Print Service";
    }
    else {
      thePanelTitle = ResourceAdministrator.getLocalizedString("printService");
    }
    theContentPanel.setBorder(BorderFactory.createTitledBorder(thePanelTitle));

    // add the printer selection panel to the top of the container:
    theContentPanel.add(theControllerList[PRINTER_SEL_PANEL_INDEX].getDisplayComponent(),
                        BorderLayout.NORTH);

    return theContentPanel;
  }

  /**
   * Creates and returns a panel containing:
   * <ul>
   *   <LI>the printer- and media-related panels in the center;
   *   <LI>the preview pane on the right.
   * </ul>
   * @param theLocale the Locale to use for the panel titles
   *                  (or null if using English versions).
   * @param theControllerList the list of controller panels to organize.
   * @return a JPanel with the appropriate set of sub-panes.
   */
  private JPanel createTopPanel(Locale theLocale, PrintOptionsController[] theControllerList) {
    JPanel theContentPanel = new JPanel(new BorderLayout(7, 7));

    // add the left panel and the preview pane:
    theContentPanel.add(createTopLeftPanel(theLocale, theControllerList), BorderLayout.CENTER);
    // The preview sits in EAST, so its width comes from its preferred size of PREVIEW_WIDTH.
    theContentPanel.add(theControllerList[PREVIEW_PANEL_INDEX].getDisplayComponent(),
                        BorderLayout.EAST);

    return theContentPanel;
  }

  /**
   * Creates and returns a panel containing:
   * <UL>
   *   <LI>the print service (printer-related) panels in the top;</LI>
   *   <LI>the paper (media-related) panels in the center.</LI>
   * </ul>
   * If the specified Locale is null, then the English versions of the panel titles
   * ("Print Service" and "Paper") are used.
   * @param theLocale the Locale to use for the panel titles
   *                  (or null if using English versions).
   * @param theControllerList the list of controller panels to organize.
   * @return a JPanel with the appropriate set of sub-panes.
   */
  private JPanel createTopLeftPanel(Locale theLocale, PrintOptionsController[] theControllerList) {
    JPanel theContentPanel = new JPanel(new BorderLayout(7, 7));

    theContentPanel.add(createPrintServicePanel(theLocale, theControllerList), BorderLayout.NORTH);
    theContentPanel.add(createMediaPanel(theLocale, theControllerList), BorderLayout.CENTER);

    return theContentPanel;
  }

  /**
   * Initializes the contents of this container, constructing the layout for the presentation panels
   * in the pane.
   * Should only be called from the constructors.
   * @param theLocale the Locale to use for the panel titles
   *                  (or null to use English versions).
   */
  private void initializeContents(Locale theLocale) {
    PrintOptionsController[] theControllerList = getPrintOptionsControllerList();

    // Label widths are equalized before the components are added to layouts, so the first layout
    // pass already uses the shared width.
    setControllerLabelWidths(theControllerList);

    setLayout(new BorderLayout(7, 7));
    setBorder(EMPTY_BORDER);

    // The top section keeps its preferred height in NORTH; the orientation and margins row takes
    // the remaining space.
    add(createTopPanel(theLocale, theControllerList), BorderLayout.NORTH);
    add(createPageSetupPanel(theControllerList), BorderLayout.CENTER);
  }

  /**
   * Adjusts the display component labels in the specified list of print options
   * controller panels, so that the labels of the printer name, size and source
   * panels are as wide as the widest of them.
   * @param theList the list of controller display panels to adjust.
   */
  private static void setControllerLabelWidths(PrintOptionsController[] theList) {
    int thePreferredWidth = 0;
    int theWidth = 0;

    // Printer name, size and source labels share one width so their controls line up in the
    // top-left column.
    thePreferredWidth = ((AbstractPrintOptionsPanel)(theList[PRINTER_SEL_PANEL_INDEX])).getLabelPreferredWidth();
    if (thePreferredWidth > theWidth) {
      theWidth = thePreferredWidth;
    }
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
    ((AbstractPrintOptionsPanel)(theList[PRINTER_SEL_PANEL_INDEX])).setLabelPreferredWidth(theWidth);
    ((AbstractPrintOptionsPanel)(theList[SIZE_PANEL_INDEX])).setLabelPreferredWidth(theWidth);
    ((AbstractPrintOptionsPanel)(theList[SOURCE_PANEL_INDEX])).setLabelPreferredWidth(theWidth);
  }
}
