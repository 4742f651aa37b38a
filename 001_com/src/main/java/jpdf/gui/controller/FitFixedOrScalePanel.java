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

/**
 * This class provides a GUI control that allows the user to choose between fitting an image to a fixed
 * number of pages or specifying an image scaling factor for printing. This control differs from the
 * {@link jpdf.gui.controller.FitOrScalePanel} control in that it does not provide the user with a
 * means of specifying the number of pages the image should be fit to; the fit choice is a plain
 * radio button with the given text.
 * <p>
 * The only layout provided for this control is TwoRow. See its JavaDoc for details on its layout.
 */
public class FitFixedOrScalePanel extends AbstractRadioButtonPanel {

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
     * the <code>updatePrintOptions()</code> method.
     */
    protected final boolean UPDATED_IMMEDIATELY;
    /**
     * The Print Info Holder reference, utilized when the updated immediately
     * flag is set to true.
     */
    private PrintInfoHolder printInfoHolder = null;
    /**
     * The related scale panel whose spinner is enabled or disabled according
     * to the selected radio button.
     */
    private ScaleFactorPanel scalePanel = null;

    /**
     * <p><b>Two Row Layout</b></p>
     * <p>This layout pairs the scale radio button with the scale control. The scale
     * panel is located on the top row and the fit radio button is located on the
     * second row.</p>
     */
    public static class TwoRowLayout extends FitFixedOrScalePanel {
        /**
         * Creates the controller with the title "Size".
         *
         * @param theFitText       The "Fit to n Pages" string displayed to the user.
         * @param theScalePanel    The Scale Factor panel related to this component.
         * @param isUpdatedImmediately The flag indicating whether controller state change results in
         *                         a call to the <code>updatePrintOptions()</code> method.
         */
        public TwoRowLayout(String theFitText, ScaleFactorPanel theScalePanel, boolean isUpdatedImmediately) {
            this("Size", theFitText, theScalePanel, isUpdatedImmediately);
        }

        /**
         * Creates the controller with the localized "size" title.
         *
         * @param theLocale            The user's locale (not used; the title comes from the resource administrator).
         * @param theFitText           The "Fit to n pages" string displayed to the user.
         * @param theScalePanel        The Scale Factor panel related to this component.
         * @param isUpdatedImmediately The flag indicating whether controller state change results in
         *                             a call to the <code>updatePrintOptions()</code> method.
         */
        public TwoRowLayout(Locale theLocale, String theFitText, ScaleFactorPanel theScalePanel, boolean isUpdatedImmediately) {
            this(ResourceAdministrator.getLocalizedString("size"), theFitText, theScalePanel, isUpdatedImmediately);
        }

        /**
         * Creates the controller with the specified title and user prompt.
         *
         * @param theName              The panel title, used as the component's title border string.
         * @param theFitText           The "Fit to n pages" string displayed to the user.
         * @param theScalePanel        The Scale Factor panel related to this component.
         * @param isUpdatedImmediately The flag indicating whether controller state change results in
         *                             a call to the <code>updatePrintOptions()</code> method.
         */
        public TwoRowLayout(String theName, String theFitText, ScaleFactorPanel theScalePanel, boolean isUpdatedImmediately) {
            super(theName, theScalePanel, isUpdatedImmediately);
            // Must run before any radio button fires an action, because configureControls reads
            // the scale panel through getScalePanel() and would fail on a null field.
            setScalePanel(theScalePanel);
            // The content panel is built only after the scale panel is stored; the title passed
            // here is the same one given to the super constructor.
            initializeBorderLayoutContents(createContentPanel(theFitText, theScalePanel), theName);
        }

        /**
         * Creates the content panel for the component.
         *
         * @return JPanel The component containing the related scale factor and
         * fit or scale radio buttons.
         */
        private JPanel createContentPanel(String theFitText, ScaleFactorPanel theScalePanel) {
            JRadioButton[] theRadioButtonList = createFitOrScaleRadioButtons(theFitText);
            // Two rows, one column, with a seven pixel vertical gap between the scale row and the
            // fit row.
            JPanel theContentPanel = new JPanel(new GridLayout(2, 1, 0, 7));
            // Stored before the buttons are added anywhere, so the label listener and the action
            // listener can find them through getButtonList() by FIT_INDEX and SCALE_INDEX.
            setButtonList(theRadioButtonList);

            // The scale button sits beside the scale control on the first row; the fit button
            // stands alone on the second row with its own text.
            theContentPanel.add(createScalePanel(theRadioButtonList[SCALE_INDEX], theScalePanel));
            theContentPanel.add(theRadioButtonList[FIT_INDEX]);

            return theContentPanel;
        }

    }

    /**
     * Constructs the controller; subclasses build the content panel.
     */
    private FitFixedOrScalePanel(String theName, ScaleFactorPanel theScalePanel, boolean isUpdatedImmediately) {
        // The scale panel is passed only so its label listener can be attached here; the field
        // holding it is set later by the subclass constructor through setScalePanel, so nothing in
        // this constructor may read getScalePanel().
        super(theName);
        // Final and set once here, so whether selection changes push straight into the print
        // options is fixed for the life of the panel.
        UPDATED_IMMEDIATELY = isUpdatedImmediately;
        // Clicking the scale panel label selects the scale radio button.
        theScalePanel.getSpinnerLabel().addMouseListener(new ScaleLabelClickListener());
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
        PrintRequestAttributeSet thePrintRequestAttributeSet
                = theInfoHolder.getAttributeSet();
        FitToPagesSelected theFitToPagesSelectedAttribute = null;
        boolean isFitToPagesSelected = false;
        // Set Print Info Holder reference.
        setPrintInfoHolder(theInfoHolder);
        // Initialize View based on Fit To Pages setting in PrintRequestAttributeSet
        theFitToPagesSelectedAttribute =
                (FitToPagesSelected)thePrintRequestAttributeSet.get(FitToPagesSelected.class);
        // When the attribute set holds no FitToPagesSelected value, the buttons keep their default
        // selection from creation, but the controls are still configured as if scale were chosen,
        // since the flag stays false.
        if (theFitToPagesSelectedAttribute != null) {
            isFitToPagesSelected = theFitToPagesSelectedAttribute.getValue();
            // Selecting one button deselects the other because both belong to the same
            // ButtonGroup.
            getButtonList()[isFitToPagesSelected ? FIT_INDEX : SCALE_INDEX].setSelected(true);
        }
        // Enables or disables the spinner to match the selection; with scale chosen this also
        // requests focus for the spinner.
        configureControls(isFitToPagesSelected);
        // Update values shown in the updatable container
        initializeUpdatableContainer(theInfoHolder);
    }

    /**
     * Sets an attribute reflecting the user's choice of
     * whether the image should be fit to the pages or scaled
     * by a specified factor. This method sets the <code>FitToPagesSelected</code>
     * attribute in the passed attribute set.
     *
     * @param theInfoHolder The <code>PrintInfoHolder</code> containing the
     *                      current printer request specifications.
     * @return always true.
     */
    @Override
    public boolean updatePrintOptions(PrintInfoHolder theInfoHolder) {
        PrintRequestAttributeSet thePrintRequestAttributeSet
                = theInfoHolder.getAttributeSet();
        // Reads the selection from the fit button alone; the two buttons share a group, so
        // unselected fit means scale.
        boolean isFitToPagesSelected = getButtonList()[FIT_INDEX].isSelected();

        // Adding replaces any earlier FitToPagesSelected value in the set, so repeated calls leave
        // exactly one.
        thePrintRequestAttributeSet.add(isFitToPagesSelected
                ? FitToPagesSelected.TRUE : FitToPagesSelected.FALSE);

        // Update any component real estate dependent on the settings
        // that were just initialized.
        updateUpdatableContainer(theInfoHolder);
        // Never rejects the current state; the result is always true.
        return true;
    }

    /**
     * A utility method that creates the scale panel by means of a border layout
     * containing the radio button on the west and the control panel on the center.
     *
     * @param theRadioButton The scale radio button.
     * @param theControlPanel  The scale spinner panel.
     * @return JPanel The scale radio button/control panel pairing.
     */
    protected JPanel createScalePanel(JRadioButton theRadioButton, JPanel theControlPanel) {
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
    protected JRadioButton[] createFitOrScaleRadioButtons(String theFitText) {
        ActionListener theActionListener = new FitOrScaleSelectionActionListener();
        JRadioButton[] theRadioButtonList = new JRadioButton[2];
        ButtonGroup theButtonGroup = getButtonGroup();
        // Both buttons start from the attribute's default, so exactly one of them is selected
        // before any saved settings are applied.
        boolean isFitSelected = FitToPagesSelected.getDefaultValue();

        theRadioButtonList[FIT_INDEX] = new JRadioButton(theFitText, isFitSelected);
        theRadioButtonList[SCALE_INDEX] = new JRadioButton("", !isFitSelected);
        // Only the scale button loses keyboard focus; the fit button, which carries the text,
        // stays focusable.
        theRadioButtonList[SCALE_INDEX].setFocusable(false);

        for (int ii = 0; ii < theRadioButtonList.length; ii++) {
            theRadioButtonList[ii].addActionListener(theActionListener);
            // Putting both buttons in one group keeps the two choices mutually exclusive.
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
     * disabled. If the state is false, the scale spinner is enabled and the
     * focus is shifted to it, allowing the user to immediately enter values.
     *
     * @param isFitSelected The "fit to n pages" state.
     */
    private void configureControls(boolean isFitSelected) {
        NumericSpinner theScaleSpinner = getScalePanel().getNumericSpinner();

        if (isFitSelected) {
            // Disable scale spinner
            theScaleSpinner.setEnabled(false);
        } else {
            // Enable scale spinner and give it focus
            theScaleSpinner.setEnabled(true);
            // Focus moves to the spinner only when scale is selected, so the user can type a
            // factor at once.
            theScaleSpinner.requestFocus();
        }
    } // end of configureControls(boolean)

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
            // doClick fires the button's action listeners as a real click would, so the spinner
            // state and, when enabled, the print options follow the label click.
            getButtonList()[FitFixedOrScalePanel.SCALE_INDEX].doClick();
        }
    }


    /**
     * A private utility class, provides a simple implementation of an
     * <code>ActionListener</code> required by the
     * <code>FitFixedOrScalePanel</code> component.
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
                // Uses the holder stored by initializePrintOptions; an action before that call
                // passes a null holder.
                updatePrintOptions(getPrintInfoHolder());
            }
        }
    }


}
