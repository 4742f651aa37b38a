package priritec.gui.dialog.exception;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

import priritec.system.manage.BasicLocalizationManager;

/**
 * Dialog for displaying information about Exceptions and Errors
 * thrown by the system at runtime outside of the regular
 * exception handling framework.  The dialog also provides a
 * button to initiate exiting the application.  Note that
 * this dialog should be used only for Exceptions and Errors
 * that are outside of the regular exception handling framework.
 *
 */
public class SystemExceptionDialog extends AbstractExceptionDialog
{

    /**
     * Button event listener for managing the Show Trace button.
     *
     */
    private class ViewTraceButtonEventListener implements ActionListener
    {

        public void actionPerformed(ActionEvent theEvent)
        {
            JToggleButton theButton = (JToggleButton) theEvent.getSource();

            // The trace panel starts hidden and is only shown while the toggle is selected; the
            // source is always the toggle built in createViewTraceButton.
            getTraceDisplayPanel().setVisible(theButton.isSelected());
            // Repacking makes the dialog grow or shrink to fit the trace panel. Without it, the
            // dialog keeps its old size and the trace is clipped or leaves empty space.
            pack();
        }
    }


    // Panel displaying trace information from this dialog.
    private JPanel traceDisplayPanel = null;


    /**
     * Constructor for a system exception dialog containing an abort button.
     *
     * @param theParent        Parent window of this dialog.
     * @param theThrowable     Throwable cause for the Exception (may be <b>null</b>)
     */
    public SystemExceptionDialog(Frame theParent, Throwable theThrowable)
    {
        // By default the abort button is included.
        this(theParent, theThrowable, true);
    }
    /**
     * Constructor for a system exception dialog.
     *
     * @param theParent        Parent window of this dialog.
     * @param theThrowable     Throwable cause for the Exception (may be <b>null</b>)
     * @param isAbortButtonIncluded  Flag indicating if an abort button should be included.
     */
    public SystemExceptionDialog(Frame theParent, Throwable theThrowable,
                                 boolean isAbortButtonIncluded)
    {
        super(theParent, theThrowable);

        // Initialize visible contents
        initializeContents(theThrowable, isAbortButtonIncluded);

        // The trace is written after the contents are built, because the trace text area is
        // already placed inside the hidden trace panel by then.
        writeExceptionTrace(theThrowable);
        // Packing happens after all content is added, so the first size fits the collapsed view
        // with the trace panel still hidden.
        pack();
        // The dialog is displayed last, once it is fully built and sized.
        display(theParent);
    }


    /**
     * Method to construct the box holding the buttons for this dialog.
     *
     * @param isAbortButtonIncluded  Flag indicating if an abort button should be included.
     *
     * @return Box containing the buttons for this dialog.
     */
    private Box createButtonBox(boolean isAbortButtonIncluded)
    {
        Box theButtonBox = Box.createHorizontalBox();

        theButtonBox.add(createButtonPanel(isAbortButtonIncluded));
        theButtonBox.add(Box.createHorizontalStrut(5));
        theButtonBox.add(createViewTraceButton());
        theButtonBox.add(Box.createHorizontalStrut(5));
        // The glue takes up the leftover width, so the buttons stay packed to the left when the
        // dialog is widened.
        theButtonBox.add(Box.createGlue());

        return theButtonBox;
    }

    /**
     * Method to construct the box holding the panel displaying information on the
     * exception being displayed by this dialog.
     *
     * @param theThrowable     Throwable cause for the Exception (may be <b>null</b>)
     * @param isAbortButtonIncluded  Flag indicating if an abort button should be included.
     *
     * @return Panel containing the information on the exception.
     */
    private JPanel createExceptionDisplayPanel(Throwable theThrowable,
                                               boolean isAbortButtonIncluded)
    {
        JPanel theDisplayPanel = new JPanel();
        JPanel theInnerPanel = new JPanel(new BorderLayout());

        theInnerPanel.add(createStatusLabel(), BorderLayout.CENTER);
        // The button box sits under the status label, so the label takes any extra height in the
        // inner panel.
        theInnerPanel.add(createButtonBox(isAbortButtonIncluded), BorderLayout.SOUTH);

        theDisplayPanel.setLayout(new BorderLayout(5, 5));
        // The icon and info box takes the center, so it absorbs extra space; the status and
        // buttons stay pinned below it.
        theDisplayPanel.add(createExceptionIconLabelBox(theThrowable), BorderLayout.CENTER);
        theDisplayPanel.add(theInnerPanel, BorderLayout.SOUTH);

        return theDisplayPanel;
    }

    /**
     * Method to create the label to display the exception icon.
     *
     * @param theThrowable     Throwable cause for the Exception (may be <b>null</b>)
     *
     * @return Label containing the icon for the dialog.
     */
    private JLabel createExceptionIconLabel(Throwable theThrowable)
    {
        // The null throwable is passed on as is; buildThrowableIcon has to cope with it.
        return buildIconLabel(buildThrowableIcon(theThrowable), 8);
    }

    /**
     * Method to create a box containing the exception icon and information panel.
     *
     * @param theThrowable     Throwable cause for the Exception (may be <b>null</b>)
     *
     * @return Box containing the icon and information panel.
     */
    private Box createExceptionIconLabelBox(Throwable theThrowable)
    {
        Box theBox = Box.createHorizontalBox();

        theBox.add(createExceptionIconLabel(theThrowable));
        theBox.add(Box.createHorizontalStrut(5));
        theBox.add(createExceptionInfoPanel(theThrowable));
        theBox.add(Box.createHorizontalStrut(5));

        return theBox;
    }

    /**
     * Method to create the box of panels holding the exception trace.
     *
     * @return Panel containing the exception trace.
     */
    private JPanel createTraceDisplayPanel(Throwable theThrowable)
    {
        // The panel is kept in a field so the toggle listener can show or hide it later. This
        // method must run before any toggle event.
        traceDisplayPanel = new JPanel();
        traceDisplayPanel.setLayout(new BorderLayout(5, 5));

        traceDisplayPanel.add(createExceptionSelectionPanel(theThrowable), BorderLayout.NORTH);
        traceDisplayPanel.add(new JScrollPane(getTraceTextArea()), BorderLayout.CENTER);
        // The panel starts hidden, so the first pack sizes the dialog without the trace.
        traceDisplayPanel.setVisible(false);

        return traceDisplayPanel;
    }

    /**
     * Method to build the view trace button.
     *
     * @return Button used to view/hide the exception trace.
     */
    private JToggleButton createViewTraceButton()
    {
        JToggleButton theButton = null;
        String theText = null;

        // Construct component
        theText = BasicLocalizationManager.getLocalizedString("exDialog.viewTrace");
        theButton = new JToggleButton(theText);

        // Register event listener
        theButton.addActionListener(new ViewTraceButtonEventListener());

        return theButton;
    }


    /**
     * Method to return the panel used to display the trace.
     *
     * @return Panel used to display the trace.
     */
    private JPanel getTraceDisplayPanel()
    {
        return traceDisplayPanel;
    }

    /**
     * Method to initialize the contents of this dialog.
     *
     * @param theThrowable     Throwable cause for the Exception (may be <b>null</b>)
     * @param isAbortButtonIncluded  Flag indicating if an abort button should be included.
     */
    private void initializeContents(Throwable theThrowable, boolean isAbortButtonIncluded)
    {
        Container theContentPane = getContentPane();
        setResizable(true);

        // Build the dialog display
        theContentPane.add(createExceptionDisplayPanel(theThrowable, isAbortButtonIncluded), BorderLayout.NORTH);
        // The trace panel goes in CENTER, so when it is visible it gets all the extra space from a
        // resize. The panel above keeps its preferred height.
        theContentPane.add(createTraceDisplayPanel(theThrowable), BorderLayout.CENTER);
    }

}
