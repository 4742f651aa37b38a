package jpdf.gui.controller;

import java.awt.BorderLayout;
import java.util.Locale;

import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobPriority;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jpdf.gui.PrintInfoHolder;
import jpdf.gui.PrintServiceSelectionObserver;
import jpdf.manage.ResourceAdministrator;

import priritec.gui.component.spinner.NumericSpinner;
import priritec.gui.layout.RowLayout;

/**
 * The class JobPriorityPanel represents print controller to set the print
 * request  attribute priority.
 *
 * @see           javax.print.attribute.standard.JobPriority
 * @see           AbstractNumericSpinnerPanel
 * @see           PrintServiceSelectionObserver
 */
public class JobPriorityPanel extends AbstractNumericSpinnerPanel implements PrintServiceSelectionObserver
{
    /**
     * Constructs numeric spinner panel for job priority in English.
     *
     * @param isUpdatedImmediately The flag to change attribute whenever the
     *                             selected item is changed if it is true,
     *                             otherwise only when the caller use
     *                             updatePrintOptions().
     * @param theBorderLayoutConstraint The position of the container between
     *                                  BorderLayout.CENTER, EAST, WEST,
     *                                  SOUTH and NORTH.
     */
    public JobPriorityPanel(boolean isUpdatedImmediately,
                            String theBorderLayoutConstraint)
    {
        // Passes a null locale with the fixed English label, so the English text is used without a
        // resource lookup.
        this(null, "Priority", isUpdatedImmediately, theBorderLayoutConstraint);
    }

    /**
     * Constructs numeric spinner panel for job priority.
     *
     * @param theLocale The locale to use for this class.
     * @param isUpdatedImmediately The flag to change attribute whenever the
     *                             selected item is changed if it is true,
     *                             otherwise only when the caller use
     *                             updatePrintOptions().
     * @param theBorderLayoutConstraint The position of the container between
     *                                  BorderLayout.CENTER, EAST, WEST,
     *                                  SOUTH and NORTH.
     */
    public JobPriorityPanel(Locale theLocale,
                            boolean isUpdatedImmediately,
                            String theBorderLayoutConstraint)
    {
        // The label text comes from the resource administrator under the key "label.priority"; the
        // locale argument is passed on but only the looked-up text is used for the label.
        this(theLocale,
             ResourceAdministrator.getLocalizedString("label.priority"),
             isUpdatedImmediately,
             theBorderLayoutConstraint);
    }

    /**
     * Constructs numeric spinner panel for job priority in English.
     *
     * @param theName The name of this JobPriorityPanel.
     * @param isUpdatedImmediately The flag to change attribute whenever the
     *                             selected item is changed if it is true,
     *                             otherwise only when the caller use
     *                             updatePrintOptions().
     * @param theBorderLayoutConstraint The position of the container between
     *                                  BorderLayout.CENTER, EAST, WEST,
     *                                  SOUTH and NORTH.
     */
    public JobPriorityPanel(String theName,
                            boolean isUpdatedImmediately,
                            String theBorderLayoutConstraint)
    {
        this(null, theName, isUpdatedImmediately, theBorderLayoutConstraint);
    }

    /**
     * Constructs numeric spinner panel for job priority.
     *
     * @param theLocale The locale to use for this class.
     * @param theName The name of this JobPriorityPanel.
     * @param isUpdatedImmediately The flag to change attribute whenever the
     *                             selected item is changed if it is true,
     *                             otherwise only when the caller use
     *                             updatePrintOptions().
     * @param theBorderLayoutConstraint The position of the container between
     *                                  BorderLayout.CENTER, EAST, WEST,
     *                                  SOUTH and NORTH.
     */
    public JobPriorityPanel(Locale theLocale,
                            String theName,
                            boolean isUpdatedImmediately,
                            String theBorderLayoutConstraint)
    {
        // The locale is not passed to the superclass; only the name and the immediate-update flag
        // are.
        super(theName, isUpdatedImmediately);

        // The name doubles as the label text shown beside the spinner.
        initializeContents(theName, theBorderLayoutConstraint);
    }

    /**
     * Initialize print options according to the specified object holding
     * information for agent that uses print APIs.
     *
     * @param theInfoHolder The print information holder for the print request.
     */
    public void initializePrintOptions(PrintInfoHolder theInfoHolder)
    {
        PrintRequestAttributeSet thePrintRequestAttributeSet =
            theInfoHolder.getAttributeSet();
        JobPriority theJobPriorityAttribute = null;

        // The holder must be stored before the observer is registered, because a selection
        // callback may read it back.
        setPrintInfoHolder(theInfoHolder);

        theJobPriorityAttribute =
            (JobPriority)thePrintRequestAttributeSet.get(JobPriority.class);

        // When the attribute set holds no JobPriority, the spinner keeps its initial value of 1
        // set in createSpinnerPanel.
        if (theJobPriorityAttribute != null)
        {
            getNumericSpinner().setValue(new Integer(theJobPriorityAttribute.getValue()));
        }

        // Registers this panel so selectedPrintService is called on each service change; calling
        // this method twice registers it twice.
        theInfoHolder.getPrintServiceSetter().addSelectionObserver(this);
    }

    /**
     * The method will be called whenever print service is selected.
     * This is to provide print service related attribute support information.
     * If the selected print service for print attribute is unsupported, this
     * method make disable the associated panels.
     *
     * @param theInfoHolder The print information holder for the print request.
     */
    public void selectedPrintService(PrintInfoHolder theInfoHolder)
    {
        PrintService thePrintService = theInfoHolder.getSelectedPrintService();
        boolean isPrioritySupported = false;

        // Assumes a service is selected; a null service here throws a NullPointerException.
        isPrioritySupported =
            thePrintService.isAttributeCategorySupported(JobPriority.class);
        // The enabled state of the spinner is what updatePrintOptions later reads to decide
        // whether to add or remove the attribute.
        getNumericSpinner().setEnabled(isPrioritySupported);
        getSpinnerLabel().setEnabled(isPrioritySupported);
    }

    /**
     * Updates print options according to input by this panel.
     *
     * @param theInfoHolder The holder of the print information for the print
     *                      request.
     */
    public boolean updatePrintOptions(PrintInfoHolder theInfoHolder)
    {
        PrintRequestAttributeSet thePrintRequestAttributeSet =
            theInfoHolder.getAttributeSet();
        NumericSpinner thePrioritySpinner = getNumericSpinner();
        JobPriority thePriorityInputValue = null;
        JobPriority thePriorityAttributeValue = null;
        int theSpinnerValue = 0;

        // A disabled spinner means the selected service does not support priority, so any stored
        // priority is removed in the else branch rather than kept.
        if (thePrioritySpinner.isEnabled())
        {
            theSpinnerValue = ((Integer)thePrioritySpinner.getValue()).intValue();
            // JobPriority accepts only 1 to 100; the spinner bounds set in createSpinnerPanel keep
            // the value inside that range.
            thePriorityInputValue = new JobPriority(theSpinnerValue);
            thePriorityAttributeValue =
                (JobPriority)thePrintRequestAttributeSet.get(JobPriority.class);

            // Adding only when the value differs leaves an equal attribute already in the set
            // untouched; a missing attribute compares as unequal and is added.
            if (!thePriorityInputValue.equals(thePriorityAttributeValue))
            {
                thePrintRequestAttributeSet.add(thePriorityInputValue);
            }
        }
        else
        {
            thePrintRequestAttributeSet.remove(JobPriority.class);
        }

        // Always reports success; this panel has no invalid input to reject.
        return true;
    }

    private JPanel createSpinnerPanel(String theLabelText)
    {
        // Initial value 1, minimum 1, maximum 100 and step 1, matching the valid JobPriority
        // range.
        NumericSpinner theSpinner = createNumericSpinner(1, 1, 100, 1);
        JPanel thePanel = new JPanel(new RowLayout(2, 4));
        JLabel theLabel = createSpinnerLabel(theLabelText, theSpinner);

        thePanel.add(theLabel);
        thePanel.add(theSpinner);

        return thePanel;
    }

    private void initializeContents(String theLabelText,
                                    String theBorderLayoutConstraint)
    {
        setLayout(new BorderLayout(7, 7));
        // The constraint places the spinner row inside this panel's BorderLayout, e.g.
        // BorderLayout.WEST keeps it at its preferred width.
        add(createSpinnerPanel(theLabelText), theBorderLayoutConstraint);
    }
}
