/*
 * Shows a "Filter:" label beside a combo box that lets the user pick the classification a
 * ClassificationFilter should apply. It listens two ways: choosing an item pushes the choice into
 * the filter, and registry or filter change events update the combo box. setClassificationFilter
 * attaches the component to a registry and a filter and detaches it from the ones before. The
 * options list needs a registry, so setClassificationFilter must be called with a non-null
 * registry before getFilterOptions or registryKeysChanged run.
 */
package com.drarator.aurora.ui.view.classification;

import com.drarator.aurora.ui.logic.classification.Classification;
import com.drarator.aurora.ui.logic.classification.ClassificationFilter;
import com.drarator.aurora.ui.logic.classification.ClassificationFilterListener;
import com.drarator.aurora.ui.logic.classification.ClassificationRegistry;
import com.drarator.aurora.ui.logic.classification.ClassificationRegistryListener;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * A selector which allows the user to filter based on the currently-focused
 * classification.
 */
public class ClassificationSelector extends JComponent
    implements ClassificationRegistryListener, ClassificationFilterListener
{
    private static final long serialVersionUID = 7232560690795194734L;
    private                    ClassificationRegistry _registry = null;
    private final   JComboBox                         _comboBox;
    private            ClassificationFilter           _filter  = null;

    public ClassificationSelector()
    {
        _comboBox = new JComboBox();
        // Only SELECTED events act, so the deselect event for the old item is ignored. Selections
        // made in code, such as those in filterChanged, also reach this listener and are passed
        // back to the filter.
        _comboBox.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                if (e.getStateChange() == ItemEvent.SELECTED)
                {
                    Classification selection = (Classification) ((JComboBox) e.getSource()).getSelectedItem();
                    // With no filter attached, a choice only changes what the combo box shows.
                    if (_filter != null)_filter.setClassification(selection);
                }
            }
        });
        _comboBox.setToolTipText("Classified rules and schedule steps can be quickly filtered here");
        setLayout(new BorderLayout(5,5));
        add(new JLabel("Filter:"), BorderLayout.WEST);
        add(_comboBox, BorderLayout.CENTER);
    }

    public void setClassificationFilter(ClassificationRegistry registry, ClassificationFilter filter)
    {
        // Both the registry and the filter are swapped only when the reference differs. This stops
        // the component from being added twice as a listener to the same source.
        if (_registry != registry)
        {
            // remove from any previous registry
            if (_registry != null) _registry.removeListener(this);

            // register
            _registry = registry;
            // A null registry detaches the component but leaves the old options in the combo box.
            if (_registry != null)
            {
                _registry.addListener(this);
                _comboBox.setModel(new DefaultComboBoxModel(getFilterOptions()));
            }
        }
        
        if (_filter != filter)
        {
            // remove from any previous filter
            if (_filter != null) _filter.removeListener(this);

            // register
            _filter = filter;
            if (_filter != null) _filter.addListener(this);
        }
        // The selection is synced with the filter on every call, even when neither reference
        // changed. With no filter, the selection is cleared.
        _comboBox.setSelectedItem(_filter == null ? null : _filter.getClassification());
    }
    
    /**
     * @return options for the dropdown
     */
    public Classification[] getFilterOptions()
    {
        Collection<Classification> legitClasses = _registry.getClassifications();
        List<Classification> options = new ArrayList<Classification>();
        options.add(Classification.UNFILTERED);
        options.addAll(legitClasses);
        options.add(Classification.UNCATEGORIZED);
        return options.toArray(new Classification[0]);
    }
    
    @Override
    public void registryKeysChanged(Collection<Classification> newClassifications)
    {
        // A new model loses the old selection, so the filter's current classification is selected
        // again straight after.
        _comboBox.setModel(new DefaultComboBoxModel(getFilterOptions()));
        _comboBox.setSelectedItem(_filter == null ? null : _filter.getClassification());
    }

    @Override
    public void filterChanged(Classification newFilterValue)
    {
        _comboBox.setSelectedItem(newFilterValue);
    }
}
