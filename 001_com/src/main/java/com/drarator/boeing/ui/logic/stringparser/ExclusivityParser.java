/*
 * Converts Exclusivity objects to and from text. The text is "universal", a relation type name
 * followed by ":" and a target, or a specified property name, and any of these may be wrapped as
 * inverse(...). parse trims the text, unwraps the inverse marker, tries the relation forms before
 * property names, and hands the pieces to ExclusivityLogic factories. format works through
 * ExclusivityInfo: it suppresses activity relations, shows property names through the terminology
 * translator, and passes user attribute targets to the shared UserAttribute parser.
 */
package com.drarator.boeing.ui.logic.stringparser;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.stringparser.ParserFactory;
import com.drarator.aurora.ui.logic.stringparser.StringParser;
import com.drarator.aurora.ui.logic.stringparser.StringParserContext;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.Pair;
import com.drarator.boeing.model.exclusivity.ActivityExclusivityRelation;
import com.drarator.boeing.model.exclusivity.Exclusivity;
import com.drarator.boeing.model.exclusivity.ExclusivityRelation;
import com.drarator.boeing.model.exclusivity.ExclusivityRelationType;
import com.drarator.boeing.model.exclusivity.SimplePropertyExclusivityRelation;
import com.drarator.boeing.ui.logic.ExclusivityLogic;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Uses an external format. That is, specified property names are converted to terminology values for formatting, and terminology values are converted to specified
 * property names for parsing.
 */
public class ExclusivityParser extends StringParser<Exclusivity> {
    private static final String RELATION_TARGET_SEPARATOR = ":";
    
    /**
     * FORMAT is PREFIX, a %s slot and SUFFIX, so wrapping "universal" gives "inverse(universal)".
     */
    private interface InverseString {
        String PREFIX = "inverse(";
        String SUFFIX = ")";
        String FORMAT = PREFIX + "%s" + SUFFIX;
    }
    
    @Override
    public Exclusivity parse(String value, StringParserContext context) throws ParseException {
        // Null or blank input means no exclusivity, so null is returned instead of an error.
        if (value == null || value.trim().isEmpty()) {
            return null;
        }

        // handle trimming and inverse
        value = value.trim();
        // Both ends must match. Text with only the prefix is left whole and goes through the
        // relation and property checks unchanged.
        boolean inverse = value.startsWith(InverseString.PREFIX) && value.endsWith(InverseString.SUFFIX);
        if (inverse) {
            // remove the InverseString.PREFIX and InverseString.SUFFIX
            value = value.substring(InverseString.PREFIX.length(),
                                    value.length() - InverseString.SUFFIX.length());
        }

        // handle ExclusivityRelation
        Pair<ExclusivityRelationType, Object> relTypeAndTarget = parseExclusivityRelationTypeAndTarget(value,
                                                                                                       context);
        // Relation forms are tried first, so a property name that begins with a relation type name
        // and ":" would be read as that relation.
        if (relTypeAndTarget != null) {
            // got ExclusivityRelation
            return ExclusivityLogic.createExclusivity(relTypeAndTarget.first, relTypeAndTarget.second, inverse);
        } else if (ExclusivityLogic.getSpecifiedPropertyOptions().contains(value)) {
            // value is a specified property name
            String propName = value;
            return ExclusivityLogic.createExclusivity(propName, inverse);
        } else {
            throw new ParseException("TODO", 0);
        }
    }
    
    @Override
    public String format(Exclusivity obj, StringParserContext context) {
        ExclusivityLogic.ExclusivityInfo exclusivityInfo = getFormattableExclusivityInfo(obj);
        // Null input, a missing relation or an activity relation all format as an empty string.
        if (exclusivityInfo == null) {
            return "";
        }

        String result = formatExclusivity(exclusivityInfo, obj.getTargetForProcessing(), context);
        // The wrapper is added after the inner text is built, matching parse, which strips the
        // same wrapper before reading the inner text.
        if (exclusivityInfo._inverse) {
            result = String.format(InverseString.FORMAT, result);
        }
        
        return result;
    }
    
    @Override
    public String getExpectation(StringParserContext context) {
        return null;
    }

    private static Pair<ExclusivityRelationType, Object> parseExclusivityRelationTypeAndTarget(String text, StringParserContext context) throws ParseException {
        // "universal" has no target and no separator, so it is matched exactly before the prefix
        // loop and paired with a null target.
        if (text.equals(ExclusivityRelationType.UNIVERSAL.getName())) {
            return new Pair<>(ExclusivityRelationType.UNIVERSAL, null);
        }
        
        for (ExclusivityRelationType relType : getParseableExclusivityRelationTypes()) {
            // Each type is tried as its name plus ":", so for "<name>:ABC" the target is "ABC".
            // The first match in enum order wins.
            String relTypeName = relType.getName() + RELATION_TARGET_SEPARATOR;
            if (text.startsWith(relTypeName)) {
                String rawTarget = text.substring(relTypeName.length());
                Object target;
                // User attribute targets are parsed into an object by the shared parser, and its
                // ParseException propagates out of parse. Every other type keeps the raw text,
                // which may be empty.
                if (relType == ExclusivityRelationType.USER_ATTRIBUTES) {
                    // parse rawTarget as a user attribute
                    target = getUserAttributeParser().parse(rawTarget, context);
                } else {
                    // everything else is handled by keeping the rawTarget String
                    target = rawTarget;
                }
                
                return new Pair<>(relType, target);
            }
        }
        
        return null;
    }
    
    /**
     * These types have no "name:target" text form in parse(); NOT_JOB_TYPE is formatted as
     * inverse(job type:target), which parses back as an inverse JOB_TYPE.
     */
    private static List<ExclusivityRelationType> getParseableExclusivityRelationTypes() {
        // Built fresh from all enum constants on each call, so any relation type not removed here
        // is parseable.
        List<ExclusivityRelationType> result = Arrays.stream(ExclusivityRelationType.values()).collect(Collectors.toList());
        result.remove(ExclusivityRelationType.UNIVERSAL);
        result.remove(ExclusivityRelationType.NOT_JOB_TYPE);
        result.remove(ExclusivityRelationType.ACTIVITY);
        return result;
    }

    /**
     * Activity relations also return null, so they show as blank, in line with ACTIVITY being left
     * out of the parseable types.
     */
    private static ExclusivityLogic.ExclusivityInfo getFormattableExclusivityInfo(Exclusivity exclusivity) {
        if (exclusivity == null || exclusivity.getExclusivityRelation() == null) {
            return null;
        }
        
        ExclusivityLogic.ExclusivityInfo exclusivityInfo = new ExclusivityLogic.ExclusivityInfo(exclusivity);
        if (exclusivityInfo._relation instanceof ActivityExclusivityRelation) {
            // suppress ActivityExclusivityRelations
            return null;
        }
        
        return exclusivityInfo;
    }
    
    /*
     * Format an activity exclusivity information item as a description of an ExclusivityRelation.
     */
    private static String formatExclusivity(ExclusivityLogic.ExclusivityInfo exclusivityInfo, Object target, StringParserContext context) {
        if (exclusivityInfo._relation != null) {
            return formatExclusivityRelation(exclusivityInfo._relation, target, context);
        }
        
        // fallback to empty string
        return "";
    }
    
    /*
     * Format an ExclusivityRelation.
     */
    private static String formatExclusivityRelation(ExclusivityRelation relation, Object target, StringParserContext context) {
        // Dispatch uses the relation's own name string, so these literals must match what
        // getExclusivityName reports.
        String relationTypeName = relation.getExclusivityName();
        
        // first, try to handle ExclusivityRelationType.UNIVERSAL and specified property relations
        if ("universal".equals(relationTypeName)) {
            return relationTypeName;
        } else if ("specified property".equals(relationTypeName)) {
            String internalPropName = ((SimplePropertyExclusivityRelation) relation).getPropertyName();
            String externalPropName = GuiFacade.getTerminologyManager().getTranslator().getDisplay(internalPropName);
            return externalPropName;
        }
        
        // all others will be handled by typical relation:relationTarget approach
        // that is, relationTypeName:target
        StringBuilder sb = new StringBuilder();
        sb.append(relationTypeName);
        sb.append(RELATION_TARGET_SEPARATOR);
        
        // A null target string still leaves the trailing ":", e.g. a job type relation whose
        // target is not a String formats as "job type:".
        String targetString = formatExclusivityRelationTarget(relationTypeName, target, context);
        if (targetString != null) {
            sb.append(targetString);
        }

        return sb.toString();
    }
    
    /*
     * Format an ExclusivityRelation target.
     */
    private static String formatExclusivityRelationTarget(String relationName, Object target, StringParserContext context) {
        switch (relationName) {
            case "job type":
            case "resource type":
            case "resource name":
                // Only String targets are shown for these three names. Any other target gives null
                // and so an empty target part.
                return target instanceof String ? (String) target : null;

            case "user attribute":
                // target is the key-value pair of the attribute
                Pair<?, ?> userAttr = (Pair<?, ?>) target;
                // The target is the Pair that the same parser produced in parse, so user
                // attributes format back through the parser that read them.
                return getUserAttributeParser().format(userAttr, context);
            
            default:
                return null;
        }
    }
    
    private static StringParser<Object> getUserAttributeParser() {
        // Looked up from the factory on every call, so parse and format both use whatever parser
        // it returns for UserAttribute.
        return ParserFactory.getInstance().getParser(new TypeMultiplicity("UserAttribute", false));
    }
}
