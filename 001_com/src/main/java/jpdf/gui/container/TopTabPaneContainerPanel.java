package jpdf.gui.container;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.IllegalComponentStateException;
import java.awt.KeyboardFocusManager;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jpdf.gui.InputDataException;
import jpdf.gui.PrintInfoHolder;
import jpdf.gui.PrintOptionsController;
import jpdf.gui.UpdatableDisplay;
import jpdf.gui.component.FocusLossUpdatable;
import jpdf.gui.dialog.AbstractPrintDialog;

import priritec.gui.component.StandardBorderFactory;
import priritec.gui.layout.ColLayout;

/**
 * Encapsulates {@link jpdf.gui.PrintOptionsController} view
 * panels in a container panel with a border layout:
 * the first view panel in the center and the remaining
 * view panels in a tab pane below it.
 */
public class TopTabPaneContainerPanel
	extends AbstractPrintOptionsContainerPanel
{	
	/**
	 * Stays null until addDialogButtonPanel is called, and is used to refuse a second call.
	 */
	private AbstractPrintDialog.ButtonPanel dialogButtonPanel = null;
	private JTabbedPane tabbedPane = null;
 
 
	public TopTabPaneContainerPanel(PrintOptionsController[] thePrintOptionsControllerList) {
		super("Top Tab Pane", thePrintOptionsControllerList);
		
		initializeContents();
	}

	/**
	 * Adds a button panel to the container.
	 * This is added to the bottom portion with the
	 * existing bottom aligned panel.
	 * @param theButtonPanel
	 */
	public void addDialogButtonPanel(AbstractPrintDialog.ButtonPanel theButtonPanel)
	{
		// Relies on initializeContents having added the center component first and the bottom
		// panel second, so index 1 is the bottom panel; this cast fails after the bottom panel has
		// been wrapped once, before the duplicate check is reached.
		JPanel theOldBottomPanel = (JPanel) this.getComponent(1);
		JPanel theNewBottomPanel = new JPanel(new BorderLayout());
		
		if (getDialogButtonPanel() != null) {
			String theMsg = "The Button Panel was previously added.  It cannot be added again.";
			
			throw new IllegalComponentStateException(theMsg);
		}
		
		theButtonPanel.setLayout(new ColLayout(3, 6));
		// The old bottom panel is removed and re-added inside a new wrapper, keeping the tabs in
		// the center and placing the buttons to their right.
		this.remove(theOldBottomPanel);
		
		theNewBottomPanel.add(theOldBottomPanel, BorderLayout.CENTER);
		theNewBottomPanel.add(theButtonPanel, BorderLayout.EAST);
		this.add(theNewBottomPanel, BorderLayout.SOUTH);
		setDialogButtonPanel(theButtonPanel);
	}
	
	public AbstractPrintDialog.ButtonPanel getDialogButtonPanel() {
		return dialogButtonPanel;
	}
	
	public JTabbedPane getTabbedPane() {
		return tabbedPane;
	}

	
	/* (non-Javadoc)
	 * @see jpdf.gui.PrintOptionsController#updatePrintOptions(PrintInfoHolder)
	 */
	public boolean updatePrintOptions(PrintInfoHolder theInfoHolder) throws InputDataException {
		PrintOptionsController[] thePrintOptionsControllerList = getPrintOptionsControllerList();
		boolean isToProceed = true;
		int theExComponentTabIndex = 0;
		
		try {
			// Includes the first controller, which is shown above the tabs rather than in one.
			for (int ii=0;  ii < thePrintOptionsControllerList.length;  ii++) {
				isToProceed = thePrintOptionsControllerList[ii].updatePrintOptions(theInfoHolder);
				if (isToProceed == false) {
					return isToProceed;
				}
			}
		}
		catch (InputDataException theEx)
		{
			// The first controller's component is not inside the tab pane, so errors from it give
			// -1 and no tab change.
			theExComponentTabIndex = getComponentTabIndex(theEx.INPUT_COMPONENT);
			if (theExComponentTabIndex >= 0) {
				getTabbedPane().setSelectedIndex(theExComponentTabIndex);
			}
			handleInputDataException(theEx);
			isToProceed = false;
		}
		return isToProceed;
	}

	
	/**
	 * Creates a tabbed pane containing the given {@link PrintOptionsController} components.
	 * This method creates a tab for each {@link PrintOptionsController} component in the given list,
	 * except the first one.
	 * @param thePrintOptionsControllerList
	 * @return the tabbed pane containing the tabs, one for each input controller component after the first
	 */
	private JTabbedPane createTabbedPane(PrintOptionsController[] thePrintOptionsControllerList)
	{
		Component theControllerDisplayComponent = null;
		
		this.tabbedPane = new JTabbedPane();
		// Starts at 1 because the first controller is shown in the center, not as a tab; with one
		// controller the tab pane is empty.
		for (int ii=1;  ii < thePrintOptionsControllerList.length;  ii++) {
			theControllerDisplayComponent = thePrintOptionsControllerList[ii].getDisplayComponent();
			
			tabbedPane.addTab(thePrintOptionsControllerList[ii].getName(),
							  theControllerDisplayComponent);
		}
		
		tabbedPane.addChangeListener(new TabSelectionChangeListener());
		return tabbedPane;
	}

	
	/**
	 * Gives focus to first component upon each tab change.
	 * If the component has implemented {@link jpdf.gui.component.FocusLossUpdatable}
	 * interface, it will receive notification if it has lost focus.
	 */
	private static class TabSelectionChangeListener
			implements ChangeListener
	{
		// Implements ChangeListener method
		public void stateChanged(ChangeEvent theEvent)
		{
			KeyboardFocusManager theFocusManager = null;
			JTabbedPane theTabbedPane = (JTabbedPane) theEvent.getSource();
			Component theSelectedComponent = theTabbedPane.getSelectedComponent();
			Component theFocusComponent = null;
			
			if (theSelectedComponent instanceof UpdatableDisplay) {
				theFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
				theFocusComponent = theFocusManager.getFocusOwner();
				if (theFocusComponent instanceof FocusLossUpdatable) {
					((FocusLossUpdatable) theFocusComponent).lostFocus();
				}
			}

			// Uses the shared focus helper so both container styles focus tabs the same way.
			TabPaneContainerPanel.focusOnFirstInputComponent(theSelectedComponent);
		}
	}

	
	private int getComponentTabIndex(Component theComponent)
	{
		JTabbedPane theTabPane = getTabbedPane();
		int theIndex = -1;
		Container theParent = theComponent.getParent();
		
		while ((theParent != theTabPane) && (theParent != null))
		{
			theComponent = theParent;
			theParent = theComponent.getParent();
		}
		
		if (theParent == theTabPane) {
			theIndex = theTabPane.indexOfComponent(theComponent);
		}

		return theIndex;
	}
	
	
	/**
	 * Initializes this dialog's contents.
	 * <P>
	 * The contents are a border layout containing the first
	 * controller's display component in the center and the tab
	 * component at the bottom.
	 */
	private void initializeContents()
	{
		PrintOptionsController[] theControllerList = getPrintOptionsControllerList();
		// Wrapping the tab pane in a default flow-layout panel keeps it at its preferred size in
		// the south area instead of stretching it across the width.
		JPanel theInnerPanel = new JPanel();
		
		this.setLayout(new BorderLayout());
		this.setBorder(StandardBorderFactory.buildMarginBorder(4));
		
		theInnerPanel.add(createTabbedPane(theControllerList));
		
		// Requires at least one controller; an empty list throws ArrayIndexOutOfBoundsException
		// here.
		this.add(theControllerList[0].getDisplayComponent(), BorderLayout.CENTER);
		this.add(theInnerPanel, BorderLayout.SOUTH);
	}
	

	/**
	 * Sets the dialog button panel.
	 * @param theButtonPanel
	 */
	private void setDialogButtonPanel(AbstractPrintDialog.ButtonPanel theButtonPanel) {
		this.dialogButtonPanel = theButtonPanel;
	}
}
