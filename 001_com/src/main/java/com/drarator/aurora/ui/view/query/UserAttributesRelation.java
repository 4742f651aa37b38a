/*
 * Tests whether a list of name/value attribute pairs holds an attribute whose name matches a
 * target name and whose value satisfies a wrapped helper relation. The target name and value are
 * pulled from the target first, then each candidate pair is checked in order and the first hit
 * returns true.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserAttributesRelation extends QueryRelation {
    private static final Logger LOGGER = LoggerFactory.getLogger(UserAttributesRelation.class);

    private final QueryRelation _helperRelation;
    public UserAttributesRelation(QueryRelation helperRelation) {
        _helperRelation = helperRelation;
    }
    
    @Override
    public boolean meetsRelation(Identifier subject, String propertyName, Object targetVal, Object candidate) {
        List<Pair<String, String>> candidateAttributes = (List<Pair<String, String>>) candidate;
        String targetPropName;
        String targetPropVal;
        if (targetVal instanceof String) {
            // a string target is given as "name.value"
            String targetString = (String) targetVal;
            // Splits at the first dot only, trimming whitespace around it: "color . dark.red"
            // gives name "color" and value "dark.red"; "color" gives value null.
            String[] split = targetString.split("\\s*\\.\\s*", 2);
            targetPropName = split.length > 0 ? split[0] : null;
            targetPropVal = split.length > 1 ? split[1] : null;
        } else if (targetVal instanceof Pair) {
            Pair<Object,Object> targetPair = (Pair<Object,Object>) targetVal;
            if (targetPair.getFirst() == null) {
                LOGGER.warn("UserAttributeRelation: first is null");
            }
            if (targetPair.getSecond() == null) {
                LOGGER.warn("UserAttributeRelation: second is null");
            }
            targetPropName = targetPair.getFirst() != null ? targetPair.getFirst().toString() : null;
            targetPropVal = targetPair.getSecond() != null ? targetPair.getSecond().toString() : null;
        } else {
            LOGGER.warn("UserAttributeRelation: targetVal is null");
            targetPropName = null;
            targetPropVal = null;
        }

        if (candidateAttributes != null) {
            for (Pair<String, String> candidateAttribute : candidateAttributes) {
                // The reference check lets a null target name match a null attribute name;
                // otherwise names compare case-insensitively. Only the value part is passed to the
                // helper, so the helper sees the target value against the attribute value.
                if (candidateAttribute != null
                        && (targetPropName == candidateAttribute.getFirst()
                            || (targetPropName != null && targetPropName.equalsIgnoreCase(candidateAttribute.getFirst())))) {
                    if (_helperRelation.meetsRelation(subject, propertyName, targetPropVal, candidateAttribute.getSecond())) {
                        return true;
                    }
                }
            }
        }

        // A null or empty list, or one with no matching attribute, yields false.
        return false;
    }

}
