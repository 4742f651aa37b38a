package jpdf.gui.preview;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import jpdf.gui.AbstractPrintOptionsPanel;
import jpdf.gui.InitializableDisplay;
import jpdf.gui.PrintInfoHolder;
import jpdf.gui.UpdatableDisplay;
import jpdf.gui.controller.PageOrientationPanel;
import jpdf.gui.controller.PageSizePanel;
import jpdf.manage.ResourceAdministrator;
import jpdf.printable.AttributeSetPrintable;
import jpdf.utility.PrintUtility;

import priritec.gui.layout.RowLayout;
import priritec.gui.mouse.ScrollPaneMouseDragger;
import priritec.system.manage.BasicResourceManager;

/**
 * <p><u>AbstractViewControlPanel</u> defines the base class for a preview control
 * panel.</p>
 *
 */
public abstract class AbstractViewControlPanel extends AbstractPrintOptionsPanel implements InitializableDisplay, UpdatableDisplay {

    /**
     * Marker type: getToolBarPanel finds the tool bar by looking for the first child of this
     * class.
     */
    protected static class ToolBarPanel extends JPanel {

        public ToolBarPanel() {
        }

        public ToolBarPanel(LayoutManager theLayoutManager) {
            super(theLayoutManager);
        }
    }


    /**
     * Width 8 by height 16 pixels, the preferred size given to each vertical tool bar separator.
     */
    private static final Dimension TOOLBAR_SEPARATOR_SIZE = new Dimension(8, 16);

    //audible if true
    private static boolean pageNavigationAudible = true;


    private PrintInfoHolder printInfoHolder = null;
    private JLabel mediaLabel = null;


    public AbstractViewControlPanel(String theName) {

        super(theName);
    }

    /**
     * This does nothing when no ToolBarPanel child exists yet.
     */
    public void addToolBarComponent(JComponent theComponent, boolean isToAddToolBarSeparator, boolean isToAddRowSeparator) {
        ToolBarPanel theToolBarPanel = getToolBarPanel();

        if (theToolBarPanel != null) {
            if (isToAddToolBarSeparator) {
                // The separator is added inside the last non-separator component, not as a
                // sibling; a null result would throw here when the tool bar holds only separators
                // or is empty.
                addToolBarSeparator(getLastToolBarComponent(theToolBarPanel));
            }

            theToolBarPanel.add(theComponent);

            if (isToAddRowSeparator) {
                theToolBarPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
            }
        }
    }

    public void addToolBarComponent(JComponent theComponent, boolean isToAddToolBarSeparator, boolean isToAddRowSeparator, int theIndex) {
        ToolBarPanel theToolBarPanel = getToolBarPanel();
        int theToolBarLastIndex = 0;

        if (theToolBarPanel == null) {
            return;
        }

        // With an empty tool bar this gives -1, so any index of 0 or more appends.
        theToolBarLastIndex = theToolBarPanel.getComponentCount() - 1;

        // An index past the end falls back to appending.
        if (theIndex > theToolBarLastIndex) {
            addToolBarComponent(theComponent, isToAddToolBarSeparator, isToAddRowSeparator);
            return;
        }

        //negative index counts back from the end
        if (theIndex < 0) {
            // Example: with 5 components (last index 4), an index of -1 gives 4 and -2 gives 3;
            // values below -5 clamp to 0.
            theIndex = theToolBarLastIndex + 1 + theIndex;

            if(theIndex < 0) {
                theIndex = 0;
            }
        }

        if (isToAddToolBarSeparator) {
            // Unlike the appending overload, here the separator goes inside the new component
            // itself.
            addToolBarSeparator(theComponent);
        }

        theToolBarPanel.add(theComponent, theIndex);


        if (isToAddRowSeparator) {
            // The row separator goes directly after the inserted component.
            theToolBarPanel.add(new JSeparator(SwingConstants.HORIZONTAL), theIndex + 1);
        }
    }



    /**
     * Initializes the preview display. This implementation does nothing.
     *
     */
    @Override
    public void initializeDisplay() {
    }

    /**
     * Initializes the print options for the specified info holder.
     *
     * @param theInfoHolder is the info holder to initialize.
     */
    @Override
    public void initializePrintOptions(PrintInfoHolder theInfoHolder) {
        setPrintInfoHolder(theInfoHolder);
    }

    /**
     * Indicates whether the page navigation buttons are set to make an audible
     * sound or not.
     *
     * @return {@code true} if they are set, and {@code false} if they are not.
     */
    public static boolean isPageNavigationAudible() {
        return(pageNavigationAudible);
    }


    /**
     * Attempts to update any information in the specified print information
     * holder. This will normally be part of the finishing process of a dialog.
     *
     * @param theInfoHolder is the {@link PrintInfoHolder} instance to update.
     * @return {@code true} if the update was successful, and {@code false} if
     * it was not successful.
     */
    @Override
    public boolean updatePrintOptions(PrintInfoHolder theInfoHolder) {
        // The base class changes nothing and always reports success.
        return(true);
    }

    /**
     * Sets the desired background color for the panel.
     *
     * @param theColor is the desired background color for the panel.
     */
    @Override
    public void setBackground(Color theColor) {
        // The display panel is fetched before the super call because JComponent constructors may
        // call setBackground before subclass fields exist; the null check covers that case.
        AbstractPageImageDisplayPanel theDisplayPanel = getPageImageDisplayPanel();
        super.setBackground(theColor);

        if ( theDisplayPanel != null) {
            theDisplayPanel.setBackground(theColor);
        }
    }

    /**
     * Sets whether the page navigation buttons are set to make an audible sound
     * or not.
     *
     * @param isAudible is {@code true} to set the buttons' navigation
     * sound, and {@code false} to not set it.
     */
    public static void setPageNavigationAudible(boolean isAudible) {
        pageNavigationAudible = isAudible;
    }



    protected static void addToolBarSeparator(JComponent theTargetComponent) {
        JSeparator theSeparator = new JSeparator(SwingConstants.VERTICAL);
        theSeparator.setPreferredSize(TOOLBAR_SEPARATOR_SIZE);
        // The separator is nested inside the target component, so the target's own layout places
        // it.
        theTargetComponent.add(theSeparator);
    }

    /**
     * Builds a media sequence string to display in the media size label in the
     * tool bar.
     *
     * @param thePageFormat is the page format from which the string data are
     * to be derived.
     * @return {@code String} instance.
     */
    protected static String computeMediaSizeString(PageFormat thePageFormat) {
        float thePrintPageWidth = 0.0f;
        float thePrintPageHeight = 0.0f;
        // PageFormat sizes are in points at 72 per inch.
        int theUnits = ResourceAdministrator.getMediaSizeUnits();

        if(theUnits == MediaSize.INCH) {
            // Example: 612 x 792 points gives 8.5 x 11 inches.
            thePrintPageWidth = (float)(thePageFormat.getWidth() / 72.0);
            thePrintPageHeight = (float)(thePageFormat.getHeight() / 72.0);
        }else {
            //points per millimetre
            thePrintPageWidth = (float)(thePageFormat.getWidth() / 2.8346456);
            thePrintPageHeight = (float)(thePageFormat.getHeight() / 2.8346456);
        }

        return(ResourceAdministrator.formMediaSizeString(thePrintPageWidth, thePrintPageHeight));
    }

    /**
     * Builds a media sequence string to display in the media size label in
     * the tool bar.
     *
     * @param theAttributeSet is the print request attribute set from which the
     * string data are to be derived.
     * @return {@code String} instance.
     */
    protected static String computeMediaSizeString(PrintRequestAttributeSet theAttributeSet) {
        MediaSize theMediaSize = PageSizePanel.getMediaSize(theAttributeSet);
        boolean isLandscape = PageOrientationPanel.isLandscape(theAttributeSet);

        return (ResourceAdministrator.getMediaSizeString(theMediaSize, isLandscape, true));
    }

    /**
     * Sets up a scroll pane for use in the display of a print job in this
     * frame. Defaults for incremental movements for the bars are set.
     *
     * @param theDisplayPanel is the {@link AbstractPageImageDisplayPanel} instance
     * that will be displayed in the scrolling component.
     * @return {@code JScrollPane} instance.
     */
    protected JScrollPane createDisplayScrollPane(AbstractPageImageDisplayPanel theDisplayPanel) {
        // Final so the arrow key actions below can capture it.
        final JScrollPane SCROLL_PANE = new JScrollPane(theDisplayPanel);
        final int UNIT_INCREMENT = 5;
        AbstractAction theAction = null;

        // WHEN_IN_FOCUSED_WINDOW makes the arrow keys scroll whatever component in the window has
        // focus, not only the scroll pane.
        InputMap theInputMap = SCROLL_PANE.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap theActionMap = SCROLL_PANE.getActionMap();
        String theActionName = null;


        //set increments
        SCROLL_PANE.getVerticalScrollBar().setUnitIncrement(UNIT_INCREMENT);
        SCROLL_PANE.getHorizontalScrollBar().setUnitIncrement(UNIT_INCREMENT);


        //down
        theActionName = "arrowDown";
        // The same action name is used for the InputMap key and the ActionMap entry; the two must
        // match.
        theInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), theActionName);

        theAction = new AbstractAction(theActionName) {
            @Override
            public void actionPerformed(ActionEvent theEvent) {
                JScrollBar theScrollBar = SCROLL_PANE.getVerticalScrollBar();
                // The scroll bar clamps values outside its range, so repeated presses stop at the
                // edge.
                theScrollBar.setValue(theScrollBar.getValue() + UNIT_INCREMENT);
            }
        };

        theActionMap.put(theActionName, theAction);


        //up
        theActionName = "arrowUp";
        theInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), theActionName);

        theAction = new AbstractAction(theActionName) {
            @Override
            public void actionPerformed(ActionEvent theEvent) {
                JScrollBar theScrollBar = SCROLL_PANE.getVerticalScrollBar();
                theScrollBar.setValue(theScrollBar.getValue() - UNIT_INCREMENT);
            }
        };

        theActionMap.put(theActionName, theAction);


        //right
        theActionName = "arrowRight";
        theInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), theActionName);

        theAction = new AbstractAction(theActionName) {
            @Override
            public void actionPerformed(ActionEvent theEvent) {
                JScrollBar theScrollBar = SCROLL_PANE.getHorizontalScrollBar();
                theScrollBar.setValue(theScrollBar.getValue() + UNIT_INCREMENT);
            }
        };

        theActionMap.put(theActionName, theAction);


        //left
        theActionName = "arrowLeft";
        theInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), theActionName);

        theAction = new AbstractAction(theActionName) {
            @Override
            public void actionPerformed(ActionEvent theEvent) {
                JScrollBar theScrollBar = SCROLL_PANE.getHorizontalScrollBar();
                theScrollBar.setValue(theScrollBar.getValue() - UNIT_INCREMENT);
            }
        };

        theActionMap.put(theActionName, theAction);


        //make panel draggable
        ScrollPaneMouseDragger.makeDraggable(SCROLL_PANE);

        return(SCROLL_PANE);
    }

    /**
     * Creates the media label for the tool bar.
     *
     * @param theHorizontalAlignment is the horizontal alignment for the label
     * text.
     * @return {@code JLabel} instance.
     */
    protected JLabel createMediaLabel(int theHorizontalAlignment) {

        mediaLabel = new JLabel();
        mediaLabel.setHorizontalAlignment(theHorizontalAlignment);

        return(mediaLabel);
    }

    /**
     * Gets the {@link JScrollPane} through which the display is shown.
     *
     * @return {@code JScrollPane} instance.
     */
    protected JScrollPane getDisplayScrollPane() {
        //display panel sits in the viewport of the scroll pane
        return((JScrollPane)(getPageImageDisplayPanel().getParent().getParent()));
    }

    protected Throwable getLastPreviewException() {

        // Throws if the subclass has not yet created the display panel.
        return(getPageImageDisplayPanel().getLastPreviewException());
    }

    protected JComponent getLastToolBarComponent(ToolBarPanel theToolBarPanel) {
        Component[] theComponentList  = theToolBarPanel.getComponents();
        JComponent theComponent = null;

        //last component that is not a separator
        for(int ii=theComponentList.length - 1; ii >= 0; ii--) {
            if(!(theComponentList[ii] instanceof JSeparator)) {
                // Assumes every non-separator child is a JComponent; another AWT component would
                // fail this cast.
                theComponent = (JComponent)theComponentList[ii];
                break;
            }
        }

        // Null when the tool bar is empty or holds only separators.
        return(theComponent);
    }

    /**
     * Gets the image display panel used in this preview.
     *
     * @return Returns the image display panel used in this preview.
     */
    protected abstract AbstractPageImageDisplayPanel getPageImageDisplayPanel();

    /**
     * Gets the label used to display the current media size.
     *
     * @return {@link JLabel} instance.
     */
    protected JLabel getMediaLabel() {
        return(mediaLabel);
    }

    /**
     * Gets the attribute set expressing the current print settings for the
     * target printable. Falls back to the info holder attribute set if
     * required.
     *
     * @return {@link PrintRequestAttributeSet} instance.
     */
    protected PrintRequestAttributeSet getPageFormatAttributeSet(Printable theDisplayPrintable, PageFormat thePageFormat) {
        PrintRequestAttributeSet theAttributeSet = null;

        //get attribute set reference if it exists
        if(theDisplayPrintable instanceof AttributeSetPrintable) {
            theAttributeSet = ((AttributeSetPrintable)theDisplayPrintable).getAttributeSet();
        }


        //use the info holder set and update it if necessary
        if(theAttributeSet == null) {
            // Fallback for printables without their own attribute set: the shared info holder set
            // is updated in place from the page format, so other users of the holder see the
            // change.
            theAttributeSet = getPrintInfoHolder().getAttributeSet();

            //update from the page format
            PrintUtility.updateAttributeSet(thePageFormat, theAttributeSet, false);
        }

        return(theAttributeSet);
    }

    @Override
    protected PrintInfoHolder getPrintInfoHolder() {
        return(printInfoHolder);
    }

    /**
     * Gets the printable currently used by the page display.
     *
     * @return {@link Printable} instance or null if none exists.
     */
    protected abstract Printable getTargetPrintable();

    /**
     * Gets the panel holding the tool bar components.
     *
     * @return {@code ToolBarPanel} instance.
     */
    protected ToolBarPanel getToolBarPanel() {
        Component[] theComponentList = getComponents();
        ToolBarPanel thePanel = null;

        // Only direct children are searched; the first ToolBarPanel found wins, and null means
        // there is none.
        for(int ii=0; ii < theComponentList.length; ii++) {
            if(theComponentList[ii] instanceof ToolBarPanel) {
                thePanel = (ToolBarPanel)theComponentList[ii];
                break;
            }
        }

        return(thePanel);
    }

    /**
     * Handles any tasks required when display navigation is complete.
     *
     * <p> This method calls {@link AbstractViewControlPanel#navigatedPage(boolean)}
     * with {@code true} to make navigation tasks execute.</p>
     *
     */
    protected void navigatedPage() {
        navigatedPage(true);
    }

    protected void navigateToNext() {
    }

    protected void navigateToPrevious() {
    }

    protected void scrollDisplayToOrigin() {
        JScrollPane theDisplayScrollPane = getDisplayScrollPane();

        // Throws if no display scroll pane has been built yet.
        theDisplayScrollPane.getHorizontalScrollBar().setValue(0);
        theDisplayScrollPane.getVerticalScrollBar().setValue(0);
    }

    protected void setPrintInfoHolder(PrintInfoHolder theInfoHolder) {
        printInfoHolder = theInfoHolder;
    }

    protected void setToCloseWindowOnPreviewException(boolean isToClose) {
        getPageImageDisplayPanel().setToCloseWindowOnException(isToClose);
    }

    /**
     * Updates the text in the media size label.
     *
     * @param thePageFormat is the page format with the data to derive the text.
     */
    protected void updateMediaLabel(PageFormat thePageFormat) {
        // The name may be null for an unmatched size; String.valueOf then gives the text "null"
        // instead of throwing.
        MediaSizeName theMediaSizeName = PrintUtility.lookupMediaSizeName(thePageFormat);
        String theLabelText = null;

        theLabelText = new StringBuilder(String.valueOf(ResourceAdministrator.getMediaSizeName(theMediaSizeName))).append(" - ").append(computeMediaSizeString(thePageFormat)).toString();

        // Throws unless createMediaLabel has been called first.
        getMediaLabel().setText(theLabelText);
    }

    /**
     * Updates the text in the media size label.
     *
     * @param theAttributeSet is the print request attribute set with the
     * data to derive the text.
     */
    protected void updateMediaLabel(PrintRequestAttributeSet theAttributeSet) {
        String theLabelText = null;

        // String.valueOf keeps a null display name from throwing.
        theLabelText = new StringBuilder(String.valueOf(PageSizePanel.getMediaSizeDisplayName(theAttributeSet))).append(" - ").append(computeMediaSizeString(theAttributeSet)).toString();

        getMediaLabel().setText(theLabelText);
    }

    /**
     * Wraps the presented component in a panel.
     *
     * @param theComponent is the component to wrap.
     * @param theGap is the value to use for margin space.
     * @return {@code JPanel} instance.
     */
    protected static JPanel wrapToolBarComponent(JComponent theComponent, int theGap) {
        JPanel theWrapingPanel = new JPanel(new RowLayout(2, theGap));
        theWrapingPanel.add(theComponent);
        return(theWrapingPanel);
    }




    /**
     * Handles any tasks required when display navigation is complete.
     *
     * <p> This method makes a sound if the page index changed and navigation
     * is audible, and scrolls the display to top left.</p>
     *
     * @param isPageIndexChanged is {@code true} if the page index was changed
     * and {@code false} if the index does not change.
     */
    void navigatedPage(boolean isPageIndexChanged) {

        //for page turn audio
        if (isPageIndexChanged && isPageNavigationAudible()) {
            // The sound is played only when the page actually changed; the scroll back to the
            // origin happens every time.
            BasicResourceManager.playPageTurn();
        }

        scrollDisplayToOrigin();
    }

}
