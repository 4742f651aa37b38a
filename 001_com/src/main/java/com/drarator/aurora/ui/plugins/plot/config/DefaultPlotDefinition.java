/*
 * Plot-level schedule definition that holds the plot's properties and exposes typed getters for
 * the plot type and activity definition. It also acts as the editing context for embedded objects
 * in the property sheet. It keeps an ordered list of extra property names, which
 * augmentConfiguration adds to a property-sheet configuration. Its properties are normally created
 * by DefaultDefinitions, and updateFrom merges in defaults from a freshly built definition of the
 * same plot type.
 */
package com.drarator.aurora.ui.plugins.plot.config;

import com.google.common.collect.Lists;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.InheritableWrapper;
import com.drarator.aurora.ui.view.dynamicslots.embedded.ComplexObjectContext;
import com.drarator.aurora.ui.view.dynamicslots.embedded.ComplexObjectEditorWidget;
import com.drarator.aurora.ui.view.dynamicslots.embedded.CustomPropertySheet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

public class DefaultPlotDefinition extends BroadcastingScheduleDefinition implements PlotDefinition,
	PlotDefinitionProperties, ComplexObjectContext
{
	static final long serialVersionUID = -6615425892661366244L;

	/**
	 * Names of properties appended to the property sheet, in order. May be null, which
	 * augmentConfiguration treats as no extra properties.
	 */
	protected List<String> _augmentingProps;

	public DefaultPlotDefinition()
	{
		super();
	}

	protected DefaultPlotDefinition(DefaultPlotDefinition toCopy)
	{
		super(toCopy);
		// Copies the list so that edits to the clone's order do not alter the original; the base
		// constructor clones the property map itself.
		if (toCopy._augmentingProps != null)
			_augmentingProps = Lists.newArrayList(toCopy._augmentingProps);
	}

	public void updateFrom(DefaultPlotDefinition updatedDef)
	{
		// Only properties missing here are taken from the updated definition, so values already
		// present are kept. A property present in both keeps this definition's version.
		for (String prop : updatedDef._properties.getPropertySet()) {
			if (_properties.contains(prop))
				continue;
			_properties.put(updatedDef._properties.get(prop));
		}

		// The augmenting order is replaced by the other definition's list itself, not a copy, so
		// the two share it afterwards.
		_augmentingProps = updatedDef._augmentingProps;
	}

	public PlotType getPlotType()
	{
		return (PlotType) getProperty("plot type");
	}

	@Deprecated
	public ScheduleDefinition getBodyDefinition()
	{
		return (ScheduleDefinition) getProperty("body definition");
	}

	@Deprecated
	public List<ScheduleDefinition> getHeaderAndFooterDefinitions()
	{
		return (List<ScheduleDefinition>) getProperty("header/footer definitions");
	}

	@Deprecated
	public Map<SchedulableMapKey, ScheduleDefinition> getActivityDefinitions()
	{
		return (Map<SchedulableMapKey, ScheduleDefinition>) getProperty("activity definitions");
	}

	public ScheduleDefinition getActivityDefinition()
	{
		return (ScheduleDefinition) getProperty("default activity");
	}
	
	/**
	 * The activity argument is ignored, so every activity gets the default activity definition.
	 */
	public ScheduleDefinition getActivityDefinition(Object activity)
	{
		return getActivityDefinition();
	}
	
	public DefaultPlotDefinition clone()
	{
		return new DefaultPlotDefinition(this);
	}

	public void createCopyObject(ElementProperty container, Object source, Object key,
			ComplexObjectEditorWidget requestor)
	{
	}

	public void createNewObject(ElementProperty container, String useClass, Object key,
			ComplexObjectEditorWidget requestor)
	{
		Object result = null;
		String propName = container.getName();
		// Uses the shared DefaultDefinitions instance, so whichever subclass was installed through
		// setInstance decides the new activity's defaults. For any property other than "activity
		// definitions", nothing is created and the requestor is not called back.
		DefaultDefinitions defs = DefaultDefinitions.getInstance();
		if ("activity definitions".equals(propName)) {
			result = defs.createActivityDefinition(getPlotType());
		}
		
		if (result != null) 
			requestor.finishCreate(container, key, result);
	}

	public void deleteObject(ElementProperty container, Object deleteObject, Object key,
			ComplexObjectEditorWidget requestor)
	{
		// Callback to framework describing operation
		requestor.finishDelete(container, key, deleteObject);
	}

	public void notifyEdit(ElementProperty embeddedObject, int editStage)
	{
		return;
	}

	public Collection<?> getDomainValues(ElementProperty map, String domainString)
	{
		if ("activity definitions".equals(map.getName())) {
			SchedulingGuiDataModel dataModel = getDataModel();
			if (dataModel != null) {
				List<SchedulableMapKey> list = new ArrayList<SchedulableMapKey>();
				DefaultMutableTreeNode root = (DefaultMutableTreeNode) dataModel.getFlowTreeData().getTreeModel()
					.getRoot();
				// Walks the whole flow tree breadth first, root included. Every node's user object
				// must be an InheritableWrapper, and only instance-level activity wrappers become
				// keys, named by their unique name.
				Enumeration e = root.breadthFirstEnumeration();
				while (e.hasMoreElements()) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
					InheritableWrapper resource = (InheritableWrapper) node.getUserObject();
					if (!resource.isInstance())
						continue;
					if (!(resource instanceof ActivityWrapper))
						continue;
					list.add(new SchedulableMapKey(resource.getUniqueName()));
				}
				return list;
			}
		}
		// Returns an empty list rather than null when the property is not "activity definitions"
		// or no data model is set.
		return new ArrayList<SchedulableMapKey>();
	}

	public Object getContextForProperty(ElementProperty ep) {
		Object value = ep.getValue();
		// An embedded value that is itself a context handles its own edits; otherwise this
		// definition does.
		return value instanceof ComplexObjectContext ? value : this;
	}

	public void augmentConfiguration(CustomPropertySheet.PropertySheetConfiguration config)
	{
		if (_augmentingProps == null)
			return;

		// Each name is looked up at call time and added in list order.
		for (String supplement : _augmentingProps)
			config.addProperty(getPropertyAsElementProperty(supplement));
	}

	public void setAugmentingPropOrder(List<String> order)
	{
		_augmentingProps = order;
	}

	public void addAugmentingPropToOrder(String prop)
	{
		if (_augmentingProps == null)
			_augmentingProps = new ArrayList<>();

		_augmentingProps.add(prop);
	}

}
