/*
 * Tailors the editor panel to one element type by choosing, per supportedType, which properties
 * form the name panel and which configuration packet maps property names to display names. With no
 * type-specific data it keeps the base panel's behaviour.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.propertymgmt.PropertyConfigurationPacket;
import com.drarator.aurora.ui.propertymgmt.TypeBasedPropertyConfigurationPacket;

import java.util.List;

public class ElContextEditorPanel extends EditorPanel
{
    protected String _supportedType;
    
    public ElContextEditorPanel(SlotChangeListener listener, UserAuthority.UserLevel minUserLevel, String supportedType)
    {
        super(listener, minUserLevel);
        
        _supportedType = supportedType;
    }
    
    @Override
    protected String[] getFullNameProperties()
    {
        // If the terminology manager returns null for the type, the base list holding only "name"
        // is used.
        List<String> fullNameProps = GuiFacade.getTerminologyManager().getFullNameProperties(_supportedType);
        if (fullNameProps == null)
        {
            return super.getFullNameProperties();
        }
        
        return fullNameProps.toArray(new String[fullNameProps.size()]);
    }
    
    @Override
    protected PropertyConfigurationPacket getPropertyConfigurationInfo()
    {
        // A null type skips the type-based packet and falls back to the plain packet from the base
        // class.
        if (_supportedType != null)
        {
            return new TypeBasedPropertyConfigurationPacket(_supportedType);
        }
        else
        {
            return super.getPropertyConfigurationInfo();
        }
    }
}
