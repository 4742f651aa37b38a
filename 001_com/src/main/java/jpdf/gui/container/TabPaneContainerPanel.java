package jpdf.gui.container;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.KeyboardFocusManager;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jpdf.gui.AbstractPrintOptionsPanel;
import jpdf.gui.InputDataException;
import jpdf.gui.PrintInfoHolder;
import jpdf.gui.PrintOptionsController;
import jpdf.gui.UpdatableDisplay;
import jpdf.gui.component.FocusLossUpdatable;

import priritec.gui.component.StandardBorderFactory;

/**
 * Encapsulates {@link jpdf.gui.PrintOptionsController} view
 * panels in a tab-pane based dialog with a border layout.
 */
public class TabPaneContainerPanel
	extends AbstractPrintOptionsContainerPanel
{	
	private JTabbedPane tabbedPane = null;
 
 
	/**
	 * Defaults to attaching show listeners, so tab components that implement UpdatableDisplay
	 * refresh each time their tab is displayed.
	 */
	public TabPaneContainerPanel(PrintOptionsController[] thePrintOptionsControllerList) {
		this(thePrintOptionsControllerList, true);
	}
 
	public TabPaneContainerPanel(PrintOptionsController[] thePrintOptionsControllerList, boolean isToUpdateDisplays) {
		super("Tab Pane", thePrintOptionsControllerList);
		
		initializeContents(thePrintOptionsControllerList, isToUpdateDisplays);
	}

 
	/**
	 * Sends the focus to the first input component {@link Component input-component},
	 * of the target component. Attempts to find the first descendant input-component
	 * if the target is not itself an input component or does not contain one.
	 * @param theTargetComponent
	 */
	public static void focusOnFirstInputComponent(Component theTargetComponent) {
		// Print-options panels know their own first input, so they are asked directly; other
		// containers are searched generically, and a plain component takes focus only if it is
		// focusable.
		if (theTargetComponent instanceof AbstractPrintOptionsPanel) {
			((AbstractPrintOptionsPanel) theTargetComponent).focusOnFirstInputComponent();
		}
		else if (theTargetComponent instanceof Container) {
			AbstractPrintOptionsPanel.focusOnFirstInputComponent( (Container) theTargetComponent);
		}
		else if (theTargetComponent.isFocusable()) {
			theTargetComponent.requestFocus();
		}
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
			// Controllers are updated in tab order and the loop stops at the first one returning
			// false, so later controllers are not updated.
			for (int ii=0;  ii < thePrintOptionsControllerList.length;  ii++) {
				isToProceed = thePrintOptionsControllerList[ii].updatePrintOptions(theInfoHolder);
				if (isToProceed == false) {
					return isToProceed;
				}
			}
		}
		catch (InputDataException theEx)
		{
			// The offending component is traced up to its tab so that tab is selected before the
			// error is handled, leaving the bad field visible; a negative index means it is not
			// inside this tab pane and the selection is left alone.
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
	 * This method creates a tab for each {@link PrintOptionsController} component in the given list.
	 * @param thePrintOptionsControllerList
	 * @return the tabbed pane containing the tabs, one for each input controller component
	 */
	private JTabbedPane createTabbedPane(PrintOptionsController[] thePrintOptionsControllerList)
	{
		Component theControllerDisplayComponent = null;
		
		// The field is assigned here, so getTabbedPane returns null until construction has built
		// the pane.
		this.tabbedPane = new JTabbedPane();
		for (int ii=0;  ii < thePrintOptionsControllerList.length;  ii++) {
			theControllerDisplayComponent = thePrintOptionsControllerList[ii].getDisplayComponent();	
			tabbedPane.addTab(thePrintOptionsControllerList[ii].getName(),
							  theControllerDisplayComponent);
		}
		
		tabbedPane.addChangeListener(new TabSelectionChangeListener());
		return tabbedPane;
	}

	/**
	 * Creates a tabbed pane containing the given {@link PrintOptionsController} components.
	 * This method creates a tab for each {@link PrintOptionsController} component in the given list.
	 * If the tab component is an instance of {@link UpdatableDisplay}, it will automatically
	 * update when it is displayed.
	 * @param thePrintOptionsControllerList
	 * @return the tabbed pane containing the tabs, one for each input controller component
	 */
	private JTabbedPane createTabbedPaneUpdating(PrintOptionsController[] thePrintOptionsControllerList)
	{
		Component theControllerDisplayComponent = null;
		
		this.tabbedPane = new JTabbedPane();
		for (int ii=0;  ii < thePrintOptionsControllerList.length;  ii++) {
			theControllerDisplayComponent = thePrintOptionsControllerList[ii].getDisplayComponent();	
			tabbedPane.addTab(thePrintOptionsControllerList[ii].getName(),
							  theControllerDisplayComponent);
			// Only UpdatableDisplay components get the show listener, because componentShown casts
			// the event source to that type.
			if (theControllerDisplayComponent instanceof UpdatableDisplay) {
				theControllerDisplayComponent.addComponentListener(new TabComponentShowListener());
			}
		}
		
		tabbedPane.addChangeListener(new TabSelectionChangeListener());
		return tabbedPane;
	}

	
	/**
	 * Alows updating of a component tab when it is displayed.
	 * Any instance of {@link UpdatableDisplay}, added by the
	 * method {@link TabPaneContainerPanel#createTabbedPaneUpdating(PrintOptionsController[])},
	 * is updated by this listener when it is shown.
	 */
	private class TabComponentShowListener
			extends ComponentAdapter
	{
		public void componentShown(ComponentEvent theEvent) {
			// The wait cursor covers a possibly slow updateDisplay; if the update throws, the
			// default cursor is not restored.
			TabPaneContainerPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			((UpdatableDisplay) theEvent.getSource()).updateDisplay();
			TabPaneContainerPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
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
			
			// Before focus moves into an UpdatableDisplay tab, the current focus owner is told it
			// lost focus so its pending edit is applied first.
			if (theSelectedComponent instanceof UpdatableDisplay) {
				theFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
				theFocusComponent = theFocusManager.getFocusOwner();
				if (theFocusComponent instanceof FocusLossUpdatable) {
					((FocusLossUpdatable) theFocusComponent).lostFocus();
				}
			}

			TabPaneContainerPanel.focusOnFirstInputComponent(theSelectedComponent);
		}
	}

	
	private int getComponentTabIndex(Component theComponent)
	{
		JTabbedPane theTabPane = getTabbedPane();
		// Stays -1 when the component is not a descendant of the tab pane.
		int theIndex = -1;
		Container theParent = theComponent.getParent();
		
		// Climbs the parent chain until the child directly inside the tab pane is found, because
		// indexOfComponent only recognises the tab components themselves.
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
	 * The contents are a border layout containing the tab component
	 * in the center.
	 */	 
	private void initializeContents(PrintOptionsController[] thePrintOptionsControllerList, boolean isToUpdateDisplays)
	{
		this.setLayout(new BorderLayout());
		this.setBorder(StandardBorderFactory.buildMarginBorder(4));
		
		// The updating variant differs only in adding show listeners to UpdatableDisplay tabs.
		if (isToUpdateDisplays) {
			this.add(createTabbedPaneUpdating(thePrintOptionsControllerList), BorderLayout.CENTER);
		}
		else {
			this.add(createTabbedPane(thePrintOptionsControllerList), BorderLayout.CENTER);
		}
	}
}
