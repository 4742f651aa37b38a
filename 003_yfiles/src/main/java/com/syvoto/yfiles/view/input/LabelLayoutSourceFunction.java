/*
 * Maps each item to its oriented layout rectangle by reading it from a
 * LabelPositionHandler.LabelLayoutSource.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IOrientedRectangle;

import java.util.function.Function;

class LabelLayoutSourceFunction
    implements Function<Object, IOrientedRectangle> {
  final LabelPositionHandler owner;

  LabelLayoutSourceFunction(final LabelPositionHandler owner) {
    this.owner = owner;
  }

  public IOrientedRectangle apply(final Object item) {
    // Items of any other type throw ClassCastException here.
    return ((LabelPositionHandler.LabelLayoutSource) item).getLayout();
  }
}
