/*
 * Parses and renders constraint references for the comparison detail view, where a constraint id
 * may be a TemporaryConstraint rather than an entry in the data model. Activity references are
 * parsed by the factory's parser for the "AbstractIdentifier" type. For a TemporaryConstraint, the
 * wrapper is rebuilt from the constraint it carries by an AbstractConstraintGenerator tied to the
 * same table model, and its activity text is the id's own toString. Every other id falls back to
 * the superclass.
 */
package com.drarator.boeing.ui.comparison.detail.parser;

import com.drarator.aurora.model.elements.Constraint;
import com.drarator.aurora.ui.logic.element.ConstraintGenerator;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.stringparser.ConstraintParser;
import com.drarator.aurora.ui.logic.stringparser.ParserFactory;
import com.drarator.aurora.ui.logic.stringparser.StringParser;
import com.drarator.aurora.ui.logic.stringparser.StringParserContext;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.comparison.detailed.identifiers.TemporaryConstraint;
import com.drarator.boeing.ui.comparison.detail.ComparisonTableModel;
import com.drarator.boeing.ui.comparison.detail.logic.element.AbstractConstraintGenerator;

public class AbstractConstraintParser extends ConstraintParser {
    
    protected ComparisonTableModel _tableModel;
    protected ConstraintGenerator _constraintGenerator;

    public AbstractConstraintParser(ComparisonTableModel tableModel) {
        _tableModel = tableModel;
        // The generator is built once, here, from whatever getDataModel returns at construction.
        // It is then reused for every TemporaryConstraint.
        _constraintGenerator = new AbstractConstraintGenerator(getDataModel(), _tableModel);
    }

    @Override
    protected StringParser<Identifier> createActivityHelper() {
        return ParserFactory.getInstance().getParser(new TypeMultiplicity("AbstractIdentifier", false));
    }

    @Override
    protected ConstraintWrapper getConstraintForId(Identifier constraintID) {
        // The superclass uses a constraint generator with datamodels and the like, whereas our temporary constraints
        // already contain everything we need to create a brand new ConstraintWrapper that we can use.
        if (constraintID instanceof TemporaryConstraint) {
            // The wrapper gets the carried constraint's type, id and property map, with a null
            // button manager. It is null when the generator does not know that type.
            Constraint constraint = ((TemporaryConstraint)constraintID).getOriginalConstraint();
            return _constraintGenerator.createConstraint(constraint.getConstraintType(), constraint.getId(), constraint.getPropertiesClone(), null);
        }
        return super.getConstraintForId(constraintID);
    }
    
    @Override
    protected String getActivityInfo(Identifier otherId, StringParserContext context) {
        if (otherId instanceof TemporaryConstraint) {
            return otherId.toString();
        }
        return super.getActivityInfo(otherId, context);
    }

}
