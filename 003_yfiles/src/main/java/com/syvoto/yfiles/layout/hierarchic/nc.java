package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Places the edge labels within tabular groups, under its short names; the work is that of
 * {@link EdgeLabelPlacer}.
 */
final class nc {

  /**
   * All calls go to this one placer, built once per instance from the graph, layering and grouping
   * given to the constructor.
   */
  private final EdgeLabelPlacer placer;

  nc(LayoutGraph graph, TabularGroupManager layering, GroupingSupport grouping) {
    this.placer = new EdgeLabelPlacer(graph, layering, grouping);
  }

  /** Same as {@link EdgeLabelPlacer#addLabel(LabelLayoutData)}. */
  void b(LabelLayoutData label) {
    placer.addLabel(label);
  }

  /** Same as {@link EdgeLabelPlacer#placeLabels(ILayoutDataProvider)}. */
  void b(ILayoutDataProvider layoutData) {
    // Overloaded with b(LabelLayoutData): a label argument adds that label, a provider argument
    // places the labels.
    placer.placeLabels(layoutData);
  }
}
