/*
 * Table editor whose value is a list of activity identifiers. initTable creates the id list, so it
 * must run before setValue, getValue or row lookups. Rows show each id's element name from the
 * global data model, or "unknown" when no element matches. Adding opens an
 * ActivitySelectionManager dialog driven by the element, data model and flow mode set through
 * setContext and setConstraint, and right-clicking a row opens a navigation menu for that element.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.ElContext;
import com.drarator.aurora.ui.view.helpers.NavigableElementHelper;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Widget for selecting activities
 *
 */
public class ActivitySelectorWidget extends TabularEditorWidget {

	/**
	 * Passed unchanged to the selection manager; it stays null until setContext receives an
	 * ElContext.
	 */
	protected GuiModelElementWrapper _element = null;
	private boolean _flowActivities = false;
	
	protected SchedulingGuiDataModel _dataModel;

	/**
	 * Holds ids in display order and may contain duplicates, since selections are appended without
	 * checks.
	 */
	protected List<Identifier> _activityIdList;

	public ActivitySelectorWidget() {
		super("activity");
	}

	@Override
	public void addElement() {
		// Elements are added only through the selection dialog, never as blank rows.
		showSelectionDialog();
	}

	protected List<String> getColumnNames() {
		return Arrays.asList(new String[] { "Test" });
	}

	@Override
	public Object getElementAt(int row) {
		return _activityIdList.get(row);
	}

	@Override
	protected JTable initTable() {
		_activityIdList = new ArrayList<Identifier>();
		JTable table = new JTable(new MyTableModel());
		// Removing the header hides the "Test" column name, leaving a single unlabeled column.
		table.setTableHeader(null);
		table.setDefaultRenderer(Object.class, new MyTableCellRenderer());
		table.addMouseListener(new TableControl());
		return table;
	}

	@Override
	public void removeElements(List<? extends Object> els) {
		// removeAll drops every occurrence of each given id, duplicates included.
		_activityIdList.removeAll(els);
	}

	@Override
	public Object getValue() throws Exception {
		return new ArrayList(_activityIdList);
	}

	@Override
	public void setValue(Object value) {
		// The list is rebuilt by casting each element, so a value containing anything other than
		// Identifier throws ClassCastException partway through.
		setOldValue(value);
		_activityIdList.clear();
		if (value != null) {
			List<?> list = (List<?>) value;
			for (Object obj : list) {
				_activityIdList.add((Identifier) obj);
			}
		}
		if (_table.getModel() instanceof AbstractTableModel) {
			((AbstractTableModel) _table.getModel()).fireTableDataChanged();
		}

	}

	@Override
	protected boolean valueChanged(Object oldValue, Object newValue) {
		// Going from no value to an empty list is not treated as a change, so showing an unset
		// value as an empty table does not mark the widget as edited.
		boolean valueChanged = super.valueChanged(oldValue, newValue);
		if (valueChanged) {
			if (oldValue == null && ((List<?>) newValue).size() == 0) {
				valueChanged = false;
			}
		}
		return valueChanged;
	}

	public void setContext(Object context) {
		// Any other context type is ignored and the previous data model and element stay in
		// effect.
		if (context instanceof ElContext) {
			_dataModel = ((ElContext) context).getDataModel();
			_element = ((ElContext) context).getElement();
		}
	}

	public void setConstraint(String constraint) {
		// Only the exact string "FlowActivities" enables flow mode; any other value, including
		// null, turns it off.
		_flowActivities = "FlowActivities".equals(constraint);
	}

	private class MyTableModel extends TabularWidgetTableModel {
		public int getRowCount() {
			return _activityIdList.size();
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		protected void doSetValueAt(Object aValue, int rowIndex, int columnIndex) throws ParseException {
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			return _activityIdList.get(rowIndex);
		}
	}

	private class MyTableCellRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			Identifier id = (Identifier) value;
			// Names come from the global data model, not the one set through setContext.
			GuiModelElementWrapper el = GuiFacade.getGuiDataModel().getElement(id);
			String text = "unknown";
			if (el != null) {
				text = el.toString();
			}
			setText(text);
			return this;
		}
	}

	private class TableControl extends MouseAdapter {

		private final NavigableElementHelper _navElHelper = new NavigableElementHelper();

		public void mousePressed(MouseEvent e) {
			// Popup triggers are checked on both press and release because Swing platforms differ
			// in which event reports isPopupTrigger.
			if (e.isPopupTrigger()) {
				maybeShowPopupMenu(e);
			}
		}

		public void mouseReleased(MouseEvent e) {
			if (e.isPopupTrigger()) {
				maybeShowPopupMenu(e);
			}
		}

		private void maybeShowPopupMenu(MouseEvent e) {
			JTable table = (JTable) e.getSource();
			Point pt = e.getPoint();
			int row = table.rowAtPoint(pt);
			int col = table.columnAtPoint(pt);
			// rowAtPoint and columnAtPoint return -1 outside the cells, so clicks on empty table
			// space show no menu.
			if (row != -1 && col != -1) {
				table.clearSelection();
				// The clicked cell is selected first so the menu visibly applies to that row.
				table.setRowSelectionInterval(row, row);
				table.setColumnSelectionInterval(col, col);

				Identifier id = (Identifier) table.getValueAt(row, col);
				GuiModelElementWrapper el = GuiFacade.getGuiDataModel().getElement(id);

				_navElHelper.setElement(el);
				_navElHelper.getPopupMenu().show(table, pt.x, pt.y);

			}
		}
	}

	/*
	 * Dialogs
	 */
	
	protected void showSelectionDialog() {
		ActivitySelectionManager asm = new ActivitySelectionManager();
		boolean singleSelection = false;
		List<GuiModelElementWrapper> initialSelection = null;
		// Multiple selection with nothing preselected. A null or empty result leaves the list
		// unchanged and skips the change check; otherwise each chosen element's unique name is
		// appended, even if already present.
		List<GuiModelElementWrapper> elements = asm.showSelectionDialog(_element, _flowActivities, _dataModel, singleSelection, initialSelection);
		if (elements != null && !elements.isEmpty()) {
			for (GuiModelElementWrapper element : elements) {
				_activityIdList.add(element.getUniqueName());
			}
			tryValueChanged();
		}
	}

}
