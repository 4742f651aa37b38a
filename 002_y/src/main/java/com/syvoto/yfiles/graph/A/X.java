package com.syvoto.yfiles.graph.A;

import com.syvoto.yfiles.graph.AC;
import com.syvoto.yfiles.graph.ILabel;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Creates one label for each owner from the owner's own data item, and keeps track of that label
 * so that it is updated or removed with the owner's data item.
 * @param <TDataItem> The type of the owners' data items.
 */
public class X<TDataItem> extends LabelCreator<TDataItem> {
  /**
   * The label this creator made for each owner.
   */
  final Map<AC, ILabel> labels = new WeakHashMap<>();
}
