package com.drarator.aurora.ui.plugins.tabulareditor;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.menu.ContextMenuBuilder;
import com.drarator.aurora.ui.view.menu.PopupMenuContext;

import java.util.Collection;

/**
 * ContextMenuBuilder for the Tabular Editor.
 */
public class TabularEditorContextMenuBuilder implements ContextMenuBuilder
{
    /**
     * @see ContextMenuBuilder
     */
    @Override
    public void buildContextMenu( String elementType, Collection<GuiModelElementWrapper> selectedElements,
                                  ActionMap actionMap, PopupMenuContext context                )
    {
    }
}
