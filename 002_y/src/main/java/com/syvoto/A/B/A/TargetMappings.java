/*
 * Keeps an editable list of property mappings for two item types (y.A.J and y.A.V) and turns it to
 * and from stored configuration nodes. Each Mapping owns a TargetTableModel whose Row objects each
 * pair a conversion, a target property and a value type W.F. Each Row rebuilds a Binding whenever
 * that triple changes, and the Binding holds the type-specific editor and value. Reloading reads
 * B_2 nodes from the resource returned by K.Ă() into rowModel. Saving calls Č() on that resource
 * and then writes each mapping's rebuilt B_2 to it. Selecting a mapping refreshes its table and
 * sends the first row's template value, or null, to the registered E.H listeners.
 */
package com.syvoto.A.B.A;

import com.syvoto.A.Q.CA;
import com.syvoto.A.Q.EntryTablePanel;
import com.syvoto.A.Q.g;
import com.syvoto.A.Q.y_2;
import com.syvoto.A.X.X;
import com.syvoto.A.X.s;
import com.syvoto.A.l;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.MutableComboBoxModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Document;

import y.J.LA;

/**
 * Manages the property mapping configurations and their table models.
 */
@SuppressWarnings("StringConcatenation")
class TargetMappings {
  /**
   * These three keys are passed through E.translate to make the TargetTableModel column headers,
   * in the same order as COLUMN_CLASSES.
   */
  static final String CONVERSION_ITEM = "ConversionItem";
  static final String SOURCE_ITEM = "SourceItem";
  static final String TARGET_ITEM = "TargetItem";

  /**
   * The column order must agree with getValueAt and setValueAt in TargetTableModel: 0 is the
   * conversion, 1 is the target and 2 is the value type.
   */
  static final Class<?>[] COLUMN_CLASSES = new Class<?>[] {
      L.class,
      ElementStyle.class,
      W.class
  };

  /**
   * Rejects candidates whose Ą() is org.w3c.dom.Document. The cast means only L instances may be
   * passed in. It is used by ă(Class) and by template rows that are not constant.
   */
  private static final y.E.G NOT_DOCUMENT = new y.E.G() {
    @Override
    public boolean ā(final Object elt) {
      final L conversion = (L) elt;
      return !Document.class.equals(conversion.Ą());
    }
  };

  /**
   * Keeps every candidate, so firstConversion returns the first registry entry, or else the first
   * fallback.
   */
  private static final y.E.G ACCEPT_ALL = new y.E.G() {
    @Override
    public boolean ā(final Object elt) {
      return true;
    }
  };

  /**
   * Holds the Mapping objects, and selected indexes into it.
   */
  private final g rowModel;
  /**
   * The LinkedHashSet notifies listeners in the order they were added and ignores a listener added
   * twice.
   */
  private final Collection<E.H> listeners;
  /**
   * Keyed by item class and filled only by ā(). ā() must therefore run before a conversion cell's
   * choices are requested, because withValue reads the model for the mapping's type.
   */
  private final Map<Class<?>, ComboBoxModel> conversionModels;
  /**
   * Filled once in the constructor with the targets of y.A.J and y.A.V.
   */
  private final Map<Class<?>, ComboBoxModel> targetModels;

  /**
   * The value -1 means no mapping is selected.
   */
  private int selected;

  TargetMappings() {
    rowModel = new g();
    listeners = new LinkedHashSet<E.H>();
    selected = -1;
    conversionModels = new HashMap<Class<?>, ComboBoxModel>();
    targetModels = new HashMap<Class<?>, ComboBoxModel>();

    // targets() leaves out the target named "template", so it never appears as a choice in the
    // target column.
    DefaultComboBoxModel model = new DefaultComboBoxModel();
    for (ElementStyle target : targets(y.A.J.class)) {
      model.addElement(target);
    }
    targetModels.put(y.A.J.class, model);

    model = new DefaultComboBoxModel();
    for (ElementStyle target : targets(y.A.V.class)) {
      model.addElement(target);
    }
    targetModels.put(y.A.V.class, model);
  }

  /**
   * Returns a new Mapping with {@code id} and instance type {@code type}.
   */
  public Mapping Ă(@NotNull final Class<?> type, @NotNull final String id) {
    // The new mapping is not added to rowModel here; callers do that themselves.
    return new Mapping(type, id);
  }

  y_2 ć() {
    return rowModel;
  }

  /**
   * Adds the specified {@code listener} that is notified when the template value
   * of the selected mapping changes.
   */
  public void ā(final E.H listener) {
    listeners.add(listener);
  }

  /**
   * Selects the mapping at the specified {@code index}.
   */
  public void ā(final int index) {
    // Selecting the index that is already selected returns early, so no table event or listener
    // notification is repeated.
    if (selected == index) {
      return;
    }

    // An out-of-range index collapses to -1. For example, index 5 with three mappings gives no
    // selection.
    selected = index >= 0 && index < rowModel.getSize() ? index : -1;
    if (selected > -1) {
      final Mapping mapping = (Mapping) rowModel.getElementAt(selected);
      // Redraws the selected mapping's table and then calls Ĉ() so the listeners get that
      // mapping's template value.
      mapping.Ć().fireTableDataChanged();
      mapping.Ĉ();
    }
  }

  /**
   * Returns the currently selected Mapping or {@code null} if no Mapping is selected.
   */
  @Nullable
  public A_2 ą() {
    // The range is checked again because rowModel may have shrunk since the selection was made.
    if (hasSelection()) {
      return (A_2) rowModel.getElementAt(selected);
    }
    return null;
  }

  /**
   * Reloads the stored C_2 configuration.
   */
  public void Ă() {
    // The selection is cleared before rowModel.ā() runs, so selected never points into the list
    // being reloaded.
    ā(-1);
    rowModel.ā();
    Ă(K.Ă());
  }

  void Ă(final X resource) {
    // Only child nodes that yield a B_2 become mappings, and they are added in node order. Other
    // nodes are skipped.
    for (X node : resource.Ē()) {
      final B_2 config = node.ā(B_2.class);
      if (config != null) {
        // The type and id come from the stored config, and mapping.ā(config) then adds one row per
        // stored entry.
        final Mapping mapping = new Mapping(config.getType(), config.Ą());
        mapping.ā(config);
        rowModel.ā(mapping);
      }
    }
  }

  /**
   * Persists the C_2 configuration.
   */
  public void Ą() {
    // Č() is called on the resource before any mapping is written to it.
    final X resource = K.Ă();
    resource.Č();

    ā(resource);
  }

  void ā(final X resource) {
    // Each mapping is written under a new random UUID, so the keys change on every save. Ă(X)
    // reads only the node contents, so reloading does not depend on them.
    for (int i = 0; i < rowModel.getSize(); i++) {
      final B_2 config = ((A_2) rowModel.getElementAt(i)).Ă();
      resource.Ă(new com.syvoto.A.X.U(UUID.randomUUID().toString(), new com.syvoto.A.a.P(config)));
    }
  }

  /**
   * Initializes the list of conversion options per item type.
   */
  public void ā() {
    // Fresh models are built on each call, so conversions registered by the module that is active
    // now replace the earlier lists.
    conversionModels.clear();
    DefaultComboBoxModel model = new DefaultComboBoxModel();
    // The two entries from M come first, followed by the registry conversions sorted by
    // conversions().
    model.addElement(M.ă(y.A.J.class));
    model.addElement(M.Ă(y.A.J.class));

    for (L conversion : conversions(y.A.J.class)) {
      model.addElement(conversion);
    }
    conversionModels.put(y.A.J.class, model);

    model = new DefaultComboBoxModel();
    model.addElement(M.ă(y.A.V.class));
    model.addElement(M.Ă(y.A.V.class));
    for (L conversion : conversions(y.A.V.class)) {
      model.addElement(conversion);
    }
    conversionModels.put(y.A.V.class, model);
  }

  private boolean hasSelection() {
    return selected >= 0 && selected < rowModel.getSize();
  }

  /**
   * Collects the ElementStyle children of the type's target group in node order, skipping nodes
   * without one and the entry named "template".
   */
  private static Iterable<ElementStyle> targets(final Class<?> itemType) {
    final X group = targetGroup(itemType);
    final Collection<ElementStyle> targets = new ArrayList<ElementStyle>();

    for (X node : group.Ē()) {
      final ElementStyle target = node.ā(ElementStyle.class);
      if (target != null && !"template".equals(target.getName())) {
        targets.add(target);
      }
    }

    return targets;
  }

  private static ElementStyle target(final Class<?> itemType, final String targetName) {
    return targetGroup(itemType).Ą(targetName).ā(ElementStyle.class);
  }

  static X targetGroup(final Class<?> itemType) {
    // The path ends in the canonical class name. For a class a.b.C it ends in ".../targets/a.b.C".
    return s.Ă().ą(
        "yEd/propertiesmapper/application-yfiles/targets/" + itemType.getCanonicalName());
  }

  /**
   * Rows with any null cell count as incomplete and are skipped when a value table is written out.
   * The "" that ValueTableModel.ā() puts into String columns is not null, so those cells count as
   * filled.
   */
  private static boolean hasEmptyCell(final TableModel model, final int row) {
    for (int column = 0; column < model.getColumnCount(); column++) {
      final Object value = model.getValueAt(row, column);
      if (value == null) {
        return true;
      }
    }

    return false;
  }

  @NotNull
  private static Iterable<L> conversions(final Class<?> type) {
    final List<L> list = new ArrayList<L>();
    // With no active module the registry is null and the list stays empty.
    final com.syvoto.A.D.A_2 conversionRegistry = registry();
    if (conversionRegistry != null) {
      for (Object conversion : conversionRegistry.ā(type)) {
        list.add(toConversion((com.syvoto.A.D.I<?>) conversion));
      }
    }
    // Entries with equal ă() are ordered by Ă(), ignoring case, so "alpha" comes before "Beta".
    // Otherwise the one whose ă() is y.A.V sorts first.
    Collections.sort(list, new Comparator<L>() {
      @Override
      public int compare(final L o1, final L o2) {
        if (o1.ă().equals(o2.ă())) {
          return o1.Ă().compareToIgnoreCase(o2.Ă());
        }
        return y.A.V.class.equals(o1.ă()) ? -1 : 1;
      }
    });
    return list;
  }

  private static L toConversion(final com.syvoto.A.D.I<?> conversion) {
    return M.ā(conversion.Ă(), conversion.getName(), conversion.getType());
  }

  @Nullable
  private static com.syvoto.A.D.A_2 registry() {
    // Returns null when no module is active; otherwise it looks up the registry through the
    // module's Ĵ().
    final com.syvoto.A.T.B.B_2 module = com.syvoto.A.T.J.Ą().getActive();
    return module == null ? null : module.Ĵ().ā(com.syvoto.A.D.A_2.class);
  }

  @Nullable
  public L ā(final Class<?> type) {
    // Yields the first registry conversion for the type, or M.ă(type) when the registry is missing
    // or has none.
    return firstConversion(type, ACCEPT_ALL);
  }

  @Nullable
  private static L firstConversion(final Class<?> type, final y.E.G filter) {
    final com.syvoto.A.D.A_2 conversionRegistry = registry();
    if (conversionRegistry != null) {
      // Candidates are tried in this order: registry entries in registry order, then M.ă(type),
      // then M.Ă(type). The first that passes the filter wins, and the result is null if none
      // passes.
      for (Object conversion : conversionRegistry.ā(type)) {
        final L candidate = toConversion((com.syvoto.A.D.I<?>) conversion);
        if (filter.ā(candidate)) {
          return candidate;
        }
      }
    }

    final L conversion = M.ă(type);
    if (filter.ā(conversion)) {
      return conversion;
    }

    final L defaultConversion = M.Ă(type);
    if (filter.ā(defaultConversion)) {
      return defaultConversion;
    }
    return null;
  }

  /**
   * Returns the default target property for instance type {@code type}.
   */
  public ElementStyle Ą(final Class<?> type) {
    // Returns the target named "labelText" in the type's target group. New rows get it as their
    // preset target.
    return target(type, "labelText");
  }

  boolean ă(final Class<?> type) {
    // True when some candidate's Ą() is not Document. Template kinds other than 0 take that
    // candidate as their conversion.
    return firstConversion(type, NOT_DOCUMENT) != null;
  }

  /**
   * Models the table rows that represent the mapping from data properties to target properties.
   */
  abstract class TargetTableModel extends CA<O> implements Q {

    /**
     * The owning mapping; its type ă() picks which shared combo models this table offers.
     */
    private final A_2 mapping;

    TargetTableModel(@NotNull final A_2 mapping) {
      super(COLUMN_CLASSES, new String[] {
          E.translate(SOURCE_ITEM),
          E.translate(TARGET_ITEM),
          E.translate(CONVERSION_ITEM)
      });
      this.mapping = mapping;
    }

    /**
     * Returns the row with index {@code i} or {@code null} if either {@code i < 0}
     * or {@code i >= getRowCount()}.
     */
    @Nullable
    public O ă(final int i) {
      // ā is the row list inherited from CA. The bounds check returns null instead of throwing.
      return i >= 0 && i < ā.size() ? ā.get(i) : null;
    }

    @Override
    @Nullable
    public Object getValueAt(final int row, final int column) {
      // Each column reads the Row field of the same index: conversion ć(), target Ă() and type
      // Ć().
      switch (column) {
        case 0:
          return ā.get(row).ć();
        case 1:
          return ā.get(row).Ă();
        case 2:
          return ā.get(row).Ć();
        default:
          return null;
      }
    }

    @Override
    public void setValueAt(final Object aValue, final int row, final int column) {
      // The cast holds because both row factories in Mapping create Row instances.
      final Row n = (Row) ā.get(row);
      switch (column) {
        case 0:
          final L source = n.ć();
          // An event fires only on a real change. Null replaced by null, or a value replaced by an
          // equal value, is silent.
          if (source != null && !source.equals(aValue) || source == null && aValue != null) {
            n.setConversion((L) aValue);
            fireTableRowsUpdated(row, row);
          }
          break;
        case 1:
          final ElementStyle target = n.Ă();
          if (target == null && aValue != null || target != null && !target.equals(aValue)) {
            n.setTarget((ElementStyle) aValue);
            fireTableRowsUpdated(row, row);
          }
          break;
        case 2:
          // Row.ā(type) reports whether the type changed, and only then is the row redrawn.
          if (n.ā((W.F) aValue)) {
            fireTableRowsUpdated(row, row);
          }
          break;
        default:
          break;
      }
    }

    @Override
    public boolean isCellEditable(final int row, final int column) {
      // When the first row is a template row, its target is always locked. Its other columns are
      // locked too when its type is CONSTANT.
      if (Ă() && row == 0) {
        if (column == 1 || ā.get(0).Ć() == W.F.CONSTANT) {
          return false;
        }
      }

      return super.isCellEditable(row, column);
    }

    @Override
    @NotNull
    public ComboBoxModel Ă(final int row, final int column) {
      // A locked cell gets a one-item model holding its current value, so the combo shows the
      // value but offers nothing else.
      if (!isCellEditable(row, column)) {
        return new DefaultComboBoxModel(new Object[] {getValueAt(row, column)});
      }
      switch (column) {
        case 0:
          // The shared conversion list is extended with the cell's current value when that value
          // is not among the choices.
          return withValue(conversionModels.get(mapping.ă()), getValueAt(row, column));
        case 1:
          // One model instance is shared by all rows of mappings of the same type.
          return targetModels.get(mapping.ă());
        case 2:
          return typeModel(ā.get(row));
        default:
          return new DefaultComboBoxModel();
      }
    }

    // Returns the given model, or a copy extended by the value if the model lacks it.
    private ComboBoxModel withValue(
        final ComboBoxModel model,
        @Nullable final Object value) {
      // Copies elements until one equals the value and then returns the original model. If none
      // matches, it returns the copy with the value appended. With [a,b], the value c gives
      // [a,b,c] and the value b gives [a,b] itself.
      final MutableComboBoxModel combinedModel = new DefaultComboBoxModel();

      // A null value needs no extension, so the shared model is returned unchanged.
      if (value == null) {
        return model;
      }

      for (int i = 0; i < model.getSize(); i++) {
        final Object element = model.getElementAt(i);
        combinedModel.addElement(element);

        if (value.equals(element)) {
          return model;
        }
      }
      combinedModel.addElement(value);

      return combinedModel;
    }

    @NotNull
    private ComboBoxModel typeModel(@Nullable final O row) {
      // Lists the row's allowed types in the set's iteration order. The list is empty when the row
      // lacks a conversion or a target.
      final MutableComboBoxModel modes = new DefaultComboBoxModel();

      if (row != null) {
        for (W.F mode : row.Ą()) {
          modes.addElement(mode);
        }
      }

      return modes;
    }

    @Override
    public boolean Ă() {
      // The table is in template mode when its first row targets "template" or "templateFile".
      // Cell locking, template replacement and listener updates all depend on this.
      return !ā.isEmpty() && isTemplateTarget(ā.get(0).Ă());
    }

    private boolean isTemplateTarget(@Nullable final ElementStyle target) {
      if (target != null) {
        final String name = target.getName();
        return "template".equals(name) || "templateFile".equals(name);
      }
      return false;
    }
  }

  /**
   * A Row holds a conversion, a target and a value type. The allowed types are recomputed whenever
   * the conversion or target changes, and the binding is rebuilt after every change of the triple.
   */
  static class Row implements O {
    private final Mapping mapping;
    private final String id;

    private Binding binding;
    private W.F type;
    private Set<? extends W.F> types;
    private L conversion;
    private ElementStyle target;
    private com.syvoto.A.a.O options;

    private Row(@NotNull final Mapping mapping) {
      this.mapping = mapping;
      // Every row, copies included, gets its own random id.
      this.id = UUID.randomUUID().toString();

      this.type = null;
      this.conversion = null;
      this.target = null;
      this.options = com.syvoto.A.a.C_2.ā;
      // With conversion and target still null, types is empty, type is null and binding stays
      // null.
      updateTypes();
    }

    /**
     * The fields are set directly, types is recomputed (keeping the stored type if allowed), a
     * binding is built, and the stored settings are then loaded into it through Binding.Ă.
     */
    public void ā(@NotNull final U data) {
      conversion = data.getConversion();
      target = data.getTarget();
      options = data.getTarget().getType();
      type = data.getData().getType();
      updateTypes();
      updateBinding();

      binding.Ă(data.getData());
    }

    @Override
    @Nullable
    public U ĉ() {
      final L c = ć();
      final ElementStyle t = Ă();
      final W.F m = Ć();

      // Incomplete rows, and rows whose binding reports not ready through ā(), yield null.
      // Mapping.Ă() then leaves them out of the saved config.
      if (c == null || t == null || m == null || !binding.ā()) {
        return null;
      }
      // A W is built from the type, the conversion's Ą() and the target's value type, and the
      // binding writes its value into it. The result carries the mapping type, the conversion, a
      // handler from PropertyHandlers for the target name and options, and that W.
      final W data = W.ā(m, c.Ą(), t.getValueType());
      binding.ā(data);

      return new U(
          mapping.ă(),
          c,
          new PropertyHandlers().ā(mapping.ă(), t.getName(), ą()),
          data);
    }

    @Override
    @NotNull
    public Set<? extends W.F> Ą() {
      return types;
    }

    @Override
    @Nullable
    public Object ă() {
      // Returns null when no binding exists, that is, until conversion, target and type are all
      // set.
      return binding == null ? null : binding.getValue();
    }

    @Override
    @NotNull
    public String Ĉ() {
      return id;
    }

    @Override
    @Nullable
    public JComponent ā() {
      return binding == null ? null : binding.getEditor();
    }

    @Override
    @Nullable
    public W.F Ć() {
      return type;
    }

    public boolean ā(final W.F type) {
      // Enum constants can be compared by identity.
      final boolean unchanged = type == this.type;

      if (!unchanged) {
        this.type = type;
        // Only the binding is rebuilt, because the allowed types depend only on conversion and
        // target.
        updateBinding();
      }

      return !unchanged;
    }

    @Override
    @Nullable
    public L ć() {
      return conversion;
    }

    private boolean setConversion(final L source) {
      // Uses equals, and two nulls count as unchanged.
      final boolean unchanged = (source != null && source.equals(conversion)) || (source == null && conversion == null);

      if (!unchanged) {
        conversion = source;
        // Types must be updated before the binding so the binding is built for a type that is
        // still allowed.
        updateTypes();
        updateBinding();
      }

      return !unchanged;
    }

    @Override
    @Nullable
    public ElementStyle Ă() {
      return target;
    }

    private boolean setTarget(final ElementStyle target) {
      final boolean unchanged = (target != null && target.equals(this.target)) || (target == null && this.target == null);

      if (!unchanged) {
        this.target = target;
        updateTypes();
        updateBinding();
      }

      return !unchanged;
    }

    @Override
    @NotNull
    public com.syvoto.A.a.O ą() {
      return options;
    }

    @Override
    public void ā(@NotNull final com.syvoto.A.a.O options) {
      // Replacing the options does not rebuild the binding. They are read again in ĉ().
      this.options = options;
    }

    private void updateTypes() {
      // The previous type is remembered so it survives the recompute when it is still allowed.
      final W.F setToType = type;

      if (conversion == null || target == null) {
        types = EnumSet.noneOf(W.F.class);
      } else {
        // Conversions of kind NOT_APPLICABLE allow only CONSTANT.
        if (conversion.ā() == L.A_2.NOT_APPLICABLE) {
          types = EnumSet.of(W.F.CONSTANT);
        } else {
          types = W.ā(conversion.Ą(), target.getValueType());
        }
      }

      // The previous type is kept if allowed; otherwise the first element the set's iterator
      // yields is used. For example, LINEAR before and {CONSTANT} allowed gives CONSTANT. An empty
      // set clears the type.
      if (types.isEmpty()) {
        type = null;
      } else {
        if (types.contains(setToType)) {
          type = setToType;
        } else {
          type = types.iterator().next();
        }
      }
    }

    private void updateBinding() {
      // A binding exists only while conversion, target and type are all set.
      if (conversion == null || target == null || type == null) {
        binding = null;
      } else if (binding == null || !binding.ā(conversion, target, type)) {
        final Binding newBinding = new Binding(mapping, conversion, target, type);
        newBinding.ā(binding);
        binding = newBinding;
      }
    }
  }

  /**
   * The constant editor reports values through this listener. The stored value is what makes
   * Binding.ā() true for CONSTANT.
   */
  private static final class BindingListener implements N.H {
    private final Binding binding;

    BindingListener(final Binding binding) {
      this.binding = binding;
    }

    @Override
    public void ā(final Object value) {
      binding.value = value;
    }
  }

  /**
   * A Mapping holds an item type, an id, a flag and the rows table. It turns the rows into a B_2
   * and back.
   */
  class Mapping implements A_2 {
    private final TargetTableModel rows;
    private final Class<?> type;
    private String id;

    private boolean flag;

    Mapping(@NotNull final Class<?> type, @NotNull final String id) {
      this.id = id;
      this.type = type;
      // The anonymous subclass supplies the factories for new rows and copied rows.
      this.rows = new TargetTableModel(this) {
        @Override
        public O ā() {
          // A new row is preset with the first conversion for the type, the "labelText" target and
          // the first allowed mode. The loop body runs at most once. With no conversion the row
          // stays blank.
          final Row row = new Row(Mapping.this);
          final L c = TargetMappings.this.ā(type);
          if (c != null) {
            final ElementStyle t = TargetMappings.this.Ą(type);
            for (W.F m : W.ā(c.Ą(), t.getValueType())) {
              row.setConversion(c);
              row.setTarget(t);
              row.ā(m);
              break;
            }
          }
          return row;
        }

        public O copyRow(final O original) {
          final Row row = new Row(Mapping.this);
          // A complete original is copied through its U data, including binding settings.
          // Otherwise only conversion, target and options are copied, and the type falls back to
          // the first allowed one.
          final U data = original.ĉ();

          if (data != null) {
            row.ā(data);
          } else {
            row.setConversion(original.ć());
            row.setTarget(original.Ă());
            row.ā(original.ą());
          }

          return row;
        }

        @Override
        public O ā(final O original) {
          return copyRow(original);
        }
      };
    }

    @Override
    public void ā(@NotNull final B_2 config) {
      // ā(String) also calls rowModel.Ă(). Rows are then appended in the config's iteration order.
      ā(config.Ą());
      ā(config.isFlag());

      for (U data : config) {
        final Row row = new Row(this);
        row.ā(data);

        rows.Ă(row);
      }
    }

    @Override
    @NotNull
    public B_2 Ă() {
      // Incomplete rows, those whose ĉ() is null, are left out, so saving drops them.
      final B_2 config = new B_2(type, Ą());
      config.setFlag(flag);

      for (int i = 0; i < ą(); i++) {
        final O row = ā(i);
        if (row != null) {
          final U data = row.ĉ();
          if (data != null) {
            config.ā(data);
          }
        }
      }

      return config;
    }

    @Override
    @NotNull
    public TargetTableModel Ć() {
      return rows;
    }

    @Override
    @NotNull
    public Class<?> ă() {
      return type;
    }

    @Override
    public int ą() {
      return rows.getRowCount();
    }

    @Override
    public String Ą() {
      return id;
    }

    @Override
    public void ā(String id) {
      // rowModel.Ă() runs after every id change, including the one made while loading in ā(B_2).
      this.id = id;
      rowModel.Ă();
    }

    @Override
    @Nullable
    public O ā(final int row) {
      // Out-of-range indices yield null instead of throwing.
      return row >= 0 && row < rows.getRowCount() ? rows.ă(row) : null;
    }

    public void Ĉ() {
      // Listeners get the first row's binding value only in template mode when that value is
      // non-null; otherwise they get null. It runs on selection, on template removal and on
      // value-table changes.
      final O source = ā(0);

      if (!rows.Ă() || source == null || source.ă() == null) {
        for (E.H listener : listeners) {
          listener.setSource(null);
        }
      } else {
        for (E.H listener : listeners) {
          listener.setSource(source.ă());
        }
      }
    }

    @Override
    public void ā(final byte templateProperty) {
      // ć() removes any existing template row first, so at most one template row sits at index 0.
      ć();

      // Replaces the template row with one for the requested template kind.
      final Row row = new Row(this);
      // Kind 2 targets "templateFile" with AS_IS. Kind 0 targets "template" with M.ā(type) and
      // CONSTANT. Any other kind, such as 1, targets "template" with the first non-Document
      // conversion and DISCRETE.
      if (templateProperty == 2) {
        row.setTarget(target(type, "templateFile"));
      } else {
        row.setTarget(target(type, "template"));
      }
      if (templateProperty == 0) {
        row.setConversion(M.ā(ă()));
      } else {
        row.setConversion(firstConversion(ă(), NOT_DOCUMENT));
      }
      if (templateProperty == 0) {
        // The type is set last because setConversion and setTarget reset it to the first allowed
        // type.
        row.ā(W.F.CONSTANT);
        rows.ā(0, row);
        return;
      }
      if (templateProperty == 2) {
        row.ā(W.F.AS_IS);
      } else {
        row.ā(W.F.DISCRETE);
      }
      rows.ā(0, row);
    }

    @Override
    public void ć() {
      // The first row is removed only in template mode. Ĉ() then runs, and listeners get null
      // unless the new first row is also a template row with a value.
      if (rows.Ă()) {
        rows.Ă(0);
        Ĉ();
      }
    }

    @Override
    public boolean ā() {
      return flag;
    }

    @Override
    public void ā(boolean flag) {
      this.flag = flag;
    }
  }

  /**
   * Table model holding the value rows of a discrete or range conversion.
   */
  static class ValueTableModel extends CA<Object[]> {
    /**
     * Two columns for discrete maps: one typed by the conversion's Ą() for the key, and one typed
     * by the target's value type.
     */
    ValueTableModel(final L conversion, final ElementStyle target) {
      super(new Class<?>[] {
              conversion.Ą(),
              target.getValueType()
          }, new String[] {
              header(conversion),
              header(target)
          }
      );
    }

    /**
     * Three columns for ranges: lower and upper bounds, both typed by the conversion's Ą(), then
     * the target value.
     */
    ValueTableModel(final L conversion, final ElementStyle target, final String[] headers) {
      super(new Class<?>[] {
              conversion.Ą(),
              conversion.Ą(),
              target.getValueType()
          },
          headers
      );
    }

    @Override
    public Object getValueAt(final int row, final int column) {
      return ā.get(row)[column];
    }

    @Override
    public void setValueAt(Object aValue, int row, int column) {
      // fireTableRowsUpdated sends column -1, so the listener in initTableEditor calls mapping.Ĉ()
      // after every cell edit.
      ā.get(row)[column] = aValue;
      fireTableRowsUpdated(row, row);
    }

    @Override
    public Object[] ā() {
      // String columns start as "" rather than null, so hasEmptyCell counts them as filled.
      final Object[] newValue = new Object[getColumnCount()];

      for (int i = 0; i < newValue.length; i++) {
        if (getColumnClass(i).equals(String.class)) {
          newValue[i] = "";
        }
      }

      return newValue;
    }

    @Override
    public Object[] ā(final Object[] row) {
      // The copy is shallow: the cell objects are shared with the original row.
      final Object[] copy = new Object[row.length];
      //noinspection SuspiciousSystemArraycopy
      System.arraycopy(row, 0, copy, 0, row.length);
      return copy;
    }

    private static String localized(final String item) {
      return E.translate(item);
    }

    private static String header(final L conversion) {
      // Only DATA_PROPERTY conversions get a translated header; others show Ă() as it is.
      if (conversion.ā() == L.A_2.DATA_PROPERTY) {
        return localized("Origin.DataProperty." + conversion.Ă());
      }
      return conversion.Ă();
    }

    private static String header(final ElementStyle target) {
      return localized("Target." + target.getName());
    }
  }

  /**
   * Models the Binding between the data property {@link L conversion}, the target
   * {@link ElementStyle} property and the {@link W.F type} of value (Binding configuration).
   */
  static class Binding {
    private final Mapping mapping;
    private final W.F type;
    private final L conversion;
    private final ElementStyle target;

    /**
     * Holds the type's state: a ValueTableModel for DISCRETE and RANGE, W.K for LINEAR, W.O for
     * REGEXP and the chosen value for CONSTANT. It is null wherever showMessage ran.
     */
    private Object value;
    private JComponent editor;

    Binding(
        @NotNull final Mapping mapping,
        @NotNull final L conversion,
        @NotNull final ElementStyle target,
        @NotNull final W.F type) {
      this.mapping = mapping;
      this.type = type;
      this.conversion = conversion;
      this.target = target;

      // AS_IS only shows a message. A CONSTANT without a supported editor does the same.
      switch (type) {
        case AS_IS:
          initAsIs(conversion.Ą(), target.getValueType());
          break;
        case LINEAR:
          initLinear(conversion, target);
          break;
        case DISCRETE:
          initDiscrete(conversion, target);
          break;
        case RANGE:
          initRange(conversion, target);
          break;
        case REGEXP:
          initRegexp();
          break;
        case CONSTANT:
          initConstant(mapping, conversion.Ą(), target.getValueType());
      }
    }

    private void initAsIs(
        @NotNull final Class<?> source,
        @NotNull final Class<?> target) {
      // A String source with a Color target gets its own message; every other pair gets the
      // generic one.
      if (String.class.equals(source) && Color.class.equals(target)) {
        showMessage("MessageSmartStringColorConversionDetails");
      } else {
        showMessage("MessageNoConversionDetails");
      }
    }

    private void initConstant(
        @NotNull final A_2 mapping,
        final Class<?> source,
        final Class<?> target) {
      // The editor is created only for an Object source with an LA or y.J.y_2 target. Otherwise
      // value stays null, so ā() is false and the row never saves.
      if (supportsConstantEditor(source, target)) {
        value = null;
        editor = new N.I(mapping.ă(), new BindingListener(this));
      } else {
        showMessage("MessageNoConversionDetails");
      }
    }

    private void initDiscrete(
        @NotNull final L conversion,
        @NotNull final ElementStyle target) {
      value = new ValueTableModel(conversion, target);
      initTableEditor(conversion, target);
    }

    private void initRange(
        @NotNull final L conversion,
        @NotNull final ElementStyle target) {
      final String[] headers = new String[] {
          E.translate("DataLowerValueItem"),
          E.translate("DataUpperValueItem"),
          E.translate("Target." + target.getName())
      };
      value = new ValueTableModel(conversion, target, headers);
      initTableEditor(conversion, target);
    }

    private void initLinear(@NotNull final L conversion, @NotNull final ElementStyle target) {
      // The flag is true only for an Integer source, and it is handed to whichever editor is
      // built.
      final boolean convertibleToBoolean = Integer.class.equals(conversion.Ą());

      final W.K model = new W.K();
      value = model;

      final Class<?> targetType = target.getValueType();
      // The editor is chosen by target type: Double, Integer or Color. Any other target type
      // leaves editor null.
      if (Double.class.equals(targetType)) {
        editor = new N.C_2(model, convertibleToBoolean, conversion, target);
      }
      if (Integer.class.equals(targetType)) {
        editor = new N.A_2(model, convertibleToBoolean, conversion, target);
      }
      if (Color.class.equals(targetType)) {
        editor = new N.E(model, convertibleToBoolean, conversion, target);
      }
    }

    private void initRegexp() {
      final W.O model = new W.O();
      value = model;
      editor = new N.B_2(model);
    }

    boolean ā() {
      // CONSTANT needs a value, and LINEAR and REGEXP ask their models. Every other type,
      // including an empty DISCRETE table, counts as ready.
      if (type == W.F.CONSTANT) {
        return value != null;
      } else if (type == W.F.LINEAR) {
        return ((W.K) value).ă();
      } else if (type == W.F.REGEXP) {
        return ((W.O) value).Ć();
      }
      return true;
    }

    public boolean ā(L conversion, ElementStyle target, W.F type) {
      // The types must match. DISCRETE also needs the very same conversion instance; other types
      // need only an equal conversion class. The target value types must be equal in both cases.
      // For example, two Integer conversions with LINEAR and a Double target keep the binding.
      if (this.type != type) {
        return false;
      }

      if (W.F.DISCRETE == type) {
        return conversion == this.conversion && target != null && this.target.getValueType().equals(target.getValueType());
      }

      return conversion != null && this.conversion.Ą().equals(conversion.Ą()) &&
          target != null && this.target.getValueType().equals(target.getValueType());

    }

    JComponent getEditor() {
      return editor;
    }

    Object getValue() {
      return value;
    }

    void ā(final W model) {
      // Writes this binding's state into the model. LINEAR writes nothing while its ratio is not
      // valid.
      switch (model.getType()) {
        case AS_IS:
          break;
        case LINEAR:
          final W.K ratio = (W.K) value;
          if (!ratio.ă()) {
            return;
          }
          W.Ă(model).ā(ratio);
          break;
        case REGEXP:
          final W.O regexp = (W.O) value;
          if (regexp.Ć()) {
            W.ā(model).ā(regexp);
          }
          break;
        case DISCRETE:
          // Complete rows put key to target. An incomplete row with a Boolean source and a target
          // value maps FALSE to that value: the row [null, red] gives FALSE to red.
          final boolean convertibleToBoolean = Boolean.class.equals(model.getSource());
          final W.M map = (W.M) model.getModel();
          final TableModel mapModel = (TableModel) value;
          for (int i = 0; i < mapModel.getRowCount(); i++) {
            if (hasEmptyCell(mapModel, i)) {
              final Object targetValue = mapModel.getValueAt(i, 1);
              if (convertibleToBoolean && (targetValue != null)) {
                map.ā(Boolean.FALSE, targetValue);
              }
            } else {
              map.ā(mapModel.getValueAt(i, 0), mapModel.getValueAt(i, 1));
            }
          }
          break;
        case RANGE:
          final W.H range = (W.H) model.getModel();
          final TableModel rangeModel = (TableModel) value;
          for (int i = 0; i < rangeModel.getRowCount(); i++) {
            // A range row is written only when its lower bound, upper bound and value are all
            // present.
            if (!hasEmptyCell(rangeModel, i)) {
              range.ā((Number) rangeModel.getValueAt(i, 0), (Number) rangeModel.getValueAt(i, 1),
                  rangeModel.getValueAt(i, 2));
            }
          }
          break;
        case CONSTANT:
          ((W.E) model.getModel()).setValue(value);
          break;
        default:
          break;
      }
    }

    /**
     * The reverse of ā(W): loads a stored model into this binding's value and editor.
     */
    void Ă(final W model) {
      switch (model.getType()) {
        case AS_IS:
          break;
        case LINEAR:
          final W.I linear = (W.I) model.getModel();
          final W.K ratio = (W.K) value;
          ratio.ā(linear.getRatio());
          break;
        case REGEXP:
          final W.D_2 reg = (W.D_2) model.getModel();
          final W.O regexp = (W.O) value;
          regexp.ā(reg.getRegexp());
          break;
        case DISCRETE:
          final W.M map = (W.M) model.getModel();
          final ValueTableModel map1 = (ValueTableModel) value;
          // One table row is built per map entry and handed to map1.Ă. The ValueTableModel is new
          // in each binding, so only the stored entries end up in it.
          for (Map.Entry<?, ?> entry : map.ć()) {
            final Object[] row = map1.ā();
            row[0] = entry.getKey();
            row[1] = entry.getValue();
            map1.Ă(row);
          }
          break;
        case RANGE:
          final W.H range = (W.H) model.getModel();
          final ValueTableModel range1 = (ValueTableModel) value;
          for (W.N interval : range.ă()) {
            final Object[] row = range1.ā();
            row[0] = interval.getLower();
            row[1] = interval.getUpper();
            row[2] = interval.getValue();
            range1.Ă(row);
          }
          break;
        case CONSTANT:
          value = ((W.E) model.getModel()).getValue();
          setEditorValue(value);
          break;
        default:
          break;
      }
    }

    void ā(@Nullable Binding localTemplate) {
      // Copies nothing from the same binding or from none. Each case copies only where types
      // agree.
      if (type == null || localTemplate == null || equals(localTemplate)) {
        return;
      }
      switch (type) {
        case AS_IS:
          break;
        case CONSTANT:
          // A constant is copied only if it is an instance of this target's value type.
          if (!target.getValueType().isInstance(localTemplate.value)) {
            return;
          }
          this.value = localTemplate.value;
          setEditorValue(value);
          break;
        case DISCRETE: {
          if (!(W.F.DISCRETE == localTemplate.type || W.F.RANGE == localTemplate.type)) {
            return;
          }
          final ValueTableModel model = (ValueTableModel) value;
          final TableModel lt = (TableModel) localTemplate.value;

          // The template's last column holds the target. For a RANGE [Integer,Integer,Color]
          // template copied into a DISCRETE [Integer,Color] table, the column counts differ, so
          // only target values are copied.
          final int targetIndex = lt.getColumnCount() - 1;
          final boolean equalFirstColumnType = model.getColumnCount() == lt.getColumnCount() &&
              model.getColumnClass(0).equals(lt.getColumnClass(0));
          final boolean equalLastColumnType = model.getColumnClass(1).equals(lt.getColumnClass(targetIndex));

          if (!equalFirstColumnType && !equalLastColumnType) {
            return;
          }

          for (int i = 0; i < lt.getRowCount(); i++) {
            final Object[] row = model.ā();
            row[0] = equalFirstColumnType ? lt.getValueAt(i, 0) : row[0];
            row[1] = equalLastColumnType ? lt.getValueAt(i, targetIndex) : row[1];

            model.Ă(row);
          }
          break;
        }
        case RANGE: {
          if (!(W.F.DISCRETE == localTemplate.type || W.F.RANGE == localTemplate.type)) {
            return;
          }
          final ValueTableModel model = (ValueTableModel) value;
          final TableModel lt = (TableModel) localTemplate.value;

          final int targetIndex = lt.getColumnCount() - 1;
          final boolean equalFirstColumnType = model.getColumnCount() == lt.getColumnCount() &&
              model.getColumnClass(0).equals(lt.getColumnClass(0));
          // Same rule as DISCRETE, but the target sits in column 2 and both bounds are copied
          // together.
          final boolean equalLastColumnType = model.getColumnClass(2).equals(lt.getColumnClass(targetIndex));

          if (!equalFirstColumnType && !equalLastColumnType) {
            return;
          }

          for (int i = 0; i < lt.getRowCount(); i++) {
            final Object[] row = model.ā();
            row[0] = equalFirstColumnType ? lt.getValueAt(i, 0) : row[0];
            row[1] = equalFirstColumnType ? lt.getValueAt(i, 1) : row[1];
            row[2] = equalLastColumnType ? lt.getValueAt(i, targetIndex) : row[2];

            model.Ă(row);
          }
          break;
        }
        case REGEXP:
          if (W.F.REGEXP == localTemplate.type) {
            final W.O regexp = (W.O) value;
            regexp.ā((W.O) localTemplate.value);
          }
          break;
        case LINEAR:
          if (W.F.LINEAR != localTemplate.type) {
            return;
          }
          final W.K ratio = (W.K) value;
          final W.K localTemplateRatio = (W.K) localTemplate.value;
          // Source bounds and target bounds are copied independently, each only when its class
          // matches.
          if (conversion.Ą().equals(localTemplate.conversion.Ą())) {
            ratio.setSourceLower(localTemplateRatio.getSourceLower());
            ratio.setSourceUpper(localTemplateRatio.getSourceUpper());
          }
          if (target.getValueType().equals(localTemplate.target.getValueType())) {
            ratio.setTargetLower(localTemplateRatio.getTargetLower());
            ratio.setTargetUpper(localTemplateRatio.getTargetUpper());
          }
          break;
      }
    }

    private void initTableEditor(final L conversion, final ElementStyle target) {
      final ValueTableModel table = (ValueTableModel) value;
      // Changes to the target column, or to all columns, refresh the template value seen by the
      // listeners.
      table.addTableModelListener(new TableModelListener() {
        @Override
        public void tableChanged(final TableModelEvent e) {
          if (e.getColumn() == table.getColumnCount() - 1 || e.getColumn() == -1) {
            mapping.Ĉ();
          }
        }
      });
      final boolean[] selectableBySelectColumn = new boolean[] {true, true, false, true, true};

      final EntryTablePanel<Object[], ValueTableModel> tableEditor = new EntryTablePanel<Object[], ValueTableModel>(
          table,
          selectableBySelectColumn,
          conversion,
          target) {
        @Override
        protected void ā(final L conversion, final ElementStyle target) {
          super.ā(conversion, target);
          if (l.ā()) {
            getTable().setGridColor(Color.lightGray);
          }
        }
      };
      tableEditor.createPanel(3, 2);

      editor = tableEditor.getPanel();
    }

    private void showMessage(final String key) {
      // Clearing value means a CONSTANT shown this way stays not ready.
      value = null;
      editor = E.Ă(E.ă(key));
    }

    private void setEditorValue(final Object value) {
      // Only the constant editor N.I receives the value; any other editor is left unchanged.
      if (editor instanceof N.I) {
        ((N.I) editor).ā(value);
      }
    }

    private static boolean supportsConstantEditor(@NotNull final Class<?> source, @NotNull final Class<?> target) {
      // Both conditions must hold: an Object source and an LA or y.J.y_2 target.
      final boolean isAnyType = Object.class.equals(source);
      final boolean isColorType = LA.class.equals(target) || y.J.y_2.class.equals(target);
      return isAnyType && isColorType;
    }
  }
}
