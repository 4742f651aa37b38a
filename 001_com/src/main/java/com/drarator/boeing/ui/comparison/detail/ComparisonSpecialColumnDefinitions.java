/*
 * Overrides the factory methods of TabularSpecialColumnDefinitions so the constraint and
 * resource-requirement columns use comparison variants. The constraint handler receives
 * _tableModel, the shared _constraintBatchInfo and the given inclusion helper wrapped in an
 * EncapsulatingInclusionHelper. The constraint parser reads a list whose items are each parsed
 * against _tableModel. The resource-requirement parser and handler do not use the comparison table
 * model.
 */
package com.drarator.boeing.ui.comparison.detail;

import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.stringparser.ConstraintIdentifierHolder;
import com.drarator.aurora.ui.logic.stringparser.ListParser;
import com.drarator.aurora.ui.logic.stringparser.StringParser;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorModel;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.ConstraintPropertyHandler;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.TabularPropertyHandler;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.TabularSpecialColumnDefinitions;
import com.drarator.boeing.ui.comparison.detail.parser.AbstractConstraintParser;
import com.drarator.boeing.ui.comparison.detail.parser.AbstractResourceRequirementParser;
import com.drarator.boeing.ui.comparison.detail.propertyhandlers.AbstractConstraintPropertyHandler;
import com.drarator.boeing.ui.comparison.detail.propertyhandlers.AbstractResourceRequirementPropertyHandler;
import com.drarator.boeing.ui.comparison.detail.propertyhandlers.EncapsulatingInclusionHelper;

import java.util.Collection;
import java.util.List;

public class ComparisonSpecialColumnDefinitions extends TabularSpecialColumnDefinitions {
	/**
	 * The comparison table model is handed only to the constraint handler and parser; it is stored
	 * as given, without a null check.
	 */
	protected ComparisonTableModel _tableModel;
	
	public ComparisonSpecialColumnDefinitions(SchedulingGuiDataModel dataModel, ComparisonTableModel tableModel, TabularEditorModel editorModel) {
		super(dataModel, editorModel);
		_tableModel = tableModel;
	}
	
	protected ConstraintPropertyHandler getConstraintPropertyHandler(TabularEditorModel editorModel, ConstraintPropertyHandler.EditabilityHelper editabilityHelper, 
			ConstraintPropertyHandler.InclusionHelper inclusionHelper, ConstraintPropertyHandler.CreationHelper creationHelper) {
		// The inclusion helper is wrapped rather than used directly, while the editability and
		// creation helpers are passed through unchanged.
		return new AbstractConstraintPropertyHandler(_dataModel, editorModel, editabilityHelper, new EncapsulatingInclusionHelper(inclusionHelper), 
				creationHelper, _constraintBatchInfo, _tableModel);
	}
	
	protected StringParser<Collection<ConstraintIdentifierHolder>> getConstraintParser() {
		// Splits the text into a list and parses each item with an AbstractConstraintParser bound
		// to the comparison table model.
		ListParser<ConstraintIdentifierHolder> parser = new ListParser<ConstraintIdentifierHolder>();
		parser.setSingleParser(new AbstractConstraintParser(_tableModel));
		return parser;
	}
	
	protected StringParser<List<ResourceCombination>> getResourceRequirementParser() {
		return new AbstractResourceRequirementParser();
	}
	
	protected TabularPropertyHandler<List<ResourceCombination>> getResourceRequirementPropertyHandler(String allowedType) {
		// The handler gets only the editor model and the allowed type, with no comparison table
		// model or data model.
		return new AbstractResourceRequirementPropertyHandler(_editorModel, allowedType);
	}
}
