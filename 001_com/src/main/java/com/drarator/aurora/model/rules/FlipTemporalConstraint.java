/*
 * Replaces a temporal constraint with a copy that runs the other way. The original's properties
 * are read, first and second are swapped, and, when asked, the relation, qualifier and offset are
 * inverted through the static tables and helpers. A CreateConstraint rule message is sent before
 * the original is destroyed, so the new constraint's id is known when the response carrying it
 * goes out.
 */
package com.drarator.aurora.model.rules;

import com.google.common.collect.ImmutableMap;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.properties.ConstraintProperties;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;
import java.util.Map;

/**
 * Creates a "flipped" version of an existing temporal constraint and destroys
 * the original version. Afterwards a message carrying the id of the new
 * constraint is sent.
 */
public class FlipTemporalConstraint extends SchedulingMessageRule
        implements ConstraintProperties.TemporalConstraintProperties
{
    public static final String FLIP_CONSTRAINT_MSG = "GuiFlipTemporalConstraint";
    public static final String FLIP_CONSTRAINT_RESPONSE = "DomainTemporalConstraintFlipped";

    public static final String CONSTRAINT_ID_FIELD = "id";
    public static final String INVERT_TEMPORAL_RELATION_FIELD = "invert relation";

    public FlipTemporalConstraint()
    {
        super(FLIP_CONSTRAINT_MSG);
    }

    /**
     * Relations missing from the table come back unchanged. For example "FS" gives "SF", "SS"
     * gives "SS", and an unlisted code is returned as is.
     */
    public static String invertRelation(final String relation)
    {
        final String invRelation = INVERSE_RELATION.get(relation);
        return (invRelation != null) ? invRelation : relation;
    }

    /**
     * Works like invertRelation: "LEQ" and "GEQ" swap, "EQ" stays, and unlisted qualifiers pass
     * through.
     */
    public static String invertQualifier(final String qualifier)
    {
        final String invQualifier = INVERSE_QUALIFIER.get(qualifier);
        return (invQualifier != null) ? invQualifier : qualifier;
    }

    public static Double invertOffset(final Double offset)
    {
        // Double.equals tells 0.0 and -0.0 apart, so both are tested. A null or either zero
        // becomes positive 0.0, and for example 2.5 becomes -2.5.
        if (offset == null || offset.equals(0d) || offset.equals(-0d))
        {
            return Double.valueOf(0d);
        }

        return Double.valueOf(-offset.doubleValue());
    }

    @Override
    public void fire(final SchedulingRuleActionHandler srah, final AuroraMessage msg) throws DomainException
    {
        final Identifier constraintId = (Identifier) msg.getField(CONSTRAINT_ID_FIELD);
        final Boolean invertRelation = (Boolean) msg.getField(INVERT_TEMPORAL_RELATION_FIELD);
        final Identifier firstId = (Identifier) srah.getPropertyValueSingle(constraintId, "first");
        final Identifier secondId = (Identifier) srah.getPropertyValueSingle(constraintId, "second");
        String relation = (String) srah.getPropertyValueSingle(constraintId, "relation");
        String qualifier = (String) srah.getPropertyValueSingle(constraintId, "qualifier");
        Double offset = (Double) srah.getPropertyValueSingle(constraintId, "offset");
        final Double maxOffset = (Double) srah.getPropertyValueSingle(constraintId, "max offset");
        final Double importance = (Double) srah.getPropertyValueSingle(constraintId, "importance");
        final String note = (String) srah.getPropertyValueSingle(constraintId, "note");
        final String constraintType = (String) srah.getPropertyValueSingle(constraintId, "type");

        // The "invert relation" field must be present, because the Boolean is unboxed here.
        // Without inversion, only the endpoints are swapped.
        if (invertRelation)
        {
            relation = invertRelation(relation);
            qualifier = invertQualifier(qualifier);
            offset = invertOffset(offset);
        }

        // create a copy of the constraint in reverse
        AuroraMessage msgHolder = new AuroraMessage("GuiCreateConstraint");
        msgHolder.setField("first", secondId);
        msgHolder.setField("second", firstId);
        msgHolder.setField("relation", relation);
        msgHolder.setField("qualifier", qualifier);
        msgHolder.setField("offset", offset);
        // maxOffset, importance, note and type are copied without change, even when the relation
        // is inverted.
        msgHolder.setField("maxOffset", maxOffset);
        msgHolder.setField("importance", importance);
        msgHolder.setField("note", note);
        msgHolder.setField("type", constraintType);

        final List<Object> createResults = srah.sendRuleMessage("CreateConstraint", msgHolder);
        // The first result of CreateConstraint is taken as the new constraint's id. The original
        // is destroyed only after this returns.
        final Identifier newConstraintId = (Identifier) createResults.get(0);

        // invalidate the original constraint
        msgHolder = new AuroraMessage("GuiDestroyConstraint");
        msgHolder.setField("name", constraintId);
        // The original constraint is removed with the "direct deletion" field set.
        msgHolder.setField("direct deletion", Boolean.TRUE);
        srah.sendRuleMessage("DestroyConstraint", msgHolder);

        msgHolder = new AuroraMessage(FLIP_CONSTRAINT_RESPONSE);
        msgHolder.setField(CONSTRAINT_ID_FIELD, newConstraintId);
        srah.sendAuroraMessage(msgHolder);
    }

    // a map of equivalent relationships after having flipped the constraint
    private static final Map<String, String> INVERSE_RELATION;
    /**
     * Start-to-finish and finish-to-start swap when the ends are exchanged, while same-end
     * relations keep their code.
     */
    static
    {
        final ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
        builder.put("FS", "SF");
        builder.put("SF", "FS");
        builder.put("SS", "SS");
        builder.put("FF", "FF");
        // these next ones map to themselves
        builder.put("CC", "CC");
        builder.put("XC", "XC");
        INVERSE_RELATION = builder.build();
    }

    // mapping of qualifiers to their inverses
    private static final Map<String, String> INVERSE_QUALIFIER;
    /**
     * "LEQ" and "GEQ" swap when the ends are exchanged, and "EQ" maps to itself.
     */
    static
    {
        final ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
        builder.put("LEQ", "GEQ");
        builder.put("GEQ", "LEQ");
        builder.put("EQ", "EQ");
        INVERSE_QUALIFIER = builder.build();
    }
}
