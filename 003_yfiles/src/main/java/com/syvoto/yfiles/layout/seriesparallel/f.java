package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * The context of a series-parallel layout run under its short names; the work is that of
 * {@link SeriesParallelContext}.
 */
class f extends SeriesParallelContext {

  f(LayoutGraph graph, SeriesParallelLayout layout) {
    super(graph, layout);
  }

  /** Same as {@link #setExtraDataProvider(IDataProvider)}: the edges that were routed afterwards. */
  void b(IDataProvider dataProvider) {
    setExtraDataProvider(dataProvider);
  }
}
