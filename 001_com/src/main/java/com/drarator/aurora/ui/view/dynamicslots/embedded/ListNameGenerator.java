package com.drarator.aurora.ui.view.dynamicslots.embedded;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.config.ScheduleDefinition;
import com.drarator.aurora.ui.view.AbstractEditorPanel;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.HashMap;

/**
 * Service class in charge of coming up with names for sub-elements of a list.
 * The strategy is as follows:
 * <li>If the list holds elements that have a descriptive name, then use it.
 * <li>Otherwise, generate incremental names
 */
class ListNameGenerator {
    
    private final HashMap<Object, String> _names;

    private int _created;

    private Object _context;

    /**
     * Each item maps to the name registered for it; items are keys, so matching depends on their
     * equals and hashCode.
     */
    public ListNameGenerator() {
        _names = new HashMap<Object, String>();
    }

    /**
     * Resets the counter as well, so numbering starts again at Item-1.
     */
    public void initialize(Object context) {
        _context = context;
        _created = 0;
        _names.clear();
    }

    /**
     * Returns the name of the indicated item.
     * 
     * @param item 
     * @return null if a name has never been registered
     */
    public String getName(Object item) {
        return _names.get(item);
    }
    
    /**
     * Returns the name of the indicated item and remembers it.
     * 
     * @param item can be an ElementProperty or an Object (not a Slot)
     * @return the item's own name if it has one, else a previously remembered name,
     * else a newly generated one.
     */
    public String updateName(Object item) {
        // does item have a name?
        String name = getNameProperty(item);
        if (name != null) {
            return rememberName(item, name);
        }
        // does ListNameGenerator know item's name?
        name = getName(item);
        if (name != null) {
            return name;
        }
        // we need to generate a new name
        return createAndRememberName(item);
    }
    
    /**
     * Stores the given name into ListNameGenerator map.
     * 
     * @param item can be an ElementProperty
     * @param name
     * @return the name
     */
    public String rememberName(Object item, String name) {
        _names.put(item, name);
        return name;
    }
    
    /**
     * Removes the name of the indicated item from the ListNameGenerator's map.  Returns
     * the previously registered name, if any.
     */
    public String forgetName(Object item) {
        // Returns null when no name was registered.
        String name = _names.get(item);
        _names.remove(item);
        return name;
    }
    
    /**
     * Returns the item's own name, or uses the next counter to create a new name of the sort 'Item-8'.
     */
    public String createName(Object item) {
        // Generated names use a counter that only goes up, e.g. after two generated names the next
        // is "Item-3", even if earlier names were forgotten.
        String name = getNameProperty(item);
        if (name == null || name.length() == 0) {
            name = new StringBuilder("Item-").append(++_created).toString();
        }
        return name;
    }
    
    /**
     * Creates a name for the item and replaces any previously-registered name for this item.
     * 
     * @param item can be an ElementProperty
     * @return The new name
     * 
     * @see #createName(Object)
     */
    public String createAndRememberName(Object item) {
        return rememberName(item, createName(item));
    }
    
    
    /**
     * A property is looked up by its value. An Identifier is resolved only with a scheduling data
     * model context, and the element found must not be null. Returns null otherwise.
     */
    private String getNameProperty(Object item) {
        String name = null;
        Object value = item instanceof ElementProperty ? ((ElementProperty)item).getValue() : item;
        if (value instanceof Identifier && _context instanceof AbstractEditorPanel.ElementAndDataModel &&
                ((AbstractEditorPanel.ElementAndDataModel)_context)._dataModel instanceof SchedulingGuiDataModel) {
            SchedulingGuiDataModel dataModel = ((AbstractEditorPanel.ElementAndDataModel)_context)._dataModel;
            GuiModelElementWrapper element = dataModel.getElement((Identifier)value);
            name = element.getDescriptiveName();
        }
        else if (value instanceof ScheduleDefinition) {
            // The cast fails if the "descriptive name" property holds anything other than a
            // String.
            name = (String) ((ScheduleDefinition)value).getProperty("descriptive name");
        }
        return name;
    }

}
