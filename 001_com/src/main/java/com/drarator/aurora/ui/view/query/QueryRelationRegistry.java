/*
 * Keeps an insertion-ordered table of query relations keyed by internal name, each wrapped in a
 * descriptor that adds a display string and an optional tooltip. init stores the filtration
 * context and then fills the table with the default relations. Every register overload ends in one
 * map put, and lookup and lookupRelation read entries back by name. Several defaults are built
 * from entries registered earlier through lookupRelation, so the order of the calls in
 * addDefaultTypes matters.
 */
package com.drarator.aurora.ui.view.query;

import com.google.common.collect.Maps;

import java.util.Map;

public class QueryRelationRegistry implements CommonQueryRelations
{
    /**
     * Display strings for the not-equal, less-or-equal and greater-or-equal symbols, each built
     * from a single character and visible to subclasses.
     */
    protected static final String NOT_EQUAL_STR =
            String.valueOf('\u2260');

    protected static final String LESS_EQUAL_STR =
            String.valueOf('\u2264');

    protected static final String GREATER_EQUAL_STR =
            String.valueOf('\u2265');

    /**
     * A LinkedHashMap, so iteration follows registration order. Registering an existing internal
     * name replaces its descriptor but keeps the name's first position.
     */
    private final Map<String, QueryRelationDescriptor> _registry = Maps.newLinkedHashMap();
    
    /**
     * Set by init before the defaults are built. The flow-property relations receive it in their
     * constructors, so they hold whatever value it had at registration time.
     */
    protected FiltrationContext _context;

    /**
     * Must run before lookups can find the defaults. Calling it again re-registers every default
     * name with new relation instances built from the new context.
     */
    public void init(FiltrationContext context)
    {
        _context = context;
        // Runs after _context is assigned because the flow-property entries read _context while
        // they are constructed.
        addDefaultTypes();
    }

    private void addDefaultTypes()

    {
        // The basic comparisons come first because later user-attribute and flow-property entries
        // fetch them by name. lookupRelation returns null for a name that is not yet registered,
        // so moving these entries lower would hand null to those wrappers.
        register("EQUALS", "=", new BasicRelation(BasicRelation.Type.EQUALS));
        
        register("LESS_THAN", "<", new BasicRelation(BasicRelation.Type.LESS_THAN));

        register("LESS_THAN_OR_EQUAL_TO", LESS_EQUAL_STR,
                new BasicRelation(BasicRelation.Type.LESS_THAN_OR_EQUAL_TO));

        register("GREATER_THAN", ">", new BasicRelation(BasicRelation.Type.GREATER_THAN));

        register("GREATER_THAN_OR_EQUAL_TO", GREATER_EQUAL_STR,
                new BasicRelation(BasicRelation.Type.GREATER_THAN_OR_EQUAL_TO));

        // Not-equal wraps a new EQUALS instance in an inverse rather than reusing the registered
        // one.
        register("NOT_EQUAL", NOT_EQUAL_STR,
                new InverseRelation(new BasicRelation(BasicRelation.Type.EQUALS)));

        // Only this entry and the next carry a tooltip; all other entries register with a null
        // tooltip.
        register("CONTAINS", "contains", new ContainsRelation(),
                "If this is a text property, you can check for contains on multiple values by using the format\n" +
                "{ val1 | val2 | val3 }\n" +
                "or\n" +
                "{ val1 or val2 or val3 }\n" +
                "Note outer brackets.\n" +
        		"The brackets indicate that you are supplying alternative values, instead of a value that happens to contain the or symbol.\n" +
                "If any of the values match, the job will be included");

        register("DOES_NOT_CONTAIN", "does not contain",
                new InverseRelation(new ContainsRelation()),
                "If this is a text property, you can check for does-not-contain on multiple values by using the format\n" +
                "{ val1 | val2 | val3 }\n" +
                "or\n" +
                "{ val1 or val2 or val3 }\n" +
                "Note outer brackets.\n" +
        		"The brackets indicate that you are supplying alternative values, instead of a value that happens to contain the or symbol.\n" +
                "If any of the values match, the job will not be included");

        register("MATCHES", "matches", new MatchesRelation());

        register("IDS_CONTAIN", "includes",
                new IdentifierListContainsRelation());

        register("IDS_DOES_NOT_CONTAIN", "does not include",
                new InverseRelation(new IdentifierListContainsRelation()));

        register("ID_CONTAINED_BY", "includes this for",
                new IdentifierListContainedByRelation());
        
        register("STARTS_WITH", "starts with", new StartsWithRelation());
        register("ENDS_WITH", "ends with", new EndsWithRelation());
        
        register("ASSIGNMENTS_CONTAIN", "assignments contain", new AssignmentsContainRelation());
        register("ASSIGNMENTS_MATCH_CRITERIA", "match criteria", new AssignmentsMatchCriteriaRelation());
        
        register("REQUIREMENTS_CONTAIN", "requirements contain", new RequirementContainsRelation());
        // The flags are, in order, checkRsrc, checkSet and directOnly. "(resource)" checks only a
        // set's member resources, "(direct resource)" adds the direct-only rule, "(set)" checks
        // only the set itself, and "(both)" checks members and then the set.
        register("REQUIREMENTS_MATCH_CRITERIA_RSRC", "match criteria (resource)", 
        		new RequirementsMatchCriteriaRelation(true, false, false));
        register("REQUIREMENTS_MATCH_CRITERIA_RSRC_DIRECT", "match criteria (direct resource)", 
        		new RequirementsMatchCriteriaRelation(true, false, true));
        register("REQUIREMENTS_MATCH_CRITERIA_SET", "match criteria (set)", 
        		new RequirementsMatchCriteriaRelation(false, true, false));
        register("REQUIREMENTS_MATCH_CRITERIA", "match criteria (both)", 
        		new RequirementsMatchCriteriaRelation(true, true, false));
        
        register("LIST_LENGTH_EQUAL", "length =", new ListSizeRelation());
        
        register("TIME_BEFORE", "time is before", new TimeBeforeRelation());
        register("TIME_AFTER", "time is after", new InverseRelation(new TimeBeforeRelation()));

        register("CONSTRAINTS_INCLUDE", "neighbors include", new ConstrainedNeighborsContainRelation(ConstrainedRelation.SetOfInterest.EITHER));
        register("CONSTRAINT_PRED_INCLUDE", "predecessors include", new ConstrainedNeighborsContainRelation(ConstrainedRelation.SetOfInterest.PREDECESSORS));
        register("CONSTRAINT_SUCC_INCLUDE", "successors include", new ConstrainedNeighborsContainRelation(ConstrainedRelation.SetOfInterest.SUCCESSORS));

        register("CONSTRAINTS_MATCH_CRITERIA", "neighbor matches (any)", 
        		new ConstrainedNeighborsMatchCriteriaRelation(MatchesCriteriaRelation.Connective.ANY, ConstrainedRelation.SetOfInterest.EITHER));
        register("CONSTRAINTS_ALL_MATCH_CRITERIA", "neighbor matches (all)", 
        		new ConstrainedNeighborsMatchCriteriaRelation(MatchesCriteriaRelation.Connective.ALL, ConstrainedRelation.SetOfInterest.EITHER));
        
        register("CONSTRAINT_PRED_MATCH_CRITERIA", "predecessor matches (any)",
        		new ConstrainedNeighborsMatchCriteriaRelation(MatchesCriteriaRelation.Connective.ANY, ConstrainedRelation.SetOfInterest.PREDECESSORS));
        register("CONSTRAINT_PRED_ALL_MATCH_CRITERIA", "predecessor matches (all)",
        		new ConstrainedNeighborsMatchCriteriaRelation(MatchesCriteriaRelation.Connective.ALL, ConstrainedRelation.SetOfInterest.PREDECESSORS));
        
        register("CONSTRAINT_SUCC_MATCH_CRITERIA", "successor matches (any)",
        		new ConstrainedNeighborsMatchCriteriaRelation(MatchesCriteriaRelation.Connective.ANY, ConstrainedRelation.SetOfInterest.SUCCESSORS));
        register("CONSTRAINT_SUCC_ALL_MATCH_CRITERIA", "successor matches (all)",
        		new ConstrainedNeighborsMatchCriteriaRelation(MatchesCriteriaRelation.Connective.ALL, ConstrainedRelation.SetOfInterest.SUCCESSORS));
        
        register("CONSTRAINT_OF_TYPE", "of type", new ConstraintOfTypeRelation());

        register("CONSTRAINT_ANY", "has neighbors", new ConstrainedRelation(ConstrainedRelation.SetOfInterest.EITHER));
        
        register("CONSTRAINT_PRED_ANY", "has predecessors", new ConstrainedRelation(ConstrainedRelation.SetOfInterest.PREDECESSORS));
        
        register("CONSTRAINT_SUCC_ANY", "has successors", new ConstrainedRelation(ConstrainedRelation.SetOfInterest.SUCCESSORS));
        
        register("CONSTRAINT_PROPERTIES_MATCH_CRITERIA", "match criteria", new ConstraintMatchesCriteriaRelation());

        // The string is either "any" or a conflict type name, and the same three strings feed the
        // ConflictWithRelation entries below.
        register("ANY_CONFLICT", "has any", new ConflictedRelation("any"));
        register("RESOURCE_CONFLICT", "has resource", new ConflictedRelation("Resource Requirement Conflict"));
        register("CONSTRAINT_CONFLICT", "has constraint", new ConflictedRelation("Temporal Conflict"));

        register("ANY_CONFLICT_WITH", "any with", new ConflictWithRelation("any"));
        register("RESOURCE_CONFLICT_WITH", "resource with", new ConflictWithRelation("Resource Requirement Conflict"));
        register("CONSTRAINT_CONFLICT_WITH", "constraint with", new ConflictWithRelation("Temporal Conflict"));
        
        // Each user-attribute entry wraps the very relation instance already registered under the
        // base name. Display strings repeat across groups, for example "=", and only the internal
        // names tell the entries apart.
        register("USER_ATTRIBUTES_EQUALS", "=", 
                new UserAttributesRelation(lookupRelation("EQUALS")));
        register("USER_ATTRIBUTES_LESS_THAN", "<", 
                new UserAttributesRelation(lookupRelation("LESS_THAN")));
        register("USER_ATTRIBUTES_GREATER_THAN", ">", 
                new UserAttributesRelation(lookupRelation("GREATER_THAN")));
        // Inverts the user-attributes equals entry registered just above, so this entry must stay
        // after it.
        register("USER_ATTRIBUTES_NOT_EQUAL", NOT_EQUAL_STR, 
                new InverseRelation(lookupRelation("USER_ATTRIBUTES_EQUALS")));
        register("USER_ATTRIBUTES_CONTAINS", "contains", 
                new UserAttributesRelation(lookupRelation("CONTAINS")));
        register("USER_ATTRIBUTES_STARTS_WITH", "starts with", 
                new UserAttributesRelation(lookupRelation("STARTS_WITH")));
        register("USER_ATTRIBUTES_MATCHES", "matches", 
                new UserAttributesRelation(lookupRelation("MATCHES")));
        register("USER_ATTRIBUTES_ENDS_WITH", "ends with", 
                new UserAttributesRelation(lookupRelation("ENDS_WITH")));
        
        register("RANGE_INCLUDES", "includes", new RangeRelation());
        register("RANGE_DOES_NOT_INCLUDE", "does not include", new InverseRelation(new RangeRelation()));

        // Each flow-property entry gets the shared base relation and the current context.
        // NOT_EQUAL resolves to the inverse relation registered earlier.
        register("FLOW_PROPERTY_EQUALS", "=", new FlowPropertyRelation(lookupRelation("EQUALS"), _context));
        register("FLOW_PROPERTY_LESS_THAN", "<", new FlowPropertyRelation(lookupRelation("LESS_THAN"), _context));
        register("FLOW_PROPERTY_GREATER_THAN", ">", new FlowPropertyRelation(lookupRelation("GREATER_THAN"), _context));
        register("FLOW_PROPERTY_NOT_EQUAL", NOT_EQUAL_STR, new FlowPropertyRelation(lookupRelation("NOT_EQUAL"), _context));

        register("MATCHES_CRITERIA", "matches criteria", 
                new DefaultMatchesCriteriaRelation(null));

        register("HAS_STATUS", "has status", new HasStatusRelation());
        register("DOES_NOT_HAVE_STATUS", "does not have status", new DoesNotHaveStatusRelation());
        register("IS_IN_TOP_PERCENT", "is in top (%)", new PriorityRankTopPercentRelation());
    }

    /**
     * Delegates with a null tooltip.
     */
    public void register(String internalName, String displayName, QueryRelation relation)
    {
        register(internalName, displayName, relation, null);
    }

    public void register(String internalName, String displayName, QueryRelation relation, String tooltip)
    {
        register(new QueryRelationDescriptor(internalName, displayName, relation, tooltip));
    }

    /**
     * The single point where entries enter the map. A duplicate internal name silently replaces
     * the earlier descriptor.
     */
    public void register(QueryRelationDescriptor descriptor)
    {
        _registry.put(descriptor.getInternalName(), descriptor);
    }

	/**
	 * Returns null for an unknown name.
	 */
	public QueryRelationDescriptor lookup(String name)
    {
        return _registry.get(name);
    }

    /**
     * Returns null when the name is unregistered instead of throwing, which lets the callers in
     * addDefaultTypes pass the result straight through.
     */
    public QueryRelation lookupRelation(String name)
    {
        QueryRelationDescriptor descriptor = _registry.get(name);
        return descriptor == null ? null : descriptor.getRelation();
    }

}
