/*
 * Builds a panel for editing a FlowDateBasis, where the user picks either one global basis date or
 * a separate basis date for each flow using two radio buttons. Each radio button's action records
 * the chosen mode on the shared FlowDateBasis and rebuilds the layout, so only the matching
 * content panel is shown. The global panel holds a date picker whose changes are written straight
 * to the basis and then redisplayed. The per-flow panel shows a sortable table of flows whose Date
 * column is rendered and edited through a pop-up date panel. Green text marks dates set
 * explicitly; black marks floating dates resolved from the scheduling data model.
 */
package com.drarator.boeing.ui.view.preferences;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.properties.FlowDateBasis;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

import net.miginfocom.swing.MigLayout;
import net.sourceforge.jdatepicker.JDateComponentFactory;
import net.sourceforge.jdatepicker.JDatePanel;
import net.sourceforge.jdatepicker.JDatePicker;
import net.sourceforge.jdatepicker.impl.JDatePickerImpl;
import net.sourceforge.jdatepicker.impl.UtilDateModel;

public class FlowDateBasisEditor
	extends JPanel
{
	/**
	 * Foreground used in both the picker field and the table for dates set explicitly on the
	 * basis, as opposed to floating ones.
	 */
	private static final Color DATE_SPECIFIED_COLOR = new Color(0x00, 0x96, 0x00);
	private static final String DATE_IS_FLOATING_TOOLTIP = "Date is floating (will change if the flow early" +
			" start dates change). Edit to pin it.";
	private static final String DATE_IS_FIXED_TOOLTIP = "Date is fixed (will not change if the flow early" +
			" start dates change). Clear to restore to floating.";


	/**
	 * Shared model that every inner panel, table model and action edits; each edit is written to
	 * it as soon as it happens.
	 */
	private final FlowDateBasis _flowDateBasis;
	private JLabel _titleLabel;
	private JRadioButton _globalButton;
	private GlobalBasisContentPanel _globalPanel;
	private JRadioButton _perFlowButton;
	private PerFlowBasisContentPanel _perFlowPanel;


	public FlowDateBasisEditor(FlowDateBasis flowDateBasis)
	{
		super(new MigLayout("wrap 1"));

		_flowDateBasis = flowDateBasis;

		setBorder(BorderFactory.createTitledBorder("Flow Date Calculation Basis"));

		initPanelComponents();

		buildGui();
	}


	/**
	 * Creates both content panels up front; buildGui later decides which one stays in the layout.
	 */
	private void initPanelComponents()
	{
		_titleLabel = new JLabel(_flowDateBasis.toString());

		_globalButton = new JRadioButton(new SetFlowDateBasisTypeAction("Global", true));
		_globalPanel = new GlobalBasisContentPanel();
		_perFlowButton = new JRadioButton(new SetFlowDateBasisTypeAction("Per Flow", false));
		_perFlowPanel = new PerFlowBasisContentPanel();

		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(_globalButton);
		buttonGroup.add(_perFlowButton);

		// The initial radio selection mirrors the mode stored in the basis. Calling setSelected
		// fires no action event, so this does not write the mode back.
		boolean usesGlobal = _flowDateBasis.isUsingGlobalBasis();
		_globalButton.setSelected(usesGlobal);
		_perFlowButton.setSelected(!usesGlobal);
	}


	/**
	 * Rebuilds the whole layout each time, since it starts from removeAll. It runs once at
	 * construction and again whenever a radio button is chosen.
	 */
	private void buildGui()
	{
		removeAll();

		add(_titleLabel);
		add(_globalButton);
		add(_globalPanel, "gapleft 20");
		add(_perFlowButton);
		add(_perFlowPanel, "gapleft 20");

		// Pins the preferred size computed while both content panels are present, so the editor
		// keeps one size whichever panel is removed and when the user switches modes.
		setPreferredSize(getPreferredSize());

		if (_globalButton.isSelected())
			remove(_perFlowPanel);
		else
			remove(_globalPanel);

		// During construction the panel has no window yet and this is null. After a mode switch,
		// the enclosing window is revalidated so the swapped panel is laid out and painted.
		Window parent = SwingUtilities.getWindowAncestor(_titleLabel);
		if (parent != null)
		{
			parent.invalidate();
			parent.validate();
			parent.repaint();
		}
	}


	private class GlobalBasisContentPanel
		extends JPanel
	{
		private JDatePicker _datePicker;


		private GlobalBasisContentPanel()
		{
			super(new GridBagLayout());

			UtilDateModel dateModel = new UtilDateModel();
			// Shows the picker's Calendar value as MM/dd/yyyy, and an empty field for a null
			// value.
			JFormattedTextField.AbstractFormatter formatter = new JFormattedTextField.AbstractFormatter()
			{
				public String valueToString(Object value) throws ParseException
				{
					if (value == null)
						return "";

					return new SimpleDateFormat("MM/dd/yyyy").format(((Calendar)value).getTime());
				}

				public Object stringToValue(String text) throws ParseException
				{
					return null;
				}
			};
			_datePicker = JDateComponentFactory.createJDatePicker(dateModel, formatter);
			// Seeded before the change handler is attached, so the initial value is not written
			// back to the basis.
			updateDatePicker();

			GlobalDateChangeHandler dateChangeHandler = new GlobalDateChangeHandler();
			dateModel.addChangeListener(dateChangeHandler);

			add((Component)_datePicker);
		}


		/**
		 * Refreshes the picker from the basis. With no stored global date, the date is resolved
		 * from the scheduling data model and shown as floating (black text, floating tooltip); a
		 * stored date is shown as fixed in green.
		 */
		private void updateDatePicker()
		{
			ShaiCalendar specifiedBasis = _flowDateBasis.getGlobalBasis();
			boolean floating = specifiedBasis == null;
			if (floating)
			{
				SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
				specifiedBasis = _flowDateBasis.getGlobalBasis(dataModel);
			}

			// Both the stored and the resolved date can be null, which clears the picker.
			Date date = specifiedBasis != null ? specifiedBasis.getTime() : null;

			((UtilDateModel)_datePicker.getModel()).setValue(date);

			JFormattedTextField textField = ((JDatePickerImpl)_datePicker).getJFormattedTextField();
			textField.setForeground(floating ? Color.black : DATE_SPECIFIED_COLOR);
			String tooltip = floating ? DATE_IS_FLOATING_TOOLTIP : DATE_IS_FIXED_TOOLTIP;
			tooltip = GuiUtil.wrapToolTipText(tooltip);
			textField.setToolTipText(tooltip);
		}
	}


	/**
	 * Writes each picker change back to the basis, then redisplays the result, such as the
	 * resolved floating date after the user clears the field.
	 */
	private class GlobalDateChangeHandler
		implements ChangeListener
	{
		/**
		 * Guards against re-entry: updateDatePicker sets the same model's value, which fires
		 * stateChanged again.
		 */
		private boolean _ignoreStateChange = false;


		public void stateChanged(ChangeEvent e)
		{
			if (_ignoreStateChange)
				return;

			UtilDateModel dateModel = (UtilDateModel)e.getSource();
			Date date = dateModel.getValue();

			// A cleared picker stores null as the global basis, which updateDatePicker then treats
			// as floating.
			_flowDateBasis.setGlobalBasis(date != null ? new ShaiCalendar(date) : null);

			// Set around the refresh so the change event it triggers is ignored instead of being
			// written back.
			_ignoreStateChange = true;
			_globalPanel.updateDatePicker();
			_ignoreStateChange = false;
		}
	}


	private class PerFlowBasisContentPanel
		extends JPanel
	{
		private PerFlowBasisContentPanel()
		{
			super(new BorderLayout());

			// The table shows all flow instances, sorted by flow name, with an editable Date
			// column.
			JTable table = new JTable(new PerFlowBasisTableModel(_flowDateBasis));
			table.setAutoCreateRowSorter(true);

			// Looked up by identifier, which defaults to the column name, so this string must
			// match the model's DATE_COL.
			TableColumn column = table.getColumn("Date");
			column.setCellRenderer(new DateColumnRenderer());
			column.setCellEditor(new DateColumnEditor());

			JScrollPane tableScrollPane = new JScrollPane(table);
			// Keeps the scroll pane's natural width but fixes its height at 300 pixels.
			int w = tableScrollPane.getPreferredSize().width;
			tableScrollPane.setPreferredSize(new Dimension(w, 300));
			add(tableScrollPane);

			// Sorts ascending on model column 0, the flow name. JTable converts view rows to model
			// rows, so sorting does not change which flow setValueAt updates.
			List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
			sortKeys.add(new RowSorter.SortKey(0, SortOrder.ASCENDING));
			table.getRowSorter().setSortKeys(sortKeys);
		}
	}


	/**
	 * Table model over a snapshot of the flow instances taken when it is built; flows added to the
	 * data model later do not appear in it.
	 */
	private static class PerFlowBasisTableModel
		extends AbstractTableModel
	{
		private static final String FLOW_NAME_COL = "Flow Name";
		private static final String CONTROL_STATION_COL = "Control Station";
		private static final String LINE_NUMBER_COL = "Line Number";
		private static final String DATE_COL = "Date";
		private static final List<String> COLUMNS = Arrays.asList(FLOW_NAME_COL, CONTROL_STATION_COL,
				LINE_NUMBER_COL, DATE_COL);

		private final FlowDateBasis _flowDateBasis;
		private final List<FlowWrapper> _flows;


		private PerFlowBasisTableModel(FlowDateBasis flowDateBasis)
		{
			_flowDateBasis = flowDateBasis;

			SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
			List<Identifier> flowInstances = dataModel.getFlowInstanceList();

			_flows = new ArrayList<FlowWrapper>(flowInstances.size());
			for (Identifier flowId : flowInstances)
				_flows.add(dataModel.getFlow(flowId));
		}


		@Override
		public int getRowCount()
		{
			return _flows.size();
		}


		@Override
		public int getColumnCount()
		{
			return COLUMNS.size();
		}


		@Override
		public String getColumnName(int column)
		{
			return COLUMNS.get(column);
		}


		/**
		 * Dispatches on the column name rather than the index, so reordering COLUMNS changes the
		 * layout without changing this lookup.
		 */
		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			FlowWrapper flow = _flows.get(rowIndex);

			String colName = getColumnName(columnIndex);
			if (colName.equals(FLOW_NAME_COL))
				return flow.getDescriptiveName();
			else if (colName.equals(CONTROL_STATION_COL))
				return flow.getPropertyValue("control station");
			else if (colName.equals(LINE_NUMBER_COL))
				return flow.getPropertyValue("line number");
			else if (colName.equals(DATE_COL))
			{
				SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
				// The Date cell carries a Pair: the resolved basis (possibly floating) and whether
				// an explicit basis is stored for that flow. Both the renderer and the editor
				// expect this shape.
				ShaiCalendar flowBasis = _flowDateBasis.getFlowBasis(dataModel, flow.getId());
				boolean isSpecified = _flowDateBasis.hasOfficialFlowBasis(flow.getId());
				return new Pair<ShaiCalendar, Boolean>(flowBasis, isSpecified);
			}

			return null;
		}


		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			return getColumnName(columnIndex).equals(DATE_COL);
		}


		/**
		 * Receives the editor's value, a Date from DateColumnEditor's model or null, and stores it
		 * as the flow's explicit basis; null is passed on as null.
		 */
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex)
		{
			FlowWrapper flow = _flows.get(rowIndex);
			Date date = (Date) aValue;
			ShaiCalendar cal = date != null ? new ShaiCalendar(date) : null;
			_flowDateBasis.setOfficialFlowBasis(flow.getId(), cal);
		}
	}


	private class DateColumnRenderer
		extends DefaultTableCellRenderer
	{
		/**
		 * Renders the Date column's Pair as formatted text. The text is green when the flow has an
		 * explicit basis and uses the selection colour while its row is selected.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			// Called first so the default background, border and selection colours apply before
			// the text and foreground are overridden.
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			Pair<ShaiCalendar, Boolean> pair = (Pair<ShaiCalendar, Boolean>)value;
			ShaiCalendar flowBasis = pair.getFirst();
			// A null resolved basis is shown as an empty cell.
			setText(flowBasis != null ? flowBasis.format("MM/dd/yyyy") : "");

			boolean isSpecified = pair.getSecond();
			setForeground(isSelected ? table.getSelectionForeground() : isSpecified ? DATE_SPECIFIED_COLOR : table.getForeground());

			return this;
		}
	}


	/**
	 * Edits a Date cell through a button that opens a pop-up date panel. Choosing a date commits
	 * the edit; moving focus away from the pop-up cancels it.
	 */
	private class DateColumnEditor
		extends AbstractCellEditor
		implements TableCellEditor
	{
		private final JPanel _panel;
		private final JButton _button;
		private final UtilDateModel _dateModel;
		private final JDatePanel _datePanel;
		/**
		 * Table last passed to getTableCellEditorComponent; the pop-up's listeners use it to stop
		 * or cancel the active edit.
		 */
		private JTable _table;


		private DateColumnEditor()
		{
			_panel = new JPanel(new BorderLayout());

			_button = new JButton();
			_button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					Window parent = SwingUtilities.getWindowAncestor(_panel);
					// A new dialog is built on each click. Adding the shared date panel to it
					// moves the panel out of any earlier dialog, because a Swing component has
					// only one parent.
					final JDialog dialog = new JDialog(parent);
					dialog.getContentPane().add((Component)_datePanel);
					dialog.pack();

					// Places the pop-up directly below the editor button on screen.
					Point p = _button.getLocationOnScreen();
					dialog.setLocation(p.x, p.y + _button.getHeight());

					dialog.addWindowFocusListener(new WindowFocusListener()
					{
						// Clicking elsewhere closes the pop-up and cancels the edit, leaving the
						// stored value unchanged.
						public void windowLostFocus(WindowEvent evt)
						{
							evt.getWindow().dispose();
							if (_table != null && _table.getCellEditor() != null)
								_table.getCellEditor().cancelCellEditing();
						}


						public void windowGainedFocus(WindowEvent evt)
						{

						}
					});
					dialog.setVisible(true);
				}
			});
			_panel.add(_button);

			_dateModel = new UtilDateModel();
			_datePanel = JDateComponentFactory.createJDatePanel(_dateModel);
			_datePanel.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					// Closes the pop-up before committing. stopCellEditing makes the table read
					// getCellEditorValue and pass it to the model's setValueAt.
					SwingUtilities.getWindowAncestor((Component)_datePanel).dispose();

					if (_table != null && _table.getCellEditor() != null)
						_table.getCellEditor().stopCellEditing();

					// Clear the table selection once editing has finished
					SwingUtilities.invokeLater(new Runnable()
					{
						// Runs after the current event completes, so the table has already ended
						// the edit.
						public void run()
						{
							_table.clearSelection();
						}
					});
				}
			});
		}


		/**
		 * Loads the cell's Pair into the button text and the date model, so the pop-up opens on
		 * the current resolved date, or on no date when none resolves.
		 */
		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
			Pair<ShaiCalendar, Boolean> pair = (Pair<ShaiCalendar, Boolean>)value;
			ShaiCalendar flowBasis = pair.getFirst();

			if (flowBasis != null)
			{
				_button.setText(flowBasis.format("MM/dd/yyyy"));
				_dateModel.setValue(flowBasis.getTime());
			}
			else
			{
				_button.setText("");
				_dateModel.setValue(null);
			}

			_table = table;

			return _panel;
		}


		/**
		 * Returns the date model's Date rather than a Pair, which is what
		 * PerFlowBasisTableModel.setValueAt casts to.
		 */
		public Object getCellEditorValue()
		{
			return _dateModel.getValue();
		}
	}


	/**
	 * Action behind each mode radio button; the flag says whether choosing it switches the basis
	 * to global mode.
	 */
	private class SetFlowDateBasisTypeAction
		extends AbstractAction
	{
		private final boolean _global;


		private SetFlowDateBasisTypeAction(String name, boolean global)
		{
			super(name);
			_global = global;
		}


		/**
		 * Records the mode first, then rebuilds, so buildGui shows the panel that matches the
		 * selected button.
		 */
		public void actionPerformed(ActionEvent e)
		{
			_flowDateBasis.setUsingGlobalBasis(_global);
			buildGui();
		}
	}
}
