/*
 * Collects optional combo box settings through chained setters and applies them in build(). The
 * build step creates the box with the instantiator, loads the items into a fresh model, installs a
 * text renderer and attaches selection listeners. Any setting still null is skipped, so the box
 * keeps its default for it. Each build() call makes a new box from the current settings.
 */
package com.dordelio.swingutils.combobox;

import com.dordelio.swingutils.event.EventListenerUtils;
import com.dordelio.swingutils.list.CustomListCellRenderer;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class ComboBoxBuilder<T> {

    private List<T> _items;
    private Function<T, String> _displayTextFn;
    private Consumer<T> _itemSelectionListener;
    private Runnable _simpleSelectionListener;
    /**
     * Defaults to the no-argument JComboBox constructor; replace it to get a subclass or a
     * preconfigured box.
     */
    private Supplier<JComboBox<T>> _comboBoxInstantiator = JComboBox::new;

    public ComboBoxBuilder<T> setItems(List<T> items) {
        _items = items;
        return this;
    }

    public ComboBoxBuilder<T> setItems(T[] items) {
        // Arrays.asList wraps the array without copying, so edits to the array before build() are
        // still picked up.
        _items = Arrays.asList(items);
        return this;
    }

    public ComboBoxBuilder<T> setDisplayTextFn(Function<T, String> displayTextFn) {
        _displayTextFn = displayTextFn;
        return this;
    }

    public ComboBoxBuilder<T> setSelectionListener(Consumer<T> selectionListener) {
        _itemSelectionListener = selectionListener;
        return this;
    }

    /**
     * Separate from the Consumer form: if both listeners are set, build() attaches both.
     */
    public ComboBoxBuilder<T> setSelectionListener(Runnable selectionListener) {
        _simpleSelectionListener = selectionListener;
        return this;
    }

    public ComboBoxBuilder<T> setComboBoxInstantiator(Supplier<JComboBox<T>> comboBoxInstantiator) {
        _comboBoxInstantiator = comboBoxInstantiator;
        return this;
    }

    public JComboBox<T> build() {
        JComboBox<T> comboBox = _comboBoxInstantiator.get();

        if (_items != null) {
            // Items are copied into a new model at build time, so later changes to the list do not
            // reach the box; an empty list still replaces the default model with an empty one.
            DefaultComboBoxModel<T> model = new DefaultComboBoxModel<>();
            _items.forEach(item -> model.addElement(item));
            comboBox.setModel(model);
        }
        if (_displayTextFn != null) {
            // The renderer hands over untyped values, so each is cast back to T before the display
            // function is applied.
            comboBox.setRenderer(new CustomListCellRenderer().setDisplayTextFn(o -> _displayTextFn.apply((T) o)));
        }
        if (_itemSelectionListener != null) {
            EventListenerUtils.addItemSelectedListener(comboBox, _itemSelectionListener);
        }
        if (_simpleSelectionListener != null) {
            EventListenerUtils.addItemSelectedListener(comboBox, _simpleSelectionListener);
        }

        return comboBox;
    }

}
