/*
 * Keeps back and forward navigation controls in step with a History. The constructor builds the
 * actions and icons and passes them to the subclass's init methods. It then sets the initial
 * enabled state and registers itself as a listener. From then on, every navigation or change to
 * the items calls updateEnabledStateOfButtons, which goes through the abstract setters. Subclasses
 * supply the actual widgets.
 */
package com.drarator.aurora.util.history;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * A listener to a History object to perform some logic when the history changes, or navigation is performed.
 */
public abstract class HistoryNavigationHelper implements History.I_HistoryListener {
	
	private final History _history;
	
	private static final boolean DEBUG = false;

	/**
	 * These abstract methods run from the constructor, so a subclass's own field initializers have
	 * not run yet when they are called.
	 */
	public HistoryNavigationHelper(final History history) {
		_history = history;
		initBackButton(getBackAction(), getBackIcon());
		initForwardButton(getForwardAction(), getForwardIcon());
		updateEnabledStateOfButtons();
		// The listener is registered last, after the buttons exist and hold their initial state.
		_history.addHistoryListener(this);
	}


    @Override
    public void historyNavigation(History.HistoryEvent he) {
        updateEnabledStateOfButtons();
    }

    @Override
    public void itemsChanged() {
        updateEnabledStateOfButtons();
    }
    
    
    private void printHistory() {
		Object currentItem = _history.getCurrentObject();
		System.out.println("HISTORY:");
		for (Object hItem : _history.getItems()) {
			// This uses identity (==), so only the exact current instance is starred, and an equal
			// but separate object is not.
			String format = currentItem == hItem ? "****%s" : "%s";
			System.out.println(String.format(format, hItem));
		}
		System.out.println();		
	}
	
	
	
	//////////////////////////BACK ACTION ////////////////////////////
	
	private Action getBackAction() {
		return new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				if (DEBUG) {
					System.out.println("BACK");
					printHistory();
				}
				// Moving the pointer fires historyNavigation back to this helper, which refreshes
				// both buttons.
				_history.setPreviousObjectAsCurrent();
			}
		};
	}
	
	
	private Icon getBackIcon() {
		// getResource resolves the name relative to this class's package on the classpath.
		return new ImageIcon(HistoryNavigationHelper.class.getResource("navigate_back.png"));
	}
	
	
	protected abstract void initBackButton(Action action, Icon icon);
	
	//////////////////FORWARD//////////////////////////////
	
	private Action getForwardAction() {
		return new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				if (DEBUG) {
					System.out.println("FORWARD");
					printHistory();
				}
				_history.setNextObjectAsCurrent();
			}
		};
	}
	
	
	private Icon getForwardIcon() {
		return new ImageIcon(HistoryNavigationHelper.class.getResource("navigate_forward.png"));
	}
	
	
	private void updateEnabledStateOfButtons() {
		// With three items and the pointer at 0, back is disabled and forward is enabled. An empty
		// history disables both.
		setBackEnabled(!_history.isEmpty() && !_history.onFirst());
		setForwardEnabled(!_history.isEmpty() && !_history.onLast());
	}
	
	protected abstract void setBackEnabled(boolean isEnabled);
	
	protected abstract void initForwardButton(Action action, Icon icon);
	
	protected abstract void setForwardEnabled(boolean isEnabled);
}
