/*
 * Exposes one named user attribute of an element as an editable list of strings in the tabular
 * editor. A shared batch coordinator holds each element's attributes as a list of name/value
 * pairs. Reads filter that list down to this attribute's values, and writes rebuild it with this
 * attribute's pairs replaced and the other attributes' pairs kept. Property name, editability and
 * the batch begin and complete calls all pass through to the coordinator. The last two methods
 * look up, per element type, which values the user attribute coordinator allows for this
 * attribute.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers;

import com.google.common.base.Objects;
import com.drarator.aurora.model.elements.properties.UserAttributesByType;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.UserAttributesCoordinator;

import java.util.ArrayList;
import java.util.List;

public class UserAttributePropertyHandler implements TabularPropertyHandler<List<String>> 
{
    private final String _attribute;
    /**
     * Shared with other handlers that work on the same pair list, so a write here replaces the
     * whole list for the element.
     */
    private final MultiplexPropertyBatchCoordinator<List<Pair<String,String>>> _batchCoordinator;
    
    public UserAttributePropertyHandler(
            MultiplexPropertyBatchCoordinator<List<Pair<String,String>>> batchCoordinator,
            String attribute)
    {
        _batchCoordinator = batchCoordinator;
        _attribute = attribute;
    }

    @Override
    public List<String> getValue(GuiModelElementWrapper element)
    {
        List<Pair<String, String>> attributeList = _batchCoordinator.getValue(element);
        List<String> valueList = AuroraUtil.getAttributeValues(attributeList,_attribute);
        return valueList;
    }

    @Override
    public void setValue(GuiModelElementWrapper element, List<String> value)
    {
        // Rebuilds the whole pair list: pairs of other attributes keep their order, and this
        // attribute's new values are appended. For attribute color, old [(color,red),(size,L)] and
        // value [blue,green] give [(size,L),(color,blue),(color,green)].
        List<Pair<String,String>> oldList = _batchCoordinator.getValue(element);
        List<Pair<String,String>> newList = null;
        
        if(oldList != null)
        {
            for (Pair<String, String> oldAttribute : oldList) 
            {
                if(!Objects.equal(oldAttribute.getFirst(),_attribute))
                {
                    // The list is created only when needed, so with no other pairs and a null
                    // value the coordinator receives null rather than an empty list.
                    if(newList == null)
                    {
                        newList = new ArrayList<Pair<String, String>>();
                    }
                    newList.add(oldAttribute);
                }
            }
        }
        // A null value removes the attribute entirely, while an empty non-null list always yields
        // a non-null list, which may be empty.
        if(value != null)
        {
            if(newList == null)
            {
                newList = new ArrayList<Pair<String,String>>();
            }
            for (String newValue : value) 
            {
                newList.add(new Pair<String, String>(_attribute , newValue));
            }
        }
        
        _batchCoordinator.setValue(element, newList);
    }

    @Override
    public String getHandledProperty()
    {
        return _batchCoordinator.getHandledProperty();
    }

    @Override
    public TypeMultiplicity getValueType()
    {
        return new TypeMultiplicity("String", true);
    }

    @Override
    public boolean isEditable(GuiModelElementWrapper element)
    {
        return _batchCoordinator.isEditable(element);
    }

    @Override
    public void beginBatchElementChange()
    {
        _batchCoordinator.beginBatchElementChange();
    }

    @Override
    public void completeBatchElementChange()
    {
        _batchCoordinator.completeBatchElementChange();
    }
    
    public String getAttribute()
    {
        return _attribute;
    }
    
    /**
     * Allowed values come from the user attribute coordinator for the given element type, looked
     * up by this handler's attribute name in the GUI data model.
     */
    public List<String> getUserAttributeSupportedValues(String elementType)
    {
        String userAttributeName = getAttribute();
        return UserAttributesCoordinator.INSTANCE.getSupportedValues(elementType, userAttributeName, GuiFacade.getGuiDataModel());
    }

    /**
     * Returns true only when the element type has info for this attribute, that info lists at
     * least one supported value, and its own restrict flag is set. Missing info or a null or empty
     * supported list gives false.
     */
    public boolean isRestrictToSupported(String elementType)
    {
        String userAttributeName = getAttribute();
        UserAttributesByType.UserAttributeInfo attributeInfo = UserAttributesCoordinator.INSTANCE.getUserAttributeInfo(elementType, userAttributeName, GuiFacade.getGuiDataModel());
        if(attributeInfo == null)
        {
            return false;
        }
        else if (attributeInfo.getSupportedValues() == null || attributeInfo.getSupportedValues().isEmpty())
        {
            return false;
        }
        else
        {
            return attributeInfo.isRestrictToSupported();
        }
    }
}
