/*
 * Adapts a model element, or an identifier resolved through the data model, to the EmbeddedObject
 * interface so that an embedded property editor can edit it. getValue returns the value exactly as
 * it was given. EmbeddedElement builds its property list once and reuses it afterwards. It turns
 * each property update into an edit message sent through GuiFacade's dispatcher, and for
 * activities the message also carries the slot values from before the edit. Wrapping happens only
 * when the widget's context supplies a data model; otherwise super.setValue gets null and getValue
 * returns null.
 */
package com.drarator.aurora.ui.view.dynamicslots.embedded;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.rules.EditRule;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.AbstractEditorPanel;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class EmbeddedElementEditorWidget extends EmbeddedObjectEditorWidget {
    private static final long serialVersionUID = 1L;

    /** use this field to store the original/unwrapped value */
    Object _originalValue;

    public static class EmbeddedElement
        implements EmbeddedObject {


        public GuiModelElementWrapper _element;
        public SchedulingGuiDataModel _dataModel;

        protected List<ElementProperty> _properties;

        // returns the default slots followed by the other user-visible properties,
        // leaving out the constraints, the resource requirement and the ignored slots
        @Override
        public Collection<ElementProperty> getProperties() {
            // The list is built on the first call and then cached, so later changes to the
            // element's property map are not reflected.
            if (_properties == null) {
                PropertyMap map = _element.getProperties();
                _properties = new ArrayList<ElementProperty>();
                String[] defaultSlotNames = _element.getDefaultSlotNames("default");
                if (defaultSlotNames != null) {
                    // Default slots come first in their listed order; a listed name missing from
                    // the map is skipped.
                    for (int i = 0; i < defaultSlotNames.length; i++) {
                        ElementProperty prop = map.get(defaultSlotNames[i]);
                        if (prop != null) {
                            _properties.add(prop);
                        }
                    }
                }

                String[] ignoreSlots = _element.getIgnoreSlotNames();
                if (ignoreSlots == null) {
                    ignoreSlots = new String[0];
                }
                List<String> ignoreList  = Arrays.asList(ignoreSlots);

                // The remaining properties follow in the map's own order. "constraints", "resource
                // requirement", ignored names, properties with getFlag(3) false and properties
                // already added as defaults are all left out. E.g. defaults [a, b] and a map of a,
                // b, c, constraints, where c has the flag, give [a, b, c].
                Iterator<String> it = map.getPropertySet().iterator();
                while (it.hasNext()) {
                    String epName = it.next();
                    if ("constraints".equals(epName) ||
                        "resource requirement".equals(epName)) {
                        continue;
                    }
                    if (ignoreList.contains(epName)) {
                        continue;
                    }
                    ElementProperty ep = map.get(epName);

                    boolean userVisible = ep.getFlag(3);
                    if (!_properties.contains(ep) && userVisible) {
                        _properties.add(ep);
                    }
                }
            }
            return _properties;
        }

        @Override
        public void updateProperty(AttributeValue propValue) {
            // Each update is sent as a one-element list of changed slots.
            List<AttributeValue> slotsChangedArray =
                Arrays.asList(propValue);

            AuroraMessage editMessage =
                new AuroraMessage(_element.getEditMessage());

            editMessage.setField(EditRule.ID_PROP, _element.getUniqueName());
            editMessage.setField(EditRule.EDIT_CONTEXT_PROP, "user edit");
            editMessage.setField(EditRule.SLOTS_CHANGED_PROP, slotsChangedArray);

            if (_element instanceof ActivityWrapper) {
                // record the current values of the changed slots
                List<AttributeValue> oldSlotValues = new ArrayList<AttributeValue>(slotsChangedArray.size());
                // Old values are read from the element at call time, before the message is sent,
                // at the same index as the changed slot they belong to.
                for (int i = 0; i < slotsChangedArray.size(); i++) {
                    String attribute = slotsChangedArray.get(i).getAttribute();
                    Object value = _element.getPropertyValue(attribute);
                    oldSlotValues.add(i, new AttributeValue(attribute, value));
                }
                editMessage.setField("originalSlotValuesArray",
                                     oldSlotValues);
            }
            // dispatch the message through the UI GuiFacade
            GuiFacade.getDispatcher().sendMessage(editMessage);
        }

        public EmbeddedElement(GuiModelElementWrapper element, SchedulingGuiDataModel dataModel) {
            _dataModel       = dataModel;
            _element         = element;
        }

    } // end of EmbeddedElement


    // wraps elements and identifiers in an EmbeddedElement when the data model is available
    @Override
    public void setValue(Object value) {
        // Reset first, so a value that is not wrapped leaves getValue returning null.
        _originalValue = null;
        Object embeddedObject = null;
        // Wrapping needs the data model carried by an ElementAndDataModel context; with any other
        // context, the value is dropped.
        if (_context instanceof AbstractEditorPanel.ElementAndDataModel) {
            SchedulingGuiDataModel dataModel = ((AbstractEditorPanel.ElementAndDataModel)_context)
                                                        ._dataModel;
            if (value instanceof GuiModelElementWrapper) {
                embeddedObject = new EmbeddedElement((GuiModelElementWrapper)value, dataModel);
                _originalValue = value;

            } else if (value instanceof Identifier) {
                // An identifier is first resolved to its element, but getValue still returns the
                // identifier, not the element.
                GuiModelElementWrapper element = dataModel.getElement((Identifier)value);
                embeddedObject = new EmbeddedElement(element, dataModel);

                _originalValue = value;         // leave it as it was given

            }
        }

        super.setValue(embeddedObject);
    }

    @Override
    public Object getValue() {
        // Returns the unwrapped value rather than the EmbeddedElement handed to the superclass.
        return _originalValue;      // return the original/unwrapped value
    }
}
