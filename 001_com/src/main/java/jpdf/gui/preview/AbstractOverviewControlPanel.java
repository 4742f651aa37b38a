package jpdf.gui.preview;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.Serializable;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.border.BevelBorder;

import jpdf.manage.ResourceAdministrator;

import priritec.gui.component.scroll.VerticallyScrollablePanel;
import priritec.gui.component.select.NumberRangeSelectionGridPanel;
import priritec.gui.layout.ColLayout;
import priritec.gui.layout.RowLayout;
import priritec.gui.utility.KeyboardActionUtility;

/** Overview panel control panel.
*
* This serves as a base for common control with <CODE>AbstractOverviewPanel</CODE>
* derivatives.
*
*/
public abstract class AbstractOverviewControlPanel extends
  AbstractViewControlPanel
    implements NumberRangeSelectionGridPanel.SelectionObserver
{
  /** Page selection mode constant representing first page.
  *
  * @see #getInitialSelectionMode getInitialSelectionMode
  * @see #setInitialSelectionMode setInitialSelectionMode
  *
  */
  public static final int INITIAL_SELECT_FIRST_PAGE = 0;

  /** Page selection mode constant representing all pages up to fill first row.
  *
  * @see #getInitialSelectionMode getInitialSelectionMode
  * @see #setInitialSelectionMode setInitialSelectionMode
  *
  */
  public static final int INITIAL_SELECT_FIRST_ROW = 1;

  /** Page selection mode constant representing all pages up to a maximum limit.
  *
  * @see #getInitialSelectionMode getInitialSelectionMode
  * @see #setInitialSelectionMode setInitialSelectionMode
  *
  */
  public static final int INITIAL_SELECT_ALL_OR_MAX = 2;

  /** Page selection mode constant representing the automatic default mode.
  *
  * @see #getInitialSelectionMode getInitialSelectionMode
  * @see #setInitialSelectionMode setInitialSelectionMode
  *
  */
  public static final int INITIAL_SELECT_DEFAULT = 3;

  /** Default zoom factor for single page mode when Fixed mode is selected.
  *
  */
  private static final float DEFAULT_SINGLE_PAGE_ZOOM_FACTOR = 1.0f;

  /** Initial or defualt zoom factor.
  *
  */
  private static final float DEFAULT_ZOOM_FACTOR = 0.33f;

  /** Minimum.
  *
  */
  private static final float MINIMUM_ZOOM_FACTOR = 0.05f;

  /** Fixed maximum.
  *
  */
  private static final float MAXIMUM_FIXED_ZOOM_FACTOR = 1.0f;

  /** Fit Maximum.
  *
  */
  private static final float MAXIMUM_FIT_ZOOM_FACTOR = 2.0f;

  /** Default maximum number of pages that may be displayed.
  *
  */
  private static final int DEFAULT_MAXIMUM_DISPLAY_PAGES = 10;

  /** Control state.
  *
  * @see #storeControlState
  * @see #setControlState
  *
  */
  public static class ControlState implements Serializable
  {
    /** Default number of columns to display pages.
    *
    */
    public static final int DEFAULT_COLUMN_COUNT = 2;

    private static final long serialVersionUID = 120l;

    /** Highlighting margins flag.
    *
    */
    public boolean highlightingMargins = false;

    /** Displaying size flag.
    *
    */
    public boolean displayingSize = false;

    /** Use grayscale image flag.
    *
    */
    public boolean grayScaleImages = false;

    /** Fixed zoom factor flag.
    *
    */
    public boolean fixedZoomFactor = false;

    /** Fit columns flag.
    *
    */
    public boolean fitColumns = false;

    /** Number of columns to display pages.
    *
    */
    public int fixedColumnCount = DEFAULT_COLUMN_COUNT;

    @Override
    public String toString()
    {
      return "" +
        "\n  highlightingMargins = " + highlightingMargins +
        "\n  displayingSize = " + displayingSize +
        "\n  grayScaleImages = " + grayScaleImages +
        "\n  fixedZoomFactor = " + fixedZoomFactor +
        "\n  fitColumns = " + fitColumns +
        "\n  fixedColumnCount = " + fixedColumnCount;
    } // toString()
  } // nested class ControlState

  /** Show margins check box.
  *
  */
  protected class ShowMarginsCheckBox extends JCheckBox
                               implements ActionListener
  {
    private ShowMarginsCheckBox()
    {
      super("Margins");

      setSelected(true);
      addActionListener(this);
    } // constructor()

    private ShowMarginsCheckBox(Locale theLocale)
    {
      super(ResourceAdministrator.getLocalizedString("margins"));

      setSelected(true);
      addActionListener(this);
    } // constructor()

    @Override
    public void actionPerformed(ActionEvent theEvent)
    {
      AbstractOverviewPanel theDisplayPanel = getDisplayPanel();

      theDisplayPanel.setHighlightingMargins(isSelected());
      theDisplayPanel.repaint();
    } // actionPerformed()
  } // nested class ShowMarginsCheckBox

  /** Show size check box.
  *
  */
  protected class ShowSizeCheckBox extends JCheckBox
                            implements ActionListener
  {
    private ShowSizeCheckBox()
    {
      super("Size");

      setSelected(true);
      addActionListener(this);
    } // constructor()

    private ShowSizeCheckBox(Locale theLocale)
    {
      super(ResourceAdministrator.getLocalizedString("size"));

      setSelected(true);
      addActionListener(this);
    } // constructor()

    @Override
    public void actionPerformed(ActionEvent theEvent)
    {
      getMediaLabel().setVisible(isSelected());
      AbstractOverviewControlPanel.this.validate();

      // The size label's visibility changed, so refit the zoom.
      if (!isUsingFixedZoomFactor())
        zoomDisplayToFit();
    } // actionPerformed()
  } // nested class ShowSizeCheckBox

  /** Gray scale check box.
  *
  */
  protected class GrayScaleCheckBox extends JCheckBox
                           implements ActionListener
  {
    private GrayScaleCheckBox()
    {
      super("Grayscale");

      setSelected(false);
      addActionListener(this);
    } // constructor()

    private GrayScaleCheckBox(Locale theLocale)
    {
      super(ResourceAdministrator.getLocalizedString("grayScale"));

      setSelected(false);
      addActionListener(this);
    } // constructor()

    @Override
    public void actionPerformed(ActionEvent theEvent)
    {
      AbstractOverviewPanel theDisplayPanel = getDisplayPanel();

      theDisplayPanel.setToUseGrayScaleImages(isSelected());
      theDisplayPanel.repaint();
    } // actionPerformed()
  } // nested class GrayScaleCheckBox

  /** Fit columns radio button.
  *
  */
  protected class FitColumnsRadioButton extends JRadioButton
                               implements ActionListener
  {
    private FitColumnsRadioButton()
    {
      super("Fit");

      addActionListener(this);
    } // constructor()

    private FitColumnsRadioButton(Locale theLocale)
    {
      super(ResourceAdministrator.getLocalizedString("fit"));

      addActionListener(this);
    } // constructor()

    @Override
    public void actionPerformed(ActionEvent theEvent)
    {
      AbstractOverviewPanel theDisplayPanel = getDisplayPanel();

      // Auto-fit column count mode is indicated by zero.
      FIXED_COLS_COMBO_BOX.setEnabled(false);
      theDisplayPanel.requestFixedColumnCount(0);
      refreshControlledDisplay();
    } // actionPerformed()
  } // nested class FitColumnsRadioButton

  /** Fixed columns radio button.
  *
  */
  protected class FixedColumnsRadioButton extends JRadioButton
                                 implements ActionListener
  {
    private FixedColumnsRadioButton()
    {
      super("Fixed");

      addActionListener(this);
    } // constructor()

    private FixedColumnsRadioButton(Locale theLocale)
    {
      super(ResourceAdministrator.getLocalizedString("fixed"));

      addActionListener(this);
    } // constructor()

    @Override
    public void actionPerformed(ActionEvent theEvent)
    {
      if (isEnabled())
        FIXED_COLS_COMBO_BOX.setEnabled(true);
      FIXED_COLS_COMBO_BOX.actionPerformed(null);
    } // actionPerformed()
  } // nested class FixedColumnsRadioButton

  /** Fixed columns combo box.
  *
  */
  protected class FixedColumnsComboBox extends JComboBox
                              implements ActionListener
  {
    private FixedColumnsComboBox()
    {
      super(new Integer[] {
        new Integer(1), new Integer(2), new Integer(3),
        new Integer(4), new Integer(5) });

      KeyboardActionUtility.disablePageNavigationKeyActions(this);
      addActionListener(this);
    } // constructor()

    @Override
    public void actionPerformed(ActionEvent theEvent)
    {
      if (FIXED_COLS_RADIO_BUTTON.isSelected())
      {
        if (isDisplayInitialized())
        {
          // Request the selected column count and refresh the display.
          getDisplayPanel().requestFixedColumnCount(getColumnCount());
          refreshControlledDisplay();
        } // if
        else
          // Tell display panel to remember
          // the requested column count for subsequent initialization.
          getDisplayPanel().setRequestedFixedColumnCount(getColumnCount());

      } // if Fixed Radio Button selected
    } // actionPerformed()

    /** Retrieve selected value.
    *
    */
    public int getColumnCount()
    {
      Integer theValue = (Integer)getSelectedItem();

      return (theValue.intValue()); // unboxing
    } // getColumnCount()

    /** Select specified option.
    *
    */
    public void selectColumnCount(int theCount)
    {
      if ((theCount > 0) && (theCount <= getItemCount()))
        setSelectedIndex(theCount - 1);
    } // selectColumnCount()
  } // nested class FixedColumnsComboBox

  /** Fit zoom radio button.
  *
  */
  protected class FitZoomRadioButton extends JRadioButton
                                 implements ActionListener
  {
    private FitZoomRadioButton()
    {
      super("Fit");

      addActionListener(this);
    } // constructor()

    private FitZoomRadioButton(Locale theLocale)
    {
      super(ResourceAdministrator.getLocalizedString("fit"));

      addActionListener(this);
    } // constructor()

    @Override
    public void actionPerformed(ActionEvent theEvent)
    {
      // Zero zoom factor is indicator for 'fit to size'.
      // Fitting the zoom disables column fitting and forces fixed columns.
      setZoomFactor(0.0f);
      setSinglePageZoomFactor(0.0f);
      FIT_COLS_RADIO_BUTTON.setEnabled(false);
      FIXED_COLS_RADIO_BUTTON.setSelected(true);

      // Perform actual refresh
      FIXED_COLS_RADIO_BUTTON.actionPerformed(null);
      zoomDisplayToFit();
    } // actionPerformed()
  } // nested class FitZoomRadioButton

  /** Fixed zoom radio button.
  *
  */
  protected class FixedZoomRadioButton extends JRadioButton
                                  implements ActionListener
  {
    private FixedZoomRadioButton()
    {
      super("Fixed");

      addActionListener(this);
    } // constructor()

    private FixedZoomRadioButton(Locale theLocale)
    {
      super(ResourceAdministrator.getLocalizedString("fixed"));

      addActionListener(this);
    } // constructor()

    @Override
    public void actionPerformed(ActionEvent theEvent)
    {
      setZoomFactor(getFixedZoomFactor());
      setSinglePageZoomFactor(getSinglePageFixedZoomFactor());

      // Re-enable column fitting only while the column controls are enabled.
      if (FIXED_COLS_RADIO_BUTTON.isEnabled())
        FIT_COLS_RADIO_BUTTON.setEnabled(true);
      updateDisplayPanelSize();
    } // actionPerformed()
  } // nested class FixedZoomRadioButton

  /** Panel/container resize event listener.
  *
  */
  private class PanelResizeListener extends ComponentAdapter
  {
    @Override
    public void componentResized(ComponentEvent theEvent)
    {
      handlePanelResize();
    } // componentResized()
  } // nested class PanelResizeListener

  /** Initial page selection mode.
  *
  * @see #getInitialSelectionMode
  * @see #setInitialSelectionMode
  *
  */
  private static int initialSelectionMode = INITIAL_SELECT_DEFAULT;

  /** Page selection grid panel scrolling panel.
  *
  */
  private final VerticallyScrollablePanel PAGE_GRID_SCROLL_PANEL;

  /** Show Margins Check Box.
  *
  */
  protected final ShowMarginsCheckBox SHOW_MARGINS_CHECK_BOX;

  /** Show Size Check Box.
  *
  */
  protected final ShowSizeCheckBox SHOW_SIZE_CHECK_BOX;

  /** Gray Scale Check Box.
  *
  */
  protected final GrayScaleCheckBox GRAY_SCALE_CHECK_BOX;

  /** Fit Columns Radio Button.
  *
  */
  protected final FitColumnsRadioButton FIT_COLS_RADIO_BUTTON;

  /** Fixed Columns Radio Button.
  *
  */
  protected final FixedColumnsRadioButton FIXED_COLS_RADIO_BUTTON;

  /** Fixed Columns Combo Box.
  *
  */
  protected final FixedColumnsComboBox FIXED_COLS_COMBO_BOX =
    new FixedColumnsComboBox();

  /** Fit Zoom Radio Button.
  *
  */
  protected final FitZoomRadioButton FIT_ZOOM_RADIO_BUTTON;

  /** Fixed Zoom Radio Button.
  *
  */
  protected final FixedZoomRadioButton FIXED_ZOOM_RADIO_BUTTON;

  /** Display panel.
  *
  */
  private AbstractOverviewPanel overviewDisplayPanel = null;

  /** Page selection grid panel.
  *
  */
  private NumberRangeSelectionGridPanel pageSelectionGridPanel = null;

  /** Zoom percentage label.
  *
  */
  private JLabel zoomPercentageLabel = new JLabel();

  /** Columns panel.
  *
  */
  private JPanel columnsPanel = null;

  /** Display initialized flag.
  *
  */
  private boolean displayInitialized = false;

  /** Zoom factor.
  *
  */
  private float zoomFactor = 0.0f;

  /** Single page zoom factor.
  *
  */
  private float singlePageZoomFactor = 0.0f;

  /** (Custom) Fixed Zoom factor.
  *
  */
  private float fixedZoomFactor = 0.0f;

  /** Single-page (custom) Fixed Zoom factor.
  *
  */
  private float singlePageFixedZoomFactor;

  /** Maximum number of pages that may be displayed.
  *
  */
  private int maxDisplayPages = DEFAULT_MAXIMUM_DISPLAY_PAGES;

  protected AbstractOverviewControlPanel(String theName, Locale theLocale,
    AbstractOverviewPanel theOverviewDisplayPanel,
    float theFixedZoomFactor, float theSinglePageFixedZoomFactor)
  {
    super(ResourceAdministrator.getLocalizedString("overview"));

    // Only the upper bound is rejected; values at or below zero, and values below the minimum, are
    // accepted here and clamped further down.
    if (theFixedZoomFactor > MAXIMUM_FIXED_ZOOM_FACTOR)
    {
      String theMsg = "The Fixed Zoom Factor cannot be greater " +
        "than 1.0.\nInvalid value: " + theFixedZoomFactor;

      throw (new IllegalArgumentException(theMsg));
    } // if invalid Fixed Zoom Factor

    PAGE_GRID_SCROLL_PANEL =
      new VerticallyScrollablePanel(new BorderLayout(0, 0), 0);

    if (theLocale == null)
    {
      SHOW_MARGINS_CHECK_BOX = new ShowMarginsCheckBox();
      SHOW_SIZE_CHECK_BOX = new ShowSizeCheckBox();
      GRAY_SCALE_CHECK_BOX = new GrayScaleCheckBox();
      FIT_COLS_RADIO_BUTTON = new FitColumnsRadioButton();
      FIXED_COLS_RADIO_BUTTON = new FixedColumnsRadioButton();
      FIT_ZOOM_RADIO_BUTTON = new FitZoomRadioButton();
      FIXED_ZOOM_RADIO_BUTTON = new FixedZoomRadioButton();
    } // if no Locale
    else
    {
      SHOW_MARGINS_CHECK_BOX = new ShowMarginsCheckBox(theLocale);
      SHOW_SIZE_CHECK_BOX = new ShowSizeCheckBox(theLocale);
      GRAY_SCALE_CHECK_BOX = new GrayScaleCheckBox(theLocale);
      FIT_COLS_RADIO_BUTTON = new FitColumnsRadioButton(theLocale);
      FIXED_COLS_RADIO_BUTTON = new FixedColumnsRadioButton(theLocale);
      FIT_ZOOM_RADIO_BUTTON = new FitZoomRadioButton(theLocale);
      FIXED_ZOOM_RADIO_BUTTON = new FixedZoomRadioButton(theLocale);
    } // if given Locale

    // Initialize fixed custom zoom.
    if (theFixedZoomFactor <= 0.0f)
      theFixedZoomFactor = DEFAULT_ZOOM_FACTOR;

    else if (theFixedZoomFactor < MINIMUM_ZOOM_FACTOR)
      theFixedZoomFactor = MINIMUM_ZOOM_FACTOR;

    else if (theFixedZoomFactor > MAXIMUM_FIXED_ZOOM_FACTOR)
      theFixedZoomFactor = MAXIMUM_FIXED_ZOOM_FACTOR;

    setFixedZoomFactor(theFixedZoomFactor);

    // Initialize minimum and maximum fixed single-page zoom.
    if (theSinglePageFixedZoomFactor <= 0.0f)
      theSinglePageFixedZoomFactor = DEFAULT_SINGLE_PAGE_ZOOM_FACTOR;

    else if (theSinglePageFixedZoomFactor < MINIMUM_ZOOM_FACTOR)
      theSinglePageFixedZoomFactor = MINIMUM_ZOOM_FACTOR;

    else if (theSinglePageFixedZoomFactor > MAXIMUM_FIXED_ZOOM_FACTOR)
      theSinglePageFixedZoomFactor = MAXIMUM_FIXED_ZOOM_FACTOR;

    setSinglePageFixedZoomFactor(theSinglePageFixedZoomFactor);

    // The display panel must be assigned before initializeContents, because the layout code and
    // the resize listener it installs reach the panel through getDisplayPanel.
    overviewDisplayPanel = theOverviewDisplayPanel;
    initializeContents(theLocale, theOverviewDisplayPanel);
  } // constructor()

  /** Initial selection mode.
  *
  * @see #getInitialSelectionMode
  * @see #setInitialSelectionMode
  *
  */
  public static int getInitialSelectionMode()
  {
    return (initialSelectionMode);
  } // getInitialSelectionMode()

  /** Initialize the fit to size, selected page numbers, etc. display.
  *
  * This is called after construction, once the Overview Panel is ready.
  *
  */
  public void initializeDisplay()
  {
    // The column mode and count are captured first, because the update calls below can change the
    // radio buttons and the combo box before they are restored.
    boolean isFixedColsSelected = FIXED_COLS_RADIO_BUTTON.isSelected();
    int theColCount = FIXED_COLS_COMBO_BOX.getColumnCount();

    // Initialize the size label visibility.
    if (SHOW_SIZE_CHECK_BOX.isSelected())
      SHOW_SIZE_CHECK_BOX.actionPerformed(null);
    // Runs while the initialized flag is still false, so the refresh and fit helpers that check
    // that flag return early at this point.
    updateDisplay(); // causes media update

    FIXED_COLS_COMBO_BOX.selectColumnCount(theColCount);
    if (isFixedColsSelected)
      FIXED_COLS_RADIO_BUTTON.setSelected(true);
    else
      FIT_COLS_RADIO_BUTTON.setSelected(true);

    // The flag has to be set before the zoom and column actions below; otherwise
    // refreshControlledDisplay, zoomDisplayToFit and the grid arrangement update would all do
    // nothing.
    setDisplayInitialized(true);

    // Column fitting is available only with fixed zoom.
    FIT_COLS_RADIO_BUTTON.setEnabled(isUsingFixedZoomFactor());

    // Sync zoom settings.
    if (FIXED_ZOOM_RADIO_BUTTON.isSelected())
      FIXED_ZOOM_RADIO_BUTTON.actionPerformed(null);

    else
      FIT_ZOOM_RADIO_BUTTON.actionPerformed(null);

    // The column action must follow the zoom action, because FitZoomRadioButton forces the Fixed
    // columns button on and disables Fit.
    if (FIXED_COLS_RADIO_BUTTON.isSelected())
      FIXED_COLS_RADIO_BUTTON.actionPerformed(null);

    else
    {
      // Set the display to track container size, setting zoom to fit as well.
      getDisplayPanel().configureToTrackContainerSize();
      FIT_COLS_RADIO_BUTTON.actionPerformed(null);
    } // if

    // This refresh comes after both the zoom and column modes are settled, so the grid arrangement
    // matches the final layout.
    refreshControlledDisplay(); // causes grid panel update

    // Notify overview panel that it's ready for painting.
    getDisplayPanel().setReadyForPainting();

    // Must run last: the default selection mode reads the full layout size, and that size is only
    // valid once the zoom fit has happened.
    selectInitialPages(); // after zoom fit has occurred
  } // initializeDisplay()

// -----
// Implementation of Selection Observer interface
// -----

  /** Handle selection change.
  *
  */
  public void selectedValue(int theSelectedPageNumber)
  {
    selectedValueRange(theSelectedPageNumber, theSelectedPageNumber);
  } // selectedValue()

  /** Handle page numbers change selection.
  *
  */
  public void selectedValueRange(int theStartPageNumber,
    int theStopPageNumber)
  {
    NumberRangeSelectionGridPanel thePageSelectionGridPanel =
      getPageSelectionGridPanel();
    AbstractOverviewPanel theDisplayPanel = getDisplayPanel();
    float theZoomFactor = 0.0f;
    // A range with equal ends is one page, which uses the single-page fixed zoom factor instead of
    // the multi-page one.
    boolean isSinglePage = (theStartPageNumber == theStopPageNumber);
    boolean isPageRangeChanged = false;
    int theStartY = thePageSelectionGridPanel.getValueCellY(theStartPageNumber);
    int theEndY = thePageSelectionGridPanel.getValueCellY(theStopPageNumber);
    int theRowHeight = thePageSelectionGridPanel.getRowHeight();
    // The height to keep visible spans from the top of the first row to the bottom of the last;
    // for example, rows at y=0 and y=40 with a height of 20 need 60.
    int theRequiredVisability = (theEndY - theStartY) + theRowHeight;

    PAGE_GRID_SCROLL_PANEL.scrollToVisible(theStartY, theRequiredVisability);

    if (isUsingFixedZoomFactor())
    {
      theZoomFactor = (isSinglePage)? getSinglePageFixedZoomFactor() :
        getFixedZoomFactor();

      // Page numbers start at 1 and the display panel indexes pages from 0, hence the minus one.
      isPageRangeChanged = theDisplayPanel.setPageIndexRange(
        theStartPageNumber-1, theStopPageNumber-1, theZoomFactor);

      // Sync the grid arrangement for multi-page ranges.
      if (!isSinglePage)
        updatePageSelectionGridArrangement();

    } // if fixed zoom factor
    else
      isPageRangeChanged = theDisplayPanel.setPageIndexRange(theStartPageNumber-1,
        theStopPageNumber-1, MINIMUM_ZOOM_FACTOR, MAXIMUM_FIT_ZOOM_FACTOR);

    // Shows the zoom the display panel actually ended up with, which in fit mode is only known
    // after the range has been set.
    updateZoomLabel(theDisplayPanel.getZoomFactor());
    theDisplayPanel.repaint();

    // Navigation is reported only when the page range actually changed, so reselecting the same
    // range is silent.
    if (isPageRangeChanged)
      navigatedPage();
  } // selectedValueRange()

// -----
// Public instance methods
// -----

  /** Set control state.
  *
  */
  public void setControlState(ControlState theControlState)
  {
    boolean isToUseFixedColumns = false;

    // This writes into the caller's state object, so after the call the caller sees
    // fixedZoomFactor forced to true.
    if (!isZooomingEnabled())
    // Sync always to fixed zoom mode if zooming is disabled.
      theControlState.fixedZoomFactor = true;

    // Fit columns is used only when both fit columns and fixed zoom are requested, because fit
    // columns is unavailable under fit zoom.
    isToUseFixedColumns = (!theControlState.fitColumns) ||
      (!theControlState.fixedZoomFactor);

    // Turn the margins drawing at display panel.
    SHOW_MARGINS_CHECK_BOX.setSelected(theControlState.highlightingMargins);
    // setSelected does not fire the action listeners, so each handler is called directly to push
    // the state to the display.
    SHOW_MARGINS_CHECK_BOX.actionPerformed(null);

    // Turn the size displaying at display panel.
    SHOW_SIZE_CHECK_BOX.setSelected(theControlState.displayingSize);
    SHOW_SIZE_CHECK_BOX.actionPerformed(null);

    // Turn the displayed images to grayscale.
    GRAY_SCALE_CHECK_BOX.setSelected(theControlState.grayScaleImages);
    GRAY_SCALE_CHECK_BOX.actionPerformed(null);

    // Select the columns mode and count.
    FIT_COLS_RADIO_BUTTON.setSelected(!isToUseFixedColumns);
    FIXED_COLS_RADIO_BUTTON.setSelected(isToUseFixedColumns);
    FIXED_COLS_COMBO_BOX.selectColumnCount(theControlState.fixedColumnCount);

    // Select the zoom mode.
    FIT_ZOOM_RADIO_BUTTON.setSelected(!theControlState.fixedZoomFactor);
    FIXED_ZOOM_RADIO_BUTTON.setSelected(theControlState.fixedZoomFactor);
  } // setControlState()

  /** Set initial selection mode.
  *
  * @param theSelectionMode Selection mode; must be one of the possible
  * constant values for selection mode:
  * <BR>- <SAMP>INITIAL_SELECT_FIRST_PAGE</SAMP>
  * <BR>- <SAMP>INITIAL_SELECT_FIRST_ROW</SAMP>
  * <BR>- <SAMP>INITIAL_SELECT_ALL_OR_MAX</SAMP>
  * <BR>- <SAMP>INITIAL_SELECT_DEFAULT</SAMP>
  *
  * Otherwise, the argument is converted to <SAMP>INITIAL_SELECT_DEFAULT</SAMP>.
  *
  * @see #getInitialSelectionMode
  *
  */
  public static void setInitialSelectionMode(int theSelectionMode)
  {
    // Any value other than the first three constants, including out-of-range values, is stored as
    // INITIAL_SELECT_DEFAULT.
    if ((theSelectionMode == INITIAL_SELECT_FIRST_PAGE) ||
        (theSelectionMode == INITIAL_SELECT_FIRST_ROW) ||
        (theSelectionMode == INITIAL_SELECT_ALL_OR_MAX))
      initialSelectionMode = theSelectionMode;
    else
      initialSelectionMode = INITIAL_SELECT_DEFAULT;
  } // setInitialSelectionMode()

  /** Store control state.
  *
  */
  public void storeControlState(ControlState theControlState)
  {
    theControlState.highlightingMargins = SHOW_MARGINS_CHECK_BOX.isSelected();
    theControlState.grayScaleImages = GRAY_SCALE_CHECK_BOX.isSelected();
    theControlState.displayingSize = SHOW_SIZE_CHECK_BOX.isSelected();
    // This records the Fit button itself, which can be true even while Fit is disabled;
    // setControlState reconciles this against the zoom mode.
    theControlState.fitColumns = FIT_COLS_RADIO_BUTTON.isSelected();
    theControlState.fixedColumnCount = FIXED_COLS_COMBO_BOX.getColumnCount();
    theControlState.fixedZoomFactor = FIXED_ZOOM_RADIO_BUTTON.isSelected();
  } // storeControlState()

// -----
// Implementation of Selection Observer interface
// -----

  public void unselectedAllValues(int theStartCellValue, int theStopCellValue)
  {
    // Nothing to do here.
  } // unselectedAllValues()

// -----
// Protected instance methods
// -----

  /** Retrieve columns panel.
*
*/
  protected JPanel getColumnsPanel()
  {
    return (columnsPanel);
  } // getColumnsPanel()

  /** Retrieve display panel.
  *
  */
  protected AbstractOverviewPanel getDisplayPanel()
  {
    return (overviewDisplayPanel);
  } // getDisplayPanel()

  protected AbstractPageImageDisplayPanel getPageImageDisplayPanel()
  {
    return (overviewDisplayPanel);
  } // getPageImageDisplayPanel()

  /** Retrieve page selection grid panel.
  *
  */
  protected NumberRangeSelectionGridPanel getPageSelectionGridPanel()
  {
    return (pageSelectionGridPanel);
  } // getPageSelectionGridPanel()

  /** Retrieve single page zoom factor.
  *
  */
  protected float getSinglePageZoomFactor()
  {
    return (singlePageZoomFactor);
  } // getSinglePageZoomFactor()

  /** Retrieve zoom factor.
  *
  */
  protected float getZoomFactor()
  {
    return (zoomFactor);
  } // getZoomFactor()

  /** Handle panel resize.
  *
  * Sync display to new size, etc.
  *
  */
  protected void handlePanelResize()
  {
    NumberRangeSelectionGridPanel thePageSelectionGridPanel =
      getPageSelectionGridPanel();
    AbstractOverviewPanel theDisplayPanel = null;
    Dimension theFullLayoutSize = null;
    boolean isRearranged = false;
    int thePageCount = 0;

    // Nothing to do until the display is initialized.
    if (!isDisplayInitialized())
      return;

    if (isUsingFixedZoomFactor())
    {
      theDisplayPanel = getDisplayPanel();
      // In fixed zoom the display panel rearranges for the new size, and the grid is rebuilt only
      // when that rearrangement reports a change.
      isRearranged = theDisplayPanel.handleContainerResize();

      // Sync grid panel layout with effects of zoom.
      if (isRearranged)
      {
        theFullLayoutSize = theDisplayPanel.computeFullLayoutSize();
        thePageSelectionGridPanel.setArrangement(
          theDisplayPanel.getFullPageCount(), theFullLayoutSize.width);

        theDisplayPanel.invalidate();
      } // if page grid panel arrangement has changed
    } // if using fixed zoom factor
    else
      zoomDisplayToFit();

    // Ensure that the page selection grid panel reflows
    // when vertical scroll bar visibility has changed.
    if (PAGE_GRID_SCROLL_PANEL.isScrollBarVisibilityChanged())
      thePageSelectionGridPanel.invalidate();

    validate();
    repaint();
  } // handlePanelResize()

  /** Check if display is properly initialized.
  *
  * @see #isUsingFixedZoomFactor
  *
  */
  protected boolean isDisplayInitialized()
  {
    return (displayInitialized);
  } // isDisplayInitialized()

  /** Check if current zoom represents a fixed zoom factor.
  *
  * @see #isDisplayInitialized
  *
  */
  protected boolean isUsingFixedZoomFactor()
  {
    // A positive zoom factor means fixed zoom; zero means fit to size.
    if (zoomFactor > 0.0f)
      return (true);

    return (false);
  } // isUsingFixedZoomFactor()

  /** Check if zooming using this panel is enabled.
  *
  * @see #setZooomingEnabled
  *
  */
  protected boolean isZooomingEnabled()
  {
    return (FIT_ZOOM_RADIO_BUTTON.isEnabled());
  } // isZooomingEnabled()

  /** Perform the actual goto next page at grid panel.
  *
  */
  protected void navigateToNext()
  {
    getPageSelectionGridPanel().selectCellGroupNext(true);
  } // navigateToNext()

  /** Perform the actual goto previous page at grid panel.
  *
  */
  protected void navigateToPrevious()
  {
    getPageSelectionGridPanel().selectCellGroupPrevious(true);
  } // navigateToPrevious()

  /** Refresh displayed panels.
  *
  */
  protected void refreshControlledDisplay()
  {
    AbstractOverviewPanel theDisplayPanel = getDisplayPanel();
    // The attribute set is fetched before the initialization check, so the print info holder has
    // to be available even on early calls.
    PrintRequestAttributeSet theAttributeSet =
      getPrintInfoHolder().getAttributeSet();

    // Nothing to do until the display is initialized.
    if (!isDisplayInitialized())
      return;

    updateMediaLabel(theAttributeSet);
    updatePageSelectionGridArrangement();

    if (isUsingFixedZoomFactor())
      // Fix panel page count but keep original zoom factor
      updateDisplayPanelSize();

    else
    // Fix panel page count with resize to fit
      zoomDisplayToFit();

    theDisplayPanel.repaint();
  } // refreshControlledDisplay()

  /** Select initial page numbers.
  *
  * This must be called explicitly once the display has been initialized.
  *
  */
  protected void selectInitialPages()
  {
    Dimension theLayoutSize = null;
    // The current audible setting is saved so it can be restored after the selection, which would
    // otherwise give a cue.
    boolean isPageNavigationAudible = isPageNavigationAudible();

    setPageNavigationAudible(false); // no audible cue for the initial selection
    switch (getInitialSelectionMode())
    {
    case INITIAL_SELECT_FIRST_PAGE:
      // Page numbers in the grid start at 1.
      getPageSelectionGridPanel().selectCellValue(1, true);
      break;

    case INITIAL_SELECT_FIRST_ROW:
      getPageSelectionGridPanel().selectFirstRowCells(true);
      break;

    case INITIAL_SELECT_ALL_OR_MAX:
      getPageSelectionGridPanel().selectAllCells(true);
      break;

    case INITIAL_SELECT_DEFAULT:
    default:
      theLayoutSize = getDisplayPanel().getFullLayoutSize();

      // Everything is selected only when the layout is at most 3 rows and at most 4 cells; for
      // example 2 by 2 selects all, while 1 by 5 selects just the first row.
      if ((theLayoutSize.height <= 3) &&
          ((theLayoutSize.height * theLayoutSize.width) <= 4))
        getPageSelectionGridPanel().selectAllCells(true);

      else
        getPageSelectionGridPanel().selectFirstRowCells(true);

      break;
    } // switch
    setPageNavigationAudible(isPageNavigationAudible);
  } // selectInitialPages()

  /** Configure enabling of Columns selection control.
  *
  * @param theFixedColCount Fixed number of columns for display panel,
  * or <SAMP>0</SAMP> to keep Fit to size.
  *
  */
  protected void setColumnsSelectionEnabled(boolean isEnabled,
    int theFixedColCount)
  {
    // A count of zero or below means the current Fit/Fixed selection is left unchanged.
    boolean isFixedColsSelected = (theFixedColCount > 0);

    FIXED_COLS_RADIO_BUTTON.setEnabled(isEnabled);
    FIXED_COLS_COMBO_BOX.setEnabled(isEnabled && isFixedColsSelected);

    // Fit columns is enabled only under fixed zoom, matching the rule in initializeDisplay.
    FIT_COLS_RADIO_BUTTON.setEnabled(isEnabled &&
      FIXED_ZOOM_RADIO_BUTTON.isSelected());

    if (isFixedColsSelected)
    {
      FIXED_COLS_RADIO_BUTTON.setSelected(true);
      FIXED_COLS_COMBO_BOX.selectColumnCount(theFixedColCount);
    } // if fixed control
  } // setColumnsSelectionEnabled()

  /** Set display panel initialization flag.
  *
  * Note that auto-update of page selection grid arrangement is disabled
  * until the flag is set.
  *
  * @see #isDisplayInitialized
  *
  */
  protected void setDisplayInitialized(boolean isInitialized)
  {
    displayInitialized = isInitialized;
  } // setDisplayInitialized()

  /** Set visibility status of panel(s) containing Page Selection Grid Panel.
  *
  * Note that it does not actually change the visibility status of the
  * Page Selection Grid Panel itself, only that of the nearest ancestor
  * container holding more than one component.
  *
  */
  protected void setPageSelectionGridPanelVisible(boolean isVisible)
  {
    Container theParentContainer = getPageSelectionGridPanel().getParent();

    // Climb past containers that hold only a single component.
    while (theParentContainer.getComponentCount() <= 1)
      theParentContainer = theParentContainer.getParent();

    theParentContainer.setVisible(isVisible);
  } // setPageSelectionGridPanelVisible()

  /** Enable/Disable (fixed) Zoom configuring at this panel.
  *
  * @see #isZooomingEnabled
  *
  */
  protected void setZooomingEnabled(boolean isEnabled)
  {
    FIT_ZOOM_RADIO_BUTTON.setEnabled(isEnabled);
    FIXED_ZOOM_RADIO_BUTTON.setEnabled(isEnabled);

    if (!isEnabled)
    {
      FIXED_ZOOM_RADIO_BUTTON.setSelected(true);
      // With zooming disabled, all zoom factors are pinned to 1.0 and the page limit drops to 4,
      // which keeps full-size pages to a small number.
      setSinglePageZoomFactor(MAXIMUM_FIXED_ZOOM_FACTOR);
      setZoomFactor(MAXIMUM_FIXED_ZOOM_FACTOR);
      setSinglePageFixedZoomFactor(MAXIMUM_FIXED_ZOOM_FACTOR);
      setFixedZoomFactor(MAXIMUM_FIXED_ZOOM_FACTOR);
      // Requires the page selection grid panel to exist already, because setMaxDisplayPages
      // updates it.
      setMaxDisplayPages(4);
    } // if zooming is disabled
    else
      setMaxDisplayPages(DEFAULT_MAXIMUM_DISPLAY_PAGES);

    getDisplayPanel().setToUseFractionalMetrics(isEnabled);
  } // setZooomingEnabled()

  /** Set display panel size according to current zoom factor
  * and visible pages count.
  *
  */
  protected void updateDisplayPanelSize()
  {
    AbstractOverviewPanel theDisplayPanel = getDisplayPanel();
    float theZoomFactor = 0.0f;

    // The factor is picked by the display panel's current single-page state, not by the last range
    // that was selected.
    theZoomFactor = theDisplayPanel.isSinglePageDisplay()?
      getSinglePageFixedZoomFactor() : getFixedZoomFactor();

    // Any later change to the zoom factors only reaches the display through this call.
    theDisplayPanel.setZoomFactorResize(theZoomFactor, true);
    updateZoomLabel(theZoomFactor);
  } // updateDisplayPanelSize()

  /** Make page selection grid panel correspond to display panel columns.
  *
  * Rearrangement occurs only if it's necessary.
  *
  * @return Whether page grid panel arrangement has been actually redone.
  *
  */
  protected boolean updatePageSelectionGridArrangement()
  {
    NumberRangeSelectionGridPanel thePageSelectionGridPanel =
      getPageSelectionGridPanel();
    AbstractOverviewPanel theDisplayPanel = getDisplayPanel();
    Dimension theLayoutSize = null;
    boolean isRearranged = false;
    int thePageCount = 0;

    // Nothing to do until the display is initialized.
    if (!isDisplayInitialized())
      return (false);

    theLayoutSize = theDisplayPanel.computeFullLayoutSize();
    thePageCount = theDisplayPanel.getFullPageCount();

    // Avoid unnecessary rearrangements.
    if (!thePageSelectionGridPanel.isMatchingArrangement(
        thePageCount, theLayoutSize.width))
    {
      thePageSelectionGridPanel.setArrangement(
        thePageCount, theLayoutSize.width);
      isRearranged = true;

      theDisplayPanel.invalidate();
      validate();
      repaint();
    } // if page grid panel arrangement needs changing

    return (isRearranged);
  } // updatePageSelectionGridArrangement()

  /** Fix zoom of display panel to fit determined limits.
  *
  */
  protected void zoomDisplayToFit()
  {
    AbstractOverviewPanel theDisplayPanel = getDisplayPanel();
    float theZoomFactor = 0.0f;

    // Nothing to do until the display is initialized.
    if (!isDisplayInitialized())
      return;

    theZoomFactor = theDisplayPanel.setZoomFactorToFit(
      MINIMUM_ZOOM_FACTOR, MAXIMUM_FIT_ZOOM_FACTOR);
    theDisplayPanel.repaint();

    // Show the fitted zoom only when it is within limits.
    if (theZoomFactor >= MINIMUM_ZOOM_FACTOR)
      updateZoomLabel(theZoomFactor);
  } // zoomDisplayToFit()

// -----
// Private instance methods
// -----

  /** Construct <I>Select All</I> button label text, respecting page limit.
  *
  * @return String array with two elements: the text for selecting all pages
  * and the text for selecting the first pages up to the limit.
  *
  */
  private String[] buildSelectAllButtonText(Locale theLocale,
    int theMaxDisplayPages)
  {
    String[] theText = new String[2];

    if (theLocale == null)
    {
      theText[0] = "All";
      // The second text is for the limited selection; for example, a limit of 10 gives "First 10".
      theText[1] = "First " + theMaxDisplayPages;
    } // if no Locale
    else
    {
      theText[0] = ResourceAdministrator.getLocalizedString("page.all");
      theText[1] = (ResourceAdministrator.getLocalizedString("page.firstPlural") +
        " " + theMaxDisplayPages);
    } // else given Locale

    return (theText);
  } // buildSelectAllButtonText()

  /** Utility method for creating/initializing Columns panel.
  *
  */
  private JPanel createColumnsPanel(Locale theLocale)
  {
    ButtonGroup theButtonGroup = new ButtonGroup();
    JPanel theFixedColumnsPanel = new JPanel(new RowLayout(2, 0));
    String theTitleString = null;

    columnsPanel = new JPanel(new ColLayout(0, 0));

    if (theLocale == null)
      theTitleString = "Columns";
    else
      theTitleString = ResourceAdministrator.getLocalizedString("columns");

    columnsPanel.add(new JLabel(theTitleString));

    // Fit columns is the starting default; initializeDisplay and setControlState can override it.
    FIT_COLS_RADIO_BUTTON.setSelected(true);
    theButtonGroup.add(FIT_COLS_RADIO_BUTTON);
    columnsPanel.add(FIT_COLS_RADIO_BUTTON);

    theButtonGroup.add(FIXED_COLS_RADIO_BUTTON);
    theFixedColumnsPanel.add(FIXED_COLS_RADIO_BUTTON);
    theFixedColumnsPanel.add(FIXED_COLS_COMBO_BOX);
    columnsPanel.add(theFixedColumnsPanel);

    return (columnsPanel);
  } // createColumnsPanel()

  /** Utility method for creating/initializing a Containing Scroll Pane for a
  * given Selection Grid Panel.
  *
  * @return Containing Scroll Pane.
  *
  */
  private JScrollPane createContainingScrollPane(
    NumberRangeSelectionGridPanel theGridPanel)
  {
    JScrollPane theScrollPane =
      PAGE_GRID_SCROLL_PANEL.createContainingScrollPane(true);

    PAGE_GRID_SCROLL_PANEL.add(theGridPanel);
    theScrollPane.setFocusable(false);
    // Removing the scroll pane's ancestor input map stops it taking keys that the grid panel
    // handles for page navigation.
    theScrollPane.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, null);

    // Child resize notifications go to this panel, which observes the grid through this scroll
    // panel.
    PAGE_GRID_SCROLL_PANEL.addChildResizeListener(this);

    return (theScrollPane);
  } // createContainingScrollPane()

  /** Utility method for creating display control panel.
  *
  */
  private JPanel createDisplayControlPanel(Locale theLocale)
  {
    JPanel thePanel = new JPanel(new ColLayout(1, 2));

    thePanel.add(SHOW_MARGINS_CHECK_BOX);
    thePanel.add(SHOW_SIZE_CHECK_BOX);
    thePanel.add(GRAY_SCALE_CHECK_BOX);

    return (thePanel);
  } // createDisplayControlPanel()

  /** Utility method for creating display panel container.
  *
  */
  private JPanel createDisplayPanelContainer(
    AbstractOverviewPanel theOverviewDisplayPanel)
  {
    JPanel theContainerPanel = new JPanel(new BorderLayout());

    theContainerPanel.add(theOverviewDisplayPanel, BorderLayout.CENTER);
    theContainerPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));

    return (theContainerPanel);
  } // createDisplayPanelContainer()

  /** Utility method for creating Page selection display panel.
  *
  */
  private JPanel createPageSelectionDisplayPanel(Locale theLocale)
  {
    NumberRangeSelectionGridPanel theGridPanel =
      createPageSelectionGridPanel();
    ColLayout theLayout = new ColLayout(1, 0, 3);
    JPanel thePageSelectionDisplayPanel = new JPanel(theLayout);
    JPanel theButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 8, 0));
    JScrollPane theContainingScrollPane =
      createContainingScrollPane(theGridPanel);
    String[] theButtonText = null;
    int theMaxDisplayPages = getMaxDisplayPages();

    theButtonText = buildSelectAllButtonText(theLocale, theMaxDisplayPages);

    // The scroll pane absorbs any shrinking of this panel.
    theLayout.setShrinkingComponent(theContainingScrollPane);

    theButtonPanel.add(theGridPanel.createSelectAllButton(
      theButtonText[0], theButtonText[1], null));

    thePageSelectionDisplayPanel.add(theContainingScrollPane);
    thePageSelectionDisplayPanel.add(theButtonPanel);

    return (thePageSelectionDisplayPanel);
  } // createPageSelectionDisplayPanel()

  /** Utility method for creating/initializing Page selection grid panel;
  * also assigns the <SAMP>pageSelectionGridPanel</SAMP> instance variable.
  *
  */
  private NumberRangeSelectionGridPanel createPageSelectionGridPanel()
  {
    // The same mode value goes to the grid constructor and to its page key actions so the two
    // agree.
    int SELECTION_MODE = 2;

    pageSelectionGridPanel = new NumberRangeSelectionGridPanel(this,
      SELECTION_MODE);

    pageSelectionGridPanel.addPageKeyActions(SELECTION_MODE);
    // The selection limit starts at the current maximum page count; setMaxDisplayPages updates it
    // later.
    pageSelectionGridPanel.setMaxSelectedCellCount(getMaxDisplayPages());

    return (pageSelectionGridPanel);
  } // createPageSelectionGridPanel()

  /** Utility method for creating toolbar panel.
  *
  */
  private ToolBarPanel createToolBarPanel(Locale theLocale)
  {
    ColLayout theLayout = new ColLayout(1, 2);
    ToolBarPanel thePanel = new ToolBarPanel(theLayout);
    JPanel thePageSelectionPanel = createPageSelectionDisplayPanel(theLocale);

    // The page selection panel absorbs any shrinking of the toolbar.
    theLayout.setShrinkingComponent(thePageSelectionPanel);

    thePanel.add(createZoomPanel(theLocale));
    thePanel.add(new JSeparator(JSeparator.HORIZONTAL));

    thePanel.add(createDisplayControlPanel(theLocale));
    thePanel.add(new JSeparator(JSeparator.HORIZONTAL));

    thePanel.add(createColumnsPanel(theLocale));
    thePanel.add(new JSeparator(JSeparator.HORIZONTAL));

    thePanel.add(thePageSelectionPanel);
    thePanel.add(new JSeparator(JSeparator.HORIZONTAL));
    thePanel.add(Box.createGlue());

    return (thePanel);
  } // createToolBarPanel()

  /** Utility method for creating/initializing Zoom panel.
  *
  */
  private JPanel createZoomPanel(Locale theLocale)
  {
    ButtonGroup theButtonGroup = new ButtonGroup();
    JPanel theZoomPanel = new JPanel(new ColLayout(1, 0));
    JPanel theInnerPanel = new JPanel(new RowLayout(2, 2));
    String theLabelText = null;

    if (theLocale == null)
      theLabelText = "Zoom: ";

    else
      theLabelText = ResourceAdministrator.getLocalizedString("zoom") + ": ";

    theInnerPanel.add(new JLabel(theLabelText));
    theInnerPanel.add(getZoomPercentageLabel());

    theButtonGroup.add(FIT_ZOOM_RADIO_BUTTON);
    theButtonGroup.add(FIXED_ZOOM_RADIO_BUTTON);

    theZoomPanel.add(theInnerPanel);
    theZoomPanel.add(FIT_ZOOM_RADIO_BUTTON);
    theZoomPanel.add(FIXED_ZOOM_RADIO_BUTTON);

    return (theZoomPanel);
  } // createZoomPanel()

  /** Retrieve Fixed zoom factor.
  *
  */
  private float getFixedZoomFactor()
  {
    return (fixedZoomFactor);
  } // getFixedZoomFactor()

  /** Retrieve maximum number of pages that may be displayed.
  *
  */
  private int getMaxDisplayPages()
  {
    return (maxDisplayPages);
  } // getMaxDisplayPages()

  /** Retrieve Single-page Fixed zoom factor.
  *
  */
  private float getSinglePageFixedZoomFactor()
  {
    return (singlePageFixedZoomFactor);
  } // getSinglePageFixedZoomFactor()

  /** Retrieve zoom percentage label.
  *
  */
  private JLabel getZoomPercentageLabel()
  {
    return (zoomPercentageLabel);
  } // getZoomPercentageLabel()

  /** Utility method for initializing componentsof this panel.
  *
  */
  private void initializeContents(Locale theLocale,
    AbstractOverviewPanel theOverviewDisplayPanel)
  {
    setLayout(new BorderLayout(7, 7));
    setBorder(EMPTY_BORDER);

    add(createToolBarPanel(theLocale), BorderLayout.WEST);
    add(createDisplayScrollPane(theOverviewDisplayPanel), BorderLayout.CENTER);
    add(createMediaLabel(2), BorderLayout.SOUTH);

    addComponentListener(new PanelResizeListener());
  } // initializeContents()

  /** Set Fixed zoom factor.
  *
  * @see #isUsingFixedZoomFactor
  *
  */
  private void setFixedZoomFactor(float theFactor)
  {
    fixedZoomFactor = theFactor;
  } // setFixedZoomFactor()

  /** Set maximum number of pages that may be displayed.
  *
  * @see #getMaxDisplayPages
  * @see #DEFAULT_MAXIMUM_DISPLAY_PAGES
  *
  */
  private void setMaxDisplayPages(int theMaxPages)
  {
    NumberRangeSelectionGridPanel thePageSelectionPanel =
      getPageSelectionGridPanel();
    String[] theButtonText = null;

    maxDisplayPages = theMaxPages;

    // The default locale is used here, so the labels are localized even if the panel was built
    // with a null locale and English text.
    theButtonText = buildSelectAllButtonText(Locale.getDefault(), theMaxPages);
    thePageSelectionPanel.setMaxSelectedCellCount(theMaxPages);
    thePageSelectionPanel.updateSelectAllButtonText(
      theButtonText[0], theButtonText[1]);
  } // setMaxDisplayPages()

  /** Set Single-page Fixed zoom factor.
  *
  * @see #isUsingFixedZoomFactor
  *
  */
  private void setSinglePageFixedZoomFactor(float theFactor)
  {
    singlePageFixedZoomFactor = theFactor;
  } // setSinglePageFixedZoomFactor()

  /** Set single-page mode zoom factor.
  *
  */
  private void setSinglePageZoomFactor(float theFactor)
  {
    singlePageZoomFactor = theFactor;
  } // setSinglePageZoomFactor()

  /** Set zoom factor.
  *
  */
  private void setZoomFactor(float theFactor)
  {
    zoomFactor = theFactor;
  } // setZoomFactor()

  /** Update zoom factor indicatior.
  *
  */
  private void updateZoomLabel(float theZoomFactor)
  {
    getZoomPercentageLabel().setText(
      Integer.toString(Math.round(theZoomFactor*100)) + "%");
  } // updateZoomLabel()
} // class AbstractOverviewControlPanel
