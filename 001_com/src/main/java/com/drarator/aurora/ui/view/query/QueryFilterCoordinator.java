/*
 * Extends the base property filter coordinator with two derived properties, "conflicts" and "task
 * priority rank". registerExtractors supplies their value extractors, and registerInterpretters
 * ties the conflict relations to two interpreters. getApplicableRelations offers fixed relation
 * lists for these and several other named properties, and getValidFilterTargets adds the two
 * derived names when activity instances are among the lookup types. Each override delegates to the
 * superclass first or falls back to it.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;

import java.util.Collection;

public class QueryFilterCoordinator extends PropertyFilterCoordinator
{
  /**
   * These strings serve both as property names shown as filter targets and as keys for the
   * registered extractors.
   */
  public static final String HAS_CONFLICT_PROPERTY = "conflicts";
  public static final String TASK_PRIORITY_RANK = "task priority rank";

  @Override
  protected void registerExtractors()
  {
    // Base extractors are registered before the two derived ones.
    super.registerExtractors();

    ConflictPropertyExtractor conflictExtractor =
        new ConflictPropertyExtractor();
    registerPropertyExtractor(HAS_CONFLICT_PROPERTY, conflictExtractor);

    PriorityRankPropertyExtractor priorityRankExtractor =
        new PriorityRankPropertyExtractor("activity", "task priority");
    registerPropertyExtractor(TASK_PRIORITY_RANK, priorityRankExtractor);
  }

  @Override
  protected void registerInterpretters()
  {
    super.registerInterpretters();

    // One interpreter instance is shared by the three "has conflict" relations, and another by the
    // three "conflict with" relations. Relations are looked up by internal name, so _context must
    // already be set.
    ConflictedInterpreter conflictedInterpretter = new ConflictedInterpreter();
    registerInterpretter(_context.lookupRelation("ANY_CONFLICT"),
        conflictedInterpretter);
    registerInterpretter(_context.lookupRelation("CONSTRAINT_CONFLICT"),
        conflictedInterpretter);
    registerInterpretter(_context.lookupRelation("RESOURCE_CONFLICT"),
        conflictedInterpretter);

    ConflictWithInterpreter conflictWithInterpretter =
        new ConflictWithInterpreter();
    registerInterpretter(_context.lookupRelation("ANY_CONFLICT_WITH"),
        conflictWithInterpretter);
    registerInterpretter(_context.lookupRelation("CONSTRAINT_CONFLICT_WITH"),
        conflictWithInterpretter);
    registerInterpretter(_context.lookupRelation("RESOURCE_CONFLICT_WITH"),
        conflictWithInterpretter);
  }

  @Override
  public QueryRelationDescriptor[] getApplicableRelations(String propName,
      TypeMultiplicity type)
  {
    // Both conditions must hold: the name is "user attributes" or "attributes", and the type is
    // Pair[String,String] or UserAttribute with the multiplicity flag true. For instance,
    // "attributes" with another type falls through to the later checks and finally the superclass.
    if (("user attributes".equals(propName) || "attributes".equals(propName))
        && ((new TypeMultiplicity("Pair[String,String]", true)
            .equals(type)) || 
            new TypeMultiplicity("UserAttribute", true).equals(type)))
    {
      return new QueryRelationDescriptor[] {
          _context.lookupRelation("USER_ATTRIBUTES_EQUALS"),
          _context.lookupRelation("USER_ATTRIBUTES_NOT_EQUAL"),
          _context.lookupRelation("USER_ATTRIBUTES_LESS_THAN"),
          _context.lookupRelation("USER_ATTRIBUTES_GREATER_THAN"),
          _context.lookupRelation("USER_ATTRIBUTES_CONTAINS"),
          _context.lookupRelation("USER_ATTRIBUTES_STARTS_WITH"),
          _context.lookupRelation("USER_ATTRIBUTES_MATCHES"),
          _context.lookupRelation("USER_ATTRIBUTES_ENDS_WITH") };
    }
    else if (HAS_CONFLICT_PROPERTY.equals(propName))
    {
      // The conflicts property gets all six conflict relations whatever its type.
      return new QueryRelationDescriptor[] {
          _context.lookupRelation("ANY_CONFLICT"),
          _context.lookupRelation("RESOURCE_CONFLICT"),
          _context.lookupRelation("CONSTRAINT_CONFLICT"),
          _context.lookupRelation("ANY_CONFLICT_WITH"),
          _context.lookupRelation("RESOURCE_CONFLICT_WITH"),
          _context.lookupRelation("CONSTRAINT_CONFLICT_WITH") };
    }
    else if (("control station".equals(propName) || "line number"
        .equals(propName)))
    {
      // "control station" and "line number" get only the four flow-property comparisons.
      return new QueryRelationDescriptor[] {
          _context.lookupRelation("FLOW_PROPERTY_EQUALS"),
          _context.lookupRelation("FLOW_PROPERTY_NOT_EQUAL"),
          _context.lookupRelation("FLOW_PROPERTY_LESS_THAN"),
          _context.lookupRelation("FLOW_PROPERTY_GREATER_THAN") };
    }
    else if (TASK_PRIORITY_RANK.equals(propName))
    {
      // The priority rank supports only the top-percent relation.
      return new QueryRelationDescriptor[] {_context
          .lookupRelation("IS_IN_TOP_PERCENT")};
    }
    // Every other property uses the base coordinator's relations.
    return super.getApplicableRelations(propName, type);
  }

  @Override
  public Collection<String> getValidFilterTargets(Collection<String> lookupTypes)
  {
    Collection<String> targets =
        super.getValidFilterTargets(lookupTypes);

    // The superclass's collection is added to directly, so it must be mutable. The derived targets
    // appear only when "activity instance" is among the lookup types.
    if (lookupTypes.contains("activity instance"))
    {
      targets.add(HAS_CONFLICT_PROPERTY);
      targets.add(TASK_PRIORITY_RANK);
    }
    return targets;
  }
}
