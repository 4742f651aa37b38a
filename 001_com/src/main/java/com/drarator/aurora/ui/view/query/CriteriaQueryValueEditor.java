/*
 * Presents a criteria coordinator as a query value through a single button that opens a filter
 * definition dialog. The editor owns a PassiveFilterInfo holding the coordinator and registers
 * itself as that object's change listener. Whenever the criteria change or are replaced, the
 * button label is refreshed and every registered ItemListener receives a SELECTED event. That
 * event carries a CriteriaPropertyHusk around a fresh copy of the coordinator. Mouse listeners are
 * attached straight to the button.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.trees.SimpleTreeData;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.ui.view.query.integrated.FilterDefinitionDialog;

import java.awt.Frame;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;

public class CriteriaQueryValueEditor implements QueryValueEditor, ItemSelectable, CriteriaChangeListener {
		
	private final JButton _editButton;
	private final FilterInfo _filterInfo;
	/**
	 * Item listeners are kept here rather than on the button, and every access synchronizes on the
	 * list itself.
	 */
	private final List<ItemListener> _listeners = new ArrayList<ItemListener>();
	private final TypeMultiplicity _propertyType;
	private final String _propertyName;
	
	private final FiltrationContext _context;
	
	public CriteriaQueryValueEditor(String propertyName, TypeMultiplicity propertyType, SimpleTreeData treeData, FiltrationContext context) {
		_context = context;
		_propertyName = propertyName;
		_propertyType = propertyType;
		// The editor starts with an empty coordinator. Registering as listener is what routes
		// later edits to refreshForChangedCriteria.
		_filterInfo = new PassiveFilterInfo(treeData, new CriteriaCoordinator());
		_filterInfo.addCriteriaChangeListener(this);
		
		_editButton = new JButton();
		_editButton.addActionListener(new EditAction());
		setButtonText();
	}
	
	private void setButtonText() {
		String buttonText = _filterInfo.getCriteriaCoordinator() == null ? "" : _filterInfo.getCriteriaCoordinator().toString();
		// An empty or missing coordinator text shows "..." so the button is never blank. For
		// example, a coordinator whose toString is "" gives the label "...".
		_editButton.setText("".equals(buttonText) ? "..." : buttonText);
	}

	@Override
	public void addItemListener(ItemListener listener) {
		synchronized(_listeners) {
			_listeners.add(listener);
		}
	}

	@Override
	public Object[] getSelectedObjects() {
		// Always returns a one-element array, whose element is whatever coordinator the FilterInfo
		// currently holds.
		return new Object[]{_filterInfo.getCriteriaCoordinator()};
	}

	@Override
	public void removeItemListener(ItemListener listener) {
		synchronized(_listeners) {
			_listeners.remove(listener);
		}
	}

	@Override
	public void addMouseListener(MouseListener l) {
		_editButton.addMouseListener(l);
	}

	@Override
	public void removeMouseListener(MouseListener l) {
		_editButton.removeMouseListener(l);
	}

	@Override
	public JComponent getComponent() {
		return _editButton;
	}

	@Override
	public PropertyHusk getSelectedValue() {
		// Wraps the live coordinator, unlike the events sent from refreshForChangedCriteria, which
		// wrap a copy.
		return new CriteriaPropertyHusk(_propertyName, _propertyType, _filterInfo.getCriteriaCoordinator());
	}

	/**
	 * Does nothing, because the value changes only through the dialog or setSelectedValue.
	 */
	@Override
	public void setEditable(boolean editable) {
	}

	@Override
	public void setEnabled(boolean enabled) {
		_editButton.setEnabled(enabled);
	}

	@Override
	public void setSelectedValue(PropertyHusk selectedValue) {
		CriteriaCoordinator criteria;
		// Any husk not holding a CriteriaCoordinator, and null, resets the editor to an empty
		// coordinator.
		if (selectedValue != null && selectedValue.getValue() instanceof CriteriaCoordinator) {
			// Works on a copy built by the copy constructor, not on the caller's instance.
			criteria = new CriteriaCoordinator((CriteriaCoordinator)selectedValue.getValue());
		} else {
			criteria = new CriteriaCoordinator();
		}
		// An equal coordinator is not set again, so an unchanged value causes no replacement.
		if (!criteria.equals(_filterInfo.getCriteriaCoordinator())) {
			_filterInfo.setCriteriaCoordinator(criteria);
		}
	}

	@Override
	public void setValues(Iterator<PropertyHusk> values) {
		// do nothing
	}

	@Override
	public void criteriaChanged() {
		refreshForChangedCriteria();
	}

	@Override
	public void criteriaReplaced(CriteriaCoordinator newCriteria) {
		refreshForChangedCriteria();
	}

	@Override
	public void filterSetNameChanged() {
		//ignore
	}
	
	private void refreshForChangedCriteria() {
		setButtonText();
		// copy to make sure that the item is considered changed
		CriteriaCoordinator newCoordinator = new CriteriaCoordinator(_filterInfo.getCriteriaCoordinator()); 
		PropertyHusk value = new CriteriaPropertyHusk(_propertyName, _propertyType, newCoordinator);
		ItemEvent event = new ItemEvent(this, 0, value, ItemEvent.SELECTED);
		// Listeners run while the list lock is held. A listener that adds or removes listeners
		// from inside itemStateChanged changes the list during iteration, which ArrayList reports
		// with ConcurrentModificationException.
		synchronized(_listeners) {
			for(ItemListener listener : _listeners) {
				listener.itemStateChanged(event);
			}
		}
	}
	
	
	/**
	 * Two editors are equal when their FilterInfo objects are equal. Name, type and context are
	 * not compared.
	 */
	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof CriteriaQueryValueEditor) {
			CriteriaQueryValueEditor e = (CriteriaQueryValueEditor)o;
			return e._filterInfo.equals(_filterInfo);
		}
		return false;
	}
	
	
	private class EditAction implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			Frame parent = GuiFacade.getMainWindow();
			FilterDefinitionDialog dialog = new FilterDefinitionDialog(parent, "Criteria", _filterInfo, _context, true);
			dialog.setSize(640, 350);
			// Centres the 640 by 350 dialog over the main window. For example, a parent at x 100
			// with width 1280 gives x = 100 + (1280 - 640) / 2 = 420.
			dialog.setLocation(parent.getX()+(parent.getWidth()-dialog.getWidth())/2, parent.getY()+(parent.getHeight()-dialog.getHeight())/2);
			dialog.setVisible(true);
		}
	}

}
