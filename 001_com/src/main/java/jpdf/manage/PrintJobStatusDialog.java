package jpdf.manage;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import priritec.gui.dialog.ProcessStatusDisplayDialog;
import priritec.gui.utility.UIUtility;
import priritec.system.manage.BasicLocalizationManager;
import priritec.system.manage.IconRetriever;

/**
 * This class displays the status of a printing action in a simple dialog,
 * optionally offering a button to abort the print job.
 * 
 */
public class PrintJobStatusDialog extends ProcessStatusDisplayDialog {

	// -----------------------------------------------------------------------
	// Constants.
	private static final int DIALOG_WIDTH = 280;

	// -----------------------------------------------------------------------
	/**
	 * This listener is invoked when the user clicks the "Cancel" button. We get
	 * the dialog instance from the event source and instruct the print thread
	 * to cancel its job.
	 */
	private static class CancelButtonEventListener implements ActionListener {

		/**
		 * Invoked when the button is clicked.
		 * 
		 * @param theEvent the event that happened
		 */
		public void actionPerformed(final ActionEvent theEvent) {
			// The listener is shared code with no dialog field, so the dialog is found by walking
			// up from the clicked button; it must stay inside a PrintJobStatusDialog for the
			// cancel to reach the thread.
			JButton theButton = (JButton) theEvent.getSource();
			PrintJobStatusDialog theDialog = null;

			// Obtain the dialog reference and delegate the cancel call.
			theDialog = (PrintJobStatusDialog) UIUtility.getAncestorOfClass(theButton, PrintJobStatusDialog.class);
			// Null when the button has been detached from the dialog, for example after the dialog
			// was already removed; the click is then ignored.
			if (theDialog != null) {
				// The job is cancelled before the dialog is removed, so the thread is told to stop
				// even if removal fails.
				theDialog.getPrintJobThread().cancelPrintJob();

				// Remove dialog.
				theDialog.remove();
			}
		} // actionPerformed(ActionEvent)

	} // CancelButtonEventListener

	// -----------------------------------------------------------------------
	// Static variables.
	private static javax.swing.JFrame parentFrame = null;
	/**
	 * Offset in pixels handed to the superclass for vertical placement; the negative default
	 * places the dialog above its default position. Shared by all later dialogs created through
	 * the short constructors.
	 */
	private static int defaultVerticalScreenOffset = -40;

	// Instance member.
	private PrintJobAdministrator.AbstractPrintJobThread printJobThread = null;

	// ===========================================================================
	// Constructors.
	// ===========================================================================
	
	public PrintJobStatusDialog(final PrintJobAdministrator.AbstractPrintJobThread thePrintJobThread) {
		// Defaults: not modal, shown at once, cancel button offered, shared default offset.
		this(thePrintJobThread, false, true, true, getDefaultVerticalScreenOffset());
	} // Constructor.

	/**
	 * Uses the shared default offset as read at construction time; later calls to
	 * setDefaultVerticalScreenOffset do not move existing dialogs.
	 */
	public PrintJobStatusDialog(final PrintJobAdministrator.AbstractPrintJobThread thePrintJobThread, final boolean isModal, final boolean isShown, final boolean isCancelAllowed) {
		this(thePrintJobThread, isModal, isShown, isCancelAllowed, getDefaultVerticalScreenOffset());
	} // Constructor.
	
	/**
	 * The title panel and optional cancel panel are built statically before the instance exists,
	 * since the superclass takes them as constructor arguments. The thread must not be null: its
	 * title is read here.
	 */
	public PrintJobStatusDialog(final PrintJobAdministrator.AbstractPrintJobThread thePrintJobThread, final boolean isModal, final boolean isShown, final boolean isCancelAllowed, final int theVerticalScreenOffset) {
		super(getParentFrame(), PrintJobAdministrator.getPrintingMsg(), DIALOG_WIDTH, theVerticalScreenOffset, IconRetriever.getPrintIcon(), isModal, createTitlePanel(thePrintJobThread.PRINT_JOB_TITLE), isCancelAllowed ? createCancelButtonPanel() : null, false, isShown);
		// Assigned only after the superclass constructor returns; a cancel click before this point
		// would find a null thread.
		printJobThread = thePrintJobThread;
	} // Constructor.

	// ===========================================================================
	// Getters / setters.
	// ===========================================================================

	/**
	 * Return the default vertical screen offset, as used in dialog placement.
	 * 
	 * @return screen vertical offset value (in pixels)
	 */
	public static int getDefaultVerticalScreenOffset() {
		return PrintJobStatusDialog.defaultVerticalScreenOffset;
	} // getDefaultVerticalScreenOffset()
  
	/**
	 * Return the parent frame to use in centering this dialog.
	 * 
	 * @return the parent frame
	 */
	public static javax.swing.JFrame getParentFrame() {
		// May be null if setParentFrame was never called; the null is then passed on to the
		// superclass as the parent.
		return parentFrame;
	} // getParentFrame()

	/**
	 * Set the default screen vertical offset to be used in dialog placement.
	 * 
	 * @param theOffset screen vertical offset value (in pixels)
	 */
	public static void setDefaultVerticalScreenOffset(final int theOffset) {
		// Affects only dialogs created after this call through the constructors without an
		// explicit offset.
		PrintJobStatusDialog.defaultVerticalScreenOffset = theOffset;
	} // setDefaultVerticalScreenOffset(int)

	/**
	 * Set the parent frame to use in centering this dialog.
	 * 
	 * @param theFrame the parent frame
	 */
	public static void setParentFrame(final javax.swing.JFrame theFrame) {
		// Static, so one parent frame is shared by every dialog built later.
		parentFrame = theFrame;
	} // setParentFrame(JFrame)

	// ===========================================================================
	// Private methods.
	// ===========================================================================

	/**
	 * Create the button panel containing the "Cancel" button.
	 */
	private static JPanel createCancelButtonPanel() {
		JPanel thePanel = null;
		JButton theButton = null;
		String theButtonText = null;

		// Retrieve the button caption.
		try {
			// Any failure, including a missing resource or an uninitialised manager, falls back to
			// the English caption below so the button always has text.
			theButtonText = BasicLocalizationManager.getLocalizedString(
							"printJob.abort");
		} // try
		catch (Throwable theEx) {
			// Error retrieving caption.
			theButtonText = "Abort Print Job";
		} // catch

		// Create the button panel, add the "Cancel" button, and attach the
		// event listener.
		thePanel = new JPanel();
		// The button is built without a reference to its dialog; the listener finds the dialog
		// through the component hierarchy when clicked.
		theButton = new JButton(theButtonText, IconRetriever.getRemoveButtonIcon());
		theButton.addActionListener(new CancelButtonEventListener());
		thePanel.add(theButton);

		return thePanel;
	} // createCancelButtonPanel()

	/**
	 * Create a panel with the given title.
	 * 
	 * @param theTitle the title to display in the created JPanel
	 * 
	 * @return the panel containing the given JLabel
	 */
	private static JPanel createTitlePanel(final String theTitle) {
		// Zero gaps keep the title label tight inside the dialog's layout.
		JPanel thePanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		thePanel.add(new JLabel(theTitle));
		return thePanel;
	} // createTitlePanel(String)

	/**
	 * Return the printing thread object being monitored.
	 */
	private PrintJobAdministrator.AbstractPrintJobThread getPrintJobThread() {
		return printJobThread;
	} // getPrintJobThread()

} // PrintJobStatusDialog
