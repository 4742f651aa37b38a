/*
 * Builds editor widgets for a TypeMultiplicity through the inherited getInstance lookup, and falls
 * back to an empty TextFieldWidget when creation throws, so callers get a widget instead of an
 * exception. createEditorWidget casts that widget to EditorWidget and hands it the type through
 * setType, which also passes on the type's constraint.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.AuroraLoaderCore;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;

import java.io.IOException;
import java.net.URL;

import javax.swing.JComponent;

public class EditorWidgetFactory extends TypeMappedFactory
{
    public EditorWidgetFactory()
    {
    }
    
    public EditorWidgetFactory(URL slotMappingsUrl) throws IOException
    {
        super(slotMappingsUrl);
    }
    
    public JComponent createOtherWidget(TypeMultiplicity type, Class<?>[] parameterTypes, Object[] initArgs)
    {
        JComponent widget;
        try
        {
            widget = (JComponent) getInstance(type, parameterTypes, initArgs);
        }
        catch (Exception e)
        {
            // Outside release mode the failure is reported to the client exception handler; in
            // release mode it is dropped silently.
            if (!AuroraLoaderCore.isReleaseMode())
            {
                CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT).handleException(e);
            }
            
            // Return a text field with no value
            widget = new TextFieldWidget();
        }
        
        return widget;
    }
    
    public EditorWidget createEditorWidget(TypeMultiplicity type, Class<?>[] parameterTypes, Object[] initArgs)
    {
        // The mapped class must extend EditorWidget, because this cast sits outside the try block
        // and a ClassCastException would escape.
        EditorWidget widget = (EditorWidget) this.createOtherWidget(type, parameterTypes, initArgs);
        if (widget != null)
        {
            widget.setType(type);
        }
        return widget;
    }
    
    public EditorWidget createEditorWidget(final TypeMultiplicity type)
    {
        return this.createEditorWidget(type, new Class<?>[0], new Object[0]);
    }
}
