package com.drarator.aurora.ui.logic.stringparser;

import com.google.common.base.Objects;
import com.drarator.aurora.model.elements.properties.ConstraintProperties;
import com.drarator.aurora.ui.logic.element.CapacityChangeConstraintWrapper;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.text.ParseException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * Parses a string into a capacity change constraint identifier. The identifier
 * can have optional information about the constraint's quantity and relation.
 *
 *
 */
public class CapacityChangeParser extends ConstraintParser {

    /**
     * The parser that is used to parse names of resources. This is used if the
     * owner of the capacity change is an activity.
     */
    private final StringParser<Identifier> _resourceHelper;

    /**
     * Creates a new CapacityChangeParser.
     */
    public CapacityChangeParser() {
        super();
        // The helper is built through an overridable method while the constructor runs, so a
        // subclass override sees its own fields still unset.
        _resourceHelper = createResourceHelper();
    }

    /**
     * Creates the string parser that will be used to parse resources.
     *
     * @return The parser for resources.
     */
    protected StringParser<Identifier> createResourceHelper() {
        // Resources are looked up as a single, non-multiple "Resource" type, so the helper yields
        // one identifier per constrainee string.
        return ParserFactory.getInstance().getParser(new TypeMultiplicity("Resource", false));
    }
    /**
     * A pattern used to parse out the quantity from the constraint
     * description.
     */
    private final Pattern _pattern = Pattern
            .compile("(.*) \\(([+|-]?\\d+(?:\\.\\d+)?)( .*)?\\)");

    @Override
    public String format(ConstraintIdentifierHolder constraintId, StringParserContext context) {
        // The base text is the name part; quantity and relation are appended only when a value is
        // known.
        String result = super.format(constraintId, context);
        CapacityChangeConstraintWrapper constraint = (CapacityChangeConstraintWrapper) getDataModel()
                .getConstraint(constraintId.getConstraintId());
        Double quantity = null;
        String relation = null;
        boolean isDelta = true;
        // A constraint that exists in the model wins over the values carried by the identifier,
        // which come from an earlier parse.
        if (constraint != null) {
            quantity = constraint.getQuantity();
            relation = constraint.getRelation();
            isDelta = constraint.isDeltaChange();
            relation = getDeltaRelation(isDelta, relation);
        } else if (constraintId.getConstraintId() instanceof AbstractCapacityChangeIdentifier) {
            AbstractCapacityChangeIdentifier tempConstraint = (AbstractCapacityChangeIdentifier) constraintId
                    .getConstraintId();
            quantity = tempConstraint._quantity;
            relation = tempConstraint._relation;
            // The stored relation may already carry the "absolute" prefix from parse, so it is
            // split again only to learn the delta flag; the prefixed text itself is what gets
            // shown.
            Pair<Boolean, String> deltaAndRelation = getDeltaAndRelation(relation);
            isDelta = deltaAndRelation.first;
        }
        // If the constraint has a quantity and relation, show the values of
        // those properties.
        if (quantity != null) {
            // A delta is shown with a forced sign and absolute values without one, so 2.0 prints
            // as "+2.00" or "2.00". This keeps the text parseable back, since the pattern accepts
            // an optional sign.
            String format = isDelta ? "%s (%+.2f %s)" : "%s (%.2f %s)";
            result = String.format(Locale.ROOT, format, result, quantity.doubleValue(), relation);
        }
        return result;
    }

    @Override
    public ConstraintIdentifierHolder parse(String str, StringParserContext context)
            throws ParseException {
        Matcher matcher = _pattern.matcher(str);
        // By default, this is a delta change.
        boolean isDelta = true;
        String constraintStr;
        double quantity;
        String relation;
        if (matcher.matches()) {
            constraintStr = matcher.group(1);
            // Double.parseDouble throws rather than returning null, and the regex guarantees a
            // number here, so the null branch never runs.
            Number obj = Double.parseDouble(matcher.group(2));
            quantity = obj != null ? obj.doubleValue() : 0.0;
            relation = matcher.group(3);
            if (relation != null) {
                Pair<Boolean, String> deltaAndRelation = getDeltaAndRelation(relation);
                isDelta = deltaAndRelation.first;
                relation = deltaAndRelation.second;
            }
            // If the relation is invalid, then choose a default value.
            if (relation == null
                    || !ConstraintProperties.CapacityChangeConstraintProperties.RELATION_STRINGS
                            .contains(relation)) {
                relation = "scheduled end";
            }
        } else {
            // Text without a parenthesized suffix is taken whole as the name, with quantity 0 and
            // a delta change.
            constraintStr = str;
            quantity = 0;
            relation = "scheduled end";
        }
        // Delegate parsing the name to the super implementation.
        ConstraintIdentifierHolder parsedConstraint = super.parse(constraintStr, context);
        // The cast relies on createAbstractIdentifier returning AbstractCapacityChangeIdentifier.
        AbstractCapacityChangeIdentifier absID = (AbstractCapacityChangeIdentifier) parsedConstraint
                .getConstraintId();
        if (absID != null) {
            absID._quantity = quantity;
            // The relation is stored with the "absolute" prefix folded back in, so the identifier
            // holds delta and relation as a single string.
            absID._relation = getDeltaRelation(isDelta, relation);
        }
        return parsedConstraint;
    }

    /**
     * Separates the relation string into a delta boolean and the actual
     * relation.
     *
     * @param relation
     *            The entire relation string, which may include an <i>"absolute"</i>
     *            marker.
     * @return A pair where the first param represents whether or not the change
     *         is a delta change, and the second item represents the relation
     *         without any <i>"absolute"</i> marker.
     */
    public static Pair<Boolean, String> getDeltaAndRelation(String relation) {
        boolean isDelta = true;
        relation = relation.trim();
        // The prefix test ignores case, and the prefix is stripped whatever its case. A null
        // relation throws NullPointerException.
        if (relation.toLowerCase().startsWith("absolute")) {
            isDelta = false;
            relation = relation.substring("absolute".length()).trim();
        }
        return new Pair<Boolean, String>(isDelta, relation);
    }

    /**
     * Converts a delta/relation pair into a single relation representation. The
     * representation includes an <i>"absolute"</i> prefix to denote absolute
     * changes.
     *
     * @param isDelta
     *            Whether it is a delta change.
     * @param relation
     *            The relation.
     * @return The proper string representation of this change type and
     *         relation, including an <i>"absolute"</i> prefix if applicable.
     */
    public static String getDeltaRelation(boolean isDelta, String relation) {
        if (isDelta) {
            return relation;
        } else {
            return "absolute " + relation;
        }
    }

    @Override
    protected Identifier findConstrainee(String constrainee, ElementStringParserContext context)
            throws ParseException {
        GuiModelElementWrapper element = getDataModel().getElement(context.getCurrentId());
        // Capacity changes owned by activities name a resource; other owners fall back to the base
        // lookup.
        if (element != null && "activity".equals(element.getElementType())) {
            return _resourceHelper.parse(constrainee, context);
        } else {
            return super.findConstrainee(constrainee, context);
        }
    }

    @Override
    public String getExpectation(StringParserContext context) {
        if (context != null) {
            if (context.getPreferences().isDetailedNeighbors()) {
                return "criteria change constraint identifier "
                        + "in the form NAME*characteristics (+/-quantity relation)";
            } else {
                return "name of a criteria change neighbor " + "(+/-quantity relation)";
            }
        }
        // Without a context there is no expectation text at all.
        return null;
    }

    @Override
    protected AbstractConstraintIdentifier createAbstractIdentifier() {
        return new AbstractCapacityChangeIdentifier();
    }

    /**
     * An implementation of identifier for capacity change constraints. It
     * stores the quantity and relation of the constraint in addition to the
     * name and characteristics.
     *
     *
     */
    public static class AbstractCapacityChangeIdentifier extends AbstractConstraintIdentifier
            implements ConstraintProperties.CapacityChangeConstraintProperties {

        /**
         * The quantity property.
         */
        public double _quantity;
        /**
         * The relation property.
         */
        public String _relation;

        @Override
        public boolean equals(Object o) {
            // Only the relation takes part in equality; the quantity is ignored here, though
            // equivalentTo does compare it.
            if (!super.equals(o)) {
                return false;
            }
            if (!(o instanceof AbstractCapacityChangeIdentifier)) {
                // Any object the base class judges equal but of another class counts as equal, so
                // equality is not symmetric with subclasses.
                return true;
            }
            AbstractCapacityChangeIdentifier other = (AbstractCapacityChangeIdentifier) o;
            if (!Objects.equal(_relation, other._relation)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean equivalentTo(ConstraintWrapper constraint) {
            if (super.equivalentTo(constraint)) {
                Double otherQuantity = (Double) constraint.getPropertyValue("quantity");
                String otherRelation = (String) constraint.getPropertyValue("relation");
                // Quantities are compared with exact double equality, and a missing quantity
                // property never matches.
                if (otherQuantity != null && otherQuantity.doubleValue() == _quantity && Objects.equal(otherRelation, _relation)) {
                    return true;
                }
            }
            return false;
        }
    }
}
