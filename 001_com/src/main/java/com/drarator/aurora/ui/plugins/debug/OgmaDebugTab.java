/*
 * Supplies an AbstractDebugTab with the UI data model's elements, all taken from _dataModel. It
 * provides eight tree or list sources for browsing, the identifier list, and reading and writing
 * of properties by identifier.
 */
package com.drarator.aurora.ui.plugins.debug;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.ui.logic.trees.ListTreePanelData;
import com.drarator.aurora.ui.logic.trees.TreePanelData;
import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import javax.swing.JToolBar;

/**
 * Displays a debug GUI plugin that shows the elements of the UI data model
 * and allows their properties to be modified.
 */
public class OgmaDebugTab extends AbstractDebugTab {

    public static final PluginMetadata METADATA = PluginMetadata.create("title", "UI Debug");

    @Override
    public String getTabTitle() {
		return METADATA.getString("title");
	}
    
	@Override
	protected TreePanelData[] createData() {
		// The eight sources come in a fixed order. Constraints and resource option elements are
		// plain lists, wrapped as tree data under the given titles.
		TreePanelData[] data = new TreePanelData[8];
		data[0] = _dataModel.getFlowTreeData();
		data[1] = _dataModel.getActivityTreeData();
		data[2] = _dataModel.getResourceTreeData();
		data[3] = _dataModel.getResourceSetTreeData();
		data[4] = new ListTreePanelData<>(_dataModel.getConstraintList(),"Constraints");
		data[5] = new ListTreePanelData<>(_dataModel.getROEList(),"ResourceOptionElements");
		data[6] = _dataModel.getCalendarTreeData();
		data[7] = _dataModel.getHolidaySetTreeData();
		return data;
	}

	@Override
	protected Identifier[] getIdentifiers() {
		return _dataModel.getIdentifiers();
	}

	@Override
	protected PropertyMap getProperties(Identifier id) {
		return _dataModel.getElement(id).getProperties();
	}

	@Override
	protected void setProperty(Identifier id, ElementProperty prop) {
		// Rebuilds the property as an AttributeValue with the same name, value and flags before
		// setting it on the element.
		AttributeValue av = new AttributeValue(prop.getName(),prop.getValue(),prop.getFlags());
		_dataModel.getElement(id).setPropertyValue(av);
	}

	protected PropertyMap getPropertiesNoClone(Identifier id) {
		// Delegates to getProperties, so it returns exactly what the element's getProperties
		// returns.
		return getProperties(id);
	}

	@Override
	public JToolBar getToolBar() {
		// This tab offers no toolbar.
		return null;
	}

	@Override
	protected String getElemClass(Identifier id) {
		// Reports the runtime simple class name of the model element behind the entry, not of the
		// entry itself.
		return _dataModel.getElement(id).getModelElement().getClass().getSimpleName();
	}


}
