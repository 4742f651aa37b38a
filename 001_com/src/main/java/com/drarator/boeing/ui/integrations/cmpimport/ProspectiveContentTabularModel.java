package com.drarator.boeing.ui.integrations.cmpimport;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ModelElementChangeHandler;
import com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorContext;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorModel;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorPreferences;
import com.drarator.aurora.ui.plugins.tabulareditor.defaults.DefaultTabularEditorPreferencesProvider;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.TabularSpecialColumnDefinitions;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.datachange.DataChangeListener;

public class ProspectiveContentTabularModel extends TabularEditorModel implements CmpImportProperties
{

	//
	// STATIC DATA
	//

	private static final long serialVersionUID = -4148493541205898320L;

	//
	// INSTANCE DATA
	//

	/**
	 * Assesses constraint problems
	 */
	private final ConstraintAssessor _constraintAssessor;

	/**
	 * When true, changes will not be sent to the constraint assessor
	 */
	private boolean _updatingMarkings = false;

	//
	// CONSTRUCTORS
	//

	/**
	 * Creates a new instance of the ProspectiveContentTabularModel class.
	 * 
	 * @param dataModel
	 *            The database of the client for which this view will be used.
	 * @param editorContext
	 *            The tabular editor that is using this model.
	 * @param prefsProvider
	 *            The object used only for acquiring default preferences.
	 */
	public ProspectiveContentTabularModel(SchedulingGuiDataModel dataModel,
			TabularEditorContext editorContext,
			DefaultTabularEditorPreferencesProvider prefsProvider)
	{
		super(dataModel, editorContext, prefsProvider);
		
		// The assessor is set up and fully swept before the model is used, so the problem column
		// has data from the first paint.
		_constraintAssessor = new ConstraintAssessor();
		_constraintAssessor.initialize(dataModel);
		_constraintAssessor.fullSweep();
	}

	/**
	 * While true, "import" changes are not forwarded to the assessor; callers that set it must run
	 * a full sweep afterwards.
	 */
	public void setUpdatingMarkings(boolean update)
	{
		_updatingMarkings = update;
	}
	
	public ConstraintAssessor getConstraintAssessor()
	{
		return _constraintAssessor;
	}

	public ConstraintAssessmentData getConstraintAssessmentData()
	{
		return _constraintAssessor.getAssessmentData();
	}

	//
	// INHERITED METHODS
	//

	@Override
	public Class<?> getColumnClass(int columnIdx)
	{
		// A column with no definition is typed as Object.
		ColumnDefinition columnDef = getColumnDefinition(columnIdx);
		// no definition available for this column
		if (columnDef == null)
		{
			columnDef = getColumnDefinition(columnIdx);
			return Object.class;
		}
		
		String columnName = columnDef.getPropertyName();
		// The import column is reported as Boolean so the table renders and edits it as a
		// checkbox.
		if ("import".equals(columnName))
		{
			return Boolean.class;
		}
		else
		{
			return super.getColumnClass(columnIdx);
		}
	}

	@Override
	protected TabularSpecialColumnDefinitions createCustomColumnDefiner()
	{
		return new ProspectiveContentSpecialColumnDefinitions(
				_dataModel, this);
	}

	@Override
	protected DataChangeListener createElementChangeListener()
	{
		return new ElementChangeListener();
	}

	/**
	 * Inner class to handle updates in data from loaded clients
	 * 
	 */
	protected class ElementChangeListener extends
			TabularEditorModel.ElementChangeListener
	{

		protected ElementChangeListener()
		{
		}

		@Override
		public void changedState(DataChangeEvent event)
		{
			String property = event.getPropertyName();
			
			// Only changes to the import flag drive the assessor; every other property goes
			// straight to the default handling.
			if ("import".equals(property))
			{
				// if the marking of the activities was not initiated by 
				// us, forward the updates to the resolution handler
				if (!_updatingMarkings)
				{
					// The event source is expected to be a ModelElementChangeHandler; its client
					// is the element whose flag changed.
					ModelElementChangeHandler source = (ModelElementChangeHandler)event.getSource();
					Object newValue = event.getNewValue();
					_constraintAssessor.selectionChanged(source.getClient(), Boolean.TRUE.equals(newValue));
				}
			}
			// need to call super changedstate after the constraint analyzer has been updated
			// so that the changes are reflected in the UI
			super.changedState(event);
		}

	}
	
	@Override
	public boolean isCellEditable(int rowIdx, int colIdx)
	{
		// Only the import column is editable, which matches the problem parser refusing
		// assignment.
		ColumnDefinition columnDef = getColumnDefinition(colIdx);
		
		// only the import column is editable
		if (columnDef == null)
		{
			return false;
		}
		String name = columnDef.getPropertyName();
		return "import".equals(name);
	}
	
	//
	// STATIC METHODS
	//
	
	private static Predicate<ColumnDefinition> ColumnIdentifierEquals(final String name)
	{
		return new Predicate<ColumnDefinition>()
		{
		
			@Override
			public boolean apply(ColumnDefinition input)
			{
				return name.equals(input.getColumnIdentifier());
			}
		};
	}
	
	//
	// LIFECYCLE METHODS
	//
	
	/**
	 * Overridden to enable the columns we require even if not explicitly enabled
	 * in the preferences object
	 */
	@Override
	protected void initDefaultColumnMap(TabularEditorPreferences prefs)
	{
		super.initDefaultColumnMap(prefs);
		// The column map holds collections of definitions, so they are flattened before matching
		// on the column identifier.
		Iterable<ColumnDefinition> enableDefs = Iterables.filter(Iterables.concat(prefs.getColumnMap().values()),
				Predicates.or(ColumnIdentifierEquals("import"),
						      ColumnIdentifierEquals("problem")));
		for (ColumnDefinition def : enableDefs)
		{
			// enable even if disabled in the preferences
			def.setEnabled(true);
		}
	}

}
