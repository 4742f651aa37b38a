package jpdf.gui.preview;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.Serializable;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import jpdf.gui.component.PageNavigationPanel;
import jpdf.manage.PrintManager;
import jpdf.manage.ResourceAdministrator;

import priritec.gui.component.combo.PercentageInputComboBox;
import priritec.gui.layout.DividingFlowLayout;
import priritec.gui.layout.RowLayout;
import priritec.system.manage.BasicResourceManager;

/**
 * The <em>AbstractPreviewControlPanel</em> class serves as the abstract base for other classes that
 * provide print-preview capabilities within the JPDF application.
 *
 * @see PrintablePreviewPanel
 */

public abstract class AbstractPreviewControlPanel extends AbstractViewControlPanel implements PageNavigationPanel.PageNavigable
{
  /**
   * The minimum zoom factor: {@value MINIMUM_ZOOM_FACTOR}
   */
  protected static final float MINIMUM_ZOOM_FACTOR = 0.1F;

  /**
   * The maximum zoom factor: {@value MAXIMUM_ZOOM_FACTOR}
   */
  protected static final float MAXIMUM_ZOOM_FACTOR = 4F;

  public static class ControlState implements Serializable
  {
    private static final long serialVersionUID = 120L;

    /**
     * The defaults match a fresh panel except for the margin and size check boxes, which their
     * constructors select. Applying a default state therefore clears both.
     */
    public boolean zoomedToFit = true;
    public boolean highlightingMargins = false;
    public boolean displayingSize = false;
    public boolean grayScaleImages = false;
    public float zoomFactor = 1F;

    public ControlState() { }

    /**
     * An explicit zoom factor implies manual zoom, so fit mode is turned off.
     */
    public ControlState(float theZoomFactor)
    {
      zoomFactor = theZoomFactor;
      zoomedToFit = false;
    }

    @Override
    public String toString()
    {
      return new StringBuilder()
        .append("\n  zoomedToFit = ")
        .append(zoomedToFit)
        .append("\n  highlightingMargins = ")
        .append(highlightingMargins)
        .append("\n  displayingSize = ")
        .append(displayingSize)
        .append("\n  grayScaleImages = ")
        .append(grayScaleImages)
        .append("\n  zoomFactor = ")
        .append(zoomFactor)
        .toString();
    }
  }

  protected static class PreviewToolBarPanel extends AbstractViewControlPanel.ToolBarPanel
  {
    /**
     * Constructs a <em>PreviewToolBarPanel</em>.
     */
    public PreviewToolBarPanel() { }

    /**
     * Constructs a <em>PreviewToolBarPanel</em> with the specified layout manager.
     *
     * @param theLayoutManager the object to be used as this panel's layout manager.
     */
    public PreviewToolBarPanel(LayoutManager theLayoutManager)
    {
      super(theLayoutManager);
    }

    @Override
    public Dimension getPreferredSize()
    {
      Dimension theSize = super.getPreferredSize();

      // The preferred width is fixed at 100 whatever the children need; the preferred height stays
      // as computed.
      theSize.width = 100;

      return theSize;
    }
  }

  /**
   * The <em>ShowSizeCheckBox</em> class provides a check-box user interface component
   * that toggles display of the media size of pages.
   */
  protected class ShowSizeCheckBox extends JCheckBox implements ActionListener
  {
    /**
     * Constructs a <em>ShowSizeCheckBox</em>.
     */
    private ShowSizeCheckBox()
    {
      super("Size");

      initializeContents();
    }

    /**
     * Constructs a <em>ShowSizeCheckBox</em> using localized text.
     *
     * @param theLocale the {@link Locale} whose resources are to be used.
     */
    private ShowSizeCheckBox(Locale theLocale)
    {
      super(ResourceAdministrator.getLocalizedString("size"));

      initializeContents();
    }

    /**
     * Called when this component detects an <em>ActionEvent</em> that has
     * occured as a result of user interaction.
     *
     * @param theEvent the generated action event.
     */
    public void actionPerformed(ActionEvent theEvent)
    {
      // Showing or hiding the media label changes how much space is available, so the layout is
      // revalidated and a fitted zoom is recomputed.
      getMediaLabel().setVisible(isSelected());

      validate();

      if(FIT_RADIO_BUTTON.isSelected())
        zoomDisplayToFit();
    }

    /**
     * Initializes this component after construction is complete.
     */
    private void initializeContents()
    {
      setSelected(true);
      addActionListener(this);
    }
  }

  /**
   * The <em>ShowMarginsCheckBox</em> class provides a check-box user interface component
   * that toggles the highlighting of margins on pages.
   */
  protected class ShowMarginsCheckBox extends JCheckBox implements ActionListener
  {
    /**
     * Constructs a <em>ShowMarginsCheckBox</em>.
     */
    private ShowMarginsCheckBox()
    {
      super("Margins");

      initializeContents();
    }

    /**
     * Constructs a <em>ShowMarginsCheckBox</em> using localized text.
     *
     * @param theLocale the {@link Locale} whose resources are to be used.
     */
    private ShowMarginsCheckBox(Locale theLocale)
    {
      super(ResourceAdministrator.getLocalizedString("margins"));

      initializeContents();
    }

    /**
     * Called when this component detects an <em>ActionEvent</em> that has
     * occured as a result of user interaction.
     *
     * @param theEvent the generated action event.
     */
    public void actionPerformed(ActionEvent theEvent)
    {
      PrintablePreviewPanel theDisplayPanel = getDisplayPanel();

      theDisplayPanel.setHighlightingMargins(isSelected());
      theDisplayPanel.repaint();
    }

    /**
     * Initializes this component after construction is complete.
     */
    private void initializeContents()
    {
      setSelected(true);
      addActionListener(this);
    }
  }

  /**
   * The <em>GrayScaleCheckBox</em> class provides a check-box user interface component
   * that toggles the use of gray-scale images for display.
   */
  protected class GrayScaleCheckBox extends JCheckBox implements ActionListener
  {
    /**
     * Constructs a <em>GrayScaleCheckBox</em>.
     */
    private GrayScaleCheckBox()
    {
      super("Grayscale");

      initializeContents();
    }

    /**
     * Constructs a <em>GrayScaleCheckBox</em> using localized text.
     *
     * @param theLocale the {@link Locale} whose resources are to be used.
     */
    private GrayScaleCheckBox(Locale theLocale)
    {
      super(ResourceAdministrator.getLocalizedString("grayScale"));

      initializeContents();
    }

    /**
     * Called when this component detects an <em>ActionEvent</em> that has
     * occured as a result of user interaction.
     *
     * @param theEvent the generated action event.
     */
    public void actionPerformed(ActionEvent theEvent)
    {
      PrintablePreviewPanel theDisplayPanel = getDisplayPanel();

      theDisplayPanel.setToUseGrayScaleImages(isSelected());
      theDisplayPanel.repaint();
    }

    /**
     * Initializes this component after construction is complete.
     */
    private void initializeContents()
    {
      setSelected(false);
      addActionListener(this);
    }
  }

  /**
   * The <em>FitRadioBotton</em> class provides a radio-button user interface component
   * that toggles the zooming to fit.
   */
  protected class FitRadioBotton extends JRadioButton implements ActionListener
  {
    /**
     * Constructs a <em>FitRadioBotton</em>.
     */
    private FitRadioBotton()
    {
      super("Fit");

      initializeContents();
    }

    /**
     * Constructs a <em>FitRadioBotton</em> using localized text.
     *
     * @param theLocale the {@link Locale} whose resources are to be used.
     */
    private FitRadioBotton(Locale theLocale)
    {
      super(ResourceAdministrator.getLocalizedString("fit"));

      initializeContents();
    }

    /**
     * Called when this component detects an <em>ActionEvent</em> that has
     * occured as a result of user interaction.
     *
     * @param theEvent the generated action event.
     */
    public void actionPerformed(ActionEvent theEvent)
    {
      // In fit mode, manual zoom entry is disabled until the zoom button or the editor is clicked.
      getZoomPercentageComboBox().setEnabled(false);

      zoomDisplayToFit();
    }

    /**
     * Initializes this component after construction is complete.
     */
    private void initializeContents()
    {
      addActionListener(this);
    }
  }

  /**
   * The <em>ZoomRadioBotton</em> class provides a radio-button user interface component
   * that selects zooming by the entered percentage.
   */
  protected class ZoomRadioBotton extends JRadioButton implements ActionListener
  {
    /**
     * Constructs a <em>ZoomRadioBotton</em>.
     */
    private ZoomRadioBotton()
    {
      super("Zoom");

      initializeContents();
    }

    /**
     * Constructs a <em>ZoomRadioBotton</em> using localized text.
     *
     * @param theLocale the {@link Locale} whose resources are to be used.
     */
    private ZoomRadioBotton(Locale theLocale)
    {
      super(ResourceAdministrator.getLocalizedString("zoom"));

      initializeContents();
    }

    /**
     * Called when this component detects an <em>ActionEvent</em> that has
     * occured as a result of user interaction.
     *
     * @param theEvent the generated action event.
     */
    public void actionPerformed(ActionEvent theEvent)
    {
      getZoomPercentageComboBox().setEnabled(true);

      // Entering zoom mode applies the display panel's current zoom factor again.
      updateDisplayPanelSize();
    }

    /**
     * Initializes this component after construction is complete.
     */
    private void initializeContents()
    {
      addActionListener(this);
    }
  }

  /**
   * The <em>ZoomPercentageComboBox</em> class provides a combo-box user
   * interface component that allows the user to specify the zoom percentage
   * from an existing list or by direct entry.
   */
  protected class ZoomPercentageComboBox extends PercentageInputComboBox
  {
    /**
     * Creates a <em>ZoomPercentageComboBox</em>.
     *
     * @param theLocale the {@link Locale} whose resources are to be used.
     */
    protected ZoomPercentageComboBox(Locale theLocale)
    {
      super(DEFAULT_ZOOM_VALUE_LIST, "Zoom Percentage");

      initializeContents(theLocale);
    }

    /**
     * Sets default zoom values (for example list) that are appropriate for
     * the specified page-format.
     *
     * @param thePageFormat the {@link PageFormat} whose dimensions are to be
     *                      used to configure the zoom values.
     */
    protected void configureForPageFormat(PageFormat thePageFormat)
    {
      // PageFormat measures in points of 1/72 inch, so each threshold is inches times 72; for
      // example, 12 inches is 864 points.
      float TWELVE_INCHES = 12F * 72F;
      float TWENTY_FIVE_INCHES = 25F * 72F;
      float FIFTY_INCHES = 50F * 72F;
      float HUNDRED_INCHES = 100F * 72F;
      float[] theZoomValueList = null;

      // The old minimum and maximum start at 0, and every tier's new minimum is above 0, so the
      // block below runs on every call.
      float theOldZoomFactor = 0F;
      float theOldMinZoomFactor = 0F;
      float theOldMaxZoomFactor = 0F;
      float theNewMinZoomFactor = MINIMUM_ZOOM_FACTOR;
      float theNewMaxZoomFactor = MAXIMUM_ZOOM_FACTOR;
      float thePageWidth = (float)thePageFormat.getWidth();
      float thePageHeight = (float)thePageFormat.getHeight();
      // The longer side picks the zoom tier, so orientation does not matter. A 612 x 792 page has
      // a longer side of 792, which is at most 864, so it keeps the full 0.1 to 4 range and the
      // default list.
      float theMaxPageDimension = (thePageWidth > thePageHeight) ? thePageWidth : thePageHeight;
      float theSpinnerIncrement = 0.1F;

      if(theMaxPageDimension <= TWELVE_INCHES)
      {
        theNewMinZoomFactor = MINIMUM_ZOOM_FACTOR;
        theNewMaxZoomFactor = MAXIMUM_ZOOM_FACTOR;
        theZoomValueList = DEFAULT_ZOOM_VALUE_LIST;
      }
      else if(theMaxPageDimension <= TWENTY_FIVE_INCHES)
      {
        theNewMinZoomFactor = MINIMUM_ZOOM_FACTOR;
        theNewMaxZoomFactor = 2f;
        theZoomValueList = DEFAULT_ZOOM_VALUE_LIST;
      }
      else if(theMaxPageDimension <= FIFTY_INCHES)
      {
        theNewMinZoomFactor = MINIMUM_ZOOM_FACTOR;
        theNewMaxZoomFactor = 1f;
        theZoomValueList = new float[]{.1f, .25f, .5f, .75f, 1f};
      }
      else if(theMaxPageDimension <= HUNDRED_INCHES)
      {
        // Past 50 inches the floor drops to 0.05, below MINIMUM_ZOOM_FACTOR, and the spinner steps
        // shrink to match the smaller values.
        theSpinnerIncrement = 0.05F;
        theNewMinZoomFactor = 0.05F;
        theNewMaxZoomFactor = .5f;
        theZoomValueList = new float[]{.1f, .2f, .3f, .4f, .5f};
      }
      else
      {
        theSpinnerIncrement = 0.05F;
        theNewMinZoomFactor = 0.05F;
        theNewMaxZoomFactor = .25f;
        theZoomValueList = new float[]{.05f, .1f, .15f, .2f, .25f};
      }

      if(theNewMinZoomFactor != theOldMinZoomFactor || theNewMaxZoomFactor != theOldMaxZoomFactor)
      {
        // The current value is read before the range changes, so it can be clamped against the new
        // bounds below.
        theOldZoomFactor = getValue();

        setValueRange(theNewMinZoomFactor, theNewMaxZoomFactor);
        setValueList(theZoomValueList, true);
        setSpinnerIncrement(theSpinnerIncrement);

        // A zoom left outside the new range is pulled to the nearest bound on the display panel.
        // For example, 1.5 under a 0.5 maximum becomes 0.5. A value already inside the range is
        // left as it is.
        if(theOldZoomFactor < theNewMinZoomFactor)
          getDisplayPanel().setZoomFactor(theNewMinZoomFactor);
        else if(theOldZoomFactor > theNewMaxZoomFactor)
          getDisplayPanel().setZoomFactor(theNewMaxZoomFactor);
      }
    }

    /**
     * Initializes the contents of this panel, and listeners where appropriate.
     *
     * @param theLocale the {@link Locale} whose resources are to be used.
     */
    private void initializeContents(Locale theLocale)
    {
      String theLocalizedString = null;

      addActionListener(new ZoomSelectionEventListener());

      getEditor().getEditorComponent().addMouseListener(new ZoomComboBoxMouseListener());

      // The page-navigation keys are disabled so that they act on the editor text instead of
      // changing pages.
      disablePageNavigationKeyActions();

      // With a null locale, as in the named constructor, the error title and the range message are
      // left at their non-localized values.
      if(theLocale != null)
      {
        theLocalizedString = ResourceAdministrator.getLocalizedString("zoomPercentage");
        setErrorMessageTitle(theLocalizedString);
        theLocalizedString = ResourceAdministrator.getLocalizedString("msg.invalidZoomPercentageRange");
        setRangeMessageTemplate(theLocalizedString);
      }
    }
  }

  private class ZoomComboBoxMouseListener extends MouseAdapter
  {
    /**
     * Invoked when the mouse button has been pressed on the source component.
     *
     * @param theEvent the generated mouse event.
     */
    public void mousePressed(MouseEvent theEvent)
    {
      // A click in the editor switches to zoom mode. setSelected fires no action event, so
      // ZoomRadioBotton.actionPerformed is not run, and the display is not resized until a value
      // is chosen.
      ZoomPercentageComboBox theZoomComboBox = getZoomPercentageComboBox();

      theZoomComboBox.setEnabled(true);
      theZoomComboBox.requestFocus();
      theZoomComboBox.getEditor().selectAll();
      ZOOM_RADIO_BUTTON.setSelected(true);
    }
  }

  private class ZoomSelectionEventListener implements ActionListener
  {
    /**
     * Called when this component detects an <em>ActionEvent</em> that has
     * occured as a result of user interaction.
     *
     * @param theEvent the generated action event.
     */
    public void actionPerformed(ActionEvent theEvent)
    {
      PrintablePreviewPanel theDisplayPanel = null;
      float theInputZoom = 0f;

      // In fit mode the zoom comes from the fit calculation, so combo-box entries are ignored
      // here.
      if(!FIT_RADIO_BUTTON.isSelected())
      {
        theInputZoom = getZoomPercentageComboBox().getValue();

        // The resize is skipped when the value already matches. This stops the update that
        // zoomDisplayToFit makes to the combo box from resizing the panel again.
        if(theInputZoom != getDisplayPanel().getZoomFactor())
        {
          theDisplayPanel = getDisplayPanel();

          theDisplayPanel.setZoomFactorResize(theInputZoom, true);
          theDisplayPanel.repaint();
        }
      }
    }
  }

  /**
   * The <em>PanelResizeListener</em> class listens for panel
   * <em>resize</em> events, and performs the necessary action.
   */
  private class PanelResizeListener extends ComponentAdapter
  {
    /**
     * Invoked when the component's size changes.
     *
     * @param theEvent the generated component event.
     */
    public void componentResized(ComponentEvent theEvent)
    {
      // Only fit mode follows the panel size; a fixed zoom is kept when the panel is resized.
      if(FIT_RADIO_BUTTON.isSelected())
        zoomDisplayToFit();
    }
  }

  protected static final float[] DEFAULT_ZOOM_VALUE_LIST = {
    0.25F, 0.5F, 0.75F, 1F, 1.25F, 1.5F, 2F,
  };

  /**
   * This field is shared by all instances and changed only through setMaximumFitZoomFactor.
   */
  private static float maximumFitZoomFactor = MAXIMUM_ZOOM_FACTOR;

  protected final FitRadioBotton FIT_RADIO_BUTTON;
  protected final ZoomRadioBotton ZOOM_RADIO_BUTTON;
  protected final ShowMarginsCheckBox SHOW_MARGINS_CHECK_BOX;
  protected final ShowSizeCheckBox SHOW_SIZE_CHECK_BOX;
  protected final GrayScaleCheckBox GRAY_SCALE_CHECK_BOX;

  private PrintablePreviewPanel previewDisplayPanel = null;
  private ZoomPercentageComboBox zoomPercentageComboBox = null;
  private PageNavigationPanel pageNavigationPanel = null;

  /**
   * Constructs a panel for preview with the default title.
   *
   * @param isWithToolBar <em>true</em> to include a tool bar with controls.
   */
  public AbstractPreviewControlPanel(boolean isWithToolBar)
  {
    this("Preview", isWithToolBar);
  }

  /**
   * Constructs a panel for preview.
   *
   * @param theLocale    the {@link Locale} whose resources are to be used.
   * @param isWithToolBar <em>true</em> to include a tool bar with controls.
   */
  public AbstractPreviewControlPanel(Locale theLocale, boolean isWithToolBar)
  {
    // The title always comes from resources, whatever locale is passed.
    super(ResourceAdministrator.getLocalizedString("preview"));

    FIT_RADIO_BUTTON = new FitRadioBotton(theLocale);
    ZOOM_RADIO_BUTTON = new ZoomRadioBotton(theLocale);
    SHOW_MARGINS_CHECK_BOX = new ShowMarginsCheckBox(theLocale);
    SHOW_SIZE_CHECK_BOX = new ShowSizeCheckBox(theLocale);
    GRAY_SCALE_CHECK_BOX = new GrayScaleCheckBox(theLocale);

    initializeContents(theLocale, isWithToolBar);
  }

  /**
   * Constructs a panel for preview with the specified title.
   *
   * @param theName the title for this panel.
   * @param isWithToolBar <em>true</em> to include a tool bar with controls.
   */
  public AbstractPreviewControlPanel(String theName, boolean isWithToolBar)
  {
    // This path passes a null locale, so the controls use their fixed English labels.
    super(theName);

    FIT_RADIO_BUTTON = new FitRadioBotton();
    ZOOM_RADIO_BUTTON = new ZoomRadioBotton();
    SHOW_MARGINS_CHECK_BOX = new ShowMarginsCheckBox();
    SHOW_SIZE_CHECK_BOX = new ShowSizeCheckBox();
    GRAY_SCALE_CHECK_BOX = new GrayScaleCheckBox();

    initializeContents(null, isWithToolBar);
  }

  /**
   * Adds the specified component to the display-options tool bar panel.
   *
   * @param theComponent the component to be added.
   *
   * @throws NullPointerException if the specified component is null.
   */
  public void addDisplayOptionToolBarComponent(JComponent theComponent)
  {
    // The display-option check boxes get a parent only when the tool bar is built. Without a tool
    // bar, getParent returns null and this method throws.
    JPanel theDisplayOptionsPanel = (JPanel)SHOW_MARGINS_CHECK_BOX.getParent();
    int theComponentCount = theDisplayOptionsPanel.getComponentCount();

    // The new component goes before the last child, which is whatever addToolBarSeparator
    // appended, so the separator stays at the end of the group.
    theDisplayOptionsPanel.add(theComponent, theComponentCount - 1);
  }

  public BufferedImage createPageImage(int thePageIndex)
  {
    return getDisplayPanel().createPageImage(thePageIndex);
  }

  /**
   * Returns the current maximum fit-to-zoom factor.
   *
   * @return the maximum fit-to-zoom factor.
   */
  public static float getMaximumFitZoomFactor()
  {
    return maximumFitZoomFactor;
  }

  @Override
  public void initializeDisplay()
  {
    // The display is updated first, so the fit and size handlers below work on current content.
    // Painting is allowed only after that, at the end.
    updateDisplay();

    if(FIT_RADIO_BUTTON.isSelected())
      FIT_RADIO_BUTTON.actionPerformed(null);

    if(SHOW_SIZE_CHECK_BOX.isSelected())
      SHOW_SIZE_CHECK_BOX.actionPerformed(null);

    getDisplayPanel().setReadyForPainting();
  }

  /**
   * Sets the control state to the default value.
   */
  public void setControlState()
  {
    setControlState(new ControlState());
  }

  /**
   * Sets the control state to the specified value.
   *
   * @param theControlState the state to which the controls are to be set.
   */
  public void setControlState(ControlState theControlState)
  {
    // The control state must not be null.
    ZoomPercentageComboBox theZoomComboBox = null;

    SHOW_MARGINS_CHECK_BOX.setSelected(theControlState.highlightingMargins);
    // setSelected does not fire action listeners, so each handler is called directly with a null
    // event to apply the new state. The handlers ignore the event.
    SHOW_MARGINS_CHECK_BOX.actionPerformed(null);

    SHOW_SIZE_CHECK_BOX.setSelected(theControlState.displayingSize);
    SHOW_SIZE_CHECK_BOX.actionPerformed(null);

    GRAY_SCALE_CHECK_BOX.setSelected(theControlState.grayScaleImages);
    GRAY_SCALE_CHECK_BOX.actionPerformed(null);

    // The zoom mode is restored only while zooming is enabled. When it is disabled,
    // setZooomingEnabled keeps the zoom mode fixed at 100%.
    if(isZooomingEnabled())
    {
      FIT_RADIO_BUTTON.setSelected(theControlState.zoomedToFit);
      // Selecting a radio button here fires no action event, so the display is not refitted or
      // resized at this point. Only the combo box is enabled and given the stored value.
      ZOOM_RADIO_BUTTON.setSelected(!theControlState.zoomedToFit);

      if(!theControlState.zoomedToFit)
      {
        theZoomComboBox = getZoomPercentageComboBox();
        theZoomComboBox.setEnabled(true);
        theZoomComboBox.setValue(theControlState.zoomFactor);
      }
    }
  }

  /**
   * Sets the maximum fit-to-zoom factor. The specified
   * value must exceed {@link #MINIMUM_ZOOM_FACTOR},
   * and cannot exceed {@link #MAXIMUM_ZOOM_FACTOR}.
   *
   * @param theMaxZoomFactor the value to be used for the maximum fit-to-zoom factor.
   */
  public static void setMaximumFitZoomFactor(float theMaxZoomFactor)
  {
    // The valid range excludes 0.1 and includes 4. An invalid value is reported through
    // PrintManager rather than thrown, and the previous maximum stays in effect.
    if(theMaxZoomFactor > MINIMUM_ZOOM_FACTOR && theMaxZoomFactor <= MAXIMUM_ZOOM_FACTOR)
    {
      // This field is static, so the new maximum applies to every preview panel.
      maximumFitZoomFactor = theMaxZoomFactor;
    }
    else
    {
      String theMsg = new StringBuilder()
        .append("Invalid Maximum Fit Zoom Factor: ")
        .append(theMaxZoomFactor)
        .append("\nMust be between ")
        .append(MINIMUM_ZOOM_FACTOR)
        .append(" and ")
        .append(MAXIMUM_ZOOM_FACTOR)
        .append(".")
        .toString();

      PrintManager.handleException(new Exception(theMsg));
    }
  }

  /**
   * Stores the current control state into the specified <em>ControlState</em> object.
   *
   * @param theControlState the object into which the current control state is to be stored.
   */
  public void storeControlState(ControlState theControlState)
  {
    theControlState.highlightingMargins = SHOW_MARGINS_CHECK_BOX.isSelected();
    theControlState.grayScaleImages = GRAY_SCALE_CHECK_BOX.isSelected();
    theControlState.displayingSize = SHOW_SIZE_CHECK_BOX.isSelected();

    // While zooming is disabled, the zoom fields of the state object are left as they were, so
    // earlier values survive.
    if(isZooomingEnabled())
    {
      theControlState.zoomedToFit = FIT_RADIO_BUTTON.isSelected();
      theControlState.zoomFactor = getZoomPercentageComboBox().getValue();
    }
  }

  /**
   * Returns the contained preview display panel.
   *
   * @return the preview display panel.
   */
  protected PrintablePreviewPanel getDisplayPanel()
  {
    return previewDisplayPanel;
  }

  @Override
  protected AbstractPageImageDisplayPanel getPageImageDisplayPanel()
  {
    return previewDisplayPanel;
  }

  /**
   * Returns the preview panel's page navigation sub-panel.
   *
   * @return the page navigation sub-panel.
   */
  protected PageNavigationPanel getPageNavigationPanel()
  {
    return pageNavigationPanel;
  }

  /**
   * Returns the zoom-percentage combo-box.
   *
   * @return the zoom-percentage combo-box.
   */
  protected ZoomPercentageComboBox getZoomPercentageComboBox()
  {
    return zoomPercentageComboBox;
  }

  /**
   * Determines whether zooming is enabled.
   *
   * @return <em>true</em> if zooming is enabled.
   */
  protected boolean isZooomingEnabled()
  {
    // The enabled state of the fit button serves as the single flag for whether zooming is
    // enabled; setZooomingEnabled keeps all three zoom controls in step.
    return FIT_RADIO_BUTTON.isEnabled();
  }

  /**
   * Navigates to the next page.
   */
  protected void navigateToNext()
  {
    int theCurrentPageIndex = getCurrentPageIndex();

    // Past the last page, or when there are no pages, this beeps instead of navigating.
    if(theCurrentPageIndex < (getPageCount() - 1))
      navigateToPage(theCurrentPageIndex + 1);
    else
      BasicResourceManager.beep();
  }

  /**
   * Navigates to the previous page.
   */
  protected void navigateToPrevious()
  {
    int theCurrentPageIndex = getCurrentPageIndex();

    // On the first page this beeps instead of navigating.
    if(theCurrentPageIndex > 0)
      navigateToPage(theCurrentPageIndex - 1);
    else
      BasicResourceManager.beep();
  }

  /**
   * Sets whether zooming is enabled.
   *
   * @param isEnabled <em>true</em> to enable zooming; <em>false</em> disable it.
   */
  protected void setZooomingEnabled(boolean isEnabled)
  {
    ZoomPercentageComboBox theZoomComboBox = getZoomPercentageComboBox();

    theZoomComboBox.setEnabled(isEnabled);
    FIT_RADIO_BUTTON.setEnabled(isEnabled);
    ZOOM_RADIO_BUTTON.setEnabled(isEnabled);

    if(!isEnabled)
    {
      // Disabling zooming forces zoom mode at 100%. Fractional metrics are turned on only while
      // zooming is enabled.
      ZOOM_RADIO_BUTTON.setSelected(true);
      theZoomComboBox.setValue(1F);
    }

    getDisplayPanel().setToUseFractionalMetrics(isEnabled);
  }

  /**
   * Updates the display panel's size.
   */
  protected void updateDisplayPanelSize()
  {
    PrintablePreviewPanel theDisplayPanel = getDisplayPanel();

    theDisplayPanel.setZoomFactorResize(theDisplayPanel.getZoomFactor(), true);
  }

  /**
   * Zooms the display-panel to fit the contained pages.
   */
  protected void zoomDisplayToFit()
  {
    ZoomPercentageComboBox theZoomComboBox = getZoomPercentageComboBox();
    PrintablePreviewPanel theDisplayPanel = getDisplayPanel();
    float theMinimumZoomFactor = theZoomComboBox.getMinimumValue();
    float theMaximumZoomFactor = theZoomComboBox.getMaximumValue();
    float theMaximumFitZoomFactor = getMaximumFitZoomFactor();
    float theZoomFactor = 0F;

    // The fit zoom is capped by the smaller of the shared fit maximum and the combo box's current
    // maximum, which configureForPageFormat may have lowered. For example, a shared maximum of 4
    // under a 0.5 page-tier maximum becomes 0.5.
    if(theMaximumZoomFactor < theMaximumFitZoomFactor)
      theMaximumFitZoomFactor = theMaximumZoomFactor;

    theZoomFactor = theDisplayPanel.setZoomFactorToFit(theMinimumZoomFactor, theMaximumFitZoomFactor);
    theDisplayPanel.repaint();

    // The combo box is updated only for a positive result; any other return value leaves its
    // current entry unchanged.
    if(theZoomFactor > 0F)
      theZoomComboBox.setSelectedItem(new Float(theZoomFactor));
  }

  private JPanel createDisplayControlPanel(Locale theLocale)
  {
    JPanel thePanel = new JPanel(new RowLayout(2, 2));

    thePanel.add(SHOW_MARGINS_CHECK_BOX);
    thePanel.add(SHOW_SIZE_CHECK_BOX);
    thePanel.add(GRAY_SCALE_CHECK_BOX);

    addToolBarSeparator(thePanel);

    return thePanel;
  }

  private PrintablePreviewPanel createDisplayPanel()
  {
    previewDisplayPanel = new PrintablePreviewPanel();

    return previewDisplayPanel;
  }

  private PageNavigationPanel createPageNavigationPanel(Locale theLocale)
  {
    pageNavigationPanel = new PageNavigationPanel(this, theLocale);

    return pageNavigationPanel;
  }

  private ToolBarPanel createToolBarPanel(Locale theLocale)
  {
    // The navigation panel is created before the other controls, but it is added last in the tool
    // bar.
    PageNavigationPanel thePageNavigationPanel = createPageNavigationPanel(theLocale);
    PreviewToolBarPanel theToolBarPanel = null;

    theToolBarPanel = new PreviewToolBarPanel(new DividingFlowLayout(0, 0, 10));

    theToolBarPanel.add(createZoomControlPanel(theLocale));
    theToolBarPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
    theToolBarPanel.add(createDisplayControlPanel(theLocale));
    theToolBarPanel.add(new JSeparator(SwingConstants.HORIZONTAL));

    // This check has no effect here, since createPageNavigationPanel always returns a newly built
    // panel.
    if(thePageNavigationPanel != null)
    {
      theToolBarPanel.add(thePageNavigationPanel);
      theToolBarPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
    }

    return theToolBarPanel;
  }

  private JPanel createZoomControlPanel(Locale theLocale)
  {
    ButtonGroup theButtonGroup = new ButtonGroup();
    JPanel thePanel = new JPanel(new RowLayout(2, 2));

    theButtonGroup.add(FIT_RADIO_BUTTON);
    thePanel.add(FIT_RADIO_BUTTON);

    theButtonGroup.add(ZOOM_RADIO_BUTTON);
    thePanel.add(ZOOM_RADIO_BUTTON);

    // The combo box is created here and stored in its field. The tool bar shows it inside its
    // spinner panel, not on its own.
    thePanel.add(createZoomPercentageComboBox(theLocale).createContainingSpinnerPanel(MINIMUM_ZOOM_FACTOR));

    addToolBarSeparator(thePanel);

    return thePanel;
  }

  private ZoomPercentageComboBox createZoomPercentageComboBox(Locale theLocale)
  {
    zoomPercentageComboBox = new ZoomPercentageComboBox(theLocale);

    return zoomPercentageComboBox;
  }

  private JPanel createBottomPanel(Locale theLocale)
  {
    PageNavigationPanel thePageNavigationPanel = createPageNavigationPanel(theLocale);
    JPanel theBottomPanel = new JPanel(new BorderLayout());

    // Without a tool bar, the navigation controls are added but their buttons are hidden.
    thePageNavigationPanel.addPageNavigationControls();
    thePageNavigationPanel.setPageNavigationButtonsVisible(false);

    theBottomPanel.add(createMediaLabel(SwingConstants.LEFT), BorderLayout.WEST);
    theBottomPanel.add(thePageNavigationPanel, BorderLayout.EAST);

    return theBottomPanel;
  }

  private void initializeContents(Locale theLocale, boolean isWithToolBar)
  {
    // The display panel must exist before the controls are built, since their handlers reach it
    // through getDisplayPanel.
    JScrollPane theDisplayScrollPane = createDisplayScrollPane(createDisplayPanel());

    setLayout(new BorderLayout(7, 7));
    setBorder(EMPTY_BORDER);

    if(isWithToolBar)
    {
      add(createToolBarPanel(theLocale), BorderLayout.NORTH);

      add(theDisplayScrollPane, BorderLayout.CENTER);
      add(createMediaLabel(SwingConstants.LEFT), BorderLayout.SOUTH);
    }
    else
    {
      // The combo box is still created without a tool bar because zoom code elsewhere always uses
      // it, even though it is never displayed.
      createZoomPercentageComboBox(theLocale);

      add(theDisplayScrollPane, BorderLayout.CENTER);
      add(createBottomPanel(theLocale), BorderLayout.SOUTH);
    }

    // The resize listener is added last, after all controls it reads have been created.
    addComponentListener(new PanelResizeListener());
  }
}
