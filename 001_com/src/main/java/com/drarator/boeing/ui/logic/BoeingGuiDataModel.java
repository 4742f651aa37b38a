/*
 * A GUI data model whose factory overrides supply domain-specific wrappers, tree data, a domain
 * subscriber and a constraint generator to the base model. After file info is loaded, the program
 * value is broadcast as a global value. Users without database access have their load and save
 * preferences forced to file, and database entries are removed from their recent files.
 */
package com.drarator.boeing.ui.logic;

import com.drarator.aurora.domain.temporal.gui.datamodel.TemporalGuiDataModel;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.ui.logic.GuiDataModelOrganizer;
import com.drarator.aurora.ui.logic.GuiDomainSubscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiTypeBasedModelOrganizer;
import com.drarator.aurora.ui.logic.RecentFile;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.CapacityRoutineWrapper;
import com.drarator.aurora.ui.logic.element.ConstraintGenerator;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.trees.FlowTreeData;
import com.drarator.aurora.ui.logic.trees.ResourceSetTreeData;
import com.drarator.aurora.ui.view.dynamicslots.DisplayedButtonManager;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.preferences.SelectedPreferences;
import com.drarator.aurora.util.preferences.UserPreferences;
import com.drarator.boeing.ui.logic.element.BoeingActivityWrapper;
import com.drarator.boeing.ui.logic.element.BoeingCapacityRoutineWrapper;
import com.drarator.boeing.ui.logic.element.BoeingConstraintGenerator;
import com.drarator.boeing.ui.logic.element.BoeingFlowWrapper;

import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A GuiDataModel with support for notions specific to the Boeing domain
 */
public class BoeingGuiDataModel extends TemporalGuiDataModel
{
	private static final long serialVersionUID = 1L;

	//
	// Constructors and Initialization Methods
	//

	public BoeingGuiDataModel(boolean subscribe)
	{
		super(subscribe);
	}

	//
	// Getters and Setters
	//

	@Override
	protected GuiDataModelOrganizer createModelOrganizer()
	{
		return new GuiTypeBasedModelOrganizer(this);
	}

	@Override
	public GuiTypeBasedModelOrganizer getModelOrganizer()
	{
		// The cast relies on createModelOrganizer having built _organizer as a
		// GuiTypeBasedModelOrganizer.
		return (GuiTypeBasedModelOrganizer) _organizer;
	}

	//
	// Internal Methods
	//

	@Override
	protected FlowTreeData createFlowTreeData(DefaultMutableTreeNode flowRoot)
	{
		return new BoeingFlowTreeData(this, flowRoot);
	}
	
	@Override
	protected ResourceSetTreeData createResourceSetTreeData(DefaultMutableTreeNode resourceSetRoot)
	{
		return new BoeingResourceSetTreeData(this, resourceSetRoot);
	}

	@Override
	protected GuiDomainSubscriber createDomainSubscriber()
	{
		return new BoeingGuiDomainSubscriber(this, GuiFacade.getDispatcher());
	}

	@Override
	protected ActivityWrapper createActivity(ModelElement activityRoot)
	{
		// Built from the element's id and a clone of its properties, using this model's button
		// manager.
		return new BoeingActivityWrapper(activityRoot.getId(), activityRoot.getPropertiesClone(), _buttonMgr);
	}

	@Override
	protected ActivityWrapper createActivity(Identifier uniqueName, PropertyMap properties, DisplayedButtonManager buttonMgr)
	{
		return new BoeingActivityWrapper(uniqueName, properties, buttonMgr);
	}

	@Override
	protected FlowWrapper createFlow(Identifier uniqueName, PropertyMap properties, DisplayedButtonManager buttonMgr)
	{
		return new BoeingFlowWrapper(uniqueName, properties, buttonMgr);
	}

	@Override
	public void createCapacityRoutine(Identifier uniqueName, PropertyMap properties, String resourceProperty)
	{
		CapacityRoutineWrapper capacityRoutine = new BoeingCapacityRoutineWrapper(uniqueName, properties, _buttonMgr);
		// The routine is not returned; it becomes reachable only by being registered under its own
		// unique name.
		registerIdentifierElement(capacityRoutine.getUniqueName(), capacityRoutine);
	}

	@Override
	public void loadFileInfo(ObjectInputStream in)
	{
		super.loadFileInfo(in);
		String program = _info.getProgram();
		// Sends a "SetGlobalValue" message with prop "program" and the loaded value; a null
		// program sends nothing.
		if (program != null)
		{
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("prop", "program");
			args.put("value", program);
			GuiFacade.getDispatcher().sendMessage(new AuroraMessage("SetGlobalValue", args));
		}
	}
	
	@Override
	protected void prepareUserPrefs(UserPreferences prefs)
	{
		// Users with database access keep their preferences unchanged.
		if (!RoleManager.getInstance().hasDatabaseAccess())
		{
			SelectedPreferences selectedPrefs = prefs.getSelectedPreferences();
			selectedPrefs.setLoadSource(SelectedPreferences.IoStrategy.FILE);
			selectedPrefs.setSaveDestination(SelectedPreferences.IoStrategy.FILE);
			
			
			// Removing entries through the iterator avoids a ConcurrentModificationException while
			// the list is being walked.
			Iterator<RecentFile> recentIt = prefs.getPassivePreferences().getRecentFiles().iterator();
			while (recentIt.hasNext())
			{
				RecentFile recent = recentIt.next();
				if (SelectedPreferences.IoStrategy.DATABASE.equals(recent.getStrategy()))
					recentIt.remove();
			}
		}
	}
	
	/**
	 * Creates the Boeing-specific constraint generator
	 */
	@Override
	protected ConstraintGenerator createConstraintGenerator()
	{
		return new BoeingConstraintGenerator(this);
	}

}
