package jpdf.gui.controller;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import jpdf.attribute.FitToPagesSelected;
import jpdf.gui.PrintInfoHolder;
import jpdf.manage.ResourceAdministrator;

import priritec.gui.component.spinner.NumericSpinner;
import priritec.gui.layout.RowLayout;

/**
 * This class provides a GUI control that allows the user to choose between fitting an image to
 * a specific number of pages or specifying an image scaling factor for printing. In this control
 * there are two sub-controls. The user can specify the number of vertical and horizontal pages
 * the image will be fit into when sent to the printer or he/she can specify an image scaling
 * factor using a spinner control.
 * <p>
 * There are two layouts for this control. Both layouts function the same way with respect to
 * update and event handling. The two layouts and their control names are: TwoRow and OneRow.
 * See their respective JavaDocs for details on their layout.
 */
public class FitOrScalePanel extends AbstractRadioButtonPanel {

    /**
     * The index value of the Fit Radio Button in the radio button vector.
     */
    private static final int FIT_INDEX = 0;
    /**
     * The index value of the Scale Radio Button in the radio button vector.
     */
    private static final int SCALE_INDEX = 1;

    /**
     * Flag indicating whether controller state change results in a call to
     * the <code>updatePrintOptions</code> method.
     */
    protected final boolean UPDATED_IMMEDIATELY;
    /**
     * The Print Info Holder reference, utilized when the updated immediately
     * flag is set to true.
     */
    private PrintInfoHolder printInfoHolder = null;
    /**
     * The related fit panel whose spinners are enabled or disabled according
     * to the selected radio button.
     */
    private FitToPagesPanel fitPanel = null;
    /**
     * The related scale panel whose spinner is enabled or disabled according
     * to the selected radio button.
     */
    private ScaleFactorPanel scalePanel = null;

    /**
     * <p><b>Two Row Layout</b></p>
     * <p>This layout pairs the fit and scale panels with their radio buttons. The scale
     * panel is located on the first row and the fit panel on the second row.</p>
     */
    public static class TwoRowLayout extends FitOrScalePanel {
        /**
         * Creates the controller with the title "Size".
         *
         * @param theFitPanel          The Fit To Pages panel related to this component.
         * @param theScalePanel        The Scale Factor panel related to this component.
         * @param isUpdatedImmediately The flag indicating whether controller state change results in
         *                             a call to the <code>updatePrintOptions</code> method.
         */
        public TwoRowLayout(FitToPagesPanel theFitPanel, ScaleFactorPanel theScalePanel, boolean isUpdatedImmediately) {
            this("Size", theFitPanel, theScalePanel, isUpdatedImmediately);
        }

        /**
         * Creates the controller with the localized "size" title.
         *
         * @param theLocale            The user's locale (not used; the title comes from the resource administrator).
         * @param theFitPanel          The Fit To Pages panel related to this component.
         * @param theScalePanel        The Scale Factor panel related to this component.
         * @param isUpdatedImmediately The flag indicating whether controller state change results in
         *                             a call to the <code>updatePrintOptions</code> method.
         */
        public TwoRowLayout(Locale theLocale, FitToPagesPanel theFitPanel, ScaleFactorPanel theScalePanel, boolean isUpdatedImmediately) {
            this(ResourceAdministrator.getLocalizedString("size"), theFitPanel, theScalePanel, isUpdatedImmediately);
        }

        /**
         * @param theName              The panel title, used as the component's title border string.
         * @param theFitPanel          The Fit To Pages panel related to this component.
         * @param theScalePanel        The Scale Factor panel related to this component.
         * @param isUpdatedImmediately The flag indicating whether controller state change results in
         *                             a call to the <code>updatePrintOptions</code> method.
         */
        public TwoRowLayout(String theName, FitToPagesPanel theFitPanel, ScaleFactorPanel theScalePanel, boolean isUpdatedImmediately) {
            super(theName, theFitPanel, theScalePanel, isUpdatedImmediately);
            setFitPanel(theFitPanel);
            setScalePanel(theScalePanel);
            initializeBorderLayoutContents(createContentPanel(theFitPanel, theScalePanel), theName);
        }

        /**
         * Creates the content panel for the component.
         *
         * @return JPanel The component containing the related scale factor and
         * fit to n pages panels with their radio buttons.
         */
        private JPanel createContentPanel(FitToPagesPanel theFitPanel, ScaleFactorPanel theScalePanel) {
            // Fit and scale radio buttons.
            JRadioButton[] theRadioButtonList = createFitOrScaleRadioButtons();
            // Two rows, one column, seven pixels between the scale and fit rows.
            JPanel theContentPanel = new JPanel(new GridLayout(2, 1, 0, 7));

            setButtonList(theRadioButtonList);

            // Scale panel first, fit panel second
            theContentPanel.add(createFitOrScalePanel(theRadioButtonList[SCALE_INDEX], theScalePanel));
            // Scale row first, fit row second; each row pairs a text-free button on the west with
            // its control panel in the centre.
            theContentPanel.add(createFitOrScalePanel(theRadioButtonList[FIT_INDEX], theFitPanel));

            return theContentPanel;
        }
    }

    /**
     * <p><b>One Row Layout</b></p>
     * <p>This layout pairs the fit and scale panels with their radio buttons. Both
     * panels are located on the same row, the scale panel first.</p>
     */
    public static class OneRowLayout extends FitOrScalePanel {
        /**
         * Creates the controller with the title "Size".
         *
         * @param theFitPanel          The Fit To Pages panel related to this component.
         * @param theScalePanel        The Scale Factor panel related to this component.
         * @param isUpdatedImmediately The flag indicating whether controller state change results in
         *                             a call to the <code>updatePrintOptions</code> method.
         */
        public OneRowLayout(FitToPagesPanel theFitPanel, ScaleFactorPanel theScalePanel, boolean isUpdatedImmediately) {
            this("Size", theFitPanel, theScalePanel, isUpdatedImmediately);
        }

        /**
         * Creates the controller with the localized "size" title.
         *
         * @param theLocale            The user's locale (not used; the title comes from the resource administrator).
         * @param theFitPanel          The Fit To Pages panel related to this component.
         * @param theScalePanel        The Scale Factor panel related to this component.
         * @param isUpdatedImmediately The flag indicating whether controller state change results in
         *                             a call to the <code>updatePrintOptions</code> method.
         */
        public OneRowLayout(Locale theLocale, FitToPagesPanel theFitPanel, ScaleFactorPanel theScalePanel, boolean isUpdatedImmediately) {
            this(ResourceAdministrator.getLocalizedString("size"), theFitPanel, theScalePanel, isUpdatedImmediately);
        }

        /**
         * @param theName              The panel title, used as the component's title border string.
         * @param theFitPanel          The Fit To Pages panel related to this component.
         * @param theScalePanel        The Scale Factor panel related to this component.
         * @param isUpdatedImmediately The flag indicating whether controller state change results in
         *                             a call to the <code>updatePrintOptions</code> method.
         */
        public OneRowLayout(String theName, FitToPagesPanel theFitPanel, ScaleFactorPanel theScalePanel, boolean isUpdatedImmediately) {
            super(theName, theFitPanel, theScalePanel, isUpdatedImmediately);
            // Both panel fields must be set before any radio button action, because
            // configureControls reads them and dereferences them without a null check.
            setFitPanel(theFitPanel);
            setScalePanel(theScalePanel);
            initializeBorderLayoutContents(createContentPanel(theFitPanel, theScalePanel), theName);
        }

        /**
         * Creates the content panel for the component.
         *
         * @return JPanel The component containing the related scale factor and
         * fit to n pages panels with their radio buttons.
         */
        private JPanel createContentPanel(FitToPagesPanel theFitPanel, ScaleFactorPanel theScalePanel) {
            // Fit and scale radio buttons.
            JRadioButton[] theRadioButtonList = createFitOrScaleRadioButtons();
            // Both pairs share a single row, the scale pair first.
            JPanel theContentPanel = new JPanel(new RowLayout(2, 21));

            setButtonList(theRadioButtonList);

            // Scale panel first, fit panel second
            theContentPanel.add(createFitOrScalePanel(theRadioButtonList[SCALE_INDEX], theScalePanel));
            theContentPanel.add(createFitOrScalePanel(theRadioButtonList[FIT_INDEX], theFitPanel));

            return theContentPanel;
        }
    }

    /**
     * Constructs the controller; subclasses build the content panel.
     */
    private FitOrScalePanel(String theName, FitToPagesPanel theFitPanel, ScaleFactorPanel theScalePanel, boolean isUpdatedImmediately) {
        // Both panels are passed only to attach label listeners; the fields are filled afterwards
        // by the subclass constructor through setFitPanel and setScalePanel.
        super(theName);
        UPDATED_IMMEDIATELY = isUpdatedImmediately;
        // Add input listeners directly to the scale and fit panel labels.
        theScalePanel.getSpinnerLabel().addMouseListener(new ScaleLabelClickListener());
        // A click on either label selects the matching radio button through doClick, so the labels
        // behave as part of the choice.
        theFitPanel.getSpinnerLabel().addMouseListener(new FitLabelClickListener());
    }

    /**
     * Execute all "fit to"/"scale by" related initialization steps; queries user
     * selected print preferences stored in the <code>PrintInfoHolder</code> to
     * ascertain proper GUI component initialization.
     *
     * @param theInfoHolder The current user set of printer request preferences.
     */
    @Override
    public void initializePrintOptions(PrintInfoHolder theInfoHolder) {
        PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
        FitToPagesSelected theFitToPagesSelectedAttribute = null;
        boolean isFitToPagesSelected = false;
        // Set Print Info Holder reference.
        setPrintInfoHolder(theInfoHolder);
        // Initialize View based on Fit To Pages setting in PrintRequestAttributeSet
        theFitToPagesSelectedAttribute =
                (FitToPagesSelected)thePrintRequestAttributeSet.get(FitToPagesSelected.class);
        if (theFitToPagesSelectedAttribute != null) {
            // A missing attribute leaves the default button selection untouched while the controls
            // are set up as if scale were chosen.
            isFitToPagesSelected = theFitToPagesSelectedAttribute.getValue();
            getButtonList()[isFitToPagesSelected ? FIT_INDEX : SCALE_INDEX].setSelected(true);
        }
        // Brings the spinners' enabled state and focus in line with the selection read above.
        configureControls(isFitToPagesSelected);
        // Update values shown in the updatable container
        initializeUpdatableContainer(theInfoHolder);
    }

    /**
     * Sets an attribute reflecting the user's choice of
     * whether the image should be fit to the specified number of pages or scaled
     * by a specified factor. This method sets the <code>FitToPagesSelected</code>
     * attribute in the passed attribute set.
     *
     * @param theInfoHolder The <code>PrintInfoHolder</code> containing the
     *                      current printer request specifications.
     * @return always true.
     */
    @Override
    public boolean updatePrintOptions(PrintInfoHolder theInfoHolder) {
        PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
        boolean isFitToPagesSelected = getButtonList()[FIT_INDEX].isSelected();

        // Adding replaces any earlier FitToPagesSelected value, so the set holds one value
        // reflecting the fit button.
        thePrintRequestAttributeSet.add(isFitToPagesSelected ? FitToPagesSelected.TRUE : FitToPagesSelected.FALSE);
        // Update any component real estate dependent on the settings
        // that were just initialized.
        updateUpdatableContainer(theInfoHolder);
        // Never rejects the current state; the result is always true.
        return true;
    }

    /**
     * A utility method that creates the fit or scale panel by means of a border layout
     * containing the radio button on the west and the control panel on the center.
     *
     * @param theRadioButton The fit or scale radio button.
     * @param theControlPanel  The fit or scale spinner panel.
     * @return JPanel The fit or scale radio button/control panel pairing.
     */
    protected JPanel createFitOrScalePanel(JRadioButton theRadioButton, JPanel theControlPanel) {
        JPanel theFitOrScalePanel = new JPanel(new BorderLayout());

        theFitOrScalePanel.add(theRadioButton, BorderLayout.WEST);
        theFitOrScalePanel.add(theControlPanel, BorderLayout.CENTER);
        return theFitOrScalePanel;
    }

    /**
     * A utility method that creates the fit and scale radio buttons,
     * adds them to the same ButtonGroup and sets default selection
     * status.
     *
     * @return JRadioButton[] The fit and scale radio buttons.
     */
    protected JRadioButton[] createFitOrScaleRadioButtons() {
        ActionListener theActionListener = new FitOrScaleSelectionActionListener();
        JRadioButton[] theRadioButtonList = new JRadioButton[2];
        ButtonGroup theButtonGroup = getButtonGroup();
        boolean isFitSelected = FitToPagesSelected.getDefaultValue();

        // Both buttons have empty text; the adjacent panels carry the labels, whose clicks select
        // the buttons.
        theRadioButtonList[FIT_INDEX] = new JRadioButton("", isFitSelected);
        theRadioButtonList[SCALE_INDEX] = new JRadioButton("", !isFitSelected);

        for (int ii = 0; ii < theRadioButtonList.length; ii++) {
            // Both buttons are kept out of keyboard focus so focus lands on the spinners instead.
            theRadioButtonList[ii].setFocusable(false);
            theRadioButtonList[ii].addActionListener(theActionListener);
            theButtonGroup.add(theRadioButtonList[ii]);
        }
        return theRadioButtonList;
    }

    /**
     * Returns the reference to the print information holder associated with
     * this "fit to"/"scale by" controller.
     *
     * @return PrintInfoHolder The related print information holder reference.
     */
    @Override
    protected PrintInfoHolder getPrintInfoHolder() {
        return printInfoHolder;
    }

    /**
     * Configures the GUI controls based on the "fit to n pages" state passed as the
     * boolean parameter. If the state is true, the scale spinner is
     * disabled, the fit to pages spinners are enabled and the focus is shifted to
     * the first of them, allowing the user to immediately enter values. If
     * the state is false, the fit to pages spinners are disabled, the scale spinner
     * is enabled and the focus is shifted to it.
     *
     * @param isFitSelected The "fit to n pages" state.
     */
    private void configureControls(boolean isFitSelected) {
        FitToPagesPanel theFitPanel = getFitPanel();
        ScaleFactorPanel theScalePanel = getScalePanel();
        NumericSpinner theFocusSpinner = null;

        if (isFitSelected) {
            NumericSpinner theFitSpinner = null;

            // Disable scale spinner and enable fit to spinner panel
            theScalePanel.getNumericSpinner().setEnabled(false);
            // Either fit spinner may be null; focus goes to the pages-wide spinner if present,
            // otherwise the pages-high one.
            theFitSpinner = theFitPanel.getPagesWideSpinner();
            if (theFitSpinner != null) {
                theFitSpinner.setEnabled(true);
                theFocusSpinner = theFitSpinner;
            }
            theFitSpinner = theFitPanel.getPagesHighSpinner();
            if (theFitSpinner != null) {
                theFitSpinner.setEnabled(true);
                if (theFocusSpinner == null) {
                    theFocusSpinner = theFitSpinner;
                }
            }
        } else {
            NumericSpinner theFitSpinner = null;
            // Disable fit to spinner panel and enable scale spinner
            theFocusSpinner = theScalePanel.getNumericSpinner();
            theFocusSpinner.setEnabled(true);
            theFitSpinner = theFitPanel.getPagesWideSpinner();
            if (theFitSpinner != null) {
                theFitSpinner.setEnabled(false);
            }
            theFitSpinner = theFitPanel.getPagesHighSpinner();
            if (theFitSpinner != null) {
                theFitSpinner.setEnabled(false);
            }
        }
        // If fit is chosen and both fit spinners are null, theFocusSpinner is still null here and
        // this call throws.
        theFocusSpinner.requestFocus();
    } // end of configureControls(boolean)

    /**
     * Returns the reference to the fit panel associated with
     * this "fit to"/"scale by" controller.
     *
     * @return FitToPagesPanel The related fit panel reference.
     */
    private FitToPagesPanel getFitPanel() {
        return fitPanel;
    }

    /**
     * Returns the reference to the scale panel associated with
     * this "fit to"/"scale by" controller.
     *
     * @return ScaleFactorPanel The related scale panel reference.
     */
    private ScaleFactorPanel getScalePanel() {
        return scalePanel;
    }

    /**
     * Sets the reference to the fit panel associated with
     * the "fit or scale by" controller.
     *
     * @param theFitPanel          The related fit panel reference.
     */
    protected void setFitPanel(FitToPagesPanel theFitPanel) {
        fitPanel = theFitPanel;
    }

    /**
     * Sets the reference to the scale panel associated with
     * the "fit or scale by" controller.
     *
     * @param theScalePanel        The related scale panel reference.
     */
    protected void setScalePanel(ScaleFactorPanel theScalePanel) {
        scalePanel = theScalePanel;
    }

    /**
     * Sets the reference to the print information holder associated with
     * this "fit to"/"scale by" controller.
     *
     * @param theInfoHolder The related print information holder reference.
     */
    private void setPrintInfoHolder(PrintInfoHolder theInfoHolder) {
        printInfoHolder = theInfoHolder;
    }

    /**
     * A private utility class that selects the scale radio button when the
     * user clicks the scale panel label.
     */
    private class ScaleLabelClickListener extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent theEvent) {
            getButtonList()[FitOrScalePanel.SCALE_INDEX].doClick();
        }
    }

    /**
     * A private utility class that selects the fit radio button when the
     * user clicks the fit panel label.
     */
    private class FitLabelClickListener extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent theEvent) {
            // doClick runs the action listeners, so the controls and, when enabled, the print
            // options follow the label click.
            getButtonList()[FitOrScalePanel.FIT_INDEX].doClick();
        }
    }

    /**
     * A private utility class, provides a simple implementation of an
     * <code>ActionListener</code> required by the
     * <code>FitOrScalePanel</code> component.
     */
    private class FitOrScaleSelectionActionListener implements ActionListener {
        /**
         * Responds to ACTION events that occur as a result of the user
         * selecting one of the mutually exclusive output size choices. The
         * controls are configured for the selected radio button and, if the
         * updated immediately flag is set, the print options are updated.
         */
        @Override
        public void actionPerformed(ActionEvent theEvent) {
            JRadioButton theRadioButton = (JRadioButton)theEvent.getSource();

            // Any source other than the fit button is taken as the scale button.
            configureControls(theRadioButton == getButtonList()[FIT_INDEX]);
            if (UPDATED_IMMEDIATELY) {
                // Uses the holder stored by initializePrintOptions; before that call it is null.
                updatePrintOptions(getPrintInfoHolder());
            }
        }
    }


}
