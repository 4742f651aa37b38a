package com.drarator.boeing.ui.integrations.cmpimport;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.menu.PluginMenuBuilder;
import com.drarator.aurora.ui.plugins.menu.PluginMenuComponent;
import com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularCellRenderer;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorModel;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.TabularPropertyHandler;
import com.drarator.aurora.ui.view.table.CellSelectionEvent;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.view.BoeingGuiUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JToolBar;

public class ProspectiveContentTabularView extends TabularEditor implements CmpImportProperties
{

	//
	// INSTANCE DATA
	//

	protected JDialog _dialog;

	protected boolean _updatingMarkings = false;

	//
	// CONSTRUCTORS
	//

	/**
	 * Creates a new instance of the ProspectiveContentTabularView class.
	 * 
	 * @param dataModel
	 *            The database of the client for which this view will be used.
	 */
	public ProspectiveContentTabularView(SchedulingGuiDataModel dataModel)
	{
		// Initialization is driven entirely by init, using the global GUI data model's
		// configuration object.
		init(dataModel, GuiFacade.getGuiDataModel().getConfigObject());
	}

	//
	// INHERITED METHODS
	//

	@Override
	protected boolean supportsAutoComplete(ColumnDefinition columnDef)
	{
		return false;
	}

	@Override
	public ProspectiveContentTabularModel getPrimaryTableModel()
	{
		return (ProspectiveContentTabularModel) super.getPrimaryTableModel();
	}

	@Override
	protected TabularEditorModel createModel()
	{
		return new ProspectiveContentTabularModel(
				_dataModel, this, _defaultPrefsProvider);
	}

	@Override
	protected EditCellSelectionListener createEditCellSelectionListener()
	{
		return new ProspectiveCellSelectionListener();
	}

	@Override
	protected TabularCellRenderer createCellRenderer()
	{
		return new ProspectiveCellRenderer(this);
	}

	@Override
	protected JComponent getEditPanel()
	{
		return getEditPanel(false);
	}

	@Override
	protected void addToolbarControls(PluginMenuBuilder builder,
			boolean supportEditing, boolean supportPrint)
	{
		// add the import selection widgets
		builder.add(PluginMenuComponent.create("markall",
				BoeingGuiUtil.MARK_ALL_FOR_IMPORT_ICON, "Mark All",
				"Mark all jobs as selected for import, including those that are not displayed",				
				new MarkSelectedForImportListener(false, Boolean.TRUE)));
		builder.add(PluginMenuComponent.create("unmarkall",
				BoeingGuiUtil.UNMARK_ALL_FOR_IMPORT_ICON, "Clear All",
				"Clear the import selection information for all jobs, including those that are not displayed",				
				new MarkSelectedForImportListener(false, Boolean.FALSE)));
		builder.add(PluginMenuComponent.create("markdisplayed",
				BoeingGuiUtil.MARK_FOR_IMPORT_ICON, "Mark Displayed",
				"Mark all displayed jobs as selected for import, based on the current filter", 
				new MarkSelectedForImportListener(true, Boolean.TRUE)));
		builder.add(PluginMenuComponent.create("unmarkdisplayed",
				BoeingGuiUtil.UNMARK_FOR_IMPORT_ICON, "Clear Displayed",
				"Clear the import selection information for all displayed jobs, based on the current filter",				
				new MarkSelectedForImportListener(true, Boolean.FALSE)));
		// Toolbar settings are assigned before the superclass adds its own controls, which may
		// read them.
		_toolBarSettings = new ToolBarSettings(false, false);
		super.addToolbarControls(builder, supportEditing, supportPrint);
	}

	protected JToolBar initToolbar()
	{
		JToolBar toolBar = new JToolBar();
		toolBar.setRollover(true);
		toolBar.setFloatable(false);
		return toolBar;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void addPopupMenuItems(JPopupMenu menu)
	{
		
		// Selected view columns are converted to model indexes before their definitions are looked
		// up.
		int[] selColumns = _table.getSelectedColumns();
		boolean showResolution = false;
		TabularPropertyHandler<ConstraintAssessmentData.ActivityData> handler = null;
		for (int selCol : selColumns)
		{
			int actualIndex = _table.convertColumnIndexToModel(selCol);
			ColumnDefinition columnDef = _tableModel.getColumnDefinition(actualIndex);
			if ("problem".equals(columnDef.getPropertyName()))
			{
				// assume one column selection only
				showResolution = true;
				// With several selected columns, the last problem column seen supplies the
				// handler.
				handler = (TabularPropertyHandler<ConstraintAssessmentData.ActivityData>) columnDef.getPropertyHandler();
			}
		}
		if (showResolution)
		{
			List<GuiModelElementWrapper> elements = new ArrayList<GuiModelElementWrapper>();
			List<ConstraintAssessmentData.ActivityData> data = new ArrayList<ConstraintAssessmentData.ActivityData>();
			// Assessment data is collected in row order, so the data list and the element list
			// stay aligned.
			for (int row : _table.getSelectedRows())
			{
				GuiModelElementWrapper element = getElementAt(row);
				elements.add(element);
				ConstraintAssessmentData.ActivityData elementData = handler.getValue(element);
				data.add(elementData);
			}
			// Resolve and Ignore are offered only when every selected row has a direct problem and
			// no resolution yet. With no rows selected, every check passes and this branch is
			// taken.
			if (allProblemsMatch(data, ConstraintProblem.DIRECT) 
					&& allStatesMatch(data, ResolutionState.NONE))
			{
				JMenuItem resolve = new JMenuItem("Resolve");
				resolve.addActionListener(new ProblemResolutionAction(elements)
				{
					@Override
					protected void performResolution(GuiModelElementWrapper element)
					{
						getPrimaryTableModel().getConstraintAssessor().resolve(element);
					}
				});
				JMenuItem ignore = new JMenuItem("Ignore");
				ignore.addActionListener(new ProblemResolutionAction(elements)
				{

					@Override
					protected void performResolution(GuiModelElementWrapper element)
					{
						getPrimaryTableModel().getConstraintAssessor().ignore(element);
					}
				});
				menu.add(resolve);
				menu.add(ignore);
				// Each branch that adds items ends with a separator to divide them from the
				// superclass items that follow.
				menu.add(new JPopupMenu.Separator());
			}
			else if (allStatesMatch(data, ResolutionState.IGNORED))
			{
				JMenuItem unignore = new JMenuItem("Unignore");
				unignore.addActionListener(new ProblemResolutionAction(elements)
				{

					@Override
					protected void performResolution(GuiModelElementWrapper element)
					{
						getPrimaryTableModel().getConstraintAssessor().unignore(element);
					}
				});
				menu.add(unignore);
				menu.add(new JPopupMenu.Separator());
			}
			else if (allStatesMatch(data, ResolutionState.RESOLVED))
			{
				JMenuItem unresolve = new JMenuItem("Unnresolve");
				unresolve.addActionListener(new ProblemResolutionAction(elements)
				{
					
					@Override
					protected void performResolution(GuiModelElementWrapper element)
					{
						getPrimaryTableModel().getConstraintAssessor().unresolve(element);
					}
				});
				menu.add(unresolve);
				menu.add(new JPopupMenu.Separator());
			}
		}
		
		super.addPopupMenuItems(menu);
	}

	@Override
	protected JComponent createTablePanel()
	{
		JComponent scrollPane = super.createTablePanel();

		// no column reordering allowed
		_table.getTableHeader().setReorderingAllowed(false);
		return scrollPane;
	}

	//
	// INNER CLASSES
	//

	/**
	 * Cell renderer that colors the problem column by constraint state
	 */
	protected class ProspectiveCellRenderer extends TabularCellRenderer
	{

		/**
		 * Creates a new instance of the ProspectiveCellRenderer class.
		 */
		public ProspectiveCellRenderer(TabularEditor editor)
		{
			super(editor);
		}

		@Override
		protected boolean isCellEditable(JTable table, int row, int column)
		{
			return true;
		}

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column)
		{
			Color color = null;
			// The column index is used directly as a model index; this relies on header reordering
			// being turned off in createTablePanel.
			ProspectiveContentTabularModel tabModel = ProspectiveContentTabularView.this.getPrimaryTableModel();
			ColumnDefinition def = tabModel.getColumnDefinition(column);
			if ("problem".equals(def.getPropertyName()))
			{
				if (value != null)
				{
					GuiModelElementWrapper el = ProspectiveContentTabularView.this.getElementAt(row);
					TabularPropertyHandler<ConstraintAssessmentData.ActivityData> handler = def.getPropertyHandler();
					ConstraintAssessmentData.ActivityData data = handler.getValue(el);
					// Any resolution state takes priority over the problem kind, so a resolved
					// direct problem is shown gray, not red.
					if (data._resolutionState != ResolutionState.NONE)
					{
						// resolved or ignored - gray
						color = Color.GRAY;
					}
					else if (data._problem == ConstraintProblem.NONE)
					{
						// green is no problem
						color = Color.GREEN;
					}
					else if (data._problem == ConstraintProblem.INDIRECT)
					{
						// yellow is indirect problem
						color = Color.YELLOW;
					}
					else if (data._problem == ConstraintProblem.DIRECT)
					{
						// red is direct problem
						color = Color.RED;
					}
					// darken the color for selected rows
					if (color != null && isSelected)
					{
						// Selected rows get a darker shade of the same color, so the state stays
						// readable.
						color = color.darker();
					}
				}
			}

			// first set it using the default rules - sets selection color, etc.
			Component component = super.getTableCellRendererComponent(table,
					value, isSelected, hasFocus, row, column);

			// The background is applied after the superclass call, because that call sets the
			// default selection colors and would otherwise overwrite this color.
			if (color != null)
			{
				// now set the color
				this.setBackground(color);
			}

			return component;
		}

	}

	protected class ProspectiveCellSelectionListener extends
			EditCellSelectionListener
	{

		/**
		 * Override for custom default behaviors. Includes special handling for
		 * the import column
		 */
		@Override
		public void valueChanged(CellSelectionEvent event)
		{
			int col = event.getColumn();
			// A negative column index means no column; it skips the lookup and uses the default
			// handling.
			if (col >= 0)
			{
				// this event will use the view's column indexes, so make sure that we know what column it is
				// by converting from the view index to the model index
				col = getTable().convertColumnIndexToModel(col);
				
				// Special handling only for the import flag
				ColumnDefinition colDef = getPrimaryTableModel()
						.getColumnDefinition(col);
				// Selection in the import column does not start the default cell edit handling.
				if ("import".equals(colDef.getPropertyName()))
				{
					// skip the superclass handling for the import column
					return;
				}
			}
			// default handling for all other columns
			super.valueChanged(event);
		}

	}

	/**
	 * Listener that sets the import flag of activities to a configured value
	 */
	protected abstract class MarkForImportListener implements ActionListener
	{

		Boolean _setToValue;

		public MarkForImportListener(Boolean setToValue)
		{
			_setToValue = setToValue;
		}

		/**
		 * Sets the import flag of the given activity to the configured value.
		 * 
		 * @param el
		 *            The activity element to mark; ignored if null.
		 */
		protected void markActivityForImport(GuiModelElementWrapper el)
		{
			// A null element, such as an identifier that no longer resolves, is skipped silently.
			if (el == null) return;
			el.setPropertyValue("import", _setToValue);
		}

	}

	/**
	 * Listener that sets the import flag of all or of the displayed activities
	 */
	protected class MarkSelectedForImportListener extends MarkForImportListener
	{

		boolean _filter;

		/**
		 * Creates a new instance of the MarkSelectedForImportListener class.
		 */
		public MarkSelectedForImportListener(boolean filter,
				Boolean setToValue)
		{
			super(setToValue);
			_filter = filter;
		}

		//
		// Inherited Methods
		//

		/**
		 * Marks the activities and reassesses the constraints afterwards.
		 * 
		 * @param event
		 *            The event causing this method to be called.
		 */
		@Override
		public void actionPerformed(ActionEvent event)
		{
			ProspectiveContentTabularModel model = getPrimaryTableModel();
			// Per-element forwarding is suspended during bulk marking, so the assessor sees no
			// partial updates; a single full sweep follows instead.
			model.setUpdatingMarkings(true);
			markSelected();
			model.setUpdatingMarkings(false);
			// full sweep to pick up changes made above; we need to use this as we have blocked
			// updates initiated internally
			model.getConstraintAssessor().fullSweep();
			// force the view to update
			invalidate();
			// The invalidate, validate and repaint calls refresh the view so the new marks and
			// problem colors are drawn.
			validate();
			repaint();
		}

		//
		// Operations
		//

		/**
		 * Marks the elements of the table model, only the displayed ones if
		 * filtering is on.
		 */
		public void markSelected()
		{
			// With _filter true, only the elements passing the current filter are marked;
			// otherwise all of them are.
			Identifier[] elements = getPrimaryTableModel().getElements(_filter);
			markAll(elements);
		}

		/**
		 * Marks the given elements for import.
		 * 
		 * @param elements
		 *            The identifiers of the activities to mark.
		 */
		public void markAll(Identifier[] elements)
		{
			for (Identifier element : elements)
			{
				markActivityForImport(_dataModel.getElement(element));
			}
		}

	}
	
	/**
	 * Simple action performer class that iterates across the elements in a list
	 *
	 */
	private abstract class ProblemResolutionAction implements ActionListener {
		
		private final Collection<GuiModelElementWrapper> _elements;
			
		public ProblemResolutionAction(Collection<GuiModelElementWrapper> elements)
		{
			_elements = elements;
		}
	
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// do this in a batch
			getPrimaryTableModel().beginBatchElementChange();
			for (GuiModelElementWrapper element : _elements)
			{
				performResolution(element);
			}
			getPrimaryTableModel().completeBatchElementChange();
		}
	
		protected abstract void performResolution(GuiModelElementWrapper element);
	
	}
	
	//
	// STATIC METHODS
	//
	
	private static boolean allProblemsMatch(Collection<ConstraintAssessmentData.ActivityData> data, CmpImportProperties.ConstraintProblem problem)
	{
		for (ConstraintAssessmentData.ActivityData element : data)
		{
			if (!element._problem.equals(problem))
			{
				return false;
			}
		}
		return true;
	}

	private static boolean allStatesMatch(Collection<ConstraintAssessmentData.ActivityData> data, CmpImportProperties.ResolutionState state)
	{
		for (ConstraintAssessmentData.ActivityData element : data)
		{
			if (!element._resolutionState.equals(state))
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Override to prevent deletion of rows
	 */
	@Override
	protected boolean isDeleteRowsEnabled() {
		return false;
	}
		
}
