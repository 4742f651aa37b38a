/*
 * Adds two activity columns to the tabular editor's inherited special columns: a Boolean "import"
 * column backed by a shallow property handler, and a "problem" column whose values come from a
 * constraint assessment handler. The inner parser turns each problem value into read-only text.
 * `initDefaultActivityDefinitions` casts the editor model to `ProspectiveContentTabularModel`, so
 * these definitions only work when attached to that model.
 */
package com.drarator.boeing.ui.integrations.cmpimport;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.stringparser.StringParser;
import com.drarator.aurora.ui.logic.stringparser.StringParserContext;
import com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorModel;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.ShallowTabularPropertyHandler;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.TabularSpecialColumnDefinitions;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;

import java.text.ParseException;
import java.util.List;

/**
 * Adds the import selection and constraint problem columns to the tabular editor.
 */
public class ProspectiveContentSpecialColumnDefinitions extends
		TabularSpecialColumnDefinitions implements CmpImportProperties 
{

	//
	// STATIC DATA
	//

	private static final String IMPORT_PROPERTY_CATEGORY = "Import Properties";

	//
	// INNER CLASSES
	//

	public static class ConstraintProblemParser extends StringParser<ConstraintAssessmentData.ActivityData>
	{

		@Override
		public String format(ConstraintAssessmentData.ActivityData data, StringParserContext context)
		{
			// The problem kind comes first and the resolution state second, e.g. DIRECT with
			// IGNORED gives "direct : ignored", NONE with RESOLVED gives " : resolved" with a
			// leading space, and NONE with NONE gives an empty string.
			StringBuilder bldr = new StringBuilder();

			switch (data._problem)
			{

				case INDIRECT:
				{
					bldr.append("indirect");
					break;
				}
				case DIRECT:
				{
					bldr.append("direct");
					break;
				}
				case NONE:
				default:
				{
					// nothing generated
				}

			}

			switch (data._resolutionState)
			{

				case RESOLVED:
				{
					bldr.append(" : resolved");
					break;
				}
				case IGNORED:
				{
					bldr.append(" : ignored");
					break;
				}
				case PREDECESSORS_RESOLVED:
				{
					bldr.append(" : predecessors resolved");
					break;
				}
				case NONE:
				default:
				{
					// nothing generated for NONE
				}

			}

			return bldr.toString();
		}

		/**
		 * Always throws, so text typed into this column is never turned back into assessment data.
		 */
		@Override
		public ConstraintAssessmentData.ActivityData parse(String input, StringParserContext context)
				throws ParseException
		{
			// prohibit user assignment to this column
			throw new UnsupportedOperationException();
		}

		/**
		 * No input format exists to describe, because parsing is refused.
		 */
		@Override
		public String getExpectation(StringParserContext context)
		{
			// does nothing since this string parser prohibits assignment
			return null;
		}

	}

	//
	// CONSTRUCTORS
	//

	/**
	 * Creates a new instance of the ProspectiveContentSpecialColumnDefinitions
	 * class.
	 * 
	 * @param guiModel
	 *            The data model to use for this view.
	 * @param editorModel
	 *            The tabular editor model to which the column definitions
	 *            belong.
	 */
	public ProspectiveContentSpecialColumnDefinitions(
			SchedulingGuiDataModel guiModel, TabularEditorModel editorModel)
	{
		super(guiModel, editorModel);
	}

	//
	// METHODS
	//

	@Override
	protected void initDefaultActivityDefinitions(List<ColumnDefinition> definitions)
	{
		// The inherited definitions are added first, so the two new columns follow them in the
		// list and rely on desired indexes for placement.
		super.initDefaultActivityDefinitions(definitions);

		TypeMultiplicity typeMult = new TypeMultiplicity("Boolean",
				false);
		ColumnDefinition columnDef = new ColumnDefinition(getSelectedColumnName(), "import",
				null, new ShallowTabularPropertyHandler("import", typeMult),
				getSelectedCategory(), true);
		// Asks for the import column to be placed first; the problem column asks for index 1,
		// right after it.
		columnDef.setDesiredIndex(0);

		// Throws `ClassCastException` if this definer was built with any other editor model type.
		ProspectiveContentTabularModel tableModel = (ProspectiveContentTabularModel) _editorModel;
		StringParser<?> parser = new ConstraintProblemParser();
		ColumnDefinition problemsDef = new ColumnDefinition("problem", "problem", parser,
				new ConstraintAssessmentTabularPropertyHandler(tableModel), 
				getSelectedCategory(), true);
		problemsDef.setDesiredIndex(1);

		definitions.add(columnDef);
		definitions.add(problemsDef);

	}

	/**
	 * The import column's display name; the property name "import" passed to the handler stays
	 * fixed even if this is overridden.
	 */
	protected String getSelectedColumnName()
	{
		return "import";
	}

	protected String getSelectedCategory()
	{
		return IMPORT_PROPERTY_CATEGORY;
	}

}
