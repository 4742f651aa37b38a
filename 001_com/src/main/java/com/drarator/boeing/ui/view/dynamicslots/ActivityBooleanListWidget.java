/*
 * Edits a list of activity-identifier and boolean pairs in a two-column table: column 0 shows an
 * activity's display name, column 1 a true or false choice. Rows are added through an activity
 * selection dialog, changed either by typing a display name or through a right-click "Select a
 * different job" action, and removed through removeElements. setContext must supply the data model
 * and element before rows are rendered or dialogs opened, since display names and the dialog read
 * them. setValue and getValue exchange the list with the caller, copying the list but not the
 * pairs inside it.
 */
package com.drarator.boeing.ui.view.dynamicslots;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.ElContext;
import com.drarator.aurora.ui.view.dynamicslots.ActivitySelectionManager;
import com.drarator.aurora.ui.view.dynamicslots.TabularEditorWidget;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ActivityBooleanListWidget extends TabularEditorWidget {
	
	private static final long serialVersionUID = -334425858644032494L;
	
	/**
	 * Backing list for the table; the model, renderer, editor and actions all index it by row, so
	 * row numbers equal list positions.
	 */
	private List<Pair<Identifier, Boolean>> _pairList;
	
	/**
	 * Set only by setContext and read by renderIdentifier, findActivity and the selection dialog.
	 */
	private SchedulingGuiDataModel _dataModel;
	
	private GuiModelElementWrapper _element;
	
	public ActivityBooleanListWidget() {
		super("activity");
	}
	
	@Override
	protected List<String> getColumnNames() {
		String[] columnNames = new String[] { "compatible job", "forced compatibility" };
		return Arrays.asList(columnNames);
	}
	
	@Override
	protected JTable initTable() {
		_pairList = new ArrayList<>();
		
		JTable table = new JTable(new MyTableModel());
		
		
		// Rows take a combo box's preferred height so the boolean combo box editor in column 1
		// fits the row.
		table.setRowHeight(new JComboBox<>().getPreferredSize().height);
		
		TableCellRenderer renderer = new MyTableCellRenderer();
		table.getColumnModel().getColumn(0).setCellRenderer(renderer);
		table.getColumnModel().getColumn(1).setCellRenderer(renderer);
		
		Boolean items[] = { Boolean.TRUE, Boolean.FALSE };
		
		TableCellEditor editor;
		
		// Column 0 is edited as free text holding the display name; doSetValueAt maps the typed
		// name back to an identifier.
		editor = new MyIdentifierEditor(new JTextField());
		table.getColumnModel().getColumn(0).setCellEditor(editor);
		
		editor = new DefaultCellEditor(new JComboBox<Boolean>(items)); 
		table.getColumnModel().getColumn(1).setCellEditor(editor);
		
		table.addMouseListener(new TableMouseListener());
		
		return table;
	}
	
	@Override
	public void addElement() {
		// Adding a row always goes through the selection dialog; the action ignores its event, so
		// null is passed.
		new AddPairAction().actionPerformed(null);
	}

	@Override
	public Object getElementAt(int row) {
		return _pairList.get(row);
	}

	@Override
	public void removeElements(List<? extends Object> els) {
		// Snapshot taken before removal; removeAll drops every pair equal to one of the given
		// elements.
		_oldValue = new ArrayList<Pair<Identifier, Boolean>>(_pairList);
		_pairList.removeAll(els);
		((MyTableModel)_table.getModel()).fireTableDataChanged();
	}
	
	@Override
	public void setContext(Object context) {
		if (context instanceof ElContext) {
			_dataModel = ((ElContext)context).getDataModel();
			_element = ((ElContext)context).getElement();
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void setValue(Object obj) {
		// The list is refilled in place because the table model reads this same list; a null value
		// leaves it empty.
		_pairList.clear();
		
		if (obj != null) {
			Collection<Pair<Identifier, Boolean>> list = (Collection<Pair<Identifier, Boolean>>)obj;
			_pairList.addAll(list);
		}
		// The old value is a separate list, but it holds the same pair objects as the table.
		setOldValue(new ArrayList<>(_pairList));
		
		((MyTableModel)_table.getModel()).fireTableDataChanged();
	}

	@Override
	public Object getValue() throws Exception {
		// A new list is returned, but the pairs in it are the same objects the table edits.
		List<Pair<Identifier, Boolean>> copy = new ArrayList<>(_pairList);
		return copy;
	}
	
	private String renderIdentifier(Identifier id) {
		// Assumes the identifier resolves to an ActivityWrapper; display names come from the
		// terminology manager.
		ActivityWrapper activity = (ActivityWrapper)_dataModel.getElement(id);
		return GuiFacade.getTerminologyManager().getDisplayName(activity);
	}

	private class MyTableModel extends TabularWidgetTableModel  {
		
		private static final long serialVersionUID = 8354753881741300141L;
		
		@Override
		public int getRowCount() {
			return _pairList.size();
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			if (columnIndex == 0) {
				return Identifier.class;
			} else {
				return Boolean.class;
			}
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Pair<Identifier, Boolean> pair = _pairList.get(rowIndex);
			
			if (columnIndex == 0) {
				return pair.getFirst();
			} else {
				return pair.getSecond();
			}
		}
		
		@Override
		protected void doSetValueAt(Object aValue, int rowIndex, int columnIndex) throws ParseException {
			Pair<Identifier, Boolean> pair = _pairList.get(rowIndex);
			
			if (columnIndex == 0) {
				// The text editor delivers a String; a name that matches no activity leaves the
				// pair's identifier unchanged.
				String ipNumber = (String)aValue;
				Identifier activityId = findActivity(ipNumber);
				if (activityId != null) {
					pair.setFirst(activityId);
				}
			} else {
				// Column 1 values come from the combo box of TRUE and FALSE.
				pair.setSecond((Boolean)aValue);
			}
		}
		
		private Identifier findActivity(String ipNumber) {
			// Linear search over all activity ids comparing rendered names; when names repeat, the
			// first id in the returned order wins.
			List<Identifier> instanceIds = _dataModel.getAllActivityIds(true);
			for (Identifier id : instanceIds) {
				if (ipNumber.equals(renderIdentifier(id))) {
					return id;
				}
			}
			return null;
		}
		
	}

	private class MyTableCellRenderer extends DefaultTableCellRenderer {
		
		private static final long serialVersionUID = -4168716292672224094L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// The superclass call sets colors and the default text; the text is then replaced for
			// identifiers and booleans.
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (value instanceof Identifier) {
				Identifier id = (Identifier)value;
				setText(renderIdentifier(id));
			} else if (value instanceof Boolean) {
				setText(Boolean.toString((Boolean)value));
			}
			return this;  
		}
	}
	
	private class MyIdentifierEditor extends DefaultCellEditor {
		
		private static final long serialVersionUID = -5531314146664570924L;

		public MyIdentifierEditor(JTextField textField) {
			super(textField);
		}
		
		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			JTextField textField = (JTextField)super.getTableCellEditorComponent(table, value, isSelected, row, column);
			// Shows the display name in the text field instead of the identifier's own string
			// form.
			Identifier id = (Identifier)value;
			textField.setText(renderIdentifier(id));
			return textField;
		}
	}
	
	private class TableMouseListener extends MouseAdapter {
			
		@Override
		public void mousePressed(MouseEvent evt) {
			// The popup trigger is checked on both press and release because platforms report it
			// on different events.
			if (evt.isPopupTrigger()) {
				maybeShowContextMenu(evt);
			}
		}
		
		@Override
		public void mouseReleased(MouseEvent evt) {
			if (evt.isPopupTrigger()) {
				maybeShowContextMenu(evt);
			}
		}
		
		private void maybeShowContextMenu(MouseEvent evt) {
			int row = _table.rowAtPoint(evt.getPoint());
			int col = _table.columnAtPoint(evt.getPoint());

			// Only column 0 cells of an existing row offer the menu; the row is selected first so
			// the user sees which pair is edited.
			if (row != -1 && col == 0) {
				_table.getSelectionModel().clearSelection();
				_table.getSelectionModel().setSelectionInterval(row, row);

				JPopupMenu popupMenu = new JPopupMenu();

				Pair<Identifier, Boolean> pairToEdit = _pairList.get(row);
				popupMenu.add(new JMenuItem(new EditPairAction(pairToEdit)));
				
				popupMenu.show(_table, evt.getX(), evt.getY());
			}
		}
	
	}
	
	/**
	 * Opens a single-selection activity dialog without flow activities; only the first chosen
	 * identifier is passed to handleSelection, then the table is refreshed. A cancelled or empty
	 * result changes nothing.
	 */
	private abstract class A_ShowActivitySelectionDialogAction extends AbstractAction {
		
		private static final long serialVersionUID = 7893253157952459909L;
		
		protected List<GuiModelElementWrapper> _initialSelection;
		
		private A_ShowActivitySelectionDialogAction(String name) {
			super(name);
		}
		
		private A_ShowActivitySelectionDialogAction() {
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			ActivitySelectionManager asm = new ActivitySelectionManager();
			
			// These named locals are passed as the dialog's flow-activity and single-selection
			// options.
			boolean flowActivities = false;
			boolean singleSelection = true;
			List<GuiModelElementWrapper> elements = asm.showSelectionDialog(
					_element,
					flowActivities,
					_dataModel,
					singleSelection,
					_initialSelection);
			
			if (elements != null && elements.size() > 0) {
				Identifier id = elements.get(0).getUniqueName();
				handleSelection(id);
				((MyTableModel)_table.getModel()).fireTableDataChanged();
			}
		}
		
		protected abstract void handleSelection(Identifier id);
	}
	
	private class AddPairAction extends A_ShowActivitySelectionDialogAction {
		
		private static final long serialVersionUID = -5098154155867097997L;
		
		private AddPairAction() {
			super();
			_initialSelection = null;
		}
		
		@Override
		protected void handleSelection(Identifier id) {
			// A new pair starts with the flag false.
			_pairList.add(new Pair<>(id, false));
		}
	}
	
	private class EditPairAction extends A_ShowActivitySelectionDialogAction {
		
		private static final long serialVersionUID = -3791470385027738755L;
		private final Pair<Identifier, Boolean> _pairToEdit;
		
		private EditPairAction(Pair<Identifier, Boolean> pairToEdit) {
			super("Select a different job");
			_pairToEdit = pairToEdit;
			
			Identifier id = pairToEdit.getFirst();
			// The pair's current activity is offered as the dialog's initial selection.
			_initialSelection = Arrays.asList(new GuiModelElementWrapper[] {_dataModel.getElement(id)});
		}
		
		@Override
		protected void handleSelection(Identifier id) {
			// The pair is changed in place, so the table row and any list holding this pair see
			// the new identifier.
			_pairToEdit.setFirst(id);
		}
	}
	
}
