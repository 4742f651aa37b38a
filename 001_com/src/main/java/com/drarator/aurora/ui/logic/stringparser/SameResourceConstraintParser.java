/*
 * Lets a same-resource constraint be shown and edited as the constrained element followed by the
 * constrained resources in parentheses, e.g. Task B (Crane/Truck). format reads the constraint's
 * two resource-option ids, orders them so the current row's side comes first, and names each
 * option's resource or set through the Resource parser. parse splits that text back, lets the
 * parent resolve the element part, then finds by name the matching resource option on each
 * activity. It stores those options on an AbstractSameResourceConstraintIdentifier, whose equality
 * does not depend on which side is the origin.
 */
package com.drarator.aurora.ui.logic.stringparser;

import com.google.common.base.Objects;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.model.elements.properties.ConstraintProperties;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularParserContext;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.identifiers.Identifier;

import java.text.ParseException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the constrained elements, plus a "mark" on which resource is constrained
 */
public class SameResourceConstraintParser extends ConstraintParser {

    /**
     * Shown in place of a resource name when an option id is not in the data model.
     */
    public static final String UNKNOWN_STR = "unknown";

    /**
     * The greedy first group splits at the last " (", so A (x) (y) gives the element A (x) and the
     * resources y.
     */
    private final Pattern _pattern = Pattern.compile("(.*) \\((.*)\\)");

    private final StringParser<Identifier> _resourceHelper;

    public SameResourceConstraintParser() {
        super();
        _resourceHelper = createResourceHelper();
    }

    protected StringParser<Identifier> createResourceHelper() {
        return ParserFactory.getInstance().getParser(new TypeMultiplicity("Resource", false));
    }

    /**
     * The swap applies only with a TabularParserContext; any other context keeps roe1 first.
     */
    @Override
    public String format(ConstraintIdentifierHolder constraintId, StringParserContext context) {
        String result = super.format(constraintId, context);

        ConstraintWrapper constraint = getDataModel().getConstraint(constraintId.getConstraintId());
        Identifier roe1 = (Identifier) constraint.getPropertyValue("roe1");
        Identifier roe2 = (Identifier) constraint.getPropertyValue("roe2");

        // when the current element is the constraint's second element, the ROEs are swapped
        if (context instanceof TabularParserContext &&
                constraint.getSecondElement().equals(((TabularParserContext) context).getCurrentId())) {
            Identifier temp = roe1;
            roe1 = roe2;
            roe2 = temp;
        }

        // Appended as " (names)": parent text Task B with resources Crane and Truck gives Task B
        // (Crane/Truck).
        String rsrcText = getRelatedResources(roe1, roe2, context);
        result = String.format("%s (%s)", result, rsrcText);

        return result;
    }

    protected String getRelatedResources(Identifier roe1, Identifier roe2, StringParserContext context) {
        SchedulingGuiDataModel dataModel = getDataModel();
        String req1 = getRelatedReq(dataModel, roe1, context);
        String req2 = getRelatedReq(dataModel, roe2, context);

        // Equal names collapse to one, so Crane and Crane give Crane; parse reverses this by using
        // the single name for both sides.
        if (req1.equals(req2)) {
            return req1;
        } else {
            return req1 + "/" + req2;
        }
    }

    protected String getRelatedReq(SchedulingGuiDataModel dataModel, Identifier roe, StringParserContext context) {
        // getting resource requirement
        if (!dataModel.hasElement(roe)) {
            // A missing option yields the text unknown instead of failing, so formatting still
            // produces a result.
            return UNKNOWN_STR;
        }

        // always a rsrc or rset
        Identifier rsrcOrSet1 = dataModel.getResourceOptionElement(roe).getResourceOrSet();
        String rsrcOrSetName = _resourceHelper.format(rsrcOrSet1, context);
        return rsrcOrSetName;
    }

    /**
     * Text that does not match "element (names)" returns null without a warning. On a match, the
     * context must be a TabularParserContext, whose current id anchors the first name.
     */
    public ConstraintIdentifierHolder parse(String str, StringParserContext context) throws ParseException {
        Matcher matcher = _pattern.matcher(str);
        if (matcher.matches()) {
            String constraintStr = matcher.group(1);
            ConstraintIdentifierHolder parsedConstraint = super.parse(constraintStr, context);
            if (parsedConstraint == null) {
                return null;
            }
            // The cast expects the id inside the holder to be the subtype that
            // createAbstractIdentifier returns.
            AbstractSameResourceConstraintIdentifier absID = (AbstractSameResourceConstraintIdentifier) parsedConstraint
                    .getConstraintId();

            String rsrcDef = matcher.group(2);
            // More than one slash is rejected, as in Crane/Truck/Van, and so is a resource or set
            // name that itself contains a slash.
            String[] rsrcs = rsrcDef.split("/");
            if (rsrcs.length > 2) {
                throw new ParseException("Expected (req1/req2), but received multiple / symbols (may be in resource/set name)", 0);
            }

            String rsrc1 = rsrcs[0];
            String rsrc2 = rsrcs.length > 1 ? rsrcs[1] : rsrc1; // handle same-name case

            // The first name is matched on the current row's activity and the second on the
            // constraint's other element, mirroring format, which puts the current side first.
            absID._roe1 = lookupRoe(((TabularParserContext) context).getCurrentId(), rsrc1);
            absID._roe2 = lookupRoe(absID.other, rsrc2);

            return parsedConstraint;
        }
        return null;
    }

    /**
     * Searches each option of each combination on the activity for one whose resource or set has a
     * name property equal to targetName, skipping options or resources absent from the model.
     * Returns null when the activity has no requirement list and throws ParseException when
     * nothing matches.
     */
    protected Identifier lookupRoe(Identifier el, String targetName) throws ParseException {
        SchedulingGuiDataModel dataModel = getDataModel();
        ActivityWrapper act = dataModel.getActivity(el);
        List<ResourceCombination> reqs = act.getResourceRequirements();
        if (reqs != null) {
            Identifier target = null;
            for (ResourceCombination combo : reqs) {
                for (Identifier roe : combo.getRequirements()) {
                    if (dataModel.hasElement(roe)) {
                        Identifier rsrcOrSet = dataModel.getResourceOptionElement(roe).getResourceOrSet();
                        if (rsrcOrSet != null && dataModel.hasElement(rsrcOrSet)) {
                            String rsrcOrSetName = (String) dataModel.getCoreElement(rsrcOrSet).getPropertyValue(
                                    "name");
                            // The comparison is exact, with no trimming: typing Task B (Crane /
                            // Truck) produces the names "Crane " and " Truck", and neither
                            // matches.
                            if (targetName.equals(rsrcOrSetName)) {
                                if (target == null) {
                                    // several options may name the same resource; pick the first
                                    target = roe;
                                }
                            }
                        }
                    }
                }
            }
            if (target == null) {
                throw new ParseException("Could not find requirement matching " + targetName, 0);
            }
            return target;
        }
        return null;
    }

    @Override
    public String getExpectation(StringParserContext context) {
        // With no context, the parser offers no expectation text.
        if (context != null) {
            return "same resource constraint in the form constrained_el (constrained_req1/constrained_req2)";
        } else {
            return null;
        }
    }

    @Override
    protected AbstractConstraintIdentifier createAbstractIdentifier() {
        return new AbstractSameResourceConstraintIdentifier();
    }

    /**
     * Holds the parsed pair of resource-option ids next to the inherited origin and other
     * elements; parse writes the public fields directly.
     */
    public static class AbstractSameResourceConstraintIdentifier extends AbstractConstraintIdentifier implements
            ConstraintProperties.SameResourceConstraintProperties {

        public Identifier _roe1;

        public Identifier _roe2;

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof AbstractSameResourceConstraintIdentifier)) {
                return false;
            }
            AbstractSameResourceConstraintIdentifier otherC = (AbstractSameResourceConstraintIdentifier) o;
            // Accepts either orientation, so (origin A, roe r1, other B, roe r2) equals (B, r2, A,
            // r1) and a constraint entered from either activity compares equal.
            if ((
                    Objects.equal(otherC.origin, origin) &&
                            Objects.equal(otherC._roe1, _roe1) &&
                            Objects.equal(otherC.other, other) &&
                            Objects.equal(otherC._roe2, _roe2)
            ) ||
                    (
                            Objects.equal(otherC.origin, other) &&
                                    Objects.equal(otherC._roe1, _roe2) &&
                                    Objects.equal(otherC.other, origin) &&
                                    Objects.equal(otherC._roe2, _roe1)
                    )) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Applies the same two-orientation test against an existing constraint's stored first,
         * second, roe1 and roe2 properties.
         */
        @Override
        public boolean equivalentTo(ConstraintWrapper constraint) {
            Identifier oldFirst = (Identifier) constraint.getPropertyValue("first");
            Identifier oldSecond = (Identifier) constraint.getPropertyValue("second");
            Identifier oldRoe1 = (Identifier) constraint.getPropertyValue("roe1");
            Identifier oldRoe2 = (Identifier) constraint.getPropertyValue("roe2");
            if ((
                    Objects.equal(oldFirst, origin) &&
                            Objects.equal(oldRoe1, _roe1) &&
                            Objects.equal(oldSecond, other) &&
                            Objects.equal(oldRoe2, _roe2)
            ) ||
                    (
                            Objects.equal(oldFirst, other) &&
                                    Objects.equal(oldRoe1, _roe2) &&
                                    Objects.equal(oldSecond, origin) &&
                                    Objects.equal(oldRoe2, _roe1)
                    )) {
                return true;
            } else {
                return false;
            }
        }
    }

}
