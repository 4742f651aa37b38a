/*
 * Stores the items, settings and context that callers set before apply runs, and leaves apply to
 * subclasses; reset does nothing here.
 */
package com.syvoto.yfiles.layout.organic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Common base class for LayoutData implementations.
 */
abstract class AbstractLayoutData implements LayoutData {

  /**
   * Returns a read-only view of the live list, so later setItems calls show through it.
   */
  public List<Object> getItems() {
    return Collections.unmodifiableList(items);
  }

  @Override
  public void setItems(List<Object> items) {
    // Copies into the same list instead of keeping the caller's list, replacing any earlier items.
    this.items.clear();
    this.items.addAll(items);
  }

  public LayoutSettings getConfig() {
    return config;
  }

  @Override
  public void setConfig(LayoutSettings config) {
    this.config = config;
  }

  public LayoutContext getContext() {
    return context;
  }

  @Override
  public void setContext(LayoutContext context) {
    this.context = context;
  }

  @Override
  public void reset() {
  }

  protected List<Object> items = new ArrayList<Object>();
  protected LayoutSettings config;
  protected LayoutContext context;

  @Override
  public abstract void apply(LayoutStep step);

  public AbstractLayoutData() {
  }
}
