/*
 * Creation coordinator for template imports: every element passed in is marked for creation
 * directly before status propagation, and constraints are never marked.
 */
package com.drarator.boeing.analysis.comparison.template;

import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.comparison.cmpimport.CreationCoordinator;

import java.util.List;

public class TemplateCreationCoordinator extends CreationCoordinator {

  public TemplateCreationCoordinator() {
    super(false);
  }

  @Override
  protected void propagateCreationStatusFromActivities(
      List<Identifier> elementsMarkedForCreation) {
    // Each id is resolved in the creation source and marked to create under its own element type.
    // propagateCreationStatus runs once, after all are marked.
    for(Identifier id : elementsMarkedForCreation) {
      ModelElement el = _creationSource.getModelElement(id);
      markElementToCreate(el.getId(), el.getElementType(), true);
    }
    propagateCreationStatus();
  }

  @Override
  protected void markConstraintsForCreation() {
    // Do not mark anything for creation
  }
}
