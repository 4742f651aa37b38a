/*
 * Feeds the debug tab from the model returned by DomainDebug.getModel(), sorting its elements into
 * ten tree lists by their elem_type property and answering identifier, property and class lookups
 * through getCoreElement. Tree data is read whenever the tab builds its layout, so the lists
 * reflect the model as of the last build.
 */
package com.drarator.aurora.ui.plugins.debug;

import com.drarator.aurora.model.DomainDebug;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.trees.ListTreePanelData;
import com.drarator.aurora.ui.logic.trees.TreePanelData;
import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JToolBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DomainDebugTab extends AbstractDebugTab {
    private static final Logger LOGGER = LoggerFactory.getLogger(DomainDebugTab.class);
    
    public static final PluginMetadata METADATA =
            PluginMetadata.create("title", "Core Debug");
    
    /**
     * Reused on every createData() call; its length sets how many tree lists are built and must
     * match the length of typeStrings.
     */
    TreePanelData[] listData = new TreePanelData[10];
    int FLOW = 0;
    int ACTIVITY =  1;
    int RESOURCE = 2;
    int RESOURCE_SET = 3;
    int RESOURCE_REQUIREMENT = 4;
    int CONSTRAINT = 5;
    int CALENDAR = 6;
    int HOLIDAYS = 7;
    int MANIFEST = 8;
    int MILESTONE = 9;
    
    /**
     * Each index picks the tree list and title prefix for elements whose elem_type equals that
     * string.
     */
    String[] typeStrings = { "flow", "activity", "resource", 
            "resource_set", "constraint", "resource_requirement", 
            "calendar", "holiday_set",  "manifest", "milestone" };
    
    public DomainDebugTab() {
        super();
    }
    
    @Override
    public String getTabTitle() {
        return METADATA.getString("title");
    }
    
    @Override
    protected TreePanelData[] createData() {
        List<List<GuiModelElementWrapper>> arrayData = new ArrayList<>(listData.length);
        for (int i=0; i<listData.length; i++) {
            arrayData.add(new ArrayList<GuiModelElementWrapper>());
        }        
        
        // With no model loaded, all ten trees come out empty.
        ModelElement[] elements = DomainDebug.getModel() == null ? new ModelElement[0] : DomainDebug.getModel().getOrderedElements();
        
        for(int i = 0; i < elements.length; i++) {
            ElementProperty ep = elements[i].getProperty("elem_type");
            if(ep != null) {
                String type = (String) ep.getValue();
                
                // The strings are distinct, so an element lands in at most one list; an element
                // with an unlisted type appears in none.
                for(int j = 0; j < typeStrings.length; j++) {
                    if(typeStrings[j].equals(type)) {
                        arrayData.get(j).add(new GuiModelElementWrapper(elements[i].getId(), elements[i].getPropertiesClone(), null));
                    }
                }
            } else {
                LOGGER.debug("Element " + i + " has a 'null' property type!");
            }
        }
        
        for (int i=0; i<listData.length; i++) {
            // Titles carry the count, so three activities give the title activity(3).
            listData[i] = new ListTreePanelData<>(arrayData.get(i), typeStrings[i] + "(" + arrayData.get(i).size() + ")");
        }
        return listData;
    }
    
    @Override
    protected Identifier[] getIdentifiers() {
        // Reads getElements() rather than the ordered array; the tab sorts the result itself.
        ModelElement[] elements = DomainDebug.getModel().getElements();
        Identifier[] identifiers = new Identifier[elements.length];
        for (int i=0; i<elements.length; i++) {
            identifiers[i] = elements[i].getId();
        }
        return identifiers;
    }
    
    @Override
    protected PropertyMap getProperties(Identifier id) {
        return DomainDebug.getModel().getCoreElement(id).getProperties();
    }
    
    @Override
    protected void setProperty(Identifier id, ElementProperty prop) {
        DomainDebug.getModel().getCoreElement(id).setProperty(prop.getName(), prop.getValue());
    }

    @Override
    public JToolBar getToolBar() {
        return null;
    }

    @Override
    protected String getElemClass(Identifier id) {
        // Reports the simple runtime class name of the core element.
        return DomainDebug.getModel().getCoreElement(id).getClass().getSimpleName();
    }
}
