/*
 * Provides the base for print option panels that turn user edits into print attribute changes. Its
 * nested listener, action, observer and spinner classes all call updatePrintOptions, which passes
 * the panel's PrintInfoHolder to the subclass and routes any InputDataException to the error
 * handler. The static computeMarginValues converts a MediaSize and MediaPrintableArea into four
 * page margins. The private computePrintableArea does the reverse, and updatePrintableArea stores
 * its result in the attribute set. After a change, the panel can notify the enclosing
 * AbstractPrintDialog and refresh the nearest UpdatableDisplay ancestor, which must have been
 * found beforehand through initializeUpdatableContainer.
 */
package jpdf.gui.controller;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import jpdf.gui.AbstractPrintOptionsPanel;
import jpdf.gui.InputDataException;
import jpdf.gui.PrintInfoHolder;
import jpdf.gui.UpdatableDisplay;
import jpdf.gui.component.PrintComponentFactory;
import jpdf.gui.container.AbstractPrintOptionsContainerPanel;
import jpdf.gui.dialog.AbstractPrintDialog;
import jpdf.manage.ResourceAdministrator;

import priritec.gui.component.select.ColorSelectionGridPanel;
import priritec.gui.component.spinner.NumericSpinner;

public abstract class AbstractPrintOptionsControllerPanel
extends AbstractPrintOptionsPanel {

    /**
     *	  This helper stores print margins.
     */
    protected static class MarginValuesHolder {

        /**
         * The margins are in whatever unit ResourceAdministrator.getMediaSizeUnits returns, either
         * inches or the other media unit. A new holder starts with all four margins at zero.
         */
        protected float topMargin = 0;

        protected float leftMargin = 0;

        protected float rightMargin = 0;

        protected float bottomMargin = 0;

        @Override
        public String toString() {
            return new StringBuilder()
            .append("MarginValuesHolder")
            .append(" [top=")
            .append(topMargin)
            .append(", left=")
            .append(leftMargin)
            .append(", right=")
            .append(rightMargin)
            .append(", bottom=")
            .append(bottomMargin)
            .append("]")
            .toString();
        }

        /**
         * Used only when the requested margins do not fit the page, so that all four sides can be
         * reset to one default value.
         */
        private void setAllMargins(float theMarginValue) {
            topMargin = theMarginValue;
            leftMargin = theMarginValue;
            rightMargin = theMarginValue;
            bottomMargin = theMarginValue;
        }
    }

    /**
     * A spinner that reapplies the print options on each real value change, so the edit takes
     * effect without a separate confirm step.
     */
    protected class ImmediateUpdateNumericSpinner
    extends NumericSpinner {

        protected ImmediateUpdateNumericSpinner(int theValue, int theMinimum, int theMaximum, int theStepSize) {
            super(theValue, theMinimum, theMaximum, theStepSize);
        }

        protected ImmediateUpdateNumericSpinner(float theValue, float theMinimum, float theMaximum, float theStepSize) {
            super(theValue, theMinimum, theMaximum, theStepSize);
        }

        @Override
        public void setValue(Object theNewValue) {
            // Comparing with the current value means that setting an equal value triggers no
            // update.
            if (!theNewValue.equals(getValue())) {
                super.setValue(theNewValue);
                AbstractPrintOptionsControllerPanel.this.updatePrintOptions();
            }
        }
    }

    /**
     * A colour pick reapplies the options, while clearing every selection changes nothing.
     */
    protected class ImmediateUpdateColorSelectionObserver
    implements ColorSelectionGridPanel.ColorSelectionObserver {

        @Override
        public void selectedColor(Color theSelectedColor) {
            updatePrintOptions();
        }
        @Override
        public void unselectedAllColors() {
            // do nothing
        }
    }

    /**
     * Each of these adapters applies the options when its event fires, on focus loss or on an
     * action. Each one can therefore be attached to a different kind of Swing component.
     */
    protected class ImmediateUpdateFocusListener
    extends FocusAdapter {
        @Override
        public void focusLost(FocusEvent theEvent) {
            updatePrintOptions();
        }
    }

    protected class ImmediateUpdateActionListener
    implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent theEvent) {
            updatePrintOptions();
        }
    }

    protected class ImmediateUpdateAction
    extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent theEvent) {
            updatePrintOptions();
        }
    }

    /**
     * Stays null until initializeUpdatableContainer finds an UpdatableDisplay ancestor. While it
     * is null, updateUpdatableContainer does nothing.
     */
    UpdatableDisplay updatableContainer = null;

    /** CTOR */
    public AbstractPrintOptionsControllerPanel(String theName) {
        super(theName);
    }

    protected void addIconPanels(Icon[] theIconList, JComponent[] theComponentList, int theIconWidth, int theIconHeight) {
        addIconPanels(this, theIconList, theComponentList, theIconWidth, theIconHeight);
    }

    /**
     * The icon and component arrays are parallel, and the loop runs over the component array. The
     * icon array therefore needs at least as many entries as there are components. Each pair
     * becomes its own left-aligned row with no gaps, and the icon is right-aligned within a
     * fixed-size label so the components line up.
     */
    protected static void addIconPanels(JPanel theTargetPanel, Icon[] theIconList, JComponent[] theComponentList, int theIconWidth, int theIconHeight) {
        FlowLayout theLayout = new FlowLayout(FlowLayout.LEFT, 0, 0);
        Dimension theIconLabelSize = new Dimension(theIconWidth, theIconHeight);
        JPanel theIconPanel = null;
        JLabel theIconLabel = null;

        for (int ii=0; ii<theComponentList.length; ii++) {
            theIconPanel = new JPanel(theLayout);
            theIconLabel = new JLabel(theIconList[ii]);
            theIconLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            theIconLabel.setPreferredSize(theIconLabelSize);
            // add the icon
            theIconPanel.add(theIconLabel);
            // add the component
            theIconPanel.add(theComponentList[ii]);
            theTargetPanel.add(theIconPanel);
        }
    }

    /**
     * Works like the overload above, but the icon alignment is supplied by the caller and each
     * icon label takes its own width from theIconWidthList, which must be as long as the component
     * list.
     */
    protected static void addIconPanels(JPanel theTargetPanel, Icon[] theIconList, JComponent[] theComponentList, int theIconAlignment, int[] theIconWidthList, int theIconHeight) {
        FlowLayout theLayout = new FlowLayout(FlowLayout.LEFT, 0, 0);
        JPanel theIconPanel = null;
        JLabel theIconLabel = null;

        for (int ii=0; ii<theComponentList.length; ii++) {
            theIconPanel = new JPanel(theLayout);
            theIconLabel = new JLabel(theIconList[ii]);
            theIconLabel.setHorizontalAlignment(theIconAlignment);
            theIconLabel.setPreferredSize(new Dimension(theIconWidthList[ii], theIconHeight));
            // add the icon
            theIconPanel.add(theIconLabel);
            // add the component
            theIconPanel.add(theComponentList[ii]);
            theTargetPanel.add(theIconPanel);
        }
    }

    /**
     * The titled border is set on this panel itself, not on the content panel, so the title frames
     * everything this panel holds.
     */
    protected void addTitledContentPanel(JPanel theContentPanel, String thePanelTitle, Object theLayoutConstraint) {
        // add title
        setBorder(BorderFactory.createTitledBorder(thePanelTitle));
        // add contents
        add(theContentPanel, theLayoutConstraint);
    }

    protected static JPanel createLabeledComponentPanel(String theLabelText, int theLabelWidth, JComponent theComponent) {
        return PrintComponentFactory.arrangeLabeledComponentContents(new JPanel(), theLabelText, theLabelWidth, theComponent, SwingConstants.RIGHT);
    }

    /**
     * Reads the orientation, media size and current printable area from the attribute set and
     * passes them to the overload below. If the set has no printable area, the holder's margins
     * stay as they were.
     */
    protected static MarginValuesHolder computeMarginValues(PrintRequestAttributeSet thePrintRequestAttributeSet, MarginValuesHolder theValueHolder) {
        MediaPrintableArea thePrintableArea = null;
        MediaSize theMediaSize = null;
        boolean isLandscape = PageOrientationPanel.isLandscape(thePrintRequestAttributeSet);
        boolean isReverse = PageOrientationPanel.isReverse(thePrintRequestAttributeSet);

        theMediaSize = PageSizePanel.getMediaSize(thePrintRequestAttributeSet);
        thePrintableArea = (MediaPrintableArea) thePrintRequestAttributeSet.get(MediaPrintableArea.class);

        return computeMarginValues(theMediaSize, thePrintableArea, isLandscape, isReverse, theValueHolder);
    }

    /**
     * Works out each margin from the printable area's origin and size against the media
     * dimensions, which are always given in portrait axes. Example, normal portrait in inches:
     * media 8.5 x 11 and area x=0.25, y=0.5, w=8, h=10 give left 0.25 and top 0.5. Right is then
     * 8.5-(8+0.25)=0.25 and bottom is 11-(10+0.5)=0.5. When theValueHolder is null, a new holder
     * is created and returned.
     */
    protected static MarginValuesHolder computeMarginValues(MediaSize theMediaSize, MediaPrintableArea thePrintableArea,
        boolean isLandscape, boolean isReverseOrientation, MarginValuesHolder theValueHolder)
    {
        float theRoundOffError = 0;
        int theMarginUnits = ResourceAdministrator.getMediaSizeUnits();

        if (theValueHolder == null) {
            theValueHolder = new MarginValuesHolder();
        }

        // If either input is null, the margins are left unchanged and only the round-off clamp
        // below applies.
        if ((theMediaSize != null) && (thePrintableArea != null)) {
            if (isLandscape) {
                // landscape orientation
                if (isReverseOrientation) {
                    // reverse landscape
                    theValueHolder.leftMargin   = thePrintableArea.getY(theMarginUnits);
                    // In reverse landscape the area's Y origin is the left margin and its X origin
                    // is the bottom margin. The media X length gives top, and the media Y length
                    // gives right.
                    theValueHolder.bottomMargin = thePrintableArea.getX(theMarginUnits);
                    theValueHolder.topMargin    = theMediaSize.getX(theMarginUnits) - (thePrintableArea.getWidth(theMarginUnits) + theValueHolder.bottomMargin);
                    theValueHolder.rightMargin  = theMediaSize.getY(theMarginUnits) - (thePrintableArea.getHeight(theMarginUnits) + theValueHolder.leftMargin);
                } else {
                    // normal landscape
                    theValueHolder.rightMargin  = thePrintableArea.getY(theMarginUnits);
                    // In normal landscape the Y origin is the right margin and the X origin is the
                    // top margin. Bottom and left are the remainders along media X and media Y.
                    theValueHolder.topMargin    = thePrintableArea.getX(theMarginUnits);
                    theValueHolder.bottomMargin = theMediaSize.getX(theMarginUnits) - (thePrintableArea.getWidth(theMarginUnits) + theValueHolder.topMargin);
                    theValueHolder.leftMargin   = theMediaSize.getY(theMarginUnits) - (thePrintableArea.getHeight(theMarginUnits) + theValueHolder.rightMargin);
                }
            } else {
                // portrait orientation
                if (isReverseOrientation) {
                    // reverse portrait
                    theValueHolder.bottomMargin = thePrintableArea.getY(theMarginUnits);
                    // In reverse portrait the X origin is the right margin and the Y origin is the
                    // bottom margin. Left and top are the remainders.
                    theValueHolder.rightMargin  = thePrintableArea.getX(theMarginUnits);
                    theValueHolder.leftMargin   = theMediaSize.getX(theMarginUnits) - (thePrintableArea.getWidth(theMarginUnits) + theValueHolder.rightMargin);
                    theValueHolder.topMargin    = theMediaSize.getY(theMarginUnits) - (thePrintableArea.getHeight(theMarginUnits) + theValueHolder.bottomMargin);
                } else {
                    // normal portrait
                    theValueHolder.topMargin   = thePrintableArea.getY(theMarginUnits);
                    theValueHolder.leftMargin  = thePrintableArea.getX(theMarginUnits);
                    theValueHolder.rightMargin = theMediaSize.getX(theMarginUnits) - (thePrintableArea.getWidth(theMarginUnits) + theValueHolder.leftMargin);
                    theValueHolder.bottomMargin= theMediaSize.getY(theMarginUnits) - (thePrintableArea.getHeight(theMarginUnits) + theValueHolder.topMargin);
                }
            }
        }

        // deal with round-off errors
        theRoundOffError = (theMarginUnits == MediaPrintableArea.INCH) ? 0.01f : 0.5f;
        // Only small negatives caused by float arithmetic are clamped to zero: below 0.01 for
        // inches, or below 0.5 for the other unit. For example, -0.005 inch becomes 0, but -0.02
        // inch is kept as it is.
        if ((theValueHolder.topMargin < 0) && (theValueHolder.topMargin > -theRoundOffError)) {
            theValueHolder.topMargin = 0;
        }
        if ((theValueHolder.leftMargin < 0) && (theValueHolder.leftMargin > -theRoundOffError)) {
            theValueHolder.leftMargin = 0;
        }
        if ((theValueHolder.rightMargin < 0) && (theValueHolder.rightMargin > -theRoundOffError)) {
            theValueHolder.rightMargin = 0;
        }
        if ((theValueHolder.bottomMargin < 0) && (theValueHolder.bottomMargin > -theRoundOffError)) {
            theValueHolder.bottomMargin = 0;
        }

        return theValueHolder;
    }

    /**
     * The immediate-update variant reapplies the print options whenever its value changes. The
     * plain variant leaves applying the value to the caller.
     */
    protected NumericSpinner createNumericSpinner(int theValue, int theMinimum, int theMaximum, int theStepSize, boolean isUpdatedImmediately, Dimension theSize) {
        NumericSpinner theSpinner = null;

        if (isUpdatedImmediately) {
            theSpinner = new ImmediateUpdateNumericSpinner(theValue, theMinimum, theMaximum, theStepSize);
        } else {
            theSpinner = new NumericSpinner(theValue, theMinimum, theMaximum, theStepSize);
        }

        theSpinner.setPreferredSize(theSize);

        return theSpinner;
    }

    protected NumericSpinner createNumericSpinner(float theValue, float theMinimum, float theMaximum, float theStepSize, boolean isUpdatedImmediately, Dimension theSize) {
        NumericSpinner theSpinner = null;

        if (isUpdatedImmediately) {
            theSpinner = new ImmediateUpdateNumericSpinner(theValue, theMinimum, theMaximum, theStepSize);
        } else {
            theSpinner = new NumericSpinner(theValue, theMinimum, theMaximum, theStepSize);
        }

        theSpinner.setPreferredSize(theSize);

        return theSpinner;
    }

    /**
     *	  Lays out this panel with a border layout and places the content panel at the top,
     * with a titled border if a title is given.
     */
    protected void initializeBorderLayoutContents(JPanel theContentPanel, String thePanelTitle) {
        // configure panel layout
        setLayout(new BorderLayout());
        // add contents
        if (thePanelTitle != null) {
            addTitledContentPanel(theContentPanel, thePanelTitle, BorderLayout.NORTH);
        } else {
            add(theContentPanel, BorderLayout.NORTH);
        }
    }

    /**
     *	  Set the printable area from the given Print Service's default, if none is set yet.
     */
    protected void initializePrintableArea(PrintRequestAttributeSet thePrintRequestAttributeSet, PrintService thePrintService) {
        // declare VARS
        MediaPrintableArea thePrintableArea = null;

        if (!thePrintRequestAttributeSet.containsKey(MediaPrintableArea.class)) {
            // Only fills the area in when the set has none, so a user's earlier choice is never
            // overwritten. If the service has no default, the set is left without a printable
            // area.
            thePrintableArea = (MediaPrintableArea) thePrintService.getDefaultAttributeValue(MediaPrintableArea.class);
            if (thePrintableArea != null) {
                thePrintRequestAttributeSet.add(thePrintableArea);
            }
        }
    }

    protected void initializeUpdatableContainer(PrintInfoHolder theInfoHolder) {
        // declare VARS
        Container theParentContainer = null;

        // find the nearest parent container which is an UpdatableDisplay
        theParentContainer = getParent();
        // Walks up from the direct parent and keeps the first UpdatableDisplay it finds, so the
        // nearest one is used. If the panel is not yet added to a container, no parent exists and
        // the field stays null.
        while (theParentContainer != null) {
            if (theParentContainer instanceof UpdatableDisplay) {
                updatableContainer = (UpdatableDisplay) theParentContainer;
                // stop looking
                break;
            }
            theParentContainer = theParentContainer.getParent();
        }
    }

    /**
     * Converts the margins into a printable area, stores it in the request attributes, and then
     * refreshes the display. If the margins do not fit the media, it either rethrows or falls back
     * to default margins and pushes them back to the page margins panel.
     */
    protected void updatePrintableArea(PrintInfoHolder theInfoHolder, MarginValuesHolder theValueHolder, boolean isToHandleException, boolean isToInformObserver) {
        // declare VARS
        PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
        MediaPrintableArea theAttributePrintableArea = null;
        MediaPrintableArea theInputPrintableArea = null;
        MediaSize theMediaSize = null;
        PageMarginsPanel theMarginsPanel = null;
        boolean isLandscape = PageOrientationPanel.isLandscape(thePrintRequestAttributeSet);
        boolean isReverse = PageOrientationPanel.isReverse(thePrintRequestAttributeSet);
        int theMarginUnits = 0;

        theMediaSize = PageSizePanel.getMediaSize(thePrintRequestAttributeSet);
        theAttributePrintableArea = (MediaPrintableArea) thePrintRequestAttributeSet.get(MediaPrintableArea.class);

        // generate a new printable area attribute
        try {
            // MediaPrintableArea throws IllegalArgumentException for a negative origin or a
            // non-positive width or height. Margins that add up to the full page size or more will
            // therefore land in the catch block.
            theInputPrintableArea = computePrintableArea(theMediaSize, theValueHolder, isLandscape, isReverse);
        } catch (IllegalArgumentException theEx) {
            // the print margins are too large
            if (!isToHandleException) {
                // When the caller handles errors itself, the exception is passed up and the
                // attribute set is not touched.
                throw theEx;
            }

            // set margins to be defaults
            theMarginUnits = ResourceAdministrator.getMediaSizeUnits();
            // Falls back to 0.5 on every side for inches, or 15 on every side for the other unit.
            // The area is then recomputed from these margins.
            theValueHolder.setAllMargins((theMarginUnits == MediaPrintableArea.INCH) ? 0.5f : 15);
            // recompute printable area based on these default margin values
            theInputPrintableArea = computePrintableArea(theMediaSize, theValueHolder, isLandscape, isReverse);

            // now inform the accompanying page margins panel
            theMarginsPanel = getAssociatedMarginsPanel();
            // Keeps the margins panel's fields in line with the fallback values, so the dialog
            // does not keep showing the margins that were rejected.
            if (theMarginsPanel != null) {
                theMarginsPanel.setMarginValues(theValueHolder);
            }
        }

        // replace the existing printable area with the generated printable area
        if (!theInputPrintableArea.equals(theAttributePrintableArea)) {
            // Adding the area replaces any earlier MediaPrintableArea in the set. Doing this only
            // on a real change means the dialog observer is not notified when nothing changed.
            thePrintRequestAttributeSet.add(theInputPrintableArea);
            if (isToInformObserver) {
                informPrintableAreaObserver();
            }
        }

        // Runs even when the area is unchanged, so the display is refreshed after every call.
        updateUpdatableContainer(theInfoHolder);
    }

    /**
     * Passes the current PrintInfoHolder to the subclass's updatePrintOptions overload. An
     * InputDataException is passed to handleInputDataException instead of reaching the Swing event
     * that triggered the update.
     */
    protected void updatePrintOptions() {
        try {
            updatePrintOptions(getPrintInfoHolder());
        } catch (InputDataException theEx) {
            handleInputDataException(theEx);
        }
    }

    protected void updatePrintOptionsLater() {
        // declare VARS
        Runnable theRunnable = null;

        theRunnable = new Runnable() {
            @Override
            public void run() {
                updatePrintOptions();
            }
        };
        // Queues the update on the Swing event thread, so it runs after the events already
        // pending, including any that are still changing component values.
        SwingUtilities.invokeLater(theRunnable);
    }

    protected void updateUpdatableContainer(PrintInfoHolder theInfoHolder) {
        // declare VARS
        AbstractPrintDialog.DialogState theDialogState = null;

        if (updatableContainer != null) {
            theDialogState = theInfoHolder.getPrintDialogState();
            // The display is refreshed only when there is no dialog state or the dialog is still
            // waiting for input.
            if ((theDialogState == null) || (theDialogState.isAwaitingInput())) {
                updatableContainer.updateDisplay();
            }
        }
    }

    /**
     * Works as the inverse of computeMarginValues, using the same mapping for each orientation.
     * Example, normal portrait on 8.5 x 11 inches with left and right 0.25, top and bottom 0.5:
     * the area is x=0.25, y=0.5, w=8.0, h=10.0.
     */
    private static MediaPrintableArea computePrintableArea(MediaSize theMediaSize, MarginValuesHolder theValueHolder,
        boolean isLandscape, boolean isReverseOrientation)
    {
        // declare VARS
        int theMarginUnits = ResourceAdministrator.getMediaSizeUnits();
        float theMediaWidth = theMediaSize.getX(theMarginUnits);
        float theMediaHeight = theMediaSize.getY(theMarginUnits);
        float theWidth = 0;
        float theHeight = 0;
        float theStartX = 0;
        float theStartY = 0;

        if (isLandscape) {
            if (isReverseOrientation) {
                // reverse landscape
                theStartX = theValueHolder.bottomMargin;
                theStartY = theValueHolder.leftMargin;
                theWidth = theMediaWidth - (theValueHolder.topMargin+ theValueHolder.bottomMargin);
                theHeight = theMediaHeight - (theValueHolder.leftMargin + theValueHolder.rightMargin);
            } else {
                // normal landscape
                theStartX = theValueHolder.topMargin;
                theStartY = theValueHolder.rightMargin;
                theWidth = theMediaWidth - (theValueHolder.topMargin + theValueHolder.bottomMargin);
                theHeight = theMediaHeight - (theValueHolder.leftMargin + theValueHolder.rightMargin);
            }
        } else {
            // not a landscape orientation
            if (isReverseOrientation) {
                // reverse portrait
                theStartX = theValueHolder.rightMargin;
                theStartY = theValueHolder.bottomMargin;
                theWidth = theMediaWidth - (theValueHolder.leftMargin + theValueHolder.rightMargin);
                theHeight = theMediaHeight - (theValueHolder.topMargin + theValueHolder.bottomMargin);
            } else {
                // normal portrait
                theStartX = theValueHolder.leftMargin;
                theStartY = theValueHolder.topMargin;
                theWidth = theMediaWidth - (theValueHolder.leftMargin + theValueHolder.rightMargin);
                theHeight = theMediaHeight - (theValueHolder.topMargin + theValueHolder.bottomMargin);
            }
        }

        // Throws IllegalArgumentException if any margin is negative or the margins leave no
        // positive width or height. updatePrintableArea relies on this exception.
        return new MediaPrintableArea(theStartX, theStartY, theWidth, theHeight, theMarginUnits);
    }

    private PageMarginsPanel getAssociatedMarginsPanel() {
        AbstractPrintOptionsContainerPanel theContainer = getTopLevelPrintOptionsContanerPanel();
        // Looks up the PageMarginsPanel registered in the outermost options container, and casts
        // the result to that type.
        return (PageMarginsPanel) theContainer.getPrintOptionsController(PageMarginsPanel.class);
    }

    private AbstractPrintOptionsContainerPanel getTopLevelPrintOptionsContanerPanel() {
        AbstractPrintOptionsContainerPanel theTopLevelContainer = null;
        Container theParentContainer = null;

        // the outermost matching ancestor wins
        theParentContainer = getParent();
        while (theParentContainer != null) {
            if (theParentContainer instanceof AbstractPrintOptionsContainerPanel) {
                theTopLevelContainer = (AbstractPrintOptionsContainerPanel) theParentContainer;
            }
            theParentContainer = theParentContainer.getParent();
        }

        // Returns null if no ancestor is an AbstractPrintOptionsContainerPanel.
        return theTopLevelContainer;
    }

    private void informPrintableAreaObserver() {
        // declare VARS
        Window theContainingWindow = null;

        theContainingWindow = SwingUtilities.getWindowAncestor(this);
        // Sends the notification only when the window holding this panel is an
        // AbstractPrintDialog; other windows are skipped.
        if (theContainingWindow instanceof AbstractPrintDialog) {
            ((AbstractPrintDialog) theContainingWindow).informPrintableAreaUpdateObserver();
        }
    }
}
