package com.syvoto.yfiles.layout.hierarchic;

/**
 * Collects constraints on the order of nodes within their layer, for a layout of one graph.
 * A factory is created by {@link HierarchicLayout#createSequenceConstraintFactory(com.syvoto.yfiles.layout.LayoutGraph)}
 * and registers its constraints with that graph until it is disposed.
 */
public interface ISequenceConstraintFactory
{
  /**
   * Adds the constraint that <code>after</code> is placed after <code>reference</code> in their layer.
   */
  void addPlaceAfterConstraint(Object reference, Object after);

  /**
   * Adds the constraint that <code>before</code> is placed before <code>reference</code> in their layer.
   */
  void addPlaceBeforeConstraint(Object reference, Object before);

  /**
   * Removes the constraints from the graph; the factory must not be used afterwards.
   */
  void dispose();
}
