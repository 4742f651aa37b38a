/*
 * Chooses and builds the ConstraintViewer subclass for a list of constraints and offers hooks that
 * adjust the default core and history property lists. One shared instance is created lazily on
 * first use, and setInstance swaps in a subclass whose overrides then apply to every viewer,
 * because the static entry points and ConstraintViewer's property lookups all go through
 * getInstance. Each type-specific create method can be overridden on its own.
 */
package com.drarator.aurora.ui.view.constraints;

import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConstraintViewerFactory
{
	private static Logger LOGGER = LoggerFactory.getLogger(ConstraintViewerFactory.class);
	
	private static ConstraintViewerFactory _instance;
	
	protected ConstraintViewerFactory()
	{
	}
	
	/**
	 * Synchronized so that concurrent first calls create a single default instance; after
	 * setInstance(null) the next call creates a fresh default.
	 */
	protected static synchronized ConstraintViewerFactory getInstance()
	{
		if(_instance == null)
		{
			_instance = new ConstraintViewerFactory();
		}
		
		return _instance;
	}
	
	public static synchronized void setInstance(ConstraintViewerFactory instance)
	{
		_instance = instance;
	}
	
	/**
	 * Delegates to whichever instance is installed at call time, so a replacement set later takes
	 * effect for later calls.
	 */
	public static ConstraintViewer CreateConstraintViewer(ConstraintViewEditPanel viewEditPanel, List<ConstraintWrapper> constraints,
			SchedulingGuiDataModel dataModel, UserAuthority.UserLevel minUserLevel, boolean sendUpdates)
	{
		return getInstance().createConstraintViewer(viewEditPanel, constraints, dataModel, minUserLevel, sendUpdates);
	}
	
	public static ConstraintImportanceWidget CreateConstraintImportanceWidget(UserAuthority.UserLevel minUserLevel)
	{
		return getInstance().createConstraintImportanceWidget(minUserLevel);
	}
	
	/**
	 * Returns the list unchanged; ConstraintViewer passes a newly built mutable list on each call,
	 * so an override may edit it in place.
	 */
	public List<String> updateCoreConstraintPropertyList(List<String> propList)
	{
		return propList;
	}
	
	/**
	 * Returns the list unchanged; an override decides which history rows appear.
	 */
	public List<String> updateConstraintHistoryPropertyList(List<String> propList)
	{
		return propList;
	}
	
	protected ConstraintImportanceWidget createConstraintImportanceWidget(UserAuthority.UserLevel minUserLevel)
	{
		return new DefaultConstraintImportanceWidget(minUserLevel);
	}
	
	protected ConstraintViewer createConstraintViewer(ConstraintViewEditPanel viewEditPanel, List<ConstraintWrapper> constraints,
			SchedulingGuiDataModel dataModel, UserAuthority.UserLevel minUserLevel, boolean sendUpdates)
	{
		// The viewer type comes from the first constraint only, so the list must not be empty.
		String type = constraints.get(0).getConstraintType();

		// Each known type string maps to one viewer class; for example
		// "capacityChangeConstraintType" leads to CapacityChangeConstraintViewer.
		if("temporalConstraintType".equals(type))
		{
			return createTemporalConstraintViewer(viewEditPanel, constraints, dataModel, minUserLevel, sendUpdates);
		}
		
		if("spatialConstraintType".equals(type))
		{
			return createSpatialConstraintViewer(viewEditPanel, constraints, dataModel, minUserLevel, sendUpdates);
		}
		
		if("sameResourceConstraintType".equals(type))
		{
			return createSameResourceConstraintViewer(viewEditPanel, constraints, dataModel, minUserLevel, sendUpdates);
		}
		
		if("capacityChangeConstraintType".equals(type))
		{
			return createCapacityChangeConstraintViewer(viewEditPanel, constraints, dataModel, minUserLevel, sendUpdates);
		}
		
		if("resourceMaintenanceConstraintType".equals(type))
		{
			return createResourceMaintenanceConstraintViewer(viewEditPanel, constraints, dataModel, minUserLevel, sendUpdates);
		}

		// An unrecognised type yields null after the warning, so callers receive no viewer.
		LOGGER.warn("Could not create constraint viewer for unknown type {}", type);
		return null;
	}

	/**
	 * The viewer comes back without init() having run, since ConstraintViewer's constructor only
	 * stores its arguments; the caller builds the panel by calling init.
	 */
	protected ConstraintViewer createResourceMaintenanceConstraintViewer(ConstraintViewEditPanel viewEditPanel, List<ConstraintWrapper> constraints,
			SchedulingGuiDataModel dataModel, UserAuthority.UserLevel minUserLevel, boolean sendUpdates)
	{
		return new ResourceMaintenanceConstraintViewer(viewEditPanel, constraints, dataModel, minUserLevel, sendUpdates);
	}

	protected ConstraintViewer createCapacityChangeConstraintViewer(ConstraintViewEditPanel viewEditPanel, List<ConstraintWrapper> constraints,
			SchedulingGuiDataModel dataModel, UserAuthority.UserLevel minUserLevel, boolean sendUpdates)
	{
		return new CapacityChangeConstraintViewer(viewEditPanel, constraints, dataModel, minUserLevel, sendUpdates);	
	}

	protected ConstraintViewer createSameResourceConstraintViewer(ConstraintViewEditPanel viewEditPanel, List<ConstraintWrapper> constraints,
			SchedulingGuiDataModel dataModel, UserAuthority.UserLevel minUserLevel, boolean sendUpdates)
	{
		return new SameResourceConstraintViewer(viewEditPanel, constraints, dataModel, minUserLevel, sendUpdates);	
	}
	
	protected ConstraintViewer createSpatialConstraintViewer(ConstraintViewEditPanel viewEditPanel, List<ConstraintWrapper> constraints,
			SchedulingGuiDataModel dataModel, UserAuthority.UserLevel minUserLevel, boolean sendUpdates)
	{
		return new SpatialConstraintViewer(viewEditPanel, constraints, dataModel, minUserLevel, sendUpdates);	
	}

	protected ConstraintViewer createTemporalConstraintViewer(ConstraintViewEditPanel viewEditPanel, List<ConstraintWrapper> constraints,
			SchedulingGuiDataModel dataModel, UserAuthority.UserLevel minUserLevel, boolean sendUpdates)
	{
		return new TemporalConstraintViewer(viewEditPanel, constraints, dataModel, minUserLevel, sendUpdates);	
	}
}
