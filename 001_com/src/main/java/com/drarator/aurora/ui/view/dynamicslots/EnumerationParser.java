package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.util.EnumerationConfigurations;
import com.drarator.aurora.util.terminology.TerminologyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the constraint of an Enumeration type into its options. The constraint is either the
 * options themselves separated by ";" (e.g. "Low;Medium;High"), "dynamic:NAME" for the options
 * of a configured enumeration, or "days" for the names of the weekdays.
 */
public class EnumerationParser {

    public static final String DYNAMIC_PREFIX = "dynamic:";
    public static final String DAYS_CONSTRAINT = "days";

    private static final String[] WEEKDAYS = {
        "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    private EnumerationParser() {
    }

    /**
     * The options of the constraint; an empty array for a null constraint or an unknown
     * configured enumeration. Empty options are dropped.
     */
    public static String[] getEnumerationOptions(String constraint) {
        if (constraint == null) {
            return new String[0];
        }
        // A plain option list is split as it is; only a dynamic constraint replaces it with the
        // configured options.
        String options = constraint;
        if (DAYS_CONSTRAINT.equals(constraint)) {
            // The clone keeps callers from changing the shared WEEKDAYS array.
            return WEEKDAYS.clone();
        } else if (constraint.startsWith(DYNAMIC_PREFIX)) {
            TerminologyManager terminology = GuiFacade.getTerminologyManager();
            // Without a terminology manager, or when the manager yields null for the name, the
            // result is an empty array.
            options = terminology == null ? null
                : terminology.getEnumerationOptions(constraint.substring(DYNAMIC_PREFIX.length()));
        }
        if (options == null) {
            return new String[0];
        }
        List<String> result = new ArrayList<String>();
        // Pieces left empty by adjacent delimiters are dropped; with ";" as the delimiter,
        // "Low;;High" gives two options.
        for (String option : options.split(EnumerationConfigurations.DELIMITER)) {
            if (!option.isEmpty()) {
                result.add(option);
            }
        }
        return result.toArray(new String[result.size()]);
    }
}
