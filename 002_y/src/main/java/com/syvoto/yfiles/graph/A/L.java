package com.syvoto.yfiles.graph.A;

import com.syvoto.yfiles.graph.AC;
import com.syvoto.yfiles.graph.ILabel;

import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

/**
 * Creates the labels of an owner from a collection of label data items that the owner's data item
 * gives. The label data items are told apart by the key the key selector gives (or by themselves),
 * so that on an update the label of each key is updated, new keys get new labels and the labels of
 * keys that are gone are removed.
 * @param <TLabelDataItem> The type of the label data items.
 */
public class L<TLabelDataItem> extends LabelCreator<TLabelDataItem> {
  /**
   * With null, the label items' own equals and hashCode decide which old label an item matches.
   */
  @Nullable
  private final T<TLabelDataItem> keySelector;

  /**
   * The labels this creator made for each owner, by key, with their label data items.
   */
  final Map<AC, Map<Object, G<ILabel, TLabelDataItem>>> labels = new WeakHashMap<>();

  /**
   * Creates a creator.
   * @param keySelector The key selector, or <code>null</code> to use each label data item as its
   * own key.
   */
  public L(@Nullable T<TLabelDataItem> keySelector) {
    // The labels map holds owners weakly, so an owner that is no longer referenced elsewhere drops
    // its entry.
    this.keySelector = keySelector;
  }

  /**
   * Gets the key selector; <code>null</code> if each label data item is its own key.
   */
  @Nullable
  public final T<TLabelDataItem> getKeySelector() {
    return keySelector;
  }
}
