/*
 * Neighbor-based label function that keeps only constraints whose "type" property is
 * capacityChangeConstraintType. It parses them with a CapacityChangeParser and joins the formatted
 * holders with ", ".
 */
package com.drarator.aurora.ui.plugins.plot.function;

import com.google.common.base.Joiner;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.stringparser.CapacityChangeParser;
import com.drarator.aurora.ui.logic.stringparser.ConstraintIdentifierHolder;
import com.drarator.aurora.ui.logic.stringparser.StringParser;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;
import java.util.stream.Collectors;

public class CapacityChangeFn
    extends NeighborsFn
{
  @Override
  protected StringParser<Object> createParser() {
    // A raw cast adapts the parser to the StringParser<Object> type the base class expects.
    return (StringParser)new CapacityChangeParser();
  }
  
  @Override
  protected Object formatHolders(List<ConstraintIdentifierHolder> holders) {
      // Holders keep their list order; an empty list produces an empty string.
      List<String> formattedConstraints = holders.stream()
        .map(holder -> _constraintParser.format(holder, this))
        .collect(Collectors.toList());

      String formattedList = Joiner.on(", ").join(formattedConstraints);
      return formattedList;
  }
  
  @Override
  protected boolean shouldIncludeConstraint(Identifier ownerId, ConstraintWrapper constraint) {
      // The literal is on the left of equals, so a null type excludes the constraint instead of
      // throwing.
      String constraintType = (String) constraint.getPropertyValue("type");
      if ("capacityChangeConstraintType".equals(constraintType)) {
        return true;
      }
      return false;
  }
}
