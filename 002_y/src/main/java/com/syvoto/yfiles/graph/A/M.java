/*
 * Keeps two parallel lists of callbacks, one entry in each per registered label creator. Creation
 * entries run for a new owner, and update entries run when an existing owner's data item changes.
 * A single-label creator (X) keeps one label per owner in its labels map. A collection creator (L)
 * keeps, per owner, a map from key to (label, label item) and compares it with the new items. Each
 * label made, updated or removed goes to the added, updated or removed callback with its own data
 * item. Labels that other code took off the owner are found through isLabelOf, then made anew or
 * forgotten.
 */
package com.syvoto.yfiles.graph.A;

import com.syvoto.yfiles.graph.AC;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelOwner;
import com.syvoto.yfiles.graph.XB;
import com.syvoto.yfiles.graph.k;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.nB;
import com.syvoto.yfiles.graph.styles.ILabelStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The label creators of the nodes or edges of a graph builder: it adds the labels of all its
 * creators to a new owner and updates them with the owner's data item. Every label that is added,
 * updated or removed is reported to the given callbacks (graph, label, label data item).
 * @param <TDataItem> The type of the owners' data items.
 */
class M<TDataItem> {
  /**
   * These callbacks run after the graph change. For single creators the item passed is the owner's
   * item; for collection creators it is the label's own item.
   */
  private final k<nB, ILabel, Object> added;
  private final k<nB, ILabel, Object> updated;
  private final k<nB, ILabel, Object> removed;
  /**
   * Read on every use through DefaultsView, so creators see the current defaults rather than those
   * present when they were registered.
   */
  @Nonnull
  private final Supplier<XB> defaults;
  /**
   * Per creator: the work that adds its labels to a new owner and the work that updates them.
   */
  private final ArrayList<k<nB, AC, TDataItem>> creations = new ArrayList<>();
  /**
   * Filled in step with creations: index i in both lists always belongs to the same creator.
   */
  private final ArrayList<k<nB, AC, TDataItem>> updates = new ArrayList<>();

  /**
   * Creates the label creators of an owner type.
   * @param added Receives each added label.
   * @param updated Receives each updated label.
   * @param removed Receives each removed label.
   * @param defaults Gives the label defaults of new creators on every use.
   */
  M(@Nonnull k<nB, ILabel, Object> added, @Nonnull k<nB, ILabel, Object> updated, @Nonnull k<nB, ILabel, Object> removed, @Nonnull Supplier<XB> defaults) {
    this.added = added;
    this.updated = updated;
    this.removed = removed;
    this.defaults = defaults;
  }

  /**
   * Adds a creator of one label per owner.
   * @param textFunction Gives the text of the label; <code>null</code> keeps the creator's own
   * text function.
   * @return The new creator.
   */
  @Nonnull
  X<TDataItem> ā(@Nullable Function<TDataItem, String> textFunction) {
    // Both registered entries close over this creator, so they share its labels map.
    final X<TDataItem> creator = new X<TDataItem>();
    if (textFunction != null) {
      creator.setTextFunction(textFunction);
    }
    // The defaults are a live view on the supplier rather than a copy.
    creator.setLabelDefaults(new DefaultsView());
    creations.add(new k<nB, AC, TDataItem>() {
      @Override
      public void ā(nB graph, AC owner, TDataItem item) {
        createSingle(creator, graph, owner, item);
      }
    });
    updates.add(new k<nB, AC, TDataItem>() {
      @Override
      public void ā(nB graph, AC owner, TDataItem item) {
        updateSingle(creator, graph, owner, item);
      }
    });
    return creator;
  }

  /**
   * Adds a creator of the labels that a collection of label data items gives.
   * @param labelItems Gives the label data items of an owner's data item.
   * @param keySelector The key selector of the label data items, or <code>null</code>.
   * @return The new creator.
   */
  @Nonnull
  <TLabelDataItem> L<TLabelDataItem> ā(@Nonnull Function<TDataItem, Iterable<TLabelDataItem>> labelItems, @Nullable T<TLabelDataItem> keySelector) {
    L<TLabelDataItem> creator = new L<TLabelDataItem>(keySelector);
    creator.setLabelDefaults(new DefaultsView());
    ā(labelItems, creator);
    return creator;
  }

  /**
   * Adds a given creator of the labels that a collection of label data items gives.
   * @param labelItems Gives the label data items of an owner's data item.
   * @param creator The creator.
   */
  <TLabelDataItem> void ā(@Nonnull final Function<TDataItem, Iterable<TLabelDataItem>> labelItems, @Nonnull final L<TLabelDataItem> creator) {
    creations.add(new k<nB, AC, TDataItem>() {
      @Override
      public void ā(nB graph, AC owner, TDataItem item) {
        // A new owner has no previous labels, so the empty map makes every item count as new.
        updateNested(creator, graph, owner, labelItems.apply(item), Collections.<Object, G<ILabel, TLabelDataItem>>emptyMap());
      }
    });
    updates.add(new k<nB, AC, TDataItem>() {
      @Override
      public void ā(nB graph, AC owner, TDataItem item) {
        // The owner's old map is taken out before the comparison; updateNested then stores the new
        // map.
        Map<Object, G<ILabel, TLabelDataItem>> old = creator.labels.remove(owner);
        updateNested(creator, graph, owner, labelItems.apply(item), old != null ? old : Collections.<Object, G<ILabel, TLabelDataItem>>emptyMap());
      }
    });
  }

  /**
   * Adds the labels of all creators to a new owner.
   */
  void Ă(@Nonnull nB graph, @Nonnull AC owner, @Nonnull TDataItem item) {
    // Runs in registration order, so labels are added creator by creator.
    for (k<nB, AC, TDataItem> creation : creations) {
      creation.ā(graph, owner, item);
    }
  }

  /**
   * Updates the labels of all creators on an existing owner.
   */
  void ā(@Nonnull nB graph, @Nonnull AC owner, @Nonnull TDataItem item) {
    for (k<nB, AC, TDataItem> update : updates) {
      update.ā(graph, owner, item);
    }
  }

  private void createSingle(X<TDataItem> creator, nB graph, AC owner, TDataItem item) {
    ILabel label = creator.createLabel(graph, owner, item);
    // A null label is neither remembered nor reported.
    if (label != null) {
      creator.labels.put(owner, label);
      added.ā(graph, label, item);
    }
  }

  private void updateSingle(X<TDataItem> creator, nB graph, AC owner, TDataItem item) {
    ILabel label = creator.labels.get(owner);
    if (label == null || !isLabelOf(owner, label)) {
      // The label was never made or was removed by other code: make it anew.
      creator.labels.remove(owner);
      createSingle(creator, graph, owner, item);
    } else if (creator.createText(item) == null) {
      // Without a text the item wants no label.
      creator.labels.remove(owner);
      removeLabel(graph, label, item);
    } else {
      // Otherwise the same label object stays on the owner and its properties are updated in
      // place.
      applyUpdate(creator, graph, label, item);
    }
  }

  /**
   * Updates the labels that are still wanted, makes the labels of new keys and removes the labels of
   * the keys that are gone. A <code>null</code> collection removes all labels of the creator.
   */
  private <TLabelDataItem> void updateNested(L<TLabelDataItem> creator, nB graph, AC owner, @Nullable Iterable<TLabelDataItem> items, Map<Object, G<ILabel, TLabelDataItem>> old) {
    // remaining starts as a copy of old, and each matched key is taken out of it, so at the end it
    // holds only the labels whose keys are gone. LinkedHashMap keeps the new map in the items'
    // order.
    Map<Object, G<ILabel, TLabelDataItem>> remaining = new LinkedHashMap<>(old);
    Map<Object, G<ILabel, TLabelDataItem>> current = new LinkedHashMap<>();
    if (items != null) {
      for (Map.Entry<Object, TLabelDataItem> entry : J.ā(items, creator.getKeySelector())) {
        Object key = entry.getKey();
        TLabelDataItem labelItem = entry.getValue();
        G<ILabel, TLabelDataItem> existing = remaining.remove(key);
        ILabel label = existing != null ? existing.getFirst() : null;
        // A remembered label counts only while it is still on the owner; otherwise a fresh one is
        // made.
        if (label != null && isLabelOf(owner, label)) {
          if (creator.createText(labelItem) == null) {
            // The key is left out of current, so a later update with text for this key makes a new
            // label.
            removeLabel(graph, label, labelItem);
          } else {
            applyUpdate(creator, graph, label, labelItem);
            current.put(key, new G<ILabel, TLabelDataItem>(label, labelItem));
          }
        } else {
          // Reached for a new key or when the old label is no longer on the owner. A null label
          // keeps the key out of current.
          label = creator.createLabel(graph, owner, labelItem);
          if (label != null) {
            current.put(key, new G<ILabel, TLabelDataItem>(label, labelItem));
            added.ā(graph, label, labelItem);
          }
        }
      }
    }
    // Example: old keys {a, b} and items [b, c] update b, create c and remove a here. Labels
    // already taken off the owner by other code are only forgotten.
    for (G<ILabel, TLabelDataItem> gone : remaining.values()) {
      if (isLabelOf(owner, gone.getFirst())) {
        removeLabel(graph, gone.getFirst(), gone.getSecond());
      }
    }
    // The map is replaced even when empty, so a null collection leaves the owner an empty map and
    // no labels.
    creator.labels.put(owner, current);
  }

  private <TLabelDataItem> void applyUpdate(LabelCreator<TLabelDataItem> creator, nB graph, ILabel label, TLabelDataItem labelItem) {
    // Each label property is updated from the label item in a fixed order: text, layout, size,
    // style, then tag.
    creator.updateText(graph, label, labelItem);
    creator.updateLayout(graph, label, labelItem);
    creator.updateSize(graph, label, labelItem);
    creator.updateStyle(graph, label, labelItem);
    creator.updateTag(graph, label, labelItem);
    // Notifies the creator's own listeners once the label has its new values.
    creator.updateIfTextPresent(graph, label, labelItem);
    // The builder-level callback runs last, after the creator's own notification.
    updated.ā(graph, label, labelItem);
  }

  private void removeLabel(nB graph, ILabel label, Object labelItem) {
    // The removed callback runs only after graph.remove has returned.
    graph.remove(label);
    removed.ā(graph, label, labelItem);
  }

  private static boolean isLabelOf(AC owner, ILabel label) {
    // Compares by identity over the owner's current labels, so the cost grows with the number of
    // labels.
    for (ILabel candidate : owner.getLabels()) {
      if (candidate == label) {
        return true;
      }
    }
    return false;
  }

  /**
   * Label defaults that are read through the supplier on every use.
   */
  private final class DefaultsView implements XB {
    /**
     * Every method asks defaults.get(), so replacing the supplied defaults also affects creators
     * registered earlier.
     */
    @Override
    @Nonnull
    public ILabelStyle getStyle() {
      return defaults.get().getStyle();
    }

    @Override
    @Nonnull
    public ILabelStyle getStyleInstance(@Nonnull ILabelOwner owner) {
      return defaults.get().getStyleInstance(owner);
    }

    @Override
    @Nonnull
    public ILabelModelParameter getLayoutParameter() {
      return defaults.get().getLayoutParameter();
    }

    @Override
    @Nonnull
    public ILabelModelParameter getLayoutParameterInstance(@Nonnull ILabelOwner owner) {
      return defaults.get().getLayoutParameterInstance(owner);
    }

    @Override
    public boolean isAutoAdjustingPreferredSizeEnabled() {
      return defaults.get().isAutoAdjustingPreferredSizeEnabled();
    }
  }
}
