/*
 * Decides whether an activity's resource demands can be met by the full capacity of the resources
 * or resource sets they name. activityIsValidForScheduling skips activities with no active
 * requirements or a zero-day duration. For the rest, analyzeResourceCombinations asks
 * isValidCombination about each active combination; the activity passes if any one combination
 * fits. isValidCombination totals the quantity per target through addRequirement and compares each
 * total with getTotalAvailability. Shortfalls go to the error results and repeated targets to the
 * warning results; prepareForAnalysisRound rebuilds both result objects and the caches.
 */
package com.drarator.aurora.functions.analysis.preschedule;

import com.drarator.aurora.domain.api.helpers.ResourceComparisonType;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.Resource;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.model.elements.ResourceRequirement;
import com.drarator.aurora.model.elements.ResourceSet;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceRequirementVerifier extends ActivityInstanceVerificationStep {
    
    /**
     * Static and shared by every instance: maps a resource or set identifier to the largest
     * combination total required of it so far. prepareForAnalysisRound does not clear it; only
     * resetFeasibleMin does.
     */
    protected static Map<Identifier,Double> _feasibleMin = new HashMap<Identifier,Double>();
    public static void resetFeasibleMin() {
        _feasibleMin.clear();
    }
    /**
     * Hands out the live static map, so a caller's changes affect later checks.
     */
    public static Map<Identifier,Double> getFeasibleMin() { // feasible min quant for each required resource
        return _feasibleMin;
    }
    
    // cache of quantity of resource available totals
    protected HashMap<Identifier, Double> _availabilityMap;
    // cache of whether activity is capacity-valid
    protected static HashMap<Identifier, Boolean> _validityMap;
    
    public ResourceRequirementVerifier(SchedulingPreprocessor prep) {
        super(prep);
    }
    
    @Override
    public String getName() {
        return "Resource Requirement Verification";
    }
    
    @Override
    protected AnalysisResults createErrorAnalysisResults() {
        // Both result objects take the preprocessor's identifier flag, which decides whether the
        // primary identifier column is present.
        return new ResourceRequirementAnalysisResults(getPreprocessor().usePrimaryIdentifierProperty());
    }
    
    @Override
    protected AnalysisResults createWarningAnalysisResults() {
        return new DuplicateRequirementAnalysisResults(getPreprocessor().usePrimaryIdentifierProperty());
    }

    @Override
    public void prepareForAnalysisRound() {
        super.prepareForAnalysisRound();
        
        // Both caches are replaced each round. The static validity map is reassigned by whichever
        // instance prepared last, so entries from earlier rounds are dropped.
        _availabilityMap = new HashMap<Identifier, Double>(100);
        _validityMap = new HashMap<Identifier, Boolean>(500);
    }
    
    /**
     * Writes into the map created by the most recent prepareForAnalysisRound.
     */
    public static void setValid(Identifier activityID, Boolean valid) {
        _validityMap.put(activityID, valid);
    }
    /**
     * Returns null for any activity that left activityIsValidForScheduling early (no requirements,
     * zero duration, no real requirements), because only the full check records an entry.
     */
    public static Boolean isValid(Identifier activityID) {
        return _validityMap.get(activityID);
    }
    
    @Override
    protected boolean activityIsValidForScheduling(Activity activity) {
        List<ResourceCombination> requirements = activity.getActiveResourceRequirements();
        if (requirements == null || requirements.size() == 0) {
            return true;
        }
        
        // Only a duration of exactly 0.0 is exempt; a null duration goes on to the capacity check.
        Double duration = activity.getDaysDuration();
        if (duration != null && duration.doubleValue() == 0.0) {
            return true;   // zero-duration activities are exempt from the capacity check
        }

        
        // Only active combinations that actually hold requirements count; if there are none, the
        // activity passes without touching the caches or the validity map.
        boolean realReqs = false;
        for (ResourceCombination combination : requirements) {
            if (!combination.isActive()) {
                continue;
            }
            realReqs = realReqs || combination.hasRequirements();  
        }
        if (!realReqs) { // no real reqs, so no check needed
            return true;
        }
        
        // The first pass records no errors. Errors are recorded only when no combination fits, so
        // alternatives that failed are not reported when another one succeeds.
        boolean valid = analyzeResourceCombinations(activity, requirements, false);
        if (!valid) {
            analyzeResourceCombinations(activity, requirements, true); // rerun, this time recording the errors
        }
        setValid(activity.getId(), valid ? Boolean.TRUE : Boolean.FALSE);
        return valid;
    }
    
    /**
     * The activity is valid if at least one active combination with requirements passes
     * isValidCombination; inactive or empty combinations are ignored rather than counted as
     * passing.
     */
    protected boolean analyzeResourceCombinations(Activity activity, List<ResourceCombination> requirements, boolean createErrorIfNecessary) {
        boolean valid = false;
        for (ResourceCombination combination : requirements) {
            if (!combination.isActive()) {
                continue;
            }
            if (!combination.hasRequirements()) {
                continue;
            }
            
            // The || short-circuits, so once a combination passes, later combinations are not
            // evaluated. On the error-recording rerun all of them fail, so each is evaluated and
            // reports its own shortfalls.
            valid = valid || isValidCombination(combination.getRequirements(), Arrays.asList(activity), createErrorIfNecessary);
        }
        return valid;
    }
    
    protected boolean isValidCombination(List<Identifier> combination, Collection<Activity> activities, boolean createErrorIfNecessary) {
        
        // An empty combination needs nothing, so it always fits.
        if (combination.size() == 0) {
            return true; // empty combination is allowed
        }
        
        boolean validCombination = true;
        Map<Identifier, Double> totalReqs = new HashMap<Identifier, Double>(combination.size()); // collection of totals for each resource needed against total avail
        for (Identifier requirement : combination) {
            ResourceRequirement req = (ResourceRequirement)getDomainModel().getModelElement(requirement);
            // addRequirement is called first so every requirement is added to the totals even
            // after validCombination is already false.
            validCombination = addRequirement(req, activities, totalReqs) && validCombination;
        }
        
        // Each target is checked on its own. For example, with requirements of 3 and 2 on the same
        // set and an availability of 4, the total of 5 exceeds 4, so the combination fails and the
        // error shows required 5 and available 4.
        for (Identifier needTarget : totalReqs.keySet()) {
            double availableQuant = getTotalAvailability(needTarget);
            double requiredQuant = (totalReqs.get(needTarget)).doubleValue();
            
            // The comparison is strict, so a requirement exactly equal to availability (4 of 4)
            // passes.
            if (requiredQuant > availableQuant) {
                
                StringBuilder sb = new StringBuilder();
                boolean firstIteration = true;
                for (Activity activity : activities) {
                    if (!firstIteration) {
                        sb.append(", ");
                    }
                    firstIteration = false;
                    sb.append(activity.getName());
                }
                // Printed on both passes, whether or not errors are being recorded.
                System.out.println("WARNING: there is not enough of " + needTarget + " to satisfy needs of " + sb.toString());
                
                // since we found an incompatibility we know the combination is unsuitable
                validCombination = false;
                if (createErrorIfNecessary) {
                    foundUnsatisfiableCombination(activities, needTarget, requiredQuant, availableQuant);
                }
            }
        }
        return validCombination;
    }
    
    protected void foundUnsatisfiableCombination(Collection<Activity> activities, Identifier needTarget, double requiredQuant, double availableQuant) {
        // activities must not be empty; iterator().next() throws NoSuchElementException otherwise.
        // Callers in this class pass a one-element list.
        Activity activity = activities.iterator().next(); // the result is reported against the first activity
        // A requirement with no bound target is shown as "Not Selected".
        ModelElement target = getDomainModel().getModelElement(needTarget);
        ((ResourceRequirementAnalysisResults)getErrorAnalysisResults()).addResult(activity.getId(),
                                                                                  activity.getPrimaryIdentifier(),
                                                                                  activity.getName(),
                                                                                  target == null ? "Not Selected" : target.getName(),
                                                                                  requiredQuant,
                                                                                  availableQuant);
    }
    
    protected boolean addRequirement(ResourceRequirement req,
                                     Collection<Activity> activities,
                                     Map<Identifier, Double> totalReqs) {
        // Requirements whose comparison function is RESOURCE_QUANTITY_LESS add nothing to the
        // totals. A missing comparison property maps to null and does not match, so the
        // requirement is counted.
        if (ResourceComparisonType.RESOURCE_QUANTITY_LESS.equals(lookUpComparisonTypeByOrdinal((Integer) req.getPropertyValue("comparisionFunction")))) {
            // less-than requirements are not considered in the check
            return true;
        }
        Identifier requiredEl = req.getResourceSet();
        // Subclasses can override determineQuantity to change the quantity used; the default is
        // the requirement's own quantity.
        Double quant = determineQuantity(req);
        // A quantity of -1 means the requirement takes the whole target. For example, a set whose
        // two resources have maximums 3 and 2 is counted as needing 5.
        if (quant != null && quant.doubleValue() == -1) {
            quant = getTotalAvailability(requiredEl);
        }
        
        // if there are >1 requirements for the same resource set they must
        // both be satisfiable by the current total availability, so we use
        // totals; though if there are two of the same just warn
        Double existingNeed = totalReqs.get(requiredEl);
        // Repeated targets are summed, so 2 and 3 on the same set become 5, and a duplicate
        // warning is raised.
        if (existingNeed != null) { // duplicate requirement - just warn (maybe)
            quant = quant + existingNeed; // and then fall through to logic below
            foundDuplicateRequirement(activities, requiredEl);
        }
        totalReqs.put(requiredEl, quant);
        
        // Keeps the largest total seen for the target across all activities and combinations
        // checked since the last reset.
        Double currMax = _feasibleMin.get(requiredEl);
        if (currMax == null || quant > currMax) {
            _feasibleMin.put(requiredEl, quant);
        }
        
        return true;
    }
    
    /**
     * Maps the stored ordinal onto the enum; an ordinal outside values() throws
     * ArrayIndexOutOfBoundsException.
     */
    private static ResourceComparisonType lookUpComparisonTypeByOrdinal(Integer i) {
        if (i == null) {
            return null;
        }
        return ResourceComparisonType.values()[i]; 
    }
    
    protected Double determineQuantity(ResourceRequirement req) {
        return req.getQuantity();
    }
    
    protected void foundDuplicateRequirement(Collection<Activity> activities, Identifier requiredEl) {
        // Warning results exist only after prepareForAnalysisRound; before that, duplicates are
        // neither recorded nor printed.
        if (getWarningAnalysisResults() != null) {
            Activity activity = activities.iterator().next(); // the result is reported against the first activity
            ((DuplicateRequirementAnalysisResults)getWarningAnalysisResults()).addResult(activity.getId(),
                                                                                         activity.getPrimaryIdentifier(),
                                                                                         activity.getName(),
                                                                                         getDomainModel().getModelElement(requiredEl).getName());
            System.out.println("WARNING: duplicate requirement for " + requiredEl + " in " + activity.getName());
        }
    }
    
    /**
     * Totals are cached per round, so each target's model lookup and summing happen once per
     * round.
     */
    protected double getTotalAvailability(Identifier target) {
        Double quant = _availabilityMap.get(target);
        if (quant != null) {
            return quant.doubleValue();
        }
        
        ModelElement targetEl = getDomainModel().getModelElement(target);
        // An unknown or unbound target counts as zero availability and is not cached, so it is
        // looked up again each time.
        if (targetEl == null) {
            return 0; // nobody bound to requirement
        }
        
        quant = Double.valueOf(0);
        // Anything whose element type is not "resource" is treated as a ResourceSet.
        if ("resource".equals(targetEl.getElementType())) {
            Resource res = (Resource)targetEl;
            quant = res.getMaxQuantity(true);
        } else {
            quant = deriveFullQuantity((ResourceSet)targetEl);
        }
        
        _availabilityMap.put(target, quant);
        return quant.doubleValue();
    }
    
    /**
     * Sums the maximum quantity of every member resource; a set with a null member list counts as
     * 0.
     */
    protected Double deriveFullQuantity(ResourceSet set) {
        List<Identifier> resources = set.getResources();
        if (resources == null) {
            return Double.valueOf(0);
        }
        
        double quant = 0;
        for (Identifier rsrcId : resources) {
            Resource resource = (Resource)getDomainModel().getModelElement(rsrcId);
            quant += resource.getMaxQuantity(true);
        }
        return Double.valueOf(quant);
    }
    
    

    /**
     * Error table for capacity shortfalls; the optional identifier column comes first.
     */
    protected static class ResourceRequirementAnalysisResults extends AnalysisResults {

        private static final long serialVersionUID = -2283114281006514581L;
        
        private boolean _useIdentifier;
        
        /**
         * With the no-argument constructor, _useIdentifier stays false, so no identifier column is
         * added.
         */
        public ResourceRequirementAnalysisResults() {
            super();
        }
        
        public ResourceRequirementAnalysisResults(boolean useIdentifier) {
            super();
            _useIdentifier = useIdentifier;
        }

        @Override
        public boolean isError() {
            return true;
        }

        @Override
        public String getResultName() {
            return "Capacity Violation Error";
        }

        @Override
        public String getDescription() {
            return "Listed job(s) require more of the specified resource than is possible to satisfy";
        }
        
        /**
         * Property order must match getResultColumnClasses and getResultColumnNames, including the
         * optional leading identifier.
         */
        protected void addResult(Identifier activity, String primaryID, String activityName, String targetName, double requiredQuant, double availableQuant) {
            List<Object> properties = new ArrayList<Object>();
            if (_useIdentifier) {
                properties.add(primaryID);
            }
            properties.add(activityName);
            properties.add(targetName);
            properties.add(Double.valueOf(requiredQuant));
            properties.add(Double.valueOf(availableQuant));
            BasicAnalysisResult result = new BasicAnalysisResult(activity, properties.toArray());
            addResult(result);
        }
        
        @Override
        public Class<?>[] getResultColumnClasses() {
            List<Class<?>> classes = new ArrayList<Class<?>>();
            if (_useIdentifier) {
                classes.add(String.class);
            }
            classes.add(String.class);
            classes.add(String.class);
            classes.add(Double.class);
            classes.add(Double.class);
            return classes.toArray(new Class<?>[0]);
        }

        @Override
        public String[] getResultColumnNames() {
            List<String> columns = new ArrayList<String>();
            if (_useIdentifier) {
                // This table labels the identifier column with a fixed title; the duplicate table
                // takes its title from getPrimaryIdColumn.
                columns.add("IP Number");
            }
            columns.add("Name");
            columns.add("Requirement");
            columns.add("Required Quantity");
            columns.add("Available Quantity");
            return columns.toArray(new String[0]);
        }
    }
    
    /**
     * Warning table listing each activity and target named more than once within one combination.
     */
    protected static class DuplicateRequirementAnalysisResults extends AnalysisResults {

        private static final long serialVersionUID = -990681102861302029L;
        
        private boolean _useIdentifier;
        
        public DuplicateRequirementAnalysisResults() {
            super();
        }

        public DuplicateRequirementAnalysisResults(boolean useIdentifier) {
            super();
            _useIdentifier = useIdentifier;
        }

        @Override
        public boolean isError() {
            return false;
        }

        @Override
        public String getResultName() {
            return "Duplicate Requirement Warning";
        }

        @Override
        public String getDescription() {
            return "Listed job(s) have two distinct requirements for the same resource";
        }
        
        /**
         * Same column order as getResultColumnClasses: optional identifier, then activity name and
         * target name.
         */
        protected void addResult(Identifier activity, String primaryID, String activityName, String targetName) {
            List<Object> properties = new ArrayList<Object>();
            if (_useIdentifier) {
                properties.add(primaryID);
            }
            properties.add(activityName);
            properties.add(targetName);
            BasicAnalysisResult result = new BasicAnalysisResult(activity, properties.toArray());
            addResult(result);
        }
        
        @Override
        public Class<?>[] getResultColumnClasses() {
            List<Class<?>> classes = new ArrayList<Class<?>>();
            if (_useIdentifier) {
                classes.add(String.class);
            }
            classes.add(String.class);
            classes.add(String.class);
            return classes.toArray(new Class<?>[0]);
        }

        @Override
        public String[] getResultColumnNames() {
            List<String> columns = new ArrayList<String>();
            if (_useIdentifier) {
                columns.add(getPrimaryIdColumn());
            }
            columns.add("Name");
            columns.add("Requirement");
            return columns.toArray(new String[0]);
        }
    }
}
