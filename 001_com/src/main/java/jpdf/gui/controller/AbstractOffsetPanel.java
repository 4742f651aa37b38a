/*
 * Builds a panel with one measurement spinner and its label, for entering an offset, laid out
 * either with the label above the spinner or to its left. The spinner range depends on the inch
 * flag: 0 to 10 in steps of 0.1 when true, 0 to 1000 in steps of 5 otherwise.
 */
package jpdf.gui.controller;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.LayoutManager;

import javax.swing.JLabel;
import javax.swing.JPanel;

import jpdf.gui.component.MeasurementSpinner;

/**
 * Base class for GUI panels that provide X or Y offset capture functionality.
 */
public abstract class AbstractOffsetPanel
    extends AbstractMeasurementSpinnerPanel
{
    protected final int OFFSET_UNITS;

    /**
     * Create panel with the specified name and its offset spinner and label
     */
    public AbstractOffsetPanel(
        String  theName,
        boolean isInInches,
        boolean isLabelOnTop,
        boolean isUpdatedImmediately)
    {
        super(theName, isUpdatedImmediately);
        // 25400 when the panel works in inches, 1000 otherwise; the value is only stored here.
        OFFSET_UNITS = (isInInches ? 25400 : 1000);
        // Runs after the super constructor, because creating the spinner reads
        // UPDATED_IMMEDIATELY, which that constructor sets.
        initializeContents(theName, isInInches, isLabelOnTop);
    }

    //--------------------------------------------------------------------------
    // Public methods
    //--------------------------------------------------------------------------

    /**
     * Changes layout manager alignment to center, if the panel uses a flow layout
     */
    public void centerAlignment() {
        LayoutManager theLayoutManager = getLayout();

        // Only the label-beside layout uses FlowLayout, so this has no effect when the label is on
        // top.
        if (theLayoutManager instanceof FlowLayout) {
            ((FlowLayout)theLayoutManager).setAlignment(FlowLayout.CENTER);
        }
    }

    //--------------------------------------------------------------------------
    // Private methods
    //--------------------------------------------------------------------------

    /**
     * Initialize panel GUI contents
     */
    private void initializeContents(String theLabelText, boolean isInInches, boolean isLabelOnTop) {
        MeasurementSpinner theSpinner = null;
        JLabel theLabel = null;
        JPanel theSpinnerPanel = null;

        if (isInInches) {
            theSpinner = createMeasurementSpinner(0f, 0f, 10f, 0.1f);
        } else {
            theSpinner = createMeasurementSpinner(0, 0, 1000, 5);
        }

        if (isLabelOnTop) {
            setLayout(new BorderLayout());
            // No colon is added; the title is shown as given, centred above the spinner.
            theLabel = createSpinnerLabel(theLabelText, theSpinner, false);
            theLabel.setHorizontalAlignment(JLabel.CENTER);
            theLabel.setVerticalAlignment(JLabel.BOTTOM);
            add(theLabel, BorderLayout.NORTH);
            // Wrapping the spinner in a centred, gap-free flow panel keeps it at its preferred
            // size instead of stretching across the whole center region.
            theSpinnerPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
            theSpinnerPanel.add(theSpinner);
            add(theSpinnerPanel, BorderLayout.CENTER);
        } else {
            setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
            // The colon and space are appended here, so createSpinnerLabel is told not to add
            // another colon.
            theLabel = createSpinnerLabel(theLabelText + ": ", theSpinner, false);
            add(theLabel);
            add(theSpinner);
        }
    }
}
