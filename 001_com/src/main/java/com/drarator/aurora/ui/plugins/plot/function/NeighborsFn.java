/*
 * Base for label functions that list an element's constraints as text. Both applyFunction methods
 * read the element's "constraints" property as a list of identifiers. Each constraint that the
 * subclass accepts through shouldIncludeConstraint is paired with the owning element's id, and the
 * pairs go to a StringParser for multiple constraints. The class passes itself to that parser as
 * its StringParserContext, so the "detailed" parameter set in initializeParameters shapes the
 * output. setDataModel must be called before applying, because constraints are looked up in that
 * model.
 */
package com.drarator.aurora.ui.plugins.plot.function;

import com.google.common.collect.Lists;
import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.model.elements.properties.ConstraintProperties;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.stringparser.ConstraintIdentifierHolder;
import com.drarator.aurora.ui.logic.stringparser.ParserFactory;
import com.drarator.aurora.ui.logic.stringparser.StringParser;
import com.drarator.aurora.ui.logic.stringparser.StringParserContext;
import com.drarator.aurora.ui.logic.stringparser.StringParserPreferences;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Arrays;
import java.util.List;

/**
 * Formats the constraints of an element; subclasses choose which
 * constraints are included.
 */
public abstract class NeighborsFn extends PropertyFn
	implements StringParserContext, ConstraintProperties,
	ConstraintProperties.TemporalConstraintProperties {
	
	/**
	 * The four relation codes treated as standard: PredecessorsFn keeps only these, and
	 * OtherNeighborsFn keeps the temporal constraints outside them.
	 */
	protected static final List<String> STANDARD_RELATIONS = Arrays.asList(new String[]{"FS", "SF", "SS", "FF"});

	/**
	 * Set during field initialization, so an overriding createParser runs before the subclass's
	 * own fields are assigned.
	 */
	protected final StringParser<Object> _constraintParser = createParser();
	// Implementation details, not part of interface, so can be private
	private final StringParserPreferences _parserPreferences = new StringParserPreferences();
	
	private String _functionName = "Neighbors";

	private SchedulingGuiDataModel _dataModel;
	
	/**
	 * The cast is unchecked; the factory is asked for the parser registered for multiple
	 * Constraint values.
	 */
	protected StringParser<Object> createParser() {
		return (StringParser<Object>) ParserFactory.getInstance().getParser(
				new TypeMultiplicity("Constraint", TypeMultiplicity.Multiplicity.MULTIPLE));
	}

	@Override
	public String getPropName() {
		return "constraints";
	}

	@Override
	public void initializeParameters(List<AttributeValue> parameters) throws FunctionException {
		// Unknown attributes are ignored; "detailed" becomes true only for a value equal to "true"
		// ignoring case, and any other value sets it false.
		for (AttributeValue av : parameters) {
			if ("function_name".equals(av.getAttribute())) {
				_functionName  = (String) av.getValue();
			} else if ("detailed".equals(av.getAttribute())) {
				boolean detailed = Boolean.parseBoolean((String) av.getValue());
				_parserPreferences.setDetailedNeighbors(detailed);
			}
		}
	}

	@Override
	public Object applyFunction(PlotElement plotElement)
			throws FunctionException {
		
		// Here the owner's identity comes from the wrapper's unique name, and in the core-element
		// version from getId.
		List<Identifier> constraintIds = (List<Identifier>) AuroraUtil.cast(super.getProperty(plotElement, getPropName()));
		GuiModelElementWrapper element = getWrapper(plotElement);
		
		return formatConstraints(element.getUniqueName(), constraintIds);
	}

	@Override
	public Object applyFunction(CoreElement coreElement)
			throws FunctionException {
		
		List<Identifier> constraintIds = (List<Identifier>) AuroraUtil.cast(super.getProperty(coreElement, getPropName()));
		
		return formatConstraints(coreElement.getId(), constraintIds);
	}

	private Object formatConstraints(Identifier ownerId, List<Identifier> constraintIds) {
		List<ConstraintIdentifierHolder> holders = getConstraintHolders(ownerId, constraintIds);
		return formatHolders(holders);
	}

	protected List<ConstraintIdentifierHolder> getConstraintHolders(Identifier ownerId,
			List<Identifier> constraintIds) {
		List<ConstraintIdentifierHolder> holders = Lists.newArrayList();
		// Holders keep the order of constraintIds; the list is empty when no constraint passes the
		// subclass test.
		for (Identifier constraintId : constraintIds) {
			// Requires setDataModel to have been called; each id is resolved to its wrapper before
			// the subclass decides.
			ConstraintWrapper constraint = _dataModel.getConstraint(constraintId);
			if (shouldIncludeConstraint(ownerId, constraint)) {
				holders.add(new ConstraintIdentifierHolder(ownerId, constraintId));
			}
		}
		return holders;
	}

	protected Object formatHolders(List<ConstraintIdentifierHolder> holders) {
		// Passing this as context lets the parser read the preferences returned by getPreferences.
		return _constraintParser.format(holders, this);
	}

	protected abstract boolean shouldIncludeConstraint(Identifier ownerId,
			ConstraintWrapper constraint);

	@Override
	public String getFunctionName() {
		return _functionName;
	}

	@Override
	public StringParserPreferences getPreferences() {
		return _parserPreferences;
	}

	@Override
	public void setDataModel(SchedulingGuiDataModel guiDataModel) {
		this._dataModel = guiDataModel;
	}
	
}
