package priritec.gui.dialog.exception;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

import priritec.system.manage.BasicLocalizationManager;

/**
 * Dialog class for displaying uncaught exceptions or errors thrown at runtime.
 * the dialog also provides a button to initiate exiting the application.
 * Note that this dialog should be used only for Exceptions and Errors that
 * are outside of the regular exception handling framework.
 *
 */
public class UncaughtExceptionDialog extends AbstractExceptionDialog
{

    /**
     * Constructor for an uncaught exception dialog.
     *
     * @param theParent        Parent window of this dialog.
     * @param theThrowable     Throwable cause for the Exception
     */
    public UncaughtExceptionDialog(Frame theParent, Throwable theThrowable)
    {
        // By default the abort button is included.
        this(theParent, theThrowable, true);
    }
    /**
     * Constructor for an uncaught exception dialog.
     *
     * @param theParent        Parent window of this dialog.
     * @param theThrowable     Throwable cause for the Exception
     * @param isAbortButtonIncluded  Flag indicating if an abort button should be included.
     */
    public UncaughtExceptionDialog(Frame theParent, Throwable theThrowable,
                                   boolean isAbortButtonIncluded)
    {
        // Unlike SystemExceptionDialog, this dialog passes a title. The text after the key is used
        // if no localized string is found.
        super(theParent, theThrowable, BasicLocalizationManager.getLocalizedString("exDialog.title.uncaughtEx", "Uncaught Exception"));

        initializeContents(theThrowable, isAbortButtonIncluded);
        // This dialog writes the trace including its cause. It does this after the contents are
        // built, so the text area is already in place.
        writeExceptionTraceWithCause(theThrowable);
        pack();
        // The dialog is displayed only after it is packed, so it opens at its final size.
        display(theParent);
    }


    /**
     * Method to construct the panel holding the buttons and status label for this dialog.
     *
     * @param isAbortButtonIncluded  Flag indicating if an abort button should be included.
     *
     * @return Panel containing the buttons and status label for this dialog.
     */
    private JPanel createButtonAndStatusPanel(boolean isAbortButtonIncluded)
    {
        JPanel thePanel = new JPanel(new BorderLayout());

        thePanel.add(createStatusLabel(), BorderLayout.CENTER);
        thePanel.add(createButtonPanel(isAbortButtonIncluded), BorderLayout.SOUTH);

        return thePanel;
    }

    /**
     * Method to create the label to display the exception icon.
     *
     * @return Label containing the icon for the dialog.
     */
    private JLabel createExceptionIconLabel()
    {
        // The look and feel's standard error icon is used whatever the throwable type. The padding
        // is larger than in SystemExceptionDialog.
        return buildIconLabel(UIManager.getIcon("OptionPane.errorIcon"), 15);
    }

    /**
     * Method to create a box containing the exception icon and information panel.
     *
     * @param theThrowable     Throwable cause for the Exception
     *
     * @return Box containing the icon and information panel.
     */
    private Box createExceptionIconLabelBox(Throwable theThrowable)
    {
        Box theBox = Box.createHorizontalBox();

        theBox.add(createExceptionIconLabel());
        theBox.add(Box.createHorizontalStrut(5));
        // theThrowable must not be null here. Calling getClass on null throws a
        // NullPointerException while the dialog is being built.
        theBox.add(createExceptionInfoPanel(theThrowable.getClass().getName(),
                                            buildExceptionMessage(theThrowable)));
        theBox.add(Box.createHorizontalStrut(5));

        return theBox;
    }

    /**
     * Method to create the box of panels holding the exception trace.
     *
     * @return Panel containing the exception trace.
     */
    private JPanel createTraceDisplayPanel()
    {
        JPanel thePanel = new JPanel(new BorderLayout(5, 5));

        thePanel.add(new JScrollPane(getTraceTextArea()), BorderLayout.CENTER);

        return thePanel;
    }

    /**
     * Method to initialize the contents of this dialog.
     *
     * @param theThrowable     Throwable cause for the Exception
     * @param isAbortButtonIncluded  Flag indicating if an abort button should be included.
     */
    private void initializeContents(Throwable theThrowable, boolean isAbortButtonIncluded)
    {
        Container theContentPane = getContentPane();
        setResizable(true);

        // Build the dialog display
        theContentPane.add(createExceptionIconLabelBox(theThrowable), BorderLayout.NORTH);
        // The trace is always visible here, with no toggle. As CENTER it takes up all extra space
        // when the dialog is resized.
        theContentPane.add(createTraceDisplayPanel(), BorderLayout.CENTER);
        theContentPane.add(createButtonAndStatusPanel(isAbortButtonIncluded), BorderLayout.SOUTH);
    }

}
